/*
 * Runs a keyed registry of observable event hubs, where getInstance returns the one hub per
 * integer key, creating and storing it on first use. Listeners are wrapped in ListenerObserver
 * objects grouped by the context's string form and the listener's hash code, so they can be
 * removed per context. dispatch writes a code and arguments into the hub's single shared EventData
 * and notifies every registered observer, which calls its listeners with the arguments plus the
 * payload's extra value appended last.
 */
package ui.phone;

import android.content.Context;
import android.util.SparseArray;

import app.chat.ChatSdk;
import chatmodel.EventData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class EventHub extends Observable {
    /**
     * deleteObservers removes a hub from here, so a later getInstance with that key builds a fresh
     * one.
     */
    public static SparseArray<EventHub> instances = new SparseArray<>();
    public EventData payload;
    public final int key;
    public HashMap<String, SparseArray<ListenerObserver>> observersByContext = new HashMap<>();

    public interface NextListener {
        void onNext(int code, Object... params) throws Exception;
    }

    public EventHub(int key) {
        this.key = key;
        payload = new EventData();
    }

    public static int callerLine() {
        // Index 3 counts from this method's own frame, so the line read belongs to a frame three
        // calls above it.
        StackTraceElement ste = new Exception().getStackTrace()[3];
        if (ste != null) {
            return ste.getLineNumber();
        }
        return 0;
    }

    public static String callerFileName() {
        StackTraceElement ste = new Exception().getStackTrace()[3];
        if (ste != null && ste.getFileName() != null) {
            return ste.getFileName().replace(".java", "");
        }
        return "";
    }

    public static EventHub getInstance(int key) {
        EventHub eventHub;
        if ((eventHub = instances.get(key)) != null) {
            return eventHub;
        } else {
            eventHub = new EventHub(key);
            instances.put(key, eventHub);
            return eventHub;
        }
    }

    public EventHub addListener(Context context, NextListener listener) {
        // A null listener registers nothing and returns null instead of the hub, so chained calls
        // need a non-null listener.
        if (listener == null) return null;
        // The constructor already subscribes the observer to this hub, before it is stored in the
        // map.
        ListenerObserver observer = new ListenerObserver(this);
        observer.addCallback(listener);
        String k = context.toString();
        if (observersByContext.containsKey(k)) {
            // Re-adding a listener under the same context first unsubscribes the observer stored
            // for its hash code, so it is not notified twice.
            deleteObserver(observersByContext.get(k).get(listener.hashCode()));
            observersByContext.get(k).put(listener.hashCode(), observer);
        } else {
            SparseArray<ListenerObserver> observers = new SparseArray<>();
            observers.put(listener.hashCode(), observer);
            observersByContext.put(k, observers);
        }
        return this;
    }

    public void removeListeners(Context context) {
        String k = context.toString();
        if (!observersByContext.containsKey(k)) {
            return;
        }
        final int length = observersByContext.get(k).size();
        for (int i = 0; i < length; i++) {
            deleteObserver(observersByContext.get(k).valueAt(i));
        }
        observersByContext.remove(k);
    }

    @Override
    public void deleteObservers() {
        super.deleteObservers();
        observersByContext.clear();
        instances.remove(key);
    }

    public void dispatch(int code, Object... args) {
        payload.setCode(code);
        if (ChatSdk.debugMode) {
            try {
                payload.setCallerInfo("文件 : " + EventHub.callerFileName() + " 行号 : " + EventHub.callerLine());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
        // Arguments are appended to the one payload object that every dispatch on this hub reuses.
        for (int i = 0; i < args.length; i++) {
            payload.addArg(args[i]);
        }
        // setChanged is required because Observable.notifyObservers does nothing unless the
        // changed flag is set.
        setChanged();
        notifyObservers(payload);
    }

    public class ListenerObserver implements Observer {
        public ArrayList<NextListener> listeners = new ArrayList<>();

        public ListenerObserver(Observable observable) {
            observable.addObserver(this);
        }

        public void addCallback(NextListener nextListener) {
            if (!listeners.contains(nextListener)) {
                listeners.add(nextListener);
            }
        }

        @Override
        public void update(Observable observable, Object data) {
            EventData eventData = (EventData) data;
            // The listener array holds every payload argument and then the extra in the last slot,
            // e.g. args a and b give a, b, extra.
            Object[] varArgs = new Object[eventData.getArgs().size() + 1];
            for (int i = 0; i < eventData.getArgs().size(); i++) {
                varArgs[i] = eventData.getArgs().get(i);
            }
            varArgs[eventData.getArgs().size()] = eventData.getExtra();
            // An exception from one listener is printed and skips the listeners after it in this
            // observer.
            try {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onNext(eventData.getCode(), varArgs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
