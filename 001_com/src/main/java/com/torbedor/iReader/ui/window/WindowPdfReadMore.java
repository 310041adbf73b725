/*
 * Builds the bottom "more" menu for the PDF reader from the menu_pdf_more layout, which holds a
 * brightness panel, an eye-protection toggle, left-right and up-down paging choices, a
 * screen-orientation button and a more-settings entry. The host supplies click and long-click
 * listeners and the padding flag before build(), because build() attaches whatever listeners are
 * stored at that moment. Each entry view gets a string tag, presumably so a single shared click
 * listener can tell the entries apart. After build(), the host pushes state back in through the
 * switch and setReadModeByPage methods, which only change icons, text, enabled and selected flags
 * and accessibility descriptions.
 */
package com.torbedor.iReader.ui.window;

import app.privilege.TtsFreeDurationManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ScreenUtil;

/**
 * Pdf底部跟多的
 */
public class WindowPdfReadMore extends WindowBase
{
    private View mTurnUpDownView;
    ViewGroup mRootView;
    private ImageView mAdjustScreenIcon;
    private TextView mAdjustScreenText;
    private ImageView mEyeProtectIcon;
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    private ImageView mLeftRightIcon;
    private TextView mLeftRightText;
    private ImageView mUpDownIcon;
    private TextView mUpDownText;
    private View mProtectEyesView;
    private View mAdjustScreenView;
    private View mLeftRightView;

    /**
     * When true, the root view gets ScreenUtil.sideInset as left and right padding; read by both
     * build() and refreshLayout().
     */
    private boolean mNeedRefresh = false;

    /**
     * Created in the constructor so callers can reach it through getWindowReadBright() before
     * build() fills its views into adjust_bright_ll.
     */
    private WindowReadBright mReadBright;

    /**
     * Per-book VIP flag that switchAdjustScreenStatus falls back to when the global VIP check is
     * false.
     */
    private boolean mBookVip = false;

    public WindowPdfReadMore(Context context)
    {
        this(context, null);
    }

    public WindowPdfReadMore(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WindowPdfReadMore(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        mReadBright = new WindowReadBright(context);
    }

    @Override
    public void build(int from)
    {
        super.build(from);
        enableAnimation();

        // Views looked up below exist only after this inflate, so the setters that touch them must
        // run after build().
        mRootView = (ViewGroup) mInflater.inflate(R.layout.menu_pdf_more, null);

        // 亮度
        mReadBright.buildView((LinearLayout) mRootView.findViewById(R.id.adjust_bright_ll));

        // 护眼
        mProtectEyesView = mRootView.findViewById(R.id.protect_eyes_ll);
        mProtectEyesView.setTag("PROTECT_EYES");

        // 左右翻页
        mLeftRightView = mRootView.findViewById(R.id.turn_left_right_ll);
        mLeftRightView.setTag("LEFT_RIGHT");

        // 上下翻页
        mTurnUpDownView = mRootView.findViewById(R.id.turn_up_down_ll);
        mTurnUpDownView.setTag("UP_DOWN");

        // 屏幕
        mAdjustScreenView = mRootView.findViewById(R.id.adjust_screen_ll);
        mAdjustScreenView.setTag("ADJUST_SCREEN_LL");

        // 设置其它
        View settingMore = mRootView.findViewById(R.id.menu_setting_more_tv);
        settingMore.setTag("SETTING");

        Util.setContentDesc(settingMore, "more_settings_button");

        // 点击事件
        mProtectEyesView.setOnClickListener(mOnClickListener);
        mLeftRightView.setOnClickListener(mOnClickListener);
        mTurnUpDownView.setOnClickListener(mOnClickListener);
        mAdjustScreenView.setOnClickListener(mOnClickListener);
        settingMore.setOnClickListener(mOnClickListener);

        // 护眼
        mProtectEyesView.setOnLongClickListener(mOnLongClickListener);

        mAdjustScreenIcon = (ImageView) mRootView.findViewById(R.id.adjust_screen_iv);
        mAdjustScreenText = (TextView) mRootView.findViewById(R.id.adjust_screen_tv);
        
        mEyeProtectIcon = (ImageView) mRootView.findViewById(R.id.pdf_eyes_protect_iv);
        mLeftRightIcon = (ImageView) mRootView.findViewById(R.id.turn_left_right_iv);
        mUpDownIcon = (ImageView) mRootView.findViewById(R.id.turn_up_down_iv);
        
        mLeftRightText = (TextView) mRootView.findViewById(R.id.turn_left_right_tv);
        mUpDownText = (TextView) mRootView.findViewById(R.id.turn_up_down_tv);

        // Initial eye-protection state comes from the read config, using the same icon and
        // description pairs as switchProtectEyesStatus.
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes)
        {
            mEyeProtectIcon.setImageResource(R.drawable.menu_eyes_icon2);

            Util.setContentDesc(mProtectEyesView, "eye_protect/on");
        }
        else
        {
            mEyeProtectIcon.setImageResource(R.drawable.menu_eyes_icon1);

            Util.setContentDesc(mProtectEyesView, "eye_protect/off");
        }

        int padding = 0;
        if (mNeedRefresh)
        {
            padding = ScreenUtil.sideInset;
        }

        mRootView.setPadding(padding, 0, padding, 0);

        addButtom(mRootView);
    }

    public WindowReadBright getWindowReadBright()
    {
        return mReadBright;
    }

    /**
     * Reapplies the side padding after setNeedRefresh changes, for example on an inset change;
     * does nothing before build() has created the root view.
     */
    public void refreshLayout()
    {
        if (mRootView != null)
        {
            int padding = 0;

            if (mNeedRefresh)
            {
                padding = ScreenUtil.sideInset;
            }

            mRootView.setPadding(padding, 0, padding, 0);
        }
    }

    public void setBookVip(boolean bookVip)
    {
        mBookVip = bookVip;
    }

    public void setNeedRefresh(boolean needRefresh)
    {
        mNeedRefresh = needRefresh;
    }

    public void setOnMenuLongClickListener(View.OnLongClickListener onLongClickListener)
    {
        mOnLongClickListener = onLongClickListener;
    }

    public void setOnMenuOnClickListener(View.OnClickListener onClickListener)
    {
        mOnClickListener = onClickListener;
    }

    /**
     * The chosen mode's icon is always enabled and selected; the other mode's icon, its parent
     * container and its label are enabled only when isEnable is true, so with isEnable false the
     * user cannot switch away from the current mode.
     */
    public void setReadModeByPage(boolean leftRight, boolean isEnable)
    {
        if (leftRight)
        {
            mLeftRightIcon.setEnabled(true);
            mLeftRightIcon.setSelected(true);

            mUpDownIcon.setSelected(false);
            mUpDownIcon.setEnabled(isEnable);
            
            View upDownSub = (View) mUpDownIcon.getParent();
            upDownSub.setEnabled(isEnable);
            mUpDownText.setEnabled(isEnable);
        }
        else
        {
            mUpDownIcon.setEnabled(true);
            mUpDownIcon.setSelected(true);

            mLeftRightIcon.setSelected(false);
            mLeftRightIcon.setEnabled(isEnable);
            
            View leftRightSub = (View) mLeftRightIcon.getParent();
            leftRightSub.setEnabled(isEnable);
            mLeftRightText.setEnabled(isEnable);
        }

        Util.setContentDesc(mLeftRightView, leftRight ? "left_right_paging/on" : "left_right_paging/off");
        Util.setContentDesc(mTurnUpDownView, leftRight ? "up_down_paging/off" : "up_down_paging/on");
    }

    /**
     * The null checks make this a no-op before build(). The icon is the VIP variant if either the
     * global privilege check or the per-book flag is true. isVH only picks which label and
     * accessibility description are shown, and the same icon is used for both.
     */
    public void switchAdjustScreenStatus(boolean isVH)
    {
        if (mAdjustScreenIcon != null && mAdjustScreenText != null)
        {
            boolean isVip = TtsFreeDurationManager.getInstance().isVipOrPrivileged(false);
            
            if(!isVip)
            {
                isVip = mBookVip;
            }
            
            int screenResID = R.drawable.menu_screen_icon_h;
            if (isVip)
            {
                screenResID = R.drawable.menu_screen_icon_h_vip;
            }
            
            if (!isVH)
            {
                mAdjustScreenIcon.setImageResource(screenResID);
                mAdjustScreenText.setText(R.string.dialog_menu_read_screen_V);

                Util.setContentDesc(mAdjustScreenView, "vertical_screen_button");
            }
            else
            {
                mAdjustScreenIcon.setImageResource(screenResID);
                mAdjustScreenText.setText(R.string.dialog_menu_read_screen_H);

                Util.setContentDesc(mAdjustScreenView, "horizontal_screen_button");
            }
        }
    }

    public void switchProtectEyesStatus(boolean isProtectEyes)
    {
        if (isProtectEyes)
        {
            mEyeProtectIcon.setImageResource(R.drawable.menu_eyes_icon2);

            Util.setContentDesc(mProtectEyesView, "eye_protect/on");
        }
        else
        {
            mEyeProtectIcon.setImageResource(R.drawable.menu_eyes_icon1);

            Util.setContentDesc(mProtectEyesView, "eye_protect/off");
        }
    }
}
