/*
 * Holds an ad's id and name plus impression and click URL lists, which start empty rather than
 * null.
 */
package com.galtedor.adsdk.base;

import java.util.ArrayList;
import java.util.List;

public class AdExtraInfo {

    public String adId;

    public String adName;

    public List<String> impressionUrls = new ArrayList<>();
    public List<String> clickUrls = new ArrayList<>();


}
