/*
 * Builds and refreshes the reading-mode popup panel: build inflates the pop_read_type layout,
 * buildView finds its rows and wires them to listeners supplied by the host, and the setters push
 * state such as orientation, eye-protect, full-screen flip and VIP into the views. buildView hands
 * the views the listener fields' current values, so setOnClickListener, setOnReadTypeClickListener
 * and setBookVip should be called before build; only the settings button reads clickListener when
 * it is clicked. setPageItemSelector(int) maps a stored page-turn code to one of four option
 * views, and setPageItemSelector(View) resets all four, dims the options that do not apply, then
 * marks the chosen one.
 */
package com.torbedor.iReader.ui.window;

import app.privilege.TtsFreeDurationManager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

public class WindowReadType extends WindowBase {
    private View adjustScreenLayout;
    private ImageView adjustScreenIcon;
    private TextView adjustScreenText;
    private TextView pageTurnPageView;
    private TextView pageTurnFullView;
    private TextView pageTurnScrollView;
    private TextView pageTurnNullView;
    private ImageView pageTurnScrollVipIcon;
    private ImageView autoTurnIcon;
    private ImageView eyeProtectIcon;
    private ImageView fullScreenFlipIcon;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener readTypeClickListener;
    private View menuSettingView;
    private boolean bookVip;

    private ConfigChanger configChanger;

    /**
     * Holds the last value passed to setAdjustScreenStatus and picks that row's content
     * description.
     */
    private boolean isHorizontalScreen = true; //当前横向竖向
    /**
     * Stays null when built through the attribute constructors; every use checks it first.
     */
    private BaseBook book;

    public WindowReadType(Context context, BaseBook baseBook) {
        super(context);
        book = baseBook;
    }

    public WindowReadType(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadType(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Gives the "on" description to whichever of the four options is passed; any other view is
     * left as is. It runs after setPageItemSelector(View) has set all four to "off".
     */
    private void setPagingEffectDesc(View view) {
        if (view == pageTurnPageView) {
            Util.setContentDesc(view, "paging_effect_real/on");
        } else if (view == pageTurnFullView) {
            // 效果动画－叠层
            Util.setContentDesc(view, "paging_effect_override/on");
        } else if (view == pageTurnScrollView) {
            // 滑动-滑动覆盖
            Util.setContentDesc(view, "paging_effect_slide/on");
        } else if (view == pageTurnNullView) {
            // 效果动画－无
            Util.setContentDesc(view, "paging_effect_none/on");
        }
    }

    @Override
    public void build(int flag) {
        super.build(flag);
        // Animation is enabled before the content is inflated and added as the bottom panel.
        enableAnimation();
        ViewGroup content = (ViewGroup) mInflater.inflate(R.layout.pop_read_type, null);
        buildView(content);
        addButtom(content);
    }

    public void buildView(ViewGroup content) {
        View autoReadLayout = content.findViewById(R.id.auto_read_ll);
        // String tags let the single shared clickListener tell the auto-read, screen, flip and
        // settings rows apart.
        autoReadLayout.setTag("AUTO");
        adjustScreenLayout = content.findViewById(R.id.adjust_screen_ll);
        adjustScreenLayout.setTag("SCREEN");
        View fullScreenFlipLayout = content.findViewById(R.id.full_screen_flip_ll);
        fullScreenFlipLayout.setTag("FULL_SCREEN_FLIP");
        menuSettingView = content.findViewById(R.id.menu_setting_tv);
        menuSettingView.setTag("SETTING");
        adjustScreenIcon = content.findViewById(R.id.adjust_screen_iv);
        adjustScreenText = content.findViewById(R.id.adjust_screen_tv);
        eyeProtectIcon = content.findViewById(R.id.eyes_protect_iv);
        fullScreenFlipIcon = content.findViewById(R.id.full_screen_flip_iv);
        autoTurnIcon = content.findViewById(R.id.Id_auto_turn_icon);
        // The flip icon and its description start from the saved config; later changes come
        // through setFullScreenNextPage.
        if (ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage) {
            fullScreenFlipIcon.setImageResource(R.drawable.menu_fullscreen_flip_y);
            Util.setContentDesc(fullScreenFlipLayout, "full_screen_paging/on");
        } else {
            fullScreenFlipIcon.setImageResource(R.drawable.menu_fullscreen_flip);
            Util.setContentDesc(fullScreenFlipLayout, "full_screen_paging/off");
        }

        Util.setContentDesc(autoReadLayout, "auto_paging");
        Util.setContentDesc(menuSettingView, "more_settings_button");
        // Passes whatever clickListener holds now; a null here leaves these rows without a click
        // handler.
        autoReadLayout.setOnClickListener(clickListener);
        adjustScreenLayout.setOnClickListener(clickListener);
        fullScreenFlipLayout.setOnClickListener(clickListener);
        menuSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Turns the button off for 300 ms so quick repeated taps do not fire the host
                // action more than once; the posted Runnable turns it back on.
                menuSettingView.setClickable(false);
                WindowReadType.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuSettingView.setClickable(true);
                    }
                }, 300);
                // Reads the field at click time, so this button follows a listener set after
                // build.
                WindowReadType.this.clickListener.onClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        pageTurnPageView = content.findViewById(R.id.pageturn_effect_page_id);
        pageTurnFullView = content.findViewById(R.id.pageturn_effect_full_id);
        pageTurnScrollView = content.findViewById(R.id.pageturn_effect_scroll_id);
        pageTurnScrollVipIcon = content.findViewById(R.id.pageturn_effect_scroll_vip_id);
        pageTurnNullView = content.findViewById(R.id.pageturn_effect_null_id);

        // Integer tags match the codes used by setPageItemSelector(int): 1 page, 2 overlay, 3
        // slide, 0 none, so readTypeClickListener can read the chosen mode from the tag.
        pageTurnPageView.setTag(1);
        pageTurnFullView.setTag(2);
        pageTurnScrollView.setTag(3);
        pageTurnNullView.setTag(0);

        pageTurnPageView.setOnClickListener(readTypeClickListener);
        pageTurnFullView.setOnClickListener(readTypeClickListener);
        pageTurnScrollView.setOnClickListener(readTypeClickListener);
        pageTurnNullView.setOnClickListener(readTypeClickListener);

        // 增加权益控制
        if (bookVip || TtsFreeDurationManager.getInstance().isVipOrPrivileged(false)) {
            // With no else branch, a non-VIP user keeps the icons defined in the layout.
            pageTurnScrollVipIcon.setImageResource(R.drawable.menu_icon_vip);
            autoTurnIcon.setImageResource(R.drawable.menu_aoto_read_icon_vip);
        }

    }

    public void setOnViewLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public void setOnReadTypeClickListener(OnClickListener l) {
        readTypeClickListener = l;
    }


    /**
     * Landscape with two-page mode wins over type and always selects the page view. Otherwise, for
     * example, type 3 with a vertical-layout or fine book falls back to the page view because
     * sliding does not apply. A code outside 0 to 3 calls nothing, so the previous selection
     * stays.
     */
    public void setPageItemSelector(int type) {

        boolean mEnableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        Configuration cfg = this.getResources().getConfiguration();
        // A null configuration counts as portrait.
        boolean isLandscape = cfg != null && cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape && mEnableTwoPage) {
            setPageItemSelector(pageTurnPageView);
            return;
        }

        if (type == 1) {
            setPageItemSelector(pageTurnPageView);
        } else if (type == 2) {
            setPageItemSelector(pageTurnFullView);
        } else if (type == 3) {
            if (book != null && (book.isVerticalLayout() || book.isFineBook())) {
                setPageItemSelector(pageTurnPageView);
            } else {
                setPageItemSelector(pageTurnScrollView);
            }
        } else if (type == 0) {
            setPageItemSelector(pageTurnNullView);
        }
    }

    /**
     * Every option is first reset to unselected, grey text and an "off" description, so at most
     * one option ends up selected.
     */
    public void setPageItemSelector(View view) {

        pageTurnPageView.setSelected(false);
        pageTurnPageView.setTextColor(Color.parseColor("#999999"));
        Util.setContentDesc(pageTurnPageView, "paging_effect_real/off");

        pageTurnFullView.setSelected(false);
        pageTurnFullView.setTextColor(Color.parseColor("#999999"));
        Util.setContentDesc(pageTurnFullView, "paging_effect_override/off");


        pageTurnScrollView.setSelected(false);
        pageTurnScrollView.setTextColor(Color.parseColor("#999999"));
        Util.setContentDesc(pageTurnScrollView, "paging_effect_slide/off");

        boolean mEnableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        Configuration cfg = this.getResources().getConfiguration();
        boolean isLandscape = cfg != null && cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // In landscape two-page mode only real page turning applies, so the other three options
        // are dimmed to 40% but keep their click listeners.
        if (isLandscape && mEnableTwoPage) {
            pageTurnFullView.setAlpha(0.4f);
            pageTurnScrollView.setAlpha(0.4f);
            pageTurnNullView.setAlpha(0.4f);
        } else {
            pageTurnFullView.setAlpha(1f);
            pageTurnScrollView.setAlpha(1f);
            pageTurnNullView.setAlpha(1f);
            // Matches the type 3 fallback above: sliding is dimmed for vertical-layout or fine
            // books.
            if (book != null && (book.isVerticalLayout() || book.isFineBook())) {
                pageTurnScrollView.setAlpha(0.4f);
            } else {
                pageTurnScrollView.setAlpha(1f);
            }
        }

        pageTurnNullView.setSelected(false);
        pageTurnNullView.setTextColor(Color.parseColor("#999999"));
        Util.setContentDesc(pageTurnNullView, "paging_effect_none/off");

        // A null or non-TextView argument leaves all four options unselected.
        if (view != null && view instanceof TextView) {
            ((TextView) view).setSelected(true);
            setPagingEffectDesc(view);
        }
    }


    /**
     * The flag is stored even before build, but the icon, text and description change only once
     * buildView has found those views.
     */
    public void setAdjustScreenStatus(boolean landscape, int resId, String text) {
        isHorizontalScreen = landscape;
        if (adjustScreenIcon != null && adjustScreenText != null) {
            adjustScreenIcon.setImageResource(resId);
            adjustScreenText.setText(text);
            Util.setContentDesc(adjustScreenLayout, isHorizontalScreen ? "horizontal_screen_button" : "vertical_screen_button");
        }
    }

    public void setBookVip(boolean vip) {
        this.bookVip = vip;
    }

    /**
     * Call only after build, because eyeProtectIcon is looked up in buildView.
     */
    public void setEyeProctectBg(int eyeProctectBg) {
        eyeProtectIcon.setImageResource(eyeProctectBg);
    }
    /**
     * Takes a drawable resource id, such as the two flip icons buildView picks from, and needs
     * build to have run first.
     */
    public void setFullScreenNextPage(int fullScreenNextPage) {
        fullScreenFlipIcon.setImageResource(fullScreenNextPage);
    }
}
