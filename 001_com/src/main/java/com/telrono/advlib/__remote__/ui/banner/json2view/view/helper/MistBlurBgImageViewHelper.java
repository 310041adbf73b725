/*
 * Configures a blurred-background image view. The inherited steps run first, including the image
 * request, and then the radius and excluded corner are set on the view itself. Its setImage
 * replaces the parent's key resolution and supports only "url" and "logo_url", loaded without any
 * corner transform.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorvadex.ddRead.image.ImageLoader;
import com.telrono.advlib.__remote__.core.proto.throwable.NoSuchMaterialException;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IMistBlurBgImageView;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;
import com.telrono.advlib.__remote__.ui.banner.support.core.util.DimenUtils;
import com.telrono.advlib.__remote__.ui.elements.qukan.MistBlurBgImageView;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;

public class MistBlurBgImageViewHelper extends ImageViewHelper {
    MistBlurBgImageView blurBgImageView;

    public MistBlurBgImageViewHelper(IView view, View baseView) {
        super(view, baseView);
        blurBgImageView = (MistBlurBgImageView) baseView;
    }

    @Override
    public void setViewProperties() {
        super.setViewProperties();
        // Runs after super.setViewProperties, so the image has already been requested by the time
        // the radius and corner are set.
        setRadius();
        setExcludeCorner();
    }

    private void setRadius() {
        String radius = baseView.getRadius();
        if (!TextUtils.isEmpty(radius)) {
            try {
                float r = DimenUtils.parseFloat(radius);
                blurBgImageView.setRadius(r);
            } catch (NumberFormatException e) {
                ErrorReporter.report(MistBlurBgImageViewHelper.class, "NumberFormatException_MistBlurBgImageViewHelper_setRadius", e);
                e.printStackTrace();
            }
        }
    }

    private void setExcludeCorner() {
        String excludeCorner = ((IMistBlurBgImageView) baseView).getExcludeCorner();
        if (!TextUtils.isEmpty(excludeCorner)) {
            try {
                int corner = Integer.parseInt(excludeCorner);
                blurBgImageView.setExcludeCorner(corner);
            } catch (NumberFormatException e) {
                ErrorReporter.report(MistBlurBgImageViewHelper.class, "NumberFormatException_MistBlurBgImageViewHelper_setExcludeCorner", e);

                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setImage() {
        if (!TextUtils.isEmpty(baseView.getData())) {
            try {
                String url = "";
                // Any other key, including a literal http address, returns without loading.
                // Priority keys are not consulted.
                switch (baseView.getData()) {
                    case "url":
                        url = baseView.getAdsObject().getNativeMaterial().url;
                        break;
                    case "logo_url":
                        url = baseView.getAdsObject().getNativeMaterial().logo_url;
                        break;
                    default:
                        return;

                }
                ImageLoader.getInstance().load(url)
                        .into((ImageView) view);
            } catch (NoSuchMaterialException e) {
                e.printStackTrace();
            }
        }
    }

}
