package com.torbedor.app.base

import androidx.fragment.app.Fragment

/**
 * Base of the fragments hosted by the short-drama ContainerActivity; the container only lets the
 * back key through when its fragment is one of these.
 */
open class FragmentBase : Fragment()
