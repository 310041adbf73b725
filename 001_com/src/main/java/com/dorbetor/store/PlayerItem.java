package com.dorbetor.store;

/**
 * A video view the manager polls every cycle, comparing getPlayState with 4 and 5.
 */
public interface PlayerItem {
  /** 自动播放标记 */
  void setAutoPlay(Boolean isPlay);

  /** 视频是否显示在屏幕 */
  boolean isVisible();

  /** 视频逻辑状态（非播放器状态） */
  int getPlayState();

  /** 需要监听的播放器 */
  GzipUtil getUBiXVideoPlayer();

  /** 获取可见高度 */
  int getShowHeight();

  /** 暂停播放 */
  void onVideoPause();
}
