package com.renvarel.piaoshu.live.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class BarrageLayout_ViewBinder implements ViewBinder<BarrageLayout> {
  /**
   * Butter Knife looks this up for BarrageLayout. It only creates the binding that fills the
   * views.
   */
  @Override public Unbinder bind(Finder finder, BarrageLayout target, Object source) {
    return new BarrageLayout_ViewBinding<>(target, finder, source);
  }
}
