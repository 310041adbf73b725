/*
 * Registration callbacks for player items keyed by an int index, plus a switch that turns
 * auto-play off.
 */
package com.dorbetor.store;

public interface PlayerObserver {
  /** 注册 */
  void addPlayer(PlayerItem playerItem, int index);

  /** 取消注册 */
  void removePlayer(PlayerItem playerItem, int index);

  /** 自动播放  */
  void pauseAutoPlay(boolean isShow);
}
