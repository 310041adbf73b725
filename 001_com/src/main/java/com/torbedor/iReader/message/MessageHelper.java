/*
 * Static helpers for the message feature. They fetch the initial message data and pass it on to
 * the unread-count manager, attach a scroll listener whose pause settings depend on the network
 * type, and load images into views through ZyImageLoader. Both image loaders write the url into
 * the view's tag before requesting and apply a result only while the tag still equals the
 * delivered url. Because of that check, a list row that was rebound to another url ignores a late
 * result for its old one.
 */
package com.torbedor.iReader.message;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.message.data.MessageApi;
import com.torbedor.iReader.thirdplatform.push.MessageCountManager;
import com.torbedor.iReader.ui.view.AnimImageView;
import com.torbedor.iReader.ui.view.widget.PauseOnScrollListener;

import com.torbedor.iReader.app.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHelper {

    /**
     * postRaw only calls onActionSuccess once the response "code" is 0, so the "body" string
     * handed to MessageCountManager comes from a successful reply; a missing body is passed on as an
     * empty string.
     */
    public static void requestInitMessage() {
        // postRaw hands over the whole response text, not just the body, so the "body" field is
        // pulled out here.
        new MessageApi().postRaw("/zybk/api/message/init", new ActionCallback<String>() {
            @Override
            public void onActionSuccess(String result) {
                // If the text cannot be parsed, the count manager is simply not called and nothing
                // else happens.
                try {
                    JSONObject root = new JSONObject(result);
                    String json = root.optString("body");
                    MessageCountManager.getInstance().onMessageInit(json);
                } catch (JSONException e) {
                }
            }

            // Failures are ignored: no retry is made and no count is updated.
            @Override
            public void onActionFailed(Object msg) {
            }
        });
    }

    /**
     * 根据网络情况为其增加相应的滑动监听
     */
    public static void addPauseOnScrollListener(RecyclerView mView, RecyclerView.OnScrollListener scrollListener) {
        // A null view is rejected up front, because its context is needed to read the network
        // type.
        if (mView == null)
            throw new IllegalArgumentException("mView 不能为空");
        PauseOnScrollListener listener;
        // The values 1, 2 and 3 choose when image loading pauses; any other value (no or unknown
        // network) never pauses, but the caller's scroll listener is still attached.
        int netWork = Device.getNetworkType(mView.getContext());
        if (netWork == 3) {
            listener = new PauseOnScrollListener(false, false, scrollListener);
        } else if (netWork == 2) {
            listener = new PauseOnScrollListener(false, true, scrollListener);
        } else if (netWork == 1) {
            listener = new PauseOnScrollListener(true, true, scrollListener);
        } else {
            listener = new PauseOnScrollListener(false, false, scrollListener);
        }
        // The listener is added rather than set, so any listeners already on the view stay; each
        // call adds one more.
        mView.addOnScrollListener(listener);
    }


    /**
     * 加载图片
     */
    public static void loadImage(final ImageView imageView, String url, int imgWidth, int imgHeight) {
        // The url is stored in the tag before the request. Example: a row is bound to url A, then
        // rebound to B, and then A's bitmap arrives; the tag now reads B, so A's bitmap is
        // dropped.
        imageView.setTag(url);
        ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String url, boolean fromCache) {
                // A tag that was cleared to null or replaced by a non-String object also drops the
                // result.
                Object localObject = imageView.getTag();
                if (localObject == null)
                    return;
                if (!(localObject instanceof String))
                    return;
                if (!localObject.equals(url))
                    return;
                if (bitmap == null)
                    return;
                // A recycled bitmap is skipped, since drawing one fails on Android.
                if (!bitmap.isRecycled())
                    imageView.setImageBitmap(bitmap);
            }

            // On error the view keeps whatever it showed before; no fallback image is set.
            @Override
            public void onError(Exception error, String url, Drawable backDrawable) {
            }
        }, imgWidth, imgHeight);
    }

    /**
     * 加载图片
     */
    public static void loadAnimImage(final AnimImageView imageView, String url, int imgWidth, int imgHeight) {
        // Uses the same tag guard as loadImage; only the final call into the view differs.
        imageView.setTag(url);
        ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String url, boolean fromCache) {
                Object localObject = imageView.getTag();
                if (localObject == null)
                    return;
                if (!(localObject instanceof String))
                    return;
                if (!localObject.equals(url))
                    return;
                if (bitmap == null)
                    return;
                if (!bitmap.isRecycled())
                    imageView.setImage(bitmap, !fromCache);
            }

            @Override
            public void onError(Exception error, String url, Drawable backDrawable) {
            }
        }, imgWidth, imgHeight);
    }


}
