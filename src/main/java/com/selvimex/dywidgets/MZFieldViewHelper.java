package com.selvimex.dywidgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts the plainer field widgets share: the labelled frame (label, required mark, value,
 * error line), whether the field can be edited, and writing a value back into the host's record.
 */
final class MZFieldViewHelper {

    private MZFieldViewHelper() {
    }

    /** The field's bound record key ("mapModalKey"). */
    static String key(MZMetaField field) {
        return MZDomainUtils.getValueFrmAttrs("mapModalKey", field.getAttrs());
    }

    /** The record's value for the field, "" when it has none. */
    static String value(MZMetaField field, MZDomainUtils domUtils) {
        String key = key(field);
        String value = key != null && domUtils != null ? domUtils.getValue(key) : null;
        return value != null ? value : "";
    }

    static String label(MZMetaField field) {
        if (field.getLabel() == null) {
            return "";
        }
        if (field.getLabel().getIntl() != null) {
            return MZDomainUtils.getDispValue(field.getLabel().getIntl(), 0);
        }
        return field.getLabel().getCode() != null ? field.getLabel().getCode() : "";
    }

    /**
     * Editable outside view mode (3), unless the field says readOnly = "Y" or editable = "N";
     * a screen that is not a dynamic host shows values only.
     */
    static boolean isEditable(Context context, MZMetaField field) {
        if (!(context instanceof MZBaseDyActivity)
                || ((MZBaseDyActivity) context).MODE == MZBaseDyActivity.VIEW_MODE_CONSTATNT) {
            return false;
        }
        String readOnly = MZDomainUtils.getValueFrmAttrs("readOnly", field.getAttrs());
        String editable = MZDomainUtils.getValueFrmAttrs("editable", field.getAttrs());
        return !"Y".equalsIgnoreCase(readOnly) && !"N".equalsIgnoreCase(editable);
    }

    /** Writes the value at the field's key into the host's record JSON. */
    static void write(Context context, MZDomainUtils domUtils, MZMetaField field, String value) {
        String key = key(field);
        if (key == null || !(context instanceof MZBaseDyActivity)) {
            return;
        }
        MZBaseDyActivity host = (MZBaseDyActivity) context;
        try {
            host.domObjJSonString = domUtils.setValueAndRetUpdateJSON(key, value,
                    new JSONObject(host.domObjJSonString != null ? host.domObjJSonString : "{}"),
                    host.templateJSONObject).toString();
            MZBaseDyActivity.isDataChangeDetected = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the labelled frame around the value view; shows the required mark and the error
     * the host's error map holds for the field (outside view mode).
     */
    static View frame(AppCompatActivity context, MZMetaField field, int idNum, View valueView) {
        View frame = LayoutInflater.from(context).inflate(R.layout.mzfield_layout, null);
        frame.setId(idNum);
        ((TextView) frame.findViewById(R.id.mzfield_label_text)).setText(label(field));
        String required = MZDomainUtils.getValueFrmAttrs("required", field.getAttrs());
        frame.findViewById(R.id.mzfield_required_text).setVisibility(
                "Y".equalsIgnoreCase(required) ? View.VISIBLE : View.GONE);
        if (valueView != null) {
            ((FrameLayout) frame.findViewById(R.id.mzfield_value_container)).addView(valueView);
        }
        TextView errorText = (TextView) frame.findViewById(R.id.mzfield_error_text);
        AppMessage error = error(context, field);
        if (error != null && error.getShortDesc() != null) {
            errorText.setText(error.getShortDesc());
            errorText.setVisibility(View.VISIBLE);
            if (valueView instanceof TextView) {
                ((TextView) valueView).setError(error.getShortDesc());
            }
        } else {
            errorText.setVisibility(View.GONE);
        }
        return frame;
    }

    /** The host's error for the field, outside view mode. */
    static AppMessage error(Context context, MZMetaField field) {
        if (!(context instanceof MZBaseDyActivity)) {
            return null;
        }
        MZBaseDyActivity host = (MZBaseDyActivity) context;
        String key = key(field);
        if (host.MODE == MZBaseDyActivity.VIEW_MODE_CONSTATNT || host.getErrorMsgMap() == null || key == null) {
            return null;
        }
        return host.getErrorMsgMap().get(MZDomainUtils.getUpdatedErrorMapKey(key));
    }

    /**
     * A text box showing the field's value; when editable, each change is written back into the
     * record and marks the widget dirty. inputType 0 keeps plain text.
     */
    static EditText editText(final AppCompatActivity context, final MZMetaField field, final MZDomainUtils domUtils,
                             int inputType, final MZDynamicView owner) {
        EditText editText = new EditText(context);
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        editText.setText(value(field, domUtils));
        boolean editable = isEditable(context, field);
        editText.setEnabled(editable);
        if (!editable) {
            editText.setTextColor(Color.DKGRAY);
        } else {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    write(context, domUtils, field, s.toString());
                    if (owner != null) {
                        owner.isDirty = true;
                    }
                }
            });
        }
        return editText;
    }

    /** Input type for numeric field types. */
    static int numberInput(boolean decimal) {
        return InputType.TYPE_CLASS_NUMBER | (decimal ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0);
    }

    /** A read-only text with the given value. */
    static TextView text(Context context, String value) {
        TextView textView = new TextView(context);
        textView.setText(value);
        return textView;
    }

    /**
     * The choices {code, name} of a choice field: the entries of its "catalogName" catalog in the
     * host's stored catalog definitions ({catalogName: [{code, name}]}), after an empty choice;
     * a record value that is not among them is added as its own choice.
     */
    static List<String[]> options(AppCompatActivity context, MZMetaField field, String currentValue) {
        List<String[]> options = new ArrayList<>();
        options.add(new String[]{"", ""});
        String catalog = MZDomainUtils.getValueFrmAttrs("catalogName", field.getAttrs());
        if (catalog != null && context instanceof MZBaseDyActivity) {
            String defn = new OfflineDataHelper().getEntityFromDB(context, Utils.getInstance().getMetaStorageName(
                    context, ((MZBaseDyActivity) context).SB_NAME) + "_CATALOG_DEFN");
            if (defn != null) {
                try {
                    JSONArray entries = new JSONObject(defn).optJSONArray(catalog);
                    for (int i = 0; entries != null && i < entries.length(); i++) {
                        JSONObject entry = entries.getJSONObject(i);
                        options.add(new String[]{entry.optString("code"), entry.optString("name", entry.optString("code"))});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        boolean found = false;
        for (String[] option : options) {
            found |= option[0].equals(currentValue);
        }
        if (!found) {
            options.add(new String[]{currentValue, currentValue});
        }
        return options;
    }

    /**
     * A field group: its title and, per item of its "repeatModalKey" array (or once when it does
     * not repeat), one line "label: value, ..." of its member fields. A member key holding
     * "[index]" gets the item's index; other member keys are read inside the item.
     */
    static View groupView(AppCompatActivity context, MZMetaField group, MZDomainUtils domUtils, int idNum) {
        View view = LayoutInflater.from(context).inflate(R.layout.mzfieldgroup_layout, null);
        view.setId(idNum);
        ((TextView) view.findViewById(R.id.fgTitleText)).setText(label(group));
        LinearLayout container = (LinearLayout) view.findViewById(R.id.fgContainerLayout);
        String repeatKey = MZDomainUtils.getValueFrmAttrs("repeatModalKey", group.getAttrs());
        int count = 1;
        if (repeatKey != null) {
            count = domUtils.getJSArrayValue(repeatKey) != null ? domUtils.getJSArrayValue(repeatKey).length() : 0;
        }
        for (int i = 0; i < count; i++) {
            StringBuilder line = new StringBuilder();
            if (group.getFieldList() != null) {
                for (MZMetaField member : group.getFieldList()) {
                    String key = key(member);
                    if (key == null) {
                        continue;
                    }
                    if (key.contains("[index]")) {
                        key = key.replace("[index]", "[" + i + "]");
                    } else if (repeatKey != null) {
                        key = repeatKey + "[" + i + "]." + key;
                    }
                    String value = domUtils.getValue(key);
                    if (line.length() > 0) {
                        line.append(", ");
                    }
                    line.append(label(member)).append(": ").append(value != null ? value : "");
                }
            }
            container.addView(text(context, line.toString()));
        }
        boolean editable = isEditable(context, group);
        view.findViewById(R.id.deleteFieldGroupIcon).setVisibility(editable && repeatKey != null && count > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
