/*
 * Maps a web URL to a native plugin page for either a book detail or a user's personal space.
 * getMatchLevel classifies the URL as 1 (book detail), 2 (user space) or 0. That level comes back
 * as matchType to getPluginInfo, which picks the page class and builds the extra payload for
 * PluginRoute.createHolder.
 */
package plugin.route;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.dync.PluginUriResolver;

import org.json.JSONObject;

public class BookDetailRoute extends PluginRoute {

    public static final String PLUGIN_ID = "pluginwebdiff_bookdetail";
    private static final String KEY_BOOK_INFO = "17B";
    private static final String PARAM_AUTHOR = "un";

    @Override
    public String getPluginId() {
        return PLUGIN_ID;
    }

    @Override
    public String[] getPluginInfo(String url, Uri uri, int matchType) {
        String extra = "";
        String version = getVersion();
        String clsName = "";
        String id = "";
        switch (matchType) {
            case 1:
                id = uri.getQueryParameter("key");
                // Takes everything after the first KEY_BOOK_INFO in the key parameter; for a key
                // of KEY_BOOK_INFO followed by 123, the start index is 0 + 3 and the id becomes
                // 123.
                int startIndex = id.indexOf(KEY_BOOK_INFO) + KEY_BOOK_INFO.length();
                id = id.substring(startIndex);
                // An empty id, or the text NULL in any case, means no book; the null return makes
                // createHolder produce no holder.
                if (TextUtils.isEmpty(id) || "NULL".equalsIgnoreCase(id)) {
                    return null;
                }
                clsName = "BookDetailFragment";
                break;
            case 2:
                clsName = "PersonalFragment";
                JSONObject jo = new JSONObject();
                try {
                    jo.put("userName", uri.getQueryParameter(PARAM_AUTHOR));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                extra = jo.toString();
                break;
            default:
                return null;
        }
        return new String[]{PLUGIN_ID, version, clsName, extra};

    }

    @Override
    public int getMatchLevel(String url, Uri uri) {
        int match = 0;
        // Book detail is tested first, so a URL matching both patterns gets level 1.
        if (isBookDetailUrl(url, uri)) {
            match = 1;
        } else if (isUserSpaceUrl(url, uri)) {
            match = 2;
        }
        return match;

    }

    private boolean isBookDetailUrl(String url, Uri uri) {
        return url.contains("book.php") && url.contains("key=".concat(KEY_BOOK_INFO));
    }

    /**
     * Needs the ca=User_Space.Index marker in the raw URL, a non-empty un parameter and a host app
     * version code of at least 630.
     */
    private boolean isUserSpaceUrl(String url, Uri uri) {
        String author = uri.getQueryParameter(PARAM_AUTHOR);
        return url.contains("ca=User_Space.Index") && !TextUtils.isEmpty(author) && PluginUriResolver.getAppVersionCode() >= 630;
    }

}
