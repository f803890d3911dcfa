package com.selvimex.androidutils.localization;

import android.content.Context;
import android.view.View;

import com.selvimex.androidutils.database.DataSource;
import com.selvimex.domain.appmsg.AppMessageEntity;
import com.selvimex.domain.localization.ApplicationLabelEntity;

import java.util.List;

/**
 * Localized labels and messages by their code, each call falling back to the default text it is given.
 * The translated labels and messages of the user's locale live in the local database
 * (androidutils.database.DataSource, opened by initDataSource); until it is open, every lookup answers with
 * the default text.
 */
public class LocalizationHelper {

    private static final LocalizationHelper instance = new LocalizationHelper();
    private static final String DEFAULT_LANGUAGE_CODE = "en";
    private static final String DEFAULT_COUNTRY_CODE = "US";

    public static LocalizationHelper getInstance() {
        return instance;
    }

    public String getDefaultLanguageCode() {
        return DEFAULT_LANGUAGE_CODE;
    }

    public String getDefaultCountryCode() {
        return DEFAULT_COUNTRY_CODE;
    }

    /** The label of the code in the user's locale, else the default text. */
    public String getLocaleString(String labelCode, String defaultValue) {
        String label = findLabel(labelCode);
        return label != null ? label : defaultValue;
    }

    /** As {@link #getLocaleString(String, String)} with the code and default text taken from string resources. */
    public String getLocaleString(Context context, int labelCodeId, int defaultValueId) {
        return getLocaleString(context.getString(labelCodeId), context.getString(defaultValueId));
    }

    /** The label; the info icon shows only when the label has a description. */
    public String getLocaleString(String labelCode, String defaultValue, View infoIcon) {
        if (infoIcon != null) {
            infoIcon.setVisibility(getLabelDescription(labelCode) != null ? View.VISIBLE : View.GONE);
        }
        return getLocaleString(labelCode, defaultValue);
    }

    /** The message of the code in the user's locale, else the default text. */
    public String getLocaleMessage(String messageCode, String defaultValue) {
        String message = findMessage(messageCode);
        return message != null ? message : defaultValue;
    }

    public String getLocaleMessageString(String messageCode, String defaultValue) {
        return getLocaleMessage(messageCode, defaultValue);
    }

    /** The description of a label in the user's locale (shown as its tool tip), or null when it has none. */
    public String getLabelDescription(String labelCode) {
        List<ApplicationLabelEntity> labels = labelCode == null || datasource == null ? null : datasource.getLocaleLabels(context);
        if (labels != null) {
            for (ApplicationLabelEntity label : labels) {
                if (labelCode.equals(label.getCode()) && label.getDescription() != null && !label.getDescription().isEmpty()) {
                    return label.getDescription();
                }
            }
        }
        return null;
    }

    /** The label whose code is the given text, else the text itself. */
    public String getLabelDisplayValue(String labelCode) {
        return getLocaleString(labelCode, labelCode);
    }

    /** The message whose code is the given text, else the text itself. */
    public String getMessageDisplayValue(String messageCode) {
        return getLocaleMessage(messageCode, messageCode);
    }

    private String findLabel(String labelCode) {
        List<ApplicationLabelEntity> labels = labelCode == null || datasource == null ? null : datasource.getLocaleLabels(context);
        if (labels != null) {
            for (ApplicationLabelEntity label : labels) {
                if (labelCode.equals(label.getCode())) {
                    return label.getName();
                }
            }
        }
        return null;
    }

    private String findMessage(String messageCode) {
        List<AppMessageEntity> messages = messageCode == null || datasource == null ? null : datasource.getLocaleMgs(context);
        if (messages != null) {
            for (AppMessageEntity message : messages) {
                if (messageCode.equals(message.getCode())) {
                    return message.getShortDesc();
                }
            }
        }
        return null;
    }

    /** The local store of the user's labels, messages and catalogs (set by initDataSource). */
    public DataSource datasource;
    private Context context;

    /** Opens the app's local store of labels, messages and catalogs for the lookups above. */
    public void initDataSource(Context context) {
        this.context = context.getApplicationContext();
        datasource = new DataSource(this.context);
        datasource.open();
    }

    /** getLocaleString(labelCode, defaultValue, infoIcon); the context is not needed here. */
    public String getLocaleString(Context context, String labelCode, String defaultValue, View infoIcon) {
        return getLocaleString(labelCode, defaultValue, infoIcon);
    }
}
