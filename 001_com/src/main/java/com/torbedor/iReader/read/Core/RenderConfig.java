package com.torbedor.iReader.read.Core;

/**
 * The reader's layout and theme in pixels, as Config_Read builds it for the engine: fonts and
 * colors, the background, line and section spacing, indent, info bars, paddings and margins.
 */
public class RenderConfig {

    /**
     * Pixel sizes are ints; lineSpace, sectSpace and indentWidth stay floats.
     */
    private String themeName;
    private int infobarFontSize;
    private int fontSize;
    private int defFontSize;
    private int fontColor;
    private int bgColor;
    private String bgImgPath;
    private String horiBgImgPath;
    private String fontFamily;
    private String fontEnFamily;
    private String fontFamilyShowName;
    private float lineSpace;
    private float sectSpace;
    private float indentWidth;
    private int topInfoBarHeight;
    private int bottomInfoBarHeight;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    /**
     * One flag behind both isUseBgImgPath getters and the isUseBgImgPath setter.
     */
    private boolean useBgImgPath;
    private boolean showLastLine;
    private boolean enableIndent;
    private boolean enableShowTopInfoBar;
    private boolean enableShowBottomInfoBar;
    /**
     * Set through IsRealBookMode, read through isRealBookMode.
     */
    private boolean realBookMode;

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public int getInfobarFontSize() {
        return infobarFontSize;
    }

    public void setInfobarFontSize(int infobarFontSize) {
        this.infobarFontSize = infobarFontSize;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getDefFontSize() {
        return defFontSize;
    }

    public void setDefFontSize(int defFontSize) {
        this.defFontSize = defFontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgImgPath() {
        return bgImgPath;
    }

    public void setBgImgPath(String bgImgPath) {
        this.bgImgPath = bgImgPath;
    }

    public String getHoriBgImgPath() {
        return horiBgImgPath;
    }

    public void setHoriBgImgPath(String horiBgImgPath) {
        this.horiBgImgPath = horiBgImgPath;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontEnFamily() {
        return fontEnFamily;
    }

    public void setFontEnFamily(String fontEnFamily) {
        this.fontEnFamily = fontEnFamily;
    }

    public String getFontFamilyShowName() {
        return fontFamilyShowName;
    }

    public void setFontFamilyShowName(String fontFamilyShowName) {
        this.fontFamilyShowName = fontFamilyShowName;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public float getSectSpace() {
        return sectSpace;
    }

    /**
     * Sets sectSpace, which getSectSpace reads back.
     */
    public void setSectSapce(float sectSpace) {
        this.sectSpace = sectSpace;
    }

    public float getIndentWidth() {
        return indentWidth;
    }

    public void setIndentWidth(float indentWidth) {
        this.indentWidth = indentWidth;
    }

    public int getTopInfoBarHeight() {
        return topInfoBarHeight;
    }

    public void setTopInfoBarHeight(int topInfoBarHeight) {
        this.topInfoBarHeight = topInfoBarHeight;
    }

    public int getBottomInfoBarHeight() {
        return bottomInfoBarHeight;
    }

    public void setBottomInfoBarHeight(int bottomInfoBarHeight) {
        this.bottomInfoBarHeight = bottomInfoBarHeight;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    /** Whether the theme's background image is used (instead of the color). */
    public boolean isUseBgImgPath() {
        return useBgImgPath;
    }

    /** Sets whether the theme's background image is used. */
    public void isUseBgImgPath(boolean use) {
        // A setter despite its is-prefix; it writes the flag the getter of the same name reads.
        useBgImgPath = use;
    }

    /**
     * Returns the same field as isUseBgImgPath().
     */
    public boolean isUseBgImgPath2() {
        return useBgImgPath;
    }

    public boolean isShowLastLine() {
        return showLastLine;
    }

    /**
     * Sets the flag read by isShowLastLine.
     */
    public void setIsShowLastLine(boolean show) {
        showLastLine = show;
    }

    public boolean isEnableIndent() {
        return enableIndent;
    }

    public void setEnableIndent(boolean enable) {
        enableIndent = enable;
    }

    public boolean isEnableShowTopInfoBar() {
        return enableShowTopInfoBar;
    }

    public void setEnableShowTopInfoBar(boolean enable) {
        enableShowTopInfoBar = enable;
    }

    public boolean isEnableShowBottomInfoBar() {
        return enableShowBottomInfoBar;
    }

    public void setEnableShowBottomInfoBar(boolean enable) {
        enableShowBottomInfoBar = enable;
    }

    public boolean isRealBookMode() {
        return realBookMode;
    }

    /** Sets the real-book (two pages with a middle ridge) mode. */
    public void IsRealBookMode(boolean realBook) {
        // The setter for isRealBookMode, despite the capital first letter.
        realBookMode = realBook;
    }
}
