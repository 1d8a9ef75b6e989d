package com.dorvitix.jizhang.main.ui.activity;

import android.view.View;

import androidx.lifecycle.ViewModel;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.dorvitix.jizhang.BaseActivity;

public class SpeechViewModel extends ViewModel {
    public void initSpeech(BaseActivity activity, View button, SmartSwipeWrapper wrapper) {
    }
}
