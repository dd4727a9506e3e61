/*
 * Caches the AccountApi from ChatSdk.getInstance in a static field on first request.
 */
package app.session2;

import account.AccountApi;
import app.chat2.ChatSdk;

public class InstanceHolder {
    public static AccountApi instance;

    public static AccountApi getInstance() {
        if (instance == null) {
            instance = ChatSdk.getInstance();
        }
        return instance;
    }
}
