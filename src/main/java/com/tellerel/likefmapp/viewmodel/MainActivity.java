/*
 * Fragments call back into this activity to navigate: goToFragment pushes a screen onto the back
 * stack, and goToBaseFragment clears the stack and sets a new root. updateTime feeds a single
 * CountDownTimer, whose ticks set the subtitle in toolbar section 1 and reach each registered
 * OnTickListener. mRadioOn is the radio's state, and every asynchronous radio callback checks it
 * again, so a late answer after the radio is switched off does nothing.
 */
package com.tellerel.likefmapp.viewmodel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.tellerel.likefmapp.R;
import com.tellerel.likefmapp.interfaces.OnTickListener;
import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.model.pojo.LineUpItem;
import com.tellerel.likefmapp.model.pojo.LogItem;
import com.tellerel.likefmapp.network.ApiFactory;
import com.tellerel.likefmapp.utils.JsonParser;
import com.tellerel.likefmapp.viewmodel.fragments.BaseFragment;
import com.tellerel.likefmapp.viewmodel.fragments.InfoFragment;
import com.tellerel.likefmapp.viewmodel.fragments.LineUpDoneFragment;
import com.tellerel.likefmapp.viewmodel.fragments.LineUpFragment;
import com.tellerel.likefmapp.viewmodel.fragments.LoginFragment;
import com.tellerel.likefmapp.viewmodel.fragments.StartFragment;
import com.tellerel.likefmapp.viewmodel.fragments.TicketRegistrationFragment;
import com.tellerel.likefmapp.viewmodel.fragments.WaitForConcertFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the screens, the action bar with its countdown, the radio and the player shared with the
 * line-up previews, and sends the usage log when it stops.
 */
public class MainActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    /**
     * Screen number set by each fragment in onStart, for example 6 by LoginFragment; every LogItem
     * copies it when created.
     */
    public static int sCurrentScreen;

    /**
     * Replaced with a new instance whenever the radio starts or stops, so other code must read
     * this field each time rather than keep a reference that may already be released.
     */
    public MediaPlayer player;

    /**
     * Iterated through a copy in dispatchTick, so a listener can remove itself inside onTick.
     */
    private final List<OnTickListener> mTickListeners = new ArrayList<>();
    /**
     * At most one timer runs, because startCountDown cancels the previous one before creating
     * another.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Starts at 0, so no countdown subtitle appears until a screen selects section 1.
     */
    private int mToolbarSection;
    /**
     * True from the moment the user asks for the radio until terminateRadioStream, including while
     * the stream URL loads and the player prepares.
     */
    private boolean mRadioOn = false;
    private ProgressDialog mProgressDialog;
    /**
     * Opened in onCreate and closed in onDestroy; shared by the main-thread queries in this
     * activity.
     */
    private Realm mRealm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        player = new MediaPlayer();
        mRealm = Realm.getDefaultInstance();
        // After recreation the FragmentManager restores the screens itself, and adding
        // StartFragment here again would show a duplicate.
        if (savedInstanceState == null) {
            goToBaseFragment(new StartFragment());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs each time the activity leaves the foreground, so the log is sent at least once per
        // visit.
        sendLogData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            // Cancelling stops ticks from updating the action bar of a destroyed activity.
            mCountDownTimer.cancel();
        }
        player.release();
        mRealm.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // invalidateOptionsMenu makes this run again after each radio toggle, so the title always
        // offers the opposite action.
        menu.findItem(R.id.action_radio).setTitle(mRadioOn ? R.string.radio_off : R.string.radio_on);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_info:
                goToFragment(new InfoFragment());
                return true;
            case R.id.action_radio:
                if (mRadioOn) {
                    terminateRadioStream();
                } else {
                    startRadioStream();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A BaseFragment fully decides what back does; only other fragments, or an empty
        // container, get the default behaviour.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves exactly like the back key.
        onBackPressed();
        return true;
    }

    public void goToFragment(BaseFragment fragment) {
        // Being on the back stack lets goOneStepBack return to the previous screen.
        replaceFragment(fragment).addToBackStack(null).commit();
    }

    public void goToBaseFragment(BaseFragment fragment) {
        // With a null name and the inclusive flag every entry is popped, so the new fragment
        // becomes the only screen.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceFragment(fragment).commit();
    }

    /**
     * Every transaction sets all four animations: the line-up screens load their content when
     * their enter animation ends.
     */
    private FragmentTransaction replaceFragment(BaseFragment fragment) {
        return getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.fragment_container, fragment);
    }

    public void goOneStepBack() {
        // popBackStack is asynchronous; the previous screen returns with the pop animations on the
        // next frame.
        getSupportFragmentManager().popBackStack();
    }

    public void goBackHome() {
        goToBaseFragment(new StartFragment());
    }

    public void goToConcertScreen() {
        goToBaseFragment(new WaitForConcertFragment());
    }

    public void onBuyTicketPressed() {
        // Stays null if the URL failed to load at launch, and then the button does nothing.
        if (DataManager.sBuyTickerUrl != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DataManager.sBuyTickerUrl)));
        }
    }

    public void onFormLineUpPressed() {
        // Any stored LineUpItem means a line-up was already saved, so the finished screen opens
        // instead of the form.
        if (mRealm.where(LineUpItem.class).findFirst() != null) {
            goToFragment(new LineUpDoneFragment());
        } else {
            goToFragment(new LineUpFragment());
        }
    }

    public void onManageConcertPressed() {
        // The checks run in order: a non-zero contestant number opens the concert, a stored user
        // without a number goes to ticket registration, and no user goes to login.
        if (DataManager.getContestantNumber(mRealm) != 0) {
            goToConcertScreen();
        } else if (DataManager.getUserData(mRealm) != null) {
            goToFragment(new TicketRegistrationFragment());
        } else {
            goToFragment(new LoginFragment());
        }
    }

    public void setToolbarVisible(boolean visible) {
        if (visible) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    public boolean isToolbarVisible() {
        return getSupportActionBar().isShowing();
    }

    public void setToolbarNavigation(boolean enabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    /**
     * Section 1 shows the countdown as the action bar's subtitle; sections 2 and 3 show none.
     */
    public void setToolbarSection(int section) {
        mToolbarSection = section;
        // Leaving section 1 clears the subtitle at once; entering section 1 shows it only at the
        // next tick.
        if (section != 1) {
            getSupportActionBar().setSubtitle(null);
        }
    }

    public void addTickListener(OnTickListener listener) {
        // Duplicates are not checked, so a listener added twice gets two calls per tick.
        mTickListeners.add(listener);
    }

    public void removeTickListener(OnTickListener listener) {
        // Removes only the first occurrence of the listener.
        mTickListeners.remove(listener);
    }

    public void updateTime() {
        ApiFactory.getGeneralService().getConcertTime().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String time = response.isSuccessful() ? new JsonParser().parseConcertTime(response.body()) : null;
                if (time != null) {
                    // The value is read as seconds until the concert, for example "90" becomes a
                    // 90000 ms countdown; a string that is not a number makes parseLong throw.
                    startCountDown(Long.parseLong(time) * 1000);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            }
        });
    }

    private void startCountDown(long millisInFuture) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Ticks come about once a second, and onFinish sends a last tick of 0 so that every
        // listener sees the end.
        mCountDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                dispatchTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                dispatchTick(0);
            }
        }.start();
    }

    private void dispatchTick(long millisUntilFinished) {
        // Whole seconds left, rounded up, so that 0 shows only at the end.
        long totalSeconds = (millisUntilFinished + 999) / 1000;
        // Example: 90060500 ms rounds up to 90061 s, which gives 1 day, 1 hour, 1 minute and 1
        // second.
        int days = (int) (totalSeconds / 86400);
        int hours = (int) (totalSeconds % 86400 / 3600);
        int minutes = (int) (totalSeconds % 3600 / 60);
        int seconds = (int) (totalSeconds % 60);
        // The subtitle changes only in section 1, but listeners get every tick whatever the
        // section.
        if (mToolbarSection == 1) {
            getSupportActionBar().setSubtitle(getString(R.string.toolbar_countdown, days, hours, minutes, seconds));
        }
        for (OnTickListener listener : new ArrayList<>(mTickListeners)) {
            listener.onTick(millisUntilFinished, days, hours, minutes, seconds);
        }
    }

    private void startRadioStream() {
        // Set before the request, so the menu title changes at once and a second tap can switch
        // off while the URL is still loading.
        mRadioOn = true;
        invalidateOptionsMenu();
        ApiFactory.getGeneralService(ApiFactory.RADIO_STREAMS_BASE_URL).getRadioStreamUrls().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // If the radio was switched off while the request ran, the answer is ignored.
                if (mRadioOn) {
                    playRadio(response.isSuccessful() ? JsonParser.parseRadioStreamsResponse(response.body()) : null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (mRadioOn) {
                    onRadioFailed();
                }
            }
        });
    }

    private void playRadio(String streamUrl) {
        // A null URL comes from an unsuccessful response or a body the parser could not read.
        if (streamUrl == null) {
            onRadioFailed();
            return;
        }
        // A released player cannot be reused, so a new instance replaces it.
        player.release();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(streamUrl);
            // prepareAsync returns at once; playback begins in onPrepared when the stream is
            // ready.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            onRadioFailed();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The radio may have been switched off while the player was preparing.
        if (mRadioOn) {
            mediaPlayer.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        onRadioFailed();
        // Returning true marks the error as handled, so MediaPlayer does not go on to report
        // completion.
        return true;
    }

    private void onRadioFailed() {
        // terminateRadioStream does nothing when the radio is already off, but the toast still
        // shows.
        terminateRadioStream();
        Toast.makeText(this, R.string.radio_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops the radio, if it is on, and leaves a new player ready for use.
     */
    public void terminateRadioStream() {
        if (!mRadioOn) {
            return;
        }
        mRadioOn = false;
        player.release();
        // A new player replaces the released one so that the shared field always holds a usable
        // instance.
        player = new MediaPlayer();
        invalidateOptionsMenu();
    }

    public void showErrorMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }

    public void showProgressDialog() {
        // Dismissing first keeps at most one dialog open and no reference is lost.
        dismissProgressDialog();
        // Indeterminate and not cancelable, so the dialog stays until dismissProgressDialog is
        // called.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.sending), true, false);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void sendLogData() {
        if (DataManager.sLogItems.isEmpty()) {
            return;
        }
        // Snapshot of the items sent now; items added while the request runs are not in it and
        // remain queued.
        final List<LogItem> logItems = new ArrayList<>(DataManager.sLogItems);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                JsonParser.formLogJson(logItems, DataManager.getHash(this), deviceId));
        ApiFactory.getGeneralService().sendLogData(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Items sent are dropped only once the backend has taken them.
                if (response.isSuccessful() && JsonParser.parseResponseCode(response.body()) == 0) {
                    // LogItem does not override equals, so removeAll matches by identity and
                    // removes exactly the snapshot objects.
                    DataManager.sLogItems.removeAll(logItems);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            }
        });
    }
}
