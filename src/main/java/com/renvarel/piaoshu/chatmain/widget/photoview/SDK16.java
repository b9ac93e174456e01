/*
 * Posts a runnable to run on a view's next animation frame, a call available from API 16.
 */
package com.renvarel.piaoshu.chatmain.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
