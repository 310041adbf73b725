/*
 * Builds a bookshelf list row in code: a tip line on top, a row with a cover, a three-line text
 * column and a reminder switch, and a thin divider below. Each bind call fills these views from a
 * BookshelfEntry and starts a cover load through the reused imageTarget, which pushes the bitmap
 * into the cover. The progress line is built from the read record, the chapter count, the
 * completion flag and the update time. Row clicks and switch changes go to the two listeners,
 * which are read when each event fires, so they can be set before or after bind; a null listener
 * is skipped.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.item.BookshelfEntry;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

public class BookshelfItemView extends LinearLayout {
    private LinearLayout    contentLayout;

    private MultiShapeView  coverView;
    private LinearLayout    textLayout;
    private TextView        nameView;
    private TextView        subtitleView;
    private TextView        progressView;
    private SwitchCompat    switchView;
    private TextView        tipView;

    /**
     * Both listeners start null and are set only through the setters below, so a row without them
     * still lays out and toggles.
     */
    private LayoutClickListener layoutClickListener;
    private SwitchChangeListener switchListener;

    /**
     * Created once in init and reused by every bind, so each cover load goes into the same target.
     */
    private ZyImageTargetView imageTarget;

    public BookshelfItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // All sizes are converted from dp once here; the fractional values give a 0.67dp divider
        // and an 11.33dp top padding for the tip.
        int lineHeight = Util.dipToPixel(context, 0.67f);
        int padding3 = Util.dipToPixel(getResources(), 3);
        int margin4 = Util.dipToPixel(getResources(), 4);
        int margin6 = Util.dipToPixel(getResources(), 6);
        int margin8 = Util.dipToPixel(getResources(), 8);
        int padding10 = Util.dipToPixel(getResources(), 10);
        int padding11 = Util.dipToPixel(context, 11.33f);
        int padding20 = Util.dipToPixel(getResources(), 20);
        int cover_w = Util.dipToPixel(getResources(), 45);
        int cover_h = Util.dipToPixel(getResources(), 60);
        int lineMargin = Util.dipToPixel(getResources(), 85);
        setOrientation(LinearLayout.VERTICAL);
        // The row fills its parent's width and wraps its height, matching how the tip and content
        // rows below are sized.
        ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(linearLayoutParams);

        TextView tipView = new TextView(context);
        tipView.setText("开启后可及时获取连载书最新更新消息哟～");
        tipView.setTextColor(0xff999999);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tipView.setPadding(padding20, padding11, padding20, margin8);
        tipView.setCompoundDrawablePadding(margin6);
        tipView.setCompoundDrawablesWithIntrinsicBounds(
                PluginRely.getDrawable(R.drawable.ic_smile2), null, null, null);
        LinearLayout.LayoutParams tipParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The tip is the first child, so it sits above the content row; bind shows it only when
        // the entry's showTip flag is set.
        addView(tipView, tipParams);
        this.tipView = tipView;

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setPadding(padding20, padding10, padding20, padding10);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentLayout, layoutParams);
        this.contentLayout = contentLayout;

        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A click inside the quick-click window is still tracked but never reaches
                // layoutClickListener, so fast double taps fire the row action once.
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (layoutClickListener != null) {
                    layoutClickListener.onLayoutClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        MultiShapeView coverView = new MultiShapeView(context);
        coverView.setShape(1);
        coverView.setRadius(padding3);
        coverView.setImageDefault(VolleyLoader.getInstance().get(context, R.drawable.cover_default_shelf));
        // The cover is fixed at 45 by 60 dp; the text column below uses the same 60dp height so
        // both line up.
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(cover_w, cover_h);
        contentLayout.addView(coverView, coverParams);
        this.coverView = coverView;

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(padding20, padding3, padding20, padding3);
        // Width 0 with weight 1 makes the text column take all space left between the cover and
        // the switch, so long names ellipsize instead of pushing the switch off screen.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, cover_h, 1);
        contentLayout.addView(textLayout, textParams);
        this.textLayout = textLayout;

        TextView nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setTextColor(0xff333333);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.getPaint().setFakeBoldText(true);
        nameView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams nameParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLayout.addView(nameView, nameParams);
        this.nameView = nameView;

        TextView subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        subtitleView.setTextColor(0xff999999);
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams subtitleParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = margin4;
        textLayout.addView(subtitleView, subtitleParams);
        this.subtitleView = subtitleView;

        TextView progressView = new TextView(context);
        progressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        progressView.setTextColor(0xff999999);
        progressView.setMaxLines(1);
        progressView.setEllipsize(TextUtils.TruncateAt.END);
        progressView.setIncludeFontPadding(false);
        // With MATCH_PARENT height and bottom gravity, the progress line fills what the name and
        // subtitle leave of the 60dp column and draws its text at the bottom, level with the
        // cover's lower edge.
        progressView.setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams progressParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textLayout.addView(progressView, progressParams);
        this.progressView = progressView;

        // SwitchCompat consults isLaidOut when setChecked runs to choose between animating the
        // thumb and jumping it; reporting false until the first layout makes the state set by the
        // first bind appear without an animation.
        SwitchCompat switchView = new SwitchCompat(context) {
            private boolean laidOut;

            // 首次 layout 之前返回 false
            @Override
            public boolean isLaidOut() {
                return laidOut;
            }

            @Override
            public void layout(int l, int t, int r, int b) {
                // The flag is set after the super call and is never cleared, so from the first
                // layout on every change animates.
                super.layout(l, t, r, b);
                laidOut = true;
            }
        };
        switchView.setFocusable(false);
        switchView.setThumbResource(R.drawable.switch_thum);
        switchView.setTrackResource(R.drawable.switch_track);
        switchView.setBackgroundColor(Color.TRANSPARENT);
        switchView.setPadding(0, 0, 0, 0);
        switchView.setChecked(false);

        LinearLayout.LayoutParams switchParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchParams.gravity = Gravity.CENTER_VERTICAL;
        contentLayout.addView(switchView, switchParams);
        this.switchView = switchView;

        // This fires for user toggles and also when setChecked from bind or setSwitchChecked flips
        // the state, so switchListener can be called while a row is being bound.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switchListener != null) {
                    switchListener.onSwitchChanged(isChecked);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

        View line = new View(context);
        line.setBackgroundColor(0xfff2f2f2);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
        // The 85dp left margin equals the 20dp row padding plus the 45dp cover plus the 20dp text
        // padding, so the divider starts under the text column; the right margin matches the row's
        // 20dp right padding.
        lineParams.leftMargin = lineMargin;
        lineParams.rightMargin = padding20;
        addView(line, lineParams);

        imageTarget = new ZyImageTargetView(context) {
            @Override
            public void setImageBitmap(Bitmap bitmap, String path, boolean isDrawDefault) {
                coverView.setImageBitmap(bitmap, !isDrawDefault);
            }
        };
    }

    public void bind(BookshelfEntry entry) {
        // GONE, not INVISIBLE, so rows without the tip take no space for it.
        tipView.setVisibility(entry.showTip ? VISIBLE : GONE);
        // The cover is reset before the new load starts, so a reused row goes through resetCover
        // before the new bitmap arrives.
        coverView.resetCover();
        PluginRely.loadImage(imageTarget, entry.getCoverUrl(), 0, 0, Bitmap.Config.ARGB_8888);
        nameView.setText(entry.getBookName());
        subtitleView.setText(entry.getSubtitle());

        StringBuilder builder = new StringBuilder();
        // Three cases: no record or chapter index 0 gives the not-started text; index equal to
        // chapter count gives a finished text; any other index gives the unread count.
        if (entry.getReadRecord() != null && entry.getReadRecord().getChapterIndex() > 0) {
            if (entry.getReadRecord().getChapterIndex() == entry.getChapterCount()) {
                // Only a completeStatus of exactly "Y" picks the fully-finished text; null or any
                // other value picks the caught-up-with-latest text.
                if (TextUtils.equals(entry.getCompleteStatus(), "Y")) {
                    builder.append("已读完");
                } else {
                    builder.append("已读完最新章节");
                }
            } else {
                // Unread count is chapterCount minus the read chapter index, e.g. 10 chapters with
                // index 3 gives "7章未读".
                builder.append(entry.getChapterCount() - entry.getReadRecord().getChapterIndex());
                builder.append("章未读");
            }
        } else {
            builder.append("未开始阅读");
        }

        // The update time is appended only when non-empty, after a separator, e.g. "7章未读" followed
        // by the separator, label and time string.
        if (!TextUtils.isEmpty(entry.getUpdateTime())) {
            builder.append("・最近更新时间：");
            builder.append(entry.getUpdateTime());
        }

        progressView.setText(builder.toString());
        // Only remindStatus 1 turns the switch on; any other value turns it off.
        setSwitchChecked(entry.remindStatus);
    }

    public void setSwitchChecked(int checked) {
        // Called from outside bind too; when it flips the state, the change also reaches
        // switchListener through the listener set in init.
        switchView.setChecked(checked == 1);
    }

    public void setOnLayoutClickListener(LayoutClickListener listener) {
        layoutClickListener = listener;
    }

    public void setOnSwitchChangeListener(SwitchChangeListener listener) {
        switchListener = listener;
    }

    /**
     * Receives clicks on the content row (cover, text and the space around them), not on the tip
     * or the divider.
     */
    public interface LayoutClickListener {
        void onLayoutClick();
    }

    /**
     * Gets the new checked state after each change, whether the user or code caused it.
     */
    public interface SwitchChangeListener {
        void onSwitchChanged(boolean checked);
    }
}
