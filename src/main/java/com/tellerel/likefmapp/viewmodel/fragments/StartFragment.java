/*
 * Builds the home screen from server-provided settings held in DataManager.sSettings and shows an
 * endless-style artist carousel with previous and next arrows. The settings block in onCreateView
 * fills colours, images and texts once, when the view is made; later settings changes are not
 * applied. onStart registers the fragment with the activity's countdown so that onTick updates the
 * timer section, and onStop unregisters it. The buy ticket, form line-up and manage concert button
 * taps are passed to the activity and logged through DataManager; the hashtag box copies its text
 * to the clipboard.
 */
package com.tellerel.likefmapp.viewmodel.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tellerel.likefmapp.R;
import com.tellerel.likefmapp.interfaces.OnTickListener;
import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.model.pojo.LogItem;
import com.tellerel.likefmapp.utils.ShapeUtils;
import com.tellerel.likefmapp.viewmodel.MainActivity;
import com.tellerel.likefmapp.viewmodel.adapters.ArtistsPagerAdapter;
import com.tellerel.likefmapp.viewmodel.views.TimerLayout;

/**
 * One instance handles clicks for every button and arrow, and touch animation for the two arrows
 * only, so onClick and onTouch branch on the view id or the event action.
 */
public class StartFragment extends BaseFragment implements OnTickListener, View.OnClickListener, View.OnTouchListener {

    private TimerLayout mTimerSection;
    private ViewPager mArtistsPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start, container, false);
        mTimerSection = rootView.findViewById(R.id.timer_section);
        mArtistsPager = rootView.findViewById(R.id.artists_pager);
        // The adapter is given the shared DataManager.sArtistsImages collection, so the carousel
        // shows whatever images that field holds when the view is created.
        ArtistsPagerAdapter pagerAdapter = new ArtistsPagerAdapter(mActivity, DataManager.sArtistsImages);
        mArtistsPager.setAdapter(pagerAdapter);
        // Starting at Integer.MAX_VALUE / 2 (1073741823) leaves about a billion positions on each
        // side, so the arrows' +1 and -1 steps have room in both directions, provided the adapter
        // reports a large enough count.
        mArtistsPager.setCurrentItem(Integer.MAX_VALUE / 2, false);
        // Keeps two pages on each side of the current one attached, so a single arrow step shows a
        // page that is already laid out.
        mArtistsPager.setOffscreenPageLimit(2);

        Button manageConcertBtn = rootView.findViewById(R.id.manage_concert);
        Button formLineUpBtn = rootView.findViewById(R.id.form_line_up);
        Button buyTicketBtn = rootView.findViewById(R.id.buy_ticket);
        rootView.findViewById(R.id.hash_tags).setOnClickListener(this);
        manageConcertBtn.setOnClickListener(this);
        formLineUpBtn.setOnClickListener(this);
        buyTicketBtn.setOnClickListener(this);

        // Without settings, all of these views keep the look and text from the layout file.
        // Color.parseColor throws on a string it cannot parse, so each colour field must be a
        // valid colour string.
        if (DataManager.sSettings != null) {
            mTimerSection.setBackgroundColor(Color.parseColor(DataManager.sSettings.getBackCode()));
            Glide.with(this).load(DataManager.sSettings.getMainPicLp()).into((ImageView)rootView.findViewById(R.id.like_party_logo));
            Glide.with(this).load(DataManager.sSettings.getMainPicHall()).into((ImageView)rootView.findViewById(R.id.place_image));
            Glide.with(this).load(DataManager.sSettings.getMainPicDisc()).into((ImageView)rootView.findViewById(R.id.age_restriction_image));
            Glide.with(this).load(DataManager.sSettings.getMainPicFm()).into((ImageView)rootView.findViewById(R.id.like_fm_logo));

            // Both outlined buttons and the text colours below use the same getBtnReg colour, so
            // the outline and label of each regular button match.
            rootView.findViewById(R.id.manage_concert_frame).setBackground(ShapeUtils.createBorderedRectangle(mActivity,
                    DataManager.sSettings.getBtnReg()));
            rootView.findViewById(R.id.form_line_up_frame).setBackground(ShapeUtils.createBorderedRectangle(mActivity,
                    DataManager.sSettings.getBtnReg()));
            rootView.findViewById(R.id.buy_ticket_frame).setBackgroundColor(Color.parseColor(DataManager.sSettings.getBtnBuy()));

            manageConcertBtn.setTextColor(Color.parseColor(DataManager.sSettings.getBtnReg()));
            formLineUpBtn.setTextColor(Color.parseColor(DataManager.sSettings.getBtnReg()));
            buyTicketBtn.setTextColor(Color.parseColor(DataManager.sSettings.getFontColorBuyBtn()));

            TextView eventDay = rootView.findViewById(R.id.event_day);
            TextView eventMonth = rootView.findViewById(R.id.event_month);
            TextView slogan = rootView.findViewById(R.id.slogan);
            TextView hashTagsText = rootView.findViewById(R.id.hash_tags_text);
            eventDay.setText(DataManager.sSettings.getMainDateDay());
            eventMonth.setText(DataManager.sSettings.getMainDateMonth());
            slogan.setText(DataManager.sSettings.getMainText());
            manageConcertBtn.setText(DataManager.sSettings.getMainBtnControl());
            formLineUpBtn.setText(DataManager.sSettings.getMainBtnChange());
            buyTicketBtn.setText(DataManager.sSettings.getMainBtnBuy());
            // Joins the two hashtag lines with a newline; tapping the box later copies exactly
            // this text.
            hashTagsText.setText(DataManager.sSettings.getMainHash1() + "\n"
                    + DataManager.sSettings.getMainHash2());
        }

        // Only the two arrow views get the shrink and expand touch animation; the other buttons
        // get click handling only.
        initControlViews(rootView.findViewById(R.id.previous_image));
        initControlViews(rootView.findViewById(R.id.next_image));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tells the activity which screen is current; each fragment here writes its own number (1
        // here, 7 and 4 in the others).
        MainActivity.sCurrentScreen = 1;
        mActivity.setToolbarVisible(false);
        mActivity.setToolbarSection(2);
        // Registering in onStart and removing in onStop means ticks reach only a started fragment.
        // The updateTime call then asks for the current time at once, rather than waiting for the
        // next tick.
        mActivity.addTickListener(this);
        mActivity.updateTime();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the setToolbarVisible(false) from onStart so that the next screen shows the
        // toolbar again.
        mActivity.setToolbarVisible(true);
        mActivity.removeTickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back on this screen finishes the activity, while the other fragments go home instead.
        mActivity.finish();
    }

    private void initControlViews(View view) {
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
    }

    @Override
    public void onTick(long millisUntilFinished, int days, int hours, int minutes, int seconds) {
        // The timer section stays at its layout visibility until the first tick arrives, then it
        // shows the days, hours, minutes and seconds passed in.
        mTimerSection.setVisibility(View.VISIBLE);
        mTimerSection.setText(days, hours, minutes, seconds);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_ticket:
                mActivity.onBuyTicketPressed();
                // Logging happens after the activity handler is called, using the view's action
                // name as the log key.
                DataManager.addLogItem(new LogItem("buy_ticket"));
                break;
            case R.id.form_line_up:
                mActivity.onFormLineUpPressed();
                DataManager.addLogItem(new LogItem("form_line_up"));
                break;
            case R.id.hash_tags: {
                // The text is read from the live view at click time, so it copies what is shown:
                // the settings hashtags or the layout default.
                TextView hashTagsText = getView().findViewById(R.id.hash_tags_text);
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Like Party hashtags", hashTagsText.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mActivity, R.string.st_hash_tags_copied, Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.manage_concert:
                mActivity.onManageConcertPressed();
                DataManager.addLogItem(new LogItem("manage_concert"));
                break;
            case R.id.next_image:
                // Moves one page with a smooth scroll; next adds 1 and previous subtracts 1 from
                // the current index.
                mArtistsPager.setCurrentItem(mArtistsPager.getCurrentItem() + 1, true);
                break;
            case R.id.previous_image:
                mArtistsPager.setCurrentItem(mArtistsPager.getCurrentItem() - 1, true);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN shrinks the arrow. ACTION_UP and ACTION_CANCEL both expand it, so a drag
        // that is cancelled also restores its size.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.contor_expand));
                break;
            case MotionEvent.ACTION_DOWN:
                v.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.control_srink));
                break;
        }
        // Returning false leaves the touch unconsumed, so the same view's click listener still
        // fires and moves the pager.
        return false;
    }
}
