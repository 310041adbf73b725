/*
 * Keeps a cached on/off flag for showing the VIP entrance and refreshes it from the server.
 * requestPrivilegeConfig skips the call when the network is unavailable; otherwise it builds a
 * signed GET URL carrying the user name and sends it through an HttpChannel whose listener routes
 * every event to onPrivilegeConfigEvent. That handler parses the response and, only when code is 0
 * and body is an object, writes is_show_vip_entrance into SPHelperTemp under the shared key.
 * isPrivilegeSwitchOpen and isOpened read that same key and return false until a successful
 * response has been stored.
 */
package app.privilege

import app.push.UrlBuilder
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.account.BaseAccountHandler
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.NetUtil2
import com.torbedor.net.AbsHttpChannel
import com.torbedor.net.HttpChannel
import org.json.JSONObject

class PrivilegeSwitch {

    companion object {
        private const val privilegeSwitchKey = "sp_key_privilege_switch_config"
        val PRIVILEGE_SWITCH_KEY: String
            get() = privilegeSwitchKey
        @JvmStatic
        val isPrivilegeSwitchOpen: Boolean
            get() {
                return SPHelperTemp.getInstance().getBoolean(PRIVILEGE_SWITCH_KEY, false)
            }

        @JvmStatic
        fun isOpened(): Boolean = isPrivilegeSwitchOpen

        @JvmStatic
        fun requestPrivilegeConfig() {
            // With no network nothing is sent, so the cached flag keeps its previous value.
            if (NetUtil2.isNetworkInvalid()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("特权开关", "更新特权配置：" + "当前网络不可用，不发起请求")
                }
            } else {
                val channel = HttpChannel()
                channel.setOnHttpEventListener { eventChannel, eventCode, param ->
                    onPrivilegeConfigEvent(eventChannel, eventCode, param)
                }
                val params: MutableMap<String, String> = LinkedHashMap()
                val userName = PluginRely.getUserName()
                params["usr"] = userName
                var url = PluginRely.appendURLParam(URL.URL_PRIVILEGE_SWITCH_CONFIG)
                // Signing happens before params are turned into the query string, so the query
                // built on the next line reflects params as they stand after signing.
                BaseAccountHandler.signWithUrl(url, params)
                url += "&" + UrlBuilder.buildQuery(params, "usr")
                if (PluginRely.isDebuggable()) {
                    LOG.D("特权开关", "更新特权配置：" + "发起请求-->" + url)
                }
                channel.getUrlString(url)
            }
        }

        private fun onPrivilegeConfigEvent(channel: AbsHttpChannel?, eventCode: Int, param: Any?) {
            // Only event codes 0 and 5 are handled; any other code falls through and is ignored.
            when (eventCode) {
                // 请求出错
                0 -> {
                  if (PluginRely.isDebuggable()) {
                      LOG.D("特权开关", "更新特权配置：" + "HTTP_EVENT_ON_ERROR")
                  }
                }
                // 请求完成
                5 -> {
                    try {
                        val jsonObject = JSONObject(param.toString())
                        if (PluginRely.isDebuggable()) {
                            LOG.D("特权开关", "更新特权配置：" + jsonObject)
                        }
                        // A missing code reads as -1 and, like any nonzero code, returns without
                        // changing the cached flag.
                        val code = jsonObject.optInt("code", -1)
                        if (code != 0) {
                            return
                        }
                        if (jsonObject.has("body")) {
                            val body = jsonObject.optJSONObject("body")
                            if (null != body) {
                                // optBoolean yields false when the field is missing, so such a
                                // body both sends the tracking event and stores false, closing the
                                // switch.
                                val isShowVipEntrance = body.optBoolean("is_show_vip_entrance")
                                if (!isShowVipEntrance) {
                                    // 统计不显示vip入口
                                    val clickData = JSONObject()
                                    // vip 入口不显示
                                    clickData.put("is_vipresult", "N")
                                    SensorsDataHelper.trackWithPageCheck(
                                        "task_vipresult", clickData)
                                }
                                // 缓存是否展示vip入口特权开关
                                SPHelperTemp.getInstance().setBoolean(
                                    PRIVILEGE_SWITCH_KEY, isShowVipEntrance)
                            }
                        }
                    } catch (e: Exception) {
                        // Unparseable text, including a null param whose toString gives "null",
                        // ends here without touching the cache.
                        return
                    }

                }
            }
        }
    }
}
