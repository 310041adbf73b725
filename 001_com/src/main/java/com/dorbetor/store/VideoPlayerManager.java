/*
 * Singleton that tracks registered player items by an int index and drives auto-play from a task
 * run on the main thread. Items join and leave through addPlayer and removePlayer. startAutoPlay,
 * enableAutoPlay, pauseAutoPlay, onPlayerPlaying and setListening schedule the task, which
 * reschedules itself every 500 ms while any item stays registered. Each run collects the items
 * that are visible or in play state 4, then starts, pauses or leaves them. The pause methods walk
 * the same map and call onVideoPause. destroy tears the manager down so the next getInstance
 * builds a new one.
 */
package com.dorbetor.store;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoPlayerManager implements PlayerObserver {
  /**
   * Created lazily by getInstance and cleared by destroy.
   */
  private static VideoPlayerManager instance;
  /**
   * Bound to the main looper so the task and the item callbacks run on the UI thread; destroy sets
   * it to null, and the methods that check it then do nothing.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * LinkedHashMap keeps registration order, which decides which two items the task compares when
   * several qualify.
   */
  private LinkedHashMap<Integer, PlayerItem> players = new LinkedHashMap<>();
  /**
   * Read only by startAutoPlay and pauseAutoPlay; the task itself never checks it.
   */
  private boolean autoPlayEnabled = true;
  // Every 500 ms picks the visible or playing item and starts it (the taller one when two qualify)
  private Runnable autoPlayTask = new Runnable() {


    @Override
    public void run() {
      ArrayList<PlayerItem> visibleItems = new ArrayList<PlayerItem>();
      if (players != null && players.size() > 0) {
        for (Map.Entry<Integer, PlayerItem> integerBaseVideoItemViewEntry : players.entrySet()) {
          Map.Entry entry = (Map.Entry) integerBaseVideoItemViewEntry;
          PlayerItem item = (PlayerItem) entry.getValue();
          boolean isShow = item.isVisible();
          try {
            if (isShow || item.getPlayState() == 4) {
              visibleItems.add(item);
            }
          } catch (Throwable t) {
            if (isShow || item.getPlayState() == 4) {
              visibleItems.add(item);
            }
          }
        }
      }
      // The next run is scheduled before acting on this one, so the loop stops by itself once the
      // map is empty.
      if (players.size() > 0) {
        handler.postDelayed(autoPlayTask, 500L);
      }
      int visibleSize = visibleItems.size();
      // With exactly one candidate, an item in state 5 is paused; in any other state it is asked
      // to auto-play.
      if (visibleSize == 1) {
        Iterator iterator = visibleItems.iterator();
        if (iterator.hasNext()) {
          PlayerItem item = (PlayerItem) iterator.next();
          if (item.getPlayState() == 5) {
            item.onVideoPause();
          } else {
            item.setAutoPlay(Boolean.TRUE);
          }
        }
      } else if (1 < visibleSize) {
        PlayerItem firstItem = visibleItems.get(0);
        PlayerItem lastItem = visibleItems.get(1);
        PlayerItem videoView = firstItem.getShowHeight() < lastItem.getShowHeight() ? lastItem : firstItem;
        if (videoView.getUBiXVideoPlayer().state != 2) {
          videoView.setAutoPlay(Boolean.TRUE);
        }
      }
    }

  };

  private VideoPlayerManager() {
  }

  /**
   * removeCallbacksAndMessages(null) also drops any other runnables posted to this handler; items
   * stay registered and the loop is not restarted.
   */
  public void pauseAllPlayers() {
    if (handler != null && autoPlayTask != null) {
      handler.removeCallbacks(autoPlayTask);
      handler.removeCallbacksAndMessages(null);
      if (players != null && players.size() > 0) {
        Iterator iterator = players.entrySet().iterator();

        while(iterator.hasNext()) {
          Map.Entry<Integer, PlayerItem> integerBaseVideoItemViewEntry = (Map.Entry)iterator.next();
          Map.Entry entry = integerBaseVideoItemViewEntry;
          PlayerItem videoView = (PlayerItem)entry.getValue();
          videoView.onVideoPause();
        }
      }

    }
  }


  /**
   * Posts without removing first, so a run that is already pending keeps its own chain alongside
   * this one.
   */
  public void enableAutoPlay() {
    if (handler != null && autoPlayTask != null) {
      autoPlayEnabled = true;
      handler.postDelayed(autoPlayTask, 500L);
    }
  }

  /**
   * The pending run is cancelled before the map is cleared.
   */
  public void clearPlayers() {
    if (handler != null && autoPlayTask != null) {
      handler.removeCallbacks(autoPlayTask);
    }
    players.clear();
  }

  /**
   * Cancels the task before the handler and the task are set to null, then pauses every item; the
   * map keeps its entries.
   */
  public void destroy() {
    if (handler != null && autoPlayTask != null) {
      handler.removeCallbacks(autoPlayTask);
      autoPlayTask = null;
      handler = null;
    }
    if (instance != null) {
      instance = null;
    }
    if (players != null && players.size() > 0) {
      Iterator iterator = players.entrySet().iterator();

      while(iterator.hasNext()) {
        Map.Entry<Integer, PlayerItem> integerBaseVideoItemViewEntry = (Map.Entry)iterator.next();
        Map.Entry entry = integerBaseVideoItemViewEntry;
        PlayerItem videoView = (PlayerItem)entry.getValue();
        videoView.onVideoPause();
      }
    }
  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public synchronized static VideoPlayerManager getInstance() {
    if (instance == null) {
      instance = new VideoPlayerManager();
    }
    return instance;
  }
  @Override
  public synchronized void addPlayer(PlayerItem playerItem, int index) {
    if (players != null) {
      if (!players.containsKey(index)) {
        players.put(index, playerItem);
        AdLog.debug("--add observer：" + index);
      } else {
        AdLog.debug("--has add observer" + index);
      }
    }
  }

  /**
   * Posts a run only when isShow is true and auto-play is enabled.
   */
  public void startAutoPlay(boolean isShow) {
    if (isShow && autoPlayEnabled) {
      handler.postDelayed(autoPlayTask, 500L);
    }
  }
  /**
   * An item in state 4 has its player paused, and the task is moved up to run 100 ms later in
   * place of any pending run. Errors are caught and logged.
   */
  public void onPlayerPlaying(PlayerItem baseVideoItemView, int index) {
    try {
      if (baseVideoItemView.getPlayState() == 4) {
        try {
          baseVideoItemView.getUBiXVideoPlayer().pausePlayback();
        }catch (Exception e) {
          AdLog.error(e.toString());
        }

        if (handler != null && autoPlayTask != null) {
          handler.removeCallbacks(autoPlayTask);
          handler.postDelayed(autoPlayTask, 100);
        }
      }
    } catch (Throwable t) {
      AdLog.debug(t.toString());
    }
  }

  @Override
  public synchronized void removePlayer(PlayerItem playerItem, int index) {
    if (players != null) {
      if (players.containsKey(index)) {
        players.remove(index);
        AdLog.debug("--remove observer：" + index);
      } else {
        AdLog.debug("--has removed observer：" + index);
      }
    }
  }

  /** Starts or stops the auto-play loop; the players stay registered. */
  public void setListening(boolean listening) {
    // After destroy the handler and the task are null, so this returns without doing anything.
    if (handler == null || autoPlayTask == null) {
      return;
    }
    // Removing first leaves at most one run pending from this call, whether listening is turned on
    // or off.
    handler.removeCallbacks(autoPlayTask);
    if (listening) {
      handler.postDelayed(autoPlayTask, 500L);
    }
  }

  public void setAutoPlayEnabled(boolean autoEnable) {
    autoPlayEnabled = autoEnable;
  }

  public boolean isAutoPlayEnabled() { return autoPlayEnabled; }

  @Override
  public synchronized void pauseAutoPlay(boolean isShow) {
    if (isShow && autoPlayEnabled) {
      autoPlayEnabled = false;
      handler.postDelayed(autoPlayTask, 500L);
    }
  }

  /**
   * Pauses only the items that are both visible and in state 4. The non-short-circuit & calls
   * getPlayState even for hidden items. A Throwable from any item ends the walk, so the items
   * after it are not checked.
   */
  public void pauseActivePlayers() {
    try {
      if (players != null && players.size() > 0) {
        Iterator iterator = players.entrySet().iterator();

        while(iterator.hasNext()) {
          Map.Entry<Integer, PlayerItem> integerBaseVideoItemViewEntry = (Map.Entry)iterator.next();
          Map.Entry entry = integerBaseVideoItemViewEntry;
          PlayerItem videoView = (PlayerItem)entry.getValue();
          boolean isShow = videoView.isVisible();
          boolean current = isShow & videoView.getPlayState() == 4;
          if (current) {
            videoView.onVideoPause();
          }
        }
      }
    } catch (Throwable t) {
      AdLog.debug(t.toString());
    }

  }
}
