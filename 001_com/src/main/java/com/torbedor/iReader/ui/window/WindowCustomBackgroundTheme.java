/*
 * A reading-theme settings panel that lets the user pick a font color and a background, either a
 * plain color or a theme image, from two horizontally scrolling grids. build reads the active
 * theme into the shared fields fontColor, backColor, isImageBg, imagePath, imageName and isVip. It
 * then gathers choices from the configured themes plus two color resource arrays, sizes cells from
 * the window dimensions, builds both grids and scrolls to the selected cells. Item clicks update
 * those fields, move the selection marks, copy the fields onto the theme_user read theme and
 * notify an OnViewClickListener. When themeChanged is set, closing the window stores the fields in
 * the user store config.
 */
package com.torbedor.iReader.ui.window;

import app.privilege.TtsFreeDurationManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.read.Config.ThemeEntry;
import com.torbedor.iReader.read.Config.UserStoreConfig;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;

import app.eyecare.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * setWindowInfo needs to be called before build, because computeSizes reads the window size and
 * with zero values every cell would be zero pixels wide.
 */
public class WindowCustomBackgroundTheme extends WindowBase implements View.OnClickListener {
    private HorizontalScrollView backColorScroll;
    private HorizontalScrollView fontColorScroll;
    private View              backBtn;
    private TextView          addBtn;
    private View              resetBtn;
    private View              fontColorText;
    private View              backgroundText;
    private ViewGroup         fontColorLayout;
    private ViewGroup         backColorLayout;
    /**
     * Font colors in display order: each non-user theme's font color, then every entry of the font
     * color resource array.
     */
    private List<Integer>     fontColors;
    /**
     * Mixed list: a Config_Read_Theme for each configured theme and an Integer for each resource
     * color; the builders and click handlers branch on that runtime type.
     */
    private List<Object>       backgrounds;
    private OnViewClickListener viewClickListener;

    /**
     * Pixel sizes set by computeSizes; they must be computed before either grid is built or
     * refreshButtons runs.
     */
    private int               itemSize;
    private int               itemGap;
    private int               rowMargin;
    private int               leftMargin;
    /**
     * Flattened position (row by row) of the selected cell in each grid; if no cell matches, the
     * previous value is kept, which is 0 at first.
     */
    private int               selectedFontIndex;
    private int               selectedBackIndex;

    /**
     * Set by accepted clicks, resetCurrentTheme and refreshButtons; only when true does closing
     * the window call saveUserStore.
     */
    private boolean           themeChanged = false;
    private boolean           isImageBg    = false;
    private boolean           isVip        = false;
    private boolean           isAssetBook;
    private boolean           allowTwoColumns;
    private boolean           hasTitleBar;

    private int               fontColor;
    private int               backColor;
    /**
     * Number of rows per grid, either 1 or 2, chosen in computeSizes.
     */
    private int               columnCount  = 2;
    private int               windowWidth;
    private int               windowHeight;
    private String            imagePath;
    private String            imageName;
    /**
     * Entry whose key starts with theme_user, found by loadThemes and passed to every listener
     * call; stays null if the map has no such entry.
     */
    private ThemeEntry customTheme;

    public WindowCustomBackgroundTheme(Context context) {
        super(context);
        initLists();
    }

    public WindowCustomBackgroundTheme(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLists();
    }

    public WindowCustomBackgroundTheme(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLists();
    }

    /**
     * Scrolls a grid so the selected cell is visible; it only moves when the cell sits past the
     * sixth column and otherwise returns to the start.
     */
    private void scrollToItem(HorizontalScrollView scrollView, List list, int selectIndex) {
        // Cells per row: all of them in one row, or the ceiling of half in two rows, e.g. 15 items
        // give 7 + 1 = 8 per row.
        int col = columnCount == 1 ? list.size() : list.size() / 2 + list.size() % 2;
        // Column of the selected cell within its row; in two rows, index 10 with 8 per row is
        // column 2.
        int index = selectIndex % col;
        if (index > 5) {
            int scrollX = 0;
            if (columnCount == 1) {
                if (index == col - 1) {
                    // The last cell is pulled back by half a cell; e.g. itemSize 84, gap 72, index
                    // 8 not last gives 156 * 3 = 468 px.
                    scrollX = (itemSize + itemGap) * (index - 5) - itemSize / 2;
                } else {
                    scrollX = (itemSize + itemGap) * (index - 5);
                }
                // The absolute target is turned into a relative offset, because smoothScrollBy
                // adds to the current scroll position.
                scrollX = scrollX - scrollView.getScrollX();
            } else {
                // With two rows the scroll is a fixed six-cell step regardless of the index.
                scrollX = (itemSize + itemGap) * 6;
            }
            scrollView.smoothScrollBy(scrollX, 0);
        } else {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Lays backgrounds out into rows of col cells, each row a new LinearLayout in backColorLayout.
     * Each cell's tag is either an Integer color or the Config_Read_Theme, and the click handler
     * and updateBackgroundSelect read that tag back.
     */
    private void buildBackgroundViews() {

        int col = columnCount == 1 ? backgrounds.size() : backgrounds.size() / 2 + backgrounds.size() % 2;

        LinearLayout rowLayout = null;

        for (int i = 0; i < backgrounds.size(); i++) {
            // A new row starts every col items, e.g. 9 backgrounds in two rows give col 5, so rows
            // start at items 0 and 5.
            if (i == 0 || i % col == 0) {
                rowLayout = new LinearLayout(getContext());
                backColorLayout.addView(rowLayout);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.bottomMargin = rowMargin;
                layoutParams.leftMargin = leftMargin;
                layoutParams.rightMargin = itemGap;
                rowLayout.setLayoutParams(layoutParams);
            }

            ImageStyleView view = new ImageStyleView(getContext());
            view.setType(2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            layoutParams.rightMargin = itemGap;
            view.setLayoutParams(layoutParams);

            boolean isSelect = false;
            Object o = backgrounds.get(i);

            if (o instanceof Integer) {
                int   color = (Integer) o;
                view.setColor(color);
                view.setTag(color);
                // A plain color only counts as selected while the current background is not an
                // image.
                if (!isImageBg && color == backColor) {
                    isSelect = true;
                }
            } else {
                Config_Read_Theme cbt = (Config_Read_Theme) o;
                int    color = cbt.bgColor;
                Bitmap bmp   = null;

                // A theme whose image cannot be loaded falls back to its bgColor and is tagged
                // with an Integer, so from then on it behaves like a plain color cell.
                bmp = loadBitmap(cbt);

                if (bmp == null) {
                    view.setColor(color);
                    view.setTag(color);
                    if (!isImageBg && color == backColor) {
                        isSelect = true;
                    }
                } else {
                    view.setBitmap(bmp, true);
                    view.setTag(cbt);
                    // An image cell matches when either its path or its name equals the current
                    // one.
                    if (isImageBg && (cbt.imagePath.equals(imagePath) || cbt.imageName.equals(imageName))) {
                        isSelect = true;
                    }
                }

                // VIP themes get a badge; the default variant is used unless the book is an asset
                // book or the user has VIP or privilege.
                if (cbt.isVip) {
                    int image = R.drawable.menu_theme_vip;
                    if (!isAssetBook && !TtsFreeDurationManager.getInstance().isVipOrPrivileged(false)) {
                        image = R.drawable.menu_theme_vip_default;
                    }
                    bmp = VolleyLoader.getInstance().get(APP.getAppContext(), image);
                    view.setTagBitmap(bmp, true);
                }

            }

            view.setIsSelect(isSelect);

            // If several cells match, the last one wins.
            if (isSelect) {
                selectedBackIndex = i;
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Picking a preset clears the highlight on the add button, which marks a
                    // user-added image.
                    addBtn.setSelected(false);
                    if (viewClickListener != null) {
                        // Walks every row so that only the clicked cell stays marked.
                        for (int i = 0; i < backColorLayout.getChildCount(); i++) {
                            ViewGroup layout = (ViewGroup) backColorLayout.getChildAt(i);
                            for (int j = 0; j < layout.getChildCount(); j++) {
                                ImageStyleView view1 = (ImageStyleView) layout.getChildAt(j);
                                view1.setIsSelect(v == view1);
                            }
                        }
                        // This local value is what the listener receives; the field of the same
                        // name is set separately below.
                        boolean isVip = false;
                        if (v.getTag() instanceof Integer) {
                            int color = (Integer) v.getTag();
                            isImageBg = false;
                            backColor = color;
                            WindowCustomBackgroundTheme.this.isVip = false;
                        } else {
                            Config_Read_Theme cbt = (Config_Read_Theme) v.getTag();
                            isVip = cbt.isVip;
                            isImageBg = true;
                            WindowCustomBackgroundTheme.this.isVip = cbt.isVip;
                            imagePath = cbt.imagePath;
                            imageName = cbt.imageName;
                            backColor = cbt.bgColor;
                        }

                        // Fields and marks are already updated at this point, but theme_user is
                        // only written and themeChanged only set when the listener returns true.
                        if (viewClickListener.onItemClick(v, OnViewClickListener.TYPE_BACK_COLOR, customTheme, isVip)) {
                            themeChanged = true;
                            saveUserTheme();
                        }


                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            rowLayout.addView(view);
        }
    }

    /**
     * Builds the font color grid with the same row layout as the backgrounds; each cell is tagged
     * with its Integer color.
     */
    private void buildFontColorViews() {

        int col = columnCount == 1 ? fontColors.size() : fontColors.size() / 2 + fontColors.size() % 2;

        LinearLayout rowLayout = null;

        for (int i = 0; i < fontColors.size(); i++) {
            final int color = fontColors.get(i);

            if (i == 0 || i % col == 0) {
                rowLayout = new LinearLayout(getContext());
                fontColorLayout.addView(rowLayout);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.bottomMargin = rowMargin;
                layoutParams.leftMargin = leftMargin;
                layoutParams.rightMargin = itemGap;
                rowLayout.setLayoutParams(layoutParams);
            }

            ImageStyleView view = new ImageStyleView(getContext());
            view.setColor(color);
            view.setTag(color);
            view.setType(1);

            boolean isSelect = false;
            // Each pass also stores the active read theme's font color into fontColor, replacing
            // the value set by setCurrentTheme.
            if (color == (fontColor = ConfigMgr.getInstance().getReadConfig().mRead_Theme.fontColor)) {
                isSelect = true;
            }

            view.setIsSelect(isSelect);

            if (isSelect) {
                selectedFontIndex = i;
            }


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            layoutParams.rightMargin = itemGap;

            view.setLayoutParams(layoutParams);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (viewClickListener != null) {
                        for (int i = 0; i < fontColorLayout.getChildCount(); i++) {
                            ViewGroup layout = (ViewGroup) fontColorLayout.getChildAt(i);
                            for (int j = 0; j < layout.getChildCount(); j++) {
                                ImageStyleView view1 = (ImageStyleView) layout.getChildAt(j);
                                view1.setIsSelect(v == view1);
                            }
                        }

                        // Unlike a background click, a font click always marks the theme changed
                        // and writes theme_user before telling the listener, and the listener's
                        // result is ignored.
                        themeChanged = true;
                        fontColor = (Integer) v.getTag();
                        saveUserTheme();
                        viewClickListener.onItemClick(v, OnViewClickListener.TYPE_FONT_COLOR, customTheme, false);
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            rowLayout.addView(view);
        }
    }

    /**
     * Enables reset only when the user store holds a saved theme. With none saved while the custom
     * style is active, it sets themeChanged so that closing stores the current values. It then
     * applies computeSizes margins, so it must run after computeSizes.
     */
    private void refreshButtons() {
        if (ConfigMgr.getInstance().getConfig_UserStore().hasSavedTheme()) {
            resetBtn.setEnabled(true);
        } else {
            resetBtn.setEnabled(false);
            if (isCustomStyle()) {
                themeChanged = true;
            }
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addBtn.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        addBtn.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams fontLayoutParams = (LinearLayout.LayoutParams) fontColorText.getLayoutParams();
        fontLayoutParams.bottomMargin = fontLayoutParams.topMargin = rowMargin;
        fontColorText.setLayoutParams(fontLayoutParams);

        LinearLayout.LayoutParams backLayoutParams = (LinearLayout.LayoutParams) backgroundText.getLayoutParams();
        backLayoutParams.bottomMargin = backLayoutParams.topMargin = rowMargin;
        backgroundText.setLayoutParams(backLayoutParams);

        updateAddImageBtnSelect();
    }

    /**
     * Counts a flattened index in the same row-by-row order the grid was built in, so
     * selectedFontIndex lines up with positions in fontColors.
     */
    private void updateFontColorSelect() {
        int index = -1;
        for (int i = 0; i < fontColorLayout.getChildCount(); i++) {
            ViewGroup layout = (ViewGroup) fontColorLayout.getChildAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                index++;
                ImageStyleView view = (ImageStyleView) layout.getChildAt(j);
                int            tag  = (Integer) view.getTag();
                boolean isSelect = false;
                if (tag == fontColor) {
                    isSelect = true;
                }
                view.setIsSelect(isSelect);
                if (isSelect) {
                    selectedFontIndex = index;
                }
            }
        }
    }

    /**
     * Assigns the current fields onto the object getTheme returns for theme_user; nothing in this
     * method writes to storage.
     */
    private void saveUserTheme() {
        Config_Read_Theme cbt = Config_Read_Theme.getTheme("theme_user");
        cbt.useBgImg = isImageBg;
        cbt.isVip = isVip;
        cbt.fontColor = fontColor;
        cbt.bgColor = backColor;
        cbt.imagePath = imagePath;
        cbt.imageName = imageName;
    }

    private void initLists() {
        fontColors = new ArrayList<>();
        backgrounds = new ArrayList<>();
    }

    /**
     * A non-empty VIP image path takes precedence, then the theme image if useBgImg is set; null
     * makes the caller fall back to a plain color.
     */
    private Bitmap loadBitmap(Config_Read_Theme cbt) {
        if (cbt.isVip && !StringUtil.isEmpty(cbt.vipImagePath)) {
            return VolleyLoader.getInstance().get(APP.getAppContext(), cbt.vipImagePath);
        }
        if (cbt.useBgImg) {
            return VolleyLoader.getInstance().get(APP.getAppContext(), cbt.imagePath);
        }
        return null;
    }

    /**
     * An empty or null path counts as an asset path, so with no image path the add button is never
     * highlighted.
     */
    private boolean isAssetPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        return path.contains("/assets/");
    }

    /**
     * Example: a 1080 px short side at density 3 is 360 dp, so the two-row branch applies and
     * rowMargin is 15 dp.
     */
    private void computeSizes() {
        int miniLen = Math.min(windowWidth, windowHeight);
        float density = getResources().getDisplayMetrics().density;
        //大屏幕单行显示
        if (miniLen / density > 600) {
            columnCount = 1;
            rowMargin = Util.dipToPixel(getResources(), 18);
        } else {
            rowMargin = Util.dipToPixel(getResources(), 15);
            columnCount = allowTwoColumns ? 2 : 1;
        }

        // Continuing the example, 1080 * 0.078 gives 84 when the 42 dp cap is larger; gap and left
        // margin keep fixed ratios to it, giving 72 and 96.
        itemSize = (int) (miniLen * 0.078f);
        itemSize = Math.min(itemSize, Util.dipToPixel(getResources(), 42));
        itemGap = (int) (itemSize * 0.067f / 0.078f);
        leftMargin = (int) (itemSize * 0.09f / 0.078f);
    }
    /**
     * Clears both lists first so a repeated call does not duplicate cells. Map iteration order
     * sets the display order of the configured themes. The two resource arrays are appended
     * separately, so the lists can differ in length.
     */
    private void loadThemes() {
        fontColors.clear();
        backgrounds.clear();
        Map<String, ThemeEntry> themeMap = ConfigMgr.getInstance().getThemes();
        if (themeMap != null) {
            for (Map.Entry<String, ThemeEntry> entry : themeMap.entrySet()) {
                ThemeEntry summary = entry.getValue();
                // Entries without a key are skipped entirely.
                if (TextUtils.isEmpty(summary.themeKey)) continue;
                // The user's own theme is kept aside as customTheme and never offered as a choice.
                if (summary.themeKey.startsWith("theme_user")) {
                    customTheme = summary;
                } else {
                    Config_Read_Theme cbt = Config_Read_Theme.getTheme(summary.themeKey);
                    LOG.E("theme_font", cbt.name + " font: " + cbt.fontColor);
                    fontColors.add(cbt.fontColor);
                    backgrounds.add(cbt);
                }
            }
        }

        int[] fontColorArray = APP.getResources().getIntArray(R.array.custom_color_font_array);
        int[] backColorArray = APP.getResources().getIntArray(R.array.custom_color_bg_array);

        for (int f : fontColorArray) {
            LOG.E("theme_font", "custom font: "+f);
            fontColors.add(f);
        }

        for (int b : backColorArray) {
            backgrounds.add(b);
        }
    }

    /**
     * Copies the current fields into the user store config; onCloseAnimation calls it only when
     * themeChanged is set.
     */
    private void saveUserStore() {
        UserStoreConfig userStoreConfig = ConfigMgr.getInstance().getConfig_UserStore();
        userStoreConfig.setFontColor(fontColor);
        userStoreConfig.setUseImageBg(isImageBg);
        userStoreConfig.setVip(isVip);
        userStoreConfig.setImagePath(imagePath);
        userStoreConfig.setImageName(imageName);
        userStoreConfig.setBgColor(backColor);
    }

    /**
     * The order matters: current theme before the grids so selection is known, lists before sizes
     * and views, and refreshButtons last because it needs the margins and addBtn.
     */
    @Override
    public void build(int status) {
        super.build(status);
        enableAnimation();
        ViewGroup root = (ViewGroup) mInflater.inflate(R.layout.window_theme_setting, null);
        addBtn = (TextView) root.findViewById(R.id.window_theme_setting_add_btn);
        resetBtn = root.findViewById(R.id.window_theme_setting_reset_btn);
        backBtn = root.findViewById(R.id.window_theme_setting_back);
        fontColorLayout = (ViewGroup) root.findViewById(R.id.window_theme_font_color_layout);
        backColorLayout = (ViewGroup) root.findViewById(R.id.window_theme_back_color_layout);
        fontColorScroll = (HorizontalScrollView) root.findViewById(R.id.window_theme_font_color_scrollview);
        backColorScroll = (HorizontalScrollView) root.findViewById(R.id.window_theme_background_scrollview);
        fontColorText = root.findViewById(R.id.window_theme_font_color_text);
        backgroundText = root.findViewById(R.id.window_theme_background_text);

        setCurrentTheme();
        loadThemes();
        computeSizes();
        buildFontColorViews();
        buildBackgroundViews();
        refreshButtons();

        // Scrolling is posted so it runs after the scroll views have been laid out and have
        // content width.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToItem(fontColorScroll, fontColors, selectedFontIndex);
                scrollToItem(backColorScroll, backgrounds, selectedBackIndex);
            }
        });

        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        root.setPadding(ScreenUtil.getLeftOffset(), 0, 0, 0);
        addButtom(root);
    }

    public ThemeEntry getCustomSummary() {
        return customTheme;
    }

    public boolean isCustomStyle() {
        // Without a theme_user entry from loadThemes there is no custom style in use.
        return customTheme != null && ConfigMgr.getInstance().getReadConfig().mUseStyle.equals(customTheme.themeKey);
    }

    /**
     * Back closes the window. Add needs storage permission and a listener. Reset only acts when
     * the user store holds a saved theme.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v == backBtn) {
            close();
        } else if (v == addBtn) {
            if (PermissionUtils.checkStoragePermission(APP.getCurrActivity())&&viewClickListener!=null) {
                viewClickListener.onViewClick(v, OnViewClickListener.TYPE_ADD_BACKGROUND, customTheme, false);
            }

        } else if (v == resetBtn) {
            UserStoreConfig userStoreConfig = ConfigMgr.getInstance().getConfig_UserStore();
            if (userStoreConfig.hasSavedTheme()) {
                // A saved VIP theme cannot be restored outside asset books without VIP or
                // privilege; the click is still tracked before the early return.
                if (userStoreConfig.isVip && !isAssetBook && !TtsFreeDurationManager.getInstance().isVipOrPrivileged(false)) {
                    APP.showToast(R.string.restore_vip_theme_tips);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Restores the saved fields and selection, then writes them onto theme_user;
                // themeChanged is not set here.
                resetTheme(userStoreConfig.isVip, userStoreConfig.useImageBg, userStoreConfig.imagePath, userStoreConfig.imageName, userStoreConfig.bgColor, userStoreConfig.fontColor);
                saveUserTheme();
                if (viewClickListener != null) {
                    viewClickListener.onViewClick(v, OnViewClickListener.TYPE_RESET, customTheme, false);
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCloseAnimation() {
        // Changes reach the user store only when the window closes.
        if (themeChanged) {
            saveUserStore();
        }
        super.onCloseAnimation();
    }

    /**
     * Reloads the fields from the active read theme and refreshes the background and add button
     * marks, but not the font marks.
     */
    public void resetCurrentTheme() {
        setCurrentTheme();
        updateBackgroundSelect();
        updateAddImageBtnSelect();
        themeChanged = true;
    }

    /**
     * Replaces the shared fields and refreshes every mark and scroll position; the grids must
     * already exist, so this is only usable after build.
     */
    public void resetTheme(boolean isVip, boolean isImageBg, String imagePath, String name, int backColor, int fontColor) {
        this.isImageBg = isImageBg;
        this.isVip = isVip;
        this.imagePath = imagePath;
        imageName = name;
        this.backColor = backColor;
        this.fontColor = fontColor;
        updateFontColorSelect();
        updateBackgroundSelect();
        updateAddImageBtnSelect();

        scrollToItem(fontColorScroll, fontColors, selectedFontIndex);
        scrollToItem(backColorScroll, backgrounds, selectedBackIndex);
    }

    public void setCurrentTheme() {
        // Reads the theme named by the read config's mUseTheme.
        Config_Read_Theme cbt = Config_Read_Theme.getTheme(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        isImageBg = cbt.useBgImg;
        isVip = cbt.isVip;
        fontColor = cbt.fontColor;
        backColor = cbt.bgColor;
        imagePath = cbt.imagePath;
        imageName = cbt.imageName;
    }

    public void setIsAssetBook(boolean isAsset) {
        isAssetBook = isAsset;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.viewClickListener = listener;
    }

    /**
     * Stores window size and layout flags for computeSizes; must come before build.
     */
    public void setWindowInfo(boolean allowTwoColumns, boolean hasTitleBar, int windowWidth, int windowHeight) {
        this.allowTwoColumns = allowTwoColumns;
        this.hasTitleBar = hasTitleBar;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
    }

    public void updateAddImageBtnSelect() {
        // Highlighted only for an image background that is not an asset path, i.e. an image the
        // user added.
        if (isImageBg && !isAssetPath(imagePath)) {
            addBtn.setSelected(true);
        } else {
            addBtn.setSelected(false);
        }
    }

    /**
     * Uses the same matching rules as buildBackgroundViews and counts a flattened index, so
     * selectedBackIndex lines up with positions in backgrounds.
     */
    public void updateBackgroundSelect() {
        int index = -1;
        for (int i = 0; i < backColorLayout.getChildCount(); i++) {
            ViewGroup layout = (ViewGroup) backColorLayout.getChildAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                ImageStyleView view = (ImageStyleView) layout.getChildAt(j);
                Object tag = view.getTag();
                boolean isSelect = false;
                index++;

                if (tag instanceof Integer) {
                    int color = (Integer) tag;
                    if (!isImageBg && color == backColor) {
                        isSelect = true;
                    }
                } else {
                    Config_Read_Theme cbt = (Config_Read_Theme) tag;
                    if (isImageBg && (cbt.imagePath.equals(imagePath) || cbt.imageName.equals(imageName))) {
                        isSelect = true;
                    }
                }

                view.setIsSelect(isSelect);
                if (isSelect) {
                    selectedBackIndex = index;
                }
            }
        }
    }

    /**
     * onItemClick serves grid cells, and its result decides whether a background pick is kept;
     * onViewClick serves the add and reset buttons. defaultTheme always receives customTheme,
     * which may be null.
     */
    public interface OnViewClickListener {
        int TYPE_FONT_COLOR = 1;
        int TYPE_BACK_COLOR = 2;
        int TYPE_ADD_BACKGROUND = 3;
        int TYPE_RESET = 4;

        boolean onItemClick(View v, int type, ThemeEntry defaultTheme, boolean isVip);
        void onViewClick(View v, int type, ThemeEntry defaultTheme, boolean isVip);
    }
}
