package event;

import app.event.EventNames;

/**
 * The behaviour-event ids used by the reader and plugin bridge, read from app.event.EventNames.
 * EXPOSE is the id of an item shown to the user.
 */
public final class EventIds {

    public static final String userClick = EventNames.userClick;
    public static final String userShownRt = EventNames.userShownRt;
    public static final String toufang = EventNames.toufang;
    /**
     * EXPOSE takes EventNames.userShown, not userShownRt.
     */
    public static final String EXPOSE = EventNames.userShown;

    private EventIds() {
    }
}
