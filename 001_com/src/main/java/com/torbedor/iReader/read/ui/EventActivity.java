/*
 * Works as a pass-through activity: it logs an analytics event from the launching intent, opens
 * the requested page or cold-start book, and finishes within onCreate. The event name and JSON
 * payload come from the eventId and eventData extras. jumpType and jumpUrl then choose the route.
 * Cold-start book details are read as JSON from the file at PATH.getColdOpenBookFilePath. Every
 * lifecycle override wraps its super call in ActivityAgent.onTrace begin/end markers.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import app.bookfile.FileUtils;

public class EventActivity extends ActivityBase {

    public static int TYPE_NONE = 0;
    public static int TYPE_COLD_BOOK = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String eventKey = intent.getStringExtra("eventId");
        String eventData = intent.getStringExtra("eventData");
        // A missing or malformed eventData makes JSONObject throw. The empty catch drops the event
        // and routing still continues.
        try {
            MineRely.sensorsTrack(eventKey, new JSONObject(eventData));
        } catch (Throwable e) {
        }
        int jumpType = intent.getIntExtra("jumpType", 0);
        String jumpUrl = intent.getStringExtra("jumpUrl");
        // Any non-zero jumpType with a URL takes this branch first. So TYPE_COLD_BOOK only opens a
        // book when jumpUrl is empty.
        if (jumpType != TYPE_NONE && !TextUtils.isEmpty(jumpUrl)) {
            Bundle bundle = new Bundle();
            // The newActivity flag asks the target to open as a new activity. The zero animations
            // keep this pass-through screen from flashing.
            bundle.putBoolean("newActivity", true);
            PluginRely.startActivityOrFragment(EventActivity.this, jumpUrl, bundle);
            overridePendingTransition(0, 0);
        } else if (jumpType == TYPE_COLD_BOOK) {
            String path = PATH.getColdOpenBookFilePath();
            String jsonStr = Util.readString(path);
            ColdBook coldBook = JSON.parseObject(jsonStr, ColdBook.class);
            // If the stored JSON is missing or does not parse into a ColdBook, the activity closes
            // early. It emits its own end trace so the onCreate begin marker is still matched.
            if (coldBook == null) {
                finish();
                ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onCreate", false);
                return;
            }

            // bookType 31 is opened through ColdReadIxdaTraMgr using the book id as a string.
            // Every other type goes through BookOpener.
            if (coldBook.bookType == 31) {
                ColdReadIxdaTraMgr.INSTANCE.openIxdaTra(String.valueOf(coldBook.bookId));
            } else {
                Bundle bundle = new Bundle();
                // If the saved local file is gone, the reader is told where to resume: chapter
                // index and progress. Otherwise it is given the local file path.
                if (!FileUtils.isExistingFile(coldBook.bookPath)) {
                    bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAPTER_INDEX, coldBook.currentChapIndex);
                    bundle.putString(Activity_BookBrowser_TXT.KEY_READ_PROGRESS, coldBook.readProgress);
                } else {
                    bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, coldBook.bookPath);
                }
                BookOpener.openOnlineBook(coldBook.bookId, bundle);
            }
        } else if (jumpType == TYPE_NONE) {
            if (!TextUtils.isEmpty(jumpUrl)) {
            }
        }
        // Every route that gets past the cold-book check ends here, so the activity never stays on
        // screen.
        finish();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onCreate", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
