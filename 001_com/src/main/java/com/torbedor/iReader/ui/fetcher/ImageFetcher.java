package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the shelf's float picture through the shelf banner request, the way ShelfBannerLoader
 * fetches the banners: signed user parameters, body as a list of pictures. The first picture with
 * an image that was not closed today is handed on; none at all is a success with null, so the
 * shelf shows its float ad instead.
 */
public class ImageFetcher {

    /** Banner type of the float picture in the shelf banner request (the banners are type 1). */
    private static final int TYPE_FLOAT = 2;

    /** Today's closed float pictures, by event value; BaseFAVFragment adds to it on close. */
    private static final String KEY_TODAY_CLOSED = "sp_bookstore_float_today_show_event";

    private static volatile ImageFetcher instance;

    private ImageFetcher() {
    }

    public static ImageFetcher getInstance() {
        if (instance == null) {
            synchronized (ImageFetcher.class) {
                if (instance == null) {
                    instance = new ImageFetcher();
                }
            }
        }
        return instance;
    }

    /** Callbacks come on the network thread. */
    public void fetch(final Callback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object obj) {
                switch (what) {
                    case 0:
                        callback.onFail(-1, APP.getString(R.string.tip_internet_error));
                        break;
                    case 5:
                        if (obj == null) {
                            callback.onFail(-1, APP.getString(R.string.tip_internet_error));
                            break;
                        }
                        try {
                            JSONObject json = new JSONObject((String) obj);
                            int code = json.optInt("code", -1);
                            if (code != 0) {
                                callback.onFail(code, json.optString("msg"));
                                break;
                            }
                            callback.onSuccess(pickPicture(json.optJSONArray("body")));
                        } catch (Exception e) {
                            callback.onFail(-1, e.getMessage());
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.signParams(params);
        channel.getUrlString(URL.getShelfBannerUrl(Util.getSortedParamStr(params), TYPE_FLOAT, 1), 2, 1);
    }

    /** The first picture that has an image and was not closed today, or null. */
    private ImageFetchInfo pickPicture(JSONArray body) {
        if (body == null) {
            return null;
        }
        String closed = AdUtil.getTodayEvent(KEY_TODAY_CLOSED);
        List<String> closedToday = closed == null ? null : Arrays.asList(closed.split(","));
        for (int i = 0; i < body.length(); i++) {
            JSONObject item = body.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ImageFetchInfo info = JsonUtil.fromJson(item.toString(), ImageFetchInfo.class);
            if (info == null || TextUtils.isEmpty(info.getImageUrl())) {
                continue;
            }
            if (closedToday != null && !TextUtils.isEmpty(info.getEventValue())
                    && closedToday.contains(info.getEventValue())) {
                continue;
            }
            return info;
        }
        return null;
    }

    public interface Callback {
        /** info is null when there is no picture to show. */
        void onSuccess(ImageFetchInfo info);

        void onFail(int code, String msg);
    }
}
