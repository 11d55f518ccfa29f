package core.util;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class CompatUtils {

    /** True on a device whose navigation keys are drawn on the screen (it has no back key). */
    public static boolean shouldHideNavigation() {
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
