/*
 * ViewPager asks getCount for a huge page count and calls instantiateItem for each visible page,
 * which builds a BottomCropImageView and has Glide load the matching image into it. The view
 * itself is the page key, so destroyItem removes it and isViewFromObject compares by identity.
 */
package com.tellerel.likefmapp.viewmodel.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tellerel.likefmapp.R;
import com.tellerel.likefmapp.viewmodel.views.BottomCropImageView;

import java.util.List;

/**
 * Endless pager over the artists' slider images: page n shows image n modulo their number.
 */
public class ArtistsPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mImages;

    public ArtistsPagerAdapter(Context context, List<String> images) {
        mContext = context;
        // The list is kept by reference; after it changes, notifyDataSetChanged must be called for
        // the pager to update.
        mImages = images;
    }

    @Override
    public int getCount() {
        // An empty list gives 0 pages, so the modulo in instantiateItem never divides by zero.
        return mImages.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BottomCropImageView imageView = new BottomCropImageView(mContext);
        // The view computes its matrix from the drawable's size, so it must always have one.
        imageView.setImageResource(R.drawable.artist_placeholder);
        // With 3 images, page 7 shows image 1 because 7 % 3 is 1.
        Glide.with(mContext)
                .load(mImages.get(position % mImages.size()))
                .apply(RequestOptions.placeholderOf(R.drawable.artist_placeholder))
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
