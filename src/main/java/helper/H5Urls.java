package helper;

import android.net.Uri;

import network.ChannelChecker;

/**
 * Addresses of the H5 pages (property game.h5Url, else ChannelChecker's base URL).
 */
public class H5Urls {

    public static final H5Urls instance = new H5Urls();

    private String root() {
        return System.getProperty("game.h5Url", ChannelChecker.baseUrl());
    }

    public String url(String page) {
        return root() + page;
    }

    /** For a page address with query parameters. */
    public Builder builder(String page) {
        return new Builder(url(page));
    }

    public static class Builder {

        private final Uri.Builder uri;

        Builder(String url) {
            this.uri = Uri.parse(url).buildUpon();
        }

        public Builder put(String key, String value) {
            uri.appendQueryParameter(key, value);
            return this;
        }

        public String build() {
            return uri.build().toString();
        }
    }
}
