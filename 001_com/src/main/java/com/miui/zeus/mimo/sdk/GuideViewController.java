/*
 * Shows a highlight guide layer over an activity: buildGuideLayer creates a GuideLayerView styled
 * from the ViewStyleParams options, sets the target view's rect relative to the parent and adds
 * one child per GuideComponent, then attachTo adds the layer to a custom group or the window's
 * decor view. setOptions and setComponents must be called before show or attachTo, since building
 * reads options and iterates components without null checks. The listener hears onShown after the
 * enter animation ends, or at once when there is none, and onDismiss only from dismiss. dismiss
 * and remove detach the layer and clear all state, so the setters must be called again before
 * another show.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.miui.zeus.mimo.sdk.view.guide.GuideBuilder;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class GuideViewController {
    public static ChangeQuickRedirect changeQuickRedirect;

    private GuideComponent[] components;
    private GuideBuilder.OnVisibilityChangedListener listener;
    /**
     * Style and target settings whose fields are used here under their own names for other roles:
     * textColor and maxLines as enter and exit animation resource ids with -1 for none, height as
     * the target view id and backgroundColor as a color resource id.
     */
    private ViewStyleParams options;
    private GuideLayerView guideLayer;

    public static GuideBuilder.OnVisibilityChangedListener getListener(GuideViewController controller) {
        return controller.listener;
    }

    public static GuideLayerView getGuideLayer(GuideViewController controller) {
        return controller.guideLayer;
    }

    /**
     * Static entry to clearState, called by the exit animation's end callback after the layer has
     * been removed.
     */
    public static void reset(GuideViewController controller) {
        if (PatchProxy.proxy(new Object[]{controller}, null, changeQuickRedirect, true, 3327, new Class[]{GuideViewController.class}, Void.TYPE).isSupported) {
            return;
        }
        controller.clearState();
    }

    /**
     * Precondition: guideLayer must be non-null, since removeAllViews is called on it before the
     * reference is dropped; remove and dismiss call this only after finding guideLayer non-null.
     */
    private void clearState() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3326, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        options = null;
        components = null;
        listener = null;
        guideLayer.removeAllViews();
        guideLayer = null;
    }

    public void setOptions(ViewStyleParams mainParams) {
        options = mainParams;
    }

    public void attachTo(Activity activity, ViewGroup customGroup) {
        if (PatchProxy.proxy(new Object[]{activity, customGroup}, this, changeQuickRedirect, false, 3322, new Class[]{Activity.class, ViewGroup.class}, Void.TYPE).isSupported) {
            return;
        }
        // A new layer is built on every call and replaces the field, so a layer from an earlier
        // attachTo stays in its parent unless remove or dismiss ran first.
        guideLayer = buildGuideLayer(activity, customGroup);
        ViewGroup parent = customGroup;
        // if custom group not null,add with custom group,otherwise add with window's decor view;
        if (parent == null) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        }

        //如果当前不包含，且view不为null, 进行引导层的添加操作
        if (guideLayer.getParent() == null && options.view != null) {
            // The layer is added only when options.view is set; when the target is found only
            // through the options.height id, the layer is built but not added and onShown is never
            // called.
            parent.addView(guideLayer);

            //如果配置了显示动画,则播放显示动画
            if (options.textColor != -1) {
                // The listener field is read when the animation ends, so a listener set after show
                // still receives onShown.
                Animation animIn = AnimationUtils.loadAnimation(activity, options.textColor);
                assert animIn != null;
                animIn.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 3328, new Class[]{Animation.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        if (listener != null) {
                            listener.onShown();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });

                guideLayer.startAnimation(animIn);
            } else {
                // Without an enter animation, onShown fires synchronously inside attachTo.
                if (listener != null) {
                    listener.onShown();
                }
            }
        }
    }


    public void setComponents(GuideComponent[] components) {
        this.components = components;
    }

    public void setListener(GuideBuilder.OnVisibilityChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 在 Activity 中显示高亮引导层
     */
    public void show(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 3321, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
        // show always passes a null group, so the layer goes onto the window's decor view.
        attachTo(activity, null);
    }

    /**
     * 从activity 中移除高亮引导层
     */
    public void remove() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3323, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (guideLayer == null) {
            return;
        }
        // A layer that was built but never added has no parent, so remove returns here and keeps
        // the state set.
        ViewGroup parent = (ViewGroup) guideLayer.getParent();
        if (parent == null) {
            return;
        }
        // Unlike dismiss, removal is immediate, with no exit animation and no onDismiss callback.
        parent.removeView(guideLayer);
        clearState();
    }

    /**
     * 根据 Activity 及目标 View 构建出引导层
     */
    private GuideLayerView buildGuideLayer(Activity activity, ViewGroup customGroup) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{activity, customGroup}, this, changeQuickRedirect, false, 3325, new Class[]{Activity.class, ViewGroup.class}, GuideLayerView.class);
        if (proxyResult.isSupported) {
            return (GuideLayerView) proxyResult.result;
        }
        // The parent is resolved the same way as in attachTo, so the offsets below match the group
        // the layer will be added to.
        ViewGroup parent = customGroup;
        if (parent == null) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        }
        GuideLayerView guideLayer = new GuideLayerView(activity);
        //主体色，透明度，是否有阴影
        guideLayer.setFullingColor(activity.getResources().getColor(options.backgroundColor));
        guideLayer.setFullingAlpha(options.alpha);
        guideLayer.setHighTargetBorderBlurMask(options.hasShadow);
        //扩展区域
        guideLayer.setTargetPadding(options.paddingLeft, options.paddingTop, options.paddingRight, options.paddingBottom);
        // Each of these setters takes the options field one position along from its own name:
        // setPadding gets marginLeft, setPaddingLeft gets marginTop, and so on to setPaddingBottom
        // getting gravity.
        guideLayer.setPadding(options.marginLeft);
        guideLayer.setPaddingLeft(options.marginTop);
        guideLayer.setPaddingTop(options.marginRight);
        guideLayer.setPaddingRight(options.marginBottom);
        guideLayer.setPaddingBottom(options.gravity);
        guideLayer.setHighTargetGraphStyle(options.textSize);
        guideLayer.setHighTargetCorner(options.width);
        guideLayer.setOverlayTarget(options.clickable);
        guideLayer.setInterceptClickEvent(options.enabled);
        int dx = 0;
        int dy = 0;
        if (parent != null) {
            int[] location = new int[2];
            // The parent's window position becomes the offset for the target rect: for a parent at
            // (0, 72) in the window, dx is 0 and dy is 72; a null parent leaves both at 0.
            parent.getLocationInWindow(location);
            dx = location[0];
            dy = location[1];
        }
        if (options.view != null) {
            guideLayer.setTargetRect(ViewInflater.getViewRectInWindow(options.view, dx, dy));
        } else {
            // Without options.view the target is looked up by the id in options.height; if no view
            // is found, no target rect is set.
            View view = activity.findViewById(options.height);
            if (view != null) {
                guideLayer.setTargetRect(ViewInflater.getViewRectInWindow(view, dx, dy));
            }
        }

        // components must be non-null here; each entry becomes one child view of the layer, in
        // array order.
        for (GuideComponent component : components) {
            guideLayer.addView(ViewInflater.createLayoutParamsView(guideLayer, component));
        }
        return guideLayer;
    }

    /**
     * 淡出引导层并移除
     */
    public void dismiss() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3324, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (guideLayer == null) {
            return;
        }
        final ViewGroup parent = (ViewGroup) guideLayer.getParent();
        if (parent == null) {
            return;
        }

        // maxLines is read as the exit animation resource id; when set, removal, onDismiss and
        // reset wait until the animation ends, so the layer stays attached and the state stays set
        // meanwhile.
        if (options.maxLines != -1) {
            Context context = guideLayer.getContext();
            assert context != null;
            Animation animOut = AnimationUtils.loadAnimation(context, options.maxLines);
            assert animOut != null;
            animOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 3329, new Class[]{Animation.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    parent.removeView(guideLayer);
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    // reset runs after onDismiss, so the listener is still set when it is
                    // notified.
                    reset(GuideViewController.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            guideLayer.startAnimation(animOut);
        } else {
            parent.removeView(guideLayer);
            if (listener != null) {
                listener.onDismiss();
            }
            // Without an exit animation the same removal, callback and clearing happen at once.
            clearState();
        }
    }
}
