// Stand-in for the maker's remove-ads purchase entry: the billing stand-in answers unpaid, so a
// tap only says the purchase is not available.
package com.qixinginc.module.smartapp.app;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

public class QXRemoveAdsUtils {
    public static void initRemoveAds(final Activity activity, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "暂不支持购买", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
