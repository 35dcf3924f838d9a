/*
 * Shows one remote image full screen with pinch zoom: Glide loads the image into a PhotoView, and
 * a PhotoViewAttacher adds zoom handling. The toolbar's navigation button is shown from onStart to
 * onStop, and back returns one step.
 */
package com.tellerel.likefmapp.viewmodel.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tellerel.likefmapp.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

public class FullscreenImageFragment extends BaseFragment implements RequestListener<Drawable> {

    private PhotoViewAttacher mAttacher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fullscreen_image, container, false);
        PhotoView photoView = root.findViewById(R.id.full_screen_image);
        // The attacher is kept in a field so it can be refreshed once the image arrives.
        mAttacher = new PhotoViewAttacher(photoView);
        Glide.with(this)
                .load("http://media.example/bilet.png")
                .listener(this)
                .into(photoView);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setToolbarNavigation(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setToolbarNavigation(false);
    }

    @Override
    public void onBackPressed() {
        mActivity.goOneStepBack();
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Refreshing after the drawable is ready lets the zoom state fit the image's real size.
        // Returning false lets Glide go on and set the drawable on the view.
        mAttacher.update();
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves the handling of the failure to Glide.
        return false;
    }
}
