/*
 * Builds one labeled dropdown form field from a catalog of entry codes; it shows option labels and
 * stores the chosen entry code back into the shared field list. The constructor finds the field by
 * id, fills the adapter with a leading blank row and preselects the stored value. It then
 * registers its layout and validation label in FormFragment's static maps and runs a first
 * validation pass. Once setToggleHandler attaches the selection listener, each selection the user
 * makes writes the code into the field, publishes an updated Form to the owning activity and
 * revalidates the fields whose formulas reference this one. Hidden-formula results change the
 * visibility of other widgets' layouts through shared static maps and flags.
 */
package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.genericform.VOCFormActivity;
import com.selvimex.androidutils.genericform.VOCMainActivity;
import com.selvimex.androidutils.genericform.VOCValidationHelper;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.validation.FormValidatorImpl;
import com.selvimex.validation.ValidatorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class FormSpinner extends FormWidget {

	protected LinearLayout spinLayout;
	protected TextView _label;
	protected Spinner _spinner;
	protected ArrayAdapter<String> _adapter;
	protected Form mForm;
	protected List<Field> _fieldData;
	/**
	 * Position in _fieldData of the field whose id was passed to the constructor; it is also the
	 * key under which this widget's layout is stored in FormFragment.resultCodeLayout.
	 */
	protected int _index;
	protected HashMap<String, String> _options;
	protected Map<String, String> _appMesagesMap;
	protected TextView _mandatoryMark;
	protected LinearLayout mainLayout;
	protected AppCompatActivity _activity;
	/**
	 * Set by any touch on the spinner, its frame or the arrow button. SelectionHandler ignores
	 * selections until it is true, so the preselection made in the constructor never writes field
	 * data. Once set it is never cleared.
	 */
	protected boolean isTouched = false;
	/**
	 * Adapter rows: index 0 is the blank row and index a+1 holds the label for catalog entry a.
	 */
	private String[] items;
	/**
	 * Static one-shot flag shared by all instances: when it is true at construction, the spinner
	 * built next starts hidden and sets it back to false.
	 */
	public static boolean isHidden;
	boolean _isFromVocSB;
	List<FieldProperties> attrs;
	String isMandatoryRequired;
	/**
	 * Maps each displayed option label back to its entry code; the blank row gets no entry.
	 */
	protected Map<String, String> _propmap;
	private List<CatalogEntryCaches> catalogEntryCache;

	public FormSpinner(List<Field> fielddata, Form mForm, Context context, String category,
			HashMap<String, String> options, int id, Map<String, String> appMesagesMap, String value,
			List<CatalogEntryCaches> catalogEntryCache, int mode, boolean isFromVocSB, List<FieldProperties> attrs) {
		super(context, category);

		_options = options;
		_fieldData = fielddata;
		_isFromVocSB = isFromVocSB;
		this.mForm = mForm;
		this.catalogEntryCache = catalogEntryCache;
		_appMesagesMap = appMesagesMap;
		_activity = (AppCompatActivity) context;
		this.attrs = attrs;

		// The last matching field wins; if no field has the id, _index stays 0.
		for (int i = 0; i < fielddata.size(); i++) {
			if (id == fielddata.get(i).getId()) {
				_index = i;
			}
		}

		// Only the "required" attribute is read; a value of Y in any letter case shows the red
		// asterisk, and anything else hides it.
		for (int i = 0; i < attrs.size(); i++) {
			if (attrs.get(i).getName() != null) {
				switch (attrs.get(i).getName()) {
				case "required":
					isMandatoryRequired = attrs.get(i).getValue() != null ? attrs.get(i).getValue() : "";
					break;

				}
			}
		}

		_label = new TextView(context);
		_label.setText(category);
		_label.setLayoutParams(FormFragment.defaultLayoutParams);
		_label.setPadding(10, 0, 0, 0);
		_label.setTextSize(14);

		_mandatoryMark = new TextView(context);

		if (isMandatoryRequired != null && isMandatoryRequired.equalsIgnoreCase("Y")) {
			LayoutParams _params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			_mandatoryMark.setText("*");
			_mandatoryMark.setTextColor(context.getResources().getColor(R.color.red));
			_mandatoryMark.setLayoutParams(_params);
			_mandatoryMark.setTextSize(14);
		} else {
			_mandatoryMark.setVisibility(View.GONE);
		}

		LayoutParams spinlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 75);
		spinLayout = new LinearLayout(context);
		spinlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		spinLayout.setBackground(context.getResources().getDrawable(R.drawable.background_border_form_def_elements));
		spinlayoutParams.setMargins(10, 10, 10, 10);
		spinLayout.setGravity(Gravity.CENTER);
		spinLayout.setLayoutParams(spinlayoutParams);

		_spinner = new Spinner(context);
		LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		spinnerLayoutParams.weight = 1.0f;
		_spinner.setLayoutParams(spinnerLayoutParams);

		// The validation label is shared through a static map keyed by field id, so the validation
		// helpers can show messages under this widget.
		FormFragment.validationLabels.put(_fieldData.get(_index).getId(), new TextView(context));
		FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setText("");
		FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setPadding(10, 0, 0, 10);
		FormFragment.validationLabels.get(_fieldData.get(_index).getId())
				.setTextColor(context.getResources().getColor(R.color.red));
		FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setTextSize(16);
		FormFragment.validationLabels.get(_fieldData.get(_index).getId()).setVisibility(View.GONE);

		_propmap = new HashMap<String, String>();

		_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// With no catalog, a single blank placeholder entry with code "0" gives a one-row list.
		if (catalogEntryCache == null) {
			catalogEntryCache = new ArrayList<CatalogEntryCaches>();
			CatalogEntryCaches nullEntry = new CatalogEntryCaches();
			nullEntry.setEntryCode("0");
			nullEntry.setEntryName("");
			catalogEntryCache.add(nullEntry);
			items = new String[catalogEntryCache.size()];
		} else {
			items = new String[catalogEntryCache.size() + 1];
			items[0] = "";
		}

		// Codes other than "0" take their label from _options, and code "0" rows stay blank.
		// Example: entries with codes "10" and "0" give items ["", label of "10", ""], because
		// items.length - size + a equals a + 1 in this branch, while the null branch gives 1 - 1 +
		// 0 = 0.
		for (int a = 0; a < catalogEntryCache.size(); a++) {
			if (!"0".equals(catalogEntryCache.get(a).getEntryCode())) {
				items[a + 1] = _options.get(catalogEntryCache.get(a).getEntryCode());
				_propmap.put(items[a + 1], catalogEntryCache.get(a).getEntryCode());
			} else {
				items[items.length - catalogEntryCache.size() + a] = "";
			}
		}
		_adapter.addAll(items);

		_spinner.setBackgroundColor(context.getResources().getColor(R.color.white));
		_spinner.setAdapter(_adapter);

		// mode 3 disables editing
		if (mode == 3) {
			_spinner.setEnabled(false);
			_spinner.setClickable(false);
		}

		// The stored value is an entry code. It is turned into the matching entry name, and the
		// first item with that text is selected. An empty value matches the blank row at 0; a
		// value that matches no item leaves the spinner at its default first position.
		String tempVal = _fieldData.get(_index).getValue();
		if (tempVal == null) {
			tempVal = "";
		}

		for (int i = 0; i < catalogEntryCache.size(); i++) {
			if (tempVal.equals(catalogEntryCache.get(i).getEntryCode())) {
				tempVal = catalogEntryCache.get(i).getEntryName();
			}
		}

		if (tempVal == null || tempVal.equals("")) {
			tempVal = "";
		}

		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(tempVal)) {
					_spinner.setSelection(i);
					break;
				}
			}
		}

		// Returning false leaves the touch to the spinner's normal handling; the listener only
		// records that the user interacted.
		_spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isTouched = true;
				return false;
			}
		});

		// button showing a dropdown arrow next to the spinner
		Button btnTmp = new Button(context);
		LayoutParams btnTmpLayoutParams = new LinearLayout.LayoutParams(45, 30);
		btnTmpLayoutParams.setMargins(0, 0, 10, 0);
		btnTmp.setLayoutParams(btnTmpLayoutParams);
		btnTmp.setBackground(context.getResources().getDrawable(R.drawable.arrow_dropdown));

		spinLayout.setWeightSum(1.0f);
		spinLayout.addView(_spinner);
		spinLayout.addView(btnTmp);

		// Touching the frame or the arrow button also opens the dropdown through performClick, and
		// the touch still passes on.
		spinLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				isTouched = true;
				_spinner.performClick();
				return false;
			}
		});

		btnTmp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				isTouched = true;
				_spinner.performClick();
				return false;
			}
		});

		mainLayout = new LinearLayout(context);
		mainLayout.setLayoutParams(FormFragment.defaultLayoutParams);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.addView(_mandatoryMark);
		mainLayout.addView(_label);

		_layout.addView(mainLayout);
		_layout.addView(spinLayout);
		_layout.addView(FormFragment.validationLabels.get(_fieldData.get(_index).getId()));

		// Keyed by list index, so validateResultCode can show or hide this widget by the index of
		// its field.
		FormFragment.resultCodeLayout.put(_index, _layout);

		if (isHidden) {
			_layout.setVisibility(View.GONE);
			isHidden = false;
		}

		// A message already stored for this field, keyed by its id as a string, is shown unless
		// either NA flag on the main activity is set.
		if (!VOCMainActivity.getMainActivityInstance().getParentNAFlag()
				&& !VOCMainActivity.getMainActivityInstance().getNAFlag()
				&& _appMesagesMap.get("" + _fieldData.get(_index).getId()) != null) {
			String msg = _appMesagesMap.get("" + _fieldData.get(_index).getId());
			FormFragment.validationLabels.get(_fieldData.get(_index).getId())
					.setText(msg);
			FormFragment.validationLabels.get(_fieldData.get(_index).getId())
					.setVisibility(View.VISIBLE);
		}

		// With the feature included, only the two hidden-formula passes run; otherwise the field
		// is validated with the selected text and its dependent fields are revalidated.
		if (AccessControlManager.getInstance().isFeatureIncluded(VOCMainActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
			validateCatalog(mForm);
			validateResultCode(mForm);
		} else {
			VOCValidationHelper.validateField(_activity, mForm, _fieldData.get(_index), _index,
					_spinner.getSelectedItem().toString());
			validateSpinner(mForm);
		}
	}

	/**
	 * Checks every field named by this field's formulas. Each "hidden" attribute with a formula
	 * other than null or a single space is evaluated against this spinner's value. A true result
	 * hides that field's layouts at its list index and sets FormEditText.isHidden; a false result
	 * shows them.
	 */
	public void validateResultCode(Form form) {

		System.out.println("Index in Catalog: " + _index);
		List<String> formulaFields = ValidatorFactory.getFormValidator().getFormulaFields(_fieldData.get(_index),
				_fieldData);

		for (int i = 0; i < formulaFields.size(); i++) {
			for (int j = 0; j < _fieldData.size(); j++) {
				if (formulaFields.get(i).equalsIgnoreCase(_fieldData.get(j).getId() + "")) {

					if (_fieldData.get(j).getAttrs() != null && _fieldData.get(j).getAttrs().size() > 0) {

						for (int k = 0; k < _fieldData.get(j).getAttrs().size(); k++) {

							if (_fieldData.get(j).getAttrs().get(k).getName().equalsIgnoreCase("hidden")
									&& _fieldData.get(j).getAttrs().get(k).getFormula() != null
									&& !_fieldData.get(j).getAttrs().get(k).getFormula().equalsIgnoreCase(" ")) {
								String stripFormula = FormValidatorImpl
										.stripFormula(_fieldData.get(j).getAttrs().get(k).getFormula());
								// The three static hidden flags are cleared before each
								// evaluation, so they carry only the outcome of the most recent
								// check.
								isHidden = false;
								FormAttachmentsView.isHidden = false;
								FormEditText.isHidden = false;

								if (processFormula(stripFormula)) {
									FormEditText.isHidden = true;
									if (FormFragment.resultCodeLayout.get(j) != null) {
										FormFragment.resultCodeLayout.get(j).setVisibility(View.GONE);
									}
									if (FormFragment.resultLayout.get(j) != null) {
										FormFragment.resultLayout.get(j).setVisibility(View.GONE);
									}
									showHideAttachment(true, j);
								} else {
									if (FormFragment.resultCodeLayout.get(j) != null) {
										FormFragment.resultCodeLayout.get(j).setVisibility(View.VISIBLE);
									}
									if (FormFragment.resultLayout.get(j) != null) {
										FormFragment.resultLayout.get(j).setVisibility(View.VISIBLE);
									}
									showHideAttachment(false, j);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public String getValue() {
		// The selected label is looked up in _propmap, so the blank row yields null unless some
		// option label is itself empty.
		return _propmap.get(_adapter.getItem(_spinner.getSelectedItemPosition()));
	}

	/**
	 * The body is empty here, so the calls from validateResultCode have no effect beyond the
	 * layout visibility unless a subclass overrides this method.
	 */
	public void showHideAttachment(boolean b, int j) {
	}

	@Override
	public void setValue(String value) {
		// Expects a displayed label, not an entry code; a value that matches no item leaves the
		// selection unchanged.
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(value)) {
					_spinner.setSelection(_adapter.getPosition(value));
				}
			}
		}
	}

	/**
	 * Forwards every selection to the toggle handler. After a user touch it also writes the choice
	 * into the field, publishes the updated form and revalidates.
	 */
	class SelectionHandler implements AdapterView.OnItemSelectedListener {

		protected FormWidget _widget;

		public SelectionHandler(FormWidget w) {
			_widget = w;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (_handler != null) {
				_handler.toggle(_widget);
			}

			if (isTouched) {
				// The selected text is matched against entry names, and the last match wins; if
				// none matches, the field is set to an empty code. The blank row stores null.
				if (!_spinner.getSelectedItem().toString().equals("")) {
					String selectedMeterName = _spinner.getSelectedItem().toString();
					String selectedEntryCode = "";
					for (int i = 0; i < catalogEntryCache.size(); i++) {

						if (selectedMeterName.equals(catalogEntryCache.get(i).getEntryName())) {
							selectedEntryCode = catalogEntryCache.get(i).getEntryCode();
						}
					}
					_fieldData.get(_index).setValue(selectedEntryCode);
				} else {
					_fieldData.get(_index).setValue(null);
				}

				// When _isFromVocSB is set, the updated form goes to the activity only if it is an
				// MZActivity_Edit_SO; otherwise it is stored on the VOCFormActivity instance's
				// form definition.
				Form updatedForm = VOCValidationHelper.getUpdatedForm(mForm, _fieldData.get(_index));
				if (_isFromVocSB) {
					if (_activity instanceof MZActivity_Edit_SO) {
						((MZActivity_Edit_SO) _activity).setUpdatedVOCForm(updatedForm);
					}
				} else {
					VOCFormActivity.getInstance().getVocForm().getFormInstance().getFormDefinition()
							.setForm(updatedForm);
				}

				VOCValidationHelper.validateField(_activity, updatedForm, _fieldData.get(_index), _index,
						_spinner.getSelectedItem().toString());
				validateSpinner(updatedForm);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * Revalidates each field referenced by this field's formulas. A null value is first replaced
	 * with "" in the shared field data so its text can be passed on, and validation runs against
	 * mForm.
	 */
	private void validateSpinner(Form form) {

		List<String> formulaFields = ValidatorFactory.getFormValidator().getFormulaFields(_fieldData.get(_index),
				_fieldData);

		for (int i = 0; i < formulaFields.size(); i++) {
			for (int j = 0; j < _fieldData.size(); j++) {
				if (formulaFields.get(i).equalsIgnoreCase(_fieldData.get(j).getId() + "")) {

					if (_fieldData.get(j).getValue() == null) {
						_fieldData.get(j).setValue("");
					}
					VOCValidationHelper.validateField(_activity, mForm, _fieldData.get(j), j,
							_fieldData.get(j).getValue().toString());
				}
			}
		}
	}

	/**
	 * Works like validateResultCode but for numeric fields: the result is recorded in
	 * FormNumeric.hiddenMap by field id and applied to FormFragment.NumericFieldLayout at the
	 * field's list index.
	 */
	public void validateCatalog(Form form) {

		List<String> formulaFields = ValidatorFactory.getFormValidator().getFormulaFields(_fieldData.get(_index),
				_fieldData);

		for (int i = 0; i < formulaFields.size(); i++) {
			for (int j = 0; j < _fieldData.size(); j++) {
				if (formulaFields.get(i).equalsIgnoreCase(_fieldData.get(j).getId() + "")) {

					if (_fieldData.get(j).getAttrs() != null && _fieldData.get(j).getAttrs().size() > 0) {

						for (int k = 0; k < _fieldData.get(j).getAttrs().size(); k++) {

							if (_fieldData.get(j).getAttrs().get(k).getName().equalsIgnoreCase("hidden")
									&& _fieldData.get(j).getAttrs().get(k).getFormula() != null
									&& !_fieldData.get(j).getAttrs().get(k).getFormula().equalsIgnoreCase(" ")) {
								String stripFormula = FormValidatorImpl
										.stripFormula(_fieldData.get(j).getAttrs().get(k).getFormula());

								FormNumeric.hiddenMap.put(_fieldData.get(j).getId(),false);

								if (processFormula(stripFormula)) {
									FormNumeric.hiddenMap.put(_fieldData.get(j).getId(),true);
									if (FormFragment.NumericFieldLayout.get(j) != null) {
										FormFragment.NumericFieldLayout.get(j).setVisibility(View.GONE);
									}
								} else {
									FormNumeric.hiddenMap.put(_fieldData.get(j).getId(),false);
									if (FormFragment.NumericFieldLayout.get(j) != null) {
										FormFragment.NumericFieldLayout.get(j).setVisibility(View.VISIBLE);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Evaluates a stripped formula of the form "left != literal" or "left == literal" against this
	 * spinner's own stored entry code. The left side is discarded, and a formula with neither
	 * operator gives false.
	 */
	public boolean processFormula(String formula) {
		boolean isValid = false;
		if (formula.contains("!=")) {
			// nextToken("!=") switches the delimiters to the characters '!' and '=' and returns
			// the left side; the next call returns the right side, spaces included. Example: "x !=
			// 'OK'" yields " 'OK'", which becomes OK below. Both sides must be present, or
			// nextToken throws NoSuchElementException.
			StringTokenizer st = new StringTokenizer(formula);
			String flag = st.nextToken("!=");
			String value = "";

			flag = st.nextToken();

			value = _fieldData.get(_index).getValue();

			// Only these four quoted literals are unwrapped, with OK matched in any letter case.
			// Any other right side is compared as tokenized, quotes and spaces included, and a
			// null stored value never equals it.
			if (flag.contains("'Celsius'") || flag.contains("\"Celsius\"")) {
				flag = "Celsius";

			}
			if (flag.contains("'Fahrenheit'") || flag.contains("\"Fahrenheit\"")) {
				flag = "Fahrenheit";

			}
			if (flag.toUpperCase().contains("'OK'") || flag.toUpperCase().contains("\"OK\"")) {
				flag = "OK";

			}
			if (flag.contains("'Abnormal'") || flag.contains("\"Abnormal\"")) {
				flag = "Abnormal";

			}
			System.out.println("flat != value: " + value);

			isValid = !flag.equals(value);


		}
		else {
			// Uses the same tokenizing and unwrapping as the "!=" branch, but the equality result
			// is returned without negation.
			if (formula.contains("==")) {
				StringTokenizer st = new StringTokenizer(formula);
				String flag = st.nextToken("==");
				String value = "";

				flag = st.nextToken();

				value = _fieldData.get(_index).getValue();


				if (flag.contains("'Celsius'") || flag.contains("\"Celsius\"")) {
					flag = "Celsius";

				}
				if (flag.contains("'Fahrenheit'") || flag.contains("\"Fahrenheit\"")) {
					flag = "Fahrenheit";

				}
				if (flag.toUpperCase().contains("'OK'") || flag.toUpperCase().contains("\"OK\"")) {
					flag = "OK";

				}
				if (flag.contains("'Abnormal'") || flag.contains("\"Abnormal\"")) {
					flag = "Abnormal";

				}

				System.out.println("flag == value: " + value);
				if (flag.equals(value)) {
					isValid = true;
				} else {
					isValid = false;
				}
			}

		}
		return isValid;
	}

	@Override
	public void setToggleHandler(FormFragment.FormWidgetToggleHandler handler) {
		super.setToggleHandler(handler);
		// No selection listener exists until this method is called, so selections made before a
		// handler is set are not reported.
		_spinner.setOnItemSelectedListener(new SelectionHandler(this));
	}

}
