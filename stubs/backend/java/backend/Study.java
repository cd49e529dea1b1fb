/*
 * Stand-in for the app's servers (stubs/backend): the home, study-list and page endpoints
 * that HomeActivity, MyStudyMainActivity and the WebViews of
 * NoticeActivity, QnaActivity and ActivityReport call. Replies are computed from the accounts,
 * the exam state (Exams), the logins (Logins), data/notices.txt and data/qna.txt.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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
     * main.asp: GET userid, membersn, curricode, coursecode. HomeActivity's parser wants <screenitems> first, then three <screenitem state> (0 study, 1 notices,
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
     * login_request.asp: GET userid, curricode, allowidn, aloginstate (a allow, c deny),
     * the logged-in device's answer to a second device's request. HomeActivity shows <msg> and
     * needs <server> (isok first) and <msg> in every reply.
     */
    Reply loginRequest(Req req) {
        String key = backend.logins().answer(req.get("userid"), req.get("allowidn"), req.get("aloginstate"));
        boolean ok = key != null && !key.equals("request.value");
        return Xml.lines("login_request").server(ok)
                .el("msg", backend.message(key == null ? "request.none" : key)).reply();
    }

    /**
     * classroom.asp: GET userid, membersn, curricode, coursecode (asked twice at once
     * by the app). <server isok> first, then one <scheduleitem> per schedule (frdate/todate
     * yyyyMMdd, frtime/totime HH:mm or empty) with its <testitem restrict="F|T"> items; MyStudyMainActivity's
     * parser drops the event after every end tag, so a newline after every end tag.
     */
    Reply classroom(Req req) {
        Xml x = Xml.lines("classroom");
        Account a = member(req);
        if (a == null) {
            return x.server(false).el("errmsg", backend.message("main.nouser")).reply();
        }
        x.server(true);
        for (Exams.Schedule s : backend.exams().schedules(a.userid())) {
            x.open("scheduleitem")
                    .el("frdate", s.frdate).el("frtime", s.frtime)
                    .el("todate", s.todate).el("totime", s.totime)
                    .el("extend", "0").el("time_check", s.frtime.isEmpty() ? "0" : "1");
            for (Exams.Item i : s.items) {
                x.open("testitem", "restrict", i.restrict ? "T" : "F")
                        .el("testname", i.testname)
                        .el("applyexamid", i.applyexamid)
                        .el("goodscode", i.goodscode)
                        .el("score", i.score())
                        .el("state", i.state())
                        .close();
            }
            x.close();
        }
        return x.reply();
    }

    /** notice_list.asp (NoticeActivity's WebView): the course's notices, newest first. */
    Reply noticeList(Req req) {
        StringBuilder b = new StringBuilder();
        for (Map<String, String> r : where(notices, "curricode", req.get("curricode"))) {
            b.append("<li><small>").append(dotted(r.get("date"))).append("</small> <b>").append(Xml.escape(r.get("title")))
                    .append("</b>").append(recent(r) ? " NEW" : "")
                    .append("<p>").append(Xml.escape(r.get("body"))).append("</p></li>\n");
        }
        return page("お知らせ", b.length() == 0 ? "<p>お知らせはありません。</p>" : "<ul>\n" + b + "</ul>");
    }

    /**
     * qna_list.asp (QnaActivity's WebView): the member's questions and answers; a
     * question not answered yet says so with alert() (the app shows it as its own dialog).
     */
    Reply qnaList(Req req) {
        StringBuilder b = new StringBuilder();
        for (Map<String, String> r : where(questions, "userid", req.get("userid"))) {
            String answer = r.get("answer");
            b.append("<li><small>").append(dotted(r.get("date"))).append("</small> ");
            if (answer.isEmpty()) {
                b.append("<a href=\"#\" onclick=\"alert('回答をお待ちください。');return false;\">")
                        .append(Xml.escape(r.get("question"))).append("</a>（未回答）</li>\n");
            } else {
                b.append("<b>").append(Xml.escape(r.get("question"))).append("</b><p>回答：")
                        .append(Xml.escape(answer)).append("</p></li>\n");
            }
        }
        return page("Q&A", b.length() == 0 ? "<p>ご質問はありません。</p>" : "<ul>\n" + b + "</ul>");
    }

    /**
     * report_show_m.asp (ActivityReport's WebView): GET applyexamid. The item's name,
     * window, state, score and the number of answers stored for it.
     */
    Reply report(Req req) {
        Exams.Item i = backend.exams().item(req.get("applyexamid"));
        if (i == null) {
            return page("成績表", "<p>成績が見つかりません。</p>");
        }
        boolean done = Exams.FINISHED.equals(i.state());
        String score = i.score() == null || i.score().isEmpty() ? "-" : i.score();
        return page("成績表", "<h2>" + Xml.escape(i.testname) + "</h2>\n<table>\n"
                + "<tr><th>受験期間</th><td>" + dotted(i.schedule.frdate) + "～" + dotted(i.schedule.todate) + "</td></tr>\n"
                + "<tr><th>状態</th><td>" + (done ? "完了" : "未完了") + "</td></tr>\n"
                + "<tr><th>スコア</th><td>" + Xml.escape(done ? score : "-") + "</td></tr>\n"
                + "<tr><th>解答数</th><td>" + i.answers().size() + "</td></tr>\n</table>");
    }

    private static String dotted(String day) {
        return day.substring(0, 4) + "." + day.substring(4, 6) + "." + day.substring(6);
    }

    private static Reply page(String title, String body) {
        String html = "<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + Xml.escape(title) + "</title></head>\n"
                + "<body>\n<h1>" + Xml.escape(title) + "</h1>\n" + body + "\n</body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
