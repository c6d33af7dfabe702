// Stand-in for XXPermissions' Permission constants (com.hjq.permissions, not the real library): the
// permission names the app asks for, as the platform's android.Manifest.permission strings.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {

    /** All-files access (Android 11+ special access; below Android 11 it stands for READ + WRITE storage). */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    private Permission() {
    }
}
