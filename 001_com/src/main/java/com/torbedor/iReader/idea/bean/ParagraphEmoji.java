/*
 * Keeps a process-wide emoji set read from a JSON config: parseEmojiConfig builds one
 * ParagraphEmoji per entry and files it both by id and in list order, and each emoji starts
 * loading its image as it is built. The bitmap arrives later from an image loader callback, so
 * getBitmap and isValid can see null until then.
 */
package com.torbedor.iReader.idea.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class ParagraphEmoji {

    /**
     * Lookup by id; parseEmojiConfig does not clear it, so ids from an earlier config stay
     * reachable and a repeated id keeps the last entry.
     */
    private static final SparseArray<ParagraphEmoji> EMOJI_CONFIG = new SparseArray<>();
    private static final List<ParagraphEmoji> EMOJI_LIST = new ArrayList<>();


    public final int id;
    public final String image;
    public final String desc;
    private Bitmap mBitmap;

    /**
     * Missing keys give id 0 and empty strings, and an id of 0 makes isValid false.
     */
    public ParagraphEmoji(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.image = jsonObject.optString("image");
        this.desc = jsonObject.optString("describe");
        loadImage();
    }

    public static ParagraphEmoji getEmoji(int id) {
        return EMOJI_CONFIG.get(id);
    }

    /**
     * Returns null when the emoji AB switch is off, otherwise the shared list itself.
     */
    public static List<ParagraphEmoji> getEmojiList() {
        if (!ABTestUtil.isEmojiInteractionNew()) {
            return null;
        }
        return EMOJI_LIST;
    }

    public static void parseEmojiConfig(JSONArray configs) {
        if (configs == null) {
            return;
        }

        EMOJI_LIST.clear();

        int length = configs.length();
        for (int i = 0; i < length; i++) {
            ParagraphEmoji emoji = new ParagraphEmoji(configs.optJSONObject(i));
            EMOJI_CONFIG.put(emoji.id, emoji);
            EMOJI_LIST.add(emoji);
        }
    }

    public Bitmap getBitmap() {

        if (mBitmap == null) PluginRely.reportCustomErr("表情图片获取失败" , "emoji_parse_error");

        return mBitmap;
    }

    public boolean isValid(){
        // An emoji is valid only with a positive id and a bitmap that BitmapUtil does not report
        // as recycled.
        return id > 0 && !BitmapUtil.isRecycled(mBitmap);
    }

    /**
     * Posts the load to the UI thread; on error mBitmap stays null, and anything thrown by the
     * loader call is only logged.
     */
    public void loadImage() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PluginRely.loadImage(image, new ZyImageLoaderListener() {
                        @Override
                        public void onResponse(Bitmap bitmap, String url, boolean fromCache) {
                            mBitmap = bitmap;
                        }

                        @Override
                        public void onError(Exception e, String url, Drawable image) {

                        }
                    }, 0, 0, Bitmap.Config.ARGB_8888);
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
        });

    }

}
