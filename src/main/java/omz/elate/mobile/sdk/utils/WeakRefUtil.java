package omz.elate.mobile.sdk.utils;

import java.lang.ref.WeakReference;

/**
 * Helpers for the weakly held contexts, activities and preferences.
 */
public class WeakRefUtil {

    /**
     * True while the reference is set and its referent has not been collected.
     */
    public static boolean isActive(WeakReference<?> ref) {
        return ref != null && ref.get() != null;
    }
}
