/*
 * Looks up MineActivity's views when the screen is bound and clears them again on unbind. The
 * constructor stores the back ImageView in the activity's field. It also attaches a debouncing
 * click listener to the feedback, layoutPrivacy and policy views, and each listener passes the
 * tapped view to target.viewClick. Those three views are kept in fields so unbind can remove the
 * listeners. unbind runs once, after the constructor.
 */
package com.valdavel.audio.editing.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdavel.audio.editing.R;

/**
 * Binds MineActivity's back button and wires the three rows to viewClick.
 */
public class MineActivity_ViewBinding implements Unbinder {
  private MineActivity target;

  private View feedbackView;

  private View layoutPrivacyView;

  private View policyView;

  @UiThread
  public MineActivity_ViewBinding(MineActivity target) {
    // The window's decor view is the search root, so the views may sit anywhere in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MineActivity_ViewBinding(final MineActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view found is not an ImageView.
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    feedbackView = bindClick(source, R.id.feedback, target);
    layoutPrivacyView = bindClick(source, R.id.layoutPrivacy, target);
    policyView = bindClick(source, R.id.policy, target);
  }

  /**
   * Each listener captures target, so the activity stays reachable through these views until
   * unbind removes the listeners.
   */
  private static View bindClick(View source, int id, final MineActivity target) {
    View view = Utils.findRequiredView(source, id, "method 'viewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    return view;
  }

  @Override
  @CallSuper
  public void unbind() {
    MineActivity target = this.target;
    // A second unbind throws, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;

    feedbackView.setOnClickListener(null);
    feedbackView = null;
    layoutPrivacyView.setOnClickListener(null);
    layoutPrivacyView = null;
    policyView.setOnClickListener(null);
    policyView = null;
  }
}
