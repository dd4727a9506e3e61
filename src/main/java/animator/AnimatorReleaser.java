package animator;

import android.animation.Animator;

public class AnimatorReleaser {

    /** Stops the animator and drops its listeners so it holds no views or callbacks. */
    public static void release(Animator animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }
}
