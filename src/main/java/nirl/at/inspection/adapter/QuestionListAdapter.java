/*
 * Renders each QuestionItem as a row with the question, an optional hint and an input chosen from
 * the question's answer options. A single TEXT option gives an editable field with a unit label
 * and a matching key listener, several RADIOBOX options give a radio group, and a single DATE
 * option gives a field that opens a date picker. Input is written straight into the item's Antwort
 * object in memory, with no save here. Focus loss, radio changes and date picks call updateTitle,
 * so the hosting activity must be an InstructionFormActivity. Options are queried from the
 * database on every getView, and each row is inflated anew.
 */
package nirl.at.inspection.adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.text.method.QwertyKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import nirl.at.inspection.InstructionFormActivity;
import nirl.at.inspection.R;
import nirl.at.inspection.util.AlertUtils;
import nirl.at.inspection.util.ReportFileUtils;
import nirl.at.rlq.db.Antwort;
import nirl.at.rlq.db.AntwortOption;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.Frage;
import nirl.at.rlq.db.Fragenklasse;

import org.apache.commons.lang3.StringUtils;

public class QuestionListAdapter extends BaseAdapter {
	private static final String TAG = QuestionListAdapter.class.getCanonicalName();
	/**
	 * Holds the text field of the last text row built by getView.
	 */
	private EditText currentEditText;
	private LayoutInflater inflater;
	private List<QuestionItem> items;
	private Activity activity;
	private Context appContext;

	public QuestionListAdapter(List<QuestionItem> items, Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appContext = activity.getApplicationContext();

		this.items = items;
		this.activity = activity;
	}

	/**
	 * Picks the key listener from the unit's input type. TYPE_CLASS_NUMBER accepts digits only,
	 * TYPE_NUMBER_FLAG_DECIMAL accepts digits plus comma and dot, and anything else gets a full
	 * keyboard.
	 */
	private KeyListener createKeyListener(AntwortOption.Einheit einheit) {
		int inputType = einheit.inputType;
		KeyListener keyListener;

		switch (inputType) {
		case InputType.TYPE_CLASS_NUMBER:
			keyListener = DigitsKeyListener.getInstance("0123456789");
			break;

		case InputType.TYPE_NUMBER_FLAG_DECIMAL:
			keyListener = DigitsKeyListener.getInstance("0123456789,.");
			break;

		default:
			keyListener = QwertyKeyListener.getInstanceForFullKeyboard();
		}

		return keyListener;
	}

	public QuestionItem getItemAt(int position) {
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
		// The id is the row position; item data is found through getItemAt.
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup group) {
		final ViewHolder holder = new ViewHolder();
		// The passed-in view is replaced, so each call builds new widgets and listeners; the
		// holder set as the tag is never read back here.
		view = inflater.inflate(R.layout.ebene3_list_item, null);

		holder.lfdNr = (TextView) view.findViewById(R.id.tv_lfd_nr);
		holder.answeredIcon = (ImageView) view.findViewById(R.id.iv_already_answered);
		holder.questionText = (TextView) view.findViewById(R.id.tv_frage);
		holder.answerText = (EditText) view.findViewById(R.id.et_antworttext);
		holder.unitLabel = (TextView) view.findViewById(R.id.tv_einheit);
		holder.optionGroup = (RadioGroup) view.findViewById(R.id.rg_antwortoptionen);
		holder.hintLayout = (LinearLayout) view.findViewById(R.id.ll_hinweis);
		holder.hintText = (TextView) view.findViewById(R.id.tv_hinweis);

		view.setTag(holder);

		final QuestionItem item = items.get(position);

		final Frage question = item.question;
		final Antwort answer = item.answer;

		holder.lfdNr.setText(item.number);

		// Answered rows are tinted green, unanswered editable rows black, and unanswered read-only
		// rows yellow.
		int colorRes = item.answered ? R.color.ci_green_0 : (item.editable ? R.color.ci_black_0 : R.color.ci_yellow_0);
		holder.answeredIcon.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), colorRes));

		holder.questionText.setText(question.getText());

		holder.hintLayout.setVisibility(StringUtils.isNotEmpty(question.getHinweis()) ? View.VISIBLE : View.GONE);
		holder.hintText.setText(question.getHinweis());

		List<AntwortOption> options = AntwortOption.find(AntwortOption.class, "frage = ?", item.question.getId() + "");
		AntwortOption chosen = answer.getAntwortOption();

		if (options != null) {
			// The text branch needs exactly one option of type TEXT; the radio branch below checks
			// only the first option's type.
			if (options.size() == 1 && options.get(0).getTyp() == AntwortOption.Typ.TEXT) {
				holder.optionGroup.setVisibility(View.GONE);
				holder.answerText.setVisibility(View.VISIBLE);
				holder.answerText.setText(answer.getText());
				holder.answerText.setTextColor(ContextCompat.getColor(appContext, R.color.ci_violet_0));
				holder.answerText.setTag(answer);
				// The view id is reused to store the row position, which the watcher and focus
				// listener read back to find the item. For example, row 5 gets id 5, so typing
				// updates items.get(5).answer.
				holder.answerText.setId(position);

				TextWatcher watcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable text) {
						String value = text.toString();
						int id = holder.answerText.getId();

						// Every keystroke updates the answer text in memory; storing it is left to
						// the caller.
						items.get(id).answer.setText(value);

					}

				};

				holder.answerText.addTextChangedListener(watcher);
				holder.answerText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						int position = v.getId();
						final EditText edittext = (EditText) v;

						if (hasFocus) {
							// Moves the cursor to the end and scrolls the list to this row; the
							// cast requires the parent to be a ListView.
							edittext.setSelection(edittext.length());
							ReportFileUtils.scrollToPosition((ListView) group, position);
						} else {
							((InstructionFormActivity) activity).updateTitle();
						}
					}
				});

				holder.answerText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				currentEditText = holder.answerText;

				AntwortOption.Einheit einheit = options.get(0).getEinheit();

				holder.unitLabel.setText(einheit.label);
				holder.answerText.setKeyListener(createKeyListener(einheit));

				// Returns early so the unit label set just above is kept; the other branches fall
				// through to the code at the end, which clears it.
				return view;
			} else if (options.size() > 1 && options.get(0).getTyp() == AntwortOption.Typ.RADIOBOX) {
				holder.optionGroup.setVisibility(View.VISIBLE);
				// Clears any radio buttons before one is added for each option.
				holder.optionGroup.removeAllViews();
				holder.answerText.setVisibility(View.GONE);

				for (final AntwortOption option : options) {
					RadioButton rb = new RadioButton(appContext);

					// The minimum width is in pixels and makes each button span the row, so the
					// whole line is a touch target.
					rb.setMinWidth(1000);

					// The option's database id becomes the button id, which RadioGroup uses to
					// keep only one button checked.
					rb.setId(option.getId().intValue());
					rb.setText(option.getText());
					int col = ContextCompat.getColor(appContext, R.color.ci_turkey_0);
					rb.setTextColor(col);
					CompoundButtonCompat.setButtonTintList(rb, ColorStateList.valueOf(col));
					rb.setTag(option);
					// The checked state is restored before the listener is attached, so restoring
					// a saved answer does not write it again or refresh the title.
					if (chosen != null) rb.setChecked(option.getId().equals(chosen.getId()));
					holder.optionGroup.addView(rb);

					rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Only the newly checked button writes the answer; the button being
							// unchecked still triggers a title refresh.
							if (isChecked) {
								answer.setText(option.getText());
								answer.setAntwortOption(option);
							}

							((InstructionFormActivity) activity).updateTitle();
						}
					});
				}
			} else if (options.size() == 1 && options.get(0).getTyp() == AntwortOption.Typ.DATE) {
				holder.optionGroup.setVisibility(View.GONE);
				holder.answerText.setVisibility(View.VISIBLE);
				holder.answerText.setText(answer.getText());
				holder.answerText.setTag(answer);
				// Without focus, a tap reaches the click listener and opens the picker instead of
				// the keyboard.
				holder.answerText.setFocusable(false);

				holder.answerText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar c = Calendar.getInstance();
						// The picker starts at the stored date when it parses; an empty or
						// unparseable text leaves it on today.
						if (StringUtils.isNotEmpty(answer.getText())) {
							try {
								c.setTime(Antwort.dateFormatter.parse(answer.getText()));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

						DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int month, int day) {
								Calendar picked = Calendar.getInstance();

								// The picker's zero-based month matches Calendar's, so it is
								// passed through unchanged.
								picked.set(year, month, day);

								final String formattedDate = Antwort.dateFormatter.format(picked.getTime());

								holder.answerText.setText(formattedDate);

								answer.setText(formattedDate);

								((InstructionFormActivity) activity).updateTitle();
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

						datePickerDialog.show();
					}
				});
			} else {
				// Any other combination of options leaves both inputs in their layout default
				// state.
				Log.e(TAG, "Unbekannte Antwortoption!");

				return view;
			}
		} else {
			// A null option list shows an error alert and returns the bare row.
			AlertUtils.showAlert(activity, "Fehler: Es ist keine Antwort verfügbar!");

			return view;
		}

		// Radio and date rows have no unit, so the label is cleared.
		holder.unitLabel.setText("");

		return view;
	}

	public enum QuestionKind {
		FRAGE,
		ANTWORT
	}

	/**
	 * Row data for one question and its answer; question and answer must be non-null, because
	 * getView dereferences both.
	 */
	public static class QuestionItem {
		public final QuestionKind kind;
		public final Element element;
		public final Fragenklasse fragenklasse;
		public final String label;
		public final int index;
		public final boolean answered;
		public final Long elementId;
		public final String number;
		public final Frage question;
		public final Antwort answer;
		public final boolean editable;

		public QuestionItem(QuestionKind kind, Element element, Fragenklasse fragenklasse, String label, int index, boolean answered, Long elementId, String number, Frage question, Antwort answer, boolean editable) {
			this.kind = kind;
			this.element = element;
			this.fragenklasse = fragenklasse;
			this.label = label;
			this.index = index;
			this.answered = answered;
			this.elementId = elementId;
			this.number = number;
			this.question = question;

			this.answer = answer;
			this.editable = editable;
		}

		@Override
		public String toString() {
			return number + ") " + question + "? " + answer;
		}
	}

	class ViewHolder {
		EditText answerText;
		TextView unitLabel;
		RadioGroup optionGroup;
		TextView hintText;
		LinearLayout hintLayout;
		TextView lfdNr;
		ImageView answeredIcon;
		TextView questionText;
	}
}
