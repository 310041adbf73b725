package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView for editor content: text that looks like the editor's HTML is shown through
 * {@link ZyEditorHelper#fromHtml(String)} (emoticons and styles), and emoticon drawables redraw
 * this view when they finish loading.
 */
public class ZyTextView extends AppCompatTextView {

    public ZyTextView(Context context) {
        super(context);
    }

    public ZyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        CharSequence shown = text;
        // Spanned text is passed through unchanged. Only plain text containing both '<' and '>'
        // goes through fromHtml.
        if (text != null && !(text instanceof Spanned) && looksLikeHtml(text)) {
            try {
                shown = ZyEditorHelper.fromHtml(text.toString());
            } catch (Throwable e) {
                // If parsing fails, the raw text is shown.
                shown = text;
            }
        }
        super.setText(shown, type);
        // The callback is attached to each new text, so emoticons that finish loading later redraw
        // this view.
        if (shown != null) {
            ZyEditorHelper.initEmotDrawableCallback(shown, this);
        }
    }

    private static boolean looksLikeHtml(CharSequence text) {
        // This is only a rough check and the order of the two characters is not tested, so "1 > 0
        // < 2" also counts as HTML.
        return !TextUtils.isEmpty(text) && TextUtils.indexOf(text, '<') >= 0 && TextUtils.indexOf(text, '>') > 0;
    }
}
