/*
 * Holds one set of ad display and interaction settings, each field starting at a default and
 * replaced through its setter. Most setters store their argument as given, but a few adjust it:
 * the shake delay has a floor of 150, the random shake delay is drawn anew on each call, the
 * exposure percent falls back to 50 outside 0 to 100, and negative reward durations become 0. Some
 * getters derive their result rather than returning the field: the hot area JSON becomes a Rect,
 * the shake and slide triggers are rounded to three decimals, and the exposure percent becomes a
 * fraction. The nested JoyfulConfig is built from JSON in setJoyfulConfig, or created with
 * defaults by getJoyfulConfig when none exists.
 */
package com.evvolin.ssp.ad.config;

import android.graphics.Rect;
import android.text.TextUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

public class CartoonUtil {

    public boolean canTouchFromOutside() {
        return touchFromOutside;
    }

    public boolean getAdSourceShow() {
        return adSourceShow;
    }


    public int getAutoPlayCondition() {
        return autoPlayCondition;
    }

    public int getBannerRefreshTime() {
        return bannerRefreshTime;
    }

    public int getConfirmCloseAction() {
        return confirmCloseAction;
    }

    public int getConfirmDownloadAction() {
        return confirmDownloadAction;
    }

    public int getCountDownClickable() {
        return countDownClickable;
    }

    public int getDanceDelay() {
        return danceDelay;
    }

    public int getDpDetectType() {
        return dpDetectType;
    }

    public int getDpFailOption() {
        return dpFailOption;
    }

    public int getExposeAdvanceInr() {
        return exposeAdvanceInr;
    }

    public int getExposeAdvanceMaxTme() {
        return exposeAdvanceMaxTme;
    }

    public float getExposeAdvancePercent() {
        // Converts the stored percent to a share: a stored 50 returns 0.5, a stored 30 returns 0.3,
        // and 100 returns 1.0. The setter keeps the stored value within 0 to 100, so the result stays
        // within 0.0 to 1.0.
        return (float) exposeAdvancePercent / 100;
    }

    public double getHorizontalSlideTrigger() {
        return horizontalSlideTrigger;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public int getNativeInteractionType() {
        return nativeInteractionType;
    }

    /**
     * 解析热区配置，任一边为负数时视为无效并清空配置
     */
    public Rect getHotArea() {
        // Worked case: {"l":0,"t":10,"r":100,"b":200} returns Rect(0, 10, 100, 200). A missing key
        // reads as -1 through optInt, so it is rejected the same way as a negative value.
        try {
            // TextUtils.isEmpty is true for null as well as "", so setHotArea(null) also ends in a
            // null result without parsing.
            if (!TextUtils.isEmpty(hotArea)) {
                JSONObject jsonObject = new JSONObject(hotArea);
                int l = jsonObject.optInt("l", -1);
                if (l >= 0) {
                    int t = jsonObject.optInt("t", -1);
                    if (t >= 0) {
                        int r = jsonObject.optInt("r", -1);
                        if (r >= 0) {
                            int b = jsonObject.optInt("b", -1);
                            if (b >= 0) {
                                return new Rect(l, t, r, b);
                            }
                        }
                    }
                }
                // Reached only when JSON parsed but a side was missing or negative; after
                // clearing, later calls return null at once without parsing again. Malformed JSON
                // instead jumps to the catch, leaves the string unchanged, and is parsed and fails
                // again on each call.
                hotArea = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers receive null for an empty string, a rejected side, or a parse error, so they
        // must check for null before using the Rect.
        return null;
    }

    public String getInteractionSubTitle() {
        return interactionSubTitle;
    }

    public String getInteractionTitle() {
        return interactionTitle;
    }


    /**
     * Returns the stored array itself, so writes by the caller change the angles this object
     * holds.
     */
    public int[] getMultiAngle() {
        return multiAngle;
    }

    public int getPopupType() {
        return popupType;
    }

    public String getRewardDescription() {
        return rewardDescription;
    }

    public int getRewardDuration() {
        return rewardDuration;
    }

    public int getRewardType() {
        return rewardType;
    }

    public int getShakeAngle() {
        return shakeAngle;
    }

    public int getShakeMaxWait() {
        return shakeMaxWait;
    }

    public double getShakeTrigger() {
        // new BigDecimal(double) takes the exact binary value of the double; e.g. 1.23456 rounds
        // half up to 1.235 and the default 3.0 stays 3.0. A NaN or infinite trigger makes the
        // constructor throw NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(shakeTrigger);
        return bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public int getShakeTriggerDelay() {
        return shakeTriggerDelay;
    }

    public int getShakeTriggerRandom() {
        return shakeTriggerRandom;
    }

    public int getShakeType() {
        return shakeType;
    }

    public int getSkipDelayTime() {
        return skipDelayTime;
    }

    public int getSkipStyle() {
        return skipStyle;
    }

    public int getSlideAngle() {
        return slideAngle;
    }

    public double getSlideTrigger() {
        // Same rounding as getShakeTrigger: the default 0.2 returns 0.2, and 0.45678 returns
        // 0.457.
        BigDecimal bigDecimal = new BigDecimal(slideTrigger);
        return bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public boolean isCheckExpired() {
        return checkExpired;
    }

    public boolean isClickCallbackRestriction() {
        return clickCallbackRestriction;
    }

    public boolean isExposeAdvanceSwitchON() {
        return exposeAdvanceSwitch;
    }

    public boolean isInstantReward() {
        return instantReward;
    }

    public boolean isSupportJoyfulWidget() {
        // False until setJoyfulConfig has parsed JSON whose "enable" reads as true; a default
        // object from getJoyfulConfig still has enable false.
        return joyfulConfig != null && joyfulConfig.enable;
    }

    public boolean isLetsDance() {
        return letsDance;
    }

    public boolean isOneKeyDown() {
        return oneKeyDown;
    }

    public boolean isReplySwitch() {
        return replySwitch;
    }

    public boolean isSkipDelaySwitch() {
        return skipDelaySwitch;
    }

    public CartoonUtil.JoyfulConfig getJoyfulConfig() {
        // Creates and stores a default JoyfulConfig on first call, so this never returns null and
        // later calls return the same instance.
        return joyfulConfig == null ? joyfulConfig = new JoyfulConfig() : joyfulConfig;
    }

    public boolean isTbCheckSwitch() {
        return tbCheckSwitch;
    }

    public boolean isVideoClickConfirmSwitch() {
        return videoClickConfirmSwitch;
    }

    public boolean isVideoConfirmSwitch() {
        return videoConfirmSwitch;
    }

    public boolean isVolumeON() {
        return volumeOn;
    }

    public double useDefaultTriVal() {
        return defaultTriVal;
    }

    private boolean videoConfirmSwitch = true;
    private boolean videoClickConfirmSwitch = false;
    private boolean skipDelaySwitch = false;
    /**
     * 跳过功能的延迟时间
     */
    private int skipDelayTime = 0;
    /**
     * 跳过按钮的样式
     */
    private int skipStyle = 3;
    /**
     * Stored unrounded; getShakeTrigger applies the three-decimal rounding on every read.
     */
    private double shakeTrigger = 3.0;
    private double slideTrigger = 0.2;
    private int interactionType = 1;
    private int nativeInteractionType = 0;
    /**
     * 落地页热区
     */
    private String hotArea = "";
    /**
     * 默认音量的开关
     */
    private boolean volumeOn = false;
    /**
     * 自动播放设置
     */
    private int autoPlayCondition = 2;
    private boolean replySwitch = true;
    /**
     * banner刷新时间
     */
    private int bannerRefreshTime = 30;
    /**
     * 摇一摇触发延迟时间
     */
    private int shakeTriggerDelay = 150;
    /**
     * 随机生成的摇一摇触发延时值
     */
    private int shakeTriggerRandom = 0;
    private boolean clickCallbackRestriction = false;
    /**
     * 横屏滑动判断阈值
     */
    private double horizontalSlideTrigger = 0.2;
    /**
     * 摇一摇触发的角度
     */
    private int shakeAngle = 35;
    /**
     * 互动栏标题
     */
    private String interactionTitle = "";

    /**
     * 互动栏描述
     */
    private String interactionSubTitle = "";

    private int confirmCloseAction = 0;

    private int confirmDownloadAction = 0;

    /**
     * 是否可触摸边界外
     */
    private boolean touchFromOutside = false;

    /**
     * 倒计时广告可点击功能配置
     */
    private int countDownClickable = 0;

    /**
     * 即时奖励
     */
    private boolean instantReward = true;

    private boolean letsDance = false;

    private int danceDelay = 100;

    private int shakeType = 0;

    /**
     * 摇一摇组合点击的角度组合
     */
    private int[] multiAngle = {35, 35};

    private int shakeMaxWait = 5000;

    private boolean tbCheckSwitch = false;

    private boolean checkExpired = true;

    private int popupType = 0;
    private boolean exposeAdvanceSwitch = false;
    private int exposeAdvanceInr = 100;
    /**
     * Default -1 is kept as given; the setter applies no range check.
     */
    private int exposeAdvanceMaxTme = -1;
    /**
     * Kept as a whole percent between 0 and 100 by its setter; getExposeAdvancePercent divides by
     * 100 when read.
     */
    private int exposeAdvancePercent = 50;
    /**
     * deeplink跳转失败的选项
     */
    private int dpFailOption = 0;
    private int slideAngle = 5;

    private boolean oneKeyDown = true;

    private int dpDetectType = 0;

    private double defaultTriVal = 1.0;

    /**
     * 激励视频发放类型
     */
    private int rewardType = 0;
    /**
     * 激励视频有效观看达标时长
     */
    private int rewardDuration = -999;

    /**
     * 激励视频的奖励描述
     */
    private String rewardDescription = "";


    /**
     * No initializer, so it is false until setAdSourceShow runs.
     */
    private boolean adSourceShow;

    /**
     * Stays null until setJoyfulConfig parses JSON or getJoyfulConfig creates a default; readers
     * other than getJoyfulConfig must allow for null.
     */
    private JoyfulConfig joyfulConfig;

    /**
     * A non-static inner class, so each instance keeps a reference to the CartoonUtil that made
     * it. Its fields are private, yet setJoyfulConfig writes them directly, which Java allows from
     * the enclosing class.
     */
    public class JoyfulConfig {
        private boolean enable;


        private int style = 1;
        private String url;
        private int duration = 5;
        private boolean clickable;
        private int times ;
        private int interval;

        public int getDuration() {
            return duration;
        }

        public int getInterval() {
            return interval;
        }

        public int getStyle() {
            return style;
        }

        public boolean isSupportStyle() {
            // Accepts 1, 2 or 3 only; the default 1 passes, while a JSON style of 0 or 4 fails.
            return style >= 1 && style <= 3;
        }

        public int getTimes() {
            return times;
        }

        public String getUrl() {
            return url;
        }

        public boolean isClickable() {
            return clickable;
        }

        public boolean isEnable() {
            return enable;
        }
    }


    public void setVideoConfirmSwitch(boolean videoConfirmSwitch) {
        this.videoConfirmSwitch = videoConfirmSwitch;
    }

    public void setVideoClickConfirmSwitch(boolean videoConfirmSwitch) {
        this.videoClickConfirmSwitch = videoConfirmSwitch;
    }

    public void setSkipDelaySwitch(boolean skipDelaySwitch) {
        this.skipDelaySwitch = skipDelaySwitch;
    }

    public void setSkipDelayTime(int skipDelayTime) {
        this.skipDelayTime = skipDelayTime;
    }

    public void setSkipStyle(int style) {
        skipStyle = style;
    }

    public void setBannerRefreshTime(int bannerRefreshTime) {
        this.bannerRefreshTime = bannerRefreshTime;
    }

    public void setAutoPlayCondition(int autoPlayCondition) {
        this.autoPlayCondition = autoPlayCondition;
    }

    public void setReplySwitch(boolean replySwitch) {
        this.replySwitch = replySwitch;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public void setNativeInteractionType(int nativeInteractionType) {
        this.nativeInteractionType = nativeInteractionType;
    }

    public void setVolumeSwitch(boolean volumeSwitch) {
        volumeOn = volumeSwitch;
    }

    public void setHotArea(String hotArea) {
        this.hotArea = hotArea;
    }

    public void setShakeTrigger(double shakeTrigger) {
        this.shakeTrigger = shakeTrigger;
    }

    public void setSlideTrigger(double slideTrigger) {
        this.slideTrigger = slideTrigger;
    }

    public void setShakeTriggerDelay(int shakeTriggerDelay) {
        // Values below 150 are raised to it: 100 stores 150, while 200 stores 200.
        this.shakeTriggerDelay = shakeTriggerDelay < 150 ? 150 : shakeTriggerDelay;
    }

    /**
     * 在 [0, range) 内取随机延时，小于 50 时按 0 处理
     */
    public void setShakeTriggerRandom(int range) {
        // Math.random() is in [0, 1), so the product is truncated into 0 to range minus 1; e.g.
        // with range 300, a draw of 0.5 gives 150 and 0.1 gives 30. A range of 50 or less, or a
        // negative range, always ends as 0.
        int random = (int) (Math.random() * range);
        // Draws below 50 are forced to 0, so the stored value is either 0 or at least 50; each
        // call replaces the previous draw.
        this.shakeTriggerRandom = random < 50 ? 0 : random;
    }

    public void setClickCallbackRestriction(boolean restriction) {
        clickCallbackRestriction = restriction;
    }

    public void setHorizontalSlideTrigger(double slideTrigger) {
        this.horizontalSlideTrigger = slideTrigger;
    }

    public void setShakeAngle(int shakeAngle) {
        this.shakeAngle = shakeAngle;
    }

    public void setInteractionTitle(String interactionTitle) {
        this.interactionTitle = interactionTitle;
    }

    public void setInteractionSubTitle(String interactionSubTitle) {
        this.interactionSubTitle = interactionSubTitle;
    }

    public void setConfirmCloseAction(int x) {
        this.confirmCloseAction = x;
    }

    public void setConfirmDownloadAction(int x) {
        this.confirmDownloadAction = x;
    }


    public void setTouchFromOutside(boolean s) {
        touchFromOutside = s;
    }

    public void setCountDownClickable(int countDown) {
        countDownClickable = countDown;
    }

    public void setInstantReward(boolean s) {
        this.instantReward = s;
    }

    public void setLetsDance(boolean s) {
        letsDance = s;
    }

    public void setDanceDelay(int danceDelay) {
        this.danceDelay = danceDelay;
    }

    public void setShakeType(int shakeType) {
        this.shakeType = shakeType;
    }

    public void setMultiAngle(String s) {
        try {
            if (!TextUtils.isEmpty(s)) {
                // "35,40" gives [35, 40] and "35," gives [35], because split drops trailing empty
                // strings.
                String[] result = s.split(",");
                // A lone "," splits into a zero-length array, so this check keeps the previous
                // angles instead of storing an empty array.
                if (result.length > 0) {
                    int[] arr = new int[result.length];
                    for (int i = 0; i < result.length; i++) {
                        arr[i] = Integer.parseInt(result[i]);
                    }
                    // Assigned only after every element parses, so input such as "35, 40" (space
                    // before 40) throws in parseInt and leaves the previous array in place.
                    this.multiAngle = arr;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShakeMaxWait(int shakeMaxWait) {
        this.shakeMaxWait = shakeMaxWait;
    }

    public void setTbCheckSwitch(boolean s) {
        tbCheckSwitch = s;
    }

    public void setCheckExpired(boolean a) {
        this.checkExpired = a;
    }

    public void setPopupType(int popupType) {
        this.popupType = popupType;
    }

    public void setExposeAdvanceSwitch(boolean s) {
        exposeAdvanceSwitch = s;
    }

    public void setExposeAdvanceInr(int inr) {
        exposeAdvanceInr = inr;
    }

    public void setExposeAdvanceMaxTme(int t) {
        exposeAdvanceMaxTme = t;
    }

    /**
     * 超出 0~100 范围时回退为 50
     */
    public void setExposeAdvancePercent(int e) {
        // For example 101 or -1 stores 50, while 0 is kept and makes getExposeAdvancePercent
        // return 0.0.
        exposeAdvancePercent = ((e > 100) || (e < 0)) ? 50 : e;
    }

    public void setDpFailOption(int x) {
        dpFailOption = x;
    }

    public void setSlideAngle(int slideAngle) {
        this.slideAngle = slideAngle;
    }

    public void setOneKeyDown(boolean oneKeyDown) {
        this.oneKeyDown = oneKeyDown;
    }

    public void setDpDetectType(int type) {
        this.dpDetectType = type;
    }

    public void setDefaultTriVal(double defaultVal) {
        this.defaultTriVal = defaultVal;
    }

    public void setRewardType(int type) {
        this.rewardType = type;
    }

    public void setRewardDuration(int duration) {
        // For example -5 stores 0 and 15 stores 15, so the field's -999 default can only be read
        // before this setter first runs.
        if (duration < 0) {
            this.rewardDuration = 0;
        } else {
            this.rewardDuration = duration;
        }
    }


    public void setAdSourceShow(boolean adSourceShow) {
        this.adSourceShow = adSourceShow;
    }

    public void setRewardDescription(String d) {
        this.rewardDescription = d;
    }

    public void setJoyfulConfig(String joyfulConfig) {
        // A null or empty string returns without change, keeping any earlier JoyfulConfig.
        if (!TextUtils.isEmpty(joyfulConfig)) {
            try {
                // If the string is not valid JSON, the constructor throws here, before the old
                // config is replaced.
                JSONObject js = new JSONObject(joyfulConfig);
                // A fresh object is made before reading keys, so keys absent from this JSON take
                // the defaults (style 1, duration 5, others false, 0 or null) rather than earlier
                // values.
                this.joyfulConfig = new JoyfulConfig();
                if (js.has("enable")) {
                    // Each key is read only when present; a value that cannot be read as the
                    // wanted type gives false or 0 from the opt methods instead of throwing.
                    this.joyfulConfig.enable = js.optBoolean("enable");
                }
                if (js.has("style")) {
                    // A JSON style outside 1 to 3 is stored as given, and isSupportStyle then
                    // returns false.
                    this.joyfulConfig.style = js.optInt("style");
                }
                if (js.has("url")) {
                    this.joyfulConfig.url = js.optString("url");
                }
                if (js.has("duration")) {
                    this.joyfulConfig.duration = js.optInt("duration");
                }
                if (js.has("clickable")) {
                    this.joyfulConfig.clickable = js.optBoolean("clickable");
                }
                if (js.has("times")) {
                    this.joyfulConfig.times = js.optInt("times");
                }
                if (js.has("interval")) {
                    this.joyfulConfig.interval = js.optInt("interval");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
