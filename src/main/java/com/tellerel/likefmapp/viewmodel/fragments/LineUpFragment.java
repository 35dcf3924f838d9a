/*
 * Shows a reorderable list of artists and lets the user play each artist's track, type track
 * titles and then send the ordered list. When the enter transition ends, artists already cached in
 * DataManager.sArtistsData are shown after a short delay with a fade. Otherwise getArtists fetches
 * them and slides the list in on success; on failure it cross-fades the progress bar into an error
 * section, whose retry button reverses that fade. mArtistsData follows the on-screen order through
 * drag swaps, and sendLineUp copies the typed titles into it by child index before posting it as
 * JSON. Track playback drives the activity's shared player through the mPlayerState codes, and
 * mItemViewPlaying marks the view whose button and spinner show that state.
 */
package com.tellerel.likefmapp.viewmodel.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tellerel.likefmapp.Constants;
import com.tellerel.likefmapp.R;
import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.model.pojo.ArtistData;
import com.tellerel.likefmapp.model.pojo.LogItem;
import com.tellerel.likefmapp.network.ApiFactory;
import com.tellerel.likefmapp.utils.JsonParser;
import com.tellerel.likefmapp.utils.Logger;
import com.tellerel.likefmapp.viewmodel.MainActivity;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click listener for the buttons and its own prepared, error and
 * completion listener for the activity's MediaPlayer.
 */
public class LineUpFragment extends BaseFragment implements Constants, View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private Realm mRealm;
    /**
     * List index i must match child i of the line-up container: the swap listener keeps the two in
     * step, and readTrackTitles relies on this.
     */
    private List<ArtistData> mArtistsData;
    /**
     * Parent view of the tapped play button, tagged with the artist's position in the original
     * list; it is null whenever nothing is loading or playing.
     */
    private View mItemViewPlaying = null;
    // Player states: 0 = stopped, 2 = buffering, 3 = playing, -1 = error
    private int mPlayerState = 0;
    /**
     * Kept after the first prepare so that onError can re-prepare the same stream after a
     * server-died error.
     */
    private String mTrackStreamUrl;

    /**
     * Together with the next flag, this makes a cross-fade requested during a running fade wait
     * until the running fade ends, and then reverse it.
     */
    private boolean mFadeAnimationInProgress = false;
    private boolean mChangeBackAfterAnimation = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here and closed in onDestroy, so the instance lasts as long as the fragment.
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRealm != null)
            mRealm.close();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_line_up, container, false);

        v.findViewById(R.id.send_line_up).setOnClickListener(this);
        v.findViewById(R.id.retry).setOnClickListener(this);
        // With cached artists no fetch will run, so the loading section is hidden from the start.
        if (!DataManager.sArtistsData.isEmpty())
            v.findViewById(R.id.loading_section).setVisibility(View.GONE);
        return v;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Without a transition (e.g. when restored), an empty animation stands in for it.
        final Animation anim = nextAnim != 0 ? AnimationUtils.loadAnimation(mActivity, nextAnim) : new AlphaAnimation(1f, 1f);
        if (enter && anim != null)
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!DataManager.sArtistsData.isEmpty()) {
                        initLineUpListWithDelay();

                    } else
                        getArtists();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        return anim;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mPlayerState other than 0 means a track is buffering or playing, so the player is
        // released only in that case.
        if (mActivity.player != null && mPlayerState != 0)
            mActivity.player.release();
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivity.sCurrentScreen = 2;
        mActivity.setToolbarSection(1);
        mActivity.updateTime();
    }

    @Override
    public void onBackPressed() {
        mActivity.goBackHome();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                View rootView = getView();
                if (rootView == null)
                    return;
                // Brings the progress bar back over the error section before fetching again.
                crossFadeViews(rootView.findViewById(R.id.error_section), rootView.findViewById(R.id.progress_bar));
                getArtists();
                break;
            case R.id.play_stop_track:
                resolveTrackClick(v);
                break;
            case R.id.send_line_up:
                sendLineUp();
                DataManager.addLogItem(new LogItem("send_line_up"));
                break;
        }
    }

    private void getArtists() {
        Call<ResponseBody> call = ApiFactory.getGeneralService().getLineUpArtists();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // The reply can arrive after the view is destroyed; in that case nothing is
                // updated.
                if (getView() == null)
                    return;

                if (response.isSuccessful()) {
                    JsonParser jsonParser = new JsonParser();
                    jsonParser.parseArtistsData(response.body());
                    // Code 0 builds the list with the slide-in. Code 2 shows the no-artists
                    // message. Any other code, like an HTTP failure, shows the generic failure
                    // text.
                    switch (jsonParser.getCode()) {
                        case 0:
                            initLineUpList(true);
                            break;
                        case 2:
                            setLoadingFailed(R.string.no_line_up_artists);
                            break;
                        default:
                            setLoadingFailed();
                            break;
                    }
                } else
                    setLoadingFailed();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                setLoadingFailed();
            }
        });
    }

    private void initLineUpListWithDelay() {
        // The Handler is created on the thread that runs the animation callback. The list is built
        // 100 ms later, only if the view still exists by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initLineUpList(false);
            }
        }, 100);
    }

    private void initLineUpList(boolean animate) {
        View rootView = getView();
        if (rootView == null)
            return;

        // This is a shallow copy. Swaps reorder only this list, but setTrackTitle in
        // readTrackTitles changes the same ArtistData objects that the cache holds.
        mArtistsData = new ArrayList<>(DataManager.sArtistsData);
        DragLinearLayout lineUpContainer = rootView.findViewById(R.id.line_up_container);
        lineUpContainer.setContainerScrollView(rootView.findViewById(R.id.container_scroll_view));

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Zero-based; the number label shows position + 1 and the tag keeps the raw position.
        int position = 0;
        for (ArtistData artistData : mArtistsData) {
            initLineUpItem(inflater, artistData, lineUpContainer, position++);
        }

        lineUpContainer.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            // Swaps both labels and the list entries together. For example, if rows at 0 and 2
            // swap, firstView gets "3", secondView gets "1", and mArtistsData swaps entries 0 and
            // 2, so list order keeps matching child order.
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                TextView serialNumber1 = firstView.findViewById(R.id.serial_number);
                TextView serialNumber2 = secondView.findViewById(R.id.serial_number);
                serialNumber1.setText(String.valueOf(secondPosition + 1));
                serialNumber2.setText(String.valueOf(firstPosition + 1));

                Collections.swap(mArtistsData, firstPosition, secondPosition);
            }
        });
        // The animated path follows a network fetch and also fades the loading section out. On the
        // cached path that section is already gone, so a plain fade-in is enough.
        if (animate)
            animateLineUpSlideIn(rootView, lineUpContainer);
        else
            showLineUpAppear(rootView, lineUpContainer);
    }

    private void initLineUpItem(LayoutInflater inflater, ArtistData artistData, DragLinearLayout container, int position) {
        View lineUpItem = inflater.inflate(R.layout.line_up_item, container, false);
        View dragHandle = lineUpItem.findViewById(R.id.anchor);

        TextView serialNumber = lineUpItem.findViewById(R.id.serial_number);
        TextView artistName = lineUpItem.findViewById(R.id.artist_name);
        ImageView artistImage = lineUpItem.findViewById(R.id.artist_image);
        ImageButton playButton = lineUpItem.findViewById(R.id.play_stop_track);

        artistName.setText(artistData.getArtistName());
        Glide.with(this)
                .load(artistData.getPhoto())
                .into(artistImage);
        // The tag goes on the button's parent and is never changed by dragging. It therefore keeps
        // indexing DataManager.sArtistsData in its original order, which startAudioStream relies
        // on.
        getParent(playButton).setTag(position);
        // Artists without a track get no play button, so only rows with a track can reach
        // resolveTrackClick.
        if (artistData.getTrack() == null)
            playButton.setVisibility(View.GONE);
        else
            playButton.setOnClickListener(this);
        // The number badge uses the color from the loaded settings; without settings it keeps the
        // layout's default.
        if (DataManager.sSettings != null)
            serialNumber.setBackgroundColor(Color.parseColor(DataManager.sSettings.getColorNumber()));
        serialNumber.setText(String.valueOf(position + 1));
        container.addView(lineUpItem);
        // Dragging starts only from the anchor view, not from the whole row.
        container.setViewDraggable(lineUpItem, dragHandle);
    }

    private void animateLineUpSlideIn(View rootView, final View container) {
        final View sendButton = rootView.findViewById(R.id.send_line_up);
        final View loadingSection = rootView.findViewById(R.id.loading_section);
        container.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.line_up_slide_in);
        // Both views share one Animation instance, so they slide in together.
        container.startAnimation(animation);
        sendButton.startAnimation(animation);

        // The loading section fades out over the platform's short duration and then becomes GONE,
        // so it no longer takes space or receives touches.
        loadingSection.animate()
                .alpha(0)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loadingSection.setVisibility(View.GONE);
                    }
                });
    }

    private void showLineUpAppear(View rootView, View container) {
        View sendButton = rootView.findViewById(R.id.send_line_up);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);

        container.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        container.startAnimation(fadeInAnimation);
        sendButton.startAnimation(fadeInAnimation);
    }

    private void setLoadingFailed() {
        setLoadingFailed(R.string.failed_to_load);
    }

    private void setLoadingFailed(int errorId) {
        View v = getView();
        if (v == null)
            return;

        ViewGroup errorSection = v.findViewById(R.id.error_section);
        TextView message = errorSection.findViewById(R.id.error_message);
        // The message is set before the fade so the section appears with the right text.
        message.setText(errorId);
        crossFadeViews(v.findViewById(R.id.progress_bar), errorSection);
    }

    /**
     * When called during a running fade, it only notes the request: the finishing fade then plays
     * the reverse cross-fade once, unless a second request has cancelled the first.
     */
    private void crossFadeViews(final View fadeOut, final View fadeIn) {
        // Each call during a fade toggles the flag. For example, while progress-to-error is
        // running, one retry sets it to true, and the reverse fade runs when the first one ends; a
        // second call before then sets it back to false and cancels the reverse.
        if (mFadeAnimationInProgress) {
            mChangeBackAfterAnimation = !mChangeBackAfterAnimation;
            return;
        }

        int animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        // Alpha is set to 0 before the view is made visible, so it never flashes at full opacity.
        fadeIn.setAlpha(0f);
        fadeIn.setVisibility(View.VISIBLE);

        // The two views swap roles between fades. Clearing the listener stops an earlier
        // fade-out's end callback on this view from hiding it again.
        fadeIn.animate()
                .alpha(1f)
                .setDuration(animationDuration)
                .setListener(null);

        fadeOut.animate()
                .alpha(0f)
                .setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeOut.setVisibility(View.GONE);
                        // The flag is cleared before the recursive call; otherwise the reverse
                        // fade would be taken as another request made during a fade.
                        mFadeAnimationInProgress = false;
                        if (mChangeBackAfterAnimation) {
                            mChangeBackAfterAnimation = false;
                            crossFadeViews(fadeIn, fadeOut);
                        }
                    }
                });
        // Setting this after starting is enough, because the end callback runs later on the main
        // thread.
        mFadeAnimationInProgress = true;
    }


    /**
     * When stopped, it starts the tapped row. Otherwise it stops the current track and starts the
     * tapped one only if it is a different row, so tapping the playing row acts as stop.
     */
    private void resolveTrackClick(View eventView) {
        if (mPlayerState == 0) {
            startAudioStream(eventView);

        } else {
            // Both tags are read before terminateAudioStream, because that call sets
            // mItemViewPlaying to null.
            int currentArtist = (int) mItemViewPlaying.getTag();
            int eventArtist = (int) getParent(eventView).getTag();
            terminateAudioStream();
            if (currentArtist != eventArtist)
                startAudioStream(eventView);
        }
    }

    private void startAudioStream(View eventView) {
        mItemViewPlaying = getParent(eventView);
        // Looks up by the original-position tag in the cache, not in the reorderable mArtistsData.
        mTrackStreamUrl = DataManager.sArtistsData.get((int) mItemViewPlaying.getTag()).getTrack();
        // Radio playback is stopped before the artist track starts.
        mActivity.terminateRadioStream();
        startAudioStreamBuffering();
    }

    private void startAudioStreamBuffering() {
        if (mActivity.player == null)
            return;

        // A released player cannot be reused, so a new one replaces it on the activity.
        mActivity.player.release();
        mActivity.player = new MediaPlayer();
        // The buffering state is set before prepareAsync, so onPrepared finds state 2 and starts
        // playback.
        setMediaPlayerState(2);
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        // A null URL takes the error path: a toast appears and the row is reset to stopped.
        if (mTrackStreamUrl == null) {
            setMediaPlayerState(-1);
            return;
        }

        mActivity.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mActivity.player.setDataSource(mTrackStreamUrl);
            mActivity.player.setOnPreparedListener(this);
            mActivity.player.setOnErrorListener(this);
            mActivity.player.setOnCompletionListener(this);
            // This returns at once; onPrepared or onError reports the outcome later.
            mActivity.player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            Logger.printError("Failed to set data source for artist track stream", e);
            setMediaPlayerState(-1);
        }
    }

    private void setMediaPlayerState(int playerState) {
        // Without a playing view there is no button to update, so the state stays as it was.
        if (mItemViewPlaying == null)
            return;

        ImageButton playButton = mItemViewPlaying.findViewById(R.id.play_stop_track);
        View progressBar = mItemViewPlaying.findViewById(R.id.progress_bar);
        switch (playerState) {
            case 2:
                playButton.setImageResource(R.drawable.line_up_stop);
                progressBar.setVisibility(View.VISIBLE);
                mPlayerState = 2;
                break;
            case 3:
                playButton.setImageResource(R.drawable.line_up_stop);
                progressBar.setVisibility(View.INVISIBLE);
                mPlayerState = 3;
                break;
            case -1:
                // After the toast, state -1 falls into the stopped reset, so mPlayerState is never
                // left at -1.
                Toast.makeText(mActivity, R.string.radio_failed, Toast.LENGTH_SHORT).show();
                // falls through to reset the item as stopped
            case 0:
                // Clearing the row and the URL also means a late onPrepared sees state 0 and does
                // not start playback.
                mItemViewPlaying = null;
                mTrackStreamUrl = null;
                playButton.setImageResource(R.drawable.line_up_play);
                progressBar.setVisibility(View.INVISIBLE);
                mPlayerState = 0;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // If the user stopped playback during buffering, the state is 0 and the prepared player is
        // not started.
        if (mPlayerState == 2) {
            mediaPlayer.start();
            setMediaPlayerState(3);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int errorType, int statusCode) {
        // For a server-died error, the same player is reset and prepared again from
        // mTrackStreamUrl while the row stays in buffering. Other errors reset the row. Returning
        // true marks the error as handled, so MediaPlayer does not go on to call onCompletion.
        if (errorType == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            mActivity.player.reset();
            initMediaPlayer();
        } else
            setMediaPlayerState(-1);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setMediaPlayerState(0);
    }

    /**
     * Does nothing when already stopped; otherwise it releases the player and restores the row's
     * play icon.
     */
    public void terminateAudioStream() {
        if (mPlayerState != 0) {
            mActivity.player.release();
            setMediaPlayerState(0);
        }
    }


    private void readTrackTitles() {
        View rootView = getView();
        if (rootView == null)
            return;

        DragLinearLayout lineUpContainer = rootView.findViewById(R.id.line_up_container);
        // Child i and mArtistsData entry i are the same artist because of the swap listener. Each
        // title, empty or not, is copied as typed.
        for (int i = 0; i < lineUpContainer.getChildCount(); i++) {
            EditText trackTitle = lineUpContainer.getChildAt(i).findViewById(R.id.track_title);
            mArtistsData.get(i).setTrackTitle(trackTitle.getText().toString());
        }
    }

    private void sendLineUp() {
        readTrackTitles();
        String hash = DataManager.getHash(mActivity);
        // The hash and this device's Android ID are sent in the JSON together with the ordered
        // artists.
        String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);


        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"),
                JsonParser.formLineUpJson(mArtistsData, hash, deviceId));

        Call<ResponseBody> call = ApiFactory.getGeneralService().sendLineUp(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (getView() == null)
                    return;

                mActivity.dismissProgressDialog();
                if (response.isSuccessful()) {
                    // Code 0 saves the line-up locally and moves to the done screen. Codes 5, 6
                    // and 9 show their own messages, and any other code shows the generic send
                    // failure.
                    int code = JsonParser.parseResponseCode(response.body());
                    switch (code) {
                        case 0:
                            DataManager.saveLineUp(mArtistsData);
                            mActivity.goToFragment(new LineUpDoneFragment());
                            break;
                        case 5:
                            mActivity.showErrorMessage(R.string.line_up_already_send);
                            break;
                        case 6:
                            mActivity.showErrorMessage(R.string.line_up_empty);
                            break;
                        case 9:
                            mActivity.showErrorMessage(R.string.line_up_track_empty);
                            break;
                        default:
                            mActivity.showErrorMessage(R.string.failed_to_send);
                    }
                } else
                    mActivity.showErrorMessage(R.string.failed_to_send);
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                mActivity.dismissProgressDialog();
                mActivity.showErrorMessage(R.string.failed_to_send);
            }
        });
        // The dialog is shown right after enqueue; both callbacks run later and dismiss it.
        mActivity.showProgressDialog();
    }

    private ViewGroup getParent(View view) {
        // The cast requires that the play button sits directly inside a ViewGroup, and that
        // ViewGroup carries the position tag.
        return (ViewGroup) view.getParent();
    }

}
