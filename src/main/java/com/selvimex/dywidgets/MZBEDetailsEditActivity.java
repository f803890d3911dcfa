/*
 * Edit screen that hands the edited domain JSON back to its caller under LOCATION_DETAILS. Before
 * the base edit activity is created, it takes the JSON from the shared MZDataController and takes
 * SB_NAME, mode, record id and status from the intent. The menu save returns the JSON with
 * RESULT_OK. The in-form save button validates first; on errors it reloads the stored metadata,
 * republishes the form state to MZDataController and relaunches itself with the error map,
 * forwarding the result to the original caller.
 */
package com.selvimex.dywidgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.CollectionAdapter;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.Collection;

public class MZBEDetailsEditActivity extends MZActivity_Edit_SO {

    /**
     * Built in onCreate with CollectionAdapter registered for every Collection subtype; the
     * error-dialog path creates plain Gson instances instead.
     */
    private Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent values are copied into inherited fields before super.onCreate, so they are
        // already set when the base activity's creation runs.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("sb_name")) {
                SB_NAME = getIntent().getExtras().getString("sb_name");
            }
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeHierarchyAdapter(Collection.class, new CollectionAdapter());
        gson = gsonBuilder.create();
        // Reads the JSON that the calling screen, or the relaunch below, left in MZDataController.
        domObjJSonString = MZDataController.getInstance().getDomObjJSonString();

        if (getIntent().getExtras() != null) {
            // A MODE of -1 is ignored and the inherited value is kept.
            if (getIntent().getExtras().containsKey("MODE") && getIntent().getExtras().getInt("MODE") != -1) {
                MODE = getIntent().getExtras().getInt("MODE");
            }
            if (getIntent().getExtras().containsKey("REC_ID") && getIntent().getExtras().getString("REC_ID") != null) {
                entityId = getIntent().getExtras().getString("REC_ID") + "";
            }
            if (getIntent().getExtras().containsKey("STATUS_CODE") && getIntent().getExtras().getString("STATUS_CODE") != null) {
                entityStatus = getIntent().getExtras().getString("STATUS_CODE");
            }
        }
        super.onCreate(savedInstanceState);
        // After base creation, both left navigation icons are hidden on this screen.
        txt_left_nav_icon.setVisibility(View.GONE);
        txt_left_nav_icon_opened.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // For the client that isAClient matches, no menu is inflated; otherwise the save item
        // reads 'OK' and submit is hidden.
        if(!Utils.getInstance().isAClient("diversitech")){
            inflater.inflate(R.menu.view_menu_voc, menu);
            menu.findItem(R.id.mode_save).setVisible(true);
            menu.findItem(R.id.mode_save).setTitle("OK");
            menu.findItem(R.id.mode_submit).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.mode_save) {
            // The menu save returns the current JSON without running isValidData; every item,
            // handled or not, reports true.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("LOCATION_DETAILS", domObjJSonString);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        return true;
    }

    @Override
    public void performButtonClick(View view) {
        // Acts only for a view tagged with an MZMetaField whose parent-layout tag is the string
        // 'save' in any case; other button clicks are ignored here.
        if(view.getTag()!=null && view.getTag() instanceof MZMetaField && view.getTag(R.id.mzbtn_parent_layout)!=null
                && view.getTag(R.id.mzbtn_parent_layout) instanceof String && ((String)view.getTag(R.id.mzbtn_parent_layout)).equalsIgnoreCase("save")){

            // Validate all the fields
            boolean isValid=isValidData();
            if(isValid) {
                try {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("LOCATION_DETAILS", domObjJSonString);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else{
                // The errors in curErrMsgMap are listed in a dialog; its OK button rebuilds the
                // screen with those errors attached.
                CommonUtilities.getInstance().showDialog(this, null, "Validation errors", curErrMsgMap, "OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Gson gson = new Gson();
                        // Metadata is reloaded from the offline store under the meta storage name
                        // for SB_NAME with '_META_JSON' appended, then refreshed for the current
                        // JSON.
                        MZMetaSummary targetTypeObject = gson.fromJson(new OfflineDataHelper().getEntityFromDB(
                                MZBEDetailsEditActivity.this, Utils.getInstance().getMetaStorageName(
                                        MZBEDetailsEditActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class);
                        updateMetaForGivenEntity(domObjJSonString, targetTypeObject);
                        sectionGrpArr = targetTypeObject.getSectionGroups();
                        setErrorMsgMap(curErrMsgMap);

                        // rebuild the domain utils and share the current form state
                        domUtils = MZDomainUtils.getInstance(domObjJSonString);
                        // Publishing the section groups and the JSON to MZDataController lets the
                        // relaunched instance start from the edited state, because its onCreate
                        // reads domObjJSonString from there.
                        MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(sectionGrpArr));
                        MZDataController.getInstance().setDomObjJSonString(domObjJSonString);

                        // finally here we have to rebuild the entire activity
                        Intent intent = new Intent(MZBEDetailsEditActivity.this, MZBEDetailsEditActivity.class);
                        intent.putExtras(getIntent().getExtras());
                        intent.putExtra("MODE", MODE);
                        intent.putExtra("ERR_MAP", new Gson().toJson(curErrMsgMap));
                        intent.putExtra("IS_NEW", true);
                        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target to the
                        // new instance, so its LOCATION_DETAILS reaches the original caller;
                        // finish follows so that only the new instance remains.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        MZBEDetailsEditActivity.this.finish();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves through the base behavior; no LOCATION_DETAILS result is set here.
        super.onBackPressed();
    }
}
