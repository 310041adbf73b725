/*
 * Bridges reading-view UI calls from Java to a native engine loaded from the "UiControl" library.
 * The constructor gets a native handle, mPtr, from Init using the base class's pointer.
 * createMainView then binds a MainView to that handle, and close tears down the view, the native
 * UI and the base, in that order. Most public methods run coreAssertMainThread and then pass mPtr
 * with their arguments to a private native counterpart. The synchronized ones share one monitor
 * with close, which zeroes mPtr.
 */
package com.torbedor.iReader.JNI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;

import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.engine.JNIGalleryImageInfo;
import com.torbedor.iReader.JNI.engine.JNIImageInfo;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.highlight.ICoreDrawCallback;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIChapterTWSDataCallback;

import java.util.ArrayList;

/**
 * Java front for the native UI layer; every instance method below works through mPtr, so it must
 * be called between construction and close.
 */
public class UICore extends core {
	/**
	 * Native UI handle returned by Init in the constructor; close resets it to 0.
	 * coreAssertMainThread treats 0 as "not ready" and so keeps enforcing the main-thread rule.
	 */
	private long mPtr;
	/**
	 * Null until createMainView and again after close; while it is null, coreAssertMainThread
	 * requires the main thread.
	 */
	private MainView mMainView = null;
	/**
	 * Page selectors passed as the page index to the native bitmap, ad-list and content queries: 0
	 * is the current page, 1 the previous and 2 the next.
	 */
	public static final int RENDER_PAGE_CURT = 0;
	public static final int RENDER_PAGE_PREV = 1;
	public static final int RENDER_PAGE_NEXT = 2;
	
	// Wraps the ad's HTML as a patch page keyed by the ad id
	public  static JNIChapterPatchItem convertAdItemToChapterPatchItem(JNIAdItem jniAdItem) {
		// The second argument is always false here; the ad's own forbid flag is copied onto the
		// patch item separately below rather than being baked into the HTML.
		String html = convertAdItemToHtml(jniAdItem, false);
		// The ad id as a string becomes the patch key, the second field is empty, and the HTML is
		// encoded with the platform default charset (UTF-8 on Android).
		JNIChapterPatchItem patchItem = new JNIChapterPatchItem(String.valueOf(jniAdItem.adId), "", html.getBytes());
		patchItem.forbidSelfPage = jniAdItem.adForbidSelfPage;
		return patchItem;
	}

	static {
		// Runs once when the class is initialised, so the library is present before any native
		// method of this class can be called.
		System.loadLibrary("UiControl");
	}

	public UICore(JNIHandler uiHandler) {
		super(uiHandler);
		// mMainView is still null at this point, so this check always applies: construction must
		// happen on the main thread.
		coreAssertMainThread();
		// The base class's native pointer is handed in, and the returned value becomes the handle
		// for every later call.
		mPtr = Init(super.getNativePtr());
	}

	@Override
	public synchronized void close() {
		if (mMainView != null) {
			mMainView.onClose();
			mMainView = null;
			closeUi(mPtr);
			mPtr = 0;
		}
		super.close();
	}

	@Override
	protected boolean isDebugAble() {
		return false;
	}

	@Override
	void coreAssertMainThread() {
		if ((isDebugAble() || (mMainView == null || mPtr == 0))
				&& Looper.myLooper() != Looper.getMainLooper()) {

			throw new IllegalArgumentException(
					"You must call this method on the main thread");
		}
	}

	/**
	 * Must follow the constructor. The native side receives the view before the view receives this
	 * core. From here on the thread check stops firing as long as mPtr is nonzero. The native
	 * return value is not used.
	 */
	public MainView createMainView(Context context) {
		coreAssertMainThread();
		mMainView = new MainView(context);
		createMainView(mPtr, mMainView);
		mMainView.setMainView(this);
		return mMainView;
	}

	/**
	 * Forwards the chapter id array unchanged and returns the native result.
	 */
	public  boolean reloadFeeHtml(int chapterIds[]) {
		coreAssertMainThread();
		return reloadFeeHtml(mPtr, chapterIds);
	}

	public  synchronized void notifyDownLoadChapFinish(boolean bSuccess) {
		coreAssertMainThread();
		notifyDownloadChapFinish(mPtr, bSuccess);
	}

	/**
	 * Rejects a non-positive size before reaching native code. For example, width 0 with height
	 * 1080 throws and the native layer never sees it.
	 */
	public  synchronized void onSurfaceChange(int width, int height) {
		coreAssertMainThread();
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException(String.format(
					"onSurfaceChange width height must > 0, width:%d, height:%d", width, height));
		}
		onSurfaceChange(mPtr, width, height);
	}

	public  void setEnablePageTurnScrollAction(boolean bEnable) {
		coreAssertMainThread();
		setEnablePageTurnScrollAction(mPtr, bEnable);
	}

	/**
	 * Background settings are forwarded directly; applyConfigChange is a separate call.
	 */
	public  synchronized void setConfigBg(int type, String bg, boolean isNight) {
		coreAssertMainThread();
		setConfigBg(mPtr, type, bg, isNight);
	}

	public  void setConfigScrollSpeed(int densitySpeed) {
		coreAssertMainThread();
		setConfigScrollSpeed(mPtr, densitySpeed);
	}

	/**
	 * Tells the native side to apply the configuration values set beforehand through the setConfig
	 * methods.
	 */
	public  synchronized void applyConfigChange() {
		coreAssertMainThread();
		applyConfigChange(mPtr);
	}

	/**
	 * Surface lifecycle hooks, all forwarded under the same lock as close so they cannot run
	 * against a handle being torn down.
	 */
	public  synchronized void onSurfaceCreate() {
		coreAssertMainThread();
		onSurfaceCreate(mPtr);
	}

	public  synchronized void onSurfaceDrawFrame() {
		coreAssertMainThread();
		onSurfaceDrawFrame(mPtr);
	}

	public  synchronized void onSurfaceDestry() {
		coreAssertMainThread();
		onSurfaceDestry(mPtr);
	}

	public  synchronized void onRefreshInfobar() {
		coreAssertMainThread();
		onRefreshInfobar(mPtr);
	}

	/**
	 * The setInformation methods push status values for the info bar into the native layer under
	 * this instance's handle. The static variants further down take no handle.
	 */
	public  synchronized void setInformationPowerParam(float power) {
		coreAssertMainThread();
		setInformationPower(mPtr,power);
	}

	public  synchronized void setInformationTimeParam(String time) {
		coreAssertMainThread();
		setInformationTime(mPtr,time);
	}

	public  synchronized void setInformationIdeaRectParam(RectF rect) {
		coreAssertMainThread();
		setInformationIdeaRect(mPtr,rect);
	}

	public  synchronized void setInformationReturnRectParam(RectF rect) {
		coreAssertMainThread();
		setInformationReturnRect(mPtr,rect);
	}

	/**
	 * Touch hooks around the gesture stage; each forwards raw action, coordinates, pointer count
	 * and action id, and returns the native boolean.
	 */
	public  boolean onTouchEventBeforeGST(int action,
			int x, int y, int touchCount, int actionID) {
		coreAssertMainThread();
		return onTouchEventBeforeGST(mPtr, action, x, y, touchCount, actionID);
	}

	public  boolean onTouchEventAfterGST(int action, int x,
			int y, int touchCount, int actionID) {
		coreAssertMainThread();
		return onTouchEventAfterGST(mPtr, action, x, y, touchCount, actionID);
	}

	public  synchronized boolean onSingleTap(int x, int y) {
		coreAssertMainThread();
		return onSingleTap(mPtr, x, y);
	}

	public  boolean onDoubleTap(int x, int y) {
		coreAssertMainThread();
		return onDoubleTap(mPtr, x, y);
	}

	public  synchronized boolean onScroll(int startx, int starty, int endx,
			int endy, float distanceX, float distanceY) {
		coreAssertMainThread();
		return onScroll(mPtr, startx, starty, endx, endy, distanceX, distanceY);
	}

	public  boolean onFliping(int startx, int starty, int endx, int endy,
			float distanceX, float distanceY) {
		coreAssertMainThread();
		return onFliping(mPtr, startx, starty, endx, endy, distanceX, distanceY);
	}

	/**
	 * Next and previous page both pass the tap coordinates to native code, and both are
	 * synchronized.
	 */
	public  synchronized void onNextPage(int x, int y) {
		coreAssertMainThread();
		onNextPage(mPtr, x, y);
	}

	public  synchronized void onPrevPage(int x, int y) {
		coreAssertMainThread();
		onPrePage(mPtr, x, y);
	}

	public  synchronized void onRefreshPage(boolean autoScroll) {
		coreAssertMainThread();
		onRefreshPage(mPtr, autoScroll);
	}

	/**
	 * Delegates to the native call with 0 as the third argument.
	 */
	public  boolean onKey(int keyCode, int keyState) {
		coreAssertMainThread();
		return onKey(mPtr, keyCode, keyState, 0);
	}
	/**
	 * Same as the two-argument form but lets the caller supply the extra event value.
	 */
	public boolean onKey(int keyCode, int keyState, int msg_what_event_key){
		coreAssertMainThread();
		return onKey(mPtr, keyCode, keyState, msg_what_event_key);
	}

	public  boolean onTwoFingerPress(int left, int top,
			int right, int bottom) {
		coreAssertMainThread();
		return onTwoFingerPress(mPtr, left, top, right, bottom);
	}

	public boolean onHighlightPrevPage() {
		coreAssertMainThread();
		return onHighlightPrevPage(mPtr);
	}

	public boolean onHighlightNextPage() {
		coreAssertMainThread();
		return onHighlightNextPage(mPtr);
	}

	public  boolean onLongPress(int x, int y) {
		coreAssertMainThread();
		return onLongPress(mPtr, x, y);
	}

	/**
	 * The chapter and position navigation overrides are synchronized and return whether the native
	 * side accepted the move.
	 */
	@Override
	public synchronized boolean onPrevChap() {
		coreAssertMainThread();
		return onPreChap(mPtr);
	}

	@Override
	public synchronized boolean onNextChap() {
		coreAssertMainThread();
		return onNextChap(mPtr);
	}

	@Override
	public synchronized boolean onGotoChap(int chapID) {
		coreAssertMainThread();
		return onGotoChap(mPtr, chapID);
	}

	/**
	 * Despite the parameter name, this forwards to the native page jump rather than the chapter
	 * jump.
	 */
	public  synchronized boolean onGotoPage(int chapID) {
		coreAssertMainThread();
		return onGotoPage(mPtr, chapID);
	}

	public  synchronized boolean onGotoPageByChapterPageIndex(int chapterIndex,int pageIndex){
		coreAssertMainThread();
		return onGotoPageByChapterPageIndex(mPtr, chapterIndex, pageIndex);
	}

	@Override
	public synchronized boolean onGotoPosition(String position) {
		coreAssertMainThread();
		return onGotoPosition(mPtr, position);
	}
	
	/**
	 * The percent value goes to native code as given, with no range check on the Java side.
	 */
	@Override
	public synchronized boolean onGotoPercent(float percent) {
		coreAssertMainThread();
		return onGotoPercent(mPtr, percent);
	}

	public  void onResumeAutoScroll() {
		coreAssertMainThread();
		onResumeAutoScroll(mPtr);
	}

	public  void onTryStartAutoScroll() {
		coreAssertMainThread();
		onTryStartAutoScroll(mPtr);
	}

	public  void onStopAutoScroll() {
		coreAssertMainThread();
		onStopAutoScroll(mPtr);
	}

	public  void onSuspendAutoScroll() {
		coreAssertMainThread();
		onSuspendAutoScroll(mPtr);
	}

	/**
	 * Same as getPageBitmapByPageIndex(RENDER_PAGE_CURT).
	 */
	public Bitmap getCurtPageBitmap() {
		coreAssertMainThread();
		return getPageBitmapByPageIndex(mPtr, RENDER_PAGE_CURT);

	}

	public String getPageContent() {
		coreAssertMainThread();
		return getPageContent(mPtr);
	}

	public  Bitmap getPageBitmapByPageIndex(int p) {
		coreAssertMainThread();
		return getPageBitmapByPageIndex(mPtr, p);
	}

	public  Bitmap getFontBitmap() {
		coreAssertMainThread();
		return getFontBitmap(mPtr);
	}

	public Bitmap getBgBitmap() {
		coreAssertMainThread();
		return getBgBitmap(mPtr);
	}

	/**
	 * Skips coreAssertMainThread, so it can be called from any thread even before a view exists.
	 */
	public  boolean isTwoPage() {
		return isTwoPage(mPtr);
	}

	/**
	 * Also skips the thread check.
	 */
	public  void setEnableSendPageTurnMsg(boolean enable) {
		setEnableSendPageTurnMsg(mPtr, enable);
	}

	/**
	 * The native call returns a boolean, which this wrapper discards.
	 */
	public  void reloadPage() {
		coreAssertMainThread();
		reloadPage(mPtr);
	}

	public  void reloadScrollEffect() {
		coreAssertMainThread();
		reloadScrollEffect(mPtr);
	}

	public  synchronized void reloadTurnEffect() {
		coreAssertMainThread();
		reloadTurnEffect(mPtr);
	}

	/**
	 * Passes the caller's list to native code together with the index and returns the native
	 * boolean, without a thread check.
	 */
	public  boolean getChapterImageInfoList(
			int Idx, ArrayList<JNIImageInfo> rect) {
		return getChapterImageInfoList(mPtr, Idx, rect);
	}

	/**
	 * These queries still go through coreAssertMainThread, so before createMainView they must also
	 * be called on the main thread.
	 */
	public  int getCatalogIndexByChapterIndexThreadSafety(int ChapterIndex) {
		coreAssertMainThread();
		return getCatalogIndexByChapterIndexThreadSafety(mPtr, ChapterIndex);
	}

	public  int getChapterCountByCatalogIndexThreadSafety(
			int CatalogIndex) {
		coreAssertMainThread();
		return getChapterCountByCatalogIndexThreadSafety(mPtr,
				CatalogIndex);
	}

	public  int getChapterCountByChapterIndexThreadSafety(int ChapterIndex) {
		coreAssertMainThread();
		return getChapterCountByChapterIndexThreadSafety(mPtr,
				ChapterIndex);
	}

	public  int getChapterSubIndexByChapterIndexThreadSafety(
			int ChapterIndex) {
		coreAssertMainThread();
		return getChapterSubIndexByChapterIndexThreadSafety(mPtr,
				ChapterIndex);
	}

	public  int getChapterSubIndexThreadSafety(int CatalogIndex,
			int ChapterIndex) {
		coreAssertMainThread();
		return getChapterSubIndexThreadSafety(mPtr, CatalogIndex, ChapterIndex);
	}

	public  boolean isCatalogFirstByChapterIndexThreadSafety(
			int ChapterIndex) {
		coreAssertMainThread();
		return isCatalogFirstByChapterIndexThreadSafety(mPtr,
				ChapterIndex);
	}

	public  boolean isCatalogFirstThreadSafety(int CatalogIndex,
			int ChapterIndex) {
		coreAssertMainThread();
		return isCatalogFirstThreadSafety(mPtr, CatalogIndex, ChapterIndex);
	}

	public  boolean isCatalogTailByChapterIndexThreadSafety(
			int ChapterIndex) {
		coreAssertMainThread();
		return isCatalogTailByChapterIndexThreadSafety(mPtr,
				ChapterIndex);
	}

	public  boolean isCatalogTailThreadSafety(int CatalogIndex,
			int ChapterIndex) {
		coreAssertMainThread();
		return isCatalogTailThreadSafety(mPtr, CatalogIndex, ChapterIndex);
	}

	/**
	 * Looks up the rendered rectangle for an image id in the native layer.
	 */
	public  RectF getImageRenderRect(String mImageId) {
		coreAssertMainThread();
		return getImageRenderRect(mPtr, mImageId);
	}

	public  synchronized String getTwsParaPosition(long mBId,
			long mCId, long mPId) {
		coreAssertMainThread();
		return getTwsParaPosition(mPtr, mBId, mCId, mPId);
	}

	public  void setChapterTWSDataCallback(
			JNIChapterTWSDataCallback mTwsDataCallback) {
		coreAssertMainThread();
		setChapterTWSDataCallback(mPtr, mTwsDataCallback);
	}

	/**
	 * Like getChapterImageInfoList but keyed by catalog index, and also without a thread check.
	 */
	public boolean getCatalogImageInfoList(int mCatalogIndex,
			ArrayList<JNIImageInfo> mlist) {
		return getCatalogImageInfoList(mPtr, mCatalogIndex, mlist);
	}

	public  boolean highlightSelectParagraph(int index) {
		coreAssertMainThread();
		return highlightSelectParagraph(mPtr, index);
	}

	public  synchronized void setEnableTTSPageTurn(boolean enable) {
		coreAssertMainThread();
		setEnableTTSPageTurn(mPtr, enable);
	}

	public  void setUseNewHighLighterStyle(boolean userStyle) {
		coreAssertMainThread();
		setUseNewHighLighterStyle(mPtr, userStyle);
	}


	/**
	 * Returns the native array for text starting at the given position, bounded by the duration
	 * and word count arguments.
	 */
	public  JNIPositionContent[] getTTSContent(String beginPositon,
			int duration, int wordCount) {
		coreAssertMainThread();
		return getTTSContent(mPtr, beginPositon, duration, wordCount);
	}

	public  void setHighlighterTurnPageTime(int sec) {
		coreAssertMainThread();
		setHighlighterTurnPageTime(mPtr, sec);
	}

	/**
	 * Unlike setHighlighterTurnPageTime, this setter skips the thread check.
	 */
	public  void setHighlighterTurnPageCountLimit(int maxCount) {
		setHighlighterTurnPageCountLimit(mPtr, maxCount);
	}
	
	public  boolean highlightSelectBetween(String beginPostion, String endPostion) {
		coreAssertMainThread();
		return highlightSelectBetween(mPtr, beginPostion, endPostion);
	}

	public  void setCoreDrawCallback(ICoreDrawCallback drawCallback) {
		coreAssertMainThread();
		setCoreDrawCallback(mPtr, drawCallback);
	}

	public  void exitHighlight() {
		coreAssertMainThread();
		exitHighlight(mPtr);
	}

	/**
	 * Same as getPageAdList(RENDER_PAGE_CURT).
	 */
	public JNIAdItem[] getCurtPageAdList() {
		coreAssertMainThread();
		return getPageAdList(mPtr, RENDER_PAGE_CURT);
	}

	public  JNIAdItem[] getPageAdList(int pageIndex) {
		coreAssertMainThread();
		return getPageAdList(mPtr, pageIndex);
	}

	public  boolean insertAdItemInCurtPage(JNIAdItem[] item) {
		coreAssertMainThread();
		return insertAdItemInCurtPage(mPtr, item);

	}

	/**
	 * Evaluated left to right: if the inherited minimum chapter index is -1, the result is false
	 * and the native information query is never made. Otherwise the native answer decides.
	 */
	public boolean isCurtPageSupportWriteIdea() {
		coreAssertMainThread();
		return getPageMinChapterIndex() != -1 && isCurtPageHasInfomation();
	}

	public  boolean isCurtPageHasInfomation() {
		coreAssertMainThread();
		return isCurtPageHasInfomation(mPtr);

	}

	public  synchronized void startTTS() {
		coreAssertMainThread();
		startTTS(mPtr);
	}

	public  synchronized void stopTTS() {
		coreAssertMainThread();
		stopTTS(mPtr);
	}

	public  void removeCurtPatchPage() {
		coreAssertMainThread();
		removeCurtPatchPage(mPtr);
	}

	public boolean removePatchPage(int chapterIndex) {
		coreAssertMainThread();
		return removePatchPage(mPtr, chapterIndex);
	}

	public  boolean isDraggingPage(){
		coreAssertMainThread();
		return isDraggingPage(mPtr);
	}

	public  void setPageTurnAnimationTime(int animTime) {
		coreAssertMainThread();
		setPageTurnAnimationTime(mPtr, animTime);
	}
	
	/**
	 * The info object is created with the caller's orientation and handed to native code. When the
	 * native call reports false, null is returned instead of the object, so callers must check for
	 * null.
	 */
	public JNIGalleryImageInfo getCurGalleryInfo(int orientation) {
		coreAssertMainThread();
		JNIGalleryImageInfo jniImageInfo = new JNIGalleryImageInfo(orientation);
		boolean isGalleryMode = getGalleryInfo(mPtr, jniImageInfo);
		if (!isGalleryMode) {
			return null;
		}
		return jniImageInfo;
	}
	
	/**
	 * Same as getPageContentNoImage(RENDER_PAGE_CURT).
	 */
	public String getCurtPageContentNoImage() {
		coreAssertMainThread();
		return getPageContentNoImage(mPtr, RENDER_PAGE_CURT);
	}
	public String getPageContentNoImage(int pageIndex) {
		coreAssertMainThread();
		return getPageContentNoImage(mPtr, pageIndex);
	}

	public  synchronized void setUseBitmapCache(boolean enable) {
		coreAssertMainThread();
		setUseBitmapCache(mPtr,enable);
	}
	
	/**
	 * Returns the native start of the current TTS highlight; the matching end comes from the next
	 * method, and each call takes the lock separately.
	 */
	public  synchronized String getTTSCurrentHighLightPositionStart() {
		coreAssertMainThread();
		return getTTSCurrentHighLightPositionStart(mPtr);
	}
	
	public  synchronized String getTTSCurrentHighLightPositionEnd() {
		coreAssertMainThread();
		return getTTSCurrentHighLightPositionEnd(mPtr);
	}

	/**
	 * Sends the enum's ordinal, with no thread check, so constant order is part of the native
	 * contract: LEFT is 0, RIGHT 1, CENTER 2, JUSTIFY 3, NO 4.
	 */
	public  void setLayoutHAlign(LAYOUT_H_ALIGN_ENUM align) {
		setLayoutHAlign(mPtr, align.ordinal());
		
	}
	/**
	 * Static and handle-free, so it can be set without an instance.
	 */
	public static native void setInformationPowerStatic(float fPower);
	
	public static native void setInformationTimeStatic(String fPower);

	/**
	 * Ordinals run from 0 for NONE to 4 for RL; setGestureArea itself takes a plain int.
	 */
	public enum GestureDirection {
		Gesture_Direction_NONE, Gesture_Direction_BT, Gesture_Direction_TB, Gesture_Direction_LR, Gesture_Direction_RL
	};
	
	/**
	 * The three arrays are forwarded as given, with no length check on the Java side.
	 */
	public void setGestureArea(int direction,int[] area_delta,int[] scroll_delta,int[] height_delta) {
		coreAssertMainThread();
		setGestureArea(mPtr, direction,area_delta,scroll_delta,height_delta);
	}
	
	/**
	 * Reordering these constants changes the integers setLayoutHAlign sends to native code.
	 */
	public enum LAYOUT_H_ALIGN_ENUM {
		LAYOUT_H_ALIGN_LEFT,
		LAYOUT_H_ALIGN_RIGHT,
		LAYOUT_H_ALIGN_CENTER,
		LAYOUT_H_ALIGN_JUSTIFY,
		LAYOUT_H_ALIGN_NO
	}
	
	/**
	 * Adds a start/end mark pair, and the boolean is passed along to control clearing of earlier
	 * marks.
	 */
	public  synchronized void addTTSMark(String markStart,String markEnd,boolean clearPrevPlus) {
		coreAssertMainThread();
		addTTSMark(mPtr, markStart, markEnd, clearPrevPlus);
	}
	
	public  synchronized void clrTTSMark() {
		coreAssertMainThread();
		clrTTSMark(mPtr);
	}
	
	/**
	 * Extends the highlight to the given point; wordMode is forwarded unchanged.
	 */
	public  boolean highlightTo(float x,float y,boolean wordMode){
		coreAssertMainThread();
		return highlightTo(mPtr,x,y,wordMode);
	}
	
	public  boolean highlightPoint(float x,float y){
		coreAssertMainThread();
		return highlightPoint(mPtr,x,y);
	}
	
	public  boolean highlightSect(float x,float y){
		coreAssertMainThread();
		return highlightSect(mPtr,x,y);
	}
	
	/**
	 * Reads the native TTS state without a thread check.
	 */
	public  boolean isInTTS() {
		return isInTTS(mPtr);
	}
	
	/**
	 * Forwards the flag straight to the native view menu setting.
	 */
	public  void setShowBookViewMenu(boolean enablePageMove)
	  {
	    coreAssertMainThread();
	    setShowBookViewMenu(this.mPtr, enablePageMove);
	  }
	
	/**
	 * Takes the base class's native pointer and returns the UI handle stored in mPtr.
	 */
	private native long Init(long bookID);

	/**
	 * Called only from close, and only when a view exists.
	 */
	private native void closeUi(long p);

	/**
	 * Its long result is ignored by the public createMainView.
	 */
	private native long createMainView(long p, MainView mainView);

	private native boolean reloadFeeHtml(long p, int chapterIds[]);

	private native void notifyDownloadChapFinish(long p, boolean bSuccess);

	private native void onSurfaceChange(long p, int width, int height);

	private native void setEnablePageTurnScrollAction(long p, boolean bEnable);

	private native void setConfigBg(long p, int type, String bg, boolean isNight);

	private native void setConfigScrollSpeed(long p, int densitySpeed);

	private native void applyConfigChange(long p);

	private native void onSurfaceCreate(long p);

	private native void onSurfaceDrawFrame(long p);

	private native void onSurfaceDestry(long p);

	private native void onRefreshInfobar(long p);
	
	private native void setInformationPower(long p, float fPower);

	private native void setInformationTime(long p, String strTime);

	private native void setInformationIdeaRect(long p, RectF rect);

	private native void setInformationReturnRect(long p, RectF rect);

	private native boolean onTouchEventBeforeGST(long p, int action, int x, int y,
			int touchCount, int actionId);

	private native boolean onTouchEventAfterGST(long p, int action, int x, int y,
			int touchCount, int actionId);

	private native boolean onSingleTap(long p, int x, int y);

	private native boolean onDoubleTap(long p, int x, int y);

	private native boolean onScroll(long p, int startx, int starty, int endx, int endy,
			float distanceX, float distanceY);

	private native boolean onFliping(long p, int startx, int starty, int endx, int endy,
			float distanceX, float distanceY);

	private native void onNextPage(long p, int x, int y);

	/**
	 * Backs the public onPrevPage.
	 */
	private native void onPrePage(long p, int x, int y);

	private native void onRefreshPage(long p, boolean autoScroll);
	
	/**
	 * Backs both public onKey overloads.
	 */
	private native boolean onKey(long p, int keyCode, int keyState, int msg_what_event_key);

	private native boolean onTwoFingerPress(long p, int left, int top, int right, int bottom);

	private native boolean onLongPress(long p, int x, int y);

	private native boolean onPreChap(long p);

	private native boolean onNextChap(long p);

	private native boolean onGotoChap(long p, int chapID);

	private native boolean onGotoPage(long p, int chapID);

	private native boolean onGotoPageByChapterPageIndex(long p, int chapterIndex,int pageIndex);

	private native boolean onGotoPosition(long p, String position);
	
	private native boolean onGotoPercent(long p, float percent);

	private native void onResumeAutoScroll(long p);

	private native void onTryStartAutoScroll(long p);

	private native void onStopAutoScroll(long p);

	private native void onSuspendAutoScroll(long p);

	/**
	 * pageIndex is one of the RENDER_PAGE values.
	 */
	private native Bitmap getPageBitmapByPageIndex(long p, int pageIndex);

	private native Bitmap getFontBitmap(long p);

	private native Bitmap getBgBitmap(long p);

	private native boolean isTwoPage(long p);

	private native String getPageContent(long p);

	private native void setEnableSendPageTurnMsg(long p, boolean enable);

	/**
	 * Returns a boolean that the public reloadPage drops.
	 */
	private native boolean reloadPage(long p);

	private native void reloadScrollEffect(long p);

	private native void reloadTurnEffect(long p);

	private native boolean onHighlightPrevPage(long p);

	private native boolean onHighlightNextPage(long p);

	private native boolean getChapterImageInfoList(long p, int Idx,
			ArrayList<JNIImageInfo> rect);

	private native int getCatalogIndexByChapterIndexThreadSafety(long p,
			int ChapterIndex);

	private native int getChapterCountByCatalogIndexThreadSafety(long p,
			int CatalogIndex);

	private native int getChapterCountByChapterIndexThreadSafety(long p,
			int ChapterIndex);

	private native int getChapterSubIndexByChapterIndexThreadSafety(long p,
			int ChapterIndex);

	private native int getChapterSubIndexThreadSafety(long p,
			int CatalogIndex, int ChapterIndex);

	private native boolean isCatalogFirstByChapterIndexThreadSafety(long p,
			int ChapterIndex);

	private native boolean isCatalogFirstThreadSafety(long p,
			int CatalogIndex, int ChapterIndex);

	private native boolean isCatalogTailByChapterIndexThreadSafety(long p,
			int ChapterIndex);

	private native boolean isCatalogTailThreadSafety(long p,
			int CatalogIndex, int ChapterIndex);

	// interface Image
	private native RectF getImageRenderRect(long p, String mImageId);

	// interface TWS text word setting
	private native String getTwsParaPosition(long p, long mBId,
			long mCId, long mPId);

	private native void setChapterTWSDataCallback(long p,
			JNIChapterTWSDataCallback mTwsDataCallback);

    private native void setShowBookViewMenu(long p, boolean enablePageMove);
	
	private native boolean getCatalogImageInfoList(long p, int mCatalogIndex,
			ArrayList<JNIImageInfo> mlist);

	private native boolean highlightSelectParagraph(long p, int index);

	private native void setEnableTTSPageTurn(long p, boolean enable);

	private native void setUseNewHighLighterStyle(long p, boolean userStyle);
	
	private native JNIPositionContent[] getTTSContent(long p, String beginPositon,int duration,int wordCount);

	private native void setHighlighterTurnPageTime(long p, int sec);

	private native void setHighlighterTurnPageCountLimit(long p, int maxCount);

	private native boolean highlightSelectBetween(long p, String beginPostion, String endPostion);

	private native void setCoreDrawCallback(long p, ICoreDrawCallback uiDrawCallback);

	private native void exitHighlight(long p);
	
	/**
	 * page uses the same RENDER_PAGE indexing as the bitmap query.
	 */
	private native JNIAdItem[] getPageAdList(long p, int page);
	
	private native boolean insertAdItemInCurtPage(long p, JNIAdItem[] item);

	private native boolean isCurtPageHasInfomation(long p);
	
	private native void startTTS(long p);
	
	private native void stopTTS(long p);
	
	private native void removeCurtPatchPage(long p);
	
	private native boolean removePatchPage(long p,int chapterIndex);
	
	private native boolean isDraggingPage(long p);
	
	private native void setPageTurnAnimationTime(long p, int animTime);
	
	/**
	 * Native code writes into jgii and returns whether gallery mode is active, which decides
	 * whether getCurGalleryInfo returns null.
	 */
	private native boolean getGalleryInfo(long p, JNIGalleryImageInfo jgii);
	
	/**
	 * Static and handle-free, which is why the static convertAdItemToChapterPatchItem can call it
	 * without an instance.
	 */
	public static native String convertAdItemToHtml(JNIAdItem adItem, boolean forbidSelfPage);

	private native String getPageContentNoImage(long p, int pageIndex);
	
	private native void setUseBitmapCache(long p,boolean enable);
	
	private native String getTTSCurrentHighLightPositionStart(long p);
	
	private native String getTTSCurrentHighLightPositionEnd(long p);
	
	/**
	 * align receives the LAYOUT_H_ALIGN_ENUM ordinal.
	 */
	private native void setLayoutHAlign(long p,int align);
	
	private native void setGestureArea(long p,int direction,int[] area_delta,int[] scroll_delta,int[] height_delta);
	
	private native void addTTSMark(long p, String markStart,String markEnd,boolean clearPrevPlus);

	private native void clrTTSMark(long p);
	
	private native boolean highlightTo(long p,float x,float y,boolean wordMode);
	
	private native boolean highlightPoint(long p,float x,float y);
	
	private native boolean highlightSect(long p,float x,float y);
	
	/**
	 * Backs isInTTS, which calls it without the main-thread check.
	 */
	private native boolean isInTTS(long p);
}
