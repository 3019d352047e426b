/*
 * Drives the sign-in screen: it signs a user in, registers a new one or sends a password reset
 * request, then stores a successful result as a device account. A tap in onClick sets processType
 * and calls userLogin, which shows progress, checks free space and the phone-state permission,
 * then dispatches to loginPost, registerPost or forgotPasswordProcess. Each validates its fields,
 * builds an encoded body and runs an AsyncTask that posts it. On status 1 the login and register
 * tasks build an ESQUser for AccountCreator, which adds the account, schedules sync and leaves the
 * screen. init must run first, since it binds the edit fields.
 */
package esq165.co.id.core.account;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import esq165.co.id.App;
import esq165.co.id.ESQ;
import esq165.co.id.ESQActivity;
import esq165.co.id.R;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.request.HttpsPostRequest;
import esq165.co.id.core.support.ESQUserLoginSelectorDialog;
import esq165.co.id.core.support.sync.SyncUtils;
import esq165.co.id.core.utils.ESQPreferenceManager;
import esq165.co.id.core.utils.ESQResource;
import esq165.co.id.core.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ESQLogin extends AppCompatActivity implements View.OnClickListener,
        ESQUserLoginSelectorDialog.IUserLoginSelectListener
{
    public static final String TAG = ESQLogin.class.getSimpleName();
    /**
     * Preference key that startApp sets to true on its first run, so the intro screen opens only
     * while the stored value is still false.
     */
    public static final String KEY_FRESH_LOGIN = "key_fresh_login";

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * tell this answer apart from any other permission request.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 110;

    /**
     * True while the login panel is shown and false while the register panel is;
     * toggleLoginRegister reads it to pick which views to show, then flips it.
     */
    private boolean mLoginState = true;
    private ESQ mEsq;
    private App mApp;
    /**
     * Status line under the progress view. It stays null until init runs, so userLogin and the
     * tasks depend on init having been called.
     */
    private TextView mLoginProcessStatus = null;

    //account creation
    private Boolean mRequestedForAccount = false;
    /**
     * Set by checkCreateAccountRequest when the launching intent carries create_new_account, so
     * onCreate skips the active-user redirect and account selection. mRequestedForAccount above
     * marks a caller that wants the new username back as a result instead of ESQActivity being
     * opened.
     */
    private Boolean mCreateAccountRequest = false;

    /**
     * Holds the account-creation task that is running; each successful login or register response
     * cancels the previous one before starting a new one.
     */
    private AccountCreator accountCreator = null;

    //UI
    private EditText
            //login
            edtUsername,
            edtPassword,
            //register
            edtEmail,
            edtPasswordReg,
            edtMobileNo,
            edtName,
            edtVoucher,
            //forgot password
            edtForgotEmail;


    /**
     * Order matters: the intro check and the intent extras are read before the redirect decision,
     * because mCreateAccountRequest must be known to decide whether to jump to ESQActivity. When a
     * user is already active the method returns before init, so no fields are bound and the
     * activity finishes at once.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_login);
        findViewById(R.id.btnLogin).setOnClickListener(this);

        mEsq = ESQ.createInstance(this);
        // The application object is cast to App to reach getDeviceIMEI, which loginPost and
        // registerPost put into the request body.
        mApp = ((App) getApplicationContext());

        startApp();
        checkCreateAccountRequest();

        // When the caller asked for a new account, both existing-account checks are skipped and
        // the form is shown.
        if(!mCreateAccountRequest) {
            if (ESQAccountManager.anyActiveUser(this)) {
                startESQActivity();
                return;
            }

            // Stored accounts with none active lead to the account selector hook; init still runs
            // afterwards, so the form stays usable if nothing is chosen.
            if(ESQAccountManager.hasAnyAccount(this))
                onRequestAccountSelect();
        }

        init();
    }

    /**
     * Binds the click listeners and all edit fields. userLogin, the post methods and the tasks all
     * read these fields, so they must be bound before any tap reaches them. The voucher panel
     * starts hidden.
     */
    private void init() {
        findViewById(R.id.layout_voucher).setVisibility(View.GONE);
        mLoginProcessStatus = (TextView) findViewById(R.id.login_process_status);

        TextView termsCondition = (TextView) findViewById(R.id.termsCondition);
        termsCondition.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.forgot_password).setOnClickListener(this);
        findViewById(R.id.tvLoginRegisterBottom).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.btnSubmitVoucher).setOnClickListener(this);
        findViewById(R.id.btnSkipVoucher).setOnClickListener(this);
        findViewById(R.id.btnSubmitEmail).setOnClickListener(this);

        //bind all edts
        edtUsername = (EditText) findViewById(R.id.edtUserName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPasswordReg = (EditText) findViewById(R.id.edtPasswordReg);
        edtMobileNo = (EditText) findViewById(R.id.edtMobileNo);
        edtName = (EditText) findViewById(R.id.edtName);
        edtVoucher = (EditText) findViewById(R.id.edtVoucher);
        edtForgotEmail = (EditText) findViewById(R.id.edtForgotEmail);

    }

    @Override
    public void onClick(View v) {
        // Each submit button records which request to make in processType before calling
        // userLogin, which reads it only after the checks pass. The forgot-password link opens a
        // web page through ACTION_VIEW instead, and the bottom text only switches panels.
        switch (v.getId()) {

            case R.id.btnLogin:
                processType = ProcessType.LOGIN;
                userLogin();
                break;

            case R.id.forgot_password:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://portal.example/user/request")
                ));
                break;

            case R.id.btnRegister:
                processType = ProcessType.REGISTER;
                userLogin();
                break;

            case R.id.btnSubmitEmail:
                processType = ProcessType.FORGOT_PASSWORD;
                userLogin();
                break;

            case R.id.tvLoginRegisterBottom:
                toggleLoginRegister();
                break;
        }
    }

    /**
     * Swaps between the login and register panels, hiding the forgot-password panel both ways, and
     * sets the bottom label and link to offer the other panel. Starting with mLoginState true, one
     * tap shows register and sets it false; a second tap restores login and sets it true.
     */
    private void toggleLoginRegister() {
        TextView tvLoginRegisterBottom = (TextView) findViewById(R.id.tvLoginRegisterBottom);
        TextView tvLabelBottom = (TextView) findViewById(R.id.tvLabelBottom);
        if(mLoginState)
        {
            findViewById(R.id.layout_login).setVisibility(View.GONE);
            findViewById(R.id.controlLogin).setVisibility(View.GONE);
            findViewById(R.id.layout_register).setVisibility(View.VISIBLE);
            findViewById(R.id.controRegister).setVisibility(View.VISIBLE);
            findViewById(R.id.controlForgotPassword).setVisibility(View.GONE);
            findViewById(R.id.layoutForgotPassword).setVisibility(View.GONE);
            tvLabelBottom.setText(R.string.punya_akun);
            tvLoginRegisterBottom.setText(R.string.login_disini);
            mLoginState = false;
        }
        else {
            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
            findViewById(R.id.controlLogin).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_register).setVisibility(View.GONE);
            findViewById(R.id.controRegister).setVisibility(View.GONE);
            findViewById(R.id.controlForgotPassword).setVisibility(View.GONE);
            findViewById(R.id.layoutForgotPassword).setVisibility(View.GONE);
            tvLabelBottom.setText(R.string.belum_punya_akun);
            tvLoginRegisterBottom.setText(R.string.daftar_disini);
            mLoginState = true;
        }
    }

    /**
     * Shows the intro once: on first run the flag reads false, is written as true at once, and the
     * intro activity is opened after a 500 ms delay posted to a Handler; every later launch reads
     * true and skips it.
     */
    private void startApp() {
        ESQPreferenceManager preferenceManager = new ESQPreferenceManager(this);
        boolean freshLogin = preferenceManager.getBoolean(KEY_FRESH_LOGIN, false);

        if(!freshLogin)
        {
            preferenceManager.putBoolean(KEY_FRESH_LOGIN, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(ESQLogin.this, AppIntro.class));
                }
            }, 500);
        }
    }

    /**
     * Only the presence of the two keys matters, not their values. A caller that sent
     * key_account_request gets RESULT_CANCELED by default, which stays the result unless
     * AccountCreator later sets RESULT_OK with the username.
     */
    private void checkCreateAccountRequest() {
        Bundle extras = getIntent().getExtras();

        if(extras != null)
        {
            if(extras.containsKey("create_new_account"))
            {
                mCreateAccountRequest = true;
            }

            if(extras.containsKey("key_account_request"))
            {
                mRequestedForAccount = true;
                setResult(RESULT_CANCELED);
            }
        }
    }

    /**
     * Which request userLogin dispatches to once its checks pass; onRequestPermissionsResult reads
     * it again when the permission answer arrives later.
     */
    private enum ProcessType {
        LOGIN,
        REGISTER,
        FORGOT_PASSWORD
    }

    /**
     * Null until a submit button is tapped; with a null value neither dispatch chain matches any
     * branch and nothing is posted.
     */
    private ProcessType processType;

    /**
     * Hides the form and shows progress before any check, so each path out must restore the views:
     * the post methods do it through the failure helpers, and the tasks do it when the response
     * arrives. If free memory is below the minimum and the local database file does not exist yet,
     * checkRequirementFailed runs after 1.5 s and nothing is sent; an existing database lets the
     * request continue even when space is low.
     */
    private void userLogin() {
        findViewById(R.id.controls).setVisibility(View.GONE);
        findViewById(R.id.login_progress).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomControlContainer).setVisibility(View.GONE);
        mLoginProcessStatus.setText(ESQResource.string(this, R.string.checking_available_space));

        if(App.isUnderMinMemoryRequired() && !isDatabaseExist())
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkRequirementFailed();
                }
            }, 1500);

            return;
        }
        else
        {
            mLoginProcessStatus.setText(ESQResource.string(this, R.string.status_connecting_to_server));
        }

        // Login and register bodies include the device IMEI from App, which is read only after
        // READ_PHONE_STATE is granted; without it the dispatch is postponed until the dialog
        // answer.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED)
        {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE))
            {
                // the request continues in onRequestPermissionsResult
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
            else
            {
                // denied before: asked again, and a second denial closes the screen
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        }
        else
        {
            // Permission already held: dispatch at once on the processType chosen in onClick.
            if(processType == ProcessType.LOGIN)
                loginPost();
            else if (processType == ProcessType.REGISTER)
                registerPost();
            else if (processType == ProcessType.FORGOT_PASSWORD)
                forgotPasswordProcess();
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: name, mobile number, email,
     * password. Each failure calls registerFailed(null) to bring the register form back without a
     * toast, then sets the field error and focus. For example name "Ann" with number "12345" stops
     * at the mobile check, since 5 trimmed characters is under 6.
     */
    private void registerPost() {
        String Name = edtName.getText().toString();
        String Email = edtEmail.getText().toString();
        String PasswordReg = edtPasswordReg.getText().toString();
        String MobileNo = edtMobileNo.getText().toString();

        String IMEI = mApp.getDeviceIMEI();

        edtName.setError(null);
        edtEmail.setError(null);
        edtPasswordReg.setError(null);
        edtMobileNo.setError(null);

        if (TextUtils.isEmpty(Name.trim())) {
            registerFailed(null);
            edtName.setError(getString(R.string.name_empty_error));
            edtName.requestFocus();
        } else if (edtName.getText().toString().trim().equals("null")) {
            registerFailed(null);
            edtName.setError("Choose another name.");
            edtName.requestFocus();
        } else if (TextUtils.isEmpty(MobileNo.trim()) || MobileNo.trim().length() < 6) {
            registerFailed(null);
            edtMobileNo.setError(getString(R.string.invalid_hp));
            edtMobileNo.requestFocus();
        } else if (TextUtils.isEmpty(Email.trim())) {
            registerFailed(null);
            edtEmail.setError(getString(R.string.email_empty_error));
            edtEmail.requestFocus();
        } else if (!StringUtils.isEmailValid(Email)) {
            registerFailed(null);
            edtEmail.setError(getString(R.string.invalid_email_error));
            edtEmail.requestFocus();
        }else if (TextUtils.isEmpty(PasswordReg.trim())) {
            registerFailed(null);
            edtPasswordReg.setError(getString(R.string.password_empty_error));
            edtPasswordReg.requestFocus();

        }else if (PasswordReg.length() < 5) {
            registerFailed(null);
            edtPasswordReg.setError(getString(R.string.password_error));
            edtPasswordReg.requestFocus();
        }else{
            // appendQueryParameter percent-encodes each value and getEncodedQuery joins them as
            // name=value pairs separated by &, which is the string posted. The password goes out
            // twice, under password and password2, and api_code, api_proses and s_groupuser_id
            // carry fixed values.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("api_code",  "qxp");
            builder.appendQueryParameter("api_proses", String.valueOf(1));
            builder.appendQueryParameter("nama", Name);
            builder.appendQueryParameter("hp", MobileNo);
            builder.appendQueryParameter("email", Email);
            builder.appendQueryParameter("password", PasswordReg);
            builder.appendQueryParameter("password2", PasswordReg);
            builder.appendQueryParameter("imei", IMEI);
            builder.appendQueryParameter("s_groupuser_id", String.valueOf(20));
            String data = builder.build().getEncodedQuery();

            // The post runs off the main thread; the answer is handled in
            // UserRegisterTask.onPostExecute.
            new UserRegisterTask().execute(data);
        }
    }

    /**
     * Only the email format is checked, through StringUtils.isEmailValid; on failure
     * forgotPasswordFailed(null) restores the reset panel. The body carries the email alone and no
     * device IMEI.
     */
    private void forgotPasswordProcess()
    {
        String Email = edtForgotEmail.getText().toString();
        edtForgotEmail.setError(null);

        if (!StringUtils.isEmailValid(Email)) {
            forgotPasswordFailed(null);
            edtForgotEmail.setError(getString(R.string.invalid_email_error));
            edtForgotEmail.requestFocus();
        } else {
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("email", Email);
            String data = builder.build().getEncodedQuery();

            new UserForgotPasswordTask().execute(data);
        }
    }

    /**
     * Brings the login form back after a failed attempt. A given message is shown as HTML through
     * fromHtml so markup in server text renders; null means the caller sets a field error itself.
     */
    private void loginFailed(String errorMsg)
    {
        findViewById(R.id.controls).setVisibility(View.VISIBLE);
        findViewById(R.id.login_progress).setVisibility(View.GONE);
        findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomControlContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_register).setVisibility(View.GONE);

        if(errorMsg != null)
            Toast.makeText(this, fromHtml(errorMsg), Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces every panel with the requirement-failed view; its exit button, which finishes the
     * activity, is the only control left.
     */
    private void checkRequirementFailed() {
        findViewById(R.id.controls).setVisibility(View.GONE);
        findViewById(R.id.login_progress).setVisibility(View.GONE);
        findViewById(R.id.layout_login).setVisibility(View.GONE);
        findViewById(R.id.bottomControlContainer).setVisibility(View.GONE);
        findViewById(R.id.layout_register).setVisibility(View.GONE);
        findViewById(R.id.layoutRequirementFailed).setVisibility(View.VISIBLE);

        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Brings the register form back with its fields as entered; a non-null message is shown as an
     * HTML toast.
     */
    private void registerFailed(String errorMsg)
    {
        findViewById(R.id.controls).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_login).setVisibility(View.GONE);
        findViewById(R.id.layout_register).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomControlContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.login_progress).setVisibility(View.GONE);

        if(errorMsg != null)
            Toast.makeText(this, fromHtml(errorMsg), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the reset panel again and hides the login and register panels and the register
     * controls, then toasts a non-null message.
     */
    private void forgotPasswordFailed(String errorMsg)
    {
        findViewById(R.id.controls).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutForgotPassword).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_login).setVisibility(View.GONE);
        findViewById(R.id.layout_register).setVisibility(View.GONE);
        findViewById(R.id.controRegister).setVisibility(View.GONE);
        findViewById(R.id.bottomControlContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.login_progress).setVisibility(View.GONE);

        if(errorMsg != null)
            Toast.makeText(this, fromHtml(errorMsg), Toast.LENGTH_LONG).show();
    }

    /**
     * finish removes the sign-in screen from the back stack, so Back from ESQActivity does not
     * return here.
     */
    private void startESQActivity() {
        startActivity(new Intent(this, ESQActivity.class));
        finish();
    }

    @Override
    public void onUserSelected(ESQUser user) {}

    @Override
    public void onCancelSelect() {}

    @Override
    public void onRequestAccountSelect() {}

    @Override
    public void onNewAccountRequest() {

    }

    /**
     * Resumes the request userLogin postponed, using the same processType. A denied request and a
     * cancelled one with empty arrays both reach the else branch, which shows a toast and finishes
     * the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if(processType == ProcessType.LOGIN)
                        loginPost();
                    else if (processType == ProcessType.REGISTER)
                        registerPost();
                    else if (processType == ProcessType.FORGOT_PASSWORD)
                        forgotPasswordProcess();
                }
                else
                {
                    Toast.makeText(this, "You don't have any permission, application terminated", Toast.LENGTH_LONG).show();
                    finish();
                }
            break;
        }
    }

    /**
     * Takes one ESQUser and works with ESQAccountManager off the main thread; when login returns
     * null for the username it creates the account and sets up periodic sync. onPostExecute then
     * moves on after 1.5 s. mUser is kept in a field so that step can hand the username to a
     * caller.
     */
    private class AccountCreator extends AsyncTask<ESQUser, Void, Boolean>
    {
        private ESQUser mUser;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoginProcessStatus.setText(ESQResource.string(ESQLogin.this, R.string.signing_account));
        }

        @Override
        protected Boolean doInBackground(ESQUser... params)
        {
            mUser = params[0];
            Boolean accountAdded = false;

            // A null from login for this username is the only case that reaches createAccount; any
            // other return skips creation and yields false.
            if(ESQAccountManager.login(ESQLogin.this, ESQLogin.this, mUser.getUsername()) == null)
            {
                if(ESQAccountManager.createAccount(ESQLogin.this, mUser))
                    onAccountCreated();

                // accountAdded marks that the create branch was taken, whatever createAccount
                // returned; onAccountCreated runs only when it returned true.
                accountAdded = true;
            }
            return accountAdded;
        }

        /**
         * Both outcomes take the same path: the status text changes and, 1.5 s later, the user
         * goes to ESQActivity, or, when the intent asked for an account, back to the caller with
         * RESULT_OK and the username under key_new_account_username.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            mLoginProcessStatus.setText(ESQResource.string(ESQLogin.this, R.string.status_redirecting));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!mRequestedForAccount)
                    {
                        startESQActivity();
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.putExtra("key_new_account_username", mUser.getUsername());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }, 1500);
        }
    }

    /**
     * Collects every sync adapter authority containing both esq165.co.id and provider and gives
     * each a periodic sync at the stored interval, 720 when sync_interval was never saved. It is
     * called from doInBackground, so it runs on the worker thread.
     */
    private void onAccountCreated()
    {
        ESQPreferenceManager pref = new ESQPreferenceManager(this);

        List<String> default_authorities = new ArrayList<>();
        SyncAdapterType[] list = ContentResolver.getSyncAdapterTypes();

        for(SyncAdapterType adapterType : list)
        {
            if(adapterType.authority.contains("esq165.co.id") && adapterType.authority.contains("provider"))
                default_authorities.add(adapterType.authority);
        }

        int sync_interval = pref.getInt("sync_interval", 720);

        for(String authority : default_authorities)
        {
            SyncUtils.get(this).setSyncPeriodic(authority, sync_interval, 60L, 1L);
        }
    }

    /**
     * From API 24 (N) the flags overload is used, since the one-argument form is deprecated there;
     * FROM_HTML_MODE_LEGACY keeps the older parsing so both branches render alike.
     */
    private Spanned fromHtml(String html)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Looks for the named database file in the app's database directory; userLogin lets a
     * low-space device continue only when it is present.
     */
    private boolean isDatabaseExist() {
        File dbFile = getDatabasePath("ESQSQLite_Esq.db");
        return dbFile.exists();
    }

    /**
     * Requires only that username and password are non-blank after trimming; both are sent
     * untrimmed. The voucher field is always included, whether empty or not, and the response is
     * handled in UserLoginTask.
     */
    private void loginPost() {
        String username = edtUsername.getText().toString();
        String password = edtPassword.getText().toString();
        String IMEI = mApp.getDeviceIMEI();
        String Voucher = edtVoucher.getText().toString();

        edtUsername.setError(null);
        edtPassword.setError(null);

        if (TextUtils.isEmpty(username.trim())) {
            loginFailed(null);
            edtUsername.setError(getString(R.string.hp_or_email_empty_error));
            edtUsername.requestFocus();

        }
        else if (TextUtils.isEmpty(password.trim())) {
            loginFailed(null);
            edtPassword.setError(getString(R.string.password_empty_error));
            edtPassword.requestFocus();
        } else {
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("api_code",  "qxp");
            builder.appendQueryParameter("api_proses", String.valueOf(1));
            builder.appendQueryParameter("hp", username);
            builder.appendQueryParameter("password", password);
            builder.appendQueryParameter("imei", IMEI);
            builder.appendQueryParameter("voucher_code", Voucher);
            String data = builder.build().getEncodedQuery();

            new UserLoginTask().execute(data);
        }
    }

    /**
     * Posts the register body and hands the raw response text to onPostExecute, where null is
     * treated as a connection problem.
     */
    private class UserRegisterTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            String data = strings[0];

            return HttpsPostRequest.getInstance().post("https://portal.example/user/register", data);
        }

        @Override
        protected void onPostExecute(String strReturn) {
            super.onPostExecute(strReturn);

            // Null response: the register form is brought back directly rather than through
            // registerFailed, with a plain-text toast.
            if (strReturn != null) {

                try {
                    JSONObject objResponse = new JSONObject(strReturn);
                    int status = objResponse.getInt("status");
                    String message = objResponse.getString("message");

                    // Status 1 is success; any other status shows the server message through
                    // registerFailed. A malformed body or a missing key throws JSONException,
                    // which shows a fixed retry message instead.
                    if (status == 1) {
                        mLoginProcessStatus.setText(ESQResource.string(ESQLogin.this, R.string.status_register_success));
                        JSONObject userObj = objResponse.getJSONObject("register_info");
                        String hp = userObj.getString("hp");
                        // The password is read from the form, not the response, so the field must
                        // still hold the value that was sent.
                        String password = edtPasswordReg.getText().toString();
                        String email = userObj.getString("email");

                        // The account name is the phone from register_info, falling back to its
                        // email when hp is empty or the text null in any case, so hp "NULL" gives
                        // the email.
                        String accountName = hp;

                        if(hp.equalsIgnoreCase("null") || hp.equalsIgnoreCase(""))
                            accountName = email;

                        // Cancels an earlier creator before starting a new one, so two responses
                        // do not leave two creators running.
                        if(accountCreator != null)
                            accountCreator.cancel(true);

                        accountCreator = new AccountCreator();
                        ESQUser newUser = new ESQUser();
                        newUser.fillFromRegisterObject(accountName, password, email, userObj);

                        accountCreator.execute(newUser);
                    }
                    else {
                        registerFailed(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    registerFailed("Unable to register, please try again.");
                }
            } else {
                Toast.makeText(ESQLogin.this, "Unable to login, please check your internet connection", Toast.LENGTH_LONG).show();
                findViewById(R.id.controls).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_login).setVisibility(View.GONE);
                findViewById(R.id.layout_register).setVisibility(View.VISIBLE);
                findViewById(R.id.bottomControlContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.login_progress).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any non-null response counts as success: the body is not parsed, a success toast shows and
     * the login panel returns. Null keeps the reset panel and its controls open for another try.
     */
    private class UserForgotPasswordTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            String data = strings[0];

            return HttpsPostRequest.getInstance().post("https://portal.example/user/request", data);
        }

        @Override
        protected void onPostExecute(String strReturn) {
            super.onPostExecute(strReturn);

            if (strReturn != null) {

                Toast.makeText(ESQLogin.this, R.string.forgot_password_success, Toast.LENGTH_LONG).show();
                findViewById(R.id.controls).setVisibility(View.VISIBLE);
                findViewById(R.id.login_progress).setVisibility(View.GONE);
                findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
                findViewById(R.id.controlLogin).setVisibility(View.VISIBLE);
                findViewById(R.id.bottomControlContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_register).setVisibility(View.GONE);
                findViewById(R.id.controRegister).setVisibility(View.GONE);
                findViewById(R.id.layoutForgotPassword).setVisibility(View.GONE);
                findViewById(R.id.controlForgotPassword).setVisibility(View.GONE);
            } else {
                Toast.makeText(ESQLogin.this, "Reset password failed. please try again.", Toast.LENGTH_LONG).show();
                findViewById(R.id.controls).setVisibility(View.VISIBLE);
                findViewById(R.id.login_progress).setVisibility(View.GONE);
                findViewById(R.id.layout_login).setVisibility(View.GONE);
                findViewById(R.id.bottomControlContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_register).setVisibility(View.GONE);
                findViewById(R.id.controRegister).setVisibility(View.GONE);
                findViewById(R.id.layoutForgotPassword).setVisibility(View.VISIBLE);
                findViewById(R.id.controlForgotPassword).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the login body. On any non-null response it first starts a thread that deletes the
     * Firebase instance ID, then parses the JSON as the register task does, reading the user
     * object instead of register_info.
     */
    private class UserLoginTask extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String data = strings[0];

            return HttpsPostRequest.getInstance().post("https://portal.example/user/login", data);
        }

        @Override
        protected void onPostExecute(String strReturn) {
            super.onPostExecute(strReturn);

            if (strReturn != null) {

                // deleteInstanceId blocks and can throw IOException, so it runs on its own thread.
                // It starts before status is read, so it runs whether the login is accepted or
                // refused.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                try {
                    JSONObject objResponse = new JSONObject(strReturn);
                    int status = objResponse.getInt("status");
                    String message = objResponse.getString("message");

                    if (status == 1) {
                        mLoginProcessStatus.setText(ESQResource.string(ESQLogin.this, R.string.status_login_success));
                        JSONObject userObj = objResponse.getJSONObject("user");
                        String email = userObj.getString("email");
                        String hp = userObj.getString("hp");

                        // Same fallback as registration: hp, or email when hp is empty or the text
                        // null in any case.
                        String accountName = hp;

                        if(hp.equalsIgnoreCase("null") || hp.equalsIgnoreCase(""))
                            accountName = email;

                        // The password comes from the login field; fillFromLoginObject receives
                        // the account name, this password and the user object.
                        String password = edtPassword.getText().toString();

                        if(accountCreator != null)
                            accountCreator.cancel(true);

                        accountCreator = new AccountCreator();
                        ESQUser newUser = new ESQUser();
                        newUser.fillFromLoginObject(accountName, password, userObj);

                        accountCreator.execute(newUser);
                    } else {
                        loginFailed(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginFailed("Unable to login, please try again.");
                }
            } else {
                // Null response: the login form is shown again by hand, as loginFailed would, but
                // with a plain-text toast.
                Toast.makeText(ESQLogin.this, "Unable to login, please check your internet connection.", Toast.LENGTH_LONG).show();
                findViewById(R.id.controls).setVisibility(View.VISIBLE);
                findViewById(R.id.login_progress).setVisibility(View.GONE);
                findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
                findViewById(R.id.bottomControlContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_register).setVisibility(View.GONE);
            }
        }
    }
}
