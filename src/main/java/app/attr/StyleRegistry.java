/*
 * Keeps a static table of prototype attribute entries keyed by style name and builds each new
 * entry by cloning the prototype, then filling in its name, priority, key and value. An unknown
 * style name, or a clone that comes back null, makes create return null.
 */
package app.attr;

import attrs.BackgroundAttr;
import attrs.SrcAttr;
import attrs.TextColorAttr;

import java.util.HashMap;

public class StyleRegistry {

    /**
     * Filled once in the static block; create and contains both look entries up by style name.
     */
    public static final HashMap<String, AttrEntry> attributes = new HashMap<>();

    static {
        attributes.put("background", new BackgroundAttr());
        attributes.put("textColor", new TextColorAttr());
        attributes.put("src", new SrcAttr());
    }

    public static AttrEntry create(String styleName, int priority, String key, String value) {
        AttrEntry template = attributes.get(styleName);
        if (template == null) {
            return null;
        }
        AttrEntry style = template.clone();
        if (style == null) {
            return null;
        }
        style.name = styleName;
        style.priority = priority;
        style.key = key;
        style.value = value;
        return style;
    }

    public static boolean contains(String styleKey) {
        return attributes.containsKey(styleKey);
    }
}
