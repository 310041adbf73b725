/*
 * Starts the download center, skin, font and plugin management screens. Each method builds an
 * Intent for its screen and may put a string array under "downloads", either the caller's tabs or
 * the full download path of one plugin. The screen is started from the given activity, then the
 * push-left animation is applied to APP's current activity rather than to the argument.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.UI.ActivityAllFont;
import com.torbedor.iReader.fileDownload.UI.ActivityDownload;
import com.torbedor.iReader.fileDownload.UI.ActivityPluginMain;
import com.torbedor.iReader.fileDownload.UI.ActivitySkin;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.tools.Util;

public class Plugin {
    /**
     * 下载中心
     *
     * @param tabs
     */
    public static final void startDownload(Activity actv, String tabs[])
    {
        // Unlike the other methods, actv is not checked for null here.
        Intent intent = new Intent(actv, ActivityDownload.class);
        if (tabs != null)
            intent.putExtra("downloads", tabs);
        actv.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * pos goes to the skin screen under "skin_pos".
     */
    public static final void startSkin(Activity actv, String tabs[], int pos)
    {
        if (actv == null)
            return;

        Intent intent = new Intent(actv, ActivitySkin.class);
        intent.putExtra("skin_pos", pos);
        if (tabs != null)
            intent.putExtra("downloads", tabs);
        actv.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    public static final void startFont(Activity actv, String tabs[], int pos, boolean isAssetBook)
    {
        if (actv == null)
            return;

        // When launched from the text reader, the reader is told first that font settings are
        // opening.
        if (actv instanceof Activity_BookBrowser_TXT)
            ((Activity_BookBrowser_TXT) actv).onStartFontSetting();

        Intent intent = new Intent(actv, ActivityAllFont.class);
        intent.putExtra("isAssetBook", isAssetBook);
        if (tabs != null)
            intent.putExtra("downloads", tabs);

        // A non-zero pos is used as the request code so the caller gets a result; 0 starts the
        // screen without a result.
        if (pos != 0){
            actv.startActivityForResult(intent, pos);
        }else{
            actv.startActivity(intent);
        }
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    public static final void startPlugin(Activity actv, String tabs[])
    {
        if (actv == null)
            return;

        Intent intent = new Intent(actv, ActivityPluginMain.class);
        if (tabs != null)
            intent.putExtra("downloads", tabs);
        actv.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }
    /*
	 * 插件列表页
	 * @param actv
	 */
    public static final void startPluginPDF(Activity actv){
        if (actv == null)
            return;
        Intent intent = new Intent(actv, ActivityPluginMain.class);
        // The PDF plugin's download path is only passed when it is not installed or a forced
        // download is set; otherwise the plugin list opens without it.
        if(!PluginManager.isInstall("pluginwebdiff_pdf") || SlideManager.getInstance().isForceDownload()){
            intent.putExtra("downloads",new String[] { FileDownloadConfig.getDownloadFullPath("pluginwebdiff_pdf")});
        }
        actv.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(),
                R.anim.push_left_in, R.anim.push_left_out);
    }

    /*
     * 插件office列表页
     * @param actv
     */
    public static final void startPluginOffice(Activity actv)
    {
        if (actv == null)
            return;
        Intent intent = new Intent(actv, ActivityPluginMain.class);
        // The office plugin's download path is always passed, whether or not it is installed.
        intent.putExtra("downloads",new String[] { FileDownloadConfig.getDownloadFullPath("plugin_office")});
        actv.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(),
                R.anim.push_left_in, R.anim.push_left_out);
    }
    
    public static final void startPluginDICT(Activity actv)
    {
        if (actv == null)
            return;
        Intent intent = new Intent(actv, ActivityPluginMain.class);
        // The dictionary plugin's download path is always passed, with no install check.
        intent.putExtra("downloads",new String[] { FileDownloadConfig.getDownloadFullPath("plugin_dict2")});
        actv.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(),
                R.anim.push_left_in, R.anim.push_left_out);
    }
}
