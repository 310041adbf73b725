/*
 * Fetches the reader-menu banner ads and hands them out in rotation, and offers static helpers for
 * loading, dimming and rounding their images. requestBanner fills a static banner from the server
 * asynchronously, and nextAd then returns its items one at a time in a loop driven by rotateIndex.
 * When AdUtil.isPreventAd() is true, the rotation runs over a filtered list instead. The image
 * helpers do not use the banner and work on their own.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.zalmevel.BitmapFactoryReplace;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.push.UrlBuilder;

/**
 * 阅读页菜单栏广告位管理类
 */
public class ReadPageAdManager {
    public static final String TAG = "ReadPageMenuOperationManager";
    /**
     * Position of the next item to return. It is shared by nextAd and nextNonVipAd, so switching
     * between the full and the filtered list continues from the same number and wraps to 0 once it
     * runs past the end.
     */
    private int rotateIndex;

    /**
     * Static, so every caller of the singleton sees the same data. It is replaced only after a
     * successful parse; otherwise the previous banner stays.
     */
    private static AdBanner banner;// 缓存数据

    /**
     * 防误触开且vip下，只展示非vip角标，在此轮询
     */
    private synchronized AdItem nextNonVipAd() {
        if (banner == null || banner.getItems() == null || banner.getItems().size() <= 0) {
            PluginRely.logI(TAG, "  阅读页菜单栏广告位 广告数据为空");
            return null;
        }

        List<AdItem> items = banner.getItems();
        // Builds a fresh list on every call, keeping non-null items whose showUserType differs
        // from CONSTANT.VALUE_NOVIP, so the current banner is always the source.
        List<AdItem> results = new ArrayList<>();
        for (AdItem item : items) {
            if (item != null && !CONSTANT.VALUE_NOVIP.equals(item.showUserType)) {
                results.add(item);
            }
        }

        if (Util.isEmpty(results)) {
            PluginRely.logI(TAG, "  阅读页菜单栏广告位 vip可展示的数据为空");
            return null;
        }

        // Example: with 3 eligible items and rotateIndex 3, the index wraps to 0, item 0 is
        // returned and the index becomes 1.
        if (rotateIndex >= results.size()) {
            rotateIndex = 0;
        }

        AdItem item = results.get(rotateIndex);
        rotateIndex++;
        return item;
    }

    /**
     *  底图透明度
     */
    private static final float ALPHA = 0.4f;

    private static ReadPageAdManager instance;

    public static ReadPageAdManager getInstance() {
        if (instance == null) {
            synchronized (ReadPageAdManager.class) {
                if (instance == null) {
                    instance = new ReadPageAdManager();
                }
            }
        }
        return instance;
    }

    private ReadPageAdManager() {
    }

    private static ColorMatrixColorFilter createDimFilter() {
        ColorMatrix cm = new ColorMatrix();
        // Multiplies red, green and blue by 0.6 and keeps alpha, so a channel value of 200 becomes
        // 120. A new filter is built on each call.
        float s = 0.6f;
        cm.set(new float[]{
                s, 0, 0, 0, 0,
                0, s, 0, 0, 0,
                0, 0, s, 0, 0,
                0, 0, 0, 1, 0
        });
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * 判断bitmap是否无效（为空或已回收）
     */
    public static boolean isBitmapInvalid(Bitmap bitmap) {
        if (bitmap == null) {
            return true;
        }
        return bitmap.isRecycled();
    }


    /**
     * 请求菜单栏广告数据
     */
    public void requestBanner() {
        // The listener runs when the request finishes. Only event type 5 is parsed, and the banner
        // is replaced only when code is 0 and body.banner is an object. Any parse error is
        // swallowed, which leaves the old banner in use.
        PluginRely.IPluginHttpListener call = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object msgObj, Object... param) {
                if (msgType == 5) {
                    try {
                        JSONObject response = new JSONObject(String.valueOf(msgObj));
                        int code = response.optInt("code", -1);
                        if (code != 0)
                            return;
                        JSONObject body = response.optJSONObject("body");
                        if (body == null)
                            return;
                        JSONObject data = body.optJSONObject("banner");

                        //解析数据
                        if (data != null) {
                            banner = parseBanner(data);
                        }
                    } catch (Throwable e) {
                        //ignore
                    }
                }
            }
        };

        Map<String, String> param = new HashMap<>();
        param.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(param);
        String requestUrl = URL.URL_READ_MENU_OPERATION + UrlBuilder.buildQuery(param, "usr");
        requestUrl = PluginRely.appendURLParam(requestUrl);
        PluginRely.getUrlString(true, requestUrl, call, null);
        PluginRely.logI(TAG, " requestUrl = " + requestUrl);
    }

    /**
     * Returns the next item in the loop, or null when there is no data; for example, items A, B
     * with index 1 give B, then A. It is synchronized together with nextNonVipAd, so two callers
     * cannot both read and bump rotateIndex at once.
     */
    public synchronized AdItem nextAd() {
        if (banner == null || banner.getItems() == null || banner.getItems().size() <= 0) {
            PluginRely.logI(TAG, "  阅读页菜单栏广告位 广告数据为空");
            return null;
        }

        // 防误触开 vip不展示
        if (AdUtil.isPreventAd()) {
            return nextNonVipAd();
        }

        if (rotateIndex >= banner.getItems().size()) {
            rotateIndex = 0;
        }

        AdItem item = banner.getItems().get(rotateIndex);
        rotateIndex++;
        return item;
    }

    public void refresh() {
        requestBanner();
    }

    public static void loadBitmap(String imgUrl, final BitmapLoadCallback callback, Bitmap.Config bitmapConfig) {

        // Works only on the main thread; from any other thread it returns without calling the
        // callback at all.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        // The cache key is derived from the URL. A hit reports fromCache true and makes no network
        // request, and a recycled cached bitmap counts as a miss.
        String fileName = PluginRely.getDownloadFullIconPathHashCode(imgUrl);
        Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(fileName);
        if (!isBitmapInvalid(bitmap)) {
            if (callback != null) {
                callback.onSuccess(bitmap, true);
            }
        } else if (!StringUtil.isEmpty(imgUrl)) {
            VolleyLoader.getInstance().get(imgUrl, fileName, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {
                    if (callback != null) {
                        callback.onError();
                    }
                }

                @Override
                public void onResponse(ImageContainer response, boolean cache) {
                    if (callback != null) {
                        callback.onSuccess(response.getBitmap(), false);
                    }
                }
            }, bitmapConfig);
        } else {
            // An empty URL with no usable cache entry goes straight to onError.
            if (callback != null) {
                callback.onError();
            }
        }
    }

    /**
     * 图片加载回调接口
     */
    public interface BitmapLoadCallback {
        /**
         * fromCache is true only for the cache check in loadBitmap; results delivered through
         * VolleyLoader.get always report false.
         */
        void onSuccess(Bitmap bitmap, boolean fromCache);

        void onError();
    }

    public static void setDimmed(ImageView imageView, boolean dimmed) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // Passing false clears any filter, so the image returns to its normal colours.
            drawable.setColorFilter(dimmed ? createDimFilter() : null);
            imageView.setImageDrawable(drawable); // 触发刷新（关键）
        }
    }

    /**
     * 横幅广告实体
     */
    public static class AdBanner {
        private int id;
        private List<AdItem> items;

        public int getId() {
            return id;
        }

        public List<AdItem> getItems() {
            return items;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setItems(List<AdItem> items) {
            this.items = items;
        }
    }

    /**
     * 广告内容实体
     */
    public static class AdItem {
        private long id;
        private String imgUrl;
        private String showUserType;
        private String url;

        public long getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getShowUserType() {
            return showUserType;
        }

        public String getUrl() {
            return url;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setShowUserType(String showUserType) {
            this.showUserType = showUserType;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    private AdBanner parseBanner(JSONObject root) {
        if (root == null)
            return null;

        // id
        AdBanner ad = new AdBanner();
        // A banner with no items array, or an empty one, is returned with items left null, which
        // nextAd treats the same as no data.
        ad.setId(root.optInt("id"));

        JSONArray itemsArray = root.optJSONArray("items");
        if (itemsArray == null || itemsArray.length() == 0)
            return ad;

        List<AdItem> items = new ArrayList<>();
        for (int i = 0, length = itemsArray.length(); i < length; i++) {
            JSONObject item = itemsArray.optJSONObject(i);
            AdItem adItem = new AdItem();
            // Ids are read with optInt and widened into the long field. Missing string fields come
            // back from optString as empty strings.
            adItem.setId(item.optInt("id"));
            adItem.setImgUrl(item.optString("imgUrl"));
            adItem.setUrl(item.optString("url"));
            adItem.setShowUserType(item.optString("showUserType"));
            items.add(adItem);
        }

        ad.setItems(items);

        return ad;
    }

    /**
     *  生成圆角bitmap
     */
    public static Bitmap toRoundedBitmap(Bitmap source, float cornerRadius) {
        int width = source.getWidth();
        int height = source.getHeight();

        // The output has the source's size and its own ARGB_8888 pixels; the source bitmap is only
        // read.
        Bitmap output = BitmapFactoryReplace.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        // 裁切为带圆角的矩形
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Order matters: the mask must be drawn before the source is drawn with SRC_IN. Otherwise
        // there is nothing to overlap, and the output stays transparent, including the corners.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        // 只绘制bitmap与canvas重叠的部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return output;
    }

}
