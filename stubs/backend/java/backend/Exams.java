/*
 * Stand-in for the app's servers (stubs/backend): the exam state of every account, loaded from
 * data/exams.txt at start and kept in memory: schedules (date window, times) holding test items
 * (applyexamid, goodscode, name, state, score, restrict, stored answers and unsure marks, the
 * questions a CAT or offline test held). main.asp, classroom.asp and report_show_m.asp read it; the
 * test endpoints (CBT, SOS, CAT) find an item by applyexamid and change its state, score and answers.
 * Dates in the data file are relative to the day the stand-in starts ("today", "today-1",
 * "today+7"), so the data doesn't age.
 */
package backend;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Exams {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Test states as classroom.asp sends them. */
    public static final String NOT_STARTED = "0001";
    public static final String IN_PROGRESS = "0002";
    public static final String FINISHED = "0003";

    /** One schedule (one row of the study list): its date window and items. */
    public static final class Schedule {
        public final String frdate;
        public final String frtime;
        public final String todate;
        public final String totime;
        public final List<Item> items = new ArrayList<>();

        Schedule(String frdate, String frtime, String todate, String totime) {
            this.frdate = frdate;
            this.frtime = frtime;
            this.todate = todate;
            this.totime = totime;
        }

        /** Whether today (yyyyMMdd) lies in the date window. */
        boolean current(String today) {
            return frdate.compareTo(today) <= 0 && today.compareTo(todate) <= 0;
        }
    }

    /** One test item of a schedule; its state, score and answers change as the account studies. */
    public static final class Item {
        public final String userid;
        public final String applyexamid;
        public final String goodscode;
        public final String testname;
        public final boolean restrict;
        public final Schedule schedule;
        private String state;
        private String score;
        private final Map<Integer, String> answers = new TreeMap<>();
        private final Map<Integer, String> checks = new TreeMap<>();
        private final Map<Integer, String> questions = new TreeMap<>();

        Item(Map<String, String> row, Schedule schedule) {
            userid = row.get("userid");
            applyexamid = row.get("applyexamid");
            goodscode = row.get("goodscode");
            testname = row.get("testname");
            restrict = "T".equals(row.get("restrict"));
            state = row.get("state");
            score = row.get("score");
            this.schedule = schedule;
            String[] ids = row.get("questions").isEmpty() ? new String[0] : row.get("questions").split(",");
            for (int n = 1; n <= ids.length; n++) {
                questions.put(n, ids[n - 1]);
            }
            String given = row.get("answers");
            for (int n = 1; n <= given.length(); n++) {
                answers.put(n, given.substring(n - 1, n));
            }
        }

        public synchronized String state() { return state; }
        public synchronized String score() { return score; }
        public synchronized void setState(String state) { this.state = state; }
        public synchronized void setScore(String score) { this.score = score; }

        /** Stores the answer (A-D, N) given at an exam-wide question number (1-based). */
        public synchronized void saveAnswer(int seqno, String answer) { answers.put(seqno, answer); }

        /** The stored answers by question number. */
        public synchronized Map<Integer, String> answers() { return new TreeMap<>(answers); }

        /** Stores the unsure mark ("1" marked, "0" not) given at an exam-wide question number (1-based). */
        public synchronized void saveCheck(int seqno, String check) { checks.put(seqno, check); }

        /** The stored unsure marks by question number. */
        public synchronized Map<Integer, String> checks() { return new TreeMap<>(checks); }

        /** Stores the question (itemid) served at an exam-wide question number (1-based). */
        public synchronized void saveQuestion(int seqno, String itemid) { questions.put(seqno, itemid); }

        /** The questions (itemids) served or given in the data, by question number. */
        public synchronized Map<Integer, String> questions() { return new TreeMap<>(questions); }

        /** CAT, CBT and the offline tests (scored); the others (6-10) are study items. */
        public boolean isTest() {
            return !goodscode.matches("6|7|8|9|10");
        }
    }

    private final Map<String, List<Schedule>> schedules = new LinkedHashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();

    /**
     * data/exams.txt: one item a line; lines of one account with the same schedule number form
     * one schedule, in order, its dates and times taken from its first line.
     */
    Exams(Path file, LocalDate today) throws IOException {
        Map<String, Schedule> byKey = new LinkedHashMap<>();
        for (Map<String, String> row : Data.table(file)) {
            String key = row.get("userid") + " " + row.get("schedule");
            Schedule s = byKey.get(key);
            if (s == null) {
                s = new Schedule(day(row.get("frdate"), today), row.get("frtime"), day(row.get("todate"), today),
                        row.get("totime"));
                byKey.put(key, s);
                schedules.computeIfAbsent(row.get("userid"), k -> new ArrayList<>()).add(s);
            }
            Item item = new Item(row, s);
            if (items.put(item.applyexamid, item) != null) {
                throw new IOException(file + ": applyexamid " + item.applyexamid + " twice");
            }
            s.items.add(item);
        }
    }

    /** "today", "today-N", "today+N" or a yyyyMMdd date, as yyyyMMdd. */
    static String day(String value, LocalDate today) {
        if (!value.startsWith("today")) {
            return value;
        }
        String offset = value.substring(5);
        return today.plusDays(offset.isEmpty() ? 0 : Long.parseLong(offset.replace("+", ""))).format(DAY);
    }

    /** The account's schedules in list order (none: empty). */
    public List<Schedule> schedules(String userid) {
        return Collections.unmodifiableList(schedules.getOrDefault(userid, Collections.emptyList()));
    }

    /** The item with this applyexamid, or null. */
    public Item item(String applyexamid) {
        return items.get(applyexamid);
    }
}
