package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * One note card of the cloud note list, built in code: the chapter name, the quoted book text
 * (in its block, with the spread icon), the reader's remark (in its block, with its spread icon),
 * and a bottom row with the time, the idea mark and the delete, edit and share buttons. The
 * adapter finds the parts by their ids and fills them.
 */
public class TopicReplyLinearLayout extends LinearLayout {

    public TopicReplyLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public TopicReplyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int padding = Util.dipToPixel(context, 20);
        setPadding(padding, Util.dipToPixel(context, 12), padding, Util.dipToPixel(context, 12));

        TextView chapterName = text(context, R.id.id_card_chapter_name, 12, 0xFF999999);
        addView(chapterName, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The quoted text's block stands in a RelativeLayout: the adapter sets its top margin
        // through RelativeLayout.LayoutParams.
        RelativeLayout originHolder = new RelativeLayout(context);
        BookNoteFrameLayout origin = new BookNoteFrameLayout(context);
        origin.setId(R.id.id_card_note_origin_container);
        origin.addView(text(context, R.id.id_card_note_summary, 14, 0xFF666666));
        ImageView originDesc = new ImageView(context);
        originDesc.setId(R.id.id_card_note_origin_desc_iv);
        origin.addView(originDesc, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM));
        originHolder.addView(origin, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(originHolder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The remark's block takes LinearLayout.LayoutParams (the adapter sets its bottom margin).
        BookNoteFrameLayout remark = new BookNoteFrameLayout(context);
        remark.setId(R.id.id_card_note_remark_container);
        remark.addView(text(context, R.id.id_card_note_content, 15, 0xFF222222));
        ImageView remarkDesc = new ImageView(context);
        remarkDesc.setId(R.id.id_card_note_desc_iv);
        remark.addView(remarkDesc, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM));
        LayoutParams remarkParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        remarkParams.topMargin = Util.dipToPixel(context, 8);
        addView(remark, remarkParams);

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.addView(text(context, R.id.id_card_note_time, 12, 0xFF999999),
                new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        int icon = Util.dipToPixel(context, 24);
        bottom.addView(icon(context, R.id.id_book_idea), new LayoutParams(icon, icon));
        bottom.addView(icon(context, R.id.id_card_topic_del), new LayoutParams(icon, icon));
        bottom.addView(icon(context, R.id.id_card_topic_edit), new LayoutParams(icon, icon));
        bottom.addView(icon(context, R.id.id_card_topic_share), new LayoutParams(icon, icon));
        LayoutParams bottomParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.topMargin = Util.dipToPixel(context, 8);
        addView(bottom, bottomParams);
    }

    private static TextView text(Context context, int id, int sizeDp, int color) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(color);
        return view;
    }

    private static ImageView icon(Context context, int id) {
        ImageView view = new ImageView(context);
        view.setId(id);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return view;
    }
}
