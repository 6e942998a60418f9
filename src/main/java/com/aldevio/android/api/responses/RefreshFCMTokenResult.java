/*
 * The refreshFCMToken answer: status 1 when the token was stored.
 */
package com.aldevio.android.api.responses;

public class RefreshFCMTokenResult {
    public int status;
}
