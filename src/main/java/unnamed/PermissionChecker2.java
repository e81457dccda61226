package unnamed;

import android.content.Context;
import android.os.Process;

/**
 * Whether the app holds a permission: PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED.
 */
public class PermissionChecker2 {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
