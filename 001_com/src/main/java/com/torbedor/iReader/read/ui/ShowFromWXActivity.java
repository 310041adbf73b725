/*
 * Receives a request from the WX open SDK and turns it into an in-app launch. launchWithRequest
 * stores the request in a static field and starts this activity, and onCreate passes that stored
 * request to handleShowMessage, so the field must be set before the activity is created. A message
 * whose Base64 JSON extension carries the current fission type is routed as an invite link, and
 * any other message is treated as a shared file to rename and open. After handling, the field is
 * cleared and the activity finished on every path, including failures.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.FissionTools;
import com.torbedor.iReader.tools.LOG;

import java.io.File;

import org.json.JSONObject;

public class ShowFromWXActivity extends ActivityBase
{

    /**
     * Pending request handed from launchWithRequest to onCreate; when it is null, reading
     * req.message throws into the catch, and the activity still clears the field and finishes.
     */
    private static ShowMessageFromWX.Req willShow;

    private void handleShowMessage(ShowMessageFromWX.Req req) {
        try {
            WXMediaMessage wxMsg = req.message;

            // messageExt is Base64 text of a JSON object whose type field picks the branch; a
            // decoding or JSON error jumps to the catch, so no file handling happens then.
            String extendMsg = wxMsg.messageExt;
            if (!TextUtils.isEmpty(extendMsg)) {
                byte[] jsonMsg = BASE64.decode(extendMsg);
                String jsonStr = new String(jsonMsg);
                JSONObject jsonObject = new JSONObject(jsonStr);
                LOG.APM_D("fission_from_wx", jsonObject.toString());
                String type = jsonObject.optString("type");
                // Matched against the type held by FissionTools.fissionState; on a match the url,
                // inviteCode and extra fields are built into a URI tagged with the source
                // "from_wx".
                if (FissionTools.fissionState.getType().equals(type)) { // 裂变
                    String webPageUrl = jsonObject.optString("url");
                    String airShareCode = jsonObject.optString("inviteCode");
                    String from = jsonObject.optString("extra");
                    Uri uri = FissionTools.fissionState.buildUri(webPageUrl, airShareCode, type, "from_wx", from);

                    Intent intent;
                    if (ActivityBookShelf.isBookShelfAlive) { // 如果书架已经拉起来了，则交给 ActivityBookShelf 处理
                        LOG.APM_D("fission_from_wx", "触发ActivityBookShelf");
                        intent = new Intent(this, ActivityBookShelf.class);
                    } else {
                        LOG.APM_D("fission_from_wx", "触发WelcomeActivity");
                        // 如果第一次拉起阅读，则触发 WelcomeActivity
                        intent = new Intent(this, WelcomeActivity.class);
                    }
                    // With CLEAR_TOP, if the target activity is already in the task, the
                    // activities above it are closed and the intent carrying the URI goes to that
                    // instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(uri);
                    startActivity(intent);
                    // Returning skips handleMediaFile; the finally block still clears willShow and
                    // finishes.
                    return;
                }
            }

            // Reached when the extension is empty or its type does not match.
            handleMediaFile(wxMsg);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            willShow = null;
            finish();
        }
    }

    /**
     * Treats the media object as an app-extend object whose filePath is the received file and
     * whose extInfo is the wanted file name. The file is renamed in its own directory and the
     * renamed file's URI goes to WelcomeActivity. If the target is missing afterwards,
     * WelcomeActivity starts with no data. A different media type fails the cast and throws into
     * handleShowMessage's catch.
     */
    private void handleMediaFile(WXMediaMessage wxMsg) {
        WXAppExtendObject ext = (WXAppExtendObject) wxMsg.mediaObject;
        String newFileName = ext.extInfo;

        // Renaming goes ahead only when both values are present and the name has no path
        // separators, no NUL and is not a dot entry.
        if (!TextUtils.isEmpty(ext.filePath) && !TextUtils.isEmpty(newFileName) && isPlainFileName(newFileName)) {
            File f = new File(ext.filePath);
            if (f.exists()) {
                // 修改名字
                String newPathName = FILE.getPath(ext.filePath) + newFileName;
                if (!ext.filePath.equals(newPathName)) {
                    // 先重命名，再取文件信息
                    f.renameTo(new File(newPathName));
                }

                // Whether the target exists, not renameTo's result, decides what opens, so a
                // target that was already present also opens with its URI.
                File fReName = new File(newPathName);
                if (fReName.exists()) {
                    // 重命名，成功
                    Intent openIntent = new Intent(ShowFromWXActivity.this, WelcomeActivity.class);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openIntent.setData(Uri.fromFile(fReName));
                    ShowFromWXActivity.this.startActivity(openIntent);
                } else {
                    // 重命名，失败
                    ShowFromWXActivity.this.startActivity(new Intent(ShowFromWXActivity.this, WelcomeActivity.class));
                }
            } else {
                // 文件不存在，看重命名后的文件是否已存在
                String newPathName = FILE.getPath(ext.filePath) + newFileName;
                // The source file is gone, so the target path is built the same way, and an
                // existing target is opened just as after a rename.
                File f2 = new File(newPathName);
                if (f2.exists()) {
                    Intent openIntent = new Intent(ShowFromWXActivity.this, WelcomeActivity.class);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openIntent.setData(Uri.fromFile(f2));
                    ShowFromWXActivity.this.startActivity(openIntent);
                } else {
                    ShowFromWXActivity.this.startActivity(new Intent(ShowFromWXActivity.this, WelcomeActivity.class));
                }
            }
        } else {
            // 书架未拉起时启动 WelcomeActivity
            if (!ActivityBookShelf.isBookShelfAlive) {
                // When the bookshelf is already running, this branch starts nothing.
                ShowFromWXActivity.this.startActivity(new Intent(ShowFromWXActivity.this, WelcomeActivity.class));
            }
        }
    }

    /**
     * Rejects names containing '/', '\\' or NUL, and the entries "." and ".."; for example,
     * "a.epub" passes and "../a.epub" fails on '/'.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * The request travels through the static field rather than the intent, so this activity
     * started any other way handles whatever willShow holds, possibly null.
     */
    public static void launchWithRequest(Activity activity, ShowMessageFromWX.Req req) {
        willShow = req;
        activity.startActivity(new Intent(activity, ShowFromWXActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        // handleShowMessage finishes the activity in its finally block, so no layout is ever set.
        handleShowMessage(willShow);
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onCreate", false);
    }

    /**
     * This and the lifecycle overrides below only wrap the superclass call in begin and end trace
     * calls.
     */
    @Override
    public void onRestart()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onRestart", false);
    }

    @Override
    public void onResume()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onResume", false);
    }

    @Override
    public void onStart()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
