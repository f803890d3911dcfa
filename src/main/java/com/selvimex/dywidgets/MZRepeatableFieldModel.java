/*
 * Holds the settings of one repeatable field: its metadata field, its title and summary text, the
 * model key of the repeated list, a condition, and several action and copy options, all through
 * plain getters and setters. Setters store what they are given with no checks, and the fields are
 * package-private, so code in this package can also read and set them directly.
 */
package com.selvimex.dywidgets;

import com.selvimex.uimodel.MZMetaField;

/**
 * Holds the configuration of a repeatable field.
 */
public class MZRepeatableFieldModel {
    MZMetaField mzMetaField;
    String title,summary,repeatModalKey;
    /**
     * These options are kept as strings, not booleans, so each caller must interpret their text.
     */
    String repeatableCondition,isActionsType,techCardMapModelKeys,enableCopyOption;
    /**
     * The setter stores the caller's array reference; changes the caller makes to that array later
     * are seen through the getter.
     */
    String[] allowedTechActions;
    /**
     * Defaults to false until setNonEditable is called.
     */
    boolean isNonEditable;

    public boolean isNonEditable() {
        return isNonEditable;
    }

    public void setNonEditable(boolean nonEditable) {
        isNonEditable = nonEditable;
    }

    public String getIsActionsType() {
        return isActionsType;
    }

    public void setIsActionsType(String isActionsType) {
        this.isActionsType = isActionsType;
    }

    public String getRepeatableCondition() {
        return repeatableCondition;
    }

    public void setRepeatableCondition(String repeatableCondition) {
        this.repeatableCondition = repeatableCondition;
    }

    public String getTechCardMapModelKeys() {
        return techCardMapModelKeys;
    }

    public void setTechCardMapModelKeys(String techCardMapModelKeys) {
        this.techCardMapModelKeys = techCardMapModelKeys;
    }

    public String getEnableCopyOption() {
        return enableCopyOption;
    }

    public void setEnableCopyOption(String enableCopyOption) {
        this.enableCopyOption = enableCopyOption;
    }

    public String[] getAllowedTechActions() {
        return allowedTechActions;
    }

    public void setAllowedTechActions(String[] allowedTechActions) {
        this.allowedTechActions = allowedTechActions;
    }

    public MZMetaField getMzMetaField() {
        return mzMetaField;
    }

    public void setMzMetaField(MZMetaField mzMetaField) {
        this.mzMetaField = mzMetaField;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getRepeatModalKey() {
        return repeatModalKey;
    }

    public void setRepeatModalKey(String repeatModalKey) {
        this.repeatModalKey = repeatModalKey;
    }
}
