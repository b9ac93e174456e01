/*
 * Butter Knife binding for LoginTeachManage: the constructor fills its EditText and ImageView
 * fields from the source, and unbind clears them so the views are no longer held.
 */
package com.renvarel.piaoshu.common;

import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.renvarel.piaoshu.R;

public class LoginTeachManage_ViewBinding<T extends LoginTeachManage> implements Unbinder {
  protected T target;

  public LoginTeachManage_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // If a view is missing or has the wrong type, findRequiredViewAsType throws, and the quoted
    // field name appears in the error message.
    target.mDialogVerification = finder.findRequiredViewAsType(source, R.id.dialog_Verification, "field 'mDialogVerification'", EditText.class);
    target.mVerificationCodeImgView = finder.findRequiredViewAsType(source, R.id.verification_code_imgView, "field 'mVerificationCodeImgView'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // The target is nulled at the end, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDialogVerification = null;
    target.mVerificationCodeImgView = null;

    this.target = null;
  }
}
