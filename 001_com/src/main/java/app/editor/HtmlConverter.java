/*
 * Converts editor content between its stored HTML-like markup and Android Spanned text. toSpanned
 * and parseToSpanned wrap the markup in a zybody tag and parse it with Html.fromHtml, passing a
 * BookDownloadHandler as the tag handler. toParserResult walks the other way: it splits the text
 * at paragraph-span transitions, then at newline runs, then at character-style transitions. Each
 * run is written into the result's contentBuilder as escaped text, a styled span, or an emoticon,
 * book or image tag, with one br per newline, and the builder is copied into content at the end.
 */
package app.editor;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ParagraphStyle;
import android.text.style.StyleSpan;

import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotImageSpan;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotTextSpan;

import app.editor.span.BookInsertSource;
import app.editor.span.EditorImageSpan;

public class HtmlConverter {

    public static Spanned toSpanned(ParserResultInfo parserResult, int width, int imgHeight) {
        // A null result parses as empty content, and the null result is still handed to the
        // handler.
        String content = parserResult != null ? parserResult.content : "";
        Spanned spanned = Html.fromHtml(wrapHtml(content), null, new BookDownloadHandler(width, imgHeight, parserResult));
        return spanned;
    }

    public static Spanned parseToSpanned(String content, int width, int imgHeight) {
        // Same parse as toSpanned but without a result object for the handler.
        Spanned spanned = Html.fromHtml(wrapHtml(content), null, new BookDownloadHandler(width, imgHeight));
        return spanned;
    }

    private static String wrapHtml(String htmlStr) {
        if (htmlStr == null)
            htmlStr = "";

        // `&quot;` is turned back into a plain quote before parsing.
        htmlStr = htmlStr.replaceAll("&quot;", "\"");
        // The wrapper is not a standard HTML tag, so Html.fromHtml passes it to the supplied tag
        // handler.
        return "<zybody>" + htmlStr + "</zybody>";
    }

    public static ParserResultInfo toParserResult(Spanned spanned) {
        ParserResultInfo parserResult = new ParserResultInfo();
        // Everything is appended to contentBuilder first; content is only set once the walk is
        // done.
        appendParagraphs(parserResult, spanned);
        parserResult.content = parserResult.contentBuilder.toString();
        return parserResult;
    }

    // 分段
    private static void appendLines(ParserResultInfo parserResult, Spanned spanned,
                                    int paragraphStart, int paragraphEnd) {
        int start;
        int end;
        // For "ab\n\ncd" the first pass emits "ab" with nl 2, giving "ab<br><br>", and the second
        // emits "cd" with nl 0.
        for (start = paragraphStart; start < paragraphEnd; start = end) {
            end = TextUtils.indexOf(spanned, '\n', start, paragraphEnd);
            if (end < 0) {
                end = paragraphEnd;
            }

            int nl = 0;
            // Consumes the whole run of consecutive newlines, but never past paragraphEnd.
            while (end < paragraphEnd && spanned.charAt(end) == '\n') {
                end++;
                nl++;
            }
            appendCharacterSpans(parserResult, spanned, start, end - nl, nl);
        }
    }

    private static void appendParagraphs(ParserResultInfo parserResult, Spanned spanned) {
        int obj;
        // When there are no paragraph spans, the whole text is handled as a single chunk.
        for (int i = 0; i < spanned.length(); i = obj) {
            obj = spanned.nextSpanTransition(i, spanned.length(), ParagraphStyle.class);
            appendLines(parserResult, spanned, i, obj);
        }
    }

    /**
     * 拼接字符样式、表情、书籍和图片标签，行尾按换行数追加br
     */
    private static void appendCharacterSpans(ParserResultInfo parserResult, Spanned spanned, int start, int end, int endNum) {
        int obj;
        for (int i = start; i < end; i = obj) {
            // Between two transitions the set of character spans is the same, so each run is
            // styled as one unit.
            obj = spanned.nextSpanTransition(i, end, CharacterStyle.class);
            CharacterStyle[] spans = spanned.getSpans(i, obj, CharacterStyle.class);
            // A fresh config per run keeps the style of one run from leaking into the next.
            BookDownloadHandler.ProxyConfig proxyConfig = new BookDownloadHandler.ProxyConfig();
            boolean rich = false;
            boolean mixed = false;

            for (int j = 0; j < spans.length; j++) {
                if (spans[j] instanceof StyleSpan) {
                    int s = ((StyleSpan) spans[j]).getStyle();
                    if ((s & Typeface.BOLD) != 0) {
                        proxyConfig.bold = true;
                        rich = true;
                    }
                    if ((s & Typeface.ITALIC) != 0) {
                        proxyConfig.italic = true;
                        rich = true;
                    }
                } else if (spans[j] instanceof ForegroundColorSpan) {
                    proxyConfig.hasColor = true;
                    proxyConfig.color = ((ForegroundColorSpan) spans[j]).getForegroundColor();
                    rich = true;
                } else if (spans[j] instanceof AbsoluteSizeSpan) {
                    proxyConfig.hasSize = true;
                    proxyConfig.size = ((AbsoluteSizeSpan) spans[j]).getSize();
                    rich = true;
                } else if (spans[j] instanceof EmotImageSpan) {
                    parserResult.contentBuilder.append("<zyemot>");
                    parserResult.contentBuilder.append(((EmotImageSpan) spans[j]).getSource());
                    parserResult.contentBuilder.append("</zyemot>");
                    mixed = true;
                } else if (spans[j] instanceof EmotTextSpan) {
                    parserResult.contentBuilder.append("<zyemot>");
                    parserResult.contentBuilder.append(((EmotTextSpan) spans[j]).getEmotText());
                    parserResult.contentBuilder.append("</zyemot>");
                    mixed = true;
                } else if (spans[j] instanceof BookInsertSource) {
                    // A positive return is written as a numbered placeholder inside a zybook tag;
                    // with 0 only the run is marked mixed and nothing is written.
                    int bookSize = parserResult.addBook((BookInsertSource) spans[j]);
                    if (bookSize > 0) {
                        parserResult.contentBuilder.append("<zybook>");
                        parserResult.contentBuilder.append("{$书籍");
                        parserResult.contentBuilder.append(bookSize);
                        parserResult.contentBuilder.append("$}");
                        parserResult.contentBuilder.append("</zybook>");
                    }
                    mixed = true;
                } else if (spans[j] instanceof EditorImageSpan) {
                    int imgSize = parserResult.addImg((EditorImageSpan) spans[j]);
                    if (imgSize > 0) {
                        parserResult.contentBuilder.append("<zyimg>");
                        parserResult.contentBuilder.append("{$图片");
                        parserResult.contentBuilder.append(imgSize);
                        parserResult.contentBuilder.append("$}");
                        parserResult.contentBuilder.append("</zyimg>");
                    }
                    mixed = true;
                }
            }
            // For mixed runs the covered characters are not written and any style spans on the run
            // are ignored; the emitted tag stands in for them.
            if (!mixed) {
                if (rich) {
                    parserResult.contentBuilder.append("<span style=\"");
                    StringBuilder style = new StringBuilder();
                    if (proxyConfig.bold) {
                        style.append("font-weight");
                        style.append(":");
                        style.append("bold");
                        style.append(";");
                    }
                    if (proxyConfig.italic) {
                        style.append("font-style");
                        style.append(":");
                        style.append("italic");
                        style.append(";");
                    }
                    if (proxyConfig.hasColor) {
                        // Adding 0x01000000 to an opaque ARGB value wraps the alpha byte to zero:
                        // 0xFFFF0000 becomes 0x00FF0000, printed as "ff0000", and 0xFF0000FF gives
                        // "ff", padded to "0000ff".
                        String color = Integer.toHexString(0x01000000 + proxyConfig.color);
                        while (color.length() < 6) {
                            color = "0".concat(color);
                        }
                        style.append("color");
                        style.append(":#");
                        style.append(color);
                        style.append(";");
                    }
                    if (proxyConfig.hasSize) {
                        String color = Integer.toHexString(0x01000000 + proxyConfig.color);
                        while (color.length() < 6) {
                            color = "0".concat(color);
                        }
                        style.append("font-size");
                        style.append(":");
                        // The size is written in pixels, for example "font-size:16px;".
                        style.append(proxyConfig.size);
                        style.append("px;");
                    }

                    String styleStr = style.toString();
                    // Drops the final ';' of the last declaration; rich guarantees at least one
                    // declaration, so the string is never empty here.
                    parserResult.contentBuilder.append(styleStr.substring(0, styleStr.length() - 1));
                    parserResult.contentBuilder.append("\">");
                }
                appendEscaped(parserResult.contentBuilder, spanned, i, obj);
                if (rich) {
                    parserResult.contentBuilder.append("</span>");
                }
            }
        }

        // One br per newline removed from the end of the line, so the blank lines survive the
        // round trip.
        if (endNum != 0) {
            for (int i = 0; i < endNum; i++) {
                parserResult.contentBuilder.append("<br>");
            }
        }
    }

    /**
     * Only '<' and '>' are replaced; '&' and quotes are written unchanged.
     */
    private static void appendEscaped(StringBuilder out, CharSequence text, int start, int end) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else {
                out.append(c);
            }
        }
    }
}
