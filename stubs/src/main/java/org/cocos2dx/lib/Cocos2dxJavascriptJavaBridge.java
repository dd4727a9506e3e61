package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the Cocos Creator 2.x engine's script bridge (org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge,
 * whose evalString hands JS source to the engine's script VM). No script VM runs here: each string
 * is printed to standard output and the last ones are kept for a driver to read.
 */
public class Cocos2dxJavascriptJavaBridge {

    private static final int KEPT = 500;
    private static final LinkedList<String> evaluated = new LinkedList<>();

    public static int evalString(String value) {
        System.out.println("[cocos evalString] " + value);
        synchronized (evaluated) {
            evaluated.add(value);
            while (evaluated.size() > KEPT) {
                evaluated.removeFirst();
            }
        }
        return 0;
    }

    /** The last strings passed to evalString, oldest first. */
    public static List<String> lastEvaluated() {
        synchronized (evaluated) {
            return new ArrayList<>(evaluated);
        }
    }
}
