/*
 * Checks voice entry: a long press on + with the record permission granted starts speech
 * recognition, and a recognised sentence opens the write screen with the sentence as remark and a
 * number from it as amount. speak grants the permission, presses +, and delivers the sentence
 * through Robolectric's speech recognizer shadow before taking the started write screen. When the
 * permission is denied, the result goes back to the home screen, which must show the permission
 * dialog and create no recognizer.
 */
package com.dorvitix.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.dorvitix.jizhang.main.ui.activity.MainActivity;
import com.dorvitix.jizhang.main.ui.activity.WriteAccountsActivity;
import com.dorvitix.jizhang.main.ui.dialog.PermissionDeniedDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

public class SpeechTest extends AppTestBase {
    /** Long-presses "+" with RECORD_AUDIO granted and says the sentence; the write screen it opens. */
    private static WriteAccountsActivity speak(MainActivity home, String sentence) {
        shadowOf(MyApp.getApp()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.findViewById(R.id.fast_accounting).performLongClick();
        SmartSwipeWrapper wrapper = (SmartSwipeWrapper) home.findViewById(R.id.main).getParent();
        // While listening, the wrapper's first consumer is locked in all directions, and the
        // results release that lock.
        assertTrue(wrapper.getAllConsumers().get(0).isAllDirectionsLocked());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(sentence)));
        // The results go to the last created recognizer as if it had heard the sentence.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertFalse(wrapper.getAllConsumers().get(0).isAllDirectionsLocked());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return startedActivity(home, WriteAccountsActivity.class);
    }

    @Test
    public void spokenSentenceBecomesRecord() {
        MainActivity home = startHome();
        WriteAccountsActivity write = speak(home, "午饭 30 元");
        assertEquals("午饭 30 元", text(write, R.id.remark));
        // 30 is taken from 午饭 30 元 as the amount, while the whole sentence becomes the remark.
        assertEquals("30", text(write, R.id.price));
        waitFor(() -> !text(write, R.id.main_category).isEmpty());
        click(write.findViewById(R.id.save));
        waitFor(() -> "￥30".equals(text(home, R.id.out_price)));
    }

    @Test
    public void sentenceWithoutNumberLeavesAmountEmpty() {
        WriteAccountsActivity write = speak(startHome(), "买菜");
        assertEquals("", text(write, R.id.price));
        assertEquals("买菜", text(write, R.id.remark));
    }

    @Test
    public void deniedRecordAudioShowsPermissionDialog() {
        MainActivity home = startHome();
        home.findViewById(R.id.fast_accounting).performLongClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // The denial is sent back with the request code and permissions the activity asked with.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        PermissionDeniedDialog dialog = (PermissionDeniedDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().contains("录音"));
        assertEquals(null, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }
}
