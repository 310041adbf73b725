package com.torbedor.iReader.read.TtsNew.utils;

import android.util.SparseArray;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSSelectBean;

import java.util.ArrayList;
import java.util.List;

/** Choice lists of the listen player (speeds, sleep timers) and the speed conversions. */
public final class DataUtils {

    /** Timer choices: off, end of chapter, then 15 / 30 / 60 / 90 minutes (values in ms). */
    public static final List<TTSSelectBean> TIMINGS = new ArrayList<>();

    /**
     * Built once and reused. The same bean objects keep their selected flags until
     * releaseSpeedResource.
     */
    private static List<TTSSelectBean> sSpeeds;

    static {
        initTimings();
    }

    private DataUtils() {
    }

    private static void initTimings() {
        TIMINGS.clear();
        // -1 and -2 are markers for "off" and "end of chapter", not durations.
        TIMINGS.add(new TTSSelectBean("不开启", -1));
        TIMINGS.add(new TTSSelectBean("播完当前章", -2));
        // Values are in milliseconds as an int. The largest, 90 minutes, is 5,400,000, which fits.
        TIMINGS.add(new TTSSelectBean("15分钟", 15 * 60 * 1000));
        TIMINGS.add(new TTSSelectBean("30分钟", 30 * 60 * 1000));
        TIMINGS.add(new TTSSelectBean("60分钟", 60 * 60 * 1000));
        TIMINGS.add(new TTSSelectBean("90分钟", 90 * 60 * 1000));
    }

    /** Speed choices from {@link UtilTools#getTTSMapSpeedRealToShow()}: label, engine speed. */
    public static synchronized List<TTSSelectBean> getTTSSpeedSelections() {
        if (sSpeeds == null) {
            sSpeeds = new ArrayList<>();
            SparseArray<String> map = UtilTools.getTTSMapSpeedRealToShow();
            for (int i = 0; i < map.size(); i++) {
                // SparseArray keeps its keys sorted, so the choices run from the lowest engine
                // speed to the highest.
                sSpeeds.add(new TTSSelectBean(map.valueAt(i), map.keyAt(i)));
            }
        }
        return sSpeeds;
    }

    /** Keeps the audio-book speed in step with a chosen TTS speed (engine 50 = 1.0x). */
    public static void changeVoiceSpeedByTTSSpeed(TTSSelectBean bean) {
        if (bean == null || bean.duration <= 0) {
            return;
        }
        // Engine speed divided by 50 gives the factor. For example, 75 becomes 1.5x.
        float factor = bean.duration / 50f;
        SPHelper.getInstance().seFloat("key_voice_speed", factor);
    }

    /** Keeps the TTS speed in step with a chosen audio-book speed factor (1.0x = engine 50). */
    public static void changeTTSSpeedByVoiceSpeed(float factor) {
        if (factor <= 0) {
            return;
        }
        SparseArray<String> map = UtilTools.getTTSMapSpeedRealToShow();
        // Picks the nearest engine speed, and on a tie the lower key wins. For example, 1.25x
        // gives 63. If the map is empty, the speed stays at 50.
        int wanted = Math.round(factor * 50);
        int best = 50;
        int bestDiff = Integer.MAX_VALUE;
        for (int i = 0; i < map.size(); i++) {
            int diff = Math.abs(map.keyAt(i) - wanted);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = map.keyAt(i);
            }
        }
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(best);
    }

    public static synchronized void releaseSpeedResource() {
        if (sSpeeds != null) {
            for (TTSSelectBean b : sSpeeds) {
                b.selected = false;
            }
        }
    }

    public static void releaseTimingResource() {
        for (TTSSelectBean b : TIMINGS) {
            b.selected = false;
        }
        // An out-of-range saved timer index is reset to 0, the "off" choice.
        if (PluginRely.getTimeSelectIndex() < 0 || PluginRely.getTimeSelectIndex() >= TIMINGS.size()) {
            PluginRely.setTimeSelectIndex(0);
        }
    }
}
