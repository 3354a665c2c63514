/*
 * Base activity for screens that need a signed-in user. It shows a full-screen login dialog,
 * checks the entered email and password, and sends them to the login API on a background task. The
 * login menu action opens the dialog, and the login button or the password field's enter action
 * calls attemptLogin, which validates the input, hides the dialog and starts UserLoginTask. If the
 * response holds fname, lname and aff_id, the credentials and names are saved to preferences, the
 * schedule is reloaded, the dialog is dismissed and any LoginListener is told. Otherwise the
 * dialog reappears with a password error, and mAuthTask allows only one request at a time.
 */
package com.renviro.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renviro.Http.HttpModel;
import com.renviro.R;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;
import com.renviro.Util.PreferenceStore;
import com.renviro.View.password.PasswordResetActivity;
import com.renviro.tasks.ReloadSchedule;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/*
* some pages in Renviro app require login to view user specific content, such as favorites,my agenda, etc.
* This class displays the login form, if the user is not logged in. */
public class LoginRequiredActivity extends BaseActivity {

    protected AlertDialog dialog;
    /**
     * The last entered credentials; they prefill the dialog fields and are what UserLoginTask
     * sends, so a silent login uses whatever they already hold.
     */
    protected String email, password;
    /**
     * Affiliation id from the login response, reset to -1 before each response is parsed.
     */
    protected int affid;
    protected Config config;
    protected CommonPlist commonPlist;
    protected EditText editPassword;
    protected LoginListener loginListener;
    /**
     * The first field with a validation error, focused when a non-silent attempt is cancelled.
     */
    View focusView = null;
    /**
     * Shown and hidden by showLoading and hideLoading; while it is null those calls do nothing.
     */
    View loadingIndicator;
    Handler mainHandler;
    /**
     * Non-null while a login request is running. attemptLogin returns at once in that case, and
     * the task clears it when it finishes or is cancelled.
     */
    private UserLoginTask mAuthTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        config = Config.getInstance(this);
        commonPlist = CommonPlist.getInstance(this);
        // Handler on the main looper, so the loading indicator can be changed from the background
        // login thread.
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_login)
            //Show login dialog box when logging in activated.
            showLoginDialog();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a non-cancelable dialog, so only the close button or a successful login removes it.
     * The email and password fields are refilled from the last attempt, with the cursor at the
     * end.
     */
    public void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater dialogInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = dialogInflater.inflate(R.layout.login_dialog, null);

        builder.setCancelable(false);
        builder.setView(dialogView);

        final EditText editEmail = (EditText) dialogView.findViewById(R.id.email);
        editEmail.setText(email);
        editEmail.setSelection(editEmail.getText().length());

        editPassword = (EditText) dialogView.findViewById(R.id.password);
        editPassword.setText(password);
        editPassword.setSelection(editPassword.getText().length());

        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

                switch (id) {
                    case R.id.editloginPwd:
                    // IME_NULL is the action id reported for the enter key, so pressing enter
                    // submits the form like the login button does.
                    case EditorInfo.IME_NULL:
                        attemptLogin(false, editEmail, editPassword);
                        return true;
                }
                return false;
            }
        });

        final CheckBox showPassword = (CheckBox) dialogView.findViewById(R.id.show_password);
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // A null transformation shows the text as typed, and PasswordTransformationMethod
                // masks it again. The selection is reset afterwards so the cursor stays at the
                // end.
                TransformationMethod currentSetting;

                //With CheckBox "Show Password"
                if (showPassword.isChecked()) {
                    currentSetting = null;
                } else {
                    currentSetting = new PasswordTransformationMethod();
                }
                editPassword.setTransformationMethod(currentSetting);
                editPassword.setSelection(editPassword.getText().length());
            }
        });

        //Login Button was clicked
        dialogView.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(editEmail);
                attemptLogin(false, editEmail, editPassword);
            }
        });


        //Close Button was clicked
        dialogView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After dismissing, the listener, if one is set, is told the dialog was closed
                // without a login.
                dialog.dismiss();
                if (loginListener != null) {
                    loginListener.onClose();
                }
            }
        });


        dialogView.findViewById(R.id.changePassword).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The change-password screen needs an email, so an empty field only gets an error
                // and no screen is started.
                if (TextUtils.isEmpty(editEmail.getText().toString())) {
                    editEmail.setError(getString(R.string.error));
                    focusView = editEmail;
                } else {
                    //pass the entered email to PasswordResetActivity
                    Intent intent = new Intent(getApplicationContext(), PasswordResetActivity.class);
                    // The flag extra is true when an email is passed along and false for the plain
                    // reset entry below.
                    intent.putExtra("flag", true);
                    intent.putExtra("email", editEmail.getText().toString());
                    startActivity(intent);
                }
            }
        });


        dialogView.findViewById(R.id.resetPassword).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //open PasswordResetActivity without an email
                Intent intent = new Intent(getApplicationContext(), PasswordResetActivity.class);
                intent.putExtra("flag", false);
                startActivity(intent);
            }
        });


        dialog = builder.show();


        // The dialog's window attributes are copied once it is shown, then set to fill the screen
        // in both directions.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);
    }


    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Flag 0 hides the soft keyboard for the window the given view belongs to.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void showLoading() {
        if (loadingIndicator != null) {
            // Posted to the main handler because this is called from doInBackground, and views may
            // only be changed on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void hideLoading() {
        if (loadingIndicator != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * With silent false, the email and password are read from the given fields and errors are
     * shown on them. With silent true, the stored values are kept and the empty checks never
     * cancel, so the task starts even if one of them is empty.
     */
    public void attemptLogin(boolean silent, EditText emailText, EditText passwordText) {
        if (mAuthTask != null) {
            return;
        }


        // The checks form one chain, so only the first failing field gets an error: email first,
        // then an empty password, then a short one.
        boolean cancel = false;

        if (!silent) {
            // Reset errors.
            emailText.setError(null);
            passwordText.setError(null);

            email = emailText.getText().toString();
            emailText.setSelection(emailText.getText().length());

            password = passwordText.getText().toString();

        }
        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            if (silent) {
                cancel = false;
            } else {
                emailText.setError(getString(R.string.error));
                focusView = emailText;
                cancel = true;
            }
        }
        // Check for a valid password, if the user entered one.
        else if (TextUtils.isEmpty(password)) {
            if (silent) {
                cancel = false;
            } else {
                passwordText.setError(getString(R.string.error));
                focusView = passwordText;
                cancel = true;
            }
        } else if (password.length() < 4) {
            passwordText.setError(getString(R.string.error_invalid_password));
            focusView = passwordText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            if (!silent) {
                focusView.requestFocus();
            }
        } else {
            if (!silent) {
                // The dialog is hidden, not dismissed, so a failed response can show it again with
                // the password error.
                dialog.hide();
            }
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mAuthTask = new UserLoginTask();
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Set through loginListener to learn whether the user closed the dialog or logged in.
     */
    public interface LoginListener {
        void onClose();

        void onSuccess();
    }

    public class UserLoginTask extends AsyncTask<Void, Void, String> {

        UserLoginTask() {
        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs on the background thread; showLoading posts the visibility change to the main
            // thread.
            showLoading();

            HttpModel httpModel = new HttpModel();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

            // Sends the configured association, key and conference ids with the credentials, as a
            // POST to the API base url plus the login path.
            nameValuePairs.add(new BasicNameValuePair("assoc_id", config.assocId));
            nameValuePairs.add(new BasicNameValuePair("api_key", config.apiKey));
            nameValuePairs.add(new BasicNameValuePair("conf_id", config.confId));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("pass", password));

            String url = commonPlist.apiUrl + commonPlist.login;
            String response = httpModel.getRequest(url, HttpModel.POST, nameValuePairs);

            Log.d("Response: ", "" + response);

            // The raw response body is returned and parsed in onPostExecute on the main thread.
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Cleared first so a new attempt is allowed whatever the outcome.
            mAuthTask = null;
            hideLoading();

            boolean success = false;
            String firstName = "", lastName = "";

            affid = -1;

            // Success requires a JSON object with fname, lname and aff_id. A null or malformed
            // response, or a missing key, throws and leaves success false.
            try {
                JSONObject json = new JSONObject(result);
                firstName = json.getString("fname");
                lastName = json.getString("lname");
                affid = json.getInt("aff_id");
                success = true;
            } catch (Exception e) {
                Log.e("UserLoginTask", "Error with response: " + e.getMessage(), e);
            }

            if (success) {
                PreferenceStore.saveEmail(LoginRequiredActivity.this, email);
                PreferenceStore.savePassword(LoginRequiredActivity.this, password);
                PreferenceStore.saveFirstName(LoginRequiredActivity.this, firstName);
                PreferenceStore.saveLastName(LoginRequiredActivity.this, lastName);
                PreferenceStore.saveAffId(LoginRequiredActivity.this, affid);

                // Stores the moment of login under LoginTime, as a date-time string in the
                // device's default format.
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                Calendar cal = Calendar.getInstance();
                String time = dateFormat.format(cal.getTime());
                PreferenceStore.saveToPrefs(LoginRequiredActivity.this, "LoginTime", time);
                // the user's schedule as the server keeps it, for the screens that change it
                new ReloadSchedule(LoginRequiredActivity.this, null).execute();

                // When no dialog was ever built, the attempt was a silent one, so a toast reports
                // it instead.
                if (dialog != null) {
                    dialog.dismiss();
                } else {
                    Toast.makeText(LoginRequiredActivity.this, "Auto Login from Stored Preference", Toast.LENGTH_SHORT).show();
                }

                if (loginListener != null) {
                    loginListener.onSuccess();
                    // handleAuthChange runs only when a listener is set.
                    handleAuthChange();
                }

                // Rebuilds the options menu, so its items are recreated after the login.
                invalidateOptionsMenu();
            } else if (dialog != null) {
                // a silent login has no dialog to show the error in
                editPassword.setError(getString(R.string.error_incorrect_password));
                editPassword.requestFocus();
                dialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the task here keeps a cancelled request from blocking later attempts.
            mAuthTask = null;
        }
    }
}
