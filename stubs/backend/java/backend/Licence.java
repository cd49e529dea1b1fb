/*
 * Stand-in for the app's servers (stubs/backend): the licence server that CertificationActivity
 * calls. It ALWAYS refuses: no serial, setting or data makes either
 * endpoint pass (the licence check stays in force). The reply says why, from the request.
 */
package backend;

final class Licence {
    private final Backend backend;

    Licence(Backend backend) {
        this.backend = backend;
    }

    /**
     * book_confirm.asp (type 0, after a login): GET curricode, userid, serial1..3. The parser reads
     * <server> attribute 0 and the text of <errmsg>; its END_TAG case drops the next event (Xml.lines).
     */
    Reply bookConfirm(Req req) {
        Account a = backend.account(req.get("userid"));
        if (a == null || !a.curricode().equals(req.get("curricode"))) {
            return refuse(backend.message("cert.nouser"));
        }
        return refuse(serialMessage(req));
    }

    /** renew_confirm.asp (type 1): GET siteurl, userid, password (eSLSUtil.des_encrypt hex), serial1..3. */
    Reply renewConfirm(Req req) {
        Account a = backend.account(req.get("userid"));
        if (a == null || !a.site().equalsIgnoreCase(req.get("siteurl")) || !a.passwordMatches(req.get("password"))) {
            return refuse(backend.message("login.failed"));
        }
        return refuse(serialMessage(req));
    }

    private String serialMessage(Req req) {
        for (String part : new String[] {"serial1", "serial2", "serial3"}) {
            if (req.get(part).isEmpty()) {
                return backend.message("cert.missing");
            }
        }
        return backend.message("cert.refused");
    }

    private static Reply refuse(String message) {
        return Xml.lines("cert").server(false).el("errmsg", message).reply();
    }
}
