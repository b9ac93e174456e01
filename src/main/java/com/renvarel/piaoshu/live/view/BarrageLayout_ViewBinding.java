/*
 * Binds BarrageLayout's container1 and container2 fields to RelativeLayout views found by id in
 * the source, and clears them on unbind. Both views are required, so a missing id makes binding
 * throw.
 */
package com.renvarel.piaoshu.live.view;

import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.renvarel.piaoshu.R;

// Generated code from Butter Knife. Do not modify!
public class BarrageLayout_ViewBinding<T extends BarrageLayout> implements Unbinder {
  protected T target;

  public BarrageLayout_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.container1 = finder.findRequiredViewAsType(source, R.id.container1, "field 'container1'", RelativeLayout.class);
    target.container2 = finder.findRequiredViewAsType(source, R.id.container2, "field 'container2'", RelativeLayout.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind() throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container1 = null;
    target.container2 = null;

    this.target = null;
  }
}
