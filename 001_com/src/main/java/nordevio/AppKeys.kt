/*
 * Groups shared constants used elsewhere: string keys for router page names and the jump source,
 * two integer protection codes, and string flag keys for the crash protection features. The
 * companion object holds them as compile-time constants, so they can be read without creating an
 * instance.
 */
package nordevio

/**
 * 各种业务需要保存的key-value
 */
class AppKeys {
    companion object {
        // 路由跳转的页面名称
        const val routerPageName: String = "ROUTER_PAGE_NAME"
        // 主页面
        const val mainActivity: String = "MAIN_ACTIVITY"
        // 系统设置页
        const val systemSettingPageActivity: String = "SYSTEM_SETTING_PAGE_ACTIVITY"
        // 跳转来源
        const val jumpFrom: String = "JUMP_FROM"

        /**
         * The two codes differ by one, with the second directly following the first.
         */
        const val protectCodeFirst: Int = 1118465
        const val protectCodeSecond: Int = 1118466

        // 是否开启崩溃保护key
        const val nordeVioOpenKey: String =  "open_crash_protect"
        // 出现未捕获异常并启动looper的标记key
        const val uncaughtStartLooperKey: String = "has_uncaught_exception_start_looper"
        // 异常被拦截且未启动looper的标记key
        const val bandageNoLooperKey: String = "on_bandage_exception_no_start_looper"
        // 可能是黑名单异常且已崩溃的标记key
        const val maybeBlackCrashedKey: String = "on_maybe_black_exception_had_crashed"
        // hook Handler异常保护的标记key
        const val protectHookHandlerKey: String = "protect_hook_handler_exception"
    }
}
