package com.obvanix.utils.PDUtils;

import android.os.CountDownTimer;
import android.widget.Button;

/** Countdown on a "get code" button: seconds left while running (disabled), then the end text. */
public class PDCountTime extends CountDownTimer {

    private Button pdView;
    private String endText;

    public PDCountTime(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setPdView(Button pdView) {
        this.pdView = pdView;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        pdView.setEnabled(false);
        pdView.setText(millisUntilFinished / 1000 + "s");
    }

    /** Also called directly by the dialogs when the code request fails, so it stops the countdown. */
    @Override
    public void onFinish() {
        cancel();
        pdView.setEnabled(true);
        pdView.setText(endText);
    }
}
