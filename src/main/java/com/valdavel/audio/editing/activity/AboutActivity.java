/*
 * About screen: it titles the top bar, adds a back button that finishes the activity, and shows
 * the version name prefixed with V, for example V1.3.
 */
package com.valdavel.audio.editing.activity;

import android.widget.TextView;

import butterknife.BindView;

import com.valdavel.audio.editing.BuildConfig;
import com.valdavel.audio.editing.R;
import com.valdavel.audio.editing.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * 关于app
 */
public class AboutActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.version)
    TextView version;

    @Override
    protected void init() {
        topBar.setTitle("关于我们");
        topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn)
                .setOnClickListener(view -> finish());
        // The label comes from BuildConfig, so it follows each build's version name.
        version.setText("V" + BuildConfig.VERSION_NAME);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.about_ui;
    }
}
