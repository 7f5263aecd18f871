// Stand-in for the store SDK's package/service helpers (PackageManager look-ups).
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lanrania.sdk.base.InternalException;

public class ServiceUtils {

    public static int getMetaDataInt(Context context, String packageName, String key, int defaultValue) {
        if (packageName == null)
            return defaultValue;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.metaData == null ? defaultValue : info.metaData.getInt(key, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    public static boolean isServiceAvailable(Context context, String packageName) {
        if (packageName == null)
            return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static ResolveInfo resolveService(Context context, Intent intent) throws InternalException {
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null)
            throw new InternalException(3);
        return info;
    }
}
