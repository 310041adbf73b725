package com.torbedor.iReader.ad.video;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/**
 * Reports the reward for clicking through a reward video: its type, amount and position.
 */
public class VideoClickRewardReporter {

    public void report(int rewardType, String rewardNum, String position) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("reward_type", rewardType);
            // Null strings go as "", so every key is always present.
            properties.put("reward_num", rewardNum == null ? "" : rewardNum);
            properties.put(SensorsDataHelper.POSITION, position == null ? "" : position);
            // A JSON error or a tracking failure is swallowed, and the report is then lost.
            SensorsDataHelper.trackWithPageCheck("video_click_reward", properties);
        } catch (Exception ignored) {
        }
    }
}
