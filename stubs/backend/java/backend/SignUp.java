/*
 * Stand-in for the app's servers (stubs/backend): the sign-up endpoints that UserJoinActivity
 * calls on its own host. The schools, teachers and classes are
 * those of data/classes.txt; an account made here joins the stand-in's accounts in memory, not yet
 * certified. UserJoinActivity's parsers drop the event after every end tag: Xml.lines.
 * Its list parsers take a text by the last start tag's name (kteacher, name, schoolcode,
 * schoolname, classcode) inside kteacher_info, school_info or classcode_info.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SignUp {
    /** What student_receiveok.asp needs besides site, id and class. */
    private static final String[] FIELDS = {"kname", "jumin1", "password", "email", "question", "answer"};

    private final Backend backend;
    private final List<Map<String, String>> classes;

    SignUp(Backend backend, List<Map<String, String>> classes) {
        this.backend = backend;
        this.classes = classes;
    }

    /** id_check.asp: GET siteurl, userid. isok 1 when the site takes sign-ups and no account has the id. */
    Reply idCheck(Req req) {
        String refusal = refusal(req.get("siteurl"), req.get("userid"));
        return refusal == null ? Xml.lines("member").server(true).reply() : refuse(refusal);
    }

    /**
     * univ_list.asp (site lrcbt): GET siteurl. The site's teachers, each a kteacher_info with
     * kteacher and name (school and teacher: the app's list is titled 学校&先生).
     */
    Reply univList(Req req) {
        List<Map<String, String>> rows = rows(req.get("siteurl"), null, null);
        if (rows.isEmpty()) {
            return refuse(backend.message("login.site"));
        }
        Xml x = Xml.lines("member").server(true);
        for (Map<String, String> t : distinct(rows, "kteacher")) {
            x.open("kteacher_info").el("kteacher", t.get("kteacher"))
                    .el("name", t.get("schoolname") + " " + t.get("teacher")).close();
        }
        return x.reply();
    }

    /**
     * univ_lrlist.asp (site lr): GET siteurl, kind. kind=1: the site's schools (school_info:
     * schoolcode, schoolname); kind=2 with schoolcode: its teachers (kteacher_info: kteacher, name);
     * kind=3 with kteacher: the teacher's classes (classcode_info: classcode, name). An unknown code
     * gives an empty list (the app then shows alert88).
     */
    Reply univLrList(Req req) {
        String site = req.get("siteurl");
        String kind = req.get("kind");
        if (rows(site, null, null).isEmpty()) {
            return refuse(backend.message("login.site"));
        }
        if (!kind.matches("[123]")) {
            return refuse(backend.message("join.kind"));
        }
        Xml x = Xml.lines("member").server(true);
        if (kind.equals("1")) {
            for (Map<String, String> s : distinct(rows(site, null, null), "schoolcode")) {
                x.open("school_info").el("schoolcode", s.get("schoolcode")).el("schoolname", s.get("schoolname")).close();
            }
        } else if (kind.equals("2")) {
            for (Map<String, String> t : distinct(rows(site, "schoolcode", req.get("schoolcode")), "kteacher")) {
                x.open("kteacher_info").el("kteacher", t.get("kteacher")).el("name", t.get("teacher")).close();
            }
        } else {
            classInfos(x, rows(site, "kteacher", req.get("kteacher")));
        }
        return x.reply();
    }

    /** class_list.asp (site lrcbt): GET siteurl, kteacher. The teacher's classes (classcode_info: classcode, name). */
    Reply classList(Req req) {
        String site = req.get("siteurl");
        if (rows(site, null, null).isEmpty()) {
            return refuse(backend.message("login.site"));
        }
        return classInfos(Xml.lines("member").server(true), rows(site, "kteacher", req.get("kteacher"))).reply();
    }

    /**
     * student_receiveok.asp: POST, a raw UTF-8 form: siteurl, kteacher, classcode, userid, kname,
     * jumin1 (yyyyMMdd), password (eSLSUtil.des_encrypt hex), email, question (1-4), schoolcode
     * (sent for site lr only), answer. The class must be the teacher's on that site (and the
     * school's when schoolcode is sent) and the id free. Adds the account, not yet certified
     * (bookconfirm 0), with the class's curricode and coursecode; the app then shows alert92.
     */
    Reply studentReceiveOk(Req req) {
        String site = req.get("siteurl");
        String refusal = refusal(site, req.get("userid"));
        for (String f : FIELDS) {
            if (refusal == null && req.get(f).isEmpty()) {
                refusal = backend.message("join.missing");
            }
        }
        Map<String, String> cls = null;
        for (Map<String, String> row : rows(site, "classcode", req.get("classcode"))) {
            String school = req.param("schoolcode");
            if (row.get("kteacher").equals(req.get("kteacher")) && (school == null || row.get("schoolcode").equals(school.strip()))) {
                cls = row;
            }
        }
        if (refusal == null && cls == null) {
            refusal = backend.message("join.class");
        }
        if (refusal != null) {
            return refuse(refusal);
        }
        Map<String, String> f = new LinkedHashMap<>();
        f.put("site", cls.get("site"));
        f.put("userid", req.get("userid"));
        f.put("curricode", cls.get("curricode"));
        f.put("coursecode", cls.get("coursecode"));
        f.put("bookconfirm", "0");
        f.put("usercorp", cls.get("site"));
        f.put("name", req.get("kname"));
        f.put("birth", req.get("jumin1"));
        f.put("email", req.get("email"));
        f.put("question", req.get("question"));
        f.put("answer", req.get("answer"));
        f.put("schoolcode", cls.get("schoolcode"));
        f.put("kteacher", cls.get("kteacher"));
        f.put("classcode", cls.get("classcode"));
        if (backend.addAccount(f, req.get("password")) == null) {
            return refuse(backend.message("join.taken"));
        }
        return Xml.lines("member").server(true).reply();
    }

    /** Why this id can't sign up on this site, or null. Ids are unique across all sites. */
    private String refusal(String site, String id) {
        if (site.isEmpty() || id.isEmpty()) {
            return backend.message("join.missing");
        }
        if (rows(site, null, null).isEmpty()) {
            return backend.message("login.site");
        }
        return backend.account(id) == null ? null : backend.message("join.taken");
    }

    private static Reply refuse(String errmsg) {
        return Xml.lines("member").server(false).el("errmsg", errmsg).reply();
    }

    private static Xml classInfos(Xml x, List<Map<String, String>> rows) {
        for (Map<String, String> c : rows) {
            x.open("classcode_info").el("classcode", c.get("classcode")).el("name", c.get("classname")).close();
        }
        return x;
    }

    /** The classes of the site (ignoring case), those whose column equals value when column is given. */
    private List<Map<String, String>> rows(String site, String column, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : classes) {
            if (row.get("site").equalsIgnoreCase(site) && (column == null || row.get(column).equals(value))) {
                out.add(row);
            }
        }
        return out;
    }

    /** The first row of each value of the column, in data order. */
    private static List<Map<String, String>> distinct(List<Map<String, String>> rows, String column) {
        Map<String, Map<String, String>> first = new LinkedHashMap<>();
        for (Map<String, String> row : rows) {
            first.putIfAbsent(row.get(column), row);
        }
        return new ArrayList<>(first.values());
    }
}
