/*
 * Edits a customer held as a JSON object. The intent's "BUSINESS_ENTITY_OBJ" string is parsed and
 * its code and name fill two text boxes. Save writes the trimmed texts back into that same object
 * and returns the whole object, other keys kept, as the result extra with RESULT_OK.
 */
package com.selvimex.components.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New or edited customer: its code and name ("BUSINESS_ENTITY_OBJ" when editing); Save returns
 * the entity as "BUSINESS_ENTITY_OBJ".
 */
public class CustomerNewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject entity;
        // A missing extra starts from an empty object, and unparsable text also falls back to an
        // empty one, so the screen always opens.
        try {
            entity = new JSONObject(getIntent().getStringExtra("BUSINESS_ENTITY_OBJ") != null
                    ? getIntent().getStringExtra("BUSINESS_ENTITY_OBJ") : "{}");
        } catch (JSONException e) {
            entity = new JSONObject();
        }
        final JSONObject businessEntity = entity;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setHint("Code");
        // optString yields an empty string for a missing key, so a new customer shows empty boxes
        // with their hints.
        code.setText(businessEntity.optString("code"));
        final EditText name = new EditText(this);
        name.setHint("Name");
        name.setText(businessEntity.optString("name"));
        Button save = new Button(this);
        save.setText("Save");
        layout.addView(code);
        layout.addView(name);
        layout.addView(save);
        setContentView(layout);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Text is trimmed, so " C01 " is saved as "C01"; leaving without Save sets no
                    // result, so the caller gets the default cancelled result.
                    businessEntity.put("code", code.getText().toString().trim());
                    businessEntity.put("name", name.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent result = new Intent();
                result.putExtra("BUSINESS_ENTITY_OBJ", businessEntity.toString());
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }
}
