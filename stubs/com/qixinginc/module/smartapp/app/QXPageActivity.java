// Stand-in for the maker's shared pages: a plain page showing the page's title.
package com.qixinginc.module.smartapp.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class QXPageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        title.setText(getIntent().getStringExtra("title"));
        setContentView(title);
    }
}
