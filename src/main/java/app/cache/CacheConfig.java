/*
 * Holds the settings for one cached download: source url, redirect url, target file name, a
 * current and a maximum size, a retry count and three timeouts that each default to 10000. isValid
 * needs the url, redirect url and file name all non-empty. getFileName fills in a missing name
 * from the url and keeps it. isCacheable compares the current size against the limit unless
 * ignoreLimit is set.
 */
package app.cache;

import android.text.TextUtils;

import naming.FileNames;

public class CacheConfig {

    public int connectTimeout;
    public long currentSize;
    public String fileName;
    public boolean ignoreLimit;
    public long maxSize;
    public int readTimeout;
    public String redirectUrl;
    public int retryCount;
    public String url;
    public int writeTimeout;

    public CacheConfig() {
        this.currentSize = 0;
        // Default limit is 300 * 1024 = 307200.
        this.maxSize = 300L * 1024L;
        this.ignoreLimit = false;
        this.redirectUrl = null;
        this.retryCount = 0;
        this.connectTimeout = 10000;
        this.readTimeout = 10000;
        this.writeTimeout = 10000;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIgnoreLimit(boolean ignoreLimit) {
        this.ignoreLimit = ignoreLimit;
    }

    public boolean isValid() {
        // Calling getFileName here can store a derived name as a side effect. The url is tested
        // first, so an empty url returns false before any name is derived.
        return !TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.redirectUrl) && !TextUtils.isEmpty(this.getFileName());
    }

    public String getUrl() {
        return this.url;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    // Falls back to a name derived from the url when none was set
    public String getFileName() {
        if (TextUtils.isEmpty(this.fileName)) {
            // The derived name is stored, so a later setUrl does not change it unless setFileName
            // clears it first.
            this.fileName = FileNames.fromUrl(this.url);
        }

        return this.fileName;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getRedirectUrl() {
        return this.redirectUrl;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public long getMaxSize() {
        return this.maxSize;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public int getWriteTimeout() {
        return this.writeTimeout;
    }

    public boolean isCacheable() {
        // True when ignoreLimit is set or currentSize <= maxSize. With the default limit, 307200
        // still returns true and 307201 returns false.
        return !this.ignoreLimit && this.currentSize > this.maxSize ? false : true;
    }
}
