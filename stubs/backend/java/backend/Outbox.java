/*
 * Stand-in for the app's servers (stubs/backend): the mail the stand-in sends. No mail server can
 * be had, so each mail is appended to the outbox file (<stubDir>/outbox.txt, i.e.
 * target/stub/outbox.txt; emptied when the stand-in starts) and printed to the log (standard
 * error), where a test or the user of the start command reads it.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

final class Outbox {
    private final Path file;

    Outbox(Path file) throws IOException {
        this.file = file;
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.write(file, new byte[0]);
    }

    synchronized void send(String to, String subject, String body) throws IOException {
        String mail = "----- " + LocalDateTime.now().format(Backend.TIME) + "\nTo: " + to + "\nSubject: " + subject
                + "\n\n" + body + "\n\n";
        Files.writeString(file, mail, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        System.err.print("backend: mail (in " + file + ")\n" + mail);
    }
}
