/*
 * Holds the slide configuration as a process-wide singleton. The constructor parses the bundled
 * asset file, and later server content passed to onConfigReceived or updateConfig replaces the
 * banner URL and slide groups and notifies the registered SlideChangeListener. It also derives a
 * PDF plugin update flag from the plugin row of the slides and stores it in SPHelper. It decides
 * when to fetch the experience ranking from a stored value and date, and it refreshes account
 * info. Slides are read and replaced under the instance lock and only on the main thread.
 */
package com.torbedor.iReader.Slide;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.UserInfoLoadListener;
import com.torbedor.iReader.account.UserInfoLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.point.PointManager;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideManager {

    public static final String CONFIG_FILE_NAME = "slide_config.xml";
    private static SlideManager instance;
    private String bannerUrl;
    /**
     * Replaced as a whole by loadConfig, update and setSlides. It stays null until a parse
     * succeeds, and findPluginRow treats null as having no groups.
     */
    private ArrayList<SlideGroup> slides;
    /**
     * Kept only in memory, unlike the PDF update flag, which is stored in SPHelper under
     * PDF_UPDATE_KEY and survives restarts.
     */
    private boolean forceUpdate = false;
    /**
     * 体验会员排名
     */
    public static final String EXPERIENCE_RANKING_KEY = "experience_ranking";
    private static final String PDF_UPDATE_KEY = "pdf_update";

    public static SlideManager getInstance() {
        if (instance == null) {
            synchronized (SlideManager.class) {
                // Checked again under the lock, so two first callers get the same instance.
                if (instance == null) {
                    instance = new SlideManager();
                }
            }
        }
        return instance;
    }

    /**
     * Building the singleton parses the asset config, so the first getInstance call does file work
     * on the calling thread.
     */
    private SlideManager() {
        loadConfig();
    }

    private void loadConfig() {
        InputStream in = null;
        try {
            SlideParser parser = new SlideParser();
            in = APP.getAppContext().getAssets().open(CONFIG_FILE_NAME);
            // The asset is parsed with true and server content with false. The fields are replaced
            // only when onParser returns true.
            if (parser.onParser(in, true)) {
                bannerUrl = parser.getBannerURL();
                slides = parser.getArrayList();
                bannerUrl = parser.getBannerURL();
            }
            // These run only when opening and parsing the asset did not throw. An exception skips
            // both and leaves the preload records unloaded.
            PointManager.getInstance().init();
            PreloadRecordCache.getInstance().load();
        } catch (Exception e) {
            if (in == null) {
                try {
                    in = APP.getAppContext().getAssets().open(CONFIG_FILE_NAME);
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            FILE.close(in);
        }
    }

    /**
     * 判断是否需要更新体验会员排名
     */
    private void checkExperienceRanking(String rank) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(rank);
            // Missing fields default to hour "0" and an empty URL, and fetchRanking ignores an
            // empty URL.
            String time = jsonObject.optString("time", "0");
            String url = jsonObject.optString("url", "");
            String userName = Account.getInstance().getUserName();
            // Stored per user name. fetchRanking writes it as the ranking, a dot, and the date
            // from DATE.getDateYMD().
            String exprienceRanking = SPHelper.getInstance().getString(EXPERIENCE_RANKING_KEY + "_" + userName, "");
            if (StringUtil.isNullOrEmpty(exprienceRanking)) {//无保存则更新
                fetchRanking(url);
            } else if (exprienceRanking.contains(".")) {//有保存则对比日期和小时
                // Index 1 is the date part written by fetchRanking. A saved value without a dot
                // leads to no fetch.
                String[] exprienceRankings = exprienceRanking.split("\\.");
                String date = exprienceRankings[1];
                if (DATE.compareYMD(DATE.getDateYMD(), date) != 0) {//日期不同
                    fetchRanking(url);
                } else {//同一天，小时是否大于配置时间
                    // Example: configured time "10" and current hour 14 fetch again, while at hour
                    // 9 or 10 the stored ranking is kept. Numbers that fail to decode throw and
                    // are caught below, so nothing is fetched.
                    int h = Integer.decode(DATE.getDateH());
                    int serverH = Integer.decode(time);
                    if (h > serverH) {
                        fetchRanking(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so a server update cannot interleave with getSlides, setSlides or
     * findPluginRow. Any exception leaves the previous banner URL and slides in place.
     */
    private synchronized void update(String content) {
        InputStream in = null;
        try {
            if (!StringUtil.isNullOrEmpty(content)) {
                // 内容为OK时不更新
                if (!content.equalsIgnoreCase("ok")) {
                    in = new ByteArrayInputStream(content.getBytes("UTF-8"));
                    SlideParser parser = new SlideParser();
                    if (parser.onParser(in, false)) {
                        bannerUrl = parser.getBannerURL();
                        slides = parser.getArrayList();
                        // The listener is told only after a successful parse, and it gets the
                        // parser's list.
                        if (listener != null) {
                            ArrayList<SlideGroup> slideGroups = parser.getArrayList();
                            listener.onSlidesUpdate(slideGroups);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            FILE.close(in);
        }
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    /**
     * Off the main thread this returns null instead of the slides, so background callers must
     * handle null.
     */
    public synchronized ArrayList<SlideGroup> getSlides() {
        if (UtilTools.isInMainThread()) {
            return slides;
        } else {
            return null;
        }
    }

    /**
     * Looks in the plugin row for the child named pluginwebdiff_pdf, ignoring case, and stores
     * whether its version is newer than the stored pdf_new_plug_version, which defaults to 0.
     * Example: stored 1.2 and row version "1.5" set the flag true, while "1.2" sets it false. A
     * non-numeric version throws and is caught. That case, a missing row and a missing child all
     * leave the flag unchanged.
     */
    public void checkPdfPlugin() {
        try {
            SlideManager slideManager = SlideManager.getInstance();
            SlideRow slideRow = slideManager.findPluginRow();
            if (null == slideRow) {
                return;
            }

            ArrayList<SlideRowChildren> mSlideRowChildrenList = slideRow.mArrayList;
            if (null == mSlideRowChildrenList) {
                return;
            }

            Iterator<SlideRowChildren> iterator = mSlideRowChildrenList.iterator();
            while (iterator.hasNext()) {
                SlideRowChildren slideRowChildren = iterator.next();
                if ("pluginwebdiff_pdf".equalsIgnoreCase(slideRowChildren.mName)) {// check is update
                    float plugVersion = SPHelperTemp.getInstance().getFloat("pdf_new_plug_version", 0.0f); // 对比插件版本
                    float rowVersion = Float.parseFloat(slideRowChildren.mVersion);
                    if (rowVersion > plugVersion) {
                        slideManager.setPdfUpdate(true);
                    } else {
                        slideManager.setPdfUpdate(false);
                    }
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose isPlugin() is true, scanning groups in order and then the rows
     * of each group. It returns null when there is none or slides is null, and it skips null
     * groups.
     */
    public synchronized SlideRow findPluginRow() {
        // find plugin
        int groupSize = slides == null ? 0 : slides.size();
        for (int i = 0; i < groupSize; i++) {
            SlideGroup group = slides.get(i);
            int rowSize = group == null ? 0 : group.rows.size();
            for (int j = 0; j < rowSize; j++) {
                SlideRow row = group.rows.get(j);
                if (row.isPlugin()) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The plugin row (see {@link #findPluginRow()}). */
    public SlideRow getSlideRow() {
        return findPluginRow();
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isPdfUpdate() {
        return SPHelper.getInstance().getBoolean(PDF_UPDATE_KEY, false);
    }

    /** The PDF plugin has a newer version to install: callers ask before opening a PDF. */
    public boolean isPdfUpdateRequired() {
        return isPdfUpdate();
    }

    /**
     * This and the neighbouring alias methods all read the persisted flag that checkPdfPlugin sets
     * through setPdfUpdate.
     */
    public boolean needUpdate() {
        return isPdfUpdate();
    }

    public boolean needsUpdateConfirm() {
        return isPdfUpdate();
    }

    public boolean needShowUpdateDialog() {
        return isPdfUpdate();
    }

    public boolean isEnabled() {
        return isPdfUpdate();
    }

    /**
     * Reads the in-memory forceUpdate, not the persisted PDF flag.
     */
    public boolean isForceDownload() {
        return isForceUpdate();
    }

    public SlideRow getPluginRow() {
        return findPluginRow();
    }

    /** After a plugin install: compares the installed PDF plugin version with the config again. */
    public void refresh() {
        checkPdfPlugin();
    }

    /** The web page says the account changed: its info is fetched again. */
    public void notifyStatusChanged() {
        refreshAccount();
    }

    public void updateConfig(String data) {
        onConfigReceived(data);
    }

    /**
     * 处理下发的配置
     */
    public void onConfigReceived(String data) {
        // Empty content stops here, and update also skips content equal to "ok" in any letter
        // case.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        update(data);
    }

    /**
     * 对比是否需要更新体验会员排名
     */
    public void checkRanking(String rank) {
        if (StringUtil.isNullOrEmpty(rank)) {
            return;
        }
        checkExperienceRanking(rank);
    }

    /**
     * Fetches asynchronously. On event code 5 the response's rankingTW number, or 0 when absent,
     * is saved with today's date for the current user and passed to the listener as text. Other
     * event codes are ignored, and a JSON error leaves the stored value as it was.
     */
    public void fetchRanking(String rankingUrl) {
        if (StringUtil.isNullOrEmpty(rankingUrl)) {
            return;
        }
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int code, Object object) {
                switch (code) {
                    case 5:
                        String data = (String) object;
                        if (StringUtil.isNullOrEmpty(data)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject2 = new JSONObject(data);
                            long rankingTwInterface = jsonObject2.optLong("rankingTW");
                            String userName = Account.getInstance().getUserName();
                            // Example: ranking 37 is stored as "37." followed by the date string,
                            // which checkExperienceRanking later splits on the dot.
                            SPHelper.getInstance().setString(EXPERIENCE_RANKING_KEY + "_" + userName, rankingTwInterface + "." + DATE.getDateYMD());
                            if (listener != null) {
                                listener.onRankingUpdate(rankingTwInterface + "");//获取到数据才通知更新
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        String url = URL.appendURLParamNoSign(rankingUrl);
        httpChannel.getUrlString(url);
    }

    public synchronized void setSlides(ArrayList<SlideGroup> slides) {
        // Calls from other threads are ignored, in line with getSlides.
        if (UtilTools.isInMainThread()) {
            this.slides = slides;
        }
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setPdfUpdate(boolean pdfUpdate) {
        SPHelper.getInstance().setBoolean(PDF_UPDATE_KEY, pdfUpdate);
    }

    private SlideChangeListener listener;

    /**
     * Only one listener is kept. A new one replaces the previous one, and null stops
     * notifications.
     */
    public synchronized void setListener(SlideChangeListener listener) {
        this.listener = listener;
    }

    private AtomicBoolean ready = new AtomicBoolean(true);

    /**
     * 实时刷新账户信息
     */
    public void refreshAccount() {
        // Runs only for a valid user for whom isKenAvailable is true; otherwise nothing is
        // requested.
        if (Account.getInstance().isUserValid() && Account.getInstance().isKenAvailable()) {
            UserInfoLoader loader = new UserInfoLoader();
            loader.setListener(new UserInfoLoadListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onResult(boolean result, Bundle info) {
                    try {
                        if (!result) {
                            int err_no = info.getInt("errno", -1);
                            // Error number 6 in a failed result clears the login state. Other
                            // failures, and info without errno (read as -1), change nothing.
                            if (err_no == 6) {
                                Account.getInstance().clearLoginState();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            loader.requestK12UserInfo();
        }
    }
}
