package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Queues the device's client data as an event and remembers its sign, so it is sent again only when
 * the data changed (or while no IMEI was had, up to a few times).
 */
public class ClientDataTask implements Runnable {

    @Override
    public void run() {
        ArrayMap<String, String> data = ClientInfo.buildClientData();
        // With no data nothing is queued and no keys are touched, so the next run tries again.
        if (data == null) {
            return;
        }
        BEvent.postEvent("clientInfo", "client_data", data);
        SPHelperTemp sp = SPHelperTemp.getInstance();
        // The sign is saved only after the event is posted, to compare against later client data.
        sp.setString("clientdatasign", ClientInfo.getClientDataSign(BEvent.getAppContext()));
        sp.setBoolean("imei_key", !TextUtils.isEmpty(data.get("imei")));
        // Counts every run that posted, with or without an IMEI.
        sp.setInt("imei_count_key", sp.getInt("imei_count_key", 0) + 1);
    }
}
