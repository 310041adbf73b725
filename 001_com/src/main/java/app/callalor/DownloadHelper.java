/*
 * Builds FileDownloadInfor records for APK downloads from several inputs: a Bundle, JSON objects
 * with two different key sets, a JSON string, and a URI query, which also starts the download.
 * Each builder turns the file name into a local path through resolveDownloadPath. Each one also
 * attaches a DownloadRequestParams holding a report URL, the package name and install flags. Most
 * builders take the report URL from JsBridgeActions and the app id. Builders return null instead
 * of throwing when required fields are missing or parsing fails.
 */
package app.callalor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.DownloadRequestParams;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.apk.AutoDownloadManager;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.tools.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelper {


    //获取下载路径
    public static final String resolveDownloadPath(String filename) {
        return FileDownloadConfig.getDownloadFullPath(filename);
    }

    /**
     * Requires URL and FileName to pass StringUtil.isInvalid; otherwise the result is null. Id is
     * used both for the report URL and as the "appId" extra. A NullPointerException during
     * building also gives null.
     */
    public static final FileDownloadInfor createInfoFromBundle(Bundle b) {

        if (b == null) {
            return null;
        }
        FileDownloadInfor infor = null;
        try {
            String downloadUrl = b.getString("URL");
            String apkName = b.getString("FileName");
            String apkPackageName = b.getString("PackageName");
            String showName = b.getString("ShowName");
            String iconUrl = b.getString("IconURL");
            String apkSize = b.getString("ApkSize");
            String id = b.getString("Id");
            if (!StringUtil.isInvalid(downloadUrl) && !StringUtil.isInvalid(apkName)) {
                String downloadPath = resolveDownloadPath(apkName);
                String callbackUrl = JsBridgeActions.getApkReportDownloadInfoUrl(id);
                DownloadRequestParams extParams = new DownloadRequestParams();
                // The last two flags fill the positions that createInfoFromJsonWithUrl takes from
                // IsInstall and Is2Manager; here both are fixed at true, with an empty version and
                // version code 0.
                extParams.setDownloadInfo(callbackUrl, apkPackageName, "", 0, false, true, true);
                extParams.put("appId", id);
                infor = new FileDownloadInfor(
                        6, //初始状态
                        downloadPath, //目标地址
                        downloadUrl, //下载url
                        iconUrl, //图标url
                        apkName, //apk名
                        apkSize, //apk大小
                        0.0, //下载进度
                        showName, //应用名称
                        true //自动安装
                );
                infor.mFileInforExt = extParams;
            }
        } catch (NullPointerException e) {

        }

        return infor;
    }

    /**
     * downloadurl and filename_apk are required: getString throws on a missing key, and any
     * exception gives null. The other fields fall back through optString and optInt to empty
     * strings or 0. The report URL is taken directly from callback_url instead of from
     * JsBridgeActions.
     */
    public static final FileDownloadInfor createInfoFromJson(JSONObject json) {

        FileDownloadInfor fileInfo = null;

        try {
            String apk_download_url = json.getString("downloadurl");
            String filename = json.getString("filename_apk");
            String softname = json.optString("softname");
            String packagename = json.optString("packagename");
            int versioncode = json.optInt("versioncode");
            String softicon = json.optString("softicon");
            String size = json.optString("size");
            String introduce = json.optString("introduce");
            String callback_url = json.optString("callback_url");
            String version = json.optString("version");
            //创建用于上报
            DownloadRequestParams downloadRequestParams = new DownloadRequestParams();
            downloadRequestParams.setDownloadInfo(callback_url, packagename, version, versioncode, false, true, true);

            //解析成对象
            String downloadPath = resolveDownloadPath(filename);
            fileInfo = new FileDownloadInfor(6, downloadPath, 0,
                    apk_download_url, softicon, filename, size, "",
                    "", introduce, versioncode, softname, true,
                    downloadRequestParams);
        } catch (Exception e) {

        }
        return fileInfo;
    }

    /**
     * The download URL comes from the caller, and every JSON field has a default, so there is no
     * required-field check here. IsInstall defaults to "1" and turns its flag off only for other
     * values. Is2Manager turns its flag on only when it is exactly "1". Only a
     * NullPointerException is caught and turned into null.
     */
    public static final FileDownloadInfor createInfoFromJsonWithUrl(JSONObject json, String apk_download_url) {
        FileDownloadInfor fileInfo = null;
        try {
            String filename = json.optString("ApkName", "");
            String softname = json.optString("ShowName", "");
            String softicon = json.optString("IconUrl", "");
            String size = json.optString("ApkSize", "");

            int versioncode = json.optInt("versioncode");
            String packagename = json.optString("ApkPackageName", "");
            String isInstall = json.optString("IsInstall", "1");
            String is2Manager = json.optString("Is2Manager", "");
            String id = json.optString("id", "");
            String version = json.optString("version");
            //解析成对象
            String downloadPath = resolveDownloadPath(filename);
            String callbackUrl = JsBridgeActions.getApkReportDownloadInfoUrl(id);
            //创建用于上报
            DownloadRequestParams downloadRequestParams = new DownloadRequestParams();
            downloadRequestParams.setDownloadInfo(callbackUrl, packagename, version, versioncode, false, isInstall.equals("1") ? true : false, is2Manager.equals("1") ? true : false);
            downloadRequestParams.put("appId", id); //解析成fileinfo
            fileInfo = new FileDownloadInfor(6, downloadPath, 0,
                    apk_download_url,
                    softicon,
                    filename,
                    size,
                    "",
                    "",
                    "",
                    versioncode,
                    softname,
                    true,
                    downloadRequestParams);
        } catch (NullPointerException e) {

        }
        return fileInfo;
    }

    /**
     * messageData is a URI whose query carries id, type, appurl and the other fields. Type 1 opens
     * the market page and returns. Any other type downloads through AutoDownloadManager, provided
     * appurl and filename are both non-empty. A missing or non-numeric type throws
     * NumberFormatException, which is swallowed, so nothing happens.
     */
    public static final void startDownloadFromUri(Activity context, String messageData) {

        if (StringUtil.isEmpty(messageData)) {
            return;
        }

        try {
            Uri uri = Uri.parse(messageData);
            String id = uri.getQueryParameter("id");
            String type = uri.getQueryParameter("type");
            String appurl = uri.getQueryParameter("appurl");
            String appname = uri.getQueryParameter("appname");
            String filename = uri.getQueryParameter("filename");
            String packagename = uri.getQueryParameter("packagename");
            String softIcon = uri.getQueryParameter("softicon");
            String versionCode = uri.getQueryParameter("versionCode");
            //切割参数并判断当前跳转页面
            int startType = Integer.parseInt(type);   //跳转的页面
            if (startType == 1) {
                //跳转应用市场
                EntranceHelper.openUrl(context, URL.URL_MARKET, true);
                return;
            } else {
                if (TextUtils.isEmpty(appurl) || TextUtils.isEmpty(filename)) {
                    return;
                }
                String downloadPath = resolveDownloadPath(filename);
                FileDownloadInfor fileInfo = new FileDownloadInfor(6, downloadPath, appurl, softIcon, filename, "", -1.0d, appname, true);
                String callbackUrl = JsBridgeActions.getApkReportDownloadInfoUrl(id);
                DownloadRequestParams extParams = new DownloadRequestParams();
                // versionCode falls back to -1 when absent. The last flag is true only for type 2,
                // so type=2 sets it and type=3 clears it.
                extParams.setDownloadInfo(callbackUrl, packagename, "", StringUtil.isEmpty(versionCode) ? -1 : Integer.parseInt(versionCode), false, true, startType == 2 ? true : false);
                extParams.put("appId", id);
                fileInfo.mFileInforExt = extParams;
                AutoDownloadManager.download(context, fileInfo);
            }

        } catch (NullPointerException | NumberFormatException e) {

        }
    }


    /**
     * Returns the "url" member of the JSON text. It returns an empty string when the text is
     * empty, is not valid JSON, or has no url key.
     */
    public static String parseUrlFromJson(String jsonText) {
        String url = "";

        if (TextUtils.isEmpty(jsonText)) {
            return url;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            url = jsonObject.optString("url", "");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Reads short keys: url, file, pk, name, icon, size and appid. url and file must be non-empty
     * and pass isInvalid, otherwise the result is null; malformed JSON is logged and also gives
     * null.
     */
    public static final FileDownloadInfor createInfoFromJsonString(String jsonText) {

        if (StringUtil.isEmpty(jsonText)) {
            return null;
        }
        FileDownloadInfor infor = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            String downloadUrl = jsonObject.optString("url");
            String apkName = jsonObject.optString("file");
            String apkPackageName = jsonObject.optString("pk");
            String showName = jsonObject.optString("name");
            String iconUrl = jsonObject.optString("icon");
            String apkSize = jsonObject.optString("size");
            String appId = jsonObject.optString("appid");

            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(apkName) || StringUtil.isInvalid(downloadUrl) || StringUtil.isInvalid(apkName)) {
                return null;
            }
            String downloadPath = resolveDownloadPath(apkName);
            String callbackUrl = JsBridgeActions.getApkReportDownloadInfoUrl(appId);
            DownloadRequestParams extParams = new DownloadRequestParams();
            extParams.setDownloadInfo(callbackUrl, apkPackageName, "", 0, false, true, true);
            extParams.put("appId", appId);
            infor = new FileDownloadInfor(
                    6, //初始状态
                    downloadPath, //目标地址
                    downloadUrl, //下载url
                    iconUrl, //图标url
                    apkName, //apk名
                    apkSize, //apk大小
                    0.0, //下载进度
                    showName, //应用名称
                    true //自动安装
            );

            infor.mFileInforExt = extParams;
        } catch (NullPointerException e) {

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return infor;
    }


}
