/*
 * Loads shelf banner items through one lazily created HttpChannel whose listener is attached once
 * and reused by later loads. A request is signed with the user name, and the response string goes
 * through parseBanners into ShelfBanner items. Success or failure is posted to the current app
 * handler, so the listener runs on that handler's thread. The loading flag is cleared on the
 * callback thread before posting.
 */
package app.bookshelf;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.privilege.PrivilegeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载书架 banner 数据，结果在主线程回调
 */
public class ShelfBannerLoader {

    private PrivilegeCallback listener;

    private HttpChannel channel;

    private boolean loading;

    public ShelfBannerLoader(PrivilegeCallback<ArrayList<IMultiData>> listener) {
        this.listener = listener;
    }

    /**
     * loading is cleared on the calling thread before the posted Runnable runs, so a new
     * loadBanners call can start before the listener has seen this result.
     */
    private void notifyFailed(final int code, final String message) {
        loading = false;
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }
        });
    }

    private void notifySuccess(final List<IMultiData> result) {
        loading = false;
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    /**
     * Requires a "code" of 0, which a missing code also reads as through optInt, and a "body"
     * array. In any other case, or on any exception, it returns null.
     */
    private List<IMultiData> parseBanners(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                int code = json.optInt("code");
                if (code == 0) {
                    JSONArray array = json.optJSONArray("body");
                    LOG.D("shelfBanner", json.toString());
                    if (array != null) {
                        List<IMultiData> result = new ArrayList<IMultiData>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = (JSONObject) array.opt(i);
                            ShelfBanner banner = new ShelfBanner();

                            banner.mBookId = o.optInt("bookId");
                            banner.mBookName = o.optString("bookName");
                            banner.mBookDesc = o.optString("bookDesc");
                            banner.mEncStr = o.optString("encStr");
                            banner.mCoverUrl = o.optString("bookPic");
                            // getString throws when "value" is missing; the empty catch below then
                            // drops every banner and the method returns null.
                            banner.mHotTips = o.getString("value");

                            JSONArray tagsArr = o.optJSONArray("bookTag");
                            if (tagsArr != null) {
                                String itemTxt = null;
                                for (int j = 0; j < tagsArr.length(); j++) {
                                    itemTxt = (String) tagsArr.opt(j);
                                    // mTags is created on the first tag element even when every
                                    // tag is empty, and it stays null when "bookTag" is absent or
                                    // empty. For example, ["A", "", "B"] yields [A, B].
                                    if (banner.mTags == null) {
                                        banner.mTags = new ArrayList<String>();
                                    }
                                    if (!TextUtils.isEmpty(itemTxt)) {
                                        banner.mTags.add(itemTxt);
                                    }
                                }
                            }

                            result.add(banner);
                        }
                        return result;
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    public void loadBanners() {
        if (loading) {
            return;
        }
        loading = true;
        if (channel == null) {
            channel = new HttpChannel();

            channel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object obj) {
                    switch (what) {
                        case 0:
                            notifyFailed(-1, APP.getString(R.string.tip_internet_error));
                            break;
                        case 5:
                            // A null payload on a data event is reported as a network error, but a
                            // parse failure is not: its null result reaches onSuccess.
                            if (obj == null) {
                                notifyFailed(-1, APP.getString(R.string.tip_internet_error));
                            } else {
                                notifySuccess(parseBanners((String) obj));
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // signParams is applied to the map holding usr, and the sorted result becomes the query
        // given to getShelfBannerUrl.
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.signParams(params);

        String url = URL.getShelfBannerUrl(Util.getSortedParamStr(params), 1, 3);
        channel.getUrlString(url, 2, 1);
    }

    /**
     * True from loadBanners until a callback arrives; a call made while it is true is ignored
     * without notice.
     */
    public boolean isLoading() {
        return loading;
    }
}
