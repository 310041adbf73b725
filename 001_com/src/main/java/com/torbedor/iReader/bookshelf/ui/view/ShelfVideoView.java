/*
 * Builds in code a grid card. The cover image is as wide as a grid cell minus the shelf's side
 * paddings, with a title, a number and a unit laid over it. Below the cover are a two-line name
 * and a one-line activity text, both left-aligned and no wider than the cover. setType and
 * setVideoEnabled choose the drawable, the unit's visibility and the text colors. The number's
 * text size depends on both the type and the number's length, and it is recomputed whenever the
 * text or the type changes.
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
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class ShelfVideoView extends ConstraintLayout {

    /**
     * Values for setType. DOUBLE hides the unit and uses an 18dp number; DEFAULT and SINGLE size
     * the number by its length.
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
    private int       imageWidth;
    private int       imageHeight;

    /**
     * -1 matches no TYPE constant, so before setType the number keeps the 20dp set in initViews
     * and only the colors react to setVideoEnabled.
     */
    private int     type    = -1;
    private boolean enabled = true;

    public ShelfVideoView(Context context) {
        this(context, null);
    }

    public ShelfVideoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setPadding(0, 0, 0, Util.dipToPixel2(7));
        // For example, a grid image width of 300px with left and right shelf paddings of 20px each
        // gives a 260px-wide cover.
        imageWidth = PluginRely.GRID_VIEW_IMAGE_WIDTH - BookshelfLayout.leftPadding - BookshelfLayout.rightPadding;
        imageHeight = PluginRely.GRID_VIEW_SINGLE_BOOK_HEIGHT;
        // cover image
        ImageView imageView = new ImageView(getContext());
        imageView.setId(R.id.cover_iv);
        ConstraintLayout.LayoutParams lp = new LayoutParams(imageWidth, imageHeight);
        // Constraining left and right to the parent centers the cover horizontally. The top margin
        // adds the grid's background top padding and item top padding.
        lp.leftToLeft = LayoutParams.PARENT_ID;
        lp.rightToRight = LayoutParams.PARENT_ID;
        lp.topToTop = LayoutParams.PARENT_ID;
        lp.topMargin = PluginRely.GRID_VIEW_ITEM_PADDING_BG_TOP + PluginRely.GRID_VIEW_ITEM_PADDING_TOP;
        imageView.setLayoutParams(lp);
        addView(imageView);
        coverImage = imageView;
        // cover title
        TextView titleView = new TextView(getContext());
        titleView.setId(R.id.cover_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        titleView.setTextColor(0xfffffbe5);
        titleView.setSingleLine(true);
        titleView.setIncludeFontPadding(false);
        titleView.setText("最高可得");
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = coverImage.getId();
        layoutParams.leftToLeft = coverImage.getId();
        layoutParams.rightToRight = coverImage.getId();
        // cover_num is referenced before that view is created. ConstraintLayout resolves ids at
        // layout time, so the reference works once the view is added.
        layoutParams.bottomToTop = R.id.cover_num;
        // will make title located in the center of two children views
        layoutParams.verticalChainStyle = LayoutParams.CHAIN_PACKED;
        // In this packed chain, bias 0.25 leaves a quarter of the free height above the
        // title-and-number pair and three quarters below it.
        layoutParams.verticalBias = 0.25f;
        titleView.setLayoutParams(layoutParams);
        addView(titleView);
        coverTitle = titleView;
        // cover count num
        TextView numView = new TextView(getContext());
        numView.setId(R.id.cover_num);
        // 20dp is only the starting size. updateCoverNumTextSize replaces it on every setCoverNum
        // and setType.
        numView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        numView.setTextColor(0xfffffbe5);
        numView.setSingleLine(true);
        // disable the top and bottom padding
        numView.setIncludeFontPadding(false);
        numView.getPaint().setFakeBoldText(true);
        LayoutParams layoutParam2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParam2.leftToLeft = coverImage.getId();
        // Chained with the unit's leftToRight and rightToRight constraints, so the number and unit
        // are centered together across the cover.
        layoutParam2.rightToLeft = R.id.cover_unit;
        layoutParam2.topToBottom = coverTitle.getId();
        layoutParam2.bottomToBottom = coverImage.getId();
        layoutParam2.topMargin = Util.dipToPixel2(2);
        // will make num located in the center of two children views
        layoutParam2.horizontalChainStyle = LayoutParams.CHAIN_PACKED;
        numView.setLayoutParams(layoutParam2);
        addView(numView);
        coverNum = numView;
        // 金币
        TextView unitView = new TextView(getContext());
        unitView.setId(R.id.cover_unit);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        unitView.setTextColor(0xfffffbe5);
        unitView.setSingleLine(true);
        unitView.setText("金币");
        LayoutParams layoutParam3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParam3.leftToRight = coverNum.getId();
        layoutParam3.rightToRight = coverImage.getId();
        // Baseline alignment sets the 8dp unit on the number's text line rather than centering it.
        layoutParam3.baselineToBaseline = coverNum.getId();
        unitView.setLayoutParams(layoutParam3);
        addView(unitView);
        coinUnit = unitView;
        // book name tv
        TextView nameView = new TextView(getContext());
        nameView.setId(R.id.book_name_tv);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        nameView.setTextColor(0xff222222);
        nameView.getPaint().setFakeBoldText(true);
        // two lines
        nameView.setLines(2);
        nameView.setText("看视频领红包");
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // Extra spacing of minus 1dp pulls the two lines closer together; the multiplier 1 leaves
        // normal spacing otherwise.
        nameView.setLineSpacing(-Util.dipToPixel2(1), 1);
        LayoutParams layoutParam4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParam4.leftToLeft = coverImage.getId();
        layoutParam4.rightToRight = coverImage.getId();
        layoutParam4.topToBottom = coverImage.getId();
        layoutParam4.topMargin = Util.dipToPixel2(4);
        // With a wrap-content width, constrainedWidth lets the text shrink to the cover's width
        // instead of overflowing it. Bias 0 keeps shorter text flush with the cover's left edge.
        layoutParam4.horizontalBias = 0.0f;
        layoutParam4.constrainedWidth = true;
        nameView.setLayoutParams(layoutParam4);
        addView(nameView);
        bookNameView = nameView;
        // activity text
        TextView activityTextView = new TextView(getContext());
        activityTextView.setId(R.id.book_chap);
        activityTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        activityTextView.setTextColor(0x80333333);
        activityTextView.setSingleLine(true);
        activityTextView.setText("福利活动");
        activityTextView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams layoutParam5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParam5.leftToLeft = coverImage.getId();
        layoutParam5.rightToRight = coverImage.getId();
        layoutParam5.topToBottom = bookNameView.getId();
        // Placed 5dp below the name's fixed two-line box.
        layoutParam5.topMargin = Util.dipToPixel2(5);
        layoutParam5.horizontalBias = 0.0f;
        layoutParam5.constrainedWidth = true;
        activityTextView.setLayoutParams(layoutParam5);
        addView(activityTextView);
        activityView = activityTextView;
    }

    public boolean isVideoEnabled() {
        return enabled;
    }

    /**
     * Runs only when the grid width or height read in initViews came out zero or negative. It then
     * re-reads the same static values and applies them to the cover image.
     */
    public void resetImageSize() {
        if (imageWidth <= 0 || imageHeight <= 0) {
            ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
            imageWidth = PluginRely.GRID_VIEW_IMAGE_WIDTH - BookshelfLayout.leftPadding - BookshelfLayout
                    .rightPadding;
            imageHeight = PluginRely.GRID_VIEW_SINGLE_BOOK_HEIGHT;
            lp.width = imageWidth;
            lp.height = imageHeight;
            coverImage.setLayoutParams(lp);
        }
    }

    public void setActivityText(String text) {
        activityView.setText(text);
    }

    public void setBookName(String text) {
        bookNameView.setText(text);
    }

    /**
     * The size is recomputed after each text change because it depends on the text's length.
     */
    public void setCoverNum(String text) {
        coverNum.setText(text);
        updateCoverNumTextSize();
    }

    /**
     * Example: type DEFAULT with "12345" (length 5) gets 20dp, and with "888" gets 22dp. Empty
     * text counts as length 0 and gets 22dp. TYPE_DOUBLE always gets 18dp, and any other type
     * leaves the size unchanged.
     */
    public void updateCoverNumTextSize() {
        String numText = coverNum.getText().toString();
        int length = 0;
        if (!TextUtils.isEmpty(numText)) {
            length = numText.length();
        }
        if (type == TYPE_DEFAULT || type == TYPE_DOUBLE) {
            if (type == TYPE_DOUBLE) {
                coverNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            } else {
                if (length > 4) {
                    coverNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                } else {
                    coverNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                }
            }
        } else if (type == TYPE_SINGLE) {
            if (length > 4) {
                coverNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            } else {
                coverNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            }
        }
    }

    public void setCoverTitle(String text) {
        coverTitle.setText(text);
    }

    /**
     * Reapplies the stored type, which also reruns the text-size rule and reselects the drawable.
     */
    public void setVideoEnabled(boolean enabled) {
        this.enabled = enabled;
        setType(type);
    }

    /**
     * The type is stored before the size update because updateCoverNumTextSize reads the field.
     */
    public void setType(int type) {
        this.type = type;
        updateCoverNumTextSize();
        // DEFAULT and DOUBLE share one drawable pair, and SINGLE uses its own. Any other type
        // skips both branches, so only the colors below change.
        if (this.type == TYPE_DEFAULT || this.type == TYPE_DOUBLE) {
            if (this.type == TYPE_DOUBLE) {
                coinUnit.setVisibility(GONE);
            } else {
                coinUnit.setVisibility(VISIBLE);
            }
            if (enabled) {
                coverImage.setImageResource(R.drawable.book_shelf_video);
            } else {
                coverImage.setImageResource(R.drawable.book_shelf_video_disable);
            }
        } else if (this.type == TYPE_SINGLE) {
            coinUnit.setVisibility(VISIBLE);
            if (enabled) {
                coverImage.setImageResource(R.drawable.book_shelf_video_m);
            } else {
                coverImage.setImageResource(R.drawable.book_shelf_video_m_disable);
            }
        }

        // Runs for every type, so the enabled state always sets both text colors.
        if (enabled) {
            bookNameView.setTextColor(0xff222222);
            activityView.setTextColor(0x80333333);
        } else {
            bookNameView.setTextColor(0x80333333);
            activityView.setTextColor(0x4d333333);
        }
    }

    /**
     * For the three TYPE values, setType and setVideoEnabled override this visibility.
     */
    public void setUnitVisibility(int visibility) {
        coinUnit.setVisibility(visibility);
    }

}
