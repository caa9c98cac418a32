/*
 * Adapter that fills a facility list or spinner from a list of FacilityItem values; each row is
 * inflated from facility_list_item and shows the item's label in tv_facility_label. getItem hands
 * back the FacilityItem itself, so a caller reads the database id from it, while getItemId only
 * returns the row position.
 */
package nirl.at.inspection.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

import nirl.at.inspection.R;

public class FacilityAdapter extends BaseAdapter implements SpinnerAdapter {
    private List<FacilityItem> items;
    private Activity activity;

    public FacilityAdapter(List<FacilityItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the FacilityItem itself; the list activity reads its id.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position, not FacilityItem.id, so the database id must be read through getItem.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = activity.getLayoutInflater().inflate(R.layout.facility_list_item, null);

        TextView tvLabel = (TextView) v.findViewById(R.id.tv_facility_label);

        FacilityItem item = items.get(position);
        // A null entry keeps whatever text the layout gives the label.
        if (item != null) {
            tvLabel.setText(item.label);
        }

        return v;
    }

    /**
     * Pairs the stored id with the text a row shows; both fields are fixed at construction.
     */
    public static class FacilityItem {
        public final Long id;
        public final String label;

        public FacilityItem(Long id, String label) {
            this.id = id;
            this.label = label;
        }
    }
}
