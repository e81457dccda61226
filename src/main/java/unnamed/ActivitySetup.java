package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window settings of a screen that waits on the terminal: the display stays on meanwhile.
 */
public class ActivitySetup {

    public static void apply(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
