/*
 * Keeps one floating player view and moves it into the decor view of whichever ActivityBase
 * attaches, driven by lifecycle callbacks it registers for itself in the constructor. Activities
 * in the filter list are skipped entirely. Visibility is settled by a runnable posted 150 ms after
 * a fragment resume or a status change. That runnable inspects the top cover fragment, matches its
 * name against a filter array that can grow or shrink at run time, and then applies A/B, session
 * and book checks. The view is created lazily as either a continue-read or a TTS variant, and the
 * container and activity are held only through weak references.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.bookshelf.ui.BaseBKShelfContainerFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.lang.ref.WeakReference;

import app.voice.AudioPlayEntryUtils;

import com.torbedor.iReader.task.view.FloatingLayout;
public class FloatingViewImp implements IFloatingCallBack {

    private FloatingLayout mFloatingView;
    /**
     * Weak references keep this long-lived object from holding a finished activity or its decor
     * view alive; both are replaced on attach and cleared on detach.
     */
    private WeakReference<FrameLayout> mContainer;
    private WeakReference<ActivityBase> mContainerAct;
    private Application mApplication;
    /**
     * Matched by class name, so any activity whose class appears here neither attaches nor
     * detaches the view.
     */
    private final Class<? extends Activity>[] mFilterActivities;
    /**
     * Replaced with a new array on every add or remove rather than edited in place.
     */
    private String[] mFilterFragments;
    private boolean isSupportDrag;

    FloatingViewImp(FloatWindowHelper.Builder builder) {
        mApplication = builder.mContext;
        mFilterActivities = builder.mFilterActivities;
        mFilterFragments = builder.mFilterFragments;
        isSupportDrag = builder.isSupportDrag;
        // Registering happens last, after every field is set, so callbacks never see a half-built
        // object.
        builder.mFloatLifecycle.listener(this);
    }

    /**
     * Old references are cleared before the new ones are stored. If the decor view could not be
     * resolved (getActivityRoot returned null), the method returns before the view is created or
     * added.
     */
    private void attach(FrameLayout container, ActivityBase act) {
        if (getContainer() != null) {
            mContainer.clear();
        }
        if (getContainerAct() != null) {
            mContainerAct.clear();
        }
        //挂在根部局上
        mContainer = new WeakReference<FrameLayout>(container);
        mContainerAct = new WeakReference<ActivityBase>(act);
        if (null == getContainer()) {
            return;
        }

        initFloatingView();
        //如果有parent，先remove
        if (mFloatingView.getParent() != null && mFloatingView.getParent() != getContainer()) {
            ((ViewGroup) mFloatingView.getParent()).removeView(mFloatingView);
        }

        //添加给这个根部局
        if (!ViewCompat.isAttachedToWindow(mFloatingView)) {
            getContainer().addView(mFloatingView);
        }
    }

    /**
     * 销毁时顺便把父布局内容也销毁掉
     */
    private void detach(FrameLayout container) {
        // The view is removed only when this container still owns it. If a newer activity has
        // already attached, detaching the older one leaves the view in the newer activity.
        if (container != null && mFloatingView != null && mFloatingView.getParent() == container) {
            container.removeView(mFloatingView);
        }
        // The container reference is dropped only when it is the container being detached. The
        // activity reference is dropped only when that activity's root is the container.
        if (getContainer() != null && getContainer() == container) {
            mContainer.clear();
            mContainer = null;
        }
        if (getContainerAct() != null && getActivityRoot(getContainerAct()) == container) {
            mContainerAct.clear();
            mContainerAct = null;
        }
    }

    private FrameLayout getActivityRoot(Activity activity) {
        if (null == activity) {
            return null;
        }
        try {
            // The cast fails for a decor view that is not a FrameLayout; that exception is caught
            // and the method yields null.
            return (FrameLayout) activity.getWindow().getDecorView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private FrameLayout getContainer() {
        if (null == mContainer) {
            return null;
        }
        return mContainer.get();
    }

    private ActivityBase getContainerAct() {
        if (null == mContainerAct) {
            return null;
        }
        return mContainerAct.get();
    }

    /**
     * Built only once, so the A/B flag is read at creation and a later flag change does not swap
     * the variant. The application context is used so the view is not tied to any single activity.
     * The continue-read variant allows dragging only when short style is off, while the TTS
     * variant takes the builder's drag flag.
     */
    private void initFloatingView() {
        if (mFloatingView == null) {
            if (ABTestUtil.isContinueReadBt1()) {
                mFloatingView = new ContinueReadFloatingView(mApplication);
                ((ContinueReadFloatingView) mFloatingView).updateSupportDragStatus(!ContinueReadHelper.isShortStyleEnabled());
            } else {
                mFloatingView = new TTSFloatingView(mApplication);
                mFloatingView.updateSupportDragStatus(isSupportDrag);
            }
        }
    }

    /**
     * Exact, case-sensitive match, whereas isFilterFragment compares names ignoring case.
     */
    private boolean isContainFragment(String fragmentName) {
        if (TextUtils.isEmpty(fragmentName)) {
            return false;
        }
        if (mFilterFragments == null || mFilterFragments.length == 0) {
            return false;
        }
        try {

            for (int i = 0; i < mFilterFragments.length; i++) {
                if (!TextUtils.isEmpty(mFilterFragments[i]) && mFilterFragments[i].equals(fragmentName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Callers have already rejected a null activity.
     */
    private boolean isFilterActivity(Activity activity) {
        if (mFilterActivities == null) {
            return false;
        }
        for (Class<? extends Activity> cls : mFilterActivities) {
            if (cls.getName().equals(activity.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A return of true means the float should be hidden. The null array check comes first, so the
     * short-style branch also needs a non-null filter array.
     */
    private boolean isFilterFragment(BaseFragment fragment) {
        if (mFilterFragments == null) {
            return false;
        }
        if (null == fragment) {
            return false;
        }
        //当前顶部Fragment的名字
        String curTopFragmentName = fragment.getClass().getSimpleName();
        LOG.E("floatfilter", "开始过滤topFragment  执行  curTopFragmentName " + curTopFragmentName);
        // In short style the filter list is ignored and the float shows only on the library. For
        // example, MainTab → BookLibraryFragment → a non-video child resolves to
        // "BookLibraryFragment", so this returns false and the float shows. A VideoChannelFragment
        // child keeps its own name and is hidden. Any other tab stays "MainTabFragment" and is
        // hidden as well.
        if (ContinueReadHelper.isShortStyleEnabled()) {
            if (fragment instanceof MainTabFragment) {
                BaseFragment f1 = ((MainTabFragment) fragment).getCurrentFragment();
                if (f1 == null) {
                    return false;
                } else if (f1 instanceof BookLibraryFragment) {
                    BookLibraryFragment bookLibraryFragment = (BookLibraryFragment) f1;
                    if (bookLibraryFragment.getCurrentChildFragment() == null) {
                        return false;
                    } else {
                        boolean showing = bookLibraryFragment.getCurrentChildFragment().isShowing();
                        curTopFragmentName = bookLibraryFragment.getCurrentChildFragment().getClass().getSimpleName();
                        if (!"VideoChannelFragment".equals(curTopFragmentName)) {
                            curTopFragmentName = f1.getClass().getSimpleName();
                        }
                    }
                }
            }
            return !"BookLibraryFragment".equals(curTopFragmentName);
        } else {
            // Outside short style, the name to test is taken from the current shelf container page
            // or the library child when one exists. Otherwise the top fragment's own name is used.
            if (fragment instanceof MainTabFragment) {
                BaseFragment f1 = ((MainTabFragment) fragment).getCurrentFragment();
                if (f1 != null) {
                    if (f1 instanceof BaseBKShelfContainerFragment) {
                        BaseBKShelfContainerFragment bookLibraryFragment = (BaseBKShelfContainerFragment) f1;
                        if (bookLibraryFragment.getCurrentFragment() != null) {
                            curTopFragmentName = bookLibraryFragment.getCurrentFragment().getClass().getSimpleName();
                        }
                    } else if (f1 instanceof BookLibraryFragment) {
                        BookLibraryFragment bookLibraryFragment = (BookLibraryFragment) f1;
                        if (bookLibraryFragment.getCurrentChildFragment() != null) {
                            curTopFragmentName = bookLibraryFragment.getCurrentChildFragment().getClass().getSimpleName();
                        }
                    }
                }
            }
            for (String filterFragment : mFilterFragments) {
                LOG.E("floatfilter", "开始过滤Fragment " + filterFragment);
                if (curTopFragmentName.equalsIgnoreCase(filterFragment)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The requested state can only be switched off by the checks below, never switched on. The TTS
     * variant also needs an active audio session and short style off, while the continue-read
     * variant is hidden by the welfare flag. Both variants need a valid book and a ready layout.
     * The method assumes the view has already been created.
     */
    private void updateFloatingViewVisibility(boolean isShowFloatWindow) {
        boolean showFloatView = isShowFloatWindow;
        if (!ABTestUtil.isContinueReadBt1()) {
            if (!AudioPlayEntryUtils.hasActiveSession()) {
                showFloatView = false;
            }
            if (ContinueReadHelper.isShortStyleEnabled()) {
                showFloatView = false;
            }
        } else {
            if (ContinueReadHelper.getWelfareStatusFlag()) {
                showFloatView = false;
            }
        }
        if (!mFloatingView.hasValidBook()) {
            showFloatView = false;
        }
        if (!ContinueReadHelper.isLayoutReady) {
            showFloatView = false;
        }
        boolean currentFloatWindowState = mFloatingView.getVisibility() == View.VISIBLE;
        // Work happens only when the state really changes, so onShow is not repeated for a float
        // that is already visible. INVISIBLE is used rather than GONE, so the view keeps its
        // space.
        if (currentFloatWindowState != showFloatView) {
            if (ABTestUtil.isContinueReadBt1() && !ContinueReadHelper.isShortStyleEnabled()) {
                mFloatingView.updateLayoutParams();
            }
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "页面变化改变悬浮窗显示状态，是否显示：" + showFloatView);
            }
            mFloatingView.setVisibility(showFloatView ? View.VISIBLE : View.INVISIBLE);
            if (showFloatView) {
                mFloatingView.onShow();
            }
        }
    }

    @Override
    public void addFilterFragment(String fragmentName) {
        // Empty names and duplicates are ignored. For example, ["A","B"] plus "C" becomes
        // ["A","B","C"].
        if (TextUtils.isEmpty(fragmentName) || isContainFragment(fragmentName)) {
            return;
        }
        LOG.E("floatfilter", "调用 addFilterFragment 之前 mFilterFragments大小 ： " + mFilterFragments.length);
        String[] newFilterList = new String[mFilterFragments.length + 1];
        System.arraycopy(mFilterFragments, 0, newFilterList, 0, mFilterFragments.length);//拷贝数组
        newFilterList[mFilterFragments.length] = fragmentName;//将新添加的对象
        mFilterFragments = newFilterList;
        if (mFloatingView != null) {
            // Alpha 0 hides the float visually without touching its visibility.
            // removeFilterFragment restores alpha 1 after 800 ms.
            mFloatingView.setAlpha(0);
        }
        LOG.E("floatfilter", "调用 addFilterFragment 之后 mFilterFragments大小 ： " + mFilterFragments.length);
    }

    @Override
    public void autoChangeVisibility(boolean visible) {
        if (mFloatingView != null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "主动改变悬浮窗显示状态，是否显示：" + visible);
            }
            mFloatingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onAttachToAct(Activity activity) {
        if (null == activity) {
            return;
        }
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        if (isFilterActivity(activity)) {
            return;
        }
        attach(getActivityRoot(activity), (ActivityBase) activity);
    }

    @Override
    public void onDetachFromAct(Activity activity) {
        if (null == activity) {
            return;
        }
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        if (isFilterActivity(activity)) {
            return;
        }
        detach(getActivityRoot(activity));
    }

    @Override
    public void onNightChange() {
        initFloatingView();
        if (mFloatingView != null) {
            mFloatingView.onNightChange();
        }
    }

    @Override
    public void onProgressChange(float progress) {
        if (mFloatingView != null) {
            mFloatingView.onProgressChange(progress);
        }
    }

    @Override
    public void onRelease() {
        if (null == getContainer()) {
            return;
        }
        detach(getContainer());
    }

    @Override
    public void onResumeFromFragment(String fragmentName) {
        if (mFloatingView != null) {
            mFloatingView.updateEventParam(fragmentName);
        }
        // Removing the pending callback before reposting means several calls within 150 ms
        // collapse into one evaluation, run 150 ms after the last call.
        if(handler != null){
            handler.removeCallbacks(fragmentResumeRunnable);
            handler.postDelayed(fragmentResumeRunnable,150);
        }
    }

    /**
     * Bound to the main looper, so the runnable touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());//创建handler
    private Runnable fragmentResumeRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.E("floatfilter", "开始过滤Fragment fragmentResumeRunnable 执行 ");
            // Nothing happens when no activity is attached. A showing cover fragment shows the
            // float unless it is filtered. With no cover fragment, a platform fragment in
            // activity_setting requests showing. Every other case hides the float, and every
            // request still passes through the checks in updateFloatingViewVisibility.
            if (getContainerAct() != null) {
                BaseFragment topFragment = getContainerAct().getCoverFragmentManager().getTopFragment();
                if (null != topFragment && topFragment.isShowing()) {
                    updateFloatingViewVisibility(!isFilterFragment(topFragment));
                } else if (topFragment == null && getContainerAct().getFragmentManager() != null
                        && getContainerAct().getFragmentManager().findFragmentById(R.id.activity_setting) != null) {
                    updateFloatingViewVisibility(true);
                } else {
                    updateFloatingViewVisibility(false);
                }
            }
        }
    };

    @Override
    public void onStatusChange(FloatBookInfo info) {
        // Creates the view if needed, pushes the new info, then schedules the same debounced
        // visibility evaluation.
        initFloatingView();
        if (mFloatingView != null) {
            mFloatingView.updateInfo(info);
            if(handler != null){
                handler.removeCallbacks(fragmentResumeRunnable);
                handler.postDelayed(fragmentResumeRunnable,150);
            }
        }
    }

    @Override
    public void removeFilterFragment(String fragmentName) {
        // The name must be present, so the new array has exactly one slot fewer. The index guard
        // stops overflow when the name appears more than once, leaving null at the tail. For
        // example, ["A","B","C"] minus "B" becomes ["A","C"].
        if (TextUtils.isEmpty(fragmentName) || !isContainFragment(fragmentName)) {
            return;
        }
        LOG.E("floatfilter", "调用 removeFilterFragment 之前 mFilterFragments大小 ： " + mFilterFragments.length);
        try {
            String[] newFilterList = new String[mFilterFragments.length - 1];
            int index = 0;
            for (int i = 0; i < mFilterFragments.length; i++) {
                if (!mFilterFragments[i].equals(fragmentName)) {
                    if (index < newFilterList.length) {
                        newFilterList[index] = mFilterFragments[i];
                        index++;
                    }
                }
            }

            LOG.E("floatfilter", "调用 removeFilterFragment 之前 mFilterFragments大小 ： " + mFilterFragments.length);
            mFilterFragments = newFilterList;
        } catch (Exception e) {

        }
        // Alpha is restored after 800 ms on a different handler, whether or not the removal
        // succeeded.
        PluginRely.getIreaderHander().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFloatingView != null) {
                    mFloatingView.setAlpha(1F);
                }
            }
        }, 800);
    }

    @Override
    public void switchToShowStyle() {
        initFloatingView();
        if (mFloatingView != null) {
            mFloatingView.switchToShowStyle();
        }
    }

    @Override
    public void windowConfigChange(boolean showVisibility) {
        if (mFloatingView != null) {
            mFloatingView.updateLayoutParams();
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "windowConfigChange: showVisibility-->" + showVisibility);
            }
            autoChangeVisibility(showVisibility);
        }
    }
}
