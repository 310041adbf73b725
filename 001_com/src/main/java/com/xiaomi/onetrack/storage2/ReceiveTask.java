/*
 * Handles two specific broadcast actions by scheduling a batch upload and refreshing the state
 * monitor; any other action does nothing.
 */
package com.xiaomi.onetrack.storage2;

import android.content.Intent;

import com.xiaomi.onetrack.persist.monitor.StateMonitor;
import com.xiaomi.onetrack.util.OneTrackLogger;

import mimo_1011.strings.codec.StringDecoder;

public class ReceiveTask implements Runnable {
  public final Intent intent;
  public final IntentReceiver receiver;

  public ReceiveTask(IntentReceiver receiver, Intent intent) {
    this.receiver = receiver;
    this.intent = intent;
  }

  @Override
  public void run() {
    String action = this.intent.getAction();
    if (action.equals(StringDecoder.decode(new byte[] {}, "")) || action.equals(StringDecoder.decode(new byte[] {}, ""))) {
      OneTrackLogger.debug(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""));
      // The first of the two actions maps to priority 0 and the other to priority 2; both pass
      // false as the second argument to schedule.
      int priority = action.equals(StringDecoder.decode(new byte[] {}, "")) ? 0 : 2;
      BatchUploader.getInstance().schedule(priority, false);
      StateMonitor.getInstance().refresh();
    }
  }
}
