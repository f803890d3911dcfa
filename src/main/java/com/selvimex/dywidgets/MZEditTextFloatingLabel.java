package com.selvimex.dywidgets;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text field whose label floats in the box as its hint: the host record's value; edits go back
 * into the record.
 */
public class MZEditTextFloatingLabel {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    EditText valueEditText;

    public MZEditTextFloatingLabel(AppCompatActivity context, MZMetaField field) {
        this.mzContext = context;
        this.fieldObj = field;
    }

    /** Reads the host's record; an unreadable record throws JSONException. */
    public View getView(int idNum) throws JSONException {
        String record = mzContext instanceof MZBaseDyActivity ? ((MZBaseDyActivity) mzContext).domObjJSonString : null;
        MZDomainUtils domUtils = MZDomainUtils.getInstance(new JSONObject(record != null ? record : "{}").toString());
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils, 0, null);
        valueEditText.setHint(MZFieldViewHelper.label(fieldObj));
        valueEditText.setId(idNum);
        return valueEditText;
    }
}
