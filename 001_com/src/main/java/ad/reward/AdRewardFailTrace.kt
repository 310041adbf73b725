/*
 * Trace event named ad_reward_fail, built on AbsTechTrace, that carries a tag and a message with
 * default values; Gson's SerializedName fixes their field names as tag and msg.
 */
package ad.reward

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

/**
 * 埋点：激励视频有奖励回调但没有领奖
 */
class AdRewardFailTrace(tag:String = "reward_ad", msg: String = "激励视频有奖励回调，但是没有领奖！") : AbsTechTrace("ad_reward_fail"){

    @SerializedName("tag")
    private val tag:String = tag
    
    @SerializedName("msg")
    private val msg:String = msg
    
    fun getMsg():String{
        return msg
    }
    
    fun getTag():String{
        return tag
    }

}
