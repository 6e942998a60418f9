/*
 * The getSendCommandData answer: the commands a device can be sent.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.SendCommandCommand;

import java.util.ArrayList;

public class SendCommandData {
    public ArrayList<SendCommandCommand> commands;
}
