/*
 * Gives every screen a fixed startup order and shared dialogs. onCreate sets the layout from
 * getContentViewId, binds views with ButterKnife and then calls init, so subclasses set up in init
 * with their views present. One loading dialog is tracked at a time. A return from the permission
 * settings page is routed to turnSystemPermissionBack.
 */
package com.valdavel.audio.editing.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import butterknife.ButterKnife;

/**
 * Base of every screen: sets the layout, binds the views, then runs init; loading and tip dialogs.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected ComponentActivity mActivity;
    private QMUITipDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields hold this activity, kept for subclasses that need a Context or a
        // ComponentActivity.
        mContext = this;
        mActivity = this;
        // The layout must exist before bind looks up views in it, and bind must run before init
        // uses the bound fields.
        setContentView(getContentViewId());
        ButterKnife.bind(this);
        init();
    }

    protected abstract int getContentViewId();

    protected abstract void init();

    public void showLoading(String message) {
        // Any earlier loading dialog is dismissed first, since only the latest is kept in
        // loadingDialog and an older one could no longer be closed.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(message)
                .create();
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing when no loading dialog is showing; nulling the field makes a repeated call
        // do nothing too.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showSuccessTip(View view, String message) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, message);
    }

    public void showNormalTip(View view, String message) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_NOTHING, message);
    }

    /** The tip closes itself after 1.5 s, timed on the given view. */
    private void showTip(View view, int iconType, String message) {
        QMUITipDialog dialog = new QMUITipDialog.Builder(this)
                .setIconType(iconType)
                .setTipWord(message)
                .create();
        dialog.show();
        // The tip is not stored, so this delayed dismiss is the only thing that closes it.
        view.postDelayed(dialog::dismiss, 1500);
    }

    /** Runs on the way back from the system permission page. */
    protected void turnSystemPermissionBack() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is left to subclasses that override onActivityResult.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            turnSystemPermissionBack();
        }
    }
}
