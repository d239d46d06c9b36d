/* Stand-in for Firebase Remote Config (not served): values come from setDefaults alone; there is no server to fetch from. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
