/*
 * Shows a full-window, bottom-gravity dialog for editing an idea's text and returns the trimmed
 * text, summary and visibility choice through IdeaEditCallback. Callers build the Bundle with
 * createArguments or createBaseArguments plus putBookInfo. The constructor inflates the views, and
 * onCreate reads the bundle into summary, hint, content, permissionEnabled, forSelf and
 * percentIdea before configuring the ZyEditorView. forSelf is shared state: the permission row
 * toggles it, a disabled permission forces it true, and onSubmit may replace or force it.
 * Submitting passes through AccountHelper before finishWithResult dismisses and calls back, while
 * closing asks for confirmation when the text differs from the initial content.
 */
package com.torbedor.iReader.idea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditText;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;

import app.ads.EditorSubmitManager;

import java.util.HashMap;

// 评论编辑对话框
public class IdeaDialog extends Dialog {
	private Activity activity;
	private IdeaEditCallback callback;
	/**
	 * Set by onSubmit and cleared on every touch dispatched to the dialog; nothing in this class
	 * reads it.
	 */
	public boolean hasSubmitted = false;

	private static final String KEY_BOOK_ID = "bookID";
	private static final String KEY_BOOK_NAME = "bookName";
	private static final String KEY_SUMMARY = "Summary";
	private static final String KEY_HINT = "Hint";
	private static final String KEY_CONTENT = "Content";
	private static final String KEY_ONLY_FOR_SELF = "OnlyForSelf";
	private static final String KEY_ONLINE_BOOK = "onlineBook";
	/**
	 * Read from ConfigMgr once when the class loads, it serves both as the field default for
	 * forSelf and as the fallback when the bundle lacks the flag.
	 */
	private static final boolean DEFAULT_ONLY_FOR_SELF = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
	private static final boolean DEFAULT_ENABLED = true;
	/**
	 * 为 true 时不显示摘要
	 **/
	private boolean percentIdea;

	private int animationStyle, gravity; // 窗口位置、动画
	private Bundle arguments;
	private String hint;
	private String summary;
	private String content; // 已有的编辑内容
	private boolean forSelf = DEFAULT_ONLY_FOR_SELF;
	/**
	 * Taken from the online-book flag in onCreate; when false, forSelf is forced to true and the
	 * permission row is disabled.
	 */
	private boolean permissionEnabled = true;

	private RelativeLayout rootLayout; // 根布局
	private ViewGroup headLayout;      // 头布局
	private ImageView closeButton;
	private TextView summaryText;// 节点内容 (不存在为空)
	private ViewGroup summaryLayout;// 节点内容 (不存在为空)
	private TextView hintText;      // 编辑内容提示
	private ViewGroup permissionLayout; // 权限设置布局
	private TextView permissionText; // 权限设置内容
	private ImageView permissionIcon;// 权限设置图标
	private int colorForSelf, colorForAll; // 权限颜色
	private ScrollView centerScroll;//整体滑动布局
	private ViewGroup bottomLayout; // 尾布局
	private ZyEditText noteEdit; // 编辑内容输入框
	private ViewGroup panel; // 功能菜单条
	private ZyEditorView editorView;

	/**
	 * @param activity 宿主 Activity
	 */
	public IdeaDialog(Activity activity,
					  IdeaEditCallback callback, Bundle arguments) {
		// Views are inflated here rather than in onCreate, so editorView and the other fields
		// already exist when onCreate and the public editor methods use them.
		super(activity, R.style.DialogYesDimEnabled); // 默认主题设定（基础设定）
		this.activity = activity;
		this.animationStyle = R.style.Animation_menuAnim;
		this.gravity = Gravity.BOTTOM;
		this.callback = callback;
		this.arguments = arguments;
		initViews(activity);
	}

	/**
	 * Re-adds the inset-decor and in-screen layout flags and reports user interaction to the host
	 * activity; the key, touch and trackball dispatchers call it first.
	 */
	private void applyWindowFlags() {
		if (getWindow() != null) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			getWindow().setAttributes(lp);
		}
		activity.onUserInteraction();
	}

	/**
	 * Must run after forSelf and permissionEnabled are read from the bundle, as at the end of
	 * onCreate, so the editor shows the bundle's state rather than the field defaults.
	 */
	public void applyPermissionState() {
		if (!permissionEnabled) {
			// 不允许设置隐/私，强制隐私模式
			forSelf = true;
		}
		editorView.setIdeaPermissionStatus(forSelf);
		editorView.setIdeaPermissionStatusEnable(permissionEnabled);
	}

	public interface IdeaEditCallback {

		void onSave(String content, String summary, boolean forSelf);
	}

	/**
	 * In public mode the editor's super status is visible only when the initial content is empty,
	 * so a new idea switched to public shows it while editing existing text keeps it hidden;
	 * private mode always hides it.
	 */
	private void updatePermissionView() {
		if (permissionEnabled) {
			if (forSelf) {
				editorView.checkAndSetSuperStatus(View.GONE);
				permissionText.setText(APP.getString(R.string.booklist_detail_for_self));
				permissionText.setTextColor(colorForSelf);
				permissionIcon.setImageResource(R.drawable.icon_for_self);
			} else {
				if(!TextUtils.isEmpty(content)){
					editorView.checkAndSetSuperStatus(View.GONE);
				}else{
					editorView.checkAndSetSuperStatus(View.VISIBLE);
				}
				permissionText.setText(APP.getString(R.string.booklist_detail_for_all));
				permissionText.setTextColor(colorForAll);
				permissionIcon.setImageResource(R.drawable.icon_for_all);
			}
		} else {
			forSelf = true;
			editorView.checkAndSetSuperStatus(View.GONE);
			permissionText.setText(APP.getString(R.string.booklist_detail_for_self));
			permissionIcon.setImageResource(R.drawable.icon_for_self);
		}
		// 不可设置权限时禁用切换
		permissionLayout.setEnabled(permissionEnabled);
	}

	/**
	 * Stores the ids that onCreate reads back through getBookId and getBookName for
	 * editorView.initBEvent; a null bundle is ignored.
	 */
	public static void putBookInfo(Bundle bundle, String id, String name) {
		if (bundle != null) {
			bundle.putString(KEY_BOOK_ID, id);
			bundle.putString(KEY_BOOK_NAME, name);
		}
	}

	private void onDismissBrowser() {
		if (activity instanceof Activity_BookBrowser_TXT && ((Activity_BookBrowser_TXT) activity).getReadFragment() != null) {
			((Activity_BookBrowser_TXT) activity).getReadFragment().refreshReadView();
		}
	}

	/**
	 * A visible panel is hidden and the close stops there, so only the next close or back press
	 * checks for changes.
	 */
	private void tryClose() {
		BEvent.event("idear_close");
		if (panel != null && panel.getVisibility() == View.VISIBLE) {
			panel.setVisibility(View.INVISIBLE);
			return;
		}
		// Changes are detected by comparing the initial content with the trimmed editor text:
		// content "abc" and text "abc " dismiss at once, while "abcd" opens the confirm dialog,
		// whose confirm action dismisses.
		if (!content.equals(noteEdit.getTextFormated().trim())) {
			showConfirmDialog(APP.getString(R.string.abandon_change),
					APP.getString(R.string.dialog_idea_content_close), R.array.alert_btn_d, new Runnable() {

						@Override
						public void run() {
							dismiss();
						}
					});
		} else {
			dismiss();
		}
	}

	/**
	 * Both book getters fall back to "" when the bundle is null or lacks the key.
	 */
	private String getBookId(Bundle data) {
		return data != null ? data.getString(KEY_BOOK_ID, "") : "";
	}

	private String getBookName(Bundle data) {
		return data != null ? data.getString(KEY_BOOK_NAME, "") : "";
	}

	/**
	 * Dismisses before calling back, so the callback runs with the dialog already closed; the text
	 * comes from editorView's edit text, trimmed.
	 */
	private void finishWithResult() {
		dismiss();
		if (callback != null) {
			callback.onSave(editorView.getViewEditText().getTextFormated().trim(), summary, forSelf);
		}
	}

	@SuppressLint("InflateParams")
	private void initViews(Context context) {
		rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_idea, null);
		setContentView(rootLayout);
		closeButton = findViewById(R.id.iv_idea_close);
		hintText = findViewById(R.id.tv_content_tint);
		permissionIcon = findViewById(R.id.iv_for_permission);
		noteEdit = findViewById(R.id.share_edit_note);
		editorView = findViewById(R.id.zyeditor_view);
		permissionText = findViewById(R.id.tv_for_permission);
		summaryText = findViewById(R.id.tv_edit_summary);
		summaryLayout = findViewById(R.id.ll_edit_summary);
		headLayout = findViewById(R.id.ll_head);
		permissionLayout = findViewById(R.id.ll_for_permission);
		centerScroll = findViewById(R.id.center_layout);
		bottomLayout = findViewById(R.id.ll_bottom);
		// 左右留出屏幕边距
		rootLayout.setPadding(ScreenUtil.getScreenInsets()[0], 0, ScreenUtil.getScreenInsets()[2], 0);
		editorView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The head, center scroll and bottom sections start hidden, and editorView is made visible
		// at the end of onCreate.
		findViewById(R.id.ll_head).setVisibility(View.GONE);
		findViewById(R.id.center_layout).setVisibility(View.GONE);
		findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		closeButton.setOnClickListener(clickListener);
		permissionLayout.setOnClickListener(clickListener);
		colorForSelf = context.getResources().getColor(R.color.color_A6222222);
		colorForAll = context.getResources().getColor(R.color.color_FF60a6f8);
	}

	/**
	 * Adds the hint, with null or empty stored as "", and the percentIdea flag under a literal key
	 * that getPercentIdea matches.
	 */
	public static Bundle createArguments(String summary, String hint, String content, boolean onlyForSelf, boolean onlineBook, boolean percentIdea) {
		Bundle b = createBaseArguments(summary, content, onlyForSelf, onlineBook);
		b.putString(KEY_HINT, StringUtil.isEmpty(hint) ? "" : hint);
		b.putBoolean("percentIdea", percentIdea);
		return b;
	}

	public static Bundle createBaseArguments(String summary, String content, boolean onlyForSelf, boolean onlineBook) {
		Bundle b = new Bundle();
		// Null or empty content and summary are stored as "", so getContent and getSummary return
		// non-null strings for bundles built here.
		b.putString(KEY_CONTENT, StringUtil.isEmpty(content) ? "" : content);
		b.putString(KEY_SUMMARY, StringUtil.isEmpty(summary) ? "" : summary);
		b.putBoolean(KEY_ONLY_FOR_SELF, onlyForSelf);
		b.putBoolean(KEY_ONLINE_BOOK, onlineBook);
		return b;
	}

	/**
	 * Any click first hides a visible panel; the permission row then flips forSelf, refreshes the
	 * row and logs tg "1" for private or "0" for public.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if (panel != null && panel.getVisibility() == View.VISIBLE) {
				panel.setVisibility(View.INVISIBLE);
			}
			if (v == closeButton) {
				tryClose();
			} else if (v == permissionLayout) {
				forSelf = !forSelf;
				updatePermissionView();
				HashMap<String, String> hashMap = new HashMap<>();
				hashMap.put("tg",forSelf?"1":"0");
				BEvent.event("privState",hashMap);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * 完成评论
	 */
	public void onSubmit() {
		// Logs completion with tg "1" when the trimmed text is non-empty, then gives
		// AccountHelper.checkLoginAndBindPhone three actions: cbLogon finishes with the current
		// forSelf, the second shows a no-network toast, and cbPhone forces private mode and marks
		// EditorSubmitManager submitted before finishing.
		hasSubmitted = true;
		HashMap<String,String> hashMap = new HashMap<>();
		hashMap.put("tg",noteEdit.getTextFormated().trim().length()>0?"1":"0");
		hashMap.put("uname", Account.getInstance().getUserName());
		BEvent.event("idear_complete",hashMap);

		// In landscape, forSelf keeps the value set through the permission row.
		if(!ZyEditorHelper.isLandscape()){
			// 竖屏时以编辑器中的权限状态为准
			if(editorView!=null){
				forSelf = editorView.getIdeaPermissionStatus();
			}
		}

		Runnable cbLogon = new Runnable() {

			@Override
			public void run() {
				finishWithResult();
			}
		};
		Runnable cbPhone = new Runnable() {

			@Override
			public void run() {
				// Setting this before finishWithResult makes the callback receive forSelf as true.
				forSelf = true;
				EditorSubmitManager.getInstance().setSubmitted(true);
				finishWithResult();
			}
		};
		AccountHelper.checkLoginAndBindPhone("idea", cbLogon, new Runnable() {

					@Override
					public void run() {
						APP.showToast(APP.getString(R.string.no_net_tip));
					}
				},
				APP.getString(R.string.dialog_idea_content_login),
				APP.getString(R.string.dialog_idea_content_phone),
				editorView.getViewEditText().getTextFormated().trim(),
				cbPhone);
	}

	/**
	 * 适应分屏编辑器状态
	 */
	public void setMultiWindowMode(boolean enable) {
		editorView.onMultiWindowModeChanged(enable);
	}

	/**
	 * 暂停编辑器
	 */
	public void pauseEditor() {
		editorView.onPause();
	}

	/**
	 * 恢复编辑器
	 */
	public void resumeEditor() {
		editorView.onResume();
	}

	public void setCallback(IdeaEditCallback c) {
		callback = c;
	}

	@Override
	public void dismiss() {
			super.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through tryClose, so unsaved text still brings up the
		// confirm dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tryClose();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 每次交互时重新设置窗口标志
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		applyWindowFlags();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
			// Every touch clears hasSubmitted before the window flags are reapplied.
			hasSubmitted = false;
			applyWindowFlags();
			return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		applyWindowFlags();
		return super.dispatchTrackballEvent(event);
	}

	/**
	 * Does nothing unless the host is an ActivityBase. The listener is registered before
	 * showDialog and runs submit only for key 11, so other keys leave it unrun. nType is an array
	 * resource such as R.array.alert_btn_d from tryClose.
	 */
	public void showConfirmDialog(String title, String text, int nType, final Runnable submit) {
			if (activity != null && activity instanceof ActivityBase) {
				((ActivityBase) activity).getAlertDialogController().setListenerResult(new IDefaultFooterListener() {

					@Override
					public void onEvent(int key, Object message) {
						if (submit != null) {
							if (key == 11) {
								submit.run();
							}
						}
					}
				});
		((ActivityBase) activity).getAlertDialogController().showDialog(activity, text, title, nType);
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the same flags as applyWindowFlags, without reporting user interaction.
		if (getWindow() != null) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			getWindow().setAttributes(lp);
		}
		// The bundle is read before the editor is configured; permissionEnabled defaults to true
		// and forSelf to DEFAULT_ONLY_FOR_SELF when their keys are absent.
		summary = getSummary(arguments);
		hint = getHint(arguments);
		content = getContent(arguments);
		permissionEnabled = getOnlineBook(arguments);
		forSelf = getOnlyForSelf(arguments);
		percentIdea = getPercentIdea(arguments);
		editorView.initHalfControlBar(4,200,interactListener);
		// percentIdea 时不显示摘要
		editorView.setContentSummary(percentIdea?null:summary);
		editorView.setEditTextHintAndText(content, hint);
		// Hide requests from the editor go through tryClose, so they also close a visible panel
		// first and confirm unsaved changes.
		editorView.setUIListener(new ZyEditorHelper.IUIListener() {
			@Override
			public void hide() {
				tryClose();
			}

			@Override
			public void show(int height, int type) {

			}
		});
		applyPermissionState();
		editorView.initBEvent(getBookId(arguments), getBookName(arguments) ,4);
		editorView.setVisibility(View.VISIBLE);
	}

	/**底部事件交互*/
	ZyEditorHelper.IInteractListener interactListener = new ZyEditorHelper.IInteractListener(){
		// Only submit acts; image and book insertion do nothing in this dialog.
		@Override
		public void insertImg(ZyEditorView v) {

		}

		@Override
		public void insertBook(ZyEditorView v, String bookId) {

		}

		@Override
		public void submit(ZyEditorView v, String content) {
			onSubmit();
		}
	};

	/**
	 * A null bundle yields "", but a bundle without the key yields null, since Bundle.getString
	 * without a default returns null; getHint and getSummary behave the same.
	 */
	public String getContent(Bundle bundle) {
		return bundle == null ? "" : bundle.getString(KEY_CONTENT);
	}

	public String getHint(Bundle bundle) {
		return bundle == null ? "" : bundle.getString(KEY_HINT);
	}
	public boolean getOnlineBook(Bundle bundle) {
		return bundle == null ? DEFAULT_ENABLED : bundle.getBoolean(KEY_ONLINE_BOOK, DEFAULT_ENABLED);
	}

	@Override
	public void show() {
			// Size, gravity and animation are set only while the dialog is not yet showing, and an
			// animationStyle of 0 keeps the window's default.
			if (!isShowing()) {
				WindowManager.LayoutParams wl = getWindow().getAttributes();
				wl.height = WindowManager.LayoutParams.MATCH_PARENT;
				wl.width = WindowManager.LayoutParams.MATCH_PARENT;
				wl.gravity = gravity;
				getWindow().setAttributes(wl);
				if (animationStyle != 0) {
					getWindow().setWindowAnimations(animationStyle);
				}
			}
			// The listeners are replaced on every show; both cancel and dismiss hide the
			// navigation bar and refresh the read view, but only when the host is
			// Activity_BookBrowser_TXT.
			setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
						SystemBarUtil.closeNavigationBar(activity);
						onDismissBrowser();
					}
				}
			});
			setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
						SystemBarUtil.closeNavigationBar(activity);
						onDismissBrowser();
					}
				}
			});
		// A failure in super.show is logged and not rethrown, so show can return without the
		// dialog appearing.
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getOnlyForSelf(Bundle b) {
		return b == null ? DEFAULT_ONLY_FOR_SELF : b.getBoolean(KEY_ONLY_FOR_SELF, DEFAULT_ONLY_FOR_SELF);
	}

	/**
	 * Defaults to false, so the summary is shown unless the flag was set.
	 */
	public boolean getPercentIdea(Bundle b) {
		return b == null ? false : b.getBoolean("percentIdea", false);
	}

	public String getSummary(Bundle b) {
		return b == null ? "" : b.getString(KEY_SUMMARY);
	}
}
