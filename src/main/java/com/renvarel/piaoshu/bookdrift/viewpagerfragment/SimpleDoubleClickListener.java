/*
 * Scrolls an attached ListView smoothly back to its top on a double tap. It does nothing until
 * setmListView supplies a list, and it returns true from onDown.
 */
package com.renvarel.piaoshu.bookdrift.viewpagerfragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class SimpleDoubleClickListener extends GestureDetector.SimpleOnGestureListener {


    private ListView mListView;

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mListView != null) {
            mListView.smoothScrollToPosition(0);
        }
        return super.onDoubleTap(e);
    }


}
