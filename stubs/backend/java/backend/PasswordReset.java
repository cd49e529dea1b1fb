/*
 * Stand-in for the app's servers (stubs/backend): the password-reset endpoints that
 * FindPWActivity and FindPWEmailActivity call. Both send siteurl, userid, question (1-4) and
 * answer URL-encoded; their parsers drop the event after every end tag: Xml.lines. The new password goes to the account in memory and by mail to the outbox.
 */
package backend;

import java.security.SecureRandom;
import java.text.MessageFormat;
import java.text.Normalizer;

final class PasswordReset {
    private static final String LETTERS = "abcdefghjkmnpqrstuvwxyz23456789";

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();

    PasswordReset(Backend backend) {
        this.backend = backend;
    }

    /** find_email_pw.asp: GET siteurl, userid, question, answer. The account's e-mail address, read as <email>. */
    Reply findEmailPw(Req req) {
        Account a = backend.account(req.get("userid"));
        String refusal = refusal(req, a);
        if (refusal != null) {
            return refuse(refusal);
        }
        return Xml.lines("member").server(true).el("email", a.field("email")).reply();
    }

    /**
     * find_newpasswd.asp: GET siteurl, userid, question, answer, email (the registered address,
     * ignoring case). Gives the account a new password and mails it there; the app then shows alert113.
     */
    Reply findNewPasswd(Req req) throws Exception {
        Account a = backend.account(req.get("userid"));
        String refusal = refusal(req, a);
        if (refusal == null && !a.field("email").equalsIgnoreCase(req.get("email"))) {
            refusal = backend.message("reset.email");
        }
        if (refusal != null) {
            return refuse(refusal);
        }
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            pw.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        a.setPasswordHex(backend.des.encryptHex(pw.toString()));
        backend.outbox.send(a.field("email"), backend.message("mail.newpasswd.subject"),
                MessageFormat.format(backend.message("mail.newpasswd.body"), a.field("name"), a.userid(), pw));
        return Xml.lines("member").server(true).reply();
    }

    /**
     * Why these site, userid, question and answer name no account, or null. The answer is compared
     * in NFKC form: sign-up sends a half-width answer in full width, FindPWActivity as typed.
     */
    private String refusal(Req req, Account a) {
        if (req.get("siteurl").isEmpty() || req.get("userid").isEmpty() || req.get("question").isEmpty()
                || req.get("answer").isEmpty()) {
            return backend.message("reset.missing");
        }
        if (a == null || !a.site().equalsIgnoreCase(req.get("siteurl"))) {
            return backend.message("reset.nouser");
        }
        if (!a.field("question").equals(req.get("question"))
                || !Normalizer.normalize(a.field("answer"), Normalizer.Form.NFKC)
                        .equals(Normalizer.normalize(req.get("answer"), Normalizer.Form.NFKC))) {
            return backend.message("reset.answer");
        }
        return null;
    }

    private static Reply refuse(String errmsg) {
        return Xml.lines("member").server(false).el("errmsg", errmsg).reply();
    }
}
