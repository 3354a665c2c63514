/*
 * Shows a page in a zoomable WebView, taking its address and toolbar title from the intent's "url"
 * and "title" extras. A modal loading dialog is visible while a page loads. Links clicked inside
 * the page load in the same view and reopen the dialog, and each finished page closes it. The
 * toolbar's back icon and any menu item both leave through onBackPressed, which closes the dialog
 * and plays a slide-left transition.
 */
package com.renviro.View;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renviro.R;

//simple activity that shows a url in a webview. Used to display details images.
public class ImageWebViewer extends AppCompatActivity {

    Toolbar actionBar;
    WebView webView;
    ProgressDialog progressDialog;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_webview);


        actionBar = (Toolbar) findViewById(R.id.toolbar);
        title = getIntent().getStringExtra("title");
        actionBar.setTitle(title);
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.inflateMenu(R.menu.menu_item_home);
        setSupportActionBar(actionBar);

        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Any menu item, not just one particular id, triggers back navigation.
        actionBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onBackPressed();
                return true;
            }
        });

        progressDialog = ProgressDialog.show(ImageWebViewer.this, null, "Loading...", true);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // Overview mode with a wide viewport first fits the page to the screen width, and the zoom
        // settings let the user enlarge it from there.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setBackgroundColor(Color.WHITE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps link navigation inside this
                // WebView, with the loading dialog shown again until onPageFinished.
                progressDialog.show();
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
            }
        });

        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The dialog is closed first so it is not left attached to the window of the finishing
        // activity.
        progressDialog.dismiss();
        super.onBackPressed();
        slideLeft();
    }

    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
