/*
 * Builds, in code, a card that shows one featured comment: a title, a "more" link, an avatar, a
 * nickname, up to two lines of content, a five-star rating row and a time label, all placed by one
 * ConstraintSet. bind copies a CardCircleBean into these views, wires the "more" link and a
 * transparent click area to open the bean's URLs, and rebuilds the stars from its vote. applyTheme
 * switches text colors, avatar opacity and star drawables between day and night. It reads the vote
 * back from the rating row's tag, so stars only follow a theme change after bind has stored one.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.CardCircleBean;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.CircleImageView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

/**
 * All children are created by initViews during construction and their texts start empty, so the
 * card shows no comment until bind is called.
 */
public class ReadPageDetailCommentView extends ConstraintLayout {
    public ReadPageDetailCommentView(@NonNull Context context) {
        this(context, null);
    }

    public ReadPageDetailCommentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so initViews runs exactly once per instance,
     * whichever constructor is used.
     */
    public ReadPageDetailCommentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * References kept from initViews so that bind and applyTheme can update children without
     * looking them up by id.
     */
    private TextView             titleView;
    private TextView             moreView;
    private ImageView            avatarView;
    private TextView             userNameView;
    private TextView             contentView;
    private TextView             timeView;
    private LinearLayout         ratingLayout;
    /**
     * Invisible view stretched over the block from avatar to time; it holds the click that opens
     * the comment itself.
     */
    private View                 clickArea;

    /**
     * 创建单个星级ImageView
     *
     * @param isSelected  是否选中状态
     * @param needMargin  是否需要右边距（除最后一个星级外都需要）
     * @return            构建好的ImageView
     */
    private View createStarView(boolean isSelected, boolean needMargin) {
        ImageView star = new ImageView(getContext());
        star.setScaleType(ImageView.ScaleType.FIT_XY);

        // The drawable comes from the global night flag at creation time; a later theme change
        // reaches existing stars through updateStars, not through this method.
        if (PluginRely.getEnableNight()) {
            star.setImageResource(isSelected ? R.drawable.ic_page_detail_star_checked_night : R.drawable.ic_page_detail_star_unchecked_night);
        } else {
            star.setImageResource(isSelected ? R.drawable.ic_page_detail_star_checked : R.drawable.ic_page_detail_star_unchecked);
        }

        // Each star is a fixed 9.83 x 9.44 dp with a 6.17 dp gap after it; bind gives the gap to
        // the first four of five, so the row is five stars plus four gaps wide.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(Util.dipToPixel2(9.83f), Util.dipToPixel2(9.44f));
        lp.rightMargin = needMargin ? Util.dipToPixel2(6.17f) : 0;
        star.setLayoutParams(lp);

        return star;
    }

    /**
     * Each child gets an id before it is added, because the ConstraintSet below addresses children
     * only by id; every view starts with WRAP_CONTENT or fixed params and takes its position from
     * that set.
     */
    private void initViews() {
        TextView title = new TextView(getContext());
        title.setId(R.id.id_title);
        title.getPaint().setFakeBoldText(true);
        title.setIncludeFontPadding(false);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText("热评");
        title.setTextColor(0xFF333333);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = title;

        TextView more = new TextView(getContext());
        more.setId(R.id.tv_more_layout);
        more.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        more.setText("更多书评");
        more.setIncludeFontPadding(false);
        more.setTextColor(0x80333333);
        addView(more, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        more.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, PluginRely.getDrawable(R.drawable.icon_page_detail_more), null);
        moreView = more;

        // Added with 0 x 0 params: in a ConstraintLayout a zero size with both sides constrained
        // means "match constraints", so the connections below stretch it across the full width and
        // from the avatar top to the time bottom. It is added before the avatar and the texts, so
        // it is drawn beneath them.
        View clickArea = new View(getContext());
        clickArea.setId(R.id.id_click_area);
        addView(clickArea, new LayoutParams(0, 0));
        this.clickArea = clickArea;

        ImageView avatar = new CircleImageView(getContext());
        avatar.setId(R.id.id_avatar);
        addView(avatar, new LayoutParams(Util.dipToPixel2(16), Util.dipToPixel2(16)));
        avatarView = avatar;

        TextView userName = new TextView(getContext());
        userName.setId(R.id.id_user_name);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        userName.setText("");
        userName.setTextColor(0x80333333);
        userName.setMaxLines(1);
        userName.setSingleLine();
        userName.setEllipsize(TextUtils.TruncateAt.END);
        addView(userName, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        userNameView = userName;

        TextView content = new TextView(getContext());
        content.setId(R.id.comment_content_tv);
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        content.setTextColor(0xBF333333);
        content.setMaxLines(2);
        content.setEllipsize(TextUtils.TruncateAt.END);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.contentView = content;

        LinearLayout rating = new LinearLayout(getContext());
        rating.setId(R.id.id_rating);
        rating.setOrientation(LinearLayout.HORIZONTAL);
        addView(rating, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ratingLayout = rating;

        TextView time = new TextView(getContext());
        time.setId(R.id.id_time);
        time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        time.setText("");
        time.setTextColor(0x80333333);
        time.setMaxLines(1);
        time.setSingleLine();
        time.setIncludeFontPadding(false);
        time.setEllipsize(TextUtils.TruncateAt.END);
        addView(time, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.timeView = time;

        // clone must run after every addView, because it only copies children that are already
        // present and needs each of them to have an id; applyTo then writes the connections back
        // into their LayoutParams.
        ConstraintSet set = new ConstraintSet();
        set.clone(this);

        set.connect(R.id.id_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.id_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        set.connect(R.id.tv_more_layout, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.tv_more_layout, ConstraintSet.TOP, R.id.id_title, ConstraintSet.TOP);

        set.connect(R.id.id_avatar, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        // The avatar sits 14 dp under the title, and the nickname is centered on it vertically by
        // tying the nickname's top and bottom to the avatar's.
        set.connect(R.id.id_avatar, ConstraintSet.TOP, R.id.id_title, ConstraintSet.BOTTOM, Util.dipToPixel2(14));

        set.connect(R.id.id_user_name, ConstraintSet.TOP, R.id.id_avatar, ConstraintSet.TOP);
        set.connect(R.id.id_user_name, ConstraintSet.BOTTOM, R.id.id_avatar, ConstraintSet.BOTTOM);
        set.connect(R.id.id_user_name, ConstraintSet.START, R.id.id_avatar, ConstraintSet.END, Util.dipToPixel2(8));

        set.connect(R.id.comment_content_tv, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.comment_content_tv, ConstraintSet.TOP, R.id.id_avatar, ConstraintSet.BOTTOM, Util.dipToPixel2(8));

        // Time and rating form one row 6 dp under the content. The rating starts at the parent
        // edge, the time follows 9.09 dp after the rating's end, and the rating is centered on the
        // time through its top and bottom.
        set.connect(R.id.id_time, ConstraintSet.START, R.id.id_rating, ConstraintSet.END, Util.dipToPixel2(9.09f));
        set.connect(R.id.id_time, ConstraintSet.TOP, R.id.comment_content_tv, ConstraintSet.BOTTOM, Util.dipToPixel2(6));

        set.connect(R.id.id_rating, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.id_rating, ConstraintSet.BOTTOM, R.id.id_time, ConstraintSet.BOTTOM);
        set.connect(R.id.id_rating, ConstraintSet.TOP, R.id.id_time, ConstraintSet.TOP);

        set.connect(R.id.id_click_area, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.id_click_area, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.id_click_area, ConstraintSet.TOP, R.id.id_avatar, ConstraintSet.TOP);
        set.connect(R.id.id_click_area, ConstraintSet.BOTTOM, R.id.id_time, ConstraintSet.BOTTOM);

        set.applyTo(this);
        // Applied once at construction so the colors match the current night mode; the rating row
        // is still empty here, so updateStars changes nothing yet.
        applyTheme(PluginRely.getEnableNight());
    }

    /**
     * Recolors the existing stars in place instead of rebuilding them. It acts only when the row
     * is visible and its tag is a Float, the value that bind stores from card.vote. Star i is
     * checked when the vote exceeds i, so a vote of 3.5 checks indices 0 to 3 and leaves index 4
     * empty.
     */
    private void updateStars(boolean enableNight) {
        if (ratingLayout == null) {
            return;
        }
        if (ratingLayout.getVisibility() == VISIBLE) {
            Object tag = ratingLayout.getTag();
            if (tag != null && tag instanceof Float) {
                for (int i = 0; i < ratingLayout.getChildCount(); i++) {
                    View child = ratingLayout.getChildAt(i);
                    if (child instanceof ImageView) {
                        boolean checked = (float) tag > i;
                        if (enableNight) {
                            ((ImageView) child).setImageResource(checked ? R.drawable.ic_page_detail_star_checked_night: R.drawable.ic_page_detail_star_unchecked_night);
                        } else {
                            ((ImageView) child).setImageResource(checked ? R.drawable.ic_page_detail_star_checked : R.drawable.ic_page_detail_star_unchecked);
                        }
                    }
                }
            }
        }
    }
    /**
     * A null card leaves the previous content and listeners in place. Each call replaces both
     * click listeners, and those listeners capture this card, so the most recently bound card is
     * the one that opens.
     */
    public void bind(CardCircleBean card) {
        if (card == null) {
            return;
        }
        userNameView.setText(card.nick);
        // The comment body is converted from HTML by the editor helper before it is shown, not set
        // as raw text.
        contentView.setText(ZyEditorHelper.fromHtml(card.content));
        timeView.setText(card.ts);
        PluginRely.loadImage(avatarView, card.avatar, 0, 0, Bitmap.Config.ARGB_8888);
        moreView.setOnClickListener(v -> {
            if (card == null || card.circleInfo == null) {
                return;
            }

            // Navigation happens only when a current activity exists and is neither finishing nor
            // destroyed; otherwise the tap is ignored.
            Activity activity = PluginRely.getCurrActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                PluginRely.startActivityOrFragmentForResult(activity, card.circleInfo.url, null, -1, true);
            }
        });

        clickArea.setOnClickListener(v -> {
            if (card == null) {
                return;
            }
            Activity activity = PluginRely.getCurrActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                PluginRely.startActivityOrFragmentForResult(activity, card.url, null, -1, true);
            }
        });

        // Old stars are removed first so that repeated binds don't add more, and the vote is
        // stored in the tag for updateStars. For example, a vote of 3 checks indices 0, 1 and 2 (3
        // > i) and leaves 3 and 4 unchecked; only indices 0 to 3 get the right margin.
        ratingLayout.removeAllViews();
        ratingLayout.setTag(card.vote);
        for (int i = 0; i < 5; i++) {
            boolean checked = card.vote > i;
            boolean needMargin = i < 4;
            ratingLayout.addView(createStarView(checked, needMargin));
        }
    }

    /**
     * Night mode keeps the same alpha bytes as day mode (0xFF for the title, 0x80 for secondary
     * text, 0xBF for content) but swaps the base gray from 333333 to 8D8D8D. It also dims the
     * avatar to 55% opacity and swaps the arrow icon on the "more" text; day mode restores full
     * opacity.
     */
    public void applyTheme(boolean isDark) {
        if (isDark) {
            avatarView.setAlpha(0.55f);
            titleView.setTextColor(0xFF8D8D8D);
            moreView.setTextColor(0x808D8D8D);
            Drawable drawable = PluginRely.getDrawable(R.drawable.icon_page_detail_more_night);
            moreView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
            userNameView.setTextColor(0x808D8D8D);
            contentView.setTextColor(0xBF8D8D8D);
            timeView.setTextColor(0x808D8D8D);
        } else {
            avatarView.setAlpha(1.0f);
            titleView.setTextColor(0xFF333333);
            moreView.setTextColor(0x80333333);
            Drawable drawable = PluginRely.getDrawable(R.drawable.icon_page_detail_more);
            moreView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
            userNameView.setTextColor(0x80333333);
            contentView.setTextColor(0xBF333333);
            timeView.setTextColor(0x80333333);
        }
        // Stars are refreshed last from the stored vote, using the flag passed in rather than the
        // global night setting.
        updateStars(isDark);
    }
}
