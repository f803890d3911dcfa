package com.selvimex.common;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.ValidateResponse;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.form.Section;
import com.selvimex.domain.form.SectionGroup;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.form.FormFragment;
import com.selvimex.validation.ValidatorFactory;

import java.util.List;

/**
 * Validation of the inspection form's fields as the user fills them in: the outcome is kept in
 * MainActivity's validation response (message by field id) and shown on the field's validation
 * label (by alias); and the copy of a field's value and attachments into the form.
 */
public class ValidationHelper {

	/** Validates one value of a field; its label shows the error, or is hidden when the value passes. */
	public static void validateField(AppCompatActivity activity, Form form, Field field, int index, String value) {
		MainActivity main = MainActivity.getMainActivityInstance();
		ValidateResponse response = ValidatorFactory.getFormValidator().validateFieldvalue(form, field, main.getValidationResponse(),
				value, null);
		main.setValidationResponse(response);
		TextView label = FormFragment.validationLabels.get(field.getAlias());
		if (label != null) {
			String message = response.getAppErrorMessages().get("" + field.getId());
			label.setText(message != null ? message : "");
			label.setVisibility(message != null ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Copies the field's value and attachments onto the field with the same id in the form (in
	 * sections, the flat list, table rows and repeated copies) and returns the form. Table rows are
	 * matched by id like any other field, whatever the table type.
	 */
	public static Form getUpdatedForm(Form form, Field field, String tableType) {
		if (form == null) {
			return null;
		}
		if (form.getSectionGroups() != null) {
			for (SectionGroup sectionGroup : form.getSectionGroups()) {
				if (sectionGroup != null && sectionGroup.getSections() != null) {
					for (Section section : sectionGroup.getSections()) {
						if (section != null) {
							update(section.getFields(), field);
						}
					}
				}
			}
		}
		update(form.getFields(), field);
		return form;
	}

	private static void update(List<Field> fields, Field field) {
		if (fields == null) {
			return;
		}
		for (Field f : fields) {
			if (f != null) {
				if (f.getId() == field.getId()) {
					f.setValue(field.getValue());
					f.setAttachments(field.getAttachments());
				}
				update(f.getFieldList(), field);
				update(f.getInstance(), field);
			}
		}
	}
}
