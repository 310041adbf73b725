/*
 * Gathers the SDK's shared string values in one abstract class with no methods, read as
 * AdConstants.NAME. They come in three kinds, told apart by their text: stage status names
 * starting with status_md_, show_md_ or click_md_; result codes held as decimal digit strings; and
 * field-key names, many starting with ubixm_, with Chinese failure messages set between the
 * groups. All but the BINARY_CODE_* fields are static final literals, so the compiler copies their
 * text into each caller and a changed value reaches only recompiled callers. Some messages share
 * identical text under two names, such as AD_SLOT_EMPTY_MSG and AD_SLOT_EMPTY_MSG_ALT.
 */
package com.dorbetor.store;

/**
 * SDK 常量类。
 *
 * <p>本类用于集中管理 SDK 内部的状态值、状态码、扩展字段名与文案等常量。</p>
 *
 * <p>常量分组概览：</p>
 * <ul>
 *   <li>MD status：埋点上报状态，如 request / launch / load / show / click</li>
 *   <li>扩展字段 key：广告平台、竞价、缓存、渲染等字段名</li>
 *   <li>内部状态码与错误文案：初始化、广告源匹配、竞价、token、渲染等阶段结果</li>
 * </ul>
 */
public abstract class AdConstants {


    /** MD status：开始初始化。*/
    public static final String LAUNCH_START_STATUS = "status_md_launch_start";
    /** MD status：本地初始化成功。*/
    public static final String LAUNCH_LOCAL_SUCC_STATUS = "status_md_launch_local_succ";
    /** MD status：本地初始化失败。*/
    public static final String LAUNCH_LOCAL_FAIL_STATUS = "status_md_launch_local_fail";
    /** MD status：网络初始化失败。*/
    public static final String LAUNCH_NET_FAIL_STATUS = "status_md_launch_net_fail";
    /**
     * Codes declared after the launch statuses are kept as digit strings rather than ints, so a
     * caller holding an int must convert first: Integer.parseInt(CODE_100402) gives 100402, while
     * "100402".equals(Integer.valueOf(100402)) is false because a String never equals an Integer.
     */
    public static final String CODE_100000 = "100000";
    public static final String CODE_100200 = "100200";
    public static final String CODE_100300 = "100300";
    public static final String CODE_100401 = "100401";
    public static final String CODE_100402 = "100402";
    public static final String CODE_100501 = "100501";
    public static final String CODE_100502 = "100502";
    /** MD status：初始化异常文案。*/
    public static final String SDK_INIT_EXCEPTION_MSG = "初始化异常";
    /** MD status：开始请求广告。*/
    public static final String REQUEST_START_STATUS = "status_md_request_start";
    /** MD status：请求成功。*/
    public static final String REQUEST_SUCC_STATUS = "status_md_request_succ";
    /** MD status：请求失败。*/
    public static final String REQUEST_FAIL_STATUS = "status_md_request_fail";
    /** MD status：请求 attr 失败。*/
    public static final String REQUEST_ATTR_FAIL_STATUS = "status_md_request_attr_fail";
    /**
     * These codes are declared after the request statuses and are matched as text, so "200300"
     * does not equal "0200300" or "200300 " even though they parse to the same number.
     */
    public static final String CODE_200000 = "200000";
    public static final String CODE_200300 = "200300";
    public static final String CODE_200301 = "200301";
    public static final String CODE_200302 = "200302";
    public static final String CODE_200303 = "200303";
    /**
     * This is the only code in the class with a leading minus sign: Integer.parseInt gives
     * -200304, and a text comparison must include the '-', since "200304" does not equal it.
     */
    public static final String CODE_MINUS_200304 = "-200304";
    public static final String CODE_200305 = "200305";
    /** MD status：需要检查传入参数文案。*/
    public static final String NEED_CHECK_PARAMS_MSG = "需要检查传入参数！";

    /** MD status：重复加载文案。*/
    public static final String DUPLICATE_LOAD_MSG = "重复加载";
    /** MD status：聚合 SDK 未初始化文案。*/
    public static final String SDK_NOT_INIT_MSG = "聚合SDK未初始化";
    /** MD status：SDK 开关关闭文案。*/
    public static final String SDK_SWITCH_OFF_MSG = "SDK开关关闭";
    /** MD status：广告位不应为空文案。*/
    public static final String AD_SLOT_EMPTY_MSG = "广告位不应为空";
    /** MD status：请求配置成功。*/
    public static final String REQUEST_CONFIG_SUCC_STATUS = "status_md_request_config_succ";
    /** MD status：请求广告配置失败。*/
    public static final String REQUEST_CONFIG_FAIL_STATUS = "status_md_request_config_fail";
    /**
     * These codes are declared after the config-request statuses; the 3004xx run goes 300400,
     * 300401, 300402, then 300404 to 300412, so no constant here holds 300403.
     */
    public static final String CODE_300200 = "300200";
    public static final String CODE_300400 = "300400";
    public static final String CODE_300401 = "300401";
    public static final String CODE_300402 = "300402";
    public static final String CODE_300404 = "300404";
    public static final String CODE_300405 = "300405";
    public static final String CODE_300406 = "300406";
    public static final String CODE_300407 = "300407";
    public static final String CODE_300408 = "300408";
    public static final String CODE_300409 = "300409";
    public static final String CODE_300410 = "300410";
    public static final String CODE_300411 = "300411";
    public static final String CODE_300412 = "300412";
    /** MD status：渲染方式不存在文案。*/
    public static final String RENDER_METHOD_NOT_EXIST_MSG = "渲染方式不存在";
    /** MD status：无 serverBidding 可用配置文案。*/
    public static final String NO_SERVER_BIDDING_MSG = "无serverBidding可用配置";
    /** MD status：SDK 接入类型不一致文案。*/
    public static final String SDK_ACCESS_TYPE_MISMATCH_MSG = "sdk接入类型不一致";
    /** MD status：预请求失败。*/
    public static final String PREREDIRECT_FAIL_STATUS = "status_md_preredirect_fail";
    /** MD status：获取 bidtoken 成功。*/
    public static final String BIDTOKEN_SUCC_STATUS = "status_md_bidtoken_succ";
    /** MD status：bidtoken 获取失败。*/
    public static final String BIDTOKEN_FAIL_STATUS = "status_md_bidtoken_fail";
    /** MD status：广告请求成功。*/
    public static final String ADS_LOAD_SUCC_STATUS = "status_md_ads_load_succ";
    /** MD status：广告请求失败。*/
    public static final String ADS_LOAD_FAIL_STATUS = "status_md_ads_load_fail";
    /** MD status：广告源返回 token 成功。*/
    public static final String ADS_TOKEN_SUCC_STATUS = "status_md_ads_token_succ";
    /** MD status：广告源返回 token 失败。*/
    public static final String ADS_TOKEN_FAIL_STATUS = "status_md_ads_token_fail";
    /**
     * These three carry the status_md_ prefix like the launch, request, token and render statuses,
     * so grouping by prefix puts them with those rather than with the show_md_ and click_md_
     * statuses further down.
     */
    public static final String ADS_MATERIAL_SUCC_STATUS = "status_md_ads_material_succ";
    public static final String ADS_INVALID_STATUS = "status_md_ads_invalid";
    /**
     * The text status_md_ads_bidfloor_succ differs from BIDFLOOR_CPM_KEY's ubixm_ad_bidfloor_cpm;
     * one is a status value, the other a field name, and neither matches the other.
     */
    public static final String ADS_BIDFLOOR_SUCC_STATUS = "status_md_ads_bidfloor_succ";
    /** MD status：无填充文案。*/
    public static final String AD_NO_FILL_MSG = "广告无填充";
    /** MD status：请求与返回的广告类型不一致文案。*/
    public static final String AD_TYPE_MISMATCH_MSG = "请求广告类型和返回的类型不一致";
    /** MD status：未接入该广告源文案。*/
    public static final String NO_AD_SOURCE_MSG = "没有接入该广告源";
    /** MD status：未接入 Adapter 文案。*/
    public static final String NO_ADAPTER_MSG = "没有接入Adapter";
    /** MD status：没有可用策略文案。*/
    public static final String NO_STRATEGY_MSG = "没有可用策略";
    /** MD status：无法找到对应 adapter 文案。*/
    public static final String NO_ADAPTER_FOUND_MSG = "无法找到对应的adapter";
    /** MD status：SDK 开关关闭文案。*/
    public static final String SDK_SWITCH_CLOSED_MSG = "SDK开关关闭";
    /** MD status：广告渲染成功。*/
    public static final String ADS_RENDER_SUCC_STATUS = "status_md_ads_render_succ";
    /** MD status：广告渲染失败。*/
    public static final String ADS_RENDER_FAIL_STATUS = "status_md_ads_render_fail";
    /** MD status：渲染方式不匹配文案。*/
    public static final String RENDER_METHOD_MISMATCH_MSG = "渲染方式不匹配";
    /** MD status：非 server-bidding 广告位文案。*/
    public static final String NON_SERVER_BIDDING_SLOT_MSG = "非server-bidding广告位";
    /** MD status：广告 ID 或 appid 为空文案。*/
    public static final String AD_ID_OR_APPID_EMPTY_MSG = "广告位ID或者appid为空";
    /**
     * Five consecutive codes, 400301 to 400305, are declared after the server-bidding and empty-ID
     * messages; nothing in this class pairs each one with a particular message.
     */
    public static final String CODE_400301 = "400301";
    public static final String CODE_400302 = "400302";
    public static final String CODE_400303 = "400303";
    public static final String CODE_400304 = "400304";
    public static final String CODE_400305 = "400305";
    /** MD status：策略解析异常文案。*/
    public static final String STRATEGY_PARSE_EXCEPTION_MSG = "策略解析异常";
    /** MD status：广告源已过期文案。*/
    public static final String AD_SOURCE_EXPIRED_MSG = "广告源已过期";
    /*
     MD status：开始预请求
     * */
    public static final String REDIRECT_START_STATUS = "status_md_redirect_start";
    /*
     MD status：预请求成功
     * */
    public static final String REDIRECT_SUCC_STATUS = "status_md_redirect_succ";
    /*
     MD status：预请求失败
     * */
    public static final String REDIRECT_FAIL_STATUS = "status_md_redirect_fail";
    /**
     * All five redirect statuses share the status_md_redirect_ prefix, whereas
     * PREREDIRECT_FAIL_STATUS reads status_md_preredirect_fail, so a filter on either prefix
     * leaves out the other.
     */
    public static final String REDIRECT_LOAD_SUCC_STATUS = "status_md_redirect_load_succ";
    public static final String REDIRECT_LOAD_FAIL_STATUS = "status_md_redirect_load_fail";


    /*
     MD status：开始展示广告
     * */
    public static final String SHOW_AD_START_STATUS = "show_md_ad_start";
    /*
     MD status：广告展示有效
     * */
    public static final String SHOW_AD_VALID_STATUS = "show_md_ad_valid";
    /*
     MD status：上报广告曝光事件
     * */
    public static final String SHOW_AD_STATUS = "show_md_ad";
    /*
     MD status：曝光失败
     * */
    public static final String SHOW_AD_FAIL_STATUS = "show_md_ad_fail";
    /*
     MD status：上报重复曝光
     * */
    public static final String SHOW_AD_REPEAT_STATUS = "show_md_ad_repeat";
    /*
     MD status：广告点击
     * */
    public static final String CLICK_AD_CLICK_STATUS = "click_md_ad_click";
    /*
     MD status：上报重复点击
     * */
    public static final String CLICK_AD_REPEAT_STATUS = "click_md_ad_repeat";
    /*
     MD status:上报点击不喜欢
     * */
    public static final String CLICK_AD_DISLIKE_STATUS = "click_md_ad_dislike";
    /*
     MD status:开始上报视频播放
     * */
    public static final String SHOW_AD_VIDEO_START_STATUS = "show_md_ad_video_start";
    /*
     MD status:视频播放成功
     * */
    public static final String SHOW_AD_VIDEO_SUCC_STATUS = "show_md_ad_video_succ";
    /*
     MD status:视频播放失败
     * */
    public static final String SHOW_AD_VIDEO_FAIL_STATUS = "show_md_ad_video_fail";
    /*
     MD status:奖励成功
     * */
    public static final String SHOW_AD_REWARD_SUCC_STATUS = "show_md_ad_reward_succ";
    /** MD status：全局超时文案。*/
    public static final String GLOBAL_TIMEOUT_MSG = "全局超时";
    /** MD status：load回调处理中发生异常。*/
    public static final String LOAD_CALLBACK_EXCEPTION_MSG = "load回调处理逻辑中出现异常";
    /** MD status：获取token失败文案。*/
    public static final String TOKEN_FETCH_FAIL_MSG = "token获取失败";
    /** MD status：广告位为空。*/
    public static final String AD_SLOT_EMPTY_MSG_ALT = "广告位不应为空";
    /** MD status：聚合 SDK 未初始化文案。*/
    public static final String SDK_NOT_INIT_MSG_ALT = "聚合SDK未初始化";
    /** MD status：SDK 接入类型不一致文案。*/
    public static final String SDK_ACCESS_TYPE_MISMATCH_MSG_ALT = "sdk接入类型不一致";
    /** MD status：token 解析失败文案。*/
    public static final String TOKEN_PARSE_FAIL_MSG = "token解析失败";
    /** MD status：解析状态码错误文案。*/
    public static final String PARSE_STATUS_CODE_ERROR_MSG = "解析状态码错误";
    /** MD status：adm中广告源个数为0。*/
    public static final String ADM_SOURCE_COUNT_ZERO_MSG = "adm中广告源个数为0";
    /** MD status：adm 中无竞胜广告源文案。*/
    public static final String ADM_NO_WINNING_SOURCE_MSG = "adm中的无竞胜广告源";
    /** MD status：request id 不一致文案。*/
    public static final String REQUEST_ID_MISMATCH_MSG = "request id 不一致";
    /** MD status：adm 解析成功文案。*/
    public static final String ADM_PARSE_SUCC_MSG = "adm解析成功";
    /** MD status：广告源返回 token 失败文案。*/
    public static final String AD_SOURCE_TOKEN_FAIL_MSG = "广告源返回token失败";
    /** MD status：广告源初始化失败文案。*/
    public static final String AD_SOURCE_INIT_FAIL_MSG = "广告源初始化失败";
    /** MD status：pub token 成功。*/
    public static final String PUB_TOKEN_SUCC_STATUS = "status_md_pub_token_succ";
    /** MD status：pub token 失败。*/
    public static final String PUB_TOKEN_FAIL_STATUS = "status_md_pub_token_fail";
    /** MD status：pub token 开始。*/
    public static final String PUB_TOKEN_START_STATUS = "status_md_pub_token_start";
    /** MD status：广告源没有实现 get token 方法文案。*/
    public static final String AD_SOURCE_NO_GET_TOKEN_MSG = "广告源没有实现get token方法";
    /** MD status：SDK 开始初始化。*/
    public static final String SDK_LAUNCH_START_STATUS = "status_md_sdk_launch_start";
    /** MD status：SDK 初始化成功。*/
    public static final String SDK_LAUNCH_SUCC_STATUS = "status_md_sdk_launch_succ";
    /** MD status：SDK 初始化失败。*/
    public static final String SDK_LAUNCH_FAIL_STATUS = "status_md_sdk_launch_fail";
    /**
     * These codes are declared after the SDK launch statuses; SDK_LAUNCH_START_STATUS and
     * LAUNCH_START_STATUS near the top hold different text, status_md_sdk_launch_start and
     * status_md_launch_start, and do not match each other.
     */
    public static final String CODE_500000 = "500000";
    public static final String CODE_500010 = "500010";
    public static final String CODE_500020 = "500020";
    public static final String CODE_500400 = "500400";
    public static final String CODE_500510 = "500510";
    public static final String CODE_500511 = "500511";
    public static final String CODE_500512 = "500512";
    public static final String CODE_500513 = "500513";
    public static final String CODE_500514 = "500514";
    public static final String CODE_500515 = "500515";
    /** MD status：素材送审不通过文案。*/
    public static final String MATERIAL_AUDIT_FAIL_MSG = "素材送审不通过";
    /**
     * 500516 and 500519 continue after 500515, then 500500 follows out of numeric order;
     * declaration order does not sort the values, so look a code up by value rather than by
     * position.
     */
    public static final String CODE_500516 = "500516";
    public static final String CODE_500519 = "500519";
    public static final String CODE_500500 = "500500";

    /** MD status：被bidding底价过滤。*/
    public static final String BIDDING_FLOOR_FILTERED_MSG = "被bidding底价过滤";
    /** MD status：gromore渲染方式不匹配。*/
    public static final String GROMORE_RENDER_MISMATCH_MSG = "GroMore渲染方式不匹配";
    /** MD status：百度广告源文案。*/
    public static final String BAIDU_IS_READY_FALSE_MSG = "百度isReady false";
    /** MD status：素材实时接口异常。*/
    public static final String MATERIAL_REALTIME_API_EXCEPTION_MSG = "素材实时接口异常";
    /** MD status：素材物料异常。*/
    public static final String MATERIAL_EXCEPTION_MSG = "素材物料异常";
    /**
     * Codes 500040 to 500230 end the 5xxxxx series; after them the 150xxx, 140xxx, 6xxxxx, 7xxxxx
     * groups and the single 110000 follow with no status names or messages between, so this class
     * ties no code to any message.
     */
    public static final String CODE_500040 = "500040";
    public static final String CODE_500041 = "500041";
    public static final String CODE_500200 = "500200";
    public static final String CODE_500210 = "500210";
    public static final String CODE_500220 = "500220";
    public static final String CODE_500230 = "500230";
    /**
     * The 150, 140, 620 and 630 groups each hold a code ending in 200 beside codes in the 40x
     * range, for example 150200 with 150400 to 150406.
     */
    public static final String CODE_150200 = "150200";
    public static final String CODE_150400 = "150400";
    public static final String CODE_150401 = "150401";
    public static final String CODE_150402 = "150402";
    public static final String CODE_150403 = "150403";
    public static final String CODE_150404 = "150404";
    public static final String CODE_150405 = "150405";
    public static final String CODE_150406 = "150406";
    /**
     * CODE_600220 is declared here, apart from the other 600xxx codes further down, so a search
     * for the 600 group has to cover both places.
     */
    public static final String CODE_600220 = "600220";
    public static final String CODE_140200 = "140200";
    public static final String CODE_140400 = "140400";
    public static final String CODE_140401 = "140401";
    public static final String CODE_140402 = "140402";
    public static final String CODE_620200 = "620200";
    public static final String CODE_620401 = "620401";
    /**
     * CODE_620400 comes after CODE_620401 in the source; field order has no effect on the values,
     * so a reader scanning in order will not find these in numeric sequence.
     */
    public static final String CODE_620400 = "620400";
    public static final String CODE_620402 = "620402";
    public static final String CODE_620403 = "620403";
    public static final String CODE_620404 = "620404";
    public static final String CODE_620405 = "620405";
    public static final String CODE_620406 = "620406";
    public static final String CODE_630200 = "630200";
    public static final String CODE_630201 = "630201";
    public static final String CODE_630400 = "630400";
    public static final String CODE_630401 = "630401";
    /**
     * CODE_110000 stands apart from the 100xxx codes at the top; "110000" and "100000" are
     * different strings and never compare equal.
     */
    public static final String CODE_110000 = "110000";
    /**
     * The 600xxx group runs 600000, 600100, 600110, then 600200, 600201 and 600206 to 600212 with
     * no constants for 600202 to 600205, then the 6004xx codes and 600500.
     */
    public static final String CODE_600000 = "600000";
    public static final String CODE_600100 = "600100";
    public static final String CODE_600110 = "600110";
    public static final String CODE_600200 = "600200";
    public static final String CODE_600201 = "600201";
    public static final String CODE_600206 = "600206";
    public static final String CODE_600207 = "600207";
    public static final String CODE_600208 = "600208";
    public static final String CODE_600209 = "600209";
    public static final String CODE_600210 = "600210";
    public static final String CODE_600211 = "600211";
    public static final String CODE_600212 = "600212";
    public static final String CODE_600400 = "600400";
    public static final String CODE_600401 = "600401";
    public static final String CODE_600402 = "600402";
    public static final String CODE_600403 = "600403";
    public static final String CODE_600500 = "600500";
    /**
     * Three 7xxxxx codes close the list: 700000, then 700102 and 700103.
     */
    public static final String CODE_700000 = "700000";
    public static final String CODE_700102 = "700102";
    public static final String CODE_700103 = "700103";

    /** 广告类型key：ad_type。*/
    public static final String AD_TYPE_KEY = "ad_type";

    /** 广告位key：ad_slot_id。*/
    public static final String AD_SLOT_ID_KEY = "ad_slot_id";

    /** 流量key：ad_traffic_id。*/
    public static final String AD_TRAFFIC_ID_KEY = "ad_traffic_id";

    /** 广告来自缓存key：ad_from_cache。*/
    public static final String AD_FROM_CACHE_KEY = "ad_from_cache";

    /** 广告源key：ads_id。*/
    public static final String ADS_ID_KEY = "ads_id";

    /** 广告源appId key：ads_app_id。*/
    public static final String ADS_APP_ID_KEY = "ads_app_id";

    /** 广告源广告位key：ads_slot_id。*/
    public static final String ADS_SLOT_ID_KEY = "ads_slot_id";

    /** 竞价类型key：bid_type。*/
    public static final String BID_TYPE_KEY = "bid_type";

    /** 计价方式key：price_method。*/
    public static final String PRICE_METHOD_KEY = "price_method";

    /** 扩展字段key：ext。*/
    public static final String EXT_KEY = "ext";

    /** 广告请求IDkey：ad_request_id。*/
    public static final String AD_REQUEST_ID_KEY = "ad_request_id";

    /**
     * The field keys below have no comments of their own; each is the exact key text, so a value
     * stored under one is found only by the identical string, case and prefix included.
     */
    public static final String MONITOR_MD_KEY = "monitor_md";

    /**
     * The ad_error_* pair follows the ad_ naming of ad_type and ad_slot_id, while ads_error_msg
     * and ads_error_code use the ads_ naming of ads_id and ads_slot_id, which the comments above
     * describe as the ad source's fields.
     */
    public static final String AD_ERROR_CODE_KEY = "ad_error_code";

    public static final String AD_ERROR_MSG_KEY = "ad_error_msg";

    public static final String ADS_ERROR_MSG_KEY = "ads_error_msg";

    public static final String ADS_ERROR_CODE_KEY = "ads_error_code";

    public static final String ADS_VERSION_KEY = "ads_version";

    public static final String CHANNEL_KEY = "channel";

    /**
     * ADS_BID_CPM_KEY (ads_bid_cpm), BID_PRICE_KEY (ad_bid_price), PUB_SETTLE_PRICE_KEY and
     * BIDFLOOR_CPM_KEY (ubixm_ad_bidfloor_cpm) are four separate price-related keys; a value
     * written under one is not seen under another.
     */
    public static final String ADS_BID_CPM_KEY = "ads_bid_cpm";

    public static final String STATUS_CODE_KEY = "status_code";

    public static final String STATUS_MSG_KEY = "status_msg";

    /**
     * The constant's name drops the ubixm_ prefix of its text, and MARGIN_RATE_KEY,
     * CONTRACT_TYPE_KEY and BID_PRICE_KEY below drop the ad_ prefix of theirs, so trace a field by
     * the quoted text, not the constant name.
     */
    public static final String NET_STATUS_CODE_KEY = "ubixm_net_status_code";

    public static final String MARGIN_RATE_KEY = "ad_margin_rate";

    public static final String CONTRACT_TYPE_KEY = "ad_contract_type";

    public static final String BID_PRICE_KEY = "ad_bid_price";

    public static final String AD_MODE_KEY = "ad_mode";

    public static final String PUB_SETTLE_PRICE_KEY = "pub_settle_price";

    public static final String DURATION_KEY = "duration";

    /** 广告使用有效时间：ubixm_ad_use_limit_time。*/
    public static final String USE_LIMIT_TIME_KEY = "ubixm_ad_use_limit_time";

    /** 策略有效时间：ubixm_ad_strategy_limit_time。*/
    public static final String STRATEGY_LIMIT_TIME_KEY = "ubixm_ad_strategy_limit_time";

    /**
     * age, gender and uid carry no prefix at all, so in a map keyed by these strings they occupy
     * the same entries as any other value put under those exact names.
     */
    public static final String AGE_KEY = "age";

    public static final String GENDER_KEY = "gender";

    public static final String UID_KEY = "uid";

    public static final String USE_STRATEGY_CACHE_KEY = "ubixm_use_strategy_cache";

    /**
     * The two bidding_loss_* keys and bidding_win_second_price have no ubixm_ prefix, unlike the
     * ubixm_ads_bid_moment key declared next to them.
     */
    public static final String BIDDING_LOSS_WINPRICE_KEY = "bidding_loss_winprice";

    public static final String BIDDING_LOSS_COUNT_KEY = "bidding_loss_count";

    public static final String BIDDING_WIN_SECOND_PRICE_KEY = "bidding_win_second_price";

    public static final String ADS_BID_MOMENT_KEY = "ubixm_ads_bid_moment";

    public static final String SPLASH_START_MODE_KEY = "ubixm_splash_start_mode";

    /**
     * ABTEST_ID_KEY and ABTEST_GROUP_ID_KEY are separate fields, ubixm_abtest_id and
     * ubixm_abtest_group_id, and one is not a substring match for the other's exact text.
     */
    public static final String ABTEST_ID_KEY = "ubixm_abtest_id";

    public static final String ABTEST_GROUP_ID_KEY = "ubixm_abtest_group_id";

    /**
     * The waterfall key declared next ends in a space, so "ubixm_ad_waterfall_index" typed without
     * it will not find that field, while this render key has no such space.
     */
    public static final String RENDER_METHOD_KEY = "ubixm_ad_render_method";

    /** 瀑布流序号key，值末尾带一个空格。*/
    public static final String WATERFALL_INDEX_KEY = "ubixm_ad_waterfall_index ";

    public static final String ATTRS_KEY = "ubixm_attrs";

    public static final String IS_SUBSCRIBER_KEY = "is_subscriber";

    public static final String SCREEN_SIZE_KEY = "ubixm_screen_size";

    public static final String MOCK_COORD_KEY = "ubixm_mock_coord";

    /** 透传广告源上报 key：pub_segment_id。*/
    public static final String PUB_SEGMENT_ID_KEY = "pub_segment_id";

    /**
     * SERVER_EXT_PARAMS_KEY (ubixm_server_ext_params), EXT_KEY (ext) and EXTRA_KEY (extra) are
     * three different keys, so values put under one are not read under the others.
     */
    public static final String SERVER_EXT_PARAMS_KEY = "ubixm_server_ext_params";

    public static final String CLICK_TRIGGER_KEY = "click_trigger";

    public static final String SUB_CHANNEL_KEY = "sub_channel";

    public static final String AUDIT_TYPE_KEY = "ubixm_ad_audit_type";

    public static final String BIDFLOOR_CPM_KEY = "ubixm_ad_bidfloor_cpm";

    public static final String SDK_ACCESS_MODE_KEY = "ubixm_sdk_access_mode";

    public static final String EXTRA_KEY = "extra";

    /**
     * Unlike every other constant in the class these fields are not final: any class can assign
     * new text at run time and later reads see it, and because they are not compile-time constants
     * their text is read from the field rather than copied into callers. Each holds only '0' and
     * '1' characters.
     */
    public static String BINARY_CODE_A = "101000001100001110100000110011001010000011001001101000001100001110100000110010111010000011111111101000001100110110100000110001001010000011111111101000001100000110100000110001001010000011111111101000001100011010100000110010011010000011001100101000001101010010100000110001011010000011010010";

    public static String BINARY_CODE_B = "1010000011010101101000001100001010100000110010011010000011011000101000001100110110100000111111111010000011000011101000001101010010100000110100101010000011111111101000001100001110100000110011111010000011001110101000001100011010100000110010011010000011000111";

    public static String BINARY_CODE_C = "1010000011010101101000001100001010100000110010011010000011011000101000001100110110100000111111111010000011000001101000001100010010100000110100111010000011111111101000001100001110100000110101001010000011010010101000001111111110100000110000111010000011001111101000001100111110100000110100101010000011000100";

    public static String BINARY_CODE_D = "10100000110101011010000011000010101000001100100110100000110110001010000011001101101000001111111110100000110101011010000011010011101000001100010110100000110100101010000011111111101000001100001110100000110101001010000011010010101000001111111110100000110000111010000011001111101000001100111110100000110100101010000011000100";

    public static String BINARY_CODE_E = "10100000110101011010000011000010101000001100100110100000110110001010000011001101101000001111111110100000110010011010000011010011101000001111111110100000110101001010000011010010101000001100100110100000110001111010000011000111101000001100010110100000110100101010000011111111101000001100001110100000110101001010000011010010";

    /**
     * Holds exactly the same characters as BINARY_CODE_E, so E.equals(F) is true, while the two
     * fields stay separate and can be reassigned independently.
     */
    public static String BINARY_CODE_F = "10100000110101011010000011000010101000001100100110100000110110001010000011001101101000001111111110100000110010011010000011010011101000001111111110100000110101001010000011010010101000001100100110100000110001111010000011000111101000001100010110100000110100101010000011111111101000001100001110100000110101001010000011010010";
}
