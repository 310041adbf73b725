package com.torbedor.iReader.ui.presenter;

import android.text.TextUtils;
import android.util.SparseArray;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.AppDebugSettings;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;

/**
 * The debug environment page. The chosen url type (1 gray, 2 simulate, 3 formal), the simulate
 * channel number, channel name, inner version, custom host and topic check mode are kept in
 * SPHelper and read again on the next start; the page restarts the app after a commit or reset.
 */
public class DgConfigPresenter extends FragmentPresenter<DgConfigFragment> {

    /**
     * Keys of the saved debug values. The constructor reads them and saveConfig and resetConfig
     * write them, so a change here drops what earlier runs saved.
     */
    private static final String KEY_URL_TYPE = "dg_url_type";
    private static final String KEY_CHANNEL_NUMBER = "dg_channel_number";
    private static final String KEY_CHANNEL_NAME = "dg_channel_name";
    private static final String KEY_INNER_VERSION = "dg_inner_version";
    private static final String KEY_CUSTOM_HOST = "dg_custom_host";
    private static final String KEY_TOPIC_CHECK = "dg_topic_check";

    public final SparseArray<String> urlTypeNames = new SparseArray<>();
    public int urlType;
    public int topicCheckType;
    public String channelNumber;
    public String channelName;
    public String innerVersion;
    public String phpBaseUrl;

    public DgConfigPresenter(DgConfigFragment view) {
        // Only these three types have names. A saved type outside 1 to 3 still loads but has no
        // name here.
        super(view);
        urlTypeNames.put(1, "灰度");
        urlTypeNames.put(2, "仿真");
        urlTypeNames.put(3, "正式");
        SPHelper sp = SPHelper.getInstance();
        // With nothing saved the type is 3, the formal one, and the other values come from the
        // build (Device, AppDebugSettings).
        urlType = sp.getInt(KEY_URL_TYPE, 3);
        channelNumber = sp.getString(KEY_CHANNEL_NUMBER, "");
        channelName = sp.getString(KEY_CHANNEL_NAME, Device.CHANNEL_ID);
        innerVersion = sp.getString(KEY_INNER_VERSION, Device.APP_UPDATE_VERSION);
        topicCheckType = sp.getInt(KEY_TOPIC_CHECK, AppDebugSettings.checkTopicMode);
        String customHost = sp.getString(KEY_CUSTOM_HOST, "");
        // An empty saved host means the build's URL.URL_BASE_PHP.
        phpBaseUrl = TextUtils.isEmpty(customHost) ? URL.URL_BASE_PHP : customHost;
    }

    /** Empty inputs keep the values already set. */
    public void saveConfig(String simulateNumber, String channelName, String innerVersion, String customDomain) {
        SPHelper sp = SPHelper.getInstance();
        sp.setInt(KEY_URL_TYPE, urlType);
        sp.setInt(KEY_TOPIC_CHECK, topicCheckType);
        // The topic mode takes effect at once in this run as well as being saved for the next
        // start.
        AppDebugSettings.checkTopicMode = topicCheckType;
        // A simulate number is only saved while the type is 2. For other types an old saved number
        // stays as it was.
        if (urlType == 2 && !TextUtils.isEmpty(simulateNumber)) {
            sp.setString(KEY_CHANNEL_NUMBER, simulateNumber);
        }
        if (!TextUtils.isEmpty(channelName)) {
            sp.setString(KEY_CHANNEL_NAME, channelName);
        }
        if (!TextUtils.isEmpty(innerVersion)) {
            sp.setString(KEY_INNER_VERSION, innerVersion);
        }
        // The formal type never takes a custom host.
        if (urlType != 3 && !TextUtils.isEmpty(customDomain)) {
            sp.setString(KEY_CUSTOM_HOST, customDomain);
        } else if (urlType == 3) {
            sp.remove(KEY_CUSTOM_HOST);
        }
    }

    /** Drops every saved value, so the next start uses the build's own. */
    public void resetConfig() {
        SPHelper sp = SPHelper.getInstance();
        sp.remove(KEY_URL_TYPE);
        sp.remove(KEY_CHANNEL_NUMBER);
        sp.remove(KEY_CHANNEL_NAME);
        sp.remove(KEY_INNER_VERSION);
        sp.remove(KEY_CUSTOM_HOST);
        sp.remove(KEY_TOPIC_CHECK);
    }
}
