package com.dorvadex.LangYRead.lottie.animation;

import androidx.annotation.RestrictTo;

/**
 * Marker interface.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface AnimationMarker
{
}
