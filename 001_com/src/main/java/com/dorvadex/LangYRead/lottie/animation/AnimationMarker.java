package com.dorvadex.LangYRead.lottie.animation;

import android.support.annotation.RestrictTo;

/**
 * Marker interface.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface AnimationMarker
{
}
