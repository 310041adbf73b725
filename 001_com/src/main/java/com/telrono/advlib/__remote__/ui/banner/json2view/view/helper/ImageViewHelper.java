/*
 * Resolves an ad image URL from one or more data keys and loads it into the image view with
 * partial corner rounding. setViewProperties applies the base properties, then calls setImage.
 * setImage tries the data key, then each "->"-separated priority key, and loads the first one for
 * which getImageData returns a non-empty URL. getImageData handles literal addresses, random picks
 * from a comma-separated default list, material fields with default fallbacks, ext_urls indexes
 * and bracketed keys that redirect to a child ad. Some misses also shrink or hide the view.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dorvadex.ddRead.image.ImageLoader;
import com.dorvadex.ddRead.image.PartialRoundCornerTransformation;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IImageView;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;
import com.telrono.advlib.__remote__.ui.banner.support.core.util.DimenUtils;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageViewHelper extends ViewHelper {

    /**
     * Prefix for bare image names picked by the "random" key.
     */
    public final static String BASE_IMAGE_URL = "https://cdn.images.example/nsdk/res/imgstatic/";

    public ImageViewHelper(IView view, View baseView) {
        super(view, baseView);
    }

    /**
     * Names match exactly, letter case included. Null or empty gives null, and an unknown name
     * such as "fitxy" falls back to CENTER_INSIDE.
     */
    public static ScaleType formatScaleType(String scaleTypeStr) {
        if (TextUtils.isEmpty(scaleTypeStr)) {
            return null;
        }
        ScaleType scaleType = ScaleType.CENTER_INSIDE;
        switch (scaleTypeStr) {
            case "center":
                scaleType = ScaleType.CENTER;
                break;
            case "centerCrop":
                scaleType = ScaleType.CENTER_CROP;
                break;
            case "centerInside":
                scaleType = ScaleType.CENTER_INSIDE;
                break;
            case "fitCenter":
                scaleType = ScaleType.FIT_CENTER;
                break;
            case "fitEnd":
                scaleType = ScaleType.FIT_END;
                break;
            case "fitStart":
                scaleType = ScaleType.FIT_START;
                break;
            case "fitXY":
                scaleType = ScaleType.FIT_XY;
                break;
            case "matrix":
                scaleType = ScaleType.MATRIX;
                break;
        }
        return scaleType;
    }

    @Override
    public void setViewProperties() {
        super.setViewProperties();
        // The image is requested before the view's own scale type is set; the loader gets the
        // scale type separately through getScaleType.
        setImage();
        setScaleType();
    }

    private ScaleType getScaleType() {
        String scaleTypeStr = ((IImageView) baseView).getScaleType();
        return formatScaleType(scaleTypeStr);
    }


    private void setScaleType() {
        String scaleType = ((IImageView) baseView).getScaleType();
        if (!TextUtils.isEmpty(scaleType)) {
            ((ImageView) view).setScaleType(formatScaleType(scaleType));
        }

    }

    protected void setImage() {
        String image = baseView.getData();
        List<String> imageDatas = new ArrayList<>();
        if (!TextUtils.isEmpty(image)) {
            imageDatas.add(image);
        }

        String priorityData = ((IImageView) baseView).getPriorityData();
        if (!TextUtils.isEmpty(priorityData)) {
            // Data "url" with priority "app_logo -> logo_url" gives the candidates "url",
            // "app_logo" and "logo_url" after trimming. A priority string of only "->" splits into
            // zero parts, which the length check skips.
            String[] split = priorityData.split("->");
            if (split.length > 0) {
                imageDatas.addAll(Arrays.asList(split));
            }
        }
        String imageUrl = "";
        // Stops at the first non-empty result. getImageData may change the view's width or
        // visibility for a candidate that misses.
        for (String imageData : imageDatas) {
            imageUrl = getImageData(baseView.getAdsObject(), imageData.trim());
            if (!imageUrl.equals("")) {
                break;
            }
        }
        // If every candidate misses, nothing is loaded and the view keeps its current image.
        if (!TextUtils.isEmpty(imageUrl)) {
            setImageWithRoundCorner(imageUrl);
        }

    }

    protected void setImageWithRoundCorner(String url) {
        ScaleType scaleType = getScaleType();
        int excludeCornerInt = -1;
        String excludeCorner;
        // The radius is truncated to an int, so "1.9" becomes 1. Only a radius above 1 reads the
        // excluded corner; otherwise the exclusion is 0. A radius above 1 with no valid exclusion
        // leaves it at -1. Radius "8" with excludeCorner "3" gives R 8 and exclusion 3.
        int R = (int) DimenUtils.parseFloat(baseView.getRadius());
        if (R > 1) {
            excludeCorner = ((IImageView) baseView).getExcludeCorner();
            if (!TextUtils.isEmpty(excludeCorner)) {
                try {
                    excludeCornerInt = Integer.parseInt(excludeCorner);
                } catch (NumberFormatException n) {
                    ErrorReporter.report(getClass(), "NumberFormatException_ImageViewHelper_setImage", n);
                    n.printStackTrace();
                }
            }
        } else {
            excludeCornerInt = 0;
        }
        // Passed as the second radius argument; it is always 0 here.
        float bottomCornerR = 0;

        PartialRoundCornerTransformation transform = new PartialRoundCornerTransformation(R, bottomCornerR, excludeCornerInt);
        // Uses load mode 1 without an ad object or with the feature present, and mode 0 otherwise.
        if (baseView.getAdsObject() == null || baseView.getAdsObject().hasExpFeature("327119")) {
            ImageLoader.getInstance().load(url)
                    .setLoadMode(1)
                    .setTransform(transform)
                    .setScaleType(scaleType)
                    .into((ImageView) view);
        }else{
            ImageLoader.getInstance().load(url)
                    .setLoadMode(0)
                    .setTransform(transform)
                    .setScaleType(scaleType)
                    .into((ImageView) view);
        }
    }

    protected String getImageData(AdsObject adsObject, String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        // Literal addresses are checked before the ad object, so they resolve even when there is
        // no ad.
        if (data.startsWith("http")) {
            return data;
        }

        // Picks one entry of the comma-separated default list. A bare name gets the base prefix
        // and ".png" unless it already ends so: "star" becomes the base URL plus "star.png". With
        // no default list the key falls through, matches no later branch and yields "".
        if (data.equals("random")) {
            String defaultUrl = ((IImageView) baseView).getDefaultUrl();
            if (!TextUtils.isEmpty(defaultUrl)) {
                String[] split = defaultUrl.split(",");
                //随机取一个素材
                if (split.length > 0) {
                    int position = DimenUtils.randomInt(0, split.length);
                    // Clamps an index equal to the length to the last entry.
                    String url = split[(position >= split.length) ? split.length - 1 : position];
                    if (!url.startsWith("http")) {
                        url = BASE_IMAGE_URL + url;
                        if (!url.endsWith(".png")) {
                            url += ".png";
                        }
                    }
                    return url;
                }
            }
        }

        if (adsObject == null || adsObject.native_material == null) {
            return "";
        }

        if (data.equals("url")) {
            String url = adsObject.native_material.url;
            String defaultUrl = ((IImageView) baseView).getDefaultUrl();
            url = TextUtils.isEmpty(url) ? (TextUtils.isEmpty(defaultUrl) ? "" : defaultUrl) : url;
            return url;
        } else if (data.contains("ext_urls") || !data.contains("[") || !data.contains("]")) {
            if (data.equals("app_logo")) {
                if (!TextUtils.isEmpty(adsObject.native_material.app_logo)) {
                    return adsObject.native_material.app_logo;
                } else {
                    String defaultUrl = ((IImageView) baseView).getDefaultUrl();
                    if (!TextUtils.isEmpty(defaultUrl)) {
                        return defaultUrl;
                    }
                }
            } else if (data.equals("logo_url")) {
                if (!TextUtils.isEmpty(adsObject.native_material.logo_url)) {
                    return adsObject.native_material.logo_url;
                } else {
                    String defaultUrl = ((IImageView) baseView).getDefaultUrl();
                    if (!TextUtils.isEmpty(defaultUrl)) {
                        return defaultUrl;
                    } else {
                        // A miss with no default shrinks the view to 1 pixel wide and hides it,
                        // then yields "" so setImage tries the next candidate.
                        view.getLayoutParams().width = 1;
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (data.equals("video_logo")) {
                if (!TextUtils.isEmpty(adsObject.native_material.video_logo)) {
                    return adsObject.native_material.video_logo;
                } else {
                    String defaultUrl = ((IImageView) baseView).getDefaultUrl();
                    if (!TextUtils.isEmpty(defaultUrl)) {
                        String defaults = defaultUrl;

                        String[] split = defaults.split(",");
                        //随机取一个素材
                        if (split.length > 0) {
                            // Rounds rather than truncates, then clamps. With three entries,
                            // indexes 0, 1 and 2 come out with chances 1/6, 1/3 and 1/2.
                            int position = (int) (Math.random() * split.length + 0.5);
                            defaultUrl = split[(position >= split.length) ? split.length - 1 : position];
                        }
                        return defaultUrl;
                    } else {
                        view.getLayoutParams().width = 1;
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (data.startsWith("ext_urls")) {
                // "ext_urls[1]" becomes index 1. A list too short for the index hides the view and
                // yields "".
                String position = data.replace("ext_urls", "")
                        .replace("[", "")
                        .replace("]", "");
                try {
                    int index = Integer.parseInt(position);
                    List<String> extUrls = adsObject.native_material.ext_urls;
                    if (extUrls != null && extUrls.size() > index) {
                        view.setVisibility(View.VISIBLE);
                        return extUrls.get(index);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                } catch (NumberFormatException e) {
                    ErrorReporter.report(getClass(), "NumberFormatException_ImageViewHelper_setViewProperties", e);
                    e.printStackTrace();
                }
            } else if (data.equals("card_url")) {
                if (!TextUtils.isEmpty(adsObject.native_material.card_url)) {
                    return adsObject.native_material.card_url;
                } else {
                    String defaultUrl = ((IImageView) baseView).getDefaultUrl();
                    if (!TextUtils.isEmpty(defaultUrl)) {
                        return defaultUrl;
                    } else {
                        view.getLayoutParams().width = 1;
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            try {
                // "url[2]" looks up "url" on the third child of baseView's ad object, not the
                // adsObject argument. Any failure is reported and yields "".
                String origin = data.substring(0, data.indexOf("["));
                int position = Integer.parseInt(data.substring(data.indexOf("[") + 1, data.indexOf("]")));
                AdsObject newAdsObject = baseView.getAdsObject().getAds().get(position);
                return getImageData(newAdsObject, origin);
            } catch (Exception e) {
                ErrorReporter.report(getClass(), "exp_ImageViewHelper_setImage", e);
                e.printStackTrace();
            }
        }
        return "";
    }

}
