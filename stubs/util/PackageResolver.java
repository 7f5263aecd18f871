// Stand-in for the store SDK's package resolver: finds the installed package that offers the
// store's in-app billing service (none on this machine: null).
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.Serializable;
import java.util.List;

public class PackageResolver implements Serializable {
    private final String packageName;

    public PackageResolver(Context context) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent("com.lanrania.extern.iap.GlobalInAppService.ACTION"), 0);
        packageName = services == null || services.isEmpty() ? null : services.get(0).serviceInfo.packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
