/*
 * Declares the contract for form validators, together with shared constants. The upper-case codes
 * such as VAL_REQ, REQ_RAT, PLS_UPLD_FILE and CHR_ALLWD are keys into a locale-label map. The
 * lower-case strings name field attributes, and the sentence constants are English fallbacks for
 * when a key has no label. RequiredValidationRule looks up VALUE_REQUIRED, RATING_REQUIRED and
 * PLS_UPLD_FILE this way and falls back to value_required_msg and pls_upload_msg.
 */
package com.selvimex.validation;

import com.selvimex.domain.ValidateResponse;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;
import java.util.Map;

public interface FormValidator {

	/**
	 * Locale-map keys; a missing key or a null map leads callers to the matching English message
	 * below.
	 */
	String VALUE_REQUIRED = "VAL_REQ";
	String RATING_REQUIRED = "REQ_RAT";
	String MIN = "min";
	String PLS_UPLD_FILE = "PLS_UPLD_FILE";
	String MINIMUM = "MIN";
	String MAXIMUM = "MAX";
	String MAX = "max";
	String REQUIRED = "required";
	String TERINARY = "terinary";
	String FORMULA = "formula";
	String DISPLAYONLY = "displayonly";
	String HIDDEN = "hidden";
	/**
	 * English fallback texts, used when the locale map has no entry for the matching key.
	 */
	String value_required_msg = "Value is required";
	String minimumValue = "Minimum value is";
	String maximumValue = "Maximum value is";
	String pls_upload_msg= "Please upload file";
	String minimum= "Minimum";
	String maximum= "Maximum";
	String character_allowed = "characters allowed";
	String CHARERTERS_ALLWD= "CHR_ALLWD";
	String display = "display";
	String value_hidden = "hide";
	
	String getAliasKey();
	void setAliasKey(String aliasKey);

	ValidateResponse validateFormValues(Form form,
										ValidateResponse response, Map<String, String> localeLabels);

	ValidateResponse validateFieldvalue(Form form, Field field,
										ValidateResponse response, String fieldValue,
										Map<String, String> localeLabels);

	/**
	 * Same as the overload above, with an extra customizedLabels string passed through to the
	 * implementation.
	 */
	ValidateResponse validateFieldvalue(Form form, Field field,
										ValidateResponse response, String fieldValue,
										Map<String, String> localeLabels, String customizedLabels);
	
	ValidateResponse validateFieldvalue1(Form form, Field field,
			ValidateResponse response, String fieldValue,
			Map<String, String> localeLabels);

	ValidateResponse parseValidationMessages(ValidateResponse response);

	List<String> getFormulaFields(Field field, List<Field> fields);
}
