/*
 * Turns plain text into small HTML fragments for display, each wrapped in a FONT tag with the
 * shared font name, navy color and a size. Most builders escape special characters through
 * uuencode and join lines with <BR>. The TextToHTML and TextToUserHTML forms pass text that
 * already is a full HTML document through unchanged. The tooltip and button-legend builders insert
 * their text raw. A null text gives null.
 */
package com.welvivio.util.string;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLBuilder {
    /**
     * Static and shared by every caller; setFontName, though an instance method, changes it for
     * all later output.
     */
    public static String fontName = "Tahoma";
    public void setFontName(String s) {
        fontName = s;
    }

    public static final String TextToHTML(String text) {
        return TextToHTML(text, 3, false);
    }

    /**
     * Encodes the text and wraps it in a font block, unless it already is HTML
     */
    public static final String TextToHTML(String text, int size, boolean partial) {
        if (text == null)
            return null;

        // An already formatted document is returned as it is, so size and partial are ignored for
        // it.
        if (isHtmlText(text))
            return text;

        StringBuffer sb = new StringBuffer().append(partial ? "" : "<HTML>").append("<FONT FACE=").append(fontName).append(
                " SIZE=");

        sb.append(size);

        sb.append(" COLOR=NAVY>");

        // A null line separator keeps newlines as they are, so multi-line text is not broken into
        // <BR> lines here.
        String contents = uuencode(text, null);
        sb.append(contents);

        sb.append("</FONT>");

        // With partial set, no HTML wrapper is added, so the result can be embedded in a larger
        // document.
        if (!partial)
            sb.append("</HTML>");

        return sb.toString();
    }

    public static boolean isHtmlText(String text) {
        if (text == null)
            return false;

        // Accepts optional leading whitespace and DOCTYPE, then an html element running to a
        // closing html tag at the end. DOTALL lets the body span lines, and CASE_INSENSITIVE
        // accepts HTML as well as html. Example: "<html><b>x</b></html>" matches while "<b>x</b>"
        // does not. The pattern is compiled anew on every call.
        String regexp = "^(\\s)*(<!DOCTYPE([^>])*>)?(\\s)*<html([^>])*>.*</html(\\s)*>(\\s)*$";
        Pattern p = Pattern.compile(regexp, Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.DOTALL
                | Pattern.MULTILINE);

        Matcher m = p.matcher(text);

        return m.matches();
    }

    public static boolean isRTFText(String text) {
        if (text == null)
            return false;

        return text.startsWith("{\\rtf");
    }


    public static final String TextToUserHTML(String text) {
        return TextToUserHTML(text, 3, false);
    }

    /**
     * Encodes each line of the text, separates lines with line breaks and
     * highlights every "%1" placeholder.
     */
    public static final String TextToUserHTML(String text, int size, boolean partial) {
        if (text == null)
            return null;

        if (isHtmlText(text))
            return text;

        StringBuffer sb = new StringBuffer().append(partial ? "" : "<HTML>").append("<FONT FACE=")
                .append(fontName).append(" SIZE=").append(size).append(" COLOR=NAVY>");
        // StringTokenizer skips empty tokens, so blank lines disappear: "a\n\nb" yields " a<BR>
        // b".
        StringTokenizer st = new StringTokenizer(text, "\n");
        int i = 0;
        while (st.hasMoreTokens()) {
            if (i++ > 0)
                sb.append("<BR>");
            String s = st.nextToken();
            sb.append(" ");
            sb.append(HTMLBuilder.uuencode(s));
        }
        sb.append("</FONT>").append(partial ? "" : "</HTML>");
        String r = sb.toString();
        // Runs after encoding, and uuencode leaves % and digits alone, so every %1 in the text is
        // still found and colored.
        return StringTransformer.replace(r, "%1", "<FONT COLOR=#800000>%1</FONT>");
    }

    /**
     * Separates the lines of the text with line breaks and underlines every
     * "%1" placeholder. The text is not encoded.
     */
    public static final String TextToTooltip(String text) {
        if (text == null)
            return null;

        StringBuffer sb = new StringBuffer().append("<HTML><FONT FACE=").append(fontName).append(
                " SIZE=3 COLOR=NAVY>");
        StringTokenizer st = new StringTokenizer(text, "\n");
        int i = 0;
        while (st.hasMoreTokens()) {
            if (i++ > 0)
                sb.append("<BR>");
            String s = st.nextToken();
            sb.append(" ");
            // Lines go in unescaped, so any markup in the text reaches the tooltip as HTML.
            sb.append(s);
        }
        sb.append("</FONT></HTML>");
        String r = sb.toString();
        return StringTransformer.replace(r, "%1", "<U>%1</U>");
    }

    /**
     * Builds an HTML block with a bold title followed by the encoded text
     */
    public static final String TextToHTML(String text, String title) {
        if (text == null)
            return null;

        StringBuffer sb = new StringBuffer().append("<HTML><FONT FACE=").append(fontName).append(
                " SIZE=3 COLOR=NAVY>");
        sb.append("<B>");
        // The title is encoded too and set in bold at size 3, with the body following at size 2
        // after two line breaks.
        sb.append(HTMLBuilder.uuencode(title));
        sb.append("</B></FONT><FONT FACE=").append(fontName).append(
                " COLOR=NAVY SIZE=2><BR><BR>");

        text = HTMLBuilder.uuencode(text);

        StringTokenizer st = new StringTokenizer(text, "\n");
        boolean yet = false;
        while (st.hasMoreTokens()) {
            if (yet)
                sb.append("<BR>");
            yet = true;
            String s = st.nextToken();
            sb.append(s);
        }
        sb.append("</FONT></HTML>");
        return sb.toString();
    }

    /**
     * Encodes the text without any enclosing HTML or font tags
     */
    public static final String TextToPartialHTML(String text) {
        if (text == null)
            return null;
        StringBuffer sb = new StringBuffer();

        text = HTMLBuilder.uuencode(text);

        StringTokenizer st = new StringTokenizer(text, "\n");
        boolean yet = false;
        while (st.hasMoreTokens()) {
            if (yet)
                sb.append("<BR>");
            yet = true;
            String s = st.nextToken();
            sb.append(s);
        }
        return sb.toString();
    }

    public static final String uuencode(String s) {
        return uuencode(s, "<BR>");
    }

    public static final String uuencode(String s, String nline) {
        String uu = s;
        // Ampersands are escaped first; doing it later would turn the &lt; and similar entities
        // made by the next steps into &amp;lt;.
        uu = StringTransformer.replace(uu, "&", "&amp;");
        uu = StringTransformer.replace(uu, "\"", "&quot;");
        uu = StringTransformer.replace(uu, ">", "&gt;");
        uu = StringTransformer.replace(uu, "<", "&lt;");
        uu = StringTransformer.replace(uu, "©", "&copy;");
        uu = StringTransformer.replace(uu, "£", "&pound;");
        uu = StringTransformer.replace(uu, "\u00a5", "&yen;");

        // With a separator, newlines are replaced by it; the one-argument form passes <BR>.
        if (nline != null)
            uu = StringTransformer.replace(uu, "\n", nline);
        return uu;
    }

    public static String TextToButtonLegend(String title, String subtitle)
    {
        return TextToButtonLegend(title, subtitle, false);
    }

    /**
     * Neither title nor subtitle is escaped. small picks font sizes 2 and 1 instead of 3 and 2,
     * and a null subtitle gives only the title line.
     */
    public static String TextToButtonLegend(String title, String subtitle, boolean small)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append("<HTML><FONT SIZE=")
                    .append(small ? "2" : "3").append(" FACE=").toString())
           .append(fontName).append(" COLOR=navy>");
        sb.append(title);
        if (subtitle != null)
        {
           sb.append(new StringBuffer().append("</FONT><BR><FONT Size=").append(small ? "1" : "2").append(" FACE=").toString())
             .append(fontName).append(
           " Color=#000088>");
           sb.append(subtitle);
        }
        sb.append("</FONT></HTML>");
        return sb.toString();
    }


}
