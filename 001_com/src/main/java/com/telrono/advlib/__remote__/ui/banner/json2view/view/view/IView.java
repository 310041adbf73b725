package com.telrono.advlib.__remote__.ui.banner.json2view.view.view;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;

/**
 * A view built from a JSON style: the ad it shows and the style's attributes, each as the string
 * the style gives ("" or null when the style has none). The helpers parse them.
 */
public interface IView {
    /** The ad the view shows; null before one is bound. */
    AdsObject getAdsObject();

    /**
     * Every getter returns the style's raw string, and a missing attribute may be null or "".
     * DimenUtils maps both to 0 or false, so numbers and flags should be parsed through it rather
     * than directly.
     */
    String getAlpha();

    String getAutoFitHeight();

    String getBackground();

    String getBackgroundAnimation();

    String getBackgroundUrl();

    String getBottomLeftRadius();

    String getBottomMargin();

    String getBottomRightRadius();

    String getClipChildren();

    String getColorList();

    String getConfigMargin();

    String getConfigMarginBottom();

    String getConfigMarginLeft();

    String getConfigMarginRight();

    String getConfigMarginTop();

    String getConfigRadius();

    String getConfigTextColor();

    String getConfigTextSize();

    String getConfigTextStyle();

    String getData();

    String getDefaultData();

    String getGradientColors();

    String getGradientOrientation();

    String getGradientRadius();

    String getGradientType();

    String getGravity();

    String getH5clickurl();

    String getId();

    String getLeftMargin();

    String getListenVideoPlaying();

    String getMargin();

    String getPadding();

    String getPaddingBottom();

    String getPaddingLeft();

    String getPaddingRight();

    String getPaddingTop();

    String getPressedBackground();

    String getRadius();

    String getRightMargin();

    String getShadowColor();

    String getShadowDx();

    String getShadowDy();

    String getShadowRadius();

    String getShowWithABConfig();

    String getShowWithFeatureCode();

    String getShowWithOutFeatureCode();

    String getShowWithParams();

    String getShowWithoutParams();

    String getStrokeColor();

    String getStrokeWidth();

    String getTag();

    String getTopLeftRadius();

    String getTopMargin();

    String getTopRightRadius();

    String getViewAnimation();

    String getVisibility();
}
