package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.genericform.VOCMainActivity;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the generic form's field widgets: a vertical layout that FormFragment adds to the page,
 * the toggle handler it hands in, and the helpers the widgets share (finding their field, the
 * label with its required mark, the validation message below the input).
 */
public class FormWidget {

    protected LinearLayout _layout;
    protected String _property;
    protected int _priority;
    protected FormFragment.FormWidgetToggleHandler _handler;
    protected ArrayList<String> _toggledOn = new ArrayList<String>();
    protected ArrayList<String> _toggledOff = new ArrayList<String>();

    public FormWidget(Context context, String name) {
        _property = name;
        _layout = new LinearLayout(context);
        _layout.setLayoutParams(FormFragment.defaultLayoutParams);
        _layout.setOrientation(LinearLayout.VERTICAL);
        _layout.setPadding(0, 10, 0, 10);
    }

    public View getView() {
        return _layout;
    }

    public int getPriority() {
        return _priority;
    }

    public ArrayList<String> getToggledOn() {
        return _toggledOn;
    }

    public ArrayList<String> getToggledOff() {
        return _toggledOff;
    }

    public void setVisibility(int visibility) {
        _layout.setVisibility(visibility);
    }

    public void setToggleHandler(FormFragment.FormWidgetToggleHandler handler) {
        _handler = handler;
    }

    public String getValue() {
        return "";
    }

    public void setValue(String value) {
    }

    /**
     * Whether this widget's value makes a formula hide its target; the base widget hides nothing.
     */
    public boolean processFormula(String formula) {
        return false;
    }

    public boolean processFormula(String formula, int index) {
        return false;
    }

    /**
     * The position of the field with this id in fields; 0 when none has it, the last when several.
     */
    protected static int indexOf(List<Field> fields, int id) {
        int index = 0;
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getId() == id) {
                index = i;
            }
        }
        return index;
    }

    /**
     * True when the field's "required" attribute is "Y".
     */
    protected static boolean isRequired(Field field) {
        if (field.getAttrs() != null) {
            for (FieldProperties attr : field.getAttrs()) {
                if ("required".equals(attr.getName()) && "Y".equalsIgnoreCase(attr.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the label row: a red "*" for a required field, then the name (hidden when empty).
     */
    protected void addLabel(Context context, String name, boolean required) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(FormFragment.defaultLayoutParams);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(10, 0, 10, 0);
        if (required) {
            TextView mark = new TextView(context);
            mark.setText("*");
            mark.setTextSize(14);
            mark.setTextColor(context.getResources().getColor(R.color.red));
            row.addView(mark);
        }
        TextView label = new TextView(context);
        label.setText(name);
        label.setTextSize(14);
        if (name == null || name.isEmpty()) {
            label.setVisibility(View.GONE);
        }
        row.addView(label);
        _layout.addView(row);
    }

    /**
     * Adds the field's validation message view, registered in FormFragment.validationLabels by
     * field id. A message stored for the field is shown unless a N/A flag is set.
     */
    protected void addValidationLabel(Context context, Field field, Map<String, String> appMessages) {
        TextView message = new TextView(context);
        message.setTextColor(context.getResources().getColor(R.color.red));
        message.setTextSize(14);
        message.setPadding(10, 0, 10, 0);
        message.setVisibility(View.GONE);
        FormFragment.validationLabels.put(field.getId(), message);
        _layout.addView(message);
        if (appMessages != null && appMessages.get("" + field.getId()) != null
                && !VOCMainActivity.getMainActivityInstance().getParentNAFlag()
                && !VOCMainActivity.getMainActivityInstance().getNAFlag()) {
            message.setText(appMessages.get("" + field.getId()));
            message.setVisibility(View.VISIBLE);
        }
    }
}
