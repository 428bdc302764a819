// Stand-in for the Firebase client's InstanceIdResult (not served here): the result of getInstanceId().
package com.google.firebase.iid;

/**
 * Only the token here; the library's result also gives getId().
 */
public interface InstanceIdResult {
    String getToken();
}
