/*
 * Stand-in for the app's servers (stubs/backend): the CBT test endpoints that ActivityETSCbt
 * calls: the ready ping, userlogin.asp (the session: parts, item lists, answers so far, access key
 * and the URL of the SQLite item cache), that SQLite file, answersave.asp and progress_chg.asp.
 * A CBT test is made of the level-3 questions of every part of the item pool (Items), in part
 * order. Its answers and marked ("unsure") questions are kept in the exam state
 * (Exams.Item.saveAnswer, saveCheck, by exam-wide question number); the parts' progress (state, used
 * time) and the access key in a session kept here per applyexamid. The test end (progress_chg.asp
 * step 3) sets the item's state 0003 and its score, computed from the stored answers (score()).
 * userlogin.asp, answersave.asp and progress_chg.asp also serve SOS: the item's goodscode decides,
 * and those of goods 6-10 go to Sos.
 */
package backend;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Cbt {
    /** The goods codes of CBT tests. */
    static final Set<String> GOODS = Set.of("25", "26", "35", "36", "37", "39", "40");
    /** The goods codes of SOS study (6, 7, 8, 10) and review (9) items. */
    static final Set<String> SOS_GOODS = Set.of("6", "7", "8", "9", "10");
    /** The seconds to answer one question of parts 1-4 (etime of those parts). */
    static final int[] ANSWER_SECONDS = {5, 5, 8, 8};
    /** The time of the reading section (parts 5-7 together, their etime), in seconds. */
    static final int READING_SECONDS = 600;
    /** Where userlogin.asp's sql_info points, on the host the app asked. */
    static final String DB_PATH = "/toeic/mobile/study/cbt_items.sqlite";

    /**
     * SOS (goods 6-10) answers userlogin.asp with its own document, takes its answers at
     * answersave.asp, and its end of study comes to progress_chg.asp with reviewno instead of step.
     */
    final Sos sos;

    /** One test's progress besides its answers. */
    private static final class Session {
        String akey = "";
        String pakey = "";
        final String[] state = {"0001", "0001", "0001", "0001", "0001", "0001", "0001"};
        final int[] utime = new int[7];
    }

    private final Backend backend;
    private final List<Items.Question> form = new ArrayList<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private int keys;
    private byte[] db;

    Cbt(Backend backend) {
        this.backend = backend;
        for (int part = 1; part <= 7; part++) {
            for (Items.Question q : backend.items.itemsOfPart(part)) {
                if (q.level == 3) {
                    form.add(q);
                }
            }
        }
        sos = new Sos(backend, this);
    }

    /** The questions of the test, in order (the review of a CBT test, Sos, shows them too). */
    List<Items.Question> form() {
        return form;
    }

    private Reply error(String messageKey) {
        return Xml.lines("root").server(false).el("errmsg", backend.message(messageKey)).reply();
    }

    private static Reply ok() {
        return Xml.lines("root").server(true).reply();
    }

    /** app_readyclient.asp / app_readyclient_ntt.asp: the ready ping; the app ignores the reply. */
    Reply ready(Req req) {
        return ok();
    }

    /**
     * userlogin.asp: POST applyexamid, memberid (usercorp + userid), clientip, os_info,
     * device_info, version. The CBT document (for modXML, one element a line): the 7 parts with
     * etime, probnum, state, utime and solvnum (questions answered so far), the item lists (part,
     * paragraph, item, answer so far or N, modify date, correct answer, mark), sql_info, a new
     * akey (pakey the one before), the test's dates, course, goods and name, the member's name.
     */
    Reply userLogin(Req req) throws Exception {
        Exams.Item item = backend.exams().item(req.get("applyexamid"));
        if (item == null) {
            return error("test.none");
        }
        Account a = backend.account(item.userid);
        if (a == null || !req.get("memberid").equals(a.usercorp() + a.userid())) {
            return error("test.member");
        }
        if (SOS_GOODS.contains(item.goodscode)) {
            return sos.userLogin(req);
        }
        if (!GOODS.contains(item.goodscode)) {
            return error("test.kind");
        }
        if (Exams.FINISHED.equals(item.state())) {
            return error("test.finished");
        }
        Session s = sessions.computeIfAbsent(item.applyexamid, k -> new Session());
        Map<Integer, String> answers = item.answers();
        Xml x = Xml.lines("root").server(true).open("progress_info");
        synchronized (s) {
            s.pakey = s.akey;
            s.akey = "K" + item.applyexamid + String.format("%04d", nextKey());
            for (int part = 1; part <= 7; part++) {
                int count = 0;
                int solved = 0;
                for (int n = 1; n <= form.size(); n++) {
                    if (form.get(n - 1).part == part) {
                        count++;
                        String answer = answers.getOrDefault(n, "N");
                        solved += answers.containsKey(n) && (part <= 4 || !answer.equals("N")) ? 1 : 0;
                    }
                }
                x.open("parts").el("part", String.format("%04d", part))
                        .el("etime", String.valueOf(part <= 4 ? ANSWER_SECONDS[part - 1] : READING_SECONDS))
                        .el("probnum", String.valueOf(count)).el("state", s.state[part - 1])
                        .el("utime", String.valueOf(s.utime[part - 1])).el("solvnum", String.valueOf(solved)).close();
            }
        }
        itemInfo(x.close(), form, answers, item.checks(), req.host);
        x.open("exam_comm").el("akey", s.akey).el("pakey", s.pakey)
                .el("frdate", item.schedule.frdate).el("todate", item.schedule.todate)
                .el("coursecode", a.coursecode()).el("goodscode", item.goodscode).el("goodsname", item.testname)
                .close();
        x.open("user_info").el("username", a.name()).el("guest", "0").el("regno", a.membersn()).close();
        return x.reply();
    }

    private synchronized int nextKey() {
        return ++keys;
    }

    /**
     * The item_info section of userlogin.asp (the CBT document, and the SOS document of Sos): one
     * slot a question in each list, with the answers and unsure marks so far, and the SQLite file.
     */
    static void itemInfo(Xml x, List<Items.Question> questions, Map<Integer, String> answers,
                         Map<Integer, String> checks, String host) {
        StringBuilder parts = new StringBuilder();
        StringBuilder paras = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        StringBuilder answ = new StringBuilder();
        StringBuilder modify = new StringBuilder();
        StringBuilder correct = new StringBuilder();
        StringBuilder check = new StringBuilder();
        for (int n = 1; n <= questions.size(); n++) {
            Items.Question q = questions.get(n - 1);
            parts.append(q.partCode());
            paras.append(q.paragraphid);
            ids.append(q.itemid);
            answ.append(answers.getOrDefault(n, "N"));
            modify.append(Items.MODIFIED);
            correct.append(q.correct);
            check.append(checks.getOrDefault(n, "0"));
        }
        x.open("item_info")
                .el("partlist", parts.toString()).el("paralist", paras.toString()).el("itemlist", ids.toString())
                .el("answlist", answ.toString()).el("modifylist", modify.toString())
                .el("correctlist", correct.toString()).el("checklist", check.toString())
                .el("sql_info", "https://" + host + DB_PATH)
                .close();
    }

    /**
     * The SQLite file sql_info names: the tables of storage/DBHelper, empty, user_version
     * 1; the app fills it with what itemdata.asp serves. One file for every test (its name is the
     * app's cache file name), made once.
     */
    synchronized Reply itemDb(Req req) throws IOException, SQLException {
        if (db == null) {
            Path file = Files.createTempFile("cbt_items", ".sqlite");
            try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties());
                 Statement st = c.createStatement()) {
                st.execute("CREATE TABLE source_item(itemid TEXT PRIMARY KEY, problem BLOB, audioproblem BLOB,"
                        + " imageproblem BLOB, correct TEXT, part TEXT, entrydate TEXT, problemexplain BLOB,"
                        + " itementry TEXT, oldtoeic TEXT DEFAULT '0001')");
                st.execute("CREATE TABLE source_paragraph(paragraphid TEXT PRIMARY KEY, paragraph BLOB, audiodirect BLOB,"
                        + " audiopara BLOB, imgpara01 BLOB, imgpara02 BLOB, part TEXT, entrydate TEXT, paragraphexplain BLOB,"
                        + " imgtran01 BLOB, imgtran02 BLOB, imgpara03 BLOB, imgtran03 BLOB)");
                st.execute("PRAGMA user_version = 1");
            }
            db = Files.readAllBytes(file);
            Files.delete(file);
        }
        return new Reply(200, "application/octet-stream", db);
    }

    /** The item and session of a request whose akey is the one given at the last login, else null. */
    private Session session(Exams.Item item, Req req) {
        Session s = item == null ? null : sessions.get(item.applyexamid);
        return s != null && s.akey.equals(req.get("akey")) ? s : null;
    }

    /**
     * answersave.asp: POST applyexamid, akey, part, seqno (exam-wide, 1-based),
     * itemid, answer (A-D, N), solvpos, ischeck (0/1), usedtime (reading: the section's used
     * seconds, -1 unknown). Stores the answer and the mark; the part and the test are in progress.
     */
    Reply answerSave(Req req) throws Exception {
        Exams.Item item = backend.exams().item(req.get("applyexamid"));
        if (item != null && SOS_GOODS.contains(item.goodscode)) {
            return sos.answerSave(req);
        }
        Session s = session(item, req);
        if (s == null) {
            return error(item == null ? "test.none" : "test.akey");
        }
        int seqno = Integer.parseInt(req.get("seqno"));
        int part = Integer.parseInt(req.get("part"));
        if (seqno < 1 || seqno > form.size() || !form.get(seqno - 1).itemid.equals(req.get("itemid"))) {
            return error("test.none");
        }
        item.saveAnswer(seqno, req.get("answer"));
        item.saveCheck(seqno, req.get("ischeck").equals("1") ? "1" : "0");
        synchronized (s) {
            if (s.state[part - 1].equals("0001")) {
                s.state[part - 1] = "0002";
            }
            if (part >= 5 && !req.get("usedtime").startsWith("-")) {
                readingUsed(s, Integer.parseInt(req.get("usedtime")));
            }
        }
        if (Exams.NOT_STARTED.equals(item.state())) {
            item.setState(Exams.IN_PROGRESS);
        }
        return ok();
    }

    /** Parts 5-7 share one clock: the used time of one is that of all three. */
    private static void readingUsed(Session s, int seconds) {
        Arrays.fill(s.utime, 4, 7, seconds);
    }

    /**
     * progress_chg.asp: POST applyexamid, akey, step, section (0001 listening, 0002
     * reading), part, usedtime. Step 1 (pause) and 5 (leaving the test) keep the reading time used,
     * 2 marks the part done, 3 ends the test: state 0003 and the score.
     */
    Reply progressChange(Req req) throws Exception {
        Exams.Item item = backend.exams().item(req.get("applyexamid"));
        if (item != null && SOS_GOODS.contains(item.goodscode)) {
            return sos.progressChange(req);
        }
        Session s = session(item, req);
        if (s == null) {
            return error(item == null ? "test.none" : "test.akey");
        }
        int part = Integer.parseInt(req.get("part"));
        synchronized (s) {
            switch (req.get("step")) {
                case "1":
                case "5":
                    if (req.get("section").equals("0002")) {
                        readingUsed(s, Integer.parseInt(req.get("usedtime")));
                    }
                    break;
                case "2":
                    s.state[part - 1] = "0003";
                    break;
                case "3":
                    Arrays.fill(s.state, "0003");
                    item.setScore(String.valueOf(score(item.answers())));
                    item.setState(Exams.FINISHED);
                    break;
                default:
                    return error("test.step");
            }
        }
        return ok();
    }

    /**
     * The score: listening (parts 1-4) and reading (5-7) each 5 + 490 x correct / questions,
     * rounded down to a multiple of 5; their sum (10-990).
     */
    int score(Map<Integer, String> answers) {
        int[] right = new int[2];
        int[] count = new int[2];
        for (int n = 1; n <= form.size(); n++) {
            int section = form.get(n - 1).part <= 4 ? 0 : 1;
            count[section]++;
            right[section] += form.get(n - 1).correct.equals(answers.get(n)) ? 1 : 0;
        }
        int score = 0;
        for (int section = 0; section < 2; section++) {
            score += (5 + 490 * right[section] / count[section]) / 5 * 5;
        }
        return score;
    }
}
