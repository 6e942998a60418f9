/*
 * The login answer: the user's key on success.
 */
package com.aldevio.android.api.responses;

public class LoginResult {
    public String user_api_hash;
}
