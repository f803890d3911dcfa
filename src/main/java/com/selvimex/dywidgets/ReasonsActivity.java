package com.selvimex.dywidgets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the reasons of an action (e.g. re-opening a feedback record) on the form of its meta
 * ("DOMAIN_OBJECT" {reasons:[…]}); Save hands the caller the filled "reasons" array as JSON.
 */
public class ReasonsActivity extends MZActivity_Edit_SO {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = getIntent().getStringExtra("sb_name") != null ? getIntent().getStringExtra("sb_name") : defaultName();
        if (getIntent().getStringExtra("DOMAIN_OBJECT") != null) {
            domObjJSonString = getIntent().getStringExtra("DOMAIN_OBJECT");
        }
        MODE = getIntent().getIntExtra("MODE", EDIT_MODE_CONSTATNT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void performSave(View view) {
        if (!isValidData()) {
            refreshOnlyUI(null, null, MODE);
            return;
        }
        try {
            Intent result = new Intent();
            result.putExtra(resultKey(), resultPart(new JSONObject(domObjJSonString)));
            setResult(RESULT_OK, result);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The storage name of the form's meta when the caller names none. */
    protected String defaultName() {
        return "Reason";
    }

    /** The extra that hands the caller the filled part of the record, and that part as JSON. */
    protected String resultKey() {
        return "reasons";
    }

    protected String resultPart(JSONObject record) throws JSONException {
        return record.getJSONArray("reasons").toString();
    }
}
