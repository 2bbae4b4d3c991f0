package common.mobile.helper;

import android.os.Build;

/**
 * Tells the device brand, which decides how an offline push hands over its payload.
 */
public class AppPermissionHelper {
    public static boolean isBrandXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.BRAND) || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandOppo() {
        return "oppo".equalsIgnoreCase(Build.BRAND) || "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
