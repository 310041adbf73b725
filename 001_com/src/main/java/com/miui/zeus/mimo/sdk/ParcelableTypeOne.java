/*
 * Carries an IDeeplinkListener binder, a deeplink string and a package name across a Parcel. The
 * base class handles the shared metadata and the binder, and this class writes its two strings
 * after them and reads them back in the same order.
 */
package com.miui.zeus.mimo.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.miui.systemAdSolution.landingPageV2.listener.IDeeplinkListener;

import mimo_1011.strings.codec.StringDecoder;

public class ParcelableTypeOne extends BinderParcelable<IDeeplinkListener> {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    private String deeplink;
    private String packageName;

    public ParcelableTypeOne(BinderParcelable.MetaInfo meta, IDeeplinkListener listener, boolean isMediaBinder, String deeplink, String packageName) {
        super(meta, listener, isMediaBinder);
        this.deeplink = deeplink;
        this.packageName = packageName;
    }

    public ParcelableTypeOne(Parcel in) {
        // Fields must be read in the order writeToParcel writes them: base data, then deeplink,
        // then packageName. A null Parcel or a read error leaves both strings null, and an error
        // is only logged.
        super(in);
        try {
            String msg = null;
            String packageName = null;
            if (in != null) {
                msg = in.readString();
                packageName = in.readString();
            }
            this.deeplink = msg;
            this.packageName = packageName;
        } catch (Exception e) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
        }
    }

    @Override // com.miui.zeus.mimo.sdk.BinderParcelable
    public IDeeplinkListener castBinder(IBinder binder) {
        // asInterface returns the local object when the binder lives in this process, and a proxy
        // otherwise.
        return IDeeplinkListener.Stub.asInterface(binder);
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getDeeplink() {
        return this.deeplink;
    }

    @Override // com.miui.zeus.mimo.sdk.BinderParcelable
    public int defaultVersion() {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override // com.miui.zeus.mimo.sdk.BinderParcelable
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.deeplink);
        dest.writeString(this.packageName);
    }
}
