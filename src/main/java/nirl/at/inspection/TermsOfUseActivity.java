/*
 * Shows the terms of use from a URL in a WebView. It also checks that the URL is reachable before
 * revealing the accept/decline buttons. Accept or decline stores the choice and returns RESULT_OK
 * or RESULT_CANCELED to the caller. With the "show_buttons" extra set to false, it works as a
 * read-only page with an up button instead.
 */
package nirl.at.inspection;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import nirl.at.rlq.network.ConnectionCallback;
import nirl.at.rlq.network.NetworkHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_terms_of_use)
public class TermsOfUseActivity extends AppCompatActivity implements ConnectionCallback {

    @Bean
    NetworkHelper networkHelper;

    /**
     * Read from the intent in setupView and used when the reachability result arrives.
     */
    private boolean showButtons = false;

    /**
     * On success, the buttons appear only in accept mode. On failure, a bundled error page
     * replaces the web content, and the buttons stay as laid out.
     */
    @Override
    public void onResult(boolean success) {
        if (success)
            ((RelativeLayout)findViewById(R.id.relativeLayout_buttons)).setVisibility(showButtons ? View.VISIBLE : View.GONE);
        else
            ((WebView)findViewById(R.id.webview_terms_of_use)).loadUrl("file:///android_asset/err__terms_of_use__unreachable.html");
    }

    @AfterViews
    void setupView() {
        Intent intent = getIntent();
        // Defaults to true, so a launch without the extra, as from SplashActivity, shows the
        // accept and decline buttons.
        showButtons = intent.getBooleanExtra("show_buttons", true);

        if (!showButtons) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        String termsOfUseUrl = getString(R.string.link_terms_of_use);
        // The result comes back later through onResult; the page load below starts in parallel.
        networkHelper.checkUrl(this, termsOfUseUrl, 5000);
        setTitle(getString(R.string.title_activity_terms_of_use));
        WebView wv = (WebView) findViewById(R.id.webview_terms_of_use);
        wv.setWebViewClient(new WebViewClient(){
            // Keeps followed links inside this WebView instead of handing them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                view.loadUrl(url);
                return true;
            }
        });
        wv.loadUrl(termsOfUseUrl);
    }

    public void onClickAccept(View view) {
        ((RelativeLayout)findViewById(R.id.relativeLayout_buttons)).setVisibility(View.GONE);
        // Stored before finishing, so SplashActivity's later checks see the terms as accepted.
        SettingsStore.setTermsAccepted(getApplicationContext(),true);
        setResult(Activity.RESULT_OK);
        this.finish();
    }

    public void onClickDecline(View view) {
        SettingsStore.setTermsAccepted(getApplicationContext(),false);
        setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen and returns false; any other item returns true.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return false;
        }
        return true;
    }
}
