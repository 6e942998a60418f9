/*
 * The refreshFCMToken answer; a body means the token was stored.
 */
package com.aldevio.android.api.responses;

public class RefreshFCMTokenResult {
}
