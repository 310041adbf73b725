/*
 * Holds the new-gift popup's title and amount plus an extra title and amount, and exposes the
 * amounts as strings through MoneyFormatter.
 */
package com.torbedor.iReader.user.model

import com.torbedor.iReader.tools.MoneyFormatUtil

class NewGiftPopWindowInfo {
    var extra_pop_title:String? = null
    var extra_pop_amount:Float =0f
    var pop_title:String? = null
    var pop_amount:Float =0f
    var ad_num:Int? = null

    /**
     * Formats the sum of the base and extra amounts.
     */
    val amountStr: String
        get() = MoneyFormatUtil.MoneyFormatter.format(pop_amount + extra_pop_amount, 2, true)

    val popAmountStr: String
        get() = MoneyFormatUtil.MoneyFormatter.format(pop_amount, 2, true)

    val extraPopAmountStr: String
        get() = MoneyFormatUtil.MoneyFormatter.format(extra_pop_amount, 2, true)

}
