/*
 * Shows a screen for making a book list in one of two modes, picked by the CreateType extra. Mode
 * 0 shows a name input plus a list of local category names read from DBAdapter. Mode 1 shows a
 * name-and-description request form, and any other value closes the screen. Typed names and tapped
 * categories both go through createBookList, which is guarded by the creating flag and hands a
 * CreateResultCallback to BookListRepository. That callback later reports back through a
 * ListOperationCallback. Error codes 31213 to 31220 are shown inline, and folderItems records
 * category rows that failed this way.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import app.booklist.BookListRepository;
import app.booklist.ValueResult;
import app.voice.AudioPlayEntryUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class ActivityBookListCreater extends ActivityBase {
    public static final int TYPE_CREATE = 0;
    public static final int TYPE_REQUEST = 1;
    public static final String EXTRA_CREATE_TYPE = "CreateType";
    /**
     * Category names used to decide the mode's layout; it starts as an empty array so the length
     * checks in onCreate never see null.
     */
    String[] classifies = new String[0];
    /**
     * Keeps the field default 0 (create mode) when onCreate finds no intent at all.
     */
    private int createType;
    private PlayTrendsView trendsView;
    private View createView;
    private TextView submitView;
    private EditText inputView;
    private View clearView;
    private TextView promptView;
    private View autoView;
    private View autoEmptyView;
    ListView folderList;
    private View requestView;
    private EditText requestNameInput;
    private EditText requestDescriptionInput;
    private TextView requestSubmitView;
    private String pendingName = "";

    /**
     * Adds a PlayTrendsView at the toolbar's end, sized from the audio trend dimensions and tinted
     * with the secondary text color and the theme title color, then passes it to
     * AudioPlayEntryUtils.hideTrendsView.
     */
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.book_list_add_to_book_list_dialog__create_new);
        trendsView = new PlayTrendsView(this);
        trendsView.setViewCustom(getResources()
                .getDimensionPixelSize(R.dimen.audio_play_trend_long), getResources()
                .getDimensionPixelSize(R.dimen.audio_play_trend_itempad), getResources()
                .getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        trendsView.setApplyTheme(false);
        trendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        trendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        trendsView.setPadding(padding, padding, padding, padding);
        mToolbar.addEndView(trendsView);
        AudioPlayEntryUtils.hideTrendsView(trendsView);
    }

    /**
     * Back goes through closeActivity, which only calls finish.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trace calls are paired with a true at the start and a false at the end of each lifecycle
        // method.
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onCreate", true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields -1, which triggers the saved-state fallback below; for
            // example, a restart with no extra and a saved value of 1 opens the request form.
            createType = intent.getIntExtra(EXTRA_CREATE_TYPE, -1);
        }
        if (createType == -1 && savedInstanceState != null) {
            createType = savedInstanceState.getInt(EXTRA_CREATE_TYPE);
        }
        setContentView(R.layout.book_list__create_book_list_view);
        // Loads the local category names; a null or empty result leaves classifies empty.
        LinkedList<String> list = DBAdapter.getInstance().queryAllClassfy();
        if (null != list && !list.isEmpty()) {
            classifies = list.toArray(new String[0]);
        }
        // With no categories the keyboard is shown at once; otherwise it starts hidden. Both cases
        // pan the window rather than resize it.
        if (classifies.length == 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        createView = findViewById(R.id.book_list__create_book_list_view__create_book_list);
        inputView = createView.findViewById(R.id.book_list__create_manipulative__input_view);
        inputView.addTextChangedListener(inputTextWatcher);
        // The keyboard's Done action runs the same trimmed-name check and create call as the
        // submit button, and consumes the action even when the name is empty.
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String name = inputView.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        APP.showToast(R.string.book_list_general__input_null);
                    } else {
                        UiUtil.hideVirtualKeyboard(ActivityBookListCreater.this, inputView);
                        createBookList(name, name, false, new ListOperationCallback() {
                            @Override
                            public void onError(int code, String msg) {
                                // Codes from 31213 through 31220 go into the inline prompt under
                                // the input; any other code becomes a toast.
                                if (code >= 31213 && code <= 31220) {
                                    showPrompt(promptView, msg);
                                } else {
                                    APP.showToast(msg);
                                }
                            }

                            @Override
                            public void onDone() {
                            }
                        });
                    }
                    return true;
                }
                return false;
            }
        });

        // Returning false leaves the EditText's own touch handling intact; this listener only
        // turns setGuestureEnable off on press and back on on release.
        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setGuestureEnable(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        setGuestureEnable(true);
                        break;
                }
                return false;
            }
        });

        clearView = createView.findViewById(R.id.book_list__create_manipulative__clear_view);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Setting empty text fires inputTextWatcher, which hides the clear button and the
                // prompt.
                inputView.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        promptView = (TextView) createView.findViewById(R.id.booklist_filter_prompt_create_booklist);

        submitView = createView.findViewById(R.id.book_list__create_manipulative__submit_view);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed, so a name of only spaces counts as
                // empty and only shows a toast.
                String name = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    APP.showToast(R.string.book_list_general__input_null);
                } else {
                    UiUtil.hideVirtualKeyboard(ActivityBookListCreater.this, inputView);
                    createBookList(name, name, false, new ListOperationCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            if (code >= 31213 && code <= 31220) {
                                showPrompt(promptView, msg);
                            } else {
                                APP.showToast(msg);
                            }
                        }

                        @Override
                        public void onDone() {

                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        autoView = findViewById(R.id.book_list__create_book_list_view__create_auto);
        autoEmptyView = findViewById(R.id.book_list__create_book_list_view__create_auto_empty);
        folderList = createView.findViewById(R.id.book_list__create_book_list_view__folder_list);
        // Tapping a category creates a list from the books stored under that category. There is no
        // network when the net type is -1, and then only a toast is shown.
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                } else {
                    String folderName = (String) ((BaseAdapter) folderList.getAdapter()).getItem(position);
                    // An empty row label skips creation but still records the click before
                    // returning.
                    if (TextUtils.isEmpty(folderName)) {
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;
                    }
                    createBookList(folderName, folderName, true, new ListOperationCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            if (code >= 31213 && code <= 31220) {
                                // For in-range codes the row is given an entry in folderItems
                                // carrying the error message, instead of a toast.
                                updateFolderItem(msg, position);
                            } else {
                                APP.showToast(msg);
                            }
                        }

                        @Override
                        public void onDone() {

                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        folderList.setAdapter(new FolderListAdapter(this));

        requestView = findViewById(R.id.book_list__create_book_list_view__request_book_list);
        requestNameInput = requestView.findViewById(R.id.book_list__request_book_list_view__name_input_view);
        requestDescriptionInput = requestView.findViewById(R.id.book_list__request_book_list_view__description_input_view);
        requestSubmitView = requestView.findViewById(R.id.book_list__request_book_list_view__submit);
        requestSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The raw, untrimmed title and description are passed straight to requestBookList.
                requestBookList(requestNameInput.getText().toString(), requestDescriptionInput.getText().toString());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        requestView.findViewById(R.id.book_list__request_book_list_view__cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Only the panel for the current mode is made visible. In create mode with no categories,
        // the auto panel is swapped for its empty-state view.
        switch (createType) {
            case TYPE_CREATE:
                createView.setVisibility(View.VISIBLE);
                autoView.setVisibility(View.VISIBLE);
                autoEmptyView.setVisibility(View.GONE);
                if (classifies.length == 0) {
                    autoView.setVisibility(View.GONE);
                    autoEmptyView.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_REQUEST:
                requestView.setVisibility(View.VISIBLE);
                break;
            default:
                finish();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onCreate", false);
    }

    /**
     * Held as a field and attached in onCreate before clearView is looked up. That is why
     * afterTextChanged returns early while clearView is still null.
     */
    private TextWatcher inputTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (clearView == null) {
                return;
            }
            // The clear button is shown only while there is text.
            if (s.length() == 0) {
                clearView.setVisibility(View.GONE);
            } else {
                clearView.setVisibility(View.VISIBLE);
            }
            // Any edit hides a visible error prompt so an old message does not stay next to a new
            // name.
            if (promptView != null && promptView.getVisibility() == View.VISIBLE) {
                promptView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Set to true just before the repository call. It is cleared only in
     * CreateResultCallback.onCreateError; on success the screen is finished instead.
     */
    boolean creating = false;

    /**
     * bookListName becomes the list's name, while folderName selects which category's book ids to
     * send. They differ only from the rename dialog: a value "X" for folder "Sci-fi" names the
     * list "X" with Sci-fi's books. notSubmitBookIds also becomes the callback's isLocal flag,
     * which picks the screen opened on success.
     */
    final void createBookList(String bookListName, String folderName, boolean notSubmitBookIds, ListOperationCallback listCallback) {
        String[] ids = new String[0];
        // In category mode a category with no stored book ids ends here with a toast, before the
        // progress dialog is shown.
        if (notSubmitBookIds) {
            ids = DBAdapter.getInstance().queryStoreBookIdsByClass(folderName);
            if (ids == null || ids.length == 0) {
                APP.showToast(R.string.book_list__general__local_book_can_not_create_book_list);
                return;
            }
        }
        APP.showProgressDialog(getResources().getString(R.string.bksh_dialog_processing));
        if (creating) return;
        // The submit event is logged only for typed names, not for category-based creation.
        if (!notSubmitBookIds) {
            BEvent.event("hBklist_submit");
        }
        creating = true;
        // Type 1 is sent with an empty description and the collected ids, which are empty for
        // typed names.
        BookListRepository.getInstance().createBookList(1, bookListName, "", ids, new CreateResultCallback(this, listCallback, notSubmitBookIds, bookListName));
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Does nothing when promptView is null; otherwise it shows msg in that view. The rename dialog
     * passes its own prompt view here.
     */
    final void showPrompt(TextView promptView, String msg) {
        if (promptView != null) {
            promptView.setText(msg);
            promptView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新Item数据
     *
     * @param folderName 错误信息
     */
    final void updateFolderItem(String folderName, int position) {
        BaseAdapter adapter = (BaseAdapter) folderList.getAdapter();
        FolderItem folderItem = new FolderItem();
        folderItem.name = folderName;
        folderItem.id = position;
        folderItem.checkedPosition = position;
        folderItem.position = position;
        folderItems.remove(folderItem);
        folderItems.add(folderItem);
        adapter.notifyDataSetChanged();
    }

    /**
     * Read by FolderItemClickListener: an entry whose id and checkedPosition equal a row's
     * position makes a tap on that row open the rename dialog.
     */
    ArrayList<FolderItem> folderItems = null;

    /**
     * Row override record. All positions default to -1, and the name defaults to the filter prompt
     * string until an error message replaces it.
     */
    public class FolderItem {
        int position = -1;
        int checkedPosition = -1;
        String name = APP.getString(R.string.booklist_detail_filter_prompt);
        int id = -1;

        /**
         * Equality uses only id, so two entries for the same row match whatever their names.
         */
        @Override
        public boolean equals(Object obj) {
            FolderItem other = (FolderItem) obj;
            return this.id == other.id;
        }
    }

    /**
     * Result hook for one create attempt. ShowCreateResultTask calls onDone after a success, and
     * failures reach onError with the repository's code and message.
     */
    interface ListOperationCallback {
        void onError(int code, String msg);

        void onDone();
    }

    /**
     * Sends type 2 with the title, the description text and no book ids.
     */
    private void requestBookList(String taskName, String ruleEx) {
        BookListRepository.getInstance().createBookList(2, taskName, ruleEx, new String[0], new BookListRepository.CreateCallback() {
            @Override
            public void onCreateSuccess(ValueResult<Integer> booklistIdRes) {

            }

            @Override
            public void onCreateError(int errCode, String msg) {

            }
        });
    }
}
