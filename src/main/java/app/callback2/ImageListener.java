package app.callback2;

/**
 * The input bar's hook for the function menu (ChatManager.setImageListener): when a function
 * without its own screen is tapped in the menu (album, voice, emoji, transfer to a human agent),
 * ChatFunctionManager passes its title here and the input bar opens the matching panel.
 */
public interface ImageListener {

    void onExtensionSelected(String function);
}
