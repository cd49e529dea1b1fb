/*
 * Stand-in for the app's servers (stubs/backend): the CAT test server that ActivityETSCAT talks to
 * over TCP port 5131 (through eSLSUtil); its ready ping app_readyclient.asp is
 * the CBT's (Cbt.ready).
 *
 * One command a connection, in the header format of the app's TransHeader (432 bytes, little-endian):
 * the server sends a status header (wStatus 2001), reads the client's command header and its XML
 * body (cDataInfo[0].dwDataSize bytes, or up to "</client>" when that size is 0), answers with a
 * header whose dwDataSize is the reply's length and the reply (compact XML in Shift_JIS), then reads
 * the client's 432-byte acknowledgement and closes.
 * Commands: 31 registers the client (a new access key; the parts with their state, time used and
 * groups solved; the exam's common data), 33 a part step (1 the part's next group, 2 end the part,
 * 3 end the test and score it, 5 the time used), 32 the answers of a group in, the next group out.
 * Adaptive: each part serves the number of groups data/cat.txt gives it, one group at a time, from
 * the item pool; it starts at level 3, goes one level up after a group answered mostly right and one
 * down after one answered mostly wrong, and serves the unserved group of the part whose level is
 * nearest. Score (step 3): 10 + 980 x (levels of the right answers) / (5 x questions), to 5 points.
 * The sessions live in memory by applyexamid; an exam whose state is "not started" again (Exams)
 * starts a new one. The exam's state, score, answers and the questions served (the review of the
 * test, Sos, shows them) go to Exams.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Cat {
    static final int HEADER = 432;
    static final int ID_IDENTITY = 7409;
    static final int ID_IDLE = 2001;
    static final int ID_STA_RECV_SUCC = 2011;
    static final Charset SJIS = Charset.forName("Shift_JIS");
    static final String NO_PARAGRAPH = "000000";

    /** One group: the questions of one paragraph ("000000": a single question without one). */
    static final class Group {
        final String para;
        final List<Items.Question> questions;
        final int level;            // the questions' mean level, rounded

        Group(String para, List<Items.Question> questions) {
            this.para = para;
            this.questions = Collections.unmodifiableList(new ArrayList<>(questions));
            int sum = 0;
            for (Items.Question q : questions) {
                sum += q.level;
            }
            this.level = Math.round((float) sum / questions.size());
        }
    }

    /** One part of a session: data/cat.txt's values and what has happened in it. */
    static final class Part {
        final String code;
        final int etime;
        final int paranum;
        final int partnum;
        final int first;            // exam-wide number of the part's question 0
        String state = Exams.NOT_STARTED;
        int utime;
        int solvnum;
        int level = 3;
        int examno;
        Group pending;              // served, not answered yet
        final Set<String> served = new HashSet<>();
        final List<Integer> levels = new ArrayList<>();

        Part(String code, int etime, int paranum, int partnum, int first) {
            this.code = code;
            this.etime = etime;
            this.paranum = paranum;
            this.partnum = partnum;
            this.first = first;
        }
    }

    /** One registration of an exam: its access key, parts and points. */
    static final class Session {
        final String akey;
        final Exams.Item exam;
        final List<Part> parts;
        int points;

        Session(String akey, Exams.Item exam, List<Part> parts) {
            this.akey = akey;
            this.exam = exam;
            this.parts = parts;
        }

        int questions() {
            int n = 0;
            for (Part p : parts) {
                n += p.partnum;
            }
            return n;
        }
    }

    private final Backend backend;
    private final List<Map<String, String>> partTable;
    private final Map<String, List<Group>> pool = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger keys = new AtomicInteger();
    private final List<ServerSocket> servers = new ArrayList<>();
    private ExecutorService threads;

    /** data/cat.txt's parts; their groups from the item pool (consecutive questions of one paragraph). */
    Cat(Backend backend, Path dataDir, Items items) throws IOException {
        this.backend = backend;
        this.partTable = Data.table(dataDir.resolve("cat.txt"));
        if (partTable.size() != 7) {
            throw new IOException(dataDir.resolve("cat.txt") + ": the CAT needs its 7 parts in order");
        }
        for (Map<String, String> row : partTable) {
            List<Group> groups = new ArrayList<>();
            List<Items.Question> group = new ArrayList<>();
            for (Items.Question q : items.itemsOfPart(Integer.parseInt(row.get("part")))) {
                if (!group.isEmpty() && (q.paragraphid.equals(NO_PARAGRAPH) || !q.paragraphid.equals(group.get(0).paragraphid))) {
                    groups.add(new Group(group.get(0).paragraphid, group));
                    group.clear();
                }
                group.add(q);
            }
            if (!group.isEmpty()) {
                groups.add(new Group(group.get(0).paragraphid, group));
            }
            pool.put(row.get("part"), groups);
        }
    }

    // ---------------------------------------------------------------- socket

    /** Listens on port on each address (127.0.0.1 and ::1). */
    synchronized void start(int port, InetAddress... addresses) throws IOException {
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-cat");
            t.setDaemon(true);
            return t;
        });
        for (InetAddress a : addresses) {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            servers.add(s);
            s.bind(new InetSocketAddress(a, port), 50);
            threads.execute(() -> accept(s));
        }
    }

    synchronized void stop() {
        for (ServerSocket s : servers) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        servers.clear();
        if (threads != null) {
            threads.shutdownNow();
            threads = null;
        }
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                threads.execute(() -> exchange(s));
            } catch (IOException | RuntimeException e) {
                // closed, or the pool is shut down
            }
        }
    }

    /** One command: status header, command header and body in, reply header and body out. */
    private void exchange(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            out.write(header(0, ID_IDLE, 0));
            out.flush();
            byte[] command = in.readNBytes(HEADER);
            if (command.length < HEADER) {
                return;
            }
            int size = u32(command, 48);
            String xml = new String(size > 0 ? in.readNBytes(size) : untilClient(in), StandardCharsets.US_ASCII);
            int cmd = u16(command, 4);
            String reply = handle(cmd, xml);
            byte[] body = reply.getBytes(SJIS);
            ByteArrayOutputStream r = new ByteArrayOutputStream();
            r.write(header(cmd, ID_STA_RECV_SUCC, body.length));
            r.write(body);
            out.write(r.toByteArray());
            out.flush();
            s.setSoTimeout(2000);
            in.readNBytes(HEADER);
        } catch (IOException e) {
            // the client went away
        }
    }

    private static byte[] untilClient(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String end = "</client>";
        int c;
        while ((c = in.read()) >= 0) {
            b.write(c);
            if (c == '>' && b.toString(StandardCharsets.US_ASCII).endsWith(end)) {
                break;
            }
        }
        return b.toByteArray();
    }

    /** A header as TransHeader reads it: identity, command, status, one data block of size bytes. */
    static byte[] header(int cmd, int status, int size) {
        byte[] h = new byte[HEADER];
        put16(h, 0, ID_IDENTITY);
        put16(h, 4, cmd);
        put16(h, 6, status);
        put16(h, 40, 1);
        put16(h, 44, 1);
        put16(h, 48, size);
        put16(h, 50, size >>> 16);
        return h;
    }

    private static void put16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >>> 8);
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private static int u32(byte[] b, int at) {
        return u16(b, at) | u16(b, at + 2) << 16;
    }

    // ---------------------------------------------------------------- commands

    /** The reply to one command's XML (cmd from the header, else from <cmd>). */
    String handle(int cmd, String xml) {
        try {
            switch (cmd != 0 ? cmd : Integer.parseInt(value(xml, "cmd", "0"))) {
                case 31:
                    return register(xml);
                case 32:
                    return answers(xml);
                case 33:
                    return step(xml);
                default:
                    return error("cat.command");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error("cat.command");
        }
    }

    /** cmd 31: the member's exam, a new access key, the parts and the exam's common data (9.2). */
    private synchronized String register(String xml) {
        Exams.Item exam = backend.exams().item(value(xml, "applyexamid", ""));
        Account a = exam == null ? null : backend.account(exam.userid);
        if (a == null || !"21".equals(exam.goodscode) || !value(xml, "memberid", "").equals(a.usercorp() + a.userid())) {
            return error("cat.noexam");
        }
        if (Exams.FINISHED.equals(exam.state())) {
            return error("cat.finished");
        }
        Session old = sessions.get(exam.applyexamid);
        List<Part> parts = old == null || Exams.NOT_STARTED.equals(exam.state()) ? newParts() : old.parts;
        Session s = new Session("CAT" + exam.applyexamid + "-" + keys.incrementAndGet(), exam, parts);
        s.points = old == null || parts != old.parts ? 0 : old.points;
        sessions.put(exam.applyexamid, s);
        Xml x = Xml.compact("root").server(true).open("progress_info");
        for (Part p : parts) {
            x.open("parts").el("part", p.code).el("etime", String.valueOf(p.etime))
                    .el("paranum", String.valueOf(p.paranum)).el("partnum", String.valueOf(p.partnum))
                    .el("state", p.state).el("utime", String.valueOf(p.utime))
                    .el("solvnum", String.valueOf(p.solvnum)).close();
        }
        x.close().open("exam_comm").el("akey", s.akey).el("frdate", exam.schedule.frdate)
                .el("coursecode", a.coursecode()).el("goodscode", exam.goodscode)
                .el("goodsname", exam.testname).el("probcnt", String.valueOf(s.questions())).close();
        x.open("user_info").el("username", a.name()).el("guest", "0").el("regno", a.membersn()).close();
        return sjis(x);
    }

    private List<Part> newParts() {
        List<Part> parts = new ArrayList<>();
        int first = 0;
        for (Map<String, String> row : partTable) {
            int groups = Integer.parseInt(row.get("groups"));
            int size = 0;
            for (Group g : pool.get(row.get("part"))) {
                size = Math.max(size, g.questions.size());
            }
            Part p = new Part(row.get("part"), Integer.parseInt(row.get("etime")), groups, groups * size, first);
            first += p.partnum;
            parts.add(p);
        }
        return parts;
    }

    /** cmd 33: 1 the part's next group, 2 end the part, 3 end the test, 5 the time used. */
    private synchronized String step(String xml) {
        Session s = session(xml);
        Part p = s == null ? null : part(s, value(xml, "part", ""));
        if (p == null) {
            return error("cat.session");
        }
        String step = value(xml, "step", "");
        switch (step) {
            case "1":
                return group(s, p);
            case "2":
                if (p.solvnum < p.paranum) {
                    return error("cat.unfinished");
                }
                p.state = Exams.FINISHED;
                time(p, xml);
                return sjis(Xml.compact("root").server(true));
            case "3":
                time(p, xml);
                s.exam.setScore(String.valueOf(score(s)));
                s.exam.setState(Exams.FINISHED);
                return sjis(Xml.compact("root").server(true).el("score", s.exam.score()));
            case "5":
                time(p, xml);
                return sjis(Xml.compact("root").server(true));
            default:
                return error("cat.command");
        }
    }

    /** cmd 32: records the answers of the group served last and serves the next one. */
    private synchronized String answers(String xml) {
        Session s = session(xml);
        if (s == null) {
            return error("cat.session");
        }
        List<String[]> given = new ArrayList<>();
        Matcher m = Pattern.compile("<item>(.*?)</item>").matcher(xml);
        while (m.find()) {
            given.add(new String[] {value(m.group(1), "part", ""), value(m.group(1), "itemid", ""),
                    value(m.group(1), "answer", "N")});
        }
        Part p = given.isEmpty() ? null : part(s, given.get(0)[0]);
        if (p == null || p.pending == null || !sameItems(p.pending, given)) {
            return error("cat.answers");
        }
        Group g = p.pending;
        int right = 0;
        for (int i = 0; i < g.questions.size(); i++) {
            Items.Question q = g.questions.get(i);
            String answer = given.get(i)[2];
            s.exam.saveAnswer(p.first + p.examno - g.questions.size() + i + 1, answer);
            if (q.correct.equals(answer)) {
                right++;
                s.points += q.level;
            }
        }
        p.level = Math.max(1, Math.min(5, p.level + Integer.signum(2 * right - g.questions.size())));
        p.pending = null;
        p.solvnum++;
        time(p, xml);
        s.exam.setState(Exams.IN_PROGRESS);
        return group(s, p);
    }

    private static boolean sameItems(Group g, List<String[]> given) {
        if (g.questions.size() != given.size()) {
            return false;
        }
        for (int i = 0; i < given.size(); i++) {
            if (!g.questions.get(i).itemid.equals(given.get(i)[1])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The item_info of the part's next group (9.3): the one served and not answered yet, else an
     * unserved one at the level nearest the part's while the part has groups to go, else none.
     */
    private String group(Session s, Part p) {
        Xml x = Xml.compact("root").server(true);
        if (p.pending == null && p.solvnum < p.paranum && !Exams.FINISHED.equals(p.state)) {
            Group best = null;
            for (Group g : pool.get(p.code)) {
                if (!p.served.contains(g.para + g.questions.get(0).itemid)
                        && (best == null || Math.abs(g.level - p.level) < Math.abs(best.level - p.level))) {
                    best = g;
                }
            }
            if (best != null) {
                p.pending = best;
                p.served.add(best.para + best.questions.get(0).itemid);
                p.levels.add(best.level);
                p.examno += best.questions.size();
                p.state = Exams.IN_PROGRESS;
                for (int i = 0; i < best.questions.size(); i++) {
                    s.exam.saveQuestion(p.first + p.examno - best.questions.size() + i + 1, best.questions.get(i).itemid);
                }
            }
        }
        Group g = p.pending;
        if (g == null) {
            return sjis(x.el("item_info", "", "count", "0"));
        }
        StringBuilder solv = new StringBuilder();
        StringBuilder para = new StringBuilder();
        StringBuilder items = new StringBuilder();
        StringBuilder examno = new StringBuilder();
        StringBuilder correct = new StringBuilder();
        StringBuilder modify = new StringBuilder();
        for (int i = 0; i < g.questions.size(); i++) {
            Items.Question q = g.questions.get(i);
            solv.append(String.format("%03d", p.solvnum + 1));
            para.append(g.para);
            items.append(q.itemid);
            examno.append(String.format("%03d", p.examno - g.questions.size() + i + 1));
            correct.append(q.correct);
            modify.append(Items.MODIFIED);
        }
        x.open("item_info", "count", String.valueOf(g.questions.size())).el("part", p.code)
                .el("solvnumlist", solv.toString()).el("paralist", para.toString())
                .el("itemlist", items.toString()).el("examnolist", examno.toString())
                .el("correctlist", correct.toString()).el("modifylist", modify.toString()).close();
        return sjis(x);
    }

    /** The time used in the part, as the client reports it. */
    private static void time(Part p, String xml) {
        String t = value(xml, "usedtime", "");
        if (t.matches("\\d+")) {
            p.utime = Math.max(p.utime, Integer.parseInt(t));
        }
    }

    private static int score(Session s) {
        int max = 5 * Math.max(1, s.questions());
        return Math.round((10 + 980f * s.points / max) / 5) * 5;
    }

    /** The session of applyexamid whose access key the command carries, or null. */
    private Session session(String xml) {
        Session s = sessions.get(value(xml, "applyexamid", ""));
        return s != null && s.akey.equals(value(xml, "akey", "")) ? s : null;
    }

    private static Part part(Session s, String code) {
        for (Part p : s.parts) {
            if (p.code.equals(code)) {
                return p;
            }
        }
        return null;
    }

    private String error(String key) {
        return sjis(Xml.compact("root").server(false).el("errmsg", backend.message(key))
                .el("item_info", "", "count", "0"));
    }

    /** The document with a Shift_JIS declaration (the app reads the reply as Shift_JIS). */
    private static String sjis(Xml x) {
        String doc = x.toString();
        return "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>" + doc.substring(doc.indexOf("?>") + 2);
    }

    private static String value(String xml, String tag, String otherwise) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1).strip() : otherwise;
    }

    // ---------------------------------------------------------------- for tests

    /** The levels of the groups served in the exam's part (index 0-6), in order; empty before any. */
    public synchronized List<Integer> levels(String applyexamid, int part) {
        Session s = sessions.get(applyexamid);
        return s == null ? List.of() : List.copyOf(s.parts.get(part).levels);
    }

    /** The state of the exam's part (index 0-6): 0001, 0002 or 0003 (ended); null before cmd 31. */
    public synchronized String partState(String applyexamid, int part) {
        Session s = sessions.get(applyexamid);
        return s == null ? null : s.parts.get(part).state;
    }
}
