/*
 * Base activity that replaces the action bar content with a custom layout holding title and
 * subtitle text views. Subclasses set their texts through setActionTitle and setActionSubtitle
 * after onCreate has run.
 */
package nirl.at.inspection;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

public class ToolbarActivity extends AppCompatActivity {

    private TextView titleView;
    private TextView subtitleView;

    /**
     * Does nothing when there is no action bar or the custom views were not found.
     */
    public void setActionTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    public void setActionSubtitle(String subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            // A null or empty subtitle hides the view entirely, so the title isn't pushed aside by
            // an empty line.
            subtitleView.setVisibility(StringUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The custom view fills the whole action bar area in both directions.
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            View customNav = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customNav, lp);
            if (customNav != null) {
                titleView = (TextView) customNav.findViewById(R.id.tv_title);
                subtitleView = (TextView) customNav.findViewById(R.id.tv_subtitle);
            }
        }
    }
}
