// Stand-in for Google Play services' AdvertisingIdClient: this machine has no Play services, so the
// advertising id is reported unavailable.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        Log.d("AdvertisingIdClient", "getAdvertisingIdInfo: Google Play services not available");
        // Always throws; Google's returns an Info where Play services exist.
        throw new GooglePlayServicesNotAvailableException("Google Play services not available");
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
