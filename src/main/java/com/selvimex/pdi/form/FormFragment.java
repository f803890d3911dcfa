package com.selvimex.pdi.form;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.catalog.CatalogNames;
import com.selvimex.domain.catalog.CatalogNamesArray;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdimanager.PdiFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one section of an inspection form into a layout: its catalogs are fetched first, then a
 * widget for each textarea field (the one widget of this package). Keeps, by field alias, the
 * widgets' layouts and validation labels, and applies the fields' hidden formulas
 * ("{alias} == 'Y'") with the values of the fields by alias.
 */
public class FormFragment extends Fragment {

	public static Map<String, TextView> validationLabels = new HashMap<String, TextView>();
	public static Map<String, LinearLayout> resultLayout = new HashMap<String, LinearLayout>();
	/** Fields (as text) to hide when their widget is built, because a formula hid them before. */
	public static List<String> hideTextAreaField = new ArrayList<String>();
	/** Catalog replies by catalog name. */
	public static Map<String, MizeResponse> catalogs = new HashMap<String, MizeResponse>();
	/** The table type of the fields shown, handed to ValidationHelper. */
	public static String _tableType;

	protected Context _context;
	protected List<Field> _fieldData;
	protected Form _form;
	protected LinearLayout _mainLayout;
	protected LinearLayout _fieldGroupsLayout;
	public String _inspFormStatus;
	private ProgressDialog _progressBar;
	private int _groupIndex;
	private int _childIndex;
	private int mFieldGroupIndex;
	private Map<String, String> appMessagesMap = new HashMap<String, String>();

	public void init(Context context, List<Field> fieldData, Form form, LinearLayout mainLayout, LinearLayout fieldGroupLayout,
			String inspFormStatus, ProgressDialog progressBar, int groupIndex, int childIndex, int fieldGroupIndex) {
		_context = context;
		_fieldData = fieldData;
		_form = form;
		_mainLayout = mainLayout;
		_fieldGroupsLayout = fieldGroupLayout;
		_inspFormStatus = inspFormStatus;
		_progressBar = progressBar;
		_groupIndex = groupIndex;
		_childIndex = childIndex;
		mFieldGroupIndex = fieldGroupIndex;
		MainActivity.getMainActivityInstance().addFieldsToMapWithAliasNames(fieldData);
	}

	/** Fetches the catalogs of the catalog fields in the background, then builds the form. */
	public void getCatalogs() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Field field : _fieldData) {
					String name = getAttributeValue(field.getAttrs(), "groupname");
					if ("catalog".equalsIgnoreCase(field.getType()) && name != null && !catalogs.containsKey(name)) {
						MizeResponse response = PdiFactory.getMZPDIManager().getCatalog(catalogRequest(name));
						if (response != null) {
							catalogs.put(name, response);
						}
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadForm();
					}
				});
			}
		}).start();
	}

	private static String catalogRequest(String name) {
		CatalogNames catalogNames = new CatalogNames();
		catalogNames.setCatalogName(name.trim());
		List<CatalogNames> list = new ArrayList<CatalogNames>();
		list.add(catalogNames);
		CatalogNamesArray array = new CatalogNamesArray();
		array.setCatalogNames(list);
		return new Gson().toJson(array);
	}

	/** Replaces the layout's content with a widget for each textarea field, then closes the progress dialog. */
	public void loadForm() {
		_mainLayout.removeAllViews();
		for (Field field : _fieldData) {
			if ("textarea".equalsIgnoreCase(field.getType())) {
				String title = field.getLabel() != null && field.getLabel().getIntl() != null && !field.getLabel().getIntl().isEmpty()
						? field.getLabel().getIntl().get(0).getName() : "";
				FormTextArea widget = new FormTextArea(_fieldData, _form, _context, title, field.getId(), field.getAlias(), appMessagesMap,
						_tableType);
				_mainLayout.addView(widget.getView());
			}
		}
		if (_progressBar != null && _progressBar.isShowing()) {
			_progressBar.dismiss();
		}
	}

	/** True when the attribute with this name is "Y". */
	public static boolean isAttributeEnabled(List<FieldProperties> attrs, String name) {
		return "Y".equalsIgnoreCase(getAttributeValue(attrs, name));
	}

	private static String getAttributeValue(List<FieldProperties> attrs, String name) {
		if (attrs != null) {
			for (FieldProperties attr : attrs) {
				if (attr != null && name.equalsIgnoreCase(attr.getName())) {
					return attr.getValue();
				}
			}
		}
		return null;
	}

	/** How many times the character occurs in the text. */
	public static int getCountOf(String text, char c) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	/** The value of the field with this alias, or null. */
	public static String getAliasKeyValueFromMap(String alias) {
		Field field = MainActivity.getMainActivityInstance().allFieldsMap.get(alias);
		return field != null ? field.getValue() : null;
	}

	/**
	 * Hides the field at the index when the result is "true", shows it otherwise. A field whose
	 * widget is not built yet is remembered in hideTextAreaField.
	 */
	public static void hideOrShowFields(List<Field> fields, int index, String result) {
		Field field = fields.get(index);
		boolean hide = "true".equalsIgnoreCase(result.trim());
		LinearLayout layout = resultLayout.get(field.getAlias());
		if (layout != null) {
			layout.setVisibility(hide ? View.GONE : View.VISIBLE);
		} else if (hide && !hideTextAreaField.contains(field + "")) {
			hideTextAreaField.add(field + "");
		} else if (!hide) {
			hideTextAreaField.remove(field + "");
		}
	}

	/**
	 * Evaluates a formula of quoted values compared with == or !=, joined by && and ||, e.g.
	 * "'Y' == 'Y' && 'A' != 'B'". Returns "true" or "false", or null when it cannot be read.
	 */
	public static String getEvaluatedExpressionValue(String formula) {
		boolean any = false;
		for (String alternative : formula.split("\\|\\|")) {
			boolean all = true;
			for (String comparison : alternative.split("&&")) {
				String operator = comparison.contains("!=") ? "!=" : comparison.contains("==") ? "==" : null;
				if (operator == null) {
					return null;
				}
				String[] sides = comparison.split(operator, 2);
				boolean equal = unquote(sides[0]).equals(unquote(sides[1]));
				all &= operator.equals("==") == equal;
			}
			any |= all;
		}
		return String.valueOf(any);
	}

	private static String unquote(String value) {
		String v = value.trim();
		if (v.length() >= 2 && (v.startsWith("'") && v.endsWith("'") || v.startsWith("\"") && v.endsWith("\""))) {
			v = v.substring(1, v.length() - 1);
		}
		return v;
	}
}
