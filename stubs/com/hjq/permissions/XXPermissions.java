// Stand-in for XXPermissions (com.hjq.permissions, not the real library): checks permissions with the
// platform (ContextCompat.checkSelfPermission) and asks for the missing ones through the platform's
// requestPermissions, delivering the answer to an OnPermissionCallback; opens the app's settings page.
package com.hjq.permissions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class XXPermissions {

    /**
     * Request code of startPermissionActivity's startActivityForResult: the result comes back to the
     * activity's onActivityResult with this code.
     */
    public static final int REQUEST_CODE = 1025;

    private static final AtomicInteger REGISTRY_KEYS = new AtomicInteger();

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    /** Does nothing: this stand-in's checks do not depend on it. */
    public static void setScopedStorage(boolean scopedStorage) {
    }

    public XXPermissions permission(String... permissions) {
        for (String p : permissions) {
            if (p != null && !this.permissions.contains(p)) {
                this.permissions.add(p);
            }
        }
        return this;
    }

    /**
     * Everything already granted: onGranted(all, true) at once. Otherwise the missing permissions go to
     * the platform, and the answer arrives as onGranted(all, true), or onGranted(granted, false) plus
     * onDenied(denied, never), or onDenied(all, never).
     */
    public void request(OnPermissionCallback callback) {
        if (permissions.isEmpty()) {
            throw new IllegalArgumentException("No permission to request");
        }
        List<String> requested = new ArrayList<>(permissions);
        LinkedHashSet<String> platform = new LinkedHashSet<>();
        for (String p : requested) {
            if (!isGranted(activity, p)) {
                // On Android 11+ all-files access also goes to requestPermissions, which cannot
                // grant it, so it comes back denied; the real library opens the all-files access
                // settings page instead.
                platform.addAll(platformPermissions(p));
            }
        }
        if (platform.isEmpty()) {
            callback.onGranted(requested, true);
            return;
        }
        // The activity's result registry asks the platform and hands back its answers.
        AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        // Only a ComponentActivity works here (any other Activity throws ClassCastException); the
        // real XXPermissions accepts any Activity.
        launcher.set(((ComponentActivity) activity).getActivityResultRegistry().register(
                "com.hjq.permissions#" + REGISTRY_KEYS.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                answers -> {
                    launcher.get().unregister();
                    deliver(activity, requested, answers, callback);
                }));
        launcher.get().launch(platform.toArray(new String[0]));
    }

    /** Sorts the requested permissions by the platform's answers (plus a fresh check) and calls back. */
    private static void deliver(Activity activity, List<String> requested, Map<String, Boolean> answers,
                        OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : requested) {
            boolean ok = isGranted(activity, p);
            if (!ok) {
                ok = true;
                for (String platform : platformPermissions(p)) {
                    ok &= Boolean.TRUE.equals(answers.get(platform));
                }
            }
            (ok ? granted : denied).add(p);
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        boolean never = true;
        for (String p : denied) {
            for (String platform : platformPermissions(p)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, platform)) {
                    never = false;
                }
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        callback.onDenied(denied, never);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (!isGranted(context, p)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return granted(context, permission) || isExternalStorageManager();
            }
            return granted(context, Permission.READ_EXTERNAL_STORAGE)
                    && granted(context, Permission.WRITE_EXTERNAL_STORAGE);
        }
        return granted(context, permission);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isExternalStorageManager() {
        try {
            return Environment.isExternalStorageManager();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** What to ask the platform for: below Android 11 all-files access means both storage permissions. */
    private static List<String> platformPermissions(String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return Arrays.asList(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE);
        }
        return Collections.singletonList(permission);
    }

    public static void startPermissionActivity(Activity activity, String... permissions) {
        startPermissionActivity(activity, Arrays.asList(permissions));
    }

    /**
     * Opens the app's settings page (the all-files access page when that is what is missing) with
     * startActivityForResult(intent, REQUEST_CODE).
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Uri packageUri = Uri.fromParts("package", activity.getPackageName(), null);
        String action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)
                && !isGranted(activity, Permission.MANAGE_EXTERNAL_STORAGE)) {
            action = Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION;
        }
        try {
            activity.startActivityForResult(new Intent(action, packageUri), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_CODE);
        }
    }

    /** Same page; the result goes to the fragment's activity (its onActivityResult, REQUEST_CODE). */
    public static void startPermissionActivity(Fragment fragment, List<String> permissions) {
        startPermissionActivity(fragment.requireActivity(), permissions);
    }
}
