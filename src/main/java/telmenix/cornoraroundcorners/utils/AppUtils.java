/*
 * Answers questions about the device through stateless static helpers: whether a given service
 * class is running, whether overlays may be drawn, whether a given accessibility service is
 * switched on, which installed apps have launcher entries and what an app's label is. Each helper
 * reads the system again on every call, so nothing is cached between calls.
 */
package telmenix.cornoraroundcorners.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppUtils {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the fully qualified class name is compared, so a running service with that class
        // name from any package counts as a match.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The draw-over-other-apps permission, which needs no grant before Android 6.
     */
    public static boolean isOverlaySettingEnabled(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> serviceClass) {
        // The setting holds flattened component names joined by colons and is null when nothing
        // was ever set. For example, two entries give two pieces after the split. An entry that
        // cannot be parsed becomes null and never equals the service name.
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices == null) {
            return false;
        }
        ComponentName serviceName = new ComponentName(context, serviceClass);
        for (String enabledService : enabledServices.split(":")) {
            if (serviceName.equals(ComponentName.unflattenFromString(enabledService))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The installed apps that have a launcher entry, each once.
     */
    public static List<ApplicationInfo> getAppsWithLaunchIntent(Context context) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ApplicationInfo> applicationInfos = new ArrayList<>();
        Set<String> packageNames = new HashSet<>();
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(launcherIntent, 0)) {
            // Set.add returns false for a package already seen, so an app with two launcher
            // activities gives one entry, kept in the query's order.
            if (packageNames.add(resolveInfo.activityInfo.packageName)) {
                applicationInfos.add(resolveInfo.activityInfo.applicationInfo);
            }
        }
        return applicationInfos;
    }

    public static String getAppNameFromPackage(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed falls back to its own name instead of failing.
            return packageName;
        }
    }
}
