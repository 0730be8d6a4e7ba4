/*
 * Shows a single web page. The URL and the action-bar title come from intent extras, the title is
 * styled with a fixed prefix, and the up arrow closes the activity.
 */
package com.solvito.android.sqastudyplanner.Activities;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvito.android.sqastudyplanner.Utils.SQATextStyleGenerator;

public class WebViewActivity extends ActionBarActivity {
	
	public static final String EXTRA_URL_TO_LAUNCH = "EXTRA_URL_TO_LAUNCH";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String urlToLaunch = getIntent().getStringExtra(EXTRA_URL_TO_LAUNCH);
        String actionBarTitle = getIntent().getStringExtra(EXTRA_TITLE);
        
        setActionBarStyle(actionBarTitle);

        // The WebView is created in code and used as the whole content view, so no layout resource
        // is needed.
        WebView webView = new WebView(this);
        setContentView(webView);
        
        // With a WebViewClient set, links followed in the page load inside this view instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript is turned on for loaded pages, which is why the lint warning is suppressed on
        // onCreate.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(urlToLaunch);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch(item.getItemId()) {
            // The home button, shown as up by setDisplayHomeAsUpEnabled, just finishes and returns
            // to whatever launched this screen.
            case android.R.id.home:
                    finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
    }

    private void setActionBarStyle(String actionBarTitle) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(generateActionBarTitle(actionBarTitle));
        // The logo is replaced by a ColorDrawable, which is then shown in place of the icon.
        actionBar.setLogo(new ColorDrawable(android.R.color.transparent));
        actionBar.setDisplayUseLogoEnabled(true);
    }

    private CharSequence generateActionBarTitle(String actionBarTitle) {
        SQATextStyleGenerator textStyleGenerator = new SQATextStyleGenerator(this);
        // Builds the title from the prefix SQA and the passed title, handing both the normal and
        // bold typefaces to the generator.
        return textStyleGenerator.generateTwoTypefaceCharSequence(Typeface.NORMAL, Typeface.BOLD, "SQA ", actionBarTitle);
    }
}
