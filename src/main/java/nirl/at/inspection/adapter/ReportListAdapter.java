package nirl.at.inspection.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

import nirl.at.inspection.R;

/**
 * Shows a list of saved reports, as a list or spinner, with one row per ReportItem giving the
 * facility, the report date, the inspector and a status icon. getView inflates a new row for each
 * position and copies those four values into it. ReportItem is an immutable carrier built by the
 * caller, which chooses the icon resource and the display date string beforehand.
 */
public class ReportListAdapter extends BaseAdapter implements SpinnerAdapter {
	private List<ReportItem> items;
	private Activity activity;

	public ReportListAdapter(List<ReportItem> items, Activity activity) {
		this.items = items;
		this.activity = activity;
	}

	public ReportItem getReportAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getReportAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is returned, not the report's database id; that is in ReportItem.id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view is not used; each call inflates a fresh row.
		View v = activity.getLayoutInflater().inflate(R.layout.report_list_item, null);

		TextView tvFacility = (TextView) v.findViewById(R.id.tv_facility);
		TextView tvReportDate = (TextView) v.findViewById(R.id.tv_reportdate);
		TextView tvInspector = (TextView) v.findViewById(R.id.tv_inspector);
		ImageView ivFinished = (ImageView) v.findViewById(R.id.iv_abgeschlossen);

		ReportItem item = items.get(position);

		if (item != null) {
			tvFacility.setText(item.facility);
			tvReportDate.setText(item.date);
			tvInspector.setText(item.inspector);
			// The icon is a drawable resource id chosen by whoever built the item.
			ivFinished.setImageResource(item.statusIcon);
		}

		return v;
	}

	public static class ReportItem {
		public final Long id;
		public final int color;
		public final String facility;
		public final String inspector;
		public final String date;
		public final boolean finished;
		public final int statusIcon;

		/**
		 * The parameter order (date before inspector, icon before color) differs from the field
		 * order, so callers must follow this signature.
		 */
		public ReportItem(Long id, String facility, String date, String inspector, int statusIcon, int color, boolean finished) {
			this.id = id;
			this.facility = facility;
			this.date = date;
			this.inspector = inspector;
			this.statusIcon = statusIcon;
			this.color = color;
			this.finished = finished;
		}

		@Override
		public String toString() {
			// Gives a readable one-line description of the report built from the facility,
			// inspector and date.
			return "Prüfbericht für " + facility + " durch " + inspector + " vom " + date;
		}
	}
}
