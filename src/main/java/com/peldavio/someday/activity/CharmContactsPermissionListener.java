package com.peldavio.someday.activity;

import android.os.Bundle;

import com.gun0912.tedpermission.PermissionListener;
import com.peldavio.someday.R;

import java.util.List;

import app.profile.AddressBookInviteFragment;

/**
 * Opens the contacts invite page under the requested page id once READ_CONTACTS is granted, and
 * reports the answer to the server either way.
 */
public class CharmContactsPermissionListener implements PermissionListener {
    private final MainActivity activity;
    private final int pageId;
    private final Bundle extra;

    public CharmContactsPermissionListener(MainActivity activity, int pageId, Bundle extra) {
        this.activity = activity;
        this.pageId = pageId;
        this.extra = extra;
    }

    @Override
    public void onPermissionGranted() {
        activity.reportPermission(2, true, R.string.scr_contacts_denied);
        activity.replaceCurrentFragment(AddressBookInviteFragment.newInstance(pageId, extra));
    }

    @Override
    public void onPermissionDenied(List<String> deniedPermissions) {
        activity.reportPermission(2, false, R.string.scr_contacts_denied);
    }
}
