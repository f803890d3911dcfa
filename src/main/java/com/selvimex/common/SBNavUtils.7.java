package com.selvimex.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.attributes.Attributes;
import com.attributes.AttributesListener;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResultDefinition;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.domain.savedsearchdetail.SearchEntityDefn;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.globalsearch.db.MyDataBaseHelper;

/**
 * Picks bundled metadata by form type and user group, and loads and filters the result attributes
 * of a search entity. The database helper and the last loaded attributes are kept in fields
 * between calls.
 */
public class SBNavUtils {
    private MyDataBaseHelper mydbhelper;
    private ResultAttribute[] resultAttr;

    /**
     * Loads the bundled metadata JSON that matches the request URL, the form type and the user's group.
     *
     * @param context    context used to read the assets
     * @param requestUrl URL of the metadata request
     * @param labeltype  form type
     * @return the metadata JSON, or an empty string when no bundled file matches
     */
    private String getLocalMeta(Context context, String requestUrl, String labeltype) {
        // Starts empty, so every request URL, label type or group that matches no bundled file
        // returns an empty string.
        String localMetaString = "";
        String groupName = this.getUserGroupName(labeltype, context);
        //meta form
        if (requestUrl.contains("meta-form-metadata")) {
            // The switch on a String calls labeltype.hashCode(), so a null labeltype throws
            // NullPointerException here. A group name that matches no branch in a case leaves
            // localMetaString as the empty string.
            switch (labeltype) {
                case "SERVICE_ORDER":
                    if (groupName.equalsIgnoreCase("company"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "serviceorder_meta_company.json");
                    else if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "serviceorder_meta_delear.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "serviceorder_meta_technician.json");
                    else if (groupName.equalsIgnoreCase("customer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "serviceorder_meta_customer.json");
                    break;
                // All four groups read the same company file for this label type. The group
                // branches only matter in that an unmatched group name returns an empty string.
                case "SB_STANDARD_JOBS":
                    if (groupName.equalsIgnoreCase("company"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "standardjobs_meta_company.json");
                    else if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "standardjobs_meta_company.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "standardjobs_meta_company.json");
                    else if (groupName.equalsIgnoreCase("customer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "standardjobs_meta_company.json");
                    break;
                // Every group, including company, reads the dealer VOC file.
                case "SB_VOC":
                    if (groupName.equalsIgnoreCase("company"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "vocform_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "vocform_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "vocform_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("customer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "vocform_meta_dealer.json");
                    break;
                // This case has no customer branch. A customer group gets an empty string, and the
                // same holds for PURCHASE_ORDER, SB_RETURNS, the inspection and forms cases,
                // SB_PARTS_SUPPORT and SB_REGISTRATION.
                case "SERVICE_QUOTE":
                    if (groupName.equalsIgnoreCase("company"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "servicequote_meta_company.json");
                    else if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "servicequote_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "servicequote_meta_technician.json");
                    break;
                case "PURCHASE_ORDER":
                    if (groupName.equalsIgnoreCase("company"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "purchaseorder_meta_company.json");
                    else if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "purchaseorder_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "purchaseorder_meta_technician.json");
                    break;
                case "SB_RETURNS":
                    if (groupName.equalsIgnoreCase("company"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "orderreturn_meta_company.json");
                    else if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "orderreturn_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "orderreturn_meta_technician.json");
                    break;
                case "SB_INSPECTION":
                case "SB_FORMS":
                    if (groupName.equalsIgnoreCase("company"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "inspectionform_meta_company.json");
                    else if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "inspectionform_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "inspectionform_meta_technician.json");
                    break;
                case "SB_SUPPORT":
                    if (groupName.equalsIgnoreCase("company"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "productsupport_meta_company.json");
                    else if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "productsupport_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("customer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "productsupport_meta_customer.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "productsupport_meta_technician.json");
                    break;
                case "SB_PARTS_SUPPORT":
                    if (groupName.equalsIgnoreCase("company"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "partsupport_meta_company.json");
                    else if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "partsupport_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "partsupport_meta_technician.json");
                    break;
                case "SB_REGISTRATION":
                    if (groupName.equalsIgnoreCase("company"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "productregistration_meta_company.json");
                    else if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "productregistration_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "productregistration_meta_technician.json");
                    break;
                case "SB_WARRANTY":
                    if (groupName.equalsIgnoreCase("company"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "warrantyclaim_meta_company.json");
                    else if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "warrantyclaim_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "warrantyclaim_meta_technician.json");
                    else if (groupName.equalsIgnoreCase("customer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "warrantyclaim_meta_customer.json");
                    break;
                // Only dealer and technician have a file for SERVICE_PLAN, so company and customer
                // get an empty string.
                case "SERVICE_PLAN":
                    if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "serviceplan_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "serviceplan_meta_technician.json");
                    break;
                // These are three independent ifs, not an else-if chain. The results are the same
                // because the group names are mutually exclusive, but each test runs every time.
                case "IndirectTime":
                    if (groupName.equalsIgnoreCase("company"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "indirecttime_meta_company.json");

                    if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "indirecttime_meta_dealer.json");

                    if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "indirecttime_meta_technician.json");
                    break;
                default:
                    break;
            }
        }
        //branding
        if (requestUrl.contains("meta-form-meta-branding/meta-branding")) {
            localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "meta_branding.json");
        }
        //Inbox forms
        if (requestUrl.contains("meta-form-inbox/inbox")) {
            int pos = -1;
            switch (labeltype) {
                case "SB_INSPECTION":
                case "INSPECTION_META":
                    pos = 0;
                    break;
                case "PDI_META":
                    pos = 2;
                    break;
                case "SB_FORMS":
                    pos = 3;
                    break;
                case "SERVICE_ORDER":
                    pos = 8;
                    break;
                case "SB_VOC":
                    pos = 9;
                    break;
                case "SERVICE_QUOTE":
                    pos = 10;
                    break;
                case "SB_WARRANTY":
                    pos = 11;
                    break;
                case "SERVICE_PLAN":
                    pos = 12;
                    break;
                case "SB_SUPPORT":
                    pos = 5;
                    break;
                case "SB_PARTS_SUPPORT":
                    pos = 6;
                    break;
                case "SB_RETURNS":
                    pos = 13;
                    break;
                case "PURCHASE_ORDER":
                    pos = 4;
                    break;
                case "SB_REGISTRATION":
                    pos = 7;
                    break;
            }
            // Label types are first reduced to a slot number, and the slot picks the inbox file.
            // No label maps to slot 1, so case 1 is never reached. SB_FORMS gets slot 3 and so
            // reads the PDI inbox file here, while the meta-form switch gives it the inspection
            // file. An unlisted label keeps -1, falls to the default case and returns an empty
            // string.
            switch (pos) {
                case 0:
                case 1:
                    localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "inspectionform_inbox_meta.json");
                    break;

                case 2:
                case 3:
                    localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "pdi_inbox_meta.json");
                    break;

                case 5:
                    localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "productsupport_inbox_meta.json");
                    break;

                case 6:
                    localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "partssupport_inbox_meta.json");
                    break;

                case 7:
                    localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "productregistration_inbox_meta.json");
                    break;

                case 8:
                    localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "serviceorder_inbox_meta.json");
                    break;

                case 9:
                    localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "voc_inbox_meta.json");
                    break;

                case 10:
                    localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "servicequote_inbox_meta.json");
                    break;

                case 11:
                    localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "warrantyclaim_inbox_meta.json");
                    break;
                case 12:
                    localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "serviceplan_inbox_meta.json");
                    break;

                case 4:
                    localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "purchaseorder_inbox_meta.json");
                    break;

                case 13:
                    localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "orderreturn_inbox_meta.json");
                    break;

                default:
                    break;
            }

        }
        return localMetaString;
    }

    // Company outranks technician, technician outranks dealer, dealer outranks customer
    private String getGroupName(Context context, String labelType) {
        String groupName = "";
        String companyRole = "";
        String dealerRole = "";
        String technicianrole = "";
        String customerrole = "";
        // Every listed label type starts with groupName "customer". That default is only replaced
        // when one of the role checks below succeeds.
        switch (labelType) {
            case "SERVICE_ORDER":
                companyRole = "ServiceOrder_Save";
                dealerRole = "ServiceOrder_User_Save";
                customerrole = "ServiceOrder_Customer_Save";
                technicianrole = "ServiceCalendarUser_Retrieve";
                groupName = "customer";
                break;
            case "SERVICE_QUOTE":
                companyRole = "ServiceQuote_Save";
                dealerRole = "ServiceQuote_User_Save";
                customerrole = "ServiceQuote_Customer_Save";
                technicianrole = "ServiceCalendarUser_Retrieve";
                groupName = "customer";
                break;
            case "PURCHASE_ORDER":
                companyRole = "PurchaseOrder_Save";
                dealerRole = "PurchaseOrder_User_Save";
                customerrole = "PurchaseOrder_Customer_Save";
                technicianrole = "ServiceCalendarUser_Retrieve";
                groupName = "customer";
                break;
            case "SB_RETURNS":
                companyRole = "PartsReturn_Save";
                dealerRole = "PartsReturn_User_Save";
                // For SB_RETURNS the customer role is the same string as the dealer role. A user
                // with that role passes both checks, and because the dealer check runs later, the
                // result is "dealer".
                customerrole = "PartsReturn_User_Save";
                technicianrole = "ServiceCalendarUser_Retrieve";
                groupName = "customer";
                break;
            case "SERVICE_PLAN":
                companyRole = "ServicePlan_Save";
                dealerRole = "ServicePlan_User_Save";
                customerrole = "ServicePlan_Customer_Save";
                groupName = "customer";
                break;
            case "SB_REGISTRATION":
                companyRole = "ProductRegistration_Save";
                dealerRole = "ProductRegistration_User_Save";
                customerrole = "ProductRegistration_Customer_Save";
                groupName = "customer";
                break;
            case "SB_INSPECTION":
                companyRole = "InspectionForm_Save";
                dealerRole = "InspectionForm_User_Save";
                customerrole = "InspectionForm_Customer_Save";
                technicianrole = "ServiceCalendarUser_Retrieve";
                groupName = "customer";
                break;
            case "SB_PARTS_SUPPORT":
                companyRole = "PartsSupport_Save";
                dealerRole = "PartsSupport_User_Save";
                customerrole = "PartsSupport_Customer_Save";
                technicianrole = "ServiceCalendarUser_Retrieve";
                groupName = "customer";
                break;
            case "SB_SUPPORT":
                companyRole = "ProductSupport_Save";
                dealerRole = "ProductSupport_User_Save";
                customerrole = "ProductSupport_Customer_Save";
                technicianrole = "ServiceCalendarUser_Retrieve";
                groupName = "customer";
                break;
            case "SB_WARRANTY":
                companyRole = "Claim_Save";
                dealerRole = "Claim_User_Save";
                customerrole = "Claim_Customer_Save";
                technicianrole = "ServiceCalendarUser_Retrieve";
                groupName = "customer";
                break;

        }

        boolean bcustomerActive = CommonUtilities.getInstance().isRoleAvailable(customerrole, context);
        if (bcustomerActive) groupName = "customer";

        boolean bdealerActive = CommonUtilities.getInstance().isRoleAvailable(dealerRole, context);
        if (bdealerActive) groupName = "dealer";

        boolean bTechnicianActive = CommonUtilities.getInstance().isRoleAvailable(technicianrole, context);
        if (bTechnicianActive) groupName = "technician";

        // The checks run from lowest to highest rank, and each match overwrites groupName, so the
        // last matching role wins. If no role matches, a listed label type keeps its "customer"
        // default and an unlisted one returns an empty string. SERVICE_PLAN and SB_REGISTRATION
        // set no technician role, so the technician check runs with an empty role name for them.
        boolean bcompanyactive = CommonUtilities.getInstance().isRoleAvailable(companyRole, context);
        if (bcompanyactive) groupName = "company";

        return groupName;
    }

    /*
     * Loads the result attributes of the entity, from the local database or from the server,
     * then starts the refresh intent.
     * */
    private void getSearchEntityData(final AppCompatActivity context, final VocForm vocform, final String entityName, final Intent refreshIntent) {
        try {
            // The helper is kept in a field because the async listener below uses it to save the
            // fetched attributes. A second call replaces both this field and resultAttr.
            this.mydbhelper = new MyDataBaseHelper(context);
            // Cached attributes skip the network call completely, so they are only refreshed if
            // the cache entry is absent.
            boolean bresultentity = this.mydbhelper.isEntityDefAttributesSaved(entityName);
            if (bresultentity) {
                this.resultAttr = mydbhelper.getResultDefAttributes(entityName);
                context.startActivity(refreshIntent);
            } else if (ConnectionManager.getInstance().isInternetAvailable(context)) {
                Attributes objAttributes;
                AttributesListener listener = new AttributesListener() {
                    @Override
                    public void onAttributesTaskStarted() {
                    }

                    @Override
                    public void onAttributesTaskCompleted(MizeResponse response) {
                        SavedSearchDetailItem[] searchDetailItemArray = null;
                        ResultDefinition resultDefinition = null;
                        String savedSearchDetailResponseString;
                        if (null != response) {
                            if (response.getItems() != null) {
                                // The items are turned back into JSON so Gson can parse them again
                                // as a typed SavedSearchDetailItem array. Only element 0 is used
                                // after that.
                                savedSearchDetailResponseString = new Gson().toJson(response.getItems());
                                // getMeta() and getStatus() are dereferenced without a null check.
                                // Any status other than SUCCESS, in any letter case, clears
                                // resultAttr.
                                if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                    searchDetailItemArray = new Gson().fromJson(savedSearchDetailResponseString, SavedSearchDetailItem[].class);
                                    // This reads index 0 without a length check. A successful
                                    // response with an empty items array throws
                                    // ArrayIndexOutOfBoundsException here, and startActivity below
                                    // is then skipped.
                                    SearchEntityDefn searchEntityDefn = searchDetailItemArray[0].getSearchEntityDefn();
                                    if (null != searchEntityDefn) {
                                        // Attributes are taken in this order. The entity
                                        // definition's attribute array comes first; if it is null,
                                        // its JSON result definition is parsed instead. When the
                                        // definition itself is missing, the item's own attributes
                                        // are used, then the item's result definition. Whatever is
                                        // found is cached under entityName so the next call can
                                        // take the database path.
                                        if (searchEntityDefn.getResultAttributes() == null) {
                                            String resultDefnString = searchEntityDefn.getResultDefn();
                                            resultDefinition = new Gson().fromJson(resultDefnString, ResultDefinition.class);
                                            if (null != resultDefinition) {
                                                resultAttr = resultDefinition.getAttributes();
                                                if (null != resultAttr) {
                                                    mydbhelper.saveEntityDefAttributes(entityName, resultAttr, null);
                                                }
                                            }
                                        } else {
                                            resultAttr = searchEntityDefn.getResultAttributes();
                                            if (null != resultAttr) {
                                                mydbhelper.saveEntityDefAttributes(entityName, resultAttr, null);
                                            }
                                        }
                                    } else if (searchDetailItemArray[0].getResultAttributes() != null && searchDetailItemArray[0].getResultAttributes().length > 0) {
                                        resultAttr = searchDetailItemArray[0].getResultAttributes();
                                        if (null != resultAttr) {
                                            mydbhelper.saveEntityDefAttributes(entityName, resultAttr, null);
                                        }
                                    } else if (searchDetailItemArray[0].getResultDefn() != null) {
                                        String resultDefnString = searchDetailItemArray[0].getResultDefn();
                                        resultDefinition = new Gson().fromJson(resultDefnString, ResultDefinition.class);
                                        if (null != resultDefinition) {
                                            resultAttr = resultDefinition.getAttributes();
                                            if (null != resultAttr) {
                                                mydbhelper.saveEntityDefAttributes(entityName, resultAttr, null);
                                            }
                                        }
                                    }
                                } else resultAttr = null;
                            }
                        }
                        // The refresh intent starts whatever the response held: null, failed, or
                        // empty of attributes. The screen is therefore refreshed even when
                        // resultAttr was not updated.
                        context.startActivity(refreshIntent);
                    }
                };
                objAttributes = new Attributes(listener);
                Bundle input = new Bundle();
                input.putString("entityName", entityName);
                // The request is keyed by entityName alone. vocform is not used by this method.
                objAttributes.getAttributes(context, input);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Collects the attributes flagged for display
    private void filterDisplayAttributes(AppCompatActivity context, final ResultAttribute[] attributes,
                                        final VocForm vocForm) {

        // Nothing is collected unless the activity is an MZBaseDyActivity and the form has at
        // least one context field. The form is checked only for that; its fields are not otherwise
        // read.
        if (context instanceof MZBaseDyActivity && attributes != null && vocForm != null && vocForm.getContextDefinition() != null
                && vocForm.getContextDefinition().getContextFields() != null && vocForm.getContextDefinition()
                .getContextFields().size() > 0) {

            // Null entries and entries without a display flag are skipped. The flag test ignores
            // letter case, so "y" counts. Attributes with the same name overwrite each other in
            // the map, and the last label wins.
            for (ResultAttribute resultAttribute : attributes) {
                if (resultAttribute != null && resultAttribute.getAddlAttribute() != null && resultAttribute
                        .getAddlAttribute().getDisplay() != null && resultAttribute.getAddlAttribute().getDisplay()
                        .equalsIgnoreCase("Y")) {
                    ((MZBaseDyActivity) context).filteredDisplayAttributes.put(resultAttribute.getName(), resultAttribute.getLabel());
                }
            }
        }
    }

    /**
     * The cast to T is unchecked and erased at runtime, so any Throwable, including a checked
     * exception, is thrown as it is without being declared or wrapped. The RuntimeException return
     * type only lets callers write "throw rethrow$(e)" so the compiler sees the path end. The
     * method itself never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds the input bundle and the progress dialog handed over by the caller. No
     * AsyncTaskListener method is overridden in this class.
     */
    class MyProductEntityDetailsTaskListener implements AsyncTaskListener {
        Bundle inBundle = null;
        ProgressDialog progressDialog;

        public MyProductEntityDetailsTaskListener(Bundle bundle, ProgressDialog aProgressDialog) {
            super();
            this.inBundle = bundle;
            this.progressDialog = aProgressDialog;
        }

    }

}
