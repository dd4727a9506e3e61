package filter;

/**
 * Answers a JS bridge call from a trusted page: SafeWebView hands it the call's data and sends back
 * what it returns.
 */
public interface ResourceFilter {

    String filter(String data);
}
