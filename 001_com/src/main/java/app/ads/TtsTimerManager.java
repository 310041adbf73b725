/*
 * Tracks the listening time left for text-to-speech playback and spends it with a one-second
 * CountDownTimer. Time lives in four pools: a long-lived VIP balance and a long-lived gifted
 * balance, each held in a field and a preference, plus per-day VIP and gifted entries held in
 * lists. The per-day entries are mirrored to a date + "_" + millis preference string, so only
 * today's value is restored. Each tick deducts the elapsed time from today's VIP entries or else
 * the VIP balance, and also from the gifted pools, then persists the result and broadcasts tick or
 * panel updates. Counting is suppressed whenever free unlock or a playable last book makes it
 * unnecessary.
 */
package app.ads;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.torbedor.iReader.DB.PrefsStore;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import app.privilege.TtsFreeDurationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TtsTimerManager {

    private static final String soundVipTag="sound_vip";
    private CountDownTimer countDownTimer;
    private boolean paused;
    /**
     * Long-lived VIP balance in milliseconds, mirrored to "tts_vip_time_remain" and reloaded from
     * that preference whenever it is zero or below.
     */
    private long vipTimeRemain=0L;
    /**
     * Long-lived gifted balance in milliseconds, mirrored to "sp_key_give_tts_duration_reamain"
     * and reloaded the same lazy way.
     */
    private long giveTimeRemain=0L;
    /**
     * Per-day entries, oldest first: consumption drains from the front, while today's entry is the
     * one merged into and persisted.
     */
    private final List<DailyEntry> vipDailyEntries = new ArrayList<>();
    private final List<DailyEntry> giveDailyEntries = new ArrayList<>();
    /**
     * Starts at -1, so the first 0 or 1 passed to onPlayStateChanged counts as a change.
     */
    private int playState =-1;
    /**
     * Set once the time-over report has been sent, so onTick reports it only once.
     */
    private boolean notified;

    public int getPlayState() {
        return playState;
    }

    /**
     * Remaining time stamped with the day of creation, using server time when available or phone
     * time; entries from other days are ignored by the today lookups and dropped by the expiry
     * pruning.
     */
    private class DailyEntry {
        String date;
        long remainMillis;

        public DailyEntry(long remainMillis) {
            this.date = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
            this.remainMillis = remainMillis;
        }
    }

    /**
     * Parses the string written by saveGiveTimeToday, taking the last "_" segment as millis; e.g.
     * today's date followed by "_30000" gives 30000. It returns 0 when the string is empty, has no
     * underscore, is dated another day or fails to parse.
     */
    private long readGiveTimeToday() {
        String value=SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_reamain_temp","");
        if(!TextUtils.isEmpty(value)) {
            if(!value.contains("_")){
                return 0L;
            }
            String[] split = value.split("_");
            long time=0L;
            if(split.length<=0){
                return 0L;
            }
            try {
                if(DATE.isSameDate(split[0])){
                    time =(Long.parseLong(split[split.length-1]));
                }else {
                    return 0L;
                }
            }catch (Exception e){
                e.printStackTrace();
                return 0L;
            }
            return time;
        }else {
            return 0L;
        }
    }

    /**
     * Same parsing as readGiveTimeToday, applied to the VIP daily preference.
     */
    private long readVipTimeToday() {
        String value=SPHelperTemp.getInstance().getString("tts_vip_temp_time","");
        if(!TextUtils.isEmpty(value)) {
            if(!value.contains("_")){
                return 0L;
            }
            String[] split = value.split("_");
            long time=0L;
            if(split.length<=0){
                return 0L;
            }
            try {
                if(DATE.isSameDate(split[0])){
                    time =(Long.parseLong(split[split.length-1]));
                }else {
                    return 0L;
                }
            }catch (Exception e){
                e.printStackTrace();
                return 0L;
            }
            return time;
        }else {
            return 0L;
        }
    }

    /**
     * True only for last-task type 2 with a known last book (id not -1) whose chapter exists and
     * is purchased.
     */
    private boolean canPlayLastBook(int lastTaskFloatIconType) {
        if (2 == lastTaskFloatIconType) {
            int  lastBookId = AudioRecoverUtils.getLastTingBookId();
            if (lastBookId != -1) {
                ChapterBean chapter = VoicePlayer.getInstance().getChapterForBook(lastBookId);
                return chapter == null ? false : VoicePlayer.getInstance().isChapterPurchased(chapter);
            }
        }
        return false;
    }

    /**
     * True for last-task type 2 when a last book is known and its play state is anything but 3.
     */
    private boolean isLastBookAvailable(int lastTaskFloatIconType) {
        if (2 == lastTaskFloatIconType) {
            int  lastBookId = AudioRecoverUtils.getLastTingBookId();
            if (lastBookId != -1) {
                return 3 != VoicePlayer.getInstance().getPlayStateForBook(lastBookId);
            }
        }
        return false;
    }

    /**
     * Type 2 never counts as unavailable; every other type does when TTS is not ready or is
     * paused.
     */
    private boolean isTtsUnavailable(int lastTaskFloatIconType) {
        if (2 == lastTaskFloatIconType) {
            return false;
        }
        return !TTSEntryUtils.isTTSReady() || TTSEntryUtils.isTTSPause();
    }

    private boolean isVipFree() {
        return TtsFreeDurationManager.getInstance().isUnlockAvailable(false);
    }

    /**
     * The parameter is the elapsed millis. Today's gifted entries absorb it whenever any remain;
     * the long-lived gifted balance is charged only when they are empty.
     */
    private void consumeTime(long tick) {
        long duration=sumGiveEntries();
        if (duration > 0) {
            long consume = tick;
            consumeGiveEntries(consume);
            // Today's leftover is re-saved after draining; a value of 0 clears the stored string.
            consume = Math.max(getGiveTodayTime(), 0);
            saveGiveTimeToday(consume);
        } else if (giveTimeRemain > 0) {
            giveTimeRemain -= tick;
            // Remainders under one second are zeroed, so a sub-tick leftover does not keep gifted
            // time alive.
            if (giveTimeRemain < 1000) {
                giveTimeRemain = 0;
            }
            SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_reamain", Math.max(giveTimeRemain, 0));
        }
    }

    /**
     * Drains entries front to back. Null or non-positive entries are removed, an entry no larger
     * than the amount left is removed whole, and the first larger one is reduced. E.g. [20000,
     * 50000] less 30000 leaves [40000].
     */
    private synchronized void consumeGiveEntries(long consume) {
        if (Util.isEmpty(giveDailyEntries)) {
            return;
        }
        long remaining = consume;
        Iterator<DailyEntry> iter = giveDailyEntries.iterator();
        while (iter.hasNext()) {
            DailyEntry e = iter.next();
            if (e == null || e.remainMillis <= 0) {
                iter.remove();
                continue;
            }
            if (remaining < e.remainMillis) {
                e.remainMillis -= remaining;
                break;
            } else {
                remaining -= e.remainMillis;
                iter.remove();
            }
        }
    }

    /**
     * Same front-to-back draining as consumeGiveEntries, applied to the VIP entries.
     */
    private synchronized void consumeVipEntries(long consume) {
        if (Util.isEmpty(vipDailyEntries)) {
            return;
        }
        long remaining = consume;
        Iterator<DailyEntry> iter = vipDailyEntries.iterator();
        while (iter.hasNext()) {
            DailyEntry e = iter.next();
            if (e == null || e.remainMillis <= 0) {
                iter.remove();
                continue;
            }
            if (remaining < e.remainMillis) {
                e.remainMillis -= remaining;
                break;
            } else {
                remaining -= e.remainMillis;
                iter.remove();
            }
        }
    }

    private void sendTimeFinishBroadcast() {
        Intent intent = new Intent();
        intent.setAction("voice_play_sound_time_on_finish");
        intent.putExtra("param_sound_time_tick_time", getVipTimeRemain());
        intent.putExtra("param_sound_timer_finish_show_status", canShowFinishStatus());
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * Here the finish-state flag simply means that no gifted time remains.
     */
    private void sendTickBroadcast(long tick) {
        Intent intent = new Intent();
        intent.setAction("voice_play_sound_time_on_tick");
        intent.putExtra("param_sound_time_tick_time", tick);
        intent.putExtra("param_sound_timer_finish_show_status", !hasGiveTime());
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * Zero or below clears the preference rather than storing a zero, so the next read yields 0.
     */
    private void saveGiveTimeToday(long second) {
        if(second<=0){
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_reamain_temp","");
            return;
        }
        SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_reamain_temp",DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime())+"_"+second);
    }

    private void saveVipTimeToday(long second) {
        if(second<=0){
            SPHelperTemp.getInstance().setString("tts_vip_temp_time","");
            return;
        }
        SPHelperTemp.getInstance().setString("tts_vip_temp_time",DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime())+"_"+second);
    }

    /**
     * The finish state shows only with no free unlock, no gifted time and no playable last book.
     */
    private boolean canShowFinishStatus() {
        return (isVipFree() || hasGiveTime() || hasPlayableLastTask()) ? false : true;
    }

    /**
     * Adds to today's entry when one exists and returns its new total; e.g. 60000 plus 30000
     * returns 90000. Otherwise it appends a new entry dated today and returns just the added
     * amount.
     */
    private synchronized long addGiveEntry(long millis) {
        if (!Util.isEmpty(giveDailyEntries)) {
            for (DailyEntry e : giveDailyEntries) {
                if (e != null && DATE.isSameDate(e.date)) {
                    e.remainMillis += millis;
                    return e.remainMillis;
                }
            }
        }
        giveDailyEntries.add(new DailyEntry(millis));
        return millis;
    }

    private synchronized long addVipEntry(long millis) {
        if (!Util.isEmpty(vipDailyEntries)) {
            for (DailyEntry e : vipDailyEntries) {
                if (e != null && DATE.isSameDate(e.date)) {
                    e.remainMillis += millis;
                    return e.remainMillis;
                }
            }
        }
        vipDailyEntries.add(new DailyEntry(millis));
        return millis;
    }

    private boolean hasPlayableLastTask(){
        int lastTaskFloatIconType=getLastTaskFloatType();

        return canPlayLastBook(lastTaskFloatIconType);
    }


    /**
     * Does nothing while any VIP time remains; otherwise it cancels the timer and broadcasts the
     * finish.
     */
    private void onTimerExpired() {
        if(getVipTimeRemain()!=0){
            return;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        sendTimeFinishBroadcast();
    }

    private int getLastTaskFloatType(){
        return PrefsStore.getInstance().getInt("SP_TING_LAST_TASK_FLOAT_TYPE", -1);
    }

    public long getGiveTime(){
        return computeGiveTime();
    }

    public long loadGiveTimeRemain() {
        if (giveTimeRemain <= 0) {
            giveTimeRemain = SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0L);
            if (giveTimeRemain < 0) {
                giveTimeRemain = 0;
                SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0L);
            }
        }
        return giveTimeRemain;
    }

    /**
     * Returns the VIP balance plus the VIP entries, e.g. 120000 + 60000 = 180000. When the
     * in-memory entries sum to zero, today's persisted value is re-added as an entry, which
     * rebuilds the list after a new instance is created; a value stored on another day yields 0.
     */
    public synchronized long getVipTimeRemain() {
        if (vipTimeRemain <= 0) {
            vipTimeRemain = SPHelperTemp.getInstance().getLong("tts_vip_time_remain", 0L);
            if (vipTimeRemain < 0) {
                vipTimeRemain = 0;
                SPHelperTemp.getInstance().setLong("tts_vip_time_remain", 0L);
            }
        }
        long vipTimeRemainReal = sumVipEntries();
        if (vipTimeRemainReal<=0) {
            vipTimeRemainReal = readVipTimeToday();
            if (vipTimeRemainReal < 0) {
                vipTimeRemainReal = 0;
                saveVipTimeToday(vipTimeRemainReal);
            } else if (vipTimeRemainReal > 0) {
                addVipEntry(vipTimeRemainReal);
            }
        }
        return vipTimeRemain + vipTimeRemainReal;
    }

    /**
     * 今日赠送时长
     */
    public long getGiveTodayTime() {
        // Returns only the first entry dated today, and 0 when none matches.
        if (Util.isEmpty(giveDailyEntries)) {
            return 0;
        }
        long sum = 0;
        for (DailyEntry e : giveDailyEntries) {
            if (e != null && DATE.isSameDate(e.date)) {
                return e.remainMillis;
            }
        }
        return sum;
    }

    /**
     * 今日VIP时长
     */
    public long getVipTodayTime() {
        // Returns only the first entry dated today, and 0 when none matches.
        if (Util.isEmpty(vipDailyEntries)) {
            return 0;
        }
        long sum = 0;
        for (DailyEntry e : vipDailyEntries) {
            if (e != null && DATE.isSameDate(e.date)) {
                return e.remainMillis;
            }
        }
        return sum;
    }

    /**
     * Totals every entry whatever its date, counting negative ones as zero; the timer and
     * consumeTime test this total.
     */
    public long sumGiveEntries() {
        if (Util.isEmpty(giveDailyEntries)) {
            return 0;
        }
        int sum = 0;
        for (DailyEntry e : giveDailyEntries) {
            if (e != null) {
                sum += Math.max(e.remainMillis, 0);
            }
        }
        return sum;
    }

    public long sumVipEntries() {
        if (Util.isEmpty(vipDailyEntries)) {
            return 0;
        }
        int  sum = 0;
        for (DailyEntry e : vipDailyEntries) {
            if (e != null) {
                sum += Math.max(e.remainMillis, 0);
            }
        }
        return sum;
    }

    public boolean hasGiveTime() {
        return computeGiveTime() > 0;
    }

    public boolean isTimerIdle() {
        return countDownTimer == null;
    }

    public boolean hasVipTime(){
        return getVipTimeRemain()>0;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Carries the same extras as the finish broadcast under the panel action; it is sent each tick
     * while gifted time exists, and after time is added or pruned.
     */
    public void sendPanelUpdate() {
        Intent intent = new Intent();
        intent.setAction("action_update_play_panel");
        intent.putExtra("param_sound_time_tick_time", getVipTimeRemain());
        intent.putExtra("param_sound_timer_finish_show_status", canShowFinishStatus());
        PluginRely.sendLocalBroadcast(intent);
    }

    public void markNotified(){
        notified=true;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Acts only while the playing flag is true and the state has really changed: 0 stops the
     * timer, and 1 starts it with the current VIP total. The state is recorded either way, so a
     * change seen while not playing is not replayed later.
     */
    public void onPlayStateChanged(int playState){
        if(PrefsStore.getInstance().getBoolean("sp_ting_cur_is_playing",false)) {
            if (this.playState != playState) {
                if(playState == 0) {
                    stopTimer();
                } else if(playState == 1) {
                    startTimer(getVipTimeRemain());
                }
            }

        }
        this.playState = playState;
    }

    public void startTimer(long countDownDuration){
        int lastTaskFloatIconType=getLastTaskFloatType();
        // Counting is refused for a 0 duration, no stored task type (-1), free unlock, a playable
        // or still-available last book, or unavailable TTS. Any timer is then stopped, and the
        // finish broadcast goes out only for free unlock or a playable book.
        if (countDownDuration == 0 || lastTaskFloatIconType==-1|| isVipFree() || canPlayLastBook(lastTaskFloatIconType)||isLastBookAvailable(lastTaskFloatIconType) || isTtsUnavailable(lastTaskFloatIconType)) {
            stopTimer();
            if(isVipFree()||canPlayLastBook(lastTaskFloatIconType)){
                sendTimeFinishBroadcast();
            }
            return;
        }

        // A running timer is cancelled first, so only one countdown decrements the pools.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer= new CountDownTimer(countDownDuration, 1000) {
                    @Override
                    public void onTick(long tick) {
                        // Rechecked each tick, since free unlock or a purchase can change
                        // mid-countdown.
                        if (isVipFree() || canPlayLastBook(lastTaskFloatIconType)) {
                            stopTimer();
                            sendTimeFinishBroadcast();
                            return;
                        }

                        if(hasGiveTime()) {
                            sendPanelUpdate();
                        }else{
                            sendTickBroadcast(tick);
                        }
                        if (!notified && giveTimeRemain <= 0) {
                            notified = true;
                            TtsFreeDurationManager.getInstance().reportTimeOver();
                        }
                        // tick is the millis until finish, so total minus tick is the time elapsed
                        // since the last deduction. E.g. a 60000 countdown over a 60000 entry:
                        // tick 59000 gives consume 1000 and leaves the entry at 59000; tick 58000
                        // again gives 1000.
                        long consume = getVipTimeRemain() - tick;
                        long vipTodayVipTime= sumVipEntries();
                        if(vipTodayVipTime>0){
                            consumeVipEntries(consume);
                        }else{
                            // With no daily VIP time, the long-lived balance becomes the time left
                            // on the countdown.
                            vipTimeRemain = tick;
                        }
                        consumeTime(consume);
                        setVipTimeRemain(vipTimeRemain, vipTodayVipTime > 0 ? getVipTodayTime() : 0);
                    }

                    @Override
                    public void onFinish() {
                        // Pools are cleared first, so onTimerExpired sees zero VIP time and sends
                        // the finish broadcast.
                        reset();
                        TtsTimerManager.this.onTimerExpired();
                    }
                };

        // The result is unused; the call loads gifted time from preferences into memory so that
        // hasGiveTime and consumeTime see it during ticks.
        computeGiveTime();
        countDownTimer.start();
    }

    /**
     * With VIP time left, this saves the balance and today's entry and broadcasts the remainder.
     * With none left, it resets every pool, the gifted ones included.
     */
    public void stopTimer(){
        if(isTimerIdle()){
            return;
        }

        countDownTimer.cancel();
        countDownTimer = null;
        long vipTimeRemain=getVipTimeRemain();
        if(vipTimeRemain!=0) {
            setVipTimeRemain(this.vipTimeRemain, getVipTodayTime());
            sendTickBroadcast(vipTimeRemain);            return;
        }
        reset();
    }

    /**
     * true adds to the long-lived gifted balance; false merges into today's gifted entry and saves
     * its new total.
     */
    public void addRemainingTime(boolean isGive,long duration){
        if (isGive) {
            //赠送时长
            giveTimeRemain = loadGiveTimeRemain();
            giveTimeRemain += duration;
            SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_reamain", Math.max(giveTimeRemain, 0));
        }else{
            //今日赠送时长
            saveGiveTimeToday(addGiveEntry(duration));
        }
    }

    /**
     * Negative values are clamped to 0 before both the VIP balance and today's VIP entry are
     * saved.
     */
    public synchronized void setVipTimeRemain(long remain,long vipTodayTime) {
        vipTimeRemain = remain;
        if(vipTimeRemain<0){
            vipTimeRemain=0;
        }
        SPHelperTemp.getInstance().setLong("tts_vip_time_remain", vipTimeRemain);
        if(vipTodayTime<0) {
            vipTodayTime = 0L;
        }
        saveVipTimeToday(vipTodayTime);
    }


    public synchronized void addVipMinutes(int tagMinute){
        addTimeMinutes(true,tagMinute);
    }

    /**
     * Non-positive minutes are ignored. A running countdown is stopped before adding and restarted
     * afterwards, because onTick takes elapsed time as total minus tick. Without that, adding 5
     * minutes (300000 ms) mid-countdown would be charged as elapsed time on the next tick.
     */
    public synchronized void addTimeMinutes( boolean isVip,int tagMinute) {
        if (tagMinute <= 0) {
            return;
        }

        boolean isCurPlaying = false;
        if (!isTimerIdle()) {
            isCurPlaying = true;
        } else {
            // With the timer idle, the playing flag decides whether to restart after adding.
            isCurPlaying = PrefsStore.getInstance().getBoolean("sp_ting_cur_is_playing", false);
        }
        if (isCurPlaying) {
            stopTimer();
        }

        if (isVip) {
            //VIP时长
            vipTimeRemain += tagMinute * 60 * 1000L;
            SPHelperTemp.getInstance().setLong("tts_vip_time_remain",vipTimeRemain);
        }else{
            //今日VIP时长
            long vipTodayTime=addVipEntry(1000L*60*tagMinute);
            saveVipTimeToday(vipTodayTime);
        }

        if (isCurPlaying) {
            startTimer(this.getVipTimeRemain());
        }

        sendPanelUpdate();
    }


    /**
     * Only the unlock countdown status payload is handled, and it reads its status from the second
     * element. Status "3" with an idle timer starts counting from the VIP total, or finishes at
     * once when that total is 0; any other status stops a running timer.
     */
    public void onPayloadUpdate(ArrayList<String> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            return;
        }
        String payloadAction = payloads.get(0);
        if ("payload_update_unlock_time_count_down_status".equals(payloadAction)) {
            String unlockStatus = payloads.get(1);
            if (String.valueOf(3).equals(unlockStatus)) {
                if (isTimerIdle()) {
                    long time = getVipTimeRemain();
                    if (time == 0) {
                        onTimerExpired();
                    } else {
                        startTimer(time);
                    }
                }
            } else {
                if (!isTimerIdle()) {
                    stopTimer();
                }
            }
        }
    }


    /**
     * Zeroes both long-lived balances, empties both entry lists and clears all four preferences.
     */
    public synchronized void reset() {
        vipTimeRemain=0L;
        SPHelperTemp.getInstance().setLong("tts_vip_time_remain", 0L);
        vipDailyEntries.clear();
        saveVipTimeToday(0);
        giveTimeRemain=0L;
        giveDailyEntries.clear();
        saveGiveTimeToday(0);
    }

    /**
     * Drops entries not dated today. A running timer is stopped before removal and restarted
     * afterwards with the reduced total. The panel is refreshed whenever the list was non-empty.
     */
    public synchronized void removeExpiredVipEntries() {
        if (Util.isEmpty(vipDailyEntries)) {
            return;
        }
        boolean needContinueTimer=false;
        Iterator<DailyEntry> iter = vipDailyEntries.iterator();
        while (iter.hasNext()) {
            DailyEntry e = iter.next();
            if (e == null || !DATE.isSameDate(e.date)) {
                if(!isTimerIdle()) {
                    stopTimer();
                    needContinueTimer=true;
                }
                iter.remove();
            }
        }
        if(needContinueTimer) {
            startTimer(this.getVipTimeRemain());
        }
        sendPanelUpdate();
    }

    public synchronized void removeExpiredGiveEntries() {
        if (Util.isEmpty(giveDailyEntries)) {
            return;
        }
        Iterator<DailyEntry> iter = giveDailyEntries.iterator();
        while (iter.hasNext()) {
            DailyEntry e = iter.next();
            if (e == null || !DATE.isSameDate(e.date)) {
                iter.remove();
            }
        }
    }

    /**
     * Gifted entries are pruned before VIP ones; only the VIP pass touches the timer.
     */
    public synchronized void clearExpired() {
        removeExpiredGiveEntries();
        removeExpiredVipEntries();
    }

    /**
     * Gifted counterpart of getVipTimeRemain: the long-lived gifted balance plus the gifted
     * entries, with today's entry rebuilt from preferences when the list sums to zero.
     */
    public long computeGiveTime() {
        if (giveTimeRemain <= 0) {
            giveTimeRemain = SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0L);
            if (giveTimeRemain < 0) {
                giveTimeRemain = 0;
                SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0L);
            }
        }
        long giveTimeRemainReal = sumGiveEntries();
        if (giveTimeRemainReal<=0) {
            giveTimeRemainReal = readGiveTimeToday();
            if (giveTimeRemainReal < 0) {
                giveTimeRemainReal = 0;
                saveGiveTimeToday(giveTimeRemainReal);
            } else if (giveTimeRemainReal > 0) {
                addGiveEntry(giveTimeRemainReal);
            }
        }
        return giveTimeRemain + giveTimeRemainReal;
    }
}
