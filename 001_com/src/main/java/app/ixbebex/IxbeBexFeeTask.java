/*
 * The response is parsed only when the base task signals cancellation, by reading the inherited
 * result string. A type other than 1, 2 or 3 notifies nothing at all. An exception while parsing
 * is reported to CrashHandler and ends the task as finished.
 */
package app.ixbebex;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.StringUtil;

import org.json.JSONObject;

/**
 * This is a fee request whose result parsing depends on type. Types 2 and 3 use a Result/Data
 * envelope, and type 1 uses code/body. Success notifies observers with a IxbeBexFeeInfo, and
 * every other outcome ends the task as finished.
 */
final class IxbeBexFeeTask extends FeeTask {

    /**
     * Picks the response format; it is set once in the constructor.
     */
    private int type;
    /**
     * Only the type 1 branch fills in this object and sends it to observers.
     */
    private IxbeBexFeeInfo feeInfo;

    public IxbeBexFeeTask(String fullUrl, int type, IxbeBexFeeInfo info) {
        super(fullUrl);
        this.type = type;
        feeInfo = info;
    }

    @Override
    public void notifyCancelled() {
        try {
            // 类型 2、3：解析 Result/Data 格式的计费结果
            if (type == 3
                    || type == 2) {
                JSONObject json = new JSONObject(result);
                String resultStr = json.optString("Result");
                String dataStr = json.optString("Data");
                if (StringUtil.isEmpty(resultStr) || StringUtil.isEmpty(dataStr)) {
                    notifyFinished();
                    return;
                }
                // 正确的Result
                if (resultStr.equalsIgnoreCase("ixbeBexDownload")) {
                    JSONObject data = new JSONObject(dataStr);
                    JSONObject charging = data.optJSONObject("Charging");
                    if (charging != null) {
                        // A missing status defaults to -1000, so it ends the task as finished.
                        int status = charging.optInt("status", -1000);
                        // 可阅读
                        if (status == 0 || status == -1) {
                            // The toast and message 601 go out before DownLoadInfo is checked, so
                            // they also appear when the task then ends as finished.
                            APP.showToast(AppStrings.ixbeBexFeeTip);
                            APP.sendEmptyMessage(601);
                            String downLoadInfo = data.optString("DownLoadInfo");
                            if (!StringUtil.isEmpty(downLoadInfo)) {
                                // A new IxbeBexFeeInfo is parsed from DownLoadInfo. The feeInfo
                                // passed to the constructor is left unchanged in this branch.
                                IxbeBexFeeInfo info = JSON.parseObject(downLoadInfo, IxbeBexFeeInfo.class);

                                setChanged();
                                notifyObservers(true, info);

                            } else {

                                notifyFinished();

                            }

                        } else {

                           notifyFinished();

                        }

                    } else {

                        notifyFinished();
                    }

                } else {
                    notifyFinished();
                }
            }
            // 类型 1：解析 code/body 格式的结果
            else if (type == 1) {

                 // In the code/body format, fields missing from body fall back to the defaults
                 // given here.
                 JSONObject json = new JSONObject(result);
                 int code = json.optInt("code",-1);
                 JSONObject body = json.optJSONObject("body");
                 // A missing maxChapId sets endIndex to 0.
                 int endChapId = body.optInt("maxChapId",0);
                 String bookName = body.optString("fileName","");
                 int freeUse = body.optInt("type",-1);
                 String downUrl = body.optString("downUrl");
                 // Success needs code 0 and a body type other than 0, and a missing type (-1) also
                 // passes. For example, code 0 with type 0 ends the task as finished.
                 if(code == 0 && freeUse != 0){
                     String assetInfo = body.optString("assetInfo");
                     feeInfo.bookName = bookName;
                     feeInfo.downloadURL = downUrl;
                     feeInfo.endIndex = endChapId;
                     feeInfo.assetInfo = assetInfo;

                     setChanged();

                     notifyObservers(true, feeInfo);

                 }else{
                     notifyFinished();
                 }

            }
        } catch (Exception e) {
            // This also catches a response without a body object.
            CrashHandler.throwCustomCrash(e);
            e.printStackTrace();
            notifyFinished();
        }
    }

    @Override
    protected int getBookId() {
        return super.getBookId();
    }

    @Override
    public final String getTaskKey() {
        // Puts its own prefix in front of the base task's key.
        return "IxbeBexFeeTask_" + super.getTaskKey();
    }
}
