/*
 * Integer ids for gold task types, including negative ids for local-only popups. The
 * needConfigInfoTask method tells which ids need config info.
 */
package com.torbedor.iReader.task.gold2.constant;

public class GoldTaskType {

    /**
     * 999 is the highest id here apart from 1006, 1007, 1020, 1021 and 4000. Ids are not
     * contiguous, so they cannot be used as array indexes.
     */
    public final static int TYPE_POP = 999;
    public final static int TYPE_GOLD_TIMING_TASK = 3;
    public final static int TYPE_CHAP = 17;
    public final static int TYPE_CLICK = 16;
    //新用户加架任务
    public final static int TYPE_NEWUSER_ADDBK = 14;
    //新用户阅读任务-----废弃了
    @Deprecated
    public final static int TYPE_NEWUSER_READING_DURATION = 15;
    public final static int TYPE_WALL_READ = 19;
    public final static int TYPE_WALL_WELFARE = 20;
    //浮窗任务
    public final static int TYPE_AD_WALL_FLOAT = 37;
    //红包任务
    public final static int TYPE_BOOKDETAIL_RED_ENVELOPES = 30;
    public final static int TYPE_NEW_BOOK_READ_TASK = 40;
    //广点通任务
    public final static int TYPE_AD_WALL = 41;
    //周任务
    public final static int TYPE_WEEKLY_TASK = 42;
    //阅读通统计任务进度
    public final static int TYPE_READ_DEPTH_TASK = 44;
    //阅读结束气泡. 该气泡金币任务不需要请求相应title
    public final static int TYPE_READ_END_BUBBLE_SPEED = 29;
    //章末气泡任务
    public final static int TYPE_CHAP_END_RED_ENVELOPES = 31;
    //通用金币任务领取金币
    public final static int TYPE_COMMON_GOLD_COIN_DIALOG = 28;
    //章末金币
    public final static int TYPE_CHAPTER_END_GOLD = 1020;
    //段末金币
    public final static int TYPE_PARAGRAPH_END_GOLD = 1021;
    //时长奖励
    public final static int TYPE_READING_DURATION = 1006;
    //听书时长奖励
    public final static int TYPE_TING_DURATION = 1007;
    //广点通章末任务
    public final static int TYPE_CHAPTER_END_RECOMMEND_BOOK_TASK = 36;
    //凑单有钱任务
    @Deprecated
    public final static int TYPE_WASTAGE_TASK = 34;
    //短剧时长
    public final static int TYPE_IXDATRA_DURATION = 4000;

    //本地提现置顶金币气泡
    public final static int TYPE_LOCAL_WITHDRAW_CASH_DETAIL = -101;

    //章末提现气泡
    public final static int TYPE_LOCAL_WITHDRAW_CASH_CHAPTEREND = -102;

    //支付宝领取红包弹窗
    public final static int TYPE_LOCAL_ALIPAY_RED_PACKET = -103;

    /**
     * Returns false only for ids 28, 29, 30 and 31. Every other id returns true, including ids
     * that match no constant here. For example, 29 hits a listed case and yields false, while 17
     * falls to default and yields true.
     */
    public static boolean needConfigInfoTask(int id){
        boolean result = true;
        switch (id){
            case TYPE_COMMON_GOLD_COIN_DIALOG:
            case TYPE_READ_END_BUBBLE_SPEED:
            case TYPE_BOOKDETAIL_RED_ENVELOPES:
            case TYPE_CHAP_END_RED_ENVELOPES:
                result = false;
                break;
            default:
                break;
        }
        return  result;
    }
}
