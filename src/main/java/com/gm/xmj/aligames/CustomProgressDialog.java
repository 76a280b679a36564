/*
 * Full-screen progress dialog that shows a percentage on a bar and a label, and passes taps on its
 * restart label to the DoRestart callback its owner supplies. The views are looked up in onCreate,
 * so setContent works only after the dialog has been shown.
 */
package com.gm.xmj.aligames;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {
    private ProgressBar numberProgressBar;
    private TextView mLoadingTv;
    private TextView mTvRst;
    private DoRestart mDoRestart;
    /**
     * The dialog cannot be dismissed by touching outside it, and the empty onBackPressed also
     * keeps the back key from dismissing it.
     */
    public CustomProgressDialog(Context ctx, DoRestart doRestart) {
        super(ctx, R.style.sdk_dialog);
        this.mDoRestart = doRestart;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // no callback
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog fills the window in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    /**
     * For example, 42 sets the bar to 42 and the label to "42%"; the value is not clamped here.
     */
    public void setContent(int progress) {
        numberProgressBar.setProgress(progress);
        mLoadingTv.setText(progress+"%");
    }

    private void initView() {
        setContentView(R.layout.progress_dialog);
        mLoadingTv = findViewById(R.id.loadingTv);
        numberProgressBar = findViewById(R.id.progress_bar);
        mTvRst = findViewById(R.id.progress_dialog_restart);
        mTvRst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after the callback runs; closing it is up to the callback.
                mDoRestart.doRes();
            }
        });
    }
}
