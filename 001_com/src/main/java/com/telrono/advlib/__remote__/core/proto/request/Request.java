/*
 * Builds the top-level ad request from a Context: media, client, device and network parts, plus an
 * adslot that defaults to an empty id and one ad. Building a Request reads app, user-agent and
 * network state, and the media and network parts also record those readings in AdConfigState.
 * cloneBean copies the four context-derived parts through their own cloneBean methods but resets
 * every per-request field, so the slot, search id, features and dope must be set again on each
 * clone.
 */
package com.telrono.advlib.__remote__.core.proto.request;

import android.content.Context;
import androidx.annotation.NonNull;

import com.telrono.advlib.__remote__.core.state.AdConfigState;
import com.telrono.advlib.__remote__.core.common.util.ClassTagUtils;
import com.telrono.advlib.__remote__.core.common.util.NetworkUtils;
import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告请求
 */
public class Request extends JSONBeanFrm {

    /**
     * Serialized under the key dsp_day_first_reqs; both constructors start it as a new empty list.
     */
    @JSONBeanFrm.MarshalField(fieldname = "dsp_day_first_reqs")
    public List<Integer> dspDayFirstReqs;

    /**
     * 是否开放的功能
     */
    public List<String> enable_feature;
    public int dope;

    /**
     * 媒体流量信息
     */
    public Media media;

    /**
     * 客户端信息
     */
    public Client client;

    /**
     * 关于adslot的请求
     */
    public Adslot adslot = new Adslot();

    /**
     * 设备信息
     *
     */
    public Device device;

    /**
     * 网络信息
     *
     */
    public Network  network;

    /**
     * 		广告请求id
     */
    public String search_id = "";

    /**
     * Only cloneBean uses this; the field initializers still run, giving the clone search_id "", a
     * new default Adslot, a null enable_feature and dope 0.
     */
    private Request() {}

    @Override
    public Request cloneBean() {
        Request request = new Request();
        request.media = this.media.cloneBean();
        request.client = (Client) this.client.cloneBean();
        request.device = (Device) this.device.cloneBean();
        request.network = (Network) this.network.cloneBean();
        request.dspDayFirstReqs = new ArrayList<>();
        return request;
    }

    /**
     * A new Request refreshes the AdConfigState values set by Media and Network, so the latest
     * request built determines them.
     */
    public Request(@NonNull Context context) {
        media = new Media(context);
        client = new Client();
        device = new Device(context);
        network = new Network(context);
        dspDayFirstReqs = new ArrayList<>();
    }


    /**
     * client 客户端信息
     */
    public static class Client extends JSONBeanFrm {
        /**
         * 客户端类型
         */
        public int type = 1;

        
        /**
         * 客户端版本名称
         */
        public String version;

        /**
         * 客户端版本号
         */
        @JSONBeanFrm.MarshalField(fieldname = "version_code")
        public long  versionCode;

        /**
         * This chained assignment sets version from ClassTagUtils.getVersion(), parses it once,
         * and stores the same number in both versionCode and naVersionCode.
         */
        @JSONBeanFrm.MarshalField(fieldname = "na_version_code")
        public long naVersionCode = this.versionCode = ClassTagUtils.parseVersionCode(version = ClassTagUtils.getVersion());
    }

    /**
     * adslot 广告位信息
     */
    public static class Adslot extends JSONBeanFrm {
        /**
         * 广告位id
         */
        public String id = "";

        /**
         * 请求的广告数
         */
        public int adcount = 1;
    }

    /**
     * 网络信息
     */
    public static class Network extends JSONBeanFrm {

        /**
         * 网络类型
         */
        public int type = 0;

        public Network(@NonNull Context context) {
            // Also records the type in AdConfigState.networkType; the Context parameter is not
            // used.
            this.type = AdConfigState.networkType = NetworkUtils.getNetworkType();
        }

    }



}
