package com.selvimex.dywidgets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks how an entity was resolved, on the form of its meta ("DOMAIN_OBJECT" {entityResolution:{…}});
 * Save hands the caller the filled "entityResolution" as JSON.
 */
public class ResolutionActivity extends MZActivity_Edit_SO {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = getIntent().getStringExtra("sb_name") != null ? getIntent().getStringExtra("sb_name") : "RESOLUTION";
        if (getIntent().getStringExtra("DOMAIN_OBJECT") != null) {
            domObjJSonString = getIntent().getStringExtra("DOMAIN_OBJECT");
        }
        MODE = getIntent().getIntExtra("MODE", 4);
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
            result.putExtra("entityResolution", new JSONObject(domObjJSonString).getJSONObject("entityResolution").toString());
            setResult(RESULT_OK, result);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
