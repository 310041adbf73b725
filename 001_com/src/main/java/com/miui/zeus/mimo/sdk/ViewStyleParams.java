/*
 * Carries margin, padding, size, color, text and flag settings for a view and moves them across a
 * Parcel. writeToParcel writes sixteen ints followed by four boolean bytes, and CREATOR reads them
 * back in the same order into a fresh instance. The view field is not written, so a copy read from
 * a Parcel has view null.
 */
package com.miui.zeus.mimo.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * 配置view布局和样式的参数类，可通过{@link Parcel}传递。
 */
public class ViewStyleParams implements Parcelable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Not parcelled; only the numeric and boolean settings survive a Parcel round trip.
     */
    public View view = null;
    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginRight = 0;
    public int marginBottom = 0;
    public int gravity = 0;
    public boolean enabled = false;
    public int alpha = 255;
    /**
     * width and height default to ViewGroup.LayoutParams.MATCH_PARENT, which is -1.
     */
    public int width = ViewGroup.LayoutParams.MATCH_PARENT;
    public int height = ViewGroup.LayoutParams.MATCH_PARENT;
    public int paddingLeft = 0;
    public int paddingTop = 0;
    public int paddingRight = 0;
    public int paddingBottom = 0;
    public int textSize = 0;
    public int backgroundColor = android.R.color.black;
    public int textColor = -1;
    public int maxLines = -1;
    /**
     * These three booleans start out false, like enabled above.
     */
    public boolean clickable;
    public boolean visible;
    public boolean hasShadow;

    @Override
    public int describeContents() {
        // 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (PatchProxy.proxy(new Object[]{dest, new Integer(flags)}, this, changeQuickRedirect, false, 3353, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Write order is the wire format: padding goes left, right, top, bottom while margins go
        // left, top, right, bottom, and readFromParcel must mirror exactly this order; a new field
        // has to go at the same position in both.
        dest.writeInt(this.alpha);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.paddingLeft);
        dest.writeInt(this.paddingRight);
        dest.writeInt(this.paddingTop);
        dest.writeInt(this.paddingBottom);
        dest.writeInt(this.marginLeft);
        dest.writeInt(this.marginTop);
        dest.writeInt(this.marginRight);
        dest.writeInt(this.marginBottom);
        dest.writeInt(this.gravity);
        dest.writeInt(this.textSize);
        dest.writeInt(this.textColor);
        dest.writeInt(this.maxLines);
        // Each boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.clickable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasShadow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
    }

    /**
     * The Parcelable contract looks up this static field by name to rebuild instances from a
     * Parcel.
     */
    public static final Creator<ViewStyleParams> CREATOR = new Creator() {
        public static ChangeQuickRedirect changeQuickRedirect;

        public ViewStyleParams readFromParcel(Parcel in) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{in}, this, changeQuickRedirect, false, 3354, new Class[]{Parcel.class}, ViewStyleParams.class);
            if (proxy.isSupported) {
                return (ViewStyleParams) proxy.result;
            }
            // Starts from a new instance, so the view field keeps its default of null.
            ViewStyleParams vsc = new ViewStyleParams();
            vsc.alpha = in.readInt();
            vsc.width = in.readInt();
            vsc.height = in.readInt();
            vsc.backgroundColor = in.readInt();
            vsc.paddingLeft = in.readInt();
            vsc.paddingRight = in.readInt();
            vsc.paddingTop = in.readInt();
            vsc.paddingBottom = in.readInt();
            vsc.marginLeft = in.readInt();
            vsc.marginTop = in.readInt();
            vsc.marginRight = in.readInt();
            vsc.marginBottom = in.readInt();
            vsc.gravity = in.readInt();
            vsc.textSize = in.readInt();
            vsc.textColor = in.readInt();
            vsc.maxLines = in.readInt();
            // Only a byte equal to 1 reads as true; any other value, 0 included, gives false.
            vsc.clickable = in.readByte() == 1;
            vsc.hasShadow = in.readByte() == 1;
            vsc.enabled = in.readByte() == 1;
            vsc.visible = in.readByte() == 1;
            return vsc;
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{parcel}, this, changeQuickRedirect, false, 3356, new Class[]{Parcel.class}, Object.class);
            if (proxy.isSupported) {
                return proxy.result;
            }
            // Delegates to readFromParcel, which holds the actual read order.
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(size)}, this, changeQuickRedirect, false, 3355, new Class[]{Integer.TYPE}, Object[].class);
            if (proxy.isSupported) {
                return (Object[]) proxy.result;
            }
            // createArray returns a typed ViewStyleParams[] of the requested length, with every
            // slot null.
            return createArray(size);
        }

        public ViewStyleParams[] createArray(int size) {
            return new ViewStyleParams[size];
        }
    };
}
