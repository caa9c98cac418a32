/*
 * Runs the app's startup sequence as a small state machine: optional spinning splash, terms-of-use
 * check, then the report list, then closes itself. Each Stage maps to one step in goToStage, and
 * next() gives its successor. Steps hand over either directly, after the animation ends, or
 * through onActivityResult. For the terms screen, the stage code doubles as the request code. Only
 * an OK result from the terms screen moves on; any other result closes the activity.
 */
package nirl.at.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import nirl.at.inspection.util.ReportFileUtils;
import nirl.at.rlq.db.Profile;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity
public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getCanonicalName();

    private boolean splashFinished = false;
    private Profile profile;
    private Context appContext;

    @ViewById
    ImageView splashImage;
    @ViewById
    ImageView logoImage;
    @ViewById
    LinearLayout logoContainer;

    /**
     * Codes are used as activity request codes, and fromCode maps them back; fromCode returns null
     * for an unknown code, and next() returns null for CLOSE.
     */
    public enum Stage {

        INIT(100), SHOWSCREEN(110), TERMSOFUSE(120), MAIN_ACTIVITY(150), CLOSE(160);

        public int code;
        Stage(int code) { this.code = code; }

        public static Stage fromCode(int code) {
            for (Stage stage : values()) {
                if (stage.code == code) return stage;
            }
            return null;
        }

        public Stage next() {
            switch(this) {
                case INIT:
                    return SHOWSCREEN;
                case SHOWSCREEN:
                    return TERMSOFUSE;
                case TERMSOFUSE:
                    return MAIN_ACTIVITY;
                case MAIN_ACTIVITY:
                    return CLOSE;
            }
            return null;
        }
    }

    /**
     * INIT does only setup; the flow starts at its successor, SHOWSCREEN.
     */
    private void startFlow() {
        appContext = getApplicationContext();
        goToStage(Stage.INIT.next());
    }

    private void goToStage(Stage stage) {
        switch(stage) {
            case INIT:
                startFlow();
                break;
            case SHOWSCREEN:
                showSplash();
                break;
            case TERMSOFUSE:
                checkTermsAccepted();
                break;
            case MAIN_ACTIVITY:
                openMainActivity();
                break;
            default:
                finish(); // CLOSE
                break;
        }
    }

    /**
     * Without the splash, no layout is set and the flow moves straight to the terms check.
     */
    private void showSplash() {
        if (AppConfig.splashEnabled) {
            setContentView(R.layout.activity_splash);

            profile = Profile.getCurrentProfile();
            String logoFilenameLocal = profile.getLogoFilenameLocal();
            // isNoneEmpty with one argument is true only for a non-null, non-empty file name;
            // otherwise the logo area stays invisible but keeps its space.
            if (StringUtils.isNoneEmpty(logoFilenameLocal)) {
                logoContainer.setVisibility(View.VISIBLE);
                ReportFileUtils.loadImageInto(logoImage, logoFilenameLocal);
            } else {
                logoContainer.setVisibility(View.INVISIBLE);
            }
            // Two full turns per second: with 4000 ms this is 360*2*4000/1000 = 2880 degrees, that
            // is 8 turns, around the image centre.
            Animation anim = new RotateAnimation(0.0f, 360 * 2 * AppConfig.splashDuration / 1000,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }
                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The flag keeps a second end event from advancing the flow twice.
                    if (!splashFinished)
                        goToStage(Stage.SHOWSCREEN.next());
                    splashFinished = true;
                }
            });
            anim.setInterpolator(new FastOutSlowInInterpolator());
            anim.setRepeatCount(0);
            anim.setDuration(AppConfig.splashDuration);
            splashImage.startAnimation(anim);
        } else {
            goToStage(Stage.SHOWSCREEN.next());
        }
    }

    /**
     * If the terms were not accepted, the flow waits for TermsOfUseActivity's result; otherwise it
     * goes straight to the main screen.
     */
    private void checkTermsAccepted() {
        if (!SettingsStore.isTermsAccepted(appContext)) {
            Intent intent = new Intent(this, TermsOfUseActivity_.class);
            startActivityForResult(intent, Stage.TERMSOFUSE.code);
        } else {
            goToStage(Stage.TERMSOFUSE.next());
        }
    }

    /**
     * Starts the report list, then moves to CLOSE, which finishes this activity so it is not left
     * behind.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, ReportListActivity_.class);
        startActivity(intent);
        goToStage(Stage.MAIN_ACTIVITY.next());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the TERMSOFUSE code is used for results here, so OK leads to MAIN_ACTIVITY, and
        // cancel or back leads to CLOSE.
        goToStage((resultCode == Activity.RESULT_OK) ? Stage.fromCode(requestCode).next() : Stage.CLOSE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goToStage(Stage.INIT);
        Answers.getInstance().logCustom(
                new CustomEvent("ActivityStart")
                        .putCustomAttribute("activity", getClass().getSimpleName())
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the splash disabled no layout was set and the lookup gives null, hence the check.
        View v = findViewById(R.id.splash_screen_layout);
        if (v != null)
            v.clearAnimation();
    }
}
