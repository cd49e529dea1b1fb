/*
 * Stand-in for the app's servers (stubs/backend). The real servers can't be had; this small
 * JDK-only program answers the URLs the app calls, computing each reply from the request and its
 * own small data files (stubs/backend/data), in the formats that the app's parsers read.
 *
 * - HTTPS on 127.0.0.1:443 (key from <stubDir>/server.p12, made by stubs/backend/setup.sh) and
 *   HTTP on 127.0.0.1:80. One handler table for every host: the path decides (Req.host is there
 *   for a path that two hosts use with different meanings). Unknown paths: 404.
 * - The JVM that runs the app reaches it with -Djdk.net.hosts.file=<stubDir>/hosts and
 *   -Djavax.net.ssl.trustStore=<stubDir>/truststore.p12 (password "changeit").
 * - Tests: Backend.startOnce(stubDir) (once per JVM).
 * State (accounts, push settings, withdrawals, served version) is kept in memory, loaded from the data
 * files at start; accounts made by sign-up and new passwords live there too. Mail it "sends" goes to
 * the outbox (Outbox: <stubDir>/outbox.txt and the log).
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class Backend {
    /** Password of server.p12 and truststore.p12 (setup.sh). */
    public static final String STORE_PASSWORD = "changeit";
    public static final int HTTPS_PORT = 443;
    public static final int HTTP_PORT = 80;
    /** The CAT socket port (Cat). */
    public static final int CAT_PORT = 5131;

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One endpoint: computes the reply to a request. */
    interface Endpoint {
        Reply handle(Req req) throws Exception;
    }

    /** What version_chk.asp serves: the app version and the notices (id, message) in order. */
    static final class Version {
        final String appver;
        final List<String[]> notices;

        Version(String appver, List<String[]> notices) {
            this.appver = appver;
            this.notices = Collections.unmodifiableList(new ArrayList<>(notices));
        }
    }

    private static Backend started;

    private final Path stubDir;
    final Des des;
    private final Map<String, Account> accounts;
    private final Map<String, String> withdrawals = new ConcurrentHashMap<>();
    final Properties versionData;
    private final Properties messages;
    private final Version defaultVersion;
    final Outbox outbox;
    private final Exams exams;
    /** The item pool of the CBT, SOS and CAT tests (itemdata.asp). */
    final Items items;
    private final Logins logins = new Logins();
    private final Cat cat;
    private volatile Version version;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;

    Backend(Path stubDir, Path dataDir) throws IOException, GeneralSecurityException {
        this.stubDir = stubDir;
        des = new Des(Data.value(dataDir.resolve("des.key")));
        accounts = loadAccounts(dataDir.resolve("accounts.txt"));
        Path vf = dataDir.resolve("version.properties");
        versionData = Data.properties(vf);
        defaultVersion = new Version(Data.required(versionData, "appver", vf), loadNotices(versionData));
        version = defaultVersion;
        messages = Data.properties(dataDir.resolve("messages.properties"));
        outbox = new Outbox(stubDir.resolve("outbox.txt"));
        exams = new Exams(dataDir.resolve("exams.txt"), LocalDate.now());
        items = new Items(dataDir.resolve("items.txt"), des);

        // The handler table: path -> endpoint, for every host.
        Startup startup = new Startup(this);
        route("/mobile/version/version_chk.asp", startup::versionChk);        // IntroActivity
        route("/mobile/server_time.asp", startup::serverTime);                // Thread_TimeCheck
        Member member = new Member(this);
        route("/toeic/mobile/member/login_ok.asp", member::loginOk);          // LoginActivity
        route("/toeic/mobile/help/push_active.asp", member::pushActive);     // LoginActivity, SettingActivity (both hosts)
        Licence licence = new Licence(this);
        route("/toeic/mobile/member/book_confirm.asp", licence::bookConfirm);  // CertificationActivity (always refuses)
        route("/toeic/mobile/member/renew_confirm.asp", licence::renewConfirm);
        route("/toeic/mobile/member/secession_ok.asp", member::secessionOk);   // withdrawal (SecessionActivity)
        SignUp signUp = new SignUp(this, Data.table(dataDir.resolve("classes.txt")));
        route("/toeic/mobile/member/id_check.asp", signUp::idCheck);          // UserJoinActivity
        route("/toeic/mobile/member/univ_list.asp", signUp::univList);
        route("/toeic/mobile/member/univ_lrlist.asp", signUp::univLrList);
        route("/toeic/mobile/member/class_list.asp", signUp::classList);
        route("/toeic/mobile/member/student_receiveok.asp", signUp::studentReceiveOk);
        PasswordReset reset = new PasswordReset(this);
        route("/toeic/mobile/member/find_email_pw.asp", reset::findEmailPw);  // FindPWActivity, FindPWEmailActivity
        route("/toeic/mobile/member/find_newpasswd.asp", reset::findNewPasswd);
        Study study = new Study(this, dataDir);
        route("/toeic/mobile/study/main.asp", study::main);                   // HomeActivity
        route("/toeic/mobile/member/login_request.asp", study::loginRequest); // HomeActivity
        route("/toeic/mobile/study/classroom.asp", study::classroom);         // MyStudyMainActivity
        route("/toeic/mobile/help/notice_list.asp", study::noticeList);       // the WebViews of NoticeActivity, QnaActivity, ActivityReport
        route("/toeic/mobile/help/qna_list.asp", study::qnaList);
        route("/toeic/eslscatjpclient/report_show_m.asp", study::report);
        route("/toeic/mobile/study/itemdata.asp", items::itemData);           // modDownload (every host)
        Cbt cbt = new Cbt(this);
        route("/toeic/mobile/study/app_readyclient.asp", cbt::ready);         // ActivityETSCbt, ActivityETSSos, ActivityETSCAT
        route("/toeic/mobile/study/app_readyclient_ntt.asp", cbt::ready);
        route("/toeic/mobile/member/userlogin.asp", cbt::userLogin);          // ActivityETSCbt, ActivityETSSos (Sos)
        route(Cbt.DB_PATH, cbt::itemDb);                                      // ActivityETSCbt's item cache
        route("/toeic/mobile/study/answersave.asp", cbt::answerSave);         // ActivityETSCbt, ActivityETSSos (Sos)
        route("/toeic/mobile/study/progress_chg.asp", cbt::progressChange);   // ActivityETSCbt, ActivityETSSos (Sos)
        cat = new Cat(this, dataDir, items);                                  // ActivityETSCAT's socket
        route("/toeic/mobile/study/item_chg.asp", cbt.sos::itemChange);       // ActivityETSSos (both hosts)
    }

    // ---------------------------------------------------------------- start and stop

    /**
     * Starts the stand-in once per JVM (later calls return the running instance). stubDir holds
     * server.p12 (setup.sh); the data directory is stubs/backend/data under the working directory.
     */
    public static synchronized Backend startOnce(Path stubDir) throws IOException {
        if (started == null) {
            Backend b;
            try {
                b = new Backend(stubDir, Paths.get("stubs", "backend", "data").toAbsolutePath());
            } catch (GeneralSecurityException e) {
                throw new IOException("stand-in backend: " + e, e);
            }
            b.startInDaemonThread();
            started = b;
        }
        return started;
    }

    /** Threads inherit daemon status: started from a daemon thread, the servers never hold the JVM. */
    private void startInDaemonThread() throws IOException {
        IOException[] failure = new IOException[1];
        Thread t = new Thread(() -> {
            try {
                start();
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "backend-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting the stand-in backend", e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    synchronized void start() throws IOException {
        SSLContext ssl;
        try {
            ssl = sslContext(stubDir.resolve("server.p12"));
        } catch (GeneralSecurityException e) {
            throw new IOException("stand-in backend: can't use " + stubDir.resolve("server.p12") + ": " + e, e);
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        try {
            https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::dispatch);
            https.setExecutor(pool);
            http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 50);
            http.createContext("/", this::dispatch);
            http.setExecutor(pool);
            // The CAT socket (ActivityETSCAT, eSLSUtil): the app's empty IP is the loopback address.
            cat.start(CAT_PORT, loopback, InetAddress.getByName("::1"));
        } catch (IOException e) {
            stop();
            throw new IOException("stand-in backend: can't listen on 127.0.0.1:" + HTTPS_PORT + "/" + HTTP_PORT
                    + "/" + CAT_PORT + " (in use?): " + e, e);
        }
        https.start();
        http.start();
    }

    /** Stops listening (ports free afterwards). */
    public synchronized void stop() {
        cat.stop();
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            try {
                pool.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            pool = null;
        }
    }

    private static SSLContext sslContext(Path p12) throws IOException, GeneralSecurityException {
        char[] pw = STORE_PASSWORD.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p12)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- dispatch

    private void route(String path, Endpoint e) {
        routes.put(path, e);
    }

    private void dispatch(HttpExchange ex) {
        try {
            Reply reply;
            try {
                Req req = new Req(ex);
                Endpoint e = routes.get(req.path);
                reply = e == null ? Reply.notFound(req.path) : e.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.status(500, "500 stand-in backend: " + e);
            }
            reply.send(ex);
        } catch (IOException e) {
            // the app went away before the reply: nothing to send it to
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- data

    private Map<String, Account> loadAccounts(Path file) throws IOException, GeneralSecurityException {
        Map<String, Account> m = new LinkedHashMap<>();
        for (Map<String, String> row : Data.table(file)) {
            Map<String, String> fields = new LinkedHashMap<>(row);
            String password = fields.remove("password");
            String id = fields.get("userid");
            if (password == null || id == null || id.isEmpty()) {
                throw new IOException(file + ": every account needs userid and password");
            }
            if (m.containsKey(id)) {
                throw new IOException(file + ": userid " + id + " twice");
            }
            m.put(id, new Account(Collections.unmodifiableMap(fields), des.encryptHex(password)));
        }
        return new ConcurrentHashMap<>(m); // sign-up adds to it
    }

    private static List<String[]> loadNotices(Properties p) {
        List<Integer> keys = new ArrayList<>();
        for (String k : p.stringPropertyNames()) {
            if (k.matches("notice\\.\\d+")) {
                keys.add(Integer.parseInt(k.substring(7)));
            }
        }
        Collections.sort(keys);
        List<String[]> notices = new ArrayList<>();
        for (int k : keys) {
            String v = p.getProperty("notice." + k).strip();
            int sp = v.indexOf(' ');
            notices.add(sp < 0 ? new String[] {v, ""} : new String[] {v.substring(0, sp), v.substring(sp + 1).strip()});
        }
        return notices;
    }

    /** The stand-in's clock, "yyyy-MM-dd HH:mm:ss" (server_time.asp, version_chk.asp time). */
    String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** A user-facing (Japanese) text of data/messages.properties. */
    String message(String key) {
        String m = messages.getProperty(key);
        if (m == null) {
            throw new IllegalStateException("data/messages.properties: missing " + key);
        }
        return m.strip();
    }

    Version version() {
        return version;
    }

    /**
     * Adds an account made by sign-up, with the next membersn (one above the highest), in memory
     * only; null when its userid is taken.
     */
    synchronized Account addAccount(Map<String, String> fields, String passwordHex) {
        if (accounts.containsKey(fields.get("userid"))) {
            return null;
        }
        long membersn = 0;
        for (Account a : accounts.values()) {
            membersn = Math.max(membersn, a.membersn().matches("\\d+") ? Long.parseLong(a.membersn()) : 0);
        }
        Map<String, String> f = new LinkedHashMap<>(fields);
        f.put("membersn", String.valueOf(membersn + 1));
        Account a = new Account(Collections.unmodifiableMap(f), passwordHex);
        accounts.put(a.userid(), a);
        return a;
    }

    boolean hasSite(String site) {
        for (Account a : accounts.values()) {
            if (a.site().equalsIgnoreCase(site)) {
                return true;
            }
        }
        return false;
    }

    /** Withdrawal (secession_ok.asp): removes the account and keeps the reason given. */
    void withdraw(Account a, String reason) {
        accounts.remove(a.userid());
        withdrawals.put(a.userid(), reason);
    }

    // ---------------------------------------------------------------- for tests

    /** The reason given when this userid withdrew (secession_ok.asp), or null. */
    public String withdrawalReason(String userid) {
        return withdrawals.get(userid);
    }

    /** The accounts' schedules and test items (their state changes as they study). */
    public Exams exams() {
        return exams;
    }

    /** The CAT test server (its sessions). */
    public Cat cat() {
        return cat;
    }

    /** Which device each account is logged in on, and second devices' requests. */
    public Logins logins() {
        return logins;
    }

    /** The account with this userid (its data and recorded push state), or null. */
    public Account account(String userid) {
        return accounts.get(userid);
    }

    /**
     * Sets what version_chk.asp serves from now on: the app version (e.g. "2.17"; "2.16" = the
     * installed one) and notices as id, message pairs (e.g. "0006", "<message>").
     */
    public void setVersion(String appver, String... noticeIdAndMessage) {
        if (noticeIdAndMessage.length % 2 != 0) {
            throw new IllegalArgumentException("notices come as id, message pairs");
        }
        List<String[]> notices = new ArrayList<>();
        for (int i = 0; i < noticeIdAndMessage.length; i += 2) {
            notices.add(new String[] {noticeIdAndMessage[i], noticeIdAndMessage[i + 1]});
        }
        version = new Version(appver, notices);
    }

    /** Back to the version and notices of data/version.properties. */
    public void resetVersion() {
        version = defaultVersion;
    }
}
