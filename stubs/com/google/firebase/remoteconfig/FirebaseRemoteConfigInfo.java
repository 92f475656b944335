// Stand-in for Firebase Remote Config's info (not served).
package com.google.firebase.remoteconfig;

/**
 * Only getConfigSettings is offered; the SDK's info also gives the last fetch time and status.
 */
public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
