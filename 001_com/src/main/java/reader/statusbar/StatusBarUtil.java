/*
 * Detects once which vendor or system route can switch the status bar icons dark, caches that
 * choice in the shared static currentMode, and uses the same route on later calls.
 * setLightStatusBar works on an activity window and setLightStatusBarWm on a view added through a
 * WindowManager; both run the same detection chain, so whichever is called first fixes the mode
 * for the process. initStatusBar, getStatusBarColor and the mode queries read currentMode, so
 * their results depend on whether detection has already run. The remaining helpers set the
 * light-status flag or a dialog's status bar color directly according to API level.
 */
package reader.statusbar;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;

import ui.darkmode.ColorOsStatusBarHelper;
import ui.darkmode.MeizuStatusBarHelper;
import ui.darkmode.MiuiStatusBarHelper;
import ui.darkmode.SystemUiDarkMode;
import ui.darkmode.VivoOsVersionHelper;
import ui.darkmode.YunOsStatusBarHelper;

/*
 *  全局工具类 状态栏工具类
 */
public class StatusBarUtil {

    /**
     * Mode values are ordered: getStatusBarColor tests below MODE_DEFAULT_DECOR and
     * isSystemStatusSupported tests at or above it, so where a new value is inserted decides which
     * side it falls on.
     */
    public static final int MODE_NONE                    = 0;//尚未判断
    public static final int MODE_UNSUPPORTED             = 1;//不支持沉浸式
    public static final int MODE_DEFAULT                 = 2;//android6.0以下，不能适应状态栏的黑白图标
    public static final int MODE_NUBIA                   = 3;//nubia手机
    public static final int MODE_DEFAULT_DECOR           = 4;//android6.0，使用系统方案适应状态栏
    public static final int MODE_FLYME_LEGACY            = 5;//魅族，android6.0以下，使用flyme提供的方案来使用黑色状态栏文字
    public static final int MODE_FLYME                   = 6;//魅族，android6.0及以上，使用flyme提供的方案来使用黑色状态栏文字
    public static final int MODE_MIUI                    = 7;//小米，黑色状态栏文字
    public static final int MODE_SMARTISAN               = 8;//锤子，黑色状态栏文字
    public static final int MODE_SYSTEM_OTHER            = 9;//其他通过适应系统，无法判断的方案，黑色状态栏文字
    public static final int MODE_OPPO            		 = 10;//OPPO

    /**
     * Stays MODE_NONE until setLightStatusBar or setLightStatusBarWm first runs; no method in this
     * class resets it afterwards.
     */
    public static int currentMode = MODE_NONE;

    public static int getStatusBarColor() {
        // Modes 0 to 3 (not yet detected, unsupported, default, nubia) get the cover color when
        // the theme asks for one; all other modes use the bookshelf status bar color.
        if (currentMode < MODE_DEFAULT_DECOR && ThemeUtil.needAddStatusCover()) {
            return ThemeManager.getInstance().getColor(R.color.theme_statusbar_cover_color);
        }
        return ThemeManager.getInstance().getColor(R.color.theme_bookshelf_statusbar_color);
    }

    public static int getBarColor(int iColor)
    {
        // In night mode any input is replaced by black with alpha round(255 * 0.6) = 153;
        // otherwise the color passes through unchanged.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
        	iColor = Color.argb(Math.round(255 * 0.6f), 0, 0, 0);
        }
        return iColor;
    }

    /**
     * @param color  追加到内容视图顶部的padding
     * @param alpha  仅在android5.0-6.0且模式为MODE_SYSTEM_OTHER时生效，非0则使用半透明状态栏
     */
    public static void initStatusBar(Activity mActivity, int color, int alpha) {
    	
        //API19 以上才可以顶部上移
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mActivity != null) {
            Window window = mActivity.getWindow();
            try {
                // The color argument is used as a pixel amount added to the content view's current
                // top padding, e.g. 10 plus 24 gives 34, while left, right and bottom padding are
                // reset to 0. A second call adds the amount again.
                View conentView = window.getDecorView().findViewById(android.R.id.content);
                if (conentView != null) {
                    int paddingTop = conentView.getPaddingTop();
                    conentView.setPadding(0, paddingTop + color, 0, 0);
                }
            } catch (Exception e) {
                LOG.E("initBaseStatusBar", "报错啦，找不到android.R.id.content");
                LOG.e(e);
            }

            // These three modes always get a translucent status bar whatever the API level; every
            // other mode, including MODE_NONE before detection, goes through the API-level
            // branches below.
            if (currentMode == MODE_FLYME_LEGACY || currentMode == MODE_MIUI || currentMode == MODE_SMARTISAN) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                // On API 23 and up the window draws the bar itself with a transparent color, and
                // both translucency flags are cleared.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //api23及以上可以使用原生
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    //去除半透明状态栏和半透明导航栏
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21-22 alpha matters only in MODE_SYSTEM_OTHER: a nonzero alpha keeps
                    // the bar translucent, anything else clears translucency; in both cases the
                    // layout is extended under a transparent bar.
                    if (currentMode == MODE_SYSTEM_OTHER && alpha != 0) {
                        //半透明状态栏
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    }

                    //布局延伸到状态栏下方
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On API 19-20 a translucent status bar is the only option.
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
    }

    /**
     * @return true表示当前模式为MODE_DEFAULT或MODE_NUBIA
     */
    public static boolean isDarkTextMode(){
        return MODE_DEFAULT == currentMode || MODE_NUBIA == currentMode;
    }

	/**
	 * 将View设置成亮色状态栏，即黑色字体
	 * <p>
	 * 兼容性请看{@link android.view.View#SYSTEM_UI_FLAG_LIGHT_STATUS_BAR}，目前版本只适配了M以上
	 *
	 * @param decor     view对象
	 * @param isLight   是否亮色，true表示是字体黑色
	 */
    public static void setViewLightStatus(View decor,boolean isLight){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int oldui = decor.getSystemUiVisibility();
			// Only the light-status bit is set or cleared, and all other system UI flags are kept;
			// below API 23 the method does nothing.
			int newui = isLight ? oldui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : oldui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			decor.setSystemUiVisibility(newui);
		}
    }

	/**
	 * 将Activity的window设置成亮色状态栏，即黑色字体
	 * <p>
	 * 兼容性请看{@link android.view.View#SYSTEM_UI_FLAG_LIGHT_STATUS_BAR}，目前版本只适配了M以上
	 *
	 * @param window    window对象
	 * @param isLight   是否亮色，true表示是字体黑色
	 */
	public static void setWindowLightStatus(Window window, boolean isLight) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Same bit operation as setViewLightStatus, applied to the window's decor view.
			int oldui = window.getDecorView().getSystemUiVisibility();
			int newui = isLight ? oldui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : oldui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			window.getDecorView().setSystemUiVisibility(newui);
		}
	}

    /**
     * 设置状态栏字体图标为深色，首次调用时判断当前系统的模式
     *
     * @param mActivity 当前activity
     * @param lightStatusBar 是否亮色
     *
     * @return  当前mode
     */
    public static int setLightStatusBar(Activity mActivity, boolean lightStatusBar) {
        Window window = mActivity.getWindow();
        // Detection runs only while the mode is MODE_NONE. Helpers are tried in a fixed order and
        // the first that reports success sets the mode, so on a device matching several the
        // earlier one wins. The VivoOsVersionHelper step only checks support and is given no
        // window, so a first call that ends in MODE_SYSTEM_OTHER changes no icons; later calls go
        // through SystemUiDarkMode.
        if (currentMode == MODE_NONE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                currentMode = MODE_UNSUPPORTED;
            } else if (MeizuStatusBarHelper.setMeizuDarkIcon(window, lightStatusBar)) {
                currentMode = MODE_MIUI;
            } else if (MiuiStatusBarHelper.setMiuiDarkModeWindow(window, lightStatusBar)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    currentMode = MODE_FLYME;
                } else {
                    currentMode = MODE_FLYME_LEGACY;
                }
            } else if (YunOsStatusBarHelper.setYunOsDarkModeActivity(mActivity, lightStatusBar)) {
                currentMode = MODE_SMARTISAN;
            } else if (VivoOsVersionHelper.supportsDarkMode()) {
                currentMode = MODE_SYSTEM_OTHER;
            } else if (ColorOsStatusBarHelper.setColorOsDarkModeWindow(window, lightStatusBar)) {
                currentMode = MODE_OPPO;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SystemUiDarkMode.applyWindowDarkMode(window, lightStatusBar);
                // On API 23 and up with no vendor match, the system flag route is applied, and a
                // nubia brand is recorded separately as MODE_NUBIA, which isDarkTextMode reports
                // as true.
                if ("nubia".equalsIgnoreCase(Build.BRAND)) {
                    currentMode = MODE_NUBIA;
                } else {
                    currentMode = MODE_DEFAULT_DECOR;
                }
            } else {
                currentMode = MODE_DEFAULT;
            }
        } else if (currentMode == MODE_MIUI) {
            MeizuStatusBarHelper.setMeizuDarkIcon(window, lightStatusBar);
        } else if (currentMode == MODE_FLYME_LEGACY || currentMode == MODE_FLYME) {
            MiuiStatusBarHelper.setMiuiDarkModeWindow(window, lightStatusBar);
        } else if (currentMode == MODE_SMARTISAN) {
            YunOsStatusBarHelper.setYunOsDarkModeActivity(mActivity, lightStatusBar);
        } else if (currentMode == MODE_OPPO) {
            ColorOsStatusBarHelper.setColorOsDarkModeWindow(window, lightStatusBar);
        } else if ((currentMode == MODE_SYSTEM_OTHER)||(currentMode == MODE_NUBIA)||(currentMode == MODE_DEFAULT_DECOR)) {
            SystemUiDarkMode.applyWindowDarkMode(window, lightStatusBar);
        }
        return currentMode;
    }

    /**
     * 设置状态栏字体图标为深色，首次调用时判断当前系统的模式
     *
     * @param lightStatusBar 是否亮色
     *
     * @return  当前mode
     */
    public static int setLightStatusBarWm(WindowManager windowManager, WindowManager.LayoutParams layoutParams, View decorView, boolean lightStatusBar) {

        // Same detection chain and routing as setLightStatusBar, using the view-based form of each
        // helper and the same currentMode, so a mode detected here also governs later
        // setLightStatusBar calls and the reverse.
        if (currentMode == MODE_NONE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                currentMode = MODE_UNSUPPORTED;
            } else if (MeizuStatusBarHelper.setMeizuDarkIconForView(windowManager, layoutParams, decorView, lightStatusBar)) {
                currentMode = MODE_MIUI;
            } else if (MiuiStatusBarHelper.setMiuiDarkModeView(windowManager, layoutParams, decorView, lightStatusBar)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    currentMode = MODE_FLYME;
                } else {
                    currentMode = MODE_FLYME_LEGACY;
                }
            } else if (YunOsStatusBarHelper.setYunOsDarkModeView(decorView, lightStatusBar)) {
                currentMode = MODE_SMARTISAN;
            } else if (VivoOsVersionHelper.supportsDarkMode()) {
                currentMode = MODE_SYSTEM_OTHER;
            } else if (ColorOsStatusBarHelper.setColorOsDarkModeView(decorView, lightStatusBar)) {
                currentMode = MODE_OPPO;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SystemUiDarkMode.applyViewDarkMode(decorView, lightStatusBar);
                if ("nubia".equalsIgnoreCase(Build.BRAND)) {
                    currentMode = MODE_NUBIA;
                } else {
                    currentMode = MODE_DEFAULT_DECOR;
                }
            } else {
                currentMode = MODE_DEFAULT;
            }
        } else if (currentMode == MODE_MIUI) {
            MeizuStatusBarHelper.setMeizuDarkIconForView(windowManager, layoutParams, decorView, lightStatusBar);
        } else if (currentMode == MODE_FLYME_LEGACY || currentMode == MODE_FLYME) {
            MiuiStatusBarHelper.setMiuiDarkModeView(windowManager, layoutParams, decorView, lightStatusBar);
        } else if (currentMode == MODE_SMARTISAN) {
            YunOsStatusBarHelper.setYunOsDarkModeView(decorView, lightStatusBar);
        } else if (currentMode == MODE_OPPO) {
            ColorOsStatusBarHelper.setColorOsDarkModeView(decorView, lightStatusBar);
        } else if ((currentMode == MODE_SYSTEM_OTHER)||(currentMode == MODE_NUBIA)||(currentMode == MODE_DEFAULT_DECOR)) {
            SystemUiDarkMode.applyViewDarkMode(decorView, lightStatusBar);
        }
        return currentMode;
    }

	/**
	 * 设置Dialog的表面SystemUI的颜色
	 *
	 * @return true为执行成功
	 */
	public static boolean setDialogStatusBarColor(Dialog dialog,int color){
		try {
			Window window = dialog.getWindow();
			// API 21 and up extends the layout under the status bar and paints it with the given
			// color; API 19-20 can only turn translucent and ignores the color; older versions
			// return false without changes. Any exception thrown along the way also yields false.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(color);
			}else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
				//只能设置成半透明状态栏
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}else{
				//低版本不支持
				return false;
			}
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/** 当前模式是否为MODE_DEFAULT_DECOR及以上 */
	public static boolean isSystemStatusSupported(){
		// True for modes 4 through 10; false before detection (0) and for unsupported, default and
		// nubia.
		return MODE_DEFAULT_DECOR <= currentMode;
	}
}
