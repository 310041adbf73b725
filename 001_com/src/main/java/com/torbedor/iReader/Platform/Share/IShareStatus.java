package com.torbedor.iReader.Platform.Share;

/** Told how a share ended: 0 success, 8 cancelled, other codes failures (7 no target chosen). */
public interface IShareStatus {
    void onShareStatus(MessageReq request, int status, String msg);
}
