package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The failed result of a chapter's DRM token request: the server's code, message and message
 * type, the chapter, and the server's status of the user (e.g. the VIP status).
 */
public class DrmResultInfo {
    public int code;
    public String msg;
    public int bookId;
    public int chapterId;
    public int msgType;
    /**
     * The user's status as the server reports it, such as VIP, not the result code of the request.
     */
    public int mStatus;

    public DrmResultInfo(int code, String msg, int bookId, int chapterId, int msgType, int status) {
        this.code = code;
        this.msg = msg;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.msgType = msgType;
        this.mStatus = status;
    }

    /** Without a message type. */
    public DrmResultInfo(int code, String msg, int bookId, int chapterId, int status) {
        // Message type 0 stands for none. Every other argument is passed through unchanged.
        this(code, msg, bookId, chapterId, 0, status);
    }
}
