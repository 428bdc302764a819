// Stand-in for Fast Android Networking (not served here): the error handed to onError; getMessage() names the cause.
package com.androidnetworking.error;

/**
 * Holds only the cause; the library's ANError also gives the error code, body and detail.
 */
public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }
}
