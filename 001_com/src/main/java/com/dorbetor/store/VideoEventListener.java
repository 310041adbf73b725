package com.dorbetor.store;

/**
 * 视频事件监听器接口
 * 定义视频各种播放状态的回调方法，用于跟踪视频播放过程中的事件
 * 扩展AdInteractionListener接口，提供视频特有的事件回调
 */
public interface VideoEventListener extends AdInteractionListener {
    /**
     * 视频播放开始事件
     */
    void onVideoPlayStarted(int position);
    
    /**
     * 视频播放完成事件
     */
    void onVideoPlayCompleted(int position);
    
    /**
     * 视频播放进度更新事件
     */
    void onVideoProgressUpdate(int position, long currentTime, long duration);
    
    /**
     * 视频暂停事件
     */
    void onVideoPause(int position);
    
    /**
     * 视频恢复播放事件
     */
    void onVideoResume(int position);
    
    /**
     * 视频播放错误事件
     */
    void onVideoPlayError(int position, int errorCode);
    
    /**
     * 视频跳过事件
     */
    void onVideoSkipped(int position, long skipTime);
}
