/*
 * Callback for a chapter fee task: success hands back the ChapDownloadTask, and failure carries no
 * details.
 */
package com.torbedor.iReader.read.TtsNew.listener;

import app.ixbebex.ChapDownloadTask;

/**
 * description ：收费任务结果回调接口类
 */

public interface FeeTaskResultCallback {

    void onFeeSuccess(ChapDownloadTask chapTask);

    void onFeeError();

}
