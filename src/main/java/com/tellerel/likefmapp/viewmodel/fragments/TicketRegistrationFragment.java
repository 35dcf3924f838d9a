/*
 * Lets the user type a ticket number and register it for the signed-in user through the general
 * API service. The text watcher enables the register button only at exactly ten characters and
 * shrinks the font as the text grows longer. On a button press, sendRegistration reads the stored
 * user data from Realm and sends it with the number. It shows a progress dialog while the call
 * runs and, on response code 0, saves the contestant number and hash before opening the concert
 * screen. The Realm instance lives from onCreate to onDestroy and is shared by the read and the
 * write.
 */
package com.tellerel.likefmapp.viewmodel.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.tellerel.likefmapp.R;
import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.model.pojo.RegistrationResponseData;
import com.tellerel.likefmapp.model.pojo.UserData;
import com.tellerel.likefmapp.network.ApiFactory;
import com.tellerel.likefmapp.utils.JsonParser;
import com.tellerel.likefmapp.utils.ShapeUtils;
import com.tellerel.likefmapp.viewmodel.MainActivity;

import io.realm.Realm;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketRegistrationFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private EditText mTicketNumberET;
    private Button mRegisterBtn;
    private View mRegisterFrame;
    /**
     * Opened in onCreate and closed in onDestroy; both getUserData and the callback's
     * addContestantNumber use this instance, so a callback after onDestroy would write through a
     * closed Realm.
     */
    private Realm mRealm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy without a matching successful onCreate open.
        if (mRealm != null) mRealm.close();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_registration, container, false);
        mTicketNumberET = view.findViewById(R.id.ticket_number);
        mRegisterBtn = view.findViewById(R.id.register);
        mRegisterFrame = view.findViewById(R.id.register_frame);
        mTicketNumberET.addTextChangedListener(this);
        mRegisterBtn.setOnClickListener(this);
        view.findViewById(R.id.buy_ticket).setOnClickListener(this);
        view.findViewById(R.id.ticket_hint).setOnClickListener(this);
        if (DataManager.sSettings != null) {
            mRegisterFrame.setBackground(ShapeUtils.createBorderedRectangle(mActivity,
                    DataManager.sSettings.getBtnReg()));
            mRegisterBtn.setTextColor(Color.parseColor(DataManager.sSettings.getBtnReg()));
            view.findViewById(R.id.buy_ticket_frame).setBackgroundColor(Color.parseColor(DataManager.sSettings.getBtnBuy()));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks this screen as number 7 for the activity.
        MainActivity.sCurrentScreen = 7;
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
            case R.id.buy_ticket:
                mActivity.onBuyTicketPressed();
                break;
            case R.id.register:
                sendRegistration();
                break;
            case R.id.ticket_hint:
                // The hint link replaces this screen with FullscreenImageFragment through the
                // activity's navigation.
                mActivity.goToFragment(new FullscreenImageFragment());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Exactly ten characters is the only length that enables registration; 9 or 11 characters
        // both take the else branch. At ten, focus is cleared and the soft keyboard is hidden so
        // the button is visible.
        if (mTicketNumberET.getText().length() == 10) {
            mTicketNumberET.clearFocus();
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTicketNumberET.getWindowToken(), 0);
            mRegisterBtn.setEnabled(true);
            // Without settings, the frame keeps its layout styling, as in onCreateView.
            if (DataManager.sSettings != null) {
                mRegisterFrame.setBackgroundColor(Color.parseColor(DataManager.sSettings.getBtnReg()));
            }
            // An enabled button shows white text on the filled frame, while a disabled one shows
            // the outline style with the settings colour.
            mRegisterBtn.setTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        } else {
            mRegisterBtn.setEnabled(false);
            if (DataManager.sSettings != null) {
                mRegisterFrame.setBackground(ShapeUtils.createBorderedRectangle(mActivity,
                        DataManager.sSettings.getBtnReg()));
                mRegisterBtn.setTextColor(Color.parseColor(DataManager.sSettings.getBtnReg()));
            }
        }
        // The font size is chosen by length, in sp: 10 or fewer characters gives 36, 11 to 15
        // gives 28, and longer text gives 22. For example, 12 characters gives 28.
        int length = mTicketNumberET.getText().length();
        if (length <= 10) {
            mTicketNumberET.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        } else if (length > 10 && length <= 15) {
            mTicketNumberET.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        } else {
            mTicketNumberET.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void sendRegistration() {
        // The ticket number is sent as typed. The send button is enabled only at ten characters,
        // so this normally runs with a ten-character number.
        UserData userData = DataManager.getUserData(mRealm);
        String ticketNumber = mTicketNumberET.getText().toString();
        ApiFactory.getGeneralService().sendRegistration(userData.getSnType(), userData.getToken(),
                userData.getSocialLink(), userData.getFullName(), ticketNumber).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Once the view is gone the fragment is no longer on screen, so the callback
                // returns before touching the dialog, Realm or navigation.
                if (getView() == null) {
                    return;
                }
                mActivity.dismissProgressDialog();
                if (response.isSuccessful()) {
                    JsonParser parser = new JsonParser();
                    RegistrationResponseData data = parser.parseRegistrationResponse(response.body());
                    // The parser reads the result code from the response body. Code 0 means
                    // success, 5 to 7 mean a wrong number, 8 means the number is already used, and
                    // any other code shows a generic failure.
                    switch (parser.getCode()) {
                        case 0:
                            // The contestant number is stored in Realm and the hash through the
                            // activity before navigating, so the concert screen can read both.
                            DataManager.addContestantNumber(mRealm, data.contestantNumber);
                            DataManager.saveHash(mActivity, data.hash);
                            mActivity.goToConcertScreen();
                            break;
                        case 5:
                        case 6:
                        case 7:
                            mActivity.showErrorMessage(R.string.wrong_ticket_number);
                            break;
                        case 8:
                            mActivity.showErrorMessage(R.string.ticket_number_already_in_use);
                            break;
                        default:
                            mActivity.showErrorMessage(R.string.failed_to_send);
                            break;
                    }
                } else {
                    // A non-2xx HTTP status gets the same generic message as an unknown result
                    // code.
                    mActivity.showErrorMessage(R.string.failed_to_send);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network or conversion failure also closes the dialog, so the dialog is closed
                // on every path that reaches the activity.
                mActivity.dismissProgressDialog();
                mActivity.showErrorMessage(R.string.failed_to_send);
            }
        });
        // The dialog is shown after enqueue. Retrofit delivers these callbacks later on the main
        // thread, and this method also runs there, so a dismiss cannot run before this show.
        mActivity.showProgressDialog();
    }
}
