/*
 * DataCarrier that holds only an event name, fixed at construction.
 */
package app.event3;

import carrier.DataCarrier;

public class FlutterDataHolder implements DataCarrier {
    public final String eventName;

    public FlutterDataHolder(String name) {
        this.eventName = name;
    }
}
