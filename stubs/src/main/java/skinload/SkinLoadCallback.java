// Stand-in for an outside library that no registry serves: the skin library's load callback
// (solid.ren.skinlibrary, here as skinload.SkinLoadCallback). Written from this project's callers only.
package skinload;

import android.content.res.Resources;

/** Progress of SkinManager.loadSkin, reported on the main thread. */
public interface SkinLoadCallback {
    void onStart();

    void onSuccess(Resources resources);

    void onError(String message);
}
