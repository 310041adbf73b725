/*
 * Shows a web page in a bottom-anchored, non-fullscreen window with a close button and rounded
 * title bar. When the launch intent carries an ad-wall bundle, the page content is wrapped in a
 * two-page ViewPager: a white rewards page built in code and a page that becomes contentLayout. A
 * broadcast tick updates the countdown on the rewards page and switches pages when time runs out.
 * Only one instance lives at a time: onCreate finishes any earlier one through the static field
 * before registering itself. The URL is loaded once, on the first onStart.
 */
package com.torbedor.iReader.online.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.AppSessionHelper;
import com.torbedor.iReader.bookshelf.ui.BookshelfDrawables;
import com.torbedor.iReader.core.ebk3.PackageDownloadManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityWebNotFull extends ActivityOnline {
    public static final String KEY_FULL_SCREEN = "FullScreen";
    public static final String KEY_FEE_URL = "feeUrl";
    public static final String KEY_START_FROM = "start_from";
    public static final String KEY_AD_WALL_BUNDLE = "adWallBundle";
    public static final String KEY_HIDE_TING_TASK = "isHideTingTask";
    public static final String KEY_FROM_SIMPLE_NAME = "fromSimpleName";
    /**
     * Holds the live instance so init() can finish it; onDestroy clears it only when it still
     * points at this activity, so a newer instance is not cleared by an older one's late destroy.
     */
    @SuppressLint("StaticFieldLeak")
    private static ActivityWebNotFull instance;
    private String feeUrl;
    private int startFrom;
    private String fromSimpleName;
    protected CustomWebView webView;
    private NightShadowRelativeLayout titleLayout;
    private TextView titleView;
    /**
     * The fragment web view's original listener, captured in onCreate before webViewEventListener
     * replaces it, so selected events can still reach it.
     */
    private OnWebViewEventListener webEventListener;
    /**
     * Set only by addRewardRulesView; handlerReceive treats null as "no rewards page" and then
     * skips both the text update and the page switch.
     */
    private TextView countDownView;
    /**
     * Set true only after the ad-wall reply reports rewardType "1"; later button taps are then
     * only tracked, and trackPopupShow reports the claimed state.
     */
    boolean rewardClaimed;
    public static final int MODE_REWARD_TAB = 1;
    public static final int MODE_TASK_TAB = 2;
    /**
     * Set by showRewardPage; once true, onResume stops sending the popup-shown event.
     */
    boolean isRewardPageShown;
    private ZYViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private SlidingTabStrip tabStrip;
    private ArrayList<ViewGroup> pageViews;
    /**
     * Null when launched without an ad-wall bundle; most of the pager setup and the rewards page
     * are skipped in that case.
     */
    private Bundle adWallBundle;
    private boolean isHideTingTask;
    /**
     * Installed on the fragment's web view in onCreate. Event 4 carries a String that becomes the
     * title; events 0 and 6 are passed on to the original listener if one exists; any other event
     * is dropped.
     */
    private OnWebViewEventListener webViewEventListener = new OnWebViewEventListener() {
        @Override
        public void onWebViewEvent(CustomWebView web, int what, Object extData) {
            switch (what) {
                case 0:
                    if (webEventListener != null) {
                        webEventListener.onWebViewEvent(web, what, extData);
                    }
                    break;
                case 4:
                    final String title = (String) extData;
                    titleView.setText(title);
                    break;
                case 6:
                    if (webEventListener != null) {
                        webEventListener.onWebViewEvent(web, what, extData);
                    }
                    break;
            }
        }
    };

    /**
     * Returns silently on a null activity. The URL gets the app's common parameters appended, and
     * fullscreen is always set false, so onCreate clears the fullscreen flag.
     */
    public static void start(Activity act, String url, Bundle adWallBundle,
                             boolean isHideTingTask, String fromSimpleName) {
        if (act == null) {
            return;
        }
        Intent intent = new Intent(act, ActivityWebNotFull.class);
        intent.putExtra(KEY_FEE_URL, URL.appendURLParam(url));
        intent.putExtra(KEY_FULL_SCREEN, false);
        intent.putExtra(KEY_FROM_SIMPLE_NAME, fromSimpleName);
        intent.putExtra(KEY_AD_WALL_BUNDLE, adWallBundle);
        intent.putExtra(KEY_HIDE_TING_TASK, isHideTingTask);
        // A negative request code means the caller gets no result back, so this acts like a plain
        // launch that still slides in from the bottom.
        act.startActivityForResult(intent, -1);
        Util.overridePendingTransition(act, R.anim.slide_in_bottom_500, 0);
    }

    /**
     * Passes a null ad-wall bundle, so the opened window shows only the web page with its title
     * and no pager.
     */
    public static void start(Activity act, String url, String fromSimpleName) {
        start(act, url, null, false, fromSimpleName);
    }

    /**
     * Closes the current instance if there is one; onCreate calls this before storing itself,
     * keeping at most one window open.
     */
    public static void init() {
        if (null != instance) {
            instance.finish();
        }
    }

    /**
     * Reports the title bar's top margin as computed by updateLayoutMargin, falling back to the
     * superclass value before titleLayout is found in onCreate.
     */
    @Override
    public int getContentTopMargin() {
        if (titleLayout != null) {
            RelativeLayout.LayoutParams mRelativeParms = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            return mRelativeParms.topMargin;
        }
        return super.getContentTopMargin();
    }

    /**
     * contentLayout starts as the layout's online area; initViewPager may then replace it with the
     * pager's task page. Taps on the transparent frame around the panel close the window.
     */
    @Override
    public void initView() {
        setContentView(R.layout.online_limit_task);
        findViewById(R.id.online_frame)
                .setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.online_frame).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        contentLayout = (ViewGroup) findViewById(R.id.online_layout);
        titleView = findViewById(R.id.tv_order_title);
        initViewPager();
    }

    /**
     * Positions the panel so its top sits a fixed height above the bottom of the long screen side,
     * or uses a fixed 100dp margin in multi-window mode. With false, only the existing params
     * object is changed, which is enough before the first layout; with true it is set again so the
     * view lays out anew.
     */
    private void updateLayoutMargin(boolean isNeedSetLayout) {
        RelativeLayout.LayoutParams mRelativeParms = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        if (APP.isInMultiWindowMode) {
            mRelativeParms.topMargin = Util.dipToPixel2(this, 100);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Picks the longer screen side whatever the orientation: on a 1080 x 2340 display
            // minSize is 1080, which equals the width, so screenSize is 2340.
            int minSize = Math.min(dm.widthPixels, dm.heightPixels);
            int screenSize = minSize == dm.widthPixels ? dm.heightPixels : dm.widthPixels;
            int spanHight = Util.dipToPixel2(421);
            // If 421dp came to 1263 px, a 2340 px side gives a margin of 2340 - 1263 = 1077; a
            // side shorter than the panel gives 0 rather than a negative margin.
            mRelativeParms.topMargin = screenSize < spanHight ? 0 : screenSize - spanHight;
        }

        if (isNeedSetLayout) {
            titleLayout.setLayoutParams(mRelativeParms);
        }
    }

    /**
     * True only when the launcher passed one of these two fragment simple names through start();
     * null or any other name gives false.
     */
    public boolean isTtsPlayerFragment() {
        return "TTSPlayerFragment".equals(fromSimpleName) || "NewPlayerFragment".equals(fromSimpleName);
    }

    private void clearFullScreenFlag() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Every close, whether from the frame, the close button or the system, plays the slide-down
     * exit animation matching the slide-in from start().
     */
    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, 0, R.anim.slide_out_bottom_500);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return false;
    }

    /**
     * Reports a close-button tap; any exception from building the JSON or sending is logged, so
     * tracking never breaks the close.
     */
    private void trackCloseClick() {
        try {
            JSONObject object = new JSONObject();
            object.put("page_type", "弹窗");
            object.put("page", "悬浮详情");
            object.put("block", "听书任务");
            object.put("content_type", "popup");
            object.put("position", "关闭");
            MineRely.sensorsTrack("click_Window", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Reports a reward-button tap with the given position label and the coin count as a string;
     * failures are only logged.
     */
    private void trackRewardClick(String position, String coinNum) {
        try {
            JSONObject object = new JSONObject();
            object.put("page_type", "弹窗");
            object.put("page", "限时任务详情");
            object.put("position", position);
            object.put("block", "限时任务");
            object.put("content_type", "popup");
            object.put("coin", coinNum);
            MineRely.sensorsTrack("click_window", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Builds "prefix + number + fixed suffix" with the number bold and coloured. With prefix "最高解锁
     * " (5 chars) and number 30 the text starts "最高解锁 30", and both spans cover indices 5 to 7.
     */
    private CharSequence buildCountdownText(int number, String prefix) {
        SpannableStringBuilder countDownSpan = new SpannableStringBuilder(
                prefix + number + " 分钟听书时长");

        int numberStart = prefix.length();
        int numberEnd = (prefix + number).length();
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // The span flags only affect how text later inserted at the number's edges would be
        // covered; the text here is not edited afterwards.
        countDownSpan.setSpan(boldSpan, numberStart, numberEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int red = 0xFFFF5934;
        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(red);
        countDownSpan.setSpan(textColorSpan, numberStart, numberEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return countDownSpan;
    }

    /**
     * Uses the bundle's display name when present and non-empty, otherwise the built-in default;
     * it serves as both the first tab title and the title shown by showAdWallPage.
     */
    private String getAdWallDisplayName() {
        String buttonName = null;
        if (adWallBundle != null) {
            buttonName = adWallBundle.getString("param_ad_wall_display_name");
            if (!TextUtils.isEmpty(buttonName)) {
                return buttonName;
            }
        }
        buttonName = "领取翻倍时长";
        return buttonName;
    }

    /**
     * Called when the countdown reaches zero: hides the tabs, jumps without animation to page
     * index 1, the page holding contentLayout, and locks swiping so the user stays there.
     */
    private void showRewardPage() {
        titleView.setVisibility(View.VISIBLE);
        tabStrip.setVisibility(View.GONE);
        viewPager.setCurrentItem(MODE_REWARD_TAB, false);
        viewPager.setCanScroll(false);
        isRewardPageShown = true;
    }

    /**
     * Used when the listen task is to be hidden: locks the pager on page 0, the rewards page, with
     * the tabs hidden and the ad-wall name as title.
     */
    private void showAdWallPage() {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getAdWallDisplayName());
        tabStrip.setVisibility(View.GONE);
        viewPager.setCurrentItem(0, false);
        viewPager.setCanScroll(false);
    }

    /**
     * Builds the rewards page top to bottom: countdown strip, info line, reward-amount line, image
     * and claim button, then reports the entrance event. A gain-rules value of "1" switches both
     * text lines to their single-reward wording.
     */
    private void addRewardRulesView(LinearLayout pageView) {
        if (adWallBundle == null) {
            return;
        }
        String isSingleReward = adWallBundle.getString(
                "param_ad_wall_gain_reward_rules");
        RelativeLayout topTagLayout = new RelativeLayout(this);
        topTagLayout.setBackgroundColor(0x0DFE7527);
        pageView.addView(topTagLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(35)));
        LinearLayout ruleTextLayout = new LinearLayout(this);
        ruleTextLayout.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        linearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        topTagLayout.addView(ruleTextLayout, linearLayoutParams);
        TextView tipTextView = new TextView(this);
        tipTextView.setText("限时福利");
        tipTextView.setTextColor(0xFF222222);
        tipTextView.setTextSize(10);
        tipTextView.setPadding(Util.dipToPixel2(3), Util.dipToPixel2(1), Util.dipToPixel2(3), Util.dipToPixel2(1));
        tipTextView.setBackgroundDrawable(
                BookshelfDrawables.createRoundDrawable(Util.dipToPixel2(3), 0xFFFFD503));
        ruleTextLayout.addView(tipTextView);
        TextView ruleTextView = new TextView(this);
        String ruleText = "当前活动剩余时长： 00:06:59";
        ruleTextView.setText(ruleText);
        ruleTextView.setTextSize(14);
        ruleTextView.setTextColor(0xFFFE7527);

        LinearLayout.LayoutParams ruleTextViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ruleTextViewParams.leftMargin = Util.dipToPixel2(8);
        ruleTextLayout.addView(ruleTextView, ruleTextViewParams);
        // Kept so handlerReceive can replace the initial countdown text on each tick.
        countDownView = ruleTextView;

        TextView tsmallTextView = new TextView(this);
        // Bundle.getInt gives 0 when the key is missing, so the text would read with 0 seconds.
        int countDownNum = adWallBundle.getInt("param_ad_wall_count_down");
        if ("1".equals(isSingleReward)) {
            tsmallTextView.setText("立即浏览资讯");
        } else {
            tsmallTextView.setText("浏览资讯" + countDownNum + "秒");
        }
        tsmallTextView.setTextSize(18);
        tsmallTextView.setGravity(Gravity.CENTER);
        tsmallTextView.setTextColor(0xFF999999);

        LinearLayout.LayoutParams tsamllParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tsamllParams.topMargin = Util.dipToPixel2(28);
        pageView.addView(tsmallTextView, tsamllParams);

        TextView countTextView = new TextView(this);
        // The same count is read again on each button tap, so the tracked coin value matches what
        // was shown.
        int rewardDuration = AdUtil.getAdWallRewardCount(adWallBundle);
        if ("1".equals(isSingleReward)) {
            countTextView.setText(buildCountdownText(rewardDuration, "最高解锁 "));
        } else {
            countTextView.setText(buildCountdownText(rewardDuration, "立即解锁 "));
        }
        countTextView.setTextSize(18);
        countTextView.setGravity(Gravity.CENTER);
        countTextView.setTextColor(0xFF999999);

        LinearLayout.LayoutParams countTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countTextParams.topMargin = Util.dipToPixel2(5);
        pageView.addView(countTextView, countTextParams);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.ic_limit_task_center);
        pageView.addView(imageView);

        TextView rewardButton = new TextView(this);
        rewardButton.setText("立即领取");
        rewardButton.setTextSize(16);
        rewardButton.setTextColor(0xFFFFFFFF);
        rewardButton.setGravity(Gravity.CENTER);
        rewardButton.setBackgroundDrawable(
                BookshelfDrawables.createRoundDrawable(Util.dipToPixel2(26), 0xFFFE7527));
        rewardButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                int rewardCount = AdUtil.getAdWallRewardCount(adWallBundle);
                // After a successful claim a tap only records the "already granted" position and
                // does not start the ad wall again.
                if (rewardClaimed) {
                    trackRewardClick("奖励已发放", String.valueOf(rewardCount));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                trackRewardClick("立即领取", String.valueOf(rewardCount));
                // The reply may come off the UI thread; null replies and replies without the
                // gain-reward flag are ignored.
                AdUtil.startAdWall("LIMIT_RECEIVE", adWallBundle, new Callback() {
                    @Override
                    public void onReply(final Bundle bundle1, Object... objects) {
                        if (bundle1 == null) {
                            return;
                        }
                        if(!bundle1.getBoolean("listen_ad_wall_gain_ad_wall_reward_command")) {
                            return;
                        }

                        // View changes are posted to the UI thread. The TTS panel is refreshed for
                        // every flagged reply, but the button changes to its granted style and
                        // rewardClaimed is set only when rewardType is "1".
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdUtil.updateTTSPlayerPanel();
                                final String rewardType = bundle1.getString("rewardType");
                                if ("1".equals(rewardType)) {
                                    rewardButton.setText("奖励已发放 继续听书吧");
                                    rewardButton.setTextColor(0xFF333333);
                                    rewardButton.setBackgroundDrawable(BookshelfDrawables.createRoundDrawable(Util.dipToPixel2(26), 0xFFF5F5F5));
                                    rewardClaimed = true;
                                }
                            }
                        });
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(44));
        buttonParams.topMargin = Util.dipToPixel2(15);
        buttonParams.leftMargin = Util.dipToPixel2(20);
        buttonParams.rightMargin = Util.dipToPixel2(20);
        pageView.addView(rewardButton, buttonParams);

        // Reported once per build of the rewards page, with the same placement name passed to
        // startAdWall.
        ADEvent.adEvent2AdWallEntrance("LIMIT_RECEIVE");
    }

    /**
     * Without an ad-wall bundle only the title is shown and contentLayout stays the layout's
     * online area. Otherwise a pager with two pages is added: index 0 the rewards page, index 1 an
     * empty layout that becomes contentLayout.
     */
    private void initViewPager() {
        if (adWallBundle == null) {
            titleView.setVisibility(View.VISIBLE);
            return;
        }
        titleView.setVisibility(View.GONE);
        viewPager = new ZYViewPager(this);
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup onlineLayout = findViewById(R.id.online_layout);
        onlineLayout.addView(viewPager);
        tabStrip = findViewById(R.id.sliding_tab);
        tabStrip.setTabPaddingLeftRight(Util.dipToPixel2(15));
        tabStrip.setIndicatorHeight(Util.dipToPixel2(3));
        tabStrip.setIndicatorCornerRadius(Util.dipToPixel2(3));
        tabStrip.setTabTextSize(16);
        pagerAdapter = new TabPagerAdapter();
        pageViews = new ArrayList<>();
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0xFFFFFFFF);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The rewards page is added to the list before it is filled; order in pageViews fixes the
        // page index and tab title mapping in TabPagerAdapter.
        pageViews.add(linearLayout);
        addRewardRulesView(linearLayout);
        LinearLayout taskPageLayout = new LinearLayout(this);
        taskPageLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageViews.add(taskPageLayout);
        // Web content that the superclass places into contentLayout goes onto page index 1 instead
        // of the layout's own online area.
        contentLayout = taskPageLayout;
        pagerAdapter.changeDataAndNotifyChanged(pageViews);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnTabClickListener(new SlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                viewPager.setCurrentItem(index);
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Locks the pager on the rewards page right away; without this flag both tabs stay visible
        // and swipeable until the countdown ends.
        if (isHideTingTask) {
            showAdWallPage();
        }
    }

    /**
     * Sends the popup-shown event, labelled with whether the reward has already been claimed.
     */
    private void trackPopupShow() {
        try {
            JSONObject object = new JSONObject();
            object.put("page_type", "弹窗");
            object.put("page", "限时任务详情");
            object.put("block", "限时任务");
            object.put("content_type", "popup");
            object.put("position", rewardClaimed ? "奖励已发放" : "立即领取");
            MineRely.sensorsTrack("popup_window", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Handles the countdown tick broadcast registered by getIntentFilter; the superclass handler
     * runs first and intents without an action are ignored.
     */
    @Override
    protected void handlerReceive(Context context, Intent intent) {
        super.handlerReceive(context, intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        if ("limit_task_time_on_tick".equals(action)) {
            long restTimeLong = intent.getLongExtra("param_limit_task_time_on_tick", 0L);
            // Rounds milliseconds up to whole seconds: 4500 ms gives ceil(4.5) = 5 and 1 ms gives
            // 1, so the page switches only once the remainder is 0 or less. A missing extra reads
            // as 0.
            int restTime = (int) Math.ceil(restTimeLong / 1000.0f);
            String restTimeString = Util.getCountDownTime(restTime);
            if (countDownView != null) {
                countDownView.setText("当前活动剩余时长： " + restTimeString);
                // Reached only when the rewards page exists, which also means viewPager and
                // tabStrip were created, so showRewardPage can use them. Every tick at or below
                // zero calls it again.
                if(restTime <= 0) {
                    showRewardPage();
                }
            }
        }
    }

    /**
     * Only the countdown tick action is listened for; handlerReceive relies on this.
     */
    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("limit_task_time_on_tick");
    }


    /**
     * Serves the fixed list of prebuilt page views; the same view objects are attached and
     * detached by the pager, never recreated.
     */
    class TabPagerAdapter extends PagerAdapter {
        private List<ViewGroup> pageViews;

        public TabPagerAdapter() {
        }

        /**
         * Replaces the page list and tells the pager the count changed; it must run before the
         * adapter is set, since getPageView and destroyItem do not check for a null list.
         */
        public void changeDataAndNotifyChanged(List<ViewGroup> pageViews) {
            this.pageViews = pageViews;
            notifyDataSetChanged();
        }

        /**
         * Returns null for an index past the end; the index must not be negative.
         */
        public ViewGroup getPageView(int position) {
            return position < pageViews.size() ? pageViews.get(position) : null;
        }

        /**
         * Detaches only views still in the list, so an index beyond the current list is ignored.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < pageViews.size()) {
                container.removeView(pageViews.get(position));
            }
        }

        /**
         * Reports zero pages until changeDataAndNotifyChanged has supplied a list.
         */
        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        /**
         * Index 0 takes the ad-wall display name, index 1 a fixed label, and any other index an
         * empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = getAdWallDisplayName();
                    break;
                case 1:
                    title = "听书赚金币";
                    break;
                default:
                    title = "";
                    break;
            }
            return title;
        }

        /**
         * Attaches the stored view and returns it as the page key, which is why isViewFromObject
         * compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNotFull", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Clears the static reference only if it still refers to this activity.
     */
    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNotFull", "onStart", true);
        super.onStart();
        // 仅第一次启动才启动 网页加载流程
        if (!hasLoadedUrl) {
            hasLoadedUrl = true;
            final String url = feeUrl;
            if (!StringUtil.isEmpty(url)) {
                // Common parameters are appended again here, on top of those added in start(),
                // before the session preparation step.
                String href = AppSessionHelper.prepareUrl(URL.appendURLParam(url));
                PackageDownloadManager.getInstance().setDownloadOpen(false);
                LOG.E("ListenTaskProgressManager", "半屏弹窗地址 ：  " + href);
                webView.loadUrl(href);
                SensorsDataAutoTrackHelper.loadUrl2(webView, href);
            }
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNotFull", "onStart", false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setGuestureEnable(false);
    }

    /**
     * Window and extras are set up before super.onCreate; then any previous instance is closed,
     * the title bar positioned, the web fragment's listener swapped and the window laid out as a
     * full-size bottom panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNotFull", "onCreate", true);
        // Defaults to true when the extra is absent, so only launches through start() clear the
        // fullscreen flag.
        boolean isFullScreen = getIntent().getBooleanExtra(KEY_FULL_SCREEN, true); // 默认全屏
        if (!isFullScreen) {
            clearFullScreenFlag();
        }
        ScreenUtil.setupWindow(getWindow());
        // Read before super.onCreate, ahead of the other extras, so they are already set for view
        // setup; initViewPager reads both.
        adWallBundle = getIntent().getBundleExtra(KEY_AD_WALL_BUNDLE);
        isHideTingTask = getIntent().getBooleanExtra(KEY_HIDE_TING_TASK, false);

        super.onCreate(savedInstanceState);
        // Must come before the assignment below, or init() would finish this same activity.
        init();
        instance = this;
        feeUrl = getIntent().getStringExtra(KEY_FEE_URL);
        startFrom = getIntent().getIntExtra(KEY_START_FROM, 0);
        fromSimpleName = getIntent().getStringExtra(KEY_FROM_SIMPLE_NAME);
        titleLayout = (NightShadowRelativeLayout) findViewById(R.id.online_title);
        titleLayout.setCorners(Util.dipToPixel4(28.0F), 3);
        titleLayout.setVisibility(View.VISIBLE);
        updateLayoutMargin(false);

        // Assumes the first cover fragment is a WebFragment; its original listener is saved first,
        // then the web view is given the activity's listener, which forwards events 0 and 6 back
        // to it.
        WebFragment mWebFragment = (WebFragment) getCoverFragmentManager().getFragmentByIndex(0);
        webEventListener = mWebFragment.getProgressWebView().getWebViewEventListener();
        mWebFragment.getWebView().init(webViewEventListener);
        mWebFragment.getToolbar().setVisibility(View.GONE);
        mWebFragment.getWebView().resetEmptySkip();
        PackageDownloadManager.getInstance().setDownloadOpen(true);
        // The window fills the screen and draws under the system bars; the visible panel size
        // comes from the title bar's top margin.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        getWindow().setAttributes(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().setElevation(0);
        }

        // The close button both closes the window and reports the close click.
        findViewById(R.id.online_fee_x).setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                finish();
                trackCloseClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Touches outside the panel area do not finish the activity through the system; only the
        // frame listener from initView and the close button do.
        setFinishOnTouchOutside(false);
        // The web view used by onStart, onKeyUp and onActivityResult; it is set here, so those
        // calls must come after onCreate.
        WebFragment fragment = (WebFragment) getCoverFragmentManager().getFragmentByIndex(0);
        webView = fragment.getWebView();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNotFull", "onCreate", false);
    }

    /**
     * The popup-shown event fires on every resume while the pager exists and the countdown has not
     * yet moved to the other page.
     */
    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNotFull", "onResume", true);
        super.onResume();
        if (viewPager != null && adWallBundle != null && !isRewardPageShown) {
            trackPopupShow();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNotFull", "onResume", false);
    }

    @Override
    protected void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNotFull", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWebNotFull", "onRestart", false);
    }


    /**
     * Back first steps back through the page's web history while this is the only cover fragment;
     * otherwise the superclass handles it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getCoverFragmentManager().getFragmentCount() == 1
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Recomputes the panel's top margin for the new window mode and applies it right away.
     */
    @Override
    public void onCustomMultiWindowChanged(boolean isMultiWindow) {
        super.onCustomMultiWindowChanged(isMultiWindow);
        updateLayoutMargin(true);
    }

    /**
     * When a child activity returns result code 24576, the page's clientWindowClose() script is
     * run and the load is reported to analytics.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 24576) {
            webView.loadUrl("javascript:clientWindowClose()");
            SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:clientWindowClose()");
        }
    }

}
