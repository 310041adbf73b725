package com.torbedor.iReader.read.ui;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPCartoonStore;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ReadBookDbImpl;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.task.RedEnvelopesDataManager;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.online.OnlineDataManager;
import com.torbedor.iReader.task.AddBookShelfTaskReporter;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.ui.view.SpecialPageView;
import app.idea.ParagraphIdeaDao;
import app.idea.PercentIdeaDao;
import retain.NoteCallback;
import app.ads.RetainUsersManager;
import app.privilege.TtsFreeDurationManager;
import reader.chapter.TopicInfo;
import ad.ChapterRedEnvelopeView;
import java.util.ArrayList;
import java.util.HashMap;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback
{

	private boolean activeFlag;
	private String bookFormat;
	private String bookAuthor;
	private String bookName;
	private boolean isActive;
	public static boolean isExitingReader;

	private boolean dialogDismissed;

	boolean needReload;

	private AbsWindow currentWindow2, brightWindow, autoScrollWindow;

	private WindowBase windowBase;

	private WindowBase currentWindow, fontWindow;

	private WindowCustomBackgroundTheme backgroundThemeWindow;
	/**
	 * 在线书的章节
	 */
	private ReadUiBean chapterInfo;

	boolean hasAddedToShelf;

	public BookView bookView;
	// 自定义view
	private ChapterRedEnvelopeView mNightModeView;

	ReadMenu_Bar readMenuBar;
	// ============ 计算阅读时长计算 ============
	private ReadDurationTracker readTimer;

	private NoteCallback bookAdManager = new NoteCallback();

	private boolean isDownloadRewarded;

	private String fromSource;
	private String chargingType;
	// ============BookHightLight===============
	private BookHighLight highLight;

	private ParagraphExpressionManager ideaManager2;

	IdeaManager ideaManager;

	public LayoutCore layoutCore;

	public BaseBook book;

	private SpecialPageView popupView;

	private long curOpenReadDuration;

	private Rect visibleRect;

	boolean exitDirectly;
	private boolean isPaused;
	private boolean forceFinish;
	private boolean hasInit;
	private boolean isResumed;
	public void applyThemeTag(int themeTagStart, boolean isNight, String themeEventName) {

		applyTheme(getThemeColorTag(themeTagStart, isNight, themeEventName));

	}

	public float getContentHeight() {
		float contentHeight = DeviceInfor.DisplayHeight();
		// Falls back to the display height only when bookView is null; before layout the measured
		// height may still be 0.
		return bookView != null ? bookView.getMeasuredHeight() : contentHeight;
	}


	public boolean isAddedToShelf() {
		// The record info, when present, decides alone. Otherwise the book counts as added if it
		// was added here or is not pending an add.
		ChapterRecBookManager.RecordBookInfo recordBookInfo = getRecordBookInfo();
		if (recordBookInfo != null){
			return recordBookInfo.isHasClickAddToBookShelf();
		} else {
			return hasAddedToShelf || !isPendingBookAdd();
		}
	}




	private int lastPageIndex = -1;
	private MotionEvent lastMotionEvent = null;
	@Override
    public void finish() {
		try {

			// Exit runs only when no layout core exists, the book has finished opening, or
			// forceFinish is set; otherwise this call does nothing, so a back press during opening
			// is ignored.
			if (layoutCore == null || layoutCore.isBookOpened() || forceFinish) {
				// Each early return below stops the exit and leaves the reader open; the later
				// steps, including exitReader, run only once every check has passed.
				if (showCacheDownloadTip()) {
					return;
				}
				isExitingReader = false;
				if (!exitDirectly) {
					RetainUsersManager.getInstance().markExit();
				}
				// With exitDirectly set, the retain popup is skipped and the exit continues;
				// otherwise a navigation callback is registered and the exit stops here.
				if (RetainUsersManager.getInstance().shouldShowPopup(2)) {
					if (!exitDirectly) {
						registerNavigationCallback();
						return;
					}
				}
				if (!ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
					RetainUsersManager.getInstance().clearRecord();
				}
				if (readTimer != null) {
					readTimer.setCounting(false);
				}

				// Read-task interception only happens in portrait with a valid book key; the A/B
				// flag picks which of the two checks runs.
				if (!isLandscape() && isValidValue(getBookKey())) {
					if (ABTestUtil.isNewReadTaskExit()) {
						boolean intercept = checkReadTaskIntercept();
						if (intercept) {
							return;
						}
					} else {
						boolean intercept = handleExitReadTask();
						if (intercept) {
							return;
						}
					}
				}
				OnlineDataManager.getInstance().clear();
				boolean newBook = isActive && book != null && book.isNewBook() && !exitDirectly;
				// For a new book that was not activated, any stored record with the same book ID
				// but no path is deleted before the shelf decision.
				if (newBook && !activeFlag) {
					BookItem item = null;
					if (book != null) {
						item = book.getBookItem();
					}

					BookItem lastItem = null;
					if (item != null) {
						lastItem = DBAdapter.getInstance().queryBookIDWithoutPath(item.mBookID, item.mFile);
					}

					if (lastItem != null) {
						DBAdapter.getInstance().deleteBook(lastItem.mID);
					}

					if (!hasAddedToShelf && isValidValue(getBookKey())) {
						// The threshold is 10 * 1000 = 10000 in the units of curOpenReadDuration.
						// Longer sessions get a confirm dialog unless it was already dismissed;
						// shorter ones remove the book without asking.
						if (curOpenReadDuration > 10 * 1000 && !dialogDismissed) {
							showExitConfirmDialog();
						} else {
							deleteCurrentBook();
						}
						// Both branches return, so exitReader is not reached from here; the dialog
						// or the delete path takes over the exit.
						return;
					}

				}
				// readOrders is static and shared, so it is cleared on every exit that gets this
				// far.
				HashMap<String, ReadOrder> map = BookBrowserPresenter.readOrders;
				if (map != null) {
					map.clear();
				}

				if (book != null && book.isNewBook()) {
					AddBookShelfTaskReporter.report();
					if (!hasAddedToShelf) {
						SensorsDataHelper.trackAddShelf(getBookKey(), false, null);
					}
				}
				exitReader();
			}

		} catch (Exception e) {
			e.printStackTrace();
            APP.clearBookStatus();
			finishActivity();
		}
    }



	public ArrayList<View> getBottomViews() {
		ArrayList<View> views = new ArrayList<>();
		if (readMenuBar != null && readMenuBar.getBottomView() != null) {
			views.add(readMenuBar.getBottomView());
		}
		if (windowBase != null && windowBase.getBottomView() != null) {
			views.add(windowBase.getBottomView());
		}
		if (currentWindow != null && currentWindow.getBottomView() != null) {
			views.add(currentWindow.getBottomView());
		}
		if (fontWindow != null && fontWindow.getBottomView() != null) {
			views.add(fontWindow.getBottomView());
		}
		if (autoScrollWindow != null && autoScrollWindow.getBottomView() != null) {
			views.add(autoScrollWindow.getBottomView());
		}
		if (backgroundThemeWindow != null && backgroundThemeWindow.getBottomView() != null) {
			views.add(backgroundThemeWindow.getBottomView());
		}
		if (currentWindow2 != null && currentWindow2.getBottomView() != null) {
			views.add(currentWindow2.getBottomView());
		}
		if (brightWindow != null && brightWindow.getBottomView() != null) {
			views.add(brightWindow.getBottomView());
		}
		// Returns null rather than an empty list when no window has a bottom view, so callers must
		// check for null.
		return views.size() > 0 ? views : null;
	}


	@Override
	protected String getFragmentScreenName() {
		return APP.getString(R.string.bookbrowser_read_title);
	}

	@Override
	protected String getFragmentTitle() {
		return getBookKey();
	}

	@Override
	protected IntentFilter getIntentFilter()
	{
		// Every action handled in handlerReceive must also be listed here; an action missing from
		// this filter is never delivered.
		return ACTION.getIntentFilter("com.torbedor.iReader.dj.privilegeBroadCast", "dj.action.topic.book.comment.publish", "dj.action.comment.like", "dj.action.topic.chap.comment.publish", "dj.action.topic.chap.comment.del", "dj.action.topic.paragraph.idea.publish", "dj.action.topic.paragraph.idea.del", "dj.action.topic.PERCENT.idea.publish", "dj.action.topic.PERCENT.idea.del", "dj.action.emoji.paragraph.like", "dj.action.redenvelopes.withdraw", "action_recharge_result", "com.torbedor.iReader.dj.unlockprivilegeBroadCast", "dj.action.tts.install",
				"com.torbedor.iReader.dj.VipH5Callback","dj.action.stop.tts.play","dj.action.resume.tts.play","dj.action.auto.change.page");
	}



	@Override
	public boolean handleMessage(Message msg) {
		if (handleEngineMessage(msg)) {
			return true;
		}
		return super.handleMessage(msg);
	}
	@Override
	protected void handlerReceive(Context context, final Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		String action = intent.getAction();
		switch (action) {
			case "com.torbedor.iReader.dj.privilegeBroadCast":
				refreshReadView();
				break;
			case "com.torbedor.iReader.dj.VipH5Callback": {
				String callbackType = intent.getStringExtra("source_detail");
				if (!TextUtils.isEmpty(callbackType) && "book_download".equals(callbackType)) {
					// 本章领取后,整书下载为领取状态
					isDownloadRewarded = true;
					// 获取本章激励广告信息和领取章节信息
					Bundle bundle = VideoAdHelper.getRewardInfo("VIDEOFREE",
							"VIDEODOWNLOAD",
							chapterInfo == null ? 0 : chapterInfo.chapterId);
					// Without reward info, the download chapter count is reset to 0 rather than
					// kept from an earlier reward.
					if (bundle != null){
						bookAdManager.setDownloadChapterNum(bundle.getInt("param_get_down_chap_num", 0));
					} else {
						bookAdManager.setDownloadChapterNum(0);
					}

					Bundle bundle2 = intent.getBundleExtra("download_detail");
					if (bundle2 != null) {
						handleVideoCallback("VIDEODOWNLOAD", bundle2);
					}
				} else if (shouldBlockReading(false)) {
					refreshReadView();
				} else {
					resetScreenDirection();
				}

				break;
			}
			case "dj.action.topic.book.comment.publish": {
				//点评话题接口回调刷新
				mPresenter.refreshBookComment(true);
				dismissLoading();
				break;
			}
			case "dj.action.topic.chap.comment.publish": {
				//章节发布了点评
				String bookId = intent.getStringExtra("param_comment_book_id");
				int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
				String topicJson = intent.getStringExtra("param_json");
				// The open book is assumed to be a ReadBookDbImpl; the casts below throw
				// otherwise.
				if (TextUtils.equals(bookId, getBookIdString())) {
					((ReadBookDbImpl) book).getPatchCallback().addTopic(chapterId, TopicInfo.parseBody(topicJson));
					//章后点评列表插一条数据
					if (popupView != null && popupView.getChapterId() == chapterId) {
						((ReadBookDbImpl) book).getPatchCallback().updateCommentView(chapterId, popupView);
					}
					//更新页眉点评数
					if (getRealChapId() == chapterId) {
						// This static value is read when the infobar is repainted, so it must be
						// set before onRefreshInfobar.
						JNIPaintInfobar.replaceChapterCommentNum = ((ReadBookDbImpl) book).getPatchCallback().getCommentNum(chapterId);
						layoutCore.onRefreshInfobar();
					}
				}
				break;
			}
			case "dj.action.topic.chap.comment.del": {
				//章后评论删除
				String bookId = intent.getStringExtra("param_comment_book_id");
				int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
				String topicId = intent.getStringExtra("param_comment_topic_id");
				if (TextUtils.equals(bookId, getBookIdString())) {
					//删除缓存
					((ReadBookDbImpl) book).getPatchCallback().removeTopic(chapterId, topicId);
					//删除列表
					if (popupView != null && popupView.getChapterId() == chapterId) {
						((ReadBookDbImpl) book).getPatchCallback().updateCommentView(chapterId, popupView);
					}
					//更新页眉点评数
					if (getRealChapId() == chapterId) {
						JNIPaintInfobar.replaceChapterCommentNum = ((ReadBookDbImpl) book).getPatchCallback().getCommentNum(chapterId);
						layoutCore.onRefreshInfobar();
					}
				}
				break;
			}
			case "dj.action.topic.paragraph.idea.publish": {
				//想法
				String bookId = intent.getStringExtra("param_comment_book_id");
				if (TextUtils.equals(bookId, getBookIdString())) {
					int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
					int paragraphId = intent.getIntExtra("param_paragraph_id", -1);
					String content = intent.getStringExtra("param_comment_content");
					String unique = intent.getStringExtra("param_comment_idea_unique");
					String ideaPosStart = intent.getStringExtra("ideaPosStart");
					String ideaPosEnd = intent.getStringExtra("ideaPosEnd");
					String chapterName = intent.getStringExtra("chapterName");
					String summary = intent.getStringExtra("summary");
					int paragraphOffset = intent.getIntExtra("paragraphOffset", 0);
					int noteType = intent.getIntExtra("noteType", 2);

					BookHighLight bookHighLight = new BookHighLight();
					bookHighLight.needUpload = false;
					bookHighLight.bookId = book.getBookItem().mID;
					bookHighLight.positionS = ideaPosStart;
					bookHighLight.positionE = ideaPosEnd;
					bookHighLight.summary = summary;
					bookHighLight.remark = content;
					bookHighLight.color = MineRely.getHighLightColor();
					bookHighLight.unique = unique;
					// The insert returns the new row id. An id of -1 skips adding the highlight to
					// the idea manager, and only a positive id is written to ParagraphIdeaDao.
					bookHighLight.id = DBAdapter.getInstance().insertHighLight(bookHighLight);


					ParagraphIdeaBean bean = new ParagraphIdeaBean();
					// The idea bean is attached before notesId is set, so the bean inserted later
					// carries the highlight's id.
					bookHighLight.mIdea = bean;
					bean.chapterId = chapterId;
					bean.paragraphId = paragraphId;
					bean.paragraphOffset = paragraphOffset;
					bean.notesId = bookHighLight.id;
					bean.chapterName = chapterName;
					bean.noteType = noteType;
					// 划线
					if (ideaManager != null && bean.notesId != -1) {

						ideaManager.addHighLight(bookHighLight);
						if (!bookHighLight.isPrivate()) {
							ideaManager.updateIdeaCount(bookHighLight, true);
						}
						postDelayedTask();
					}

					if (bookHighLight.id > 0) {
						ParagraphIdeaDao.getInstance().insert(bookHighLight.mIdea);
					}
				}
				break;
			}
			case "dj.action.topic.paragraph.idea.del": {
				String bookId = intent.getStringExtra("param_comment_book_id");
				String unique = intent.getStringExtra("param_comment_idea_unique");
				if (TextUtils.equals(bookId, getBookIdString())) {
					LocalIdeaBean bookHighLight = DBAdapter.getInstance().queryHighLightByUnique(getBookId2(), unique);
					if (bookHighLight != null) {
						bookHighLight.needUpload = false;
						book.addIdea(bookHighLight);

						if (!bookHighLight.isPrivate()) {
							ideaManager.updateIdeaCount(bookHighLight, false);
						}
					}
					// If the deleted idea is the highlight currently selected, the selection is
					// cleared so it does not point at a removed note.
					if (highLight != null && TextUtils.equals(unique, highLight.unique)) {
						clearHighLight();
					}
					postDelayedTask();

				}
				break;
			}
			case "dj.action.topic.PERCENT.idea.publish": {
				String bookId = intent.getStringExtra("param_comment_book_id");
				int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
				float percent = intent.getFloatExtra("param_percent", 0.f);
				if (TextUtils.equals(bookId, getBookIdString())) {
					PercentIdeaBean bean = new PercentIdeaBean();
					bean.needUpload = false;
					bean.bookId = getBookId2();
					bean.percent = percent;
					bean.chapterId = chapterId;
					bean.positionS = intent.getStringExtra("ideaPosStart");
					bean.positionE = intent.getStringExtra("ideaPosEnd");
					bean.style = PluginRely.getServerTimeOrPhoneTime();
					bean.chapterName = intent.getStringExtra("chapterName");
					bean.remark = intent.getStringExtra("param_comment_content");
					bean.unique = intent.getStringExtra("param_comment_idea_unique");
					bean.noteType = intent.getIntExtra("noteType", 2);
					bean.summary = intent.getStringExtra("summary");
					// 百分比想法
					if (!bean.isPrivate()) {
						ideaManager.updateIdeaCount(bean, true);
					}
					ideaManager.addPercentIdea(bean);
					PercentIdeaDao.getInstance().insert(bean);
					layoutCore.onRefreshInfobar();

				}
				break;
			}
			case "dj.action.topic.PERCENT.idea.del": {
				String bookId = intent.getStringExtra("param_comment_book_id");
				String unique = intent.getStringExtra("param_comment_idea_unique");
				if (TextUtils.equals(bookId, getBookIdString())) {
					LocalIdeaBean bean = PercentIdeaDao.getInstance().query(unique);
					if (bean != null) {
						bean.needUpload = false;
						book.addIdea(bean);
						if (!bean.isPrivate()) {
							ideaManager.updateIdeaCount(bean, false);
						}
						layoutCore.onRefreshInfobar();
					}

				}
				break;
			}
			case "dj.action.emoji.paragraph.like": {
				// Unlike the other cases, this book id arrives as an int and is compared with
				// getBookId2; the -1 default matches no book.
				int bookId = intent.getIntExtra("param_comment_book_id", -1);
				if (bookId == getBookId2()) {
					int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
					int paragraphId = intent.getIntExtra("param_paragraph_id", -1);
					int emojiId = intent.getIntExtra("param_emoji_id", -1);
					int num = intent.getIntExtra("param_emoji_num_user", 0);
					int numClick = intent.getIntExtra("param_emoji_num_click", 0);
					ParagraphExpression expression = ideaManager2.getOrCreateExpression(chapterId, paragraphId, true);
					// If the broadcast names the emoji that is already active locally, the counts
					// are left untouched.
					if (expression.mActiveEmojiId == emojiId) { // 与本地缓存一致，就没必要更新了
						break;
					}
					ParagraphExpression.EmojiNum emojiNum = expression.getActiveEmojiNum();
					if (emojiNum != null) {
						// The previous active emoji loses this user's contribution before the new
						// one is set. For example, clickNum 12 with userNum 1 becomes 11 with
						// userNum 0.
						emojiNum.clickNum -= emojiNum.userNum; // 先减掉，再加
						emojiNum.userNum = 0;
					}

					// 更新当前选中状态
					ParagraphExpression.EmojiNum emojiNum_new = expression.getEmojiNum(emojiId);
					// The new emoji takes the counts from the broadcast as they are, not added to
					// the cached values.
					emojiNum_new.clickNum = numClick;
					emojiNum_new.userNum = num;
					expression.mActiveEmojiId = emojiId;

					postDelayedTask();
				}
			}
			// This break sits outside the case braces but still ends the case.
			break;
			case "dj.action.redenvelopes.withdraw": {
				if (mPresenter != null && mPresenter.isViewAttached()) {
					RedEnvelopesDataManager.getInstance().refresh();
					if (mNightModeView != null) {
						mNightModeView.setNightMode(PluginRely.getEnableNight());
					}
				}
				break;
			}
			case "action_recharge_result":
				// The result is read 300 ms later from the captured intent. The fee page opens
				// only for a successful recharge whose type equals chargingType and when
				// fromSource is not empty.
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						boolean result = intent.getBooleanExtra("param_recharge_result", false);
						String buyType = intent.getStringExtra("param_recharge_type");
						if (result && buyType.equals(chargingType)) {
							if (!TextUtils.isEmpty(fromSource)) {
								ActivityFee.startFeePage(getActivity(), fromSource);
							}
						}
					}
				}, 300);
				break;
			case "com.torbedor.iReader.dj.unlockprivilegeBroadCast": {
				if (mPresenter != null && mPresenter.isViewAttached()) {
					if (TtsFreeDurationManager.getInstance().isUnlockAvailable(false)) {
						// The next chapter index is taken when the broadcast arrives, not when the
						// posted task runs.
						int nextChapId = book.getCurChapIndex() + 1;
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								clearOrdersAndRefresh(40, nextChapId);
							}
						});
					}
				}
				break;
			}
			case "dj.action.auto.change.page":{
				LOG.E("lrAd", "【LR广告】收到插页驻停广告翻页消息，开始翻页 ！");
				clearCurtPatchPage();
				break;
			}
			case "dj.action.stop.tts.play":{
				LOG.E("lrAd", "【边听边读】收到暂停广告 当前是否处于播放状态 ？ " + TTSEntryUtils.isPlaying());
				LOG.E("lrAd", "【边听边读】当前是否是边听边读模式 ！ " + isCurrentBookInTts());
				// The TTS is paused for the ad only when this book is in listen-while-reading mode
				// and playback is actually running.
				if (isCurrentBookInTts() && TTSEntryUtils.isPlaying()) {
					LOG.E("lrAd", "【边听边读】收到广播 弹框展示，开始暂停tts  ！");
					TTSEntryUtils.playAdTip();
				}
				break;
			}
			case "dj.action.resume.tts.play":{
				LOG.E("lrAd", "【边听边读】收到广播 弹框展示，开始重新播放 tts ,  ！");
				LOG.E("lrAd", "【边听边读】当前是否是边听边读模式 ！ " + isCurrentBookInTts());
				if (isCurrentBookInTts()) {
					TTSEntryUtils.playTTS();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 设置是否处于阅读中
	 */
	public void setReadScene(boolean isRealTime, boolean isRealRead) {
		// Only isRealTime is stored. The broadcast sends it as 1 or 0 together with isRealRead.
		SPCartoonStore.getInstance().setBoolean("key_in_read_scene", isRealTime);
		sendReadStatusBroadcast(getBookId2(), isRealTime ? 1 : 0, isRealRead);
	}

	/**
	 * Returns 0 when there is no book or book item.
	 */
	public int getRealChapId() {
		if (book != null && book.getBookItem() != null) {
			return book.getBookItem().mRealChapId;
		}
		return 0;
	}
	public boolean hasBookId(){
		// Only a positive book ID counts; 0 or negative means none.
		return book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0;
	}

}
