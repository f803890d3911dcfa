package com.selvimex.validation;

import com.selvimex.domain.ValidateResponse;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.form.Section;
import com.selvimex.domain.form.SectionGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Validates form field values against their "required" attribute, keeping one message per failing
 * field id in the ValidateResponse, and finds the fields whose formulas name a field by its alias
 * ("{alias} == 'Y'").
 */
public class FormValidatorImpl implements FormValidator {

    private String aliasKey;

    @Override
    public String getAliasKey() {
        return aliasKey;
    }

    @Override
    public void setAliasKey(String aliasKey) {
        this.aliasKey = aliasKey;
    }

    /**
     * Validates every field of the form (section groups, or the flat field list, and the children
     * of field groups) with its stored value; a field never filled in counts as empty.
     */
    @Override
    public ValidateResponse validateFormValues(Form form, ValidateResponse response, Map<String, String> localeLabels) {
        List<Field> fields = new ArrayList<Field>();
        if (form.getSectionGroups() != null) {
            for (SectionGroup sectionGroup : form.getSectionGroups()) {
                if (sectionGroup != null && sectionGroup.getSections() != null) {
                    for (Section section : sectionGroup.getSections()) {
                        if (section != null && section.getFields() != null) {
                            fields.addAll(section.getFields());
                        }
                    }
                }
            }
        } else if (form.getFields() != null) {
            fields.addAll(form.getFields());
        }
        for (Field field : fields) {
            if (field.getFieldList() != null && field.getFieldList().size() > 0) {
                for (Field child : field.getFieldList()) {
                    response = validateFieldvalue(form, child, response, valueOf(child), localeLabels);
                }
            } else {
                response = validateFieldvalue(form, field, response, valueOf(field), localeLabels);
            }
        }
        return response;
    }

    @Override
    public ValidateResponse validateFieldvalue(Form form, Field field, ValidateResponse response, String fieldValue,
                                               Map<String, String> localeLabels) {
        return validateFieldvalue(form, field, response, fieldValue, localeLabels, null);
    }

    /**
     * Runs the required rule for a field whose "required" attribute is set; customizedLabels, when
     * given, is the message to show. The field's entry in the response is set to the message, or
     * removed when the value passes.
     */
    @Override
    public ValidateResponse validateFieldvalue(Form form, Field field, ValidateResponse response, String fieldValue,
                                               Map<String, String> localeLabels, String customizedLabels) {
        if (response == null) {
            response = new ValidateResponse();
        }
        if (response.getAppErrorMessages() == null) {
            response.setAppErrorMessages(new HashMap<String, String>());
        }
        String message = "";
        String required = getAttrValue(field, REQUIRED);
        if (required != null && field.getType() != null) {
            message = new RequiredValidationRule(customizedLabels, required, field.getType(), localeLabels)
                    .executeRule(fieldValue);
        }
        String key = String.valueOf(field.getId());
        if (message != null && !message.isEmpty()) {
            response.getAppErrorMessages().put(key, message);
        } else {
            response.getAppErrorMessages().remove(key);
        }
        return response;
    }

    @Override
    public ValidateResponse validateFieldvalue1(Form form, Field field, ValidateResponse response, String fieldValue,
                                                Map<String, String> localeLabels) {
        return validateFieldvalue(form, field, response, fieldValue, localeLabels, null);
    }

    /**
     * Drops entries without a message.
     */
    @Override
    public ValidateResponse parseValidationMessages(ValidateResponse response) {
        if (response != null && response.getAppErrorMessages() != null) {
            Iterator<String> messages = response.getAppErrorMessages().values().iterator();
            while (messages.hasNext()) {
                String message = messages.next();
                if (message == null || message.isEmpty()) {
                    messages.remove();
                }
            }
        }
        return response;
    }

    /**
     * The ids (as strings) of the fields, and of their group children, that have a formula naming
     * this field's alias in braces.
     */
    @Override
    public List<String> getFormulaFields(Field field, List<Field> fields) {
        List<String> formulaFields = new ArrayList<String>();
        if (field == null || field.getAlias() == null || fields == null) {
            return formulaFields;
        }
        String reference = "{" + field.getAlias() + "}";
        List<Field> candidates = new ArrayList<Field>();
        for (Field f : fields) {
            candidates.add(f);
            if (f.getFieldList() != null) {
                candidates.addAll(f.getFieldList());
            }
        }
        for (Field f : candidates) {
            if (f.getAttrs() == null) {
                continue;
            }
            for (FieldProperties attr : f.getAttrs()) {
                String id = String.valueOf(f.getId());
                if (attr.getFormula() != null && attr.getFormula().contains(reference) && !formulaFields.contains(id)) {
                    formulaFields.add(id);
                }
            }
        }
        return formulaFields;
    }

    /**
     * "{alias} != 'Y'" becomes "alias != 'Y'": the braces around field references are removed.
     */
    public static String stripFormula(String formula) {
        if (formula == null) {
            return null;
        }
        return formula.replace("{", "").replace("}", "").trim();
    }

    private static String getAttrValue(Field field, String name) {
        if (field.getAttrs() != null) {
            for (FieldProperties attr : field.getAttrs()) {
                if (name.equalsIgnoreCase(attr.getName())) {
                    return attr.getValue();
                }
            }
        }
        return null;
    }

    /**
     * A field's stored value; an unset one as the empty value of its type ("0" for a rating, "N"
     * for a checkbox, "" otherwise).
     */
    private static String valueOf(Field field) {
        if (field.getValue() != null) {
            return field.getValue();
        }
        if ("rating".equalsIgnoreCase(field.getType())) {
            return "0";
        }
        if ("checkbox".equalsIgnoreCase(field.getType())) {
            return "N";
        }
        return "";
    }
}
