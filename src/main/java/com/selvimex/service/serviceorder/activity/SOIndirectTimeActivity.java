package com.selvimex.service.serviceorder.activity;

import android.os.Bundle;

import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZDataController;

/**
 * A technician's indirect (time-off) time on the form of its meta (MODE 5 when new, else the given
 * MODE with its STATUS_CODE); saved as the dynamic
 * screens save their records.
 */
public class SOIndirectTimeActivity extends MZActivity_Edit_SO {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getStringExtra("sb_name") != null) {
            SB_NAME = getIntent().getStringExtra("sb_name");
        }
        domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
        MODE = getIntent().getIntExtra("MODE", NEW_MODE_CONSTATNT);
        entityStatus = getIntent().getStringExtra("STATUS_CODE");
        super.onCreate(savedInstanceState);
    }
}
