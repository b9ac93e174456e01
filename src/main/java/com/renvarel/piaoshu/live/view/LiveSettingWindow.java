/*
 * Extends PopupWindow, adding nothing beyond a nested package-private listener interface.
 */
package com.renvarel.piaoshu.live.view;

import android.widget.PopupWindow;

public class LiveSettingWindow extends PopupWindow {
    interface OnItemClickListenner {

    }
}
