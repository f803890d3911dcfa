package com.selvimex.dywidgets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks how an entity was resolved, on the form of its meta ("DOMAIN_OBJECT" {entityResolution:{…}});
 * Save hands the caller the filled "entityResolution" as JSON.
 */
public class ResolutionActivity extends ReasonsActivity {

    @Override
    protected String defaultName() {
        return "RESOLUTION";
    }

    @Override
    protected String resultKey() {
        return "entityResolution";
    }

    @Override
    protected String resultPart(JSONObject record) throws JSONException {
        return record.getJSONObject("entityResolution").toString();
    }
}
