package com.tellerel.likefmapp.viewmodel.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.tellerel.likefmapp.viewmodel.MainActivity;

/**
 * A screen shown in MainActivity, which hands it the back key.
 */
public abstract class BaseFragment extends Fragment {

    protected MainActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    public abstract void onBackPressed();
}
