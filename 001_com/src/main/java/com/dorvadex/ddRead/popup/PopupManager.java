/*
 * Keeps popups in one list and tracks the one currently shown. addPopup enqueues without
 * duplicates and shows the popup at once only when nothing is current and canShow passes.
 * showNextPopup picks the lowest priority value and either shows it or drops it. dismissPopup
 * removes a popup and clears currentPopup if it was that one, and resumePopup re-shows the current
 * popup or advances the queue. A shown popup stays in the list until it is dismissed or dropped.
 */
package com.dorvadex.ddRead.popup;

import com.dorvadex.ddRead.popup.api.Popup;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.globalDialog.GlobalDialogState;
import com.torbedor.iReader.guide.GuideState;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一弹窗管理器。
 *
 * <p>负责按优先级管理弹窗队列、展示前做状态校验、记录当前展示的弹窗。
 *
 * <p>优先级规则：数值小的先出；同级 FIFO。
 */
public class PopupManager {
    private static PopupManager instance = new PopupManager();

    /**
     * Set only by showPopup and showNextPopup. Cleared only by dismissPopup of this same object or
     * by showPopup(null); while it is set, addPopup queues without showing.
     */
    private Popup currentPopup;
    private List<Popup> popupQueue = new ArrayList<>();

    public static PopupManager getInstance() {
        return instance;
    }

    /**
     * 按优先级在队列里挑出"当前应该展示"的弹窗；同级按入队顺序选前者。
     */
    private Popup pickNextPopup() {
        Popup best = null;
        for (Popup p : popupQueue) {
            // The strict less-than keeps the earliest of equal priorities. For a list [A(2), B(1),
            // C(1)], B is chosen, and C comes only after B leaves the list.
            if (best == null || p.getPriority() < best.getPriority()) {
                best = p;
            }
        }
        return best;
    }

    /** 是否存在排队中的弹窗（语义：队列非空，不等同于"可立即展示"）。 */
    public boolean hasQueuedPopups() {
        return popupQueue.size() != 0;
    }

    /**
     * 全局可见性校验。
     * <p>所依附的 Fragment 已被回收时，弹窗会从队列移除。
     */
    private boolean canShow(Popup popup) {
        BaseFragment fragment = popup.getFragment();
        // A collected fragment removes the popup from the list as a side effect, so callers see it
        // disappear rather than wait.
        if (fragment == null) {
            if (popupQueue.contains(popup)) {
                popupQueue.remove(popup);
            }
            return false;
        }

        // 已有其他全局弹窗在展示
        if (GlobalFieldRely.isShowingGlobalDialog || GlobalDialogState.isShowing) {
            return false;
        }

        // 主页 Tab 状态不满足
        if (!MainTabConfig.isMainTabShowing()) {
            return false;
        }

        // 顶层页面不是主页
        if (!(fragment.getCoverFragmentManager().getTopFragment() instanceof MainTabFragment)) {
            return false;
        }

        // 引导流程进行中
        if (GuideState.guideStatus != 0) {
            return false;
        }

        // 由弹窗自身决定是否展示
        return popup.shouldShow();
    }

    /**
     * 直接显示一个弹窗（同步触发 Popup.show）。
     */
    public void showPopup(Popup popup) {
        if (popup == null) {
            currentPopup = null;
            return;
        }
        // show runs before currentPopup is assigned, so if show throws, the previous value stays
        // in place.
        popup.show();
        currentPopup = popup;
    }

    /**
     * 关闭一个弹窗，并将其从排队中移除。
     */
    public void dismissPopup(Popup popup) {
        if (popup == null) {
            return;
        }
        if (popupQueue.contains(popup)) {
            popupQueue.remove(popup);
        }
        popup.dismiss();
        // Cleared only when the dismissed popup is the current one.
        if (popup == currentPopup) {
            currentPopup = null;
        }
    }

    /** 当前是否有一个被本管理器托管并正在展示的弹窗。 */
    public boolean isPopupShowing() {
        return currentPopup != null;
    }

    /** 入队。若当前没有被展示中的弹窗，则校验通过后立即展示该弹窗。 */
    public void addPopup(Popup popup) {
        if (popup == null) return;

        // Re-adding a popup that is already queued keeps its place in the list but still gives it
        // a chance to show below.
        if (!popupQueue.contains(popup)) {
            popupQueue.add(popup);
        }

        // 如果已经弹出过弹窗这里就不会显示了
        if (currentPopup == null) {
            if (canShow(popup)) {
                showPopup(popup);
            }
        }
    }

    /**
     * 显示下一个可用 Popup；不可展示的会被从队列移除。
     */
    public void showNextPopup() {
        if (popupQueue.size() == 0) {
            return;
        }

        Popup popup = pickNextPopup();
        // A popup that fails canShow is removed even when only a temporary condition, such as a
        // global dialog, blocked it; it is not retried.
        if (popup != null && canShow(popup)) {
            // currentPopup is not checked here, so the caller must make sure nothing is showing;
            // resumePopup calls this only when currentPopup is null.
            popup.show();
            currentPopup = popup;
        } else if (popup != null) {
            popupQueue.remove(popup);
        }
    }

    /**
     * 恢复当前弹窗。
     * <ul>
     *   <li>currentPopup 为 null：尝试拉起队列里优先级最高的可展示弹窗；</li>
     *   <li>currentPopup 非 null 但未在展示：重新展示该弹窗。</li>
     * </ul>
     */
    public void resumePopup() {
        if (currentPopup == null) {
            showNextPopup();
        } else {
            // When the current popup is no longer visible, the same popup is shown again and keeps
            // its currentPopup role.
            if (!currentPopup.isShowing()) {
                showPopup(currentPopup);
            }
        }
    }

}
