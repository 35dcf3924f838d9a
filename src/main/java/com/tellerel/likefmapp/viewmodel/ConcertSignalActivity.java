/*
 * The activity is its own Runnable: onCreate posts it once, and each run switches the colour and
 * posts itself again after BLINK_INTERVAL. onDestroy removes the pending post, which ends the
 * loop.
 */
package com.tellerel.likefmapp.viewmodel;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Fills the screen with the "color" extra; with the "blink" extra it flashes between that colour
 * and black.
 */
public class ConcertSignalActivity extends AppCompatActivity implements Runnable {

    /**
     * In milliseconds, so one full black-and-colour cycle lasts 1000 ms.
     */
    private static final int BLINK_INTERVAL = 500;

    private final Handler mHandler = new Handler();
    private View mSignalView;
    private int mColor;
    private boolean mShowingBlack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSignalView = new View(this);
        setContentView(mSignalView);
        // The extra must be a colour string such as "#FF0000"; parseColor throws on anything it
        // cannot parse.
        mColor = Color.parseColor(getIntent().getStringExtra("color"));
        mSignalView.setBackgroundColor(mColor);
        if (getIntent().getBooleanExtra("blink", false)) {
            mHandler.postDelayed(this, BLINK_INTERVAL);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // mShowingBlack starts false, so the first run, 500 ms after start, shows black.
        mShowingBlack = !mShowingBlack;
        mSignalView.setBackgroundColor(mShowingBlack ? Color.BLACK : mColor);
        mHandler.postDelayed(this, BLINK_INTERVAL);
    }
}
