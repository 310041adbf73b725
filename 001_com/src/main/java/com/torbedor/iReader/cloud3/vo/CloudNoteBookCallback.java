package com.torbedor.iReader.cloud3.vo;

import java.util.ArrayList;

/**
 * The answer of a cloud note request: the books or notes it gave, or the failure.
 */
public interface CloudNoteBookCallback {
    /**
     * result holds books or notes, depending on the request.
     */
    void onFinish(ArrayList result);

    void onError(int code);
}
