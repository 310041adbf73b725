/*
 * Holds the string keys and platform identifiers used across the app, plus one shared instance
 * that caches the selected push and LBS platform names. Each setter updates its cached field and
 * writes it through SPHelper under "EnablePlatformPush" or "EnablePlatformLBS".
 * loadPlatformSettings reads both values back, using defaults when they are missing. Until a
 * setter or a load runs, both getters return null.
 */
package app.platform;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

public class PlatformConfig {

	// 平台信息
	public static final String KEY_APP_KEY = "AppKey";
	public static final String KEY_APP_SECRET = "AppSecret";

	public static final String KEY_AUTHOR_TYPE = "AuthorType";
	public static final String KEY_ACTION_TYPE = "ActionType";
	public static final String KEY_URL = "Url";
	public static final String KEY_NAV_INDEX = "NavIndex";

	// 推送平台信息
	public static final String PUSH_IGEXIN = "igexin"; // 个推
	public static final String PUSH_YUNBA = "yunba"; // 云吧
	public static final String PUSH_YOUMENG = "youmeng"; // 友盟
	public static final String PUSH_XIAOMI = "xiaomi"; // 小米
	public static final String PUSH_VIVO = "vivo"; // vivo
	public static final String PUSH_OPPO = "oppo"; // oppo
	public static final String PUSH_HUAWEI = "huawei"; // 华为
	public static final String PUSH_HONOR = "honor"; // 荣耀
	public static final String PUSH_YOUMENG_OFF = "youmengoff";
	public static final String PUSH_NOCKET = "nocket";

	// LBS平台信息
	public static final String LBS_BAIDU = "baidu"; // 百度

	// 第三方平台信息
	public static final String ACCOUNT_SINA = "THIRDPLATFORM_ACCOUNT_SINA"; // 新浪
	public static final String ACCOUNT_TENCENT = "THIRDPLATFORM_ACCOUNT_TENCENT"; // 腾讯

	public static final String APP_IREADER = "ireader";

	public static final int TYPE_NONE = 0;
	public static final int TYPE_FIRST = 1;
	public static final int TYPE_SECOND = 2;

	/**
	 * 24 * 3600 * 20000 = 1,728,000,000, which is 20 days in milliseconds and still fits in an int
	 * (the limit is 2,147,483,647).
	 */
	public static final int EXPIRE_TIME = 24 * 3600 * 20000; // 20天，单位毫秒
	public static final int ENABLED = 1;

	private static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
	private static final String qqAppId = "YOUR_QQ_APP_ID";
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";

	private static PlatformConfig instance;

	private String pushPlatform;
	private String lbsPlatform;

	private PlatformConfig() {
	}

	/**
	 * The null check runs inside the class lock, so concurrent first calls create only one
	 * instance, and every call takes the lock.
	 */
	public static PlatformConfig getInstance() {
		synchronized (PlatformConfig.class) {
			if (instance == null) {
				instance = new PlatformConfig();
			}
			return instance;
		}
	}

	public void setLbsPlatform(String platform) {
		lbsPlatform = platform;
		SPHelper.getInstance().setString("EnablePlatformLBS", lbsPlatform);
	}

	public void setPushPlatform(String platform) {
		pushPlatform = platform;
		SPHelper.getInstance().setString("EnablePlatformPush", pushPlatform);
	}

	public String getLbsPlatform() {
		return lbsPlatform;
	}

	public String getPushPlatform() {
		return pushPlatform;
	}

	public void reload() {
		loadPlatformSettings();
	}

	/**
	 * 从本地存储读取推送与LBS平台设置
	 */
	public void loadPlatformSettings() {
		// When a key is missing, these fall back to PUSH_YOUMENG and LBS_BAIDU.
		pushPlatform = SPHelper.getInstance().getString("EnablePlatformPush", PlatformConfig.PUSH_YOUMENG);
		lbsPlatform = SPHelper.getInstance().getString("EnablePlatformLBS", PlatformConfig.LBS_BAIDU);

		// A stored empty string also maps back to PUSH_YOUMENG, but the LBS value has no such
		// check, so an empty stored LBS value is kept as it is.
		if (TextUtils.isEmpty(pushPlatform)) {
			pushPlatform = PlatformConfig.PUSH_YOUMENG;
		}
	}

	public static final String getSecretKey() {
		return SECRET_KEY;
	}

}
