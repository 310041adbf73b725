/*
 * Mutable pair of a string key and a string value, both set by the constructor.
 */
package com.galtedor.adsdk.bean;

/**
 * KeyValue对象抽象。
 */
public class KeyValue {

    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
