/*
 * Record for a cached ad adapter, holding its price, identifiers, priority, and save and expiry
 * times; its natural ordering puts newer entries first.
 */
package com.dorbetor.store;

/**
 * 缓存Adapter的实体类
 */
public class CacheAdapterBean implements Comparable<CacheAdapterBean> {
    public long price;

    public String adapterClassName = "";
    public AdSourceLoader adapter ;
    public String adUnitId = "";
    public String requestId = "";
    public String label = "";
    public int priority;

    //缓存进来的时间
    public long cacheSaveTime;
    public long expireTime;

    //缓存时间较新的排在前面
    @Override
    public int compareTo(CacheAdapterBean o) {
        // With this.cacheSaveTime 200 and o.cacheSaveTime 100, the result is -100, so this sorts
        // before o; the long difference is cast to int.
        return (int) (o.cacheSaveTime - this.cacheSaveTime);
    }

    @Override
    public String toString() {
        return "CacheAdapterBean{" +
                "price=" + price +
                ", adapter=" + adapter +
                ", cacheSaveTime=" + cacheSaveTime +
                '}';
    }
}
