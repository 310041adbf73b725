package scan;

import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.torbedor.iReader.app.URL;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Tells what a scanned code is, and reads the server's answers to the app's own codes. */
public final class QrParser {

    private static final String[] OWN_HOSTS = {"torbedor.com", "ireader.com", "dj.palmestore.com"};

    private QrParser() {
    }

    /** Book codes (EAN-13 and the other product codes) carry an ISBN. */
    public static boolean isIsbn(BarcodeFormat format) {
        // Only EAN and UPC codes count. Code 128 is decoded but is not taken as an ISBN.
        return format == BarcodeFormat.EAN_13 || format == BarcodeFormat.EAN_8
                || format == BarcodeFormat.UPC_A || format == BarcodeFormat.UPC_E;
    }

    public static boolean isQrCode(BarcodeFormat format) {
        return format == BarcodeFormat.QR_CODE;
    }

    public static boolean isWebLink(String content) {
        if (content == null) {
            return false;
        }
        // Case and surrounding spaces are ignored.
        String c = content.trim().toLowerCase();
        return c.startsWith("http://") || c.startsWith("https://");
    }

    /**
     * A link to the app's own servers (those of URL's bases too), answered with an action
     * (download, link, error).
     */
    public static boolean isServerQr(String content) {
        if (!isWebLink(content)) {
            return false;
        }
        // URL's own host check comes first, and the list below covers the rest.
        if (URL.isIreaderHost(content.trim())) {
            return true;
        }
        String host = Uri.parse(content.trim()).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (String own : OWN_HOSTS) {
            // Matches the host or any subdomain. The leading dot keeps out names like
            // "xtorbedor.com".
            if (host.equals(own) || host.endsWith("." + own)) {
                return true;
            }
        }
        return false;
    }

    /** The address of the Wi-Fi book transfer page: an http link to a private (LAN) address. */
    public static boolean isWifiTransfer(String content) {
        // Only plain http counts; an https link is never taken as a transfer page.
        if (content == null || !content.trim().toLowerCase().startsWith("http://")) {
            return false;
        }
        String host = Uri.parse(content.trim()).getHost();
        // Only dotted four-number hosts go on. Hostnames and IPv6 addresses are rejected.
        if (host == null || !host.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
            return false;
        }
        // The private IPv4 ranges: 192.168.x.x, 10.x.x.x and 172.16 to 172.31.
        return host.startsWith("192.168.") || host.startsWith("10.")
                || host.matches("172\\.(1[6-9]|2\\d|3[01])\\..*");
    }

    /** The books of a "QRDownload" answer: one object, or a "Books" list. */
    public static ArrayList<QrBookItem> parseBookItems(JSONObject data) {
        ArrayList<QrBookItem> items = new ArrayList<>();
        if (data == null) {
            return items;
        }
        JSONArray books = data.optJSONArray("Books");
        // Without "Books" the object itself is the one book. An empty "Books" list gives an empty
        // result.
        if (books == null) {
            items.add(parseBook(data));
        } else {
            for (int i = 0; i < books.length(); i++) {
                JSONObject o = books.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (o != null) {
                    items.add(parseBook(o));
                }
            }
        }
        return items;
    }

    private static QrBookItem parseBook(JSONObject o) {
        QrBookItem item = new QrBookItem();
        // The capitalised key wins, then the lower-case one, then 0 or "".
        item.bookId = o.optInt("BookId", o.optInt("bookId"));
        item.title = o.optString("Name", o.optString("title"));
        // Falls back to the title when neither file-name key exists.
        item.fileName = o.optString("FileName", o.optString("fileName", item.title));
        item.downloadUrl = o.optString("DownloadUrl", o.optString("Url"));
        JSONObject catalog = o.optJSONObject("BookCatalog");
        if (catalog != null) {
            item.resourceType = catalog.optInt("type");
            JSONObject cd = catalog.optJSONObject("data");
            if (cd != null) {
                item.resourceName = cd.optString("genreName");
                item.resourceId = cd.optInt("genreId");
                item.resourceVersion = cd.optInt("orderId");
            }
        }
        item.actionType = o.optInt("ActionType");
        item.actionSubType = o.optInt("ActionSubType");
        item.data = o;
        return item;
    }

    /** The link of a "QRLink" answer; null without a URL. */
    public static QrLink parseLink(JSONObject data) {
        // An empty "Url" counts as missing.
        if (data == null || TextUtils.isEmpty(data.optString("Url"))) {
            return null;
        }
        QrLink link = new QrLink();
        link.url = data.optString("Url");
        link.target = data.optString("Target", "outside");
        return link;
    }

    /** The message of a "QRError" answer. */
    public static QrError parseError(JSONObject data) {
        // Null data gives null here, whereas parseBookItems gives an empty list.
        if (data == null) {
            return null;
        }
        QrError error = new QrError();
        error.code = data.optInt("Code");
        // "Msg" wins over "Message", and the result is "" when both are missing.
        error.message = data.optString("Msg", data.optString("Message"));
        return error;
    }
}
