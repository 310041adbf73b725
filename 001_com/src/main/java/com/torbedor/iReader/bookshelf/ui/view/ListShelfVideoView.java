/*
 * Builds in code a fixed-height list row: a cover image on the left with a title, a number and a
 * unit laid over it, and a name line and an activity line to its right. initViews creates the six
 * child views once and keeps them in fields, and the setters only change their text. setType and
 * setVideoEnabled together choose the cover drawable, whether the unit shows, and the colors of
 * the two right-hand lines. setVideoEnabled reapplies the last stored type, so the two calls can
 * come in either order.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.bookshelf.ui.BookshelfLayout;
import com.torbedor.iReader.bookshelf.ui.RecyclerBookImageView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class ListShelfVideoView extends ConstraintLayout {

    /**
     * Values for setType. DEFAULT and DOUBLE share one drawable pair and differ only in whether
     * the unit shows.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_DOUBLE = 2;

    private ImageView coverImage;
    private TextView  coverTitle;
    private TextView  coverNum;
    private TextView  coinUnit;
    private TextView  bookNameView;
    private TextView  activityView;
    /**
     * Cover size read in initViews. resetImageSize acts only if either value is zero or negative.
     */
    private int       imageWidth;
    private int       imageHeight;

    /**
     * -1 matches none of the TYPE constants. Until setType gets one of them, setVideoEnabled
     * changes only the text colors.
     */
    private int     type    = -1;
    private boolean enabled = true;

    public ListShelfVideoView(Context context) {
        this(context, null);
    }

    public ListShelfVideoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListShelfVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // -1 is MATCH_PARENT, so the row is full width and 104dp tall.
        setLayoutParams(new ViewGroup.LayoutParams(-1, Util.dipToPixel2(104)));

        // Copied from static fields of RecyclerBookImageView at construction, so a later change to
        // those fields is not picked up here.
        imageWidth = RecyclerBookImageView.coverWidth;
        imageHeight = RecyclerBookImageView.coverHeight;

        // cover image
        ImageView imageView = new ImageView(getContext());
        imageView.setId(R.id.cover_iv);
        // Pinned to the parent's left edge. Constraining both top and bottom to the parent centers
        // the cover vertically in the 104dp row.
        ConstraintLayout.LayoutParams layoutParams = new LayoutParams(imageWidth, imageHeight);
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        imageView.setLayoutParams(layoutParams);
        addView(imageView);
        coverImage = imageView;
        // cover title
        TextView titleView = new TextView(getContext());
        titleView.setId(R.id.cover_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        titleView.setTextColor(0xfffffbe5);
        titleView.setSingleLine(true);
        // Like the number below, the title drops the font's extra top and bottom padding, so the
        // stacked pair sits tightly together.
        titleView.setIncludeFontPadding(false);
        titleView.setText("最高可得");
        LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams3.topToTop = coverImage.getId();
        layoutParams3.leftToLeft = coverImage.getId();
        layoutParams3.rightToRight = coverImage.getId();
        // cover_num is referenced before that view exists. ConstraintLayout resolves ids when it
        // lays out, so this forward reference works once the view is added.
        layoutParams3.bottomToTop = R.id.cover_num;
        // will make title located in the center of two children views
        layoutParams3.verticalChainStyle = LayoutParams.CHAIN_PACKED;
        // In a packed chain, bias 0.25 puts a quarter of the free height above the
        // title-and-number group and three quarters below it, so the pair sits high on the cover.
        layoutParams3.verticalBias = 0.25f;
        titleView.setLayoutParams(layoutParams3);
        addView(titleView);
        coverTitle = titleView;
        // cover count num
        TextView numView = new TextView(getContext());
        numView.setId(R.id.cover_num);
        numView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        numView.setTextColor(0xfffffbe5);
        // disable the top and bottom padding
        numView.setIncludeFontPadding(false);
        numView.setSingleLine(true);
        // Fake bold draws a heavier stroke with the current typeface instead of switching to a
        // bold typeface.
        numView.getPaint().setFakeBoldText(true);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.leftToLeft = coverImage.getId();
        // Together with the unit's leftToRight and rightToRight constraints, this forms a
        // horizontal chain across the cover, so the number and unit are centered as one block.
        layoutParams2.rightToLeft = R.id.cover_unit;
        layoutParams2.topToBottom = coverTitle.getId();
        layoutParams2.bottomToBottom = coverImage.getId();
        layoutParams2.topMargin = Util.dipToPixel2(2);
        // will make num located in the center of two children views
        layoutParams2.horizontalChainStyle = LayoutParams.CHAIN_PACKED;
        numView.setLayoutParams(layoutParams2);
        addView(numView);
        coverNum = numView;
        // 金币
        TextView unitView = new TextView(getContext());
        unitView.setId(R.id.cover_unit);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        unitView.setTextColor(0xfffffbe5);
        unitView.setSingleLine(true);
        unitView.setText("金币");
        LayoutParams layoutParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams4.leftToRight = coverNum.getId();
        layoutParams4.rightToRight = coverImage.getId();
        // Baseline alignment keeps the 8dp unit on the same text line as the larger number instead
        // of centering it vertically.
        layoutParams4.baselineToBaseline = coverNum.getId();
        unitView.setLayoutParams(layoutParams4);
        addView(unitView);
        coinUnit = unitView;
        // book name tv
        TextView nameView = new TextView(getContext());
        nameView.setId(R.id.book_name_tv);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameView.setTextColor(0xff222222);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setText("看视频领红包");
        // Width 0 means match constraints: the name fills the space from 12dp right of the cover
        // to 12dp before the parent's right edge, and is ellipsized at the end. -2 is
        // WRAP_CONTENT.
        LayoutParams layoutParams5 = new LayoutParams(0, -2);
        layoutParams5.topToTop = coverImage.getId();
        layoutParams5.leftToRight = coverImage.getId();
        layoutParams5.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams5.bottomToTop = R.id.book_chap;
        layoutParams5.leftMargin = Util.dipToPixel2(12);
        layoutParams5.rightMargin = Util.dipToPixel2(12);
        // will make book and chap located in the center
        layoutParams5.verticalChainStyle = LayoutParams.CHAIN_PACKED;
        nameView.setLayoutParams(layoutParams5);
        addView(nameView);
        bookNameView = nameView;
        // activity text
        TextView activityTextView = new TextView(getContext());
        activityTextView.setId(R.id.book_chap);
        activityTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        activityTextView.setTextColor(0x80333333);
        activityTextView.setSingleLine(true);
        activityTextView.setEllipsize(TextUtils.TruncateAt.END);
        activityTextView.setText("福利活动");
        LayoutParams layoutParams6 = new LayoutParams(0, -2);
        layoutParams6.leftToRight = coverImage.getId();
        layoutParams6.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams6.topToBottom = bookNameView.getId();
        // Closes the vertical chain that the name view starts. The 8dp top margin is the gap
        // between the two lines.
        layoutParams6.bottomToBottom = coverImage.getId();
        layoutParams6.topMargin = Util.dipToPixel2(8);
        layoutParams6.leftMargin = Util.dipToPixel2(12);
        layoutParams6.rightMargin = Util.dipToPixel2(12);
        activityTextView.setLayoutParams(layoutParams6);
        addView(activityTextView);
        activityView = activityTextView;
    }

    public boolean isVideoEnabled() {
        return enabled;
    }

    /**
     * Runs only when the width or height read in initViews was zero or negative. It then updates
     * the stored size and reapplies the image view's width and height from RecyclerBookImageView's
     * current cover size.
     */
    public void resetImageSize() {
        if (imageWidth <= 0 || imageHeight <= 0) {
            ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
            imageWidth = PluginRely.GRID_VIEW_IMAGE_WIDTH - BookshelfLayout.leftPadding - BookshelfLayout
                    .rightPadding;
            imageHeight = PluginRely.GRID_VIEW_SINGLE_BOOK_HEIGHT;
            lp.width = RecyclerBookImageView.coverWidth;
            lp.height = RecyclerBookImageView.coverHeight;
            coverImage.setLayoutParams(lp);
        }
    }

    public void setActivityText(String text) {
        activityView.setText(text);
    }

    public void setBookName(String text) {
        bookNameView.setText(text);
    }

    public void setCoverNum(String text) {
        coverNum.setText(text);
    }

    public void setCoverTitle(String text) {
        coverTitle.setText(text);
    }

    /**
     * Reapplies the stored type so the drawable and colors follow the new state.
     */
    public void setVideoEnabled(boolean enabled) {
        this.enabled = enabled;
        setType(type);
    }

    /**
     * A value other than the three constants is still stored, but it skips the drawable and unit
     * branches; the color block below still runs.
     */
    public void setType(int type) {
        this.type = type;
        if (type == TYPE_DEFAULT || type == TYPE_DOUBLE) {
            if (type == TYPE_DOUBLE) {
                // The number stays 14dp in every branch. For example, setType(TYPE_DOUBLE) with
                // enabled true hides the unit and shows book_shelf_video_list.
                coverNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                coinUnit.setVisibility(GONE);
            } else {
                coinUnit.setVisibility(VISIBLE);
                coverNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            if (enabled) {
                coverImage.setImageResource(R.drawable.book_shelf_video_list);
            } else {
                coverImage.setImageResource(R.drawable.book_shelf_video_disable_list);
            }
        } else if (type == TYPE_SINGLE) {
            coverNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            coinUnit.setVisibility(VISIBLE);
            if (enabled) {
                coverImage.setImageResource(R.drawable.book_shelf_video_m_list);
            } else {
                coverImage.setImageResource(R.drawable.book_shelf_video_m_disable_list);
            }
        }

        // Runs for every type. The disabled state switches both right-hand lines to more
        // transparent colors.
        if (enabled) {
            bookNameView.setTextColor(0xff222222);
            activityView.setTextColor(0x80333333);
        } else {
            bookNameView.setTextColor(0x80333333);
            activityView.setTextColor(0x4d333333);
        }
    }

    /**
     * For the three TYPE values, a later setType or setVideoEnabled resets this visibility.
     */
    public void setUnitVisibility(int visibility) {
        coinUnit.setVisibility(visibility);
    }

}
