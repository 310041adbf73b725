/*
 * Lists the books that are set to subscribe to the next chapter automatically, as returned by
 * SubscribeManager.getAutoOrderBooks, and reports their ids in one analytics event. onCreate sets
 * the layout and finds the root view before initView, because initView uses that view as the
 * parent for the empty-state view made by the EmptyUI.Factory from ApiMgr. initView then shows the
 * list, with an AlbumAdapter over the JSON array, or the empty state when there are no books.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置页，自动购买下一章节
 */
public class ActivitySettingAutoBuy extends ActivityBase {

    private ListView nextBookList;
    private View rootView;
    /**
     * Null when ApiMgr returns no EmptyUI.Factory; each use is null-checked.
     */
    private EmptyUI emptyView;

    private void initView() {
        nextBookList = findViewById(R.id.auto_buy_next_book_lv);
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if(factory!=null){
            // rootView must already be set, which onCreate does before it calls initView.
            emptyView = factory.create((ViewGroup) rootView);
            emptyView.setNoneTipText("暂无设置“自动订阅下一章”的书");
        }

        JSONArray array = SubscribeManager.getAutoOrderBooks();

        ArrayMap<String, String> argMap = new ArrayMap<>();
        // Ids are joined with commas: entries with BookId 101, 102 and 103 give "101,102,103". An
        // entry without BookId adds an empty id, because optString yields "" for a missing key.
        StringBuilder bid = new StringBuilder();
        // A JSON error part way through keeps the ids appended so far, and those are still
        // reported.
        try {
            if (array != null && array.length() > 0) {
                for(int i = 0; i < array.length(); i++){
                    JSONObject object = array.getJSONObject(i);
                    String id = object.optString("BookId");
                    if(i != 0){
                        id = "," + id;
                    }
                    bid.append(id);
                }
            }
        } catch (Exception e){
            //ignore
        }
        //上传开启自动订阅下一章的书籍列表
        argMap.put("bid", bid.toString());
        // Sent even when there are no books, in which case bid is an empty string.
        BEvent.event("autBuy", argMap);

        // The same null or empty test decides between showing the list and showing the empty
        // state.
        if (array != null && array.length() > 0) {
            nextBookList.setVisibility(View.VISIBLE);
            // The adapter reads the same JSONArray whose ids were reported, so the list and the
            // event match.
            AlbumAdapter adapter = new AlbumAdapter(ActivitySettingAutoBuy.this, array);
            nextBookList.setAdapter(adapter);
            if(emptyView!=null){
                emptyView.hide();
            }
        } else {
            nextBookList.setVisibility(View.GONE);
            if(emptyView!=null){
                emptyView.onNone();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_auto_buynext);
        rootView = findViewById(R.id.rl_root);
        initView();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onCreate", false);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting_auto_buy);
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onStart", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onResume", false);
    }

    /**
     * The screen name and the title both come from the setting_auto_buy string.
     */
    @Override
    protected String getActScreenName() {
        return APP.getString(R.string.setting_auto_buy);
    }

    @Override
    protected String getActTitle() {
        return APP.getString(R.string.setting_auto_buy);
    }
}
