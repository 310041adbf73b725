/*
 * Detects shake gestures from the accelerometer and reports them through a ShakeListener. The
 * sensor listener is registered when the view becomes visible, and removed when it becomes
 * invisible, gone (unless that is turned off), detached or stopped. Each sensor event turns the
 * change in acceleration since the previous event into a rate per second. A rate at or above
 * shakeSpeed opens a window of shakeDurationTime ms, events inside the window are kept as samples,
 * and the first event after it closes the window. The shake is reported only if the samples'
 * average rate still reaches shakeSpeed. The view also starts and stops the shake animation of its
 * center icon.
 */
package com.galtedor.adsdk.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.galtedor.adsdk.R;
import com.galtedor.adsdk.bean.ClickPosition;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.FastClickGuard;
import com.galtedor.adsdk.view.imageview.ShakeImageView;

import java.util.ArrayList;

/**
 * Layout that detects shake gestures with the accelerometer.
 */
public class ShakeLayout extends LinearLayout {

    /**
     * shakeSpeed
     */
    private int shakeSpeed = 80;

    /**
     * peakX
     */
    private float peakX = 0f;
    /**
     * peakY
     */
    private float peakY = 0f;
    /**
     * peakZ
     */
    private float peakZ = 0f;


    /**
     * peakSpeed
     */
    private float peakSpeed = 0f;

    /**
     * lastVisibility
     */
    private int lastVisibility = -1;
    /**
     * sensorListener
     */
    private ShakeSensorListener sensorListener;
    /**
     * sensorManager
     */
    private SensorManager sensorManager;

    /**
     * shakeDurationTime
     */
    private int shakeDurationTime = 500;

    /**
     * shakeFilter
     */
    private FastClickGuard shakeFilter = new FastClickGuard();
    /**
     * unregisterWhenGone
     */
    private boolean unregisterWhenGone = true;
    /**
     * shakeCallBack
     */
    private ShakeListener shakeCallBack;
    /**
     * centerIcon
     */
    private ShakeImageView centerIcon;
    /**
     * speedSamples
     */
    private ArrayList<ClickPosition> speedSamples = new ArrayList<>();

    //定义加速度传感器
    private Sensor accelerometer = null;

    //上一时刻
    private float lastX;
    /**
     * The previous readings and sensor time are shared across all events and start at 0. The first
     * event therefore compares its full reading with zero over a very long interval, which yields
     * a rate near zero.
     */
    private float lastY;
    private float lastZ;

    //上一次检测时间
    private long lastShakeStamp = 0;
    private long lastSensorTime = 0;

    /**
     * Creates a new instance of ShakeLayout.
     *
     * @param context context
     */
    public ShakeLayout(Context context) {
        // init must run so that sensorManager and sensorListener exist before any visibility
        // change registers the sensor.
        super(context);
        init(context);
    }

    /**
     * Creates a new instance of ShakeLayout.
     *
     * @param context context
     * @param attrs   attrs
     */
    public ShakeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Creates a new instance of ShakeLayout.
     *
     * @param context      context
     * @param attrs        attrs
     * @param defStyleAttr defStyleAttr
     */
    public ShakeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Creates a new instance of ShakeLayout.
     *
     * @param context      context
     * @param attrs        attrs
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes  defStyleRes
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShakeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * registerSensor
     */
    private void registerSensor() {
        // The accelerometer is looked up once and reused for every later registration.
        if (sensorManager != null && accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensorManager != null) {
            try {
                LogUtil.debug("yao", "------registerListener------------");
                // Registration failures are caught and printed, so a sensor problem does not break
                // layout or visibility handling.
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setPeakSpeed
     *
     * @param currentSpeed currentSpeed
     * @param xSpeed       xSpeed
     * @param ySpeed       ySpeed
     * @param zSpeed       zSpeed
     * @param timeInterval timeInterval
     */
    private void setPeakSpeed(float currentSpeed, float xSpeed, float ySpeed, float zSpeed, float timeInterval) {
        // Overwrites the peak unconditionally, unlike updatePeakSpeed, so each shake window starts
        // its peak from the start event.
        peakSpeed = currentSpeed;
        peakX = xSpeed;
        peakY = ySpeed;
        peakZ = zSpeed;

    }

    /**
     * onVisibilityChanged.
     *
     * @param visibility visibility
     */
    private void onVisibilityStateChanged(int visibility) {
        LogUtil.debug("yao", "------onVisibilityChanged------------" + visibility);
        // Only transitions act, because the new value is compared with lastVisibility first;
        // repeating VISIBLE does not register again.
        if (visibility != lastVisibility && visibility == VISIBLE) {
            //当前View 可见的时候
            LogUtil.debug("yao", "------onVisibilityChanged------VISIBLE------" + visibility);
            registerSensor();
        } else if (visibility != lastVisibility && visibility == INVISIBLE) {
            LogUtil.debug("yao", "------onVisibilityChanged------INVISIBLE------" + visibility);
            unregisterSensor();
        } else if (visibility != lastVisibility && visibility == GONE) {
            //当前View 不可见的时候
            if (!unregisterWhenGone) {
                LogUtil.debug("yao", "------onVisibilityChanged------no need---unregister---" + visibility);
            } else {
                LogUtil.debug("yao", "------onVisibilityChanged------GONE------" + visibility);
                unregisterSensor();
            }
        }
        // Recorded on every call, including ignored ones, so the next call compares against the
        // latest state.
        lastVisibility = visibility;
    }

    /**
     * init
     *
     * @param context context
     */
    private void init(Context context) {
        // The same listener object is passed to both registerSensor and unregisterSensor, so it is
        // created once per view.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new ShakeSensorListener();
    }

    /**
     * onAttachedToWindow
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.debug("yao", "onAttachedToWindow");
    }

    /**
     * onDetachedFromWindow
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.debug("yao", "onDetachedFromWindow");
        // Resetting lastVisibility to -1 makes the next VISIBLE after reattaching count as a
        // change, so the sensor registers again.
        unregisterSensor();
        lastVisibility = -1;
    }

    /**
     * onVisibilityChanged
     *
     * @param changedView changedView
     * @param visibility  visibility
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView differs from this when an ancestor's visibility changed rather than this
        // view's own.
        boolean isDecorView = (changedView != this);
        if (isDecorView) {
            // 首先处理当前非VISIBLE 状态
            if (visibility != VISIBLE) {
                // A hidden ancestor is passed on as this view becoming INVISIBLE, or GONE when the
                // ancestor went GONE. Either result can unregister the sensor.
                onVisibilityStateChanged(visibility != GONE ? INVISIBLE : GONE);
                return;
            }
            // An ancestor becoming visible is ignored while this view itself is not visible, so
            // the sensor stays off.
            if (getVisibility() != View.VISIBLE) {
                LogUtil.warn("yao", "------DecorView visible  this invisible ignore---");
                return;
            } else {
                LogUtil.debug("yao", "------DecorView visible and this view visible----");
            }
        }
        onVisibilityStateChanged(visibility);
    }

    /**
     * setIconAnimating.
     *
     * @param start start
     * @param listener listener
     */
    private void setIconAnimating(boolean start, Animation.AnimationListener listener) {
        if (start) {
            // The icon is looked up on the first start only; a stop before any start finds no icon
            // and does nothing.
            if (centerIcon == null) {
                this.centerIcon = (ShakeImageView) findViewById(R.id.mh_shake_center_icon);
            }
            if (centerIcon != null) {
                if (listener != null) {
                    centerIcon.startShake(listener);
                } else {
                    centerIcon.startShake();
                }
            }
        } else {
            if (centerIcon != null) {
                centerIcon.stopShake();
            }
        }
    }

    /**
     * isValidSpeed.
     *
     * @param currentSpeed currentSpeed
     * @return boolean
     */
    private boolean isValidSpeed(double currentSpeed) {
        // Rejects rates above Integer.MAX_VALUE, which includes the positive infinity a 0 ms
        // interval between events produces.
        if (currentSpeed > Integer.MAX_VALUE) {
            return false;
        }
        return true;
    }

    /**
     * updatePeakSpeed
     *
     * @param currentSpeed currentSpeed
     * @param xSpeed       xSpeed
     * @param ySpeed       ySpeed
     * @param zSpeed       zSpeed
     * @param timeInterval timeInterval
     */
    private void updatePeakSpeed(float currentSpeed, float xSpeed, float ySpeed, float zSpeed, float timeInterval) {
        // Keeps the highest rate seen in the window together with its readings; the upper bound
        // again skips infinite rates.
        if (currentSpeed > peakSpeed && currentSpeed < Integer.MAX_VALUE) {
            peakSpeed = currentSpeed;
            peakX = xSpeed;
            peakY = ySpeed;
            peakZ = zSpeed;
        }
    }

    /**
     * unregisterSensor
     */
    private void unregisterSensor() {
        try {
            LogUtil.debug("yao", "------unregisterSensorManager------------");
            if (sensorManager != null) {
                // Removes sensorListener from every sensor it was registered for.
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getAvgSpeed
     *
     * @return float
     */
    private float getAvgSpeed() {
        float totalSpeed = 0;
        int countNum = 0;
        int keyCount = 0;
        float avgSpeed = 0;
        // Averages the rate held in each sample's startX. Samples above Integer.MAX_VALUE are
        // skipped and also left out of the divisor. Example: rates 150, 120 and 90 give 360 / 3 =
        // 120; an extra infinite sample still gives 120.
        countNum = speedSamples.size();
        // An empty list returns 0, which is below every shakeSpeed this class can hold (at least
        // 15).
        if (countNum > 0) {
            for (int key = 0; key < speedSamples.size(); key++) {
                ClickPosition currentSpeed = speedSamples.get(key);

                if (currentSpeed.startX > Integer.MAX_VALUE) {
                    //speed 无限大了，，也可能是float 破表了
                    LogUtil.warn("yao", "----Infinity--------" + key);
                    keyCount++;
                } else {
                    totalSpeed += currentSpeed.startX;
                }

            }

            avgSpeed = totalSpeed / (countNum - keyCount);
        }

        return avgSpeed;
    }

    /**
     * getSpeedXyz
     *
     * @return float[]
     */
    private float[] getSpeedXyz() {
        // Averages the axis readings held in startY, endX and endY over the same samples
        // getAvgSpeed uses. The filter still tests startX, the rate. With no usable samples, all
        // three values stay 0.
        float[] xyzSpeed = new float[3];
        float xTotalSpeed = 0;
        float yTotalSpeed = 0;
        float zTotalSpeed = 0;
        int countNum = 0;
        int keyCount = 0;
        countNum = speedSamples.size();
        if (countNum > 0) {
            for (int key = 0; key < speedSamples.size(); key++) {
                ClickPosition currentSpeed = speedSamples.get(key);
                if (currentSpeed.startX > Integer.MAX_VALUE) {
                    //speed 无限大了，，也可能是float 破表了
                    LogUtil.warn("yao", "----Infinity--------" + key);
                    keyCount++;
                } else {
                    xTotalSpeed += currentSpeed.startY;
                    yTotalSpeed += currentSpeed.endX;
                    zTotalSpeed += currentSpeed.endY;
                }
            }
        }
        if (countNum - keyCount > 0) {
            xyzSpeed[0] = xTotalSpeed / (countNum - keyCount);
            xyzSpeed[1] = yTotalSpeed / (countNum - keyCount);
            xyzSpeed[2] = zTotalSpeed / (countNum - keyCount);
        }

        return xyzSpeed;
    }

    /**
     * setShakeParams.
     *
     * @param speed        speed
     * @param durationTime durationTime
     */
    public void setShakeParams(int speed, int durationTime) {
        LogUtil.debug("yao", "remote value  shakeSpeed== " + speed + "    shakeDurationTime==" + durationTime);
        // A zero value falls back to the default; other values are clamped below.
        if (speed == 0) {
            shakeSpeed = 80;
            LogUtil.debug("yao", "setShakeParams  shakeSpeed== 0    use defaulte==" + shakeSpeed);
        }

        if (durationTime == 0) {
            shakeDurationTime = 500;
            LogUtil.debug("yao", "setShakeParams  shakeDurationTime== 0    use defaulte==" + shakeDurationTime);
        }

        // Speeds below 15 are raised to 15: for example 10 or any negative value becomes 15, while
        // 120 is used as given.
        if (speed != 0 && speed < 15) {
            shakeSpeed = 15;
            LogUtil.debug("yao", "setShakeParams  shakeSpeed  <== min value15    use defaulte==" + shakeSpeed);
        } else if (speed != 0) {
            shakeSpeed = speed;
            LogUtil.debug("yao", "setShakeParams  shakeSpeed   == use net  value" + shakeSpeed);
        }

        // Durations below 50 ms are raised to 50: for example 30 or any negative value becomes 50,
        // while 800 is used as given.
        if (durationTime != 0 && durationTime < 50) {
            shakeDurationTime = 50;
            LogUtil.debug("yao", "setShakeParams  " + durationTime + "  <== min value50    use shakeDurationTime==" + shakeDurationTime);
        } else if (durationTime != 0) {
            shakeDurationTime = durationTime;
            LogUtil.debug("yao", "setShakeParams  shakeDurationTime   == use net  value=" + shakeDurationTime);
        }

    }

    /**
     * startIconAnimation.
     *
     * @param listener listener
     */
    public void startIconAnimation(Animation.AnimationListener listener) {
        setIconAnimating(true, listener);
    }

    /**
     * setIconAnimating.
     * @param start start
     */
    public void setIconAnimating(boolean start) {
        // Passing false stops the icon only if an earlier start found it.
        setIconAnimating(start, null);
    }

    /**
     * stopShake
     */
    public void stopShake() {
        if (centerIcon != null)
            centerIcon.stopShake();
        // After this, the listener is registered again only on the next visibility transition to
        // VISIBLE.
        unregisterSensor();
    }

    /**
     * setOnShakeCallBack
     *
     * @param callBack callBack
     */
    public void setOnShakeCallBack(ShakeListener callBack) {
        shakeCallBack = callBack;
    }

    /**
     * setWhenGoneListener
     * @param unregisterWhenGone unregisterWhenGone
     */
    public void setWhenGoneListener(boolean unregisterWhenGone) {
        // Read only when the view becomes GONE; the default true unregisters the sensor then.
        this.unregisterWhenGone = unregisterWhenGone;
    }

    /**
     * stopIconAnimation.
     */
    public void stopIconAnimation() {
        // Unlike stopShake, this leaves the sensor listener registered.
        if (centerIcon != null)
            centerIcon.stopShake();
    }

    /**
     * ShakeListener
     */
    public interface ShakeListener {

        /**
         * shakeStart
         */
        void shakeStart();

        /**
         * shakeEnd
         *
         * @param view    view
         * @param xSpeed  xSpeed
         * @param ySpeed  ySpeed
         * @param zSpeed  zSpeed
         */
        void shakeEnd(View view, float xSpeed, float ySpeed, float zSpeed);
    }

    /**
     * ShakeSensorListener
     */
    class ShakeSensorListener implements SensorEventListener {

        /**
         * lastShakeTime
         */
        private long lastShakeTime = 0;

        /**
         * inShake
         */
        private boolean inShake = true;

        /**
         * onSensorChanged
         *
         * @param e e
         */
        @Override
        public void onSensorChanged(SensorEvent e) {
            // Events with fewer than three values, or from another sensor type, are ignored and do
            // not update the previous readings.
            if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER && e.values != null && e.values.length >= 3) {
                float xPos = e.values[0];
                float yPos = e.values[1];
                float zPos = e.values[2];
                //X轴加速度
                float disX = xPos - lastX;
                //Y轴加速度
                float disY = yPos - lastY;
                //Z轴加速度
                float disZ = zPos - lastZ;
                //记录上一时刻的X轴加速度
                lastX = xPos;
                //记录上一时刻的Y轴加速度
                lastY = yPos;
                //记录上一时刻的Z轴加速度
                lastZ = zPos;
                long currentTime = System.currentTimeMillis();
                // The interval is wall-clock milliseconds since the previous event, shared through
                // lastSensorTime.
                long timeInterval = currentTime - lastSensorTime;
                lastSensorTime = currentTime;
                //得到与之前时刻的加速度的差值
                double delta = Math.sqrt(disX * disX + disY * disY + disZ * disZ);
                // Rate = change magnitude * 1000 / interval in ms. Example: changes of 3, 4 and 0
                // give a delta of 5; over 50 ms that is 100, which meets the default shakeSpeed of
                // 80. A nonzero change over 0 ms gives infinity, which isValidSpeed rejects.
                double currentSpeed = delta * 1000.0 / timeInterval;
                // inShake true means no window is open. A start also needs more than
                // shakeDurationTime ms since the previous start, so windows never overlap.
                if (currentSpeed >= shakeSpeed && isValidSpeed(currentSpeed)
                        && System.currentTimeMillis() - lastShakeTime > shakeDurationTime && inShake) {
                    //产生震动了
                    setPeakSpeed((float) currentSpeed, xPos, yPos, zPos, timeInterval);
                    ClickPosition position = new ClickPosition((float) currentSpeed, xPos, yPos, zPos, timeInterval);
                    speedSamples.add(position);
                    LogUtil.debug("yao", "shakeStart speed == speed=" + currentSpeed
                    );
                    if (shakeCallBack != null) {
                        shakeCallBack.shakeStart();
                    }
                    //开始震动了
                    lastShakeTime = System.currentTimeMillis();
                    // lastShakeTime marks the window start; both branches below measure the window
                    // from it.
                    inShake = false;
                } else if (lastShakeTime != 0 && System.currentTimeMillis() - lastShakeTime > shakeDurationTime && inShake == false) {
                    //震动结束
                    inShake = true;
                    // This first event after the window closes it. The end sample is added only
                    // while there are fewer than 3 samples, so a short window gets it and a longer
                    // one keeps only its own samples.
                    ClickPosition position = new ClickPosition((float) currentSpeed, xPos, yPos, zPos, timeInterval);
                    if (speedSamples.size() < 3) {
                        speedSamples.add(position);
                    }
                    updatePeakSpeed((float) currentSpeed, xPos, yPos, zPos, timeInterval);
                    float avgSpeed = getAvgSpeed();
                    LogUtil.debug("yao", "shakeEnd  shakeDurationTime== " + shakeDurationTime + "    shakeSpeed==" + shakeSpeed + "   avg==" + avgSpeed + "   timeInterval==" + timeInterval);
                    // Example with defaults: samples 150, 120 and 90 average 120, which is at
                    // least 80, so shakeEnd fires unless shakeFilter.isFastClick() returns true.
                    // Samples 150, 10 and 5 average 55, and nothing is reported.
                    if (avgSpeed >= shakeSpeed) {
                        if (!shakeFilter.isFastClick()) {
                            float[] xyz = getSpeedXyz();
                            LogUtil.debug("yao", "shakeEnd  success speed==" + avgSpeed + " xSpeed=" + xyz[0] + "   ySpeed=" + xyz[1] + "   zSpeed=" + xyz[2]);
                            if (shakeCallBack != null) {
                                shakeCallBack.shakeEnd(ShakeLayout.this, xyz[0], xyz[1], xyz[2]);
                            }
                        } else {
                            LogUtil.warn("yao", "shakeEnd  fast shake  ignore");
                        }
                    }
                    // Samples are cleared whether or not the shake was reported, so each window
                    // starts empty.
                    speedSamples.clear();

                } else if (lastShakeTime != 0 && (System.currentTimeMillis() - lastShakeTime) < shakeDurationTime && inShake == false) {
                    //震动中间部分
                    ClickPosition position = new ClickPosition((float) currentSpeed, xPos, yPos, zPos, timeInterval);
                    updatePeakSpeed((float) currentSpeed, xPos, yPos, zPos, timeInterval);
                    speedSamples.add(position);
                    LogUtil.debug("yao", "speed == speed=" + currentSpeed);
                }
            }
        }

        /**
         * onAccuracyChanged
         *
         * @param event    event
         * @param accuracy accuracy
         */
        @Override
        public void onAccuracyChanged(Sensor event, int accuracy) {
            //do nothing
        }


    }
}
