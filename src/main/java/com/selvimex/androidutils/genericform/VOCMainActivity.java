package com.selvimex.androidutils.genericform;

import android.os.Bundle;

import com.selvimex.CommonUtilities;
import com.selvimex.domain.ValidateResponse;
import com.selvimex.domain.common.Meta;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.uimodel.MZMetaSummary;

/**
 * Base of the screens that show a feedback (VOC) form: the form screen and the record screens
 * (MZActivity_Edit_SO). getInstance() is the VOC screen created last (the
 * context the form's dialogs and adapters use); getMainActivityInstance() is the one object that
 * keeps the form state for the whole process: the single-question setting from the branding, the
 * validation outcome of the fields, the N/A (skip-rule) flags of the page shown and its meta.
 */
public class VOCMainActivity extends MZBaseDyActivity {

    private static VOCMainActivity mainActivityInstance;
    protected static VOCMainActivity instance;

    /**
     * "true" to show the form one question at a time.
     */
    public String isSingleQuestion = "false";

    private ValidateResponse validationResponse = new ValidateResponse();
    private boolean parentNAFlag;
    private boolean NAFlag;
    private Meta metaData;

    public static synchronized VOCMainActivity getMainActivityInstance() {
        if (mainActivityInstance == null) {
            mainActivityInstance = new VOCMainActivity();
        }
        return mainActivityInstance;
    }

    public static VOCMainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
    }

    public ValidateResponse getValidationResponse() {
        return validationResponse;
    }

    public void setValidationResponse(ValidateResponse validationResponse) {
        this.validationResponse = validationResponse;
    }

    public boolean getParentNAFlag() {
        return parentNAFlag;
    }

    public void setParentNAFlag(boolean parentNAFlag) {
        this.parentNAFlag = parentNAFlag;
    }

    public boolean getNAFlag() {
        return NAFlag;
    }

    public void setNAFlag(boolean NAFlag) {
        this.NAFlag = NAFlag;
    }

    public Meta getMetaData() {
        return metaData;
    }

    public void setMetaData(Meta metaData) {
        this.metaData = metaData;
    }

    /**
     * A stored user preference, read through the VOC screen shown.
     */
    public String getPreference(String key) {
        return CommonUtilities.getInstance().getPreference(getInstance(), key);
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void updateAndReloadUI(String aliasId, MZMetaSummary summaryMeta, int mode) {
    }

    @Override
    public void refreshOnlyUI(String aliasId, MZMetaSummary summaryMeta, int mode) {
    }
}
