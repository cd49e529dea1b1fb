/*
 * Stand-in for the app's servers (stubs/backend): the account endpoints that LoginActivity, SettingActivity and SecessionActivity call. The <errmsg> texts are in data/messages.properties.
 */
package backend;

final class Member {
    private final Backend backend;

    Member(Backend backend) {
        this.backend = backend;
    }

    /**
     * login_ok.asp: GET siteurl, userid, passwd (eSLSUtil.des_encrypt hex), deviceid,
     * pushactive, deviceos. The account must be on that site (ignoring case) and its encrypted
     * password must equal passwd. LoginActivity.requestLogin reads the texts of membersn,
     * curricode, coursecode (Integer.parseInt), bookconfirm, usercorp and errmsg (any errmsg text =
     * failure, shown to the user). Its END_TAG case calls next() and drops the event after every
     * end tag, so Xml.lines puts a newline there. <server> is not read by this parser; it is
     * written anyway (isok first) like in the other replies. A login from a device other than the
     * one the account is logged in on is refused until that device allows it (Logins).
     */
    Reply loginOk(Req req) {
        String site = req.get("siteurl");
        String id = req.get("userid");
        String passwd = req.get("passwd");
        Xml x = Xml.lines("login");
        if (site.isEmpty() || id.isEmpty() || passwd.isEmpty()) {
            return x.server(false).el("errmsg", backend.message("login.missing")).reply();
        }
        if (!backend.hasSite(site)) {
            return x.server(false).el("errmsg", backend.message("login.site")).reply();
        }
        Account a = backend.account(id);
        if (a == null || !a.site().equalsIgnoreCase(site) || !a.passwordMatches(passwd)) {
            return x.server(false).el("errmsg", backend.message("login.failed")).reply();
        }
        String refused = backend.logins().login(id, req.get("deviceid")); // a second device: Logins
        if (refused != null) {
            return x.server(false).el("errmsg", backend.message(refused)).reply();
        }
        return x.server(true)
                .el("membersn", a.membersn())
                .el("curricode", a.curricode())
                .el("coursecode", a.coursecode())
                .el("bookconfirm", a.bookconfirm())
                .el("usercorp", a.usercorp())
                .reply();
    }

    /**
     * push_active.asp, from LoginActivity and SettingActivity (two hosts, same meaning):
     * GET pushactive (Y/N), userid, deviceid, curricode, deviceos. Records pushactive, deviceid and
     * deviceos for the account. The app never reads the body; only status 200 matters (a failure
     * status would fail the login), so every answer is 200 and the outcome is in <server isok>.
     */
    Reply pushActive(Req req) {
        Xml x = Xml.lines("push");
        Account a = backend.account(req.get("userid"));
        if (a == null) {
            return x.server(false).el("errmsg", backend.message("push.nouser")).reply();
        }
        String active = req.get("pushactive");
        if (!active.equals("Y") && !active.equals("N")) {
            return x.server(false).el("errmsg", backend.message("push.value")).reply();
        }
        a.recordPush(active, req.get("deviceid"), req.get("deviceos"));
        return x.server(true).reply();
    }

    /**
     * secession_ok.asp (withdrawal; SecessionActivity): GET userid, name, passwd
     * (eSLSUtil.des_encrypt hex), cause, URL-encoded. The account must exist with that name and
     * password; it is then removed (a later login fails) and the cause kept. The app reads
     * <server> attribute 0 ("1" = done) and the text of <errmsg>.
     */
    Reply secessionOk(Req req) {
        Xml x = Xml.lines("secession");
        if (req.get("userid").isEmpty() || req.get("name").isEmpty() || req.get("passwd").isEmpty()) {
            return x.server(false).el("errmsg", backend.message("secession.missing")).reply();
        }
        Account a = backend.account(req.get("userid"));
        if (a == null || !a.name().equals(req.get("name")) || !a.passwordMatches(req.get("passwd"))) {
            return x.server(false).el("errmsg", backend.message("secession.failed")).reply();
        }
        backend.withdraw(a, req.get("cause"));
        return x.server(true).reply();
    }
}
