/*
 * Profile screen: the back arrow finishes it, and one click handler covers three views. The
 * feedback view opens FeedbackActivity, and the other two call PrivacyActivity.showRule with a
 * flag that picks which document to show.
 */
package com.valdavel.audio.editing.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valdavel.audio.editing.R;
import com.valdavel.audio.editing.base.BaseActivity;

public class MineActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void init() {
        back.setOnClickListener(view -> finish());
    }

    /**
     * Butter Knife routes clicks on each of the three listed ids to this one method, and the
     * switch picks the action by view id.
     */
    @OnClick({R.id.feedback,R.id.layoutPrivacy,R.id.policy})
    public void viewClick(View view){
        switch (view.getId()){
            case R.id.feedback:
                // FeedbackActivity opens on top of this screen, which stays in the back stack.
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutPrivacy:
                // layoutPrivacy opens the privacy policy and policy the user agreement.
                PrivacyActivity.showRule(this,PrivacyActivity.ShowPolicy);
                break;
            case R.id.policy:
                PrivacyActivity.showRule(this,PrivacyActivity.ShowUserAgreement);
                break;
        }
    }
}
