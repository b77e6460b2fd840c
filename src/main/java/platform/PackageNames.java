package platform;

import android.content.Context;

/** The package in which the CRM SDK looks up the app's resources by name. */
public final class PackageNames {
    private PackageNames() {}

    public static String resolve(Context context) {
        return context.getPackageName();
    }
}
