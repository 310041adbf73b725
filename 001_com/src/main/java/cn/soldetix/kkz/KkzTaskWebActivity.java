/*
 * Runs a timed reading task in a WebView. A static launcher fetches the task detail, then this
 * Activity counts seconds across seeNum pages of seeSeconds each and reports progress through
 * KkzApiService. A one-second Runnable on the main Handler drives tryAdvanceAction, which advances
 * elapsedSeconds, reports each finished page and moves currentProcess to the next page. When
 * detail.actionMap holds an action for the current second, the timer stops until handleTap or
 * handleSlide, fed by the WebView touch listener, counts enough taps or slides and re-posts it.
 * updateStatusView renders the state into the bottom bar and notifies SUCCESS at the end; failed
 * starts, back and close notify FAIL or CANCEL through TaskManager.
 */
package cn.soldetix.kkz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.soldetix.libsdk.R;
import cn.soldetix.sdk.ApiCallbacks;
import cn.soldetix.sdk.ConfigModel;
import cn.soldetix.sdk.LoadingDialog;
import cn.soldetix.sdk.LogUtil;
import cn.soldetix.sdk.TaskCallback;
import cn.soldetix.sdk.TaskManager;
import cn.soldetix.sdk.TaskState;
import cn.soldetix.sdk.TaskType;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.HashSet;
import java.util.Set;

/**
 * 看看赚任务WebView页面
 */
public class KkzTaskWebActivity extends Activity {
    private final String tag = "KkzTaskWebActivity";
    /**
     * This instance serves the start, progress and leave reports of this screen; the static
     * launcher creates its own.
     */
    private final KkzApiService apiService = new KkzApiService();
    private ConfigModel config;
    private WebView webView;
    private View closeButton;
    private TextView titleView;
    private KkzStageProgressBar progressBar;
    private TextView countDownView;
    private View bottomLayout;
    /**
     * Holds the distinct URLs whose loading has started. Once it holds two, the user has left the
     * task page and the close button is shown.
     */
    private final Set<String> loadedUrls = new HashSet<>();
    /**
     * The full countdown length, seeSeconds × seeNum; for example, 30 × 3 = 90.
     */
    private int totalSeconds;
    /**
     * Seconds counted so far across all pages. elapsedSeconds % seeSeconds is the second within
     * the current page and the key into detail.actionMap.
     */
    private int elapsedSeconds;
    /**
     * The elapsed value restored from saved progress. tryAdvanceAction skips the page-boundary
     * report until elapsedSeconds passes it, so the boundary a run resumes on is not reported
     * again.
     */
    private int resumeSeconds = 0;
    private KkzDetailModel.DetailModel detail;
    /**
     * The progress record of the page being read. Its state is 0 while counting, 1 while waiting
     * for a tap, 2 while waiting for a slide and 3 when the page is done.
     */
    private KkzDetailModel.ActionProcessModel currentProcess;
    /**
     * The down position of the current touch, compared against the touch slop to decide whether
     * the gesture became a slide.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Set once a gesture moves past the slop, and cleared on the following ACTION_UP, where it
     * triggers handleSlide.
     */
    private boolean touchMoved;
    /**
     * Timer posts go through this main-looper Handler, so ticks run on the UI thread alongside the
     * touch handlers and view updates.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One tick of the countdown. Posting it again after 1000 ms makes a once-a-second loop, which
     * stops whenever tryAdvanceAction returns true or the Activity is closing.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // A true return means a click or slide is pending or the countdown has ended, so the
            // timer is not re-posted.
            // handleTap or handleSlide restarts it once the action count is met.
            if (tryAdvanceAction()) {
                // 暂停看看赚倒计时，执行完下个有效任务后重新开始
            } else {
                // 如果Activity已销毁，则不再执行任务计时。
                if (!isFinishing() && !isDestroyed()) {
                    mainHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * 启动任务
     *
     * @param context 上下文
     * @param config  配置数据
     */
    public static void start(Context context, ConfigModel config) {
        // Same as startWithListener with no callback, so a loading dialog is shown while the
        // detail loads.
        startWithListener(context, config, null);
    }

    /**
     * 启动任务，支持开始任务前的回调方法
     *
     * @param context       上下文
     * @param config        配置数据
     * @param taskCallback 加载任务详情前后的回调方法，为空时显示加载框
     */
    public static void startWithListener(Context context, ConfigModel config, TaskCallback taskCallback) {
        // The host is applied before the order check, so it is set even when the start then fails.
        if (config != null && !TextUtils.isEmpty(config.getHost())) {
            TaskManager.host = config.getHost();
        }
        // Without an order id no detail can be requested, so the task is reported as FAIL and
        // nothing is launched.
        if (config == null || TextUtils.isEmpty(config.getOrderId())) {
            TaskManager.notifyTaskState(TaskState.FAIL);
            return;
        }
        // With no callback, the loading dialog is shown here and dismissed in onResponse;
        // otherwise the caller's onLoadStart/onLoadEnd pair is used instead.
        if (taskCallback == null) {
            LoadingDialog.show(context);
        } else {
            taskCallback.onLoadStart();
        }
        KkzApiService apiService = new KkzApiService();
        // The Activity is launched only from this callback, after a detail carrying a url has
        // arrived.
        apiService.getDetail(config.getFr(), config.getUid(), config.getOrderId(), new ApiCallbacks.DataCallback<KkzDetailModel>() {
            @Override
            public void onResponse(KkzDetailModel response) {
                if (taskCallback == null) {
                    LoadingDialog.dismiss();
                } else {
                    taskCallback.onLoadEnd();
                }
                // A missing response, result or url reports FAIL, and no page opens.
                if (response == null || response.result == null || response.result.url == null) {
                    TaskManager.notifyTaskState(TaskState.FAIL);
                } else {
                    Intent intent = new Intent(context, KkzTaskWebActivity.class);
                    // NEW_TASK lets a context that is not an Activity, such as the application
                    // context, start this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Both models travel as extras under the keys that onCreate reads back with
                    // getSerializableExtra.
                    intent.putExtra("config_model", config);
                    intent.putExtra("detail_model", response.result);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soldetix_activity_kkz);
        ConfigModel config = (ConfigModel) getIntent().getSerializableExtra("config_model");
        detail = (KkzDetailModel.DetailModel) getIntent().getSerializableExtra("detail_model");
        // If the screen is started without both models or with an empty order id, it reports
        // CANCEL and closes before any view or timer is set up.
        if (config == null || TextUtils.isEmpty(config.getOrderId()) || detail == null) {
            TaskManager.notifyTaskState(TaskState.CANCEL);
            finish();
            return;
        }
        // config is stored only after validation. On the early exit, onDestroy skips the leave
        // report because totalSeconds and elapsedSeconds both stay 0.
        this.config = config;
        setContentView(R.layout.soldetix_activity_kkz);
        // initViews must run first, because loadDetailAndStart uses the progress bar, status views
        // and WebView it looks up.
        initViews();
        loadDetailAndStart();
        // The listener hears of the start only after the timer and the page load have been
        // scheduled.
        if (TaskManager.getTaskListener() != null) {
            TaskManager.getTaskListener().onTaskStart(config.getLoadUrl(), TaskType.Kkz);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // 任务未完成时回传当前页剩余时间
            if (elapsedSeconds < totalSeconds) {
                // The value sent is what is left of the current page. With seeSeconds 30 and
                // elapsedSeconds 65 it is 30 - (65 % 30) = 25; at an exact page boundary it is the
                // full 30.
                apiService.reportLeave(config.getFr(), config.getUid(), config.getOrderId(),
                        detail.seeSeconds - (elapsedSeconds % detail.seeSeconds));
            }
            // The field is nulled after destroy, so the null checks in onKeyDown and the back
            // button skip it.
            if (webView != null) {
                webView.clearHistory();
                webView.destroy();
                webView = null;
            }
            // 移除任务
            mainHandler.removeCallbacks(timerTask);
        } catch (Exception e) {
            // Any exception from the report or the WebView teardown is printed and swallowed, so
            // super.onDestroy still runs.
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and reveals the close button, so the user can still
        // leave in one tap. Only when there is no history does it report CANCEL and finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                closeButton.setVisibility(View.VISIBLE);
                return true;
            }
            TaskManager.notifyTaskState(TaskState.CANCEL);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理点击事件
     */
    private void handleTap() {
        // A tap counts only while the timer is paused for a tap (state 1) and the action at the
        // current second is a tap action.
        if (currentProcess == null || currentProcess.state != 1) {
            return;
        }
        KkzDetailModel.ActionModel action = detail.actionMap.get(elapsedSeconds % detail.seeSeconds);
        if (action == null || action.actionType != 1) {
            return;
        }
        // 累计行为次数
        currentProcess.clickCount++;
        // clickCount belongs to the page's process record and is not reset here, so it sums every
        // qualifying tap on that page. For example, an actionCount of 2 needs two taps while
        // paused.
        if (currentProcess.clickCount >= action.actionCount) {
            // 有效阅读，继续看看赚倒计时
            currentProcess.state = 0;
            // Removing before posting keeps a single pending timer even if one is already queued.
            mainHandler.removeCallbacks(timerTask);
            mainHandler.postDelayed(timerTask, 1000);
            // 修改时间
            ++elapsedSeconds;
            // The increment above replaces the advance that the paused tick skipped. Completing
            // the action therefore uses up that second, and the next tick reads the following
            // actionMap key.
            updateStatusView();
        }
    }

    /**
     * 处理滑动事件
     */
    private void handleSlide() {
        // Mirrors handleTap for slides: it needs state 2 and a type-2 action at the current
        // second, and slideCount grows with each qualifying slide until it reaches actionCount.
        if (currentProcess == null || currentProcess.state != 2) {
            return;
        }
        KkzDetailModel.ActionModel action = detail.actionMap.get(elapsedSeconds % detail.seeSeconds);
        if (action == null || action.actionType != 2) {
            return;
        }
        // 累计行为次数
        currentProcess.slideCount++;
        if (currentProcess.slideCount >= action.actionCount) {
            // 有效阅读，继续看看赚倒计时
            currentProcess.state = 0;
            mainHandler.removeCallbacks(timerTask);
            mainHandler.postDelayed(timerTask, 1000);
            // 修改时间
            ++elapsedSeconds;
            updateStatusView();
        }
    }

    /**
     * 更新状态视图
     */
    private void updateStatusView() {
        // currentProcess stays null only when actionProcessMap had no usable entry for the
        // starting page.
        if (currentProcess == null) {
            // 未获取看看赚任务前，不显示底部布局
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            // While counting, the bar shows the remaining seconds clamped at 0, then the reward.
            // For example, total 90 with elapsed 61 shows 29秒, and elapsed 91 shows 0秒.
            if (currentProcess.state == 0) {
                // 待看一页任务
                setStatusText("" + Math.max(totalSeconds - elapsedSeconds, 0) + "秒",
                        "后可获得",
                        String.valueOf(detail.point),
                        TaskManager.rewardName);
            } else if (currentProcess.state == 1) {
                // 未完成点文章任务
                setStatusText("已暂停",
                        "，",
                        "点击",
                        "文章继续");
            } else if (currentProcess.state == 2) {
                // 未完成滑一滑任务
                setStatusText("已暂停",
                        "，",
                        "滑动",
                        "页面继续");
            } else if (currentProcess.state == 3 && currentProcess.index >= detail.seeNum - 1) {
                // 全部完成
                setStatusText("任务已完成，" + TaskManager.rewardName + "已发放",
                        "",
                        "",
                        "");
                // This is reached from the tick that finishes the last page or ends the countdown,
                // after which the timer stops, so SUCCESS is notified once from the timer.
                TaskManager.notifyTaskState(TaskState.SUCCESS);
            } else {
                // Any other combination, such as a state-3 page that is not the last or an unknown
                // state, clears the text.
                setStatusText("", "", "", "");
            }
        }
    }

    /**
     * 设置文字
     *
     * @param text1 文字1
     * @param text2 文字2
     * @param text3 文字3
     * @param text4 文字4
     */
    private void setStatusText(String text1, String text2, String text3, String text4) {
        // Parts are appended in order with alternating colours: red for the first and third, black
        // for the second and fourth. Empty parts add nothing, so four empty strings clear the
        // view.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(text1)) {
            int start = builder.length();
            builder.append(text1);
            builder.setSpan(new ForegroundColorSpan(0xFFFF0000), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(text2)) {
            int start = builder.length();
            builder.append(text2);
            builder.setSpan(new ForegroundColorSpan(0xFF000000), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(text3)) {
            int start = builder.length();
            builder.append(text3);
            builder.setSpan(new ForegroundColorSpan(0xFFFF0000), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(text4)) {
            int start = builder.length();
            builder.append(text4);
            builder.setSpan(new ForegroundColorSpan(0xFF000000), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        countDownView.setText(builder);
    }

    /**
     * 推进一秒倒计时，每页开始时回传上一页的行为进度
     *
     * @return 需要等待点击或滑动，或倒计时结束时返回true，否则返回false。
     */
    private boolean tryAdvanceAction() {
        // Without a current page the tick changes nothing, but the timer keeps running.
        if (currentProcess == null) {
            return false;
        }
        boolean paused = false;
        // The countdown ends only once elapsedSeconds passes totalSeconds (for example 91 of 90),
        // because the tick at 90 is still the last page's boundary report.
        if (totalSeconds - elapsedSeconds < 0) {
            // 看看赚倒计时结束
            // A last page already marked done by the previous tick has shown completion and
            // notified SUCCESS there, so the view is not updated a second time.
            boolean done = currentProcess.state == 3;
            // The last page is forced to done, with a full page of stay time.
            currentProcess.state = 3;
            currentProcess.staySeconds = detail.seeSeconds;
            // 更新状态视图
            if (!done) {
                updateStatusView();
            }
            return true;
        }
        // 当前页内已计时的秒数
        int num = elapsedSeconds % detail.seeSeconds;
        // 在当前页起始时间，时间回传
        if (elapsedSeconds > resumeSeconds && num == 0) {
            // At each page start after the resume point, the finished page is reported. Click and
            // slide go as 1/0 flags for whether any happened, with the full seeSeconds as stay
            // time. With seeSeconds 30 on a fresh run this fires at 30, 60 and 90, but not at 0.
            apiService.reportProgress(config.getFr(), config.getUid(), config.getOrderId(),
                    currentProcess.clickCount > 0 ? 1 : 0, currentProcess.slideCount > 0 ? 1 : 0,
                    detail.seeSeconds, new ApiCallbacks.CompletionCallback() {
                    }) ;
            // 更新行为进度
            currentProcess.state = 3;
            // The old page is marked done and, unless it was the last, the next page's process
            // becomes current. The last page stays current so the end-of-countdown branch can
            // finish it.
            if (currentProcess.index < detail.seeNum - 1) {
                currentProcess = detail.actionProcessMap.get(currentProcess.index + 1);
            }
        }
        // 获取当前秒的行为
        KkzDetailModel.ActionModel action = detail.actionMap.get(num);
        // 处理行为
        if (action == null) {
            // A second without an action counts normally and moves the progress bar.
            elapsedSeconds += 1;
            progressBar.setCurrentSeconds(elapsedSeconds);
        } else if (action.actionType == 1) {
            // An action second pauses the countdown: elapsedSeconds is left unchanged, and
            // returning true stops the timer until handleTap or handleSlide restarts it.
            currentProcess.state = 1;
            paused = true;
        } else if (action.actionType == 2) {
            currentProcess.state = 2;
            paused = true;
        }
        // 更新状态视图
        updateStatusView();
        // 无待完成行为时继续看看赚倒计时
        return paused;
    }


    /**
     * 绑定触摸处理器，监听是否点击和滑动了屏幕
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindTouchHandler() {
        // Movement above the platform touch slop in either axis turns a gesture into a slide.
        final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        // Taps come from onSingleTapUp. Returning false there and in onScroll leaves the events
        // unconsumed.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LogUtil.log(tag, "handleTaskTouchEvent.onSingleTapUp.e=" + e);
                handleTap();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }
        });
        // The listener only observes: it feeds the gesture detector, tracks movement and returns
        // false, so the WebView still scrolls and follows links.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = motionEvent.getX();
                        touchDownY = motionEvent.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(motionEvent.getX() - touchDownX) > touchSlop || Math.abs(motionEvent.getY() - touchDownY) > touchSlop) {
                            touchMoved = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A moved gesture counts as one slide when the finger lifts, however far
                        // it went, and the flag is reset for the next gesture.
                        if (touchMoved) {
                            LogUtil.log("handleTaskTouchEvent", "ACTION_MOVE_UP");
                            touchMoved = false;
                            handleSlide();
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 加载详情数据并开始看看赚任务
     */
    private void loadDetailAndStart() {
        // The start report goes out before the countdown is computed; no result from it is acted
        // on.
        apiService.reportStart(config.getFr(), config.getUid(), config.getOrderId(), new ApiCallbacks.CompletionCallback() {
        });
        // 总计时长
        totalSeconds = detail.seeSeconds * detail.seeNum;
        // 重置已计时秒数
        elapsedSeconds = 0;
        // 获取当前行为进度
        for (int index = 0; index < detail.seeNum; index++) {
            // Saved progress is replayed page by page. A done page (state 3) adds its stay time
            // and makes the next page current, or itself if there is none; a partly read page adds
            // its stay time and becomes current. For example, with seeSeconds 30, page 0 done at
            // 30 and page 1 at 12 give elapsedSeconds 42 with page 1 current.
            KkzDetailModel.ActionProcessModel process = detail.actionProcessMap.get(index);
            if (process != null) {
                if (process.state == 3) {
                    KkzDetailModel.ActionProcessModel next = detail.actionProcessMap.get(index + 1);
                    currentProcess = next != null ? next : process;
                    elapsedSeconds += process.staySeconds;
                } else if (process.staySeconds > 0) {
                    currentProcess = process;
                    elapsedSeconds += process.staySeconds;
                }
                // resumeSeconds follows the running total, so after the loop it equals the
                // restored elapsed time.
                resumeSeconds = elapsedSeconds;
            }
        }
        // No saved progress means a fresh start on page 0 with elapsedSeconds 0.
        if (currentProcess == null) {
            elapsedSeconds = 0;
            currentProcess = detail.actionProcessMap.get(0);
        }
        // 设置进度条
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar gets its total, its current position and one stage per page before the
                // status first renders.
                progressBar.setMaxSeconds(totalSeconds);
                progressBar.setCurrentSeconds(elapsedSeconds);
                progressBar.setStageCount(detail.seeNum);
                // 更新状态视图
                updateStatusView();
            }
        });
        // 开启倒计时
        mainHandler.postDelayed(timerTask, 1000);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called from onCreate on the UI thread, runOnUiThread runs these blocks at once,
                // so the page starts loading about a second before the first tick.
                webView.loadUrl(detail.url);
                SensorsDataAutoTrackHelper.loadUrl2(webView, detail.url);
            }
        });
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        if (config.isShowTitleBar()) {
            findViewById(R.id.soldetix_layout_title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.soldetix_layout_title).setVisibility(View.GONE);
        }
        titleView = findViewById(R.id.soldetix_title);
        // A non-empty config title is shown at once; onReceivedTitle may later replace it with the
        // page title.
        if (config.getTitle() != null && !config.getTitle().isEmpty()) {
            titleView.setText(config.getTitle());
        }

        findViewById(R.id.soldetix_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The toolbar back button behaves like the back key: it walks WebView history
                // first and cancels the task only when there is none.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    TaskManager.notifyTaskState(TaskState.CANCEL);
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.soldetix_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Refresh reloads the original task URL rather than the current page, and leaves
                // the countdown untouched.
                if (detail != null && !TextUtils.isEmpty(detail.url)) {
                    webView.loadUrl(detail.url);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, detail.url);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        bottomLayout = findViewById(R.id.soldetix_layout_bottom);

        progressBar = findViewById(R.id.soldetix_progress_bar);
        countDownView = findViewById(R.id.soldetix_count_down);

        closeButton = findViewById(R.id.soldetix_close);
        // Close cancels the task and leaves whatever the WebView history holds.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                TaskManager.notifyTaskState(TaskState.CANCEL);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        webView = findViewById(R.id.soldetix_webView);
        TaskManager.initWebView(webView);
        TaskManager.bindWebView(this, webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Null and http(s) URLs, matched case-insensitively, stay in the WebView, since
                // returning false lets it load them. Any other scheme is handed to the system with
                // ACTION_VIEW.
                if (url == null || url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    // http(s)链接继续在WebView内加载，其他协议交给外部应用打开
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    // onOpenApp is reached only if startActivity returned without throwing.
                    if (TaskManager.getTaskListener() != null && config != null) {
                        TaskManager.getTaskListener().onOpenApp(url, TaskType.Kkz);
                    }
                } catch (Exception e) {
                    // If no app can open the link, startActivity throws and the error is printed.
                    // true is still returned, so the WebView does not try to load the URL.
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                LogUtil.log(tag, "onPageStarted.url=" + s);
                // Because loadedUrls is a set, reloading the task URL does not count, while the
                // first different URL, a redirect included, shows the close button.
                loadedUrls.add(s);
                if (loadedUrls.size() > 1) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The page title replaces the header only when the config asks for it and the
                // title is non-empty.
                if (config.isUseWebTitle() && titleView != null && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }
        });

        // The touch handler is bound last because it needs the WebView looked up above.
        bindTouchHandler();
    }
}
