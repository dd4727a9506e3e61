/*
 * Scans a message's HTML once from left to right, splitting it into tags, line breaks and text
 * runs. Text collects in the builder for the current paragraph, and style runs are recorded as
 * offsets into that builder. endParagraph turns the builder and its runs into a block, then starts
 * again at offset zero, carrying styles that are still open into the next paragraph. The open-tag
 * stacks, the link fields and the outputs are instance fields. parse resets them at the start, so
 * one parser can be reused, but two parses cannot run on it at the same time.
 */
package app.richtext;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns the HTML of a rich text message into the blocks the message rows show: a JSONArray of
 * {text, textSize, textStyles, richType, data}. Each paragraph (split at br, div, p, li and line
 * breaks) is one text block (richType ""); each img is its own block (richType "image", data =
 * its src). textStyles is a JSON array, as a string, of {style, offset, length} runs: "BOLD"
 * (b, strong), "ITALIC" (i, em) or a "#rrggbb" colour (font color, span style color). A link
 * keeps its text; a link whose text is not its address gets the address after it. Entities are
 * decoded and other tags dropped.
 */
public class RichTextParser {

    /**
     * This size is written into every block, images included.
     */
    public static final int DEFAULT_TEXT_SIZE = 14;

    private JSONArray blocks;
    private StringBuilder text;
    private JSONArray styles;
    /**
     * Stack of {tag, style} pairs for style tags not yet closed. The style is null when the colour
     * could not be parsed.
     */
    private final List<String[]> open = new ArrayList<>();
    /**
     * Runs in step with open, holding where each run starts in the current paragraph's text.
     */
    private final List<Integer> openStart = new ArrayList<>();
    /**
     * The href of the open a tag, or null when none is open. linkStart is where its text began.
     */
    private String linkHref;
    private int linkStart;

    public JSONArray parse(String html) {
        blocks = new JSONArray();
        text = new StringBuilder();
        styles = new JSONArray();
        open.clear();
        openStart.clear();
        linkHref = null;
        // Null or empty HTML gives an empty array.
        if (TextUtils.isEmpty(html)) {
            return blocks;
        }
        int i = 0;
        int length = html.length();
        while (i < length) {
            char c = html.charAt(i);
            if (c == '<') {
                int end = html.indexOf('>', i);
                // A '<' with no later '>' is kept as literal text to the end, undecoded, and
                // scanning stops. For example, "a < b" gives "a " followed by "< b".
                if (end < 0) {
                    appendText(html.substring(i));
                    break;
                }
                handleTag(html.substring(i + 1, end));
                i = end + 1;
            } else if (c == '\n') {
                endParagraph();
                i++;
            } else if (c == '\r') {
                i++;
            } else {
                int next = i;
                while (next < length && html.charAt(next) != '<' && html.charAt(next) != '\n' && html.charAt(next) != '\r') {
                    next++;
                }
                // Entities are decoded per run of text between tags and line breaks.
                appendText(decodeEntities(html.substring(i, next)));
                i = next;
            }
        }
        // Flushes the last paragraph and cuts any run still open at its end.
        endParagraph();
        return blocks;
    }

    private void appendText(String s) {
        text.append(s);
    }

    private void handleTag(String tag) {
        String body = tag.trim();
        // Empty tags and tags starting with '!' (comments, doctype) are ignored.
        if (body.isEmpty() || body.startsWith("!")) {
            return;
        }
        boolean closing = body.startsWith("/");
        if (closing) {
            body = body.substring(1).trim();
        }
        int space = 0;
        // The name stops at whitespace or '/', so "br/", "br /" and "BR" all give "br".
        while (space < body.length() && !Character.isWhitespace(body.charAt(space)) && body.charAt(space) != '/') {
            space++;
        }
        // Locale.US keeps the lowercasing independent of the device's language.
        String name = body.substring(0, space).toLowerCase(Locale.US);
        String attrs = body.substring(space);
        switch (name) {
            case "br":
                // endParagraph drops blank text, so several br tags in a row add no empty blocks.
                endParagraph();
                break;
            case "p":
            case "div":
            case "li":
            case "tr":
                // Opening and closing block tags flush only when text is pending.
                if (text.length() > 0) {
                    endParagraph();
                }
                break;
            case "img":
                if (!closing) {
                    String src = attribute(attrs, "src");
                    if (!TextUtils.isEmpty(src)) {
                        // The paragraph before the image is flushed first, so blocks keep the
                        // order of the source. An img without a src is dropped.
                        endParagraph();
                        addBlock("", new JSONArray(), "image", decodeEntities(src));
                    }
                }
                break;
            case "b":
            case "strong":
                style(closing, name, "BOLD");
                break;
            case "i":
            case "em":
                style(closing, name, "ITALIC");
                break;
            case "font":
                // An unparseable colour still pushes a run with a null style. The closing tag then
                // pops it, but closeRun writes nothing.
                style(closing, name, closing ? null : color(attribute(attrs, "color")));
                break;
            case "span":
                // The colour comes from the style attribute. For example, style="font-size:12px;
                // color: #f00" gives "#f00".
                style(closing, name, closing ? null : color(styleColor(attribute(attrs, "style"))));
                break;
            case "a":
                if (!closing) {
                    // A missing href becomes "", and then the closing tag appends nothing.
                    linkHref = decodeEntities(attribute(attrs, "href"));
                    linkStart = text.length();
                } else if (linkHref != null) {
                    String shown = text.substring(Math.min(linkStart, text.length()));
                    if (!TextUtils.isEmpty(linkHref) && !shown.trim().equals(linkHref)) {
                        text.append(' ').append(linkHref);
                    }
                    linkHref = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a run of the given style, or closes the latest open run of the tag.
     */
    private void style(boolean closing, String tag, String style) {
        if (!closing) {
            open.add(new String[]{tag, style});
            openStart.add(text.length());
            return;
        }
        // The search runs from the top, so the innermost tag of that name closes first. A closing
        // tag with no open match is ignored.
        for (int k = open.size() - 1; k >= 0; k--) {
            if (open.get(k)[0].equals(tag)) {
                closeRun(open.get(k)[1], openStart.get(k), text.length());
                open.remove(k);
                openStart.remove(k);
                return;
            }
        }
    }

    private void closeRun(String style, int start, int end) {
        // Runs with no style, and runs of zero length, add nothing.
        if (TextUtils.isEmpty(style) || end <= start) {
            return;
        }
        try {
            JSONObject run = new JSONObject();
            run.put("style", style);
            run.put("offset", start);
            run.put("length", end - start);
            styles.put(run);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the current paragraph: runs still open are cut at its end and go on in the next one.
     */
    private void endParagraph() {
        // For example, "<b>ab<br>cd</b>" gives two blocks, each with a BOLD run at offset 0 of
        // length 2.
        for (int k = 0; k < open.size(); k++) {
            closeRun(open.get(k)[1], openStart.get(k), text.length());
            openStart.set(k, 0);
        }
        // A whitespace-only paragraph is dropped, and so are its runs.
        if (text.length() > 0 && text.toString().trim().length() > 0) {
            addBlock(text.toString(), styles, "", "");
        }
        text = new StringBuilder();
        styles = new JSONArray();
        linkStart = 0;
    }

    private void addBlock(String blockText, JSONArray blockStyles, String richType, String data) {
        try {
            JSONObject block = new JSONObject();
            block.put("text", blockText);
            block.put("textSize", DEFAULT_TEXT_SIZE);
            // With no runs the field is an empty string; otherwise it holds the runs as a JSON
            // array string.
            block.put("textStyles", blockStyles.length() == 0 ? "" : blockStyles.toString());
            block.put("richType", richType);
            block.put("data", data);
            blocks.put(block);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the name case-insensitively in a lowercased copy and cuts the value from the original.
     * Both strings have the same length, so the indexes line up. Returns "" when the name is
     * absent or has no value.
     */
    private static String attribute(String attrs, String name) {
        String lower = attrs.toLowerCase(Locale.US);
        int from = 0;
        while (true) {
            int at = lower.indexOf(name, from);
            if (at < 0) {
                return "";
            }
            int p = at + name.length();
            // The name must start a word: at the start, or after a character that is neither a
            // letter, a digit nor '-'. So "src" does not match inside "data-src".
            boolean startsWord = at == 0 || !Character.isLetterOrDigit(lower.charAt(at - 1)) && lower.charAt(at - 1) != '-';
            while (p < attrs.length() && Character.isWhitespace(attrs.charAt(p))) {
                p++;
            }
            // A match not followed by optional spaces and '=' is skipped, and the search goes on
            // after it.
            if (!startsWord || p >= attrs.length() || attrs.charAt(p) != '=') {
                from = at + name.length();
                continue;
            }
            p++;
            while (p < attrs.length() && Character.isWhitespace(attrs.charAt(p))) {
                p++;
            }
            if (p >= attrs.length()) {
                return "";
            }
            char quote = attrs.charAt(p);
            if (quote == '"' || quote == '\'') {
                int end = attrs.indexOf(quote, p + 1);
                // A quote with no closing partner takes the rest of the attributes.
                return end < 0 ? attrs.substring(p + 1) : attrs.substring(p + 1, end);
            }
            int end = p;
            // An unquoted value stops at whitespace or '/'.
            while (end < attrs.length() && !Character.isWhitespace(attrs.charAt(end)) && attrs.charAt(end) != '/') {
                end++;
            }
            return attrs.substring(p, end);
        }
    }

    private static String styleColor(String style) {
        if (TextUtils.isEmpty(style)) {
            return "";
        }
        for (String part : style.split(";")) {
            int colon = part.indexOf(':');
            // The first declaration named exactly "color" wins. "background-color" never matches,
            // because the whole property name must equal "color".
            if (colon > 0 && part.substring(0, colon).trim().equalsIgnoreCase("color")) {
                return part.substring(colon + 1).trim();
            }
        }
        return "";
    }

    /**
     * "#abc", "#aabbcc" and "rgb(r, g, b)" give "#rrggbb" (the rows expand "#abc" themselves);
     * anything else gives null.
     */
    private static String color(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String v = value.trim();
        if (v.matches("#[0-9a-fA-F]{3}") || v.matches("#[0-9a-fA-F]{6}")) {
            return v;
        }
        String lower = v.toLowerCase(Locale.US);
        // "rgba(" fails the "rgb(" prefix, so rgba values give null.
        if (lower.startsWith("rgb(") && lower.endsWith(")")) {
            String[] parts = lower.substring(4, lower.length() - 1).split(",");
            if (parts.length == 3) {
                try {
                    // Each channel is clamped to 0 to 255. For example, rgb(300, 0, -5) gives
                    // "#ff0000", and a value such as "50%" throws, which gives null.
                    return String.format(Locale.US, "#%02x%02x%02x", clamp(parts[0]), clamp(parts[1]), clamp(parts[2]));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static int clamp(String s) {
        return Math.max(0, Math.min(255, Integer.parseInt(s.trim())));
    }

    public static String decodeEntities(String s) {
        // Null gives "", and text without '&' comes back unchanged.
        if (s == null || s.indexOf('&') < 0) {
            return s == null ? "" : s;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            // The ';' must come within 10 characters of the '&', otherwise the '&' stays literal.
            // Decoding is a single pass, so "&amp;lt;" gives "&lt;".
            if (semi > i && semi - i <= 10) {
                String entity = s.substring(i + 1, semi);
                String decoded = decodeEntity(entity);
                if (decoded != null) {
                    out.append(decoded);
                    i = semi + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String decodeEntity(String entity) {
        switch (entity) {
            case "nbsp":
                // The non-breaking space becomes a plain space.
                return " ";
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "amp":
                return "&";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            default:
                break;
        }
        try {
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                // Numeric forms decode as code points, so "#x41" and "#65" both give "A". An
                // out-of-range or non-numeric value throws IllegalArgumentException, which gives
                // null, and the entity is then kept as literal text.
                return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            }
            if (entity.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }
}
