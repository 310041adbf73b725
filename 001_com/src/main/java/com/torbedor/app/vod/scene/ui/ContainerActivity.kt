/*
 * Hosts a single fragment chosen by intent extras. The companion's launch and launchByRoute build
 * the intent. onCreate then either reattaches the fragment already registered under the fixed tag,
 * or builds one from the class extra, falling back to the route path extra, and gives it the args
 * bundle extra as its arguments. launch sends only classes whose name contains ContentTabFragment
 * here; every other class goes to IxdaTraActivity with the short play fields copied into a fresh
 * bundle.
 */
package com.torbedor.app.vod.scene.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.vellelor.iReaderFree.R
import com.torbedor.app.base.FragmentBase
import com.torbedor.app.vod.scene.ui.guanyue.IxdaTraActivity
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.router.api.Router

/**
 * 说明：通用容器类，用来承载不同的 fragment
 */
class ContainerActivity : ActivityBase() {

    /**
     * Maps layout ids to views already found, so repeated lookups skip findViewById; entries stay
     * until clearViewCache is called.
     */
    private val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(resId: Int): View? {
        return if (viewCache.containsKey(resId)) {
            viewCache[resId]
        } else {
            // A missing view returns null and is not cached, so a later call searches the layout
            // again.
            val view = findViewById<View>(resId) ?: return null
            viewCache[resId] = view
            viewCache[resId]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zyvod_activity_container)

        val fm = supportFragmentManager
        // After recreation the fragment manager may already hold the fragment under this tag, so
        // reattaching it avoids adding a second copy.
        var target = fm.findFragmentByTag(fragmentTag)
        if (target == null) {
            target = createFragment()
            if (target == null) {
                // With neither a usable class extra nor a non-blank route path there is nothing to
                // show, so the activity closes.
                finish()
                return
            }

            target.arguments = intent.getBundleExtra(EXTRA_FRAGMENT_ARGS)
            fm.beginTransaction()
                .add(R.id.container, target, fragmentTag)
                .commit()
        } else {
            fm.beginTransaction().attach(target).commit()
        }
    }

    override fun isSupportTranslucentBar(): Boolean {
        return false
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        val target = fm.findFragmentByTag(fragmentTag)
        // Back is swallowed unless the tagged fragment is a FragmentBase, which includes the case
        // where no fragment is found.
        if (target !is FragmentBase) {
            return
        }
        super.onBackPressed()
    }

    private val fragmentTag: String
        get() = "fragment"

    private fun createFragment(): Fragment? {
        var fragment: Fragment? = null
        // The class extra wins; the route path is read only when that extra is absent or is not a
        // Class.
        val clazz = intent.getSerializableExtra(EXTRA_FRAGMENT_CLASS) as? Class<*>
        if (clazz != null) {
            // Reflection needs an accessible no-argument constructor and throws otherwise; a class
            // that is not a Fragment fails the cast.
            fragment = clazz.newInstance() as Fragment
        } else {
            val routePath = intent.getStringExtra(EXTRA_FRAGMENT_ROUTE_PATH)
            if (routePath != null && !routePath.isBlank()) {
                fragment = Router.getInstance().getFragment(routePath)
            }
        }
        return fragment
    }

    companion object : FragmentLauncher {

        const val EXTRA_FRAGMENT_CLASS = "extra_fragment_class"
        const val EXTRA_FRAGMENT_ROUTE_PATH = "extra_fragment_route_path"
        const val EXTRA_FRAGMENT_ARGS = "extra_fragment_args"

        override fun <T : Fragment> launch(context: Context, clazz: Class<T>, args: Bundle?) {
            // Only ContentTabFragment is hosted here; anything else opens the short play page
            if (clazz.name.contains("ContentTabFragment")) {
                val intent = Intent(context, ContainerActivity::class.java)
                intent.putExtra(EXTRA_FRAGMENT_CLASS, clazz)
                intent.putExtra(EXTRA_FRAGMENT_ARGS, args)
                context.startActivity(intent)
            } else {
                val intent = Intent(context, IxdaTraActivity::class.java)
                val bundle = Bundle()
                // Null args or a missing key both forward 0 as the play id.
                bundle.putInt("short_play_id", args?.getInt("short_play_id") ?: 0)
                bundle.putString("from", args?.getString("from"))
                bundle.putString("short_play_data", args?.getString("short_play_data"))
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
        }

        /**
         * The route path and args travel as extras, and ContainerActivity resolves the route to
         * the fragment it hosts.
         */
        override fun launchByRoute(context: Context, routePath: String, args: Bundle?) {
            val intent = Intent(context, ContainerActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_ROUTE_PATH, routePath)
            intent.putExtra(EXTRA_FRAGMENT_ARGS, args)
            context.startActivity(intent)
        }

    }
}
