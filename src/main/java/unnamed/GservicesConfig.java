package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;

import javax.annotation.Nullable;

/**
 * Derives configuration from GServices.
 */
public final class GservicesConfig implements ConfigReader {
    public static GservicesConfig instance;

    @Nullable
    public final Context context;
    @Nullable
    public final ContentObserver observer;

    // Reader without access to GServices; every lookup returns null.
    public GservicesConfig() {
        this.context = null;
        this.observer = null;
    }

    public GservicesConfig(Context context) {
        this.context = context;
        this.observer = new GservicesObserver(this, null);
        context
            .getContentResolver()
            .registerContentObserver(
                GservicesProvider.CONTENT_URI, true, observer
            );
    }

    /** Synchronized read of the singleton instance. */
    public static synchronized GservicesConfig getInstance(Context context) {
        if (instance == null) {
            instance =
                (PermissionHelper.checkPermission(context, "com.google.android.providers.gsf.permission.READ_GSERVICES")
                    == PackageManager.PERMISSION_GRANTED)
                    ? new GservicesConfig(context)
                    : new GservicesConfig();
        }
        return instance;
    }

    /** Unregisters the observer and drops the cached instance. */
    public static synchronized void resetInstance() {
        if (instance != null && instance.context != null && instance.observer != null) {
            instance
                .context
                .getContentResolver()
                .unregisterContentObserver(instance.observer);
        }
        instance = null;
    }

    @Override
    public final String getValue(String key) {
        if (context == null) {
            return null;
        }
        try {
            return ExecutionGuard.call(
                () -> GservicesProvider.getString(context.getContentResolver(), key, null));
        } catch (IllegalStateException | SecurityException e) {
            String str = String.valueOf(key);
            if (str.length() != 0) {
                "Unable to read GServices for: ".concat(str);
            } else {
                new String("Unable to read GServices for: ");
            }
        }
        return null;
    }
}
