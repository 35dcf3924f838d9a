/*
 * Shows the finished line-up as a numbered list of artists with photos and track titles, and lets
 * the user share it as plain text. The line-up is queried asynchronously from Realm only after the
 * fragment's enter animation ends. Each change notification from that query rebuilds the list in
 * the view. The Realm lives from onCreate to onDestroy, while the change listener is removed
 * together with the view.
 */
package com.tellerel.likefmapp.viewmodel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tellerel.likefmapp.R;
import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.model.pojo.LineUpItem;
import com.tellerel.likefmapp.model.pojo.LogItem;
import com.tellerel.likefmapp.viewmodel.MainActivity;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class LineUpDoneFragment extends BaseFragment implements View.OnClickListener, RealmChangeListener<RealmResults<LineUpItem>> {

    private Realm mRealm;
    /**
     * Null until an enter animation ends; sharing does nothing until this exists and has loaded.
     */
    private RealmResults<LineUpItem> mLineUpItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRealm != null) {
            mRealm.close();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_line_up_done, container, false);
        View shareBtn = root.findViewById(R.id.share_line_up);
        shareBtn.setOnClickListener(this);
        return root;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Without a transition (e.g. when restored), an empty animation stands in for it.
        Animation animation = nextAnim != 0 ? AnimationUtils.loadAnimation(mActivity, nextAnim) : new AlphaAnimation(1f, 1f);
        // Only an entering animation starts the query, so leaving the screen never starts one. The
        // AlphaAnimation from 1 to 1 has zero duration, so it ends at once, and the query still
        // starts when no transition is set.
        if (enter && (animation != null)) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each time the enter animation ends, a fresh query runs and is listened to;
                    // the list is drawn only in onChange, once results arrive.
                    mLineUpItems = DataManager.getLineUpAsync(mRealm);
                    mLineUpItems.addChangeListener(LineUpDoneFragment.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return animation;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mLineUpItems stays null if the view is destroyed before any enter animation has ended.
        if (mLineUpItems != null) {
            mLineUpItems.removeAllChangeListeners();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivity.sCurrentScreen = 3;
        mActivity.setToolbarSection(1);
        // The activity's time display is refreshed each time this screen starts.
        mActivity.updateTime();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen rather than one step back.
        mActivity.goBackHome();
    }

    @Override
    public void onChange(RealmResults<LineUpItem> element) {
        // Rebuilds the whole list on every change, not just the rows that changed.
        initLineUp();
    }

    private void initLineUp() {
        View root = getView();
        // A change can arrive while no view exists, and then there is nothing to fill.
        if (root == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        LinearLayout lineUpContainer = root.findViewById(R.id.line_up_container);
        // Old rows are removed first, so repeated changes do not stack duplicate rows.
        lineUpContainer.removeAllViews();
        int index = 0;
        for (LineUpItem item : mLineUpItems) {
            View itemView = inflater.inflate(R.layout.line_up_done_item, lineUpContainer, false);
            TextView serialNumber = itemView.findViewById(R.id.serial_number);
            TextView artistName = itemView.findViewById(R.id.artist_name);
            TextView trackTitle = itemView.findViewById(R.id.track_title);
            ImageView artistPhoto = itemView.findViewById(R.id.artist_image);

            // The pre-increment numbers rows from 1: the first item shows 1 and the third shows 3.
            serialNumber.setText(String.valueOf(++index));
            artistName.setText(item.getArtistName());
            trackTitle.setText(item.getTrackTitle());

            Glide.with(this).load(item.getPhoto()).into(artistPhoto);

            lineUpContainer.addView(itemView);
        }

        // The rebuilt list fades in from transparent over the platform's medium animation time.
        // Clearing the listener drops any listener left on the view's shared animator.
        lineUpContainer.setAlpha(0f);
        lineUpContainer.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                .setListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_line_up:
                // Sharing waits until the async query has produced results.
                if ((mLineUpItems == null) || !mLineUpItems.isLoaded()) {
                    return;
                }

                // Builds one line per item from the number, the artist and, if present, the track.
                // For example, it gives "1. A - Song", a line break, then "2. B" when the second
                // item's track is empty.
                int index = 0;
                String artistsList = "";
                for (LineUpItem item : mLineUpItems) {
                    if (index != 0) {
                        artistsList += "\n";
                    }
                    index++;
                    artistsList += index + ". " + item.getArtistName();
                    String track = item.getTrackTitle();
                    if (!TextUtils.isEmpty(track)) {
                        artistsList += " - " + track;
                    }
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The list is placed into the lu_share_text string, and the chooser lets the user
                // pick the app that sends it.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.lu_share_text, artistsList));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.d_share_chooser_title)));

                // The share is logged once the chooser is started, whether or not the user
                // completes it.
                DataManager.addLogItem(new LogItem("share_line_up"));
                break;
        }
    }
}
