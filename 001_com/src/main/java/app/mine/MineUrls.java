/*
 * Holds constant request paths for the mine tab's screens. Each is formed by appending a path and
 * query to URL.URL_BASE_PHP, so changing that base moves them all.
 */
package app.mine;

import com.torbedor.iReader.app.URL;

public class MineUrls {

    public static final String MINE_TAB_URL = URL.URL_BASE_PHP + "/zyapi/bookstore/user/mytab";

    /**
     * 资产
     */
    public static final String ASSETS_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User.Assets";

    /**
     * 礼品中心
     */
    public static final String GIFT_CENTER_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User_GiftCenter.Index";

    /**
     * VIP
     */
    public static final String VIP_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Vip.Index";

    /**
     * 书币充值
     */
    public static final String RECHARGE_URL = URL.URL_BASE_PHP + "/zytc/public/index.php?ca=Recharge.Index";

    /**
     * 偏好设置
     */
    public static final String PREFER_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Personality.Prefer";

    /**
     * 积分
     */
    public static final String POINTS_GRADING_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User_Grading.PointsToGrading";

    /**
     * A tag string rather than a request path, and unlike the others it is not built on the base.
     */
    public static final String RED_POINT_TAG = "me_red_point";
}
