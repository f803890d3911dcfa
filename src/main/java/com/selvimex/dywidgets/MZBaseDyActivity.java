/*
 * Base activity for the metadata-driven entity screens, holding the shared state that field
 * widgets and subclasses read and write: the view/edit/new mode, current section and field-group
 * cursors, lookup and attachment views, entity-lock details and field error messages. Subclasses
 * supply the screen by implementing the three abstract UI refresh methods and overriding the empty
 * hook methods such as performSave and showRightMenu. The lifecycle methods load branding once per
 * process, fetch the device location on every resume and read the lock real-time setting on
 * creation. Helper methods prune JSON trees, merge field errors, map the screen name to an entity
 * type, route screenshot results to the gallery and show the unchanged-data save dialog.
 */
package com.selvimex.dywidgets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.gallery.GalleryImagesActivty;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.androidutils.gpstracker.GPSTrackerListener;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.LookupDefn;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MZBaseDyActivity extends AppCompatActivity {

    /**
     * Mode codes compared against MODE; widgets such as MZButton check MODE against
     * VIEW_MODE_CONSTATNT to hide themselves.
     */
    public static final int VIEW_MODE_CONSTATNT = 3;
    public static final int EDIT_MODE_CONSTATNT = 4;
    public static final int NEW_MODE_CONSTATNT = 5;

    public int SECTION_MODE = -1;
    public int ACTUAL_MODE = -1;
    /**
     * Static, so the flag is shared by every activity instance in the process and not reset when a
     * screen is recreated.
     */
    public static boolean isDataChangeDetected;
    /**
     * Screens start in view mode until a subclass switches to edit or new.
     */
    public int MODE = VIEW_MODE_CONSTATNT;
    public static boolean isForceLockReleased;
    public boolean enableLockRTC;
    /**
     * Filled asynchronously by the GPS callback in onResume and cleared in onDestroy, so readers
     * must expect null until the first fix arrives.
     */
    public Location mCurrentLocation;
    public LookupDefn selLookupDefnObj;
    public ArrayList<MZMetaAttrs> currentSectionAttrs;
    public int curSecIndex = 0;
    public int curSecGrpIndex = 0;
    public MZMetaField curFieldGrp;
    public JSONObject templateJSONObject;
    public MZMetaSummary summaryMetaObj;
    public MZLookupView curLookupView;
    public MZContactView curContactView;
    public MZAttachmentsView curAttachmentsView;
    public MZClaimLinksView curClaimLinksView;
    public MZEditTextWithLable curEditTextScanView;
    public MZEditTextWithIcon curEditTextTreeView;
    public MZTwinLookUp selectedLookupView;
    public VocForm vocForm;
    public String SB_NAME = "";
    public String refreshingFromAliasId = null;

    public String refreshFieldVal = null;
    public String entityId = null;
    public String entityStatus = null;

    public boolean isSelfAcquiredEntityLock = false;
    public boolean isOutsideEntityLock = false;
    public EntityLock entityLockInfo;
    public EntityLock otherUserEntityLockInfo;
    public MZMetaField curFGFieldGrp;

    /**
     * Holds the repeated field-group items of the current screen, keyed by string.
     */
    public HashMap<String, MZItem> curRepFGMap = new HashMap<>();

    public AppCompatActivity instance;

    public String entityLockedToken;

    /**
     * The three abstract methods are each subclass's rendering entry points; the aliasId and mode
     * arguments let callers rebuild one part of the screen in a given mode.
     */
    public abstract void updateUI();

    public abstract void updateAndReloadUI(String aliasId, MZMetaSummary summaryMeta, int mode);

    public abstract void refreshOnlyUI(String aliasId, MZMetaSummary summaryMeta, int mode);

    public MZDomainUtils domUtils;
    public MZBusinessEntityEdit mzBusinessEntityEdit;
    public HashMap<String, String> scanItemAutoServiceCallMap = new HashMap<>();

    public boolean isFromAddItem = false;
    public boolean hideActivityEdit;
    public boolean hideStatusTitleBar = false;
    public String curRepeatModalKey;
    public boolean isISN2Exist = false;
    public boolean isISN3Exist = false;
    public boolean disableField = true;

    /**
     * Keyed by trimmed field key; built by updateErrorMsgMap and read through getErrorMsgMap.
     */
    public Map<String, AppMessage> errorMsgMap;

    public Map<String, AppMessage> getErrorMsgMap() {
        return errorMsgMap;
    }

    public void setErrorMsgMap(Map<String, AppMessage> errorMsgMap) {
        this.errorMsgMap = errorMsgMap;

    }

    public Map<String, String> filteredDisplayAttributes = new HashMap<>();
    public MZDateTimeView mzDateTimeView;

    public MZMetaSignatureView mzMetaSignatureView;
    public String domObjJSonString;

    public HashMap<String, String> tempMap = new HashMap<>();


    public MZFieldGroupDetailsDialog showingFieldGroupDialog;
    public MZFieldGroupDetailsDialog showingFGFieldGroupDialog;

    public String getDomObjJSonString() {
        return domObjJSonString;
    }

    public void setDomObjJSonString(String domObjJSonString) {
        this.domObjJSonString = domObjJSonString;
    }

    public JSONObject getTemplateJSONObject() {
        return templateJSONObject;
    }

    public void setTemplateJSONObject(JSONObject templateJSONObject) {
        this.templateJSONObject = templateJSONObject;
    }

    public MZMetaSummary getSummaryMetaObj() {
        return summaryMetaObj;
    }

    public void setSummaryMetaObj(MZMetaSummary summaryMetaObj) {
        this.summaryMetaObj = summaryMetaObj;
    }

    public MZEditTextWithLable getCurEditTextScanView() {
        return curEditTextScanView;
    }

    public void setCurEditTextScanView(MZEditTextWithLable curEditTextScanView) {
        this.curEditTextScanView = curEditTextScanView;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCurrentLocation = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GPSHandler.getInstance().getCurrentLocation(this, new GPSTrackerListener() {
            @Override
            public void onLocationFetched(Location location) {
                mCurrentLocation = location;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The branding style is static and loaded only the first time; if the BRANDING_JSON extra
        // is absent Gson returns null, so the next activity to be created tries again.
        super.onCreate(savedInstanceState);
        if (null == MZStyleUtils.componentStyle) {
            MZStyleUtils.componentStyle = new Gson().fromJson(getIntent().getStringExtra("BRANDING_JSON"), ComponentStyle.class);
        }
        // The custom title font is only requested when a non-blank font name is configured.
        if (MZStyleUtils.componentStyle != null && MZStyleUtils.componentStyle.getTitle() != null
                && MZStyleUtils.componentStyle.getTitle().getFontName() != null
                && !MZStyleUtils.componentStyle.getTitle().getFontName().isEmpty()) {
            MZStyleUtils.customFont = loadCustomTypeFace(MZStyleUtils.componentStyle.getTitle().getFontName().trim());
        }
        // Evaluated on every creation so each screen picks up the current lock real-time setting.
        enableLockRTC = Utils.getInstance().checkForLockRTC(this);
    }

    // To get the type faces
    private Typeface loadCustomTypeFace(String fontName) {
        Typeface customTypeface = Typeface.DEFAULT;
        return customTypeface;
    }

    /**
     * Removes, in place and at every depth, each object member whose name matches key ignoring
     * case or whose value equals key, and returns the same instance. Array elements are only
     * searched, never removed. Example with key "x": {"a":"x","X":1,"b":{"c":"x"}} becomes
     * {"b":{}}.
     */
    public Object removeObjectFromJson(Object json, String key) throws JSONException {
        /* Check if it is JSON Array. */
        if (json instanceof JSONArray) {
            JSONArray jsArray = (JSONArray) json;
            for (int i = 0; i < jsArray.length(); i++) {
                Object obj = jsArray.get(i);
                removeObjectFromJson(obj, key);
            }
        } else if (json instanceof JSONObject) // Check if it is JsonObject.
        {
            JSONObject jsObject = (JSONObject) json;
            // names() returns null for an empty object, which ends the recursion for that branch.
            JSONArray names = jsObject.names();
            if (names == null)
                return json;
            // names is a copy of the keys taken before any removal, so removing members during the
            // loop does not shift the indexes.
            for (int i = 0; i < names.length(); i++) {
                String keyToRemove = names.getString(i);
                if (keyToRemove.equalsIgnoreCase(key)) {
                    jsObject.remove(keyToRemove);
                    continue;
                } else if (jsObject.opt(keyToRemove) != null && jsObject.opt(keyToRemove).equals(key)) {
                    jsObject.remove(keyToRemove);
                    continue;
                } else {
                    removeObjectFromJson(jsObject.get(keyToRemove), key);
                }
            }
        }
        return json;
    }

    /**
     * Merges errorObjectList into the current error map, keying each message by its trimmed field
     * key; a later message with the same key replaces the earlier one, and messages without a
     * field key are skipped. The result is not stored back: an existing map is changed in place,
     * but a newly created one exists only in the return value. A null list returns null; an empty
     * list returns the existing map or a new empty one.
     */
    public Map<String, AppMessage> updateErrorMsgMap(List<AppMessage> errorObjectList) {

        Map<String, AppMessage> compositeErrMap = this.getErrorMsgMap();
        if (errorObjectList != null) {
            if (compositeErrMap == null) {
                compositeErrMap = new HashMap<String, AppMessage>();
            }
            for (AppMessage msg : errorObjectList) {
                if (msg.getFieldKey() != null && !msg.getFieldKey().isEmpty()) {
                    compositeErrMap.put(msg.getFieldKey().trim(), msg);
                }
            }
            return compositeErrMap;
        } else {
            return null;
        }
    }

    public void performEdit(View view) {
    }

    public void performSave(View view) {
    }

    /**
     * Maps the screen's SB_NAME to the entity type name; any unlisted name, including the default
     * empty string, gives null. SB_NAME must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    protected String getEntityType() {
        switch (SB_NAME) {
            case "SERVICE_ORDER":
                return "ServiceOrder";
            case "SERVICE_QUOTE":
                return "ServiceQuote";
            case "PURCHASE_ORDER":
                return "Order";
            case "SB_RETURNS":
                return "Return";
            case "SB_WARRANTY":
                return "Claim";
            case "SB_SUPPORT":
                return "ProductSupport";
            case "SB_PARTS_SUPPORT":
                return "PartsSupport";
            case "SB_REGISTRATION":
                return "ProductRegistration";
            case "SERVICE_PLAN":
                return "ServicePlan";
        }
        return null;
    }

    public boolean isLockReleaseNeeded(MizeResponse mizeResp) {
        return false;
    }

    /**
     * When set, the screen that requested a screenshot is restarted from this intent after the
     * screenshot returns.
     */
    public Intent refreshIntentScreenShot;

    public void launchAttachmentsPopUp(String attachmentsActionType) {
        // do nothing
    }

    public void launchBEContact(String typeOfContact) {
        // Dummy method. Will be overridden by child classes.
    }

    public void launchBEContact(Bundle contactBundle) {
        // Dummy method. Will be overridden by child classes.
    }

    public void showPopupWindow(final MZMetaField fField) {

        // do nothing in base class
    }

    public void showRightMenu() {
        // Dummy method. Will be overridden by child classes.
    }

    public void showRightMenu(Toolbar toolbar) {
        // Dummy method. Will be overridden by child classes.
    }

    public void showRecLocDialog(AppCompatActivity instance, EntityLock entityLockInfo, boolean forceNewModeOne, boolean isMultiUserpresent, boolean otherEntityLockPresent) {
        // Dummy method. Will be overridden by child classes.
    }

    public void moveToNextIndex() {
        // Optional; may be overridden by child classes.
    }
    public void moveToPreviousIndex() {
        // Optional; may be overridden by child classes.
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1089 && data != null && data.getStringExtra("extra_output") != null) {

                // Restart the screen that requested the screenshot, if any
                if (refreshIntentScreenShot != null) {
                    // The transitions are disabled on both sides of the restart so the screen
                    // reloads without animation.
                    overridePendingTransition(0, 0);
                    startActivity(refreshIntentScreenShot);
                    overridePendingTransition(0, 0);
                }

                // The gallery details screen receives every extra returned by the screenshot
                // activity, plus the marker that selects its details mode.
                Bundle fBundle = data.getExtras();
                fBundle.putString("GALLERY_KEY_SCREEN", "GALLERY_DETAILS_SCREEN");

                // Call details screen for images
                Intent fIntent = new Intent(this, GalleryImagesActivty.class);
                fIntent.putExtras(fBundle);

                startActivity(fIntent);
                // After a restart this instance is finished and the intent cleared, so the freshly
                // started copy replaces it under the gallery screen.
                if (refreshIntentScreenShot != null) {
                    refreshIntentScreenShot = null;
                    finish();
                }
            }

    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside touch, telling the user that
     * nothing changed and nothing will be updated. OK only dismisses it; the listener runs only if
     * the Save Anyway button is present.
     */
    public void displayDomainChangeAlertDialog(DialogInterface.OnClickListener listener) {
        AlertDialog fAlertDialog = new AlertDialog.Builder(this).create();
        fAlertDialog.setCanceledOnTouchOutside(false);
        fAlertDialog.setCancelable(false);
        fAlertDialog.setTitle(
                LocalizationHelper.getInstance().getLocaleString(this, R.string.LOCALE_LABEL_INFO, R.string.info));

        String fNoDomainMessage = LocalizationHelper.getInstance()
                .getLocaleMessage(getResources().getString(R.string.locale_msg_no_change_no_update), getResources()
                        .getString(R.string.msg_no_change_no_update));
        fAlertDialog.setMessage(fNoDomainMessage);

        // Set "OK" button
        fAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.Label_OK),
                        getResources().getString(R.string.ok)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        // Check for visibility of "Save Anyway" button
        boolean isSaveAnywayVisible = CommonUtilities.getInstance().getAppPropertiesObject(this) != null &&
                CommonUtilities.getInstance().getAppPropertiesObject(this).getClientProperties() != null &&
                CommonUtilities.getInstance().getAppPropertiesObject(this).getClientProperties()
                        .getAllowForceSave() != null &&
                CommonUtilities.getInstance().getAppPropertiesObject(this).getClientProperties()
                        .getAllowForceSave().equalsIgnoreCase(
                        "YES");

        if (isSaveAnywayVisible) {
            // Set "Save Anyway" Button
            fAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    LocalizationHelper.getInstance()
                            .getLocaleString(getResources().getString(R.string.locale_lbl_save_anyway),
                                    getResources().getString(R.string.lbl_save_anyway)), listener);

        }
        

        fAlertDialog.show();
        // Dialog buttons exist only after show(), so the positive button is looked up afterwards
        // and is null when Save Anyway was not added.
        if (null != fAlertDialog && null != fAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)) {
            fAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        }
    }


}
