/*
 * Holds the string constant used as the custom command type value.
 */
package com.aldevio.android.constants;

public class GPRSCommandsTypes {
    public static final String CustomCommand = "custom";
}
