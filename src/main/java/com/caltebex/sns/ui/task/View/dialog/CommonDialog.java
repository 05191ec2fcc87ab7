/*
 * Fills a two-text dialog from constructor arguments; callers add the OK action and may reveal
 * cancel, which only dismisses.
 */
package com.caltebex.sns.ui.task.View.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caltebex.sns.R;

/** A title, a text and an OK button; the cancel button shows only after isShowCancel(). */
public class CommonDialog extends Dialog {
    private final TextView tvCancel;
    private final TextView tvOk;

    public CommonDialog(Context context, String title, String content) {
        super(context);
        setContentView(R.layout.dialog_common);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvContent)).setText(content);
        tvCancel = findViewById(R.id.tvCancel);
        tvOk = findViewById(R.id.tvOk);
        // Cancel's listener is set even while the button is hidden, so isShowCancel needs no extra
        // wiring.
        tvCancel.setOnClickListener(v -> dismiss());
    }

    public void isShowCancel() {
        tvCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Without a listener OK does nothing, and the dialog stays open unless the listener dismisses
     * it.
     */
    public void setOnClickOk(View.OnClickListener listener) {
        tvOk.setOnClickListener(listener);
    }
}
