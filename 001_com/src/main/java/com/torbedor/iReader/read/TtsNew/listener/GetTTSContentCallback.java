package com.torbedor.iReader.read.TtsNew.listener;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;

/** The answer to a request for text to speak, which may need a download or a purchase first. */
public interface GetTTSContentCallback {
    /** The user cancelled (e.g. declined to buy the chapter); no error is shown. */
    int ERROR_USER_CANCEL = 1;

    void onChapDownloadFinish(JNIPositionContent[] content);

    /**
     * The chapter must be paid for before it can be spoken.
     */
    void onChapNeedFee(int type, int price);

    /**
     * ERROR_USER_CANCEL here means the user cancelled, and no error is shown.
     */
    void onFail(int errcode, String errDesc, Object extra);

    void onLoading();
}
