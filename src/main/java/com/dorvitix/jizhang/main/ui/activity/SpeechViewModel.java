/*
 * A long-press on the given button starts speech recognition at once when RECORD_AUDIO is already
 * granted. Otherwise it adds a headless PermissionFragment to ask for it. On a grant, that
 * fragment fetches the activity-scoped instance of this view model and starts listening through
 * it. While the recognizer listens, every swipe consumer of the wrapper is locked, and a result or
 * an error unlocks them. The first recognized sentence opens WriteAccountsActivity. initSpeech
 * must have run on that activity-scoped instance before any long-press, because startListening
 * relies on the activity and wrapper it stores.
 */
package com.dorvitix.jizhang.main.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.consumer.SwipeConsumer;
import com.dorvitix.jizhang.BaseActivity;
import com.dorvitix.jizhang.main.ui.dialog.PermissionDeniedDialog;
import com.dorvitix.jizhang.util.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Voice entry: a long-press on the button asks for RECORD_AUDIO, then listens with Android's
 * SpeechRecognizer while the wrapper's swipe is locked. The sentence heard opens the write screen
 * with its first number as the amount and the sentence as the remark.
 */
public class SpeechViewModel extends ViewModel {
    private BaseActivity mActivity;
    private SmartSwipeWrapper mWrapper;
    /**
     * At most one recognizer is held: each start replaces the previous one, and onCleared destroys
     * the last.
     */
    private SpeechRecognizer mRecognizer;

    public void initSpeech(final BaseActivity activity, View button, SmartSwipeWrapper wrapper) {
        mActivity = activity;
        mWrapper = wrapper;
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    startListening();
                } else {
                    // commitNow attaches the fragment at once, so its onCreate, and with it the
                    // permission request, runs during this long-press.
                    activity.getSupportFragmentManager().beginTransaction().add(new PermissionFragment(), null).commitNow();
                }
                // Returning true consumes the long-press, so no ordinary click follows it.
                return true;
            }
        });
    }

    /**
     * Asks for RECORD_AUDIO once added; a grant starts listening, a denial shows
     * PermissionDeniedDialog.
     */
    public static class PermissionFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment recreated from saved state skips the request, so a pending request is not
            // asked a second time.
            if (savedInstanceState == null) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself first. commitAllowingStateLoss lets the removal go
            // through even if the result arrives after the activity has saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first result is checked, because exactly one permission was requested.
                // The activity's provider returns the instance that initSpeech filled, which holds
                // mActivity and mWrapper.
                ViewModelProviders.of(requireActivity()).get(SpeechViewModel.class).startListening();
            } else {
                new PermissionDeniedDialog(requireActivity(), "录音").show();
            }
        }
    }

    private void startListening() {
        // Locked here and unlocked only in onResults or onError; none of the other callbacks
        // unlocks.
        lockSwipe(true);
        // A recognizer left from an earlier press is destroyed before its replacement is created.
        if (mRecognizer != null) mRecognizer.destroy();
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(mActivity);
        mRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                lockSwipe(false);
                ArrayList<String> sentences = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // An empty result still leaves the swipes unlocked but opens nothing.
                if (sentences == null || sentences.isEmpty()) return;
                String sentence = sentences.get(0);
                // The pattern takes digits with an optional fraction, and only the first match
                // counts. For "lunch 35.5 and tea 8" the price is "35.5". A sentence with no
                // digits gives an empty price and keeps the whole sentence as the remark.
                Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(sentence);
                Intent intent = new Intent(mActivity, WriteAccountsActivity.class);
                intent.putExtra("EXTRA_PRICE", matcher.find() ? matcher.group() : "");
                intent.putExtra("EXTRA_REMARK", sentence);
                mActivity.startActivityByRightTransferAnim(intent);
            }

            @Override
            public void onError(int error) {
                lockSwipe(false);
                Utils.showToast(mActivity, "没有听清，请再说一次");
            }

            @Override
            public void onReadyForSpeech(Bundle params) {}

            @Override
            public void onBeginningOfSpeech() {}

            @Override
            public void onRmsChanged(float rmsdB) {}

            @Override
            public void onBufferReceived(byte[] buffer) {}

            @Override
            public void onEndOfSpeech() {}

            @Override
            public void onPartialResults(Bundle partialResults) {}

            @Override
            public void onEvent(int eventType, Bundle params) {}
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mRecognizer.startListening(intent);
    }

    /**
     * Every consumer of the wrapper is changed, in all directions.
     */
    private void lockSwipe(boolean lock) {
        for (SwipeConsumer consumer : mWrapper.getAllConsumers()) {
            if (lock) consumer.lockAllDirections();
            else consumer.unlockAllDirections();
        }
    }

    @Override
    protected void onCleared() {
        // Releases the recognizer when the view model's owner is gone for good.
        if (mRecognizer != null) mRecognizer.destroy();
    }
}
