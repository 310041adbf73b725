package com.torbedor.iReader.Platform.Collection.behavior;

/** One exposed block of an {@link EventMapData}. */
public class ExposeBlock {
    public String id;
    public String name;
    public String type;
    /**
     * pos is kept as text, like the other position fields of an event.
     */
    public String pos;
}
