/*
 * Acts as a process-wide hub for the floating continue-read and audio widget. One lazily created
 * instance holds a Builder whose IFloatingCallBack receives filter, visibility, style, night-mode
 * and window changes. It also keeps a list of weakly held FloatingLayout views, registered and
 * unregistered on the main thread. Status updates are written into one shared FloatBookInfo,
 * created on demand, which is pushed to the callback and to each live registered view. When the
 * reader exits, updateContinueFloatInfoWhenExitRead decides whether the widget switches to the
 * book just read or keeps its audio content.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.voice.AudioPlayEntryUtils;

import com.torbedor.iReader.task.view.FloatingLayout;
/**
 * 悬浮窗管理类
 */
public class FloatWindowHelper {
    /**
     * Created once by getInstance using double-checked locking on the class.
     */
    private static FloatWindowHelper mInstance;

    private FloatWindowHelper() {
    }

    public static FloatWindowHelper getInstance() {
        if (mInstance == null) {
            synchronized (FloatWindowHelper.class) {
                if (mInstance == null) {
                    mInstance = new FloatWindowHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Stays null until setConfigBuilder is called. Every forwarding method checks both it and its
     * mFloatingImp, so calls made before setup do nothing.
     */
    private Builder builder;
    /**
     * Shared widget state. It is null until initBookInf runs and becomes null again after
     * clearCurFloatBookInfo.
     */
    private FloatBookInfo curBookInfo;
    /**
     * Marked volatile so a value written by setContinueDoPlayAction is visible to reads on other
     * threads.
     */
    private volatile boolean hasContinueAction;

    /**
     * Holds weak references so registered views can be garbage-collected. Collected or null
     * entries are pruned in unRegisterFloatingView.
     */
    private ArrayList<WeakReference<FloatingLayout>> mFloatingCallBackList;

    public void setConfigBuilder(Builder mBuilder) {
        this.builder = mBuilder;
    }

    /**
     * 注册视图
     */
    public void registerFloatingView(FloatingLayout floatingLayout) {
        // A call off the main thread is reported to CrashHandler and then thrown, because this
        // ArrayList has no synchronization.
        if (!isInMainThread()) {
            RuntimeException runtimeException = new RuntimeException("FloatWindowHelper.addView method should call in MainThread");
            CrashHandler.throwCustomCrash(runtimeException);
            throw runtimeException;
        }

        if (floatingLayout == null) {
            return;
        }

        if (mFloatingCallBackList == null)
            mFloatingCallBackList = new ArrayList();

        // A view already in the list, compared by identity, is skipped. A new view gets the
        // current info at once, even if that info is still null.
        if (!containsKey(floatingLayout)) {
            mFloatingCallBackList.add(new WeakReference(floatingLayout));
            floatingLayout.updateInfo(curBookInfo);
        }
    }

    /**
     * 反注册视图
     */
    public void unRegisterFloatingView(FloatingLayout floatingLayout) {
        if (!isInMainThread()) {
            RuntimeException runtimeException = new RuntimeException("FloatWindowHelper.removeView method should call in MainThread");
            CrashHandler.throwCustomCrash(runtimeException);
            throw runtimeException;
        }

        if (floatingLayout != null && mFloatingCallBackList != null && mFloatingCallBackList.size() >= 1) {
            // Walks backwards so that removing by index never shifts entries not yet checked. Null
            // and collected references are dropped along the way.
            for (int i = (mFloatingCallBackList.size() - 1); i >= 0; i--) {
                if (mFloatingCallBackList.get(i) == null || mFloatingCallBackList.get(i).get() == null || (mFloatingCallBackList.get(i).get() == floatingLayout)) {
                    mFloatingCallBackList.remove(i);
                }
            }
        }
    }

    /**
     * Compares by identity and iterates mFloatingCallBackList without a null check.
     * registerFloatingView creates the list before calling this.
     */
    private boolean containsKey(FloatingLayout floatingLayout) {
        for (WeakReference<FloatingLayout> floatingLayoutWeakReference : mFloatingCallBackList) {
            if (floatingLayoutWeakReference != null && (floatingLayoutWeakReference.get() == floatingLayout)) {
                return true;
            }
        }

        return false;
    }


    /**
     * 添加全局的过滤Fragment
     *
     * @param fragmentName fragment name
     */
    public void addFilterFragment(String fragmentName) {
        if (builder != null && builder.mFloatingImp != null) {
            builder.mFloatingImp.addFilterFragment(fragmentName);
        }
    }

    /**
     * 移除全局的过滤Fragment
     *
     * @param fragmentName fragment name
     */
    public void removeFilterFragment(String fragmentName) {
        if (builder != null && builder.mFloatingImp != null) {
            builder.mFloatingImp.removeFilterFragment(fragmentName);
        }
    }

    /**
     * 获取续读按钮点击事件状态标识
     */
    public boolean getContinueDoPlayAction() {
        return hasContinueAction;

    }

    /**
     * 设置Continue Play action状态
     */
    public void setContinueDoPlayAction(boolean hasEcecutePlayAction) {
        this.hasContinueAction = hasEcecutePlayAction;
    }

    public void autoChangeVisibility(final boolean isShow) {
        if (builder != null && builder.mFloatingImp != null) {
            builder.mFloatingImp.autoChangeVisibility(isShow);
        }
    }

    public void switchContinueReadToShortStyle() {
        if (builder != null && builder.mFloatingImp != null) {
            builder.mFloatingImp.switchToShowStyle();
        }
    }

    public void onNightChange() {
        if (builder != null && builder.mFloatingImp != null) {
            builder.mFloatingImp.onNightChange();

        }
    }

    public static class Builder {
        boolean isSupportDrag = true;

        Application mContext = IreaderApplication.getInstance();

        FloatLifecycle mFloatLifecycle;

        IFloatingCallBack mFloatingImp;

        Class<? extends Activity>[] mFilterActivities;

        String[] mFilterFragments;

        public Builder() {
            // Field initializers run before this body, so mContext is already the application
            // instance when FloatLifecycle binds to it.
            mFloatLifecycle = new FloatLifecycle().bind(mContext);
        }

        /**
         * hide on Activitys
         *
         */
        public Builder setFilterAct(@NonNull Class<? extends Activity>... activities) {
            this.mFilterActivities = activities;
            return this;
        }

        public Builder setFilterFragment(String... fragments) {
            this.mFilterFragments = fragments;
            return this;
        }

        public Builder setIsSupportDrag(boolean isSuoo) {
            this.isSupportDrag = isSuoo;
            return this;
        }

        /**
         * Call this after the setters, because FloatingViewImp receives this builder. Until it
         * runs, mFloatingImp is null and FloatWindowHelper skips every forward.
         */
        public void create() {
            mFloatingImp = new FloatingViewImp(this);
        }
    }


    /**
     * 自动初始化 mBookInfo
     */
    private void initBookInf() {
        if (curBookInfo == null) {
            curBookInfo = new FloatBookInfo();
        }
    }

    /**
     * 直接改变底下图标 不用更新播放详情(章节)
     */
    public void onProgressChange(float progress) {
        if (builder != null && builder.mFloatingImp != null) {
            builder.mFloatingImp.onProgressChange(progress);
        }

        // Progress goes to the callback and to each live view, but it is not stored in
        // curBookInfo. A view registered later therefore does not receive it.
        if (mFloatingCallBackList != null && mFloatingCallBackList.size() > 0) {
            for (WeakReference<FloatingLayout> floatingLayoutWeakReference : mFloatingCallBackList) {
                if (floatingLayoutWeakReference != null && floatingLayoutWeakReference.get() != null) {
                    floatingLayoutWeakReference.get().onProgressChange(progress);
                }
            }
        }
    }

    /**
     * 更新正在播放章节信息(目录跳转等进入支持)
     */
    public void onResumeFromFragment(String name) {
        initBookInf();
        // Only the page field changes here, and registered views are not notified.
        curBookInfo.page = name;

        if (builder != null && builder.mFloatingImp != null) {
            builder.mFloatingImp.onResumeFromFragment(name);
        }
    }

    /**
     * 状态改变 变化实体
     */
    public void onStatusChange(int bookId, int bookType, int playStatus, int floatType, String fileName) {
        initBookInf();
        curBookInfo.bookId = bookId;
        curBookInfo.bookType = bookType;
        curBookInfo.playStatus = playStatus;
        curBookInfo.floatType = floatType;
        curBookInfo.bookName = fileName;

        // curBookInfo is passed by reference, so the callback and the views all hold the same
        // object that later updates change.
        if (builder != null && builder.mFloatingImp != null) {
            builder.mFloatingImp.onStatusChange(curBookInfo);
        }

        if (mFloatingCallBackList != null && mFloatingCallBackList.size() > 0) {
            for (WeakReference<FloatingLayout> floatingLayoutWeakReference : mFloatingCallBackList) {
                if (floatingLayoutWeakReference != null && floatingLayoutWeakReference.get() != null) {
                    floatingLayoutWeakReference.get().updateInfo(curBookInfo);
                }
            }
        }
    }

    /**
     * 清除当前悬浮书籍信息
     */
    public void clearCurFloatBookInfo() {
        if (curBookInfo != null) {
            curBookInfo = null;
        }
    }

    /**
     * 获取全屏和状态栏高度后调用
     */
    public void afterSetNavigationAndStatusBarHeight(boolean isVerticalScreen) {
        if (builder != null && builder.mFloatingImp != null) {
            builder.mFloatingImp.windowConfigChange(isVerticalScreen);
        }
    }

    /**
     * 退出阅读界面时，当前为非有声状态，则刷新小耳朵，提醒用户是否退出后继续收听
     */
    public void updateContinueFloatInfoWhenExitRead(BookItem bookItem) {
        // Every refresh in the branches below uses playStatus 0 and floatType 3. filePath is set
        // before onStatusChange because that method does not write filePath, yet it pushes the
        // whole object out.
        initBookInf();
        if (PluginRely.isDebuggable()) {
            LOG.D("ContinueRead", "当前显示的书籍信息：" + curBookInfo.toString() + "\n 即将刷新的数据信息：" + bookItem.mFile);
        }

        // The branches work as follows. If the info is not voice style, show the exited book. If
        // the welfare flag is set, force the exited book. If playStatus is 3, keep the audio.
        // Otherwise a different bookId stops that audio and shows the exited book, while the same
        // bookId keeps the audio.
        if (!curBookInfo.isVoiceStyle()) {
            // case 1. 当前不显示有声，则直接刷新，显示即可
            curBookInfo.filePath = bookItem.mFile;
            onStatusChange(bookItem.mBookID, bookItem.mType, 0, 3, bookItem.mName);
        } else {
            // case 2. 当前显示有声，则验证播放状态
            if (ContinueReadHelper.getWelfareStatusFlag()) {
                // case 3. 之前显示的是有声，则强制刷新
                curBookInfo.filePath = bookItem.mFile;
                onStatusChange(bookItem.mBookID, bookItem.mType, 0, 3, bookItem.mName);
                if (PluginRely.isDebuggable()) {
                    LOG.D("ContinueRead", "之前显示的是有声，但是关闭了悬浮窗，需要刷新");
                }
            } else {
                if (curBookInfo.playStatus == 3) {
                    // case 4. 之前显示的是有声且正在播放，不做刷新
                    if (PluginRely.isDebuggable()) {
                        LOG.D("ContinueRead", "正在播放，则显示当前在播内容即可，不需要刷新");
                    }
                } else {
                    if (curBookInfo.bookId != bookItem.mBookID) {
                        // case 5. 之前显示的是有声，切换了另一本书籍
                        AudioPlayEntryUtils.stopPlayback(false, curBookInfo.bookId);
                        curBookInfo.filePath = bookItem.mFile;
                        onStatusChange(bookItem.mBookID, bookItem.mType, 0, 3, bookItem.mName);
                    } else {
                        // case 6. 之前显示的是有声，暂停播放，bookId相同，优先显示有声
                        if (PluginRely.isDebuggable()) {
                            LOG.D("ContinueRead", "暂停播放，bookId相同，优先显示有声");
                        }
                    }
                }
            }
        }
    }

    private static boolean isInMainThread() {
        // Returns true only when the caller's looper is the main looper. A thread with no looper
        // gets null here and so returns false.
        return (Looper.getMainLooper() == Looper.myLooper());
    }
}
