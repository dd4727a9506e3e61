/*
 * Keeps an in-memory set of SolveMex groups and filters their entries by keyword to produce input
 * suggestions. initialize reads an on/off flag from preferences, and when the flag is on,
 * loadItems fetches groups on a background pool. The session's shop-specific groups come first,
 * followed by the groups queried with an empty shop id. search walks every group's entries,
 * collects those whose response contains the keyword, and passes them to the listener registered
 * in SearchListenerHolder. Until the background load has stored its list, search finds nothing.
 */
package app.intelligent;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.solvemex.SolveMex;
import app.chat.solvemex.SolveMexGroup;
import app.chat.solvemex.SolveMexRepository;
import app.network.ThreadPoolManager;
import app.util.PrefsStore;

public class IntelligentSearcher {
    /**
     * Created lazily under a class lock. The second null check stops a thread that passed the
     * first check from creating another instance.
     */
    public static IntelligentSearcher  instance;
    public        boolean              enabled;
    public        List<SolveMexGroup> items;

    public static IntelligentSearcher getInstance() {
        if (instance == null) {
            synchronized (IntelligentSearcher.class) {
                if (instance == null) {
                    instance = new IntelligentSearcher();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the list reference as a whole; search reads it without copying.
     */
    public final void setItems(List<SolveMexGroup> items) {
        this.items = items;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Turning the feature on triggers a load only when nothing has been stored yet. An empty
        // stored list counts as loaded here.
        if (this.enabled && this.items == null) {
            loadItems();
        }
    }

    public final void loadItems() {
        // Only a non-empty list blocks a reload here, unlike setEnabled, which checks only for
        // null.
        if (items != null && items.size() > 0) {
            return;
        }

        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {

                List<SolveMexGroup> theList = new ArrayList<>(0);

                ChatSession session = ChatSdk.getSession();
                // Without a session, the task ends without calling setItems, so items keeps its
                // previous value.
                if (session == null) {
                    return;
                }

                SolveMexRepository repository = SolveMexRepository.getInstance();
                // Shop-scoped groups are added first, so their entries appear first in search
                // results.
                List<SolveMexGroup>   ourList  = repository.querySolveMexGroups(ChatSdk.siteId, "", session.shopid);
                try {
                    // The pause runs on the pool thread, so it delays this load but not the caller
                    // of loadItems.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<SolveMexGroup> shopList = repository.querySolveMexGroups(ChatSdk.siteId, "", "");

                if (ourList != null && ourList.size() > 0) {
                    theList.addAll(ourList);
                }
                if (shopList != null && shopList.size() > 0) {
                    theList.addAll(shopList);
                }

                // An empty list is stored even when both queries return nothing, and setEnabled
                // then treats it as already loaded.
                setItems(theList);
            }
        });
    }

    public boolean initialize(Context context) {
        PrefsStore store = new PrefsStore("intelligent_input", context);
        enabled = store.getBoolean("isopen");
        if (enabled) {
            loadItems();
        }
        return enabled;
    }

    /**
     * Performs a case-sensitive substring match on response text. When disabled, it returns
     * without notifying anyone. An empty keyword or unloaded groups still notifies the listener,
     * with an empty list.
     */
    public void search(String keyword) {
        if (!enabled) {
            return;
        }
        List<SolveMex> theList = new ArrayList<>(0);
        if (!TextUtils.isEmpty(keyword) && items != null) {
            for (SolveMexGroup group : items) {
                for (SolveMex quick : group.fastResponses) {
                    if (quick.response.contains(keyword)) {
                        theList.add(quick);
                    }
                }
            }
        }

        // Results are delivered synchronously on the calling thread. If no listener is registered,
        // the results are dropped.
        if (SearchListenerHolder.getInstance().listener != null) {
            SearchListenerHolder.getInstance().listener.onResult(theList);
        }
    }
}
