package nirl.at.inspection;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the page at the extra url under the extra title; JavaScript only when enable_javascript
 * is set.
 */
@EActivity(R.layout.activity_simple_web_view)
public class ActivitySimpleWebView extends AppCompatActivity {

    @ViewById
    WebView webView;

    @Extra("url")
    String url;
    @Extra("title")
    String title;
    @Extra("enable_javascript")
    boolean enableJavascript;

    @AfterViews
    void setupView() {
        // The title extra is injected before @AfterViews runs, so it is already set here.
        setTitle(title);

        // getSupportActionBar returns null when the theme has no action bar; the up arrow is then
        // skipped and the screen still loads.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // A missing enable_javascript extra leaves the field false, so scripts stay off by
        // default.
        webView.getSettings().setJavaScriptEnabled(enableJavascript);
        // With a client set, links open inside the view instead of the browser.
        webView.setWebViewClient(new WebViewClient());
        // Loaded only after the client is set, so redirects of the first page also stay in the
        // view.
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow only finishes this activity, returning to whichever screen started it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
