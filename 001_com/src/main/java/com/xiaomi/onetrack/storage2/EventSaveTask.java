/*
 * Records one event in four steps: insert it through the given store, queue an async database
 * insert, log its name and parameters, then ask the batch uploader to schedule an upload at the
 * event's priority.
 */
package com.xiaomi.onetrack.storage2;

import com.xiaomi.onetrack.context.OneTrackEvent;
import com.xiaomi.onetrack.storage.EventDatabase;
import com.xiaomi.onetrack.util.OneTrackLogger;

import mimo_1011.strings.codec.StringDecoder;

public class EventSaveTask implements Runnable {
  public final OneTrackEvent event;
  public final EventStore storage;

  public EventSaveTask(EventStore storage, OneTrackEvent event) {
    this.storage = storage;
    this.event = event;
  }

  @Override
  public void run() {
    try {
      EventStore.insertEvent(this.storage, this.event);
      EventDatabase.getInstance().insertAsync(this.event);
      OneTrackLogger.debug(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, "") + this.event.getEventName() + StringDecoder.decode(new byte[] {}, "") + this.event.getParams().toString());
      // Scheduling only runs when both inserts return normally, because any exception jumps
      // straight to the error log and is not rethrown.
      BatchUploader.getInstance().schedule(this.event.getPriority(), false);
    } catch(Exception e) {
      OneTrackLogger.error(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""), e);
    }

  }
}
