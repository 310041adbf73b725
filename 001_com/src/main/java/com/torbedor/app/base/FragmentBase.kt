package com.torbedor.app.base

import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.presenter.FragmentPresenter

/**
 * Base of the fragments hosted by the short-drama ContainerActivity; the container only lets the
 * back key through when its fragment is one of these. It is a BaseFragment, so the store's
 * ChannelPagerAdapter can hold such a page (ContentTabFragment) among its channel pages.
 */
open class FragmentBase : BaseFragment<FragmentPresenter<*>>()
