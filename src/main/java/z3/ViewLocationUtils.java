package z3;

import android.view.View;

public class ViewLocationUtils {

    /**
     * Where the view sits on the screen (its top-left corner), for the viewer's enter animation.
     */
    public static ViewLocation getLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new ViewLocation(location[0], location[1]);
    }
}
