/*
 * Keeps static caches of coin reward configs, one for reading and one for listening, fills them
 * from the tasks that ReadTaskManager holds under "reading_task" and "ting_task", and reports coin
 * sums from them. The query methods answer at once from a non-empty cache. Otherwise they ask
 * ReadTaskManager for its default tasks, refresh both caches when updateGoldNum fires, and then
 * sum the requested list. The remain and done getters read only the cache and never fetch, so they
 * give 0 or true until a fetch or setReadConfigs has filled it.
 */
package app.gold;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.BookTaskConfig;
import com.torbedor.iReader.read.task.ChapterTaskConfig;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskListener;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class ContinueReadCoinManager {
    /**
     * Shared by every static method; setReadConfigs swaps its whole contents, and getReadConfigs
     * hands out this same list.
     */
    private static final List<ConfigItem> readConfigs = new ArrayList<>();
    private static final List<ConfigItem> tingConfigs = new ArrayList<>();
    private static final String TAG = "ContinueReadCoinManager";


    /**
     * @param type 1006 阅读，1007 听书
     */
    private static void fetchConfigs(ReadCoinCallback callback, int triggerPosition
            , int type) {

        // Of the listener's methods only updateGoldNum acts, so the callback is answered only when
        // that event fires; the other events are ignored.
        ReadTaskManager.getInstance().requestDefaultTasks(new ReadTaskListener() {
            @Override
            public void updateTotalCoin(int totalCoin) {

            }

            @Override
            public void updateHalfWelfareUrl(String welfareUrl) {

            }

            @Override
            public void showTaskPopup(ReadGoldTask readGoldTask) {

            }

            @Override
            public void showNewUserPopup(ConfigItem item) {

            }

            @Override
            public void updateNewUserGoldDialogConfig(ChapterTaskConfig config) {

            }

            @Override
            public void updateGoldNum(int isAdd) {
                //更新配置

                refreshConfigs();

                // Any type other than 1006 selects the listening cache.
                List<ConfigItem> configItems = (type == 1006 ? readConfigs : tingConfigs);
                int[] result = sumCoins(configItems);
                if (callback != null) {
                    callback.onSuccess(result[0], result[1]);
                }


            }

            @Override
            public void updateFloatConfig(BookTaskConfig config) {

            }
        }, false, "", triggerPosition);
    }

    /**
     * 请求阅读配置数据
     *
     * @param callback 可为null
     */
    public static void queryReadCoins(final ReadCoinCallback callback, int triggerPosition) {

        // A non-empty cache is answered synchronously with no request; an empty one defers the
        // answer to fetchConfigs' listener.
        if (!Util.isEmpty(readConfigs)) {
            int[] result = sumCoins(readConfigs);
            if (callback != null) {
                callback.onSuccess(result[0], result[1]);
            }
        } else {
            //拉去新数据
            fetchConfigs(callback, triggerPosition, 1006);
        }

    }

    /**
     * 听书金币数据,这部分缓存区分阅读和听书
     */

    public static void queryTingCoins(final ReadCoinCallback callback, int triggerPosition) {

        if (!Util.isEmpty(tingConfigs)) {
            int[] result = sumCoins(tingConfigs);
            if (callback != null) {
                callback.onSuccess(result[0], result[1]);
            }
        } else {

            fetchConfigs(callback, triggerPosition, 1007);
        }


    }


    /**
     * Returns the live static list, not a copy; a caller's changes alter what the sums and done
     * checks see.
     */
    public static List<ConfigItem> getReadConfigs() {
        return readConfigs;
    }


    /**
     * 听书剩余金币,必须在配置请求本地缓存成功以后才能获取，
     */
    public static int getTingRemainCoin() {

        if (!Util.isEmpty(tingConfigs)) {
            int[] result = sumCoins(tingConfigs);
            return result[1];
        }
        return 0;
    }

    /**
     * 阅读剩余金币,必须在配置请求本地缓存成功以后才能获取，
     */
    public static int getReadRemainCoin() {
        if (!Util.isEmpty(readConfigs)) {
            int[] result = sumCoins(readConfigs);
            return result[1];
        }
        return 0;
    }

    /**
     * 统计总和下和未领取下的总金币数
     */
    private static int[] sumCoins(List<ConfigItem> configItems) {
        int total = 0;
        int remain = 0;
        // Items are skipped when null, when getCoin2Cash is 1 or when getNoAdTime is positive;
        // total adds every kept coin, remain only those whose status is not 1. Example: coins 10
        // (status 1), 20 (status 0) and 5 (coin2Cash 1) give {30, 20}.
        if (!Util.isEmpty(configItems)) {
            for (ConfigItem item : configItems) {
                if (item != null && item.getCoin2Cash() != 1 && item.getNoAdTime() <= 0) {
                    int coin = item.getCoin();
                    total += coin;
                    if (item.getStatus() != 1) {
                        remain += coin;
                    }
                }
            }
        }
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "totalCoin = " + total + "，remainCoin = " + remain);
        }
        return new int[]{total, remain};
    }


    /**
     * 累加状态为0的金币数
     */
    private static int sumUnclaimedCoin(List<ConfigItem> configItems) {
        int total = 0;
        // Same filter as sumCoins, but this counts only status 0, so an item with status 2 adds to
        // sumCoins' remain yet not to this total.
        if (!Util.isEmpty(configItems)) {
            for (ConfigItem item : configItems) {
                if (item != null && item.getCoin2Cash() != 1 && item.getNoAdTime() <= 0) {
                    int coin = item.getCoin();
                    if (item.getStatus() == 0) {
                        total += coin;
                    }
                }
            }
        }
        return total;
    }


    /**
     * 听书的金币任务是否完成
     */
    public static boolean isTingCoinsDone() {
        // An empty cache counts as done, so this is true before any configs are loaded.
        if (!Util.isEmpty(tingConfigs)) {
            return sumUnclaimedCoin(tingConfigs) <= 0;
        }
        return true;
    }

    /**
     * 阅读的金币任务是否完成
     */
    public static boolean isReadCoinsDone() {
        if (!Util.isEmpty(readConfigs)) {
            return sumUnclaimedCoin(readConfigs) <= 0;
        }
        return true;
    }


    //刷新金币配置
    public static void refreshConfigs() {
        ReadGoldTask readGoldTask = ReadTaskManager
                .getInstance().getTaskByKey("reading_task");
        // A missing task leaves that cache as it was, and the setters also ignore empty config
        // lists.
        if (readGoldTask != null) {
            setReadConfigs(readGoldTask.getConfigs());
        }


        ReadGoldTask tingGoldTask = ReadTaskManager
                .getInstance().getTaskByKey("ting_task");
        if (tingGoldTask != null) {
            setTingConfigs(tingGoldTask.getConfigs());
        }

    }

    public interface ReadCoinCallback {
        void onSuccess(int totalCoin, int remainCoin);

        void onFail(int errorCode, String errorMsg);
    }

    public static void preloadReadConfigs() {
        // No callback and position -1: the fetch only fills the caches ahead of use.
        fetchConfigs(null, -1, 1006);
    }

    public static void requestReadConfigs(final ReadCoinCallback callback) {
        fetchConfigs(callback, -1, 1006);
    }

    private static void setTingConfigs(List<ConfigItem> configs) {
        // Empty or null input is ignored so the old cache survives; otherwise the items are copied
        // into the existing list, so references from getReadConfigs stay current.
        if (!Util.isEmpty(configs)) {
            tingConfigs.clear();
            tingConfigs.addAll(configs);
        }
    }

    public static void setReadConfigs(List<ConfigItem> configs) {
        if (!Util.isEmpty(configs)) {
            readConfigs.clear();
            readConfigs.addAll(configs);
        }
    }


}
