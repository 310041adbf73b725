/*
 * Holds one ad type's bonus rule from the SDK configuration: the per-user claim limit and the
 * amount paid for each claim.
 */
package com.telrono.advlib.__remote__.framework.config.bean;

import com.telrono.advlib.__remote__.framework.config.SdkConfig;

import java.io.Serializable;
import java.util.List;

public class BonusEntity implements Serializable {
    public String ad_type;//广告类型
    /**
     * 用户领取上限
     */
    public int max_bonus_count_by_tuid = 0;
    /**
     * 每次领取收益
     */
    public int bonus_amount = 0;//收益金额

    /**
     * Returns the first configured entry whose ad_type matches the scene name for adType; for
     * example, 2 maps to motivate_video. A missing config, an empty list or no match returns null.
     */
    public static BonusEntity getSceneConfigBean(int adType) {
        BonusConfig bonusConfig = SdkConfig.getInstance().getBonusConfig();
        if (bonusConfig != null) {
            List<BonusEntity> adTypeConfig = bonusConfig.ad_type_config;
            if (adTypeConfig != null && !adTypeConfig.isEmpty()) {
                for (int i = 0; i < bonusConfig.ad_type_config.size(); i++) {
                    BonusEntity bonusEntity = bonusConfig.ad_type_config.get(i);
                    if (bonusEntity.ad_type.equals(getSceneDesc(adType))) {
                        return bonusEntity;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "BonusEntity{" +
                "ad_type='" + ad_type + '\'' +
                ", max_bonus_count_by_tuid=" + max_bonus_count_by_tuid +
                ", bonus_amount=" + bonus_amount +
                '}';
    }

    /**
     * Codes other than 1, 2 and 4 all map to default, so an unlisted code such as 3 matches a
     * configured default entry if one exists.
     */
    public static String getSceneDesc(int adType) {
        switch (adType) {
            case 1://信息流
                return "information_flow";
            case 2://激励视频
                return "motivate_video";
            case 4://信任查看
                return "trust_incentive";
            default:
                return "default";
        }
    }
}
