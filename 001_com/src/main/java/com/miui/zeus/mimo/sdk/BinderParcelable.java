package com.miui.zeus.mimo.sdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A listener of the system ad service carried across processes: the ad's meta info, the
 * listener's binder, whether the binder is the media app's own, and the format version. A
 * subclass turns the binder back into its listener type and adds its own fields after these.
 *
 * @param <T> the listener interface
 */
public abstract class BinderParcelable<T extends IInterface> implements Parcelable {
    private MetaInfo meta;
    private T listener;
    private boolean isMediaBinder;
    private int version;

    /**
     * Which ad and which app the listener belongs to.
     */
    public static class MetaInfo {
        public String adId;
        public String packageName;
        public String extra;

        public MetaInfo() {
        }

        public MetaInfo(String adId, String packageName, String extra) {
            this.adId = adId;
            this.packageName = packageName;
            this.extra = extra;
        }
    }

    public BinderParcelable(MetaInfo meta, T listener, boolean isMediaBinder) {
        this.meta = meta;
        this.listener = listener;
        this.isMediaBinder = isMediaBinder;
        // New objects carry the subclass's current format version.
        this.version = defaultVersion();
    }

    /**
     * Reads in the order writeToParcel writes: version, adId, packageName, extra, media flag,
     * binder. A null Parcel leaves every field unset.
     */
    public BinderParcelable(Parcel in) {
        if (in == null) {
            return;
        }
        version = in.readInt();
        meta = new MetaInfo(in.readString(), in.readString(), in.readString());
        // Any positive int reads as true, while writeToParcel writes only 1 or 0.
        isMediaBinder = isPositive(in.readInt());
        IBinder binder = in.readStrongBinder();
        // When no binder was written, the listener stays null and castBinder is never called with
        // null.
        listener = binder == null ? null : castBinder(binder);
    }

    public abstract T castBinder(IBinder binder);

    /**
     * The format version written with this listener.
     */
    public abstract int defaultVersion();

    public MetaInfo getMeta() {
        return meta;
    }

    public T getListener() {
        return listener;
    }

    public boolean isMediaBinder() {
        return isMediaBinder;
    }

    public int getVersion() {
        return version;
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean isPositive(int value) {
        return value > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Version goes first. This order must match the Parcel constructor, and a subclass's own
        // fields go after the binder.
        dest.writeInt(version);
        // A missing meta is written as three null strings, so the read side still finds every
        // field in place and gets a MetaInfo of nulls.
        MetaInfo m = meta != null ? meta : new MetaInfo();
        dest.writeString(m.adId);
        dest.writeString(m.packageName);
        dest.writeString(m.extra);
        dest.writeInt(toInt(isMediaBinder));
        dest.writeStrongBinder(listener != null ? listener.asBinder() : null);
    }
}
