/*
 * Returns a lasting identifier: a random UUID is generated and stored in "IxvaZaCommons" the first
 * time, or whenever the stored value is empty, and is reused afterwards.
 */
package com.ixvaza.model;

import android.content.Context;

import com.ixvaza.utils.PrefsStore;

import java.util.UUID;

public class DeviceIdProvider {

    public static String getDeviceId(Context c) {

        String deviceId = PrefsStore.readStringPref("com.ixvaza.device_id","IxvaZaCommons" , c);

        if (deviceId == null || deviceId.length() <= 0) {

            deviceId = UUID.randomUUID().toString();
            PrefsStore.writeStringPref("com.ixvaza.device_id", deviceId, "IxvaZaCommons", c);

        }

        return deviceId;

    }

}
