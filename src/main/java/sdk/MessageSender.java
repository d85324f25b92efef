package sdk;

import android.os.Handler;
import android.os.Message;

/**
 * Delivers the SDK's response messages to the caller's Handler; with no Handler they are dropped.
 */
public class MessageSender {

    private final Handler handler;

    public MessageSender(Handler handler) {
        this.handler = handler;
    }

    public void send(Message message) {
        if (handler != null)
            handler.sendMessage(message);
    }
}
