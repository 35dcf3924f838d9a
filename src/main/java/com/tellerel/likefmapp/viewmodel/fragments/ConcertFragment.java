/*
 * Shows four colored control buttons for a concert, counts how often each one is pressed, and
 * opens a full-screen signal screen in the pressed button's color. Button and background colors
 * come from the shared settings in DataManager. Click counts live in a ConcertControlsData object
 * keyed by the contestant number that onCreate reads from Realm. While the fragment is started, a
 * Handler task runs every five seconds: it warns by toast when there is no network, then hands the
 * current counts to the API and swaps in a fresh counter. onStart schedules that task and onStop
 * removes it, so nothing is sent while the fragment is stopped.
 */
package com.tellerel.likefmapp.viewmodel.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.tellerel.likefmapp.R;
import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.model.pojo.ConcertControlsData;
import com.tellerel.likefmapp.model.pojo.LogItem;
import com.tellerel.likefmapp.network.ApiFactory;
import com.tellerel.likefmapp.utils.ShapeUtils;
import com.tellerel.likefmapp.viewmodel.ConcertSignalActivity;
import com.tellerel.likefmapp.viewmodel.MainActivity;

import io.realm.Realm;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConcertFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener {

    /**
     * Delay in milliseconds between runs of the periodic task, and also before its first run: if
     * it is started at t=0, it fires at 5 s, 10 s and so on.
     */
    private static final int PERIODIC_TASK_INTERVAL = 5000;

    /**
     * Holds only the clicks not yet sent, because sendControlsClicks replaces this object on every
     * run.
     */
    private ConcertControlsData mControlsData;
    /**
     * Opened in onCreate and closed in onDestroy; here it is used only to read the contestant
     * number.
     */
    private Realm mRealm;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the periodic task and its
     * toast run on that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself after each run, so the single post in onStart keeps it going until onStop
     * removes it. The network check does not gate the send, which is attempted even when offline.
     */
    private final Runnable mPeriodicTask = new Runnable() {
        @Override
        public void run() {
            checkNetworkConnection();
            sendControlsClicks();
            mHandler.postDelayed(this, PERIODIC_TASK_INTERVAL);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRealm = Realm.getDefaultInstance();
        // The Realm opened on the line above must be open before the contestant number can be
        // read; every later counter reuses this id.
        mControlsData = new ConcertControlsData(DataManager.getContestantNumber(mRealm));
        setHasOptionsMenu(true);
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

        // Switches the action bar to the concert color while this view exists; onDestroyView sets
        // it back to the primary color.
        changeToolbarColor(R.color.cs_toolbar_color);

        View root = inflater.inflate(R.layout.fragment_concert, container, false);
        View backgroundView = root.findViewById(R.id.background_view);
        Button button1 = root.findViewById(R.id.control_1);
        Button button2 = root.findViewById(R.id.control_2);
        Button button3 = root.findViewById(R.id.control_3);
        Button button4 = root.findViewById(R.id.control_4);

        // The background gradient is built from the broadcast page color in the settings.
        backgroundView.setBackground(ShapeUtils.createGradientDrawable(mActivity, DataManager.sSettings.getPageBroadcastBackgroundColor()));

        // All four circles use the same stroke width in pixels, and each button's circle and label
        // share one settings color.
        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.cs_button_stroke_width);
        button1.setBackground(ShapeUtils.createCircle(mActivity, DataManager.sSettings.getColorBtn1(), strokeWidth));
        button2.setBackground(ShapeUtils.createCircle(mActivity, DataManager.sSettings.getColorBtn2(), strokeWidth));
        button3.setBackground(ShapeUtils.createCircle(mActivity, DataManager.sSettings.getColorBtn3(), strokeWidth));
        button4.setBackground(ShapeUtils.createCircle(mActivity, DataManager.sSettings.getColorBtn4(), strokeWidth));
        // Colors are strings, and Color.parseColor throws IllegalArgumentException on a value it
        // cannot parse, so every button color in the settings must be a valid color string.
        button1.setTextColor(Color.parseColor(DataManager.sSettings.getColorBtn1()));
        button2.setTextColor(Color.parseColor(DataManager.sSettings.getColorBtn2()));
        button3.setTextColor(Color.parseColor(DataManager.sSettings.getColorBtn3()));
        button4.setTextColor(Color.parseColor(DataManager.sSettings.getColorBtn4()));

        // Each button gets both listeners: touch drives the press animation and click does the
        // counting.
        initControlButtons(button1, button2, button3, button4);


        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        changeToolbarColor(R.color.colorPrimary);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen code and toolbar section are set on every start, so they are restored when
        // returning to this fragment.
        MainActivity.sCurrentScreen = 5;
        mActivity.setToolbarSection(3);
        // Only one post is made per start; after that the task reposts itself.
        mHandler.postDelayed(mPeriodicTask, PERIODIC_TASK_INTERVAL);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the callbacks stops the cycle. Any counts left unsent stay in mControlsData and
        // go out on the first run after the next start.
        mHandler.removeCallbacks(mPeriodicTask);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem infoItem = menu.findItem(R.id.action_info);
        // findItem returns null if the menu has no such item, so this depends on the activity's
        // menu containing the info action.
        infoItem.setVisible(false);
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole activity instead of returning to an earlier fragment.
        mActivity.finish();
    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    public void changeToolbarColor(@ColorRes int colorRes) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mActivity, colorRes)));
        }
    }

    private void initControlButtons(View... views) {
        for (View view : views) {
            view.setOnTouchListener(this);
            view.setOnClickListener(this);
        }
    }

    /**
     * Each known button adds one to its own counter, logs an event and opens ConcertSignalActivity
     * with that button's color; only the fourth button also asks for blinking.
     */
    @Override
    public void onClick(View view) {
        String color = null;
        Intent intent = new Intent(mActivity, ConcertSignalActivity.class);
        switch (view.getId()) {
            case R.id.control_1:
                mControlsData.click1();
                DataManager.addLogItem(new LogItem("button1"));
                color = DataManager.sSettings.getColorBtn1();
                break;
            case R.id.control_2:
                mControlsData.click2();
                DataManager.addLogItem(new LogItem("button2"));
                color = DataManager.sSettings.getColorBtn2();
                break;
            case R.id.control_3:
                mControlsData.click3();
                DataManager.addLogItem(new LogItem("button3"));
                color = DataManager.sSettings.getColorBtn3();
                break;
            case R.id.control_4:
                mControlsData.click4();
                DataManager.addLogItem(new LogItem("button4"));
                color = DataManager.sSettings.getColorBtn4();
                intent.putExtra("blink", true);
                break;
            // Any other view returns here without counting or starting the activity.
            default:
                return;
        }
        intent.putExtra("color", color);
        startActivity(intent);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Down shrinks the button, and up or cancel expands it back, so a press dragged off the
        // button still restores its size.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.control_srink));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.contor_expand));
                break;
        }

        // Returning false leaves the event unconsumed, so the button still handles it and fires
        // onClick.
        return false;
    }

    private void checkNetworkConnection() {
        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected. With no active network the info
        // is null and the check fails.
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

        if (!isConnected) {
            // While offline, the toast appears again on every run, once every five seconds.
            Toast.makeText(mActivity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the clicks counted since the last send and starts counting anew.
     */
    private void sendControlsClicks() {
        // The snapshot is taken, and a new counter with the same user id is installed, before the
        // request is enqueued. Clicks made while the request is in flight therefore count toward
        // the next send.
        ConcertControlsData clicks = mControlsData;
        mControlsData = new ConcertControlsData(clicks.getUserId());
        // enqueue runs the call asynchronously, with the four counts and a fixed last argument of
        // 0; neither callback reads the response.
        ApiFactory.getGeneralService().sendControlsClicks(clicks.getUserId(), clicks.getButton1Clicks(),
                clicks.getButton2Clicks(), clicks.getButton3Clicks(), clicks.getButton4Clicks(), 0)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    }
                });
    }

}
