/*
 * Keeps weak references to three views that host ad content and attaches them in a set order.
 * attachContent goes first: it clears the current container, builds a view group with
 * createOuterContainer, adds it at full size to the given parent, and records it as the container
 * along with the content view. attachOuterContainer needs that container: it builds a view group
 * with createInnerContainer, adds it inside, and records it as the outer container. Each attach
 * succeeds at most once per instance, and failures are logged rather than thrown.
 */
package com.dorbetor.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class ContainerViewManager implements AdContainerHolder {
    /**
     * Weak references let these views be collected; each getter then returns null, so callers must
     * check.
     */
    private WeakReference<ViewGroup> containerRef;
    private boolean contentAdded = false;
    private boolean outerAdded = false;
    private WeakReference<ViewGroup> outerRef;
    private WeakReference<View> viewRef;

    @Override // com.ubixnow.internal.AdContainerHolder
    public View getView() {
        WeakReference<View> weakReference = this.viewRef;
        if (weakReference == null || weakReference.get() == null) {
            return null;
        }
        return this.viewRef.get();
    }

    @Override // com.ubixnow.internal.AdContainerHolder
    public ViewGroup getContainer() {
        WeakReference<ViewGroup> weakReference = this.containerRef;
        if (weakReference == null || weakReference.get() == null) {
            return null;
        }
        return this.containerRef.get();
    }

    @Override // com.ubixnow.internal.AdContainerHolder
    public ViewGroup getOuterContainer() {
        WeakReference<ViewGroup> weakReference = this.outerRef;
        if (weakReference == null || weakReference.get() == null) {
            return null;
        }
        return this.outerRef.get();
    }

    @Override // com.ubixnow.internal.AdContainerHolder
    public ViewGroup createInnerContainer(Context context) {
        return new AdFrameLayout(context);
    }

    @Override // com.ubixnow.internal.AdContainerHolder
    public ViewGroup createOuterContainer(Context context) {
        return new OuterContainerView(context);
    }

    @Override // com.ubixnow.internal.AdContainerHolder
    public void attachOuterContainer(Context context) {
        try {
            // A null context or a missing container skips the work and leaves outerAdded false, so
            // a call after attachContent can still succeed.
            if (!this.outerAdded && context != null && getContainer() != null) {
                ViewGroup it = createInnerContainer(context);
                it.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                this.outerRef = new WeakReference<>(it);
                getContainer().addView(it);
                // Set only after addView returns, so an exception above leaves this step open for
                // another attempt.
                this.outerAdded = true;
            }
        } catch (Exception e) {
            AdLog.logException(e);
        }
    }

    @Override // com.ubixnow.internal.AdContainerHolder
    public void attachContent(ViewGroup viewGroup, View view) {
        try {
            if (!this.contentAdded) {
                ViewGroup container = getContainer();
                if (container != null) {
                    // Clears whatever the previous container held before a new one replaces it in
                    // containerRef.
                    container.removeAllViews();
                }
                ViewGroup it = createOuterContainer(viewGroup.getContext());
                it.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                viewGroup.addView(it);
                this.containerRef = new WeakReference<>(it);
                // A live view that is already held is kept; a new one is stored only if none is
                // held or the old one was collected.
                if (view != null && getView() == null) {
                    this.viewRef = new WeakReference<>(view);
                }
                this.contentAdded = true;
            }
        } catch (Exception e) {
            AdLog.logException(e);
        }
    }
}
