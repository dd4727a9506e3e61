package app.listener;

/**
 * Host hook for links tapped in messages: when set, the host opens the link (e.g. in its
 * co-browsing view) instead of the SDK's browser.
 */
public interface CobrowseListener {

    void onLinkClick(String link);
}
