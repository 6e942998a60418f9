/*
 * The login answer: status 1 and the user's key on success.
 */
package com.aldevio.android.api.responses;

public class LoginResult {
    public int status;
    public String user_api_hash;
}
