package com.torbedor.iReader.office;

/**
 * Opens an office document in an outside viewer app, with the reading state to resume from.
 */
public interface OfficeOpener {
    /**
     * The setters give the state that openFile opens with.
     */
    void setClearBuffer(boolean isClear);

    void setZoom(int zoom);

    /**
     * bookFullPath is the full path of the document file.
     */
    boolean openFile(String bookFullPath);

    void setThirdPackage(String packageName);

    void setSendSaveBroadcast(boolean isSend);

    void setAutoJump(boolean isAutoJump);

    void setOffsetX(int offsetX);

    void setSavePath(String savePath);

    void setOffsetY(int offsetY);

    void setClearFile(boolean isClear);

    void setClearTrace(boolean isClear);

    void setSendCloseBroadcast(boolean isSend);

    void setReadPercent(float percent);

    void setOpenMode(int mode);
}
