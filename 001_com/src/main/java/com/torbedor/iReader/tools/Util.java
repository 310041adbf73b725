/*
 * Static helpers for an Android reading app: view and WebView snapshots, bitmap effects such as
 * stack blur, shadows and rounded corners, unit conversion, date and duration text, file and
 * content-URI copying, reflection access, URL parameter strings and SharedPreferences reads and
 * writes. Protect-eyes toggles pass through platform checks and overlay-permission prompts and end
 * in changeProtectEyes, which starts or stops ScreenFilterService and records the choice in
 * ConfigMgr. The click guards share lastClickTime or lastDoubleClickTime, the server-clock methods
 * share serverTimeOffset, and the today-duration methods share a lazily created
 * TodayReadDurationStore that is reset when the date or account changes. The bookshelf position
 * helpers fill public arrays and must be called first position before second. Other static caches
 * hold values looked up once, such as density, status bar height and the two system property
 * probes.
 */
package com.torbedor.iReader.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.Preference;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import app.ixbebex.ReadOrderTaskManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelor.iReaderFree.R;
import com.zalmevel.BitmapFactoryReplace;
import com.torbedor.iReader.DB.ReadTimeDatabase;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.TodayReadDurationStore;
import com.torbedor.iReader.JNI.ui.JNIEnum;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.bookshelf.manager.BookShelfActions;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookshelfLayout;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.ServerIdea;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.Ebk3Book;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.setting.ui.PreferenceSwitch;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.widget.AppToast;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import dalvik.system.DexClassLoader;

import event.EventIds;

import app.eyecare.PermissionUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import app.readhistory.ReadHistoryDbAdapter;

import report.ErrorReporter;

public class Util {
    public static final String DESKEY = "";
    public static final long INTERVAL = 500;// 两次时间的最小时间间隔，单位：毫秒

    private static final String LOG_TAG = "Util";
    private static final String EMPTY_VALUE = "";
    /**
     * Absolute tolerance used by floatEquals; two floats whose difference lies within plus or
     * minus one millionth compare as equal.
     */
    private static final float FLOAT_EPSILON = 1e-6f;
    private static final int INVALID_ID = -1;
    /**
     * Subdirectory name shared by getCapturedHtmlImagePath, which places it under the external
     * cache, and getGalleryImagePath, which places it under the plugin work dir.
     */
    private static final String SHARED_IMAGE_DIR = "sharedImage";
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ");
    public static final Date mDate = new Date();

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static boolean mIsNonPowerOfTwo = true;

    /**
     * Tri-state cache for isMIUI: NONE means the system property has not been read yet; after the
     * first call it is fixed at MIUI or OTHER for the life of the process.
     */
    public enum EMiuiSystemProperty {NONE, MIUI, OTHER}
    public static EMiuiSystemProperty mEMiuiSystemProperty = EMiuiSystemProperty.NONE;
    /**
     * Version parsed by isMIUI; stays -1 until isMIUI has run and parsed successfully, and
     * changeProtectEyesMIUILocal compares it with 9 to choose its prompt text.
     */
    public static int mEMiUiVersion = -1;

    /**
     * Same tri-state probe cache as the one above, filled on the first isFlyme call and never
     * reset afterwards.
     */
    public enum EFlyMeSystemProperty {NONE, FLYME, OTHER}
    public static EFlyMeSystemProperty mEFlymeSystemProperty = EFlyMeSystemProperty.NONE;

	/**
	 * Computes the window position of the first bookshelf cover into the shared position1Book
	 * array and returns that same array, so callers must copy values they want to keep. y is moved
	 * down by the cover's top offset and padding and up by the menu header height; x is shifted by
	 * the shelf's left offset. A null view returns the array unchanged.
	 */
	public static final int[] determinFirstPosition(View view) {
		if (view == null) {
			return position1Book;
		}

		view.getLocationInWindow(position1Book);
		position1Book[1] = position1Book[1] + BookImageView.coverTopOffset
				+ BookImageView.coverTopPadding - IMenu.MENU_HEAD_HEI;
		position1Book[0] += BookshelfLayout.leftOffset;
		return position1Book;

	}

	/**
	 * Shared result arrays for the two position helpers; callers receive these instances, not
	 * copies, and later calls overwrite them.
	 */
	public static int[] position1Book = new int[2];
	public static int[] position2Book = new int[2];
	/**
	 * Horizontal gap from the first cover to the second minus cover spacing; written only by
	 * determinSecondPosition.
	 */
	public static int distance;

	/**
	 * Computes the second cover's position once. It copies y from position1Book and derives
	 * distance from both x values, so determinFirstPosition must have run first. Example: first x
	 * 40, second x 260 and coverSpacing 20 give distance 200.
	 */
	public static final int[] determinSecondPosition(View view) {
		if (view == null) {
			return position2Book;
		}
		// A non-zero x marks the value as cached; if the computed x is exactly 0 the next call
		// recomputes it.
		if (position2Book[0] != 0) {
			return position2Book;
		}
		view.getLocationInWindow(position2Book);
		position2Book[0] += BookshelfLayout.leftOffset;

		position2Book[1] = position1Book[1];
		distance = position2Book[0] - position1Book[0] - BookImageView.coverSpacing;
		return position2Book;
	}

	/**
	 * Returns a new array on each call, window coordinates shifted up by the menu header height;
	 * it touches no shared state and does not accept a null view.
	 */
	public static final int[] determinPositionInWindow(View view) {
		int[] position = new int[2];
		view.getLocationInWindow(position);
		position[1] -= IMenu.MENU_HEAD_HEI;
		return position;
	}

	/**
	 * 把整个view转换成位图
	 * 
	 * @param view
	 * @return
	 */
	private static Bitmap createViewBitmap(View view) {
		// Height 0 makes createViewBitmapWithHeight copy the full measured height.
		return createViewBitmapWithHeight(view, 0);
	}

	/**
	 * 把view截取某块区域转换成位图，注：height为<=0时，表示转换整个view
	 * 
	 * @param view
	 * @return
	 */
	private static Bitmap createViewBitmapWithHeight(View view, int height) {
		// A null view yields null; getWebViewBitmap passes such results on to mergeBitmaps, which
		// also returns null when either input is null.
		if (view == null) {
			return null;
		}

		// The drawing cache must be enabled and built before getDrawingCache is read below; it is
		// disabled and destroyed again after copying so the view does not keep holding the cached
		// bitmap.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// Re-measures with EXACTLY specs at the current size and lays out at the current position,
		// so the measured size used for the bitmap equals the view's present width and height.
		view.measure(
				View.MeasureSpec.makeMeasureSpec(view.getWidth(),
						View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight(),
						View.MeasureSpec.EXACTLY));
		view.layout((int) view.getX(), (int) view.getY(),
				(int) view.getX() + view.getMeasuredWidth(),
				(int) view.getY() + view.getMeasuredHeight());

		Bitmap bitmap = null;
		int bitmapWidth = view.getMeasuredWidth();
		int bitmapHeight = view.getMeasuredHeight();
		// Only a positive height smaller than the measured height crops: measured 800 with height
		// 300 copies the top 300 rows, while height 0 or 900 copies all 800.
		if (height > 0 && height < view.getMeasuredHeight()) {
			bitmapHeight = height;
		}

		// Copies the region out of the drawing cache so the returned bitmap stays valid after the
		// cache is destroyed two lines later.
		bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0,
				bitmapWidth, bitmapHeight);
		view.setDrawingCacheEnabled(false);
		view.destroyDrawingCache();

		return bitmap;
	}

	/**
	 * Height 0 selects the full-content path of the three-argument overload, which scrolls and
	 * stitches when the page is taller than the view.
	 */
	public static Bitmap getWebViewBitmap(Context context, WebView webView) {
		return getWebViewBitmap(context, webView, 0);
	}

	/**
	 * 把WebView转换成位图，注：height为<=0时，表示转换整个WebView
	 * 
	 * @param context
	 * @param webView
	 * @param height
	 * @return
	 */
	public static Bitmap getWebViewBitmap(Context context, WebView webView,
			int height) {
		if (webView == null) {
			return null;
		}
		// Starts from the top so the first capture covers the start of the page; the scroll bar is
		// hidden so it does not show up in the stitched image.
		webView.scrollTo(0, 0);
		webView.buildDrawingCache(true);
		webView.setDrawingCacheEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		// First capture: the visible viewport, or only its top height rows when height is
		// positive; a positive height skips the stitching below.
		Bitmap webiewBitmap = createViewBitmapWithHeight(webView, height);
		if (height <= 0) {
			int webivewHeight = webView.getHeight();
			// Content height in view pixels is the page height multiplied by the current zoom
			// scale; stitching happens only when it exceeds the viewport height.
			int webContentHeight = (int) (webView.getContentHeight() * webView
					.getScale());
			if (webContentHeight > webivewHeight) {
				int bitmapWidth = PluginRely.getDisplayWidth();
				int bitmapHeight = webContentHeight;
				// Each full scroll step advances by the viewport height minus vertical padding, so
				// consecutive captures line up with the visible content area.
				int blockHeight = webivewHeight - webView.getPaddingTop()
						- webView.getPaddingBottom();
				Bitmap screenShot;
				// scrollY counts the rows of the final image covered so far; the first capture
				// already covers one viewport height.
				int scrollY = webivewHeight;
				// Worked example with viewport 1000, no padding and content 2500: the first pass
				// scrolls 1000 and stitches to height 2000 with the new capture drawn at y 1000;
				// the second pass has 500 rows left, scrolls exactly 500 and stitches to 2500 with
				// the capture at y 1500, and the loop ends.
				do {
					// The last step scrolls only the remaining rows so the view is not asked to
					// scroll past the end of the content.
					if (bitmapHeight - scrollY <= blockHeight) {
						int scrollHeight = bitmapHeight - scrollY;
						webView.scrollBy(0, scrollHeight);
						scrollY += scrollHeight;
						screenShot = createViewBitmap(webView);

					} else {
						webView.scrollBy(0, blockHeight);
						scrollY += blockHeight;
						screenShot = createViewBitmap(webView);
					}
					// Arguments arrive as (grown height, width) and mergeBitmaps hands them to
					// createBitmap in reverse order. The new capture is drawn at the WebView's
					// current scroll offset and the accumulated image afterwards at the origin, so
					// wherever they overlap the earlier pixels remain on top.
					webiewBitmap = mergeBitmaps(scrollY, bitmapWidth, screenShot,
							0, webView.getScrollY(), webiewBitmap, 0, 0);
				} while (scrollY < bitmapHeight);
			}
		}
		// Restores scroll position, scroll bar and drawing cache whether or not stitching ran,
		// leaving the WebView as it was before the capture.
		webView.scrollTo(0, 0);
		webView.setVerticalScrollBarEnabled(true);
		webView.setDrawingCacheEnabled(false);
		webView.destroyDrawingCache();

		return webiewBitmap;
	}

	/**
	 * 将两个Bitmap合并
	 * 
	 * @param newDestWid
	 * @param newDestHei
	 * @param upBitmap
	 * @param upLeft
	 * @param upTop
	 * @param downBitmap
	 * @param downLeft
	 * @param downTop
	 * @return
	 */
	private static Bitmap mergeBitmaps(int newDestWid, int newDestHei,
			Bitmap upBitmap, float upLeft, float upTop, Bitmap downBitmap,
			float downLeft, float downTop) {
		// Returns null if either input is missing; otherwise draws upBitmap first and downBitmap
		// second, so downBitmap covers upBitmap wherever the two overlap.
		if (upBitmap != null && downBitmap != null) { // merge

			Bitmap newBitmap = BitmapFactoryReplace.createBitmap(newDestHei, newDestWid,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);
			canvas.drawBitmap(upBitmap, upLeft, upTop, null);
			canvas.drawBitmap(downBitmap, downLeft, downTop, null);

			return newBitmap;
		}
		return null;
	}

	/**
	 * Turns protect-eyes on only if the app-ops check passes after the user has been sent to
	 * settings once. The preference flag records that visit; opening with the flag set re-verifies
	 * with checkAppOpsPermission and clears the flag on failure. Without the flag the filter is
	 * switched off without a toast and a dialog offers the app details screen; the flag is set as
	 * the user leaves, and the next call checks again. Closing with the flag set applies false
	 * directly.
	 */
	private static void showProtectEyesDialog(boolean isOpen, String title, String text) {
		boolean isMIUIPermissionGranted = SPHelperTemp.getInstance().getBoolean("is_onpen_protect_eyes", false);
		if (isMIUIPermissionGranted && isOpen)
			if (!checkAppOpsPermission()) {
				isMIUIPermissionGranted = false;
				SPHelperTemp.getInstance().setBoolean("is_onpen_protect_eyes", false);
			}
		if (!isMIUIPermissionGranted) {
			changeProtectEyes(false, false);
			APP.showDialog(
					title,
					text,
					R.array.go_setting,
					new IDefaultFooterListener() {
						@Override
						public void onEvent(int buttonIndex, Object object) {
							// Any button index other than 1 opens the app details settings screen;
							// index 1 leaves the filter off.
							if (1 != buttonIndex) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", APP.getPackageName(), null);
								intent.setData(uri);
								APP.startActivity(intent);
								SPHelperTemp.getInstance().setBoolean("is_onpen_protect_eyes", true);
							}
						}
					}, true);
		} else {
			changeProtectEyes(isOpen);
		}
	}
		
	/**
	 * Toggles with the toast enabled; the two-argument form decides whether anything changes.
	 */
	public static final void changeProtectEyes(boolean checked) {
		changeProtectEyes(checked, true);
	}
	
	/**
	 * @param checked
	 * @param showToast 仅当值与当前配置不一致时，是否显示toast提示 
	 */
	public static final void changeProtectEyes(boolean checked, boolean showToast) {
		// Compares with the stored read config so the service is started or stopped only on a real
		// change; stored true with checked true skips both the service call and the toast.
		boolean protectEyes = ConfigMgr.getInstance()
				.getReadConfig().mProtectEyes;
		if (checked != protectEyes) {
			if (checked) {
				ScreenFilterService.startService(APP.getAppContext());
				if (showToast) {
					APP.showToast(R.string.eyes_protect_start_title);
				}
			} else {
				ScreenFilterService.stopService(APP.getAppContext());
				if (showToast) {
					APP.showToast(R.string.eyes_protect_stop_title);
				}
			}
		}

		// The config is written on every call, unchanged ones included, so the stored flag always
		// ends equal to checked.
		ConfigMgr.getInstance().getReadConfig().changeProtectEyes(checked);
	}

	public static final void changeProtectEyesMIUI(boolean checked) {
		changeProtectEyesMIUI(checked, null, null);
	}

	/**
	 * Chooses how to apply the toggle by platform: the isMIUI() and isFlyme() paths go through
	 * showProtectEyesDialog with their own texts, runtime-permission platforms go through
	 * updateProtectEyes, and the rest apply directly. aCancel and aOk are used only on the
	 * runtime-permission path.
	 */
	public static final void changeProtectEyesMIUI(final boolean checked, Runnable aCancel, Runnable aOk) {

		if (Build.VERSION.SDK_INT >= 19 && (isMIUI())) {
			String title = APP.getString(R.string.setting_miui_open_protect_eyes_title);
			String text = APP.getString(R.string.setting_miui_open_protect_eyes_text);

			showProtectEyesDialog(checked, title, text);

		} else if (Build.VERSION.SDK_INT >= 18 && (isFlyme())) {
			String title = APP.getString(R.string.setting_flyme_open_protect_eyes_title);
			String text = APP.getString(R.string.setting_flyme_open_protect_eyes_text);
			showProtectEyesDialog(checked, title, text);
		} else if(PermissionUtils.isRuntimePermissionSupported()) {
			updateProtectEyes(APP.getCurrActivity(), checked, true, aCancel, aOk);
		}else {
			changeProtectEyes(checked);
		}
	}

	/**
	 * Stops a second permission dialog from stacking while one is open; the dialog listener clears
	 * it on any button.
	 */
	private static boolean isProtectEyesDialogShowing = false;
	/**
	 * Returns false when it switched the filter off to prompt, or when a prompt is already
	 * showing; true after applying the requested state directly. Opening without app-ops
	 * permission first forces the filter off without a toast, then shows the settings prompt; aOk
	 * runs only after the settings screen has been launched. Closing never prompts.
	 */
	private static boolean showProtectEyesPermissionDialog(final PreferenceSwitch aSwitch, final boolean isOpen, final String title, final String text, final Runnable aOk) {
		boolean retValue = true;
		if (isOpen && !checkAppOpsPermission()) {
			changeProtectEyes(false, false);
			if (isProtectEyesDialogShowing) {
				return false;
			}
			isProtectEyesDialogShowing = true;

			APP.showDefaultDialog(title,
					text,
					R.array.alert_btn_setting_permission,
					new IDefaultFooterListener() {
						@Override
						public void onEvent(int buttonIndex, Object object) {
							isProtectEyesDialogShowing = false;
							// Only this one button index leads to the settings screen, the
							// preference flag and the aOk callback; other buttons only close the
							// dialog.
							if (11 == buttonIndex) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", APP.getPackageName(), null);
								intent.setData(uri);
								APP.startActivity(intent);
								SPHelperTemp.getInstance().setBoolean("is_onpen_protect_eyes", true);
								if (aOk != null) {
									aOk.run();
								}
							}
						}
					}, true);
			retValue = false;
		} else {
			changeProtectEyes(isOpen);
		}

		return retValue;
	}

	/**
	 * Convenience form with no switch and no callbacks; the boolean result is passed through.
	 */
	public static final boolean changeProtectEyesMIUILocal(boolean isOpen) {
		return changeProtectEyesMIUILocal(null, isOpen, null, null);
	}

	/**
	 *
	 * @param aSwitch
	 * @param isOpen
	 * @param aOk
	 * @param aCancel
	 * @return
	 */
	public static final boolean changeProtectEyesMIUILocal(final PreferenceSwitch aSwitch, final boolean isOpen, final Runnable aOk, final Runnable aCancel) {
		boolean retValue = true;
		if (Build.VERSION.SDK_INT >= 19 && isMIUI()) {
			String title = APP.getString(R.string.title_ask_permission_overlay);
			if (mEMiUiVersion == 9) {
				retValue = showProtectEyesPermissionDialog(aSwitch, isOpen, title, APP.getString(R.string.setting_miui_open_protect_eyes_text_v9),aOk);
			} else {
				retValue = showProtectEyesPermissionDialog(aSwitch, isOpen, title, APP.getString(R.string.setting_miui_open_protect_eyes_text), aOk);
			}
		} else if(Build.VERSION.SDK_INT >= 18  && isFlyme()) {
			String title = APP.getString(R.string.title_ask_permission_overlay);
			String text = APP.getString(R.string.setting_flyme_open_protect_eyes_text);
			retValue = showProtectEyesPermissionDialog(aSwitch, isOpen, title, text, aOk);
		} else if (PermissionUtils.isRuntimePermissionSupported()) {
			updateProtectEyes(APP.getCurrActivity(), isOpen, true, aCancel, aOk);
		} else {
			changeProtectEyes(isOpen);
		}
		return retValue;
	}

	/**
	 * Re-applies protect-eyes only when permission is already present; it never prompts and never
	 * turns the filter off, and always returns true. On the two vendor paths the preference flag
	 * gates the app-ops check, and a failed check clears the flag so a later prompt flow starts
	 * over.
	 */
	public static final boolean forceChangeProtectEyesMIUILocal() {
		if ((Build.VERSION.SDK_INT >= 19 && isMIUI()) || (Build.VERSION.SDK_INT >= 18 && isFlyme())) {
			boolean isMIUIPermissionGranted = SPHelperTemp.getInstance().getBoolean("is_onpen_protect_eyes", false);
			boolean canDrawFloat = false;
			if (isMIUIPermissionGranted) {
				canDrawFloat = checkAppOpsPermission();
				if (!canDrawFloat) {
					SPHelperTemp.getInstance().setBoolean("is_onpen_protect_eyes", false);
				}
			} else {
				canDrawFloat = false;
			}
			if (canDrawFloat) {
				changeProtectEyes(true);
			}
		} else if (PermissionUtils.isRuntimePermissionSupported()) {

			if (PermissionUtils.canDrawOverlays()) {
				changeProtectEyes(true);
			}
		} else {
			changeProtectEyes(true);
		}
		return true;
	}

	/**
	 * 更新护眼模式，开启时先检查悬浮窗权限
	 * @param aContext
	 * @param checked
	 * @param showToast
	 * @param aCancel
	 * @param aOk
	 */
	public static final void updateProtectEyes(Context aContext, boolean checked, boolean showToast, Runnable aCancel, final Runnable aOk) {
		if (inQuickClick()) {
			return;
		}
		if (checked) {
			if (!PermissionUtils.checkOverlayPermission(aContext, aOk, aCancel)) {
				return;
			}
		}
		changeProtectEyes(checked, showToast);
	}

	/**
	 * The vendor paths use the reflective app-ops check; other platforms without runtime
	 * permissions are treated as granted.
	 */
	public static boolean hasOverlayPermission() {
		if ((Build.VERSION.SDK_INT >= 19 && isMIUI()) || (Build.VERSION.SDK_INT >= 18 && isFlyme())) {
			return checkAppOpsPermission();
		}
		return !PermissionUtils.isRuntimePermissionSupported() || PermissionUtils.canDrawOverlays();
	}

	/**
	 * 判断是否是miui系统
	 *
	 * @return
	 */
	public static boolean isMIUI() {
		// The property is read only on the first call; afterwards the cached enum answers.
		// getSystemProperty returns an empty string below API 21 and null on an I/O failure, and
		// both count as absent.
		boolean retValue = false;
		if (mEMiuiSystemProperty == EMiuiSystemProperty.NONE) {
			String version = getSystemProperty("");
			retValue = !TextUtils.isEmpty(version);
			if (retValue) {
				try {
					// Drops the first character and parses the rest as an int; a parse failure
					// only logs, leaving mEMiUiVersion at -1 while the system is still recorded as
					// MIUI.
					mEMiUiVersion = Integer.parseInt(version.substring(1));
				} catch (Exception e) {
					LOG.E(LOG_TAG, "get miui version code error, version : " + version);
				}
				mEMiuiSystemProperty = EMiuiSystemProperty.MIUI;
			} else {
				mEMiuiSystemProperty = EMiuiSystemProperty.OTHER;
			}
		} else {
			retValue = mEMiuiSystemProperty == EMiuiSystemProperty.MIUI;
		}
		return retValue;
	}

	/**
	 * Same one-time probe as isMIUI: any non-empty property value records FLYME, anything else
	 * OTHER, for the rest of the process.
	 */
	public static boolean isFlyme() {
		boolean retValue = false;
		if (mEFlymeSystemProperty == EFlyMeSystemProperty.NONE) {
			String version = getSystemProperty("ro.flyme.published");
			retValue = !TextUtils.isEmpty(version);
			if (retValue) {
				mEFlymeSystemProperty = EFlyMeSystemProperty.FLYME;
			} else {
				mEFlymeSystemProperty = EFlyMeSystemProperty.OTHER;
			}
		} else {
			retValue = mEFlymeSystemProperty == EFlyMeSystemProperty.FLYME;
		}
		return retValue;
	}

	/**
	 * Reflectively calls AppOpsManager.checkOp with the op code, the caller uid and the package
	 * name; only MODE_ALLOWED counts as granted. Any reflection failure, and any SDK below 19,
	 * count as granted, so callers then proceed as if the permission were present.
	 */
	private static boolean checkAppOpsPermission() {
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				Context context = APP.getAppContext();
				AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				Method m = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
				int result = (Integer) m.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName());
				return result == AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
				return true;
			}
		} else {
			return true;
		}
	}

    /**
     * 获取系统属性
     */
    public static String getSystemProperty(String property) {
        // getprop is not run below API 21; those versions get an empty string, which isMIUI and
        // isFlyme treat as absent.
        if (Build.VERSION.SDK_INT < 21) {
            return "";
        }
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // Runs getprop as a child process and reads only its first output line; readLine
            // returns null when the process prints nothing, and an IOException also yields null.
            process = Runtime.getRuntime().exec("getprop " + property);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 4096);
            String result = bufferedReader.readLine();
            // Closing here and again in finally does no harm, since closing an already closed
            // reader has no effect.
            bufferedReader.close();
            return result;
        } catch (IOException e) {
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns the real display height minus the height available to the app, e.g. real 2400 and
     * usable 2280 give 120; 0 when the reflected method is unavailable or the call fails.
     */
    public static int getBottomStatusHeight(Context context) {
        // The reflected Display.getRealMetrics handle is cached; if the lookup fails the field
        // stays null and the lookup is tried again on the next call.
        if (getRealMetricsMethod == null) {
            try {
                Class c = Class.forName("android.view.Display");
                getRealMetricsMethod = c.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class});
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        try {
            if (getRealMetricsMethod != null) {
                int o = context.getResources().getDisplayMetrics().heightPixels;
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                getRealMetricsMethod.invoke(display, dm);
                return dm.heightPixels - o;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Cached reflective handle; null both before the first lookup and after a failed one.
     */
    private static Method getRealMetricsMethod = null;

    /**
     * Caches the first non-zero density; DENSITY is public, so any other assignment to it also
     * changes what this returns.
     */
    public static final float getDensity() {
        if (DENSITY == 0) {
            DENSITY = APP.getResources().getDisplayMetrics().density;
        }
        return DENSITY;
    }

    /**
     * Zero means not yet read; getDensity fills it.
     */
    public static float DENSITY = 0f;

	// 秒为单位
	public static long currentTimeSecond() {
		// Integer division truncates, so 1999 ms gives 1.
		return System.currentTimeMillis() / 1000L;
	}

	/**
	 * 系统亮度百分比，获取失败时返回-1
	 * 
	 * @return
	 */
	public static int getSystemBrightness() {
		// Returns brightness as a truncated percentage of getBrightnessMax, e.g. 128 of 255 gives
		// 50. A value above the max, no current activity or a settings error give -1, and so does
		// a setting of 0, because only positive progress passes the final check.
		float progress = -1.0f;
		if (APP.getCurrActivity() != null) {
			ContentResolver resolver = APP.getCurrActivity()
					.getContentResolver();

			try {
				float result = Settings.System.getInt(resolver,
						Settings.System.SCREEN_BRIGHTNESS);
				if (result <= getBrightnessMax()) {
					progress = result / getBrightnessMax() * 100f;
				} else {
					progress = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				progress = -1;
			}
		}

		return progress > 0 ? (int) progress : (int) -1.0f;
	}

	/**
	 * 亮度最大值，一般为255
	 * 
	 * @return
	 */
	public static int getBrightnessMax() {
		// Looks up the framework integer resource by name; a missing resource or any error falls
		// back to 255.
		try {
			Resources system = Resources.getSystem();
			int val = system.getIdentifier(
					"config_screenBrightnessSettingMaximum", "integer",
					"android");
			if (val != 0) {
				return system.getInteger(val);
			}
		} catch (Exception e) {

		}
		return 255;
	}

    /**
     * Built from the deprecated Date getters with the year offset by 1900 and the month by 1;
     * parts are not zero-padded, so month 3 contributes a single digit.
     */
    public static final String getDateMinStr(Date d) {
        return d.getYear() + 1900 + "" + (d.getMonth() + 1) + "" + d.getDate() + ""
                + d.getHours() + "" + d.getMinutes() + "";
    }

	/**
	 * Same as getDateMinStr without hours and minutes.
	 */
	public static final String getDateStr(Date d) {
		return d.getYear() + 1900 + "" + (d.getMonth() + 1) + "" + d.getDate() + "";
	}

    /**
     * Underscore-joined year, month and day without padding, so month 3 and day 7 end the string
     * in _3_7.
     */
    public static final String getDateFormatStr(Date d) {
        return String.valueOf(1900 + d.getYear()) + "_" + String.valueOf(1 + d.getMonth()) + "_" + String.valueOf(d.getDate());
    }

	/**
	 * Calendar.add rolls months and years over as needed, and a negative increaseDay moves
	 * backwards, e.g. -1 from the first of a month gives the last day of the previous month.
	 */
	public static final Date getDateByIncreaseDay(Date d, int increaseDay) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(d);
		cal.add(Calendar.DATE, increaseDay);
		return cal.getTime();
	}
	/**
	 * 根据format格式化时间
	 * 
	 * @param time
	 * @param format
	 * @return
	 */
	public static final String getTimeFormatStr(long time, String format) {
		return getTimeFormatStr(new Date(time), format);
	}

	/**
	 * A new SimpleDateFormat per call in the default locale, so callers share no formatter state;
	 * an invalid pattern throws IllegalArgumentException.
	 */
	public static final String getTimeFormatStr(Date d, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(d);
	}

	public static String getTempStr(long milTime) {
		Date d = new Date(milTime);
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());
		return sdf.format(d);
	}
	
	/**
	 * 时间转为string格式
	 * 
	 * @param milTime
	 * @param template
	 * @return
	 */
	public static String getTempStr(long milTime, String template) {
		// Same as getTimeFormatStr with the default locale passed explicitly.
		Date d = new Date(milTime);
		SimpleDateFormat sdf = new SimpleDateFormat(template,
				Locale.getDefault());
		return sdf.format(d);
	}

	/**
	 * Returns null for null and the input for empty; otherwise at most maxLen characters with no
	 * ellipsis, e.g. abcdef with 4 gives abcd.
	 */
	public static final String getMaxLenStr(String text, int maxLen) {
		if (text == null) {
			return null;
		}
		int len = text.length();
		if (len == 0) {
			return text;
		}

		return text.substring(0, len > maxLen ? maxLen : len);
	}

	/**
	 * Builds am start style arguments: the URL is encoded with EncodeUtil, then URL-encoded and
	 * appended to URL_UNINSTALL_INFO_UPLOAD. With useBrowser an explicit browser component is
	 * placed before the view action.
	 */
	public static final String getUninstallCmd(boolean useBrowser, String url) {

		url = URL.URL_UNINSTALL_INFO_UPLOAD + urlEncode(com.torbedor.iReader.app.EncodeUtil.encode(url));

		String cmd = "";
		if (useBrowser) {
			cmd += "" + "-n com.android.browser/com.android.browser.BrowserActivity ";
		}
		// The Java literal produces a backslash followed by a quote on each side of the URL, so
		// the URL stays quoted when this string is embedded inside another double-quoted string.
		cmd += "-a android.intent.action.VIEW -d \\\"" + url + "\\\"";
		return cmd;
	}

	/**
	 * Null passes through. UTF-8 must be supported on every Java platform, so the catch only
	 * satisfies the checked exception and would leave the input unchanged.
	 */
	public static final String urlEncode(String url) {
		if (url == null) {
			return url;
		}

		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		return url;
	}

	/**
	 * 获取资源文件数组，某一个元素的索引
	 * 
	 * @param context
	 * @param arrayId
	 * @param val
	 * @return
	 */
	public static int getResArrayIndex(Context context, int arrayId, String val) {
		// Case-insensitive linear search returning the first matching index; -1 when val is null
		// or nothing matches.
		int result = -1;
		CharSequence[] interruptDatas = context.getResources().getTextArray(
				arrayId);
		if (val != null && interruptDatas != null) {
			for (int i = 0; i < interruptDatas.length; i++) {
				if (val.equalsIgnoreCase(interruptDatas[i].toString())) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 获取资源文件数组，某一个元素的值
	 * 
	 * @param context
	 * @param arrayId
	 * @param index
	 * @return
	 */
	public static String getResArrayValue(Context context, int arrayId,
			int index) {
		// There is no range check: an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		String result = null;
		CharSequence[] interruptDatas = context.getResources().getTextArray(
				arrayId);
		if (interruptDatas != null) {
			result = interruptDatas[index].toString();
		}
		return result;
	}

	/**
	 * True when external storage reports mounted or, failing that, when a /flash/ directory
	 * exists.
	 */
	public static final boolean getSDCardState() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				|| new File("/flash/").exists();
	}

	// get tag
	public static String appendTagStr(List<String> tags, int start, int end) {
		// Joins the non-empty tags in the half-open range [start, end). A start below 0 is clamped
		// to 0, end 0 means through the last tag, and a larger end is clamped to the list size; a
		// negative end leaves the loop empty.
		if (tags == null) {
			return null;
		}
		int actualStart = Math.max(start, 0);
		int actualEnd = end == 0 ? tags.size() : Math.min(end, tags.size());
		StringBuilder strTags = new StringBuilder();
		for (int i = actualStart; i < actualEnd; ++i) {
			String tag = tags.get(i);
			if (TextUtils.isEmpty(tag)) {
				continue;
			}
			if (!TextUtils.isEmpty(strTags)) {
				strTags.append("");
			}
			strTags.append(tag);
		}

		return strTags.toString();
	}

	/**
	 * Calls View.setLayerType reflectively with LAYER_TYPE_HARDWARE, also read by reflection; any
	 * failure, a missing method included, is only printed.
	 */
	public static final void OpenHardwareAccelerated(View view) {
		try {
			Method method;
			method = View.class.getMethod("setLayerType", Integer.TYPE,
					Paint.class);
			if (null != method) {
				method.invoke(view,
						View.class.getField("LAYER_TYPE_HARDWARE").getInt(null),
						null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reflective call with LAYER_TYPE_SOFTWARE.
	 */
	public static final void closeHardwareAccelerated(View view) {
		try {
			Method method;
			method = View.class.getMethod("setLayerType", Integer.TYPE,
					Paint.class);
			if (null != method) {
				method.invoke(view,
						View.class.getField("LAYER_TYPE_SOFTWARE").getInt(null),
						null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the lookup throws, so a caller must check before invoking.
	 */
	private static Method getOverridePendingTransitionMethod() {
		Method m = null;
		try {
			Class<Activity> clz = Activity.class;
			m = clz.getMethod("overridePendingTransition", Integer.TYPE,
					Integer.TYPE);
		} catch (Exception e) {
		}
		return m;
	}

	/**
	 * 退出窗口时的动画效果
	 * 
	 * @param activity
	 */
	public static void setFinishActivitTransition(Activity activity) {
		overridePendingTransition(activity, 0, R.anim.push_right_out);
	}

	/**
	 * 需要进入时，动画的效果
	 * 
	 * @param activity
	 */
	public static void setStartActivitTransition(Activity activity) {
		overridePendingTransition(activity, R.anim.push_left_in, 0);
	}

	/**
	 * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; in landscape both animations are
	 * suppressed with 0, otherwise the given resources are used. A null activity is ignored.
	 */
	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		if (activity == null) {
			return;
		}
		if (activity.getResources().getConfiguration().orientation == 2) {
			activity.overridePendingTransition(0, 0);
		} else {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/**
	 * 面板进入的动画效果
	 * @param activity
	 */
	public static void setActivityPanelTransition(Activity activity) {
		overridePendingTransition(activity, R.anim.options_panel_enter, R.anim.options_panel_out);
	}

	/**
	 * Adds 1 before truncation, so exact results are bumped up: at density 2.0, 10 dp gives 21
	 * here but 20 from dipToPixel2 and dipToPixel3, which add 0.5.
	 */
	public static final int dipToPixel(Resources resources, int dimen) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dimen, resources.getDisplayMetrics()) + 1);
	}

	@Deprecated
	public static final int dipToPixel(Context context, int dimen) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dimen, context.getResources().getDisplayMetrics()) + 1);
	}

	@Deprecated
	public static final int dipToPixel(Context context, float dimen) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dimen, context.getResources().getDisplayMetrics()) + 1);
	}

	/**
	 * Uses the application context's density through the Context overload.
	 */
	public static final int dipToPixel2(int dimen) {

		return Util.dipToPixel2(APP.getAppContext(), dimen);
	}

    /**
     * Uses Resources.getSystem() metrics rather than the app's own, and rounds half up.
     */
    public static int dipToPixel2(float dimen) {

        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dimen, Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

	/**
	 * Multiplies density by dimen and rounds; if resources or metrics are null the density falls
	 * back to 0 and the result is 0.
	 */
	public static final int dipToPixel2(Context context, int dimen) {

		return (int) ((context.getResources() != null && context
				.getResources().getDisplayMetrics() != null ? context
				.getResources().getDisplayMetrics().density : 0)
				* dimen + 0.5f);
	}

	/**
	 * Rounds half up, e.g. density 1.5 with 3 dp gives 4.5 and then 5.
	 */
	public static int dipToPixel3(Context context, int dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f); // 四舍五入取整
	}

	/**
	 * Returns the unrounded float result.
	 */
	public static final float dipToPixel3(Context context, float dimen) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimen,
				context.getResources().getDisplayMetrics());

	}

	public static final float dipToPixel4(float dimen) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimen,
				APP.getAppContext().getResources().getDisplayMetrics());
	}

	/**
	 * Cached after the first positive lookup; if the framework dimen is missing the cache stays 0
	 * and the lookup repeats on every call.
	 */
	public static int getStatusBarHeight() {
		if (statusBarHeight <= 0) {
			int resourceId = APP.getResources()
					.getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = APP.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return statusBarHeight;
	}

	/**
	 * Zero means not found yet.
	 */
	private static int statusBarHeight = 0;

    /**
     * Reads the top edge of the decor view's visible display frame; a null activity gives 0.
     */
    public static final int getStatusBarHeight(Activity activity) {
        int result = 0;
        if (activity != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            result = frame.top;
        }
		return result;
	}

	/**
	 * Height of the visible display frame, bottom minus top; 0 for a null activity.
	 */
	public static final int getDialogShowHeight(Activity activity) {
        int result = 0;
        if (activity != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            result = frame.bottom - frame.top;
        }
        return result;
    }

	/**
	 * Zero unless hasNavBar is true and gesture navigation is off; then the framework
	 * navigation_bar_height dimen, or 0 if that resource is missing.
	 */
	public static int getNavigationBarHeight(Context context) {
		if (hasNavBar(context) && !DeviceInfor.navigationGestureEnabled(context)) {
			Resources res = context.getResources();
			int result = 0;
			int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = res.getDimensionPixelSize(resourceId);
			}
			return result;
		} else {
			return 0;
		}
	}

	/**
	 * check if having or not the navbar, support version supports v14 or above
	 *
	 * @param context
	 * @return
	 */
	@TargetApi(14)
	public static boolean hasNavBar(Context context) {
		// Starts from the framework config_showNavigationBar boolean, then applies the system
		// override from getNavigationBarOverride: 1 forces no bar and 0 forces a bar, anything
		// else keeps the config. Without the config resource it assumes a bar when there is no
		// permanent menu key.
		Resources res = context.getResources();
		int resourceId = res.getIdentifier("config_showNavigationBar", "bool",
				"android");
		if (resourceId != 0) {
			boolean hasNav = res.getBoolean(resourceId);
			// check override flag

			String sNavBarOverride = getNavigationBarOverride();
			if ("1".equals(sNavBarOverride)) {
				hasNav = false;
			} else if ("0".equals(sNavBarOverride)) {
				hasNav = true;
			}
			return hasNav;
		} else { // fallback
			return !ViewConfiguration.get(context).hasPermanentMenuKey();
		}
	}

    /**
     * 检测导航栏是否显示
     * @param context
     * @return
     */
    public static boolean hasNavigationBar(Context context) {
        // Starts true, so a null display or a failed reflective getRawHeight call reports a bar;
        // otherwise a bar is assumed whenever the raw height differs from the reported display
        // height.
        boolean hasMenukey = true;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        if(d == null){
            return true;
        }
        int displayHeight = d.getHeight();
        try{
            Method mGetRawH = d.getClass().getMethod("getRawHeight");
            mGetRawH.setAccessible(true);
            int realHeight = (Integer)mGetRawH.invoke(d);
            hasMenukey = (realHeight == displayHeight) ? false : true;
        }catch(Exception e){
            e.printStackTrace();
        }

        return hasMenukey;
    }

	// getMZSmartBarHeight
	public static int getMZSmartBarHeight() {
		// Nonzero only below API 21, for a brand equal to the literal checked below, and when the
		// smart bar is not set to auto-hide; the height comes from an internal dimen id read by
		// reflection. Any failure leaves 0.
		int smartHeight = 0;
		if (Build.VERSION.SDK_INT < 21) {
			String tempBrand = DeviceInfor.mBrand;
			// DeviceInfor.mBrand is preferred; Build.BRAND is used only when it is null.
			if (tempBrand == null) {
				tempBrand = Build.BRAND;
			}
			if ("".equals(tempBrand)) {
				try {
					boolean autoHide = Settings.System.getInt(
							APP.getAppContext().getContentResolver(),
							"mz_smartbar_auto_hide", 0) == 1;
					if (!autoHide) {
						Class action = Class.forName("com.android.internal.R$dimen");
						Object object = action.newInstance();
						Field field = action.getField("mz_action_button_min_height");
						int val = Integer.parseInt(field.get(object).toString());
						smartHeight = APP.getAppContext().getResources()
								.getDimensionPixelSize(val);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return smartHeight;
	}

	// get navigation bar override
	private static String getNavigationBarOverride() {
		// Reads a system property through reflection on the hidden SystemProperties.get; returns
		// null below API 19 or on any failure, which hasNavBar treats as no override.
		String sNavBarOverride = null;
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				Class c = Class.forName("android.os.SystemProperties");
				Method m = c.getDeclaredMethod("get", String.class);
				m.setAccessible(true);
				sNavBarOverride = (String) m.invoke(null, "");
			} catch (Throwable e) {
			}
		}
		return sNavBarOverride;
	}

    /**
     * Calls the hidden Activity.convertToTranslucent reflectively on API 19 and up. API 21 and
     * later take an extra ActivityOptions argument, so the signature and the invoke arguments are
     * chosen by version, all passed as null. The listener type is found by scanning Activity's
     * nested classes by simple name, the last match winning; failures are printed.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        //support android api >= 19
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class<?>[] classes = Activity.class.getDeclaredClasses();
                Class<?> translucentConversionListenerClazz = null;
                for (Class clazz : classes) {
                    if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                        translucentConversionListenerClazz = clazz;
                    }
                }
                Method convertToTranslucent = null;
                //support android api >= 21
                if (Build.VERSION.SDK_INT >= 21) {
                    convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
                } else {
                    convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz);
                }
                convertToTranslucent.setAccessible(true);
                //support android api >= 21
                if (Build.VERSION.SDK_INT >= 21) {
                    convertToTranslucent.invoke(activity, null, null);
                } else {
                    convertToTranslucent.invoke(activity, new Object[]{null});
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Undoes convertActivityToTranslucent through the hidden convertFromTranslucent; failures are
     * silently ignored.
     */
    public static void convertActivityFromTranslucent(Activity activity) {
        //support android api >= 19
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Method convertFromTranslucent = Activity.class.getDeclaredMethod("convertFromTranslucent");
                convertFromTranslucent.setAccessible(true);
                convertFromTranslucent.invoke(activity);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Pixel to In.
     */
    public static final float pixelToIn(Context context, int value) {
        // Uses DeviceInfor's vertical dpi; the context argument is not consulted.
        return value / DeviceInfor.getDensityDpiY();
    }

    /**
     * In to Pixel.
     */
    public static final int inToPixel(Context context, float value) {
        // Rounds to nearest, e.g. 1.5 inches at 320 dpi gives 480.
        return (int) (value * DeviceInfor.getDensityDpiY() + 0.5f);
    }


    /**
     * spToPixel.
     */
    public static final int spToPixel(Context context, int value) {
        // Adds 1 before truncation like dipToPixel, whereas sp2px below rounds by adding 0.5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                value, context.getResources().getDisplayMetrics()) + 1);
    }

    public static int sp2px(Context context, float value) {
        // scaledDensity includes the user's font scale: density 2 with font scale 1.15 gives 2.3,
        // so 10 sp becomes 23 pixels.
        return (int) (value * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Treats the int as little-endian: the lowest byte becomes the first octet, so 0x04030201
     * yields octets 1, 2, 3, 4 in that order. getByAddress only throws for an illegal length, and
     * four bytes is legal.
     */
    public static InetAddress intToInet(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = byteOfInt(value, i);
        }
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * The arithmetic shift and narrowing cast keep bits 8*which through 8*which+7; which is
     * expected in 0..3.
     */
    public static byte byteOfInt(int value, int which) {
        int shift = which * 8;
        return (byte) (value >> shift);
    }

    /**
     * Null-tolerant close; any throwable, runtime ones included, is printed and swallowed.
     */
    public static void close(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling for any Closeable; an InputStream argument resolves to the more specific
     * overload above.
     */
    public static void close(Closeable ra) {
        try {
            if (ra != null) {
                ra.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same null-tolerant handling for a Cursor.
     */
    public static void close(Cursor cr) {
        try {
            if (cr != null) {
                cr.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片增加投影效果。
     *
     * @param bm
     * @param blur
     * @param bmOffsetLeft
     * @param bmOffsetRight
     * @param color
     * @return
     */
    public static Bitmap createShadowBitmap(Bitmap bm, float blur,
                                            int bmOffsetLeft, int bmOffsetRight, int color) {
        // Returns null for a null or recycled source. The result keeps the source size: a blurred
        // copy drawn with the paint colour forms the shadow, then the source is drawn again
        // without the mask filter so its interior covers the blur. The drawn width shrinks by
        // bmOffsetLeft and the height keeps the aspect ratio, e.g. 200x300 with offset 10 draws
        // 190x285.
        if (bm == null || bm.isRecycled()) {
            return null;
        }
        int newWidth = bm.getWidth() - bmOffsetLeft;
        int newHeight = (newWidth * bm.getHeight()) / bm.getWidth();
        Bitmap bitmap = BitmapFactoryReplace.createBitmap(bm.getWidth(), bm.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                | Paint.DITHER_FLAG);
        paint.setColor(color);// 设置阴影的颜色

        BlurMaskFilter bf = new BlurMaskFilter(blur, BlurMaskFilter.Blur.INNER);
        paint.setMaskFilter(bf); // 设置滤镜
        canvas.drawBitmap(bm, null, new Rect(bmOffsetLeft, bmOffsetRight, newWidth, newHeight), paint);
        paint.setMaskFilter(null);
        canvas.drawBitmap(bm, null, new Rect(0, 0, newWidth, newHeight), paint); // 再次画原图片，用于去除中间层
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * Rejects null with NullPointerException and any config other than ARGB_8888 or RGB_565 with
     * RuntimeException. Unless dstSelf is true it returns a mutable copy and leaves the caller's
     * bitmap untouched.
     */
    private static Bitmap getBlurSourceBitmap(Bitmap bmp, boolean dstSelf) {
        Objects.requireNonNull(bmp, "Blur bitmap original is null");

        Bitmap.Config config = bmp.getConfig();
        if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565) {
            throw new RuntimeException(
                    "Blur bitmap only supported Bitmap.Config.ARGB_8888 and Bitmap.Config.RGB_565.");
        }

        return dstSelf ? bmp : bmp.copy(config, true);
    }
    /*
     * Blur by StackBlur
     * size 缩放后的边长
     * radius StackBlur的模糊度
     * isSelf 是否修改原始图片，true表示修改原始图片
     * 先将原始图片调整为设定的边长，然后再调用StackBlur产生模糊背景
     */
    public static Bitmap blur(Bitmap bmp, int size, int radius, boolean isSelf) {
        // A radius below 1 or a null source returns null, and radius 1 returns the scaled copy
        // without blurring. The rest is a two-pass stack blur: each pixel becomes a weighted
        // average of neighbours within radius, weights rising linearly toward the centre, first
        // along rows into the r, g, b arrays, then along columns back into pix.
        Bitmap img = null;
        if (radius < 1 || bmp == null) {
            return null;
        }
        Bitmap map = getBlurSourceBitmap(bmp, isSelf);
        if (map != null) {
            //将原始图片调整为设定边长
            img = Bitmap.createScaledBitmap(map, size, size, false);
            if (radius == 1) {
                return img;
            }
        }
        //获取图像的像素
        int w = img.getWidth();
        int h = img.getHeight();
        int wh = w * h;
        int[] pix = new int[wh];
        img.getPixels(pix, 0, w, 0, 0, w, h);
        // Last valid column and row indices, used to clamp neighbour lookups at the right and
        // bottom edges.
        int wm = w - 1;
        int hm = h - 1;
        //计算边长
        int div = radius + radius + 1;
        //保存rgb
        short r[] = new short[wh];
        short g[] = new short[wh];
        short b[] = new short[wh];
        int vmin[] = new int[Math.max(w, h)];
        // divsum becomes (radius+1) squared, the sum of the triangular weights; radius 2 gives div
        // 5, weights 1, 2, 3, 2, 1 and divsum 9.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        // Lookup table replacing division, dv[s] equals s / divsum. A weighted sum never exceeds
        // 255 * divsum, so 256 * divsum entries cover every index.
        short dv[] = new short[256 * divsum];
        for (int i = 0; i < 256 * divsum; i++) {
            dv[i] = (short) (i / divsum);
        }
        // Ring buffer with the RGB values of the div pixels currently inside the window;
        // stackpointer marks its centre.
        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int rbs;
        int r1 = radius + 1;
        // outsum holds channel totals of the trailing half including the centre, insum those of
        // the leading half, rsum the weighted sum. Each step subtracts outsum and adds insum,
        // which shifts every weight by one without recomputing the window.
        int routsum, goutsum, boutsum;
        int rinsum, ginsum, binsum, rsum, gsum, bsum, p, x, y, i, yi, yw, yp;
        yw = yi = 0;

        //水平方向模糊
        for (y = 0; y < h; y++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            //计算r、g、b值
            for (i = -radius; i <= radius; i++) {
                // Primes the window for the row's first pixel; offsets left of column 0 clamp to
                // column 0, repeating the edge pixel.
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                stack[i + radius][0] = (p & 0xFF0000) >> 16;
                stack[i + radius][1] = (p & 0x00FF00) >> 8;
                stack[i + radius][2] = (p & 0x0000FF);

                // Weight of this offset: radius+1 minus its distance from the centre.
                rbs = r1 - Math.abs(i);
                rsum += stack[i + radius][0] * rbs;
                gsum += stack[i + radius][1] * rbs;
                bsum += stack[i + radius][2] * rbs;

                if (i > 0) {
                    rinsum += stack[i + radius][0];
                    ginsum += stack[i + radius][1];
                    binsum += stack[i + radius][2];
                } else {
                    routsum += stack[i + radius][0];
                    goutsum += stack[i + radius][1];
                    boutsum += stack[i + radius][2];
                }
            }
            stackpointer = radius;

            // Slides the window one column per iteration; each step costs a constant number of
            // additions regardless of radius.
            for (x = 0; x < w; x++) {

                // Stores the averaged value for this pixel before the window moves on.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                // Index of the oldest entry, radius behind the centre; adding div before the
                // modulo keeps it non-negative.
                stackstart = stackpointer - radius + div;
                stackstart %= div;
                routsum -= stack[stackstart][0];
                goutsum -= stack[stackstart][1];
                boutsum -= stack[stackstart][2];

                // vmin caches each column's incoming neighbour, clamped to the last column, on the
                // first row and reuses it for every later row.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];

                stack[stackstart][0] = (p & 0xFF0000) >> 16;
                stack[stackstart][1] = (p & 0x00FF00) >> 8;
                stack[stackstart][2] = (p & 0x0000FF);

                rinsum += (stack[stackstart][0]);
                ginsum += (stack[stackstart][1]);
                binsum += (stack[stackstart][2]);

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer++;
                stackpointer %= div;

                // The new centre moves from the leading half to the trailing half, so its values
                // shift from insum to outsum.
                routsum += (stack[(stackpointer)][0]);
                goutsum += (stack[(stackpointer)][1]);
                boutsum += (stack[(stackpointer)][2]);

                rinsum -= (stack[(stackpointer)][0]);
                ginsum -= (stack[(stackpointer)][1]);
                binsum -= (stack[(stackpointer)][2]);
                yi++;
            }
            yw += w;
        }
        //垂直方向模糊
        for (x = 0; x < w; x++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            // Starts radius rows above the first row; Math.max clamps those to row 0, repeating
            // the top pixel.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                stack[i + radius][0] = r[yi];
                stack[i + radius][1] = g[yi];
                stack[i + radius][2] = b[yi];

                rbs = r1 - Math.abs(i);

                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    rinsum += stack[i + radius][0];
                    ginsum += stack[i + radius][1];
                    binsum += stack[i + radius][2];
                } else {
                    routsum += stack[i + radius][0];
                    goutsum += stack[i + radius][1];
                    boutsum += stack[i + radius][2];
                }

                // yp stops advancing once it would pass the last row, so when the radius exceeds
                // the image height the bottom row is repeated.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for (y = 0; y < h; y++) {
                // 保留原有的透明度
                pix[yi] = (pix[yi] & 0xFF000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + div;
                stackstart %= div;

                routsum -= stack[stackstart][0];
                goutsum -= stack[stackstart][1];
                boutsum -= stack[stackstart][2];

                if (x == 0) {
                    // Stored as a row offset, row index times width and clamped to the last row,
                    // so adding x gives the flat index.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                stack[stackstart][0] = r[p];
                stack[stackstart][1] = g[p];
                stack[stackstart][2] = b[p];

                rinsum += stack[stackstart][0];
                ginsum += stack[stackstart][1];
                binsum += stack[stackstart][2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer++;
                stackpointer %= div;

                routsum += stack[stackpointer][0];
                goutsum += stack[stackpointer][1];
                boutsum += stack[stackpointer][2];

                rinsum -= stack[stackpointer][0];
                ginsum -= stack[stackpointer][1];
                binsum -= stack[stackpointer][2];

                yi += w;
            }
        }
        //输出模糊图像
        img.setPixels(pix, 0, w, 0, 0, w, h);
        return img;
    }

    /**
     * Returns null for an empty path, a missing path, a directory or an I/O error; otherwise the
     * whole file decoded as UTF-8.
     */
    public static String readString(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        File f = new File(file);
        InputStream is = null;
        if (f.exists() && f.isFile()) {
            try {
                is = new FileInputStream(f);
                String text = readString(is);
                // readString has already closed the reader and the stream beneath it, so this
                // close has no further effect.
                is.close();
                return text;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 以UTF-8读取输入流中的字符串，读取后关闭输入流.
     */
    public static String readString(InputStream is) throws IOException {

        // Reads 2048-character chunks until read returns -1; the reader, and with it the stream,
        // is closed only when no exception occurs.
        char[] buffer = new char[2 * 1024];
        Reader reader = new InputStreamReader(is, "UTF-8");
        StringBuilder builder = new StringBuilder();

        while (true) {
            int bytes = reader.read(buffer);
            if (bytes < 0) {
                break;
            }
            builder.append(buffer, 0, bytes);
        }

        reader.close();
        return builder.toString();
    }

    /**
     * Writes a small test file under the external cache's download directory and reports the
     * outcome as name=result. getExternalCacheDir can return null, and the Throwable catch then
     * builds a fallback path from the package name.
     */
    public static String testWriteFile() {
        String path = null;
        try {
            File file = APP.getAppContext().getExternalCacheDir();
            path = file.getAbsolutePath() + File.separator + "download/";
        } catch (Throwable e) {
            path = "" + APP.getAppContext().getPackageName()
                    + "/cache/download/";
        }
        FILE.createDir(path);
        String name = "testWriteFile";
        path = path + name;
        String result = FILE.writeFileReturnError("test".getBytes(), path);
        return name + "=" + result;
    }
    /**
     * Little-endian: the first byte read is the lowest, so bytes 01 00 00 00 give 1 and 00 01 00
     * 00 give 256.
     */
    public static final int readInt(final RandomAccessFile randomAccessFile)
            throws IOException {
        byte[] by = new byte[4];
        randomAccessFile.read(by, 0, 4);
        int value = (by[0] & 0xFF) | (by[1] & 0xFF) << 8
                | (by[2] & 0xFF) << 16 | (by[3] & 0xFF) << 24;
        by = null;
        return value;
    }

    /**
     * Same little-endian decoding from an InputStream.
     */
    public static final int readInt(final InputStream input)
            throws IOException {
        byte[] by = new byte[4];
        input.read(by, 0, 4);
        int value = (by[0] & 0xFF) | (by[1] & 0xFF) << 8
                | (by[2] & 0xFF) << 16 | (by[3] & 0xFF) << 24;
        by = null;
        return value;
    }

    /* 读short */
    public static final short readShort(final RandomAccessFile randomAccessFile)
            throws IOException {
        // Little-endian two bytes; the cast to short makes FF FF read as -1.
        byte[] by = new byte[2];
        randomAccessFile.read(by, 0, 2);
        return (short) ((by[0] & 0xFF) | (by[1] & 0xFF) << 8);
    }

    /**
     * 从父布局中移除
     */
    public static void removeView(View view) {
        // Assumes any parent is a ViewGroup and casts; removeParent below checks with instanceof
        // instead.
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
    }

    /**
     * Moves n one step toward zero for non-zero input, e.g. 5 gives 4 and -3 gives -2; 0 takes the
     * else branch and gives 1.
     */
    public static final int getNextNum(int n) {
        if (n > 0) {
            n = n - 1;
        } else {
            n = n + 1;
        }
        return n;
    }

    /**
     * Truncates to length characters and appends three dots, e.g. abcdef with 4 gives abcd...;
     * null, empty or short input is returned unchanged.
     */
    public static String getMaxLengthStr(String original, int length) {
        if (TextUtils.isEmpty(original)) {
            return original;
        }
        if (original.length() > length) {
            return original.substring(0, length) + "...";
        }
        return original;
    }

    /**
     * 保存图片到指定文件
     *
     * @param context
     * @param imageName
     * @param bitmap
     */
    public static String saveImageToTmp(Context context, String imageName, Bitmap bitmap) {
        // imageName is used as the full file path and the bitmap is written as JPEG at quality
        // 100. The path is returned even when writing fails, since I/O exceptions are only
        // printed.
        if (context == null || bitmap == null) {
            return "";
        }
        File file = new File(imageName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageName;
    }

    /**
     * True for null or empty.
     */
    public static boolean isNull(Collection<?> collection) {
        return !(collection != null && collection.size() > 0);
    }

    /**
     * Builds key=value pairs joined by & in ascending key order, skipping empty keys and empty
     * values; values are not URL-encoded. Example: b=2, a=1 and c with an empty value give
     * a=1&b=2.
     */
    public static final String getSortedParamStr(Map<String, String> param) {
        StringBuilder result = new StringBuilder();
        List<String> sortedKeys = new ArrayList<String>();
        for (String key : param.keySet()) {
            if (TextUtils.isEmpty(key))
                continue;

            sortedKeys.add(key);
        }
        Collections.sort(sortedKeys);

        int num = 0;
        for (int i = 0, len = sortedKeys.size(); i < len; i++) {
            String key = sortedKeys.get(i);
            String val = param.get(key);
            if (TextUtils.isEmpty(val)) {
                continue;
            }
            // num only records whether a pair has been written yet, so & goes before every kept
            // pair except the first.
            if (num == 0) {
                num = 1;
            } else {
                result.append("&");
            }
            result.append(key);
            result.append("=");
            result.append(val);
        }
        return result.toString();
    }

    /**
     * Case-sensitive: besides empty input only the exact strings null and NULL count, so Null
     * returns false.
     */
    public static boolean equalsNull(String destString) {
        if (TextUtils.isEmpty(destString) || destString.equals("null") || destString.equals("NULL")) {
            return true;
        }
        return false;
    }

	/**
	 * Hides the keyboard for each listed view's window token; ctx must not be null, while a null
	 * list is ignored.
	 */
	public static void hideSoftKeyboard(Context ctx, List<View> fockusViewList) {
		if (fockusViewList == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (int i = 0; i < fockusViewList.size(); i++) {
			IBinder binder = fockusViewList.get(i).getWindowToken();
			imm.hideSoftInputFromWindow(binder,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 替换一个控件
	 *
	 * @param originView
	 * @param resourceId
	 */
	public static void replaceView(View originView, int resourceId) {
		// Inflates with the parent only so layout params can be generated (attach false), then
		// inserts at the old view's index. removeViewInLayout does not request a new layout, and
		// the old view's layout params are reused when present so the replacement occupies the
		// same slot with the same sizing.
		if (originView == null || !(originView.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup originParent = (ViewGroup) originView.getParent();
		View networkView = LayoutInflater.from(originView.getContext())
				.inflate(resourceId, originParent, false);

		int index = originParent.indexOfChild(originView);
		originParent.removeViewInLayout(originView);
		ViewGroup.LayoutParams params = originView.getLayoutParams();
		if (params != null)
			originParent.addView(networkView, index, params);
		else {
			originParent.addView(networkView, index);
		}
	}

	/**
	 * 用新控件替换原控件
	 *
	 * @param originView
	 * @param newView
	 */
	public static void replaceView(View originView, View newView) {
		// Same slot-preserving swap for an existing view; newView must not already have a parent,
		// or addView throws IllegalStateException.
		if (originView == null || !(originView.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup originParent = (ViewGroup) originView.getParent();
		int index = originParent.indexOfChild(originView);
		originParent.removeViewInLayout(originView);
		ViewGroup.LayoutParams params = originView.getLayoutParams();
		if (params != null)
			originParent.addView(newView, index, params);
		else {
			originParent.addView(newView, index);
		}
	}

    /**
     * Time of the last guarded click; -1 means none yet, so the first call sees a huge gap and is
     * not a quick click.
     */
    private static long lastClickTime = -1;

    /**
     * 用于防止快速点击;-)
     * 内部返回是否快速点击的boolean
     */
    public static boolean inQuickClick() {
        return inQuickClick(INTERVAL);
    }

    /**
     * 快速点击
     * */
    public static boolean inQuickClick(long millis) {
		// True only when the gap since the previous call is positive and below millis. The
		// timestamp updates on every call, rejected ones included, so continuous tapping keeps
		// being rejected. With 500: calls at 1000 and 1300 ms make the second quick; two calls in
		// the same millisecond give gap 0 and are not quick.
		boolean ret = (System.currentTimeMillis() - lastClickTime > 0)
				&& (System.currentTimeMillis() - lastClickTime < millis);
		lastClickTime = System.currentTimeMillis();
		return ret;
    }

    /**
     *
     * 重置时间
     * */
    public static void  resetLastClickTime() {
    	// Makes any inQuickClick within the interval after this call report a quick click.
    	lastClickTime = System.currentTimeMillis();
    }

	/**
	 * Scans two-byte units from offset for a 00 00 pair and returns the number of bytes before it,
	 * e.g. 41 00 42 00 00 00 from offset 0 gives 4. Null data gives 0.
	 */
	public static final int unicodeFromByte(byte[] data, int offset) {
		if (data == null) {
			return 0;
		}
		int len = data.length;
		int end = 0;
		for (end = 0; end + offset < len; end += 2) {
			if (data[end + offset] == 0 && data[end + 1 + offset] == 0) {
				break;
			}
		}
		return end;
	}

	/**
	 * Fresh formatter per call with dashes between date parts and colons between time parts.
	 */
	public static String getCurFormatTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd-HH:mm:ss");
		Date curDate = new Date();
		return formatter.format(curDate);
	}

	public static long getLocalAllReadingTime() {
		return getLocalAllReadingTime(Account.getInstance().getUserName());
	}

	/**
	 * Sum of the stored history duration and today's duration for the user, both from
	 * ReadTimeDatabase; the unit is whatever that database stores.
	 */
	public static long getLocalAllReadingTime(String username) {
		long alltime = 0;
		alltime = ReadTimeDatabase.getInstance().getHistoryDuration(username) + ReadTimeDatabase.getInstance().getTodayDuration(username);

		return alltime;
	}

	/**
	 * Uses the current account and DATE.getFixedDateYMD as the day key; the overloads below follow
	 * the same pattern.
	 */
	public static int getTodayListenReadingTimeForBook(String bookid) {
		return getTodayListenReadingTimeForBook(Account.getInstance().getUserName(), bookid, DATE.getFixedDateYMD());
	}

	public static int getTodayListenReadingTimeForBook(String username, String bookid, String date) {
		int todaytime = 0;
		todaytime = ReadTimeDatabase.getInstance().getBookDailyDuration(username, bookid, date);

		return todaytime;
	}
	public static int getTodayListenReadingTime() {
		return getTodayListenReadingTime(Account.getInstance().getUserName(), DATE.getFixedDateYMD());
	}

	public static int getTodayListenReadingTime(String username, String date) {
		int todaytime = 0;
		todaytime = ReadTimeDatabase.getInstance().getReadDuration(username, date);

		return todaytime;
	}

	public static int getTodayReadingTime() {
		return getTodayReadingTime(Account.getInstance().getUserName(), DATE.getFixedDateYMD());
	}

	public static int getTodayReadingTime(String username, String date) {
		int todaytime = 0;
		todaytime = ReadTimeDatabase.getInstance().getDailyDuration(username, date);

		return todaytime;
	}

	/**
	 * 从数据库获取当前账号今日指定阅读类型的时长
	 * @param arg
	 * @return
	 */
	private static int queryTodayReadDuration(String arg) {
		// Database fallback used by getTodayReadDurationByType when a type's cached value is still
		// negative, meaning not loaded.
		int todayReadDuration = 0;
		String userName = Account.getInstance().getUserName();
		String date = DATE.getFixedDateYMD();
		todayReadDuration = ReadTimeDatabase.getInstance().getDurationByType(userName, date, arg);
		return todayReadDuration;
	}

    /**
     * Sums today's durations for the given types, caching each in the shared
     * TodayReadDurationStore. The store is created on first use and reset when the fixed date or
     * account differs from what it holds, so another day's or user's values are never summed. A
     * negative cached value triggers one database query for that type. Unknown names are skipped;
     * an empty user name returns 0.
     */
    public static int getTodayReadDurationByType(String... arg) {
    	if (todayReadDuration == null) {
    		todayReadDuration = new TodayReadDurationStore(DATE.getFixedDateYMD(), Account.getInstance().getUserName());
    	}
     	String tempCurrentDate = DATE.getFixedDateYMD();
    	String tempCurrentUserName = Account.getInstance().getUserName();
		if (TextUtils.isEmpty(tempCurrentUserName)) {
			LOG.E("today_read_duration", "异常情况，当前账号没有获取到，返回时长为0");
			return 0;
		}
    	// The reset runs before the type loop so the lazy loads below happen against the new date
    	// and user.
    	if (!tempCurrentDate.equals(todayReadDuration.getDate()) || !tempCurrentUserName.equals(todayReadDuration.getUserName())) {
    		LOG.E("today_read_duration", "getTodayReadDurationByType: 当前日期和已经存储的日期不一致 或 账号不一致，就清掉之前保存的今日时长");
    		todayReadDuration.reset(tempCurrentDate, tempCurrentUserName);
    	}
    	if (arg == null || arg.length == 0) {
    		return 0;
    	}
    	int todaytime = 0;
		for (int i = 0; i < arg.length; i++) {
			int tempDuration = 0;
			String fixedArg = arg[i];
			switch (fixedArg) {
				case "listen":
					if (todayReadDuration.getListenDuration() < 0) {
						tempDuration = queryTodayReadDuration(fixedArg);
						todayReadDuration.setListenDuration(tempDuration);
					}
					tempDuration = todayReadDuration.getListenDuration();
					break;
				case "TTS":
					if (todayReadDuration.getTtsDuration() < 0) {
						tempDuration = queryTodayReadDuration(fixedArg);
						todayReadDuration.setTtsDuration(tempDuration);
					}
					tempDuration = todayReadDuration.getTtsDuration();
					break;
				case "play":
					if (todayReadDuration.getPlayDuration() < 0) {
						tempDuration = queryTodayReadDuration(fixedArg);
						todayReadDuration.setPlayDuration(tempDuration);
					}
					tempDuration = todayReadDuration.getPlayDuration();
					break;
				case "read":
					if (todayReadDuration.getReadDuration() < 0) {
						tempDuration = queryTodayReadDuration(fixedArg);
						todayReadDuration.setReadDuration(tempDuration);
					}
					tempDuration = todayReadDuration.getReadDuration();
					break;
				default:
					// continue moves to the next name of the enclosing for loop, so unrecognised
					// types add nothing.
					continue;
			}
			todaytime += tempDuration;
		}
		if(PluginRely.isDebuggable()) {
			LOG.D("today_read_duration", "读取已经保存的时长：" + (todaytime) + "");
		}

        return todaytime;
    }

    /**
     * Does nothing until getTodayReadDurationByType has created the store. With a non-empty type
     * and date and a non-negative time it first resets on a date or account change, then stores
     * the value only when date equals today's fixed date; the value replaces the cached one rather
     * than adding to it.
     */
    public static void updateTodayReadDurationByType(String bookId, String date, int readTime, String readType) {
        if (todayReadDuration == null) {
            return;
        }
        if (!TextUtils.isEmpty(readType) && !TextUtils.isEmpty(date) && readTime >= 0) {
            String tempCurrentDate = DATE.getFixedDateYMD();
            String tempCurrentUserName = Account.getInstance().getUserName();
            if (!tempCurrentDate.equals(todayReadDuration.getDate()) || !tempCurrentUserName.equals(todayReadDuration.getUserName())) {
                LOG.E("today_read_duration", "updateTodayReadDurationByType: \u5f53\u524d\u65e5\u671f\u548c\u5df2\u7ecf\u5b58\u50a8\u7684\u65e5\u671f\u4e0d\u4e00\u81f4 \u6216 \u8d26\u53f7\u4e0d\u4e00\u81f4\uff0c\u5c31\u6e05\u6389\u4e4b\u524d\u4fdd\u5b58\u7684\u4eca\u65e5\u65f6\u957f");
                todayReadDuration.reset(tempCurrentDate, tempCurrentUserName);
            }
            if (tempCurrentDate.equals(date)) {
                setTodayTotalTime(readTime, readType);
            }
        } else {
            LOG.E("today_read_duration", "updateTodayReadDurationByType \u5f02\u5e38: readTime = " + readTime
                    + "---date = " + (TextUtils.isEmpty(date) ? "null or empty" : date)
                    + "---readType = " + (TextUtils.isEmpty(readType) ? "null or empty" : readType));
        }
    }

    private static void setTodayTotalTime(int readTime, String readType) {
        if (PluginRely.isDebuggable()) {
            LOG.D("today_read_duration", "before setTodayTotalTime\uff1a" + readTime + "--readType\uff1a" + readType
                    + "---\u5f53\u524d\u5df2\u4fdd\u5b58\u65f6\u957f\uff1a" + todayReadDuration.toString());
        }
        // club shares the listen slot, although getTodayReadDurationByType has no club case;
        // unknown types change nothing.
        switch (readType) {
            case "listen":
            case "club":
                todayReadDuration.setListenDuration(readTime);
                break;
            case "TTS":
                todayReadDuration.setTtsDuration(readTime);
                break;
            case "play":
                todayReadDuration.setPlayDuration(readTime);
                break;
            case "read":
                todayReadDuration.setReadDuration(readTime);
                break;
            default:
                break;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("today_read_duration", "finish setTodayTotalTime: " + todayReadDuration.toString());
        }
    }

	/**
	 * Resolves attr through the context's theme. A reference or string type is looked up with
	 * getColor on its resource id, a direct colour int is returned as data, and anything else, an
	 * unresolved attribute included, gives 0. A null context also gives 0.
	 */
	public static int getColorFromAttribute(Context context, int attr) {
		TypedValue tValue = new TypedValue();

		if (context == null) {
			return 0;
		}

		// 去主题取色
		Resources.Theme theme = context.getTheme();
		if (theme != null) {
			theme.resolveAttribute(attr, tValue, true);
		}

		if (tValue.type == TypedValue.TYPE_REFERENCE
				|| tValue.type == TypedValue.TYPE_STRING) {
			return context.getResources().getColor(tValue.resourceId);
		}

		if (tValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
				&& tValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return tValue.data;
		}

		return 0;
	}

	@SuppressLint("DefaultLocale")
	public static final String getTimeFormatForMinute(int period) {
		// Splits minutes into hours and remainder, e.g. 135 gives 2 and 15.
		int hour = period / 60;
		int min = period % 60;
		return String.format("", hour, min);
	}

	public static String convertAvatar(String url) {
		try {
			if (!StringUtil.isEmpty(url)) {
				if (url.contains("")) {
					// When /40 is absent, lastIndexOf returns -1 and substring throws; the catch
					// logs it and the URL comes back unchanged because the assignment never
					// completed.
					url = url.substring(0, url.lastIndexOf("/40"))
							+ "/100";
				}
			}
		} catch (Throwable e) {
			LOG.e(e);
		}
		return url;
	}

	/**
	 * Formats milliseconds as minutes:seconds with hours folded into minutes, e.g. 3,723,000 ms (1
	 * h 2 min 3 s) gives 62:03; leftover milliseconds are dropped.
	 */
	public static String timeToMediaString(long time) {
		StringBuilder timeBuilder = new StringBuilder();
		int hours = (int) (time / (3600 * 1000));
		time = time - hours * (3600 * 1000);
		int minutes = (int) ((time) / (60 * 1000));
		time = time - minutes * (60 * 1000);
		int seconds = (int) ((time) / 1000);
		if (hours == 0) {
			timeBuilder.append(padTwoDigits(minutes));
			timeBuilder.append(":");
		} else {
			timeBuilder.append(padTwoDigits(hours * 60 + minutes));
			timeBuilder.append(":");
		}
		timeBuilder.append(padTwoDigits(seconds));

		return timeBuilder.toString();
	}

	/**
	 * Zero-pads single digits: 7 gives 07 and 12 stays 12.
	 */
	private static String padTwoDigits(int n) {
		return n >= 10 ? "" + n : "0" + n;
	}

	/**
	 * Compares pkg with the class name of the top task's top activity, so a fully qualified
	 * activity class name is what matches.
	 */
	public static boolean isTopActivity(String pkg) {
		boolean ret = false;
		ActivityManager am = (ActivityManager) PluginRely.getAppContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		if (runningTasks != null && runningTasks.size() > 0) {
			ComponentName cn = runningTasks.get(0).topActivity;
			String topActivity = cn.getClassName();
			if (pkg.equals(topActivity)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Reports a call within interval of the previous one, where 0 selects INTERVAL; the timestamp
	 * updates on every call. Starting from 0, the first call sees a large gap and returns false.
	 * It keeps its own timestamp, so it does not interact with inQuickClick.
	 */
	public static boolean doubleClickFilter(long interval) {
		long inverter = System.currentTimeMillis();

		long d = interval == 0 ? INTERVAL : interval;
		// Inclusive: a gap exactly equal to d still counts as a double click.
		boolean open = (inverter - lastDoubleClickTime) > d ? false : true;

		lastDoubleClickTime = inverter;
		return open;
	}

	/**
	 * Zero makes the first doubleClickFilter call see a large gap.
	 */
	private static long lastDoubleClickTime = 0;

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both return false. The view must not be null.
	 */
	public static boolean isViewVisible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/**
	 * Unlike removeView, checks the parent type before removing and ignores a parent that is not a
	 * ViewGroup.
	 */
	public static void removeParent(View view) {
		if (view == null) {
			return;
		}
		ViewParent vp = view.getParent();
		if (vp instanceof ViewGroup) {
			((ViewGroup) vp).removeView(view);
		}
	}

	public static void showViews(View... views) {
		for (View view : views) {
			if (view == null) {
				continue;
			}
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void hideView(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * INVISIBLE keeps the layout space, whereas hideView's GONE releases it.
	 */
	public static void invisibleView(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 生成按下时显示另一张图的StateListDrawable
	 *
	 * @param unFocusdrable
	 * @param ocusDrable
	 * @return
	 */
	public static StateListDrawable getStateDrawable(Drawable unFocusdrable,
			Drawable ocusDrable) {
		// StateListDrawable uses the first state set that matches, so the pressed entry must come
		// before the empty catch-all.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed },
				ocusDrable);
		drawable.addState(new int[] {}, unFocusdrable);
		return drawable;
	}

	public static StateListDrawable getThemeListDrawable(Drawable defaultDrablable,
			Drawable pressDrable) {
		// Tints the passed drawable in place with the theme colour before adding it; checked is
		// listed before enabled, so a view that is both checked and enabled shows
		// defaultDrablable.
		defaultDrablable
				.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_image_color2),
						PorterDuff.Mode.SRC_ATOP);
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_checked }, defaultDrablable);
		drawable.addState(new int[] { android.R.attr.state_enabled }, pressDrable);
		return drawable;
	}

	/**
	 * In night mode scales red, green and blue by about 0.4 and keeps alpha, e.g. 0xFFFFFFFF
	 * becomes 0xFF656565 since 255 times the factor truncates to 101. Outside night mode the
	 * colour is returned unchanged.
	 */
	public static int getNightColor(int color) {
		if (!ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
			return color;
		}
		int a = Color.alpha(color);
		int r = (int) (Color.red(color) * 0.39999998f);
		int g = (int) (Color.green(color) * 0.39999998f);
		int b = (int) (Color.blue(color) * 0.39999998f);
		return Color.argb(a, r, g, b);
	}

	/**
	 * @param color
	 * @return
	 */
	public static int getNightColorV2(int color){
		// Keeps the RGB channels and only replaces alpha, unlike getNightColor which darkens them.
		if (!ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
			return color;
		}
		int a = 166;//占比0.65f
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		return Color.argb(a, r, g, b);
	}

	public static Drawable getShapeOvalBg(int strokeWidth, int strokeColor,
			int fillColor) {
		GradientDrawable drawableLevel = new GradientDrawable();
		drawableLevel.setShape(GradientDrawable.OVAL);
		drawableLevel.setColor(fillColor);
		drawableLevel.setStroke(strokeWidth, strokeColor);
		return drawableLevel;
	}

	/**
	 * radius follows GradientDrawable.setCornerRadii: eight values, x and y pairs for top-left,
	 * top-right, bottom-right and bottom-left.
	 */
	public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float[] radius,
			int fillColor) {
		GradientDrawable drawableLevel = new GradientDrawable();
		drawableLevel.setShape(GradientDrawable.RECTANGLE);
		drawableLevel.setCornerRadii(radius);
		drawableLevel.setColor(fillColor);
		drawableLevel.setStroke(strokeWidth, strokeColor);
		return drawableLevel;
	}

	public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float radius,
			int fillColor) {
		GradientDrawable drawableLevel = new GradientDrawable();
		drawableLevel.setShape(GradientDrawable.RECTANGLE);
		drawableLevel.setCornerRadius(radius);
		drawableLevel.setColor(fillColor);
		drawableLevel.setStroke(strokeWidth, strokeColor);
		return drawableLevel;
	}

	public static Drawable getShapeRoundBg(float topLeft, float topRight, float bottomRight,
			float bottomLeft, int fillColor) {

		// Each corner's value fills both its x and y slot; the delegate is called with zero stroke
		// width.
		float[] radius = new float[8];
		radius[0] = topLeft;
		radius[1] = topLeft;
		radius[2] = topRight;
		radius[3] = topRight;
		radius[4] = bottomRight;
		radius[5] = bottomRight;
		radius[6] = bottomLeft;
		radius[7] = bottomLeft;
		return getShapeRoundBg(0, 0, radius, fillColor);
	}

	public static ColorMatrixColorFilter getNightModeColorFilter() {
		ColorMatrix cm = new ColorMatrix();
		// A 4x5 colour matrix applying getNightColor's factor to R, G and B, passing alpha through
		// and adding no offsets.
		float[] array = new float[] {
				0.39999998f,
				0,
				0,
				0,
				0,
				0,
				0.39999998f,
				0,
				0,
				0,
				0,
				0,
				0.39999998f,
				0,
				0,
				0,
				0,
				0,
				1,
				0 };
		cm.set(array);
		ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(cm);
		return mColorFilter;

	}

	@VersionCode(750)
	public static int getNightShadowColor() {
		// Black with alpha 153 of 255, which is 60 percent opacity.
		return Color.argb(Math.round(153f), 0, 0, 0);
	}

    /**
     * 通知栏icon资源
     * @return
     */
    public static int getNotificationIconId() {
        return R.mipmap.icon;

    }

    /**
     * 是否有需要下载的章节
     * @param book
     * @return
     */
    public static boolean hasNeedDownChap(BaseBook book) {
        // True if a download task already exists. Otherwise, for Ebk3Book and SerializedEpubBook,
        // scans from the current chapter to the last and returns true at the first chapter whose
        // catalog entry is missing; other book types return false.
        BookItem bookItem = book.getBookItem();

        if (hasTask(book)) {
            return true;
        }

        if (book instanceof Ebk3Book || book instanceof SerializedEpubBook) {
            for (int i = book.getCurChapIndex(); i < book.getChapterCount(); i++) {
                // mType 24 selects the SerializedEpubBook cast and any other type the Ebk3Book
                // cast, so the type field and the runtime class must agree or the cast throws.
                if (bookItem.mType == 24) {
                    if (((SerializedEpubBook)book).isCatalogMissing(i))
                        return true;
                } else {
                    if (((Ebk3Book)book).isCatalogMissing(i))
                        return true;
                }
            }
        }
        return false;
    }

    public static boolean hasTask(BaseBook book) {
        // For mType 24 the two SerializedEpubHelper task keys are checked in turn in
        // ReadOrderTaskManager; other types ask the EBK3 download key registry about the book
        // file.
        BookItem bookItem = book.getBookItem();
        int bookId = bookItem.mBookID;

        if (bookItem.mType == 24) {
            boolean result = ReadOrderTaskManager.getInstance().hasTask(SerializedEpubHelper.ixbeBexTaskKey1(bookId + ""));

            if (!result) {
                result = ReadOrderTaskManager.getInstance().hasTask(SerializedEpubHelper.ixbeBexTaskKey2(bookId + ""));
            }
            return result;
        } else {
            return EBK3ChapDownloadKey.getInstance().isKeyDownloading(bookItem.mFile);
        }

    }

	/**
	 * Walks the superclass chain starting at subclass itself, so equal classes return true and
	 * interfaces never match.
	 */
	public static boolean instanceOfClass(Class<?> subclass, Class<?> clazz) {
		for (; subclass != null; subclass = subclass.getSuperclass()) {
			if (subclass.equals(clazz)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 颜色转换
	 *
	 * @param color
	 * @return 转换后的字符串
	 */
	public static String colorToString(int color) {
		// Produces six lowercase hex digits in red, green, blue order, each padded to two; alpha
		// is dropped. Example 0xFF0A0B0C gives 0a0b0c. Blue is computed before green but appended
		// after it.
		String ret = "";
		String red = Integer.toHexString(Color.red(color));
		if (red.length() < 2) {
			red = "0" + red;
		}
		ret += red;

		String blue = Integer.toHexString(Color.blue(color));
		if (blue.length() < 2) {
			blue = "0" + blue;
		}

		String green = Integer.toHexString(Color.green(color));
		if (green.length() < 2) {
			green = "0" + green;
		}
		ret += green;
		ret += blue;
		return ret;
	}

	public static boolean isScreenPortrait() {
		return APP.isScreenPortrait;
	}

    /**
     * Creates missing parent directories, then writes text as UTF-8, truncating any existing file.
     * Any exception inside the try returns false.
     */
    public static boolean writeString(String path, String text) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileOutputStream stream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            stream = new FileOutputStream(file);
            stream.write(text.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Skips null or empty data. The old file is deleted first so createNewFile can succeed; on any
     * failure the partial file is removed. Compression is done by ApkUtil.compress.
     */
    public static void saveGzipData(String path, String data) {
		if (StringUtil.isNullOrEmpty(data)) {
			return;
		}
		File file = new File(path);
		BufferedOutputStream oF = null;
		byte[] buffer = null;
		try {
			buffer = ApkUtil.compress(data.getBytes("UTF-8"));
			if (file.exists()) {
				file.delete();
			}
			if (file.createNewFile()) {
				oF = new BufferedOutputStream(new FileOutputStream(file));
				oF.write(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (file.exists()) {
				file.delete();
			}
		} finally {
			FILE.close(oF);
		}
	}

	/**
	 * Reads the whole file in 4 KB chunks and decodes the ApkUtil.decompress output as UTF-8. A
	 * missing or empty file gives the initial result; any failure also deletes the file, so the
	 * same data is not read again.
	 */
	public static String readGzipData(String path) {
		String result = "";
		File file = new File(path);
		BufferedInputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		try {
			if (file.exists()) {
				byte[] buffer = new byte[4096];
				inputStream = new BufferedInputStream(new FileInputStream(file));
				outputStream = new ByteArrayOutputStream();
				while (true) {
					int read = inputStream.read(buffer, 0, 4096);
					if (read <= 0) {
						break;
					}
					outputStream.write(buffer, 0, read);
				}
				if (outputStream.size() > 0) {
					byte[] data = ApkUtil.decompress(outputStream.toByteArray());
					result = new String(data, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (file.exists()) {
				file.delete();
			}
		} finally {
			FILE.close(inputStream);
			FILE.close(outputStream);
		}
		return result;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100. The result turns true once compress has been
	 * called, without looking at compress's own boolean; an exception deletes any partial file and
	 * returns false.
	 */
	public static final boolean saveImage(final Bitmap bmp, final String path) {
		boolean isDisturbOn = false;
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			isDisturbOn = true;
		} catch (Exception e) {
			LOG.E("", e.toString());
			File file = new File(path);
			if(file.exists() && file.isFile()){
				file.delete();
			}
		} finally {
            if (fOut != null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    LOG.E("", e.toString());
                }
            }
		}
		return isDisturbOn;
	}

	/**
	 * Copies the stream with FILE.copy and treats any size above -1 as success.
	 */
	public static final boolean saveImage(final InputStream is, final String path, boolean delFile) {
		if (TextUtils.isEmpty(path) || is == null) {
			return false;
		} else {
			long size = FILE.copy(is, path);
			if (size > -1) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns 0 for null, empty or non-numeric input after logging, so a failure cannot be told
	 * apart from a parsed zero.
	 */
	public static int parseInt(String l) {
		try {
			return Integer.parseInt(l);
		} catch (Throwable e) {
			LOG.e(e);
			return 0;
		}
	}

	public static long parseLong(String l) {
		try {
			return Long.parseLong(l);
		} catch (Throwable e) {
			LOG.E("parseLong", e.getMessage());
			return 0L;
		}
	}

	/**
	 * Counts entries of the CPU sysfs directory named cpu plus one digit; if listing fails, for
	 * example listFiles returning null, the exception path returns 1.
	 */
	public static final int getCpuCoreNum() {
		try {
			return new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    //Check if filename is "cpu", followed by a single digit number
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
			).length;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * commit writes synchronously on the calling thread, so the value is stored when this returns;
	 * a null preferences object is ignored.
	 */
	@SuppressLint("ApplySharedPref")
	public static final void setSetting(SharedPreferences sp, String key, int value) {
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	/**
	 * Falls back to reading a string and parsing it when the key holds a string; a non-numeric
	 * string then throws NumberFormatException.
	 */
	public static final int getIntValue(SharedPreferences sp, String key, int def) {
		int value = def;
		try {
			value = sp.getInt(key, def);
		} catch (ClassCastException e) {
			value = Integer.parseInt(sp.getString(key, String.valueOf(def)));
		}
		return value;
	}

	@SuppressLint("ApplySharedPref")
	public static final void setSetting(SharedPreferences sp, String key, String value) {
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * Reverse fallback for keys stored as ints; def must then be numeric because it is parsed as
	 * the int default.
	 */
	public static final String getStrValue(SharedPreferences sp, String key, String def) {
		String value = def;
		try {
			value = sp.getString(key, def);
		} catch (ClassCastException e) {
			int num = sp.getInt(key, Integer.parseInt(def));
			value = String.valueOf(num);
		}
		return value;
	}


    @SuppressLint("ApplySharedPref")
    public static final void setSetting(SharedPreferences sp, String key, boolean value) {
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

	@SuppressLint("ApplySharedPref")
	public static final void setSetting(SharedPreferences sp, String key, float value) {
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putFloat(key, value);
			editor.commit();
		}
	}

	/**
	 * Writes one XML-like element line, encoded with the platform default charset.
	 */
	public static final void saveSetting(OutputStream os, String key, int value)
			throws IOException {
		String setting = String.format("<int name=\"%s\" value=\"%d\" />\n",
				key, value);
		os.write(setting.getBytes());
	}

	public static final void saveSetting(OutputStream os, String key, float value)
			throws IOException {
		// %f prints six decimal places, so 1.5 becomes 1.500000.
		String setting = String.format("<float name=\"%s\" value=\"%f\" />\n",
				key, value);
		os.write(setting.getBytes());
	}

	public static final void saveSetting(OutputStream os, String key, boolean value)
			throws IOException {
		String val = value ? "true" : "false";
		String setting = String.format(
				"<boolean name=\"%s\" value=\"%s\" />\n", key, val);
		os.write(setting.getBytes());
	}

	public static final void saveSetting(OutputStream os, String key, String value)
			throws IOException {
		// Null strings are left out entirely rather than written empty.
		if (value == null) {
			return;
		}
		String setting = String.format("<string name=\"%s\">%s</string>\n",
				key, value);
		os.write(setting.getBytes());
	}

	/**
	 * True when no server offset is known; relies on getServerTime returning -1 for exactly that
	 * case.
	 */
	public static boolean isServerTimeException() {
		return getServerTime() == -1;
	}

	/**
	 * 设置服务器时间
	 * @param serverDate
	 */
	public static void setServerTime(long serverDate) {
		// Stores server time minus elapsedRealtime, so reads add the monotonic clock and are
		// unaffected by later wall-clock changes. Example: server time 10,000,000 ms at elapsed
		// 4,000 stores 9,996,000; at elapsed 7,000 getServerTime returns 10,003,000. A
		// non-positive serverDate uses the phone clock. The offset is also persisted.
		serverTimeOffset = (serverDate > 0 ? serverDate : System.currentTimeMillis()) - SystemClock.elapsedRealtime();
		SPHelperTemp.getInstance().setLong("device_open_server_time", serverTimeOffset);
	}


	/**
	 * 获取服务器时间
	 * */
	public static long getServerTime() {
		if("".equals(Device.deviceId) || "".equals(Device.deviceId)) {
			return System.currentTimeMillis();
		}
		// A non-positive offset is reloaded from preferences; if it is still non-positive there is
		// no server time and -1 tells isServerTimeException and getServerTimeOrPhoneTime so.
		if (serverTimeOffset <= 0) {
			serverTimeOffset = SPHelperTemp.getInstance().getLong("device_open_server_time", 0L);
			if (serverTimeOffset <= 0) {
				return -1;
			}
			LOG.APM_E(LOG.DJ_APM_TAG," getServerTime mDeviceOpenTime "+serverTimeOffset);
		}
		return serverTimeOffset + SystemClock.elapsedRealtime();
	}

	/**
	 * 获取服务器时间，获取失败时返回系统时间
	 * */
	public static long getServerTimeOrPhoneTime() {
		long time = getServerTime();
		if (time == -1) {
			time = System.currentTimeMillis();
		}
		return time;
	}

	/**
	 * Takes the value under key date from a header map and parses it with the deprecated
	 * Date(String) constructor; an unparsable value is printed and the previous offset stays.
	 */
	public static void setServerTimeFromHeader(Object headers) {
		String date;
		if (headers != null && headers instanceof Map<?, ?>) {
			Map<String, ?> list = (Map<String, ?>) headers;
			if (list != null) {
				if (!list.isEmpty()) {
					if (!StringUtil.isNullOrEmpty((String)list.get("date"))) {
						date = (String)list.get("date");
						try {
							long serverDate = new Date(date).getTime();
							LOG.APM_E(LOG.DJ_APM_TAG," LimitFreeManager setServerTimeFromHeader  "+serverDate);
							setServerTime(serverDate);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Server time minus elapsedRealtime; volatile so a value set on a network thread is visible to
	 * readers on other threads.
	 */
	private static volatile long serverTimeOffset;
	/**
	 * Per-day, per-account duration cache shared by the today-duration methods and created lazily
	 * by getTodayReadDurationByType.
	 */
	private static volatile TodayReadDurationStore todayReadDuration;

	@SuppressWarnings("rawtypes")
	public static boolean isEmpty(List item) {
		return item == null || item.size() == 0;
	}

	@SuppressWarnings("rawtypes")
	public static boolean isEmpty(Object[] item) {
		return null == item || 0 == item.length;
	}

	@SuppressWarnings("rawtypes")
	public static boolean isEmpty(Map item) {
		return null == item || item.isEmpty();
	}

	@SuppressWarnings("rawtypes")
	public static boolean isNull(Map item) {
		return item == null || item.size() == 0;
	}

	/**
	 * Returns null for empty input or a parse failure.
	 */
	public static Date stringToDate(String number, String format) {
		if (!TextUtils.isEmpty(number)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			try {
				return dateFormat.parse(number);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public static String transferLongToStringDate(String format, Long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		java.util.Date date = new java.util.Date(time);
		return sdf.format(date);
	}

	public static java.util.Date transferLongToDate(String format, Long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		java.util.Date date = new java.util.Date(time);
		return date;
	}

	/**
	 * Masks the middle of strings longer than 7 characters, keeping the first 3 and last 4, e.g.
	 * 12345678901 gives 123****8901; shorter or empty input is returned as is.
	 */
	public static String getEncryPhone(String phone) {
		if (!TextUtils.isEmpty(phone) && phone.length() > 7) {
			String temPhone = phone.substring(phone.length() - 4, phone.length());
			return phone.substring(0, 3) + "****" + temPhone;
		}
		return phone;

	}

	// 是否是手机号码
	public static final boolean isPhoneNumber(String phone) {
		String expression = "";
		return Pattern.matches(expression, phone);
	}

	/**
	 * XORs every char with the constant; the compound assignment narrows back to char, so only the
	 * constant's low 16 bits matter, and applying the method twice restores the input.
	 */
	public static String encrypt(String message) {

		final int ENCRYPT = 0x133C654;
		char[] pwd = message.toCharArray();
		for (int i = 0; i < pwd.length; i++) {
			pwd[i] ^= ENCRYPT;
		}
		String enc = new String(pwd);
		pwd = null;
		return enc;
	}

	/**
	 * Puts larger numeric topic_id values first; Integer.parseInt throws on non-numeric ids and
	 * the exception escapes from Collections.sort.
	 */
	public static void sortServerIdeaBeanList(ArrayList<ServerIdea> list) {
		Collections.sort(list, new Comparator<ServerIdea>() {
			@Override
			public int compare(ServerIdea p1, ServerIdea p2) {

				if (!TextUtils.isEmpty(p1.topic_id) && !TextUtils.isEmpty(p2.topic_id)) {
					return Integer.parseInt(p1.topic_id) < Integer.parseInt(p2.topic_id) ? 1
							: -1;
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * Used below API 21 by isAppOnForeground: package of the base activity of the most recent
	 * task, or null on SecurityException or when no task is returned.
	 */
	private final static String getForegroundPackageNameLegacy(Context ctx) {
		if (ctx == null) {
			return null;
		}
		ActivityManager activityManager = (ActivityManager) ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appProcesses = null;
		try {
			appProcesses = activityManager.getRunningTasks(1);
		} catch (SecurityException e) {
			LOG.E(LOG_TAG, "getForegroundPackageNameBelowSDK5 error");
		}
		if (appProcesses != null && appProcesses.size() > 0) {
			ComponentName topActivity = appProcesses.get(0).baseActivity;
			if (topActivity != null) {
				return topActivity.getPackageName();
			}
		}
		return null;
	}

	/**
	 * Returns the name of the first running process whose importance is foreground, visible or the
	 * extra value checked here; null when none match or the list is null.
	 */
	private final static String getForegroundProcessName(Context ctx) {
		if (ctx == null) {
			return null;
		}
	    ActivityManager am = (ActivityManager) ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
	    if (list == null) {
	    	return null;
	    }
		for (ActivityManager.RunningAppProcessInfo process : list) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					|| process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
					|| process.importance == 325) {
				return process.processName;
			}
		}
	    return null;
	}
	
    /**
     * 返回APP是否在前台
     */
    public static boolean isAppOnForeground() {
	    // The found name must equal the app's own package name, so only the main process counts as
	    // foreground.
	    boolean isAppOnForeground = false;
	    String processName;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	    	processName = getForegroundProcessName(APP.getAppContext());
	    }else{
	    	processName = getForegroundPackageNameLegacy(APP.getAppContext());
	    }
		if (!TextUtils.isEmpty(processName) && processName.equals(APP.getAppContext().getPackageName())) {
            isAppOnForeground = true;
        }
		return isAppOnForeground;
	}

	public static final String getGMTTimeString(long time) {
		Date date = new Date(time);
		return date.toGMTString();
	}

	/**
	 * Tries the patterns in order and keeps the first successful parse. If every pattern fails,
	 * date stays null and getTime throws NullPointerException, which reaches the caller through
	 * the declared throws clause.
	 */
	public static final long getMillsTime(String original) throws Exception {
		Date date = null;
		// 依次尝试多种格式解析
		try {
			date = (new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy")).parse(original);
		} catch (Exception ex) {
			date = null;
		}

		if (date == null) {
			try {
				date = (new SimpleDateFormat(
						"EEEE, dd-MMM-yy HH:mm:ss zzz")).parse(original);
			} catch (Exception ex) {
				date = null;
			}

		}

		if (date == null) {
			try {
				date = (new SimpleDateFormat(
						"")).parse(original);
			} catch (Exception ex) {
				date = null;
			}
		}

		return date.getTime();
	}

	/**
	 * Defaults to 1.0 when the context is null or the attribute is not a fraction; with base and
	 * pbase 1 a value of 50% gives 0.5.
	 */
	public static float getFractionFromAttribute(Context context, int attr) {
		float fraction = 1.0f;
		TypedValue tValue = new TypedValue();

		if (context == null) {
			return fraction;
		}

		Resources.Theme theme = context.getTheme();
		if (theme != null) {
			theme.resolveAttribute(attr, tValue, true);
		}

		if (tValue.type == TypedValue.TYPE_FRACTION) {
			fraction = tValue.getFraction(1f, 1f);
		}

		return fraction;
	}

	/**
	 * Returns null for a non-positive size. Draws the source with the paint's 0x33 alpha, or a
	 * flat translucent fill when the bitmap is unusable, then erases the edges with DST_OUT
	 * gradients, which clear the destination in proportion to the gradient's opacity.
	 */
	public static Bitmap createGraphicBgBitmap(Bitmap bm, int mWidth, int mHeight, int leftOffset,
											   int topOffset, int mRightOffset, int mBootomOffset) {
		if (mHeight <= 0 || mWidth <= 0) {
			return null;
		}

		int gradientColor = 0xFF222222;
		int afterGradientColor = 0x00222222;

		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF mRect = new RectF(0, 0, mWidth, mHeight);
		Bitmap mTempBmp = BitmapFactoryReplace.createBitmap(mWidth, mHeight,
				Bitmap.Config.ARGB_8888);
		Canvas mTempCanvas = new Canvas(mTempBmp);

		if (BitmapUtil.isBitmapUnusable(bm)) {
			mPaint.setColor(0x33222222);
			mTempCanvas.drawRect(mRect, mPaint);
		} else {
			mPaint.setColor(0x33222222);
			mTempCanvas.drawBitmap(bm, null, mRect, mPaint);
			mTempCanvas.drawRect(mRect, mPaint);
		}

		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		mPaint.setColor(0xFF222222);
		// Opaque at the outer edge and transparent at topOffset, so the top strip fades from fully
		// erased to untouched; the left strip below works the same way.
		mPaint.setShader(new LinearGradient(0, 0, 0, topOffset,
				gradientColor, afterGradientColor, Shader.TileMode.CLAMP));
		mRect.set(0, 0, mWidth, topOffset);
		mTempCanvas.drawRect(mRect, mPaint);

		mPaint.setShader(new LinearGradient(0, 0, leftOffset, 0,
				gradientColor, afterGradientColor, Shader.TileMode.CLAMP));
		mRect.set(0, 0, leftOffset, mHeight);
		mTempCanvas.drawRect(mRect, mPaint);

		// Stops at 0.5 and 1 keep the inner half of the right strip transparent, so erasing only
		// begins halfway toward the edge; the bottom strip does the same.
		mPaint.setShader(new LinearGradient(mWidth - mRightOffset, 0, mWidth,
				0, new int[] { afterGradientColor, gradientColor }, new float[] {
				0.5f, 1f }, Shader.TileMode.CLAMP));
		mRect.set(mWidth - mRightOffset, 0, mWidth, mHeight);
		mTempCanvas.drawRect(mRect, mPaint);

		mPaint.setShader(new LinearGradient(0, mHeight - mBootomOffset, 0,
				mHeight, new int[] { afterGradientColor, gradientColor },
				new float[] { 0.5f, 1f }, Shader.TileMode.CLAMP));

		mRect.set(0, mHeight - mBootomOffset, mWidth, mHeight);
		mTempCanvas.drawRect(mRect, mPaint);

		return mTempBmp;
	}
	/**
	 * 设置PopupWindow的窗口类型，仅在5.0且非MIUI系统上生效
	 *
	 * @param popupwindow
	 * @param type
	 */
	public static void setPopupWindowLayoutType(Object popupwindow, int type) {
		// Applies only on API 21 exactly and when isMIUI() is false;
		// PopupWindow.setWindowLayoutType is invoked reflectively and failures are logged.
		if (Build.VERSION.SDK_INT == 21 && !isMIUI()) {
			try {
				Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", Integer.TYPE);
				method.setAccessible(true);
				method.invoke(popupwindow, type);
			} catch (Throwable e) {
				LOG.E("setPopupWindowLayoutType", "setPopupWindowLayoutType", e);
			}
		}
	}

	/**
	 * 清除InputMethodManager中对该Context下View的引用，防止内存泄露
	 *
	 * @param destContext context
	 */
	public static void fixInputMethodMemoryLeak(Context destContext) {
		// Walks the listed private InputMethodManager fields and nulls each one holding a view
		// whose context is destContext. The loop stops at the first field holding a view from
		// another context, leaving later fields untouched; null or non-view fields are skipped and
		// lookup errors only printed.
		if (destContext == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager)
				destContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm == null) {
			return;
		}

		String[] arr = new String[]{"mLastSrvView", "mCurRootView", "mServedView", "mNextServedView"};
		Field f = null;
		Object obj_get = null;

		for (int i = 0; i < arr.length; i++) {
			String param = arr[i];
			try {
				f = imm.getClass().getDeclaredField(param);
				if (!f.isAccessible()) {
					f.setAccessible(true);
				}
				obj_get = f.get(imm);
				if (obj_get != null && obj_get instanceof View) {
					View v_get = (View) obj_get;
					if (v_get.getContext() == destContext) {
						f.set(imm, null);
					} else {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 清除InputMethodManager的mLastSrvView引用，防止泄漏
	 */
	public static void fix_mLastSrvView_leaked(Context destContext) {
		// Runs only when Build.BRAND equals the literal checked here, and then clears mLastSrvView
		// without comparing contexts.
		if( !"".equalsIgnoreCase(Build.BRAND) ) {
			return;
		}
		if (destContext == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager)
				destContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm == null) {
			return;
		}

		String[] arr = new String[]{"mLastSrvView"};
		Field f = null;

		for (int i = 0; i < arr.length; i++) {
			String param = arr[i];
			try {
				f = imm.getClass().getDeclaredField(param);
				if ( null != f) {
					f.setAccessible(true);
					f.set(imm, null);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void openBookByType(int etype, String extra) {
		openBookByType(etype, extra, false);
	}

	/*
	 * 根据类型打开书
	 * isEntering区分是否是入口进入
	 */
	public static void openBookByType(int etype, String extra, boolean isEntering) {

		// extra must be JSON object text; book_id, is_voice and voice_type are the keys
		// getReadOrTingHistroy writes. The last history record for book_id decides whether to
		// reopen from history or open fresh.
		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject(extra);
			boolean isListen = jsonObject.optBoolean("is_voice");
			int voiceType = jsonObject.optInt("voice_type");
			String id = jsonObject.optString("book_id");
			ReadHistoryModel item = ReadHistoryDbAdapter.getInstance()
					.getLastReadByBook(id);
			Bundle bundle = new Bundle();
			switch (etype) {
			// etype 1 also marks the open as coming from a note rather than a normal open. Both 1
			// and 2 reopen the history item unless it is still downloading; with no history they
			// open through the entrance with a network check.
			case 1:
			case 2:
				if (etype == 1) {
					bundle.putBoolean(
									Activity_BookBrowser_TXT.KEY_OPEN_NORMAL,
									false);
					bundle.putBoolean(
									Activity_BookBrowser_TXT.KEY_OPEN_FROM_NOTE,
									true);
				}
				if (item != null) {
					if (!item.isDowning) {
						ContinueReadHelper.openReadHistoryItem(item, bundle);
					}
				} else {
					ContinueReadHelper.openEntranceWithNetCheck(etype,
							Integer.parseInt(id), bundle);

				}
				break;

			// Only voice entries act: voice_type 1 reopens TTS from a history item and 2 opens the
			// club player for a history item not downloading; without a history item nothing
			// opens.
			case 3:
				if (isListen) {
					if (voiceType == 1) { // TTS
						if (item != null) {
							ContinueReadHelper.openTtsByBookId(item,
									Integer.parseInt(item.bookId));
						}
					} else if (voiceType == 2) { // 听书
						if (item != null && !item.isDowning) {
							BookShelfActions.openClubPlayer(Integer.parseInt(item.bookId), item.type);
						}
					}
				}
				break;

			// When isEntering, error cases are reported with a code and the raw protocol text, and
			// the open proceeds regardless.
			case 4:
				boolean isReport = isEntering;
				ErrorReporter errorReporter = null;
				if (isReport) {
					if (TextUtils.isEmpty(extra)) {
						errorReporter = new ErrorReporter();
						errorReporter.setErrorCode(1);
						errorReporter.setErrorMessage("openBookByType协议：协议为空");
					} else if (APP.getCurrActivity() == null
							|| APP.getCurrActivity().isFinishing()) {
						errorReporter = new ErrorReporter();
						errorReporter.setErrorCode(3);
						errorReporter.setErrorMessage("openBookByType协议：APP.getCurrActivity() == null || APP.getCurrActivity().isFinishing()");
					} else if (TextUtils.isEmpty(id)) {
						errorReporter = new ErrorReporter();
						errorReporter.setErrorCode(4);
						errorReporter.setErrorMessage("openBookByType协议：短剧ID为空");
					}
					if (errorReporter != null) {
						errorReporter.setProtocol(extra);
						errorReporter.report(false);
					}
				}
				ColdReadIxdaTraMgr.INSTANCE.openIxdaTra(id);
				break;

			default:
				break;
			}

		} catch (Exception e) {
			// Any failure, invalid JSON or a non-numeric id in parseInt included, hides the
			// progress dialog and is logged.
			APP.hideProgressDialog();
			LOG.e(e);
		}
	}

	/**
	 * 加载插件
	 *
	 * @param context
	 *            上下文环境
	 * @param dexFilePath
	 *            要加载的dex文件路径
	 * @param className
	 *            要加载的类名
	 * @return
	 * @throws Exception
	 */
	public static Class<?> loadPlug(Context context, String dexFilePath,
			String className) throws Exception {
		// Optimized dex output goes to a classes directory under the app's data dir, created if
		// missing. The loader's parent is the app class loader, so plugin classes can see app
		// classes; ClassNotFoundException propagates to the caller.
		String dexOutputPath = context.getApplicationInfo().dataDir + "/classes/";
		File dexOutputDir = new File(dexOutputPath);

		if (!dexOutputDir.exists()) {
			dexOutputDir.mkdirs();
		}

		DexClassLoader classLoader = new DexClassLoader(dexFilePath,
				dexOutputPath, null, context.getClassLoader());

		return classLoader.loadClass(className);
	}

    public static String getDateString(String format, long msec) {
        if (msec <= 0) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        // DateFormat.format(Object) accepts the Long as milliseconds since the epoch.
        return sdf.format(msec);
    }


    public static String getDateString(long msec) {
        return getDateString("", msec);
    }

    public static long convertTimeStampSecToMsec(long stamp) {
        // Long arithmetic, so large second values do not overflow as they would in int.
        return 1000 * stamp;
    }

    public static final boolean inWords(char ch) {

        return (ch >= 'A' && ch <= 'z');
    }

    /**
     * Interpolates each channel linearly from color1 at p 0 to color2 at p 1, truncating toward
     * color1. Example: p 0.5 between 0xFF000000 and 0xFFFFFFFF gives 0xFF7F7F7F. Masking after the
     * shift keeps alpha positive for colours whose top bit is set.
     */
    public static int getColor(float p, int color1, int color2) {
        int alpha = (color1 >> 24) & 0xFF;
        alpha = alpha + (int)(p * (((color2 >> 24) & 0xFF) - alpha));
        int red = (color1 >> 16) & 0xFF;
        red = red + (int)(p * (((color2 >> 16) & 0xFF) - red));
        int green = (color1 >> 8) & 0xFF;
        green = green + (int)(p * (((color2 >> 8) & 0xFF) - green));
        int blue = color1 & 0xFF;
        blue = blue + (int)(p * ((color2 & 0xFF) - blue));
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    public static int getAlphaColor(float p, int color) {

        int alpha = (color >> 24) & 0xFF;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        // The compound assignment narrows the float product back to int, so alpha 128 with p 0.5
        // becomes 64.
        alpha *= p;
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Buckets returned by getTimePassed, ordered from shortest to longest elapsed time.
     */
    public enum TimePassed {
        inMin,
        inTenMin,
        inHour,
        inDay,
        inWeek,
        inMonth,
        inYear,
        outYear
    }

    /**
     * Classifies the time since lastUpdateTime by the first threshold it falls below: one minute,
     * ten minutes, one hour, one day, one week, then the yearly limit. A timestamp in the future
     * gives a negative difference and counts as inMin.
     */
    public static TimePassed getTimePassed(long lastUpdateTime) {
        final long min = 60 * 1000;
        final long tenMin = 10 * min;
        final long hour = 60 * min;
        final long day = 24 * hour;
        final long week = 7 * day;
        final long year = 1471228928L;
        long differ = System.currentTimeMillis() - lastUpdateTime;
        if (differ < min) {
            return TimePassed.inMin;
        } else if (differ < tenMin) {
            return TimePassed.inTenMin;
        } else if (differ < hour) {
            return TimePassed.inHour;
        } else if (differ < day) {
            return TimePassed.inDay;
        } else if (differ < week) {
            return TimePassed.inWeek;
        } else if (differ < year) {
            return TimePassed.inYear;
        } else {
            return TimePassed.outYear;
        }
    }

    /**
     * Statuses from inYear on fall to the default branch and show the absolute time as yyyy-MM-dd
     * HH:mm.
     */
    public static String getTimeString(TimePassed status, long lastUpdateTime) {
        switch (status) {
        case inMin:
            return "";
        case inTenMin:
            return "";
        case inHour:
            return "";
        case inDay:
            return "";
        case inWeek:
            return "";
        default:
            return getTimeFormatStr(lastUpdateTime, "yyyy-MM-dd HH:mm");
        }
    }

    /**
     * Full width and wrapped height; margins come from dimen resources, with the left value reused
     * on the right.
     */
    public static void applyAlertDialogCenterMargin(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingTop = APP.getResources().getDimensionPixelSize(R.dimen.alert_center_padding_top);
        int paddingLeft = APP.getResources().getDimensionPixelSize(R.dimen.alert_center_padding_left);
        params.setMargins(paddingLeft, paddingTop, paddingLeft,
                APP.getResources().getDimensionPixelSize(R.dimen.alert_center_padding_bottom));
        view.setLayoutParams(params);
    }

    /**
     * Fixed height with 20 dp side and bottom margins and a 10 dp top margin.
     */
    public static void applyAlertDialogCenterMarginNew(View view, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        int marginTop = dipToPixel2(10);
        int marginHorizontal = dipToPixel2(20);
        params.setMargins(marginHorizontal, marginTop, marginHorizontal, dipToPixel2(20));
        view.setLayoutParams(params);
    }

    /**
     * JPEG at quality 100; recycling happens only after compress has read the pixels. Closing a
     * ByteArrayOutputStream has no effect.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Euclidean distance truncated to int, e.g. (0,0) to (3,4) gives 5.
     */
    public static int calculateA2B(Point pointA, Point pointB) {
        int dx = pointA.x - pointB.x;
        int dy = pointA.y - pointB.y;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public static double calculateA2B(PointF pointA, PointF pointB) {
        float dx = pointA.x - pointB.x;
        float dy = pointA.y - pointB.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Returns dx over dy, e.g. A(4,2) and B(0,0) give 2; equal y values divide a float by zero and
     * yield infinity or NaN rather than throwing.
     */
    public static float calculateGradient(Point pointA, Point pointB) {
        return (float) (pointA.x - pointB.x) / (pointA.y - pointB.y);
    }

    public static void clickEvent(EventMapData data) {
        if (data != null) {
            // The bean becomes a JSON object through JSON.toJSON and is sent as the event's
            // parameter data; null data sends nothing. showEvent below works the same way.
            JSONObject object = (JSONObject) JSON.toJSON(data);
            BEvent.clickEvent(null, true, new EventConfig.Builder().setParamData(object).build());
        }
    }

    public static void showEvent(EventMapData data) {
        if (data != null) {
            JSONObject object = (JSONObject) JSON.toJSON(data);
            BEvent.showEvent(null, true, new EventConfig.Builder().setParamData(object).build());
        }
    }

    public static void exposeEvent(EventMapData data) {
        if (data != null) {
            // Unlike clickEvent and showEvent, sends the JSON text under EventIds.EXPOSE and also
            // skips a null conversion result.
            JSONObject object = (JSONObject) JSON.toJSON(data);
            if (object != null) {
                BEvent.event(EventIds.EXPOSE, object.toString(), null);
            }
        }
    }

    /**
     * Keeps the last six characters and prefixes alpha, e.g. #FF112233 with 80 gives 80112233; six
     * or fewer characters are prefixed as they are. Null or empty color gives null.
     */
    public static String colorChangeAlpha(String color, String alpha) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        if (color.length() > 6) {
            return alpha + color.substring(color.length() - 6, color.length());
        }
        return alpha + color;
    }

    /**
     * Same calendar day in the default time zone, compared with the deprecated Date getters.
     */
    public static boolean compareToday(long time1, long time2) {
        Date date1 = new Date(time1);
        Date date2 = new Date(time2);
        return date1.getYear() == date2.getYear() && date1.getDate() == date2.getDate()
                && date1.getMonth() == date2.getMonth();
    }

    /**
     * Depth-first search through nested ViewGroups for the very same instance.
     */
    public static boolean containView(ViewGroup group, View view) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child == view) {
                return true;
            }
            if (child instanceof ViewGroup && containView((ViewGroup) child, view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * dirPath is concatenated directly with fileName, so it must end with a separator, and mkdir
     * creates only the last directory level. An existing target is kept as is; otherwise the asset
     * is copied in 7 KB chunks.
     */
    public static void copy(Context context, String assetName, String dirPath, String fileName) {
        String filePath = dirPath + fileName;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        try {
            if (!new File(filePath).exists()) {
                InputStream inputStream = context.getResources().getAssets().open(assetName);
                FileOutputStream outputStream = new FileOutputStream(filePath);
                byte[] buffer = new byte[7168];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.close();
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies to a name derived from the MD5 of imagePath in the shared image dir, asks the media
     * scanner to index the copy, and returns imagePath itself rather than the gallery path.
     */
    public static String copyImageToGallery(Context context, String imagePath) {
        if (context == null) {
            return "";
        }
        String galleryImagePath = getGalleryImagePath(imagePath);
        FILE.copy(imagePath, galleryImagePath);
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                Uri.parse("file://" + galleryImagePath)));
        return imagePath;
    }

    /**
     * Returns false instead of throwing when the clipboard service is unavailable or rejects the
     * text.
     */
    public static boolean copyText(CharSequence text) {
        try {
            ((ClipboardManager) APP.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
            return true;
        } catch (Throwable e) {
            LOG.e(e);
            return false;
        }
    }

    /**
     * Entries are matched in order: pressed and enabled, then enabled, then the empty default; a
     * pressed but disabled view therefore gets defaultColor.
     */
    public static ColorStateList createColorStateList(int enabledColor, int pressedColor, int defaultColor) {
        int[] colors = {pressedColor, enabledColor, defaultColor};
        int[][] states = {{android.R.attr.state_pressed, android.R.attr.state_enabled}, {android.R.attr.state_enabled},
                new int[0]};
        return new ColorStateList(states, colors);
    }

    /**
     * DESKeySpec takes the first 8 bytes of key and throws when there are fewer; that and any
     * cipher error return null. Cipher.getInstance with only the algorithm name uses the
     * provider's default mode and padding, which desEncrypt uses too.
     */
    public static byte[] desDecrypt(byte[] data, String key) {
        try {
            SecureRandom random = new SecureRandom();
            DESKeySpec spec = new DESKeySpec(key.getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, random);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] desEncrypt(byte[] data, String key) {
        try {
            SecureRandom random = new SecureRandom();
            DESKeySpec spec = new DESKeySpec(key.getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only on API 17 and only when accessibility is enabled: calls the hidden setState with 0
     * reflectively, ignoring failures.
     */
    public static void disableAccessibility(Context context) {
        if (Build.VERSION.SDK_INT == 17 && context != null) {
            try {
                AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (!manager.isEnabled()) {
                    return;
                }
                Method setState = manager.getClass().getDeclaredMethod("setState", int.class);
                setState.setAccessible(true);
                setState.invoke(manager, 0);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Zero at f 0.5 and odd around it, so inputs equally far above and below 0.5 give results of
     * equal size and opposite sign.
     */
    public static float distanceInfluenceForSnapDuration(float f) {
        return (float) Math.sin((float) ((f - 0.5F) * 0.4712389167638204));
    }

    public static String fastFileSizeToM(long size) {
        return StorageUtil.formatFileSize(size);
    }

    /**
     * Thresholds are 2^30, 2^20 and 2^10 bytes; the size is divided by the matched unit before
     * formatting, with a separate pattern when that value exceeds 100.
     */
    public static String fileSizeToM(long size) {
        if (size >= 1073741824L) {
            return String.format("", Float.valueOf((float) size / 1073741824L));
        }
        if (size >= 1048576L) {
            float value = (float) size / 1048576L;
            return String.format(value > 100.0F ? "" : "", Float.valueOf(value));
        }
        if (size >= 1024L) {
            float value = (float) size / 1024L;
            return String.format(value > 100.0F ? "" : "", Float.valueOf(value));
        }
        return String.format("", Long.valueOf(size));
    }

    /**
     * Removes three named JavaScript interfaces from the WebView and turns off password saving.
     */
    public static void fixWebView(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setSavePassword(false);
    }

    /**
     * Decodes resources as if authored at density 240 and scales to the device: density 2.0
     * targets 320, so a 90-pixel source becomes 120.
     */
    public static BitmapFactory.Options getAPPOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 240;
        options.inTargetDensity = (int) (APP.getResources().getDisplayMetrics().density * 160.0F);
        options.inScaled = true;
        return options;
    }

    /**
     * Returns an empty URL when the base is not configured; the chapter id is passed as both start
     * and end, requesting a single chapter.
     */
    public static String getBookChapDownloadURL(int bookId, int chapId) {
        if (TextUtils.isEmpty(URL.BOOK_CHAP_DOWNLOAD_URL)) {
            return "";
        }
        return URL.BOOK_CHAP_DOWNLOAD_URL + "" + bookId + "&startChapID=" + chapId + "&endChapID=" + chapId;
    }

    public static String getBookChapTmpDownloadURL(int bookId, int chapId) {
        if (TextUtils.isEmpty(URL.BOOK_CHAP_DOWNLOAD_URL_TMP)) {
            return "";
        }
        return URL.BOOK_CHAP_DOWNLOAD_URL_TMP + "" + bookId + "" + chapId;
    }

    /**
     * Creates the shared image folder under the external cache if needed; the file name is the MD5
     * of the URL, so one URL always maps to the same path.
     */
    public static String getCapturedHtmlImagePath(String url) {
        String externalCacheDir = PATH.getExternalCacheDir();
        File dir = new File(externalCacheDir, SHARED_IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
        String md5 = MD5.getMD5(url);
        return dir + "/" + md5;
    }

    /**
     * Same naming scheme under the plugin work dir, with a .jpg suffix.
     */
    public static String getGalleryImagePath(String imagePath) {
        String workDir = PluginRely.getWorkDir();
        File dir = new File(workDir, SHARED_IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
        String fileName = MD5.getMD5(imagePath) + ".jpg";
        return dir + "/" + fileName;
    }

    public static final String getClearBookName(String bookName) {
        if (TextUtils.isEmpty(bookName)) {
            return bookName;
        }
        if (bookName.startsWith("")) {
            bookName = bookName.substring(1);
        }
        return bookName.endsWith("") ? bookName.substring(0, bookName.length() - 1) : bookName;
    }

    /**
     * Formats seconds as HH:MM:SS, each part padded to two digits, e.g. 3725 gives 01:02:05; hours
     * of 100 or more print in full.
     */
    public static String getCountDownTime(long seconds) {
        long second = seconds % 60L;
        String secondStr = ":" + (second < 10L ? "0" + second : String.valueOf(second));
        long totalMinutes = seconds / 60L;
        long minute = totalMinutes % 60L;
        String minuteStr = ":" + (minute < 10L ? "0" + minute : String.valueOf(minute));
        long hour = totalMinutes / 60L;
        return (hour < 10L ? "0" + hour : String.valueOf(hour)) + minuteStr + secondStr;
    }

    public static int getCurrDate() {
        return Integer.parseInt(DateFormat.format("", new Date()).toString());
    }

    /**
     * Absolute difference truncated to whole days, so 36 hours gives 1; the count is also printed
     * to standard output.
     */
    public static long getDiffInDays(long time) {
        long diff = Math.abs(System.currentTimeMillis() - time);
        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        System.out.println("Days between timestamps: " + days);
        return days;
    }

    /**
     * 返回newList中id不在oldList里的元素
     */
    public static List<IdeaBean> getDifferent(List<IdeaBean> oldList, List<IdeaBean> newList) {
        // Returns newList itself when oldList is empty and oldList when newList is empty.
        // Otherwise keeps, in newList order, each element whose id is absent from oldList;
        // duplicates in newList are all kept.
        if (oldList == null || oldList.size() == 0) {
            return newList;
        }
        if (newList == null || newList.size() == 0) {
            return oldList;
        }
        List<IdeaBean> result = new ArrayList<>();
        Map<Object, Integer> differentIds = new HashMap<>();
        Map<Object, Integer> oldIds = new HashMap<>(oldList.size());
        for (IdeaBean bean : oldList) {
            oldIds.put(bean.getId(), 1);
        }
        for (IdeaBean bean : newList) {
            if (oldIds.get(bean.getId()) == null) {
                differentIds.put(bean.getId(), 1);
            }
        }
        for (int i = 0; i < newList.size(); i++) {
            if (differentIds.get(newList.get(i).getId()) != null) {
                result.add(newList.get(i));
            }
        }
        return result;
    }

    public static Drawable getDrawable(int resId) {
        // Bounds are square, both sides taken from the minimum height.
        Drawable drawable = APP.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumHeight(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Searches the runtime class, then its superclasses, for the first declared field with that
     * name and makes it accessible; null when none is found or the read fails.
     */
    public static Object getField(Object object, String fieldName) {
        Object value = null;
        if (object == null) {
            return null;
        }
        Class clazz = object.getClass();
        Field field = null;
        while (field == null && clazz != null) {
            try {
                field = clazz.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                }
            } catch (Exception e) {
            }
            if (field == null) {
                clazz = clazz.getSuperclass();
            }
        }
        if (field != null) {
            try {
                value = field.get(object);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static Field getFieldInClass(Class clazz, String fieldName) {
        Field field = null;
        if (clazz == null) {
            return null;
        }
        while (field == null && clazz != null) {
            try {
                field = clazz.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                }
            } catch (Exception e) {
            }
            if (field == null) {
                clazz = clazz.getSuperclass();
            }
        }
        return field;
    }

    /**
     * Same upward search for a declared method with exactly these parameter types; null when no
     * class in the chain declares one.
     */
    public static Method getMethod(Class clazz, String methodName, Class... parameterTypes) {
        Method method = null;
        while (method == null && clazz != null) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                if (method != null) {
                    method.setAccessible(true);
                }
            } catch (Exception e) {
            }
            if (method == null) {
                clazz = clazz.getSuperclass();
            }
        }
        return method;
    }

    /**
     * Sets the first matching field found from the runtime class upward; when none is found it
     * prints a message to standard error.
     */
    public static void setField(Object object, String fieldName, Object value) {
        if (object == null || TextUtils.isEmpty(fieldName)) {
            return;
        }
        Field field = null;
        Class clazz = object.getClass();
        while (field == null && clazz != null) {
            try {
                field = clazz.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                }
            } catch (Throwable e) {
            }
            if (field == null) {
                clazz = clazz.getSuperclass();
            }
        }
        if (field != null) {
            try {
                field.set(object, value);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            System.err.print(fieldName + " is not found in " + object.getClass().getName());
        }
    }

    /**
     * Unlike setField, keeps walking and sets every field with that name in the hierarchy,
     * shadowed ones included, ignoring failures.
     */
    public static void setFieldAllClass(Object object, String fieldName, Object value) {
        if (object == null || TextUtils.isEmpty(fieldName)) {
            return;
        }
        for (Class clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(object, value);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Picks the largest unit whose value is at least 1, but uses the next larger unit when that
     * value exceeds 999: 1,023,000 bytes is 999.02 KB, so it is shown in MB as 1 after #.#
     * rounding. Non-positive sizes return a fixed string.
     */
    public static final String getFileSizeFormatStr(long size) {
        if (size <= 0L) {
            return "";
        }
        double bytes = size * 1.0;
        double tb = bytes / 1.099511627776E12;
        double gb = bytes / 1.073741824E09;
        double mb = bytes / 1.048576E06;
        double kb = bytes / 1024.0;
        if (tb >= 1.0) {
            return new DecimalFormat("#.#").format(tb) + "";
        }
        if (gb >= 1.0) {
            if (gb > 999.0) {
                return new DecimalFormat("#.#").format(tb) + "";
            }
            return new DecimalFormat("#.#").format(gb) + "";
        }
        if (mb >= 1.0) {
            if (mb > 999.0) {
                return new DecimalFormat("#.#").format(gb) + "";
            }
            return new DecimalFormat("#.#").format(mb) + "";
        }
        if (kb >= 1.0) {
            if (kb > 999.0) {
                return new DecimalFormat("#.#").format(mb) + "";
            }
            return new DecimalFormat("#.#").format(kb) + "";
        }
        return size + "";
    }

    /**
     * API 24 and later return a FileProvider content URI with the app's authority; older versions
     * use a plain file URI.
     */
    public static Uri getFileUrl(Context context, File file) {
        return Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, "com.dorvadex.ddRead.provider", file)
                : Uri.fromFile(file);
    }

    /**
     * Hours are folded into the minute count, as in timeToMediaString.
     */
    public static String getFormatDuration(long seconds) {
        int hours = (int) (seconds / 3600L);
        long rest = seconds - hours * 3600;
        int minutes = (int) (rest / 60L);
        int secs = (int) (rest % 60L);
        if (hours > 0) {
            return hours * 60 + minutes + "" + secs + "";
        }
        if (minutes > 0) {
            return minutes + "" + secs + "";
        }
        return secs + "";
    }

    /**
     * Up to 99,999 the number prints as is; below 100,000,000 it is divided by 10,000 with integer
     * division, so 123,456 gives 12 before the suffix.
     */
    public static String getFormatNum(int num) {
        if (num <= 0) {
            return "";
        }
        if (num < 100000) {
            return String.valueOf(num);
        }
        if (num < 100000000) {
            return num / 10000 + "";
        }
        return "";
    }

    /**
     * Hours are not padded while minutes are, e.g. 9:05.
     */
    public static String getHH_mm(long time) {
        Date date = new Date(time);
        int minutes = date.getMinutes();
        return new StringBuilder().append(date.getHours()).append(":")
                .append(minutes < 10 ? "0" + minutes : String.valueOf(minutes)).toString();
    }

    /**
     * Returns the text after the last dot, e.g. a/b.png gives png; no dot or empty input defaults
     * to jpg, and a trailing dot yields an empty suffix.
     */
    public static String getImageSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "jpg";
        }
        int lastIndexOf = path.lastIndexOf(".");
        if (lastIndexOf == -1) {
            return "jpg";
        }
        lastIndexOf++;
        return path.substring(lastIndexOf);
    }

    /**
     * The pressed state shows the item pressed colour; every other state is transparent.
     */
    public static Drawable getItemBackground() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.item_pressed_color)));
        drawable.addState(new int[0],
                new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.transparent)));
        return drawable;
    }

    /**
     * Returns the ordinal of the matching JNIEnum constant, so the ints passed depend on that
     * enum's declaration order; actions other than down and up map to KeyAction_Unknow.
     */
    public static final int getJNIKeyEventAction(KeyEvent event) {
        JNIEnum.KeyAction action = JNIEnum.KeyAction.KeyAction_Unknow;
        int eventAction = event.getAction();
        if (eventAction == KeyEvent.ACTION_DOWN) {
            action = JNIEnum.KeyAction.KeyAction_Down;
        } else if (eventAction == KeyEvent.ACTION_UP) {
            action = JNIEnum.KeyAction.KeyAction_Up;
        }
        return action.ordinal();
    }

    /**
     * Maps the five handled keys; any other key code becomes KeyCode_Unknow's ordinal.
     */
    public static final int getJNIKeyEventCode(KeyEvent event) {
        JNIEnum.KeyCode code = JNIEnum.KeyCode.KeyCode_Unknow;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                code = JNIEnum.KeyCode.Keycode_Back;
                break;
            case KeyEvent.KEYCODE_MENU:
                code = JNIEnum.KeyCode.KeyCode_Menu;
                break;
            case KeyEvent.KEYCODE_SEARCH:
                code = JNIEnum.KeyCode.KeyCode_Search;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                code = JNIEnum.KeyCode.KeyCode_Volume_Up;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                code = JNIEnum.KeyCode.KeyCode_Volume_Down;
                break;
            default:
                break;
        }
        return code.ordinal();
    }

    /**
     * Compares the full getAction value, so pointer-down, pointer-up and cancel map to
     * TouchAction_Unknow.
     */
    public static final int getJNIMotionEventAction(MotionEvent event) {
        JNIEnum.TouchAction action = JNIEnum.TouchAction.TouchAction_Unknow;
        int eventAction = event.getAction();
        if (eventAction == MotionEvent.ACTION_DOWN) {
            action = JNIEnum.TouchAction.TouchAction_Down;
        } else if (eventAction == MotionEvent.ACTION_UP) {
            action = JNIEnum.TouchAction.TouchAction_Up;
        } else if (eventAction == MotionEvent.ACTION_MOVE) {
            action = JNIEnum.TouchAction.TouchAction_Move;
        }
        return action.ordinal();
    }

    /**
     * Keeps only the last path component, e.g. a/b/c.txt gives c.txt; parseAndCopyUriFile relies
     * on this to stop a display name from adding directories.
     */
    public static String getLegalFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return new File(path).getName();
    }

    public static final PackageInfo getPackageInfoByPackageName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the name of the process with the given pid, but only when that name resolves as an
     * installed package; getApplicationInfo throws otherwise and the assignment is skipped.
     */
    public static final String getPackageNameByPid(Context context, int pid) {
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();
        PackageManager packageManager = context.getPackageManager();
        String processName = null;
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            try {
                if (info.pid == pid) {
                    packageManager.getApplicationLabel(packageManager.getApplicationInfo(info.processName,
                            PackageManager.GET_META_DATA));
                    processName = info.processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    public static final String getPackageNameByUidForZyGame(Context context, int uid) {
        String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
        String packageName = null;
        if (packagesForUid != null) {
            for (String name : packagesForUid) {
                if (!TextUtils.isEmpty(name)) {
                    if (name.endsWith("")) {
                        return name;
                    }
                    packageName = name;
                }
            }
        }
        return packageName;
    }

    /**
     * MD5 of the first signing certificate's bytes; null when the package is not installed.
     */
    public static final String getPackageSignatureByPackageName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return MD5.getMD5(packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                    .signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Picks the history query by type, 1 and 2 sharing one, filters the result and describes the
     * first record as JSON with book_id, has_more, is_voice and voice_type, the keys
     * openBookByType reads. When nothing remains or building the JSON fails it returns the literal
     * instead.
     */
    public static String getReadOrTingHistroy(int type) {
        org.json.JSONObject object = new org.json.JSONObject();
        ReadHistoryModel model = null;
        List<ReadHistoryModel> list;
        String userName = Account.getInstance().getUserName();
        if (type == 1 || type == 2) {
            list = ReadHistoryDbAdapter.getInstance().queryHistoryByType(userName, -1, 25, 2, false);
        } else if (type == 3) {
            list = ReadHistoryDbAdapter.getInstance().queryVoiceHistory(userName, 2, false);
        } else if (type == 4) {
            list = ReadHistoryDbAdapter.getInstance().queryHistoryByType(userName, 31, 31, 2, false);
        } else {
            list = null;
        }
        if (!isEmpty(list)) {
            list = ReadHistoryDbAdapter.getInstance().filterBookModels(list);
            if (!isEmpty(list)) {
                model = list.get(0);
            }
        }
        if (model == null) {
            return "";
        }
        try {
            object.put("book_id", model.bookId);
            // Uses the filtered list's size, so has_more is true when a second record survives
            // filtering.
            object.put("has_more", list.size() > 1);
            object.put("is_voice", ReadHistoryDbAdapter.getInstance().isListenOrTing(model));
            object.put("voice_type", ReadHistoryDbAdapter.getInstance().getListenType(model));
            return object.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the FileProvider paths XML of the provider owning the URI's authority into a map from
     * path name to canonical directory. App-private roots are rebuilt from this app's own
     * directories with its package name replaced by the provider's package. Any error stops
     * parsing and returns what was collected so far.
     */
    public static HashMap<String, String> getRootFileMap(Context context, Uri uri) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(uri.getHost(),
                PackageManager.GET_META_DATA);
        XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(),
                "android.support.FILE_PROVIDER_PATHS");
        HashMap<String, String> map = null;
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    // The map is created at START_DOCUMENT, so entries are added only after the
                    // parser reports the document start.
                    map = new HashMap<>();
                } else if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    String path = parser.getAttributeValue(null, "path");
                    String name = parser.getAttributeValue(null, "name");
                    String providerPackage = info.applicationInfo.packageName;
                    if ("root-path".equalsIgnoreCase(tag)) {
                        map.put(name, new File("/", path).getCanonicalPath());
                    } else if ("files-path".equalsIgnoreCase(tag)) {
                        map.put(name, new File(context.getFilesDir().getAbsolutePath()
                                .replace(context.getPackageName(), providerPackage), path).getCanonicalPath());
                    } else if ("cache-path".equalsIgnoreCase(tag)) {
                        map.put(name, new File(context.getCacheDir().getAbsolutePath()
                                .replace(context.getPackageName(), providerPackage), path).getCanonicalPath());
                    } else if ("external-path".equalsIgnoreCase(tag)) {
                        map.put(name, new File(StorageUtil.getExternalStoragePath(), path).getCanonicalPath());
                    } else if ("external-cache-path".equalsIgnoreCase(tag)) {
                        map.put(name, new File(context.getExternalCacheDir().getAbsolutePath()
                                .replace(context.getPackageName(), providerPackage), path).getCanonicalPath());
                    } else if ("external-files-path".equalsIgnoreCase(tag)) {
                        map.put(name, new File(context.getExternalFilesDir(null).getAbsolutePath()
                                .replace(context.getPackageName(), providerPackage), path).getCanonicalPath());
                    }
                }
                eventType = parser.next();
            }
        } catch (Throwable e) {
        }
        return map;
    }

    /**
     * Draws an opaque rounded rectangle as a mask, then the bitmap with SRC_IN so only pixels
     * inside the mask remain; the mask colour itself never shows. Any exception returns null.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        try {
            Bitmap output = BitmapFactoryReplace.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xFF424242);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Appends key=value& for every entry with non-empty key and value, URL-encoding values only,
     * then strips the trailing &; a=x y becomes a=x+y. Order follows the map's iteration order.
     */
    public static final String getUrledParamStr(Map<String, String> map) {
        StringBuilder builder = new StringBuilder(10);
        builder.setLength(0);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                builder.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
            }
        }
        String result = builder.toString();
        if (result.length() < 1) {
            return "";
        }
        return result.substring(0, result.length() - 1);
    }

    /**
     * Same as above, also skipping the entry whose key equals excludeKey.
     */
    public static final String getUrledParamStr(Map<String, String> map, String excludeKey) {
        StringBuilder builder = new StringBuilder(10);
        builder.setLength(0);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !key.equals(excludeKey)) {
                builder.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
            }
        }
        String result = builder.toString();
        if (result.length() < 1) {
            return "";
        }
        return result.substring(0, result.length() - 1);
    }

    public static int getyyyyMMdd(long time) {
        return Integer.parseInt(DateFormat.format("", time).toString());
    }

    public static String getyyyy_MM_dd(long time) {
        return DateFormat.format("yyyy-MM-dd", time).toString();
    }

    public static String getyyyy_MM_dd_HH_mm_ss(long time) {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString();
    }

    /**
     * hh is the 12-hour clock with no am/pm marker, unlike HH in the method above.
     */
    public static String getyyyy_MM_dd_hh_mm_ss(long time) {
        return DateFormat.format("yyyy-MM-dd hh:mm:ss", time).toString();
    }

    /**
     * Starts the home screen; NEW_TASK is needed because the application context is not an
     * activity.
     */
    public static void goDesktop() {
        if (PluginRely.getAppContext() != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PluginRely.getAppContext().startActivity(intent);
        }
    }

    public static String hashCode(Object object) {
        if (object == null) {
            return "";
        }
        return String.valueOf(object.hashCode());
    }

    /**
     * Converts HSL with each component in 0..1 to an RGB colour, truncating channels. Example hue
     * 0, saturation 1, lightness 0.5: q is 1 and p is 0; red samples hue plus one third and gets
     * q, green at 0 gets p, blue wraps to two thirds and gets p, giving pure red.
     */
    public static final int hsl2rgb(double hue, double saturation, double lightness) {
        double red;
        double green;
        double blue;
        if (saturation == 0.0) {
            red = lightness * 255.0;
            green = red;
            blue = green;
        } else {
            double q = lightness < 0.5 ? (saturation + 1.0) * lightness
                    : lightness + saturation - saturation * lightness;
            double p = 2.0 * lightness - q;
            red = hueToRgb(p, q, hue + 0.3333333333333333) * 255.0;
            green = hueToRgb(p, q, hue) * 255.0;
            blue = hueToRgb(p, q, hue - 0.3333333333333333) * 255.0;
        }
        return Color.rgb((int) red, (int) green, (int) blue);
    }

    /**
     * Piecewise hue ramp: rising from p to q over the first sixth, flat at q until one half,
     * falling back until two thirds, then flat at p. t is wrapped into 0..1 once beforehand.
     */
    private static double hueToRgb(double p, double q, double t) {
        if (t < 0.0) {
            t += 1.0;
        }
        if (t > 1.0) {
            t -= 1.0;
        }
        if (t * 6.0 < 1.0) {
            return p + (q - p) * 6.0 * t;
        }
        if (t * 2.0 < 1.0) {
            return q;
        }
        if (!(3.0 * t < 2.0)) {
            return p;
        }
        return p + (q - p) * (0.6666666666666666 - t) * 6.0;
    }

    /**
     * Writes hue, saturation and lightness in 0..1 into hsl[0], hsl[1] and hsl[2]. Pure red: max
     * 1, min 0, lightness 0.5, saturation 1, and red being max gives hue deltaBlue minus
     * deltaGreen, both two thirds, so 0. A grey has delta 0 and gets hue and saturation 0.
     */
    public static final void rgb2hsl(int color, float[] hsl) {
        float red = Color.red(color) / 255.0F;
        float green = Color.green(color) / 255.0F;
        float blue = Color.blue(color) / 255.0F;
        float max = Math.max(Math.max(red, green), blue);
        float min = Math.min(Math.min(red, green), blue);
        float delta = max - min;
        float sum = max + min;
        hsl[2] = sum / 2.0F;
        if (delta == 0.0F) {
            hsl[0] = 0.0F;
            hsl[1] = 0.0F;
        } else {
            if (hsl[2] < 0.5) {
                hsl[1] = delta / sum;
            } else {
                hsl[1] = delta / (2.0F - max - min);
            }
            float halfDelta = delta / 2.0F;
            float deltaRed = ((max - red) / 6.0F + halfDelta) / delta;
            float deltaGreen = ((max - green) / 6.0F + halfDelta) / delta;
            float deltaBlue = ((max - blue) / 6.0F + halfDelta) / delta;
            if (red == max) {
                hsl[0] = deltaBlue - deltaGreen;
            } else if (green == max) {
                hsl[0] = deltaRed + 0.33333334F - deltaBlue;
            } else if (blue == max) {
                hsl[0] = deltaGreen + 0.6666667F - deltaRed;
            }
            if (hsl[0] < 0.0F) {
                hsl[0] += 1.0F;
            }
            if (hsl[0] > 1.0F) {
                hsl[0] -= 1.0F;
            }
        }
    }

    /**
     * Below 10,000 prints the number; otherwise divides by 10,000 and rounds half up to one
     * decimal, so 12,345 gives 1.2 before the suffix. Non-positive numbers return a fixed literal.
     */
    public static String intChange2Str(int num) {
        return num > 0 ? num < 10000 ? "" + num
                : new BigDecimal(num / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "" : "";
    }

    public static boolean isAboveAndroidR() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public static boolean isAboveAndroidS() {
        return Build.VERSION.SDK_INT >= 31;
    }

    /**
     * Strictly greater than 28, so API 29 and up.
     */
    public static boolean isGreaterAndroidP() {
        return Build.VERSION.SDK_INT > 28;
    }

    /**
     * Strictly greater than 32, so API 33 and up.
     */
    public static final boolean isOverAndroidT() {
        return Build.VERSION.SDK_INT > 32;
    }

    /**
     * Bit value 2 is ApplicationInfo.FLAG_DEBUGGABLE; any failure reading the flags gives false.
     */
    public static boolean isApkDebugable(Context context) {
        boolean debuggable = false;
        try {
            if ((context.getApplicationInfo().flags & 2) != 0) {
                debuggable = true;
            }
        } catch (Exception e) {
        }
        return debuggable;
    }

    public static boolean isToday(int date) {
        return getCurrDate() == date;
    }

    /**
     * Compares calendar dates as yyyy-MM-dd strings in the default time zone.
     */
    public static boolean isToday(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date).equals(format.format(new Date()));
    }

    public static boolean isYesterToday(int date) {
        return getCurrDate() == date + 1;
    }

    public static boolean isBefYesterToday(int date) {
        return getCurrDate() == date + 2;
    }

    public static boolean isWeekly(int date) {
        return getCurrDate() == date + 7;
    }

    public static boolean isMinWeekly(int date) {
        return getCurrDate() <= date + 7;
    }

    public static boolean isMonth(int date) {
        return getCurrDate() == date + 30;
    }

    public static boolean isMinMonth(int date) {
        return getCurrDate() <= date + 30;
    }

    public static boolean isYear(int date) {
        return getCurrDate() >= date + 360;
    }

    public static boolean isBrandAndLowerAndroid50(String brand) {
        return Build.BRAND.equalsIgnoreCase(brand) && Build.VERSION.SDK_INT < 21;
    }

    /**
     * The stored record has three dash-separated fields written by saveHandGuideShowTimes: a
     * formatted day, a timestamp and a show count. No record means show; a count above 2 means
     * never again; otherwise show only when the first field differs from today's formatted day.
     */
    public static boolean isCanShowHandGuide(String key) {
        String record = SPHelperTemp.getInstance().getString(key, "");
        if (TextUtils.isEmpty(record)) {
            return true;
        }
        String today = new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
        String[] parts = record.split("-");
        if (Integer.parseInt(parts[2]) > 2) {
            return false;
        }
        return !today.equals(parts[0]);
    }

    /**
     * Increments the count from any existing record, starting at 1, and stores it with the current
     * day and time.
     */
    public static void saveHandGuideShowTimes(String key) {
        String today = new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
        String now = String.valueOf(System.currentTimeMillis());
        String record = SPHelperTemp.getInstance().getString(key, "");
        int times = !TextUtils.isEmpty(record) ? 1 + Integer.parseInt(record.split("-")[2]) : 1;
        SPHelperTemp.getInstance().setString(key, today + "-" + now + "-" + times);
    }

    public static boolean isJson(String text) {
        return text.matches("");
    }

    /**
     * True only for text that parses as a JSON object; arrays and other values give false and the
     * exception is printed.
     */
    public static boolean isJsonString(String text) {
        try {
            new org.json.JSONObject(text);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the application context rather than the argument; true when an active network exists
     * and reports available.
     */
    public static boolean isNetWorkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) APP.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    /**
     * True when the URL matches any of three fixed patterns.
     */
    public static boolean isVipH5(String url) {
        boolean matches = Pattern.matches(".*/zytc/public/index.php\\?ca=FreeVip.Index.*", url);
        boolean matches1 = Pattern.matches(".*/zytc/public/index.php.*&ca=FreeVip.Index.*", url);
        boolean matches2 = Pattern.matches(".*dejian-h5-order/vip/index.html.*", url);
        return matches || matches1 || matches2;
    }

    /**
     * Case-insensitive comparison of DeviceInfor.mBrand with a fixed brand; a null or empty brand
     * gives false.
     */
    public static boolean isVivoPhone() {
        String brand = DeviceInfor.mBrand;
        return !TextUtils.isEmpty(brand) ? brand.equalsIgnoreCase("vivo") : false;
    }

    /**
     * Opens an H5 page under URL_BASE_H5 with the title hidden and immersive handling turned off
     * through the bundle.
     */
    public static void jumpToWithdrawalPage(Activity activity) {
        String url = URL.URL_BASE_H5 + "/dejian-h5-order/withdraw/index.html?showContentInStatusBar=1";
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", false);
        bundle.putBoolean("needHandleImmersive", false);
        PluginRely.startActivityOrFragment(activity, url, bundle);
    }

    /**
     * Installs a single InputFilter, replacing any filters already set on the view.
     */
    public static void limitInputLength(TextView textView, final int maxLength) {
        textView.setFilters(new InputFilter[]{new InputFilter() {
            boolean canShowToast = true;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // keep is the room left after removing the span being replaced: maxLength 10, 8
                // characters present, no selection and a 5-character paste give keep 2, so only
                // the first 2 pasted characters are inserted.
                int keep = maxLength - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    // The toast is throttled: canShowToast goes false and the current handler
                    // restores it one second later; without a handler it stays false for this
                    // filter.
                    if (canShowToast) {
                        APP.showToast(String.format(APP.getString(R.string.edit_text_max_input_length),
                                Integer.valueOf(maxLength)));
                        canShowToast = false;
                        if (APP.getCurrHandler() != null) {
                            APP.getCurrHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    canShowToast = true;
                                }
                            }, 1000L);
                        }
                    }
                    return "";
                }
                // Returning null tells the framework to accept the source unchanged.
                if (keep >= end - start) {
                    return null;
                }
                // If the cut would leave a high surrogate last, keepEnd backs off one character so
                // the pair is not split; if nothing then remains, the input is rejected with a
                // toast.
                int keepEnd = keep + start;
                // 避免截断代理对
                if (Character.isHighSurrogate(source.charAt(keepEnd - 1)) && --keepEnd == start) {
                    APP.showToast(String.format(APP.getString(R.string.edit_text_max_input_length),
                            Integer.valueOf(maxLength)));
                    return "";
                }
                return source.subSequence(start, keepEnd);
            }
        }});
    }

    /**
     * Minutes and seconds are zero-padded and hours are not, so 3,725,000 ms gives 1:02:05.
     */
    public static String millisecondsConvertToHMS(long millis) {
        long totalSeconds = millis / 1000L;
        long hours = totalSeconds / 3600L;
        String hourStr;
        if (hours < 10L) {
            hourStr = "" + hours;
        } else {
            hourStr = "" + hours;
        }
        long minutes = totalSeconds % 3600L / 60L;
        String minuteStr;
        if (minutes < 10L) {
            minuteStr = "0" + minutes;
        } else {
            minuteStr = "" + minutes;
        }
        long seconds = totalSeconds % 60L;
        String secondStr;
        if (seconds < 10L) {
            secondStr = "0" + seconds;
        } else {
            secondStr = "" + seconds;
        }
        if (hourStr.equals("00")) {
            return minuteStr + ":" + secondStr;
        }
        return hourStr + ":" + minuteStr + ":" + secondStr;
    }

    /**
     * Multiplies through decimal strings to avoid binary rounding before truncation: 1.15 and 100
     * give 115, where plain double multiplication gives 114.99999999999999 and would truncate to
     * 114.
     */
    public static int mul(double value1, double value2) {
        return new BigDecimal(Double.toString(value1)).multiply(new BigDecimal(Double.toString(value2))).intValue();
    }

    /**
     * Resolves a content URI to a readable file path. The resolver query must return exactly one
     * row: an existing _data path is returned directly; otherwise the display name, reduced to its
     * last component and rejected if it is . or .., names a file in dirPath, reused if present or
     * else filled from the URI stream. Read permission is granted to this package and revoked
     * before each return.
     */
    public static String parseAndCopyUriFile(Context context, Uri uri, String dirPath) {
        Cursor cursor = null;
        try {
            try {
                context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                int count = cursor != null ? cursor.getCount() : 0;
                if (count != 1) {
                    if (count == 0) {
                        throw new FileNotFoundException("No entry for " + uri);
                    }
                    throw new FileNotFoundException("Multiple items at " + uri);
                }
                cursor.moveToFirst();
                int dataIndex = cursor.getColumnIndex("_data");
                String path = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
                if (FILE.isExist(path)) {
                    context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    return path;
                }
                int nameIndex = cursor.getColumnIndex("_display_name");
                String displayName = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                String fileName = getLegalFileName(displayName);
                if (!TextUtils.isEmpty(fileName) && !".".equals(fileName) && !"..".equals(fileName)) {
                    path = dirPath + fileName;
                }
                if (FILE.isExist(path)) {
                    context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    return path;
                }
                FILE.copy(context.getContentResolver().openInputStream(uri), path);
                context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return path;
            } catch (Exception e) {
                // 查询失败时按FileProvider配置的根路径解析
            }
            // Fallback after any exception above: the first path segment names the provider root
            // and the rest is appended to its directory, so /docs/a/b.txt looks up root docs and
            // file a/b.txt inside it. The file is copied into dirPath unless a same-named file is
            // already there.
            HashMap<String, String> rootFileMap = getRootFileMap(context, uri);
            String uriPath = uri.getPath();
            String rootPath = rootFileMap.get(uriPath.substring(1, uriPath.indexOf("/", 1)));
            File file = new File(rootPath, uriPath.substring(uriPath.indexOf("/", 1)));
            if (!file.exists() || !file.isFile()) {
                return null;
            }
            String targetPath = dirPath + file.getName();
            if (!FILE.isExist(targetPath)) {
                FILE.copy(file.getAbsolutePath(), targetPath);
            }
            return targetPath;
        } finally {
            // The cursor is closed on every exit, the fallback path included.
            close(cursor);
        }
    }

    /**
     * Drops the first path segment, decodes the rest and resolves it under the filesystem root, so
     * /name/dir/a%20b.txt gives /dir/a b.txt after canonicalisation. Any failure is printed and
     * returns null.
     */
    public static String parseUriByFileProviderRoot(Uri uri) {
        try {
            String encodedPath = uri.getEncodedPath();
            String path = Uri.decode(encodedPath.substring(encodedPath.indexOf('/', 1) + 1));
            File root = new File("/");
            File file = new File(root, path);
            File canonicalFile;
            try {
                canonicalFile = file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
            if (!canonicalFile.getPath().startsWith(root.getPath())) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            return canonicalFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the _data column of exactly one row; zero rows, several rows or a missing column all
     * end in null.
     */
    public static String parseUriFile(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            int count = cursor != null ? cursor.getCount() : 0;
            if (count != 1) {
                if (count == 0) {
                    throw new FileNotFoundException("No entry for " + uri);
                }
                throw new FileNotFoundException("Multiple items at " + uri);
            }
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("_data");
            String path = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            if (path == null) {
                throw new FileNotFoundException("Column _data not found.");
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
    }

    /**
     * Appends with & when the URL already contains ? and with ? otherwise, e.g. a?x=1 plus y=2
     * gives a?x=1&y=2; param is not encoded.
     */
    public static String pinUrlParam(String url, String param) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url.indexOf('?') >= 0 ? url + "&" + param : url + "?" + param;
    }

    /**
     * Whole file as UTF-8; null for a missing or empty file or any error.
     */
    public static String readJson(String path) {
        String result = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (true) {
                int read = inputStream.read(buffer, 0, 1024);
                if (read <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            if (outputStream.size() > 0) {
                result = new String(outputStream.toByteArray(), "UTF-8");
            }
            inputStream.close();
            return result;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * readLine drops line terminators, so lines are concatenated directly; errors are printed and
     * whatever was read so far is returned.
     */
    public static String readStringFromAssets(String fileName) {
        AssetManager assets = APP.getAppContext().getAssets();
        StringBuilder builder = new StringBuilder();
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(assets.open(fileName));
            BufferedReader reader = new BufferedReader(inputStreamReader);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Keeps one value per key: pairs go into a HashMap so a later duplicate replaces an earlier
     * one, e.g. a=1&a=2&b gives a=2 and b with an empty value, and the URL is rebuilt through
     * URL.urlAppendParam in the HashMap's order. Parse errors are logged and the input returned.
     */
    public static String removeDuplicateParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            String[] parts = url.split("\\?");
            String baseUrl = parts.length > 0 ? parts[0] + "?" : url;
            String query = new java.net.URL(url).getQuery();
            if (!TextUtils.isEmpty(query)) {
                String[] params = query.split("&");
                if (!isEmpty(params)) {
                    Map<String, String> map = new HashMap<>();
                    for (String param : params) {
                        String[] pair = param.split("=");
                        String key = "";
                        String value;
                        if (pair.length > 1) {
                            key = pair[0];
                            value = pair[1];
                        } else if (pair.length == 1) {
                            key = pair[0];
                            value = "";
                        } else {
                            value = "";
                        }
                        if (!TextUtils.isEmpty(key)) {
                            map.put(key, value);
                        }
                    }
                    url = URL.urlAppendParam(baseUrl, map);
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return url;
    }

    /**
     * A key absent from the URL is appended through pinUrlParam; an empty key or value leaves the
     * URL unchanged.
     */
    public static String replaceUrlParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (url.contains(key)) {
                url = url.replaceAll("(" + key + "", key + "=" + value);
            } else {
                url = pinUrlParam(url, key + "=" + value);
            }
        }
        return url;
    }

    /**
     * Maps one point back through the inverse of the matrix's affine part, solving the 2x2 system
     * by Cramer's rule; only points[0] and points[1] are used. Scale 2 with x translation 10 maps
     * x 30 back to 10. A singular matrix divides by zero and gives infinity or NaN.
     */
    public static void reverseMapPoints(Matrix matrix, float[] points) {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = values[0];
        float skewX = values[1];
        float transX = values[2];
        float skewY = values[3];
        float scaleY = values[4];
        float transY = values[5];
        float x = points[0];
        float y = points[1];
        float scaleProduct = scaleY * scaleX;
        float skewProduct = skewX * skewY;
        points[0] = (scaleY * x - skewX * y - transX * scaleY + skewX * transY) / (scaleProduct - skewProduct);
        points[1] = (x * skewY - y * scaleX + scaleX * transY - transX * skewY) / (skewProduct - scaleProduct);
    }

    /**
     * Wraps each occurrence of keyWord in a coloured font tag before Html.fromHtml parses the
     * result.
     */
    public static Spanned searchKeyWords2Html(String text, String keyWord) {
        return Html.fromHtml(!keyWord.equals("")
                ? text.replace(keyWord, "<font color=#e8554d>" + TextUtils.htmlEncode(keyWord) + "</font>") : text);
    }

    /**
     * API 21 and up only: resolves the theme's actionBarItemBackground and applies its resource id
     * as the view background.
     */
    public static void setActionBarBackground(View view, Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                TypedValue value = new TypedValue();
                if (context != null) {
                    Resources.Theme theme = context.getTheme();
                    if (theme != null) {
                        theme.resolveAttribute(android.R.attr.actionBarItemBackground, value, true);
                        view.setBackgroundResource(value.resourceId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setContentDesc(View view, CharSequence description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    /**
     * The preference must be a PreferenceSwitch; any other type throws ClassCastException at the
     * cast.
     */
    public static void setContentDesc(Preference preference, CharSequence description) {
        if (preference != null) {
            CompoundButton button = ((PreferenceSwitch) preference).getSwitchButton();
            if (button != null) {
                button.setContentDescription(description);
            }
        }
    }

    /**
     * Calls resetCover before setCover; a null view is ignored. The MultiShapeView overload below
     * does the same.
     */
    public static void setCover(CoverView view, String cover) {
        if (view == null) {
            return;
        }
        view.resetCover();
        view.setCover(cover);
    }

    public static void setCover(com.torbedor.iReader.ui.view.MultiShapeView view, String cover) {
        if (view == null) {
            return;
        }
        view.resetCover();
        view.setCover(cover);
    }

    /**
     * Reads the cursor drawable resource and the editor object from private TextView fields, tints
     * the drawable with SRC_IN and stores it twice in the editor's cursor drawable array; any
     * reflection failure is silently ignored.
     */
    public static void setCursorColor(EditText editText, @ColorInt int color) {
        try {
            Field cursorResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorResField.setAccessible(true);
            int cursorRes = cursorResField.getInt(editText);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), cursorRes);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable};
            Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);
            cursorDrawableField.set(editor, drawables);
        } catch (Exception e) {
        }
    }

    /**
     * Creates a FragmentManagerViewModel with false through its hidden constructor and stores it
     * in the mNonConfig field declared on the manager's superclass; failures are logged.
     */
    public static void setFragmentManagerViewModel(FragmentManager manager) {
        if (manager != null) {
            try {
                Constructor<?> constructor = Class.forName("androidx.fragment.app.FragmentManagerViewModel")
                        .getDeclaredConstructor(boolean.class);
                constructor.setAccessible(true);
                Object viewModel = constructor.newInstance(Boolean.FALSE);
                Field field = manager.getClass().getSuperclass().getDeclaredField("mNonConfig");
                field.setAccessible(true);
                field.set(manager, viewModel);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    public static void setNightModeImageResource(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            drawable.setColorFilter(getNightModeColorFilter());
            view.setImageDrawable(drawable);
        }
    }

    /**
     * A null filter clears an earlier night tint when night mode is off; a view with no drawable
     * is left alone.
     */
    public static void setNightModeImageResource(ImageView view, boolean enableNight) {
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            drawable.setColorFilter(enableNight ? getNightModeColorFilter() : null);
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Skips redundant setText calls. A String only equals another String, so when getText returns
     * a styled CharSequence the check fails and the text is set again; null clears the view only
     * when it currently has text.
     */
    public static void setText(TextView view, String text) {
        if (text == null) {
            if (!TextUtils.isEmpty(view.getText())) {
                view.setText(text);
            }
        } else if (!text.equals(view.getText())) {
            view.setText(text);
        }
    }

    /**
     * If showSoftInput reports false and retry is set, tries once more after 200 ms without
     * checking that second result; runtime exceptions are ignored.
     */
    public static void showInputMethodManagerKeyStore(final View view, boolean retry) {
        final InputMethodManager imm = (InputMethodManager) APP.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            try {
                boolean shown = imm.showSoftInput(view, 0);
                if (retry && !shown) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imm.showSoftInput(view, 0);
                        }
                    }, 200L);
                }
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Each value is stored through toString, so nested objects and arrays become JSON text; null
     * input returns null.
     */
    public static Map<String, String> toMap(org.json.JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            map.put(key, object.get(key).toString());
        }
        return map;
    }

    /**
     * Returns true when a toast was shown; unavailable storage is checked before free space.
     */
    public static boolean toastSdcard() {
        boolean showed = true;
        if (!StorageUtil.isSdcardAvailable()) {
            AppToast.showToast(R.string.tip_sdcard_error);
        } else if (!StorageUtil.hasEnoughFreeSpace()) {
            AppToast.showToast(R.string.storage_not_min_freeSpcae);
        } else {
            showed = false;
        }
        return showed;
    }

    /**
     * Inflates length bytes of data in 256-byte steps; the loop also stops when no output is
     * produced and the inflater needs input or a dictionary, so truncated data cannot loop
     * forever.
     */
    public static byte[] unZip(byte[] data, int length) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, 0, length);
        byte[] buffer = new byte[256];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            while (!inflater.finished()) {
                int inflate = inflater.inflate(buffer, 0, 256);
                if (inflate == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                stream.write(buffer, 0, inflate);
            }
            inflater.end();
            return stream.toByteArray();
        } catch (DataFormatException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        return buffer;
    }

    /**
     * Inclusive comparison within FLOAT_EPSILON, so 1.0000005f and 1.0f count as equal.
     */
    public static boolean floatEquals(float value1, float value2) {
        float diff = value1 - value2;
        return diff >= -FLOAT_EPSILON && diff <= FLOAT_EPSILON;
    }

    /**
     * Inclusive at both ends.
     */
    public static boolean isRange(int min, int max, int value) {
        return value >= min && value <= max;
    }

    public static String getStackTraceString(String tag) {
        return "";
    }

    public static void openDialogue(Activity activity, long bookId, long chapId) {
    }

    public static void printStackTraceOnDebug() {
    }

    public static boolean writeStringFile(String path, String content, boolean append) {
        return false;
    }

}
