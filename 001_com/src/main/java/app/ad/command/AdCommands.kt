/*
 * Holds the Bundle keys, command names and parameter names that the ad code exchanges, plus a
 * mutable list of integer command codes; it has no behaviour of its own.
 */
package app.ad.command

object AdCommands {
    const val AD_POSITION_KEY = "adPos"//ad对应的key, the key the short-drama ad code writes
    const val MIDDLE_AD_HASH_CODE = "COMMAND_MIDDLE_AD_HASH_CODE"
    const val REWARD_VIDEO_COMMAND = "command_middle_reward_video"
    const val REWARD_VIDEO_CLOSE_COMMAND = "command_middle_reward_video_close"
    const val MIDDLE_AD_TYPE_REWARD = "COMMAND_MIDDLE_AD_TYPE_REWARD"
    const val FREE_ON_AD_COMMAND = "command_free_on_ad"
    const val CLOSE_AD_PARAM = "param_close_ad"

    /**
     * These are declared with val rather than const val, so Kotlin callers read them through
     * getters instead of inlining them.
     */
    val loadFromCacheOnlyComplete = "COMMAND_LOAD_FROM_CACHE_ONLY_COMPLETE"
    val middleAdInsertSucceed = "COMMAND_MIDDLE_AD_INSERT_SUCCEED"
    val needInsertMiddleAdNext = "COMMAND_NEED_INSERT_MIDDLE_AD_NEXT"
    val videoPlayer = "VIDEO_PLAYER"
    val playerFeed = "PLAYER_FEED"
    /**
     * RewardViewController stores the reward show and close command names under this Bundle key.
     */
    val transactCommand = "transact_command"

    /**
     * Callers can change both the list's contents and the reference itself.
     */
    var filteredCommandCodes = mutableListOf(
        -499980,
        -499971,
        -499899,
        -499897,
        -499898,
        -499896,
        -499895,
        -499894,
        -499893,
        -499799,
        -1414092869,
        -499981
    )

    //广告参数
    object AdParams {
        // The keys in AdParams name an ad slot's item, its place in the list, its container size
        // and the bottom banner's state.
        const val ITEM_ID = "item_id"
        const val ITEM_TYPE = "item_type"
        const val AD_START_IN_POSITION = "ad_start_in_position"
        const val ITEM_POSITION = "item_position"
        const val ITEM_COUNT = "item_count"
        const val PLAY_ID = "playId"
        const val CONTAINER_WIDTH = "container_width"
        const val CONTAINER_HEIGHT = "container_height"
        const val PARAM_CAN_PLAY = "param_can_play"
        const val PARAM_BOTTOM_BANNER_SHOW = "param_bottom_banner_show"
        const val PARAM_BOTTOM_BANNER_HEIGHT = "param_bottom_banner_height"
    }
}
