/*
 * Shows a full-screen, bottom-anchored dialog that wraps a rich editor for writing a comment on a
 * book chapter and posting it to the server. Callers build the argument Bundle with the static
 * builders, `putBookInfo` and `chapterIdKey`, then construct and show the dialog. `onCreate` reads
 * those arguments into the editor. The editor's submit action runs `submitIfNotEmpty`, then
 * `submitComment` (an account phone check through `AccountHelper`), then `postComment`. On a
 * success code it broadcasts the new comment locally, calls the `PublishListener` on the UI thread
 * and dismisses. Every dismissal resets the shared `EditorSubmitManager` state.
 */
package com.torbedor.iReader.idea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditText;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.ads.EditorSubmitManager;
import app.push.UrlBuilder;
import reader.chapter.TopicInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapCommentDialog extends Dialog
{
    /**
     * Window animation style set in the constructor; `show` applies it only when it is nonzero.
     */
    private int animationRes;
    /**
     * Window gravity applied in `show`; the constructor sets it to `Gravity.BOTTOM`.
     */
    private int gravity;
    private PublishListener publishListener;
    private DismissListener dismissListener;
    /**
     * Bundle passed to the constructor and read by the getters on each use; it may be null, in
     * which case every getter returns its default.
     */
    private Bundle arguments;
    private RelativeLayout rootLayout;
    private ZyEditText editText;
    private ZyEditorView editorView;
    private TextView summaryView;
    private TextView contentHintView;
    private ImageView closeButton;
    private ViewGroup summaryContainer;
    private ScrollView scrollView;
    private ViewGroup bottomContainer;
    private String summaryText;
    private String hintText;
    private String contentText;
    private Activity activity;

    /**
     * Key for the chapter id, stored as a String; `getChapterId` sends it as is and
     * `getChapterIdAsInt` parses it for the broadcast.
     */
    public static final String chapterIdKey = "chapterId";
    public static final String bookIdKey = "bookID";
    private static final String summaryKey = "Summary";
    private static final String contentKey = "Content";
    private static final String onlineBookKey = "onlineBook";
    public static final String hintKey = "Hint";
    private static final String onlyForSelfKey = "OnlyForSelf";
    private static final String bookNameKey = "bookName";

    /**
     * Read once when the class loads, from the read config; `isOnlyForSelf` falls back to it when
     * the Bundle or its key is absent.
     */
    private static final boolean onlyForSelfDefault = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
    private static final boolean enabled = true;


    /**
     * Called through `PluginRely.runOnUiThread` after the server returns code 0, with a
     * `TopicInfo` parsed from the whole response text.
     */
    public interface PublishListener
    {
        void onPublished(final TopicInfo topicInfo);
    }

    /**
     * Called from the dismiss listener that `show` installs, before the navigation bar handling.
     */
    public interface DismissListener
    {
        void onDismiss();
    }

    /**
     * Inflates the views here rather than in `onCreate`, so `editorView` already exists for
     * `setMultiWindowMode`, `pauseEditor` and `resumeEditor` before the dialog is first shown.
     */
    public ChapCommentDialog(final Activity activity, PublishListener publishListener, Bundle pBundle)
    {
        super(activity, R.style.DialogYesDimEnabled);
        this.activity = activity;
        animationRes = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;
        this.publishListener = publishListener;
        arguments = pBundle;
        initViews(activity);
    }

    /**
     * Same as `buildBundle`, plus a hint string; when `StringUtil.isEmptyNull` reports the hint as
     * empty, "" is stored instead.
     */
    public static Bundle buildBundleWithHint(String pSummaryText, String hintText, String contentText, boolean onlyForSelf, boolean onlineBook)
    {
        Bundle bundle = buildBundle(pSummaryText, contentText, onlyForSelf, onlineBook);
        String hint = StringUtil.isEmptyNull(hintText) ? "" : hintText;
        bundle.putString(hintKey, hint);

        return bundle;
    }

    /**
     * Stores content, summary and the two flags, with empty input normalised to "". Book and
     * chapter ids are not set here; callers add them with `putBookInfo` and `chapterIdKey`.
     */
    public static Bundle buildBundle(String pSummaryText, String contentText, boolean onlyForSelf, boolean onlineBook)
    {
        Bundle bundle = new Bundle();
        String content = StringUtil.isEmptyNull(contentText) ? "" : contentText;
        String summary = StringUtil.isEmptyNull(pSummaryText) ? "" : pSummaryText;
        bundle.putString(contentKey, content);
        bundle.putString(summaryKey, summary);
        bundle.putBoolean(onlyForSelfKey, onlyForSelf);
        bundle.putBoolean(onlineBookKey, onlineBook);
        return bundle;
    }

    /**
     * Runs on every dispatched key, touch and trackball event. It re-applies the inset-decor and
     * in-screen layout flags, then calls `activity.onUserInteraction` so the host activity is told
     * of input made inside the dialog.
     */
    private void updateWindowFlags()
    {
        if (getWindow() != null)
        {
            LayoutParams lp = getWindow().getAttributes();
            lp.flags |= LayoutParams.FLAG_LAYOUT_INSET_DECOR | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            getWindow().setAttributes(lp);
        }
        activity.onUserInteraction();
    }


    /**
     * Checks the editor's plain text. Empty text only shows a toast; anything else goes on to the
     * account check.
     */
    private void submitIfNotEmpty()
    {
        String content = editorView.getViewEditText().getText().toString();
        if (TextUtils.isEmpty(content))
        {
            PluginRely.showToast("没输入文字");
        }
        else
        {
            submitComment();
        }
    }

    /**
     * Does nothing for a null Bundle. The id and name are read back for the request, the publish
     * broadcast and the editor's event tracking.
     */
    public static void putBookInfo(Bundle pBundle, String bookId, String bookName)
    {
        if (pBundle != null)
        {
            pBundle.putString(bookIdKey, bookId);
            pBundle.putString(bookNameKey, bookName);
        }
    }

    /**
     * Hands three tasks to `AccountHelper.checkPhoneAndRun`, together with the login and
     * bind-phone prompt strings and the trimmed formatted text: posting, a no-network toast and a
     * failure toast. Which task runs is decided there, so `postComment` is only reached through
     * that check.
     */
    private void submitComment()
    {
        final Runnable postCommentTask = new Runnable()
        {
            @Override
            public void run()
            {
                postComment();
            }
        };
        final Runnable failTask = new Runnable()
        {
            @Override
            public void run()
            {
                APP.showToast(APP.getString(R.string.editor_submit_fail));
            }
        };
        final Runnable noNetworkTask = new Runnable()
        {
            @Override
            public void run()
            {
                APP.showToast(APP.getString(R.string.no_net_tip));
            }
        };
        final String loginPhone = APP.getString(R.string.account_loginphone);
        final String bindPhone = APP.getString(R.string.account_bindphone);
        String text = editorView.getViewEditText().getTextFormated().trim();
        AccountHelper.checkPhoneAndRun("chapComment", postCommentTask, noNetworkTask, loginPhone, bindPhone, text, failTask);
    }

    /**
     * Logs a close event before dismissing; the close button, the back key and the editor's hide
     * callback all come through here.
     */
    private void closeDialog()
    {
        BEvent.event("idear_close");
        dismiss();
    }

    /**
     * Returns "" when the Bundle is null or has no book id.
     */
    private String getBookId(Bundle arguments)
    {
        String bookId = "";
        if (arguments != null)
            bookId = arguments.getString(bookIdKey, "");
        return bookId;
    }


    private String getBookName(Bundle arguments)
    {
        String bookName = "";
        if (arguments != null)
            bookName = arguments.getString(bookNameKey, "");
        return bookName;
    }

    private String getChapterId(Bundle arguments)
    {
        String chapterId = "";
        if (arguments != null)
            chapterId = arguments.getString(chapterIdKey, "");
        return chapterId;
    }

    /**
     * Returns -1 when the Bundle is null or the id is missing, empty or not a number. For example,
     * "123" gives 123 and "12a" gives -1.
     */
    private int getChapterIdAsInt(Bundle arguments)
    {
        int id = -1;
        if (arguments != null)
        {
            String chapterId = arguments.getString(chapterIdKey, "");
            if (!TextUtils.isEmpty(chapterId))
                try
                {
                    id = Integer.parseInt(chapterId);
                }
                catch (Exception e)
                {
                    // 非数字的章节 id 按 -1 处理
                }
        }


        return id;
    }


    /**
     * Builds a one-shot `HttpChannel` whose listener handles the reply, then sends the comment as
     * URL parameters. It is also called again from the nickname flow below.
     */
    private void postComment()
    {
        HttpChannel socketChannel = new HttpChannel();
        socketChannel.setOnHttpEventListener(new OnHttpEventListener()
        {

            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int msgType, Object msgObj)
            {
                // Type 5 carries the response, which is parsed as JSON; type 0 shows the
                // no-network toast; every other type is ignored.
                switch (msgType)
                {
                    case 5:
                        try
                        {
                            JSONObject jsonObject = new JSONObject(msgObj.toString());
                            // `optInt` returns 0 when "code" is missing, so a reply without a code
                            // takes the success branch.
                            int retCode = jsonObject.optInt("code");
                            if (retCode == 0)
                            {
                              // The toast text depends on whether `EditorSubmitManager` reports
                              // editor mode.
                              if(EditorSubmitManager.getInstance().isEditor()){
                                  APP.showToast(R.string.editor_super_submit_success);
                              }else{
                                  APP.showToast("章评发布成功");
                              }
                              TopicInfo topicInfo = TopicInfo.parse(msgObj.toString());
                              
                              // Local broadcast for listeners of published chapter comments. It
                              // carries the book id, the chapter id as an int (-1 when not
                              // numeric), the trimmed text and the raw "body" JSON string.
                              Intent intent = new Intent();
                              intent.setAction("dj.action.topic.chap.comment.publish");
                              intent.putExtra("param_comment_book_id", getBookId(arguments));
                              intent.putExtra("param_comment_chap_id", getChapterIdAsInt(arguments));
                              intent.putExtra("param_comment_content", editorView.getViewEditText().getTextFormated().trim());
                              intent.putExtra("param_json", jsonObject.optString("body"));
                              PluginRely.sendLocalBroadcast(intent);
                              PluginRely.runOnUiThread(new Runnable()
                              {
                                  @Override
                                  public void run()
                                  {
                                      if(publishListener != null){
                                          publishListener.onPublished(topicInfo);
                                      }
                                  }
                              });

                              // Dismissing also resets `EditorSubmitManager` through the
                              // overridden `dismiss`.
                              dismiss();
                            }
                            else if (retCode == 53007)
                            {
                                // For code 53007 the user is sent to `MineRely.changeNickName`.
                                // The tasks passed as both okTask and cancelEditTask call
                                // `postComment` again.
                                Runnable okTask = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        postComment();
                                    }
                                };
                                Runnable cancelEditTask = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        postComment();
                                    }
                                };
                                MineRely.changeNickName(activity, okTask, cancelEditTask);
                            }
                            else
                            {
                              // Any other code marks the submission as done and shows the server's
                              // "msg" text.
                              EditorSubmitManager.getInstance().setSubmitted(true);                              
                              PluginRely.showToast(jsonObject.optString("msg"));
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            // An unparsable reply is handled like a server failure: it is marked
                            // submitted and a toast is shown.
                            EditorSubmitManager.getInstance().setSubmitted(true);
                            PluginRely.showToast("提交失败");
                        }
                        break;
                    case 0:
                        APP.showToast(APP.getString(R.string.no_net_tip));
                        break;
                }
            }
        });
        // A nonzero count from `EditorSubmitManager` is sent as "taskId"; zero leaves the
        // parameter out.
        int count = EditorSubmitManager.getInstance().getCount();
        Map<String, String> map = new HashMap<>();
        map.put("bid", getBookId(arguments));
        map.put("usr", PluginRely.getUserName());
        // Called when the map holds only bid and usr; chapterId, content and taskId are put
        // afterwards.
        PluginRely.addSignParam(map);
        map.put(chapterIdKey,getChapterId(arguments));
        map.put("content", editorView.getViewEditText().getTextFormated().trim());
        if(count != 0 ){
            map.put("taskId", "" + count);
        }
        // The map becomes a query through `UrlBuilder.buildQuery`, which is appended to the
        // comment-add URL and then passed through `PluginRely.appendURLParam`.
        String url = PluginRely.appendURLParam(URL.URL_CHAP_COMMENT_ADD + UrlBuilder.buildQuery(map, "usr"));
        LOG.I("GZGZ_VIDEO", "章评评论:" + url);
        // Starts the request; the reply arrives in the listener set above.
        socketChannel.getUrlString(url);
    }

    /**
     * Called from the constructor. Views are looked up on the dialog after `setContentView`, so
     * the layout must contain each of these ids.
     */
    @SuppressLint("InflateParams")
    private void initViews(final Context context)
    {
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_chap_comment, null);
        setContentView(rootLayout);
        closeButton = (ImageView)findViewById(R.id.iv_idea_close);
        contentHintView = (TextView)findViewById(R.id.tv_content_tint);
        editText = (ZyEditText)findViewById(R.id.share_edit_note);
        editorView = (ZyEditorView) findViewById(R.id.zyeditor_view);
        summaryView = (TextView)findViewById(R.id.tv_edit_summary);
        summaryContainer = (ViewGroup)findViewById(R.id.ll_edit_summary);
        scrollView = (ScrollView)findViewById(R.id.center_layout);
        bottomContainer = (ViewGroup)findViewById(R.id.ll_bottom);
        // Only horizontal padding is applied, taken from indices 0 and 2 of
        // `ScreenUtil.getScreenPaddings`.
        rootLayout.setPadding(ScreenUtil.getScreenPaddings()[0], 0, ScreenUtil.getScreenPaddings()[2], 0);
        editorView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Hides the head, the centre scroll area and the bottom container, which leaves the editor
        // as the visible input.
        findViewById(R.id.ll_head).setVisibility(View.GONE);
        findViewById(R.id.center_layout).setVisibility(View.GONE);
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        // The listener acts only when the clicked view is `closeButton`.
        closeButton.setOnClickListener(closeClickListener);
    }


    public void setMultiWindowMode(boolean isInMultiWindow){
        editorView.onMultiWindowModeChanged(isInMultiWindow);
    }

    public void pauseEditor()
    {
        editorView.onPause();
    }

    public void resumeEditor()
    {
        editorView.onResume();
    }
    public void setPublishListener(PublishListener pPublishListener)
    {
        publishListener = pPublishListener;
    }

    public void setDismissListener(DismissListener listener)
    {
        dismissListener = listener;
    }

    /**
     * Resets `EditorSubmitManager` after the window is gone. This runs on every dismissal,
     * including after a successful post and on close.
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
      EditorSubmitManager.getInstance().reset();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        updateWindowFlags();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Set to false on every touch dispatch.
     */
    public boolean touched;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        touched = false;
        updateWindowFlags();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev)
    {
        updateWindowFlags();
        return super.dispatchTrackballEvent(ev);
    }

    /**
     * Shows a dialog only when the activity is an `ActivityBase`, using its alert dialog
     * controller. The runnable runs only for event 11, and nothing happens for other activities.
     */
    public void showConfirmDialog(final String title, String message, int dialogId, final Runnable listener)
    {
        if (activity != null && activity instanceof ActivityBase)
        {
            ActivityBase activityBase = (ActivityBase) activity;
            activityBase.getAlertDialogController().setListenerResult(new IDefaultFooterListener()
            {
                @Override
                public void onEvent(int event, Object obj)
                {
                    if (listener != null && event == 11)
                    {
                        listener.run();
                    }
                }
            });
            activityBase.getAlertDialogController().showDialog(activity, message, title, dialogId);
        }
    }

    /**
     * Repeats the window flags from `updateWindowFlags`, then loads summary, hint and content from
     * the arguments. It sets up the editor with its half control bar and `editorListener`; the
     * editor's hide callback closes the whole dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getWindow() != null)
        {
            LayoutParams lp = getWindow().getAttributes();
            lp.flags |= LayoutParams.FLAG_LAYOUT_INSET_DECOR | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            getWindow().setAttributes(lp);

        }
        summaryText = getSummaryArg(arguments);
        hintText = getHintArg(arguments);
        contentText = getContentArg(arguments);

        editorView.initHalfControlBar(9, 200, editorListener);
        editorView.setUIListener(new ZyEditorHelper.IUIListener()
        {
            @Override
            public void show(final int topOffset, final int bottom)
            {
            }

            @Override
            public void hide()
            {
                closeDialog();
            }
        });
        // The content argument becomes the editor's starting text and the hint argument its hint.
        editorView.setEditTextHintAndText(contentText, hintText);
        editorView.initBEvent(getBookId(arguments), getBookName(arguments), 9);
        editorView.setVisibility(View.VISIBLE);
    }

    /**
     * Back is consumed and routed through `closeDialog`, so the close event is logged just as for
     * the close button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            closeDialog();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Returns "" for a null Bundle; for a Bundle without the key, `Bundle.getString` returns null.
     */
    public String getContentArg(Bundle pBundle)
    {
        return pBundle == null ? "" : pBundle.getString(contentKey);
    }

    /**
     * Window size, gravity and animation are set only when not yet showing, but both listeners are
     * installed on every call. An exception from `super.show` is printed and not rethrown.
     */
    @Override
    public void show()
    {
        if (!isShowing())
        {
            LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.gravity = gravity;
            getWindow().setAttributes(layoutParams);
            if (animationRes != 0)
            {
                getWindow().setWindowAnimations(animationRes);// 设置窗口弹出动画
            }
        }

        setOnCancelListener(new OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {
                // When the host is the TXT reader, cancelling closes the navigation bar again.
                if (activity != null && activity instanceof Activity_BookBrowser_TXT)
                {
                    SystemBarUtil.closeNavigationBar(activity);
                }
            }
        });

        setOnDismissListener(new OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // The caller's `DismissListener` runs first, then the same navigation bar handling
                // as on cancel.
                if(dismissListener != null){
                    dismissListener.onDismiss();
                }
                if (activity != null && activity instanceof Activity_BookBrowser_TXT)
                {
                    SystemBarUtil.closeNavigationBar(activity);
                }
            }
        });
        try
        {
            super.show();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    View.OnClickListener closeClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v == closeButton)
            {
                closeDialog();
            }
        }
    };
    
    /**
     * Receives the editor's actions; only submit does anything.
     */
    ZyEditorHelper.IInteractListener editorListener = new ZyEditorHelper.IInteractListener()
    {

        @Override
        public void submit(ZyEditorView editorView, String content)
        {
            // The content argument is not used; `submitIfNotEmpty` reads the text from the editor
            // again.
            submitIfNotEmpty();
        }

        @Override
        public void insertBook(ZyEditorView editorView, String content)
        {
        }

        @Override
        public void insertImg(ZyEditorView editorView)
        {
        }
    };

    public String getHintArg(Bundle arguments)
    {
        return arguments == null ? "" : arguments.getString(hintKey);
    }

    /**
     * Defaults to true when the Bundle or the key is absent.
     */
    public boolean isOnlineBook(Bundle arguments)
    {
        return arguments != null ? arguments.getBoolean(onlineBookKey, true) : true;
    }

    public boolean isOnlyForSelf(Bundle arguments)
    {
        return arguments == null ? onlyForSelfDefault : arguments.getBoolean(onlyForSelfKey, onlyForSelfDefault);
    }

    /**
     * Returns "" for a null Bundle and null for a missing key.
     */
    public String getSummaryArg(Bundle arguments)
    {
        return arguments == null ? "" : arguments.getString(summaryKey);
    }

}
