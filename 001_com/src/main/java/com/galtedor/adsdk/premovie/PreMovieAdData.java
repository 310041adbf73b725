/*
 * Holds one pre-movie video ad's fields, inherited from BaseAdData, and turns a user click into an
 * action. clickToGo is the entry point. For download-type ads with download_compliance set, it
 * acts at once when isDirectGo finds a resolvable deep link or an installed package; otherwise it
 * shows a full-screen confirmation popup whose download button goes on to the same action.
 * onPreMovieClicked tries the deep link first and falls back to handleClickLink with ad_url.
 * handleClickLink opens WebViewActivity for interact_type 0, and otherwise launches the installed
 * app or passes a DownloadInfo2 to DownloadManager. The getters and getSkipTime expose ad fields
 * for playback.
 */
package com.galtedor.adsdk.premovie;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtedor.adsdk.R;
import com.galtedor.adsdk.WebViewActivity;
import com.galtedor.adsdk.base.BaseAdData;
import com.galtedor.adsdk.base.DownloadInfo2;
import com.galtedor.adsdk.base.UrlUtils;
import com.galtedor.adsdk.comm.IntentUtils;
import com.galtedor.adsdk.download.DownloadManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插入视频广告
 */
public class PreMovieAdData extends BaseAdData {
    public static final String TAG = "PreMovieAdData";
    /**
     * These are public playback flags that other classes read and write; nothing in this class
     * changes them.
     */
    public boolean mIsVideoStarted = false;
    public boolean mIsVideoEnd = false;
    private static final String APK_SUFFIX = ".apk";
    private Context mContext;

    public PreMovieAdData(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Chooses between an in-app web page and an app launch-or-download, based on interact_type,
     * for the given link.
     */
    private void handleClickLink(String link) {
        if (interact_type == 0) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("click_url", link);
            // NEW_TASK lets the activity start from a non-Activity context such as the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return;
        }
        // When the link has an fsname query parameter, it names the download file, and its part
        // before the first underscore can stand in for the package name.
        Uri uri = Uri.parse(link);
        String fsName = uri.getQueryParameter("fsname");

        String fileName = UrlUtils.guessFileNameFromUrl(link);
        String pkgName = package_name;
        String iconUrl = icon_url;
        String title = this.title;
        // The package name comes from the ad field first and otherwise from fsname; for example,
        // fsname "com.foo_v2.apk" gives "com.foo".
        if (TextUtils.isEmpty(pkgName)) {
            if (!TextUtils.isEmpty(fsName)) {
                pkgName = fsName.split("_")[0];
            } else {
                pkgName = null;
            }
        }
        // The file name falls back in this order: fsname, then the package name plus .apk, then
        // the name guessed from the URL, then "dl.apk". For example, with no fsname and package
        // com.foo it becomes com.foo.apk.
        if (TextUtils.isEmpty(fsName)) {
            if (!TextUtils.isEmpty(pkgName)) {
                fsName = pkgName + APK_SUFFIX;
            } else if (!TextUtils.isEmpty(fileName)) {
                fsName = fileName;
            } else {
                fsName = null;
            }
        }

        if (TextUtils.isEmpty(fsName)) {
            fsName = "dl.apk";
        }

        // This forces the .apk extension, so a URL-derived name "setup" becomes "setup.apk", while
        // "com.foo.apk" is left as it is.
        if (!fsName.endsWith(APK_SUFFIX)) {
            fsName = fsName + APK_SUFFIX;
        }
        String logMessage = "fsname:" + pkgName + ",fileName = " + fsName;
        DownloadInfo2 info = (new DownloadInfo2.DownloadInfoBuilder())
                .setFileName(fsName)
                .setIconUrl(iconUrl)
                .setDownloadLink(link)
                .setTitle(title)
                .build();

        // An installed package is launched instead of being downloaded again; if it has no launch
        // intent, the click does nothing.
        if (!TextUtils.isEmpty(pkgName) && IntentUtils.isAppInstalled(mContext, pkgName)) {
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                mContext.startActivity(intent);
            }
        } else {
            DownloadManager.getInstance().startDownload(mContext, info);
        }
    }

    /**
     * 判断deeplink是否可以跳转或应用是否已安装
     */
    private boolean isDirectGo() {
        // A deep link counts only if some activity resolves it under MATCH_DEFAULT_ONLY. Any error
        // while parsing or querying is logged and falls through to the package check.
        if (!TextUtils.isEmpty(deep_link)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deep_link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> activities = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean resolved = activities.size() > 0;
                String logMessage = "isInstall: " + resolved;
                if (resolved) {
                    return true;
                }
            } catch (Throwable e) {
                Log.e(TAG, "e: " + e.toString());
            }
        }

        // An installed package_name also counts as direct, which matches the launch branch of
        // handleClickLink.
        if (!TextUtils.isEmpty(package_name) && IntentUtils.isAppInstalled(mContext, package_name)) {
            return true;
        }
        return false;
    }

    /**
     * 广告点击
     */
    private void onPreMovieClicked() {
        // This uses the same resolution test as isDirectGo, but here a resolvable deep link is
        // actually started and the method returns.
        if (deep_link != null && deep_link.length() > 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deep_link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> activities = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean resolved = activities.size() > 0;
                String logMessage = "isInstall: " + resolved;
                if (resolved) {
                    mContext.startActivity(intent);
                    return;
                }
            } catch (Throwable e) {
                Log.e(TAG, "e: " + e.toString());
            }
        }
        // ad_url is used both when the deep link is missing and when it resolves to nothing or
        // throws.
        handleClickLink(ad_url);
    }

    /**
     * v anchors the popup at the bottom of its window. Ads that are not download-type, or that
     * have download_compliance 0, skip the popup and go straight to onPreMovieClicked.
     */
    public void clickToGo(View v) {


        //是点击下载的需要弹出下载二次确认框
        if (interact_type != 0 && download_compliance != 0) {
            // No confirmation is needed when the click will open something already on the device
            // rather than start a download.
            if (isDirectGo()) {
                onPreMovieClicked();
                return;
            }

            // The layout is inflated without a parent because the PopupWindow created below
            // becomes its container.
            LayoutInflater inflater = LayoutInflater.from(mContext.getApplicationContext());
            View view = inflater.inflate(R.layout.mh_popupwindow_privacy, null);

            TextView download_title_tv = (TextView) view.findViewById(R.id.mh_download_title_tv);
            download_title_tv.setText(title);

            TextView subInfo_tv = (TextView) view.findViewById(R.id.mh_download_subinfo_tv);
            // The subtitle joins the available parts with separators. For example, version 2.1,
            // package_size 52428800 and publisher P give "版本 2.1  ·  大小 50MB  ·  P". Integer
            // division rounds a size of 1.5 MB down to 1MB.
            String subInfo = "";
            if (app_version.length() > 0) {
                subInfo = "版本 " + app_version;
            }
            if (package_size > 0) {
                subInfo = subInfo + "  ·  大小 " + (package_size / 1024 / 1024) + "MB";
            }
            if (publisher.length() > 0) {
                subInfo = subInfo + "  ·  " + publisher;
            }
            subInfo_tv.setText(subInfo);

            RelativeLayout privacy_rl = (RelativeLayout) view.findViewById(R.id.mh_privacy_rl);

            RelativeLayout privacy_wv_rl = (RelativeLayout) view.findViewById(R.id.mh_privacy_wv_rl);
            ImageView privacy_wv_iv = (ImageView) view.findViewById(R.id.mh_privacy_wv_back_iv);
            WebView privacy_wv = (WebView) view.findViewById(R.id.mh_privacy_wv);
            // Tapping the privacy row shows the WebView panel inside the popup, and when
            // privacy_url is non-empty it sets up and loads the page on every tap.
            privacy_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    privacy_wv_rl.setVisibility(View.VISIBLE);
                    if (privacy_url.length() > 0) {
                        /** 以下代码用于将webView调整为可以正常使用的模式 */
                        privacy_wv.getSettings().setJavaScriptEnabled(true);
                        privacy_wv.getSettings().setBuiltInZoomControls(false);
                        privacy_wv.getSettings().setUseWideViewPort(true); //将图片调整到适合WebView的大小
                        privacy_wv.getSettings().setAllowFileAccess(false); // 禁止访问file文件夹下内容
                        privacy_wv.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
                        privacy_wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        privacy_wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        privacy_wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        privacy_wv.getSettings().setDefaultTextEncodingName("utf-8");
                        privacy_wv.getSettings().setDomStorageEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            privacy_wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        }
                        // The three named JavaScript interfaces are removed only on API 11 to 16;
                        // any failure is printed and ignored.
                        if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT < 17) {
                            try {
                                privacy_wv.removeJavascriptInterface("searchBoxJavaBridge_");
                                privacy_wv.removeJavascriptInterface("accessibility");
                                privacy_wv.removeJavascriptInterface("accessibilityTraversal");
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        privacy_wv.getSettings().setTextZoom(100);
                        privacy_wv.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onPageFinished(WebView view, String url) {
                            }

                            /**
                             * 此方法为了防止将其他手机app的schame加载在webView中而引起空白问题 返回true是不加载，返回false是加载
                             */
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Only http and https links navigate inside the WebView. Any other
                                // scheme returns true, so it is not loaded and the page stays in
                                // place.
                                if (url.startsWith("http:") || url.startsWith("https:")) {
                                    return false;
                                }
                                // 不加载处理
                                return true;
                            }

                        });
                        Map<String, String> headers = new HashMap<>();
                        headers.put("X-Requested-With", "");
                        privacy_wv.loadUrl(privacy_url, headers);
                        SensorsDataAutoTrackHelper.loadUrl2(privacy_wv, privacy_url, headers);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The back icon hides only the WebView panel; the popup stays open.
            privacy_wv_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    privacy_wv_rl.setVisibility(View.GONE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            TextView permission_tv = (TextView) view.findViewById(R.id.mh_permission_tv);
            // Literal backslash-n sequences in the permission text become real line breaks.
            permission_tv.setText(permission.replace("\\n", "\n"));
            ScrollView permission_sv = (ScrollView) view.findViewById(R.id.mh_permission_sv);
            RelativeLayout permission_rl = (RelativeLayout) view.findViewById(R.id.mh_permission_rl);
            // Each tap toggles the permission list between VISIBLE and GONE.
            permission_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    //权限
                    permission_sv.setVisibility(permission_sv.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // The popup fills the screen and is anchored at the bottom of v's window, so its root
            // view acts as a backdrop around the dialog panel.
            PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//新建一个PopupWindow
            // A background drawable lets outside touches dismiss the popup on older Android
            // versions, where setOutsideTouchable has no effect without one.
            window.setBackgroundDrawable(new BitmapDrawable());
            window.setOutsideTouchable(true);
            window.setTouchable(true);//设置PopupWindow可触摸
            window.showAtLocation(v, Gravity.BOTTOM, 0, 0);//PopupWindow的显示及位置


            // Tapping the root view, the area around the dialog panel, dismisses the popup.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (null != window) {
                        window.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Giving the panel a click listener makes it consume taps inside it, so they do not
            // reach the root view's dismiss listener.
            view.findViewById(R.id.mh_download_privacy_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            Button download_btn = (Button) view.findViewById(R.id.mh_download_bt);
            // The download button runs the same click action as the direct path, then closes the
            // popup.
            download_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onPreMovieClicked();
                    if (null != window) {
                        window.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            ImageView close_iv = (ImageView) view.findViewById(R.id.mh_download_info_close_iv);
            // The close icon only dismisses the popup; no click action runs.
            close_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (null != window) {
                        window.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            //非下载广告或不需弹窗的下载广告需要直接回调点击事件
            onPreMovieClicked();
        }

    }


    //视频可跳过时间为时长的四分之一
    public int getSkipTime() {
        // This uses integer division, so a duration of 30 gives 7, and any duration under 4 gives
        // 0.
        return duration / 4;
    }

    //获取广告标题
    public String getTitle() {
        return title;
    }

    //获取广告描述
    public String getDesc() {
        return description;
    }

    //获取广告icon
    public String getIconUrl() {
        return icon_url;
    }



    /**
     * 获取下载类广告下载类型
     */
    public int getInteractType() {
        return interact_type;
    }


}
