/*
 * A deprecated callback that receives a loaded Lottie composition, which may be null.
 */
package com.dorvadex.LangYRead;

import com.airbnb.lottie.LottieComposition;

import androidx.annotation.Nullable;

/**
 * Legacy listener.
 */
@Deprecated
public interface ResultListener {
  void onResult(@Nullable LottieComposition animationComposition);
}
