/*
 * Screen that lets a user either request a password reset by email or change a password with the
 * old and new one, showing one of two forms at a time. It creates a PasswordResetPresenter,
 * registers itself as its view, and passes button taps on after checking for empty fields. The
 * presenter calls back showOrHideLoading, onSuccess or onFailure for resets, and
 * onPasswordChangeSuccess or onPasswordChangeFailure for changes. The "flag" intent extra and
 * resetSucceeded decide which form is visible in onResume and onBackPressed.
 */
package com.renviro.View.password;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.renviro.R;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;
import com.renviro.View.BaseActivity;

public class PasswordResetActivity extends BaseActivity implements
        PasswordResetInteractor.View {

    /**
     * Read from the "flag" intent extra, default false; when true the change form is shown instead
     * of the reset form.
     */
    boolean flag;
    String email;
    /**
     * Set once a reset request succeeds; the next Back returns to the reset form instead of
     * closing the screen.
     */
    boolean resetSucceeded = false;

    View mLoadingIndicator;
    View mChangePasswordView, mResetPasswordView;
    EditText mEmail, mOldPassword, mNewPassword;
    PasswordResetInteractor.Presenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        mPresenter = new PasswordResetPresenter();
        // The view must be set before any button can start a request, since the presenter's tasks
        // report back through it.
        mPresenter.setView(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.schedule_toolbar);
        toolbar.setTitle(getString(R.string.reset_password));

        mLoadingIndicator = findViewById(R.id.loadingIndicator);
        mEmail = (EditText) findViewById(R.id.email);
        mChangePasswordView = findViewById(R.id.changePassword);
        mResetPasswordView = findViewById(R.id.resetPassword);
        flag = getIntent().getBooleanExtra("flag", false);
        // The change request sends the text in the email field, which starts with this value.
        email = getIntent().getStringExtra("email");
        mEmail.setText(email);

        mOldPassword = (EditText) findViewById(R.id.old_password);
        mNewPassword = (EditText) findViewById(R.id.new_password);

        // Reset button: an empty email only marks the field with an error; otherwise the field's
        // current text is sent, which may differ from the intent's email if the user edited it.
        findViewById(R.id.button_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(mEmail.getText().toString())) {
                    mEmail.setError(getString(R.string.field_empty_error));
                } else {
                    mPresenter.sendPasswordResetRequest(mEmail.getText().toString(), Config.getInstance(PasswordResetActivity.this), CommonPlist.getInstance(PasswordResetActivity.this));
                }
            }
        });

        findViewById(R.id.button_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old password is checked first, so with both fields empty only it shows an
                // error; the email field is not checked here.
                if (TextUtils.isEmpty(mOldPassword.getText()))
                    mOldPassword.setError(getString(R.string.field_empty_error));
                else if (TextUtils.isEmpty(mNewPassword.getText()))
                    mNewPassword.setError(getString(R.string.field_empty_error));
                else {
                    mPresenter.sendPasswordChangeRequest(mEmail.getText().toString(), mOldPassword.getText().toString(), mNewPassword.getText().toString(), Config.getInstance(PasswordResetActivity.this), CommonPlist.getInstance(PasswordResetActivity.this));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen brings back the form chosen by "flag",
        // or the change form after a reset succeeded.
        if (flag || resetSucceeded) {
            mResetPasswordView.setVisibility(View.GONE);
            mChangePasswordView.setVisibility(View.VISIBLE);
        } else {
            mResetPasswordView.setVisibility(View.VISIBLE);
            mChangePasswordView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showOrHideLoading(final boolean show) {
        // Posted to the UI thread because the presenter calls this with true from its background
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show)
                    mLoadingIndicator.setVisibility(View.VISIBLE);
                else
                    mLoadingIndicator.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSuccess() {
        // Set before switching forms so that a later onResume keeps the change form and Back
        // returns to the reset form.
        resetSucceeded = true;
        mResetPasswordView.setVisibility(View.GONE);
        mChangePasswordView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onPasswordChangeSuccess() {
        // A successful change closes the screen.
        finish();
    }

    @Override
    public void onPasswordChangeFailure() {

    }

    /**
     * After a reset, Back shows the reset form again rather than leaving; the Back after that
     * leaves.
     */
    @Override
    public void onBackPressed() {
        if (!resetSucceeded)
            super.onBackPressed();
        else {
            // Clearing the flag is what lets the next Back reach super.onBackPressed; if the
            // screen was opened with flag true, a later onResume still brings back the change
            // form.
            resetSucceeded = false;
            mResetPasswordView.setVisibility(View.VISIBLE);
            mChangePasswordView.setVisibility(View.GONE);
        }
    }
}
