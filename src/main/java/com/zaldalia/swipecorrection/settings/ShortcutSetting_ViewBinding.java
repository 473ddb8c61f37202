/*
 * Fills ShortcutSetting's two @BindView fields with their views by id, failing if a view is
 * missing or of the wrong type. unbind nulls those fields again.
 */
package com.zaldalia.swipecorrection.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zaldalia.swipecorrection.R;

public class ShortcutSetting_ViewBinding implements Unbinder {
  private ShortcutSetting target;

  @UiThread
  public ShortcutSetting_ViewBinding(ShortcutSetting target) {
    // Without a source view, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShortcutSetting_ViewBinding(ShortcutSetting target, View source) {
    this.target = target;

    target.cancelButtonCheck = Utils.findRequiredViewAsType(source, R.id.cancelButtonCheck, "field 'cancelButtonCheck'", ImageView.class);
    target.cancelButtonlayout = Utils.findRequiredViewAsType(source, R.id.cancelButtonlayout, "field 'cancelButtonlayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShortcutSetting target = this.target;
    // A second unbind throws, since the first clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelButtonCheck = null;
    target.cancelButtonlayout = null;
  }
}
