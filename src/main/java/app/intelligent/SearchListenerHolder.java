/*
 * Holds the single listener that receives IntelligentSearcher's keyword results. setListener
 * replaces any earlier listener, and setting null makes search deliver nothing.
 */
package app.intelligent;

import app.chat.solvemex.SolveMex;

import java.util.List;

public class SearchListenerHolder {
    public static SearchListenerHolder instance;

    public static SearchListenerHolder getInstance() {
        if (instance == null) {
            synchronized (SearchListenerHolder.class) {
                instance = new SearchListenerHolder();
            }
        }
        return instance;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public SearchListener listener;

    public interface SearchListener {
        void onResult(List<SolveMex> list);
    }
}
