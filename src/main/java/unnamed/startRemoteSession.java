package unnamed;

import android.content.Context;

/**
 * The permission check of the splash screen; the same check as PermissionChecker2.
 */
public class startRemoteSession extends PermissionChecker2 {

    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
