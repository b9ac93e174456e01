/*
 * Activity that passes the persistable-state onCreate overload to BaseActivity and sets up nothing
 * else.
 */
package com.renvarel.piaoshu.manage.activity;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.renvarel.piaoshu.common.BaseActivity;

public class HomePager extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }
}
