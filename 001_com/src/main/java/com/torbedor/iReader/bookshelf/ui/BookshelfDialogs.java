/*
 * Builds and shows the bookshelf's modal dialogs through the hosting ActivityBase's
 * AlertDialogController. The dialogs are two variants of a new-folder name prompt, checkbox
 * confirmations and a notebook-open-failure notice. Each method first sets the controller's footer
 * listener and only then shows the dialog. That wrapper listener filters button types and passes
 * the caller's listener a result object: either the trimmed folder name or a Boolean check state.
 * The folder prompts and the notebook notice also record analytics events, and the folder prompts
 * focus the input and request the soft keyboard after showing.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.CheckDialogView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.EditDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class BookshelfDialogs {

    /**
     * Shows the name prompt with the controller's default layout; returns without showing anything
     * when the activity is not an ActivityBase, because only that type supplies the controller.
     */
    public static void showNewFolderDialog(Activity activity,
                                           String title,
                                           IDefaultFooterListener listener) {
        if (!(activity instanceof ActivityBase)) {
            return;
        }

        final ActivityBase baseActivity = (ActivityBase) activity;
        AlertDialogController controller = baseActivity.getAlertDialogController();
        final EditText inputView = EditDialogHelper.getView(activity,
                APP.getString(R.string.add_new_folder_name_hint_text),
                10);

        // Button 1 ends quietly. Button 11 needs a non-blank name, so "  Poems " reaches the
        // listener as "Poems", while "   " trims to empty, shows a toast and skips the listener.
        // Any other button type reaches the listener with a null name.
        controller.setListenerResult(new IDefaultFooterListener() {

            @Override
            public void onEvent(int buttonType, Object obj) {
                // The keyboard is hidden for every button, before any filtering below.
                UiUtil.hideVirtualKeyboard(activity, inputView);
                // Any button type other than 11 is recorded with the cancel label.
                SensorsDataHelper.trackClickPage("bookshelf_click", "书架新建分类弹窗", buttonType == 11 ? "确认" : "取消");
                // 1: cancel, 11: confirm
                if (buttonType == 1) {
                    return;
                }
                String inputName = null;
                if (buttonType == 11) {
                    inputName = inputView.getText().toString().trim();

                    if (TextUtils.isEmpty(inputName)) {
                        APP.showToast(APP.getString(R.string.bksh_folder_name_cant_null));
                        return;
                    }
                }
                if (listener != null) {
                    listener.onEvent(buttonType, inputName);
                }
            }
        });

        controller.showDialog(activity, inputView, title);
        // IME options are applied to the input after the controller has been given it.
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputView.setHighlightColor(ThemeManager.getInstance().getColor(R.color.shelf_fodler_name_edit_hight));
        SensorsDataHelper.trackClickPage("bookshelf_click", "书架新建分类弹窗", "新建分类");
        // Posted rather than run inline, so the cursor placement and keyboard request happen after
        // the message that shows the dialog has finished.
        APP.getCurrHandler().post(new Runnable() {

            @Override
            public void run() {
                inputView.setSelection(0);
                UiUtil.requestVirtualKeyboard(activity, inputView);
            }
        });
    }

    /**
     * Same flow as showNewFolderDialog, but the input arrives wrapped in a container view that is
     * shown centred with the alert_btn_d button set.
     */
    public static void showNewFolderCenterDialog(Activity activity,
                                           String title,
                                           IDefaultFooterListener listener) {
        if (!(activity instanceof ActivityBase)) {
            return;
        }

        final ActivityBase baseActivity = (ActivityBase) activity;
        AlertDialogController controller = baseActivity.getAlertDialogController();
        View searchView = EditDialogHelper.getViewNew(activity,
                APP.getString(R.string.add_new_folder_name_hint_text),
                10);

        // The EditText is found inside the container so the listener can read and focus it, while
        // the controller displays the whole container.
        final EditText inputView = (EditText) searchView.findViewById(R.id.search_edit_id);

        controller.setListenerResult(new IDefaultFooterListener() {

            @Override
            public void onEvent(int buttonType, Object obj) {
                UiUtil.hideVirtualKeyboard(activity, inputView);
                SensorsDataHelper.trackClickPage("bookshelf_click", "书架新建分类弹窗", buttonType == 11 ? "确认" : "取消");
                // 1: cancel, 11: confirm
                if (buttonType == 1) {
                    return;
                }
                String inputName = null;
                if (buttonType == 11) {
                    inputName = inputView.getText().toString().trim();

                    if (TextUtils.isEmpty(inputName)) {
                        APP.showToast(APP.getString(R.string.bksh_folder_name_cant_null));
                        return;
                    }
                }
                if (listener != null) {
                    listener.onEvent(buttonType, inputName);
                }
            }
        });

        controller.showDialogWithCenter(activity, searchView, title, R.array.alert_btn_d, true);
        SensorsDataHelper.trackClickPage("bookshelf_click", "书架新建分类弹窗", "新建分类");
        // Unlike the other variant, focusing waits 200 ms instead of the next handler turn.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputView.setSelection(0);
                UiUtil.requestVirtualKeyboard(activity, inputView);
            }
        }, 200);
    }

    /**
     * Shortcut for showCheckDeleteDialog with the standard cancel and OK labels; content becomes
     * the hint text.
     */
    public static void showConfirmDialog(Context context,
                                         String title,
                                         String content,
                                         IDefaultFooterListener listener) {
        showCheckDeleteDialog(context, title, content, APP.getString(R.string.btn_cancel),
                APP.getString(R.string.btn_ok), listener);
    }

    /**
     * Shows the alert_delete_base layout with a checkbox. For every button except type 1, the
     * listener receives the button type and the checkbox's checked state as a Boolean.
     */
    public static void showCheckDeleteDialog(Context context,
                                             String title,
                                             String hint,
                                             String cancel,
                                             String ok,
                                             final IDefaultFooterListener listener) {
        if (!(context instanceof ActivityBase)) {
            return;
        }

        final ActivityBase baseActivity = (ActivityBase) context;
        AlertDialogController controller = baseActivity.getAlertDialogController();

        // Inflated without a parent, so it is attached only when the controller shows it.
        final ViewGroup deleteRootView = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.alert_delete_base, null);
        Util.applyAlertDialogCenterMargin(deleteRootView);

        // A null or empty hint leaves the layout's own text in place.
        if (!TextUtils.isEmpty(hint)) {
            TextView hintTextView = (TextView) deleteRootView.findViewById(R.id.delete_source_show);
            hintTextView.setText(hint);
        }
        final CheckBox checkBox = (CheckBox) deleteRootView.findViewById(R.id.delete_source_checkbox);
        controller.setListenerResult(new IDefaultFooterListener() {

            @Override
            public void onEvent(int buttonType, Object obj) {
                if (buttonType == 1) {
                    return;
                }
                if (listener != null) {
                    listener.onEvent(buttonType, checkBox.isChecked());
                }
            }
        });
        controller.showDialog(context, deleteRootView, title, cancel, ok, true);
    }

    public static boolean showRemoveBookDialog(Context context, IDefaultFooterListener mListenerResult) {
        return showDeleteDialog(context, APP.getString(R.string.remove_book)
                , APP.getString(R.string.bookshelf_dialog_delete_book)
                , mListenerResult);
    }

    /**
     * Delegates to showBaseCheckDialog with isZoomEnabled false, no extra file path and the
     * standard cancel/OK labels, and returns its result.
     */
    public static boolean showDeleteDialog(Context context,String title, String check, IDefaultFooterListener mListenerResult) {
        return showBaseCheckDialog(context, false, title,
                check, APP.getString(R.string.btn_cancel), APP.getString(R.string.btn_ok), null, mListenerResult);
    }
    
    /**
     * Returns false without showing anything when the context is not an ActivityBase, and true
     * once the dialog is shown. Unlike the folder and delete dialogs, its listener forwards every
     * button type, including 1, together with the view's selected state.
     */
    public static boolean showBaseCheckDialog(Context context,
            boolean isZoomEnabled, String title,String check, String textLeft,
            String textRight, String extraCheckFilePath, IDefaultFooterListener listenerResult) {
        if (!(context instanceof ActivityBase)) 
            return false;
  
        ActivityBase baseActivity = (ActivityBase) context;
        AlertDialogController controller = baseActivity.getAlertDialogController();
        final CheckDialogView view = new CheckDialogView(context);
        view.setTitleAndContent(title, null);
        // An empty check text hides the check image. A text equal to the
        // drama_fav_dialog_delete_msg string also hides it, but that text is still shown.
        if (TextUtils.isEmpty(check)) {
            view.hideCheckImage();
        } else {
            if (context.getString(R.string.drama_fav_dialog_delete_msg).equals(check)) {
                view.hideCheckImage();
            }
            view.setCheckContent(check, false);
        }
        view.setButtonTexts(textLeft, textRight);

        controller.setListenerResult(new IDefaultFooterListener() {

            @Override
            public void onEvent(int buttonType, Object obj) {
                if (listenerResult != null) {
                    listenerResult.onEvent(buttonType, view.isSelected());
                }
            }
        });
        controller.showBaseCheckContentDialog(context, view, true, true);

        return true;
    }

    /**
     * Reports an exposure event right after showing the notice; pressing any button later reports
     * a click event with the same page fields.
     */
    public static void showNotebookOpenFailDialog(ActivityBase activity, String bookName, String bookId, final String pageName) {
        final String pageKey = bookId;
        String title = APP.getString(R.string.title_notebook_open_fail);
        String message = APP.getString(R.string.title_notebook_open_fail_detail);
        AlertDialogController controller = activity.getAlertDialogController();
        // The book id serves as page_key in both the click and the exposure event.
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int buttonType, Object obj) {
                EventMapData map = new EventMapData();
                map.page_type = "reading";
                map.page_name = pageName;
                map.page_key = pageKey;
                map.cli_res_type = "know";
                Util.clickEvent(map);
            }
        });
        controller.showDialog(activity, message, title, R.array.open_notebook_error_i_know, true);
        // One window-type block with empty id and position describes the dialog in the exposure
        // event.
        ExposeBlock block = new ExposeBlock();
        block.id = "";
        block.name = "书籍打开失败";
        block.type = "window";
        block.pos = "";
        List<ExposeBlock> blocks = new ArrayList<>();
        blocks.add(block);
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_name = pageName;
        map.page_key = pageKey;
        map.cli_res_type = "expose";
        map.blocks = blocks;
        Util.showEvent(map);
    }
}
