// Stand-in for the Meishu ad SDK (not served by a registry): the description of one ad request.
package com.meishu.sdk.core.ad;

public class MsAdSlot {
    private String pid;

    public String getPid() {
        return pid;
    }

    public static class Builder {
        private final MsAdSlot slot = new MsAdSlot();

        public Builder setPid(String pid) {
            slot.pid = pid;
            return this;
        }

        public MsAdSlot build() {
            return slot;
        }
    }
}
