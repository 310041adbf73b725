/*
 * Supplies the book-library fragment with rotating search hint words from the server, and
 * refreshes its channel list after the signed-in account changes. loadSearchKeywords fetches the
 * keyword list, stores it in searchWords and shows the first word. nextSearchWord then steps
 * through that list, wrapping back to the start. An account switch only sets isChanged, and the
 * channel refresh waits until the next onResume. The presenter registers itself as an account
 * callback in onCreate and removes itself in onDestroy.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：书城加载搜索词 数据源
 */

public class BookLibraryPresenter extends FragmentPresenter<BookLibraryFragment> implements IAccountChangeCallback {

    /**
     * Starts empty, so getCurrentSearchWord returns "" until keywords have loaded.
     */
    private String currentSearchWord = "";
    /**
     * Position of currentSearchWord in searchWords; 0 matches the first word shown after loading.
     */
    private int searchWordIndex = 0;
    /**
     * 是否修改数据
     */
    private boolean isChanged;
    /**
     * 初始化加载搜索词
     **/
    private ArrayList<String> searchWords;


    public BookLibraryPresenter(BookLibraryFragment mView) {
        super(mView);
    }


    /**
     * <p>获取下个搜索词
     *
     * @return 返回下条搜索词
     */
    public synchronized String nextSearchWord() {
        // With no list or an empty list it returns "" and leaves currentSearchWord alone. For
        // example, with three words and index 2, the check 3 > 3 fails and the index wraps to 0;
        // with index 0, 3 > 1 holds and the index becomes 1.
        if (searchWords != null && searchWords.size() > 0) {
            if (searchWords.size() > searchWordIndex + 1) {
                searchWordIndex++;
            } else {
                searchWordIndex = 0;
            }
            if (searchWords.size() > searchWordIndex) {
                currentSearchWord = searchWords.get(searchWordIndex);
            }
            return currentSearchWord;
        } else {
            return "";
        }
    }


    /**
     * 获取当前搜索词
     */
    public String getCurrentSearchWord() {
        return currentSearchWord;
    }


    /**
     * 加载搜索词
     */
    public void loadSearchKeywords() {
        // The code treats event 5 as a response whose message is the JSON body; event 0 is only
        // logged.
        PluginRely.IPluginHttpListener iPluginHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object message, Object... args) {
                String result;
                switch (what) {
                    case 5:
                        result = String.valueOf(message);
                        try {
                            JSONObject jo = new JSONObject(result);
                            // Expects {"body":{"keywords":[...]}}. A missing field makes an opt
                            // call return null, and the resulting exception is caught below and
                            // logged, so the earlier words stay in place.
                            JSONArray jsonArray = jo.optJSONObject("body").optJSONArray("keywords");
                            int size = jsonArray.length();
                            // An empty array keeps any list and current word loaded earlier.
                            if (size == 0) {
                                return;
                            }
                            // The list is replaced as a whole, but searchWordIndex is not reset,
                            // so the next nextSearchWord call moves on from its old position or
                            // wraps to 0.
                            searchWords = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                String json = jsonArray.optString(i);
                                searchWords.add(json);
                            }
                            if (searchWords.size() > 0) currentSearchWord = searchWords.get(0);
                            if (getView() != null) getView().showSearchWord(currentSearchWord);
                            // The first word is also published app-wide through APP.mSearchKey.
                            APP.mSearchKey = currentSearchWord;
                        } catch (Exception e) {
                            PluginRely.logI("BookLibraryPresenter", " loadSearchPreWords exception = " + e);
                        }
                        break;
                    case 0:
                        PluginRely.logI("BookLibraryPresenter", " loadSearchPreWords  HTTP_EVENT_ON_ERROR");
                        break;
                    default:
                        break;
                }
            }
        };
        // The reply arrives later in the listener above; this method returns at once.
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_GET_SEARCH_KEYS), iPluginHttpListener, null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        // Both handled cases consume the message even when the view is detached; anything else
        // goes to FragmentPresenter.handleMessage.
        switch (msg.what) {
            case 910030: {
                if (isViewAttached()) getView().onTabClick();
                result = true;
            }
            break;
            case 210002: {
                if (isViewAttached()) getView().onLoginSync();
                result = true;
            }
            break;
        }
        return result ? true : super.handleMessage(msg);
    }


    @Override
    public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldAccount, String newAccount) {
        // 账号改变时更新界面ui
        if (!TextUtils.isEmpty(oldAccount) && !oldAccount.equalsIgnoreCase(newAccount) && APP.getCurrHandler() != null) {
            // Only a real switch away from a non-empty previous account (compared without case),
            // with a current app handler, resets channel data. A first login with an empty old
            // account does not.
            ChannelManager channelManager = ChannelManager.getInstance();
            channelManager.resetChannelData();
            channelManager.selectPreference(null);
            isChanged = true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeCallback in onDestroy so the account manager stops calling this
        // presenter once it is destroyed.
        Account.getInstance().addCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Account.getInstance().removeCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isChanged) {
            ChannelManager channelManager = ChannelManager.getInstance();
            Map map = channelManager.loadChannelMap();
            // Rebuilds the tabs from the reloaded map's "channel_my" entry and the saved
            // preference index, then clears the flag so this runs once per account switch.
            getView().refreshChannels((ArrayList) map.get("channel_my"), channelManager.getPreferenceIndex(), true);
            isChanged = false;
        }
    }
}
