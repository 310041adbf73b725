/*
 * Plain pair of public string fields, accessKey and accessValue, both null until set.
 */
package com.dorbetor.store;

//存储一些key信息
public class AdMetaInfo {
    public String accessKey;
    public String accessValue;
}
