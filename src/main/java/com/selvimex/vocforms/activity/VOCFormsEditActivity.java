/*
 * Shows one VOC form for viewing or editing, and runs its save, close and re-open actions against
 * the server. onCreate reads the form JSON held by MZDataController and picks view or edit mode
 * from the user's group, the form status and the follow-up flag; the options menu follows that
 * choice. Saving posts the edited form, then restarts this activity with the server's copy put
 * back in MZDataController. Close and re-open each open a second screen for a result and then post
 * what it returns. A close posts the resolution first, and saves the form as Closed only after
 * that post succeeds.
 */
package com.selvimex.vocforms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.androidutils.genericform.VOCFormSaveAsyncTask;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.Reason;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.serviceentity.EntityResolution;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.dywidgets.ReasonsActivity;
import com.selvimex.dywidgets.ResolutionActivity;
import com.selvimex.globalsearch.db.MyDataBaseHelper;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.vocforms.R;
import com.selvimex.web.MizeAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edit screen for a VocForm, built on the generic service-order edit activity. It uses inherited
 * state such as MODE, vocForm, domObjJSonString and curErrMsgMap. The request codes 21999 and
 * 21888 link the resolution and reasons screens it starts back to onActivityResult.
 */
public class VOCFormsEditActivity extends MZActivity_Edit_SO {

    /**
     * Set only in onCreate, and only when the form has a type, so it stays false for a form with
     * no type. While false, edit mode is never granted for Submitted or Re-Open forms, and re-open
     * is never offered for Closed ones.
     */
    boolean isTypeExistInXref;
    private MyDataBaseHelper mydbhelper;
    /**
     * Result definition attributes cached for the form's entity type. They are loaded only when
     * the helper reports them as saved, so this stays null otherwise.
     */
    private ResultAttribute[] resultAttr;

    /**
     * Every step here runs before super.onCreate, so SB_NAME, vocForm, MODE, entityId,
     * entityStatus and the display-attribute filter are already set when the inherited creation
     * code runs. The form comes from the MZDataController singleton rather than from intent
     * extras. That is why both refresh paths store the saved form there before restarting this
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        SB_NAME = "SB_VOC";
        domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
        vocForm = (new Gson()).fromJson(domObjJSonString, VocForm.class);
        if (vocForm != null && vocForm.getType() != null)
        {
            // Must come before setMode, which reads this flag when deciding on edit mode for
            // Submitted and Re-Open forms.
            isTypeExistInXref = CommonUtilities.getInstance().isFormTypeExist(vocForm.getType());
        }
        setMode();
        if (vocForm != null)
        {
            entityId = vocForm.getCode();
            // Turns the raw status code into its display name through the VocStatus catalog, for
            // the inherited screen to show.
            entityStatus = CatalogUtils.getInstance().getNameFromCatalog(VOCFormsEditActivity.this, "VocStatus", vocForm.getStatus());
            filterDisplayAttributes(VOCFormsEditActivity.this, vocForm);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Fills the host activity's filteredDisplayAttributes with name-to-label pairs for attributes
     * flagged for display. Nothing is added unless the definitions are cached locally, the host is
     * an MZBaseDyActivity, and the form has at least one context field. Entries are put into a
     * map, so a repeated attribute name keeps the label of its last occurrence.
     */
    private  void filterDisplayAttributes(AppCompatActivity activity, VocForm vocForm)
    {
        mydbhelper = new MyDataBaseHelper(activity);

        if(mydbhelper.isEntityDefAttributesSaved(vocForm.getEntityType()))
        {
            resultAttr = mydbhelper.getResultDefAttributes(vocForm.getEntityType());
            if (!(activity instanceof MZBaseDyActivity) || resultAttr == null || vocForm.getContextDefinition() == null || vocForm.getContextDefinition().getContextFields()==null || vocForm.getContextDefinition().getContextFields().size()<=0)
            {
                return;
            }
            for (ResultAttribute resultAttribute : resultAttr) {
                // The display flag is compared without regard to case, so "y" counts as well as
                // "Y". Any other value, or a missing flag, leaves the attribute out.
                if (resultAttribute!=null && resultAttribute.getAddlAttribute()!=null && resultAttribute.getAddlAttribute().getDisplay()!=null && resultAttribute.getAddlAttribute().getDisplay().equalsIgnoreCase("Y"))
                {
                    ((MZBaseDyActivity) activity).filteredDisplayAttributes.put(resultAttribute.getName(),resultAttribute.getLabel());
                }
            }
        }

    }

    /**
     * Edit mode is granted only for the "company" group, and then in just two cases. One is a
     * Submitted or Re-Open form with follow-up "Y" whose type exists in the cross-reference; the
     * other is an Assigned form. Every other combination gives view mode. For example, a company
     * user opening a Re-Open form with follow-up "N" gets view mode. Whatever the mode, a Closed
     * form also sets hideActivityEdit.
     */
    private void setMode()
    {
        if(CommonUtilities.getInstance().getGroupName(VOCFormsEditActivity.this,SB_NAME).equalsIgnoreCase("company"))
        {
            if(vocForm!=null ) {
                if( vocForm.getStatus()!=null ) {
                    if( vocForm.getStatus().equalsIgnoreCase("Submitted") || vocForm.getStatus().equalsIgnoreCase("Re-Open")) {
                        if (vocForm.getIsFollowupRequired() != null && vocForm.getIsFollowupRequired().equalsIgnoreCase("Y")) {
                            if( this.isTypeExistInXref) {
                                MODE = EDIT_MODE_CONSTATNT;
                            } else {
                                MODE = VIEW_MODE_CONSTATNT;
                            }
                        } else {
                            MODE = VIEW_MODE_CONSTATNT;
                        }
                    }
                    else {
                        MODE = VIEW_MODE_CONSTATNT;
                        // Within the company branch, Assigned is the only status outside Submitted
                        // and Re-Open that can be edited. For instance, Closed and Draft-like
                        // values stay in view mode.
                        if(vocForm.getStatus().equalsIgnoreCase("Assigned")){
                            MODE = EDIT_MODE_CONSTATNT;
                        }
                    }
                } else {
                    MODE = VIEW_MODE_CONSTATNT;
                }
            }else {
                MODE = VIEW_MODE_CONSTATNT;
            }
        } else {
            MODE = VIEW_MODE_CONSTATNT;
        }
        if( vocForm!=null && vocForm.getStatus()!=null && vocForm.getStatus().equalsIgnoreCase("Closed")){
            hideActivityEdit=true;
        }
    }

    /**
     * Menu visibility follows the same status rules as setMode, but the final view-mode check
     * overrides them. As a result, Save and Close can appear only when MODE is edit. Re-Open is
     * set only for Closed forms; under any other status it keeps the visibility given by the
     * inflated menu resource.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Clearing first stops items from piling up when the menu is rebuilt on the same Menu
        // object.
        menu.clear();
        getMenuInflater().inflate(R.menu.voc_options_menu, menu);
        MenuItem saveItem = menu.findItem(R.id.saveItem);
        MenuItem closeItem = menu.findItem(R.id.closeItem);
        MenuItem reOpenItem = menu.findItem(R.id.reOpenItem);
        if (vocForm!=null && vocForm.getStatus()!=null)
        {
            if (vocForm.getStatus().equalsIgnoreCase("Submitted") || vocForm.getStatus().equalsIgnoreCase("Re-Open"))
            {
                if (this.MODE == EDIT_MODE_CONSTATNT) {
                    saveItem.setVisible(true);
                    closeItem.setVisible(true);
                } else {
                    saveItem.setVisible(false);
                    closeItem.setVisible(false);
                }
            }
            else if(vocForm.getStatus().equalsIgnoreCase("Assigned")){
                saveItem.setVisible(true);
                closeItem.setVisible(true);
            }
            else if(vocForm.getStatus().equalsIgnoreCase("Closed")){
                saveItem.setVisible(false);
                closeItem.setVisible(false);
                // A missing follow-up flag is treated like "Y" here, so a Closed form without the
                // flag can still offer Re-Open if its type is cross-referenced. A flag other than
                // "Y" or "N" leaves Re-Open as inflated.
                if(vocForm.getIsFollowupRequired() == null || vocForm.getIsFollowupRequired().equalsIgnoreCase("Y"))
                {
                    if(this.isTypeExistInXref){
                        reOpenItem.setVisible(true);
                    } else {
                        reOpenItem.setVisible(false);
                    }
                }
                else if(vocForm.getIsFollowupRequired()!=null && vocForm.getIsFollowupRequired().equalsIgnoreCase("N")){
                    reOpenItem.setVisible(false);
                }
            }
            // Applied last so it outranks the status branches. For example, an Assigned form
            // opened outside the company group shows neither Save nor Close.
            if (this.MODE == VIEW_MODE_CONSTATNT) {
                saveItem.setVisible(false);
                closeItem.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends each result by request code. Code 0 goes to the attachments view, 21999 comes back
     * from the resolution screen started by resolveVocForm, and 21888 comes back from the reasons
     * screen started by showReasons. A result that is not RESULT_OK, or that lacks the expected
     * extra, is dropped without any request being sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( requestCode == 0 && formAttachmentsView!=null)
        {
            formAttachmentsView.onActivityResult(requestCode, resultCode, data);
        }else if( requestCode == 21999) {

            // RESULT_OK is tested first, so data is only dereferenced once the child screen has
            // reported success.
            if (resultCode == RESULT_OK && data.getExtras() != null && data.getExtras().containsKey("entityResolution") && data.getExtras().getString("entityResolution") != null)
            {

                // The resolution is added to the form object built (with the edited values) when
                // Close was selected. The status is set to "Submitted" before posting.
                ServiceEntity serviceEntity = (new Gson()).fromJson(getGson().toJson(vocForm), ServiceEntity.class);
                EntityResolution entityResolution =  getGson().fromJson(data.getExtras().getString("entityResolution"), EntityResolution.class);
                serviceEntity.setEntityStatus("Submitted");
                serviceEntity.setEntityResolution(entityResolution);
                // This is only the first step of a close. The callback in saveResolution marks
                // vocForm as Closed and then calls saveVOCForm once this post reports SUCCESS.
                saveResolution((new Gson()).toJson(serviceEntity),"/activity/save");
            }
        }else if(requestCode == 21888){
            if (resultCode == RESULT_OK && data.getExtras() != null && data.getExtras() != null && data.getExtras().containsKey("reasons") && data.getStringExtra("reasons")!=null)
            {

                ArrayList<Reason> reasons = getGson().fromJson(data.getStringExtra("reasons"), new
                        TypeToken<ArrayList<Reason>>(){}.getType());
                // Rebuilt from domObjJSonString, the form as it was loaded, rather than from
                // vocForm, so the re-open request carries the stored form values plus the new
                // status and reasons.
                VocForm Object = getGson().fromJson(domObjJSonString, VocForm.class);
                // Every reason is stamped with the Re-Open status and the VocForm entity type
                // before it is attached.
                for (Reason reason:reasons) {
                    reason.setEntityStatus("Re-Open");
                    reason.setEntityType("VocForm");
                }
                Object.setStatus("Re-Open");
                Object.setReasons(reasons);
                saveResolution(getGson().toJson(Object),"/vocForm");
            }
        }

    }

    /**
     * Posts postDataUri as the JSON body to url through GenericAsyncTask. The callback then
     * branches on url, so only the two endpoints used in onActivityResult get any follow-up. A
     * "/vocForm" success that returns items restarts the screen with the returned form. An
     * "/activity/save" success continues the close by saving the form. Any exception in the
     * callback is printed and otherwise ignored.
     */
    private void saveResolution(  String postDataUri, String url) {

        AsyncTaskListener taskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                try {
                    if (result != null && result.getMeta() != null && url.equalsIgnoreCase("/vocForm")) {

                        Gson gson = new Gson();
                        // The error map is rebuilt and applied for every "/vocForm" response, but
                        // a response that is not SUCCESS or has no items stops here and does not
                        // refresh the screen.
                        curErrMsgMap = createErrorMsgMap(result.getMeta().getAppMessages());
                        setErrorMsgMap(curErrMsgMap);

                        if ((result.getItems() != null && result.getItems().size() > 0) && result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            String domObjJsonStr = gson.toJson(result.getItems().get(0));
                            VocForm vocForm = gson.fromJson(domObjJsonStr, VocForm.class);

                            // Section groups come from the meta JSON cached under this screen's
                            // storage name. They are stored together with the returned form so
                            // that the restarted activity rebuilds its layout from both.
                            String metaJsonStr = new OfflineDataHelper().getEntityFromDB(VOCFormsEditActivity.this, Utils.getInstance().getMetaStorageName(VOCFormsEditActivity.this, SB_NAME) + "_META_JSON");
                            MZMetaSummary mZMetaSummary = gson.fromJson(metaJsonStr, MZMetaSummary.class);
                            sectionGrpArr = mZMetaSummary.getSectionGroups();
                            MZDataController.getInstance().setSectionGroupArr(gson.toJson(sectionGrpArr));
                            MZDataController.getInstance().setDomObjJSonString(domObjJsonStr);

                            final Intent refreshIntent = new Intent(VOCFormsEditActivity.this, VOCFormsEditActivity.class);
                            refreshIntent.putExtras(getIntent().getExtras());
                            refreshIntent.putExtra("STATUS_CODE", vocForm.getStatus());
                            refreshIntent.putExtra("ERR_MAP", gson.toJson(curErrMsgMap));
                            refreshIntent.putExtra("MODE", EDIT_MODE_CONSTATNT);
                            // An index above 4 is moved down by 2, and smaller ones pass through
                            // unchanged. For example, a selection of 6 is restored as 4, while 3
                            // stays 3.
                            if (getCurSelectedItem() > 4)
                                refreshIntent.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
                            else
                                refreshIntent.putExtra("CUR_SEL_IND", getCurSelectedItem());
                            MODE = EDIT_MODE_CONSTATNT;
                            refreshIntent.putExtra("isFrmSaveFailure", false);
                            refreshIntent.putExtra("IS_STATUS_CHECK_ENABLE", true);
                            refreshIntent.putExtra("IS_NEW", false);

                            // The restart waits for the user to dismiss the dialog. The activity
                            // then starts a fresh copy of itself with animations suppressed on
                            // both sides and finishes the current one, so the back stack does not
                            // grow.
                            CommonUtilities.getInstance().showDialog(VOCFormsEditActivity.this, null, "info", " Saved Successfully"
                                    , "ok", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            overridePendingTransition(0, 0);
                                            startActivity(refreshIntent);
                                            overridePendingTransition(0, 0);
                                            VOCFormsEditActivity.this.finish();
                                        }
                                    });

                        }
                    }else if (result != null && result.getMeta() != null && url.equalsIgnoreCase( "/activity/save")) {

                        // Only SUCCESS goes on to the form save. If the resolution post fails,
                        // nothing more happens and vocForm keeps its status.
                        if ("SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())) {
                            // vocForm still holds the edited form built when Close was chosen, so
                            // the form save that follows posts those edits with the Closed status.
                            vocForm.setStatus("Closed");
                            saveVOCForm();
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

        };

        // The async task reads the endpoint, HTTP method and body from this bundle by these keys.
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("REQUEST_TYPE", "POST");


        try {
            bundle.putString("postString", postDataUri);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        new GenericAsyncTask(this, bundle, taskListener, false).executeOnExecutor(AsyncTaskManager.THREAD_POOL, new Void[0]);
    }

    /**
     * Save, Close and Re-Open all rebuild vocForm from domObjJSonString and replace its form
     * definition with getUpdatedVOCForm() before acting. This way each action works on the loaded
     * form plus the current on-screen values. Any other item, including ones this menu never adds,
     * is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Check which menu item is pressed: Home, Save, Close, Re-Open
        if (item.getItemId() == android.R.id.home)
        {
            // The Up button acts as Back, closing this screen without saving.
            super.onBackPressed();
            return true;
        }
        else if (item.getItemId() == R.id.saveItem)
        {
            vocForm  = (VocForm) getGson().fromJson(domObjJSonString, VocForm.class);
            vocForm.getFormInstance().getFormDefinition().setForm(getUpdatedVOCForm());
            saveVOCForm();
            return true;
        } else if(item.getItemId() == R.id.closeItem){
            vocForm = (VocForm) getGson().fromJson(domObjJSonString, VocForm.class);
            vocForm.getFormInstance().getFormDefinition().setForm(getUpdatedVOCForm());
            resolveVocForm();
            return true;
        } else if(item.getItemId() == R.id.reOpenItem) {
            vocForm = (VocForm) getGson().fromJson(domObjJSonString, VocForm.class);
            vocForm.getFormInstance().getFormDefinition().setForm(getUpdatedVOCForm());
            showReasons();
            return true;
        } else{
            return true;
        }
    }

    /**
     * Loads the reasons search result bundled as an asset. From the first hit it caches each
     * definition block (meta, catalog, lookup, multi-lookup) under storage names keyed by
     * "Reason". It then opens ReasonsActivity for request 21888 with a reasons list from a second
     * asset. If total is not positive or the hit has no meta-json, mZMetaSummary stays null. The
     * later getSectionGroups call then throws into the empty catch, so no reasons screen opens.
     */
    private void showReasons() {
        String jsonString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "voc_form_reason.json");
        Log.v("From JSON-SERVER", jsonString);

        JSONObject reasons;

        try {
            reasons = new JSONObject(jsonString).getJSONObject("hits");

            // A missing total gives -1, which skips the whole caching block just like an empty
            // result.
            int total = reasons.optInt("total", -1);
            MZMetaSummary mZMetaSummary = null;
            if(total > 0) {
                JSONObject hits = reasons.getJSONArray("hits").getJSONObject(0).getJSONObject("_source");
                if(hits.has("meta-json")) {
                    mZMetaSummary = getGson().fromJson(hits.getJSONObject("meta-json").toString(), MZMetaSummary.class);
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(this,Utils.getInstance().getMetaStorageName(this, "Reason")+"_META_JSON",hits.getJSONObject("meta-json").toString());

                }

                if(hits.has("catalog-defn")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(this,Utils.getInstance().getMetaStorageName(this, "Reason")+"_CATALOG_DEFN",hits.getJSONObject("catalog-defn").toString());
                }

                if(hits.has("lookup-defn")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(this,Utils.getInstance().getMetaStorageName(this, "Reason")+"_LOOKUP_DEFN",hits.getJSONObject("lookup-defn").toString());
                }

                if(hits.has("multilookup-defn")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(this,Utils.getInstance().getMetaStorageName(this, "Reason")+"_MULTI_LOOKUP_DEFN",hits.getJSONObject("multilookup-defn").toString());
                }

            }

            ArrayList<Reason> reasonList = new ArrayList<>();
            String serviceOrderStr = getGson().toJson(reasonList);
            // The reasons list sent to the child comes from the "reasons" array of a bundled
            // domain asset, wrapped in a one-key object. It does not come from the form itself.
            JSONObject jsonObject = new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets(this,"service_order_domain.json"));
            JSONArray reasonArray = jsonObject.getJSONArray("reasons");
            serviceOrderStr = "{reasons:"+reasonArray.toString()+"}";

            // The reasons screen takes its layout and domain object from MZDataController as well
            // as from the extras. That is why the singleton is overwritten here, replacing the VOC
            // form data that was stored there.
            MZDataController.getInstance().setSectionGroupArr(getGson().toJson(mZMetaSummary.getSectionGroups()));
            MZDataController.getInstance().setDomObjJSonString(serviceOrderStr);

            Intent refreshIntent = new Intent(this, ReasonsActivity.class);
            refreshIntent.putExtra("DOMAIN_OBJECT", serviceOrderStr);
            refreshIntent.putExtra("META_JSON",getGson().toJson(mZMetaSummary));
            refreshIntent.putExtra("BRANDING_JSON",  CommonUtilities.getInstance().getJsonFromLoaddedAssets(this,"new_shipment_branding.json"));
            refreshIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "reasons_template.json"));
            refreshIntent.putExtra("IS_NEW", false);
            refreshIntent.putExtra("sb_name", "Reason");
            refreshIntent.putExtra("MODE", EDIT_MODE_CONSTATNT);
            refreshIntent.putExtra("STATUS", vocForm.getStatus());
            // STATUS and REC_ID come from vocForm, which onOptionsItemSelected rebuilt just before
            // calling this.
            refreshIntent.putExtra("REC_ID", vocForm.getEntityCode());
            startActivityForResult(refreshIntent,21888);


        } catch (Exception e){
        }



    }

    /**
     * Posts the whole vocForm through VOCFormSaveAsyncTask, then restarts this activity in every
     * case that shows a dialog. On SUCCESS the first returned item becomes the new form. On
     * failure, a non-null item list produces a failure dialog, and the restart keeps the failed
     * state via isFrmSaveFailure. A failure with a null item list only refreshes the error map,
     * and the screen stays as it is.
     */
    private void saveVOCForm() {

        Gson gson = new Gson();
        String postDataUri = gson.toJson(vocForm);
        new com.selvimex.androidutils.genericform.VOCFormSaveAsyncTask(VOCFormsEditActivity.this, postDataUri,
                null ,  new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }
            @Override
            public void OnTaskCompleted(MizeResponse result) {
                try
                {
                    if (result != null && result.getMeta() != null)
                    {
                        Gson gson = new Gson();
                        curErrMsgMap = createErrorMsgMap(result.getMeta().getAppMessages());
                        setErrorMsgMap( curErrMsgMap);

                        if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS"))
                        {

                            // The first item is read without a size check, so a SUCCESS response
                            // with an empty list throws here and lands in the catch below, which
                            // prints it.
                            String domObjJsonStr = gson.toJson(result.getItems().get(0));
                            VocForm vocForm = gson.fromJson(domObjJsonStr, VocForm.class);


                            String metaJsonStr = new OfflineDataHelper().getEntityFromDB(VOCFormsEditActivity.this, Utils.getInstance().getMetaStorageName(VOCFormsEditActivity.this, SB_NAME) + "_META_JSON");
                            MZMetaSummary mZMetaSummary = gson.fromJson(metaJsonStr, MZMetaSummary.class);
                            sectionGrpArr = mZMetaSummary.getSectionGroups();

                            MZDataController.getInstance().setSectionGroupArr(gson.toJson(sectionGrpArr));
                            MZDataController.getInstance().setDomObjJSonString(domObjJsonStr);

                            final Intent refreshIntent = new Intent(VOCFormsEditActivity.this, VOCFormsEditActivity.class);
                            refreshIntent.putExtras(getIntent().getExtras());

                            refreshIntent.putExtra("STATUS_CODE", vocForm.getStatus());
                            refreshIntent.putExtra("ERR_MAP", gson.toJson(curErrMsgMap));
                            refreshIntent.putExtra("MODE", EDIT_MODE_CONSTATNT);
                            if(getCurSelectedItem() > 4)
                                refreshIntent.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
                            else
                                refreshIntent.putExtra("CUR_SEL_IND", getCurSelectedItem());
                            MODE = EDIT_MODE_CONSTATNT;
                            refreshIntent.putExtra("isFrmSaveFailure", false);
                            refreshIntent.putExtra("IS_STATUS_CHECK_ENABLE", true);
                            refreshIntent.putExtra("IS_NEW", false);
                            String message="";
                            // Collects the short description of every message except SAVE_SUCCESS,
                            // each followed by a blank line. For example, messages SAVE_SUCCESS
                            // and one warning "W" produce the text " Saved Successfully\nW\n\n".
                            for(int index=0;index<result.getMeta().getAppMessages().size();index++){
                            if(result.getMeta().getAppMessages().get(index)!=null && !((AppMessage) result.getMeta().getAppMessages().get(index)).getCode().equalsIgnoreCase("SAVE_SUCCESS"))
                                message = message + ((AppMessage) result.getMeta().getAppMessages().get(index)).getShortDesc()+"\n\n";
                            }
                            CommonUtilities.getInstance().showDialog(VOCFormsEditActivity.this, null, "info", " Saved Successfully\n"+message
                                    , "ok", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            overridePendingTransition(0, 0);
                                            startActivity(refreshIntent);
                                            overridePendingTransition(0, 0);
                                            VOCFormsEditActivity.this.finish();
                                        }
                                    });

                        } else {
                            // A non-null but empty item list falls back to the form that was
                            // posted, so the failure dialog still appears.
                            if (result.getItems() != null)
                            {
                                // The current instance is updated too: its domain JSON, domain
                                // helper and service-order view of the form. The restart that
                                // follows then reads the same data from MZDataController.
                                String domObjJsonStr = result.getItems().isEmpty() ? gson.toJson(vocForm) : gson.toJson(result.getItems().get(0));
                                String metaJsonStr = new OfflineDataHelper().getEntityFromDB(VOCFormsEditActivity.this, Utils.getInstance().getMetaStorageName(VOCFormsEditActivity.this, SB_NAME) + "_META_JSON");
                                MZMetaSummary mZMetaSummary = gson.fromJson(metaJsonStr, MZMetaSummary.class);
                                sectionGrpArr = mZMetaSummary.getSectionGroups();
                                curErrMsgMap.clear();
                                curErrMsgMap = createErrorMsgMap(result.getMeta().getAppMessages());
                                setErrorMsgMap( curErrMsgMap);
                                domObjJSonString = domObjJsonStr;
                                domUtils = MZDomainUtils.getInstance(domObjJSonString);
                                serviceOrder = getGson().fromJson(domObjJSonString, ServiceEntity.class);

                                MZDataController.getInstance().setSectionGroupArr(gson.toJson(sectionGrpArr));
                                MZDataController.getInstance().setDomObjJSonString(domObjJsonStr);

                                final Intent refreshIntent = new Intent(VOCFormsEditActivity.this, VOCFormsEditActivity.class);
                                refreshIntent.putExtras(getIntent().getExtras());
                                refreshIntent.putExtra("STATUS_CODE", serviceOrder.getEntityStatus());
                                refreshIntent.putExtra("ERR_MAP", gson.toJson(curErrMsgMap));
                                // The intent carries the mode that was in effect when the save
                                // failed, because MODE is only switched to edit afterwards.
                                refreshIntent.putExtra("MODE", MODE);
                                if (getCurSelectedItem() > 4)
                                    refreshIntent.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
                                else
                                    refreshIntent.putExtra("CUR_SEL_IND", getCurSelectedItem());
                                MODE = EDIT_MODE_CONSTATNT;
                                refreshIntent.putExtra("IS_NEW", false);

                                refreshIntent.putExtra("isFrmSaveFailure", true);
                                String message="";
                                // Unlike the success path, every message is listed here with a
                                // single line break, including any with the SAVE_SUCCESS code.
                                for(int index=0;index<result.getMeta().getAppMessages().size();index++){
                                    message = message + ((AppMessage) result.getMeta().getAppMessages().get(index)).getShortDesc()+"\n";
                                }
                                CommonUtilities.getInstance().showDialog(VOCFormsEditActivity.this, "", "Failure", message, "OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The failure restart keeps the default transition
                                        // animations, unlike the success path.
                                        startActivity(refreshIntent);
                                        VOCFormsEditActivity.this.finish();
                                    }
                                });
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void OnTaskInProgress(int progress) {

            }
        },false).executeOnExecutor(MizeAsyncTask.THREAD_POOL, new Void[0]);



    }

    /**
     * Loads the resolution meta bundled as an asset and caches each definition block under storage
     * names keyed by "RESOLUTION". It then prepares a resolution for vocForm and opens
     * ResolutionActivity for request 21999, whose result onActivityResult posts. As in
     * showReasons, a missing meta-json leaves mZMetaSummary null; the throw that follows is
     * printed, and no screen opens.
     */
    private void resolveVocForm() {
        String jsonString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "resolution_voc_meta.json");

        try {
            JSONObject reasons = new JSONObject(jsonString).getJSONObject("hits");
            int total = reasons.optInt("total", -1);
            MZMetaSummary mZMetaSummary = null;
            if(total > 0) {
                JSONObject hits = reasons.getJSONArray("hits").getJSONObject(0).getJSONObject("_source");
                if(hits.has("meta-json")) {
                    mZMetaSummary = getGson().fromJson(hits.getJSONObject("meta-json").toString(), MZMetaSummary.class);
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(this,Utils.getInstance().getMetaStorageName(this, "RESOLUTION")+"_META_JSON",hits.getJSONObject("meta-json").toString());

                }

                if(hits.has("catalog-defn")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(this,Utils.getInstance().getMetaStorageName(this, "RESOLUTION")+"_CATALOG_DEFN",hits.getJSONObject("catalog-defn").toString());
                }

                if(hits.has("lookup-defn")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(this,Utils.getInstance().getMetaStorageName(this, "RESOLUTION")+"_LOOKUP_DEFN",hits.getJSONObject("lookup-defn").toString());
                }

                if(hits.has("multilookup-defn")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(this,Utils.getInstance().getMetaStorageName(this, "RESOLUTION")+"_MULTI_LOOKUP_DEFN",hits.getJSONObject("multilookup-defn").toString());
                }

            }

            Gson gson = new Gson();
            String postDataUri = gson.toJson(vocForm);
            JSONObject jsonObject = new JSONObject(postDataUri);
            // An empty resolution object is added to the form JSON so that the ServiceEntity built
            // from it has an entityResolution for the child screen to fill in. All four fields
            // start as empty strings.
            JSONObject entityResolution  = new JSONObject();
            entityResolution.put("resolutionType", "");
            entityResolution.put("resolutionDate", "");
            entityResolution.put("resolutionBy", "");
            entityResolution.put("resolutionDescription", "");
            jsonObject.put("entityResolution",entityResolution);
            postDataUri = jsonObject.toString();

            ServiceEntity serviceEntity = (new Gson()).fromJson(postDataUri, ServiceEntity.class);
            if(vocForm!=null && vocForm.getStatus()!=null) {
                serviceEntity.setEntityStatus(vocForm.getStatus());
            }
            if(serviceEntity!=null && serviceEntity.getEntityResolution()!=null) {
                // resolutionBy stays empty when the session has no email.
                if(CommonUtilities.getInstance().getUserSessionInfo(this).getEmail()!=null) {
                    serviceEntity.getEntityResolution().setResolutionBy(CommonUtilities.getInstance().getUserSessionInfo(this).getEmail());
                }

                Calendar cal = Calendar.getInstance();

                SimpleDateFormat simpleDateFormat = CommonUtilities.getInstance().getDefaultDateFormatOfUser(this);

                // The resolution date is today's date in the user's default format, with a fixed
                // midnight time appended in place of the current time.
                serviceEntity.getEntityResolution().setResolutionDate(simpleDateFormat.format(cal.getTime()) + " 00:00:00");
            }

            postDataUri = new Gson().toJson(serviceEntity);
            // The resolution screen reads the prepared entity and section groups from
            // MZDataController, so both are stored there before it starts.
            MZDataController.getInstance().setSectionGroupArr(getGson().toJson(mZMetaSummary.getSectionGroups()));
            MZDataController.getInstance().setDomObjJSonString(postDataUri);
            Intent refreshIntent = new Intent(this, ResolutionActivity.class);
            refreshIntent.putExtra("DOMAIN_OBJECT", postDataUri);
            refreshIntent.putExtra("META_JSON",getGson().toJson(mZMetaSummary));
            refreshIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "resolution_voc_template.json"));
            refreshIntent.putExtra("IS_NEW", false);
            refreshIntent.putExtra("MODE", EDIT_MODE_CONSTATNT);
            refreshIntent.putExtra("sb_name", "RESOLUTION");
            startActivityForResult(refreshIntent, 21999);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
