package nirl.at.inspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ToolbarActivity extends android.support.v7.app.e {

    private TextView titleView;
    private TextView subtitleView;

    public void setActionTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    public void setActionSubtitle(String subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(org.apache.a.a.b.a((CharSequence) subtitle) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.a_2 actionBar = i();
        if (actionBar != null) {
            android.support.v7.app.a_2.a_3 lp = new android.support.v7.app.a_2.a_3(
                    android.support.v7.app.a_2.a_3.MATCH_PARENT, android.support.v7.app.a_2.a_3.MATCH_PARENT);
            View customNav = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
            actionBar.c(true);
            actionBar.a(customNav, lp);
            if (customNav != null) {
                titleView = (TextView) customNav.findViewById(R.id.tv_title);
                subtitleView = (TextView) customNav.findViewById(R.id.tv_subtitle);
            }
        }
    }
}
