/*
 * Stand-in for the app's servers (stubs/backend): the item pool the CBT, SOS and CAT tests draw on
 * (data/items.txt: questions with part, paragraph, correct answer, level, text, choices and
 * explanation; paragraphs with direction, text and translation), and itemdata.asp, the same path
 * on every host. It serves one question or paragraph as the record stream that
 * modDownload.setQuestionData / setParagraphData read: the question and paragraph XML that the
 * test screens parse, DES-encrypted with the app's key (Des) and Base64,
 * and placeholder media made here: a short silent WAV for what is heard (parts 1-4) and a small
 * PNG for the pictures (part 1, and paragraphs marked with an image).
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Items {
    /** When every pool item was last changed: its modifylist slot, the app cache's entrydate. */
    public static final String MODIFIED = "20250401";

    /** One question of the pool. */
    public static final class Question {
        public final String itemid;
        public final int part;
        /** The paragraph it belongs to, "000000" for none. */
        public final String paragraphid;
        /** A-D. */
        public final String correct;
        /** 1 (easy) - 5 (hard). */
        public final int level;
        /** "" for none (parts 1 and 6). */
        public final String question;
        /** The choices in A-D order (three in part 2). */
        public final List<String> choices;
        public final String explanation;

        Question(String[] f) {
            itemid = f[1];
            part = Integer.parseInt(f[2]);
            paragraphid = f[3];
            correct = f[4];
            level = Integer.parseInt(f[5]);
            question = f[6];
            List<String> c = new ArrayList<>();
            for (String s : Arrays.asList(f).subList(7, 11)) {
                if (!s.isEmpty()) {
                    c.add(s);
                }
            }
            choices = Collections.unmodifiableList(c);
            explanation = f[11];
        }

        /** The part as the lists write it: "0001" - "0007". */
        public String partCode() {
            return String.format("%04d", part);
        }
    }

    /** One paragraph (the conversation or talk of parts 3/4, the passage of parts 6/7). */
    public static final class Paragraph {
        public final String paragraphid;
        public final int part;
        /** Whether a picture comes with it (imgpara02). */
        public final boolean image;
        public final String direction;
        public final String text;
        public final String translation;

        Paragraph(String[] f) {
            paragraphid = f[1];
            part = Integer.parseInt(f[2]);
            image = "1".equals(f[3]);
            direction = f[4];
            text = f[5];
            translation = f[6];
        }
    }

    private final Map<String, Question> questions = new LinkedHashMap<>();
    private final Map<String, Paragraph> paragraphs = new LinkedHashMap<>();
    private final Des des;
    private final String audio;
    private final String picture;

    Items(Path file, Des des) throws IOException {
        this.des = des;
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            String t = line.strip();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            String[] f = t.split("\\s*\\|\\s*");
            for (int i = 0; i < f.length; i++) {
                f[i] = "-".equals(f[i]) ? "" : f[i];
            }
            if (f[0].equals("Q") && f.length == 12) {
                Question q = new Question(f);
                questions.put(q.itemid, q);
            } else if (f[0].equals("P") && f.length == 7) {
                Paragraph p = new Paragraph(f);
                paragraphs.put(p.paragraphid, p);
            } else {
                throw new IOException(file + ":" + lineNo + ": neither a Q line of 12 fields nor a P line of 7");
            }
        }
        audio = Base64.getEncoder().encodeToString(silentWav());
        picture = Base64.getEncoder().encodeToString(png());
    }

    /** The question with this id, or null. */
    public Question item(String itemid) {
        return questions.get(itemid);
    }

    /** The paragraph with this id, or null. */
    public Paragraph paragraph(String paragraphid) {
        return paragraphs.get(paragraphid);
    }

    /** Every question, in pool order (a paragraph's questions together). */
    public List<Question> items() {
        return Collections.unmodifiableList(new ArrayList<>(questions.values()));
    }

    /** The questions of one part (1-7), in pool order. */
    public List<Question> itemsOfPart(int part) {
        List<Question> out = new ArrayList<>();
        for (Question q : questions.values()) {
            if (q.part == part) {
                out.add(q);
            }
        }
        return out;
    }

    /**
     * itemdata.asp: POST testkind, itemkind (0001 question, 0002 paragraph), itemid. The record
     * stream, pure ASCII on one line (WebUtil joins lines).
     */
    Reply itemData(Req req) throws GeneralSecurityException {
        return new Reply(200, "text/plain; charset=us-ascii",
                record(req.get("itemkind"), req.get("itemid")).getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * The record stream of modDownload for a question (itemkind 0001) or paragraph (0002):
     * records "NN name T LLLLLLLL data" (type 1 text, 2 Base64 bytes, 3 integer) ending in "00";
     * just "00" (no data) for an unknown id.
     */
    public String record(String itemkind, String itemid) throws GeneralSecurityException {
        StringBuilder b = new StringBuilder();
        if (itemkind.equals("0001") && questions.containsKey(itemid)) {
            Question q = questions.get(itemid);
            add(b, "part", 1, q.partCode());
            add(b, "correct", 1, q.correct);
            add(b, "problem", 1, encrypted(questionXml(q, false)));
            add(b, "problemexplain", 1, encrypted(questionXml(q, true)));
            add(b, "audioproblem", 2, q.part <= 4 ? audio : "");
            add(b, "imageproblem", 2, q.part == 1 ? picture : "");
            add(b, "oldtoeic", 3, "0");
        } else if (itemkind.equals("0002") && paragraphs.containsKey(itemid)) {
            Paragraph p = paragraphs.get(itemid);
            Xml para = Xml.compact("paragraph").el("direct", p.direction).el("para", p.text, "type", "T");
            if (p.image && p.part == 7) {
                para.el("para", "", "type", "P"); // the second block is the picture
            }
            add(b, "paragraph", 1, encrypted(para.toString()));
            add(b, "paragraphexplain", 1,
                    encrypted(Xml.compact("paragraph").el("tran", p.translation, "type", "T").toString()));
            add(b, "audiopara", 2, p.part <= 4 ? audio : "");
            add(b, "imgpara02", 2, p.image ? picture : "");
        }
        return b.append("00").toString();
    }

    /** The question XML, or its explanation (the text, choices and explanation). */
    private static String questionXml(Question q, boolean explain) {
        Xml x = Xml.compact("item").el("question", q.question).open("example");
        for (int i = 0; i < q.choices.size(); i++) {
            x.el("ex", q.choices.get(i));
        }
        x.close();
        if (explain) {
            x.el("expl", q.explanation);
        }
        return x.toString();
    }

    private String encrypted(String xml) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(des.encrypt(xml));
    }

    private static void add(StringBuilder b, String name, int type, String data) {
        b.append(String.format("%02d", name.length())).append(name).append(type)
                .append(String.format("%08d", data.length())).append(data);
    }

    /** A tenth of a second of silence: 8 kHz, 8 bit, mono PCM. */
    private static byte[] silentWav() {
        int samples = 800;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);     // fmt chunk size
        le(out, 1, 2);      // PCM
        le(out, 1, 2);      // mono
        le(out, 8000, 4);   // sample rate
        le(out, 8000, 4);   // bytes per second
        le(out, 1, 2);      // block align
        le(out, 8, 2);      // bits per sample
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(0x80);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >>> (8 * i) & 0xff);
        }
    }

    /** A 160 x 120 picture: a grey frame on white. */
    private static byte[] png() throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                boolean frame = (x == 10 || x == 149) && y >= 10 && y <= 109 || (y == 10 || y == 109) && x >= 10 && x <= 149;
                img.setRGB(x, y, frame ? 0x808080 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
