// Stand-in for the Android support library's ActivityCompat: hands the check on to the platform.
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23 here; the support library's check also works on older platforms.
        return context.checkSelfPermission(permission);
    }
}
