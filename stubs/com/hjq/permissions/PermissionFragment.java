// Part of the stand-in for XXPermissions (com.hjq.permissions, not the real library): an invisible
// androidx Fragment that asks the platform for permissions (Fragment.requestPermissions, which goes
// through the activity's requestPermissions) and hands the answer from onRequestPermissionsResult back
// to XXPermissions. It removes itself once answered.
package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Fragment.requestPermissions / onRequestPermissionsResult are deprecated but still the platform round trip.
@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_PERMISSIONS = 1024;

    private List<String> requested;
    private String[] platformPermissions;
    private OnPermissionCallback callback;
    private boolean asked;

    /** Public no-arg constructor, needed by the FragmentManager. */
    public PermissionFragment() {
    }

    static PermissionFragment create(List<String> requested, List<String> platformPermissions,
                                     OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.requested = new ArrayList<>(requested);
        fragment.platformPermissions = platformPermissions.toArray(new String[0]);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Re-created by the system after the process died: nobody waits for this answer any more.
            removeSelf();
            return;
        }
        if (!asked) {
            asked = true;
            requestPermissions(platformPermissions, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        OnPermissionCallback cb = callback;
        callback = null;
        Activity activity = getActivity();
        removeSelf();
        if (cb == null || activity == null) {
            return;
        }
        Map<String, Boolean> answers = new HashMap<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            answers.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        XXPermissions.deliver(activity, requested, answers, cb);
    }

    private void removeSelf() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
