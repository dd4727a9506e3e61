package theme;

/**
 * A chat window theme, as a StyleProvider hands it to a StyleBinding: the skin's name (a file
 * under assets/skin, or empty for the built-in look).
 */
public class ThemeStyle {

    public String name;

    public ThemeStyle(String name) {
        this.name = name;
    }
}
