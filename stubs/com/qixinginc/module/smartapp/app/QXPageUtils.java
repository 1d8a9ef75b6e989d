// Stand-in for the maker's shared pages (privacy policy, about, feedback, settings): each opens a
// plain page that shows its title.
package com.qixinginc.module.smartapp.app;

import android.app.Activity;
import android.content.Intent;

public class QXPageUtils {
    private static void open(Activity activity, String title) {
        activity.startActivity(new Intent(activity, QXPageActivity.class).putExtra("title", title));
    }

    public static void gotoPrivacyPolicyPage(Activity activity) {
        open(activity, "隐私政策");
    }

    public static void gotoAboutPage(Activity activity) {
        open(activity, "关于");
    }

    public static void gotoFeedbackPage(Activity activity) {
        open(activity, "意见反馈");
    }

    public static void gotoSettingsPage(Activity activity) {
        open(activity, "设置");
    }
}
