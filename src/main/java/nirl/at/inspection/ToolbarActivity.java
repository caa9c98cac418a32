package nirl.at.inspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ToolbarActivity extends android.support.v7.app.AppCompatActivity {

    private TextView titleView;
    private TextView subtitleView;

    public void setActionTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    public void setActionSubtitle(String subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) subtitle) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            android.support.v7.app.ActionBar.LayoutParams lp = new android.support.v7.app.ActionBar.LayoutParams(
                    android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT);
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
