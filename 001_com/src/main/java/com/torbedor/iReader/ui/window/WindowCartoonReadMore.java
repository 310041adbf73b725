/*
 * Builds the "more" menu for the cartoon reader. It holds a brightness and eye-protection control,
 * four tagged buttons whose clicks go to one external listener, an orientation icon and label, and
 * page-turn mode icons. Callers set state through initBrightInfo, setOnMenuOnClickListener,
 * setBookVip, setScreenPortrait and setNeedRefresh before build, because build reads those fields
 * once. The listener reference is attached to the views at that moment. After build,
 * refreshLayout, setReadModeByPage and updateEyeStatus adjust the existing views. Brightness
 * changes flow from the seek control through seekListener to the ListenerBright passed in.
 */
package com.torbedor.iReader.ui.window;

import app.privilege.TtsFreeDurationManager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_BrightSetting;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.Util;

public class WindowCartoonReadMore extends WindowBase
{
    /**
     * The range and starting value come from initBrightInfo and are handed to brightSetting in
     * build; brightProgress is then kept current by seekListener.adjust.
     */
    private int brightMin;
    private int brightMax;
    private int brightProgress;
    private boolean eyeProtect;
    private boolean bookVip = false;
    private boolean needRefresh = false;
    private String bookId;
    /**
     * The step used by the two brightness buttons: the left one gets -mMuilt and the right one
     * +mMuilt, so with 1 each press moves by one.
     */
    protected int mMuilt = 1;

    private ListenerBright brightListener;
    private ListenerEye eyeListener;
    /**
     * Read only by updateVipIcon and updateOrientationText, which run in build, so
     * setScreenPortrait changes the views only on the next build.
     */
    private boolean mIsScreenPortrait = true;
    /**
     * build attaches the value held at that moment to the four buttons, so setting it after build
     * does not reach them.
     */
    private View.OnClickListener menuClickListener;

    private Line_BrightSetting brightSetting;

    ViewGroup menuRoot;
    private View turnLeftRightLayout;
    private View turnUpDownLayout;
    private View adjustScreenLayout;//屏幕旋转

    private TextView orientationTv;
    private ImageView orientationIv;
    private TextView turnLrTv;
    private ImageView turnLrIv;
    private TextView turnUdTv;
    private ImageView turnUdIv;

    public WindowCartoonReadMore(Context context) {
        this(context, null);
    }

    public WindowCartoonReadMore(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowCartoonReadMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initBrightInfo(int min, int max, int brightProgress, boolean eyeProtect,ListenerBright listenerBright,ListenerEye listenerEye) {
        this.brightMin = min;
        this.brightMax = max;
        this.brightProgress = brightProgress;
        this.eyeProtect = eyeProtect;
        brightListener = listenerBright;
        eyeListener = listenerEye;
    }

    @Override
    public void build(int animationType) {
        super.build(animationType);
        enableAnimation();
        menuRoot = (ViewGroup) mInflater.inflate(R.layout.menu_cartoon_more, null);
        menuRoot.setBackground(Util.getShapeRoundBg(Util.dipToPixel(APP.getResources(), 28),
                Util.dipToPixel(APP.getResources(), 28), 0, 0, Color.WHITE));
        //圆角设置
        NightShadowLinearLayout nightShadowLinearLayout = (NightShadowLinearLayout) menuRoot;
        // The root of menu_cartoon_more must be a NightShadowLinearLayout, or the cast above
        // throws ClassCastException.
        nightShadowLinearLayout.setCorners(Util.dipToPixel4(28), 3);

        brightSetting = menuRoot.findViewById(R.id.Id_read_menu_line_brightsetting);

        Aliquot al = new Aliquot(0, R.drawable.icon_read_menu_reduce_bright, 1);
        Aliquot ar = new Aliquot(0, R.drawable.icon_read_menu_add_bright, 0);
        al.mAliquotValue = -mMuilt;
        ar.mAliquotValue = mMuilt;
        brightSetting.refreshNightOrDay();
        brightSetting.init(this.brightMin, brightMax, brightProgress, al, ar, false);
        brightSetting.setProtectEyes(eyeProtect);
        brightSetting.setListenerSeek(seekListener);
        brightSetting.setListenerBright(brightListener);
        brightSetting.setListenerEye(eyeListener);

        turnLeftRightLayout = menuRoot.findViewById(R.id.turn_left_right_ll);
        // These string tags are all the shared menuClickListener gets to tell the four buttons
        // apart.
        turnLeftRightLayout.setTag("LEFT_RIGHT");
        turnUpDownLayout = menuRoot.findViewById(R.id.turn_up_down_ll);
        turnUpDownLayout.setTag("UP_DOWN");
        adjustScreenLayout = menuRoot.findViewById(R.id.adjust_screen_ll);
        adjustScreenLayout.setTag("ADJUST_SCREEN_LL");
        View turnSettingMore = menuRoot.findViewById(R.id.menu_setting_more_ll);
        turnSettingMore.setTag("SETTING");

        turnLeftRightLayout.setOnClickListener(menuClickListener);
        turnUpDownLayout.setOnClickListener(menuClickListener);
        adjustScreenLayout.setOnClickListener(menuClickListener);
        turnSettingMore.setOnClickListener(menuClickListener);

        orientationIv = menuRoot.findViewById(R.id.Id_cartoon_menu_orientation_iv);
        orientationTv = menuRoot.findViewById(R.id.Id_cartoon_menu_orientation_tv);
        turnLrIv = menuRoot.findViewById(R.id.Id_cartoon_menu_turn_lr_iv);
        turnLrTv = menuRoot.findViewById(R.id.Id_cartoon_menu_turn_lr_tv);
        turnUdIv = menuRoot.findViewById(R.id.Id_cartoon_menu_turn_ud_iv);
        turnUdTv = menuRoot.findViewById(R.id.Id_cartoon_menu_turn_ud_tv);

        // Re-reads mProtectEyes from ConfigMgr, so the eye state finally shown follows the global
        // config rather than the eyeProtect value applied a few lines earlier.
        updateEyeStatus();
        updateVipIcon();
        updateOrientationText();

        // The side padding is ScreenUtil.sideInset when needRefresh is set and 0 otherwise, the
        // same rule refreshLayout applies later.
        int padding = needRefresh ? ScreenUtil.sideInset : 0;
        menuRoot.setPadding(padding, 0, padding, 0);
        addButtom(menuRoot);
    }

    /**
     * The VIP variant is used when the book is VIP or TtsFreeDurationManager reports VIP or
     * privileged status. Portrait or landscape then picks one of the four drawables.
     */
    private void updateVipIcon() {
        if (bookVip || TtsFreeDurationManager.getInstance().isVipOrPrivileged(false)){
            orientationIv.setImageResource(mIsScreenPortrait ? R.drawable.icon_read_menu_vertical_vip : R.drawable.icon_read_menu_hori_vip);
        }else{
            orientationIv.setImageResource(mIsScreenPortrait ? R.drawable.icon_read_menu_vertical_unvip : R.drawable.icon_read_menu_hori_unvip);
        }
    }

    private void updateOrientationText() {
        if (orientationTv != null){
            orientationTv.setText(APP.getString(mIsScreenPortrait ? R.string.read_menu_screen_port : R.string.read_menu_screen_hori));
        }
    }

    /**
     * Lets a caller apply a new setNeedRefresh value without rebuilding; before build menuRoot is
     * null and nothing happens.
     */
    public void refreshLayout() {
        if (menuRoot != null) {
            int padding = needRefresh ? ScreenUtil.sideInset : 0;
            menuRoot.setPadding(padding, 0, padding, 0);
        }
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * bookVip is read only in build; bookId is the id sent with the brightness-drag analytics
     * event.
     */
    public void setBookVip(boolean bookVip,String bookId) {
        this.bookVip = bookVip;
        this.bookId = bookId;
    }

    public void setOnMenuOnClickListener(View.OnClickListener menuListener){
        this.menuClickListener = menuListener;
    }

    @Override
    protected void addBottomBackground()
    {
    }

    /**
     * onSeek only records an analytics event. adjust forwards a value only when it differs from
     * the stored one: moving from 40 to 40 sends nothing, and from 40 to 41 sends one
     * onChangeBright(41).
     */
    private ListenerSeek seekListener = new ListenerSeek() {
        @Override
        public void onSeek(View v, int progress, int max) {
            SensorsDataHelper.trackBookEvent(bookId,"book","阅读设置","亮度拖动");
        }

        @Override
        public void adjust(View v, int progress, int max) {
            if (brightProgress != progress) {
                brightProgress = progress;
                if (brightListener != null) {
                    brightListener.onChangeBright(brightProgress);
                }
            }
        }
    };

    /**
     * The chosen mode's icon is always enabled and selected. The other icon is deselected, and it,
     * its parent view and its label are enabled according to enable. For example, horizontal=true
     * with enable=false selects left-right and disables the up-down icon, parent and text. Must be
     * called after build, as the views are null before.
     */
    public void setReadModeByPage(boolean horizontal, boolean enable) {
        if(horizontal) {
            turnLrIv.setEnabled(true);
            turnLrIv.setSelected(true);

            turnUdIv.setSelected(false);
            turnUdIv.setEnabled(enable);
            ((View) turnUdIv.getParent()).setEnabled(enable);
            turnUdTv.setEnabled(enable);
        } else {
            turnUdIv.setEnabled(true);
            turnUdIv.setSelected(true);

            turnLrIv.setSelected(false);
            turnLrIv.setEnabled(enable);
            ((View)turnLrIv.getParent()).setEnabled(enable);
            turnLrTv.setEnabled(enable);
        }
    }

    public void setScreenPortrait(boolean screenPortrait) {
        mIsScreenPortrait = screenPortrait;
    }

    /**
     * No-op before build; afterwards it syncs the control with the current global eye-protection
     * setting.
     */
    public void updateEyeStatus() {
        if(brightSetting != null) {
            brightSetting.setProtectEyes(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        }
    }

}
