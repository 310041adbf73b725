// Stand-in for the Inno device-id SDK (not served by a registry): where the SDK reports, and whether it checks certificates.
package com.inno.innosdk.pb;

public class Option {
    private String turl;
    private String rurl;
    private boolean httpsVerify = true;

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public void setRurl(String rurl) {
        this.rurl = rurl;
    }

    public void setHttpsVerify(boolean httpsVerify) {
        this.httpsVerify = httpsVerify;
    }
}
