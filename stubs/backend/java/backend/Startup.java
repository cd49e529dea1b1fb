/*
 * Stand-in for the app's servers (stubs/backend): the startup endpoints that IntroActivity and
 * Thread_TimeCheck call.
 */
package backend;

final class Startup {
    private final Backend backend;

    Startup(Backend backend) {
        this.backend = backend;
    }

    /**
     * version_chk.asp. IntroActivity.checkVersionNew posts appid=0040&store=0000&platform=0003&
     * and reads the reply with DOM/XPath: //server @isok (must be "1") and @time, //app_info/appver,
     * //app_info/osver_min, //source_db/version and //source_db/url (both required), the notices
     * //noti_info/notice (noticeid and message paired by index), //banners/banner (none served).
     * An appid other than data/version.properties' appid gets isok="0".
     */
    Reply versionChk(Req req) {
        Xml x = Xml.lines("root");
        if (!backend.versionData.getProperty("appid", "").strip().equals(req.get("appid"))) {
            return x.server(false, "time", backend.now()).reply();
        }
        Backend.Version v = backend.version();
        x.server(true, "time", backend.now());
        x.open("app_info")
                .el("appver", v.appver)
                .el("osver_min", backend.versionData.getProperty("osver_min", "0").strip())
                .close();
        x.open("source_db")
                .el("version", backend.versionData.getProperty("source_db.version", "").strip())
                .el("url", backend.versionData.getProperty("source_db.url", "").strip())
                .close();
        x.open("noti_info");
        for (String[] n : v.notices) {
            x.open("notice").el("noticeid", n[0]).el("message", n[1]).close();
        }
        x.close();
        x.open("banners").close();
        return x.reply();
    }

    /**
     * server_time.asp: plain text "yyyy-MM-dd HH:mm:ss" of the stand-in's clock
     * (Thread_TimeCheck parses it with that pattern).
     */
    Reply serverTime(Req req) {
        return Reply.text(backend.now());
    }
}
