/*
 * Receives the outcome of the PackageLoader request that RetentionDialog.getWelfareAmount starts
 * and turns it into an amount string for the caller's callback. Each error callback, and each
 * branch of onDataLoaded, ends in showWelfareAmount, so the caller always gets a value even when
 * the request fails. A parsed result is kept in the welfare field, and showWelfareAmount reads it
 * from there. When no usable result exists, a chain of fallbacks fills in the amount.
 */
package com.torbedor.iReader.account.Login.ui

import com.torbedor.iReader.app.appScope
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.user.PackageLoader
import com.torbedor.iReader.user.UserManager
import com.torbedor.iReader.user.model.WelfareTaskInfoBean
import com.torbedor.iReader.user.model.WelfareTaskPkg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RetentionWelfareCallback(
    private val dialog: RetentionDialog,
    private val callBack: ((amount: String) -> Unit)?
) : PackageLoader.PackageLoadCallback {

    /**
     * Set only when the data is non-null, declares itself valid and belongs to a new user;
     * otherwise it stays null and the fallbacks are used.
     */
    private var welfare : WelfareTaskInfoBean? = null

    override fun onNetError(loadTime: Long, loadElapsedTime: Long, requestId: String?) {
        LOG.E(
            dialog.logTag,
            "netError(loadTime(" +
                    loadTime +
                    "), loadElapsedTime(" +
                    loadElapsedTime +
                    "), requestId(" +
                    requestId +
                    "))")
        showWelfareAmount()
    }

    /**
     * The checks run in order (null data, then interface validity, then new-user status), and the
     * first one that fails ends with the fallback amount.
     */
    override fun onDataLoaded(data: String?, loadTime: Long, loadElapsedTime: Long, requestId: String?) {
        if (PluginRely.isDebuggable()) {
            // 仅在 Debug 版本下展示此日志
            LOG.E(
                dialog.logTag,
                "挽留弹窗拉新人红包数据:$data"
            )
        }
        if (data == null) {
            LOG.D(dialog.logTag,"网络请求得到了无效数据")
            showWelfareAmount()
            return
        }

        val pkg = WelfareTaskPkg.parse(data)
        if (!pkg.isInterfaceValid()) {
            LOG.D(dialog.logTag, "网络请求得到有效数据 , 但是数据自身声明自己无效")
            showWelfareAmount()
            return
        }

        if (!pkg.isNewUser()) {
            LOG.D(dialog.logTag, "网络请求得到有效数据 , 但是当前用户非新人")
            showWelfareAmount()
            return
        }

        welfare = pkg.calculate()
        showWelfareAmount()
        return
    }

    /**
     * Left empty because the amount is already delivered from the outcome callbacks.
     */
    override fun onLoadFinished(loadTime: Long, loadElapsedTime: Long, requestId: String?) {
    }

    override fun onFailure(msg: String?, loadTime: Long, loadElapsedTime: Long, requestId: String?) {
        LOG.E(
            dialog.logTag,
            "msg($msg), loadTime($loadTime), loadElapsedTime($loadElapsedTime), requestId($requestId)"
        )
        showWelfareAmount()
    }

    override fun onServerError(
        code: Int,
        msg: String?,
        loadTime: Long,
        loadElapsedTime: Long,
        requestId: String?
    ) {
        LOG.E(
            dialog.logTag,
            "code($code), msg($msg), loadTime($loadTime), loadElapsedTime($loadElapsedTime), requestId($requestId)"
        )
        showWelfareAmount()
    }

    /**
     * Example: if welfare is null or getStrRedPackAmount returns "", the default bean's showAmount
     * is used; if that is null or empty too, the literal is used and an error is logged.
     */
    private fun showWelfareAmount() {
        LOG.I(dialog.logTag, "Thread.currentThread().name=${Thread.currentThread().name}")
        // 默认值 4.3 写死到代码里, 计算结果与默认配置都为空时使用
        val retentionDone = UserManager.getInstance().getUserInfo().retentionDone
        val displayAmount = welfare?.getStrRedPackAmount(retentionDone)
            ?.takeIf { it.isNotEmpty() } //如果红包金额是空, 则获取防止默认值
            ?: WelfareTaskInfoBean().welfareDef().showAmount?.takeIf { it.isNotEmpty() }
            ?: "4.3".also {
                LOG.E(dialog.logTag, "预计不展示此日志 : 得到了有效数据 , 但是经过计算 showAmount 是空字符串")
            }

        // Posting to Main means the callback can update views whatever thread the loader called
        // back on.
        appScope.launch(Dispatchers.Main) {
            callBack?.invoke(displayAmount)
        }
    }

}
