/*
 * Shows a seconds countdown in a TextView while the timer runs, then hides it and makes it
 * clickable again when the timer ends.
 */
package com.valrotra.speech_tool;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.mTextView.setVisibility(View.VISIBLE);
        // Integer division drops the fraction, so 4,999 ms left shows as 4.
        this.mTextView.setText("" + (millisUntilFinished / 1000));
        Log.i("倒计时", "" + (millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        this.mTextView.setVisibility(View.GONE);
        // This class never turns clicks off itself; this only turns them back on.
        this.mTextView.setClickable(true);
    }
}
