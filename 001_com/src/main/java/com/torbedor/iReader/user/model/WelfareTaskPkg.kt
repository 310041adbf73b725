/*
 * Parses a welfare task response with fastjson and derives the new-user gift banner from its task
 * list. parse fills the status, user type, withdraw count and task list. calculate then looks for
 * the type-1000 task. While that task is undone, calculate stores on it a display amount summed
 * from every undone task and returns it.
 */
package com.torbedor.iReader.user.model

import com.alibaba.fastjson.JSON
import com.torbedor.iReader.tools.LOG
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.min

/**
 * 福利任务状态
 */
class WelfareTaskPkg {

    /**
     * 1 查询成功
     */
    var interface_status: Int? = null

    /**
     * new:新用户
     */
    var user_type: String? = null

    var today_withdraw_uv: Long? = null

    /**
     * 续期天数
     */
    var renew_day: Int? = null

    /**
     * 具体任务列表
     */
    var task_info: MutableList<WelfareTaskInfoBean>? = null

    companion object {
        /**
         * Keys missing from the JSON leave their fields null, and renew_day is not read here.
         */
        fun parse(json: String): WelfareTaskPkg {
            val pkg = WelfareTaskPkg()
            val obj = JSON.parseObject(json)

            pkg.interface_status = obj.getInteger("interface_status")
            pkg.user_type = obj.getString("user_type")
            pkg.today_withdraw_uv = obj.getLong("today_withdraw_uv")

            val arrays = JSON.parseArray(obj.getJSONArray("task_info")?.toString(), WelfareTaskInfoBean::class.java)
            // task_info stays null when no array is parsed, and calculate treats that the same as
            // an empty list.
            if (arrays != null) {
                pkg.task_info = ArrayList()
                pkg.task_info?.addAll(arrays)
            }

            return pkg
        }

    }

    private fun log(str: String) {
        LOG.W("WelfareTaskPkg", str)
    }

    /**
     * 处理新人提现状态
     * 1、查找任务中的新人任务
     * 2、若新人任务未完成，则汇总未完成任务的现金与金币（金币按 33000 折算），上限 100，保留两位小数后作为展示金额
     * 3、否则返回 null
     */
    fun calculate(): WelfareTaskInfoBean? {

        if (task_info.isNullOrEmpty()) {
            LOG.W("WelfareTaskPkg", "任务列表为空")
            return null
        }

        with(task_info) {
            var greeting = 0.0
            var greeting2 = 0.0
            var newGiftBannerInfo: WelfareTaskInfoBean? = null
            var newGiftTaskBean: WelfareTaskInfoBean?

            this?.forEach {
                // If several tasks have type 1000, the last one is kept here, while newUserTask
                // returns the first.
                if (it.task_type == 1000) {
                    it.todayWithdrawUv = today_withdraw_uv
                    newGiftTaskBean = it
                    newGiftBannerInfo = newGiftTaskBean
                }
                // Every undone task adds to the totals, the new-user task included.
                if (it.isUnDone()) {
                    it.setRewardMount()
                    greeting += it.getRewardMountCrash()
                    greeting2 += it.getRewardMountGold()
                }
            }

            if (newGiftBannerInfo != null && newGiftBannerInfo!!.isUnDone()) {

                // Gold converts at 33000 per unit of cash and the total is capped at 100; for
                // example, 1.5 cash plus 66000 gold gives 1.5 + 2 = 3.5.
                var sum: Double = min(greeting + greeting2 / 33000, 100.0)
                log("【校验】 计算后 金额 $sum")
                // BigDecimal(double) keeps the exact binary value of sum before it is rounded
                // HALF_UP to two decimals, so 3.5 becomes 3.50.
                var sum2 = BigDecimal(sum).setScale(2, RoundingMode.HALF_UP)
                log("【校验】保留两位小数 后 $sum2")
                // Trailing zeros are dropped without exponent notation: 3.50 becomes "3.5", and a
                // capped 100.00 becomes "100" rather than "1E+2".
                var finalAmount: String = sum2.stripTrailingZeros().toPlainString()

                log("【校验】 计算后 去掉0后的数值 $finalAmount")
                log("【校验】 new_greeting_gift  不为null")

                newGiftBannerInfo!!.showAmount = finalAmount

                return newGiftBannerInfo
            } else {
                if (newGiftBannerInfo == null) {
                    log("【校验】 是新人 , 没有有效的新人任务")

                } else {
                    log("【校验】 是新人 , 但是新人任务状态为 DONE")
                }
                return null
            }
        }
    }

    fun isInterfaceValid(): Boolean {
        // A null status counts as invalid; only status 1 is valid.
        return interface_status != null && interface_status == 1
    }

    fun isNewUser(): Boolean {
        return "new" == user_type
    }

    fun newUserTask(): WelfareTaskInfoBean? {
        return task_info?.find { it.task_type == 1000 }
    }
}
