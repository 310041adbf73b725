/*
 * Configures an ad image view from its layout description, then loads the picture chosen by the
 * view's data key. setViewProperties applies the base properties and copies radius, corner
 * exclusion, autoplay, scale type, clipping and circle-border settings onto the view. It calls
 * setImage last. setImage maps a key such as "url", "app_logo", "ext_urls[n]", "randomIcon@n" or a
 * literal http address to a URL, redirects "name[n]" keys to another ad object, and hands the URL
 * to one of three loaders. RandomIconFactory keeps static state shared by every instance, which
 * spreads random icons across calls with the same search id.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;

import com.dorvadex.ddRead.image.ClipTransformation;
import com.dorvadex.ddRead.image.ImageLoader;
import com.dorvadex.ddRead.image.RoundCornerTransformation;
import com.dorvadex.ddRead.image.Transformation;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IExImageView2;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview.ExImageView2;
import com.telrono.advlib.__remote__.ui.banner.support.core.util.DimenUtils;
import com.telrono.advlib.__remote__.ui.banner.support.core.util.ViewFinder;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ExImageView2Helper extends ViewHelper {
    /**
     * The constructor's view argument cast to IExImageView2; it is read for autoplay, gray-image,
     * clip and border settings.
     */
    IExImageView2 iView;
    /**
     * The same object as baseView, cast once so its image-specific setters can be called directly.
     */
    ExImageView2 exImageView;

    public ExImageView2Helper(IView view, View baseView) {
        super(view, baseView);
        exImageView = (ExImageView2) baseView;
        iView = (IExImageView2) view;
    }

    /**
     * Picks placeholder icon URLs from a fixed pool of twenty and avoids repeats for one search id
     * until a set number have been handed out.
     */
    static class RandomIconFactory {
        final static String BASE_ICON_URL = "https://cdn.images.example/nsdk/res/imgstatic/r_icon_%s.jpg";
        final static int R_ICON_COUNT = 20;

        static Random random = new Random();
        /**
         * Maps a search id to the URLs already returned for it. An entry is dropped once it
         * reaches randCount, so the next call for that id starts again from the full pool.
         */
        static HashMap<String, ArrayList<String>> searchIdIconUrlsMap = new HashMap<String, ArrayList<String>>();
        static ArrayList<String> iconUrls = new ArrayList<>();

        static {
            for (int i = 1; i <= R_ICON_COUNT; i++) {
                // Pads to two digits, so i = 7 gives "07" and i = 12 gives "12".
                String numStr = i < 10 ? "0" + i : String.valueOf(i);
                iconUrls.add(String.format(BASE_ICON_URL, numStr));
            }
        }

        /**
         * Draws from a clone, so removals made while skipping used URLs leave the pool intact.
         * Example with randCount 3: three calls for one id return A, B and C. Adding C makes the
         * list size 3 and the entry is removed, so a fourth call may return any of the twenty
         * again. If every candidate has already been used, the loop ends and returns the last URL
         * drawn, which is a repeat.
         */
        static String randomIconUrl(String searchId, int randCount) {
            String retIconUrl = "";
            ArrayList<String> cloneUrls = (ArrayList<String>) iconUrls.clone();
            while (cloneUrls.size() >= 1) {

                int randIndex = random.nextInt(cloneUrls.size());
                retIconUrl = cloneUrls.get(randIndex);

                // The first pick for a new id is stored without the size check, so even with
                // randCount 1 the entry survives until the second call.
                if (!searchIdIconUrlsMap.containsKey(searchId)) {
                    ArrayList<String> selectUrls = new ArrayList<>();
                    selectUrls.add(retIconUrl);
                    searchIdIconUrlsMap.put(searchId, selectUrls);
                    break;
                } else {
                    ArrayList<String> selectUrls = searchIdIconUrlsMap.get(searchId);
                    if (selectUrls.contains(retIconUrl)) {
                        // Removing by index shrinks the candidate set, so the loop ends after at
                        // most twenty draws.
                        cloneUrls.remove(randIndex);
                        continue;
                    } else {
                        selectUrls.add(retIconUrl);
                        if (selectUrls.size() >= randCount) {
                            searchIdIconUrlsMap.remove(searchId);
                        }
                        break;
                    }
                }
            }
            return retIconUrl;
        }
    }

    @Override
    public void setViewProperties() {
        super.setViewProperties();
        setAdsObject();
        setRadius();
        setAutoPlay();
        setExcludeCorner();
        setScaleType();
        setAutoFitHeight();
        setDisableClipcanvas();
        setCircleOutBorder();
        // Runs last because the image loaders read the view's radius and the clip-canvas flag set
        // by the calls above.
        setImage(baseView.getAdsObject(), baseView.getData());
    }

    private void setAdsObject() {
        exImageView.setmAdsObject(iView.getAdsObject());
    }

    private void setRadius() {
        // An empty value leaves the radius as it was. A NumberFormatException from parsing is
        // reported and also leaves it unchanged.
        String radius = baseView.getRadius();
        if (!TextUtils.isEmpty(radius)) {
            try {
                float r = DimenUtils.parseFloat(radius);
                ((ExImageView2) view).setRadius(r);
            } catch (NumberFormatException e) {
                ErrorReporter.report(ExImageView2Helper.class, "NumberFormatException_ExImageView2Helper_setRadius", e);
                e.printStackTrace();
            }
        }
    }

    private void setExcludeCorner() {
        // Read through baseView; the integer corner code is passed to the view unchanged.
        String excludeCorner = ((IExImageView2) baseView).getExcludeCorner();
        if (!TextUtils.isEmpty(excludeCorner)) {
            try {
                int corner = Integer.parseInt(excludeCorner);
                ((ExImageView2) view).setExcludeCorner(corner);
            } catch (NumberFormatException e) {
                ErrorReporter.report(ExImageView2Helper.class, "NumberFormatException_ExImageView2Helper_setExcludeCorner", e);
                e.printStackTrace();
            }
        }
    }

    private void setDisableClipcanvas() {
        // Any failure is swallowed and leaves the view's clip setting as it was.
        try {
            boolean disable = DimenUtils.parseBoolean(iView.getDisableClipCanvas());
            exImageView.setDisableClipcanvas(disable);
        } catch (Throwable e) {
        }
    }

    private void setAutoPlay() {
        String autoPlay = iView.getAutoPlay();
        if (!TextUtils.isEmpty(autoPlay)) {
            // Boolean.valueOf is true only for "true" in any letter case, so any other non-empty
            // value such as "false" or "0" turns playback off. An empty value keeps the view's
            // default.
            if (!Boolean.valueOf(autoPlay)) {
                exImageView.playSetting(false, false);
            }
        }
    }

    private void setCircleOutBorder() {
        try {
            String ret = iView.getCircleOutBorder();
            String[] array = ret.split("@");
            if (array == null || array.length != 2) {
                return;
            }
            // Enabled before the width is parsed; if Float.valueOf fails, the catch turns it back
            // off.
            exImageView.setEnableCircleBorder(true);
            exImageView.setCircleOutborderColor(array[0]);
            exImageView.setCircleOutborderWidth(Float.valueOf(array[1]));
        } catch (Exception e) {
            exImageView.setEnableCircleBorder(false);
        }
    }

    private void setImage(AdsObject adsObject, String data) {
        if (!TextUtils.isEmpty(data)
                && adsObject != null
                && adsObject.native_material != null) {
            // A bracketed key such as "url[2]" is split into "url" and index 2. The lookup repeats
            // on the ad object that ViewFinder returns for baseView's ad and that index, not for
            // the adsObject argument. The stripped key has no brackets, so the recursion goes only
            // one level deep. ext_urls keys keep their brackets and are handled below.
            if (!data.contains("ext_urls")
                    && data.contains("[")
                    && data.contains("]")) {
                try {
                    String origin = data.substring(0, data.indexOf("["));
                    int position = Integer.parseInt(data.substring(data.indexOf("[") + 1, data.indexOf("]")));
                    setImage(ViewFinder.find(baseView.getAdsObject(), position), origin);
                } catch (Exception e) {
                    ErrorReporter.report(ExImageView2Helper.class, "exp_ExImageView2Helper_setImage", e);
                    e.printStackTrace();
                }
            } else {
                // An ad of type 4 with a non-empty logo shows the logo. Otherwise the material URL
                // is used, replaced by the default URL only when it is empty. Both cases go
                // through the clipping loader.
                if (data.equals("url")) {
                    String url = "";
                    if (adsObject.getAdType() == 4 && !adsObject.getLogoUrl().isEmpty()) {
                        url = adsObject.getLogoUrl();
                        setCutImageWithRoundCorner(url);
                    } else {
                        url = adsObject.native_material.url;
                        String defaultUrl = ((IExImageView2) baseView).getDefaultUrl();
                        url = (TextUtils.isEmpty(url) && !TextUtils.isEmpty(defaultUrl)) ? defaultUrl : url;
                        setCutImageWithRoundCorner(url);
                    }

                } else if (data.equals("logo_url")) {
                    String url = adsObject.getLogoUrl();
                    setCutImageWithRoundCorner(url);
                } else if (data.equals("app_logo")) {
                    if (TextUtils.isEmpty(adsObject.native_material.app_logo)) {
                        String defaultUrl = ((IExImageView2) baseView).getDefaultUrl();
                        if (TextUtils.isEmpty(defaultUrl)) {
                            // With no image and no default, the view is shrunk to 1 pixel wide
                            // with zero margins and hidden, so it takes almost no room. The cast
                            // needs margin-capable layout params.
                            MarginLayoutParams mLayoutParams = (MarginLayoutParams) view.getLayoutParams();
                            mLayoutParams.width = 1;
                            mLayoutParams.rightMargin = 0;
                            mLayoutParams.leftMargin = 0;
                            mLayoutParams.topMargin = 0;
                            mLayoutParams.bottomMargin = 0;
                            view.setLayoutParams(mLayoutParams);
                            view.setVisibility(View.INVISIBLE);
                        } else {
                            setImageWithRoundCorner(defaultUrl);
                        }
                    } else {
                        setImageWithRoundCorner(adsObject.native_material.app_logo);
                    }

                } else if (data.startsWith("ext_urls")) {
                    // Strips the prefix and brackets, so "ext_urls[1]" yields "1".
                    String position = data.replace("ext_urls", "")
                            .replace("[", "")
                            .replace("]", "");
                    try {
                        int index = Integer.parseInt(position);
                        List<String> extUrls = adsObject.native_material.ext_urls;
                        // An index outside the list hides the view, as an empty list does.
                        // Only a non-numeric index is reported.
                        if (extUrls != null && index >= 0 && index < extUrls.size()) {
                            view.setVisibility(View.VISIBLE);
                            setImageWithRoundCorner(extUrls.get(index));
                        } else {
                            view.setVisibility(View.INVISIBLE);
                        }
                    } catch (NumberFormatException e) {
                        ErrorReporter.report(ExImageView2Helper.class, "NumberFormatException_ExImageView2Helper_setImage", e);
                        e.printStackTrace();
                    }
                } else if(data.startsWith("randomIcon")){
                    // The format is "randomIcon@count": "randomIcon@3" spreads three distinct
                    // icons over calls that share the ad's search id. Any other shape returns
                    // without loading.
                    String[] array = data.split("@");
                    if(array==null || array.length !=2){
                        return;
                    }
                    int randCount = Integer.parseInt(array[1]);
                    String retIconUrl = RandomIconFactory.randomIconUrl(adsObject.search_id,randCount);
                    setCircleBorderImage(retIconUrl);
                }else if (data.startsWith("http")) {
                    setImageWithRoundCorner(data);
                }
            }
        } else {
            // Without data, an ad object or its material, only a literal http address can still be
            // shown.
            if (!TextUtils.isEmpty(data) && data.startsWith("http")) {
                setImageWithRoundCorner(data);
                return;
            }
        }
    }

    /**
     * Loads with no transform, gray setting or load mode, unlike the other two loaders.
     */
    private void setCircleBorderImage(String imgUrl) {
        ImageLoader.getInstance().load(imgUrl)
                .into((ImageView) view);
    }

    /**
     * Builds the transform for the ad's own image. Four or more clip points give a
     * ClipTransformation. When clip-canvas is disabled and the view has a positive radius, a
     * RoundCornerTransformation replaces it. A failure while building is reported, and loading
     * goes on with whatever transform was set so far, possibly null.
     */
    private void setCutImageWithRoundCorner(String url) {
        Transformation<Bitmap> transform = null;
        try {
            List<Integer> image_points = iView.getAdsObject().getNativeMaterial().img_clip_points;
            if (image_points != null && image_points.size() >= 4) {
                Integer[] arr_points = image_points.toArray(new Integer[]{});
                transform = new ClipTransformation(arr_points);
            }
            ExImageView2 exImageView2 = (ExImageView2) view;
            boolean disableClip = DimenUtils.parseBoolean(iView.getDisableClipCanvas());
            if (disableClip && exImageView2.getRadius() > 0) {
                transform = new RoundCornerTransformation(exImageView2.getRadius());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_ExImageView2Helper", e);

        }

        boolean gray = DimenUtils.parseBoolean(iView.getGrayImage());
        boolean isSetImageBitmap = false;

        try {
            SoftReference<Bitmap> bitmapSoftReference = iView.getAdsObject().bitmapSoftReference;
            // Under the feature flag, a bitmap already held by the ad object is shown directly.
            // The reference is then cleared so the bitmap is used once; later calls go through the
            // loader. Any failure here falls back to the loader.
            if (bitmapSoftReference != null && iView.getAdsObject().hasExpFeature("134320")) {
                Bitmap bitmap = bitmapSoftReference.get();
                if (bitmap != null) {
                    ((ImageView) view).setImageBitmap(bitmap);
                    bitmapSoftReference.clear();
                    isSetImageBitmap = true;

                }
            }
        } catch (Throwable e) {
        }

        if (!isSetImageBitmap) {//bitmap 未获取到，按照原有流程走
            // Uses load mode 1 when there is no ad object or the feature is present, and mode 0
            // otherwise; the two paths are otherwise identical.
            if (baseView.getAdsObject() == null || baseView.getAdsObject().hasExpFeature("327119")) {
                ImageLoader.getInstance().load(url)
                        .setLoadMode(1)
                        .setGray(gray)
                        .setTransform(transform)
                        .into((ImageView) view);
            }else{
                ImageLoader.getInstance().load(url)
                        .setLoadMode(0)
                        .setGray(gray)
                        .setTransform(transform)
                        .into((ImageView) view);
            }
        }
    }

    /**
     * Always applies a RoundCornerTransformation. Its radius stays 0 unless clip-canvas is
     * disabled and the view's radius is positive. For a view radius of 12, it rounds by 12 with
     * clipping disabled and by 0 with clipping enabled.
     */
    private void setImageWithRoundCorner(String url) {
        ExImageView2 exImageView2 = (ExImageView2) view;
        boolean disableClip = DimenUtils.parseBoolean(iView.getDisableClipCanvas());
        float R = 0;
        if (disableClip && exImageView2.getRadius() > 0) {
            R = exImageView2.getRadius();
        }

        boolean gray = DimenUtils.parseBoolean(iView.getGrayImage());
        Transformation<Bitmap> transform = new RoundCornerTransformation(R);
        if (baseView.getAdsObject() == null || baseView.getAdsObject().hasExpFeature("327119")) {
            ImageLoader.getInstance().load(url)
                    .setLoadMode(1)
                    .setGray(gray)
                    .setTransform(transform)
                    .into((ImageView) view);
        }else{
            ImageLoader.getInstance().load(url)
                    .setLoadMode(0)
                    .setGray(gray)
                    .setTransform(transform)
                    .into((ImageView) view);
        }

    }

    /**
     * Uses the shared mapping in ImageViewHelper, so unknown names become CENTER_INSIDE; an empty
     * value keeps the current scale type.
     */
    private void setScaleType() {
        String scaleType = iView.getScaleType();
        if (!TextUtils.isEmpty(scaleType)) {
            exImageView.setScaleType(ImageViewHelper.formatScaleType(scaleType));
        }
    }
}
