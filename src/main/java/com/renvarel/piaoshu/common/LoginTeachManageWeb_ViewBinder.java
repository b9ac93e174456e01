/*
 * ButterKnife binder that creates a LoginTeachManageWeb_ViewBinding for the given activity, finder
 * and source, and returns it as the Unbinder.
 */
package com.renvarel.piaoshu.common;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LoginTeachManageWeb_ViewBinder implements ViewBinder<LoginTeachManageWeb> {
  @Override
  public Unbinder bind(Finder finder, LoginTeachManageWeb target, Object source) {
    return new LoginTeachManageWeb_ViewBinding(target, finder, source);
  }
}
