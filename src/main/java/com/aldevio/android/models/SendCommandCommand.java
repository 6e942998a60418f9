/*
 * One command a device can be sent; shown by its title in the commands spinner.
 */
package com.aldevio.android.models;

public class SendCommandCommand {
    public String title;

    @Override
    public String toString() {
        return title;
    }
}
