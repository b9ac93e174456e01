/*
 * Binds the login WebView of a LoginTeachManageWeb target when constructed and clears it again on
 * unbind; a second unbind throws IllegalStateException.
 */
package com.renvarel.piaoshu.common;

import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.renvarel.piaoshu.R;

public class LoginTeachManageWeb_ViewBinding<T extends LoginTeachManageWeb> implements Unbinder {
  protected T target;

  public LoginTeachManageWeb_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when no view with id webView_login exists or it is not a
    // WebView.
    target.mWebViewLogin = finder.findRequiredViewAsType(source, R.id.webView_login, "field 'mWebViewLogin'", WebView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWebViewLogin = null;

    this.target = null;
  }
}
