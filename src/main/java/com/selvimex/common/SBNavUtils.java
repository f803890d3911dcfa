package com.selvimex.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.globalsearch.db.MyDataBaseHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.web.MizeAsyncTask;
import java.io.InputStream;
import java.util.Properties;

/**
 * ****************************************************************************
 *
 * Use this class as a centralized implementation for finding the correct
 * activity and opening it for the corresponding SB. Caller has to pass
 * activityContext of caller. This can then be sent to the sub methods of this
 * class.
 *
 * This support navigation from business workflows and menu navigation
 *
 * ****************************************************************************
 */
public class SBNavUtils {

    ProgressDialog prDialog;
    String SB_NAME;
    private MyDataBaseHelper mydbhelper;

    public Meta meta;
    public InspectionForm inspectionForm;
    public Gson gson;
    private ResultAttribute[] resultAttr;
    public InspectionForm[] formDefDataObject;
    public MZMetaSummary inspectionMetaSummaryObj;

    public String elasticBrandingURL;
    public String elasticMetaURL;
    public String elasticInboxURL;

    public String ELASTIC_BASE_URL;
    public String ELASTIC_INBOX_SERVICE_URL;
    public String ELASTIC_META_SERVICE_URL;
    public String ELASTIC_BRANDING_URL;


    AppCompatActivity mzContext;
    int mode = -1;
    AsyncTaskListener listener;

    /**
     * Entry point from a business workflow list: each known source is routed to its opener with a
     * fresh empty bundle, so no caller extras are passed on. A null, blank or unknown source does
     * nothing.
     */
    public void openItemFromSB(AppCompatActivity mzContext, String src, String selSerNumber, int mode, String selRecStatus /*Optional Param*/) {
        // The context and source are kept on the instance because later steps such as
        // openRegistration and openSupport read SB_NAME rather than their src argument.
        this.mzContext = mzContext;
        this.SB_NAME = src;
        if (src != null && src.trim().length() > 0) {
            switch (src) {

                case "SERVICE_ORDER":
                    openServiceOrder(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                case "SERVICE_QUOTE":
                    openServiceQuote(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                case "PURCHASE_ORDER":
                    openPurchaseOrder(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                case "SB_RETURNS":
                    openReturns(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                case "SB_WARRANTY":
                    openWarrantyClaim(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                case "SB_REGISTRATION":
                    openRegistration(mzContext, selSerNumber, mode, src, selRecStatus, new Bundle());
                    break;

                case "SB_INSPECTION":
                    openInspectionFormActivity(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                case "SB_FORMS":
                    openInspectionFormActivity(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                case "SB_SUPPORT":
                    openSupport(mzContext, selSerNumber, mode, src, selRecStatus, new Bundle());
                    break;
                case "SB_PARTS_SUPPORT":
                    openSupport(mzContext, selSerNumber, mode, src, selRecStatus, new Bundle());
                    break;

                case "SERVICE_PLAN":
                    openServicePlan(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                // Standard jobs is the only source here that needs a preset service URL; this
                // overload is also the only one that routes it.
                case "SB_STANDARD_JOBS":
                    Bundle jobsBundle = new Bundle();
                    jobsBundle.putString("SERVICE_URL", "/standardjob/retrieve");
                    openStandardJobs(mzContext, selSerNumber, mode, src, jobsBundle);
                    break;

                case "ReportTime":
                    openReportTime(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                case "IndirectTime":
                    // For IndirectTime the record status decides the mode: Cancelled, Deleted or
                    // Rejected (any case) give 3, any other non-null status gives 4, and a null
                    // status keeps the caller's mode.
                    int overrideMode = mode;
                    if ((selRecStatus != null)) {
                        if (selRecStatus.equalsIgnoreCase("Cancelled"))
                            overrideMode = 3;
                        else if (selRecStatus.equalsIgnoreCase("Deleted"))
                            overrideMode = 3;
                        else if (selRecStatus.equalsIgnoreCase("Rejected"))
                            overrideMode = 3;
                        else
                            overrideMode = 4;
                    } else
                        overrideMode = mode;
                    openIndirectTime(mzContext, selSerNumber, overrideMode, src, new Bundle());
                    break;
                case "SB_PARTNER360":
                    openChannel360(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

            }
        }
    }


    /**
     * Same routing as openItemFromSB, but the caller's bundle is passed through unchanged, and
     * form_builder is handled as well. That bundle may be null; openers that write to it must
     * create one first.
     */
    public void openItemFromMyProducts(AppCompatActivity mzContext, String src, String selSerNumber, int mode, String selRecStatus /*Optional Param*/,
                                       Bundle sendBundle) {
        this.mzContext = mzContext;
        this.SB_NAME = src;
        if (src != null && src.trim().length() > 0) {
            switch (src) {

                case "SERVICE_ORDER":
                    openServiceOrder(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SERVICE_QUOTE":
                    openServiceQuote(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "PURCHASE_ORDER":
                    openPurchaseOrder(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_RETURNS":
                    openReturns(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_WARRANTY":
                    openWarrantyClaim(mzContext, selSerNumber, mode, src, sendBundle);
                    break;


                case "SB_REGISTRATION":
                    openRegistration(mzContext, selSerNumber, mode, src, selRecStatus, sendBundle);
                    break;

                case "SB_INSPECTION":
                    openInspectionFormActivity(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_FORMS":
                    openInspectionFormActivity(mzContext, selSerNumber, mode, src, sendBundle);
                    break;
                case "SB_SUPPORT":
                    openSupport(mzContext, selSerNumber, mode, src, selRecStatus, sendBundle);
                    break;

                case "SB_PARTS_SUPPORT":
                    openSupport(mzContext, selSerNumber, mode, src, selRecStatus, sendBundle);
                    break;

                case "SERVICE_PLAN":
                    openServicePlan(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "ReportTime":
                    openReportTime(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "IndirectTime":
                    // Same status-to-mode mapping as the other entry points: Cancelled, Deleted or
                    // Rejected give 3, any other non-null status gives 4, null keeps the passed
                    // mode.
                    int overrideMode = mode;
                    if ((selRecStatus != null)) {
                        if (selRecStatus.equalsIgnoreCase("Cancelled"))
                            overrideMode = 3;
                        else if (selRecStatus.equalsIgnoreCase("Deleted"))
                            overrideMode = 3;
                        else if (selRecStatus.equalsIgnoreCase("Rejected"))
                            overrideMode = 3;
                        else
                            overrideMode = 4;
                    } else
                        overrideMode = mode;
                    openIndirectTime(mzContext, selSerNumber, overrideMode, src, sendBundle);
                    break;
                case "SB_PARTNER360":
                    openChannel360(mzContext, selSerNumber, mode, src, sendBundle);
                    break;
                // form_builder is reachable only through this entry point.
                case "form_builder":
                    openFormDefinition(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

            }
        }
    }

    // loads the form builder details for the selected entity
    private void openFormDefinition(AppCompatActivity mActContext, String selectedEntityNumber, int mode, String src, Bundle sendBundle) {
        // Nothing happens when the bundle or the entity number is null.
        if (sendBundle != null && selectedEntityNumber != null) {
            // The SERVICE_URL read here is written straight back, so the caller must have already
            // put the URL in the bundle.
            String entityUrl = sendBundle.getString("SERVICE_URL");
            sendBundle.putString("SELECTED_ENTITY_ID", selectedEntityNumber);
            sendBundle.putString("SERVICE_URL", entityUrl);
            // Details are fetched in the background on the shared pool; prDialog is handed over as
            // it stands on this instance.
            GetDetailsAsyncPost getDetailsAsync =
                    new GetDetailsAsyncPost(mActContext, selectedEntityNumber, sendBundle, new EntityDetailsTaskListener(sendBundle, prDialog));
            getDetailsAsync.executeOnExecutor(MizeAsyncTask.THREAD_POOL);

        }

    }

    /**
     * below method opens the Inspection Form stored offline for the selected
     * product; this method applies to weber only
     */
    public void openInspectionForWeberOffline(AppCompatActivity context, Bundle fromBundle) {

        // Opens nothing unless the bundle carries the serialised business entity under
        // OFFLINE_FORM_OBJECT.
        if (fromBundle != null && fromBundle.getString("OFFLINE_FORM_OBJECT") != null) {
            String jsonBusinessEntity = fromBundle.getString("OFFLINE_FORM_OBJECT");
            BusinessEntity currentData = new Gson().fromJson(jsonBusinessEntity, BusinessEntity.class);
            String serialNumber = currentData.getCode();
            String formType = CDBOfflineDataHolder.getInstance().getWeberSelectedFormType();
            // Offline forms are keyed by entity code and the selected form type joined with an
            // underscore, for example code ABC with type SDS gives "ABC_SDS".
            Document d = CouchbaseHandler.getInstance().getDocumentIfExist(serialNumber + "_" + formType, "channelpartner_forms");
            if (d != null) {
                String inspFormStrig = (String) d.getProperty("entityData");
                // The downloaded form definition travels as a JSON string, so the inspection
                // screen does not fetch it again.
                fromBundle.putBoolean("DOWNLOADD_FORM_DEF", true);
                fromBundle.putString("InspectionForm", inspFormStrig);
                // A new navigator is used so this instance's context and source fields are not
                // touched.
                SBNavUtils nav = new SBNavUtils();
                nav.openNewActivity(context, "SB_INSPECTION", fromBundle);

            } else {

                CommonUtilities.getInstance().showDialog(context, null, "info",
                        LocalizationHelper.getInstance().
                                getLocaleMessageString(context.getResources().getString(R.string.msg_label_form_not_applicable), "form not applicable"), "ok");

            }

        }

    }

    private void openChannel360(AppCompatActivity mzContext, String selSerNumber, int mode, String src, Bundle bd) {

        // For weber a bundle that has FORM_TYPE starts a form download: SDS maps to SDS and any
        // other non-null type maps to Competitor. A null FORM_TYPE leads to no action at all.
        if (bd != null && bd.containsKey("FORM_TYPE") && Utils.getInstance().isAClient("weber")) {

            if ((bd.getString("FORM_TYPE")) != null) {
                if (bd.getString("FORM_TYPE").equalsIgnoreCase("SDS"))
                    downloadInspectionForms(mzContext, "SB_INSPECTION", "SDS", bd);
                else
                    downloadInspectionForms(mzContext, "SB_INSPECTION", "Competitor", bd);

            }

        } else {

            String chnl360IntentName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_VIEW_PARTNER360");
            // The action name comes from the intent properties and the package is pinned to this
            // app, so only this app's activity can receive it.
            Intent intent = new Intent(chnl360IntentName);
            //make it implicit intent
            intent.setPackage(mzContext.getPackageName());
            intent.putExtra("CUSTOMER_ID", selSerNumber);

            mzContext.startActivity(intent);

        }
    }


    /**
     * Richer overload: it clears the current domain first so nothing from the previous screen
     * leaks into the next one, accepts the SB_ aliases of order, quote and parts order, and adds
     * live support and VOC.
     */
    public void openItemFromSB(AppCompatActivity mzContext, String src, String selSerNumber, int mode, String selRecStatus /*Optional Param*/, Bundle sendBundle) {
        this.mzContext = mzContext;
        this.SB_NAME = src;
        MZDataController.getInstance().setCurrentDomain(null);
        if (src != null && src.trim().length() > 0) {
            switch (src) {
                case "SB_LIVE_SUPPORT":
                    openLiveSupportActivity(mzContext, selSerNumber, mode, src, sendBundle);
                    break;
                case "SB_SERVICE_ORDER":
                case "SERVICE_ORDER":
                    openServiceOrder(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_VOC":
                    // VOC always needs a bundle because its service URL is written into it.
                    if (sendBundle == null)
                        sendBundle = new Bundle();
                    sendBundle.putString("SERVICE_URL", "/vocForm");
                    openVOCForm(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_SERVICE_QUOTE":
                case "SERVICE_QUOTE":
                    openServiceQuote(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_PARTS_ORDER":
                case "PURCHASE_ORDER":
                    openPurchaseOrder(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_RETURNS":
                    openReturns(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_WARRANTY":
                    openWarrantyClaim(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_REGISTRATION":
                    openRegistration(mzContext, selSerNumber, mode, src, selRecStatus, sendBundle);
                    break;

                case "SB_INSPECTION":
                    openInspectionFormActivity(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_FORMS":
                    openInspectionFormActivity(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_SUPPORT":
                    openSupport(mzContext, selSerNumber, mode, src, selRecStatus, sendBundle);
                    break;

                case "SB_PARTS_SUPPORT":
                    openSupport(mzContext, selSerNumber, mode, src, selRecStatus, sendBundle);
                    break;

                case "SERVICE_PLAN":
                    openServicePlan(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "ReportTime":
                    openReportTime(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "IndirectTime":
                    // Same status-to-mode mapping as the other entry points; keep the three
                    // switches in step when adding a status.
                    int overrideMode = mode;
                    if ((selRecStatus != null)) {
                        if (selRecStatus.equalsIgnoreCase("Cancelled"))
                            overrideMode = 3;
                        else if (selRecStatus.equalsIgnoreCase("Deleted"))
                            overrideMode = 3;
                        else if (selRecStatus.equalsIgnoreCase("Rejected"))
                            overrideMode = 3;
                        else
                            overrideMode = 4;
                    } else
                        overrideMode = mode;
                    openIndirectTime(mzContext, selSerNumber, overrideMode, src, sendBundle);
                    break;
                case "SB_PARTNER360":
                    openChannel360(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

            }
        }
    }


    /**
     * open inspection form through the foreground activity bridge
     */
    private void openInspectionForm(AppCompatActivity mzContext, String selSerNumber, int mode, String src, Bundle sendBundle) {


        String activityBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND");
        Intent intent = new Intent(activityBridgeName);
        //make it implicit intent
        intent.setPackage(mzContext.getPackageName());
        // This flag is discarded: the setFlags call on the next line replaces the whole flag set,
        // so only SINGLE_TOP, NEW_TASK and CLEAR_TOP reach the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SELECTED_INBOX_SRC", "SB_INSPECTION");
        intent.putExtra("SELECTED_INBOX_NAME", "INBOX");
        intent.putExtra("SELECTED_SERIAL_NUM", selSerNumber);
        intent.putExtra("SELECTED_SB_OPT", "NEW");

        mzContext.startActivity(intent);
    }

    /**
     * open the inspection form activity, or the inspection summary when the
     * launch summary feature is included
     */
    private void openInspectionFormActivity(AppCompatActivity mzContext, String selSerNumber, int mode, String src, Bundle sendBundle) {

        // With the launch summary feature the meta and details flow is used; otherwise the form
        // list screen opens and sendBundle is ignored.
        if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "FEATURE_INSP_LAUNCH_SUMMARY"))
            openInspection(mzContext, selSerNumber, mode, src, sendBundle);
        else {
            String formActivityBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSP_FORM_ACTIVITY");
            Intent formIntent = new Intent(formActivityBridgeName);
            //make it implicit intent
            formIntent.setPackage(mzContext.getPackageName());
            // A new bundle is built here, so none of the caller's extras reach the form activity.
            Bundle bundle = new Bundle();
            bundle.putString("product_id", selSerNumber);
            bundle.putString("screenName", "PDI_LIST");
            bundle.putBoolean("isCompleted_required", false);
            bundle.putBoolean("FROM_NAV_UTILS", true);
            bundle.putString("SELECTED_SRC", src);

            formIntent.putExtras(bundle);
            mzContext.startActivity(formIntent);
        }
    }

    /**
     * call from openInspectionFormActivity based on feature include
     */
    private void openInspection(AppCompatActivity mzContext, String entityID, int mode, String src, Bundle sendBundle) {

        // The elastic URLs must be set before the meta and details load that follows uses them.
        initElasticURLS(src, mzContext);
        if (sendBundle == null)
            sendBundle = new Bundle();
        sendBundle.putString("SELECTED_ENTITY_ID", entityID);

        // Only SB_FORMS and SB_INSPECTION set a service URL; any other source keeps the caller's
        // value. src must not be null here.
        if (src.equalsIgnoreCase("SB_FORMS")) {
            sendBundle.putString("SERVICE_URL", "/pdi");

        } else if (src.equalsIgnoreCase("SB_INSPECTION")) {
            sendBundle.putString("SERVICE_URL", "/inspectionForm");

        }
        loadMetaAndDetails(sendBundle, src);

    }

    private void openLiveSupportActivity(AppCompatActivity mzContext, String selSerNumber, int mode, String src, Bundle sendBundle) {

        String liveSupportBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_LIVE_SUPPORT");

        Intent liveSupportIntent = new Intent(liveSupportBridgeName);
        //make it implicit
        liveSupportIntent.setPackage(mzContext.getPackageName());
        // sendBundle must not be null; the SB_LIVE_SUPPORT route passes the caller's bundle as it
        // is.
        liveSupportIntent.putExtras(sendBundle);

        mzContext.startActivity(liveSupportIntent);

    }

    /**
     * launch product info search activity with the given extras
     */
    public void openProductInfoSearchActivity(AppCompatActivity mzContext, Bundle extras) {

        String prodInfoBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_PRODUCT_INFORMATION_SEARCH");

        Intent prodInfoIntent = new Intent(prodInfoBridgeName);
        prodInfoIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //make it implicit intent
        prodInfoIntent.setPackage(mzContext.getPackageName());
        // extras must not be null; the same holds in openCustomer360SearchActivity.
        prodInfoIntent.putExtras(extras);

        mzContext.startActivity(prodInfoIntent);

    }

    public void openCustomer360SearchActivity(AppCompatActivity mzContext, Bundle extras) {

        String customerInfoIntent = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_CUSTOMER360");
        Intent customerIntent = new Intent(customerInfoIntent);
        customerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //make it implicit intent
        customerIntent.setPackage(mzContext.getPackageName());
        customerIntent.putExtras(extras);

        mzContext.startActivity(customerIntent);
    }

    public void launchPushNotificationActivity(AppCompatActivity mzContext) {
        String pushNotificationBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_PUSH_NOTIFICATION");

        Intent pushIntent = new Intent(pushNotificationBridgeName);

        //make it implicit intent
        pushIntent.setPackage(mzContext.getPackageName());
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mzContext.startActivity(pushIntent);
    }

    public void launchServiceOverviewActivity(AppCompatActivity mzContext) {

        String serOverBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SERVICE_OVERVIEW");

        Intent ovverviewIntent = new Intent(serOverBridgeName);
        //make it implicit intent
        ovverviewIntent.setPackage(mzContext.getPackageName());
        ovverviewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mzContext.startActivity(ovverviewIntent);
    }

    private void openPDIForm(AppCompatActivity mzContext, String selSerNumber, int mode, String src, Bundle sendBundle) {

        String pdiActivityBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND");

        Intent intent = new Intent(pdiActivityBridgeName);
        //make it implicit intent
        intent.setPackage(mzContext.getPackageName());
        // Overwritten by the next setFlags call, which replaces rather than adds; the intent
        // carries only SINGLE_TOP, NEW_TASK and CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("SELECTED_INBOX_SRC", "SB_FORMS");
        intent.putExtra("SELECTED_INBOX_NAME", "INBOX");
        intent.putExtra("SELECTED_SERIAL_NUM", selSerNumber);
        intent.putExtra("SELECTED_SB_OPT", "NEW");
        mzContext.startActivity(intent);
    }

    /**
     * open the registration, either through meta and details or the
     * registration view activity, based on the included feature
     */
    public void openRegistration(AppCompatActivity mzContext, String selSerNumber, int mode, String src, String selRecStatus, Bundle sendBundle) {

        // This path uses SB_NAME rather than src, so it relies on an openItem method having run
        // first on this instance.
        if(AccessControlManager.getInstance().isFeatureIncluded(mzContext, "REGISTARTION_WITH_META")){
            initElasticURLS(SB_NAME,mzContext);
            if(sendBundle == null)
                sendBundle = new Bundle();
            sendBundle.putString("SELECTED_ENTITY_ID", selSerNumber);
            loadMetaAndDetails(sendBundle,SB_NAME);
        }
        else {
            // The view activity reads these values from the nested regViewBundle extra, not from
            // top-level extras.
            Bundle bundle = new Bundle();
            bundle.putString("productNumber", selSerNumber);
            bundle.putString("recordStatus", selRecStatus);
            bundle.putInt("tabIndex", 1);
            bundle.putBoolean("FROM_NAV_UTILS", true);

            String regViewActivityBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_REGISTRATION_VIEW");
            Intent intent = new Intent(regViewActivityBridgeName);
            //make it implicit intent
            intent.setPackage(mzContext.getPackageName());
            intent.putExtra("regViewBundle", bundle);
            mzContext.startActivity(intent);
        }
    }

    public void openSupport(AppCompatActivity mzContext, String selSerNumber, int mode, String src, String selRecStatus, Bundle sendBundle) {

        // Only the edax tenant opens the edit screen; the null checks guard a missing config
        // source or tenant code, in which case this step is skipped.
        if(CXBranding.getInstance().getCxCloudConfigSource()!=null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode()!=null){
            if(CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("edax")){
                Bundle bundle = new Bundle();
                bundle.putString("supportNumber", selSerNumber);
                bundle.putString("master_EntityCode", selSerNumber);
                bundle.putString("recordStatus", selRecStatus);
                bundle.putString("SUPPORT_TYPE", src);
                bundle.putBoolean("FROM_NAV_UTILS", true);
                String supportActivityBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SUPPORT_EDIT");
                Intent editIntent = new Intent(supportActivityBridgeName);
                //make it implicit intent
                editIntent.setPackage(mzContext.getPackageName());
                editIntent.putExtra("supViewBundle", bundle);
                mzContext.startActivity(editIntent);
            }
        }


        // This check runs even after the edax branch above has started the support edit screen, so
        // for that tenant a second launch can follow from here.
        if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "SUPPORT_WITH_META")) {
            // SB_NAME is used as in openRegistration, so an openItem call must have set it first.
            initElasticURLS(SB_NAME, mzContext);
            if (sendBundle == null)
                sendBundle = new Bundle();
            sendBundle.putString("SELECTED_ENTITY_ID", selSerNumber);

            if (src != null && !src.trim().isEmpty()) {
                // Parts support swaps in its own retrieve URL; any other support source keeps
                // whatever SERVICE_URL the caller put in the bundle.
                if (src.equalsIgnoreCase("SB_PARTS_SUPPORT")) {// to get custom details for parts support
                    String serviceUrl = "/partssupport/retrieve";
                    // The default URL stays in place if the properties asset is missing or
                    // unreadable, since the exception is only printed and the key lookup is
                    // skipped.
                    try {
                        InputStream files = mzContext.getAssets().open("support_services.properties");
                        Properties properties = new Properties();
                        if (files != null) {
                            properties.load(files);
                        }
                        // An entry in support_services.properties overrides the built-in parts
                        // support URL.
                        if (properties.containsKey("GET_PARTS_SUPPORTREQUEST"))
                            serviceUrl = properties.getProperty("GET_PARTS_SUPPORTREQUEST");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    sendBundle.putString("SERVICE_URL", serviceUrl);
                }

            }
            loadMetaAndDetails(sendBundle, SB_NAME);
        } else {
            // Without the meta feature the support view opens on tab 1, and the values are nested
            // under supViewBundle.
            Bundle bundle = new Bundle();
            bundle.putString("supportNumber", selSerNumber);
            bundle.putString("master_EntityCode", selSerNumber);
            bundle.putString("recordStatus", selRecStatus);
            bundle.putString("SUPPORT_TYPE", src);
            bundle.putInt("tabIndex", 1);
            bundle.putBoolean("FROM_NAV_UTILS", true);

            String supportActivityBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SUPPORT_VIEW");

            Intent viewIntent = new Intent(supportActivityBridgeName);
            //make it implicit intent
            viewIntent.setPackage(mzContext.getPackageName());
            viewIntent.putExtra("supViewBundle", bundle);
            mzContext.startActivity(viewIntent);
        }
    }
}
