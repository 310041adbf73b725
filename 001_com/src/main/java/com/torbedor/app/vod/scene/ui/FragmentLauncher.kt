package com.torbedor.app.vod.scene.ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

/** Opens a fragment page of the short-drama module, by class or by route path (ContainerActivity). */
interface FragmentLauncher {
    fun <T : Fragment> launch(context: Context, clazz: Class<T>, args: Bundle?)

    /**
     * Like launch, but the page is picked by route path; args may be null.
     */
    fun launchByRoute(context: Context, routePath: String, args: Bundle?)
}
