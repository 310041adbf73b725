/*
 * Shows a shake prompt view and turns accelerometer movement into shake events for a bound native
 * ad. bindAd reads the ad's shake settings into a speed threshold, a window length and a block
 * flag. Visibility changes then start or stop the prompt animation and register or unregister the
 * inner sensor listener. The listener treats a fast enough reading as the start of a window and
 * gathers samples into shakeList until the window has passed. It then averages their speeds and,
 * if the average meets the threshold, the window has focus and nothing blocks it, reports to the
 * ShakeCallBack and to the ad.
 */
package com.galtedor.adsdk.view.ext;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.galtedor.adsdk.R;
import com.galtedor.adsdk.base.BaseAdData;
import com.galtedor.adsdk.bean.ClickPosition;
import com.galtedor.adsdk.bean.ShakeInfo;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.FastClickGuard;
import com.galtedor.adsdk.nativ.NativeAdData;
import com.galtedor.adsdk.view.imageview.ShakeImageView;

import java.util.ArrayList;

/**
 * 描述：摇一摇
 */
public class NativeShakeLayout extends LinearLayout {

    /*** * 传感器相关 */
    private SensorManager sensorManager;
    // 加速度传感器
    private Sensor accelerometerSensor = null;
    // 上次检测时间
    private long mLastShakeTime = 0;
    /**
     * Time of the previous sensor event in epoch milliseconds; starting at 0 makes the first
     * interval the full current time, so the first computed speed is near zero even though
     * mLastX/Y/Z also start at 0.
     */
    private long mLastUpdateTime = 0;
    /**
     * Previous accelerometer reading per axis, subtracted from each new reading to get the change
     * that the speed is computed from.
     */
    private float mLastX;
    private float mLastY;
    private float mLastZ;
    // 是否阻塞了摇一摇交互
    private boolean isBlockShakeEvent = false;

    // 下载时是否可以点击
    private boolean isDownloadingCanClick = false;

    //摇动幅度
    private int shakeSpeed = 80;
        //摇动时长
    private int shakeDurationTime = 500;
    /**
     * Bounds used by setShakeParams: 80 and 500 ms replace a zero speed or duration, and 15 and 50
     * ms are the lowest values allowed.
     */
    private static final int SPEED_SHRESHOLD = 80;
    private static final int SPEED_SHRESHOLD_MIN = 15;
    private static final int SPEED_SHAKE_DURATION_TIME_DEFAULT = 500;
    private static final int SPEED_SHAKE_DURATION_TIME_MIN = 50;

    // 抖动机制 Start
    private ShakeSensorEventListener shakeSensorEventListener;
    /**
     * Samples of the current shake window, each a ClickPosition built from speed, x, y, z and
     * interval; filled by the sensor listener and cleared when the window closes.
     */
    private ArrayList<ClickPosition> shakeList = new ArrayList<>();

    /**
     * Copy of the sample with the highest finite speed in the current window, seeded by
     * init(float...) when a window opens and raised by updateMaxXyz.
     */
    private float mShakeMaxX = 0;
    private float mShakeMaxY = 0;
    private float mShakeMaxZ = 0;
    private float mShakeMaxSpeed = 0;

    /**
     * When its isFastClick() returns true at the close of a window, the shake is logged and
     * dropped instead of reported.
     */
    private FastClickGuard fastDoubleClick = new FastClickGuard();
    private ShakeCallBack callBack;
    private NativeAdData adData;
    /**
     * Last visibility handled by visibilityChanged; it starts at -1 so the first VISIBLE,
     * INVISIBLE or GONE counts as a change.
     */
    private int mViewVisible = -1;
    private ShakeImageView shakeImageView;
    /**
     * Updated from onWindowFocusChanged; a finished shake is ignored while the window lacks focus,
     * though the listener keeps collecting samples.
     */
    private boolean hasFocus = true;

    public NativeShakeLayout(Context context) {
        super(context);
        init(context);
    }

    public NativeShakeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeShakeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NativeShakeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Mean of the sample speeds, skipping samples above Integer.MAX_VALUE (Infinity from a zero
     * interval). Example: speeds 90, 70 and Infinity give 160 / (3 - 1) = 80. An empty list gives
     * 0; if every sample is skipped the division is 0/0, giving NaN, which fails the avg >=
     * shakeSpeed test so the shake is dropped.
     */
    private float getAvgSpeed() {
        int size = shakeList.size();
        float avgSpeed = 0.0f;
        if (size > 0) {
            float speedValue = 0.0f;
            int abCount = 0;
            for (int i = 0; i < size; i++) {
                ClickPosition clickPosition = shakeList.get(i);
                if (clickPosition.startX > Integer.MAX_VALUE) {
                    abCount++;
                    LogUtil.w("yao", "----Infinity--------" + i);
                    continue;
                }
                speedValue += clickPosition.startX;
            }
            avgSpeed = speedValue / (size - abCount);
        }
        return avgSpeed;
    }

    /**
     * Averages the samples over the window, skipping ones whose speed is Infinity. Returns
     * {avgX, avgY, avgZ}: ClickPosition stores speed in startX, x in startY, y in endX and z
     * in endY. Returns all zeros when the list is empty or every sample was skipped.
     */
    private float[] getSpeedXyz() {
        float[] xyz = new float[3];
        int size = shakeList.size();
        if (size > 0) {
            float x = 0.0f;
            float y = 0.0f;
            float z = 0.0f;

            int abCount = 0;
            for (int i = 0; i < size; i++) {
                ClickPosition clickPosition = shakeList.get(i);
                if (clickPosition.startX > Integer.MAX_VALUE) {
                    abCount++;
                    LogUtil.w("yao", "----Infinity--------" + i);
                    continue;
                }
                y += clickPosition.startY;
                x += clickPosition.endX;
                z += clickPosition.endY;
            }
            // len is 0 only when every sample was skipped; the check avoids dividing by it and
            // leaves the zeros in place.
            int len = (size - abCount);
            if (len > 0) {
                xyz[0] = y / len;
                xyz[1] = x / len;
                xyz[2] = z / len;
            }

        }
        return xyz;
    }


    /**
     * Seeds the running maximum with the sample that opens a window: the arguments arrive as
     * speed, x, y, z and interval, and the interval is not stored.
     */
    private void init(float clickDownX, float clickDownY, float clickUpX,
                      float clickUpY, float speed) {
        mShakeMaxSpeed = clickDownX;
        mShakeMaxX = clickDownY;
        mShakeMaxY = clickUpX;
        mShakeMaxZ = clickUpY;
    }

    /**
     * 初始化传感器
     */
    private void init(Context context) {
        // Inflating with attachToRoot true adds the prompt layout as this view's children, which
        // is where startShakeAnim later finds mh_shake_center_icon.
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.mh_native_item_shake_view, this, true);

        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        // The listener is created once and reused, so every register and unregister call refers to
        // the same object.
        shakeSensorEventListener = new ShakeSensorEventListener();
    }


    /**
     * Rejects speeds above Integer.MAX_VALUE, in practice Infinity from a zero interval; NaN is
     * not greater, so it passes here but fails the speed >= shakeSpeed test.
     */
    private boolean isValidSpeed(double speed) {
        return !(speed > Integer.MAX_VALUE);
    }

    /**
     * Resolves the thresholds from server info. Values under the minimum are raised to it, so
     * speed is never below 15 and duration never below 50 ms. A null info or zero values fall back
     * to the defaults (80 and 500 ms).
     */
    private void setShakeParams(@Nullable ShakeInfo shakeInfo) {
        int nShakeSpeed = 0;//幅度
        int nShakeDurationTime = 0;//时长
        if (shakeInfo != null) {
            // The block flag is only overwritten when info is present, so with null info it keeps
            // whatever value it had before.
            isBlockShakeEvent = shakeInfo.blockShakeEvent;
            nShakeSpeed = shakeInfo.speed;
            nShakeDurationTime = shakeInfo.durationTime;
            LogUtil.i("yao", "setShakeParams MhShakeInfo  shakeSpeed== "
                    + nShakeSpeed
                    + "    shakeDurationTime==" + nShakeDurationTime+" isBlockShakeEvent="+isBlockShakeEvent);
        }
        if (nShakeSpeed == 0) {
            nShakeSpeed = SPEED_SHRESHOLD;
            shakeSpeed = SPEED_SHRESHOLD;
            LogUtil.i("yao", "setShakeParams MhShakeInfo  shakeSpeed== 0    set def==" + shakeSpeed);
        }
        if (nShakeDurationTime == 0) {
            nShakeDurationTime = SPEED_SHAKE_DURATION_TIME_DEFAULT;
            shakeDurationTime = SPEED_SHAKE_DURATION_TIME_DEFAULT;
            LogUtil.i("yao", "setShakeParams MhShakeInfo  shakeDurationTime== 0    set def==" + shakeDurationTime);
        }

        if (nShakeSpeed < SPEED_SHRESHOLD_MIN) {//小于15的不能用
            shakeSpeed = SPEED_SHRESHOLD_MIN;
            LogUtil.i("yao",
                    "setShakeParams MhShakeInfo  shakeSpeed< " + SPEED_SHRESHOLD_MIN
                            + "    set def==" + shakeSpeed);
        } else {
            // Example: a server speed of 10 is raised to 15 in the branch above, while 120 is used
            // as given here.
            shakeSpeed = nShakeSpeed;
            LogUtil.i("yao",
                    "setShakeParams MhShakeInfo  use  net " + SPEED_SHRESHOLD_MIN);

        }
        if (nShakeDurationTime < SPEED_SHAKE_DURATION_TIME_MIN) {
            shakeDurationTime = SPEED_SHAKE_DURATION_TIME_MIN;
            LogUtil.i("yao",
                    "setShakeParams  " + nShakeDurationTime
                            + "  <== min value" + SPEED_SHAKE_DURATION_TIME_MIN
                            + "    use shakeDurationTime==" + shakeDurationTime);
        } else {
            shakeDurationTime = nShakeDurationTime;
            LogUtil.i("yao",
                    "setShakeParams MhShakeInfo  use  net=" + shakeDurationTime);
        }
        // A blocked shake also unregisters the listener at once, and registerSensorManager
        // declines to register it again while the flag stays set.
        if (isBlockShakeEvent) {
            LogUtil.w("yao", "isBlockShakeEvent shake");
            unregisterSensorManager();
        }
    }

    // 抖动机制 end
    private void shakeEnd(float speed, float x, float y) {
        // Picks the ad to notify: with isDownloadingCanClick set any bound ad qualifies, otherwise
        // an ad that reports isDownloading() is skipped. An exception from the ad call is printed
        // and swallowed so the sensor callback keeps running.
        try {
            NativeAdData adData;
            if (isDownloadingCanClick) {//下载中的时候可以点击
                adData = this.adData;
                if (adData == null) {
                    return;
                }
            } else {
                BaseAdData adData2 = this.adData;
                if ((adData2 != null) && !adData2.isDownloading()) {
                    adData = this.adData;
                } else {
                    return;
                }
            }
            adData.onShaked(this, speed, x, y);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 摇一摇传感器监听func =======================
    private void updateMaxXyz(float speed, float x, float y, float z,
                              float timeInterval) {
        // Keeps the fastest sample with a finite speed; an equal speed does not replace the stored
        // one.
        if (speed > mShakeMaxSpeed && speed < Integer.MAX_VALUE) {
            mShakeMaxSpeed = speed;
            mShakeMaxX = x;
            mShakeMaxY = y;
            mShakeMaxZ = z;
        }

    }

    /**
     * Runs a two-state cycle on accelerometer events: isEnd true means idle and waiting for a fast
     * reading, false means a window of shakeDurationTime ms is open and samples are being
     * collected.
     */
    class ShakeSensorEventListener implements SensorEventListener {
        /**
         * Start of the open or last window; a new window also needs more than shakeDurationTime ms
         * since this value.
         */
        private long startTime = 0;
        private boolean isEnd = true;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float[] values = event.values;
                // All three axis values are needed; a missing or short array is ignored without
                // touching the last-reading state.
                if (values == null || values.length < 3) {
                    return;
                }
                //加速度在x,y,z三轴上的数值
                float x = values[SensorManager.DATA_X];
                float y = values[SensorManager.DATA_Y];
                float z = values[SensorManager.DATA_Z];

                //算出加速度随时间的改变量
                float deltaX = x - mLastX;
                float deltaY = y - mLastY;
                float deltaZ = z - mLastZ;

                //将现在的坐标变成last坐标
                mLastX = x;
                mLastY = y;
                mLastZ = z;

                long currentUpdateTime = System.currentTimeMillis();
                //两次检测的时间间隔
                long timeInterval = currentUpdateTime - mLastUpdateTime;
                //更新mLastUpdateTime
                mLastUpdateTime = currentUpdateTime;

                //速度 = 路程/时间
                double speed = 1000 * Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                        / timeInterval;
                // Speed is the change in acceleration per second: deltas of (3, 0, 4) over a 50 ms
                // interval give 1000 * 5 / 50 = 100, which meets the default threshold of 80. A
                // zero interval gives Infinity, which isValidSpeed rejects.
                if (speed >= shakeSpeed && isValidSpeed(speed)
                        && (System.currentTimeMillis() - startTime) > shakeDurationTime && isEnd) {
                    // Opening a window seeds the maximum and stores the first sample before the
                    // callback, then marks the window open.
                    NativeShakeLayout.this.init((float) speed, x, y, z, timeInterval);

                    NativeShakeLayout.this.shakeList.add(new ClickPosition((float) speed, x, y, z, timeInterval));
                    LogUtil.i("yao", "shakeStart speed=" + speed + " x=" + x
                            + " y=" + y + " z=" + z);
                    // shakeStart is sent even if the shake is later dropped for a low average,
                    // lost focus or the fast-click guard.
                    if (!isBlockShakeEvent && callBack != null) {
                        callBack.shakeStart();
                    }
                    startTime = System.currentTimeMillis();
                    isEnd = false;

                } else if (startTime != 0
                        && (System.currentTimeMillis() - startTime) > shakeDurationTime && !isEnd) {
                    // The window closes on the first event after shakeDurationTime ms, whatever
                    // its speed; this last sample is added only when fewer than three were
                    // collected, so a short window has more readings to average.
                    isEnd = true;
                    if (shakeList.size() < 3) {
                        NativeShakeLayout.this.shakeList.add(new ClickPosition((float) speed, x, y, z, timeInterval));
                    }

                    LogUtil.i("yao", "update speed=" + speed + " x=" + x
                            + " y=" + y + " z=" + z);
                    updateMaxXyz((float) speed, x, y, z,timeInterval);
                    // The decision uses the average over the whole window, not the peak: samples
                    // of 100, 90 and 40 average about 76.7 and are dropped against a threshold of
                    // 80 even though the window opened at 100.
                    double avg = getAvgSpeed();
                    LogUtil.i("yao", "shakeEnd  shakeDurationTime== "
                            + shakeDurationTime
                            + "    shakeSpeed==" + avg
                            + "   avg==" + avg + "   timeInterval==" + timeInterval
                    );

                    // The checks run in order threshold, focus, block flag, fast-click guard; each
                    // failure only logs, and the list is still cleared below.
                    if (avg >= shakeSpeed) {
                        if (hasFocus) {
                            if (!isBlockShakeEvent) {
                                LogUtil.i("yao", "shakeEnd");
                                if (!fastDoubleClick.isFastClick()) {
                                    float[] xyz = getSpeedXyz(); // avgx,avgy,avgz;
                                    if (callBack != null) {
                                        LogUtil.w("yao", "shakeEnd speed=" + xyz[0] + " x=" + xyz[1]
                                                + " y=" + y + " z=" + xyz[2]);
                                        // The callback gets the averaged x, y and z from getSpeedXyz.
                                        callBack.shakeEnd(NativeShakeLayout.this, xyz[0], xyz[1], xyz[2]);
                                    }
                                    // The ad is notified whether or not a callback is set.
                                    NativeShakeLayout.this.shakeEnd((float) avg, xyz[0], xyz[1]);

                                } else {
                                    LogUtil.w("yao", "shakeEnd  fast shake  ignore");
                                }
                            } else {
                                LogUtil.w("yao", "shakeEnd  ext  ignore");
                            }
                        } else {
                            LogUtil.w("yao", "shakeEnd  invisible  ignore");
                        }
                    } else {
                        LogUtil.w("yao", "shake shake speed low  ignore");
                    }
                    // Clearing here lets the next window start from an empty list; the running
                    // maximum is not reset but is reseeded when the next window opens.
                    shakeList.clear();
                } else if (startTime != 0
                        && (System.currentTimeMillis() - startTime) < shakeDurationTime && !isEnd) {
                    // While the window is open every event is collected, slow ones included, so
                    // their speeds pull the final average down.
                    updateMaxXyz((float) speed, x, y, z,timeInterval);
                    NativeShakeLayout.this.shakeList.add(new ClickPosition((float) speed, x, y, z, timeInterval));
                    LogUtil.i("yao", "speed == speed=" + speed + " x=" + x
                            + " y=" + y + " z=" + z);
                }

            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtil.i("yao", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Stops sensor delivery when the view leaves the window; it resumes only through
        // visibilityChanged or an explicit registerSensorManager call.
        unregisterSensorManager();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogUtil.i("yao", "------changedView=" + changedView + "  this=" + this);
        // An ancestor's visibility changed. A hidden ancestor hides this view too, so its value is
        // forwarded as GONE or INVISIBLE; a shown ancestor counts only if this view itself is
        // VISIBLE.
        if (changedView != this) {//Decor的状态改变了，
            if (visibility != VISIBLE) {
                visibilityChanged((visibility == GONE) ? GONE : INVISIBLE);
                return;
            } else {
                if (getVisibility() != VISIBLE) {
                    LogUtil.w("yao", "------DecorView visible  this invisible ignore---");
                    return;
                } else {
                    LogUtil.i("yao", "------DecorView visible and this view visible----");
                }
            }
        }
        visibilityChanged(visibility);
    }

    /**
     * Acts only on a change from the last handled value: VISIBLE starts the animation and
     * registers the sensor, INVISIBLE or GONE stop both. A repeated value only logs, so nested
     * visibility events don't register twice.
     */
    private void visibilityChanged(int visibility) {
        LogUtil.i("yao", "------onVisibilityChanged------------" + visibility);
        //state changed
        if (visibility != mViewVisible && visibility == VISIBLE) {
            //可见
            LogUtil.i("yao", "------onVisibilityChanged------VISIBLE------"
                    + visibility);
            startShakeAnim();
            registerSensorManager();
        } else if (visibility != mViewVisible && visibility == INVISIBLE) {
            //不可见
            LogUtil.i("yao", "------onVisibilityChanged------INVISIBLE------"
                    + visibility);
            stopShakeAnim();
            unregisterSensorManager();
        } else if (visibility != mViewVisible && visibility == GONE) {
            LogUtil.i("yao", "------onVisibilityChanged------GONE------"
                    + visibility);
            stopShakeAnim();
            unregisterSensorManager();
        } else {
            //state no change
            LogUtil.w("yao", "onVisibilityChanged ignore");
        }
        // Stored even when nothing was done, so the next call compares against it.
        mViewVisible = visibility;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.i("yao", "onWindowFocusChanged hasFocus=" + hasFocus);
        this.hasFocus = hasFocus;
    }

    /**
     * A null ad or one without the shake effect blocks shaking and stops the listener. bindAd does
     * not register the listener itself; that happens on the next change to VISIBLE or an explicit
     * registerSensorManager call.
     */
    @Keep
    public void bindAd(NativeAdData ad) {
        adData = ad;
        if (null != ad && ad.isShakeInterfaceEffect()) {
            setShakeParams(ad.getShakeInfo());
        } else {
            isBlockShakeEvent = true;
            unregisterSensorManager();
        }
    }

    @Keep
    public void registerSensorManager() {
        // Unregistering first keeps the same listener from being registered twice with the
        // manager.
        unregisterSensorManager();
        // cache accelerometerSensor
        if (sensorManager != null && accelerometerSensor == null) {
            accelerometerSensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensorManager != null) {
            if (!isBlockShakeEvent) {
                try {
                    LogUtil.i("yao", "------registerListener------------");
                    sensorManager.registerListener(shakeSensorEventListener,
                            accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.w("yao", "------block event------------");
            }

        }
    }

    /**
     * Stops the prompt animation and the sensor and drops the ad, after which shakeEnd returns
     * without notifying anything.
     */
    @Keep
    public void release() {
        if (shakeImageView != null) {
            shakeImageView.stopShake();
        }
        unregisterSensorManager();
        adData = null;
    }

    /**
     * When true, shakeEnd notifies the ad even while it reports a download in progress.
     */
    @Keep
    public void setDownloadingSLDSimulatorClick(
            boolean isDownloadingCanClick) {
        this.isDownloadingCanClick = isDownloadingCanClick;
    }

    public void setOnShakeCallBack(ShakeCallBack callBack) {
        this.callBack = callBack;
    }

    @Keep
    public void startShakeAnim() {
        // The icon view is looked up lazily from the inflated layout and cached; if it is absent,
        // starting does nothing.
        if (shakeImageView == null) {
            shakeImageView = findViewById(R.id.mh_shake_center_icon);
        }
        if (null != shakeImageView) {
            shakeImageView.startShake();
        }
    }

    @Keep
    public void stopShakeAnim() {
        if (shakeImageView == null) {
            shakeImageView = findViewById(R.id.mh_shake_center_icon);
        }
        if (null != shakeImageView) {
            shakeImageView.stopShake();
        }
    }

    @Keep
    public void unregisterSensorManager() {
        // A manager exception is printed and swallowed so it doesn't reach callers such as
        // onDetachedFromWindow and release.
        try {
            if (sensorManager != null) {
                LogUtil.i("yao", "------unregisterSensorManager------------");
                sensorManager.unregisterListener(shakeSensorEventListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shakeStart fires when a window opens; shakeEnd fires when an accepted window closes, with
     * the averages from getSpeedXyz.
     */
    public interface ShakeCallBack {

        void shakeStart();

        void shakeEnd(View view, float x, float y, float z);
    }
}
