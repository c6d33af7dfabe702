/*
 * Feedback screen: the back image finishes it, and the submit button, bound through @OnClick,
 * shows a success tip on the text field, clears the text and closes the screen.
 */
package com.valdavel.audio.editing.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valdavel.audio.editing.R;
import com.valdavel.audio.editing.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.back)
    ImageView back;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_feedback;
    }


    @Override
    protected void init() {
        back.setOnClickListener(view -> finish());
    }

    @OnClick(R.id.btnSubmit)
    public void onViewClick(View view){
        // Only btnSubmit is bound to this handler, so the switch has one case.
        switch (view.getId()){
            case R.id.btnSubmit:
                showSuccessTip(etContent,"提交成功");
                etContent.setText("");
                finish();
                break;
        }
    }
}
