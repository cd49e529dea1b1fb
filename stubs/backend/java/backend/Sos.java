/*
 * Stand-in for the app's servers (stubs/backend): the SOS study and review endpoints that
 * ActivityETSSos calls. userlogin.asp, answersave.asp and progress_chg.asp reach them through Cbt,
 * which hands on the items of goods 6-10 (Cbt.userLogin, answerSave, progressChange);
 * item_chg.asp comes here directly. The ready ping, the SQLite item cache and itemdata.asp are
 * the CBT test's (Cbt, Items).
 * - A study item (goods 6, 7, 8, 10) is made of the level 1-2 questions of the pool (Items) in
 *   the parts of its goods (PARTS), in part order. Its answers are kept in the exam state
 *   (Exams.Item.saveAnswer, by the 1-based number in that list): the item is in progress from
 *   the first answer and finished at the end of study (progress_chg.asp); a finished item is
 *   reviewed (exam_comm/state 0003, which sets the app's mode 2).
 * - A review item (goods 9) reviews the test finished before it in its schedule (CBT, CAT or
 *   offline): that test's questions (a CBT test's Cbt.form; those a CAT test served or the exam
 *   data gives, Exams.Item.questions, in number order), stored answers and unsure marks.
 * - Study answers and marks are kept in the exam state (Exams.Item.saveAnswer, saveCheck); the
 *   access key and the review position (item_chg.asp reviewno, 1-based; userlogin.asp's seqno)
 *   are kept here per applyexamid.
 */
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class Sos {
    /** The parts a study item's questions come from, by goods code. */
    static final Map<String, List<Integer>> PARTS = Map.of(
            "6", List.of(5), "7", List.of(6), "8", List.of(7), "10", List.of(3, 7));

    /** One item's session besides its answers. */
    private static final class Session {
        String akey = "";
        String pakey = "";
        int reviewno;
    }

    private final Backend backend;
    private final Cbt cbt;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private int keys;

    Sos(Backend backend, Cbt cbt) {
        this.backend = backend;
        this.cbt = cbt;
    }

    private Reply error(String messageKey) {
        return Xml.lines("root").server(false).el("errmsg", backend.message(messageKey)).reply();
    }

    private static Reply ok() {
        return Xml.lines("root").server(true).reply();
    }

    /**
     * The questions of a study item, or of a test a review item reviews, by question number (the
     * number its answers and marks are kept by); empty: none served.
     */
    private Map<Integer, Items.Question> questions(Exams.Item item) {
        Map<Integer, Items.Question> out = new TreeMap<>();
        if (Cbt.GOODS.contains(item.goodscode)) {
            for (Items.Question q : cbt.form()) {
                out.put(out.size() + 1, q);
            }
        } else if (item.isTest()) {
            item.questions().forEach((n, itemid) -> out.put(n, backend.items.item(itemid)));
            if (out.containsValue(null)) {
                throw new IllegalStateException("exams.txt: " + item.applyexamid + ": an item not in items.txt");
            }
        }
        for (int part : PARTS.getOrDefault(item.goodscode, List.of())) {
            for (Items.Question q : backend.items.itemsOfPart(part)) {
                if (q.level <= 2) {
                    out.put(out.size() + 1, q);
                }
            }
        }
        return out;
    }

    /** The test (CBT, CAT or offline) finished before a review item in its schedule (the last), or null. */
    private static Exams.Item reviewed(Exams.Item review) {
        Exams.Item found = null;
        for (Exams.Item i : review.schedule.items) {
            if (i == review) {
                break;
            }
            if (i.isTest() && Exams.FINISHED.equals(i.state())) {
                found = i;
            }
        }
        return found;
    }

    /** Values kept by question number, by their question's position (1-based) in numbers. */
    private static Map<Integer, String> byPosition(Map<Integer, String> byNumber, Collection<Integer> numbers) {
        Map<Integer, String> out = new TreeMap<>();
        int position = 0;
        for (int n : numbers) {
            position++;
            if (byNumber.containsKey(n)) {
                out.put(position, byNumber.get(n));
            }
        }
        return out;
    }

    /**
     * userlogin.asp for an SOS item (Cbt checked the item and the member): the SOS
     * document (for modXML, one element a line): mode (1 study, 2 review) and seqno (the review
     * position), the item lists (part, paragraph, item, answer so far or N, modify date, correct
     * answer, mark), sql_info (the CBT test's item cache), a new akey (pakey the one before), the
     * dates, course, goods and name, state (0003 for a finished study item and for a review item),
     * the member's name.
     */
    Reply userLogin(Req req) {
        Exams.Item item = backend.exams().item(req.get("applyexamid"));
        boolean review = item.goodscode.equals("9");
        Exams.Item studied = review ? reviewed(item) : item;
        Map<Integer, Items.Question> questions = studied == null ? Map.of() : questions(studied);
        if (questions.isEmpty()) {
            return error("test.kind");
        }
        Account a = backend.account(item.userid);
        String state = review ? Exams.FINISHED : item.state();
        Map<Integer, String> answers = byPosition(studied.answers(), questions.keySet());
        Map<Integer, String> checks = byPosition(studied.checks(), questions.keySet());
        Session s = sessions.computeIfAbsent(item.applyexamid, k -> new Session());
        String akey;
        String pakey;
        int reviewno;
        synchronized (s) {
            s.pakey = s.akey;
            s.akey = "S" + item.applyexamid + String.format("%04d", nextKey());
            akey = s.akey;
            pakey = s.pakey;
            reviewno = s.reviewno;
        }
        Xml x = Xml.lines("root").server(true);
        x.open("progress_info").el("mode", Exams.FINISHED.equals(state) ? "2" : "1")
                .el("seqno", String.valueOf(reviewno)).close();
        Cbt.itemInfo(x, new ArrayList<>(questions.values()), answers, checks, req.host);
        x.open("exam_comm").el("akey", akey).el("pakey", pakey)
                .el("frdate", item.schedule.frdate).el("todate", item.schedule.todate)
                .el("coursecode", a.coursecode()).el("goodscode", item.goodscode).el("goodsname", item.testname)
                .el("state", state).close();
        x.open("user_info").el("username", a.name()).el("guest", "0").close();
        return x.reply();
    }

    private synchronized int nextKey() {
        return ++keys;
    }

    /** The session of a request whose akey is the one given at the item's last login, else null. */
    private Session session(Exams.Item item, Req req) {
        Session s = item == null ? null : sessions.get(item.applyexamid);
        return s != null && s.akey.equals(req.get("akey")) ? s : null;
    }

    /**
     * answersave.asp for a study item: POST applyexamid, akey, part, seqno (1-based
     * in the item's list), itemid, answer (A-D, N), solvpos, ischeck (0/1), usedtime. Stores the
     * answer and the mark; the item is in progress.
     */
    Reply answerSave(Req req) {
        Exams.Item item = backend.exams().item(req.get("applyexamid"));
        Session s = session(item, req);
        if (s == null) {
            return error(item == null ? "test.none" : "test.akey");
        }
        Map<Integer, Items.Question> questions = item.goodscode.equals("9") ? Map.of() : questions(item);
        int seqno = Integer.parseInt(req.get("seqno"));
        if (!questions.containsKey(seqno) || !questions.get(seqno).itemid.equals(req.get("itemid"))) {
            return error("test.none");
        }
        item.saveAnswer(seqno, req.get("answer"));
        item.saveCheck(seqno, req.get("ischeck").equals("1") ? "1" : "0");
        if (Exams.NOT_STARTED.equals(item.state())) {
            item.setState(Exams.IN_PROGRESS);
        }
        return ok();
    }

    /**
     * progress_chg.asp for an SOS item: POST applyexamid, akey, reviewno (the app's
     * 0-based position, not kept). The end of study: the item is finished and is reviewed from then on.
     */
    Reply progressChange(Req req) {
        Exams.Item item = backend.exams().item(req.get("applyexamid"));
        if (session(item, req) == null) {
            return error(item == null ? "test.none" : "test.akey");
        }
        item.setState(Exams.FINISHED);
        return ok();
    }

    /**
     * item_chg.asp (both hosts): POST applyexamid, akey, reviewno (1-based). Keeps the
     * review position that the next userlogin.asp returns as seqno.
     */
    Reply itemChange(Req req) {
        Exams.Item item = backend.exams().item(req.get("applyexamid"));
        Session s = session(item, req);
        if (s == null) {
            return error(item == null ? "test.none" : "test.akey");
        }
        synchronized (s) {
            s.reviewno = Integer.parseInt(req.get("reviewno"));
        }
        return ok();
    }
}
