/*
 * Abstract source of a ThemeStyle; subclasses decide what getStyle returns.
 */
package app.style;

import theme.ThemeStyle;

public abstract class StyleProvider {
    public abstract ThemeStyle getStyle();
}
