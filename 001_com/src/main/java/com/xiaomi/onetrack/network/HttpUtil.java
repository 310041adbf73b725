/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as a string. The get
 * and postForm overloads all go through request. request builds a URL-encoded query with
 * buildQuery, which can append a buildSignature digest; it then sends that query in the URL for
 * GET or as the body for POST. postBytes posts a raw byte body with extra headers taken from
 * RemoteConfig, AppContext and NetworkUtils. isReachable probes a URL and follows up to
 * MAX_REDIRECTS redirects by hand. Every connection uses the same timeouts and the string
 * constants declared at the end of the class.
 */
package com.xiaomi.onetrack.network;

import android.text.TextUtils;

import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.crypto.DigestUtils;
import com.xiaomi.onetrack.crypto.RemoteConfig;
import com.xiaomi.onetrack.util.IoUtils;
import com.xiaomi.onetrack.util.OneTrackLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mimo_1011.strings.codec.StringDecoder;

/**
 * HTTP 工具类
 * 提供 GET 和 POST 请求方法。
 * 支持签名生成、附加请求头和超时配置。
 */
public class HttpUtil {

    /**
     * Connect timeout in milliseconds (10 s), set on every connection that postBytes, isReachable
     * and request open.
     */
    public static final int CONNECT_TIMEOUT = 10000;
    /**
     * Read timeout in milliseconds (15 s), applied together with CONNECT_TIMEOUT.
     */
    public static final int READ_TIMEOUT = 15000;

    /**
     * All members are static, so the class is never instantiated.
     */
    private HttpUtil() {
    }

    /**
     * Encodes each entry as key, KEY_VALUE_SEPARATOR, value, in the map's iteration order, with
     * PARAM_SEPARATOR between pairs. When isNeedSign is set, it appends one more pair whose value
     * is buildSignature over the same raw map.
     */
    private static String buildQuery(Map<String, String> params, boolean isNeedSign) {
        StringBuilder paramsString = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Null or empty keys are dropped here, and buildSignature drops them too, so the
                // query and the signature cover the same keys.
                if (TextUtils.isEmpty(param.getKey())) {
                    continue;
                }
                // The separator goes only between pairs, so the string never starts with one.
                if (paramsString.length() > 0) {
                    paramsString.append(PARAM_SEPARATOR);
                }
                paramsString.append(URLEncoder.encode(param.getKey(), CHARSET));
                paramsString.append(KEY_VALUE_SEPARATOR);
                paramsString.append(URLEncoder.encode(
                        param.getValue() == null ? StringDecoder.decode(new byte[]{}, "") : param.getValue(), CHARSET));
            }

            if (isNeedSign) {
                String signature = buildSignature(params);
                if (paramsString.length() > 0) {
                    paramsString.append(PARAM_SEPARATOR);
                }
                paramsString.append(URLEncoder.encode(
                        StringDecoder.decode(new byte[]{}, ""), CHARSET));
                paramsString.append(KEY_VALUE_SEPARATOR);
                paramsString.append(URLEncoder.encode(signature, CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""));
        }
        return paramsString.toString();
    }

    /**
     * Sorts the key names, concatenates each name directly followed by its value, appends
     * SIGN_SALT and returns the hex digest. For example, {b=2, a=1} gives "a1b2" plus the salt,
     * whatever the map's order. A null map digests the salt alone, and a null value is appended as
     * the text "null".
     */
    public static String buildSignature(Map<String, String> param) {
        StringBuilder sb = new StringBuilder();
        if (param != null) {
            List<String> names = new ArrayList<String>(param.keySet());
            Collections.sort(names);
            for (String name : names) {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                sb.append(name).append(param.get(name));
            }
        }
        sb.append(SIGN_SALT);
        return DigestUtils.digestStringHex(sb.toString());
    }

    /**
     * No params means no query string and no signature.
     */
    public static String get(String url) throws IOException {
        return get(url, null, false);
    }

    /**
     * Passing params signs the query by default.
     */
    public static String get(String url, Map<String, String> params) throws IOException {
        return get(url, params, true);
    }

    public static String get(String url, Map<String, String> params, boolean isNeedSign) throws IOException {
        return request(METHOD_GET, url, params, isNeedSign);
    }

    /**
     * Form posts are signed by default.
     */
    public static String postForm(String url, Map<String, String> params) throws IOException {
        return postForm(url, params, true);
    }

    public static String postForm(String url, Map<String, String> params, boolean isNeedSign) throws IOException {
        return request(METHOD_POST, url, params, isNeedSign);
    }

    /**
     * Writes request as the raw body and returns the response decoded with CHARSET, or null when
     * an IOException occurs. A null request throws NullPointerException at request.length, which
     * the catch does not handle.
     */
    public static String postBytes(String url, byte[] request) throws IOException {
        HttpURLConnection connection = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + url
                    + StringDecoder.decode(new byte[]{}, "") + request.length);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod(METHOD_POST);

            connection.setRequestProperty(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""));
            // Requires the RemoteConfig key array to hold at least two entries; the second is sent
            // as the request-id header.
            String session = RemoteConfig.getInstance().getKeyValues()[1];
            connection.setRequestProperty(HEADER_REQUEST_ID, session);
            // Timestamp header is the current epoch time in milliseconds.
            connection.setRequestProperty(HEADER_TIMESTAMP,
                    Long.toString(System.currentTimeMillis()));
            connection.setRequestProperty(HEADER_DEVICE_INFO,
                    NetworkUtils.getNetType(AppContext.getContext()).toString());
            connection.setRequestProperty(HEADER_CLIENT_INFO,
                    AppContext.getClientInfo());
            connection.setRequestProperty(HEADER_ACCEPT,
                    StringDecoder.decode(new byte[]{}, ""));
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + session);

            output = connection.getOutputStream();
            output.write(request, 0, request.length);
            output.flush();

            // HttpURLConnection.getInputStream throws IOException for 4xx/5xx statuses, so those
            // responses end in the catch and the method returns null.
            int statusCode = connection.getResponseCode();
            input = connection.getInputStream();
            byte[] responseBytes = IoUtils.toByteArray(input);

            OneTrackLogger.debug(TAG, String.format(StringDecoder.decode(new byte[]{}, ""), url, statusCode));
            return new String(responseBytes, CHARSET);
        } catch (IOException e) {
            OneTrackLogger.error(TAG, String.format(StringDecoder.decode(new byte[]{}, ""), url, e.getMessage()));
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(connection);
        }
        return null;
    }

    /**
     * Returns true for an empty URL. Otherwise a 5xx response or an exception counts as
     * unreachable, and any other final status counts as reachable. If every response is 3xx, the
     * count reaches 3 on the fourth request, the loop exits and true is returned, so at most four
     * requests are made.
     */
    public static boolean isReachable(String url) {
        if (TextUtils.isEmpty(url)) {
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
            return true;
        }

        String nextUrl = url;
        int redirectCount = 0;
        HttpURLConnection connection = null;
        try {
            int responseCode = 0;
            while (redirectCount < MAX_REDIRECTS) {
                // The redirect target must be read from the previous connection before it is
                // reassigned below.
                if (responseCode / 100 == 3) {
                    redirectCount++;
                    nextUrl = connection.getHeaderField(StringDecoder.decode(new byte[]{}, ""));
                    OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + nextUrl);
                }

                connection = (HttpURLConnection) new URL(nextUrl).openConnection();
                // Automatic redirects are off so that each hop's status is seen and counted here.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod(METHOD_GET);
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                responseCode = connection.getResponseCode();
                OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + nextUrl
                        + StringDecoder.decode(new byte[]{}, "") + responseCode);
                // A server error means unreachable; any other non-3xx status, including 4xx,
                // returns true because the server answered.
                if (responseCode / 100 == 5) {
                    return false;
                }
                if (responseCode / 100 != 3) {
                    return true;
                }
            }
            // 重定向次数用尽时仍视为可达
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
            return true;
        } catch (ProtocolException e) {
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains(StringDecoder.decode(new byte[]{}, ""))) {
                OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e.getMessage());
            return false;
        } finally {
            try {
                // Only the most recent connection is held in the variable, so only that one is
                // closed here.
                IoUtils.closeQuietly(connection);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Shared body of get and postForm. It returns the response decoded with CHARSET, or null when
     * any exception occurs, even though the public wrappers declare IOException.
     */
    private static String request(String method, String url,
                                  Map<String, String> params, boolean isNeedSign) {
        HttpURLConnection connection = null;
        OutputStream output = null;
        InputStream input = null;

        try {
            String query = params == null ? null : buildQuery(params, isNeedSign);
            String requestUrl = url;
            // GET carries the query in the URL; for POST it goes in the request body below.
            if (METHOD_GET.equals(method) && query != null) {
                requestUrl = requestUrl + StringDecoder.decode(new byte[]{}, "") + query;
            }

            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (METHOD_GET.equals(method)) {
                connection.setRequestMethod(METHOD_GET);
            } else if (METHOD_POST.equals(method) && query != null) {
                connection.setRequestMethod(METHOD_POST);
                connection.setRequestProperty(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""));
                connection.setDoOutput(true);
                // The body is encoded with the same CHARSET used for URL-encoding the parameters.
                byte[] requestBytes = query.getBytes(CHARSET);
                output = connection.getOutputStream();
                output.write(requestBytes, 0, requestBytes.length);
                output.flush();
            }

            int statusCode = connection.getResponseCode();
            input = connection.getInputStream();
            byte[] responseBytes = IoUtils.toByteArray(input);

            // Logs the base url rather than requestUrl, so query values and the signature do not
            // reach the log.
            OneTrackLogger.debug(TAG, String.format(StringDecoder.decode(new byte[]{}, ""), url, statusCode));
            return new String(responseBytes, CHARSET);
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), e);
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(connection);
        }

        return null;
    }

    /**
     * Number of redirect hops isReachable follows beyond the first request.
     */
    private static final int MAX_REDIRECTS = 3;
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    private static final String METHOD_GET = StringDecoder.decode(new byte[]{}, "");
    private static final String METHOD_POST = StringDecoder.decode(new byte[]{}, "");
    private static final String PARAM_SEPARATOR = StringDecoder.decode(new byte[]{}, "");
    private static final String KEY_VALUE_SEPARATOR = StringDecoder.decode(new byte[]{}, "");
    /**
     * CHARSET is also used to encode POST bodies and to decode every response body.
     */
    private static final String CHARSET = StringDecoder.decode(new byte[]{}, "");// http参数编码
    /**
     * Header names used by postBytes; they are public so other classes can refer to them.
     */
    public static final String HEADER_REQUEST_ID = StringDecoder.decode(new byte[]{}, "");
    public static final String HEADER_TIMESTAMP = StringDecoder.decode(new byte[]{}, "");
    public static final String HEADER_DEVICE_INFO = StringDecoder.decode(new byte[]{}, "");
    public static final String HEADER_CLIENT_INFO = StringDecoder.decode(new byte[]{}, "");
    public static final String HEADER_ACCEPT = StringDecoder.decode(new byte[]{}, "");

    /**
     * Appended last in buildSignature; changing it changes every signature the class produces.
     */
    private static final String SIGN_SALT = StringDecoder.decode(new byte[]{}, "");
}
