package app.listener;

import android.view.View;

/**
 * Host hook for the goods card row's "send" action (CustomGoodsMsgHolder): the card's layout and
 * the goods' address, name, price and image.
 */
public interface QueueListener {

    void show(View goodsLayout, String url, String goodsName, String goodsPrice, String imagePath);
}
