package app.listener;

import android.view.View;

/**
 * Host hook for the goods card row (CustomGoodsMsgHolder): called with the card's layout and the
 * goods' name, price and image so the host can decorate or replace it.
 */
public interface EvaluateCallback {

    void show(View goodsLayout, String goodsName, String goodsPrice, String imagePath);
}
