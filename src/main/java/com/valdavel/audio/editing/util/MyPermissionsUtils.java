/*
 * Requests runtime permissions through XXPermissions from either an Activity or a Fragment. It
 * calls the listener only when every requested permission is granted. Any partial grant or denial
 * instead shows a QMUI dialog that offers to open the system permission settings for the
 * permissions the callback reported.
 */
package com.valdavel.audio.editing.util;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.List;

public class MyPermissionsUtils {

    /**
     * Activity variant. The listener may be null, in which case a full grant does nothing visible.
     */
    public static void requestPermissionsTurn(Activity activity,
                                              final HavePermissionListener listener,
                                              @NonNull String... permissions) {
        XXPermissions
                .with(activity)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            if (listener != null) {
                                listener.havePermission();
                            }
                        } else {
                            // A partial grant is treated like a denial and shows the settings
                            // dialog with the list this callback received.
                            turnSystemPermission(activity, permissions);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean neverAskAgain) {
                        // Every denial leads to the dialog, whether or not neverAskAgain is set.
                        turnSystemPermission(activity, permissions);
                    }
                });
    }

    public static void requestPermissionsTurn(Fragment fragment,
                                              final HavePermissionListener listener,
                                              @NonNull String... permissions) {
        XXPermissions
                .with(fragment)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            if (listener != null) {
                                listener.havePermission();
                            }
                        } else {
                            turnSystemPermission(fragment, permissions);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean neverAskAgain) {
                        turnSystemPermission(fragment, permissions);
                    }
                });
    }

    /**
     * "否" only dismisses the dialog; "是" dismisses it and opens the settings page for the given
     * permissions.
     */
    private static void turnSystemPermission(Activity activity, List<String> permissions) {
        new QMUIDialog.MessageDialogBuilder(activity)
                .setMessage("未授予相关权限，功能无法正常使用，是否去授权？")
                .addAction("否", (dialog, index) -> dialog.dismiss())
                .addAction("是", (dialog, index) -> {
                    dialog.dismiss();
                    XXPermissions.startPermissionActivity(activity, permissions);
                })
                .show();
    }

    /**
     * Fragment variant. The dialog is built from the fragment's context and the settings page is
     * launched from the fragment.
     */
    private static void turnSystemPermission(Fragment fragment, List<String> permissions) {
        new QMUIDialog.MessageDialogBuilder(fragment.getContext())
                .setMessage("未授予相关权限，功能无法正常使用，是否去授权？")
                .addAction("否", (dialog, index) -> dialog.dismiss())
                .addAction("是", (dialog, index) -> {
                    dialog.dismiss();
                    XXPermissions.startPermissionActivity(fragment, permissions);
                })
                .show();
    }

    /**
     * Called only after all requested permissions are granted.
     */
    public interface HavePermissionListener {

        void havePermission();
    }
}
