package com.selvimex.pdi.form;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the inspection form's field widgets: a vertical layout that FormFragment adds to the
 * page, named by the field's title.
 */
public abstract class FormWidget {

	protected LinearLayout _layout;
	protected String _property;

	public FormWidget(Context context, String name) {
		_property = name;
		_layout = new LinearLayout(context);
		_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_layout.setOrientation(LinearLayout.VERTICAL);
	}

	public View getView() {
		return _layout;
	}

	public abstract String getValue();

	public abstract void setValue(String value);

	public abstract void setHint(String hint);
}
