package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import static org.junit.Assert.assertNull;

import android.widget.ImageView;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.proto.response.NativeMaterial;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IImageView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageViewHelperTest {

    @Test
    public void urlKeyWithoutMaterialUrlOrDefaultLeavesImageEmpty() {
        final AdsObject ad = new AdsObject();
        ad.native_material = new NativeMaterial();
        ad.native_material.url = null;
        // Only the ad and the data key are set; every other attribute of the style is unset.
        IImageView style = (IImageView) Proxy.newProxyInstance(IImageView.class.getClassLoader(),
                new Class<?>[]{IImageView.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAdsObject":
                            return ad;
                        case "getData":
                            return "url";
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.FALSE
                                    : type == int.class ? Integer.valueOf(0) : null;
                    }
                });
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        new ImageViewHelper(style, view).setImage();

        assertNull(view.getDrawable());
    }
}
