/*
 * Callback contract that hands a loaded list of chat messages to whoever is waiting for them.
 */
package app.callback2;

import app.chat.model.ChatMessage2;

import java.util.List;

public interface ListCallback {

    void onListLoaded(List<ChatMessage2> list);
}
