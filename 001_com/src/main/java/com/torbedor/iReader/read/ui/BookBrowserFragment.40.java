package com.torbedor.iReader.read.ui;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.task.ReadTaskConfig;
import com.torbedor.iReader.read.task.ReadTaskRequestCallback;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.task.ReadTimer;
import com.torbedor.iReader.task.ReadTimerListener;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserView {

    public  LayoutCore      layoutCore;
    public  BookView        bookView;
    private Searcher        searcher;

    private String bookName;
    private String stringR;
    private GuideHelper guideHelper;
    private boolean flagN;
    HighLighter     highLighter;
    private ReadTimer readTimer;
    private boolean isLrAdShowing;

    private long startTime;
    private ReadTaskProgressManager readTaskProgressManager;
    private ReadTaskConfig taskManagerItem;
    private RecommendBookBean recommendBook;
    private long curOpenReadDuration;

    public static class ExitRecommendListener implements OnHttpEventListener {
        /**
         * Weak so a slow request cannot keep a closed fragment alive; the response is ignored once
         * the fragment is gone.
         */
        private WeakReference<BookBrowserFragment> ref;

        private ExitRecommendListener(BookBrowserFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int event, Object arg1) {
            BookBrowserFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }
            switch (event) {
                case 0:
                    fragment.onChapterDownloaded(" requestExitRecommendBook  HTTP.EVENT_ON_ERROR ");
                    break;
                // Event 5 is the branch that carries the response text, parsed as a JSON string.
                case 5:
                    if (arg1 != null && arg1 instanceof String) {
                        try {
                            JSONObject stateObj = new JSONObject((String) arg1);
                            int code = stateObj.optInt("code");
                            fragment.onChapterDownloaded(stateObj.toString());
                            // recommendBook is replaced only for code 0 with a body; otherwise the
                            // previous value stays.
                            if (code == 0) {
                                JSONObject bodyObj = stateObj.optJSONObject("body");
                                if (bodyObj != null) {
                                    fragment.recommendBook = new RecommendBookBean();
                                    fragment.recommendBook.isRecommend = bodyObj.optBoolean("isRecommend");
                                    JSONArray array = bodyObj.optJSONArray("recommendList");
                                    // recommendList stays null when the list is missing or empty,
                                    // not an empty list.
                                    if (array != null && array.length() > 0) {
                                        fragment.recommendBook.recommendList = new ArrayList<>();
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject obj = array.optJSONObject(j);
                                            RecommendBookInfo info = new RecommendBookInfo();
                                            info.setId(obj.optString("id"));
                                            info.setBookName(obj.optString("bookName"));
                                            info.setBookRating((float) obj.optDouble("bookRating"));
                                            info.setPicUrl(obj.optString("picUrl"));
                                            info.setUrl(obj.optString("url"));
                                            fragment.recommendBook.recommendList.add(info);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors are reported through the same onChapterDownloaded path
                            // as the raw response; entries added before the error stay in
                            // recommendList.
                            fragment.onChapterDownloaded(e.toString());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 210003 is the message for the delayed real-time read duration report.
     */
    private static class ReadTimerCallback implements ReadTimerListener {
        /**
         * Held weakly so a pending timer callback does not keep a closed fragment alive; every
         * callback returns early once it is cleared.
         */
        private WeakReference<BookBrowserFragment> ref;

        public ReadTimerCallback(BookBrowserFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        private boolean isAlive() {
            return ref.get() != null;
        }

        @Override
        public void onStart() {
            if (!isAlive()) {
                return;
            }

            // Schedules message 210003 for the next 35 s or 65 s mark of today's reading. For
            // example, 20000 ms read gives a delay of 15000 ms (fires at 35 s), and 50000 ms gives
            // 15000 ms (fires at 65 s). Any earlier 210003 is removed first so only one is
            // pending.
            if (ref.get().readTimer != null) {
                long duration = ref.get().readTimer.getTodayDuration();
                APP.removeMessage(210003);
                if (duration < 65000L) {
                    ref.get().readTimer.setRealTime(true);
                    long targetTime;
                    if (duration < 35000L) {
                        targetTime = 35000L - duration;
                    } else {
                        targetTime = 65000L - duration;
                    }
                    APP.sendEmptyMessage(210003, targetTime);
                } else {
                    ref.get().readTimer.setRealTime(false);
                }
            }
            if (ref.get().readTaskProgressManager != null) {
                ref.get().readTaskProgressManager.startReadTask();
            }
        }

        @Override
        public void onPause() {
            if (!isAlive()) {
                return;
            }
            if (ref.get().readTimer != null) {
                long duration = ref.get().readTimer.getTodayDuration();
                long ruleDuration = 65000L;
                // Only cancels while the 65 s mark can still be pending; past it no 210003 was
                // scheduled by onStart.
                if (duration <= ruleDuration) {
                    APP.removeMessage(210003);
                }
            }
            if (ref.get().readTaskProgressManager != null) {
                ref.get().readTaskProgressManager.pauseReadTask();
            }
        }

        @Override
        public void onTimeSlotFinish(long time) {
            LOG.APM_I(LOG.DJ_APM_READ_DURATION, " onTimeSlotFinish: " + time);
            if (!isAlive()) {
                return;
            }
            // Both totals grow by each finished slot, and startTime is used as an accumulated
            // duration here rather than a timestamp.
            ref.get().curOpenReadDuration += time;
            ref.get().startTime += time;
            LOG.D("ReadDuration_txt", "本次打开书累计阅读时间：" + ref.get().curOpenReadDuration + " 本次执行开始阅读后阅读时间累计：" + ref.get().startTime);
            // While this open's total is still within 65000 ms, the pending real-time report is
            // dropped.
            if (ref.get().curOpenReadDuration <= 65000L) {
                LOG.W("ReadDuration_txt", "计时此时未进行，移除延迟执行实时上报的消息");
                APP.removeMessage(210003);
            }
        }
    }

    public static class ReadTimeConfigCallback implements ReadTaskRequestCallback {
        private WeakReference<BookBrowserFragment> ref;

        private ReadTimeConfigCallback(BookBrowserFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(JSONObject json) {
            BookBrowserFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }
            try {
                int code = json.optInt("code");
                // taskManagerItem is replaced only for code 0 with a body; books stay unset when
                // the array is missing or empty.
                if (code == 0) {
                    JSONObject obj = json.optJSONObject("body");

                    if (obj != null) {
                        fragment.taskManagerItem = new ReadTaskConfig();
                        fragment.taskManagerItem.setReadSetTimeConfig(obj.optInt("readSetTimeConfig"));
                        fragment.taskManagerItem.setReadTime(obj.optInt("readTime"));

                        JSONArray array = obj.optJSONArray("books");
                        if (array != null && array.length() > 0) {
                            ArrayList<RecommendBookInfo> booksInfo = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.optJSONObject(i);
                                RecommendBookInfo info = new RecommendBookInfo();
                                info.setId(jsonObject.optString("id"));
                                info.setBookName(jsonObject.optString("bookName"));
                                info.setPicUrl(jsonObject.optString("picUrl"));
                                info.setDesc(jsonObject.optString("desc"));
                                info.setUrl(jsonObject.optString("url"));
                                String subCategory = jsonObject.optString("subCategory");
                                String thrCategory = jsonObject.optString("thrCategory");
                                // Builds the label "sub·thr", or just whichever of the two is
                                // non-empty, or "" when both are empty.
                                StringBuilder sb = new StringBuilder();
                                if (!TextUtils.isEmpty(subCategory)) {
                                    sb.append(subCategory);
                                    if (!TextUtils.isEmpty(thrCategory)) {
                                        sb.append("·");
                                        sb.append(thrCategory);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(thrCategory)) {
                                        sb.append(thrCategory);
                                    }
                                }
                                info.setRecommend(sb.toString());
                                booksInfo.add(info);
                            }
                            fragment.taskManagerItem.setBooks(booksInfo);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFail() {
        }
    }

    public static class PushRewardListener implements OnHttpEventListener {
        private WeakReference<BookBrowserFragment> ref;

        private PushRewardListener(BookBrowserFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int event, Object arg1) {
            BookBrowserFragment fragment = ref.get();
            String tag = "push_reward_request";
            if (fragment == null) {
                LOG.D(tag, "请求结果：ref == null");
                return;
            }
            switch (event) {
                case 0:
                    LOG.D(tag, "请求结果：EVENT_ON_ERROR");
                    break;
                case 5:
                    try {
                        LOG.D(tag, "请求结果： " + ((String) arg1));
                        // A non-String arg1 fails the cast and ends up in the catch below, so
                        // nothing is shown.
                        JSONObject stateObj = new JSONObject((String) arg1);
                        int code = stateObj.optInt("code");
                        fragment.onChapterDownloaded(stateObj.toString());
                        if (code == 0) {
                            JSONObject bodyObj = stateObj.optJSONObject("body");
                            if (bodyObj != null) {
                                int num = bodyObj.optInt("num");
                                // 弹窗奖励
                                IreaderApplication.getInstance().runOnMainThread(() -> fragment.showRewardCoinDialog(num));
                            }
                        }
                    } catch (Exception e) {
                        LOG.D(tag, "请求结果，解析异常：" + e.getMessage());
                    }
                    break;
            }
        }
    }

    class ReadGestureDetector extends GestureDetector {

        public ReadGestureDetector(GestureDetector.OnGestureListener listener) {
            super(getActivity(), listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev == null) {
                return false;
            }
            //引导带入阅读器处理,只需要触击任意处，即移除关闭
            if (guideHelper != null && guideHelper.isShowing()) {
                guideHelper.dismiss();
                return true;
            }
            int action = Util.getJNIMotionEventAction(ev);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // The layout core gets both raw and view-translated coordinates; below API 14 they are
            // equal.
            int transX = x;
            int transY = y;
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                transX += getViewTranslation(bookView, true);
                transY += getViewTranslation(bookView, false);
            }
            // Order matters: the core may consume the event before gesture detection, then the
            // detector runs, and onTouchEventAfterGST is called only when neither handled it.
            boolean result = layoutCore.onTouchEventBeforeGST(x, y, transX, transY, action);
            if (result) {
                return true;
            }
            try {
                result = super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result) {
                return true;
            }
            layoutCore.onTouchEventAfterGST(x, y, transX, transY, action);
            return false;
        }
    }

    class ReadGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            if (e == null) return;
            // Long press is ignored while isLrAdShowing is set, so no text selection starts over
            // it.
            if (isLrAdShowing) return;
            if (!layoutCore.onLongPress((int) e.getX(), (int) e.getY())) {
                super.onLongPress(e);
            }

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (e1 != null && e2 != null) {
                // Each gesture goes to the layout core first; the default listener is used only
                // when the core does not take it.
                if (layoutCore.onFliping((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY)) {
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 != null && e2 != null) {

                if (layoutCore.onScroll((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), distanceX, distanceY))
                    return true;
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e == null) {
                return false;
            }
            if (layoutCore.onSingleTap((int) e.getX(), (int) e.getY())) {
                return true;
            }
            return super.onSingleTapUp(e);
        }
    }

    class VolumeKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // With a window shown, volume keys return false so they are not used for paging.
            if (mControl.hasShowWindow() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return false;
            }
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                // The page turn happens only on key down, so one press turns one page; the event
                // is still passed to the layout core and its result returned.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!shouldBlockReading(false)) {
                        dismissLoading();
                        turnPageByVolumeKey();
                    }

                }
            }
            int jniCode = Util.getJNIKeyEventCode(event);
            int jniAction = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(jniCode, jniAction);
        }
    }

    public class DelayedIndexRunnable implements Runnable {
        /**
         * Read when run() executes, so the last value set before that is the one removed.
         */
        private int currentIndex;

        public void setIndex(int currentIndex) {//用来修改私有属性
            this.currentIndex = currentIndex;
        }

        @Override
        public void run() {
            removePatchPageAt(currentIndex);
        }
    }

    public static class BookIdRunnable implements Runnable {
        private Integer mIndex;

        public Integer getBookIndex() {
            return mIndex;
        }

        public void setBookIndex(Integer index) {//用来修改私有属性
            this.mIndex = index;
        }

        @Override
        public void run() {
            // The index is looked up only when the runnable runs, so setBookIndex must be called
            // before posting it.
            String file = DBAdapter.getInstance().queryBookID(getBookIndex());
            BookOpener.openBook(file);
        }
    }
}
