/*
 * Abstract generic base that carries a public StyleProvider reference.
 */
package app.style;

public abstract class StyleBinding<T> {

    public StyleProvider provider;

}
