package com.torbedor.iReader.office;

/**
 * Holds the opener that OfficeReaderHelper uses and passes every call on to it.
 */
public class OfficeOpenerWrapper implements OfficeOpener {

    /**
     * Must not be null: every method calls it without a check.
     */
    private final OfficeOpener opener;

    public OfficeOpenerWrapper(OfficeOpener opener) {
        // No settings are kept here; all state lives in the wrapped opener.
        this.opener = opener;
    }

    @Override
    public void setClearBuffer(boolean isClear) {
        opener.setClearBuffer(isClear);
    }

    @Override
    public void setZoom(int zoom) {
        opener.setZoom(zoom);
    }

    @Override
    public boolean openFile(String bookFullPath) {
        // The wrapped opener's answer, passed back unchanged.
        return opener.openFile(bookFullPath);
    }

    @Override
    public void setThirdPackage(String packageName) {
        opener.setThirdPackage(packageName);
    }

    @Override
    public void setSendSaveBroadcast(boolean isSend) {
        opener.setSendSaveBroadcast(isSend);
    }

    @Override
    public void setAutoJump(boolean isAutoJump) {
        opener.setAutoJump(isAutoJump);
    }

    @Override
    public void setOffsetX(int offsetX) {
        opener.setOffsetX(offsetX);
    }

    @Override
    public void setSavePath(String savePath) {
        opener.setSavePath(savePath);
    }

    @Override
    public void setOffsetY(int offsetY) {
        opener.setOffsetY(offsetY);
    }

    @Override
    public void setClearFile(boolean isClear) {
        opener.setClearFile(isClear);
    }

    @Override
    public void setClearTrace(boolean isClear) {
        opener.setClearTrace(isClear);
    }

    @Override
    public void setSendCloseBroadcast(boolean isSend) {
        opener.setSendCloseBroadcast(isSend);
    }

    @Override
    public void setReadPercent(float percent) {
        opener.setReadPercent(percent);
    }

    @Override
    public void setOpenMode(int mode) {
        opener.setOpenMode(mode);
    }
}
