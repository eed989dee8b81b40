/*
 * Sends one text message on a background thread and reports the outcome through a single static
 * flag, so pollResult needs no instance. send sets the flag to 0 before the thread starts, and run
 * then sets it to 1 or -1.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one billing SMS on its own thread. pollResult answers 0 while sending, 1 once the
 * message went out and -1 when it failed.
 */
public class PaymentHandler implements Runnable {
    /**
     * Static and volatile because the send thread writes it and the caller's thread reads it. A
     * second send overwrites the first one's outcome.
     */
    private static volatile int result;
    private String number;
    private String text;

    public void send(String number, String text)
    {
        this.number = number;
        this.text = text;
        result = 0;
        new Thread(this).start();
    }

    public void run()
    {
        MessageConnection connection = null;
        try
        {
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            result = 1;
        }
        catch (Exception e)
        {
            System.out.println("sms failed: " + e);
            result = -1;
        }
        finally
        {
            // A failure while closing is ignored, so it never turns a 1 into a -1.
            try
            {
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception e) {}
        }
    }

    public static int pollResult()
    {
        return result;
    }
}
