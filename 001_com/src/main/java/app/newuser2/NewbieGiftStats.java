/*
 * Sends tracking events for the newcomer gift popup through SensorsTracker: one when it is shown
 * and one for each click, tagged with a position.
 */
package app.newuser2;

import com.torbedor.iReader.adThird.SensorsTracker;

/**
 * 新人见面礼 各种埋点信息
 *
 * @see SensorsTracker
 */
public class NewbieGiftStats {

    /**
     * 上报点击事件
     *
     * @param position 点击位置
     */
    public static void reportClick(String position) {
        SensorsTracker.trackWindowButton("click_window", "新人见面礼", position);
    }

    /**
     * 上报弹窗事件
     */
    public static void reportPopup() {
        // Popup events carry an empty position.
        SensorsTracker.trackWindowButton("pop_window", "新人见面礼", "");
    }
}
