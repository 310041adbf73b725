/*
 * Describes an audio prompt on a book page, with fields bound to JSON keys through fastjson
 * annotations. It answers whether that book is playing now, or was played before, by asking the
 * VoicePlayer singleton.
 */
package com.torbedor.iReader.voice.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.voice.media.VoicePlayer;

/**
 * autoPlay  //自动播放策略
 * bookId //书籍id
 * audioType //音频类型，0左滑播放，1随心听
 * player //播放策略
 * pv //唯一标识，控制弹窗显示次数
 */
public class BookBrowserAudioBean {

    @JSONField(name = "autoPlay")
    public int autoPlay; //0 表示遇到不播放，1表示遇到播放

    @JSONField(name = "bookId")
    public String bookId; //书籍id

    @JSONField(name = "audioType")
    public int audioType; //音频类型，0:左滑播放，1:随心听

    @JSONField(name = "player")
    public String player;

    @JSONField(name = "pv")
    public String pv;

    @JSONField(name = "picUrl")
    public String picUrl;

    @JSONField(name = "bookName")
    public String bookName;

    public boolean canAutoPlay(){
        return autoPlay == 1;
    }

    public boolean isPlaying() {
        if (TextUtils.isEmpty(bookId))
            return false;
        else {
            // Playing means the player's state is 3, a media player exists, and the current
            // chapter's numeric book id, turned into text, equals bookId. For example, 1024
            // matches "1024" but not "01024".
            VoicePlayer player = VoicePlayer.getInstance();
            // 3：播放中
            if (player.getPlayState() == 3 && player.mediaPlayer != null) {
                ChapterBean chapterBean = player.currentChapter;
                if (chapterBean != null && String.valueOf(chapterBean.mBookId).equals(bookId)) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean hasPlayed() {
        // A null, empty or non-numeric bookId counts as not played.
        ChapterBean chapterBean;
        try {
            chapterBean=VoicePlayer.getInstance().getChapterForBook(Integer.valueOf(bookId));
        } catch (NumberFormatException e) {
            return false;
        }
        // A saved chapter with chapter id 0 and position 0 still counts as not played.
        if(chapterBean!=null&&(chapterBean.getChapterId()>0||chapterBean.mPosition>0)){
            return  true;
        }
        return false;
    }
}
