/*
 * Stand-in for the app's servers (stubs/backend): builds the XML replies in the shapes the
 * app's parsers need.
 *
 * lines(): every element on its own line, no indentation, one "\n" after every end tag
 *   (also after a self-closing tag and between consecutive end tags) and after every start tag
 *   that opens a container. This serves
 *   - the pull parsers of LoginActivity, HomeActivity, MyStudyMainActivity, UserJoinActivity,
 *     FindPW* and CertificationActivity: their END_TAG case calls parser.next() and so throws
 *     away the event after every end tag; that event must be the "\n" and not the next element;
 *   - modXML's parsers on WebUtil.getStream: WebUtil trims every line and joins the lines, which
 *     makes this a document without whitespace between tags;
 *   - IntroActivity's DOM/XPath.
 * compact(): no whitespace between tags at all (the CAT socket's replies, the item XML).
 * The status element is written as <server isok="..." .../> with isok FIRST: modXML and the pull
 * parsers above read the status as getAttributeValue(0).
 * Text and attribute values are escaped once (&amp; &lt; &gt; &quot;), never twice.
 */
package backend;

import java.util.ArrayDeque;
import java.util.Deque;

final class Xml {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    private final String nl;
    private final Deque<String> open = new ArrayDeque<>();

    private Xml(String root, boolean compact, String... rootAttrs) {
        nl = compact ? "" : "\n";
        sb.append(nl);
        open(root, rootAttrs);
    }

    /** One element a line, a newline after every end tag (the HTTP replies). */
    static Xml lines(String root, String... rootAttrs) {
        return new Xml(root, false, rootAttrs);
    }

    /** No whitespace between tags (the CAT socket's replies, the item XML). */
    static Xml compact(String root, String... rootAttrs) {
        return new Xml(root, true, rootAttrs);
    }

    /** Opens a container element; attrs are name, value pairs. */
    Xml open(String tag, String... attrs) {
        sb.append('<').append(tag);
        attributes(attrs);
        sb.append('>').append(nl);
        open.push(tag);
        return this;
    }

    /** Closes the innermost open element. */
    Xml close() {
        sb.append("</").append(open.pop()).append('>').append(nl);
        return this;
    }

    /** A leaf element with text (null = empty); attrs are name, value pairs. */
    Xml el(String tag, String text, String... attrs) {
        sb.append('<').append(tag);
        attributes(attrs);
        sb.append('>').append(escape(text == null ? "" : text)).append("</").append(tag).append('>').append(nl);
        return this;
    }

    /** A self-closing element; attrs are name, value pairs. */
    Xml empty(String tag, String... attrs) {
        sb.append('<').append(tag);
        attributes(attrs);
        sb.append("/>").append(nl);
        return this;
    }

    /** The status element: <server isok="1|0" more.../>, isok first. */
    Xml server(boolean ok, String... moreAttrs) {
        String[] attrs = new String[moreAttrs.length + 2];
        attrs[0] = "isok";
        attrs[1] = ok ? "1" : "0";
        System.arraycopy(moreAttrs, 0, attrs, 2, moreAttrs.length);
        return empty("server", attrs);
    }

    /** Closes what is still open and returns the document. */
    @Override
    public String toString() {
        while (!open.isEmpty()) {
            close();
        }
        return sb.toString();
    }

    /** The finished document as a 200 UTF-8 XML reply. */
    Reply reply() {
        return Reply.xml(toString());
    }

    private void attributes(String[] attrs) {
        if (attrs.length % 2 != 0) {
            throw new IllegalArgumentException("attributes come as name, value pairs");
        }
        for (int i = 0; i < attrs.length; i += 2) {
            sb.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1])).append('"');
        }
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
