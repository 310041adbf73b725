package com.dorvadex.ddRead.popup;

import com.dorvadex.ddRead.popup.api.Popup;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.lang.ref.WeakReference;

/**
 * 弹窗基类：以弱引用持有所依附的 Fragment，入队与关闭交给 {@link PopupManager}。
 *
 * <p>业务方继承时需重点关注：
 * <ol>
 *   <li>{@link #shouldShow()} —— 在 {@link PopupManager#addPopup} 与
 *       {@link PopupManager#showNextPopup()} 中会被回调；在 showNextPopup 中返回 false 时弹窗会从队列移除。</li>
 *   <li>{@link #show()} —— 真正展示的实现，由 Manager 在合适时机调用。</li>
 * </ol>
 */
public abstract class AbstractPopup<T extends BaseFragment> implements Popup {
    // 弱引用持有 Fragment；被回收后弹窗会在校验时出队
    private WeakReference<BaseFragment> fragmentRef;

    public AbstractPopup(T fragment) {
        // The reference is weak, so this popup does not keep the fragment alive; a collected
        // fragment makes getFragment return null.
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * 拿到依附的 Fragment；返回 null 表示该弹窗不再属于任何有效页面。
     */
    @Override
    public T getFragment() {
        if (fragmentRef == null) {
            return null;
        }
        // Unchecked cast; it holds because the constructor only accepts a T.
        return (T) fragmentRef.get();
    }

    @Override
    public void cancel() {
        // Goes through the manager so the popup leaves the queue and currentPopup is cleared.
        PopupManager.getInstance().dismissPopup(this);
    }

    @Override
    public void enqueue() {
        // Enqueuing may show the popup at once if nothing is current and every check passes.
        PopupManager.getInstance().addPopup(this);
    }

    @Override
    public abstract boolean shouldShow();

    /** 由子类实现具体展示。 */
    @Override
    public abstract void show();

    @Override
    public abstract boolean isShowing();

    @Override
    public abstract void dismiss();

    @Override
    public abstract int getPriority();

}
