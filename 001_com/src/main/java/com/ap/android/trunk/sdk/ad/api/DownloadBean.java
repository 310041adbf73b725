/*
 * Reads a JSON response holding an integer "ret" and a "data" object with "clickid" and "dstlink"
 * into a DownloadBean with a nested DataBean. parse returns null when any of these keys is missing
 * or the text is not JSON. isSuccess counts only ret 0.
 */
package com.ap.android.trunk.sdk.ad.api;

import com.ap.android.trunk.sdk.core.utils.CoreUtils;

import java.io.Serializable;

import org.json.JSONObject;

public final class DownloadBean {
    private DataBean dataBean;
    /**
     * Starts at -1, so a bean not filled by parse reports failure from isSuccess.
     */
    private int ret = -1;

    private static DownloadBean parse(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject jsonDo = jsonObject.getJSONObject("data");
            DownloadBean downloadBean = new DownloadBean();
            DataBean dataBean = new DataBean();
            downloadBean.dataBean = dataBean;
            downloadBean.ret = jsonObject.getInt("ret");
            dataBean.clickId = jsonDo.getString("clickid");
            dataBean.dstLink = jsonDo.getString("dstlink");

            return downloadBean;
        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
            return null;
        }
    }

    private DataBean getDataBean() {
        return dataBean;
    }

    private boolean isSuccess() {
        return ret == 0;
    }

    /**
     * Serializable, unlike the outer DownloadBean; toString prints both fields under their JSON
     * key names.
     */
    public static class DataBean implements Serializable {

        private String dstLink;
        private String clickId;

        @Override
        public String toString() {
            return "DataBean{" +
                    "dstlink='" + dstLink + '\'' +
                    ", clickid='" + clickId + '\'' +
                    '}';
        }

        private String getDstLink() {
            return dstLink;
        }

        private String getClickId() {
            return clickId;
        }
    }
}
