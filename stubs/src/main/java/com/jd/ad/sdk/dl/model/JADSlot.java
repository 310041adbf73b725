// Stand-in for the JD (JADYun) ad SDK (not served by a registry): the description of one ad request.
package com.jd.ad.sdk.dl.model;

public class JADSlot {
    private String slotID;
    private float width;
    private float height;
    private int adType;
    private int skipTime;
    private int interactionType;

    public String getSlotID() {
        return slotID;
    }

    public static class Builder {
        private final JADSlot slot = new JADSlot();

        public Builder setSlotID(String slotID) {
            slot.slotID = slotID;
            return this;
        }

        public Builder setSize(float width, float height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setImageSize(float width, float height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setAdType(int adType) {
            slot.adType = adType;
            return this;
        }

        public Builder setSkipTime(int seconds) {
            slot.skipTime = seconds;
            return this;
        }

        public Builder setInteractionType(int type) {
            slot.interactionType = type;
            return this;
        }

        public JADSlot build() {
            return slot;
        }
    }
}
