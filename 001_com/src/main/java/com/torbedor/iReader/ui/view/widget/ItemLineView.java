package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

/**
 * 一行设置/入口：左图标、标题、右侧说明文字、角标文字、小红点、右箭头，
 * 需要时还有一个开关（{@link #setChecked(boolean, boolean)} 时才出现）。
 * 点击和开关变化都交给 {@link ItemLineListener}。
 */
public class ItemLineView extends LinearLayout implements OnThemeChangedListener {

    /**
     * Clicks arrive with the ItemLineView itself as the view, not an inner child. onCheckedChanged
     * fires only for switch changes that setChecked did not make.
     */
    public interface ItemLineListener extends View.OnClickListener {
        void onCheckedChanged(View itemLineView, boolean isChecked);
    }

    protected ImageView mLeftIcon;
    protected TextView mTitle;
    protected TextView mDesc;
    protected TextView mFocusText;
    protected View mRedPoint;
    protected ImageView mRightIcon;
    protected SwitchCompat mSwitch;
    protected ItemLineListener mListener;
    /**
     * True only while setChecked is changing the switch, so the switch's own listener stays silent
     * for changes made in code.
     */
    private boolean mBinding;
    /**
     * Set once the title colour comes from XML. From then on onThemeChanged leaves the title
     * colour alone, and nothing here clears the flag.
     */
    private boolean mCustomTextColor;
    /**
     * Same as mCustomTextColor, for the description; setDescColor also sets it.
     */
    private boolean mCustomDescColor;

    public ItemLineView(Context context) {
        this(context, null);
    }

    public ItemLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Children are added in row order: left icon, title, red dot, description, tag, right
        // icon. The switch, when created, is appended last.
        setMinimumHeight(Util.dipToPixel2(context, 52));
        int pad = Util.dipToPixel2(context, 20);
        // The 20dp sides are applied only when both horizontal paddings are 0, so padding from XML
        // is kept. In that case the vertical padding is set to 0.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(pad, 0, pad, 0);
        }

        mLeftIcon = new ImageView(context);
        mLeftIcon.setVisibility(GONE);
        int iconSize = Util.dipToPixel2(context, 22);
        LayoutParams iconLp = new LayoutParams(iconSize, iconSize);
        iconLp.rightMargin = Util.dipToPixel2(context, 12);
        addView(mLeftIcon, iconLp);

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mRedPoint = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#FFE8554D"));
        mRedPoint.setBackgroundDrawable(dot);
        int dotSize = Util.dipToPixel2(context, 6);
        LayoutParams dotLp = new LayoutParams(dotSize, dotSize);
        dotLp.leftMargin = Util.dipToPixel2(context, 4);
        // Pinned to the top with a 14dp margin instead of being centred with the row, so the dot
        // sits high beside the title.
        dotLp.gravity = Gravity.TOP;
        dotLp.topMargin = Util.dipToPixel2(context, 14);
        mRedPoint.setVisibility(GONE);
        addView(mRedPoint, dotLp);

        mDesc = new TextView(context);
        mDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mDesc.setSingleLine();
        mDesc.setEllipsize(TextUtils.TruncateAt.END);
        mDesc.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 gives the description all the space left over. A long description
        // is ellipsized there while the title keeps its wrapped width.
        LayoutParams descLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        descLp.leftMargin = Util.dipToPixel2(context, 8);
        addView(mDesc, descLp);

        mFocusText = new TextView(context);
        mFocusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mFocusText.setTextColor(Color.WHITE);
        GradientDrawable tagBg = new GradientDrawable();
        tagBg.setCornerRadius(Util.dipToPixel2(context, 8));
        tagBg.setColor(Color.parseColor("#FFE8554D"));
        mFocusText.setBackgroundDrawable(tagBg);
        int tp = Util.dipToPixel2(context, 5);
        mFocusText.setPadding(tp, 0, tp, 0);
        mFocusText.setVisibility(GONE);
        LayoutParams tagLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagLp.leftMargin = Util.dipToPixel2(context, 6);
        addView(mFocusText, tagLp);

        mRightIcon = new ImageView(context);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLp.leftMargin = Util.dipToPixel2(context, 6);
        addView(mRightIcon, rightLp);

        // Runs after the children exist, because its setters write into them. It also runs before
        // onThemeChanged, so the custom-colour flags are already set when theme colours are
        // applied.
        readAttrs(context, attrs);
        // Routes the row's own click to mListener. A later setOnClickListener on this view
        // replaces this routing.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(ItemLineView.this);
                }
            }
        });
        // Applies theme colours at creation, skipping any colour that came from XML.
        onThemeChanged(true);
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemLineView);
        try {
            // A missing attribute gives null, which setTitle and setDesc turn into "".
            setTitle(ta.getString(R.styleable.ItemLineView_contentTxt));
            setDesc(ta.getString(R.styleable.ItemLineView_desc));
            Drawable left = ta.getDrawable(R.styleable.ItemLineView_drawableLeft);
            if (left != null) {
                setLeftIcon(left);
            }
            Drawable right = ta.getDrawable(R.styleable.ItemLineView_drawableRight);
            if (right != null) {
                setRightIcon(right);
            }
            if (ta.hasValue(R.styleable.ItemLineView_textColor)) {
                mCustomTextColor = true;
                mTitle.setTextColor(ta.getColor(R.styleable.ItemLineView_textColor, 0));
            }
            if (ta.hasValue(R.styleable.ItemLineView_descColor)) {
                mCustomDescColor = true;
                mDesc.setTextColor(ta.getColor(R.styleable.ItemLineView_descColor, 0));
            }
            if (ta.hasValue(R.styleable.ItemLineView_textSize)) {
                // getDimension already returns pixels, hence COMPLEX_UNIT_PX.
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.ItemLineView_textSize, 0));
            }
            if (ta.hasValue(R.styleable.ItemLineView_descSize)) {
                mDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.ItemLineView_descSize, 0));
            }
        } finally {
            ta.recycle();
        }
    }

    public void setListener(ItemLineListener listener) {
        mListener = listener;
    }

    /**
     * Same effect as setListener.
     */
    public void setItemLineListener(ItemLineListener listener) {
        mListener = listener;
    }

    public ItemLineListener getListener() {
        return mListener;
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title == null ? "" : title);
    }

    public CharSequence getTitle() {
        return mTitle.getText();
    }

    public void setDesc(CharSequence desc) {
        mDesc.setText(desc == null ? "" : desc);
    }

    public void setDescColor(int color) {
        mCustomDescColor = true;
        mDesc.setTextColor(color);
    }

    public void setLeftIcon(Drawable drawable) {
        mLeftIcon.setImageDrawable(drawable);
        mLeftIcon.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setRightIcon(Drawable drawable) {
        mRightIcon.setImageDrawable(drawable);
        mRightIcon.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public ImageView getLeftIconView() {
        return mLeftIcon;
    }

    public void setRedDot(boolean show) {
        showRedPoint(show);
    }

    public void clearRedDot() {
        showRedPoint(false);
    }

    /**
     * setRedDot, clearRedDot and hideRedPoint all end here.
     */
    public void showRedPoint(boolean show) {
        mRedPoint.setVisibility(show ? VISIBLE : GONE);
    }

    public void hideRedPoint() {
        showRedPoint(false);
    }

    public boolean isRedPointShowing() {
        return mRedPoint.getVisibility() == VISIBLE;
    }

    /** 右侧的运营角标文字，空串时隐藏。 */
    public void setFocusText(CharSequence text) {
        mFocusText.setText(text);
        mFocusText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** 显示开关（替换右箭头）并设置它的状态，不回调 onCheckedChanged。 */
    public void setChecked(boolean checked, boolean animated) {
        // The first call creates the switch and hides the right icon.
        ensureSwitch();
        mBinding = true;
        // SwitchCompat calls its listener inside setChecked, while mBinding is still true.
        mSwitch.setChecked(checked);
        if (!animated) {
            // Skips the thumb animation so the switch shows the new state at once.
            mSwitch.jumpDrawablesToCurrentState();
        }
        mBinding = false;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    /**
     * False until setChecked has created the switch.
     */
    public boolean isChecked() {
        return mSwitch != null && mSwitch.isChecked();
    }

    private void ensureSwitch() {
        if (mSwitch != null) {
            return;
        }
        mSwitch = new SwitchCompat(getContext());
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mBinding && mListener != null) {
                    mListener.onCheckedChanged(ItemLineView.this, isChecked);
                }
            }
        });
        // A later setRightIcon with a drawable shows the icon again, next to the switch.
        mRightIcon.setVisibility(GONE);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onThemeChanged(boolean isNightMode) {
        // The night flag is not used; the colours come from ThemeManager's current theme.
        ThemeManager theme = ThemeManager.getInstance();
        if (!mCustomTextColor) {
            mTitle.setTextColor(theme.getColor(R.color.color_common_text_primary));
        }
        if (!mCustomDescColor) {
            mDesc.setTextColor(theme.getColor(R.color.color_common_text_tertiary));
        }
    }
}
