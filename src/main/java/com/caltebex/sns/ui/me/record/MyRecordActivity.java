package com.caltebex.sns.ui.me.record;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.caltebex.sns.ui.task.View.dialog.RecordVoiceDialog;

/**
 * The launcher, and the screen the dialog sends the user to when there is no recording yet: it
 * opens the dialog in which a recording is made and saved.
 */
public class MyRecordActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new RecordVoiceDialog(this, this).show();
    }
}
