package com.torbedor.iReader.read.Config;

/**
 * The reader settings a layout engine takes: margins, spacing, style, theme, font, colours,
 * background, brightness, layout and the bars.
 */
public interface IConfigChange {
    /**
     * Takes an int, unlike the float fractions ConfigReadLayout keeps for paddings.
     */
    void paddingLRTo(int paddingLR, boolean freeWindow);
    void paddingTBTo(int paddingTB, boolean freeWindow);
    void indentCharTo(float indentChar);
    void lineSpaceTo(float lineSpace);
    void sectSpaceTo(float sectSpace);
    void styleTo(String styleFile);
    /**
     * Orientation is passed because portrait and landscape can have different background pictures,
     * as bgImgTo shows.
     */
    void themeTo(String styleFile, boolean isPortrait);
    void fontFamilyTo(String familyName, String familyFile, int fontType);
    void sizeTo(int size);
    void fontColorTo(int fontColor);
    void bgColorTo(int bgColor);
    void sizeIn();
    void bgImgTo(String bgImgPath, String horiBgImgPath, boolean isPortrait);
    void sizeOut();
    void brightnessTo(float brightness);
    void neightBrightnessTo(float brightness);
    void layoutTo(String Layout, int readerSdt, boolean freeWindow);
    void enableAutoBrightness(boolean enable);
    void enableNeightAutoBrightness(boolean enable);
    void useBgImg(boolean useBgImgPath);
    void enableRealBook(boolean enableRealBook);
    void enableShowInfoBar(boolean show);
    void enableShowSysBar(boolean show);
    void sizeToLevel(int level);
}
