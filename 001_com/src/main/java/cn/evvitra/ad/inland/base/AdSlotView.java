package cn.evvitra.ad.inland.base;

import android.content.Context;
import android.widget.FrameLayout;

import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomParseAdData;
import cn.evvitra.ad.inland.ad.view.active.EvvitraHalfCircleView;
import cn.evvitra.ad.inland.base.javabean.EvvitraADClickType;

/**
 * The view an ad is shown in: the ad's data for the click macros, its half-circle button, and the
 * listener its clicks go to.
 */
public class AdSlotView extends FrameLayout {
    /** Gets the clicks on the ad, with what was clicked and the macro values. */
    public interface OnAdClickListener {
        void onClick(EvvitraADClickType clickType);
    }

    /** The ad whose macros a click fills. */
    public EvvitraCustomParseAdData clickParameter;
    public EvvitraHalfCircleView halfCircleView;
    /**
     * All three fields stay null until the owner assigns them. This class never calls
     * clickListener itself.
     */
    public OnAdClickListener clickListener;

    public AdSlotView(Context context) {
        super(context);
    }
}
