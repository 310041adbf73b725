package app.editor;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;

import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotImageSpan;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotTextSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

import app.editor.span.BookInsertSource;
import app.editor.span.EditorImageSpan;

/**
 * Tag handler of the editor's content ({@link HtmlConverter}): turns the tags that
 * {@link HtmlConverter#toParserResult} writes back into spans. {@code <zyemot>key</zyemot>} becomes
 * an emoticon, {@code <zybook>{$书籍N$}</zybook>} the N-th book of the parser result and
 * {@code <zyimg>{$图片N$}</zyimg>} its N-th picture, each on one placeholder character.
 */
public class BookDownloadHandler implements Html.TagHandler {

    private static final String PLACEHOLDER_TEXT = "a";

    /** ZyEditorHelper.MODE_FULL, MODE_EMOT_CHAR or MODE_ONLY_EMOT_CHAR. */
    private final int mode;
    /** Colour of emoticons shown as text; -1 keeps the text colour. */
    private final int charStyle;
    private final ParserResultInfo parserResult;
    private final Deque<Integer> starts = new ArrayDeque<>();

    public BookDownloadHandler(int mode, int charStyle, ParserResultInfo parserResult) {
        this.mode = mode;
        this.charStyle = charStyle;
        this.parserResult = parserResult;
    }

    public BookDownloadHandler(int mode, int charStyle) {
        this(mode, charStyle, null);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"zyemot".equalsIgnoreCase(tag) && !"zybook".equalsIgnoreCase(tag) && !"zyimg".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            starts.push(output.length());
            return;
        }
        if (starts.isEmpty()) {
            return;
        }
        int start = starts.pop();
        int end = output.length();
        String text = output.subSequence(start, end).toString();
        if ("zyemot".equalsIgnoreCase(tag)) {
            handleEmot(output, start, end, text);
        } else if ("zybook".equalsIgnoreCase(tag)) {
            int index = indexOf(text);
            if (mode == ZyEditorHelper.MODE_FULL && parserResult != null && parserResult.bookList != null
                    && index > 0 && index <= parserResult.bookList.size()) {
                replace(output, start, end, new BookInsertSource(parserResult.bookList.get(index - 1)));
            } else {
                output.delete(start, end);
            }
        } else {
            int index = indexOf(text);
            if (mode == ZyEditorHelper.MODE_FULL && parserResult != null && parserResult.picList != null
                    && index > 0 && index <= parserResult.picList.size()) {
                replace(output, start, end, new EditorImageSpan(parserResult.picList.get(index - 1)));
            } else {
                output.delete(start, end);
            }
        }
    }

    /** The emoticon is drawn in full mode, and shown by its name (the key's first part) otherwise. */
    private void handleEmot(Editable output, int start, int end, String key) {
        if (key.length() == 0) {
            return;
        }
        if (mode == ZyEditorHelper.MODE_FULL) {
            output.setSpan(new EmotImageSpan(key), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return;
        }
        int cut = key.indexOf('_');
        String name = "[" + (cut > 0 ? key.substring(0, cut) : key) + "]";
        output.replace(start, end, name);
        if (mode == ZyEditorHelper.MODE_EMOT_CHAR) {
            EmotTextSpan span = new EmotTextSpan(name, key);
            if (charStyle != -1) {
                span.setColor(charStyle);
            }
            output.setSpan(span, start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void replace(Editable output, int start, int end, Object span) {
        output.replace(start, end, PLACEHOLDER_TEXT);
        output.setSpan(span, start, start + PLACEHOLDER_TEXT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** The number in "{$书籍N$}" / "{$图片N$}", or -1. */
    private static int indexOf(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        if (digits.length() == 0 || digits.length() > 9) {
            return -1;
        }
        return Integer.parseInt(digits.toString());
    }

    /** Character style of one run of text while the content is written back to tags. */
    public static class ProxyConfig {
        public boolean bold;
        public boolean italic;
        public boolean hasColor;
        public int color;
        public boolean hasSize;
        public int size;
    }
}
