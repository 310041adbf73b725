/*
 * Hosts one ContentStoreTabView that is built once and reused when the view is recreated. It wires
 * that view to the activity-scoped ContentTabViewModel and to a ContentEventBlock that carries the
 * tab values from the arguments. onCreateView resets firstResume, so the first onResume after each
 * view creation does not forward to the child page. Later resumes, and every pause, are forwarded
 * to the ViewPager2 page currently shown. Every resume, including the first, records page entry
 * and sends an enter event.
 */
package com.torbedor.app.vod.scene.ui.guanyue.contentstore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.torbedor.app.base.FragmentBase
import com.torbedor.app.contentstore.view.contentview.ContentStoreTabView
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.tools.Util
import com.torbedor.sls.util.JsonParams
import com.torbedor.utils.extension.getDp
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * 书库 Tab 页面 Fragment：纯 View 容器，布局来自 ContentStoreTabView。
 * ContentTabViewModel 注册在 Activity 作用域。
 */
class ContentTabFragment : FragmentBase() {

    /**
     * Kept after onDestroyView, so a recreated view returns this same instance instead of
     * inflating a new one.
     */
    private var tabView: ContentStoreTabView? = null
    /**
     * Set true in every onCreateView and cleared at the end of each onResume.
     */
    private var firstResume: Boolean = true

    companion object {
        private const val KEY_NAV = "ARG_NAV_KEY"

        private const val KEY_BAR_TAB = "BAR_TAB"

        private const val KEY_TOP_TAB = "TOP_TAB"
        private const val KEY_TOP_TAB_ID = "TOP_TAB_ID"

        /**
         * All four values are stored as nullable strings; the getters below turn a missing value
         * into an empty string.
         */
        @JvmStatic
        fun newInstance(navKey: String?, topTab: String?, topTabId: String?, barTab: String?): ContentTabFragment {
            return ContentTabFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_NAV, navKey)

                    putString(KEY_TOP_TAB, topTab)
                    putString(KEY_TOP_TAB_ID, topTabId)
                    putString(KEY_BAR_TAB, barTab)
                }
            }
        }
    }

    /** 在 Activity 作用域共享，首次访问时设置当前导航 key */
    private val viewModel by lazy {
        // The lazy delegate sets currentKey once per fragment instance, on the shared
        // activity-scoped view model.
        ViewModelProvider(requireActivity())[ContentTabViewModel::class.java].apply {
            currentKey = navKey
        }
    }

    private val barTab: String get() = arguments?.getString(KEY_BAR_TAB) ?: ""

    /** 返回 ViewPager2 当前展示的子页面 */
    private val currentPage: Fragment?
        get() = requireActivity().supportFragmentManager.findFragmentByTag(
            "f${tabView?.viewPager?.currentItem}"
        )

    private val navKey: String get() = arguments?.getString(KEY_NAV) ?: ""
    private val topTab: String get() = arguments?.getString(KEY_TOP_TAB) ?: ""
    private val topTabId: String get() = arguments?.getString(KEY_TOP_TAB_ID) ?: ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The view is built only on the first call, so the padding, event block and bind run once
        // per fragment instance.
        if (tabView == null) {
            tabView = ContentStoreTabView(inflater.context).apply {
                tag = "bookLibraryItem"
                // Top padding is 104dp plus the status bar height.
                setPadding(0, 104.getDp().toInt() + Util.getStatusBarHeight(), 0, 0)
                setEventBlock { blockManager ->
                    blockManager.addBlock(ContentEventBlock(viewModel, barTab, topTab, topTabId))
                }
                // The same view model is passed for two separate parameters, and bind uses the
                // activity's fragment manager and lifecycle.
                bind(
                    requireActivity(),
                    requireActivity().supportFragmentManager,
                    requireActivity().lifecycle,
                    viewModel,
                    viewModel,
                )
            }
        }
        firstResume = true
        // Non-null here because it was either just assigned or kept from an earlier call.
        return tabView!!
    }

    /** 转发 onPause 到当前可见子页面 */
    override fun onPause() {
        super.onPause()
        // The page is looked up by the tag "f" plus the current item index in the activity's
        // fragment manager; if no page or view exists, nothing is forwarded.
        currentPage?.onPause()
    }

    /** 转发 onResume 到当前子页面 */
    override fun onResume() {
        super.onResume()
        SensorsDataHelper.enterPage("duanju", "短剧页")
        // 首次 resume 不转发
        if (!firstResume) {
            currentPage?.onResume()
        }
        firstResume = false
        // Unlike the item payload, this event always includes bar_tab.
        SensorsDataHelper.trackWithPageCheck("enter_duanju_page", JSONObject().apply {
            JsonParams.put(this, "position", "duanju")
            JsonParams.put(this, "top_tab", topTab)
            JsonParams.put(this, "top_tab_id", topTabId)
            JsonParams.put(this, "bar_tab", barTab)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
