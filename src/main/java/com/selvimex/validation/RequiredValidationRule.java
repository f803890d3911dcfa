/*
 * Decides whether the value of a required field counts as empty for its field type, and returns an
 * error message if it does or "" if it passes. Which types are checked depends on a global flag
 * from ValidationRuleHelper. KCMA mode checks checkbox, text, catalog, date, numeric, currency and
 * attachment. The other mode drops date and adds decimal, lookup, radioGroup, radio and rating.
 * The message comes from validationMsg first, then from the locale map, then from the English
 * default in FormValidator.
 */
package com.selvimex.validation;

import java.util.HashMap;
import java.util.Map;

public class RequiredValidationRule implements MizeValidationRule {


    String isRequired;
    String fieldType;
    String validationMsg;
    /**
     * This initial map is always replaced by the constructor argument, which may be null; every
     * lookup checks it for null first.
     */
    Map<String, String> localeLabelsMap = new HashMap<String, String>();

    /**
     * isRequired must be non-null, and fieldType must be non-null whenever isRequired is "Y",
     * because equalsIgnoreCase is called on both before any null check.
     */
    RequiredValidationRule(String validationMsg,String isRequired, String fieldType, Map<String, String> localeLabelsMap ){
        this.isRequired = isRequired;
        this.fieldType = fieldType;
        this.localeLabelsMap = localeLabelsMap;
        this.validationMsg = validationMsg;
    }

    @Override
    public String executeRule(String value) {

        String errorMessage = "";

        if(ValidationRuleHelper.getInstance().isUseKCMAValidations()){

            // Only "Y", in any case, turns checking on; any other value returns "" without looking
            // at the value.
            if(isRequired.equalsIgnoreCase("Y")){

                if(isFieldofTypeCheckBox(value) ||
                        isFieldOfTypeText(value) || isFieldofTypeCatalog(value) || isFieldofTypeDate(value)  || isFieldofTypeNumeric(value) || isFieldofTypeCurrency(value)
                        ){

                    // Example: if validationMsg is null and the map has VAL_REQ, the map's label
                    // is used; if the key is missing or the map is null, the result is "Value is
                    // required".
                    errorMessage = validationMsg!= null? validationMsg : localeLabelsMap!=null && localeLabelsMap.get(FormValidator.VALUE_REQUIRED)!=null?localeLabelsMap.get(FormValidator.VALUE_REQUIRED):FormValidator.value_required_msg;

                }else if(isFieldofTypeAttachment(value)){

                    errorMessage = validationMsg!= null? validationMsg :localeLabelsMap!=null && localeLabelsMap.get(FormValidator.PLS_UPLD_FILE)!=null? localeLabelsMap.get(FormValidator.PLS_UPLD_FILE):FormValidator.pls_upload_msg;
                }
            }

        }else{

            if(isRequired.equalsIgnoreCase("Y")){

                if(isFieldofTypeCheckBox(value) ||
                        isFieldOfTypeText(value) || isFieldofTypeCatalog(value)  || isFieldofTypeNumeric(value) || isFieldofTypeDecimal(value) || isFieldofTypeCurrency(value) ||
                        isFieldOfTypeLookUp(value) || isFieldOfTypeRadioGroup(value) || isFieldOfTypeRadioButton(value)|| isFieldOfTypeRatingButton(value)

                        ){
                    // A localised REQ_RAT label is returned right away and takes precedence even
                    // over an explicit validationMsg; without it, a rating falls through to the
                    // generic required message.
                    if(isFieldOfTypeRatingButton(value)){

                        if(localeLabelsMap!=null && localeLabelsMap.get(FormValidator.RATING_REQUIRED)!=null){
                            return localeLabelsMap.get(FormValidator.RATING_REQUIRED);
                        }
                    }
                    errorMessage = validationMsg!= null? validationMsg : localeLabelsMap!=null && localeLabelsMap.get(FormValidator.VALUE_REQUIRED)!=null?localeLabelsMap.get(FormValidator.VALUE_REQUIRED):FormValidator.value_required_msg;

                }else if(isFieldofTypeAttachment(value)){

                    errorMessage = validationMsg!= null? validationMsg :localeLabelsMap!=null && localeLabelsMap.get(FormValidator.PLS_UPLD_FILE)!=null? localeLabelsMap.get(FormValidator.PLS_UPLD_FILE):FormValidator.pls_upload_msg;
                }
            }
        }


        return errorMessage;
    }

    private boolean isFieldOfTypeRatingButton(String value) {
        if(fieldType.equalsIgnoreCase("rating") && value!=null){
            // A blank rating or a rating of "0" or "0.0" counts as unanswered. Any other
            // non-numeric value throws NumberFormatException.
            if(value.trim().length() == 0 || Float.parseFloat(value)==0.0f)
                return true;
        }

        return false;
    }

    private boolean isFieldOfTypeText(String value) {

        // A null value counts as answered here, as it does for numeric, decimal, currency and
        // date, since these checks need a non-null, whitespace-only value to report emptiness.
        if((fieldType.equalsIgnoreCase("text") || fieldType.equalsIgnoreCase("textarea")) && value!= null && value.trim().length() == 0)
            return true;

        return false;
    }
    private boolean isFieldofTypeCheckBox(String value){
        // A checkbox counts as empty when its value is null or "N".
        if(fieldType.equalsIgnoreCase("checkbox") && (value == null || value.trim().equalsIgnoreCase("N"))){
            return true;
        }
        return false;
    }

    private boolean isFieldOfTypeLookUp(String value){
        // A null or trimmed-empty value counts as empty.
        if(fieldType.equalsIgnoreCase("lookup") && (value == null || value.trim().length() == 0)){
            return true;
        }
        return false;
    }
    private boolean isFieldofTypeNumeric(String value){

        if(fieldType.equalsIgnoreCase("numeric") && value!= null && value.trim().length() == 0){
            return true;
        }
        return false;
    }

    private boolean isFieldofTypeDecimal(String value){

        if(fieldType.equalsIgnoreCase("decimal") && value!= null && value.trim().length() == 0){
            return true;
        }
        return false;
    }

    private boolean isFieldofTypeCurrency(String value){
        if(fieldType.equalsIgnoreCase("currency") && value!= null && value.trim().length() == 0){
            return true;
        }
        return false;

    }

    private boolean isFieldOfTypeRadioGroup(String value){
        // A null value counts as empty. Whitespace is not trimmed, so " " counts as answered.
        if(fieldType.equalsIgnoreCase("radioGroup")&&(value == null || (value!= null && value.isEmpty()))){
            return true;
        }
        return false;
    }

    private boolean isFieldOfTypeRadioButton(String value){
        // Same rule as radioGroup: null or exactly "" is empty, while whitespace is not.
        if(fieldType.equalsIgnoreCase("radio")&&(value == null || (value!= null && value.isEmpty()))){
            return true;
        }
        return false;
    }

    private boolean isFieldofTypeCatalog(String value){
        // The only check that allows a null fieldType. The placeholder "Not Selected", in any
        // case, counts as empty, while a null value counts as selected.
        if(fieldType != null && fieldType.equalsIgnoreCase("catalog")
                && value != null
                && (value.trim().length() == 0 || value.equalsIgnoreCase("")
                || value.equalsIgnoreCase("Not Selected"))){
            return true;
        }

        return false;
    }

    private boolean isFieldofTypeAttachment(String value){
        // A null or trimmed-empty value or a count of "0" means nothing was uploaded.
        if(fieldType.equalsIgnoreCase("attachment")
                && (value == null || value.trim().length() == 0 || value.equalsIgnoreCase("0"))){
            return true;
        }

        return false;

    }

    private boolean isFieldofTypeDate(String value){

        // Date is only reached in the KCMA branch; in the other mode a blank date passes.
        if(fieldType.equalsIgnoreCase("date") && value!= null && value.trim().length() == 0){
            return true;
        }
        return false;
    }

}
