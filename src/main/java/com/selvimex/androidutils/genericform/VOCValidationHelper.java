package com.selvimex.androidutils.genericform;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.genericform.form.FormFragment;
import com.selvimex.common.ValidationHelper;
import com.selvimex.domain.ValidateResponse;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;
import com.selvimex.validation.ValidatorFactory;

/**
 * Validation of the feedback form's fields as the user fills them in: the outcome is kept in
 * VOCMainActivity's validation response (message by field id) and shown on the field's message
 * view.
 */
public class VOCValidationHelper {

    /**
     * Validates one value of a field; its message view shows the error, or is hidden when the value
     * passes.
     */
    public static void validateField(AppCompatActivity activity, Form form, Field field, int index, String value) {
        VOCMainActivity main = VOCMainActivity.getMainActivityInstance();
        ValidateResponse response = ValidatorFactory.getFormValidator().validateFieldvalue(form, field,
                main.getValidationResponse(), value, ApplicationContext.localeLabelsMap);
        main.setValidationResponse(response);
        TextView label = FormFragment.validationLabels.get(field.getId());
        if (label != null) {
            String message = response.getAppErrorMessages().get("" + field.getId());
            label.setText(message != null ? message : "");
            label.setVisibility(message != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Copies the field's value onto the field with the same id in the form and returns the form.
     */
    public static Form getUpdatedForm(Form form, Field field) {
        return ValidationHelper.getUpdatedForm(form, field, null);
    }
}
