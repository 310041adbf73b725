/*
 * Full-screen, bottom-anchored dialog where the user writes a note before sharing. The constructor
 * inflates the layout and finds the views. onCreate fills them from a Bundle whose keys match
 * initBundle: title, summary, content (as text and as a rendered text bitmap), cover image, book
 * name and any prefilled note. A text watcher mirrors the note into a preview line. When the
 * button group reports index 0, the listener can snapshot the preview area to a cache file, then
 * hands the note and file name to IShareEdit.onEdit. Key, touch and trackball events are also
 * passed on to the host activity's onUserInteraction.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.zalmevel.BitmapFactoryReplace;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.ZYTitleBar;

public class UIShareEdit extends Dialog {
    private LinearLayout summaryLayout;
    private ImageView contentImage;
    private EditText noteEdit;
    private ImageView image;
    private GroupButtonUnSelected buttonGroup;
    /**
     * When this is 0, show() sets no window animation; the constructor replaces it with the menu
     * animation.
     */
    private int animationStyle = 0;
    private int gravity = Gravity.BOTTOM;
    /**
     * Read through the getters below, using the keys that initBundle writes.
     */
    private Bundle shareBundle;
    private Activity activity;
    /**
     * The button index that onCreate passes to buttonGroup.show.
     */
    private int selectedIndex;
    private TextView contentText;
    private TextView summaryText;
    private ZYTitleBar titleBar;
    private TextView bookNameText;
    private FrameLayout scrollLayout;
    private TextView speakText;
    private IShareEdit shareEdit;
    private TextView noteText;

    public UIShareEdit(Activity context, int selectedIndex, IShareEdit shareEdit, Bundle bundle) {
        super(context, R.style.DialogYesDimEnabled);
        this.activity = context;
        animationStyle = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;
        this.selectedIndex = selectedIndex;
        this.shareEdit = shareEdit;
        shareBundle = bundle;
        // The views are found here, in the constructor, so the fields are set before onCreate,
        // which Dialog runs when the dialog is first shown.
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflate = LayoutInflater.from(activity);
        // Inflated without a parent, so the dialog window supplies the sizing, which show() sets
        // to match the parent.
        ViewGroup mContentView = (ViewGroup) inflate.inflate(R.layout.share_edit, null);
        setContentView(mContentView);
        buttonGroup = (GroupButtonUnSelected) mContentView.findViewById(R.id.buttom_unselected);
        noteEdit = (EditText) mContentView.findViewById(R.id.share_edit_note);
        contentText = (TextView) mContentView.findViewById(R.id.share_edit_content);
        summaryText = (TextView) mContentView.findViewById(R.id.share_edit_summary);
        titleBar = (ZYTitleBar) mContentView.findViewById(R.id.share_titleBar);

        bookNameText = (TextView) mContentView.findViewById(R.id.share_out_bookName);
        image = (ImageView) mContentView.findViewById(R.id.share_out_image);
        contentImage = (ImageView) mContentView. findViewById(R.id.share_out_Content_Image);
        scrollLayout = (FrameLayout) mContentView.findViewById(R.id.share_out_scroll);
        summaryLayout = (LinearLayout) mContentView.findViewById(R.id.edit_layout_summary);

        speakText = (TextView) mContentView.findViewById(R.id.share_speak_tv);
        noteText = (TextView) mContentView.findViewById(R.id.share_note_tv);
        noteEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The preview line only appears once the note is non-empty. Clearing the note
            // afterwards hides the preview line and empties its text.
            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s. The setText in onCreate also fires this watcher,
                // so a prefilled note appears in the preview at once.
                String text = noteEdit.getText().toString();
                if (!StringUtil.isEmptyNull(text)) {
                    ((View) speakText.getParent()).setVisibility(View.VISIBLE);
                    speakText.setText(text);
                } else {
                    ((View) speakText.getParent()).setVisibility(View.GONE);
                    speakText.setText("");
                }

            }
        });
    }

    /**
     * Input goes to the dialog's own window and does not reach the activity, so it is forwarded
     * here.
     */
    private void markInteraction() {
        activity.onUserInteraction();
    }


    /**
     * Each string that StringUtil.isEmptyNull reports as empty is stored as "", except
     * detailSummary, which is checked with TextUtils.isEmpty. For example, initBundle(null,
     * "text", ...) stores Title as "" and Content as "text". isShare is stored under ScreenImage
     * and decides whether a snapshot is taken.
     */
    public static Bundle initBundle(String title, String content, String summary, String imagePath, String other, String detailSummary, boolean isShare) {
        Bundle b = new Bundle();
        b.putString("Title", StringUtil.isEmptyNull(title) ? "" : title);
        b.putString("Content", StringUtil.isEmptyNull(content) ? "" : content);
        b.putString("Summary", StringUtil.isEmptyNull(summary) ? "" : summary);
        b.putString("ImagePath", StringUtil.isEmptyNull(imagePath) ? "" : imagePath);
        b.putString("Other", StringUtil.isEmptyNull(other) ? "" : other);
        b.putBoolean("ScreenImage", isShare);
        b.putString("EditText", TextUtils.isEmpty(detailSummary) ? "" : detailSummary);
        return b;
    }


    /**
     * Lays the view out at its current bounds, then draws it into an ARGB_8888 bitmap of the given
     * size. A 1000x2000 view needs 1000*2000*4 = 8,000,000 bytes. If OutOfMemoryError is thrown
     * during allocation, bmp stays null and null is returned; an error during drawing returns the
     * bitmap as far as it was drawn.
     */
    private Bitmap createBitmap(View v, int width, int height) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactoryReplace.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);
        } catch (OutOfMemoryError e1) {
            e1.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }


    /**
     * This override and the next two route every input event through markInteraction before normal
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        markInteraction();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        markInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent arg0) {
        markInteraction();
        return super.dispatchTrackballEvent(arg0);
    }

    /**
     * Bundle.getString returns null for a key that is absent, for example when the bundle was not
     * built by initBundle.
     */
    public String getContent(Bundle bundle) {
        return bundle.getString("Content");
    }

    public String getEditText(Bundle bundle) {
        return bundle.getString("EditText");
    }

    public String getImagePath(Bundle bundle) {
        return bundle.getString("ImagePath");
    }

    public String getOther(Bundle bundle) {
        return bundle.getString("Other");
    }

    /**
     * An absent ScreenImage key counts as false, so no snapshot is taken.
     */
    public boolean getScreenImage(Bundle bundle) {
        return bundle.getBoolean("ScreenImage", false);
    }

    public String getSummary(Bundle bundle) {
        return bundle.getString("Summary");
    }


    public String getTitle(Bundle bundle) {
        return bundle.getString("Title");
    }

    /**
     * The dialog is dismissed for any index, but only index 0 produces a result. With any other
     * index the dialog simply closes.
     */
    private com.torbedor.iReader.ui.extension.view.listener.OnCompoundChangeListener editListener = new com.torbedor.iReader.ui.extension.view.listener.OnCompoundChangeListener() {
        @Override
        public void onCompoundChange(View view, CharSequence s, int index, Object bundle) {
            UIShareEdit.this.dismiss();
            if (index == 0) {
                String fileName = "";
                if (getScreenImage(shareBundle)) {
                    // Inside this anonymous class, hashCode() is the listener's own, so the file
                    // name is tied to this dialog instance. When ScreenImage is false, the name is
                    // left empty.
                    fileName = PATH.getCacheDir() + "screen_" + hashCode();
                    // The snapshot uses scrollLayout's current width and height, taken after
                    // dismiss() has been called.
                    BitmapUtil.saveBitmap(createBitmap(scrollLayout, scrollLayout.getWidth(), scrollLayout.getHeight()), fileName);
                }
                shareEdit.onEdit(noteEdit.getText().toString(), fileName);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right button uses the secondary text color and the left one white, over the selector
        // backgrounds set on the next line.
        buttonGroup.setColorRight(activity.getResources().getColor(R.color.color_common_text_secondary));
        buttonGroup.setColorLeft(activity.getResources().getColor(R.color.white));
        buttonGroup.setBackgroundID(R.drawable.select_btn_selector, R.drawable.share_left_selector, R.drawable.share_left_selector);
        buttonGroup.show(selectedIndex, true);
        buttonGroup.setCompoundChangeListener(editListener);
        titleBar.setTitleText(R.string.share_note_remark);
        titleBar.setIcon(R.drawable.online_selector_return_button);
        // An exception anywhere in this block skips all remaining steps, including registering the
        // back icon listener.
        try {
            String title, summary, content, imagePath, other;
            title = getTitle(shareBundle);
            summary = getSummary(shareBundle);
            content = getContent(shareBundle);

            if (!StringUtil.isEmptyNull(title)) {
                titleBar.setTitleText(title);
            }
            // An empty summary hides both the summary block and the note label's parent. Otherwise
            // the summary goes into the second child of summaryLayout and into noteText.
            if (StringUtil.isEmptyNull(summary)) {
                summaryLayout.setVisibility(View.GONE);
                ((View) noteText.getParent()).setVisibility(View.GONE);
            } else {
                ((TextView) summaryLayout.getChildAt(1)).setText(summary);
                noteText.setText(summary);
            }

            if (StringUtil.isEmptyNull(content)) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setText(content);
            }
            imagePath = getImagePath(shareBundle);
            if (!StringUtil.isEmptyNull(imagePath)) {
                Bitmap bm = null;
                // A bitmap is shown only if BitmapUtil.isRecycled does not flag it.
                bm = VolleyLoader.getInstance().get(imagePath, 0, 0);
                if (!BitmapUtil.isRecycled(bm)) {
                    image.setImageDrawable(new BitmapDrawable(bm));
                }
            }

            if (!StringUtil.isEmptyNull(content)) {
                Bitmap b = null;
                // The screen width minus two 10 dp margins (the shift doubles the margin). If 10
                // dp is 30 px, a 1080 px wide screen gives 1080 - 60 = 1020.
                int width = DeviceInfor.DisplayWidth(getContext()) - (Util.dipToPixel(getContext(), 10) << 1);
                // The same content is also rendered as black text in the large font size, wrapped
                // to that width.
                b = BitmapUtil.createTextBitmap(content, -1, activity.getResources().getColor(android.R.color.black), activity.getResources().getDimensionPixelSize(R.dimen.font_size_large__), -1, width);
                contentImage.setImageBitmap(b);
            }
            other = getOther(shareBundle);
            if (!StringUtil.isEmptyNull(other)) {
                bookNameText.setText(other);
            }
            String detailSummary = getEditText(shareBundle);
            if (!TextUtils.isEmpty(detailSummary)) {
                // Puts the cursor after the prefilled note; setText also triggers the preview
                // watcher.
                noteEdit.setText(detailSummary);
                noteEdit.setSelection(detailSummary.length());
            }

            titleBar.setIconOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The back icon dismisses without calling onEdit, then calls Share.recycle.
                    dismiss();
                    Share.getInstance().recycle();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * Writes to child 0 of summaryLayout, while onCreate writes the summary to child 1.
     */
    public void setIconSummaryText(String s) {
        ((TextView) summaryLayout.getChildAt(0)).setText(s);
    }

    @Override
    public void show() {
        if (!isShowing()) {
            // The window size, gravity and animation are set only when the dialog is not already
            // showing.
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = gravity;
            this.getWindow().setAttributes(lp);
            if (animationStyle != 0)
                this.getWindow().setWindowAnimations(animationStyle);
        }
        // Both listeners are registered again on every call to show(), replacing the earlier ones.
        // Cancelling a dialog also dismisses it, so in the TXT reader the navigation bar is closed
        // twice.
        super.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                }
            }
        });
        super.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                }

            }
        });

        super.show();
    }
}
