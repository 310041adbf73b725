/*
 * One book row in a video's recommended-book list, laid out with ConstraintLayout. The cover sits
 * at left with a tag badge over its top-left corner. The name is at top with the add button to its
 * right, a two-line description sits below, and an author/word-count line is aligned to the
 * cover's bottom. bindItem() stores the video id and book item in fields that both click handlers
 * read, and sets the add button's enabled state and label from whether the book is already on the
 * shelf. Tapping the row opens the book's read URL. Tapping the add button disables it and
 * requests the shelf add. Both taps then send a click_Item analytics event with video_id and
 * item_id. Both handlers return early on a rapid repeated tap or before bindItem() has run.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookshelfDrawables;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.quitread.RatioCoverView;
import com.torbedor.iReader.ui.window.WindowVideoRecBookList;

import org.json.JSONObject;

/**
 * 视频推书书单中的单本书条目，可打开书籍或加入书架
 */
public class VideoRecBookLayout extends ConstraintLayout {

    /**
     * Set only by bindItem(). A null value means no book is bound yet, and both click handlers
     * then do nothing but record the tap.
     */
    private WindowVideoRecBookList.RecBookItem recBookItem;
    private int videoId;
    private TextView nameView;
    private TextView descView;
    private TextView infoView;
    private TextView tagView;
    private TextView addButton;
    private RatioCoverView coverView;

    public VideoRecBookLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int dip2 = Util.dipToPixel(context, 2f);
        int dip6 = Util.dipToPixel(context, 6f);
        int dip7 = Util.dipToPixel(context, 7f);
        int dip8 = Util.dipToPixel(context, 8f);
        int dip10 = Util.dipToPixel(context, 10f);
        int dip11 = Util.dipToPixel(context, 11f);
        int dip12 = Util.dipToPixel(context, 12f);
        int dip20 = Util.dipToPixel(context, 20f);
        int dip24 = Util.dipToPixel(context, 24f);
        // The button is 68x24 dp and the cover 78x104 dp. Only the widths are converted in these
        // two variables; the heights come from dip24 and dip104.
        int dip68x24 = Util.dipToPixel(context, 68f);
        int dip78x104 = Util.dipToPixel(context, 78f);
        int dip104 = Util.dipToPixel(context, 104f);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Every return path still calls trackViewOnClick, so the auto-track helper records
                // each tap exactly once, whether or not it is acted on.
                if (PluginRely.inQuickClick()){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (recBookItem == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The book opens only when a current activity exists. The analytics event below is
                // sent either way.
                if (APP.getCurrActivity() != null) {
                    com.torbedor.iReader.Entrance.BookOpener.openReadUrl(recBookItem.url, null);
                }
                // JSONObject.put can throw a checked JSONException. Catching it means a failure to
                // build the event never breaks the tap, and the error is only logged.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("page", "视频推书书单页");
                    jsonObject.put("block", "item");
                    jsonObject.put("position", "视频推书书单");
                    jsonObject.put("content", "视频事件");
                    jsonObject.put("video_id", videoId);
                    jsonObject.put("item_id", recBookItem.id);
                    MineRely.sensorsTrack("click_Item", jsonObject);
                } catch (Exception e) {
                    LOG.e(e);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        RatioCoverView coverView = new RatioCoverView(context);
        final int coverIvId = R.id.book_cover_iv;
        // Ids are required because ConstraintLayout constraints refer to sibling views by id.
        coverView.setId(coverIvId);
        coverView.setCornerRadius(dip6);
        coverView.setDefaultCover(APP.getResources().getDrawable(R.drawable.ic_read_end_default_cover));
        LayoutParams layoutParams = new LayoutParams(dip78x104, dip104);
        // The cover is tied to the parent's start, top and bottom, so it is centred vertically
        // between its 8 dp top and bottom margins.
        layoutParams.startToStart = LayoutParams.PARENT_ID;
        layoutParams.topToTop = LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        layoutParams.leftMargin = dip20;
        layoutParams.topMargin = dip8;
        layoutParams.bottomMargin = dip8;
        addView(coverView, layoutParams);
        this.coverView = coverView;

        TextView tagView = new TextView(context);
        final int tagId = R.id.tag_tv;
        tagView.setId(tagId);
        tagView.setTextColor(Color.WHITE);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tagView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, new float[]{dip6, dip6, 0, 0, dip6, dip6, 0, 0}, 0xFF2645FF));
        tagView.setPadding(dip6, dip2, dip6, dip2);
        tagView.setIncludeFontPadding(false);
        LayoutParams tagLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Tying the tag's start and top to the cover's start and top places the badge over the
        // cover's top-left corner.
        tagLayoutParams.startToStart = coverIvId;
        tagLayoutParams.topToTop = coverIvId;
        addView(tagView, tagLayoutParams);
        this.tagView = tagView;


        TextView nameView = new TextView(context);
        final int nameId = R.id.book_name_tv;
        nameView.setId(nameId);
        nameView.setTextColor(0xFF333333);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setIncludeFontPadding(false);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.getPaint().setFakeBoldText(true);
        // Zero width means the name stretches between the cover's end and the add button's start,
        // and it ellipsizes at one line.
        LayoutParams nameLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        nameLayoutParams.startToEnd = coverIvId;
        nameLayoutParams.topToTop = coverIvId;
        final int addButtonId = R.id.add;
        // The add button's id is used before that view is added. ConstraintLayout resolves ids at
        // layout time, so this forward reference works.
        nameLayoutParams.endToStart = addButtonId;
        nameLayoutParams.leftMargin = dip10;
        nameLayoutParams.topMargin = dip7;
        addView(nameView, nameLayoutParams);
        this.nameView = nameView;

        TextView addButton = new TextView(context);
        addButton.setId(addButtonId);
        // The first matching state set wins: enabled text is dark, and the empty set catches every
        // other case with light grey. The background list below pairs enabled and not-enabled
        // shapes the same way.
        addButton.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{
                        0xFF333333,
                        0xFFD8D8D8
                }
        ));
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, BookshelfDrawables.createRoundRect(dip12, 0xFFF2F2F2));
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, BookshelfDrawables.createRoundRect(dip12, 0xFFF4F4F4));
        addButton.setBackgroundDrawable(stateListDrawable);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        addButton.setIncludeFontPadding(false);
        addButton.getPaint().setFakeBoldText(true);
        addButton.setGravity(Gravity.CENTER);
        // Enabled by default. bindItem() sets the real state for each book.
        addButton.setEnabled(true);
        LayoutParams addParams = new LayoutParams(dip68x24, dip24);
        addParams.startToEnd = nameId;
        addParams.topToTop = nameId;
        // The name points to the button and the button points back to the name, forming a chain,
        // while the button is pinned to the parent's end 20 dp in. The zero-width name takes
        // whatever space is left.
        addParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        addParams.bottomToBottom = nameId;
        addParams.leftMargin = dip10;
        addParams.rightMargin = dip20;
        addView(addButton, addParams);
        this.addButton = addButton;
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (PluginRely.inQuickClick()){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (recBookItem == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Disabling at once blocks a second add from this row and switches the text and
                // background to their disabled colours. A later bindItem() call replaces the label
                // with the one matching shelf membership.
                addButton.setText("下载中");
                addButton.setEnabled(false);
                PluginRely.addToBookShelf(recBookItem.id);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("page", "视频推书书单页");
                    jsonObject.put("block", "item");
                    jsonObject.put("position", "视频推书书单");
                    jsonObject.put("button", "加入书架");
                    jsonObject.put("content", "视频事件");
                    jsonObject.put("video_id", videoId);
                    jsonObject.put("item_id", recBookItem.id);
                    MineRely.sensorsTrack("click_Item", jsonObject);
                } catch (Exception e) {
                    LOG.e(e);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        TextView descView = new TextView(context);
        final int descId = R.id.book_desc;
        descView.setId(descId);
        descView.setTextColor(0xFF666666);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        descView.setIncludeFontPadding(false);
        descView.setLineSpacing(0, 1.2f);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width between the name's start and the button's end lets the description span under
        // both.
        LayoutParams descLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        descLayoutParams.startToStart = nameId;
        descLayoutParams.topToBottom = nameId;
        descLayoutParams.endToEnd = addButtonId;
        descLayoutParams.topMargin = dip11;
        addView(descView, descLayoutParams);
        this.descView = descView;

        TextView infoView = new TextView(context);
        infoView.setId(tagId);
        infoView.setTextColor(0xFF999999);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        infoView.setIncludeFontPadding(false);
        infoView.setMaxLines(1);
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams infoLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        infoLayoutParams.startToStart = descId;
        infoLayoutParams.endToEnd = descId;
        // The info line is tied to the cover's bottom with a 7 dp margin, matching the name's 7 dp
        // top margin.
        infoLayoutParams.bottomToBottom = coverIvId;
        infoLayoutParams.bottomMargin = dip7;
        addView(infoView, infoLayoutParams);
        this.infoView = infoView;
    }


    /**
     * Overwrites every field and view, so the same row can be rebound to another book. recBookItem
     * must not be null here, because its fields are read at once.
     */
    public void bindItem(int videoId, WindowVideoRecBookList.RecBookItem recBookItem) {
        this.videoId = videoId;
        this.recBookItem = recBookItem;
        Util.setCover(coverView, recBookItem.pic);
        nameView.setText(recBookItem.name);
        descView.setText(recBookItem.desc);
        // %s prints any value through String.valueOf, so a null author or word count appears as
        // "null". Author "A" and word count 100 give "A・100".
        infoView.setText(String.format("%s\u30fb%s", recBookItem.author, recBookItem.wordCount));
        tagView.setText(recBookItem.tag);
        // The badge is hidden when the tag is null or empty.
        tagView.setVisibility(TextUtils.isEmpty(recBookItem.tag) ? GONE : VISIBLE);
        // A book already on the shelf gets a disabled button labelled as added. Otherwise the
        // button is re-enabled with the add label, undoing any disabled state from an earlier
        // binding.
        if (PluginRely.isExistInBookshelf(recBookItem.id)) {
            addButton.setEnabled(false);
            addButton.setText("已加入");
        } else {
            addButton.setEnabled(true);
            addButton.setText("加入书架");
        }
    }
}
