package com.selvimex.common;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

/**
 * The validation path of clients with FEATURE_AGCO_CLIENT: the same rules as ValidationHelper,
 * for forms without table types.
 */
public class AgcoValidationHelper {

	public static Form getUpdatedForm(Form form, Field field) {
		return ValidationHelper.getUpdatedForm(form, field, null);
	}

	public static void validateField(AppCompatActivity activity, Form form, Field field, int index, String value) {
		ValidationHelper.validateField(activity, form, field, index, value);
	}
}
