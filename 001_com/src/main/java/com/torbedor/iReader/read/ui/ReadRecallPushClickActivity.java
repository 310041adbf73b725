/*
 * Trampoline activity opened when the reading-recall push is tapped: onCreate reads the static
 * ReadRecallNotifier.pushConfig, routes to the target its link code selects, reports the click to
 * analytics, and finishes without showing any UI. Routing runs before tracking inside one try
 * block, so an exception from routing skips the tracking call, while finish() in the finally block
 * runs either way. A null config makes routing do nothing, but tracking still sends its fixed
 * fields.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.BookShelfActivityLauncher;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import com.torbedor.iReader.tools.LOG;

import app.ads.ReadRecallNotifier;

import org.json.JSONObject;

public class ReadRecallPushClickActivity extends ActivityBase
{

    /**
     * Maps the config's link code to a destination: 1 to 5 switch to a main tab by key, 9 opens
     * the book detail page, 10 opens the book for reading and 6 opens the config URL. Any other
     * code matches no case and nothing is opened; for example, link 2 calls
     * openMainTab("bookstore").
     */
    private void dispatchRecallLink()
    {
        // Shared static state read at call time; when it is null, nothing is opened.
        ReadRecallPushConfig pushConfig = ReadRecallNotifier.pushConfig;
        if (pushConfig == null) {
            return;
        }


        // Read once for cases 9 and 10, and both target methods ignore an empty or null id.
        String bookId = pushConfig.getBookId();
        switch (pushConfig.getLink())
        {
            case 1: // 书架
                openMainTab("bookshelf");
                break;
            case 2: // 书城
                openMainTab("bookstore");
                break;
            case 3: // 福利
                openMainTab("welfare");
                break;
            case 4: // 发现
                openMainTab("discovery");
                break;
            case 5: // 我的
                openMainTab("mine");
                break;
            case 9: // 详情页
                openBookDetail(bookId);
                break;
            case 10: // 阅读
                openBookById(bookId);
                break;
            case 6: // 页面链接
                // Case 6 acts only on a non-empty URL; a null or empty URL ends the switch with no
                // navigation.
                String url = pushConfig.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    PluginRely.startActivityOrFragmentForResult(this,
                            PluginRely.appendURLParam(url),
                            null,
                            -1,
                            true);
                }

                break;

        }
    }

    /**
     * Opens the book detail plugin page with the id and a push-source label as the previous page;
     * an empty or null id returns without navigating.
     */
    private void openBookDetail(String bookId)
    {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("bookid", bookId);
        bundle.putString("previous_page", "客户端推送");
        PageRouter.startPageForResultWithNew(this, "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1,
                true);
    }

    private void openBookById(String bookId)
    {
        if (!TextUtils.isEmpty(bookId)) {
            BookOpener.openBookById(bookId, null);
        }
    }

    /**
     * Builds the click_Item event from fixed block, position, content and button fields, plus
     * title, content and push type when a config exists. Any exception from building the JSON or
     * from the tracker is logged here and never reaches onCreate.
     */
    private void trackPushClick()
    {
        try {
            JSONObject extra = new JSONObject();
            extra.put("block", "item");
            extra.put("position", "系统通知栏");
            extra.put("content", "客户端通知栏PUSH");
            extra.put("button", "点击");
            ReadRecallPushConfig pushConfig = ReadRecallNotifier.pushConfig;
            if (pushConfig != null) {
                extra.put("push_title", pushConfig.getTitle());
                extra.put("push_content", pushConfig.getContent());
                extra.put("push_type", pushConfig.getPushType());
            }

            SensorsDataHelper.trackWithPageCheck("click_Item", extra);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Every tab switch goes through the bookshelf launcher with this activity as context, using a
     * key chosen in dispatchRecallLink.
     */
    private void openMainTab(String key)
    {
        BookShelfActivityLauncher.jumpToTab(this, key);
    }

    /**
     * finish() sits in finally so the activity closes even when routing throws, and the closing
     * trace call sits there too so it runs on every path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        try
        {
            dispatchRecallLink();
            trackPushClick();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
            ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onCreate", false);
        }
    }

    /**
     * This and the lifecycle overrides below only wrap the superclass call in begin and end trace
     * calls.
     */
    @Override
    public void onRestart()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onRestart", false);
    }

    @Override
    public void onResume()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onResume", false);
    }

    @Override
    public void onStart()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
