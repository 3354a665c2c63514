/*
 * Sends password reset and password change requests to the server on AsyncTasks and reports the
 * results to the registered view. Each request is a POST with assoc_id from Config and the email,
 * plus the old and new passwords for a change, to a URL joined from CommonPlist's apiUrl and the
 * endpoint name. Loading is switched on from the background thread and off in onPostExecute, and
 * succeeded picks which view callback fires. setView must be called before any request, since both
 * tasks use mView.
 */
package com.renviro.View.password;

import android.os.AsyncTask;

import com.renviro.Http.HttpModel;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class PasswordResetPresenter implements PasswordResetInteractor.Presenter {

    private PasswordResetInteractor.View mView;

    @Override
    public void setView(PasswordResetInteractor.View view) {
        mView = view;
    }

    @Override
    public void sendPasswordResetRequest(final String emailId, final Config config, final CommonPlist commonPlist) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpModel httpModel = new HttpModel();
                // Plain concatenation: no separator is added between apiUrl and resetApi.
                String url = commonPlist.apiUrl + commonPlist.resetApi;
                List requestParams = new ArrayList<>();
                requestParams.add(new BasicNameValuePair("assoc_id", config.assocId));
                requestParams.add(new BasicNameValuePair("email", emailId));
                // Called off the UI thread; the view has to move the work there itself, as
                // PasswordResetActivity does.
                mView.showOrHideLoading(true);
                return httpModel.getRequest(url, HttpModel.POST, requestParams);
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the UI thread after every request, whatever its outcome, so the
                // indicator is hidden before the success or failure callback.
                mView.showOrHideLoading(false);
                super.onPostExecute(s);
                if (succeeded(s))
                    mView.onSuccess();
                else
                    mView.onFailure();
            }
        }.execute();
    }

    @Override
    public void sendPasswordChangeRequest(final String emailId, final String oldPassword, final String newPassword, final Config config, final CommonPlist commonPlist) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpModel httpModel = new HttpModel();
                String url = commonPlist.apiUrl + commonPlist.passwordChangeApi;
                List requestParams = new ArrayList<>();
                requestParams.add(new BasicNameValuePair("assoc_id", config.assocId));
                requestParams.add(new BasicNameValuePair("email", emailId));
                // Same parameters as the reset request, plus old_pass and new_pass.
                requestParams.add(new BasicNameValuePair("old_pass", oldPassword));
                requestParams.add(new BasicNameValuePair("new_pass", newPassword));
                mView.showOrHideLoading(true);
                return httpModel.getRequest(url, HttpModel.POST, requestParams);
            }

            @Override
            protected void onPostExecute(String s) {
                mView.showOrHideLoading(false);
                super.onPostExecute(s);
                if (succeeded(s))
                    mView.onPasswordChangeSuccess();
                else
                    mView.onPasswordChangeFailure();
            }
        }.execute();
    }

    /**
     * The server answers {"success":1} when it did the request and an err_msg otherwise; a request
     * that failed gives no response at all.
     */
    private static boolean succeeded(String response) {
        try {
            // optInt gives 0 when "success" is absent, so a reply carrying only err_msg counts as
            // failure; a body that is not a JSON object throws and also counts as failure.
            return response != null && new JSONObject(response).optInt("success") == 1;
        } catch (JSONException e) {
            return false;
        }
    }
}
