// Stand-in for TedPermission 2.x (gun0912.ted:tedpermission): checks runtime permissions and asks
// the user for the missing ones through TedPermissionActivity, then reports to the listener.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {
    static PermissionListener listener;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * With no permissions set, this reports granted at once. A null listener fails only when
         * it is called. TedPermission 2.x throws IllegalArgumentException for either case before
         * any check.
         */
        public void check() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions)
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    missing.add(permission);
            if (missing.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            TedPermission.listener = listener;
            context.startActivity(new Intent(context, TedPermissionActivity.class)
                    .putExtra("permissions", missing.toArray(new String[0]))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
