package cn.jy.ad.code;

import java.util.List;

/** Answer of an ad request ({@link ApiCallTask}), delivered on the main thread. */
public interface ApiListener {
    void onSuccess(List<AdItem2> ads);

    /**
     * Gets an error code and its message, such as those of ApiError.
     */
    void onError(int code, String message);
}
