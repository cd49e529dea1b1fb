/*
 * Stand-in for the app's servers (stubs/backend): the home endpoints (shared/protocol.md
 * section 6) that HomeActivity calls. Replies are computed from the accounts,
 * the exam state (Exams), the logins (Logins), data/notices.txt and data/qna.txt.
 */
package backend;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Study {
    private final Backend backend;
    private final List<Map<String, String>> notices;
    private final List<Map<String, String>> questions;

    Study(Backend backend, Path dataDir) throws IOException {
        this.backend = backend;
        notices = dated(dataDir.resolve("notices.txt"));
        questions = dated(dataDir.resolve("qna.txt"));
    }

    /** The rows of a table with a date column, dates made yyyyMMdd, newest first. */
    private static List<Map<String, String>> dated(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : Data.table(file)) {
            Map<String, String> r = new LinkedHashMap<>(row);
            r.put("date", Exams.day(row.get("date"), LocalDate.now()));
            rows.add(r);
        }
        rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("date")).reversed());
        return rows;
    }

    private static List<Map<String, String>> where(List<Map<String, String>> rows, String column, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            if (r.get(column).equals(value)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Marked new: dated within the last 7 days. */
    private static boolean recent(Map<String, String> row) {
        return row.get("date").compareTo(LocalDate.now().minusDays(7).format(Exams.DAY)) >= 0;
    }

    /** The account of userid when membersn is its own, else null. */
    private Account member(Req req) {
        Account a = backend.account(req.get("userid"));
        return a != null && a.membersn().equals(req.get("membersn")) ? a : null;
    }

    /**
     * main.asp (section 6.1): GET userid, membersn, curricode, coursecode. HomeActivity's parser
     * (family C) wants <screenitems> first, then three <screenitem state> (0 study, 1 notices,
     * 2 Q&A) whose msgitem1-3 always carry an attribute (new), then allowidn and possibletime.
     * Study box: open ("1") while a schedule's window holds today; msgitem1/2 the finished tests
     * and study items, msgitem3 the next item to do, msgitem4 the latest score; progress/count
     * the tests finished, home_progress/home_count the study items (6-10) finished. Notice box:
     * the latest three notices of the course, Q&A box: the member's latest three questions (new:
     * notices of the last 7 days, questions of the last 7 days that have an answer).
     * allowidn/possibletime: a second device's open request to log in (Logins).
     */
    Reply main(Req req) {
        Xml x = Xml.lines("screenitems");
        Account a = member(req);
        if (a == null) {
            return x.server(false).el("errmsg", backend.message("main.nouser")).reply();
        }
        String today = LocalDate.now().format(Exams.DAY);
        int tests = 0;
        int testsDone = 0;
        int study = 0;
        int studyDone = 0;
        boolean open = false;
        Exams.Item next = null;
        String score = "-";
        for (Exams.Schedule s : backend.exams().schedules(a.userid())) {
            open |= s.current(today);
            for (Exams.Item i : s.items) {
                boolean done = Exams.FINISHED.equals(i.state());
                if (i.isTest()) {
                    tests++;
                    testsDone += done ? 1 : 0;
                    score = done && i.score() != null && !i.score().isEmpty() ? i.score() : score;
                } else {
                    study++;
                    studyDone += done ? 1 : 0;
                }
                if (!done && next == null && s.current(today) && !i.restrict) {
                    next = i;
                }
            }
        }
        boolean any = tests + study > 0;
        x.open("screenitem", "state", open ? "1" : "0")
                .el("itemtitle", "マイ学習")
                .el("msgitem1", any ? "テスト " + testsDone + "/" + tests : "", "new", "0")
                .el("msgitem2", any ? "自宅学習 " + studyDone + "/" + study : "", "new", "0")
                .el("msgitem3", !any ? "" : next == null ? "学習できる項目はありません" : "次の学習：" + next.testname, "new", "0")
                .el("msgitem4", any ? "最新スコア：" + score : "")
                .el("progress", String.valueOf(tests == 0 ? 0 : testsDone * 100 / tests))
                .el("count", testsDone + "/" + tests)
                .el("home_progress", String.valueOf(study == 0 ? 0 : studyDone * 100 / study))
                .el("home_count", studyDone + "/" + study)
                .close();
        box(x, "お知らせ", where(notices, "curricode", a.curricode()), "title", false);
        box(x, "Q&A", where(questions, "userid", a.userid()), "question", true);
        Logins.Request r = backend.logins().pending(a.userid());
        x.el("allowidn", r == null ? "" : r.allowidn).el("possibletime", r == null ? "" : r.possibletime());
        return x.reply();
    }

    /** A notice or Q&A box: the titles of the first three rows with their new marks. */
    private static void box(Xml x, String title, List<Map<String, String>> rows, String column, boolean needsAnswer) {
        x.open("screenitem", "state", "1").el("itemtitle", title);
        for (int n = 0; n < 3; n++) {
            Map<String, String> r = n < rows.size() ? rows.get(n) : null;
            boolean isNew = r != null && recent(r) && (!needsAnswer || !r.get("answer").isEmpty());
            x.el("msgitem" + (n + 1), r == null ? "" : r.get(column), "new", isNew ? "1" : "0");
        }
        x.el("msgitem4", "").el("progress", "").el("count", "").el("home_progress", "").el("home_count", "").close();
    }

    /**
     * login_request.asp (section 6.2): GET userid, curricode, allowidn, aloginstate (a allow, c deny),
     * the logged-in device's answer to a second device's request. HomeActivity shows <msg> and
     * needs <server> (isok first) and <msg> in every reply.
     */
    Reply loginRequest(Req req) {
        String key = backend.logins().answer(req.get("userid"), req.get("allowidn"), req.get("aloginstate"));
        boolean ok = key != null && !key.equals("request.value");
        return Xml.lines("login_request").server(ok)
                .el("msg", backend.message(key == null ? "request.none" : key)).reply();
    }
}
