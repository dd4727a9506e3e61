package imservice;

import app.message4.NIMMessage;
import im.listener.ImListener;
import model.NimClientConfig;

/**
 * The IM service ImController talks to: connect with a config, send a packet for a site, close.
 */
public interface ImService {

    void connect(NimClientConfig config, ImListener listener);

    void send(String siteId, NIMMessage message);

    void close();
}
