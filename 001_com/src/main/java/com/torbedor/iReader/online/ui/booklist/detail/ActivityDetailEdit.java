/*
 * Shows the editable detail page of one book list. loadData requests the detail, httpListener
 * parses the reply into detailBean with parseDetail, and bindDetailData fills the header and list
 * on the UI thread. Header clicks go through onItemClick to one of several targets: the
 * name/description edit window, the two public/add-permission popups, the comments page or the
 * add-book page. Edits of the name, the description or a book's introduction go through
 * updateBookListInfo, whose reply is handled by BookListUpdateListener and ends in
 * onUpdateSuccess. These paths share detailBean, isUpdating and the edit window kept in mControl
 * under key 900000010, and finish reports changes back through result codes 4359 and 4361.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.Entrance.CommentEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuidePopup;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.base.ViewUtil;
import com.torbedor.iReader.ui.view.widget.titlebar.ImageMenu;
import com.torbedor.iReader.ui.window.WindowBookListEdit;
import com.torbedor.net.OnHttpsEventListener;

import app.voice.AudioPlayEntryUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @note 我的书单 详情(编辑)
 */
public class ActivityDetailEdit extends AbsActivityDetail {

	/**
	 * 数据是否有修改
	 */
	public static boolean dataChanged = false;

	/**
	 * Set when the add-book page returns to request 4358 and cleared in onCreate. While true,
	 * finish returns result 4359 ahead of the public-state result. Being static, it is shared by
	 * every instance of this page.
	 */
	public static boolean addBookDone = false;

	/**
	 * 编辑状态
	 */
	public enum Status {
		STATUS_EDIT, STATUS_NORMAR
	}

	private static final int POPUP_MIN_WIDTH = Util.dipToPixel2(APP.getAppContext(), 100);

	/**
	 * Read through getStatus; switchToNormalMode sets it back to STATUS_NORMAR.
	 */
	public Status status = Status.STATUS_NORMAR;

	private LinearLayout commentLayout;

	protected TextView collectNumText;

	protected TextView commentNumText;

	protected TextView likeNumText;

	private ImageMenu toolbarMenu;

	private ImageView switchImage;

	private TextView addBookButton;

	/**
	 * 公开/私密切换成功的次数，为单数时结束页面需回传公开状态
	 */
	private int editCount = 0;

	private EditText introduceEditText;

	private EditText nameEditText;

	/**
	 * 新手引导
	 */
	private GuidePopup guide;

	private PlayTrendsView playTrendsView;

	public static final String EDIT_DETAIL_SHOW_KEY = "editDetailShow";

	/**
	 * Taken from the "bookListName" intent extra in onCreate; the add-book entry in onItemClick
	 * refuses to open while it is empty.
	 */
	private String bookListName;

	/**
	 * Receives the detail reply requested by loadData. Only message type 5 with a non-null String
	 * body is handled, by parsing and then binding it; every other type is ignored.
	 */
	private OnHttpsEventListener httpListener = new OnHttpsEventListener() {

		@Override
		public void onHttpEvent(int msgType, final Object msgObj) {
			switch (msgType) {
			case 5:
				if (msgObj != null) {
					String content = (String) msgObj;
					parseDetail(content);
					bindDetailData();
				}
				break;
			}
		}
	};

	/**
	 * Opens the edit window in type 1, prefilled with the header name text and the bean's
	 * description, and disables gestures until dismissEditWindow. Nothing happens before the
	 * detail has loaded, and an empty or null description is passed as "".
	 */
	private void showEditNameWindow() {
		if (detailBean == null)
			return;

		setGuestureEnable(false);
		final WindowBookListEdit window = new WindowBookListEdit(this);
		window.setCurrentType(1);

		if (ownerTv.getText() != null) {
			window.setBookListName(ownerTv.getText().toString());
		}
		String introduce = detailBean.mBeanUpdate.mDescription;
		if (TextUtils.isEmpty(introduce)) {
			window.setIntruduce("");
		} else {
			window.setIntruduce(introduce);
		}
		window.setIBookListClickListener(new WindowBookListEdit.IBookListClickListener() {
			@Override
			public void onClickCancel() {
				dismissEditWindow();
			}

			@Override
			public void onClickComplete(WindowBookListEdit.Content content) {
				if (window.getCurrentType() == 1) {
					WindowBookListEdit.BookListContent bookListContent = (WindowBookListEdit.BookListContent) content;
					// A blank or whitespace-only name is rejected with a toast and the window
					// stays open; otherwise the untrimmed name and the description go to
					// updateBookListInfo.
					if (TextUtils.isEmpty(bookListContent.name.trim())) {
						APP.showToast(APP.getString(R.string.booklist_detail_name_is_empty));
						return;
					} else {
						updateBookListInfo(bookListContent.name, bookListContent.description);
					}
				}

			}
		});

		// 900000010 is the key the edit window is registered under; dismissEditWindow, handleBack
		// and BookListUpdateListener use the same key to find or close it.
		mControl.show(900000010, window);
	}

	/**
	 * Shows a two-choice popup over anchor, which is either switchImage (public/private) or
	 * rightContentTv (whether additional books may be added). The first button sets the public or
	 * "yes" value and the second sets the private or "no" value. Each choice sends the whole
	 * detailBean through updateDetail and, when the reply's msg is "ok", sets dataChanged and
	 * updates the icon on the UI thread.
	 */
	private void showSwitchPopup(final View anchor, String firstText, String secondText) {
		Paint paint = new Paint();
		paint.setTextSize(Util.sp2px(APP.getAppContext(), 12.0F));
		// The width is the wider of the two labels at 12sp plus 15dp padding on each side, but
		// never less than 100dp. Example at density 3: labels of 60px and 80px give 80 + 2 * 45 =
		// 170px, which is raised to the 300px minimum.
		float mainTextWidth = Math.max(paint.measureText(firstText), paint.measureText(secondText)) + Util.dipToPixel(APP.getAppContext(), 15.0F) * 2;
		float textWiidth = Math.max(mainTextWidth, Util.dipToPixel(APP.getAppContext(), 100.0F));

		// 弹窗向上偏移锚点的高度
		int y = -anchor.getMeasuredHeight();

		View innerView;
		if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
			innerView = ViewUtil.inflateView(IreaderApplication.getInstance(), R.layout.booklist_detail_pop_switch_night);
		} else {
			innerView = ViewUtil.inflateView(IreaderApplication.getInstance(), R.layout.booklist_detail_pop_switch);
		}
		final SwitchPopupWindow popup = new SwitchPopupWindow(innerView, (int) textWiidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFirstText(firstText);
		popup.setSecondText(secondText);
		popup.setOnItemClickListener(new SwitchPopupWindow.ItemClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				popup.dismiss();
				// trackViewOnClick is called before every early return as well as at the end, so
				// each click is reported exactly once whichever branch exits.
				if (v == popup.getFirstButton()) {
					//是私密，点击变公开状态
					if (BookDetailOpener.isFastDoubleClick()) {
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}

					if (anchor == rightContentTv) {
						if (detailBean == null) {
							APP.showToast(R.string.tip_net_error);
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						// When the value is already the requested one, no request is sent.
						if ("yes".equalsIgnoreCase(detailBean.mBeanUpdate.mCanAdd)) {
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						// The bean field is changed before the request so that updateDetail sends
						// the new value. Only a reply whose msg is "ok" shows the success toast;
						// any other msg shows nothing.
						detailBean.mBeanUpdate.mCanAdd = "yes";
						BookListRequest request = new BookListRequest();
						request.updateDetail(detailBean, new OnHttpsEventListener() {
							@Override
							public void onHttpEvent(int msgType, Object msg) {
								switch (msgType) {
								case 0:
									APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
									break;
								case 5:
									try {
										if (msg != null) {
											String data = (String) msg;
											JSONObject obj = new JSONObject(data);
											String msgs = obj.getString("msg");
											if ("ok".equalsIgnoreCase(msgs)) {
												dataChanged = true;
												APP.showToast(APP.getString(R.string.booklist_detail_name_can_add));
												// The icon change is posted with runOnUiThread, so
												// this callback need not arrive on the UI thread.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														setReplenishIcon(R.drawable.booklist_replenish_open);
													}
												});
											}
										} else {
											APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
										}
									} catch (Exception e) {
										APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
									}
									break;
								}
							}
						});

					} else if (anchor == switchImage) {
						if (detailBean == null) {
							APP.showToast(R.string.tip_net_error);
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						if ("public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						detailBean.mBeanUpdate.mIsPublic = "public";
						BookListRequest request = new BookListRequest();
						request.updateDetail(detailBean, new OnHttpsEventListener() {
							@Override
							public void onHttpEvent(int msgType, Object msg) {
								switch (msgType) {
								case 0:
									APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
									break;
								case 5:
									try {
										if (msg != null) {
											String data = (String) msg;
											JSONObject obj = new JSONObject(data);
											String msgs = obj.getString("msg");
											if ("ok".equalsIgnoreCase(msgs)) {
												dataChanged = true;
												// Only public/private switches count toward
												// editCount; add-permission switches do not. The
												// parity of editCount decides whether finish reports
												// the new public state.
												editCount++;
												APP.showToast(APP.getString(R.string.booklist_detail_name_all_see));
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// The toolbar menu, whose click shares the list, is
														// visible only while the list is public;
														// updateMenuVisibility and bindDetailData apply the
														// same rule.
														if (toolbarMenu != null && toolbarMenu.getMenuView() != null) {
															toolbarMenu.getMenuView().setVisibility(View.VISIBLE);
														}
														switchImage.setImageResource(R.drawable.booklist_switch_icon_visible);
													}
												});
											}
										} else {
											APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
										}
									} catch (Exception e) {
										APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
									}
									break;
								}
							}
						});
					}
				} else if (v == popup.getSecondButton()) {
					//是公开，点击变私密
					if (BookDetailOpener.isFastDoubleClick()) {
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					if (anchor == rightContentTv) {
						if (detailBean == null) {
							APP.showToast(R.string.tip_net_error);
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						if ("no".equalsIgnoreCase(detailBean.mBeanUpdate.mCanAdd)) {
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						detailBean.mBeanUpdate.mCanAdd = "no";
						BookListRequest request = new BookListRequest();
						request.updateDetail(detailBean, new OnHttpsEventListener() {
							@Override
							public void onHttpEvent(int msgType, Object msg) {
								switch (msgType) {
								case 0:
									APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
									break;
								case 5:
									try {
										if (msg != null) {
											String data = (String) msg;
											JSONObject obj = new JSONObject(data);
											String msgs = obj.getString("msg");
											if ("ok".equalsIgnoreCase(msgs)) {
												dataChanged = true;
												APP.showToast(APP.getString(R.string.booklist_detail_name_can_not_add));
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														setReplenishIcon(R.drawable.booklist_replenish_close);
													}
												});
											}
										} else {
											APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
										}
									} catch (Exception e) {
										APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
									}
									break;
								}
							}
						});
					} else if (anchor == switchImage) {

						if (detailBean == null) {
							APP.showToast(R.string.tip_net_error);
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}

						// Same pattern as the public branch: no request is sent when the list is
						// already private, and success also counts toward editCount.
						if ("private".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						detailBean.mBeanUpdate.mIsPublic = "private";
						BookListRequest request = new BookListRequest();
						request.updateDetail(detailBean, new OnHttpsEventListener() {
							@Override
							public void onHttpEvent(int msgType, Object msg) {
								switch (msgType) {
								case 0:
									APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
									break;
								case 5:
									try {
										if (msg != null) {
											String data = (String) msg;
											JSONObject obj = new JSONObject(data);
											String msgs = obj.getString("msg");
											if ("ok".equalsIgnoreCase(msgs)) {
												dataChanged = true;
												editCount++;
												APP.showToast(APP.getString(R.string.booklist_detail_name_self_see));
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (toolbarMenu != null && toolbarMenu.getMenuView() != null) {
															toolbarMenu.getMenuView().setVisibility(View.GONE);
														}
														switchImage.setImageResource(R.drawable.booklist_switch_icon_invisible);
													}
												});
											}
										} else {
											APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
										}
									} catch (Exception e) {
										APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
									}
									break;
								}
							}
						});
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// An exception from showAsDropDown is caught, so the popup simply does not appear.
		try {
			popup.showAsDropDown(anchor, 0, y);
		} catch (Exception e) {
		}
	}

	/**
	 * Toggles the adapter's temp-introduce mode. This does nothing until bindDetailData has
	 * created an adapter, which happens only when books were loaded.
	 */
	private void setListLoading(boolean isLoading) {
		if (adapter != null) {
			adapter.setUseTempIntroduce(isLoading);
		}
	}

	/**
	 * Inflates the edit header and binds its views to the base-class fields. ownerTv is bound to
	 * the name view and likeCountTv to the introduction view, which is how showEditNameWindow,
	 * setIntroduceText and onUpdateSuccess use them.
	 */
	@Override
	protected void findViews() {
		super.findViews();
		headerView = View.inflate(APP.getAppContext(), R.layout.booklist_detail_edit_head, null);
		collectNumText = (TextView) headerView.findViewById(R.id.booklist_collect_num_tv);
		commentLayout = (LinearLayout) headerView.findViewById(R.id.ll_comment);
		commentNumText = (TextView) headerView.findViewById(R.id.booklist_comment_num_tv);
		likeNumText = (TextView) headerView.findViewById(R.id.booklist_like_num_tv);
		authorTv = (TextView) headerView.findViewById(R.id.booklist_tag_tv);
		timeTv = (TextView) headerView.findViewById(R.id.booklist_username_tv);
		tagTv = (TextView) headerView.findViewById(R.id.booklist_user_level_tv);
		ownerTv = (TextView) headerView.findViewById(R.id.booklist_name_tv);
		likeCountTv = (TextView) headerView.findViewById(R.id.booklist_intruduce_tv);
		bookCountTv = (TextView) headerView.findViewById(R.id.ask_booklist_tv);
		shareCountTv = (TextView) headerView.findViewById(R.id.booklist_time_tv);
		addBookButton = (TextView) headerView.findViewById(R.id.add_book);
		switchImage = (ImageView) headerView.findViewById(R.id.booklist_switch_iv);

		nameEditText = (EditText) headerView.findViewById(R.id.booklist_name_etv);
		introduceEditText = (EditText) headerView.findViewById(R.id.booklist_intruduce_etv);

		// The header is added before the adapter is set to null, so the list shows only the header
		// until bindDetailData installs a real adapter.
		listView.addHeaderView(headerView);
		setReplenishIcon(R.drawable.booklist_replenish_close);
		listView.setAdapter(null);
	}

	/**
	 * Dispatches every header click registered in bindNoNetClick, matching the clicked view by
	 * identity.
	 */
	@Override
	protected void onItemClick(View v) {
		if (v == loadMoreView) {
			if (detailBean == null || TextUtils.isEmpty(bookListId) || TextUtils.isEmpty(bookListName)) {
				APP.showToast(R.string.tip_net_error);
				return;
			}
			// The add-book page needs the list id and name, plus the current additional-book total
			// and the add permission from the loaded bean.
			BookListEntrance.openAddBook(APP.getCurrActivity(), detailBean.mBeanUpdate.mTotalRepNum, bookListId, bookListName,
					detailBean.mBeanUpdate.mCanAdd);
		} else if (v == ownerTv || v == likeCountTv) {
			showEditNameWindow();
		}  else if (v == commentLayout) {
			if (detailBean == null || TextUtils.isEmpty(bookListId)) {
				APP.showToast(R.string.tip_net_error);
				return;
			}
			CommentEntrance.openComments(this, bookListId, detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mCanAdd);
		} else if (v == noNetView) {
			// A result of -1 from getNetType is treated as no network, so a toast is shown instead
			// of reloading.
			int netType = DeviceInfor.getNetType(APP.getAppContext());
			if (netType == -1) {
				APP.showToast(R.string.booklist_nonet_toast);
			} else {
				loadData();
			}
		} else if (v == switchImage) {
			showSwitchPopup(switchImage, APP.getString(R.string.booklist_detail_for_self), APP.getString(R.string.booklist_detail_for_all));
		} else if (v == rightContentTv) {
			showSwitchPopup(rightContentTv, APP.getString(R.string.booklist_detail_close), APP.getString(R.string.booklist_detail_open));
		} else if (v == addBookButton) {
			// 4358 is the request code that onActivityResult checks to reload after books are
			// added.
			startAddBook(2, 4358);
		}
	}


	/**
	 * Shows t, or a placeholder in the accent color when t is null or empty, then limits the
	 * display to three lines. After the next layout pass, text longer than three lines is cut one
	 * character before the end of the third line and "..." is appended. For example, a third line
	 * ending at offset 120 keeps characters 0 to 118. The listener removes itself first, so
	 * setting the shortened text does not trigger it again.
	 */
	private void setIntroduceText(String t) {
		if (TextUtils.isEmpty(t)) {
			likeCountTv.setText(APP.getString(R.string.booklist_detail_add_description));
			likeCountTv.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
		} else {
			likeCountTv.setText(t);
			likeCountTv.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
		}
		likeCountTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				likeCountTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (likeCountTv.getLineCount() > 3) {
					int lineEnd = likeCountTv.getLayout().getLineEnd(2);
					String truncated = likeCountTv.getText().subSequence(0, lineEnd - 1) + "...";
					likeCountTv.setText(truncated);
				}
			}
		});
	}

	/**
	 * Re-enables the gestures that were disabled when the window opened, then closes the window
	 * under the shared key.
	 */
	private void dismissEditWindow() {
		setGuestureEnable(true);
		mControl.dissmiss(900000010);
	}

	/**
	 * Does the same as dismissEditWindow but posts the work to the UI thread, for callers such as
	 * BookListUpdateListener that may run on another thread.
	 */
	final void dismissEditWindowAsync() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setGuestureEnable(true);
				mControl.dissmiss(900000010);
			}
		});
	}

	@Override
	protected void bindNoNetClick() {
		super.bindNoNetClick();
		commentLayout.setOnClickListener(clickListener);
		ownerTv.setOnClickListener(clickListener);
		likeCountTv.setOnClickListener(clickListener);
		rightContentTv.setOnClickListener(clickListener);
		switchImage.setOnClickListener(clickListener);
		addBookButton.setOnClickListener(clickListener);
		// The list name field is limited to 15 characters.
		Util.limitInputLength(nameEditText, 15);
		Util.limitInputLength(likeCountTv, 1000);

		// ACTION_DOWN stops the parent from intercepting touches so the introduction field can
		// scroll its own text, and ACTION_UP releases that hold. Returning false lets the EditText
		// still handle the event.
		introduceEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int state = event.getAction();
				switch (state) {
				case MotionEvent.ACTION_DOWN:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});

		// Any touch on the list hides the soft keyboard.
		listView.setOnListTouchListener(new ViewLoadMore.OnListTouchListener() {
			@Override
			public void onListTouch() {
				UiUtil.hideVirtualKeyboard(APP.getAppContext(), listView);
			}
		});
	}

	/**
	 * Sends a name/description update, one request at a time. It returns without sending while
	 * isUpdating is set, on a fast repeat click, or before the detail has loaded. Unchanged fields
	 * are sent as null: renaming "A" to "B" with the same description calls updateInfo("B", null,
	 * ...). isUpdating is cleared later by BookListUpdateListener or UpdateSuccessTask.
	 */
	private void updateBookListInfo(final String name, final String description) {

		if (isUpdating) {
			return;
		}
		// 快速点击的话直接忽略
		if (BookDetailOpener.isFastDoubleClick()) {
			return;
		}

		if (detailBean == null) {
			APP.showToast(R.string.tip_net_error);
			return;
		}

		isUpdating = true;
		String uName = null;
		String uDesc = null;;

		if (!detailBean.mBeanUpdate.mName.equals(name)) {
			uName = name;
		}

		if (!detailBean.mBeanUpdate.mDescription.equals(description)) {
			uDesc = description;
		}

		BookListRequest request = new BookListRequest();
		BookListUpdateListener listener = new BookListUpdateListener(this, name, description);
		request.updateInfo(uName, uDesc, detailBean, listener);
	}

	/**
	 * Guards updateBookListInfo against overlapping requests; it is package-visible so the
	 * listener and task classes can clear it.
	 */
	boolean isUpdating = false;

	/**
	 * Parses a detail reply into detailBean. The field is replaced with a fresh BeanDetail before
	 * parsing, so after a non-OK msg or a JSON error it no longer holds the earlier data. On "OK"
	 * in any case, it reads body, books and addition_books. A missing required key throws a
	 * JSONException, which is only printed. If parseBooklistDetail returns null, detailBean stays
	 * null and bindDetailData shows the no-network view.
	 */
	private void parseDetail(String result) {
		detailBean = new BeanDetail();
		try {
			JSONObject json = new JSONObject(result);
			String msg = json.getString("msg");
			if ("OK".equalsIgnoreCase(msg)) {
				JSONObject body = json.getJSONObject("body");

				detailBean = BooklistJsonParser.parseBooklistDetail(body);

				if (detailBean == null) {
					return;
				}

				// totalCount is taken from the bean before the book list is parsed.
				totalCount = detailBean.mBeanUpdate.mTotalBookCount;

				JSONArray books = body.getJSONArray("books");
				detailBean.mDetailBookList = BooklistJsonParser.parseDetailBooks(books);

				JSONObject addBooks = body.getJSONObject("addition_books");
				detailBean.mBeanUpdate.mTotalRepNum = addBooks.optInt("total");
				JSONArray booksArray = addBooks.getJSONArray("addition_books");
				detailBean.mReplenishBookList = BooklistJsonParser.parseReplenishBookList(booksArray);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the menu for "public" in any case and hides it for any other value; does nothing
	 * before the detail has loaded.
	 */
	private void updateMenuVisibility() {
		if (detailBean != null) {
			if ("public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
				if (toolbarMenu != null && toolbarMenu.getMenuView() != null) {
					toolbarMenu.getMenuView().setVisibility(View.VISIBLE);
				}
			} else {
				if (toolbarMenu != null && toolbarMenu.getMenuView() != null) {
					toolbarMenu.getMenuView().setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Runs through UpdateSuccessTask on the UI thread. Temp-introduce mode is switched on for the
	 * refresh inside switchToNormalMode and switched off by a runnable posted to the handler, so
	 * it stays on only until that message runs. Afterwards the new name and description are
	 * written into the bean and into the header.
	 */
	final void onUpdateSuccess(String newName, String newDescription) {
		dataChanged = true;

		setListLoading(true);

		switchToNormalMode();
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				setListLoading(false);
			}
		});

		detailBean.mBeanUpdate.mName = newName;
		detailBean.mBeanUpdate.mDescription = newDescription;
		ownerTv.setText(newName);
		setIntroduceText(newDescription);
		APP.showToast(APP.getString(R.string.booklist_detail_update_sucess));
	}

	/**
	 * 切换到普通模式
	 */
	public void switchToNormalMode() {
		// Shows the read-only name and introduction views and hides their EditTexts. It then
		// re-applies menu visibility and the title and refreshes the adapter.
		status = Status.STATUS_NORMAR;
		//设置状态
		setAddBookEnabled(true);

		ownerTv.setVisibility(View.VISIBLE);
		nameEditText.setVisibility(View.GONE);
		likeCountTv.setVisibility(View.VISIBLE);
		introduceEditText.setVisibility(View.GONE);

		updateMenuVisibility();
		mToolbar.setTitle(APP.getString(R.string.booklist_detail_edit));

		refreshAdapter();
	}

	/**
	 * The enabled state uses accent text and a selector background; the disabled state uses the
	 * disabled text color and a fixed background.
	 */
	private void setAddBookEnabled(boolean enabled) {
		if (enabled) {
			addBookButton.setEnabled(true);
			addBookButton.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
			addBookButton.setBackgroundResource(R.drawable.booklist_add_book_selector);
		} else {
			addBookButton.setEnabled(false);
			addBookButton.setTextColor(APP.getResources().getColor(R.color.color_dark_text_disable));
			addBookButton.setBackgroundResource(R.drawable.booklist_add_book_unalbe);
		}
	}

    /**
     * Fills the header and list from detailBean on the UI thread; with a null bean it only shows
     * the no-network view.
     */
    private void bindDetailData() {
		runOnUiThread(new Runnable() {
			@SuppressLint("SetTextI18n")
            @Override
			public void run() {
				if (detailBean == null) {
					noNetView.setVisibility(View.VISIBLE);
					return;
				}

				noNetView.setVisibility(View.GONE);

				//创建者
				if (2 == detailBean.mType) {
					// Type 2 shows this view and type 1 hides it; any other type leaves its
					// visibility unchanged.
					bookCountTv.setVisibility(View.VISIBLE);
				} else if (1 == detailBean.mType) {
					bookCountTv.setVisibility(View.GONE);
				}

				// 加载了第一页
				pageIndex++;

				// A new adapter is built only when books came back. With no books, the loaded
				// count advances by 0 and no adapter is created.
				ArrayList<AbsBeanDetail> list = detailBean.mDetailBookList;
				if (list != null && list.size() > 0) {
					addLoadedCount(detailBean.mDetailBookList.size());
					listView.setVisibility(View.VISIBLE);

					adapter = new BookListDetailAdapter(null, detailBean.mDetailBookList, ActivityDetailEdit.this, true, bookListId);
					adapter.setBookListType(detailBean.mType);

					listView.setLoadMoreListener(loadMoreListener);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				} else {
					addLoadedCount(0);
				}

				// The create time is turned into a string by concatenation before it is formatted.
				String sharetext = BookDetailOpener.formatTime("" + detailBean.mCreateTime);
				shareCountTv.setText(sharetext);

				authorTv.setText(APP.getString(R.string.booklist_detail_tag) + detailBean.mTag);
				collectNumText.setText("" + detailBean.mFavNum);
				commentNumText.setText("" + detailBean.mCommentNum);
				likeNumText.setText("" + detailBean.mLikeNum);

				ownerTv.setText(detailBean.mBeanUpdate.mName);
				setIntroduceText(detailBean.mBeanUpdate.mDescription);

				// The add-permission icon is open for "yes" in any case and closed for anything
				// else. The public state then sets the menu and switch icon the same way
				// updateMenuVisibility does.
				if ("yes".equalsIgnoreCase(detailBean.mBeanUpdate.mCanAdd)) {
					setReplenishIcon(R.drawable.booklist_replenish_open);
				} else {
					setReplenishIcon(R.drawable.booklist_replenish_close);
				}

				if ("public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
					if (toolbarMenu != null && toolbarMenu.getMenuView() != null) {
						toolbarMenu.getMenuView().setVisibility(View.VISIBLE);
					}
					switchImage.setImageResource(R.drawable.booklist_switch_icon_visible);
				} else {
					if (toolbarMenu != null && toolbarMenu.getMenuView() != null) {
						toolbarMenu.getMenuView().setVisibility(View.GONE);
					}
					switchImage.setImageResource(R.drawable.booklist_switch_icon_invisible);
				}
			}
		});
	}

	/**
	 * 设置"増"图标
	 */
	private void setReplenishIcon(int resId) {
		// Loads the bitmap through VolleyLoader, sizes it to a 20dp square and sets it as
		// rightContentTv's top drawable, with three spaces as the text.
		Bitmap bm = VolleyLoader.getInstance().get(APP.getAppContext(), resId);

		BitmapDrawable drawable = new BitmapDrawable(bm);
		int padding = Util.dipToPixel2(getApplicationContext(), 20);
		drawable.setBounds(0, 0, padding, padding);
		rightContentTv.setGravity(Gravity.CENTER_VERTICAL);
		rightContentTv.setText("   ");
		rightContentTv.setCompoundDrawables(null, drawable, null, null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return super.handleMessage(msg);
	}

	@Override
	protected void bindLayout() {
		setContentView(R.layout.booklist_detail_edit);
	}

	@Override
	public void assembleToolbar() {
		// Sets the title and edit menu, then appends a PlayTrendsView to the end of the toolbar.
		// The view has fixed colors and padding and is passed to
		// AudioPlayEntryUtils.hideTrendsView.
		mToolbar.setTitle(R.string.booklist_detail_edit);
		mToolbar.inflateMenu(R.menu.menu_booklistdetail_edit);

		playTrendsView = new PlayTrendsView(this);
		playTrendsView.setViewCustom(
				getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
				getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
				getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
		playTrendsView.setApplyTheme(false);
		playTrendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
		playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));

		int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
		playTrendsView.setPadding(padding, padding, padding, padding);
		mToolbar.addEndView(playTrendsView);
		AudioPlayEntryUtils.hideTrendsView(playTrendsView);
	}

	@Override
	public boolean onToolMenuItemClick(MenuItem arg0) {
		// A quick repeat tap is consumed without sharing; otherwise every menu item calls share()
		// before the base handler runs.
		if (Util.inQuickClick()) {
			return true;
		}
		share();
		return super.onToolMenuItemClick(arg0);
	}

	@Override
	public void onNavigationClick(View v) {
		handleBack();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is always consumed here and routed through handleBack.
		case KeyEvent.KEYCODE_BACK:
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleBack() {
		// Back first closes an open edit window; only when no window is open does it finish the
		// page.
		if (mControl != null && mControl.isShowing(900000010)) {
			dismissEditWindowAsync();
		} else {
			finish();
		}
	}

	public void editBookIntroduce(final BeanDetailBook book) {
		// Opens the edit window in type 2 for one book's introduction. On completion the new text
		// is stored in the book's temp fields. updateBookListInfo is then called with the bean's
		// current name and description, so updateInfo receives null for both and the edit travels
		// inside detailBean.
		setGuestureEnable(false);

		final WindowBookListEdit window = new WindowBookListEdit(this);
		window.setIntruduce(book.mBookIntruduce);
		window.setCurrentType(2);
		window.setIBookListClickListener(new WindowBookListEdit.IBookListClickListener() {
			@Override
			public void onClickCancel() {
				dismissEditWindow();
			}

			@Override
			public void onClickComplete(WindowBookListEdit.Content content) {
				if (window.getCurrentType() == 2) {

					// The passed book is marked whenever its id appears in the list; if the id is
					// absent nothing is marked, but the update still runs.
					for (AbsBeanDetail bk : detailBean.mDetailBookList) {
						if (book.mBookId.equals(bk.mBookId)) {
							book.temp.changed = true;
							book.temp.content = content.description;
						}
					}

					BeanUpdate bean = detailBean.mBeanUpdate;
					updateBookListInfo(bean.mName, bean.mDescription);
				}
			}
		});
		mControl.show(900000010, window);

	}

	/**
	 * 刷新
	 */
	public void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public Status getStatus() {
		return status;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit", "onCreate", true);
		// addBookDone is static, so it is cleared here to keep a value left by an earlier instance
		// out of this instance's finish result. The list id and name extras are read before
		// super.onCreate is called.
		addBookDone = false;
		Intent intent = getIntent();
		bookListId = intent.getStringExtra("bookListId");
		bookListName = intent.getStringExtra("bookListName");
		super.onCreate(savedInstanceState);
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit", "onCreate", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request 4358, including a cancel, counts as a change: the flags are set
		// and the list and toolbar are rebuilt.
		if (requestCode == 4358) {
			dataChanged = true;
			addBookDone = true;
			resetAndReload();
			initToolbar();
		}
	}

	@Override
	protected String getBookListId() {
		return "true";
	}

	@Override
	protected void loadData() {
		// A single BookListRequest is created lazily and reused; its reply arrives at
		// httpListener.
		if (bookListRequest == null) {
			bookListRequest = new BookListRequest();
		}
		bookListRequest.loadDetail(bookListId, "true", httpListener);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (guide != null && guide.isShowing()) {
			if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				guide.dismiss();
				return true;
			}
		}
		return super.dispatchKeyEvent(e);
	}

	@Override
	public void finish() {
		// Returns result 4359 when books were added. Otherwise, if the public/private switch
		// succeeded an odd number of times and the bean is loaded, it returns 4361 with the
		// current mIsPublic under "canShare". For example, public then private then public gives
		// editCount 2, so no result is set because the state matches the start.
		if (addBookDone) {
			setResult(4359);
		} else if (editCount % 2 == 1 && detailBean != null) {
			Intent i = new Intent();
			i.putExtra("canShare", detailBean.mBeanUpdate.mIsPublic);
			setResult(4361, i);
		}
		super.finish();
	}

	/**
	 * This empty override ignores any new intent delivered to this activity, and getIntent keeps
	 * returning the original extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	}

	@Override
	public void onResume() {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit", "onResume", true);
		super.onResume();
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit", "onResume", false);
	}

	@Override
	public void onRestart() {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit", "onRestart", true);
		super.onRestart();
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit", "onStart", true);
		super.onStart();
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit",
				"onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}

}
