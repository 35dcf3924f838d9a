/*
 * Shows a countdown until the concert and switches to ConcertFragment when it reaches zero. Ticks
 * come from the activity while the fragment is started, and each tick updates the timer before the
 * zero check runs.
 */
package com.tellerel.likefmapp.viewmodel.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellerel.likefmapp.R;
import com.tellerel.likefmapp.interfaces.OnTickListener;
import com.tellerel.likefmapp.viewmodel.MainActivity;
import com.tellerel.likefmapp.viewmodel.views.TimerLayout;

public class WaitForConcertFragment extends BaseFragment implements OnTickListener {

    private TimerLayout mTimerSection;

    /**
     * Set when the switch to ConcertFragment is requested, so later ticks at or below zero, before
     * onStop unregisters this listener, do not request it again.
     */
    private boolean mLoadingConcertFragment = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wait_for_concert, container, false);
        mTimerSection = rootView.findViewById(R.id.timer_section);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivity.sCurrentScreen = 4;
        mActivity.setToolbarSection(1);
        mActivity.addTickListener(this);
        mActivity.updateTime();
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.removeTickListener(this);
    }

    @Override
    public void onBackPressed() {
        mActivity.goBackHome();
    }

    @Override
    public void onTick(long millisUntilFinished, int days, int hours, int minutes, int seconds) {
        mTimerSection.setText(days, hours, minutes, seconds);
        // The check uses <= 0 rather than == 0, so a tick that skips past zero, or arrives after
        // the event has started, still triggers the switch.
        if (millisUntilFinished <= 0 && !mLoadingConcertFragment) {
            mActivity.goToBaseFragment(new ConcertFragment());
            mLoadingConcertFragment = true;
        }
    }
}
