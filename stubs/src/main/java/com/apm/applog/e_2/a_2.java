// Stand-in for the APM app-log SDK (not served by a registry): the builder of the register/collect endpoints.
package com.apm.applog.e_2;

public class a_2 {
    private String registerUri;
    private String[] sendUris;

    public a_2 i(String registerUri) {
        this.registerUri = registerUri;
        return this;
    }

    public a_2 j(String[] sendUris) {
        this.sendUris = sendUris;
        return this;
    }

    public UriConfig a() {
        return new UriConfig(registerUri, sendUris);
    }

    public static class UriConfig {
        public final String registerUri;
        public final String[] sendUris;

        UriConfig(String registerUri, String[] sendUris) {
            this.registerUri = registerUri;
            this.sendUris = sendUris;
        }
    }
}
