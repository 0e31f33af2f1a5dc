package com.ixviria.programmerskeyboard;

import a.b.c.i;
import a.k.b.c0;

import android.os.Bundle;

import app.keyboard.core.MainFragment;

public class MainActivity extends i {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getRequestedOrientation();
        // A fragment is added only on first creation; after recreation the restored fragment is
        // reused, avoiding a duplicate in the frame.
        if (savedInstanceState == null) {
            MainFragment fragment = new MainFragment();
            c0 manager = n();
            a.k.b.a_2 transaction = new a.k.b.a_2(manager);
            transaction.d(R.id.mainFrameLayout, fragment);
            transaction.f();
        }
    }
}
