/*
 * Holds the coin tasks fetched for a book in a map keyed by task type, mirrors them into
 * GoldTaskDb for the signed-in user, and uploads reward claims. fetchTasks replaces the map with
 * the parsed response, writes each entry to the database, then calls back. getValidTask serves
 * from the map, so it returns null until a fetch has succeeded. Upload responses are parsed here
 * into a TaskResponseBean or turned into failure callbacks.
 */
package app.gold;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.listener.CallBack;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 金币任务管理：拉取任务、同步到db、上传领取结果
 */
public class GoldTaskRepository {

    private GoldTaskDb db;
    private GoldTaskHttp api;
    /**
     * The key is the task type: syncTasksToDb passes it to hasTask as the type, and getValidTask
     * looks tasks up by it.
     */
    private Map<Integer, GoldTasknd> tasks;


    public GoldTaskRepository() {
        tasks = new ConcurrentHashMap<>();
        db = new GoldTaskDb();
        api = new GoldTaskHttp();
    }


    /**
     * 将网络端的金币配置数据同步到db
     */
    private void syncTasksToDb() {

        if (tasks != null && tasks.size() > 0) {
            for (Integer i : tasks.keySet()) {
                GoldTasknd task = tasks.get(i);
                if (task != null) {
                    String userName = Account.getInstance().getUserName();
                    // hasTask sees only today's active rows, so an inactive or older row for this
                    // type leads to an insert rather than an update.
                    if (db.hasTask(userName, i)) {
                        db.update(userName, task, 0);
                    } else {
                        db.insert(userName, task, 0);
                    }
                }
            }
        }
    }



    /**
     * 将过期的任务清理
     */
    public void clearExpiredTasks() {
        db.deleteExpiredTasks(Account.getInstance().getUserName());
    }

    /**
     * 清除缓存
     */
    public void clearTasks() {
        if (tasks != null) {
            tasks.clear();
        }
    }

    /**
     * 请求获取任务列表
     */

    public void fetchTasks(String bookId, final CallBack callBack) {
        api.fetchConfig(bookId, new GoldTaskHttp.TaskResultCallback() {

            @Override
            public void onSuccess(String result) {
                //将网络上获取的数据同步到db数据库

                if (tasks != null) {
                    tasks.clear();
                }

                // The parser's map replaces the old one outright; the null checks in syncTasksToDb
                // and getValidTask allow for it being null.
                tasks = GoldTaskParser.parseConfigResponse(result);
                LOG.I("Gold2", "fetch result 结果:" + result);

                // Runs before callBack.onSuccess, so the database already holds the new tasks when
                // the caller hears of success.
                syncTasksToDb();

                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {

                if (callBack != null) {
                    callBack.onFail(errCode, errMsg);
                }

            }


        });

    }


    /**
     * 拿取奖励并上传
     */
    public void uploadTask(GoldTasknd task, int actionType, int count, final ITaskUploadListener callback) {
        api.uploadTaskReward(task, actionType, count, new GoldTaskHttp.TaskResultCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // A non-zero code reports the server's own code and msg to onFail.
                    if (code != 0) {
                        if (callback != null) {
                            callback.onFail(code, msg);
                            return;
                        }
                    } else {
                        TaskResponseBean responseBean = new TaskResponseBean();
                        JSONObject body = jsonObject.optJSONObject("body");
                        if (body != null) {
                            // Server fields map coin to coin, drawTime to lastGetTime and count to
                            // hasCompletedCounts; the opt reads give 0 when a field is absent.
                            responseBean.coin = body.optInt("coin");
                            responseBean.lastGetTime = body.optLong("drawTime");
                            responseBean.hasCompletedCounts = body.optInt("count");
                            if (callback != null) {
                                callback.onUploadFinish(responseBean);
                                return;
                            }
                        }
                    }
                } catch (Exception ex) {

                }

                // 解析失败或缺少body时回调失败
                if (callback != null) {
                    callback.onFail(-1, "解析异常");
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFail(errCode, errMsg);
                }
            }


        });


    }

    /**
     * 根据task类型取出对应的有效对象，无效时返回null
     */
    public GoldTasknd getValidTask(int requestType) {

        GoldTasknd taskND = null;
        if (tasks != null && tasks.size() > 0) {
            taskND = tasks.get(requestType);
            if (taskND != null) {
                // createAward runs on the cached object itself each time a valid task is handed
                // out.
                if (taskND.isValid()) {
                    taskND.createAward();
                    return taskND;
                }
            }
        }
        return null;
    }

    public void update(String userName, GoldTasknd task, int source) {
        // Passes straight to GoldTaskDb.update, which matches by user and type only.
        db.update(userName, task, source);
    }
}
