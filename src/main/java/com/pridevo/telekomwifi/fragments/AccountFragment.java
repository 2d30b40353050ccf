/*
 * Account screen where the user enters either an ADSL username and password or a token. It stores
 * them in default shared preferences and announces changes on the EventBus. The save button
 * doubles as an edit toggle: its label decides whether a click saves the fields or clears and
 * unlocks them. getAccount rebuilds the fields from preferences, while the sticky
 * EventDeviceOnlineStatus subscription, replayed from lastStatus in onStart and onResume, decides
 * which of the save, connect and disconnect buttons are visible. The inflated view is cached in
 * mView, and the bus registration lives between onResume and onPause.
 */
package com.pridevo.telekomwifi.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevo.telekomwifi.R;
import com.pridevo.telekomwifi.events.EventChangeAccount;
import com.pridevo.telekomwifi.events.EventChangeFragmetn;
import com.pridevo.telekomwifi.events.EventDeviceOnlineStatus;
import com.pridevo.telekomwifi.events.EventDisconnect;
import com.pridevo.telekomwifi.events.UserChange;
import com.pridevo.telekomwifi.model.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountFragment extends Fragment {


    private String username;
    private String password;
    private EditText mAccount,mPassword,mToken;
    private User User;
    private EventDeviceOnlineStatus lastStatus;
    private ImageView imgOnline;
    private TextView adslUser,status,duration,traficValue,callCenter;

    private Button btnSaveAcc,btnDisconnect,btnChangePassword,btnConnect;

    private View mView;

    private TextInputLayout passLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A cached view is returned as is, keeping its listeners and field contents; only the
        // activity title is set again.
        if ( mView != null){
            getActivity().setTitle(R.string.app_title_account);
            return mView;
        }

        mView = inflater.inflate(R.layout.fragment_sing_in, container, false);
        mAccount = (EditText) mView.findViewById(R.id.sing_in_account);
        btnSaveAcc = (Button) this.mView.findViewById(R.id.btn_acc_save);
        btnDisconnect = (Button) mView.findViewById(R.id.btn_acc_disconect);
        mToken = (EditText) mView.findViewById(R.id.sing_in_token);
        adslUser = (TextView) mView.findViewById(R.id.account_adsl_title);
        passLabel  = (TextInputLayout) mView.findViewById(R.id.singin_pass_lable);
        callCenter = (TextView) mView.findViewById(R.id.account_foregtpassword);
        mPassword = (EditText) mView.findViewById(R.id.sing_in_password);
        btnSaveAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The button's label is its mode. When it reads the save string, a click stores
                // the fields; otherwise the click reopens the form for editing.
                if(btnSaveAcc.getText().toString().equals(getString(R.string.account_btn_save))) {

                    mAccount.setEnabled(false);
                    mPassword.setEnabled(false);
                    mToken.setEnabled(false);


                    // A token longer than four characters takes precedence over the account fields
                    // and is saved under the fixed username "pin", which getAccount later
                    // recognises to show the token-only layout. For example, token "12345" saves
                    // ("pin", "12345"), while "1234" falls back to the account and password
                    // fields.
                    if (mToken.getText().length() >4){
                        saveAccount("pin",mToken.getText().toString());
                    }else {
                        saveAccount(mAccount.getText().toString(),mPassword.getText().toString());
                    }
                    // False marks a finished save; the edit branch below posts true when editing
                    // starts.
                    EventBus.getDefault().post(new EventChangeAccount(false));
                }else {

                    //show fields with hints

                    mAccount.getText().clear();
                    mPassword.getText().clear();
                    mToken.getText().clear();

                    // Both layouts are shown together, because after clearing, the user may choose
                    // either the account fields or the token again.
                    mAccount.setVisibility(View.VISIBLE);
                    mPassword.setVisibility(View.VISIBLE);
                    passLabel.setVisibility(View.VISIBLE);
                    mToken.setVisibility(View.VISIBLE);
                    adslUser.setVisibility(View.VISIBLE);

                    //enable fields
                    mAccount.setEnabled(true);
                    mPassword.setEnabled(true);
                    mToken.setEnabled(true);
                    callCenter.setVisibility(View.VISIBLE);

                    // Setting the label back to the save string sends the next click into the save
                    // branch.
                    btnSaveAcc.setText(R.string.account_btn_save);
                    EventBus.getDefault().post(new EventChangeAccount(true));
                }
            }
        });

        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(),"Auto login iskljucen, promjenite u podešavanjima",Toast.LENGTH_LONG).show();
                // The disconnect itself is only requested here, by posting EventDisconnect(true);
                // this fragment changes no button state.
                EventBus.getDefault().post(new EventDisconnect(true));
            }
        });

        btnConnect =(Button) mView.findViewById(R.id.btn_acc_connect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks, through the bus, for the fragment named "login" to be shown.
                EventBus.getDefault().post(new EventChangeFragmetn("login"));
            }
        });
        // Fills the fields from stored preferences on first inflation; onResume repeats this on
        // every return.
        getAccount();
        getActivity().setTitle(R.string.app_title_account);
        return mView;
    }

    /**
     * Because the subscription is sticky, the last status posted before registration is delivered
     * as soon as onResume registers. MAIN keeps the view changes on the UI thread. The status is
     * kept in lastStatus so onStart and onResume can reapply it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeviceOnlineStatus(EventDeviceOnlineStatus status){
        this.lastStatus = status;

        if (status.getStatus() == 5){
            setNeedLogin();
        }else if (status.getStatus() == 4){
            setOnlineStatus();
        }else if (status.getStatus() == 3){
            setNeedLogin();
        }else {
            setOfflineStatus();
        }
    }

    /**
     * Reapplies the last received status without waiting for a new event, and does nothing until
     * one has arrived. Its code-to-state mapping must stay the same as in onDeviceOnlineStatus.
     */
    private void onDeviceResumeStatus(){

        if(lastStatus != null){
            Log.d("Acc","Device resume"+lastStatus.getStatus());
            if (lastStatus.getStatus() == 5){
                setNeedLogin();
            }else if (lastStatus.getStatus() == 4){
                setOnlineStatus();
            }else if (lastStatus.getStatus() == 3){
                setNeedLogin();
            }else {
                setOfflineStatus();
            }
        }
    }

    /**
     * Offline state: only the save/edit button is shown.
     */
    private void setOfflineStatus(){

        btnDisconnect.setVisibility(View.GONE);
        btnSaveAcc.setVisibility(View.VISIBLE);
        btnConnect.setVisibility(View.GONE);

    }
    /**
     * Needs-login state: save/edit is shown, and connect appears only when the stored username is
     * at least three characters long. For example, "pin" qualifies, but the "" default does not.
     */
    private void setNeedLogin(){

        btnDisconnect.setVisibility(View.GONE);
        btnSaveAcc.setVisibility(View.VISIBLE);

        String username  = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("settings_username", "");

        if(username.length() < 3){
            btnConnect.setVisibility(View.GONE);
        }else {
            btnConnect.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Online state: only the disconnect button is shown.
     */
    private void setOnlineStatus(){
        btnDisconnect.setVisibility(View.VISIBLE);
        btnSaveAcc.setVisibility(View.GONE);
        btnConnect.setVisibility(View.GONE);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * commit writes synchronously, so both values are stored before UserChange is posted. The
     * label switches to the edit string, so the next click enters edit mode.
     */
    public void saveAccount(String user,String pass){

        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor e = getPrefs.edit();
        e.putString("settings_username", user);
        e.putString("settings_password", pass);
        e.commit();
        User = new User(user,pass);
        btnSaveAcc.setText(R.string.account_btn_saveEdit);

        EventBus.getDefault().post(new UserChange(User));

    }


    /**
     * A stored username longer than one character counts as a saved account. The fixed value "pin"
     * selects the token layout, and any other value selects the account layout, both with locked
     * fields. With nothing stored, the fields are only enabled and the button label is left
     * unchanged.
     */
    public void getAccount(){

        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String username = getPrefs.getString("settings_username", "");
        String password = getPrefs.getString("settings_password", "");

        if (username.length() > 1){

            // Only the token username "pin" gets the token-only layout.
            if (username.equals("pin")){
                //show token field only

                mToken.setText(password);

                mToken.setVisibility(View.VISIBLE);
                mAccount.setVisibility(View.GONE);
                mPassword.setVisibility(View.GONE);
                passLabel.setVisibility(View.GONE);
                adslUser.setVisibility(View.GONE);
                mToken.setEnabled(false);
                callCenter.setVisibility(View.GONE);

            }else{
                //show ADSL user & pass

                mToken.setVisibility(View.GONE);

                mAccount.setVisibility(View.VISIBLE);
                mPassword.setVisibility(View.VISIBLE);
                mPassword.setVisibility(View.VISIBLE);
                adslUser.setVisibility(View.VISIBLE);

                mAccount.setText(username);
                mPassword.setText(password);

                mAccount.setEnabled(false);
                mPassword.setEnabled(false);
                callCenter.setVisibility(View.VISIBLE);
            }

            btnSaveAcc.setText(R.string.account_btn_saveEdit);
        }else {

            mAccount.setEnabled(true);
            mPassword.setEnabled(true);
            mToken.setEnabled(true);
            callCenter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume; EventBus throws if the same subscriber is
        // registered twice, so this must run before the next onResume.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Acc","start");
        // Applies the cached status to the buttons before onResume registers for new events.
        onDeviceResumeStatus();
    }

    @Override
    public void onStop() {
        Log.d("Acc","stop");
        super.onStop();

    }

    @Override
    public void onResume() {
        EventBus.getDefault().register(this);
        super.onResume();
        // Refreshes fields and buttons from preferences and the last status, because either may
        // have changed while the fragment was paused.
        getAccount();
        onDeviceResumeStatus();
    }


    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
