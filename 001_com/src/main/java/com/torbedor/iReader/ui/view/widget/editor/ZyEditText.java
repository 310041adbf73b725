/*
 * Implements a rich-text editor view that applies pending bold and red styles to typed text,
 * inserts emoticons, images and book cards as replacement spans, and limits input by the weighted
 * length from getLength. One TextWatcher, attached in initListeners, sends each edit through
 * handleTextDeleted and then handleTextChanged, and only then forwards it to the ZyTextWatcher.
 * Each selection change rebuilds styleFlags from the spans at the cursor and reports bold, red and
 * item highlighting to ZyUIUpdateListener; inserts and deletions recount images and books against
 * their limits. Text comes in through ZyEditorHelper.fromHtml or DraftCache, after which
 * refreshSpans reattaches listeners, and goes out as a ParserResultInfo built by HtmlConverter and
 * saved under cacheKey.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotTextSpan;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotImageSpan;

import app.editor.HtmlConverter;
import app.editor.span.BookInsertSource;
import app.editor.span.EditorSpan;
import app.editor.span.EditorImageSpan;

@SuppressLint("AppCompatCustomView")
public class ZyEditText extends EditText {

    /**
     * One character is inserted as backing text for every image or book span, and the span covers
     * exactly that character, from start to start + 1.
     */
    private static final String PLACEHOLDER_TEXT = "a";

    /**
     * Inserts do not check this limit; updateImgLimit only reports to the UI listener once the
     * count reaches it.
     */
    public static final int MAX_INSERT_IMG = 9;
    /**
     * Reported by updateBookLimit in the same way; reaching 3 book spans makes isLimited true.
     */
    public static final int MAX_INSERT_BOOK = 3;
    private static final int SPAN_PADDING = Util.dipToPixel2(2);
    /**
     * Read once from the application context; onTouchEvent compares squared distances against its
     * square.
     */
    private static final int TOUCH_SLOP = ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop();


    /**
     * Bit flags combined with | in styleFlags, so bold and red can both be set.
     */
    private static final int BOLD_FLAG = 1;
    private static final int RED_FLAG = 2;

    /**
     * When nothing is selected, this holds the style for the next typed text. updateStyleFlags
     * overwrites it on every selection change while a UI listener is set.
     */
    private int styleFlags;//首位是 用来标志加粗，2位 是否红色 RED_FLAG

    /**
     * Loaded from the draft in setTextFromCache and written back into the draft by saveCache.
     */
    public String mDraftExt;

    /**
     * Set by setTextFromCache even when no draft exists; saveCache and deleteCache do nothing
     * while it is empty, and deleteCache clears it.
     */
    private String cacheKey;

    private ZyKeyEventListener keyEventListener;
    private ZyOnLongClickListener longClickListener;
    private ZyUIUpdateListener uiUpdateListener;
    private ZyTextWatcher textChangeListener;

    /**
     * Created lazily and shared by every EditorSpan in the text; see getSpanListener.
     */
    private EditorSpan.SpanListener spanListener;
    private TextWatcher textWatcher;
    /**
     * Touch state carried from ACTION_DOWN to later events; the long-click listener also reads
     * touchMoved.
     */
    private int[] touchDownPoint = new int[2];
    private boolean touchMoved = false;
    private boolean touchHitSpan = false;

    /**
     * Once true, newlines are blocked in three places: editor actions, typed text in
     * handleTextChanged and pasted text.
     */
    private boolean enterKeyDisabled;

    /**
     * These events are reused on every delEmot call to simulate pressing and releasing backspace.
     */
    private KeyEvent keyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private KeyEvent keyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);

    /**
     * Every constructor calls initListeners, so the watcher and listeners are in place however the
     * view is created.
     */
    public ZyEditText(Context context) {
        super(context);
        initListeners();
    }

    public ZyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public ZyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZyEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initListeners();
    }

    /**
     * Length as counted against the max-length limit, not raw char count. An EditorSpan counts as
     * zero chars; any other ReplacementSpan counts as the chars from its start up to the next "_"
     * plus 2. Example: a span over 12 chars whose text has "_" 5 chars after its start counts as
     * 7.
     */
    public static int getLength(Spanned spanned) {
        if (spanned == null) return 0;
        int len = spanned.length();
        ReplacementSpan[] replacementSpans = spanned.getSpans(0, len, ReplacementSpan.class);
        if (replacementSpans != null && replacementSpans.length > 0) {
            String text = spanned.toString();
            for (ReplacementSpan replacementSpan : replacementSpans) {
                int start = spanned.getSpanStart(replacementSpan);
                int end = spanned.getSpanEnd(replacementSpan);
                if (replacementSpan instanceof EditorSpan) {
                    //一个span包含原始字符长度，现在都按照他的长度计算
                    len -= (end - start);
                } else {
                    //其余span按原文中到"_"为止的长度计算
                    int index = text.indexOf("_", start);
                    len -= (end - start);
                    len += (index - start + 2);
                }
            }
        }
        return len;
    }

    /**
     * Replaces any existing filters with this single MaxLengthFilter.
     */
    public void setMaxLength(int max) {
        setFilters(new InputFilter[]{new MaxLengthFilter(max)});
    }

    public void setMaxLength(int max, String hint) {
        setFilters(new InputFilter[]{new MaxLengthFilter(max, hint)});
    }

    /**
     * Counts against getLength instead of raw length, so spans use their weights. Span or emoticon
     * input is either accepted whole or rejected; plain text may be cut to fit.
     */
    private static class MaxLengthFilter implements InputFilter {

        private final int max;
        private final String hint;

        public MaxLengthFilter(int max) {
            this(max, "");
        }

        public MaxLengthFilter(int max, String hint) {
            this.max = max;
            this.hint = hint;
        }

        public int getMaxLength() {
            return max;
        }

        /**
         * 监听过滤事件
         *
         * @param source 要替换的源内容
         * @param start  要替换的start索引
         * @param end    要替换end索引
         * @param dest   最终的内容
         * @param dstart 替换的start索引
         * @param dend   替换的目标的end索引
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The number of incoming source characters offered for insertion.
            int lengthNeedDel = end - start;
            // Room left once the replaced range dend - dstart is removed. Example: max 10, dest
            // weighing 8, replacing 2 single-weight chars gives 10 - (8 - 2) = 4.
            int destAvailableLength = max - (getLength(dest) - (dend - dstart));
            int sourceReplaceLength = measureReplacement(source, start, end);
            // A positive measure means the source is a span or emoticon save text; returning ""
            // drops all of it so a span is never split.
            if (sourceReplaceLength > 0) {
                if (destAvailableLength >= sourceReplaceLength) {
                    return null;
                } else {
                    if (!StringUtil.isEmpty(hint)) {
                        APP.showToast(hint);
                    }
                    return "";
                }
            }


            // Plain text with no room left is rejected, showing the hint when it is not empty.
            if (destAvailableLength <= 0) {
                if (!StringUtil.isEmpty(hint)) {
                    APP.showToast(hint);
                }
                return "";
            }
            // Returning null tells the framework to keep the source unchanged.
            if (destAvailableLength >= lengthNeedDel) {
                return null;
            }

            // Index just past the last char that fits. Example: start 0, room 3, source "abcdef"
            // gives keep 3 and inserts "abc".
            int keep = destAvailableLength + start;
            // A kept high surrogate would lose its low half, so it is dropped too; if nothing is
            // left, the input is rejected.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }

            // Input was only partly inserted, so the hint is shown.
            if (keep < end) {
                //没插完，需要提示
                if (!StringUtil.isEmpty(hint)) {
                    APP.showToast(hint);
                }
            }

            return source.subSequence(start, keep);
        }

        /**
         * Returns -1 for ordinary text. A Spanned source returns its weighted length only when
         * that differs from its raw length. A plain string of 9 to 199 chars is parsed as an
         * emoticon save format and weighs its name length + 2; a 4-char name gives 6.
         */
        private int measureReplacement(CharSequence source, int start, int end) {
            int replacementLen = -1;
            if (source instanceof Spanned) {
                CharSequence sourceReplacedByte = source.subSequence(start, end);
                int byteLen = getLength((Spanned) sourceReplacedByte);
                if (sourceReplacedByte.length() != byteLen) {
                    replacementLen = byteLen;
                }
            } else {
                //输入表情，被替换的是表情结构，表情结构长度 > 8
                int subLen = end - start;
                if (subLen > 8) {
                    String sourceReplaced = source.subSequence(start, end).toString();
                    //表情最大长度200，不用正则的初步过滤
                    if (sourceReplaced.length() < 200) {
                        ZyEditorHelper.EmotSaveFormat emot = ZyEditorHelper.getEmotSaveFormat(sourceReplaced);
                        if (emot != null) {
                            replacementLen = emot.name.length() + 2;
                        }
                    }
                }
            }
            return replacementLen;
        }
    }


    /**
     * A single lazily built instance, so each constructor registers the same watcher exactly once.
     */
    private TextWatcher getTextWatcher() {
        if (textWatcher == null) {
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Runs before the text changes, so spans in the range about to be removed can
                    // still be found and notified.
                    handleTextDeleted(s, start, count, after);
                    if (textChangeListener != null) {
                        textChangeListener.beforeTextChanged(s, start, count, after);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    handleTextChanged(s, start, before, count);
                    if (textChangeListener != null) {
                        textChangeListener.onTextChanged(s, start, before, count);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (textChangeListener != null) {
                        textChangeListener.afterTextChanged(s);
                    }
                }
            };
        }
        return textWatcher;
    }

    /**
     * Runs only when the edit removes more chars than it adds; every EditorImageSpan overlapping the
     * removed range is notified.
     */
    private void handleTextDeleted(CharSequence s, int start, int before, int after) {
        if (before > after) {
            // The old range start..start+before is still present here because this is called from
            // beforeTextChanged.
            EditorImageSpan[] imageSpan2s = getEditableText().getSpans(start, start + before, EditorImageSpan.class);
            if (imageSpan2s != null && imageSpan2s.length > 0) {
                for (EditorImageSpan span : imageSpan2s) {
                    span.delete();
                }
            }
        }
    }

    /**
     * Order matters: style spans are fixed first, then limits are refreshed, then newlines are
     * blocked, then partial spans are deleted atomically, and finally a newline is added before a
     * span. Edits made here fire this watcher again, nested inside the current call.
     */
    private void handleTextChanged(CharSequence s, int start, int before, int count) {
        applyStyleOnChange(s, start, before, count);
        if (count < before) {
            //文字减少了,更新数量刷新ui
            updateBookLimit();
            updateImgLimit();
        }

        //禁用回车时，删除以文字方式输入的换行
        if (enterKeyDisabled && count == 1 && before == 0 && s != null && "\n".equals(s.toString().subSequence(start, start + 1))) {
            //输入文字是\n
            getEditableText().delete(start, start + count);
            return;
        }

        // A net loss of exactly one char, as from backspace, that leaves a span ending at start
        // means the span lost its last char; shouldDeleteSpan decides whether the rest of it goes
        // too.
        if (before - count == 1) {
            ReplacementSpan span = findSpanEndingAt(start);
            if(span!=null){
                int spanEnd = getEditableText().getSpanEnd(span);
                if (start == spanEnd) {
                    int spanStart = getEditableText().getSpanStart(span);
                    // 原子删除，确定是否要删除
                    if (shouldDeleteSpan(span, spanStart, spanEnd)) {
                        getEditableText().delete(spanStart, spanEnd);
                    }
                }
            }
        }

        // Typed text placed right before an EditorSpan gets a "\n" after it, so a span always starts
        // its own line. A lone "\n" is exempt, which also keeps the inserted newline from
        // triggering this again.
        if (count > 0) {
            // The "\n" inserted below fires this again with a lone newline, which the second
            // condition skips, so no loop forms.
            String curStr = s.toString();
            int curStrLength = curStr.length();
            int endPos = count + start;
            if (curStrLength >= endPos
                    && !("\n".equals(curStr.subSequence(start, start + count)) && count == 1)
                    && hasSpanStartingAt(start + count)) {
                //在span前面插入了普通文字，用换行把文字和span隔开
                getEditableText().insert(start + count, "\n");
                // Puts the cursor after the typed text and before the inserted newline.
                setSelection(start + count);

            }

        }

    }

    /**
     * True only if an EditorSpan begins exactly at start; spans that merely cover start do not
     * count.
     */
    private boolean hasSpanStartingAt(int start) {
        int end = getEditableText().length();
        // An offset at or past the end cannot be the start of a span.
        if (start >= end) return false;
        EditorSpan[] spans = getEditableText().getSpans(start, end, EditorSpan.class);
        for (EditorSpan span : spans) {
            if (getEditableText().getSpanStart(span) == start) {
                return true;
            }
        }
        return false;
    }

    public void inputEmot(ZyEditorHelper.EmotSaveFormat format) {
        inputEmot(format, false);
    }

    /**
     * Type 0 inserts a plain character string. Other types insert the save-format string and cover
     * it with an EmotImageSpan.
     */
    public void inputEmot(ZyEditorHelper.EmotSaveFormat format, boolean force) {
        int start = getSelectionStart();
        if (format.type == 0) {
            getEditableText().insert(start, format.strChar);
        } else {
            String strEmot = ZyEditorHelper.getStrSaveFormat(format, force);
            int length = getEditableText().length();
            getEditableText().insert(start, strEmot);
            // The span is set only when the full string was inserted; MaxLengthFilter may have
            // rejected or cut it.
            if (getEditableText().length() == length + strEmot.length()) {
                getEditableText().setSpan(new EmotImageSpan(strEmot), start, start + strEmot.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Called again after the span is set, because the watcher's own afterTextChanged
                // ran before the span existed.
                if (textChangeListener != null) {
                    textChangeListener.afterTextChanged(getEditableText());
                }
            }
        }
    }

    /**
     * Goes through normal key handling, so the one-char deletion reaches handleTextChanged and a
     * partly deleted emoticon span is removed whole.
     */
    public void delEmot() {
        onKeyDown(KeyEvent.KEYCODE_DEL, keyDownEvent);
        onKeyUp(KeyEvent.KEYCODE_DEL, keyUpEvent);
    }

    /**
     * The placeholder passes through the filters and the watcher before the span is attached, then
     * the image count is reported. Empty paths are ignored.
     */
    public void inputImg(String imgPath, String circleId) {
        if (StringUtil.isEmpty(imgPath)) return;
        int start = getSelectionStart();
        EditorImageSpan span = new EditorImageSpan(imgPath, circleId);
        span.setListener(getSpanListener());
        getEditableText().insert(start, PLACEHOLDER_TEXT);
        getEditableText().setSpan(span, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        onSpanInserted(start);
        updateImgLimit();
        if (textChangeListener != null) {
            textChangeListener.afterTextChanged(getEditableText());
        }
    }

    /**
     * Same flow as inputImg, but with a BookInsertSource span and the book limit.
     */
    public void inputBookItem(BookInsertInfo insertBook) {
        if (insertBook == null) {
            return;
        }
        int start = getSelectionStart();

        EditorSpan span = new BookInsertSource(insertBook);
        span.setListener(getSpanListener());
        getEditableText().insert(start, PLACEHOLDER_TEXT);
        getEditableText().setSpan(span, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        onSpanInserted(start);
        updateBookLimit();
        if (textChangeListener != null) {
            textChangeListener.afterTextChanged(getEditableText());
        }
    }

    private void onSpanInserted(int start) {
    }

    /**
     * Returns false if any image span lacks insert info or image URLs, and true when there are no
     * image spans.
     */
    public boolean checkImgSpanValid() {
        EditorImageSpan[] imageSpan2s = getEditableText().getSpans(0, getEditableText().length(), EditorImageSpan.class);
        if (imageSpan2s != null && imageSpan2s.length > 0) {
            for (EditorImageSpan i : imageSpan2s) {
                if (i.getImgInsertInfo() == null || !i.getImgInsertInfo().hasImageUrls()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Spans built by fromHtml arrive without listeners, so each EditorSpan gets the shared
     * listener. All emoticon spans share one listener that turns drawable invalidation into
     * onSpanChanged(null), which clears the shadow. It also moves the cursor to the end and
     * reports both limits.
     */
    private void refreshSpans() {
        // This selection change also fires onSelectionChanged, which refreshes the style flags for
        // the new text.
        setSelection(getEditableText().length());
        EditorSpan[] spans = getEditableText().getSpans(0, getEditableText().length(), EditorSpan.class);
        if (spans != null && spans.length > 0) {
            for (EditorSpan span : spans) {
                span.setListener(getSpanListener());
            }
        }
        updateImgLimit();
        updateBookLimit();
        final EmotImageSpan[] emotSpans = getEditableText().getSpans(0, getEditableText().length(), EmotImageSpan.class);
        if (emotSpans != null && emotSpans.length > 0) {
            EmotImageSpan.EmotSpanListener listener = new EmotImageSpan.EmotSpanListener() {

                @Override
                public void invalidateDrawable(@NonNull Drawable who) {
                    ZyEditText.this.getSpanListener().onSpanChanged(null);
                }

            };
            for (EmotImageSpan emotSpan : emotSpans) {
                emotSpan.setListener(listener);
            }
        }
    }

    /**
     * Reports no visible rect while focusAllowed is false, i.e. from a findFocus call that
     * returned this view until the next posted message runs.
     */
    @Override
    public boolean getGlobalVisibleRect(Rect r, Point offset) {
        if (!focusAllowed) {
            return false;
        }
        return super.getGlobalVisibleRect(r, offset);
    }

    private boolean focusAllowed = true;

    /**
     * When this view holds focus, focusAllowed is cleared and a posted Runnable sets it back on a
     * later pass of the message loop.
     */
    @Override
    public View findFocus() {
        View view = super.findFocus();
        if (view == this) {
            focusAllowed = false;
            post(new Runnable() {
                @Override
                public void run() {
                    focusAllowed = true;
                }
            });
        }
        return view;
    }

    private void initListeners() {
        enterKeyDisabled = false;
        addTextChangedListener(getTextWatcher());


        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the action only for a non-null ENTER key event while Enter is disabled;
                // all other actions go to the default handling.
                if (enterKeyDisabled && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    return true;
                return false;
            }
        });

        // After a drag the long press is consumed and not forwarded. Otherwise the custom listener
        // is called, its result is ignored, and false is returned so the default long-press
        // behaviour still runs.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (touchMoved) {
                    return true;
                } else {
                    if (longClickListener != null) {
                        longClickListener.onLongClick(v);
                    }
                }
                return touchMoved;
            }
        });
    }

    /**
     * Handles net insertions by adding or trimming bold and red spans on the new range
     * start..start+count. Pure deletions (count 0) remove character styles left empty at start.
     * Replacements that shrink the text with count above 0 are left alone.
     */
    private void applyStyleOnChange(CharSequence source, int start, int before, int count) {
        if (count > before) {
            StyleSpan[] styleSpans = getEditableText().getSpans(start, start + count, StyleSpan.class);
            // Existing spans are EXCLUSIVE_INCLUSIVE, so text typed at a bold span's end already
            // falls inside it; a new span is added only when no bold span covers the range.
            if ((styleFlags & BOLD_FLAG) > 0) {
                boolean needBold = true;
                if (styleSpans != null && styleSpans.length > 0) {
                    for (StyleSpan span : styleSpans) {
                        if (span.getStyle() == Typeface.BOLD) {
                            needBold = false;
                            break;
                        }
                    }
                }
                if (needBold) {
                    getEditableText().setSpan(new StyleSpan(Typeface.BOLD), start, start + count, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                // With bold off, a bold span that began before start has grown over the new text
                // through its inclusive end, so it is cut back to end at start. Only the first
                // bold span found is examined.
                if (styleSpans != null && styleSpans.length > 0) {
                    for (StyleSpan span : styleSpans) {
                        if (span.getStyle() != Typeface.BOLD) continue;
                        int spanStart = getEditableText().getSpanStart(span);
                        if (spanStart < start) {
                            //要添加非加粗的地方之前有加粗span，插入后，加粗span不应该混进去
                            getEditableText().removeSpan(span);
                            getEditableText().setSpan(span, spanStart, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        break;
                    }
                }
            }

            // Same logic for red, but only foreSpans[0] is examined whatever its color.
            ForegroundColorSpan[] foreSpans = getEditableText().getSpans(start, start + count, ForegroundColorSpan.class);
            if ((styleFlags & RED_FLAG) > 0) {
                //直接添加，底层会实现
                if (foreSpans == null || foreSpans.length == 0) {
                    getEditableText().setSpan(new ForegroundColorSpan(Color.RED), start, start + count, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                if (foreSpans != null && foreSpans.length > 0) {
                    ForegroundColorSpan span = foreSpans[0];
                    int spanStart = getEditableText().getSpanStart(span);
                    if (spanStart < start) {
                        getEditableText().removeSpan(span);
                        getEditableText().setSpan(span, spanStart, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }


        } else if (count == 0) {
            // Removes character styles whose start and end both sit at start; deletion can leave
            // such empty spans behind.
            CharacterStyle[] styles = getEditableText().getSpans(start, start, CharacterStyle.class);
            if (styles != null && styles.length > 0) {
                for (CharacterStyle s : styles) {
                    if (getEditableText().getSpanStart(s) == start && getEditableText().getSpanEnd(s) == start) {
                        getEditableText().removeSpan(s);
                    }
                }
            }
        }
    }

    /**
     * onSpanChanged only clears the shadow. onCloseClick deletes the span's own chars and then
     * restores the cursor.
     */
    private EditorSpan.SpanListener getSpanListener() {
        if (spanListener == null) {
            spanListener = new EditorSpan.SpanListener() {

                @Override
                public void onSpanChanged(EditorSpan span) {
                    clearShadow();
                }

                @Override
                public void onCloseClick(EditorSpan span) {
                    int start = getEditableText().getSpanStart(span);
                    int end = getEditableText().getSpanEnd(span);
                    getEditableText().delete(start, end);
                    clearShadow();

                    // Read after the deletion and applied from a posted Runnable, so it takes
                    // effect after the current event is handled.
                    final int selection = getSelectionStart();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setSelection(selection);
                        }
                    });
                }
            };
        }
        return spanListener;
    }

    /**
     * A radius of 0 with a transparent color removes any shadow layer.
     */
    private void clearShadow() {
        setShadowLayer(0, 0, 0, Color.TRANSPARENT);
    }

    /**
     * Returns the text of the last clip item, not the first. It is null when the clip is empty,
     * and for non-text items getText gives null, which makes paste do nothing.
     */
    private CharSequence getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = clipboard.getPrimaryClip();
        if (cd != null && cd.getItemCount() > 0) {
            return cd.getItemAt(cd.getItemCount() - 1).getText();
        }
        return null;
    }


    private void copyToClipboard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Works on the selection when focused, otherwise on the whole text. The clipboard gets plain
     * text only; for a cut, the range is then deleted from the editor.
     */
    private void cutOrCopy(boolean isCopy) {
        int selectedStart = 0;
        int selectedEnd = length();
        if (isFocused()) {
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            selectedStart = Math.max(0, Math.min(selectionStart, selectionEnd));
            selectedEnd = Math.max(0, Math.max(selectionStart, selectionEnd));
        }
        Editable editable = (Editable) getEditableText().subSequence(selectedStart, selectedEnd);
        ReplacementSpan[] replacementSpans = editable.getSpans(0, editable.length(), ReplacementSpan.class);
        if (replacementSpans != null && replacementSpans.length > 0) {
            // Walked from the end of the array. Emoticons are replaced by their simple format,
            // inserted after the span and then the span's own text deleted; every other
            // replacement span, including images and books, is dropped with its text. Example:
            // "hi" plus an image placeholder copies as "hi".
            for (int i = replacementSpans.length - 1; i >= 0; i--) {
                int s = editable.getSpanStart(replacementSpans[i]);
                int e = editable.getSpanEnd(replacementSpans[i]);
                if (replacementSpans[i] instanceof EmotImageSpan || replacementSpans[i] instanceof EmotTextSpan) {
                    editable.insert(e, ZyEditorHelper.getEmotSimpleFormat(editable.toString().substring(s, e)));
                }
                editable.delete(s, e);
            }
        }
        copyToClipboard(editable.toString());

        // The cursor moves to the range end before a cut deletes the range.
        setSelection(selectedEnd);
        if (!isCopy) {
            getEditableText().delete(selectedStart, selectedEnd);
        }
    }

    /**
     * Replaces the selection, or the whole text when unfocused, with the clipboard text as a plain
     * String, so no spans carry over. The text still goes through MaxLengthFilter and the watcher.
     */
    private void pasteFromClipboard() {
        int selectedStart = 0;
        int selectedEnd = length();
        if (isFocused()) {
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            selectedStart = Math.max(0, Math.min(selectionStart, selectionEnd));
            selectedEnd = Math.max(0, Math.max(selectionStart, selectionEnd));
        }
        setSelection(selectedEnd);
        CharSequence text = getClipboardText();
        if (text != null) {
            String insertStr = text.toString();
            if (enterKeyDisabled)
                insertStr = insertStr.replaceAll("\n", "");
            getEditableText().replace(selectedStart, selectedEnd, insertStr);
        }
    }

    /**
     * If cut or copy throws, control breaks out to the default handling. Paste is always handled
     * here.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.cut:
                try {
                    cutOrCopy(false);
                    return true;
                } catch (Exception e) {
                }
                break;
            case android.R.id.copy:
                try {
                    cutOrCopy(true);
                    return true;
                } catch (Exception e) {

                }
                break;
            case android.R.id.paste:
                pasteFromClipboard();
                return true;
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * Scans getSpans from the end of the array for a replacement span whose end equals the offset,
     * and returns null if none does.
     */
    private ReplacementSpan findSpanEndingAt(int end) {
        ReplacementSpan[] spans = getEditableText().getSpans(0, end, ReplacementSpan.class);
        if (spans != null && spans.length > 0) {
            int i = spans.length - 1;
            for (; i >= 0; i--) {
                int spanEnd = getEditableText().getSpanEnd(spans[i]);
                if (spanEnd == end) {
                    break;
                }
            }
            if (i >= 0) {
                return spans[i];
            }
        }
        return null;
    }

    /**
     * True when the span has lost chars and must be removed as a whole. The full length for
     * emoticons is their text length; for an EditorSpan it is 7 unless the span is a single char.
     * Single-char item spans and exceptions give a minimum of 0, so they are never removed here.
     */
    private boolean shouldDeleteSpan(ReplacementSpan span, int start, int end) {
        int preserveMinimum = 0;
        boolean result = false;
        try {
            if (span != null) {
                if (span instanceof EmotTextSpan) {
                    String emotText = ((EmotTextSpan) span).getText();
                    preserveMinimum = emotText.length();
                } else if (span instanceof EmotImageSpan) {
                    String emotSource = ((EmotImageSpan) span).getSource();
                    preserveMinimum = emotSource.length();
                } else if (span instanceof EditorSpan) {
                    preserveMinimum = ((end - start) != 1) ? 7 : 0;
                }
            }
        } catch (Exception e) {
        }

        // Example: an emoticon whose text is 10 chars now spans 9, and 9 < 10 returns true.
        result = (end - start) >= preserveMinimum ? false : true;

        return result;
    }

    /**
     * With only a cursor, sets the pending flag for upcoming typed text. With a selection, removes
     * bold pieces there and adds one bold span over it, so bold spans do not stack. A reversed
     * selection is ignored.
     */
    public void setStyleBold() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start > end) return;
        if (start == end) {
            styleFlags |= BOLD_FLAG;
            updateCursor(false);
            return;
        }
        removeStyleInRange(BOLD_FLAG, start, end);
        getEditableText().setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

    }

    /**
     * Same flow as setStyleBold, using a red foreground span and RED_FLAG.
     */
    public void setStyleColorRed() {
        int start = getSelectionStart();
        int end = getSelectionEnd();

        if (start > end) return;
        if (start == end) {
            styleFlags |= RED_FLAG;
            updateCursor(false);
            return;
        }
        removeStyleInRange(RED_FLAG, start, end);
        getEditableText().setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * Removes bold within the selection and clears the pending flag, so the next typed text is not
     * bold.
     */
    public void clearStyleBold() {
        removeStyle(BOLD_FLAG);
        styleFlags &= ~BOLD_FLAG;
        updateCursor(false);
    }

    public void clearStyleColorRed() {
        removeStyle(RED_FLAG);
        styleFlags &= ~RED_FLAG;
        updateCursor(false);
    }

    private void removeStyle(int type) {
        removeStyleInRange(type, getSelectionStart(), getSelectionEnd());
    }

    /**
     * Each overlapping span is removed, and its parts outside start..end are added back as new
     * spans. Example: bold 0..10 cleared over 3..6 leaves bold 0..3 and 6..10. Non-bold StyleSpans
     * are left alone. For red, any ForegroundColorSpan is removed and its parts come back as red
     * spans.
     */
    private void removeStyleInRange(int type, int start, int end) {
        if (end < start) return;
        Class clazz = null;
        if (BOLD_FLAG == type) {
            clazz = StyleSpan.class;
        } else if (RED_FLAG == type) {
            clazz = ForegroundColorSpan.class;
        }

        if (clazz == null) return;
        Object[] spans = getEditableText().getSpans(start, end, clazz);
        if (spans != null && spans.length > 0) {
            for (Object s : spans) {
                if (BOLD_FLAG == type) {
                    StyleSpan styleSpan = (StyleSpan) s;
                    if (styleSpan.getStyle() != Typeface.BOLD) {
                        continue;
                    }
                }
                int spanStart = getEditableText().getSpanStart(s);
                int spanEnd = getEditableText().getSpanEnd(s);
                getEditableText().removeSpan(s);
                if (spanStart < start) {
                    CharacterStyle span = BOLD_FLAG == type ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(Color.RED);
                    getEditableText().setSpan(span, spanStart, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (spanEnd > end) {
                    CharacterStyle span = BOLD_FLAG == type ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(Color.RED);
                    getEditableText().setSpan(span, end, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * A bare cursor counts as bold only if the span starts strictly before it. Example: bold 2..5
     * gives false at cursor 2 and true at cursor 5. A selection must lie wholly inside the span.
     * Only the first bold span found is checked.
     */
    private boolean isBoldAtSelection() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start <= end) {
            StyleSpan[] boldSpans = getEditableText().getSpans(start, end, StyleSpan.class);
            if (boldSpans != null && boldSpans.length > 0) {
                for (StyleSpan s : boldSpans) {
                    if (s.getStyle() == Typeface.BOLD) {

                        int spanStart = getEditableText().getSpanStart(s);
                        int spanEnd = getEditableText().getSpanEnd(s);
                        //光标选中字时，跟随字选加粗，显示加粗选中
                        if (start == end) {
                            if (spanStart < start && spanEnd >= end) {
                                return true;
                            }
                        } else {
                            if (spanStart <= start && spanEnd >= end) {
                                return true;
                            }
                        }

                        break;
                    }
                }
            }

        }

        return false;
    }

    /**
     * Same rules as isBoldAtSelection, but only colorSpans[0] is checked, whatever its color.
     */
    private boolean isRedAtSelection() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start <= end) {
            ForegroundColorSpan[] colorSpans = getEditableText().getSpans(start, end, ForegroundColorSpan.class);
            if (colorSpans != null && colorSpans.length > 0) {
                ForegroundColorSpan span = colorSpans[0];
                int spanStart = getEditableText().getSpanStart(span);
                int spanEnd = getEditableText().getSpanEnd(span);
                //光标选中字时，跟随字选红色，显示红色选中
                if (start == end) {
                    if (spanStart < start && spanEnd >= end) {
                        return true;
                    }
                } else {
                    if (spanStart <= start && spanEnd >= end) {
                        return true;
                    }
                }
            }

        }

        return false;
    }

    /**
     * Marks an EditorSpan as selected only when it lies wholly inside the selection.
     */
    private void updateSelectedItemSpans() {
        int start = getSelectionStart();
        int end = getSelectionEnd();

        EditorSpan[] spans = getEditableText().getSpans(0, getEditableText().length(), EditorSpan.class);
        if (spans != null && spans.length > 0) {
            for (EditorSpan i : spans) {
                int spanStart = getEditableText().getSpanStart(i);
                int spanEnd = getEditableText().getSpanEnd(i);
                if (spanStart >= start && spanEnd <= end) {
                    i.setHighlighted(true);
                } else {
                    i.setHighlighted(false);
                }
            }
        }

    }

    /**
     * Reflects either a pending style set at the cursor or the style derived from the last
     * selection change.
     */
    public boolean isCurCursorBold() {
        return ((styleFlags & BOLD_FLAG) > 0);
    }

    public boolean isCurCursorRed() {
        return ((styleFlags & RED_FLAG) > 0);
    }

    public void updateCursor(boolean contract) {
    }

    /**
     * Does nothing without a UI listener. Example: 3 book spans give isLimited true, so the UI can
     * block further book inserts.
     */
    private void updateBookLimit() {
        if (uiUpdateListener != null) {
            BookInsertSource[] bookSpans = getEditableText().getSpans(0, getEditableText().length(), BookInsertSource.class);
            int limit = bookSpans == null ? 0 : bookSpans.length;
            uiUpdateListener.onInsertBookLimitChanged(limit >= MAX_INSERT_BOOK);
        }
    }

    private void updateImgLimit() {
        if (uiUpdateListener != null) {
            EditorImageSpan[] spans = getEditableText().getSpans(0, getEditableText().length(), EditorImageSpan.class);
            int limit = spans == null ? 0 : spans.length;
            uiUpdateListener.onInsertImgLimitChanged(limit >= MAX_INSERT_IMG);
        }
    }


    /**
     * max is the layout height minus the inner visible height. Example: content 300, inner 150
     * gives max 150 and true at scrollY 0. Content 100, inner 150 gives max -50 and false at
     * scrollY 0.
     */
    private boolean isScrollable() {
        Layout layout = getLayout();
        if (layout == null) return false;
        int scrollY = getScrollY();
        int max = layout.getHeight() - (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom());
        if (max == 0) return false;
        return scrollY > 0 || scrollY < max - 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the text can scroll, the parent is asked not to intercept, so drags scroll the
        // editor and not its container.
        if (isScrollable()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Touches that land on an EditorSpan are consumed. A move past the slop cancels the tap on the
     * span, and a tap is handed to the span on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint[0] = x;
                touchDownPoint[1] = y;
                touchMoved = false;

                // On down, a span counts as hit only when the touch is on its close icon.
                touchHitSpan = hitTestSpan(x, y, false);
                if (touchHitSpan) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - touchDownPoint[0];
                int deltaY = y - touchDownPoint[1];
                // Compares squared distances to avoid a square root. Example: a slop of 8 means a
                // squared move above 64.
                if (deltaX * deltaX + deltaY * deltaY > TOUCH_SLOP * TOUCH_SLOP) {
                    touchMoved = true;
                } else if (touchHitSpan) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // After a drag, the release is consumed and super never sees it.
                if (touchMoved) {
                    return true;
                } else if (touchHitSpan) {
                    // If the span does not handle the tap, the release falls through to normal
                    // text handling.
                    if (hitTestSpan(x, y, true)) {
                        return true;
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Turns view coordinates into layout coordinates by removing padding and adding scroll. It
     * then finds the char offset at that point and asks the last EditorSpan covering it either for
     * close-icon hits (down) or to handle the tap (up).
     */
    private boolean hitTestSpan(int x, int y, boolean actionUp) {
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();
        x += getScrollX();
        y += getScrollY();
        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        EditorSpan[] spans = getEditableText().getSpans(off, off, EditorSpan.class);

        if (spans != null && spans.length > 0) {
            EditorSpan lastSpan = spans[spans.length - 1];
            if (actionUp) {
                return lastSpan.handleTap(x, y);
            } else {
                return lastSpan.isOnCloseIcon(x, y);
            }
        }
        return false;
    }


    public void setZyKeyEventListener(ZyKeyEventListener keyEventListener) {
        this.keyEventListener = keyEventListener;
    }

    public interface ZyKeyEventListener {
        void onKeyEvent(KeyEvent event);
    }


    /**
     * Only one watcher is kept; a second call replaces the first.
     */
    public void setZyTextWatcher(ZyTextWatcher textWatcher) {
        this.textChangeListener = textWatcher;
    }

    public interface ZyTextWatcher {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    public void setZyUIUpdateListener(ZyUIUpdateListener uiUpdateListener) {
        this.uiUpdateListener = uiUpdateListener;
    }

    /**
     * onBoldChanged and onRedChanged report the style at each selection change; the limit
     * callbacks get true once a count reaches its maximum.
     */
    public interface ZyUIUpdateListener {
        void onBoldChanged(boolean b);

        void onRedChanged(boolean b);

        void onInsertBookLimitChanged(boolean isLimited);

        void onInsertImgLimitChanged(boolean isLimited);
    }

    public void setZyOnLongClickListener(ZyOnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface ZyOnLongClickListener {
        boolean onLongClick(View v);
    }

    /**
     * The listener sees each key event before the IME but cannot consume it; super always runs
     * afterwards.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (keyEventListener != null) {
            keyEventListener.onKeyEvent(event);
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Style flags and span highlighting are recomputed only when a UI listener is set. A pending
     * style set at the cursor is replaced by what the spans at the new selection show.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (uiUpdateListener != null) {
            updateStyleFlags();
            boolean isBoldSelected = (styleFlags & BOLD_FLAG) > 0;
            boolean isRedSelected = (styleFlags & RED_FLAG) > 0;

            uiUpdateListener.onBoldChanged(isBoldSelected);
            uiUpdateListener.onRedChanged(isRedSelected);
        }

    }

    /**
     * Rebuilds both flags from the spans at the selection and then updates which item spans are
     * highlighted.
     */
    private void updateStyleFlags() {
        if (isBoldAtSelection()) {
            styleFlags |= BOLD_FLAG;
        } else {
            styleFlags &= ~BOLD_FLAG;
        }

        if (isRedAtSelection()) {
            styleFlags |= RED_FLAG;
        } else {
            styleFlags &= ~RED_FLAG;
        }

        updateCursor(true);
        updateSelectedItemSpans();
    }

    /**
     * refreshSpans must run after setText, because spans in the new text have no listeners until
     * then.
     */
    public void setTextFormated(String text) {
        setText(ZyEditorHelper.fromHtml(text));
        refreshSpans();
    }

    public void setTextFormated(ParserResultInfo text) {
        setText(ZyEditorHelper.fromHtml(text));
        refreshSpans();
    }

    /**
     * The key is kept even when no draft loads, so a later saveCache writes under it.
     */
    public void setTextFromCache(int type, String key) {
        cacheKey = key;
        ParserResultInfo text = DraftCache.load(type, key);
        if (text != null) {
            setTextFormated(text);
            mDraftExt = text.draftExt;
        }
    }

    /**
     * Builds a new result from the current text on each call.
     */
    public ParserResultInfo getParserResultInfo() {
        return HtmlConverter.toParserResult(getEditableText());
    }

    public String getTextFormated() {
        return getParserResultInfo().content;
    }

    /**
     * Joins the book ids with commas in getSpans order, e.g. two books give "id1,id2", and skips
     * spans without insert info. With no books it returns an empty string.
     */
    public String getBookIds() {
        StringBuilder ids = new StringBuilder();
        Editable editable = getEditableText();
        BookInsertSource[] bookSpans = editable.getSpans(0, editable.length(), BookInsertSource.class);
        if (bookSpans != null && bookSpans.length > 0) {
            for (BookInsertSource bookSpan : bookSpans) {
                if (bookSpan.getInsertInfo() != null) {
                    if (ids.length() > 0) {
                        ids.append(",");
                    }
                    ids.append(bookSpan.getInsertInfo().bookId);
                }
            }
        }
        return ids.toString();
    }

    /**
     * Stores the current content together with mDraftExt under cacheKey.
     */
    public void saveCache(int type) {
        if (!StringUtil.isEmpty(cacheKey)) {
            ParserResultInfo info = getParserResultInfo();
            info.draftExt = mDraftExt;
            DraftCache.save(type, cacheKey, info);
        }
    }

    /**
     * Clears the key after deleting, so later saveCache calls are skipped until setTextFromCache
     * sets it again.
     */
    public void deleteCache(int type) {
        if (!StringUtil.isEmpty(cacheKey)) {
            DraftCache.delete(type, cacheKey);
            cacheKey = null;
        }
    }

    /**
     * Uses the same weighted measure that MaxLengthFilter enforces.
     */
    public int getLengthFormated() {
        return getLength(getEditableText());
    }

    /**
     * Once set, newlines are blocked in editor actions, typed text and pasted text.
     */
    public void disableKeyEventEnter(){
        enterKeyDisabled = true;
    }
}
