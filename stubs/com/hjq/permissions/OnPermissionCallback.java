// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions, not the real library): the
// answer to XXPermissions.request(...), always delivered on the main thread.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * @param permissions the granted permissions (of those requested)
     * @param all         true when every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param permissions the denied permissions
     * @param never       true when every denied permission is denied permanently ("don't ask again":
     *                    the platform no longer shows a rationale for it)
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
