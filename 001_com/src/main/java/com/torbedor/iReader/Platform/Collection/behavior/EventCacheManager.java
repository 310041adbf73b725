/*
 * Keeps one event channel for the EventNames.readingPartyPlay topic. The constructor resolves a
 * cache directory, creates it, and builds an EventConfig and an EventQueue, which it registers
 * with BEvent. Events leave this class in three ways: enqueue adds them to that queue, reportEvent
 * posts a single event at once, and uploadCache reads the cached log file and posts its lines as
 * one bracketed batch. logDir, config and sender are shared by every method and set only during
 * construction. If both cache lookups throw, the constructor returns early and all three stay
 * null.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventQueue;
import com.torbedor.iReader.Platform.Collection.behavior.repair.KafkaBehaviorEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RealTimeEventUploader;
import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportUploadListener;
import com.torbedor.iReader.Platform.Collection.behavior.repair.UploadSettings;
import com.torbedor.iReader.Platform.Collection.behavior.repair.XorInputStream;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import app.event.EventNames;

public class EventCacheManager {

    private String logDir;
    private EventConfig config;
    private EventQueue sender;

    public EventCacheManager() {
        try {
            // A null external cache dir, like a thrown error, falls back to the internal cache dir.
            File cacheDir = BEvent.getAppContext().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = BEvent.getAppContext().getCacheDir();
            }
            // The path is the cache File's string form plus a separator and a hidden subdirectory
            // name, so the directory sits inside whichever cache dir was chosen.
            logDir = cacheDir + File.separator + ".mob_analysis_uc_event";
        }  catch (Throwable e) {
            LOG.e("getExternalCacheDir fail", e);
            try {
                logDir = BEvent.getAppContext().getCacheDir() + File.separator + ".mob_analysis_uc_event";
            } catch (Exception ee) {
                LOG.e("getCacheDir fail", e);
                return;
            }
        }
        // The directory must exist before setupConfig hands logDir to EventConfig as its log path.
        FILE.createDir(logDir);
        setupConfig();
    }

    private void setupConfig() {
        // Only the topic, scene, log path and listener set here tell this channel apart from
        // others registered with BEvent.
        config = new EventConfig.Builder()
                .setLogPath(logDir)
                .setCacheSize(0)
                .setDelayTime(0L)
                .setScene(4)
                .setTopic(EventNames.readingPartyPlay)
                .setUploadListener(new ReportUploadListener() {
                    @Override
                    public boolean onSuccess() {
                       // Deleting the directory removes the cache file that readCacheFile looks
                       // for, so a later uploadCache finds no file, builds "[]" and posts nothing.
                       FILE.deleteDirectory(new File(logDir));
                       return true;
                    }

                    @Override
                    public boolean onFail() {
                        return false;
                    }
                })
                .build();
        sender = new EventQueue(config);
        FILE.createDir(logDir);
        // Registering the config with its queue lets BEvent drive uploads for this channel, for
        // example through triggerUpload.
        BEvent.addEventQueue(config, sender);
    }

    /**
     * 读取缓存文件，各行以逗号拼接
     */
    private String readCacheFile() {
        // The file lives directly under the configured log path, which is logDir.
        String filePath = config.getLogPath() + File.separator +"mob_analysis.sjbd";
        String content = "";
        StringBuilder s = new StringBuilder();
        File file = new File(filePath);
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            InputStreamReader inputStreamReader = null;
            XorInputStream xorInputStream = null;
            BufferedReader bufferedReader = null;
            try {
                fileInputStream = new FileInputStream(file);
                // UploadSettings.PLAIN_TEXT_LOG decides whether bytes are read raw or first passed
                // through XorInputStream.
                if (UploadSettings.PLAIN_TEXT_LOG) {
                    inputStreamReader = new InputStreamReader(fileInputStream);
                } else {
                    xorInputStream = new XorInputStream(fileInputStream);
                    inputStreamReader = new InputStreamReader(xorInputStream);
                }
                bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    s.append(line).append(",");
                }
                // content is set only after the loop ends, so an IOException part way through
                // discards the lines already read and leaves content as "".
                content = s.toString();
            } catch (FileNotFoundException e) {
                LOG.E("UserCenter", "readCacheFile::: 找不到指定文件");
            } catch (IOException e) {
                LOG.E("UserCenter", "readCacheFile::: 读取文件失败");
            } finally {
                try {
                    // The streams are closed from outermost to innermost, and each one is checked
                    // for null because an exception may stop the chain from being fully built.
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (xorInputStream != null) {
                        xorInputStream.close();
                    }
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    LOG.E("UserCenter", "readCacheFile::: 关闭IO流时IOException");
                }
            }
        }
        // Only the trailing comma is trimmed. For example, the lines {a} and {b} become "{a},{b},"
        // and then "{a},{b}". A file holding one empty line gives "," and then "".
        if(!TextUtils.isEmpty(content)){
            return content.substring(0,content.lastIndexOf(","));
        }else{
            return content;
        }
    }




    /**
     * 实时上传缓存数据
     */
    public void uploadCache() {
        // An empty or missing cache yields "[]", and that batch is skipped instead of being
        // posted.
        StringBuilder s = new StringBuilder();
        s.append("[");
        s.append(readCacheFile());
        s.append("]");
        if (!"[]".equals(s.toString())) {
            BEvent.post(new RealTimeEventUploader(s.toString(), config));
        }
    }

    public void enqueue(KafkaBehaviorEvent e) {
        // The event goes to the queue built in setupConfig; sender is null if construction
        // returned early.
        sender.addEvent(e);
    }

    public EventConfig getConfig() {
        return config;
    }


    /**
     * 实时上传日志事件
     *
     * @param data       用户数据
     */
    public void reportEvent(Map<String, String> data) {
        // This event is not added to the sender queue; it is posted straight away as its own
        // upload, using the same config.
        KafkaBehaviorEvent e = new KafkaBehaviorEvent(EventNames.readingPartyPlay, data);
        BEvent.post(new RealTimeEventUploader(e, config));
    }

    /**
     * 触发上传
     */
    public void triggerUpload() {
       // This asks BEvent to start its upload timer for this config with a delay of 0L.
       BEvent.trigUploadTimer(0L, 1,config);
    }
}
