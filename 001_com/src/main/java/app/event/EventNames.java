/*
 * Holds the string tags under which logging and statistics events are reported, one static field
 * per event kind. Only failedSilent is final. Every other tag is a mutable static field, so any
 * code can reassign it at runtime, and all later readers see the new value. Callers pick a tag by
 * field name, so renaming a field breaks every reference, while changing a value only changes the
 * tag sent.
 */
package app.event;

public class EventNames {

    public static String failed = "android.ireader.failed";// 失败日志

    public static final String failedSilent = "android.ireader.failed.slient";// 静默失败日志

    public static String readingPartyPlay = "app.reading_party.play";

    public static String localBookRec = "book.local.rec";// 本地书推荐

    public static String topic = "topic";

    public static String userStatic = "android.ireader.user.static";// 用户静态信息

    public static String userBehavior = "android.ireader.user.behavior";// 用户行为日志

    public static String userBehaviorV2 = "android.ireader.user.behaviorv2";// 用户行为日志

    public static String exception = "android.ireader.exception";// 异常日志

    public static String userFeedback = "android.ireader.user.feedback";// 用户反馈

    public static String networkingException = "android.ireader.networking.exception";// 网络层异常

    public static String treaderUserBehavior = "android.treader.user.behavior";// TXT免流用户行为

    public static String treaderException = "android.treader.exception";// TXT异常

    public static String clicklog = "android.ireader.clicklog ";// 点击日志

    public static String localTxtUpload = "android.ireader.localtxt.upload";// 上传本地TXT

    public static String realtimeEvent = "android.ireader.realtime.event";// 实时事件

    public static String failedResend = "ireader.failed.resend";// 失败重发

    public static String userClick = "ireader.user.click";// 点击统计

    public static String userClickNrt = "ireader.user.clicknrt";// 点击统计(非实时)

    public static String userShownRt = "ireader.user.shown.rt";// 用户装载

    public static String userShown = "ireader.user.shown";// 用户装载

    public static String userRashPush = "user.rash.push";

    public static String adShowNrt = "ad.show.nrt";

    public static String commercialAd = "dj.commercial.ad";// 商业报表

    public static String readTime = "dj.read.time";// 阅读时长

    public static String readTimeRt = "dj.read.time.rt";// 阅读时长

    public static String toufang = "v6.php.toufang";// 本日投放

    public static String userAllApps = "ireader.user.allapps";

    public static String userClientData = "android.ireader.user.clientdata";// 用户客户端相关信息

    public static String userExperience = "android.ireader.user.experience";// 体验改进上传
}
