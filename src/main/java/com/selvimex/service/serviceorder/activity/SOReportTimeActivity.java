package com.selvimex.service.serviceorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.MizeResponse;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZDataController;

/**
 * A technician's reported time on the form of its meta (MODE 5 for a new record; a found one,
 * IS_NEW false, in edit mode with its STATUS_CODE): Save checks the
 * required fields and posts the record to /resourceActivity; a saved record goes back to the caller
 * as "DOMAIN_OBJECT", the server's messages show on their fields.
 */
public class SOReportTimeActivity extends MZActivity_Edit_SO {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getStringExtra("sb_name") != null) {
            SB_NAME = getIntent().getStringExtra("sb_name");
        }
        domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
        MODE = getIntent().getIntExtra("MODE", getIntent().getBooleanExtra("IS_NEW", true) ? NEW_MODE_CONSTATNT : EDIT_MODE_CONSTATNT);
        entityStatus = getIntent().getStringExtra("STATUS_CODE");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void performSave(View view) {
        if (!isValidData()) {
            refreshOnlyUI(null, null, MODE);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/resourceActivity");
        bundle.putString("REQUEST_TYPE", "POST");
        bundle.putString("postString", domObjJSonString);
        new GenericAsyncTask(this, bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                if (result != null && result.getMeta() != null && "SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())
                        && result.getItems() != null && !result.getItems().isEmpty()) {
                    Intent saved = new Intent();
                    saved.putExtra("DOMAIN_OBJECT", getGson().toJson(result.getItems().get(0)));
                    setResult(RESULT_OK, saved);
                    finish();
                } else if (result != null && result.getMeta() != null) {
                    curErrMsgMap = createErrorMsgMap(result.getMeta().getAppMessages());
                    setErrorMsgMap(curErrMsgMap);
                    refreshOnlyUI(null, null, MODE);
                }
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }
        }).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }
}
