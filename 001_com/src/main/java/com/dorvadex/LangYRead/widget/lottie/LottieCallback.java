/*
 * Callback for a loaded LottieComposition, which may arrive as null.
 */
package com.dorvadex.LangYRead.widget.lottie;

import com.airbnb.lottie.LottieComposition;

import androidx.annotation.Nullable;

@Deprecated
public interface LottieCallback {
    /**
     * 结果回调
     *
     * @param result 可能为空
     */
    void onResult(@Nullable LottieComposition result);
}
