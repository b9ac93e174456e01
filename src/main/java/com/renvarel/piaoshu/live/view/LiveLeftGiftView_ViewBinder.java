/*
 * Lets Butter Knife bind a LiveLeftGiftView by creating a LiveLeftGiftView_ViewBinding for the
 * target and source; the returned Unbinder releases the bindings.
 */
package com.renvarel.piaoshu.live.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class LiveLeftGiftView_ViewBinder implements ViewBinder<LiveLeftGiftView> {
  @Override public Unbinder bind(Finder finder, LiveLeftGiftView target, Object source) {
    return new LiveLeftGiftView_ViewBinding<>(target, finder, source);
  }
}
