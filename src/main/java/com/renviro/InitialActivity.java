/*
 * Shows a start screen for two seconds after each resume, then replaces itself with the
 * splash-image screen or the programs list. The network state is read when the screen resumes,
 * before the delay. The choice of screen is made only when the delayed task runs, reading Config
 * and the shared plist at that moment.
 */
package com.renviro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;
import com.renviro.Util.Network;
import com.renviro.View.BaseActivity;
import com.renviro.View.ProgramsActivity;

public class InitialActivity extends BaseActivity {

    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final boolean networkConnected = Network.networkState(this);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Config config = Config.getInstance(InitialActivity.this);

                // Splash screens need the config flag, a configured splash path and a connection
                // at resume time; if any one is missing, the programs list opens directly.
                if ( config.show_splash_pages && CommonPlist.getInstance(InitialActivity.this).conf_splash_pages != null && networkConnected) {
                    Intent intent = new Intent(InitialActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(InitialActivity.this, ProgramsActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next resume waits its two seconds again.
        handler.removeCallbacksAndMessages(null);
    }
}
