/*
 * Contract between the password screen and its presenter: the presenter sends reset and change
 * requests using the app's Config and CommonPlist, and reports loading state and each request's
 * outcome through the View callbacks.
 */
package com.renviro.View.password;

import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;

public interface PasswordResetInteractor {

    interface View {

        void showOrHideLoading(boolean show);

        void onSuccess();

        void onFailure();

        void onPasswordChangeSuccess();

        void onPasswordChangeFailure();
    }

    interface Presenter {

        void setView(View view);

        void sendPasswordResetRequest(String emailId, Config config, CommonPlist commonPlist);

        void sendPasswordChangeRequest(String mailId, String oldPassword, String newPassword, Config config, CommonPlist commonPlist);
    }
}
