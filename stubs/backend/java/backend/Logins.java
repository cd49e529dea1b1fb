/*
 * Stand-in for the app's servers (stubs/backend): which device each account is logged in on, and
 * a second device's request to log in with it (login_ok.asp, main.asp, login_request.asp).
 *
 * Rule: an account is logged in on the device of its last passed login (there is no logout call).
 * A login from another device is refused and leaves a request (allowidn, possibletime = the time
 * until which it may be answered, 10 minutes) that the next main.asp of the account shows. The
 * answer from login_request.asp ("a" allow, "c" deny) decides that device's next login: allowed,
 * it passes and the account moves to it; denied, it is refused once more and the request is gone.
 * A login without a device token (deviceid empty or "null", the app's value before Firebase gave
 * one) can't be told apart and is neither counted nor refused.
 */
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public final class Logins {
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** A second device's request to log in. */
    static final class Request {
        final String allowidn;
        final String deviceId;
        final LocalDateTime until;
        String answer;

        Request(String allowidn, String deviceId, LocalDateTime until) {
            this.allowidn = allowidn;
            this.deviceId = deviceId;
            this.until = until;
        }

        String possibletime() {
            return until.format(MINUTE);
        }
    }

    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Request> requests = new HashMap<>();
    private int lastId = 1000;

    /**
     * A login of the account from this device whose password matched: null lets it through (the
     * account is then on this device), else the messages.properties key of the refusal.
     */
    synchronized String login(String userid, String deviceId) {
        if (deviceId.isEmpty() || deviceId.equals("null")) {
            return null;
        }
        String current = devices.get(userid);
        Request r = requests.get(userid);
        if (current != null && !current.equals(deviceId)) {
            if (r != null && r.deviceId.equals(deviceId) && r.answer != null) {
                requests.remove(userid);
                if (!r.answer.equals("a")) {
                    return "login.denied";
                }
            } else {
                if (r == null || !r.deviceId.equals(deviceId) || r.until.isBefore(LocalDateTime.now())) {
                    requests.put(userid, new Request(String.valueOf(++lastId), deviceId, LocalDateTime.now().plusMinutes(10)));
                }
                return "login.other";
            }
        }
        devices.put(userid, deviceId);
        return null;
    }

    /** The account's request not yet answered and still open, or null. */
    synchronized Request pending(String userid) {
        Request r = requests.get(userid);
        return r != null && r.answer == null && !r.until.isBefore(LocalDateTime.now()) ? r : null;
    }

    /**
     * The logged-in device's answer ("a" allow, "c" deny) to the request allowidn: the
     * messages.properties key of the reply, null when there is no such open request.
     */
    synchronized String answer(String userid, String allowidn, String state) {
        Request r = pending(userid);
        if (r == null || !r.allowidn.equals(allowidn)) {
            return null;
        }
        if (!state.equals("a") && !state.equals("c")) {
            return "request.value";
        }
        r.answer = state;
        return state.equals("a") ? "request.allowed" : "request.denied";
    }

    /** No account logged in anywhere, no requests (for tests). */
    public synchronized void reset() {
        devices.clear();
        requests.clear();
    }
}
