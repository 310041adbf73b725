/*
 * Tells whether a push message id has been seen recently, keeping the last few ids newest first as
 * a '-'-joined list in a file in the internal cache directory. Each call reads the file, moves or
 * inserts the id at the front, trims the list to at most MAX_HISTORY entries and writes it back.
 */
package push;

import android.os.Process;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushMessageFilter {
    private final static String HISTORY_FILE = PATH.getCacheDirInternal() + ".key_pushid_history";
    private final static String HISTORY_SEPARATOR = "-";
    /**
     * 最大缓存数量
     */
    private final static int MAX_HISTORY = 8;

    public static boolean isNewPushId(String pushId) {
        boolean result;
        List<String> cache = new CopyOnWriteArrayList<>();
        StringBuilder historyKey = new StringBuilder();
        String strData = FILE.readPathContent(HISTORY_FILE);
        LOG.I("PushMessageFilter","strData:"+strData+" pushId:"+pushId+" myPid:"+ Process.myPid());
        if (strData != null && !TextUtils.isEmpty(strData.trim())) {
            String[] cacheData = strData.split(HISTORY_SEPARATOR);
            cache.addAll(Arrays.asList(cacheData));
        }
        // 遍历查找是否已存在重复Id
        boolean found = cache.remove(String.valueOf(pushId));
        result = !found;
        // 如果是新消息，则缓存列表容量+1, 如果新加消息后超过缓存最大限制，则移除队尾元素
        if (result && cache.size() >= MAX_HISTORY) {
            // With eight ids stored, the oldest at index 7 is dropped before the new id goes in,
            // so the list stays at eight.
            cache.remove(MAX_HISTORY - 1);
        }
        // 将新的消息ID放入头部
        cache.add(0, String.valueOf(pushId));
        for (int i = 0; i < cache.size(); i++) {
            if (i != 0) {
                historyKey.append(HISTORY_SEPARATOR);
            }
            historyKey.append(cache.get(i));
        }
        FILE.writePathContent(HISTORY_FILE, historyKey.toString());
        LOG.I("PushMessageFilter","historyKey.toString():"+historyKey.toString()+" result:"+result);
        cache.clear();
        historyKey.setLength(0);
        return result;
    }
}
