/*
 * Shows a flat list of element and question-class rows, in a list or a spinner, from a list of
 * immutable Item objects built elsewhere. getView inflates a fresh row for every position and
 * styles it from the item's type and its answered and accessible flags. Row text and icon take
 * their colour from itemColor, and the title gets a copy counter and a no-access marker. Element
 * rows are bold and upper case; other rows are bold italic.
 */
package nirl.at.inspection.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

import nirl.at.inspection.R;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.Fragenklasse;

import org.apache.commons.lang3.StringUtils;

public class ElementListAdapter extends BaseAdapter implements SpinnerAdapter {
	private List<Item> items;
	private Activity activity;

	public ElementListAdapter(List<Item> items, Activity activity) {
		this.items = items;
		this.activity = activity;
	}

	/**
	 * Element rows are white when accessible and yellow when not. A non-element row whose title
	 * equals the remarks string resource is black. Every other non-element row is turquoise.
	 */
	private int itemColor(Item item) {
		int colorRes;
		if (item.type == Item.ItemType.ELEMENT) {
			colorRes = (item.accessible ? R.color.ci_white_2 : R.color.ci_yellow_1);
		} else if (activity.getString(R.string.report_anmerkungen_maengel_massnahmen).equals(item.title)) {
			colorRes = R.color.ci_black_1;
		} else {
			colorRes = R.color.ci_turkey_0;
		}

		return ContextCompat.getColor(activity, colorRes);

	}

	public Item getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not a database id; the stored id is in Item.id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view is ignored and a new row is inflated on each call.
		View v = activity.getLayoutInflater().inflate(R.layout.ebene12_list_item, null);

		LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_entry);
		TextView tvLfd = (TextView) v.findViewById(R.id.tv_lfd_nr);
		ImageView ivAnswer = (ImageView) v.findViewById(R.id.iv_already_answered);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		Context appContext = activity.getApplicationContext();

		Item item = items.get(position);

		if (item != null) {
			// Rows without a number hide the number view entirely.
			if (StringUtils.isEmpty(item.number)) {
				tvLfd.setVisibility(View.GONE);
			} else {
				tvLfd.setText(item.number);
			}

			int bgColor;
			// Background and text colours are swapped by type: element rows sit on turquoise with
			// light text, and the other rows sit on a light background.
			if (item.type == Item.ItemType.ELEMENT) bgColor = R.color.ci_turkey_0;
			else bgColor = R.color.ci_white_2;
			ll.setBackgroundColor(ContextCompat.getColor(appContext, bgColor));


			int textColor = itemColor(item);
			ivAnswer.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
			// The status icon shows only on question-class rows, though its tint is always set.
			ivAnswer.setVisibility(item.type == Item.ItemType.FRAGENKLASSE ? View.VISIBLE : View.GONE);

			int icon = R.drawable.ic_circle_outline;
			// An inaccessible item shows the check mark even when unanswered.
			if (item.answered || !item.accessible) icon = R.drawable.ic_check_circle;
			ivAnswer.setImageResource(icon);

			String title = item.title;

			// Copies are numbered from one. For index 1 of count 3 the title ends in " 2/3"; a
			// single copy gets no counter.
			if ((item.type == ElementListAdapter.Item.ItemType.ELEMENT)
					&& (item.count > 1)) {
				title += " " + (item.index + 1) + "/" + item.count;
			}

			if ((item.type == Item.ItemType.ELEMENT && !item.accessible)) {
				title += " - Kein Zugang";
			}

			tvLfd.setTextColor(textColor);
			tvTitle.setText(title);
			tvTitle.setTypeface(null, item.type == Item.ItemType.ELEMENT ? Typeface.BOLD : Typeface.BOLD_ITALIC);
			tvTitle.setTextColor(textColor);
			tvTitle.setAllCaps(item.type == Item.ItemType.ELEMENT);
		}

		return v;
	}

	/**
	 * Row data for one element copy or question class; the question-level fields (text, detail,
	 * mandatory) are carried only for callers and for toString.
	 */
	public static class Item {
		public final ItemType type;
		public final Element element;
		public final Fragenklasse fragenklasse;
		public final String title;
		public final int count;
		public final int index;
		public final boolean answered;
		public final Long id;

		public final String number;
		public final String text;
		public final String detail;
		public final boolean mandatory;
		/**
		 * Private, yet the enclosing adapter reads it directly, which Java allows for nested
		 * classes.
		 */
		private final boolean accessible;

		public Item(ItemType type, Element element, Fragenklasse fragenklasse, String title, int count, int index, boolean answered, Long id, String number, String text, String detail, boolean mandatory, boolean accessible) {
			this.type = type;
			this.element = element;
			this.fragenklasse = fragenklasse;
			this.title = title;
			this.count = count;
			this.index = index;
			this.answered = answered;
			this.id = id;
			this.number = number;
			this.text = text;
			this.detail = detail;
			this.mandatory = mandatory;
			this.accessible = accessible;
		}

		@Override
		public String toString() {
			return number + ") " + text + "? " + detail;
		}

		public enum ItemType {
			ELEMENT,
			FRAGENKLASSE,
			FRAGE
		}
	}
}
