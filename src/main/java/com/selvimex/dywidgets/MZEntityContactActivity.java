/*
 * Edits a business entity or one of its contacts as a dynamic form and posts it, building on the
 * inherited service-order edit screen. onCreate takes the SB name, mode, contact type and entity
 * type from the intent, and the domain JSON from MZDataController, before the inherited setup
 * runs; it then forces edit mode. A button press either saves, posting the domain JSON to an
 * endpoint chosen by beType, or shows the validation errors. In the error case it relaunches this
 * activity with metadata whose repeatable sections are expanded to one copy per matching domain
 * element. domObjJSonString carries the record through all these steps and is handed back to the
 * caller on back.
 */
package com.selvimex.dywidgets;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.ShipmentTrackingConfirmAsyncTaskPost;
import com.selvimex.common.UIException;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.web.MizeAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZEntityContactActivity extends MZActivity_Edit_SO {
    /**
     * One-based position of the current section within its group, stamped on each section by
     * updateMetaObjectForDomain.
     */
    int secIndex;
    /**
     * One-based position of the current section group, counted across the whole metadata during
     * updateMetaObjectForDomain.
     */
    int sgInd;
    /**
     * Read from the intent and handed back unchanged in the back-press result.
     */
    String contactType ="";
    /**
     * Chooses the save endpoint in performSave: "BE" and "customerBE" (any case) save a business
     * entity, while null or empty saves a contact.
     */
    private String beType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // sb_name is read only when extras exist and hold that key; otherwise SB_NAME keeps its
        // inherited value.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("sb_name")) {
                SB_NAME = getIntent().getExtras().getString("sb_name");
            }
        }
        // These fields are set before super.onCreate, so they are already in place when the
        // inherited setup runs. The domain JSON comes from the MZDataController singleton, not
        // from the intent, which is how the relaunch in performButtonClick hands its data over.
        // MODE defaults to 4 when the extra is absent.
        domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
        MODE = getIntent().getExtras().getInt("MODE", 4);
        contactType = getIntent().getExtras().getString("contactType");
        beType = getIntent().getExtras().getString("beType");
        super.onCreate(savedInstanceState);
        this.getWindow().setWindowAnimations(R.style.DialogAnimations);
        // The intent's MODE only matters during super.onCreate; afterwards the screen is always in
        // edit mode.
        MODE = EDIT_MODE_CONSTATNT;
        txt_left_nav_icon.setVisibility(View.GONE);
        txt_left_nav_icon_opened.setVisibility(View.GONE);
        // Record id and status come from the REC_ID and STATUS_CODE extras, applied after the
        // inherited setup has run.
        setRecordId(getIntent().getExtras().getString("REC_ID"));
        setRecordStatus(getIntent().getExtras().getString("STATUS_CODE"));

    }


    /**
     * Saves when isValidData passes; otherwise shows curErrMsgMap in a dialog whose OK handler
     * reloads the form with the errors. Exceptions are only printed, so a failure leaves the
     * screen as it was.
     */
    @Override
    public void performButtonClick(View view) {

        try {
            if (isValidData()) {
                performSave(view);

            } else {
                CommonUtilities.getInstance().showDialog(MZEntityContactActivity.this, null, "Validation errors", curErrMsgMap, "OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reloads the stored metadata for this SB name from the offline database,
                        // under its storage name plus "_META_JSON". It then re-expands the
                        // repeatable sections against the current domain JSON, so the relaunched
                        // form shows one section copy per domain element.
                        Gson gson = new Gson();
                        OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                        MZMetaSummary mzMetaSummary = gson.fromJson(offlineDataHelper.getEntityFromDB(MZEntityContactActivity.this, Utils.getInstance().getMetaStorageName(MZEntityContactActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class);
                        updateMetaForGivenEntity(domObjJSonString, mzMetaSummary);
                        sectionGrpArr = mzMetaSummary.getSectionGroups();
                        setErrorMsgMap(curErrMsgMap);
                        domUtils = MZDomainUtils.getInstance(domObjJSonString);
                        // The expanded section groups and the domain JSON pass through the
                        // MZDataController singleton rather than the intent; the new instance
                        // reads the domain JSON back in onCreate.
                        MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(sectionGrpArr));
                        MZDataController.getInstance().setDomObjJSonString(domObjJSonString);
                        Intent i = new Intent(MZEntityContactActivity.this, MZEntityContactActivity.class);
                        // The original extras are copied so REC_ID, STATUS_CODE, beType and the
                        // parent entity codes survive. MODE, the serialized error map and IS_NEW
                        // are then added on top.
                        i.putExtras(getIntent().getExtras());
                        i.putExtra("MODE", MODE);
                        i.putExtra("ERR_MAP", new Gson().toJson(curErrMsgMap));
                        i.putExtra("IS_NEW",true);
                        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target to the
                        // new instance, and finish removes the current one. The original caller
                        // therefore still receives the result that the relaunched screen sets on
                        // back.
                        i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(i);
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expands repeatable sections of the given metadata in place. Any exception, including the
     * null checks below, is only printed, and the metadata is then left partly or wholly
     * unexpanded.
     */
    @Override
    public void updateMetaForGivenEntity(String domObjJSonString, MZMetaSummary mzMetaSummary) {
        try {
            updateMetaObjectForDomain(mzMetaSummary, domObjJSonString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks every group and section in order, numbering them from 1 into sgInd and secIndex. A
     * section is repeatable when its attrs have repeatable equal to Y (any case) and a
     * mapModalKey. With a count of zero it stays a single section, with only its group name and
     * indices set; with a count of n it is replaced by n copies. Example: key
     * "contacts[index].phones" with two contacts gives copies using "contacts[0].phones" and
     * "contacts[1].phones", with curInd 0 and 1 and repeatLength 2.
     */
    private void updateMetaObjectForDomain(MZMetaSummary mzMetaSummary, String domJSON) throws Exception {
        if (mzMetaSummary == null)
            throw new UIException("meta-json cannot be null");
        if (mzMetaSummary.getSectionGroups() == null)
            throw new UIException("SectionGroups cannot be null");
        MZMetaSection curSec;
        sgInd = 0;
        List<MZMetaSection> repeatableSectArr;
        for (MZMetaSectionGroup mzMetaSectionGroup : mzMetaSummary.getSectionGroups()) {
            sgInd++;
            if (mzMetaSectionGroup.getSections() != null)
                secIndex = 0;
            for (MZMetaSection mzMetaSection : mzMetaSectionGroup.getSections()) {
                secIndex++;
                // do sections under this section group
                if (mzMetaSection.getAttrs() != null && mzMetaSection.getAttrs().size() > 0) {
                    HashMap attrMap = MZDomainUtils.getAttrMap(mzMetaSection.getAttrs());
                    // Check if the section is repeatable section
                    if (attrMap.containsKey("repeatable") && attrMap.get("repeatable") != null && ((String) attrMap.get("repeatable")).equalsIgnoreCase("Y")
                            && attrMap.containsKey("mapModalKey")) {
                        //get the domain-size for the map-modal-key -- to calculate the length of the repeatable serction group needs
                        int repeatLength = getRepeatableCountFromDomain((String) attrMap.get("mapModalKey"), domJSON);
                        if (repeatLength == 0) {
                            // this section group does not have any repeat length
                            mzMetaSection.setSectionGroupName(MZDomainUtils.getDispValue(mzMetaSectionGroup.getLabel().getIntl(), 1));
                            mzMetaSection.setSgIndex(sgInd);
                            mzMetaSection.setSectionIndex(secIndex);
                        } else {
                            // Every copy gets its own curInd but shares repeatLength, sgIndex and
                            // secIndex with its siblings.
                            repeatableSectArr = new ArrayList<MZMetaSection>(repeatLength);
                            for (int count = 0; count < repeatLength; count++) {
                                curSec = updateMapModelKey(mzMetaSection, count, domJSON);
                                curSec.setSectionGroupName(MZDomainUtils.getDispValue(mzMetaSectionGroup.getLabel().getIntl(), 1));
                                curSec.setCurInd(count);
                                curSec.setRepeatLength(repeatLength);
                                curSec.setSgIndex(sgInd);
                                curSec.setSectionIndex(secIndex);
                                repeatableSectArr.add(curSec);
                            }
                            // This replaces the section with its copies in a new list, so the
                            // other sections of the group are kept. It runs after the copy loop
                            // finishes.
                            replaceWithCopies(mzMetaSectionGroup, mzMetaSection, repeatableSectArr);
                        }
                    }
                }


            }
        }
    }

    /**
     * Counts how many copies a repeatable section needs, trying four key forms in order: a
     * top-level key, a key with [index], a key with an explicit [n], and a dotted path. Any
     * JSONException, a null key, or a key matching none of the forms gives 0. The explicit-index
     * and dotted forms recurse on the rest of the key.
     */
    private int getRepeatableCountFromDomain(String MapModelKey/* for repeatable sections modal prop.. */, String jsonString/*source json*/) {
        int mapModelIndex;
        try {
            JSONObject dmpJSON = new JSONObject(jsonString);
            // The null check comes after parsing, so invalid jsonString still returns 0 through
            // the outer catch.
            if (MapModelKey == null)
                return 0;
            // A key present at the top level, even one containing dots or brackets, is resolved
            // here first. If its value is not an array, the inner catch prints the error and the
            // method falls through to 0.
            if (dmpJSON.has(MapModelKey)) {
                // get from parent object
                try {
                    JSONArray jsonArray = dmpJSON.getJSONArray(MapModelKey);
                    if (jsonArray != null)
                        return jsonArray.length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (MapModelKey.contains("[index]")) {
                // sum the sizes of the nested arrays over every element of the primary array
                int repeatRecs = 0;
                // For "contacts[index].phones", primKey is "contacts" and secKey is "phones". A
                // missing primary array, or any element without secKey, throws and yields 0.
                String primKey = MapModelKey.substring(0, MapModelKey.indexOf("[index]"));
                Log.e("primKey", primKey);
                JSONArray primArr = dmpJSON.getJSONArray(primKey);
                int primArrSize = primArr.length();
                if (primArrSize > 0) {
                    JSONObject primArrObj;
                    String secKey;
                    JSONArray secArr;
                    for (int count = 0; count < primArrSize; count++) {
                        primArrObj = primArr.getJSONObject(count);
                        secKey = MapModelKey.substring(MapModelKey.indexOf("[index].") + "[index].".length());
                        Log.e("secKey", secKey);

                        // get secArr and run with primary keys
                        secArr = primArrObj.getJSONArray(secKey);
                        repeatRecs += secArr.length();
                    }

                    // The nested sizes only decide zero versus non-zero: when at least one element
                    // has a non-empty nested array, the primary array's length is returned. For
                    // example, two contacts with 0 and 3 phones give 2. An empty primary array
                    // falls through to 0.
                    if (repeatRecs == 0)
                        return 0;
                    else
                        return primArrSize;

                }


            } else if (MapModelKey.contains("[") && MapModelKey.contains("]") && MapModelKey.contains(".")) {
                // key of the form primKey[n].secKey
                int startInd = MapModelKey.indexOf("[");
                // For "repairRequests[2].dispositionForm", the first '[' and first ']' give
                // primKey "repairRequests" and index 2. secKey starts two characters after ']' to
                // skip "].", giving "dispositionForm".
                int endInd = MapModelKey.indexOf("]");
                String primKey = MapModelKey.substring(0, MapModelKey.indexOf("["));//repairRequests
                if (dmpJSON.has(primKey)) {
                    JSONArray primArr = dmpJSON.getJSONArray(primKey);
                    if (primArr.length() > 0) {
                        String secKey = MapModelKey.substring(endInd + 2, MapModelKey.length());//dispositionForm
                        JSONObject primArrObj;
                        try {
                            // A non-numeric index is logged and replaced by 0, so the first
                            // element is used.
                            mapModelIndex = Integer.parseInt(MapModelKey.substring(startInd + 1, endInd).trim());
                            Log.e("mapModelIndex ", mapModelIndex + " - getRepeatableCountFromDomain");
                        } catch (Exception e) {
                            Log.e("ERR2", "failed to convert " + MapModelKey.substring(startInd + 1, endInd).trim() + " to int");
                            mapModelIndex = 0;
                        }

                        // An index past the end of the array throws JSONException, and the method
                        // returns 0.
                        primArrObj = primArr.getJSONObject(mapModelIndex);

                        if (primArrObj.has(secKey)) {
                            JSONArray secArr = primArrObj.getJSONArray(secKey);
                            return secArr.length();
                        } else {
                            // When the element has no secKey as a whole, secKey is resolved as a
                            // key of its own against that element, so it may itself be dotted or
                            // indexed.
                            return getRepeatableCountFromDomain(secKey, primArrObj.toString());
                        }
                    }
                }

            } else if (MapModelKey.contains(".")) {
                // Splits at the first dot: "address.phones" gives primKey "address" and secKey
                // "phones". primKey must name an object, or the lookup throws and 0 is returned. A
                // present non-array value counts as 0. An absent secKey, such as "b.c" from
                // "a.b.c", is resolved recursively inside primObj.
                String primKey = MapModelKey.substring(0, MapModelKey.indexOf("."));
                Log.e("primKey for . ", primKey);
                String secKey = MapModelKey.substring(MapModelKey.indexOf(".") + 1);
                JSONObject primObj = dmpJSON.getJSONObject(primKey);
                if (primObj.has(secKey)) {
                    if (primObj.get(secKey) instanceof JSONArray) {
                        return primObj.getJSONArray(secKey).length();
                    } else {
                        return 0;
                    }
                } else {
                    return getRepeatableCountFromDomain(secKey, primObj.toString());
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private MZMetaSection updateMapModelKey(MZMetaSection mzMetaSection, int count/*userIndex*/, String jsonString/*source json*/) {
        // Deep-copies the section through a Gson round trip and replaces every "[index]" in the
        // serialized text with the copy's position. As a result, all keys and attrs of the section
        // point at that element, not only mapModalKey; for example, count 1 turns
        // "contacts[index].name" into "contacts[1].name".
        MZMetaSection sgNew = getGson().fromJson(getGson().toJson(mzMetaSection).replace("[index]", "[" + count + "]"), MZMetaSection.class);
        return sgNew;


    }

    /**
     * Posts the domain JSON on MizeAsyncTask.THREAD_POOL, and the listener reports the outcome in
     * a dialog. Errors while building the request are only printed.
     */
    @Override
    public void performSave(final View view) {
        try {
            final AsyncTaskListener mzAsyncTaskListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }


                @Override
                public void OnTaskCompleted(MizeResponse result) {
                    Log.e("DONE", String.valueOf(result));
                    // A null result or a null meta shows nothing.
                    if (result != null) {
                        String strMessage = "";
                        try {
                            if (result.getMeta() != null) {
                                Gson gson = new Gson();
                                // On SUCCESS (any case) with items present, every app message's
                                // short description is shown, one per line. When there are no
                                // messages, a localized "Saved Successfully" is shown instead.
                                // SUCCESS without items shows nothing.
                                if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                    if (result.getItems() != null) {
                                        //code to execute when the call is success.
                                        for (int i = 0; i < result.getMeta().getAppMessages().size(); i++) {
                                            strMessage += ((AppMessage) result.getMeta().getAppMessages().get(i)).getShortDesc() + '\n';
                                        }

                                        if (strMessage.isEmpty()) {
                                            strMessage = LocalizationHelper.getInstance().getLocaleString(MZEntityContactActivity.this.getResources().getString(R.string.MSG_SAVED_SUCCESS), "Saved Successfully");
                                        }

                                        CommonUtilities.getInstance().showDialog(MZEntityContactActivity.this, "", "Info", strMessage, "OK");

                                    }
                                } else {
                                    // On any other status, the messages are keyed by field and
                                    // stored through setErrorMsgMap. All of them, including those
                                    // without a field key, are listed in the dialog.
                                    Map<String, AppMessage> errMsgMap = createErrorMsgMap(result.getMeta().getAppMessages());
                                    setErrorMsgMap(errMsgMap);
                                    // Display the Errors
                                    for (int i = 0; i < result.getMeta().getAppMessages().size(); i++) {
                                        strMessage += ((AppMessage) result.getMeta().getAppMessages().get(i)).getShortDesc() + '\n';
                                    }

                                    CommonUtilities.getInstance().showDialog(MZEntityContactActivity.this, "", "Info", strMessage, "OK");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void OnTaskInProgress(int progress) {
                }
            };

            Bundle postBundle = new Bundle();
            if (beType != null && !beType.isEmpty()) {
                // business Entity
                BusinessEntity obj = getGson().fromJson(domObjJSonString, BusinessEntity.class);
                if (beType.equalsIgnoreCase("BE")) {

                    obj.setTypeCode("dealer");
                    postBundle.putString("URL", "/businessentity");
                } else if (beType.equalsIgnoreCase("customerBE")) {
                    obj.setTypeCode("customer");
                    // The parent is attached only when both the parentBECode and parentBETypeCode
                    // extras are non-null and not blank after trimming.
                    if (getIntent().getExtras().getString("parentBECode") != null
                            && getIntent().getExtras().getString("parentBETypeCode") != null
                            && !getIntent().getExtras().getString("parentBECode").trim().isEmpty()
                            && !getIntent().getExtras().getString("parentBETypeCode").trim().isEmpty()) {
                        BusinessEntity parentBE = new BusinessEntity();
                        parentBE.setCode(getIntent().getExtras().getString("parentBECode"));
                        parentBE.setTypeCode(getIntent().getExtras().getString("parentBETypeCode"));
                        obj.setParentBE(parentBE);
                    }
                    postBundle.putString("URL", "/customerBE/save");
                }
                // Writing the re-serialized JSON back into domObjJSonString and rebuilding
                // domUtils means both the posted body and the back-press result carry the new type
                // code and parent. A beType other than BE or customerBE is still re-serialized but
                // puts no URL into the bundle.
                domObjJSonString = getGson().toJson(obj);
            domUtils = MZDomainUtils.getInstance(domObjJSonString);
            } else {
                // beContact
                postBundle.putString("URL", "/beContact/save");
            }
            postBundle.putString("postString", CommonUtilities.getInstance().getEncodedJson(domObjJSonString));

            ShipmentTrackingConfirmAsyncTaskPost mzTask = new ShipmentTrackingConfirmAsyncTaskPost(MZEntityContactActivity.this, postBundle, mzAsyncTaskListener);
            mzTask.executeOnExecutor(MizeAsyncTask.THREAD_POOL, new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups messages by field key and leaves out messages with a null or empty key. For a
     * repeated key, the later message gets the earlier text prepended on its own line and replaces
     * the entry. For example, "Required" then "Too short" for "email" give one entry showing both
     * lines. This changes the messages' own shortDesc. New keys are stored trimmed, while the
     * repeat check uses the raw key. A null list returns null.
     */
    @Override
    public Map<String, AppMessage> createErrorMsgMap(List<AppMessage> mzAppMessages) {
        if (mzAppMessages != null) {
            Map<String, AppMessage> mzAppMessageMap = new HashMap<>();
            for (AppMessage objAppMessage : mzAppMessages) {
                if (objAppMessage.getFieldKey() == null || objAppMessage.getFieldKey().isEmpty()) {

                } else {
                    if (mzAppMessageMap.containsKey(objAppMessage.getFieldKey())) {
                        String shortDsc = objAppMessage.getShortDesc();
                        objAppMessage.setShortDesc((mzAppMessageMap.get(objAppMessage.getFieldKey())).getShortDesc() + "\n" + shortDsc);
                        mzAppMessageMap.put(objAppMessage.getFieldKey(), objAppMessage);
                    } else {
                        mzAppMessageMap.put(objAppMessage.getFieldKey().trim(), objAppMessage);
                    }
                }
            }
            return mzAppMessageMap;
        } else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {

        // Back always ends with RESULT_OK and the current domain JSON under both
        // BUSINESS_ENTITY_OBJ and LOCATION_DETAILS, plus contactType and beType. The caller
        // therefore gets the edits even when nothing was saved. finish closes the screen instead
        // of super.onBackPressed.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("BUSINESS_ENTITY_OBJ", domObjJSonString);
        returnIntent.putExtra("LOCATION_DETAILS", domObjJSonString);
        returnIntent.putExtra("contactType", contactType);
        returnIntent.putExtra("beType", beType);

        setResult(RESULT_OK, returnIntent);
        finish();

    }

}
