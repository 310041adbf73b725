/*
 * Posts a list of keys, each with its cached data, plus device and app details to the URL from
 * ConfigCenter, and saves the entries in the reply into ConfigStore. A caller passes one key to
 * reportIfAllowed, or a list to sendEvents. reportIfAllowed first checks the network and the age
 * of the cached record. uploadList builds and sends the form, and handleResponse, processItems and
 * handleItem decide how each returned item is stored, with an expiry one to two days ahead. Static
 * maps hold state shared by every caller: suspension deadlines per key, a per-key pending flag
 * that forces a refresh, and an enabled map exposed to other code.
 */
package com.xiaomi.onetrack.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.crypto.DigestUtils;
import com.xiaomi.onetrack.network.HttpUtil;
import com.xiaomi.onetrack.network.NetworkUtils;
import com.xiaomi.onetrack.util.ConfigCenter;
import com.xiaomi.onetrack.util.DeviceUtil;
import com.xiaomi.onetrack.util.OneTrackLogger;
import com.xiaomi.onetrack.util.PrefsUtil;
import com.xiaomi.onetrack.util.StringUtils;
import com.xiaomi.onetrack.async.TaskExecutor;
import com.xiaomi.onetrack.util.oaid.OaidManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import mimo_1011.strings.codec.StringDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance shares the static state below, and callers reach it through getInstance. Instance
 * methods mainly decide whether to upload and hand work to TaskExecutor.
 */
public class EventUploader {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");

    public static final String KEY_TIME = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_ID = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_EXTRA = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_SIGN = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_PERCENT = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_FLAG = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_MODE = StringDecoder.decode(new byte[]{}, "");
    private static final String KEY_DATA = StringDecoder.decode(new byte[]{}, "");
    private static final String KEY_NAME = StringDecoder.decode(new byte[]{}, "");
    private static final String KEY_LIST = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_SAMPLE_RATE = StringDecoder.decode(new byte[]{}, "");
    private static final String KEY_TYPE = StringDecoder.decode(new byte[]{}, "");
    private static final String KEY_STATUS = StringDecoder.decode(new byte[]{}, "");
    private static final String STATUS_OK = StringDecoder.decode(new byte[]{}, "");
    private static final String APP_VERSION = StringDecoder.decode(new byte[]{}, "");
    private static final long THIRTY_MINUTES_MS = 1800000;
    private static final int DEFAULT_STATE = 0;
    private static final long TWO_DAYS_MS = 172800000;
    /**
     * Set while a form request is in flight; uploadList flips it with compareAndSet and always
     * clears it in its finally block.
     */
    private static AtomicBoolean sending = new AtomicBoolean(false);
    /**
     * Maps a key to the wall-clock time in milliseconds until which canReport answers false for
     * it; suspendKeys fills it after each successful reply.
     */
    private static ConcurrentHashMap<String, Long> suspendedUntil;
    private static final int MODE_NONE = 0;
    private static final int MODE_BASIC = 1;
    private static final int MODE_DETAILED = 2;
    /**
     * Bound to the main looper in the static block, so handleMessage runs on the main thread and
     * only hands the work to TaskExecutor.
     */
    private static UploadHandler handler;
    private static ConcurrentHashMap<String, Boolean> enabled;
    /**
     * A true value means the key must be refreshed. shouldUpload then uploads it even when its
     * cache is fresh, and buildPayload sends empty data for it. processItems and clearPending
     * reset the value to false.
     */
    private static ConcurrentHashMap<String, Boolean> pending;
    private static final int MAX_PERCENT = 100;
    /**
     * Last known user id, compared by markAllPending against a new id to detect a user change.
     */
    private static String userId;

    static {
        EventUploader.suspendedUntil = new ConcurrentHashMap<>();
        EventUploader.handler = new UploadHandler(Looper.getMainLooper(), null);
        EventUploader.enabled = new ConcurrentHashMap<>();
        EventUploader.pending = new ConcurrentHashMap<>();
        EventUploader.userId = "";
    }

    /**
     * The handler argument is ignored; this only runs the private constructor, and InstanceHolder
     * calls it with null.
     */
    public EventUploader(final BookDownloadHandler bookDownloadHandler) {
        this();
    }

    /**
     * Loads the user id saved in preferences. If there is none, it takes the current id from
     * StringUtils and saves it, so later runs start with a value.
     */
    private EventUploader() {
        String id = PrefsUtil.getUserId();
        if (!TextUtils.isEmpty(id)) {
            EventUploader.userId = id;
        }
        else {
            final String currentId = StringUtils.getUserId();
            if (!TextUtils.isEmpty(currentId)) {
                EventUploader.userId = currentId;
                PrefsUtil.saveUserId(currentId);
            }
        }
    }

    /**
     * Returns the one instance made when InstanceHolder is first initialised.
     */
    public static EventUploader getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Raw list passed straight to uploadList, so its elements must be Strings. The shouldUpload
     * network and freshness checks are skipped.
     */
    public static void sendEvents(final List list) {
        uploadList(list);
    }

    public static UploadHandler getHandler() {
        return EventUploader.handler;
    }

    /**
     * Null or empty lists are ignored. Each key gets a deadline 1,800,000 ms (thirty minutes)
     * after now, replacing any earlier one.
     */
    private static void suspendKeys(final List<String> list) {
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); ++i) {
                EventUploader.suspendedUntil.put(list.get(i), System.currentTimeMillis() + 1800000L);
            }
        }
    }

    /**
     * Public view of isNotSuspended, so other code can check the thirty-minute hold set after a
     * successful reply.
     */
    public static boolean canReport(final String s) {
        return isNotSuspended(s);
    }

    /**
     * True only when the pending map has the key and its value is true. A missing key counts as
     * false.
     */
    private static boolean isDisabled(String string) {
        return EventUploader.pending != null && EventUploader.pending.containsKey(string) && EventUploader.pending.get(string);
    }

    /**
     * Returns false with no network. Otherwise returns true when there is no cached record or the
     * record is due for refresh, as traced in the comment below.
     */
    private boolean shouldUpload(String key) {
        if (!NetworkUtils.isNetworkConnected()) {
            OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        final CacheRecord item = ConfigStore.getInstance().getItem(key);
        if (item == null) {
            return true;
        }
        // The record's createTime is used as its expiry, which processItems sets one to two days
        // ahead.
        final long expireTime = item.createTime;
        // Refresh when the entry has expired, lies too far in the future, or was marked for refresh
        return expireTime < System.currentTimeMillis() || expireTime - System.currentTimeMillis() > 172800000L || isDisabled(key);
    }

    /**
     * A missing deadline, one already passed, or one more than thirty minutes ahead counts as not
     * suspended. Example: a deadline of 2,800,000 checked at 2,000,000 gives 800,000, which is
     * inside 0..1,800,000, so the key stays suspended.
     */
    private static boolean isNotSuspended(final String s) {
        final Long n = EventUploader.suspendedUntil.get(s);
        return n == null || n - System.currentTimeMillis() < 0L || n - System.currentTimeMillis() > 1800000L;
    }

    /**
     * Hands the key to a BookDownloadHandler task on TaskExecutor instead of uploading on the
     * calling thread.
     */
    public void scheduleUpload(String id) {
        TaskExecutor.post(new BookDownloadHandler(this, id));
    }

    /**
     * Wraps the single key in a list so it goes through the same uploadList path as sendEvents.
     * Keys that fail shouldUpload are only logged.
     */
    public void reportIfAllowed(String id) {
        if (shouldUpload(id)) {
            final ArrayList<String> list = new ArrayList<String>();
            list.add(id);
            uploadList(list);
        }
        else {
            OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Does the network request on the calling thread, so callers are expected to be on a
     * background thread. Exceptions are logged and not rethrown.
     */
    private static void uploadList(final List<String> list) {
        final String tag = EventUploader.TAG;
        OneTrackLogger.debug(tag, StringDecoder.decode(new byte[]{}, "") + list.toString());
        // StringUtils.shouldSkip, given the log tag, can stop the upload before anything is built
        // or sent.
        if (StringUtils.shouldSkip(tag)) {
            return;
        }
        // Only one request runs at a time
        if (EventUploader.sending.compareAndSet(false, true)) {
            // A call that arrives while another request is in flight skips the whole body, so its
            // list is not sent and nothing here retries it.
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            try {
                // Refreshes the stored user id on every upload, so markAllPending later compares
                // against the newest id.
                final String currentId = StringUtils.getUserId();
                if (!TextUtils.isEmpty(currentId)) {
                    EventUploader.userId = currentId;
                    PrefsUtil.saveUserId(currentId);
                }
                final String oaid = OaidManager.getInstance().getOaid(AppContext.getContext());
                String digestStringHex = oaid;
                // A non-empty OAID is sent only as a hex digest. An empty or missing one is sent
                // as it came back.
                if (StringUtils.isNotEmpty(oaid)) {
                    digestStringHex = DigestUtils.digestStringHex(oaid);
                }
                hashMap.put(StringDecoder.decode(new byte[]{}, ""), digestStringHex);
                hashMap.put(StringDecoder.decode(new byte[]{}, ""), StringUtils.getOsVersion());
                hashMap.put(StringDecoder.decode(new byte[]{}, ""), StringUtils.getModel());
                final String flagKey = StringDecoder.decode(new byte[]{}, "");
                final boolean flag = StringUtils.isInternational();
                String flagValue;
                if (flag) {
                    flagValue = StringDecoder.decode(new byte[]{}, "");
                }
                else {
                    flagValue = StringDecoder.decode(new byte[]{}, "");
                }
                hashMap.put(flagKey, flagValue);
                hashMap.put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                hashMap.put(StringDecoder.decode(new byte[]{}, ""), AppContext.getPackageName());
                hashMap.put(StringDecoder.decode(new byte[]{}, ""), StringUtils.getRegion());
                hashMap.put(StringDecoder.decode(new byte[]{}, ""), DeviceUtil.getDeviceInfo());
                hashMap.put(StringDecoder.decode(new byte[]{}, ""), currentId);
                // The payload is the JSON array from buildPayload, one object per key with its
                // name and cached data.
                hashMap.put(StringDecoder.decode(new byte[]{}, ""), buildPayload(list));
                hashMap.put(StringDecoder.decode(new byte[]{}, ""), AppContext.getAppId());
                hashMap.put(StringDecoder.decode(new byte[]{}, ""), EventUploader.APP_VERSION);
                hashMap.put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                final String url = ConfigCenter.getInstance().getConfigUrl();
                OneTrackLogger.debug(tag, StringDecoder.decode(new byte[]{}, "") + url);
                // A blocking form POST to the configured URL. Its response text goes to
                // handleResponse, which returns at once when the text is empty.
                final String postForm = HttpUtil.postForm(url, hashMap, true);
                OneTrackLogger.debug(tag, StringDecoder.decode(new byte[]{}, "") + postForm);
                handleResponse(postForm, list);
            }
            catch (Exception ex) {
                OneTrackLogger.error(EventUploader.TAG, StringDecoder.decode(new byte[]{}, "") + ex.getMessage());
            }
            finally {
                // Runs after success or failure alike, so one failed request does not block all
                // later uploads.
                EventUploader.sending.set(false);
            }
        }
    }

    /**
     * Runs only when the stored id and s are both non-empty and differ. It then sets every key
     * already in pending to true, so shouldUpload refreshes them and buildPayload sends them
     * without data. Keys not yet in the map are untouched.
     */
    public void markAllPending(String s) {
        if (!TextUtils.isEmpty(EventUploader.userId) && !TextUtils.isEmpty((CharSequence)s) && !TextUtils.equals((CharSequence)EventUploader.userId, (CharSequence)s)) {
            for (final Map.Entry<String, Boolean> entry : EventUploader.pending.entrySet()) {
                s = entry.getKey();
                EventUploader.pending.put(s, true);
            }
        }
    }

    /**
     * Builds a JSON array of name/data objects in list order. If a JSON put fails, the objects
     * built so far are still returned.
     */
    private static String buildPayload(final List<String> list) {
        final JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); ++i) {
                final JSONObject jsonObject = new JSONObject();
                final String s = list.get(i);
                jsonObject.put(EventUploader.KEY_NAME, s);
                String data;
                // Keys marked pending are sent with empty data instead of the value stored in
                // ConfigStore.
                if (isDisabled(s)) {
                    data = "";
                }
                else {
                    data = ConfigStore.getInstance().getStringValue(s);
                }
                jsonObject.put(EventUploader.KEY_DATA, data);
                jsonArray.put(jsonObject);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Parses the reply from uploadList. Empty text is ignored, and any parse or null-access error
     * is caught and logged.
     */
    public static void handleResponse(final String s, final List<String> list) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(s);
            // optInt gives 0 for a missing field, so a reply without the status field is handled
            // like a success.
            if (jsonObject.optInt(StringDecoder.decode(new byte[]{}, "")) == 0) {
                suspendKeys(list);
                // Keys are suspended before the items are stored. If the nested object is missing,
                // the resulting exception is caught below and the keys stay suspended.
                processItems(jsonObject.optJSONObject(StringDecoder.decode(new byte[]{}, "")).optJSONArray(EventUploader.KEY_LIST), list);
            }
        }
        catch (Exception ex) {
            OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, "") + ex.toString());
        }
    }

    private static void processItems(final JSONArray jsonArray, final List<String> list) throws JSONException {
        OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, ""));
        // Expires between one and two days from now
        final long n = System.currentTimeMillis() + 86400000L + new Random().nextInt(86400000);
        // With now = 0, the expiry lands between 86,400,000 and 172,799,999. That is under the
        // 172,800,000 limit in shouldUpload, so a fresh record is never treated as lying too far
        // in the future.
        if (jsonArray != null && jsonArray.length() > 0) {
            final ArrayList<String> receivedNames = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject optJSONObject = jsonArray.optJSONObject(i);
                String optString;
                if (optJSONObject == null) {
                    optString = "";
                }
                else {
                    optString = optJSONObject.optString(EventUploader.KEY_NAME);
                }
                OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, "") + optString);
                // handleItem is only reached with a non-empty name, which needs a non-null object,
                // so its null branches are not taken from here.
                if (!TextUtils.isEmpty(optString)) {
                    receivedNames.add(optString);
                    handleItem(optString, optJSONObject, n);
                }
            }
            // May shrink list in place, leaving only the keys the reply left out, which then get
            // default records.
            removeStaleKeys(list, n, receivedNames);
            // Iterates over list as removeStaleKeys left it. For [a,b,c] with reply names [a,b],
            // only c has its pending flag cleared here.
            for (final String s : list) {
                EventUploader.pending.put(s, false);
            }
        }
        else {
            // An empty or missing item list stores a default record for every requested key.
            saveDefaults(list, n);
        }
    }

    /**
     * Chooses one of three save forms. A stored extra value above the reply's sample rate gives a
     * bare record, unless the key is pending. Type 0 or 1, or a pending key, gives the detailed
     * form. Type 2 gives the merged-extras form. Any other type is only logged.
     */
    private static void handleItem(final String s, final JSONObject jsonObject, final long n) throws JSONException {
        int sampleRate;
        if (jsonObject == null) {
            sampleRate = 0;
        }
        else {
            sampleRate = jsonObject.optInt(EventUploader.KEY_SAMPLE_RATE);
        }
        final int extraInt = ConfigStore.getInstance().getExtraInt(s);
        OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, "") + extraInt + StringDecoder.decode(new byte[]{}, "") + sampleRate);
        // Example: a stored extra of 50 with a reply sample rate of 20 takes this branch. A sample
        // rate of 50 or more falls through to the type check.
        if (extraInt > 0 && sampleRate < extraInt && !isDisabled(s)) {
            saveBasicItem(jsonObject, n);
            return;
        }
        int optInt;
        if (jsonObject != null) {
            optInt = jsonObject.optInt(EventUploader.KEY_TYPE);
        }
        else {
            optInt = -1;
        }
        OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, "") + optInt);
        // A pending key always takes the detailed branch, whatever its type value.
        if (optInt != 0 && optInt != 1 && !isDisabled(s)) {
            if (optInt == 2) {
                saveItemWithExtra(jsonObject, n);
            }
            else {
                OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, ""));
            }
        }
        else {
            saveDetailedItem(jsonObject, n, sampleRate);
        }
    }

    /**
     * Saves one record whose extras are the reply object, with its extra array merged with the
     * stored one. A reply without the extra field saves nothing.
     */
    private static void saveItemWithExtra(final JSONObject o, final long createTime) {
        final ArrayList<CacheRecord> entries = new ArrayList<CacheRecord>();
        if (o == null || !o.has(EventUploader.KEY_EXTRA)) {
            OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, ""));
        }
        else {
            final CacheRecord element = new CacheRecord();
            element.data = o.optString(EventUploader.KEY_DATA);
            final String key = (element.key = o.optString(EventUploader.KEY_NAME));
            element.value = parsePercent(o);
            element.createTime = createTime;
            element.extras = mergeExtras(key, o);
            entries.add(element);
        }
        if (!entries.isEmpty()) {
            ConfigStore.getInstance().saveEntriesAsync(entries);
        }
        else {
            OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Saves a record holding only the key name and expiry. data, value and extras are left at the
     * CacheRecord defaults.
     */
    private static void saveBasicItem(final JSONObject o, final long createTime) {
        final ArrayList<CacheRecord> entries = new ArrayList<CacheRecord>();
        if (o != null) {
            final CacheRecord element = new CacheRecord();
            element.key = o.optString(EventUploader.KEY_NAME);
            element.createTime = createTime;
            entries.add(element);
        }
        if (!entries.isEmpty()) {
            ConfigStore.getInstance().saveEntriesAsync(entries);
        }
        else {
            OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * The third parameter is not read. The reply object itself becomes the stored extras, after it
     * is given the stored extra array if it lacks one.
     */
    private static void saveDetailedItem(JSONObject json, final long createTime, final int n) throws JSONException {
        final ArrayList<CacheRecord> entries = new ArrayList<CacheRecord>();
        if (json != null) {
            final CacheRecord element = new CacheRecord();
            element.data = json.optString(EventUploader.KEY_DATA);
            element.key = json.optString(EventUploader.KEY_NAME);
            element.value = parsePercent(json);
            element.createTime = createTime;
            // Keep the stored extras when the response carries none
            if (!json.has(EventUploader.KEY_EXTRA)) {
                final CacheRecord item = ConfigStore.getInstance().getItem(element.key);
                if (item != null && item.extras != null && item.extras.optJSONArray(EventUploader.KEY_EXTRA) != null) {
                    json.put(EventUploader.KEY_EXTRA, (Object)item.extras.optJSONArray(EventUploader.KEY_EXTRA));
                }
            }
            // The reply object is stored as extras, including the extra array it may have been
            // given just above.
            element.extras = json;
            entries.add(element);
        }
        if (!entries.isEmpty()) {
            ConfigStore.getInstance().saveEntriesAsync(entries);
        }
        else {
            OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Reads the percent field, using 100 when it is missing or outside 0..100. Example: 40 stays
     * 40, while 150 or -5 become 100.
     */
    private static int parsePercent(final JSONObject jsonObject) {
        int int1 = 100;
        try {
            int1 = jsonObject.optInt(EventUploader.KEY_PERCENT, 100);
            if (int1 < 0 || int1 > 100) {
                int1 = 100;
            }
        }
        catch (Exception ex) {
            OneTrackLogger.debug(EventUploader.TAG, StringDecoder.decode(new byte[]{}, "") + ex.getMessage());
        }
        return int1;
    }

    /**
     * Returns the reply object with its extra array replaced by the merge of the stored and
     * incoming arrays. Returns null if the merge throws.
     */
    private static JSONObject mergeExtras(final String s, final JSONObject jsonObject) {
        try {
            final CacheRecord item = ConfigStore.getInstance().getItem(s);
            JSONArray jsonArray;
            if (item != null) {
                // Reads the extra array from the record already in ConfigStore, which becomes the
                // base that mergeArrays changes in place.
                jsonArray = item.extras.optJSONArray(EventUploader.KEY_EXTRA);
            }
            else {
                jsonArray = null;
            }
            jsonObject.put(EventUploader.KEY_EXTRA, (Object)mergeArrays(jsonArray, jsonObject.optJSONArray(EventUploader.KEY_EXTRA)));
        }
        catch (Exception ex) {
            OneTrackLogger.error(EventUploader.TAG, StringDecoder.decode(new byte[]{}, "") + ex.toString());
            return null;
        }
        return jsonObject;
    }

    /**
     * Merges the incoming array into the stored one by id and returns the result. This may be null
     * when the stored array is null and nothing is appended.
     */
    private static JSONArray mergeArrays(JSONArray jsonArray, final JSONArray jsonArray2) {
        int n = 0;
        try {
            while (true) {
                if (jsonArray2 == null || n >= jsonArray2.length()) {
                    break;
                }
                final JSONObject optJSONObject = jsonArray2.optJSONObject(n);
                final String optString = optJSONObject.optString(EventUploader.KEY_ID);
                // Replace an existing entry with the same id
                int n2 = 0;
                // Removes only the first stored object with the same id, in place.
                while (jsonArray != null && n2 < jsonArray.length()) {
                    if (TextUtils.equals(optString, jsonArray.optJSONObject(n2).optString(EventUploader.KEY_ID))) {
                        jsonArray.remove(n2);
                        break;
                    }
                    ++n2;
                }
                // An incoming object whose status equals STATUS_OK only removes its stored match.
                // Any other object is appended. Example: stored [{id x}] with incoming [{id x,
                // status OK}] gives [], while incoming [{id y}] gives [{id x},{id y}].
                if (optJSONObject.has(EventUploader.KEY_STATUS) && (!optJSONObject.has(EventUploader.KEY_STATUS) || TextUtils.equals((CharSequence)optJSONObject.optString(EventUploader.KEY_STATUS), (CharSequence)EventUploader.STATUS_OK))) {
                    ++n;
                }
                else {
                    JSONArray jsonArray3;
                    // A new array is created only when there is no stored array to append to.
                    if ((jsonArray3 = jsonArray) == null) {
                        jsonArray3 = new JSONArray();
                    }
                    jsonArray3.put((Object)optJSONObject);
                    jsonArray = jsonArray3;
                    ++n;
                }
            }
        }
        catch (Exception ex) {
            OneTrackLogger.error(EventUploader.TAG, StringDecoder.decode(new byte[]{}, "") + ex.toString());
            return jsonArray;
        }
        return jsonArray;
    }

    /**
     * Runs only when the counts differ. Duplicate names in the reply can make the counts match and
     * skip it.
     */
    private static void removeStaleKeys(final List<String> list, final long n, final List<String> receivedNames) {
        try {
            if (list.size() != receivedNames.size()) {
                // Changes the caller's list, which processItems then reuses for its pending-flag
                // loop.
                list.removeAll(receivedNames);
                saveDefaults(list, n);
            }
        }
        catch (Exception ex) {
            OneTrackLogger.error(EventUploader.TAG, StringDecoder.decode(new byte[]{}, "") + ex.toString());
        }
    }

    /**
     * Saves a record for each key with value 100 and the given expiry. An empty list is still
     * passed to saveEntriesAsync.
     */
    private static void saveDefaults(final List<String> list, final long createTime) {
        try {
            final ArrayList<CacheRecord> entries = new ArrayList<CacheRecord>();
            for (int i = 0; i < list.size(); ++i) {
                final CacheRecord element = new CacheRecord();
                element.key = list.get(i);
                element.value = 100L;
                element.createTime = createTime;
                entries.add(element);
            }
            ConfigStore.getInstance().saveEntriesAsync(entries);
        }
        catch (Exception ex) {
            OneTrackLogger.error(EventUploader.TAG, StringDecoder.decode(new byte[]{}, "") + ex.toString());
        }
    }

    /**
     * Hands the JSON object to a DelayedSendTask on TaskExecutor; nothing runs on the calling
     * thread.
     */
    public void scheduleReport(final JSONObject jsonObject) {
        TaskExecutor.post(new DelayedSendTask(this, jsonObject));
    }

    /**
     * Clears the refresh mark for one key, so its next payload carries its cached data again.
     */
    public void clearPending(final String key) {
        EventUploader.pending.put(key, false);
    }

    /**
     * Returns the live map, not a copy, so callers share its contents.
     */
    public static ConcurrentHashMap<String, Boolean> getEnabledMap() {
        return EventUploader.enabled;
    }

    /**
     * The JVM initialises this nested class on the first getInstance call, so the single instance
     * is created once, without explicit locking.
     */
    public static class InstanceHolder
    {
        private static final EventUploader INSTANCE;

        static {
            INSTANCE = new EventUploader((BookDownloadHandler)null);
        }

        private InstanceHolder() {
        }

        public static EventUploader getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    /**
     * Runs on the main looper. Only message 0 with a non-null obj does work, and it posts that key
     * to TaskExecutor.
     */
    public static class UploadHandler extends Handler
    {
        @Override
        public void handleMessage(final Message message) {
            final String text = StringDecoder.decode(new byte[]{}, "") + message.what;
            OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""), text);
            if (message.what == 0) {
                final Object obj = message.obj;
                if (obj != null) {
                    try {
                        // A non-String obj throws ClassCastException, which the catch below logs.
                        final String s3 = (String)obj;
                        OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + s3);
                        TaskExecutor.post(new BookDownloadHandler(EventUploader.getInstance(), s3));
                    }
                    catch (Exception ex) {
                        OneTrackLogger.error(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + ex.getMessage());
                    }
                }
                else {
                    OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }
            }
        }

        private UploadHandler(final Looper looper) {
            super(looper);
        }

        /**
         * The second argument is ignored; it exists only for the static-block call, which passes
         * null.
         */
        public UploadHandler(final Looper looper, final BookDownloadHandler sampleEventSender) {
            this(looper);
        }
    }
}
