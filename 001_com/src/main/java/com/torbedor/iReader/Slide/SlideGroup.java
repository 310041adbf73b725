package com.torbedor.iReader.Slide;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of slide rows, in config order.
 */
public class SlideGroup implements Serializable {
    /**
     * A fixed serial id. Keep it when adding fields so stored groups still deserialise.
     */
    private static final long serialVersionUID = 1L;

    public String mName;
    public ArrayList<SlideRow> rows = new ArrayList<>();
}
