/*
 * Shows a panel with three selectable style rows and reports the user's choice. initStyleInfo
 * stores the style maps and the selected key. build inflates the views and calls
 * refreshSelectState, which attaches a ThemeEntry to each row as its tag by matching the entry's
 * display-name text against string resources. A row click reads that tag, moves the selection with
 * changeStyleSelected and passes the entry to the item listener with CHANGE_STYLE. close then
 * reports a text label chosen from which row icon is selected. initStyleInfo must run before
 * build, or no row gets a tag.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ThemeEntry;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.ui.extension.view.listener.ExtensionItemListener;
import com.torbedor.iReader.ui.extension.view.listener.OnWindowCloseListener;

import java.util.Map;

public class WindowAdjustStyle extends WindowBase {
    /**
     * Scanned only by refreshSelectState; each value's displayName text decides which row, if any,
     * the entry is bound to.
     */
    private Map<String,ThemeEntry> styleItemMap;
    /**
     * Searched only by getStyle2Layout, which dereferences it directly, so initStyleInfo must have
     * supplied a non-null map before that call.
     */
    private Map<String,ThemeEntry> layoutStyleMap;
    private boolean styleFlag;
    /**
     * Compared with each entry's themeKey to set the initial selection; a null key leaves every
     * row unselected.
     */
    private String selectedStyleKey;
    private ExtensionItemListener styleItemListener;
    private OnWindowCloseListener closeListener;

    private ImageView returnIv;
    private TextView titleText;
    private TextView compressedTitle;
    private TextView normalTitle;
    private TextView looseTitle;
    private RelativeLayout compressedLayout;
    private RelativeLayout normalLayout;
    private RelativeLayout looseLayout;
    private ImageView compressedIv;
    private ImageView compressedSelectIv;
    private ImageView normalIv;
    private ImageView normalSelectIv;
    private ImageView looseIv;
    private ImageView looseSelectIv;

    /**
     * Passed as the second argument of onItemSelected so the receiver can tell this kind of
     * selection apart.
     */
    public static final  int CHANGE_STYLE = 2;

    public WindowAdjustStyle(Context context) {
        super(context);
    }

    public WindowAdjustStyle(Context context, AttributeSet attrs, int theme) {
        super(context, attrs, theme);
    }

    public WindowAdjustStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void build(int animationType) {
        super.build(animationType);
        enableAnimation();
        ViewGroup rootView = (ViewGroup) mInflater.inflate(R.layout.read_menu_adjust_style_layout,  null);

        returnIv = (ImageView) rootView.findViewById(R.id.Id_adjust_style_return_iv);
        titleText = (TextView) rootView.findViewById(R.id.Id_adjust_style_title);
        compressedTitle = (TextView) rootView.findViewById(R.id.Id_compressed_title);
        normalTitle = (TextView) rootView.findViewById(R.id.Id_normal_title);
        looseTitle = (TextView) rootView.findViewById(R.id.Id_loose_title);

        rootView.setBackground(ReadMenuAdapter.getAdjustStyleBgRes());

        compressedLayout = (RelativeLayout) rootView.findViewById(R.id.Id_adjust_style_compressed_layout);
        normalLayout = (RelativeLayout) rootView.findViewById(R.id.Id_adjust_style_normal_layout);
        looseLayout = (RelativeLayout) rootView.findViewById(R.id.Id_adjust_style_loose_layout);

        compressedIv = (ImageView) rootView.findViewById(R.id.Id_read_menu_compressed_style_iv);
        compressedSelectIv = (ImageView) rootView.findViewById(R.id.Id_read_menu_compressed_style_select_iv);
        normalIv = (ImageView) rootView.findViewById(R.id.Id_read_menu_normal_style_iv);
        normalSelectIv = (ImageView) rootView.findViewById(R.id.Id_read_menu_normal_style_select_iv);
        looseIv = (ImageView) rootView.findViewById(R.id.Id_read_menu_loose_style_iv);
        looseSelectIv = (ImageView) rootView.findViewById(R.id.Id_read_menu_loose_style_select_iv);

        addButtom(rootView);
        // Must come after the findViewById calls above, since it sets tags and selected states on
        // those views; with styleItemMap still null it does nothing.
        refreshSelectState();
        // Only the left padding grows, by the screen's left inset; the other three sides keep
        // their inflated values.
        rootView.setPadding(rootView.getPaddingLeft()+ScreenUtil.getLeftInset(), rootView.getPaddingTop(), rootView.getPaddingRight(),rootView.getPaddingBottom());

        // The three rows share one listener and are told apart only by the ThemeEntry tag set in
        // refreshSelectState.
        compressedLayout.setOnClickListener(styleClickListener);
        normalLayout.setOnClickListener(styleClickListener);
        looseLayout.setOnClickListener(styleClickListener);
        returnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                close();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        refreshIcons();
    }

    /**
     * Applies icons and text colour from ReadMenuAdapter. The three selection marks share one
     * image resource and differ only in the selected state that refreshSelectState and
     * changeStyleSelected set on them.
     */
    private void refreshIcons() {

        int backIconRes = ReadMenuAdapter.getAdjustStyleBackIconRes();
        returnIv.setImageResource(backIconRes);

        int compressedRes = ReadMenuAdapter.getCompressedRes();
        int normalRes = ReadMenuAdapter.getNormalRes();
        int looseRes = ReadMenuAdapter.getLooseRes();

        int selectRes = ReadMenuAdapter.getAdjustRowSelectRes();

        compressedIv.setImageResource(compressedRes);
        normalIv.setImageResource(normalRes);
        looseIv.setImageResource(looseRes);

        compressedSelectIv.setImageResource(selectRes);
        normalSelectIv.setImageResource(selectRes);
        looseSelectIv.setImageResource(selectRes);

        int textColor = ReadMenuAdapter.getMenuTextColor();
        titleText.setTextColor(textColor);
        compressedTitle.setTextColor(textColor);
        normalTitle.setTextColor(textColor);
        looseTitle.setTextColor(textColor);
    }

    /**
     * Binds entries to rows by their display text. Keys starting with "theme_user" are skipped
     * first, so a user theme never takes a row even when its text matches. Text equal to the web
     * string is skipped. The publish, fresh and def strings map to the normal, loose and
     * compressed rows. If two entries resolve to the same text, the one iterated later overwrites
     * the row's tag and selection.
     */
    private void refreshSelectState() {
        if(styleItemMap != null){
            for(Map.Entry<String,ThemeEntry> e : styleItemMap.entrySet()){
                ThemeEntry themeEntry = e.getValue();
                // R.string.def is the second argument here, so an entry that resolves to that text
                // is bound to the compressed row.
                String text = APP.getString(themeEntry.displayName, APP.getString(R.string.def));

                boolean state = themeEntry.themeKey.equals(selectedStyleKey);
                if(themeEntry.themeKey.startsWith("theme_user")){
                    //自定义不支持配置
                }else if(text.equals(APP.getString(R.string.publish))){
                    normalLayout.setTag(themeEntry);
                    normalSelectIv.setSelected(state);
                    normalIv.setSelected(state);
                }else if(text.equals(APP.getString(R.string.web))){
                    //网页不支持配置
                }else if(text.equals(APP.getString(R.string.fresh))){
                    looseLayout.setTag(themeEntry);
                    looseIv.setSelected(state);
                    looseSelectIv.setSelected(state);
                }else if(text.equals(APP.getString(R.string.def))){
                    compressedLayout.setTag(themeEntry);
                    compressedSelectIv.setSelected(state);
                    compressedIv.setSelected(state);
                }
            }
        }
    }

    public void setListenerStyleItem(ExtensionItemListener listener) {
        styleItemListener = listener;
    }

    private View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // A row that received no tag yields null here; changeStyleSelected then changes
            // nothing, but the listener is still called with null.
            ThemeEntry themeEntry = (ThemeEntry) v.getTag();
            changeStyleSelected(themeEntry);
            if(styleItemListener != null){
                styleItemListener.onItemSelected(themeEntry, CHANGE_STYLE);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    /**
     * Left empty; this window's background is set on the inflated root in build instead.
     */
    @Override
    protected void addBottomBackground() {
    }

    /**
     * Stores references only and updates no views, so the initial selection shows only if this
     * runs before build.
     */
    public void initStyleInfo(boolean styleFlag, String selectedStyleKey, Map<String, ThemeEntry> styleItemMap, Map<String, ThemeEntry> layoutStyleMap) {
        this.styleFlag = styleFlag;
        this.selectedStyleKey = selectedStyleKey;
        this.styleItemMap = styleItemMap;
        this.layoutStyleMap = layoutStyleMap;
    }

    /**
     * Returns the first entry in iteration order whose themeKey equals styleKey, or null if none
     * does; styleKey must be non-null because equals is called on it.
     */
    public ThemeEntry getStyle2Layout(String styleKey) {
        for (Map.Entry<String,ThemeEntry> e : layoutStyleMap.entrySet()) {
            ThemeEntry l = e.getValue();
            if (styleKey.equals(l.themeKey)) {
                return l;
            }
        }
        return null;
    }

    /**
     * Recomputes all three rows so that at most one is selected. For example, an entry whose name
     * resolves to the fresh text marks only the loose row. A name that matches none of the three,
     * such as the web text, clears every row. A null entry or a null displayName leaves the views
     * untouched.
     */
    public void changeStyleSelected(ThemeEntry entry){
        if(entry != null && entry.displayName != null){
            String style = APP.getString(entry.displayName, "");
            LOG.E("lyy_adjustStyle", "selected style is: " + style);
            boolean compressedState = false;
            boolean normalState = false;
            boolean looseState = false;
            if(style.equals(APP.getString(R.string.publish))){
                normalState = true;
            }else if(style.equals(APP.getString(R.string.fresh))){
                looseState = true;
            }else if(style.equals(APP.getString(R.string.def))){
                compressedState = true;
            }
            // All six views are written on every call, so the previously selected row is always
            // cleared.
            compressedSelectIv.setSelected(compressedState);
            compressedIv.setSelected(compressedState);
            looseIv.setSelected(looseState);
            looseSelectIv.setSelected(looseState);
            normalSelectIv.setSelected(normalState);
            normalIv.setSelected(normalState);
        }
    }
    /**
     * After the base close, the icon states are checked in the order compressed, then loose. Any
     * other case, including no selection at all, reports the third label.
     */
    @Override
    public void close() {
        super.close();
        if(closeListener != null){
            String style;
            if(compressedIv.isSelected()){
                style = "紧密";
            }else if(looseIv.isSelected()){
                style = "宽松";
            }else{
                style = "正常";
            }
            closeListener.onWindowClose(style);
        }
    }

    public void setListenerClose(OnWindowCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
