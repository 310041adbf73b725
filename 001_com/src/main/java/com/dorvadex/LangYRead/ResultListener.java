package com.dorvadex.LangYRead;

import android.support.annotation.Nullable;

/**
 * Legacy listener.
 */
@Deprecated
public interface ResultListener {
  /**
   * The composition may be null, so implementations must check it.
   */
  void onResult(@Nullable AnimationComposition animationComposition);
}
