/*
 * Shows the custom spacing panel with four seek bars for line spacing, paragraph spacing,
 * top-bottom margin and left-right margin. The host calls setCustomSummary, builds the view, seeds
 * each bar through the set*Distance methods and then calls setInited(true). From then on, each
 * adjust() stores the bar value, writes it right away into the layout and style loaded for the
 * custom theme key, and forwards the event. Bar values are integers scaled by 10 for spacings and
 * by 100 for margins. The user-store copy of the four values is written only when the panel closes
 * and mNeedSaveConfig is set.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ConfigReadLayout;
import com.torbedor.iReader.read.Config.ConfigReadStyle;
import com.torbedor.iReader.read.Config.ThemeEntry;
import com.torbedor.iReader.read.Config.UserStoreConfig;
import com.torbedor.iReader.tools.ScreenUtil;

/**
 * 自定义-----行距 自定义-----段落距离 自定义-----左右边距 自定义-----上下边距
 */
public class WindowReadCustomDistance extends WindowBase implements ListenerSeek
{
    public Line_SeekBar mLineLine_SeekBar;
    public Line_SeekBar mDuanLine_SeekBar;
    public Line_SeekBar mUDLine_SeekBar;
    public Line_SeekBar mLRLine_SeekBar;
    private ImageView mBackIcon;
    private View mResetView;
    private ListenerSeek mListenerSeek;
    /**
     * Raw seek-bar units: line and paragraph values are tenths of the config value, and margin
     * values are hundredths.
     */
    private float mLineDistance;
    private float mDuanDistance;
    private float mUDDistance;
    private float mLRDistance;
    private ThemeEntry mCustomSummary;
    private Runnable mResetListener;
    /**
     * Guards adjust() so that callbacks fired while the bars are being seeded do not overwrite
     * config.
     */
    private boolean mInited = false;
    private boolean mNeedSaveConfig = false;

    public WindowReadCustomDistance(Context context)
    {
        super(context);
    }

    public WindowReadCustomDistance(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WindowReadCustomDistance(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Loads the layout and style for the custom theme key and converts bar units back to config
     * units, e.g. a line bar value of 15 gives lineSpace 1.5 and a margin value of 5 gives padding
     * 0.05. Requires mCustomSummary to be set.
     */
    private void applyStyleDistances()
    {
        ConfigReadLayout readLayout = ConfigReadLayout.load(mCustomSummary.themeKey, 0);
        ConfigReadStyle readStyle = ConfigReadStyle.load(mCustomSummary.themeKey);
        readLayout.paddingLR = mLRDistance / 100;
        readLayout.paddingTB = mUDDistance / 100;
        readStyle.lineSpace = mLineDistance / 10;
        readStyle.sectSpace = mDuanDistance / 10;
    }

    private void saveUserDistances()
    {
        UserStoreConfig storeConfig = ConfigMgr.getInstance().getConfig_UserStore();
        storeConfig.setLineSpace(mLineDistance / 10);
        storeConfig.setParagraphSpace(mDuanDistance / 10);
        storeConfig.setTopBottomPadding(mUDDistance / 100);
        storeConfig.setLeftRightPadding(mLRDistance / 100);
    }

    /**
     * Uses mCustomSummary, so setCustomSummary must be called before build(), which calls this.
     */
    private boolean isCustomStyle()
    {
        return ConfigMgr.getInstance().getReadConfig().mUseStyle.equals(mCustomSummary.themeKey);
    }

    @Override
    public void adjust(View seek, int from, int progress)
    {
        if (!mInited)
        {
            return;
        }
        if (seek == mLineLine_SeekBar)
        {
            // The bar's own current progress is stored rather than the progress argument.
            mLineDistance = mLineLine_SeekBar.getSeekCurrProgress();
        }
        else if (seek == mDuanLine_SeekBar)
        {
            mDuanDistance = mDuanLine_SeekBar.getSeekCurrProgress();
        }
        else if (seek == mUDLine_SeekBar)
        {
            mUDDistance = mUDLine_SeekBar.getSeekCurrProgress();
        }
        else if (seek == mLRLine_SeekBar)
        {
            mLRDistance = mLRLine_SeekBar.getSeekCurrProgress();
        }

        applyStyleDistances();

        // Saving on close is armed only when a host listener is present and has been told of the
        // change.
        if (mListenerSeek != null)
        {
            mListenerSeek.adjust(seek, from, progress);
            mNeedSaveConfig = true;
        }
    }

    @Override
    public void build(int from)
    {
        super.build(from);
        enableAnimation();
        ViewGroup toolView = (ViewGroup) mInflater.inflate(R.layout.pop_read_distance_custom, null);
        // Left and right padding come from the first and third entries of the safe insets array.
        toolView.setPadding(ScreenUtil.getSafeInsets()[0], 0, ScreenUtil.getSafeInsets()[2], 0);
        mLineLine_SeekBar = (Line_SeekBar) toolView.findViewById(R.id.read_line);
        mDuanLine_SeekBar = (Line_SeekBar) toolView.findViewById(R.id.read_duan);
        mUDLine_SeekBar = (Line_SeekBar) toolView.findViewById(R.id.read_ud);
        mLRLine_SeekBar = (Line_SeekBar) toolView.findViewById(R.id.read_lr);
        mBackIcon = (ImageView) toolView.findViewById(R.id.iv_back);
        mResetView = toolView.findViewById(R.id.tv_reset);
        addButtom(toolView);
        mBackIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                close();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mResetView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                UserStoreConfig config = ConfigMgr.getInstance().getConfig_UserStore();
                if (config.hasCustomDistance())
                {
                    // The local named lr holds top-bottom padding and ud holds left-right padding,
                    // and each is routed below to the matching bar: nowUD to the left-right bar
                    // and nowLR to the top-bottom bar.
                    float lr = config.topBottomPadding * 100;
                    float ud = config.leftRightPadding * 100;
                    // rint rounds to the nearest integer instead of truncating, so 0.29 * 100 =
                    // 28.999999999999996 becomes 29, not 28.
                    final int nowLR = (int) Math.rint(lr);
                    final int nowUD = (int) Math.rint(ud);
                    lr = config.lineSpace * 10;
                    ud = config.paragraphSpace * 10;
                    final int nowLine = (int) Math.rint(lr);
                    final int nowDuan = (int) Math.rint(ud);
                    // Each bar is rebuilt with a default-derived first argument, progress 0, step
                    // 1 and the currently stored value as size, which also resets the matching
                    // distance field.
                    setLRDistance((int) (100 * ConfigReadLayout.DEFAULT_LEFT_RIGHT_PADDING), 0, 1, nowUD);
                    setUDDistance((int) (100 * ConfigReadLayout.DEFAULT_TOP_BOTTOM_PADDING), 0, 1, nowLR);
                    setLineDistance((int) (10 * ConfigReadStyle.DEFAULT_LINE_SPACE), 0, 1, nowLine);
                    setDuanDistance((int) (10 * ConfigReadStyle.DEFAULT_PARAGRAPH_SPACE), 0, 1, nowDuan);
                    if (mResetListener != null)
                    {
                        mResetListener.run();
                    }
                    APP.showToast("设置成功");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mLineLine_SeekBar.setListenerSeek(this);
        mDuanLine_SeekBar.setListenerSeek(this);
        mLRLine_SeekBar.setListenerSeek(this);
        mUDLine_SeekBar.setListenerSeek(this);

        ConfigMgr configMgr = ConfigMgr.getInstance();
        UserStoreConfig storeConfig = configMgr.getConfig_UserStore();
        // Reset is enabled only when the user store holds custom distances. Without them, if the
        // custom theme is the active style, closing the panel saves the current values anyway.
        if (storeConfig.hasCustomDistance())
        {
            mResetView.setEnabled(true);
        }
        else
        {
            mResetView.setEnabled(false);
            if (isCustomStyle())
            {
                mNeedSaveConfig = true;
            }
        }
    }

    public ThemeEntry getCustomSummary()
    {
        return mCustomSummary;
    }

    /**
     * Persists the distances to the user store before the base close animation runs, if a change
     * or the build-time check armed saving.
     */
    @Override
    public void onCloseAnimation()
    {
        if (mNeedSaveConfig)
        {
            saveUserDistances();
        }

        super.onCloseAnimation();
    }

    /**
     * Seek events are only forwarded to the host, without updating the stored distances or config.
     */
    @Override
    public void onSeek(View seek, int from, int progress)
    {
        if (mListenerSeek != null)
        {
            mListenerSeek.onSeek(seek, from, progress);
        }
    }

    public void setCustomSummary(ThemeEntry summary)
    {
        mCustomSummary = summary;
    }

    /**
     * Sets the stored paragraph value to size and rebuilds the bar with step markers at minus and
     * plus scale; the bar must already exist, so build() must run first.
     */
    public void setDuanDistance(int from, int progress, int scale, int size)
    {
        mDuanDistance = size;
        Aliquot a1 = new Aliquot(0, 0, 0);
        Aliquot a2 = new Aliquot(0, 0, 0);
        a1.mAliquotValue = -scale;
        a2.mAliquotValue = scale;
        mDuanLine_SeekBar.build(from, progress, size, a1, a2, false);
    }

    public void setInited(boolean isInited)
    {
        mInited = isInited;
    }

    /**
     * Same scheme as setDuanDistance for the left-right margin bar.
     */
    public void setLRDistance(int from, int progress, int scale, int size)
    {
        mLRDistance = size;
        Aliquot a1 = new Aliquot(0, 0, 0);
        Aliquot a2 = new Aliquot(0, 0, 0);
        a1.mAliquotValue = -scale;
        a2.mAliquotValue = scale;
        mLRLine_SeekBar.build(from, progress, size, a1, a2, false);
    }

    /**
     * Same scheme as setDuanDistance for the line-spacing bar.
     */
    public void setLineDistance(int from, int progress, int scale, int size)
    {
        mLineDistance = size;
        Aliquot a1 = new Aliquot(0, 0, 0);
        Aliquot a2 = new Aliquot(0, 0, 0);
        a1.mAliquotValue = -scale;
        a2.mAliquotValue = scale;
        mLineLine_SeekBar.build(from, progress, size, a1, a2, false);
    }

    public void setListenerSeek(ListenerSeek listenerSeek)
    {
        mListenerSeek = listenerSeek;
    }

    public void setOnResetListener(Runnable onResetListener)
    {
        mResetListener = onResetListener;
    }

    /**
     * Same scheme as setDuanDistance for the top-bottom margin bar.
     */
    public void setUDDistance(int from, int progress, int scale, int size)
    {
        mUDDistance = size;
        Aliquot a1 = new Aliquot(0, 0, 0);
        Aliquot a2 = new Aliquot(0, 0, 0);
        a1.mAliquotValue = -scale;
        a2.mAliquotValue = scale;
        mUDLine_SeekBar.build(from, progress, size, a1, a2, false);
    }
}
