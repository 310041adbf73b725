package cn.evvitra.ad.inland.base;

import android.content.Context;
import android.widget.FrameLayout;

import cn.evvitra.ad.inland.base.util.EvvitraHandlerUtils;

/**
 * 广告视图的容器；销毁时在主线程释放广告视图（见 ViewDestroyTask）
 */
public class AdContainer extends FrameLayout {
    public BaseAdView adView;

    public AdContainer(Context context) {
        super(context);
    }

    public void setAdView(BaseAdView view) {
        // Holds one ad view at a time: the old one is removed first, and null just empties the
        // container.
        removeAllViews();
        adView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void destroy() {
        // Posted rather than run inline, so destroy returns before the view is released.
        EvvitraHandlerUtils.instant().post(new ViewDestroyTask(this));
    }
}
