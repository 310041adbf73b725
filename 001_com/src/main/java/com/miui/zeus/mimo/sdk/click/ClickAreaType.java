package com.miui.zeus.mimo.sdk.click;

/**
 * Which part of an ad view was clicked. A view carries its area as a tag string (getTag), read
 * back with typeOf.
 */
public enum ClickAreaType {
    TYPE_PICTURE("picture"),
    TYPE_VIDEO("video"),
    TYPE_FULL_VIDEO("full_video"),
    TYPE_CPM_BUTTON("cpm_button"),
    TYPE_NATIVE_SHAKE("native_shake"),
    TYPE_MOD("mod");

    private final String tag;

    ClickAreaType(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /** The area with this tag, or null. */
    public static ClickAreaType typeOf(String tag) {
        for (ClickAreaType type : values()) {
            // A tag is never null, so a null argument matches nothing and returns null instead of
            // throwing.
            if (type.tag.equals(tag)) {
                return type;
            }
        }
        return null;
    }
}
