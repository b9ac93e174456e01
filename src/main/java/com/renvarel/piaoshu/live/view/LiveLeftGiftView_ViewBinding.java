/*
 * Wires and unwires the views of a LiveLeftGiftView: the constructor fills its avatar, name and
 * giftName fields from the source, and unbind sets them back to null.
 */
package com.renvarel.piaoshu.live.view;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.renvarel.piaoshu.R;

// Generated code from Butter Knife. Do not modify!
public class LiveLeftGiftView_ViewBinding<T extends LiveLeftGiftView> implements Unbinder {
  protected T target;

  public LiveLeftGiftView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required, so a layout lacking avatar, name or gift_name fails here with the
    // quoted field name in the error.
    target.avatar = finder.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = finder.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.giftName = finder.findRequiredViewAsType(source, R.id.gift_name, "field 'giftName'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Because target is cleared at the end, a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.name = null;
    target.giftName = null;

    this.target = null;
  }
}
