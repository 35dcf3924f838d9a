/*
 * Shows the HTML text from the shared settings in a WebView. While the fragment is started, the
 * toolbar is forced visible with its navigation button on; on stop, the toolbar visibility is put
 * back as it was.
 */
package com.tellerel.likefmapp.viewmodel.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellerel.likefmapp.R;
import com.tellerel.likefmapp.model.DataManager;

public class InfoFragment extends BaseFragment {

    private boolean mToolbarPreviousVisibility;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read here, before onStart forces the toolbar visible, so it holds the state left by the
        // previous screen.
        mToolbarPreviousVisibility = mActivity.isToolbarVisible();
        View root = inflater.inflate(R.layout.fragment_info, container, false);

        // Without settings the WebView is left empty.
        if (DataManager.sSettings != null) {
            WebView webView = root.findViewById(R.id.web_view);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            // With a null base URL, relative links in the HTML have no base to resolve against.
            webView.loadDataWithBaseURL(null, DataManager.sSettings.getText(), "text/html", "UTF-8", null);
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setToolbarNavigation(true);
        mActivity.setToolbarVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setToolbarVisible(mToolbarPreviousVisibility);
        mActivity.setToolbarNavigation(false);
    }

    @Override
    public void onBackPressed() {
        mActivity.goOneStepBack();
    }

}
