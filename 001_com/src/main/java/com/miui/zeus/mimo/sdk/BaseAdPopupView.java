/*
 * Base for the ad confirmation popup view. Two static factories inflate a layout resolved by alias
 * and hand back its root as this type. Subclasses supply the ad data and the handlers for the
 * continue, abandon and detail buttons.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import mimo_1011.strings.codec.StringDecoder;

/**
 * 广告二次确认弹窗视图
 */
public abstract class BaseAdPopupView extends LinearLayout {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 构造器
     *
     * @param parent 父布局
     */
    public static BaseAdPopupView create(ViewGroup parent) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{parent}, null, changeQuickRedirect, true, 1299, new Class[]{ViewGroup.class}, BaseAdPopupView.class);
        if (proxy.isSupported) {
            return (BaseAdPopupView) proxy.result;
        }

        // The cast requires the root view of the inflated layout to be a BaseAdPopupView subclass;
        // otherwise a ClassCastException is thrown here.
        return (BaseAdPopupView) ClickAreaHelper.inflateView(parent, ResourceUtil.getResourceIdByAlias(StringDecoder.decode(new byte[]{}, "")));
    }

    /**
     * The constructors mirror LinearLayout's; the form that takes an attribute set is the one
     * layout inflation calls.
     */
    public BaseAdPopupView(Context context) {
        super(context);
    }

    public BaseAdPopupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAdPopupView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 构造器
     *
     * @param context 用于加载布局的context
     */
    public static BaseAdPopupView create(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1300, new Class[]{Context.class}, BaseAdPopupView.class);
        if (proxy.isSupported) {
            return (BaseAdPopupView) proxy.result;
        }

        // Resolves the same alias as the parent-based factory but inflates from a context, for use
        // when no parent view is at hand.
        return (BaseAdPopupView) ClickAreaHelper.inflateContextView(context, ResourceUtil.getResourceIdByAlias(StringDecoder.decode(new byte[]{}, "")));
    }

    /**
     * 设置广告数据
     */
    public abstract void setData(BaseAdInfo item);

    /**
     * 设置继续按钮点击事件
     */
    public abstract void setContinueCancelBtn(View.OnClickListener listener);

    /**
     * 设置放弃按钮点击事件
     */
    public abstract void setClickAbandonBtn(View.OnClickListener listener);

    /**
     * 设置查看详情按钮点击事件
     */
    public abstract void setClickDetailBtn(View.OnClickListener listener);
}
