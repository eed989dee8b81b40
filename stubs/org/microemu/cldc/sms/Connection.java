/*
 * Stand-in for the SMS billing network. MicroEmulator's Connector opens this class for
 * "sms://" addresses. It answers unpaid: every send fails with an IOException, unless a test's
 * own call to deliver(true) lets messages go out. No start option, setting or key switches it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private static boolean delivering;

    /**
     * For tests only: true lets the next sends succeed.
     */
    public static void deliver(boolean on)
    {
        delivering = on;
    }

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        return this;
    }

    public Message newMessage(String type)
    {
        return new TextMessage() {
            public void setPayloadText(String data) {}
        };
    }

    public void send(Message msg) throws IOException
    {
        if (!delivering) {
            throw new IOException("billing refused: unpaid");
        }
    }

    public void close() {}
}
