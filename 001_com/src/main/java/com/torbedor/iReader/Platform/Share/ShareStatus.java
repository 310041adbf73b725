package com.torbedor.iReader.Platform.Share;

/**
 * A share's end as most callers want it: the result is kept as the shared status and passed to
 * {@link #notifyShareStatus}, which subclasses extend.
 */
public class ShareStatus implements IShareStatus {

    private boolean isWxFriendSpecial;

    /** Share to WeChat moments as a plain link (the moments page shows no custom card). */
    public void setIsWxFriendSpecial(boolean special) {
        isWxFriendSpecial = special;
    }

    public boolean isWxFriendSpecial() {
        return isWxFriendSpecial;
    }

    @Override
    public void onShareStatus(MessageReq request, int status, String msg) {
        notifyShareStatus(request, status, msg);
    }

    public void notifyShareStatus(MessageReq request, int status, String msg) {
        Share.getInstance().setSharedStatus(status);
    }
}
