// Stand-in for the Tencent GDT (YLH) ad SDK (not served by a registry): the answer to a download confirmation.
package com.qq.e.comm.compliance;

public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
