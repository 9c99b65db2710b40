package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request. The banner stand-in loads no ad, so the request carries
 * nothing and its builder only takes the calls the app makes.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
