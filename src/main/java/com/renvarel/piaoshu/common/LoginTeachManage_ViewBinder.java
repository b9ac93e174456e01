/*
 * Butter Knife entry point for LoginTeachManage: bind builds a LoginTeachManage_ViewBinding and
 * returns it as the Unbinder.
 */
package com.renvarel.piaoshu.common;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LoginTeachManage_ViewBinder implements ViewBinder<LoginTeachManage> {
  @Override
  public Unbinder bind(Finder finder, LoginTeachManage target, Object source) {
    return new LoginTeachManage_ViewBinding<>(target, finder, source);
  }
}
