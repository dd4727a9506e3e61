package app.listener;

import android.view.View;

/**
 * Host-supplied view for the goods row (CustomGoodsMsgHolder): when it returns a view, that view is
 * shown instead of the SDK's goods card.
 */
public interface SessionHolder {

    View getView();
}
