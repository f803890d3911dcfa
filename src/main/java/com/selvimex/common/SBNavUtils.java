/*
 * Sends the user from a service builder (SB) name to the Android screen that shows or creates that
 * kind of record, and prepares the JSON those screens need. Most entry points first store the
 * activity and the name in the fields mzContext and SB_NAME. They then build the elastic URLs with
 * initElasticURLS and call loadMetaAndDetails. That method stores meta, branding and inbox JSON in
 * OfflineDataHelper, under the SB's storage name plus a suffix such as _META_JSON or _COMP_STYLE,
 * and posts a details request. The reply goes to EntityDetailsTaskListener or
 * MyProductEntityDetailsTaskListener, which read those keys back, fill the shared MZDataController
 * singleton and start the activity. The async callbacks read SB_NAME, mzContext, mode and prDialog
 * when they fire, so they see the values from the latest call on this instance. Other methods
 * build new-record intents, knowledge item web views, cart-line conversions and inspection form
 * requests.
 */
package com.selvimex.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.attributes.Attributes;
import com.attributes.AttributesListener;
import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.gallery.GalleryImagesActivty;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResultDefinition;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.form.FormInstance;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.inspection.InspectionFormRequestor;
import com.selvimex.domain.part.Part;
import com.selvimex.domain.partscatalog.PickListItem;
import com.selvimex.domain.partscatalog.PickListTemp;
import com.selvimex.domain.product.ProductRegistration;
import com.selvimex.domain.purchaseorder.PurchaseOrder;
import com.selvimex.domain.purchaseorder.PurchaseOrderAmount;
import com.selvimex.domain.purchaseorder.PurchaseOrderItem;
import com.selvimex.domain.purchaseorder.PurchaseOrderItemSerial;
import com.selvimex.domain.resource.ResourceDefinition;
import com.selvimex.domain.resource.ResourceTimeOff;
import com.selvimex.domain.resourceactivity.ResourceActivity;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.domain.savedsearchdetail.SearchEntityDefn;
import com.selvimex.domain.search.KnowledgeItem;
import com.selvimex.domain.search.KnowledgeItemAdditionalInfo;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityAmount;
import com.selvimex.domain.serviceentity.ServiceEntityRequestPart;
import com.selvimex.domain.serviceplan.ServicePlan;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.globalsearch.db.MyDataBaseHelper;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.web.MizeAsyncTask;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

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
 * Routes a screen name to the activity that serves it; activity actions are read at run time
 * through Utils.getIntentProperty rather than fixed classes, except for the gallery.
 *
 * Loads metadata and details for a service board, fetching them from the
 * elastic endpoints and storing them in the local database.
 *
 * Opens a record picked from a search box (SB) or the offline store, choosing the target screen by
 * module name; the last opened activity and module name are kept in fields.
 *
 * Builds intents and payloads that hand work between screens. SB_NAME and mzContext must be set
 * before the private helpers run, because they read both to look up stored metadata.
 *
 * Picks bundled metadata by form type and user group, and loads and filters the result attributes
 * of a search entity. The database helper and the last loaded attributes are kept in fields
 * between calls.
 *
 * Helper that opens the view screen matching the current SB_NAME for an entity
 * returned by a details lookup.
 *
 * Opens the detail screen for a service builder record: it parses the loaded record, fills the
 * shared MZDataController state and starts the matching activity.
 *
 * ****************************************************************************
 */
public class SBNavUtils {

    /**
     * Progress dialog created in onPreExecute by loadMetaOnly and loadMetaAndDetails. The same
     * reference is handed to the details listeners so they can dismiss it. moveToNewIndirectTime
     * and the IndirectTime resource callback also dismiss it when they fail.
     */
    ProgressDialog prDialog;
    /**
     * Name of the service builder being opened. The openItem methods, loadMetaOnly and
     * loadMetaAndDetails set it. The async callbacks and both listeners read it later to choose
     * the target screen and to build the offline storage keys, so it always holds the name from
     * the latest call on this instance.
     */
    String SB_NAME;
    /**
     * Local database helper. getSearchEntityData creates a new one on each call, and its attribute
     * listener uses the same field to save the attributes it fetches.
     */
    private MyDataBaseHelper mydbhelper;

    public Meta meta;
    /**
     * First form of the latest inspection reply, or a wrapper built around a form builder
     * definition. Its status is sent as STATUS_CODE, and its JSON is stored in MZDataController as
     * the current domain.
     */
    public InspectionForm inspectionForm;
    /**
     * Replaced by a new Gson instance on every getGson call.
     */
    public Gson gson;
    /**
     * Result attributes of the entity last handled by getSearchEntityData. They come from the
     * local database or from the attributes reply, and are set to null when that reply's status is
     * not SUCCESS.
     */
    private ResultAttribute[] resultAttr;
    /**
     * Holds every item of the last inspection response; the first one becomes inspectionForm.
     * Filled by the inspection and forms path from the response items, and by openItemFromSBOffline.
     */
    public InspectionForm[] formDefDataObject;
    /**
     * Meta summary that loadMetaOnly parses from the fetched meta-json. A later reply without
     * meta-json leaves the earlier value in place. The new-inspection callback in openNewActivity
     * passes it to InspectionMetaUtils.updateMetaTemplate.
     */
    public MZMetaSummary inspectionMetaSummaryObj;

    /**
     * Full branding search URL, built by initElasticURLS from the trimmed base URL plus the
     * branding template with %IC% and %TID% filled in.
     */
    public String elasticBrandingURL;
    /**
     * Full meta search URL. %SBN% holds the service name and %FN% the user group from
     * getUserGroupName. getLocalMeta recognises it by the meta-form-metadata fragment.
     */
    public String elasticMetaURL;
    /**
     * Full inbox search URL for the current SB. loadMetaOnly requests it over HTTP;
     * loadMetaAndDetails only matches its text to pick a bundled inbox asset.
     */
    public String elasticInboxURL;

    /**
     * Raw values read by initElasticURLS from the properties asset chosen by SB name, or fixed
     * defaults when the asset cannot be read. The three service paths still hold their %..%
     * placeholders.
     */
    public String ELASTIC_BASE_URL;
    public String ELASTIC_INBOX_SERVICE_URL;
    public String ELASTIC_META_SERVICE_URL;
    public String ELASTIC_BRANDING_URL;


    /**
     * Activity used by the async tasks and listeners to start screens, read the offline store,
     * read assets and check isFinishing. openItemFromSB, openItemFromMyProducts,
     * openItemFromSBOffline, openIndirectTime and loadMetaOnly set it; loadMetaAndDetails relies
     * on it being set already.
     */
    AppCompatActivity mzContext;
    /**
     * Screen mode for the IndirectTime details branch, sent as the MODE extra. Only
     * openIndirectTime assigns it; until then it stays -1.
     */
    int mode = -1;
    /**
     * Callback given to the latest loadMetaOnly call and invoked from its onPostExecute through
     * SBNavUtils.this.
     */
    AsyncTaskListener listener;

    /**
     * Entry point for a record picked from a search box. It stores the activity and src in fields,
     * then dispatches on the exact, case-sensitive src, giving each handler a fresh empty Bundle.
     * A null, blank or unlisted src does nothing. Only this overload routes SB_STANDARD_JOBS.
     * selRecStatus is used only by the registration, support and IndirectTime paths.
     */
    public void openItemFromSB(AppCompatActivity mzContext, String src, String selSerNumber, int mode, String selRecStatus /*Optional Param*/) {
        // The fields are set before dispatching because loadMetaAndDetails and the details
        // listeners read SB_NAME and mzContext after the calls below return.
        this.mzContext = mzContext;
        this.SB_NAME = src;
        // The null and blank guard comes before the switch, because switching on a null String
        // throws a NullPointerException.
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
                    // selRecStatus reaches the registration view as recordStatus when the
                    // meta-based registration feature is off; the meta path ignores it.
                    openRegistration(mzContext, selSerNumber, mode, src, selRecStatus, new Bundle());
                    break;

                case "SB_INSPECTION":
                    // SB_INSPECTION and SB_FORMS share one handler; src later tells openInspection
                    // which details path to use.
                    openInspectionFormActivity(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                case "SB_FORMS":
                    openInspectionFormActivity(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                case "SB_SUPPORT":
                    // Product and parts support share openSupport; src chooses the parts support
                    // service path and is sent on as SUPPORT_TYPE.
                    openSupport(mzContext, selSerNumber, mode, src, selRecStatus, new Bundle());
                    break;
                case "SB_PARTS_SUPPORT":
                    openSupport(mzContext, selSerNumber, mode, src, selRecStatus, new Bundle());
                    break;

                case "SERVICE_PLAN":
                    openServicePlan(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                case "SB_STANDARD_JOBS":
                    Bundle jobsBundle = new Bundle();
                    // Standard jobs need SERVICE_URL in the bundle because loadMetaAndDetails
                    // copies it into the details request. getLocalMeta then returns the same
                    // standard jobs meta asset for the company, dealer, technician and customer
                    // groups.
                    jobsBundle.putString("SERVICE_URL", "/standardjob/retrieve");
                    openStandardJobs(mzContext, selSerNumber, mode, src, jobsBundle);
                    break;

                case "ReportTime":
                    openReportTime(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

                case "IndirectTime":
                    // IndirectTime derives its screen mode from the record status: Cancelled,
                    // Deleted or Rejected (any case) give 3, any other non-null status gives 4,
                    // and a null status keeps the caller's mode. Example: status "rejected" with
                    // mode 1 opens with mode 3, and status "Approved" with mode 1 opens with mode
                    // 4.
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
                    // openIndirectTime stores overrideMode in the mode field, which the
                    // IndirectTime branch of EntityDetailsTaskListener later sends as MODE.
                    openIndirectTime(mzContext, selSerNumber, overrideMode, src, new Bundle());
                    break;
                case "SB_PARTNER360":
                    // Partner 360 gets the same fresh bundle, which has no FORM_TYPE key, so
                    // openChannel360 always opens the partner screen from here.
                    openChannel360(mzContext, selSerNumber, mode, src, new Bundle());
                    break;

            }
        }
    }


    /**
     * Same dispatch as the search-box entry, but the caller's bundle is passed through, so it can
     * carry flags such as isFromMyProducts or FROM_CART cart data. It adds form_builder, routed to
     * openFormDefinition, and has no SB_STANDARD_JOBS case. Callers pass a non-null bundle,
     * because the purchase order, returns, warranty and quote handlers write into it directly.
     */
    public void openItemFromMyProducts(AppCompatActivity mzContext, String src, String selSerNumber, int mode, String selRecStatus /*Optional Param*/,
                                       Bundle sendBundle) {
        this.mzContext = mzContext;
        this.SB_NAME = src;
        // The null and blank check again comes before the String switch.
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
                    // Registration receives selRecStatus and the caller's bundle; with the meta
                    // feature the bundle gains SELECTED_ENTITY_ID.
                    openRegistration(mzContext, selSerNumber, mode, src, selRecStatus, sendBundle);
                    break;

                case "SB_INSPECTION":
                    // With FEATURE_INSP_LAUNCH_SUMMARY the bundle goes on to the meta load;
                    // without it the form activity builds its own bundle and this one is not used.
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
                    // Same status-to-mode rule as in the search-box entry: 3 for Cancelled,
                    // Deleted or Rejected, 4 for any other status, and the caller's mode when the
                    // status is null.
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
                    // Passing sendBundle keeps caller keys such as isFromMyProducts, which decides
                    // the listener in loadMetaAndDetails.
                    openIndirectTime(mzContext, selSerNumber, overrideMode, src, sendBundle);
                    break;
                case "SB_PARTNER360":
                    openChannel360(mzContext, selSerNumber, mode, src, sendBundle);
                    break;
                // form_builder skips the meta load and posts the details request directly through
                // openFormDefinition.
                case "form_builder":
                    openFormDefinition(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

            }
        }
    }

    // loads the form builder details for the selected entity
    private void openFormDefinition(AppCompatActivity mActContext, String selectedEntityNumber, int mode, String src, Bundle sendBundle) {
        // Nothing happens unless both a bundle and an entity number are given.
        if (sendBundle != null && selectedEntityNumber != null) {
            String entityUrl = sendBundle.getString("SERVICE_URL");
            // SERVICE_URL is read and written back unchanged, so the caller must have put the form
            // builder details path in the bundle.
            sendBundle.putString("SELECTED_ENTITY_ID", selectedEntityNumber);
            sendBundle.putString("SERVICE_URL", entityUrl);
            // The reply is handled by the form_builder case of EntityDetailsTaskListener. prDialog
            // is passed as it is now; this path never creates a dialog, so it may be null or one
            // left over from an earlier load.
            GetDetailsAsyncPost getDetailsAsync =
                    new GetDetailsAsyncPost(mActContext, selectedEntityNumber, sendBundle, new EntityDetailsTaskListener(sendBundle, prDialog));
            // Runs on MizeAsyncTask.THREAD_POOL rather than AsyncTask's default serial executor,
            // so it does not wait behind other AsyncTasks.
            getDetailsAsync.executeOnExecutor(MizeAsyncTask.THREAD_POOL);

        }

    }

    /**
     * below method opens the Inspection Form stored offline for the selected
     * product; this method applies to weber only
     */
    public void openInspectionForWeberOffline(AppCompatActivity context, Bundle fromBundle) {

        // Acts only when the bundle carries an OFFLINE_FORM_OBJECT string; a missing bundle or key
        // is ignored without any message.
        if (fromBundle != null && fromBundle.getString("OFFLINE_FORM_OBJECT") != null) {
            String jsonBusinessEntity = fromBundle.getString("OFFLINE_FORM_OBJECT");
            // The JSON is a BusinessEntity. Its code, joined by an underscore to the form type
            // held by CDBOfflineDataHolder, forms the document id: code P100 and type SDS give
            // P100_SDS.
            BusinessEntity currentData = new Gson().fromJson(jsonBusinessEntity, BusinessEntity.class);
            String serialNumber = currentData.getCode();
            String formType = CDBOfflineDataHolder.getInstance().getWeberSelectedFormType();
            // Looks the document up in the channelpartner_forms store; null means no form is saved
            // for this entity and type.
            Document d = CouchbaseHandler.getInstance().getDocumentIfExist(serialNumber + "_" + formType, "channelpartner_forms");
            if (d != null) {
                // The saved form JSON is passed on as the InspectionForm extra, with
                // DOWNLOADD_FORM_DEF true, the same flag downloadInspectionForms sets.
                String inspFormStrig = (String) d.getProperty("entityData");
                fromBundle.putBoolean("DOWNLOADD_FORM_DEF", true);
                fromBundle.putString("InspectionForm", inspFormStrig);
                // A fresh SBNavUtils opens the form, so this instance's fields stay as they were.
                // openNewActivity's SB_INSPECTION case then chooses the screen from feature flags.
                SBNavUtils nav = new SBNavUtils();
                nav.openNewActivity(context, "SB_INSPECTION", fromBundle);

            } else {

                // With no saved form, an info dialog shows the localized "form not applicable"
                // text, falling back to the bundled string resource.
                CommonUtilities.getInstance().showDialog(context, null, "info",
                        LocalizationHelper.getInstance().
                                getLocaleMessageString(context.getResources().getString(R.string.msg_label_form_not_applicable), "form not applicable"), "ok");

            }

        }

    }

    /**
     * With a FORM_TYPE key in the bundle and the client checked through Utils.isAClient, this
     * downloads an inspection form instead of opening the partner screen. SDS (any case) requests
     * an SDS form and any other non-null value a Competitor form; a key present with a null value
     * does nothing. In all other cases the partner 360 screen opens with the selected number as
     * CUSTOMER_ID.
     */
    private void openChannel360(AppCompatActivity mzContext, String selSerNumber, int mode, String src, Bundle bd) {

        if (bd != null && bd.containsKey("FORM_TYPE") && Utils.getInstance().isAClient("weber")) {

            // bd.getString is called twice; the first call guards against a key that exists but
            // holds null.
            if ((bd.getString("FORM_TYPE")) != null) {
                if (bd.getString("FORM_TYPE").equalsIgnoreCase("SDS"))
                    downloadInspectionForms(mzContext, "SB_INSPECTION", "SDS", bd);
                else
                    downloadInspectionForms(mzContext, "SB_INSPECTION", "Competitor", bd);

            }

        } else {

            // The action string comes from Utils.getIntentProperty, so configuration decides the
            // target activity rather than a class reference here.
            String chnl360IntentName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_VIEW_PARTNER360");
            Intent intent = new Intent(chnl360IntentName);
            //make it implicit intent
            intent.setPackage(mzContext.getPackageName());
            // The selected serial number is sent under the CUSTOMER_ID key, the only extra this
            // screen receives.
            intent.putExtra("CUSTOMER_ID", selSerNumber);

            mzContext.startActivity(intent);

        }
    }


    /**
     * Main dispatcher for search and menu navigation with a caller bundle. Besides the plain names
     * it accepts the SB_-prefixed aliases SB_SERVICE_ORDER, SB_SERVICE_QUOTE and SB_PARTS_ORDER,
     * plus live support and SB_VOC. It has no SERVICE_PLAN alias, no SB_STANDARD_JOBS case and no
     * form_builder case. It stores the activity and name in fields, as the loaders and listeners
     * need.
     */
    public void openItemFromSB(AppCompatActivity mzContext, String src, String selSerNumber, int mode, String selRecStatus /*Optional Param*/, Bundle sendBundle) {
        this.mzContext = mzContext;
        this.SB_NAME = src;
        // Clears the current domain in MZDataController before anything new is loaded; among the
        // entry points, only this overload does so.
        MZDataController.getInstance().setCurrentDomain(null);
        if (src != null && src.trim().length() > 0) {
            switch (src) {
                // Live support opens at once with the caller's bundle; it has no meta load or
                // access check.
                case "SB_LIVE_SUPPORT":
                    openLiveSupportActivity(mzContext, selSerNumber, mode, src, sendBundle);
                    break;
                case "SB_SERVICE_ORDER":
                // The alias and plain name reach openServiceOrder unchanged, so SB_NAME keeps
                // whichever form the caller used, and the listeners have cases for both.
                case "SERVICE_ORDER":
                    openServiceOrder(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_VOC":
                    // Only the SB_VOC case creates a bundle when none was given, because it must
                    // add SERVICE_URL /vocForm before calling openVOCForm.
                    if (sendBundle == null)
                        sendBundle = new Bundle();
                    // VOC details are requested from /vocForm, whatever SERVICE_URL the caller
                    // set.
                    sendBundle.putString("SERVICE_URL", "/vocForm");
                    openVOCForm(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_SERVICE_QUOTE":
                case "SERVICE_QUOTE":
                    openServiceQuote(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_PARTS_ORDER":
                // Parts order aliases reach openPurchaseOrder, which writes into sendBundle, so
                // callers pass a bundle here.
                case "PURCHASE_ORDER":
                    openPurchaseOrder(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_RETURNS":
                    openReturns(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "SB_WARRANTY":
                    openWarrantyClaim(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                // Registration may take the meta path, which reads the SB_NAME field set at the
                // top of this method.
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

                // Only the plain SERVICE_PLAN name is routed here; updateElasticInboxUrl and
                // updateElasticMetaUrl would also accept SB_SERVICE_PLAN.
                case "SERVICE_PLAN":
                    openServicePlan(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "ReportTime":
                    openReportTime(mzContext, selSerNumber, mode, src, sendBundle);
                    break;

                case "IndirectTime":
                    // Status-to-mode mapping as in the other overloads: 3 for Cancelled, Deleted
                    // or Rejected, 4 otherwise, and the caller's mode for a null status.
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
                // A bundle with FORM_TYPE coming in here can trigger the inspection form download
                // in openChannel360.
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


        // ACTIVITY_TO_OPEN_IF_IN_FOREGROUND is the same bridge that openPDIForm and
        // launchChannelConnectActivity use; the extras below name the inbox source and serial to
        // show.
        String activityBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND");
        Intent intent = new Intent(activityBridgeName);
        //make it implicit intent
        intent.setPackage(mzContext.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The inbox source is fixed to SB_INSPECTION; openPDIForm differs only by sending
        // SB_FORMS.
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

        // FEATURE_INSP_LAUNCH_SUMMARY routes to the meta-driven openInspection. Without it, the
        // form activity opens directly with the serial as product_id and screenName PDI_LIST, and
        // the caller's bundle is not passed on.
        if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "FEATURE_INSP_LAUNCH_SUMMARY"))
            openInspection(mzContext, selSerNumber, mode, src, sendBundle);
        else {
            // The form activity's action is read through the same configuration lookup used
            // elsewhere.
            String formActivityBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSP_FORM_ACTIVITY");
            Intent formIntent = new Intent(formActivityBridgeName);
            //make it implicit intent
            formIntent.setPackage(mzContext.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putString("product_id", selSerNumber);
            bundle.putString("screenName", "PDI_LIST");
            bundle.putBoolean("isCompleted_required", false);
            // FROM_NAV_UTILS true and SELECTED_SRC mark where the launch came from, as in the
            // other bundles built in this class.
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

        // The URLs must be built before loadMetaAndDetails, because its background step matches
        // elasticMetaURL, elasticBrandingURL and elasticInboxURL to pick assets.
        initElasticURLS(src, mzContext);
        if (sendBundle == null)
            sendBundle = new Bundle();
        sendBundle.putString("SELECTED_ENTITY_ID", entityID);

        // SB_FORMS requests /pdi and SB_INSPECTION /inspectionForm; any other src keeps the
        // caller's SERVICE_URL.
        if (src.equalsIgnoreCase("SB_FORMS")) {
            sendBundle.putString("SERVICE_URL", "/pdi");

        } else if (src.equalsIgnoreCase("SB_INSPECTION")) {
            sendBundle.putString("SERVICE_URL", "/inspectionForm");

        }
        // src is also the SB name for the loader, so SB_FORMS reaches the SB_FORMS cases of
        // getLocalMeta and the listener.
        loadMetaAndDetails(sendBundle, src);

    }

    /**
     * Opens the live support screen with the caller's bundle as extras; the serial number, mode
     * and src are not added.
     */
    private void openLiveSupportActivity(AppCompatActivity mzContext, String selSerNumber, int mode, String src, Bundle sendBundle) {

        String liveSupportBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_LIVE_SUPPORT");

        Intent liveSupportIntent = new Intent(liveSupportBridgeName);
        //make it implicit
        liveSupportIntent.setPackage(mzContext.getPackageName());
        liveSupportIntent.putExtras(sendBundle);

        mzContext.startActivity(liveSupportIntent);

    }

    /**
     * launch product info search activity with the given extras
     */
    public void openProductInfoSearchActivity(AppCompatActivity mzContext, Bundle extras) {

        // The product information search action is read from configuration like the other bridges.
        String prodInfoBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_PRODUCT_INFORMATION_SEARCH");

        Intent prodInfoIntent = new Intent(prodInfoBridgeName);
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target and closes the
        // activities above it instead of stacking a new copy; NEW_TASK is included in the flags.
        prodInfoIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //make it implicit intent
        prodInfoIntent.setPackage(mzContext.getPackageName());
        prodInfoIntent.putExtras(extras);

        mzContext.startActivity(prodInfoIntent);

    }

    /**
     * Opens the customer 360 search with the caller's extras and the same clear-top flags as the
     * product information search; extras must not be null.
     */
    public void openCustomer360SearchActivity(AppCompatActivity mzContext, Bundle extras) {

        String customerInfoIntent = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_CUSTOMER360");
        Intent customerIntent = new Intent(customerInfoIntent);
        customerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //make it implicit intent
        customerIntent.setPackage(mzContext.getPackageName());
        customerIntent.putExtras(extras);

        mzContext.startActivity(customerIntent);
    }

    /**
     * Opens the push notification screen with no extras, reusing an existing instance through the
     * clear-top flags.
     */
    public void launchPushNotificationActivity(AppCompatActivity mzContext) {
        String pushNotificationBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_PUSH_NOTIFICATION");

        Intent pushIntent = new Intent(pushNotificationBridgeName);

        //make it implicit intent
        pushIntent.setPackage(mzContext.getPackageName());
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mzContext.startActivity(pushIntent);
    }

    /**
     * Opens the service overview screen with no extras and the same flag set as the push
     * notification launcher.
     */
    public void launchServiceOverviewActivity(AppCompatActivity mzContext) {

        String serOverBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SERVICE_OVERVIEW");

        Intent ovverviewIntent = new Intent(serOverBridgeName);
        //make it implicit intent
        ovverviewIntent.setPackage(mzContext.getPackageName());
        ovverviewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mzContext.startActivity(ovverviewIntent);
    }

    /**
     * Opens the foreground bridge activity for a new PDI form; it matches openInspectionForm
     * except that SELECTED_INBOX_SRC is SB_FORMS.
     */
    private void openPDIForm(AppCompatActivity mzContext, String selSerNumber, int mode, String src, Bundle sendBundle) {

        String pdiActivityBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND");

        Intent intent = new Intent(pdiActivityBridgeName);
        //make it implicit intent
        intent.setPackage(mzContext.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // SB_FORMS as the inbox source tells the bridge which inbox this serial belongs to, while
        // the option NEW is the same as for inspections.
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

        // With the meta feature on, registration goes through the meta load. This public method
        // reads the SB_NAME and mzContext fields rather than src and its own context argument for
        // that path, so those fields must already hold the registration values, as set by the
        // openItem entry points.
        if(AccessControlManager.getInstance().isFeatureIncluded(mzContext, "REGISTARTION_WITH_META")){
            // The URLs are built from the SB_NAME field; a null field would fail on
            // equalsIgnoreCase inside initElasticURLS.
            initElasticURLS(SB_NAME,mzContext);
            if(sendBundle == null)
                sendBundle = new Bundle();
            // SELECTED_ENTITY_ID is the key loadMetaAndDetails needs before it requests details at
            // all.
            sendBundle.putString("SELECTED_ENTITY_ID", selSerNumber);
            loadMetaAndDetails(sendBundle,SB_NAME);
        }
        else {
            // Without the feature, the registration view opens at tabIndex 1 with the number and
            // status packed in a nested regViewBundle extra.
            Bundle bundle = new Bundle();
            bundle.putString("productNumber", selSerNumber);
            bundle.putString("recordStatus", selRecStatus);
            bundle.putInt("tabIndex", 1);
            bundle.putBoolean("FROM_NAV_UTILS", true);

            String regViewActivityBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_REGISTRATION_VIEW");
            Intent intent = new Intent(regViewActivityBridgeName);
            //make it implicit intent
            intent.setPackage(mzContext.getPackageName());
            // The bundle goes inside the intent as one regViewBundle extra, not as top-level
            // extras.
            intent.putExtra("regViewBundle", bundle);
            mzContext.startActivity(intent);
        }
    }

    /**
     * Chooses between three support screens. When the tenant code compared below matches, the
     * support edit screen opens at once. Otherwise SUPPORT_WITH_META sends the request through the
     * meta load, with parts support reading its details path from an asset; without that feature
     * the support view opens at tab 1. Like openRegistration, the meta path uses the SB_NAME and
     * mzContext fields.
     */
    public void openSupport(AppCompatActivity mzContext, String selSerNumber, int mode, String src, String selRecStatus, Bundle sendBundle) {

        // Both the config source and its tenant code are checked for null before the
        // case-insensitive comparison; if either is null, the feature check below decides.
        if(CXBranding.getInstance().getCxCloudConfigSource()!=null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode()!=null){
            if(CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("edax")){
                Bundle bundle = new Bundle();
                bundle.putString("supportNumber", selSerNumber);
                bundle.putString("master_EntityCode", selSerNumber);
                bundle.putString("recordStatus", selRecStatus);
                bundle.putString("SUPPORT_TYPE", src);
                bundle.putBoolean("FROM_NAV_UTILS", true);
                // The edit screen receives the same number as supportNumber and master_EntityCode,
                // plus SUPPORT_TYPE set to src.
                String supportActivityBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SUPPORT_EDIT");
                Intent editIntent = new Intent(supportActivityBridgeName);
                //make it implicit intent
                editIntent.setPackage(mzContext.getPackageName());
                editIntent.putExtra("supViewBundle", bundle);
                mzContext.startActivity(editIntent);
                // Returning here keeps the feature-based branches below from starting a second
                // screen.
                return;
            }
        }


        // This check runs only when the edax branch above has not started the support edit screen.
        if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "SUPPORT_WITH_META")) {
            // URLs are built from the SB_NAME field, so it must already hold SB_SUPPORT or
            // SB_PARTS_SUPPORT.
            initElasticURLS(SB_NAME, mzContext);
            if (sendBundle == null)
                sendBundle = new Bundle();
            sendBundle.putString("SELECTED_ENTITY_ID", selSerNumber);

            if (src != null && !src.trim().isEmpty()) {
                // Parts support needs its own details path: the default /partssupport/retrieve is
                // replaced by GET_PARTS_SUPPORTREQUEST from support_services.properties when that
                // key is defined.
                if (src.equalsIgnoreCase("SB_PARTS_SUPPORT")) {// to get custom details for parts support
                    String serviceUrl = "/partssupport/retrieve";
                    try {
                        // Any failure opening or reading the asset is printed, and the default
                        // path is kept.
                        InputStream files = mzContext.getAssets().open("support_services.properties");
                        Properties properties = new Properties();
                        if (files != null) {
                            properties.load(files);
                            files.close();
                        }
                        // The properties value replaces the default only when the key exists, so
                        // an asset without it keeps /partssupport/retrieve.
                        if (properties.containsKey("GET_PARTS_SUPPORTREQUEST"))
                            serviceUrl = properties.getProperty("GET_PARTS_SUPPORTREQUEST");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only parts support sets SERVICE_URL; for SB_SUPPORT it stays whatever the
                    // caller put in the bundle.
                    sendBundle.putString("SERVICE_URL", serviceUrl);
                }

            }
            loadMetaAndDetails(sendBundle, SB_NAME);
        } else {
            // Same keys as the edit-screen bundle, plus tabIndex 1, wrapped as the supViewBundle
            // extra.
            Bundle bundle = new Bundle();
            bundle.putString("supportNumber", selSerNumber);
            bundle.putString("master_EntityCode", selSerNumber);
            bundle.putString("recordStatus", selRecStatus);
            bundle.putString("SUPPORT_TYPE", src);
            bundle.putInt("tabIndex", 1);
            bundle.putBoolean("FROM_NAV_UTILS", true);

            // The view screen action differs from the edit screen's ACTIVITY_SUPPORT_EDIT used in
            // the tenant branch.
            String supportActivityBridgeName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SUPPORT_VIEW");

            Intent viewIntent = new Intent(supportActivityBridgeName);
            //make it implicit intent
            viewIntent.setPackage(mzContext.getPackageName());
            viewIntent.putExtra("supViewBundle", bundle);
            mzContext.startActivity(viewIntent);
        }
    }

    /**
     * Starts the create screen for a new record. The name is matched after toUpperCase, so
     * "sb_forms" matches SB_FORMS; unmatched names do nothing, and a null name throws. Each case
     * looks up its action through getIntentProperty, keeps it in this package and adds SB_NAME;
     * the gallery alone is addressed by class. Inspections and the gallery use
     * startActivityForResult with codes 3000 and 8742. Cases that copy tBundle need it non-null.
     */
    public void openNewActivity(final AppCompatActivity mzContext, String sbName, Bundle tBundle) {
        switch (sbName.toUpperCase()) {
            case "SB_REGISTRATION": {

                // The registration create screen gets SB_NAME and all tBundle extras.
                String registrationIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_REGISTRATION_NEW");

                Intent signUpIntent = new Intent(registrationIntentVal);
                signUpIntent.setPackage(mzContext.getPackageName());
                signUpIntent.putExtra("SB_NAME", sbName);

                // putExtras runs after SB_NAME is put, so a SB_NAME key inside tBundle replaces
                // the one set above.
                signUpIntent.putExtras(tBundle);

                mzContext.startActivity(signUpIntent);
                break;
            }
            case "SB_SUPPORT": {
                String supportIntentVal =  Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SUPPORT_NEW");

                Intent supportViewInt = new Intent(supportIntentVal);
                supportViewInt.setPackage(mzContext.getPackageName());
                supportViewInt.putExtras(tBundle);
                supportViewInt.putExtra("SB_NAME", sbName);
                mzContext.startActivity(supportViewInt);

                break;
            }
            // The quote case copies no tBundle extras, only SB_NAME.
            case "SB_SERVICE_QUOTE": {

                String serviceQtIntentVal =  Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SERVICE_QUOTE_NEW");

                Intent supViewInt = new Intent(serviceQtIntentVal);
                supViewInt.setPackage(mzContext.getPackageName());
                supViewInt.putExtra("SB_NAME", sbName);
                // Plain startActivity: no result comes back for a new quote.
                mzContext.startActivity(supViewInt);
                break;
            }
            case "SERVICE_PLAN": {
                String servicePlanIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SERVICE_PLAN_TEMPLATE");
                Intent serviceOrderViewInt = new Intent(servicePlanIntentVal);
                serviceOrderViewInt.setPackage(mzContext.getPackageName());
                serviceOrderViewInt.putExtra("SB_NAME", sbName);
                mzContext.startActivity(serviceOrderViewInt);
                break;
            }
            case "SB_SERVICE_ORDER": {
                // SB_SERVICE_ORDER looks up the ACTIVITY_SERVICE_QUOTE_NEW action, the same as the
                // quote case, but it also copies tBundle.
                String serviceOrderIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SERVICE_QUOTE_NEW");
                Intent serviceOrderViewInt = new Intent(serviceOrderIntentVal);
                serviceOrderViewInt.setPackage(mzContext.getPackageName());
                serviceOrderViewInt.putExtra("SB_NAME", sbName);
                serviceOrderViewInt.putExtras(tBundle);
                mzContext.startActivity(serviceOrderViewInt);
                break;
            }
            // SB_FORMS shares the inspection branch; with INSPECTION_WITH_META the meta is loaded
            // under SB_INSPECTION whichever name was passed.
            case "SB_FORMS":
            case "SB_INSPECTION": {

                // INSPECTION_WITH_META chooses a meta-driven new inspection, which needs meta
                // fetched first; otherwise the screen opens right away.
                if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "INSPECTION_WITH_META")) {
                    String inspectionWithMetaIntent = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSPECTION_META");

                    Intent supViewInt = new Intent(inspectionWithMetaIntent);

                    // The intent starts only in the completion callback, because it needs
                    // inspectionMetaSummaryObj and the branding JSON, which the background fetch
                    // fills in. loadMetaOnly also sets this instance's SB_NAME to SB_INSPECTION.
                    loadMetaOnly(mzContext, "SB_INSPECTION", tBundle, new AsyncTaskListener() {
                        @Override
                        public void OnTaskStarted() {

                        }

                        @Override
                        public void OnTaskInProgress(int progVal) {

                        }

                        @Override
                        public void OnTaskCompleted(MizeResponse mResponse) {
                            // The callback runs on the main thread from onPostExecute, after
                            // loadMetaOnly has added BRANDING_JSON and INBOX_JSON to tBundle when
                            // it is non-null.
                            supViewInt.setPackage(mzContext.getPackageName());
                            if (tBundle != null)
                                supViewInt.putExtras(tBundle);

                            // An empty InspectionForm is the new record. Its JSON is given to the
                            // meta template helper and stored as the current domain.
                            InspectionForm dom = new InspectionForm();

                            // Create - ES payload
                            InspectionMetaUtils iUtils = new InspectionMetaUtils();
                            // InspectionMetaUtils receives the empty form's JSON and the fetched
                            // meta summary; its getUpdSGArr result is stored below as the section
                            // group array.
                            iUtils.updateMetaTemplate(new Gson().toJson(dom), inspectionMetaSummaryObj);

                            // Copy - es payload string (json template to datacontroller)
                            MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(dom));

                            // Copy - sg array
                            MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(iUtils.getUpdSGArr()));

                            // SB_NAME now holds SB_INSPECTION, so branding is read from the
                            // inspection storage name even when sbName was SB_FORMS.
                            supViewInt.putExtra("BRANDING_JSON" , new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));

                            // copy - inspection summary template
                            supViewInt.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "inspection_summary_domain.json"));

                            // SB_NAME here is the caller's sbName, so the screen can tell SB_FORMS
                            // from SB_INSPECTION even though the meta came from SB_INSPECTION.
                            supViewInt.putExtra("SB_NAME", sbName);
                            supViewInt.putExtra("FROM_NAV_UTILS", true);
                            supViewInt.putExtra("IS_IT_NEW_INSPECTION", true);

                            // Request code 3000 is used for every new-inspection launch in this
                            // method, so the caller's onActivityResult sees one code for all of
                            // them.
                            mzContext.startActivityForResult(supViewInt, 3000);
                        }
                    });
                } else {
                    // Without meta, a client feature flag chooses between the inspection form
                    // activity and the inspection view.
                    String inspectionIntentVal;
                    if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "FEATURE_WEBER_CLIENT")) {
                        inspectionIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSP_FORM_ACTIVITY");
                    } else {
                        inspectionIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSP_VIEW");
                    }

                    Intent inspectionViewInt = new Intent(inspectionIntentVal);
                    inspectionViewInt.setPackage(mzContext.getPackageName());
                    inspectionViewInt.putExtra("SB_NAME", sbName);
                    inspectionViewInt.putExtra("FROM_NAV_UTILS", true);

                    // tBundle extras are copied before IS_IT_NEW_INSPECTION, so that flag is
                    // always true whatever the bundle held.
                    inspectionViewInt.putExtras(tBundle);
                    inspectionViewInt.putExtra("IS_IT_NEW_INSPECTION", true);
                    mzContext.startActivityForResult(inspectionViewInt, 3000);
                }
                break;
            }
            // Opens the inspection view for a new record without tBundle extras, also with request
            // code 3000.
            case "SB_FORMS1":{
                String inspectionIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSP_VIEW");

                Intent inspectionViewInt = new Intent(inspectionIntentVal);
                inspectionViewInt.setPackage(mzContext.getPackageName());
                inspectionViewInt.putExtra("SB_NAME", sbName);
                inspectionViewInt.putExtra("FROM_NAV_UTILS", true);

                inspectionViewInt.putExtra("IS_IT_NEW_INSPECTION", true);

                mzContext.startActivityForResult(inspectionViewInt, 3000);

                break;
            }
            case "SB_RETURNS":
                // Part returns and parts orders open their navigation screens with SB_NAME and all
                // tBundle extras.
                String partReturnsIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_PARTS_RETURNS_NAVIGATION");
                Intent partReturnUtilsIntent = new Intent(partReturnsIntentVal);
                partReturnUtilsIntent.setPackage(mzContext.getPackageName());
                partReturnUtilsIntent.putExtra("SB_NAME", sbName);
                partReturnUtilsIntent.putExtras(tBundle);
                mzContext.startActivity(partReturnUtilsIntent);
                break;
            case "SB_PARTS_ORDER": {
                String partOrderIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_PARTS_ORDER_NAVIGATION");
                Intent partUtilsIntent = new Intent(partOrderIntentVal);
                partUtilsIntent.setPackage(mzContext.getPackageName());
                partUtilsIntent.putExtra("SB_NAME", sbName);

                partUtilsIntent.putExtras(tBundle);
                mzContext.startActivity(partUtilsIntent);

                break;
            }
            // Parts support uses the same create screen as product support, with SB_NAME telling
            // them apart.
            case "SB_PARTS_SUPPORT": {

                String supportIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SUPPORT_NEW");

                Intent supportViewInt = new Intent(supportIntentVal);
                supportViewInt.setPackage(mzContext.getPackageName());
                // tBundle must be non-null, since its SELECTED_SERIAL_NUM is read before the
                // extras are copied; putExtras then copies the same key again.
                supportViewInt.putExtra("SELECTED_SERIAL_NUM", tBundle.getString("SELECTED_SERIAL_NUM"));
                supportViewInt.putExtra("SB_NAME", sbName);
                supportViewInt.putExtras(tBundle);
                mzContext.startActivity(supportViewInt);
                break;
            }
            case "SB_WARRANTY":
            // The customer 360 warranty name opens the same warranty create screen, with sbName
            // passed through unchanged.
            case "WARRANTY_CUSTMR_360": {
                String warrantyIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_WARRANTY_CLAIM_NEW");

                Intent w360Int = new Intent(warrantyIntentVal);
                w360Int.setPackage(mzContext.getPackageName());
                w360Int.putExtras(tBundle);
                w360Int.putExtra("SB_NAME", sbName);

                mzContext.startActivity(w360Int);
                break;
            }
            case "SB_GALLERY": {
                // The gallery is the only target addressed by class, and its result comes back
                // under request code 8742.
                Intent galInt = new Intent(mzContext, GalleryImagesActivty.class);
                galInt.putExtras(tBundle);
                mzContext.startActivityForResult(galInt, 8742);
                break;
            }
        }
    }

    /**
     * Checks the SB_SERVICE_PLAN access right. If it is granted, the elastic URLs are built and
     * meta and details are loaded for the plan; otherwise an "Access Denied" toast is shown and
     * nothing opens.
     */
    private void openServicePlan(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        // The access check is on the fixed SB_SERVICE_PLAN key, not on sbName.
        boolean isServicePlanEnabled = AccessControlManager.getInstance().isAccessAllowed(mzContext,
                "SB_SERVICE_PLAN", null, null);

        // The URLs must exist before the loader runs, since its background step matches them to
        // choose assets.
        if (isServicePlanEnabled) {
            initElasticURLS(sbName, mzContext);

            if (tBundle == null)
                tBundle = new Bundle();

            tBundle.putString("SELECTED_ENTITY_ID", entityStr);

            loadMetaAndDetails(tBundle, sbName);
        } else {
            // Denied access ends with a short toast; the text is not localized.
            Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same access-gated pattern, using the SB_SERVICE_ORDER right for both the alias and the plain
     * name.
     */
    private void openServiceOrder(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        boolean isServiceOrderEnabled = AccessControlManager.getInstance().isAccessAllowed(mzContext,
                "SB_SERVICE_ORDER", null, null);

        if (isServiceOrderEnabled) {

            initElasticURLS(sbName, mzContext);

            if (tBundle == null)
                tBundle = new Bundle();

            // SELECTED_ENTITY_ID is what makes loadMetaAndDetails request the record; without it
            // only the meta would be stored.
            tBundle.putString("SELECTED_ENTITY_ID", entityStr);

            // The loader receives sbName as given, so SB_SERVICE_ORDER and SERVICE_ORDER each use
            // their own storage name and matching cases.
            loadMetaAndDetails(tBundle, sbName);

        } else {
            Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * VOC forms are gated by the SB_INSPECTION access right, not by a VOC-specific one.
     */
    private void openVOCForm(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        // The SB_SERVICE_ORDER branch below also gates standard jobs; here the key is
        // SB_INSPECTION.
        boolean isInspectionFormEnabled = AccessControlManager.getInstance().isAccessAllowed(mzContext,
                "SB_INSPECTION", null, null);

        if (isInspectionFormEnabled) {

            initElasticURLS(sbName, mzContext);

            if (tBundle == null)
                tBundle = new Bundle();

            tBundle.putString("SELECTED_ENTITY_ID", entityStr);

            loadMetaAndDetails(tBundle, sbName);
        } else {
            Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Standard jobs use the service order access right, and their SERVICE_URL comes from the
     * search-box entry.
     */
    private void openStandardJobs(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        // The SB_SERVICE_ORDER right decides access here, as it does for service orders
        // themselves.
        boolean isServiceOrderEnabled = AccessControlManager.getInstance().isAccessAllowed(mzContext,
                "SB_SERVICE_ORDER", null, null);

        if (isServiceOrderEnabled) {
            initElasticURLS(sbName, mzContext);

            if (tBundle == null)
                tBundle = new Bundle();

            tBundle.putString("SELECTED_ENTITY_ID", entityStr);

            loadMetaAndDetails(tBundle, sbName);
        } else {
            Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Report time has no access check. Its details path is fixed to /resourceActivity, replacing
     * any SERVICE_URL in the bundle.
     */
    private void openReportTime(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        initElasticURLS(sbName, mzContext);

        if (tBundle == null)
            tBundle = new Bundle();

        tBundle.putString("SELECTED_ENTITY_ID", entityStr);
        // ReportTime's bundled meta is chosen by group in getLocalMeta: technicians get their own
        // file, all others the dealer file.
        tBundle.putString("SERVICE_URL", "/resourceActivity");

        loadMetaAndDetails(tBundle, sbName);
    }

    /**
     * Gated by the SB_PARTS_ORDER right for both the alias and the plain name. tBundle is written
     * without a null check, so callers must supply one.
     */
    private void openPurchaseOrder(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        boolean isPurchaseOrderEnabled = AccessControlManager.getInstance().isAccessAllowed(mzContext,
                "SB_PARTS_ORDER", null, null);

        if (isPurchaseOrderEnabled) {
            initElasticURLS(sbName, mzContext);

            // SB_NAME is also put in the bundle, which the loader later copies into the details
            // request.
            tBundle.putString("SB_NAME", sbName);
            tBundle.putString("SELECTED_ENTITY_ID", entityStr);

            loadMetaAndDetails(tBundle, sbName);
        } else {
            Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public entry for indirect time. It sets mzContext and mode itself, and loadMetaAndDetails
     * sets SB_NAME. The details path is always /technicianTimeOff/retrieve. With a null entityStr
     * no details request is made, and the IndirectTime branch of the loader opens a new time-off
     * record instead.
     */
    public void openIndirectTime(AppCompatActivity mzContext, String entityStr, int mode, String sbName, Bundle tBundle){
        // Set here because this method can be called directly, and the loader and listeners read
        // mzContext.
        this.mzContext = mzContext;

        // No access check: any caller reaches the indirect time meta load.
        initElasticURLS(sbName, mzContext);

        if (tBundle == null)
            tBundle = new Bundle();

        tBundle.putString("SELECTED_ENTITY_ID", entityStr);
        // Overrides any SERVICE_URL the caller put in the bundle.
        tBundle.putString("SERVICE_URL", "/technicianTimeOff/retrieve");

        // Stored for the IndirectTime listener branch, which sends it as MODE when the record
        // opens.
        this.mode = mode;

        // A null entityStr stored above still counts as missing in the loader, because getString
        // returns null.
        loadMetaAndDetails(tBundle, sbName);
    }

    /**
     * Gated by the SB_RETURNS right; like the purchase order path, it writes SB_NAME and the id
     * into a bundle the caller must supply.
     */
    private void openReturns(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        boolean isPartReturnEnabled = AccessControlManager.getInstance().isAccessAllowed(mzContext,
                "SB_RETURNS", null, null);

        if (isPartReturnEnabled) {

            initElasticURLS(sbName, mzContext);

            // Both keys land in the caller's bundle, which the loader and listener then share.
            tBundle.putString("SB_NAME", sbName);
            tBundle.putString("SELECTED_ENTITY_ID", entityStr);

            loadMetaAndDetails(tBundle, sbName);
        } else {
            Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Warranty claims are gated by SB_WARRANTY. The bundle is written directly, so callers pass
     * one, and cart data in it can later be merged into a service request.
     */
    private void openWarrantyClaim(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        boolean isWarrantyEnabled = AccessControlManager.getInstance().isAccessAllowed(mzContext,
                "SB_WARRANTY", null, null);

        if (isWarrantyEnabled) {
            initElasticURLS(sbName, mzContext);

            // Only the id is added; any CART_SR_NO and FROM_CART keys from the caller stay in
            // place for the listener.
            tBundle.putString("SELECTED_ENTITY_ID", entityStr);

            loadMetaAndDetails(tBundle, sbName);
        } else {
            Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Quotes use the SB_SERVICE_QUOTE right for both the alias and the plain name; the bundle is
     * written without a null check.
     */
    private void openServiceQuote(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        boolean isServiceQuoteEnabled = AccessControlManager.getInstance().isAccessAllowed(mzContext,
                "SB_SERVICE_QUOTE", null, null);

        if (isServiceQuoteEnabled) {
            initElasticURLS(sbName, mzContext);

            tBundle.putString("SELECTED_ENTITY_ID", entityStr);

            loadMetaAndDetails(tBundle, sbName);
        } else {
            Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the bundle as coming from here and opens the customer 360 view. tBundle is changed in
     * place and must not be null.
     */
    public void openCustomer360View(AppCompatActivity mzContext, Bundle tBundle) {
        // The flag is written into the caller's own bundle, so it stays set for any later use of
        // that bundle.
        tBundle.putBoolean("FROM_NAV_UTILS", true);

        String customer360IntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_CUSTOMER_360_VIEW");
        Intent customer360ViewInt = new Intent(customer360IntentVal);
        customer360ViewInt.setPackage(mzContext.getPackageName());
        customer360ViewInt.putExtras(tBundle);

        mzContext.startActivity(customer360ViewInt);
    }

	/**
	 * Fetches the meta, branding and inbox definitions over HTTP from the three elastic URLs and
	 * stores them offline under the SB's storage name. It then calls the given listener on the
	 * main thread. Unlike loadMetaAndDetails, it requests no record details. It also parses
	 * meta-json into inspectionMetaSummaryObj for the new-inspection path. The listener always
	 * receives null, so callers must read what they need from the fields and the offline store.
	 */
	public void loadMetaOnly(AppCompatActivity context, String sbName,
							 Bundle inputBundle, AsyncTaskListener listener) {

		// The URLs are built from sbName before the task starts; doInBackground reads them from
		// the fields.
		initElasticURLS(sbName,context);
		this.mzContext = context;
		// Set before the task runs, so every storage key below and in the callback uses this name.
		this.SB_NAME=sbName;
		// Stored in a field and called back through SBNavUtils.this in onPostExecute.
		this.listener = listener;

		// A plain execute() runs the task on AsyncTask's default serial executor, unlike the
		// details requests, which use thread pools.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Uses the localized loading text, or the English default when none is set.
				String dialogMsg = LocalizationCommonMessages.getInstance()
						.getLocalised_loadingplswait_text();

				prDialog = new ProgressDialog(mzContext);
				if (dialogMsg == null)
					prDialog.setMessage("Loading Please wait...");
				else
					prDialog.setMessage(dialogMsg);
				prDialog.setIndeterminate(false);
				prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				prDialog.setCancelable(false);

				// The dialog is not shown on a finishing activity, and any exception from show()
				// is logged rather than thrown.
				if (null != prDialog && !mzContext.isFinishing()) {
					try {
						prDialog.show();

					} catch (Exception e) {
						Log.e("ERROR", e.getMessage());
					}
				}

			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Dismissed only while it is showing and the activity is alive.
				if (prDialog != null && prDialog.isShowing()
						&& !mzContext.isFinishing()) {
					prDialog.dismiss();
				}

				// When inputBundle is not null, this is the same object, so the BRANDING_JSON,
				// INBOX_JSON and id put below land in the caller's bundle. The openNewActivity
				// callback then copies them into its launch intent.
				Bundle jsonBundle = inputBundle;

				if (inputBundle == null) {
					jsonBundle = new Bundle();
				}

				// Reads back the _COMP_STYLE entry written by doInBackground; if that fetch
				// failed, whatever was stored before is used.
				String meta_json_string = new OfflineDataHelper()
						.getEntityFromDB(mzContext, Utils.getInstance()
								.getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE");

				jsonBundle.putString("BRANDING_JSON", meta_json_string);

				// The inbox JSON is read from the store, not from the reply, so an older value is
				// used when the inbox request fails.
				String inbox_json_string = new OfflineDataHelper()
						.getEntityFromDB(mzContext, Utils.getInstance()
								.getMetaStorageName(mzContext, SB_NAME) + "_INBOX_JSON");

				jsonBundle.putString("INBOX_JSON", inbox_json_string);

				// The listener is called with null in both branches; the id is copied only when
				// the input bundle holds a non-null one.
				if (inputBundle != null
						&& inputBundle.containsKey("SELECTED_ENTITY_ID")
						&& inputBundle.getString("SELECTED_ENTITY_ID") != null) {
					jsonBundle.putString("SELECTED_ENTITY_ID",
							inputBundle.getString("SELECTED_ENTITY_ID"));
					// SBNavUtils.this.listener is the field, so a later loadMetaOnly call on this
					// instance before this runs would receive this callback instead.
					SBNavUtils.this.listener.OnTaskCompleted(null);
				} else {
					SBNavUtils.this.listener.OnTaskCompleted(null);
				}
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				// One connection variable serves all three requests; each is disconnected before
				// the next, and the finally block disconnects whichever is open last.
				HttpURLConnection urlConnection1 = null;
				try {

					// First request: the meta search for this SB, tenant, installation code and
					// user group.
					URL url = new URL(elasticMetaURL);
					urlConnection1 = (HttpURLConnection) url.openConnection();
					// The Basic authorization value comes from the json_user_auth.properties
					// asset, encoded by Utils.
					urlConnection1.setRequestProperty("Authorization", "Basic " +
							Utils.getBasicAuthenticationEncoding(mzContext,
									"json_user_auth.properties",
									"USERNAME", "PASSWORD"));

					// A non-200 reply skips parsing; the branding and inbox requests still run.
					if ((urlConnection1.getResponseCode() == HttpURLConnection.HTTP_OK)) {

						// readStream joins the reply lines into one string for JSON parsing.
						String earthquakeData = readStream(urlConnection1.getInputStream());
						Log.v("From JSON-SERVER", earthquakeData);

						try {
							// Expected reply shape: hits.total above 0 and the first hit's _source
							// holding named definition objects. If total is 2, only hits[0] is
							// used. If total is not a number, optInt returns -1 and nothing is
							// stored.
							JSONObject jsonObjectPer = new JSONObject(earthquakeData);
							JSONObject hits_org_per = jsonObjectPer.getJSONObject("hits");

							// -1 is the fallback when total is absent, so a reply without it saves
							// nothing.
							if (hits_org_per.optInt("total", -1) > 0) {
								JSONArray hits_org = hits_org_per
										.getJSONArray("hits");
								JSONObject source_org = hits_org
										.getJSONObject(0).getJSONObject(
												"_source");

								// Each definition present in _source is stored as its own entry,
								// keyed by storage name plus a suffix: _META_JSON, _CATALOG_DEFN,
								// _LOOKUP_DEFN, _MULTI_LOOKUP_DEFN or _GEN_SEARCH_DEFN. A missing
								// definition keeps its older stored value.
								if (source_org.has("meta-json")) {
									new OfflineDataHelper()
											.saveOrUpdateEntityToDB(
													mzContext,
													Utils.getInstance()
															.getMetaStorageName(
																	mzContext,
																	SB_NAME)
															+ "_META_JSON",
													source_org.getJSONObject(
															"meta-json")
															.toString());
								}
								// Parsed only when "meta-json" is present, so the remaining
								// definitions in this document are still saved without it.
								if (source_org.has("meta-json"))
									inspectionMetaSummaryObj = new Gson().fromJson(source_org.getJSONObject(
											"meta-json").toString(),MZMetaSummary.class);

								// The catalog, lookup, multi-lookup and generic search definitions
								// follow the same rule: saved when present, left as they were when
								// absent.
								if (source_org.has("catalog-defn")) {
									new OfflineDataHelper()
											.saveOrUpdateEntityToDB(
													mzContext,
													Utils.getInstance()
															.getMetaStorageName(
																	mzContext,
																	SB_NAME)
															+ "_CATALOG_DEFN",
													source_org.getJSONObject(
															"catalog-defn")
															.toString());
								}

								if (source_org.has("lookup-defn")) {
									new OfflineDataHelper()
											.saveOrUpdateEntityToDB(
													mzContext,
													Utils.getInstance()
															.getMetaStorageName(
																	mzContext,
																	SB_NAME)
															+ "_LOOKUP_DEFN",
													source_org.getJSONObject(
															"lookup-defn")
															.toString());
								}

								if (source_org.has("multilookup-defn")) {
									new OfflineDataHelper()
											.saveOrUpdateEntityToDB(
													mzContext,
													Utils.getInstance()
															.getMetaStorageName(
																	mzContext,
																	SB_NAME)
															+ "_MULTI_LOOKUP_DEFN",
													source_org.getJSONObject(
															"multilookup-defn")
															.toString());
								}

								if (source_org.has("genericSearch-defn")) {
									new OfflineDataHelper()
											.saveOrUpdateEntityToDB(
													mzContext,
													Utils.getInstance()
															.getMetaStorageName(
																	mzContext,
																	SB_NAME)
															+ "_GEN_SEARCH_DEFN",
													source_org.getJSONObject(
															"genericSearch-defn")
															.toString());
								}
							}
						} catch (Exception e) {
							// A malformed meta reply is only printed, so the branding and inbox
							// requests still run.
							e.printStackTrace();
						}

					}

					// Second request: branding, which depends only on tenant and installation
					// code.
					urlConnection1.disconnect();
					url = new URL(elasticBrandingURL);
					urlConnection1 = (HttpURLConnection) url.openConnection();
					urlConnection1.setRequestProperty("Authorization", "Basic " +
							Utils.getBasicAuthenticationEncoding(mzContext,
									"json_user_auth.properties",
									"USERNAME", "PASSWORD"));
					// Only a 200 reply is read; otherwise the stored branding stays as it was.
					if ((urlConnection1.getResponseCode() == HttpURLConnection.HTTP_OK)) {

						String earthquakeData = readStream(urlConnection1.getInputStream());
						Log.v("From JSON-SERVER", earthquakeData);

						// This parse has no try of its own, so a malformed branding reply skips
						// the inbox request and goes straight to the outer catch.
						JSONObject jsonObjectPer = new JSONObject(earthquakeData);
						JSONObject hits_org_per = jsonObjectPer.getJSONObject("hits");

						if (hits_org_per.optInt("total", -1) > 0) {
							JSONArray hits_org = hits_org_per.getJSONArray("hits");
							JSONObject source_org = hits_org.getJSONObject(0)
									.getJSONObject("_source");

							// The whole branding _source is saved twice, as _COMP_STYLE and
							// _BRANDING_JSON. The screens receive the _COMP_STYLE copy as their
							// BRANDING_JSON extra.
							new OfflineDataHelper().saveOrUpdateEntityToDB(
									mzContext, Utils.getInstance()
											.getMetaStorageName(mzContext, SB_NAME)
											+ "_COMP_STYLE",
									source_org.toString());

							// The _BRANDING_JSON copy holds the same text under the second key.
							new OfflineDataHelper().saveOrUpdateEntityToDB(
									mzContext, Utils.getInstance()
											.getMetaStorageName(mzContext, SB_NAME)
											+ "_BRANDING_JSON",
									source_org.toString());
						}
					}

					urlConnection1.disconnect();
					// Third request: the inbox definition for this SB.
					url = new URL(elasticInboxURL);
					urlConnection1 = (HttpURLConnection) url.openConnection();
					urlConnection1.setRequestProperty("Authorization", "Basic " +
							Utils.getBasicAuthenticationEncoding(mzContext,
									"json_user_auth.properties",
									"USERNAME", "PASSWORD"));
					if ((urlConnection1.getResponseCode() == HttpURLConnection.HTTP_OK)) {

						String earthquakeData = readStream(urlConnection1.getInputStream());
						Log.v("From JSON-SERVER", earthquakeData);

						JSONObject jsonObjectPer = new JSONObject(earthquakeData);
						JSONObject hits_org_per = jsonObjectPer
								.getJSONObject("hits");

						if (hits_org_per.optInt("total", -1) > 0) {

							JSONArray hits_org = hits_org_per
									.getJSONArray("hits");
							JSONObject source_org = hits_org
									.getJSONObject(0).getJSONObject(
											"_source");

							// The entire inbox _source is stored, and onPostExecute then reads it
							// back as INBOX_JSON.
							new OfflineDataHelper().saveOrUpdateEntityToDB(
									mzContext, Utils.getInstance()
											.getMetaStorageName(mzContext, SB_NAME)
											+ "_INBOX_JSON",
									source_org.toString());

						}
					}
				} catch (MalformedURLException e) {
					// Errors are printed and the task still returns normally, so onPostExecute
					// runs and the listener is called with whatever is stored.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Disconnects the last connection opened, whether the requests succeeded or
					// failed.
					if (urlConnection1 != null)
						urlConnection1.disconnect();
				}

				// Void task: its results live in the offline store and in
				// inspectionMetaSummaryObj.
				return null;
			}

		}.execute();

	}

	/**
	 * Reads meta, branding and inbox JSON for sbName from bundled assets through getLocalMeta and
	 * stores them offline. Then, on the main thread, it requests the record details or, for
	 * IndirectTime with no id, opens a new record. initElasticURLS must have run first, because
	 * getLocalMeta picks assets by matching text in those URL fields; the mzContext field must
	 * also be set. Replies go to MyProductEntityDetailsTaskListener when the bundle has
	 * isFromMyProducts true, and to EntityDetailsTaskListener otherwise.
	 */
	private void loadMetaAndDetails(final Bundle inputBundle, final String sbName) {

		// Set before the task so that the listeners, which switch on the field, see this name.
		SB_NAME = sbName;

		// Executed serially on AsyncTask's default executor; the details request it starts later
		// runs on a thread pool.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// A new dialog replaces the field on each call; the listeners created below get
				// this instance.
				prDialog = setUIForProgressDialog(prDialog);

				// The dialog is not shown on a finishing activity, and show() failures are logged
				// only.
				if (null != prDialog && !mzContext.isFinishing()) {
					try {
						prDialog.show();

					} catch (Exception e) {
						Log.e("ERROR", e.getMessage());
					}
				}

			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// As in loadMetaOnly, a non-null inputBundle is the same object as jsonBundle, so
				// the keys below are added to the caller's bundle as well as sent with the details
				// request.
				Bundle jsonBundle = inputBundle;

				if (jsonBundle == null) {
					jsonBundle = new Bundle();
				}

				// Branding comes from the _COMP_STYLE entry written in doInBackground from the
				// bundled meta_branding.json.
				String meta_json_string = new OfflineDataHelper()
						.getEntityFromDB(mzContext, Utils.getInstance()
								.getMetaStorageName(mzContext, sbName) + "_COMP_STYLE");
				jsonBundle.putString("BRANDING_JSON", meta_json_string);

				// Standard jobs get no INBOX_JSON; getLocalMeta maps no inbox asset for them, so
				// it would be an empty string.
				if (!sbName.equalsIgnoreCase("SB_STANDARD_JOBS")){
					String inbox_json_string = new OfflineDataHelper()
						.getEntityFromDB(mzContext, Utils.getInstance()
								.getMetaStorageName(mzContext, sbName) + "_INBOX_JSON");
					jsonBundle.putString("INBOX_JSON", inbox_json_string);
				}

				// The details request is made only for a non-null SELECTED_ENTITY_ID; an empty
				// string still counts as an id.
				if (inputBundle != null
						&& inputBundle.containsKey("SELECTED_ENTITY_ID")
						&& inputBundle.getString("SELECTED_ENTITY_ID") != null) {
					String parentID = inputBundle.getString("SELECTED_ENTITY_ID");
					// SERVICE_URL may be null here; it is passed to GetDetailsAsyncPost unchanged.
					String serverURL = inputBundle.getString("SERVICE_URL");
					jsonBundle.putString("SELECTED_ENTITY_ID", parentID);
					jsonBundle.putString("SERVICE_URL", serverURL);

					// isFromMyProducts false or absent selects the general listener below.
					if (inputBundle != null && inputBundle.getBoolean("isFromMyProducts")) {

						// The my-products listener opens the my-products variants of the screens
						// and merges FROM_CART items into purchase orders.
						MyProductEntityDetailsTaskListener mylistener = new MyProductEntityDetailsTaskListener(
								inputBundle, prDialog);
						new GetDetailsAsyncPost(mzContext, parentID,
								jsonBundle, mylistener).executeOnExecutor(
								MizeAsyncTask.THREAD_POOL , new Void[]{});

					} else {
						// The listener keeps the original inputBundle. Being the same object, it
						// now also holds the JSON keys, and it is read for cart data such as
						// CART_SR_NO.
						EntityDetailsTaskListener listener = new EntityDetailsTaskListener(
								inputBundle, prDialog);
						new GetDetailsAsyncPost(mzContext, parentID,
								jsonBundle, listener).executeOnExecutor(
								MizeAsyncTask.THREAD_POOL , new Void[]{});
					}
				} else if (sbName.equalsIgnoreCase("IndirectTime")) {

					// For a technician, the signed-in user's resource definition is fetched first
					// and set on the new time-off record; other groups start with an empty record.
					if (CommonUtilities.getInstance().getGroupName(mzContext) != null
							&& CommonUtilities.getInstance().getGroupName(mzContext).equalsIgnoreCase("technician")) {
						AsyncTaskListener listener = new AsyncTaskListener() {
							@Override
							public void OnTaskStarted() {

							}

							@Override
							public void OnTaskCompleted(MizeResponse response) {

								// The raw response is logged before it is checked.
								Log.e("1005-RESP", String.valueOf(response));
								try {
									ResourceTimeOff resourceTimeOff = new ResourceTimeOff();
									// The resource is set only on a SUCCESS reply with at least
									// one item. moveToNewIndirectTime runs either way, so a failed
									// lookup still opens the record, without a resource.
									if (response != null && response.getMeta() != null) {
										Gson gson = new Gson();
										if (response != null && response.getMeta() != null &&
												response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
											if (response.getItems() != null &&
													response.getItems().size() > 0) {
												// The first generic item becomes a
												// ResourceDefinition by a JSON round trip through
												// Gson.
												resourceTimeOff.setResource(gson.fromJson(gson.toJson(response.getItems().get(0)), ResourceDefinition.class));
											}

										}
									}
									// Opens the new-record screen using the SB_NAME and mzContext
									// fields.
									moveToNewIndirectTime(resourceTimeOff);
								} catch (Exception e) {
									// Only a thrown exception stops the screen from opening; the
									// dialog is then dismissed.
									e.printStackTrace();
									if (null != prDialog && prDialog.isShowing())
										prDialog.dismiss();
								}

							}

							@Override
							public void OnTaskInProgress(int progress) {

							}
						};
						// GenericAsyncTask reads the endpoint and HTTP method from the URL and
						// REQUEST_TYPE keys of this bundle.
						Bundle getAllContactCommands = new Bundle();
						getAllContactCommands.putString("URL","/resourceDefinitionbyUser");
						getAllContactCommands.putString("REQUEST_TYPE","GET");
						// A GET to /resourceDefinitionbyUser, run on
						// AsyncTask.THREAD_POOL_EXECUTOR.
						new GenericAsyncTask(mzContext, getAllContactCommands, listener).
								executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
					} else {
						// Non-technicians open at once with an empty record, which
						// moveToNewIndirectTime marks as Draft.
						ResourceTimeOff resourceTimeOff = new ResourceTimeOff();
						moveToNewIndirectTime(resourceTimeOff);
					}
				}
				// The dialog is dismissed here, just after the details request is queued, so the
				// listeners' isShowing checks find it already closed.
				if (null != prDialog && prDialog.isShowing()
						&& !mzContext.isFinishing()) {
					prDialog.dismiss();
				}

			}

			@Override
			protected Void doInBackground(Void... arg0) {

				// getLocalMeta returns bundled JSON chosen from the URL text, not a network reply.
				// An unlisted SB gives an empty string, which fails JSON parsing in the inner
				// catch, so no meta is stored.
				String result = getLocalMeta(mzContext, elasticMetaURL, sbName);
				try {
					// The selected meta JSON is logged under the same tag that loadMetaOnly uses
					// for its network replies.
					Log.v("From JSON-SERVER", result);
					try {
						JSONObject jsonObjectPer = new JSONObject(result);
						JSONObject hits_org_per = jsonObjectPer
								.getJSONObject("hits");

						// Same hit handling as loadMetaOnly: only the first hit's _source is read,
						// and only when hits.total is above 0.
						if (hits_org_per.optInt("total", -1) > 0) {
							JSONArray hits_org = hits_org_per
									.getJSONArray("hits");
							JSONObject source_org = hits_org
									.getJSONObject(0).getJSONObject(
											"_source");

							// Each definition found is saved under the storage name of sbName;
							// absent ones keep their earlier stored value.
							if (source_org.has("meta-json")) {
								new OfflineDataHelper()
										.saveOrUpdateEntityToDB(
												mzContext,
												Utils.getInstance()
														.getMetaStorageName(
																mzContext,
																sbName)
														+ "_META_JSON",
												source_org.getJSONObject(
														"meta-json")
														.toString());
							}

							if (source_org.has("catalog-defn")) {
								new OfflineDataHelper()
										.saveOrUpdateEntityToDB(
												mzContext,
												Utils.getInstance()
														.getMetaStorageName(
																mzContext,
																sbName)
														+ "_CATALOG_DEFN",
												source_org.getJSONObject(
														"catalog-defn")
														.toString());
							}

							if (source_org.has("lookup-defn")) {
								new OfflineDataHelper()
										.saveOrUpdateEntityToDB(
												mzContext,
												Utils.getInstance()
														.getMetaStorageName(
																mzContext,
																sbName)
														+ "_LOOKUP_DEFN",
												source_org.getJSONObject(
														"lookup-defn")
														.toString());
							}

							if (source_org.has("multilookup-defn")) {
								new OfflineDataHelper()
										.saveOrUpdateEntityToDB(
												mzContext,
												Utils.getInstance()
														.getMetaStorageName(
																mzContext,
																sbName)
														+ "_MULTI_LOOKUP_DEFN",
												source_org.getJSONObject(
														"multilookup-defn")
														.toString());
							}

							if (source_org.has("genericSearch-defn")) {
								new OfflineDataHelper()
										.saveOrUpdateEntityToDB(
												mzContext,
												Utils.getInstance()
														.getMetaStorageName(
																mzContext,
																sbName)
														+ "_GEN_SEARCH_DEFN",
												source_org.getJSONObject(
														"genericSearch-defn")
														.toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The branding parse is outside the inner try, so a failure here skips the
					// inbox step.
					result = getLocalMeta(mzContext, elasticBrandingURL, sbName);
					Log.v("From JSON-SERVER", result);
					// Every branding request reads the same bundled meta_branding.json, so this
					// parse sees the same text for every SB.
					JSONObject jsonObjectPer = new JSONObject(result);
					JSONObject hits_org_per = jsonObjectPer.getJSONObject("hits");

					if (hits_org_per.optInt("total", -1) > 0) {
						JSONArray hits_org = hits_org_per.getJSONArray("hits");
						JSONObject source_org = hits_org.getJSONObject(0)
								.getJSONObject("_source");

						// Saved under both _COMP_STYLE and _BRANDING_JSON, matching the network
						// path.
						new OfflineDataHelper().saveOrUpdateEntityToDB(
								mzContext, Utils.getInstance()
										.getMetaStorageName(mzContext, sbName)
										+ "_COMP_STYLE",
								source_org.toString());

						new OfflineDataHelper().saveOrUpdateEntityToDB(
								mzContext, Utils.getInstance()
										.getMetaStorageName(mzContext, sbName)
										+ "_BRANDING_JSON",
								source_org.toString());
					}

					// The inbox asset comes from getLocalMeta's two-step position lookup on
					// sbName.
					result = getLocalMeta(mzContext, elasticInboxURL, sbName);
					Log.v("From JSON-SERVER", result);
					// An empty inbox string, given to SBs without an inbox asset, is skipped
					// instead of parsed.
					if (result != null && !result.isEmpty()) {
						jsonObjectPer = new JSONObject(result);
						hits_org_per = jsonObjectPer.getJSONObject("hits");

						if (hits_org_per.optInt("total", -1) > 0) {

							JSONArray hits_org = hits_org_per
									.getJSONArray("hits");
							JSONObject source_org = hits_org
									.getJSONObject(0).getJSONObject(
											"_source");

							new OfflineDataHelper().saveOrUpdateEntityToDB(
									mzContext, Utils.getInstance()
											.getMetaStorageName(mzContext, sbName)
											+ "_INBOX_JSON",
									source_org.toString());

						}
					}
				} catch (Exception e) {
					// Any failure after the meta step is printed, and onPostExecute still runs
					// with whatever is stored.
					e.printStackTrace();
				}

				return null;
			}

		}.execute();
	}

    //Private Method for getting string from InputStream file.
    private String readStream(InputStream is) {
        StringBuffer sb = null;
        BufferedReader br = null;
        try {
            // Lines are appended without separators; JSON parses the same either way.
            sb = new StringBuffer();
            String line;
            try {
                br = new BufferedReader(new InputStreamReader(is));
                // Reads until end of stream; an IOException keeps the text read so far.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable th) {
            // rethrow$ throws the caught Throwable unchecked, so it propagates as it is, without
            // wrapping or a throws clause.
            throw rethrow$(th);
        }
        // Returns the joined text, which is empty when the stream had no lines.
        return sb.toString();
    }

    /**
     * Builds a non-cancelable spinner dialog on mzContext with the localized loading text; the
     * dialog passed in is replaced by a new one, which is returned.
     */
    private ProgressDialog setUIForProgressDialog(ProgressDialog progress) {
        String localised_loadingplswait_text = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
        progress = new ProgressDialog(mzContext);
        if (localised_loadingplswait_text == null) {
            progress.setMessage("Loading Please wait...");
        } else {
            progress.setMessage(localised_loadingplswait_text);
        }
        progress.setIndeterminate(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        return progress;
    }


    //:Role Names for Customer, user, technician and company
    private String getUserGroupName(String sbName, Context context) {
        // Defaults are group customer and the claim role names, used for any SB without a case
        // below.
        String userGroup = "customer";
        String userRole = "Claim_User_Save";
        String companyRole = "Claim_Save";
        String customerRole = "Claim_Customer_Save";
        String technicianRole = "ServiceCalendarUser_Retrieve";

        // fetch roles based on the SB name
        switch (sbName) {
            case "SERVICE_ORDER":
                userRole = "ServiceOrder_User_Save";
                companyRole = "ServiceOrder_Save";
                customerRole = "ServiceOrder_Customer_Save";
                technicianRole = "ServiceCalendarUser_Retrieve";
                break;
            case "SB_WARRANTY":
                userRole = "Claim_User_Save";
                companyRole = "Claim_Save";
                customerRole = "Claim_Customer_Save";
                break;
            case "SERVICE_QUOTE":
                userRole = "ServiceQuote_User_Save";
                companyRole = "ServiceQuote_Save";
                customerRole = "ServiceQuote_Customer_Save";
                break;
            case "PURCHASE_ORDER":
                userRole = "PurchaseOrder_User_Save";
                companyRole = "PurchaseOrder_Save";
                customerRole = "PurchaseOrder_Customer_Save";
                technicianRole = "ServiceCalendarUser_Retrieve";
                break;
            case "SERVICE_PLAN":
                userRole = "ServicePlan_User_Save";
                companyRole = "ServicePlan_Save";
                customerRole = "ServicePlan_Customer_Save";
                break;
            case "SB_PARTS_SUPPORT":
                userRole = "PartsSupport_User_Save";
                companyRole = "PartsSupport_Save";
                customerRole = "PartsSupport_Customer_Save";
                break;
            case "SB_SUPPORT":
                userRole = "ProductSupport_User_Save";
                companyRole = "ProductSupport_Save";
                customerRole = "ProductSupport_Customer_Save";
                technicianRole = "TechnicianActivity_User_Save";
                break;
            case "SB_REGISTRATION":
                userRole = "ProductRegistration_User_Save";
                companyRole = "ProductRegistration_Save";
                customerRole = "ProductRegistration_Customer_Save";
                technicianRole = "TechnicianActivity_User_Save";
                break;
            case "SB_RETURNS":
                userRole = "OrderReturn_User_Save";
                companyRole = "OrderReturn_Save";
                customerRole = "OrderReturn_Customer_Save";
                break;
            case "SB_INSPECTION":
                userRole = "InspectionForm_User_Save";
                companyRole = "InspectionForm_Save";
                customerRole = "InspectionForm_Customer_Save";
                break;
        }

        // The checks run in order and each match replaces the last, so company outranks
        // technician, technician outranks dealer, and dealer outranks customer. Example: a user
        // holding both ServiceOrder_User_Save and ServiceOrder_Save on SERVICE_ORDER gets company.
        if (CommonUtilities.getInstance().isRoleAvailable(customerRole, context)) {
            userGroup = "customer";
        }
        if (CommonUtilities.getInstance().isRoleAvailable(userRole, context)) {
            userGroup = "dealer";
        }
        if (CommonUtilities.getInstance().isRoleAvailable(technicianRole, context)) {
            userGroup = "technician";
        }
        if (CommonUtilities.getInstance().isRoleAvailable(companyRole, context)) {
            userGroup = "company";
        }
        // For the client checked through Utils.isAClient, a session type code overrides the role
        // result: AM and RM keep their own names, and SDE or SDH both become SDE. Other codes keep
        // the role-based group.
        if (Utils.getInstance().isAClient("Bluestar") && (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode() != null)) {
            if (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("AM")) {
                userGroup = "AM";
            } else if (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("RM")) {
                userGroup = "RM";
            } else if ((CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("SDE")) || (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("SDH"))) {
                userGroup = "SDE";
            }
        }
        return userGroup;
    }

    //elastic url init with properties
    private void initElasticURLS(String sbName, AppCompatActivity animatedMainActivity) {

        // Properties stay empty unless one of the asset blocks below loads a file.
        Properties properties = new Properties();
        InputStream inputStream = null;

        try {
            // SB names are grouped by asset: service entities use service_order.properties, orders
            // and returns use parts_order.properties, and inspections and forms use
            // elastic_meta_urls.properties. For any other name no asset is read, and the four
            // property values below stay null.
            if (sbName.equalsIgnoreCase("SERVICE_ORDER")
                    || sbName.equalsIgnoreCase("SERVICE_QUOTE")
                    || sbName.equalsIgnoreCase("SB_SERVICE_QUOTE")
                    || sbName.equalsIgnoreCase("SB_VOC")
                    || sbName.equalsIgnoreCase("SB_STANDARD_JOBS")
                    || sbName.equalsIgnoreCase("SB_WARRANTY")
                    || sbName.equalsIgnoreCase("SERVICE_PLAN")
                    || sbName.equalsIgnoreCase("SB_SUPPORT")
                    || sbName.equalsIgnoreCase("SB_PARTS_SUPPORT")
                    || sbName.equalsIgnoreCase("SB_REGISTRATION")
                    || sbName.equalsIgnoreCase("SB_SERVICE_ORDER")
                    || sbName.equalsIgnoreCase("SB_WARRANTY")
                    || sbName.equalsIgnoreCase("ReportTime")
                    || sbName.equalsIgnoreCase("IndirectTime")
            ) {
                // load reads the key-value pairs that supply the base URL and the three service
                // templates.
                inputStream = animatedMainActivity.getAssets().open("service_order.properties");
                properties.load(inputStream);
            }

            // Parts orders and returns read the same parts_order.properties asset.
            if (sbName.equalsIgnoreCase("PURCHASE_ORDER") || sbName.equalsIgnoreCase("SB_PARTS_ORDER")) {
                inputStream = animatedMainActivity.getAssets().open("parts_order.properties");
                properties.load(inputStream);
            }

            if (sbName.equalsIgnoreCase("SB_RETURNS")) {
                inputStream = animatedMainActivity.getAssets().open("parts_order.properties");
                properties.load(inputStream);
            }

            // SB_FORMS and SB_INSPECTION read elastic_meta_urls.properties; no other name uses it.
            if (sbName.equalsIgnoreCase("SB_INSPECTION") || sbName.equalsIgnoreCase("SB_FORMS")) {
                inputStream = animatedMainActivity.getAssets().open("elastic_meta_urls.properties");
                properties.load(inputStream);
            }

            // Read after the loads; a key missing from the asset leaves its field null.
            ELASTIC_BASE_URL = properties.getProperty("ELASTIC_BASE_URL");
            ELASTIC_INBOX_SERVICE_URL = properties.getProperty("ELASTIC_INBOX_SERVICE_URL");
            ELASTIC_META_SERVICE_URL = properties.getProperty("ELASTIC_META_SERVICE_URL");
            ELASTIC_BRANDING_URL = properties.getProperty("ELASTIC_BRANDING_URL");

            // Each URL is the trimmed base followed by the filled, trimmed template. Example: base
            // B and an inbox template ending sbName:%SBN% give, for SERVICE_ORDER, B followed by
            // the template ending sbName:ServiceOrder, with the installation code and tenant id
            // filled in.
            elasticInboxURL = ELASTIC_BASE_URL.trim()
                    + updateElasticInboxUrl(ELASTIC_INBOX_SERVICE_URL, animatedMainActivity, sbName).trim();
            elasticMetaURL = ELASTIC_BASE_URL.trim()
                    + updateElasticMetaUrl(ELASTIC_META_SERVICE_URL, animatedMainActivity, sbName).trim();
            elasticBrandingURL = ELASTIC_BASE_URL.trim()
                    + updateElasticBrandingUrl(ELASTIC_BRANDING_URL, animatedMainActivity).trim();

           // Only one of the blocks above matches a given name, so at most one stream is open, and
           // it is the one closed here.
           if( inputStream != null )
            inputStream.close();

        } catch (IOException ex) {

            // If an asset cannot be read, built-in defaults are used instead. They show the query
            // shape: installationCode, tenantId and sbName, plus function for the meta search.
            ELASTIC_BASE_URL = "https://elastic-cluster.example:9243/";

            // The default templates contain the fragments getLocalMeta matches
            // (meta-form-inbox/inbox, meta-form-metadata and
            // meta-form-meta-branding/meta-branding); any asset templates must contain them as
            // well.
            ELASTIC_INBOX_SERVICE_URL = "meta-form-inbox/inbox/_search?q=installationCode:%IC%%20AND%20tenantId:%TID%%20AND%20sbName:%SBN%";
            ELASTIC_META_SERVICE_URL  = "meta-form-metadata/metadata/_search?q=installationCode:%IC%%20AND%20tenantId:%TID%%20AND%20sbName:%SBN%%20AND%20function:%FN%";

            ELASTIC_BRANDING_URL = "meta-form-meta-branding/meta-branding/_search?q=installationCode:%IC%%20AND%20tenantId:%TID%";

            // The URLs are rebuilt from the defaults with the same placeholder filling as the main
            // path.
            elasticInboxURL = ELASTIC_BASE_URL.trim()
                    + updateElasticInboxUrl(ELASTIC_INBOX_SERVICE_URL, animatedMainActivity, sbName).trim();
            elasticMetaURL = ELASTIC_BASE_URL.trim()
                    + updateElasticMetaUrl(ELASTIC_META_SERVICE_URL, animatedMainActivity, sbName).trim();
            elasticBrandingURL = ELASTIC_BASE_URL.trim()
                    + updateElasticBrandingUrl(ELASTIC_BRANDING_URL, animatedMainActivity).trim();
        }
    }

    /**
     * Fills %IC% with the installation code and %TID% with the session tenant id, then %SBN% with
     * the service name for sb. Unlisted names, such as SB_FORMS, leave %SBN% in place. Example:
     * SB_WARRANTY gives sbName:Claim.
     */
    private String updateElasticInboxUrl(String elasticInboxURLTemplate, AppCompatActivity animatedMainActivity, String sb) {

        // The empty-string prefix turns the tenant id into text whatever its type.
        String tenantId = "" + CommonUtilities.getInstance().getUserSessionInfo(animatedMainActivity).getTenant().getTenantId();
        elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%IC%", Utils.geteInstallationCode(animatedMainActivity))
                .replace("%TID%", tenantId);

        // The name is trimmed before matching, so " SB_RETURNS" still maps to OrderReturn.
        switch (sb.trim()) {
            case "SB_SERVICE_ORDER":
            case "SERVICE_ORDER":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "ServiceOrder");
                break;
            case "SB_SERVICE_QUOTE":
            case "SERVICE_QUOTE":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "ServiceQuote");
                break;
            case "SB_PARTS_ORDER":
            case "PURCHASE_ORDER":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "PurchaseOrder");
                break;
            case "SB_RETURNS":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "OrderReturn");
                break;
            case "SB_SERVICE_PLAN":
            case "SERVICE_PLAN":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "ServicePlan");
                break;
            case "SB_WARRANTY":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "Claim");
                break;
            case "SB_PARTS_SUPPORT":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "PartSupport");
                break;
            case "SB_SUPPORT":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "ProductSupport");
                break;
            case "SB_REGISTRATION":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "ProductRegistration");
                break;
            case "ReportTime":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "ReportTime");
                break;
            case "SB_INSPECTION":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "InspectionForm");
                break;
            case "IndirectTime":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "IndirectTime");
                break;
            default:
                break;
        }

        return elasticInboxURLTemplate;
    }

    /**
     * Works like the inbox template, but SB_FORMS also maps to InspectionForm, and %FN% is filled
     * with the user group. Example: a user holding only ServiceOrder_User_Save on SERVICE_ORDER
     * gets function:dealer.
     */
    private String updateElasticMetaUrl(String elasticMetaURLTemplate, AppCompatActivity animatedMainActivity, String sb) {

        String tenantId = "" + CommonUtilities.getInstance().getUserSessionInfo(animatedMainActivity).getTenant().getTenantId();
        elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%IC%", Utils.geteInstallationCode(animatedMainActivity))
                .replace("%TID%", tenantId);

        switch (sb.trim()) {
            case "SB_SERVICE_ORDER":
            case "SERVICE_ORDER":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "ServiceOrder");
                break;
            case "SB_SERVICE_QUOTE":
            case "SERVICE_QUOTE":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "ServiceQuote");
                break;
            case "SB_PARTS_ORDER":
            case "PURCHASE_ORDER":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "PurchaseOrder");
                break;
            case "SB_RETURNS":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "OrderReturn");
                break;
            case "SB_SERVICE_PLAN":
            case "SERVICE_PLAN":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "ServicePlan");
                break;
            case "SB_WARRANTY":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "Claim");
                break;
            case "SB_PARTS_SUPPORT":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "PartSupport");
                break;
            case "SB_SUPPORT":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "ProductSupport");
                break;
            case "SB_REGISTRATION":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "ProductRegistration");
                break;
            case "ReportTime":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "ReportTime");
                break;
            case "SB_FORMS":
            case "SB_INSPECTION":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "InspectionForm");
                break;
            case "IndirectTime":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "IndirectTime");
                break;
            default:
                break;
        }

        // The group is computed from the trimmed name, so an alias such as SB_SERVICE_ORDER falls
        // to the default claim roles in getUserGroupName.
        elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%FN%", getUserGroupName(sb.trim(), animatedMainActivity));

        return elasticMetaURLTemplate;
    }

    /**
     * Branding depends only on installation and tenant, so only %IC% and %TID% are filled.
     */
    private String updateElasticBrandingUrl(String elasticBrandingURL, AppCompatActivity animatedMainActivity) {

        String tenantId = "" + CommonUtilities.getInstance().getUserSessionInfo(animatedMainActivity).getTenant().getTenantId();
        return elasticBrandingURL.replace("%IC%", Utils.geteInstallationCode(animatedMainActivity))
                .replace("%TID%", tenantId);
    }

	/**
	 * Opens a record that is already stored offline. Jsondata is the record JSON, and sbModuleName
	 * picks the screen by exact match. Each case passes the record, the META_JSON and
	 * BRANDING_JSON already in the offline store, a template asset and the record status. No meta
	 * load or details request happens here, so the meta for the SB must already be stored.
	 * Unlisted names do nothing.
	 */
	public void openItemFromSBOffline(AppCompatActivity mzContext, String sbModuleName, String Jsondata, int tolbrId) {
		// The fields are set as in the online entries, so helpers that read SB_NAME see this
		// module.
		this.mzContext = mzContext;
		this.SB_NAME = sbModuleName;

		// As in the other entries, the null and blank guard keeps the String switch from throwing.
		if (sbModuleName != null && sbModuleName.trim().length() > 0) {
			switch (sbModuleName) {

				case "SERVICE_ORDER":
				case "SB_SERVICE_ORDER": {

					// Service orders open the template activity, with its class set explicitly in
					// addition to the action.
					Intent TemplateIntent = new Intent("com.selvimex.activity_service_order_view_template_so");
					TemplateIntent.setClassName(mzContext.getPackageName(), "com.selvimex.service.serviceorder.activity.ServiceOrder_template_so");
					// The record is passed as the DOMAIN_OBJECT extra, unchanged from the offline
					// copy.
					TemplateIntent.putExtra("DOMAIN_OBJECT", Jsondata);
					TemplateIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"));
					TemplateIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_COMP_STYLE"));
					TemplateIntent.putExtra("IS_NEW", false);
					TemplateIntent.putExtra("IS_FROM_CALENDER", false);
					TemplateIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "service_order_domain.json"));

					// The JSON is parsed here only to send the entity status as STATUS_CODE.
					ServiceEntity serEntity = new Gson().fromJson(Jsondata, ServiceEntity.class);

					TemplateIntent.putExtra("STATUS_CODE", serEntity.getEntityStatus());

					mzContext.startActivity(TemplateIntent);
					break;
				}

				case "SERVICE_QUOTE":
				case "SB_SERVICE_QUOTE": {
					// Quote actions come from configuration, but setClassName fixes the target to
					// the quote template activity.
					Intent serQuoteEditIntent = new Intent(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SERVICE_QUOTE_VIEW"));
					serQuoteEditIntent.setClassName(mzContext.getPackageName(), "com.selvimex.service.servicequote.activity.ServiceQuote_template_so_activity");
					// Quotes receive the record through MZDataController rather than as a
					// DOMAIN_OBJECT extra.
					MZDataController.getInstance().setDomObjJSonString(Jsondata);
					serQuoteEditIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"));
					serQuoteEditIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_COMP_STYLE"));
					serQuoteEditIntent.putExtra("IS_NEW", false);
					serQuoteEditIntent.putExtra("IS_FROM_CALENDER", false);
					serQuoteEditIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "service_order_domain.json"));

					ServiceEntity quoteEntity = new Gson().fromJson(Jsondata, ServiceEntity.class);

					serQuoteEditIntent.putExtra("STATUS_CODE", quoteEntity.getEntityStatus());


					mzContext.startActivity(serQuoteEditIntent);
					break;
				}

				// Partner 360 gets only the record JSON, with no meta or template.
				case "SB_PARTNER360": {
					Intent Partner360Intent = new Intent(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_VIEW_PARTNER360"));
					Partner360Intent.setPackage(mzContext.getPackageName());
					Partner360Intent.putExtra("DOMAIN_OBJECT", Jsondata);
					mzContext.startActivity(Partner360Intent);
					break;
				}

				// Warranty claims use the warranty_domain.json template and pass the record as
				// DOMAIN_OBJECT.
				case "SB_WARRANTY": {
					Intent warrantyEditIntent = new Intent(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_WARRANTY_CLAIM_VIEW"));
					warrantyEditIntent.setClassName(mzContext.getPackageName(), "com.selvimex.warrantyclaims.activity.WarrantyClaims_template_activity");
					warrantyEditIntent.putExtra("DOMAIN_OBJECT", Jsondata);
					warrantyEditIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"));
					warrantyEditIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_COMP_STYLE"));
					warrantyEditIntent.putExtra("IS_NEW", false);
					warrantyEditIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "warranty_domain.json"));
					ServiceEntity warrantyEntity = new Gson().fromJson(Jsondata, ServiceEntity.class);
					warrantyEditIntent.putExtra("STATUS_CODE", warrantyEntity.getEntityStatus());

					mzContext.startActivity(warrantyEditIntent);
					break;
				}

				case "SB_SUPPORT":
				case "SB_PARTS_SUPPORT": {

					// Support screens read the record and section groups from MZDataController,
					// and the record is also passed as DOMAIN_OBJECT.
					MZDataController.getInstance().setDomObjJSonString(Jsondata);

					// getSectionGroups is called on the parsed meta without a null check, so
					// META_JSON must already be stored for this module.
					MZMetaSummary meta = new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"), MZMetaSummary.class);
					MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(meta.getSectionGroups()));
					// The action comes from configuration, but setClassName and setPackage pin the
					// target inside this app.
					Intent TemplateIntent = new Intent(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SUPPORT_META"));
					TemplateIntent.setClassName(mzContext.getPackageName(), "com.selvimex.support.activity.SupportDyTemplateActivity");
					TemplateIntent.setPackage(mzContext.getPackageName());
					TemplateIntent.putExtra("DOMAIN_OBJECT", Jsondata);
					TemplateIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"));
					TemplateIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_COMP_STYLE"));
					TemplateIntent.putExtra("IS_NEW", false);

					TemplateIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "support_service_entity_domain.json"));
					ServiceEntity serEntity = new Gson().fromJson(Jsondata, ServiceEntity.class);
					TemplateIntent.putExtra("STATUS_CODE", serEntity.getEntityStatus());
					TemplateIntent.putExtra("sb_name", sbModuleName);
					mzContext.startActivity(TemplateIntent);
					break;
				}

				// Jsondata for inspections is a JSON array of forms; the first one is opened, and
				// the whole array is saved to recents.
				case "SB_INSPECTION": {
					// With FEATURE_INSP_LAUNCH_SUMMARY, ENABLE_INSP_SUMMARY_TEMPLATE picks the
					// summary screen, otherwise the edit screen. The intent is built here but
					// started only further down, after the form is prepared.
					if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "FEATURE_INSP_LAUNCH_SUMMARY")) {
						Intent TemplateIntent;
						// The summary variant gets no STATUS_CODE at this point; both variants
						// receive it below if they start.
						if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "ENABLE_INSP_SUMMARY_TEMPLATE")) {
							MZMetaSummary meta1 = new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"), MZMetaSummary.class);
							TemplateIntent = new Intent(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSPECTION_SUMMARY"));
							TemplateIntent.setPackage(mzContext.getPackageName());
							TemplateIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"));
							TemplateIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_COMP_STYLE"));

							TemplateIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "inspection_summary_domain.json"));
							TemplateIntent.putExtra("sb_name", sbModuleName);
							TemplateIntent.putExtra("FROM_NAV_UTILS", true);
							TemplateIntent.putExtra("SELECTED_SRC", sbModuleName);
						} else {
							// The edit variant also reads STATUS_CODE from a ProductRegistration
							// parse of the array JSON; the value is overwritten with the
							// inspection status before launch.
							MZMetaSummary meta = new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"), MZMetaSummary.class);
							TemplateIntent = new Intent(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSPECTION_META"));
							TemplateIntent.setClassName(mzContext.getPackageName(), "com.selvimex.pdi.meta.activity.InspectionEditActivity");
							TemplateIntent.setPackage(mzContext.getPackageName());
							TemplateIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"));
							TemplateIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_COMP_STYLE"));
							TemplateIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "inspection_summary_domain.json"));
							ProductRegistration ProdContractEntity = new Gson().fromJson(Jsondata, ProductRegistration.class);
							TemplateIntent.putExtra("STATUS_CODE", ProdContractEntity.getStatusCode());
							TemplateIntent.putExtra("sb_name", sbModuleName);
						}
						// The whole array is kept in the formDefDataObject field.
						formDefDataObject = new Gson().fromJson(Jsondata, InspectionForm[].class);

						// Recents entries are typed PDIWQ for forms and InspectionFormWQ
						// otherwise, keyed by the first form's id with its created and updated
						// dates; a failure there is only printed.
						if (formDefDataObject != null && formDefDataObject.length > 0) {
							try {
								if (sbModuleName.equalsIgnoreCase("SB_FORMS")) {
									new OfflineDataHelper().saveOrUpdateToRecents(mzContext, "" + formDefDataObject[0].getId(), "PDIWQ", OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(formDefDataObject), formDefDataObject[0].getCreatedDate(), formDefDataObject[0].getUpdatedDate());
								} else {
									new OfflineDataHelper().saveOrUpdateToRecents(mzContext, "" + formDefDataObject[0].getId(), "InspectionFormWQ", OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(formDefDataObject), formDefDataObject[0].getCreatedDate(), formDefDataObject[0].getUpdatedDate());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// With no forms the case is left here and nothing opens.
						if (formDefDataObject == null || formDefDataObject.length == 0)
							break;
						// This field becomes the record that the meta template and
						// MZDataController receive.
						inspectionForm = formDefDataObject[0];

						// The prepared intent is started only when INSPECTION_WITH_META is on.
						if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "INSPECTION_WITH_META")) {
							InspectionForm f1 = inspectionForm;

							// Keep only the form code and version in the definition passed along
							if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "EXCLUDE_FORMDEF_FORNAV")) {
								// The form instance and definition must all exist; otherwise the
								// full form is passed on unchanged.
								if (f1 != null && f1.getFormInstance() != null && f1.getFormInstance().getFormDefinition() != null) {
									f1.getFormInstance().getFormDefinition().setTempFormCode(f1.getFormInstance().getFormDefinition().getFormCode());
									f1.getFormInstance().getFormDefinition().setTempVersionNumber(f1.getFormInstance().getFormDefinition().getVersionNumber());
									// The full definition and a copy of the whole form are stored
									// first, so the trimmed form passed on does not lose them.
									MZDataController.getInstance().setFormDefn(new Gson().toJson(f1.getFormInstance().getFormDefinition()));
									// The Gson round trip makes a separate copy, so replacing f1's
									// definition afterwards leaves the stored complete form
									// unchanged.
									MZDataController.getInstance().setCompleteInspForm(new Gson().fromJson(new Gson().toJson(f1), InspectionForm.class));
									// The replacement definition carries only code and version,
									// also copied into the temp fields.
									FormDefinition fromDefn = new FormDefinition();
									fromDefn.setFormCode(f1.getFormInstance().getFormDefinition().getFormCode());
									fromDefn.setVersionNumber(f1.getFormInstance().getFormDefinition().getVersionNumber());
									fromDefn.setTempFormCode(f1.getFormInstance().getFormDefinition().getFormCode());
									fromDefn.setTempVersionNumber(f1.getFormInstance().getFormDefinition().getVersionNumber());
									f1.getFormInstance().setFormDefinition(fromDefn);
								}
							}

							// The meta template helper gets the form, which may have been trimmed
							// above; its section groups and the form JSON go to MZDataController
							// for the screen.
							InspectionMetaUtils util = new InspectionMetaUtils();
							String metaStr = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON");
							MZMetaSummary meta = new Gson().fromJson(metaStr, MZMetaSummary.class);

							String inside = new Gson().toJson(f1);
							// The meta summary here is parsed from the stored META_JSON, not from
							// inspectionMetaSummaryObj.
							util.updateMetaTemplate(inside, meta);
							MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(f1));
							MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(util.getUpdSGArr()));

							// The status comes from the first form's inspection status and
							// replaces any STATUS_CODE set earlier.
							TemplateIntent.putExtra("IS_NEW", false);
							TemplateIntent.putExtra("STATUS_CODE", inspectionForm.getInspectionStatus());
							mzContext.startActivity(TemplateIntent);
						}
					} else {
						// Without the summary feature, the classic form activity opens with the
						// first form stored as the complete form; Jsondata must then hold at least
						// one form.
						Intent TemplateIntent = new Intent(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSP_FORM_ACTIVITY"));
						TemplateIntent.setClassName(mzContext.getPackageName(), "com.selvimex.pdi.activity.InspectionFormActivity");

						InspectionForm[] formDefObjArray = new Gson().fromJson(Jsondata, InspectionForm[].class);
						// The form activity reads the form from MZDataController;
						// jsonStringDataFromSummary true marks that handoff.
						MZDataController.getInstance().setCompleteInspForm(formDefObjArray[0]);
						Bundle bundle = new Bundle();
						bundle.putBoolean("jsonStringDataFromSummary", true);
						// product_id is added only when the first form has an id.
						if (formDefObjArray[0].getId() != null) {
							bundle.putString("product_id", formDefObjArray[0].getId().toString());
						}
						bundle.putString("screenName", "PDI_LIST");
						TemplateIntent.putExtras(bundle);
						mzContext.startActivity(TemplateIntent);
						break;
					}
					break;
				}

				case "OFF_CONTACTS": {
					// Offline contacts open the customer 360 view in edit mode, with the record as
					// DATA and IS_CONTACTS true.
					Bundle b = new Bundle();
					b.putString("DATA", Jsondata);
					b.putBoolean("IS_CONTACTS", true);
					b.putBoolean("EDIT", true);
					openCustomer360View(mzContext, b);
					break;
				}

				default:
					break;
			}
		}
	}

	/**
	 * Returns a new Gson on every call and also stores it in the gson field.
	 */
	public Gson getGson()
	{
		gson = new Gson();
		return gson;
	}

	/**
	 * Fetches a knowledge item by GET /kb/retrieve and opens it in the web view. masterEntityId
	 * from the bundle, when present, is sent as the id request header. A null reply or a status
	 * other than SUCCESS shows a localized no-results toast. The bundle is changed in place to
	 * carry REQUEST_TYPE and URL.
	 */
	public void retriveKnowledgeItem(final AppCompatActivity context,Bundle bundle) {
		AsyncTaskListener search = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int status) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {

				// A non-null reply is expected to carry meta, since its status is read directly.
				if (response == null || !response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    Toast.makeText(context, LocalizationHelper.getInstance().getLocaleString("NO_RESULTS_FOUND_001", context.getResources().getString(R.string.STRING_NO_RESULTS_FOUND)), Toast.LENGTH_SHORT).show();
                    return;
                }

				// Only the first item is opened, converted to KnowledgeItem through a Gson round
				// trip.
				if (response.getItems() != null) {
					Object sbDataObj = response.getItems().get(0);
					String retrieveResp = getGson().toJson(sbDataObj);
					KnowledgeItem knowledgeItem = getGson().fromJson(retrieveResp, KnowledgeItem.class);
					openWebViewActivity(context, knowledgeItem);
				}

			}
		};
		//Here 'context' is 'AppcompactActivity'
		Map<String, String> requestHeaders = new HashMap();

		// The header is added only when the key is present; its value may still be null.
		if (bundle.containsKey("masterEntityId"))
			requestHeaders.put("id", bundle.getString("masterEntityId"));

		// GenericAsyncTask reads the method and endpoint from these bundle keys.
		bundle.putString("REQUEST_TYPE", "GET");
		bundle.putString("URL", "/kb/retrieve");
		// Runs on AsyncTaskManager.THREAD_POOL.
		new GenericAsyncTask(context, bundle, requestHeaders, search, false).executeOnExecutor(AsyncTaskManager.THREAD_POOL, new Void[0]);
	}

	/**
	 * Packs the item's fields into a bundle for WebViewActivity, each only when non-null, together
	 * with BASE_URL and KC_SB_TYPE KO. A 3D item, whose indexProcessType is 3DView in any case,
	 * instead gets its 3D image URL as ACCESS_URL and opens only after an access token request
	 * succeeds, with the token added as access_token. Other items open at once.
	 */
	private void openWebViewActivity(final AppCompatActivity context, KnowledgeItem knowledgeItem) {
		Bundle bundle=new Bundle();
		String base_url = CommonUtilities.getInstance().getBaseURL(context);

		// KO is set before the null check, so even a null item opens the web view with just this
		// key and BASE_URL.
		bundle.putString("KC_SB_TYPE","KO");
		// Each field is copied only when present, so the web view sees a missing key rather than
		// null.
		if (knowledgeItem != null ) {
			if (knowledgeItem.getAccessUrl() != null) {
				bundle.putString("ACCESS_URL", knowledgeItem.getAccessUrl());
			}

			if (knowledgeItem.getTitle()!=null) {
				bundle.putString("KC_RECORD_TITLE", knowledgeItem.getTitle());
				bundle.putString("WEBVIEW_TITLE", knowledgeItem.getTitle());
			}
			if (knowledgeItem.getSource()!=null) {
				bundle.putString("SOURCE_TYPE", knowledgeItem.getSource());
			}
			if (knowledgeItem.getId()!=null) {
				bundle.putString("SELECTED_RECORD_ID",knowledgeItem.getId().toString());
				bundle.putString("master_EntityId",knowledgeItem.getId().toString());
			}
			if (knowledgeItem.getType()!=null) {
				bundle.putString("documentTypes", knowledgeItem.getType());
			}
			if (knowledgeItem.getTitle()!=null) {
				bundle.putString("docTitle", knowledgeItem.getTitle());
			}
			if (knowledgeItem.getCategory() != null) {
				bundle.putString("Category", knowledgeItem.getCategory());
			}
			if (knowledgeItem.getKcInfo()!=null && knowledgeItem.getKcInfo().getIndexProcessType()!=null) {
				bundle.putString("indexProcessType",knowledgeItem.getKcInfo().getIndexProcessType());
			}
		}

		// The app's base URL is added for every item.
		bundle.putString("BASE_URL", base_url);

		// The intent targets WebViewActivity by class, not through a configured action.
		final Intent webViewActivity = new Intent(context, WebViewActivity.class);

		// In the 3D case several keys are written again, without null checks. A missing title or
		// source is stored as null, and a missing id becomes the text "null" through
		// String.valueOf.
		if (knowledgeItem != null && knowledgeItem.getKcInfo() != null && "3DView".equalsIgnoreCase(knowledgeItem.getKcInfo().getIndexProcessType())){
			KnowledgeItemAdditionalInfo kcInfo= knowledgeItem.getKcInfo();
			bundle.putString("ACCESS_URL",kcInfo.getImage3dUrl());
			bundle.putString("KC_RECORD_TITLE",  knowledgeItem.getTitle());
			if (knowledgeItem.getType()!=null) {
				bundle.putString("CONTENT_TYPE", knowledgeItem.getType());
			}else{
				bundle.putString("CONTENT_TYPE", "");
			}
			bundle.putString("SOURCE_TYPE", knowledgeItem.getSource());
			bundle.putString("KC_SB_TYPE","KO");
			bundle.putString("BASE_URL", base_url);
			bundle.putString("SELECTED_RECORD_ID", String.valueOf(knowledgeItem.getId()));
			bundle.putString("WEBVIEW_TITLE",knowledgeItem.getTitle());
			bundle.putBoolean("IS_KO",true);
			bundle.putString("master_EntityId",String.valueOf(knowledgeItem.getId()));
			bundle.putString("documentTypes", knowledgeItem.getType());
			bundle.putString("docTitle", knowledgeItem.getTitle());
			bundle.putString("indexProcessType", kcInfo.getIndexProcessType());

			// The token request is a client-credentials form post to an external authentication
			// endpoint; its JSON reply is parsed on completion.
			Bundle extras=new Bundle();

			// POST_DATA is the URL-encoded form body sent with the token request.
			extras.putString("POST_DATA",
					"client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=client_credentials&scope=data:write data:read viewables:read"
			);
			extras.putString("SERVICE_URL", "https://developer.api.autodesk.com/authentication/v1/authenticate");
			// The web view is started from the token callback, so it opens only after the reply
			// arrives.
			new GetAccessTokenTask(context, extras, new GetAccessTokenTaskListener() {

				@Override
				public void onGetAccessTokenTaskStarted() {

				}

				@Override
				public void onGetAccessTokenTaskProgress(int status) {

				}

				@Override
				public void onGetAccessTokenTaskCompleted(String response) {
					try {
						JSONObject jsonRootObject = new JSONObject(response);
						// Without an access_token in the reply, or on a parse error, the web view
						// does not open and no message is shown.
						if (jsonRootObject.has("access_token") && jsonRootObject.getString("access_token") != null) {
							bundle.putString("access_token", jsonRootObject.getString("access_token"));

							webViewActivity.putExtras(bundle);

							context.startActivity(webViewActivity);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).execute();

		}else {
			webViewActivity.putExtras(bundle);

			context.startActivity(webViewActivity);
		}
	}

  /**
   * Returns the cart items from PICK_LIST_JSON when FROM_CART is true, or null so that callers
   * skip merging. Example: FROM_CART false gives null even when a pick list is present. The bundle
   * must not be null.
   */
  private List<PickListItem> getCartItemsListToAdd(Bundle bundle) {
    String pickListJson = "";
    List<PickListItem> cartItemsList;
    // All four conditions must hold: the flag present and true, and the JSON key present and
    // non-null.
    if(bundle.containsKey("FROM_CART") && bundle.getBoolean("FROM_CART")  &&
        bundle.containsKey("PICK_LIST_JSON") && (bundle.getString("PICK_LIST_JSON")!=null)){
         pickListJson = bundle.getString("PICK_LIST_JSON");
      PickListTemp pickListTemp = new Gson().fromJson(pickListJson,PickListTemp.class);
      cartItemsList = pickListTemp.getListItems();
    }else

    {
      System.out.println("##SBNAVUTILS----- cartItemsList is null..");
      cartItemsList = null;
    }
    return cartItemsList;
  }

  /**
   * Opens the IndirectTime screen for a new record. It sets the status to Draft when none is set,
   * stores the record and the meta section groups in MZDataController, and starts the activity in
   * new mode with meta, branding and the indirect_time_new.json template. It reads the SB_NAME and
   * mzContext fields.
   */
  private void moveToNewIndirectTime(ResourceTimeOff resourceTimeOff) {
    // Only a null status is defaulted; a resource set by the technician lookup is kept.
    if(resourceTimeOff.getStatus()==null) {
      resourceTimeOff.setStatus("Draft");
    }
    String resourceTimeJSONString = new Gson().toJson(resourceTimeOff);
    MZDataController.getInstance().setDomObjJSonString(resourceTimeJSONString);

    // The stored META_JSON for the SB_NAME field supplies the section groups.
    MZMetaSummary mzMetaSummary = new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"), MZMetaSummary.class);
    // Section groups are stored only when the meta and its groups exist, so missing meta does not
    // stop the screen from opening.
    if(mzMetaSummary!=null && mzMetaSummary.getSectionGroups()!=null){
      MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mzMetaSummary.getSectionGroups()));
    }

    // The new-record screen uses a fixed action, the same one the IndirectTime listener branch
    // uses for existing records.
    Intent mzIntent = new Intent("com.selvimex.activity_so_indirect_time");
    // CLEAR_TOP finishes the activities above an existing instance of this screen in the task.
    mzIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mzIntent.setPackage(mzContext.getPackageName());
    mzIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
    mzIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
    mzIntent.putExtra("IS_NEW", true);
    mzIntent.putExtra("MODE", MZBaseDyActivity.NEW_MODE_CONSTATNT);
    mzIntent.putExtra("IS_FROM_CALENDER", false);
    mzIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "indirect_time_new.json"));

    // The record is stored again inside a try that dismisses the dialog if serialization fails.
    try {
      MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(resourceTimeOff));
    } catch (Exception e) {
      e.printStackTrace();
      if (prDialog != null && prDialog.isShowing()) {
        prDialog.dismiss();
      }
    }
    // The same record JSON also goes as the DOMAIN_OBJECT extra.
    mzIntent.putExtra("DOMAIN_OBJECT", new Gson().toJson(resourceTimeOff));
    mzContext.startActivity(mzIntent);
  }



  /**
   * Converts a cart pick-list part into a service request part: its code, its first localized
   * name, and amounts with the item quantity as the actual quantity. The part, its first intl
   * entry, the quantity and the amount must all be present.
   */
  private ServiceEntityRequestPart getPartsList(PickListItem part) {
    ServiceEntityRequestPart seParts  = new ServiceEntityRequestPart();
    seParts.setPartCode(part.getPart().getCode());
    seParts.setPartName(part.getPart().getPartIntl().get(0).getName());
    seParts.setPartCode(part.getPart().getCode());

    ServiceEntityAmount serviceEntityAmount = new ServiceEntityAmount();
    // The quantity is stored as text through toString.
    serviceEntityAmount.setActualQty(part.getItemQty().toString());
    serviceEntityAmount.setAdjustedAmount(part.getAmount().getAdjustedAmount());
    serviceEntityAmount.setRequestedAmount(part.getAmount().getRequestedAmount());
    serviceEntityAmount.setRequestedTotalAmount(part.getAmount().getTotalAmount());
    seParts.setPartAmount(serviceEntityAmount);

    return seParts;
  }

  /**
   * Turns a cart item into a purchase order line by item type (case-insensitive). Part uses the
   * part code and first name. Product uses the product code and first name, and attaches the
   * product. Plan uses the term code and first term name, plus one serial copied from the first
   * pick-list serial. Any other type gets no number or name. The type and amounts are always set.
   */
  private PurchaseOrderItem getPickListItemObj(PickListItem pickListItem) {
    PurchaseOrderItem poItem = new PurchaseOrderItem();

    // getItemType must not be null, because it is compared first.
    if (pickListItem.getItemType().equalsIgnoreCase("Part")) {
      poItem.setNumber(pickListItem.getPart().getCode());
      poItem.setName(pickListItem.getPart().getPartIntl().get(0).getName());
    } else if (pickListItem.getItemType().equalsIgnoreCase("Product")) {
      poItem.setNumber(pickListItem.getProduct().getProductCode());
      poItem.setName(pickListItem.getProduct().getProductIntl().get(0).getName());
      poItem.setProduct(pickListItem.getProduct());
    } else if (pickListItem.getItemType().equalsIgnoreCase("Plan")) {
        // A plan line needs a service policy term with at least one intl entry and at least one
        // pick-list serial.
        poItem.setNumber(pickListItem.getPlan().getServicePolicyTerm().getCode());
        poItem.setName(pickListItem.getPlan().getServicePolicyTerm().getIntls().get(0).getTermName());
        PurchaseOrderItemSerial purchaseOrderItemSerial = null;
        List<PurchaseOrderItemSerial> itemSerialList = new ArrayList<>();
        purchaseOrderItemSerial = new PurchaseOrderItemSerial();
        // Only the first serial's product id and code are copied, so a plan line carries one
        // serial whatever the list size.
        purchaseOrderItemSerial.setItemProdId(pickListItem.getPickListItemSerials().get(0).getItemProdId());
        purchaseOrderItemSerial.setItemProdCode(pickListItem.getPickListItemSerials().get(0).getItemProdCode());
        itemSerialList.add(purchaseOrderItemSerial);
        poItem.setType(pickListItem.getItemType());
        poItem.setItemSerials(itemSerialList);
        poItem.setPlan(pickListItem.getPlan());
    }
    // Amounts are always copied from the pick-list amount, which must be present.
    PurchaseOrderAmount poAmount = new PurchaseOrderAmount();
    // The quantity goes in as plain decimal text: 2.50 stays 2.50, and 1E+1 becomes 10.
    poItem.setRequestedQuantity(pickListItem.getPartQty().toPlainString());
    poAmount.setRequestedAmount(pickListItem.getAmount().getRequestedAmount());
    // The adjusted amount is filled from the requested amount.
    poAmount.setAdjustedAmount(pickListItem.getAmount().getRequestedAmount());
    poAmount.setHandlingAmount(pickListItem.getAmount().getHandlingAmount());
    poAmount.setTotalAdjustedAmount(pickListItem.getAmount().getTotalAdjustedAmount());
    poItem.setAmount(poAmount);
    // convertPart returns an empty Part for a null source, so Product and Plan lines still get a
    // non-null part.
    poItem.setPart(convertPart(pickListItem.getPart()));
    poItem.setType(pickListItem.getItemType());
    return poItem;

  }

  /**
   * Copies the code, active flag, kit flag, unit of measure and type from the catalog part to the
   * domain Part; null input yields an empty Part.
   */
  private Part convertPart(com.selvimex.domain.partscatalog.Part pPcPart){

    Part newObj = new Part();
    // Only these five fields are copied; everything else stays at the new Part's defaults.
    if(pPcPart != null){

      newObj.setCode(pPcPart.getCode());
      newObj.setIsActive(pPcPart.getIsActive());
      newObj.setIsKit(pPcPart.getIsKit());
      newObj.setUom(pPcPart.getUom());
      newObj.setType(pPcPart.getType());

    }
    return newObj;
  }


  /**
   * Brings the foreground bridge activity to the top with no extras, using the same clear-top,
   * new-task and single-top flags as the other launchers.
   */
  public void launchChannelConnectActivity(AppCompatActivity context){

    String channelActivityToOpen = Utils.getInstance().getIntentProperty(context, "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND");

    Intent activityIntent = new Intent(channelActivityToOpen);
    activityIntent.setPackage(context.getPackageName());
    activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(activityIntent);
  }

  /**
   * Builds a draft InspectionForm request for the session's business entity and opens the
   * new-inspection flow, which posts it to /inspectionForm/applicableForm. requestorType
   * Competitor (any case) sets that inspection type, and any other value sets SDS. Nothing happens
   * without a business entity in the session.
   */
  public void downloadInspectionForms(AppCompatActivity context, String srcSB, String requestorType, Bundle optionalParams){
    // The user session must exist, since getBusinessEntity is called on it directly.
    BusinessEntity businessEntity = CommonUtilities.getInstance().getUserSessionInfo(context).getBusinessEntity();
    if(businessEntity!=null) {
      // Request the applicable inspection form for this requestor
      InspectionForm inspectionForm = new InspectionForm();
      inspectionForm.setFormInstance(new FormInstance());
      inspectionForm.setFormCategory("InspectionForm");
      inspectionForm.setInspectionStatus("Draft");
      // Only Competitor is tested; null would throw here, so callers pass a type.
      if (requestorType.equalsIgnoreCase("Competitor")) {
        inspectionForm.setInspectionType("Competitor");
      } else {
        inspectionForm.setInspectionType("SDS");
      }

      InspectionFormRequestor inspectionFormRequestor = new InspectionFormRequestor();

      // The optional Customer Reference value becomes the requestor code.
      if(optionalParams!=null && optionalParams.getString("Customer Reference") != null) {
        inspectionFormRequestor.setCode(optionalParams.getString("Customer Reference"));
      }
      // The requestor type code is a fixed value, whatever requestorType was passed.
      inspectionFormRequestor.setTypeCode("WeberDealer");
      inspectionForm.setRequestor(inspectionFormRequestor);
      inspectionForm.setInspectedBy(businessEntity.getCreatedByUser());
      // The bundle carries the post body and target path for the new-inspection screen.
      Bundle postPreviewBundle = new Bundle();
      postPreviewBundle.putBoolean("DOWNLOADD_FORM_DEF", true);
      postPreviewBundle.putString("SELECTED_SRC", srcSB);
      postPreviewBundle.putString("URL", "/inspectionForm/applicableForm");
      postPreviewBundle.putString("postString", new Gson().toJson(inspectionForm));
      // A fresh SBNavUtils opens srcSB through openNewActivity, so this instance's fields are not
      // changed.
      SBNavUtils _mizeUtil = new SBNavUtils();
      _mizeUtil.openNewActivity(context, srcSB, postPreviewBundle);
    }
  }

    /**
     * Loads the bundled metadata JSON that matches the request URL, the form type and the user's group.
     *
     * @param context    context used to read the assets
     * @param requestUrl URL of the metadata request
     * @param labeltype  form type
     * @return the metadata JSON, or an empty string when no bundled file matches
     */
    private String getLocalMeta(Context context, String requestUrl, String labeltype) {
        // Stays empty when no branch below picks an asset.
        String localMetaString = "";
        // The group is computed once up front, even for branding and inbox requests, which do not
        // use it.
        String groupName = this.getUserGroupName(labeltype, context);
        //meta form
        if (requestUrl.contains("meta-form-metadata")) {
            // Meta assets depend on both the SB and the group. The group overrides AM, RM and SDE
            // match none of the names checked here, and unlisted SBs, including the SB_-prefixed
            // aliases, are ignored; both cases return an empty string.
            switch (labeltype) {
                // Service orders have a file for each of the four groups.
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
                // Standard jobs use the same company asset for all four groups.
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
                // VOC forms use the same dealer asset for all four groups.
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
                // Service quotes have no customer file, so a customer gets an empty string and no
                // meta is stored.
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
                case "SERVICE_PLAN":
                    // Service plans have files only for dealer and technician.
                    if (groupName.equalsIgnoreCase("dealer"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "serviceplan_meta_dealer.json");
                    else if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "serviceplan_meta_technician.json");
                    break;
                // As the Report Time tile: technicians their own file, every other group the dealer file.
                case "ReportTime":
                    if (groupName.equalsIgnoreCase("technician"))
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "report_time_meta.json");
                    else
                        localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "report_time_meta_delaer.json");
                    break;
                // Separate ifs are used here; since the group names differ, at most one of them
                // applies.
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
            // Every branding request uses the same bundled meta_branding.json.
            localMetaString = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "meta_branding.json");
        }
        //Inbox forms
        if (requestUrl.contains("meta-form-inbox/inbox")) {
            // The inbox asset is chosen in two steps: the SB maps to a position, and the position
            // maps to a file. Positions 0 and 1 share the inspection inbox, and 2 and 3 the PDI
            // inbox. Example: SB_FORMS gives 3, so pdi_inbox_meta.json. Unlisted SBs stay at -1
            // and get the empty string.
            int pos = -1;
            // Besides SB names, the labels INSPECTION_META and PDI_META are also accepted.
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
            // Position 4 is handled after 12 in the switch; the order of cases does not change the
            // result.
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
        // Starts empty; every listed label sets the default to customer before the role checks
        // run.
        String groupName = "";
        String companyRole = "";
        String dealerRole = "";
        String technicianrole = "";
        String customerrole = "";
        // Each label sets the four role names that the checks below test.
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
                // Returns use PartsReturn role names here, and the customer role equals the dealer
                // role, so a user who holds it comes out as dealer.
                companyRole = "PartsReturn_Save";
                dealerRole = "PartsReturn_User_Save";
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

        // Example: on SB_WARRANTY, a user holding Claim_Customer_Save and
        // ServiceCalendarUser_Retrieve gets technician, because the technician check runs later.
        boolean bcustomerActive = CommonUtilities.getInstance().isRoleAvailable(customerrole, context);
        if (bcustomerActive) groupName = "customer";

        boolean bdealerActive = CommonUtilities.getInstance().isRoleAvailable(dealerRole, context);
        if (bdealerActive) groupName = "dealer";

        boolean bTechnicianActive = CommonUtilities.getInstance().isRoleAvailable(technicianrole, context);
        if (bTechnicianActive) groupName = "technician";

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
            // A new helper is made on each call; the listener below uses this field to save what
            // it fetches.
            this.mydbhelper = new MyDataBaseHelper(context);
            // If attributes are already saved for this entity, no request is made: they are loaded
            // and the intent starts at once.
            boolean bresultentity = this.mydbhelper.isEntityDefAttributesSaved(entityName);
            if (bresultentity) {
                this.resultAttr = mydbhelper.getResultDefAttributes(entityName);
                context.startActivity(refreshIntent);
            } else if (ConnectionManager.getInstance().isInternetAvailable(context)) {
                Attributes objAttributes;
                // The listener both saves the attributes and starts the screen, so the screen
                // opens only after the reply.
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
                            // The items are serialized back to JSON so they can be parsed as
                            // SavedSearchDetailItem; only the first item is read.
                            if (response.getItems() != null) {
                                savedSearchDetailResponseString = new Gson().toJson(response.getItems());
                                // A status other than SUCCESS clears resultAttr and saves nothing,
                                // but the screen still opens.
                                if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                    searchDetailItemArray = new Gson().fromJson(savedSearchDetailResponseString, SavedSearchDetailItem[].class);
                                    // Attributes are taken from the first source found, in this
                                    // order: the entity definition's resultAttributes, then its
                                    // resultDefn JSON; without a definition, the item's own
                                    // non-empty resultAttributes, then its resultDefn. Whatever is
                                    // found is saved under entityName for the next call.
                                    SearchEntityDefn searchEntityDefn = searchDetailItemArray[0].getSearchEntityDefn();
                                    if (null != searchEntityDefn) {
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
                        // The intent starts whatever the reply, including a null or failed one, so
                        // the screen opens even without attributes.
                        context.startActivity(refreshIntent);
                    }
                };
                // Attributes runs the request and reports back to the listener.
                objAttributes = new Attributes(listener);
                Bundle input = new Bundle();
                input.putString("entityName", entityName);
                objAttributes.getAttributes(context, input);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Collects the attributes flagged for display
    private void filterDisplayAttributes(AppCompatActivity context, final ResultAttribute[] attributes,
                                        final VocForm vocForm) {

        // Runs only for MZBaseDyActivity screens and a VOC form with at least one context field;
        // otherwise nothing is added.
        if (context instanceof MZBaseDyActivity && attributes != null && vocForm != null && vocForm.getContextDefinition() != null
                && vocForm.getContextDefinition().getContextFields() != null && vocForm.getContextDefinition()
                .getContextFields().size() > 0) {

            // Attributes whose display flag is Y (any case) are mapped from name to label in the
            // activity's filteredDisplayAttributes; a repeated name keeps the later label.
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
     * The cast to T is unchecked and erased at runtime, so any Throwable, checked or not, is
     * thrown from a call site that declares nothing to catch.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
	 * Listener for an entity details request. On a successful response it opens the view screen
	 * that matches SB_NAME and hands over the entity, its meta, branding and template JSON.
     * Holds the input bundle and the progress dialog handed over by the caller.
     */
    class MyProductEntityDetailsTaskListener implements AsyncTaskListener {
        /**
         * Bundle from the load call, read for FROM_CART cart items in the purchase order case.
         */
        Bundle inBundle = null;
        ProgressDialog progressDialog;

        /**
         * Both values are captured when the load completes; the dialog may already be dismissed by
         * then.
         */
        public MyProductEntityDetailsTaskListener(Bundle bundle, ProgressDialog aProgressDialog) {
            super();
            this.inBundle = bundle;
            this.progressDialog = aProgressDialog;
        }

		@Override
		public void OnTaskStarted() {

		}

		@Override
		public void OnTaskInProgress(int progress) {

		}

		@Override
		public void OnTaskCompleted(MizeResponse result) {
			Log.e("DONE",String.valueOf(result));
			// A null reply or missing meta ends with nothing opened and the dialog left as it is.
			if(result != null){
				try {
					// Work is inside a try, so any parse or lookup failure below is printed and no
					// screen opens.
					if(result.getMeta()!=null){
						Gson gson=new Gson();
						// A status other than SUCCESS only dismisses the dialog (see the else at
						// the end).
						if(result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

							// Only the first item is shown; an empty item list throws at get(0)
							// and is caught below, so nothing opens.
							if (result != null && result.getItems() != null && result.getItems().get(0) != null) {
								String resulluJsonStr = gson.toJson(result.getItems().get(0));
								Intent actIntent;
								String metaFileName;
								// The SB_NAME field picks the screen, so it must still hold the
								// name set by the load.
								switch (SB_NAME) {
									case "SB_WARRANTY":
										// The warranty action comes from configuration, but
										// setClassName fixes the target to the warranty template
										// activity.
										String claimIntent = Utils.getInstance().getIntentProperty(mzContext,
												"ACTIVITY_WARRANTY_CLAIM_VIEW");
										actIntent = new Intent(claimIntent);
										actIntent.setClassName(mzContext.getPackageName(),
												"com.selvimex.warrantyclaims.activity.WarrantyClaims_template_activity");
										actIntent.setPackage(mzContext.getPackageName());
										actIntent.putExtra("META_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON"));
										actIntent.putExtra("BRANDING_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_COMP_STYLE"));
										actIntent.putExtra("IS_NEW", false);
										actIntent.putExtra("TEMPLATE_JSON_OBJ",
												CommonUtilities.getInstance()
														.getJsonFromLoaddedAssets(mzContext, "warranty_domain.json"));
										ServiceEntity serviceEntity = new Gson().
												fromJson(resulluJsonStr, ServiceEntity.class);
										// The status comes from the parsed ServiceEntity; the same
										// value is put again just below.
										actIntent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());
										// ERR_MAP carries the reply's app messages as a map built
										// by CommonUtilities, serialized as JSON.
										actIntent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(result.getMeta().getAppMessages())));

										actIntent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());
										actIntent.putExtra("DOMAIN_OBJECT", new Gson().toJson(serviceEntity));
										mzContext.startActivity(actIntent);
										break;
									case "SB_SERVICE_ORDER":
									case "SERVICE_ORDER":
										// The my-products service order screen uses a fixed
										// action. Its record goes to MZDataController as both the
										// service order domain and the domain string, not as an
										// extra.
										actIntent = new Intent("com.selvimex.activity_service_order_view_my_products");
										actIntent.setPackage(mzContext.getPackageName());
										actIntent.putExtra("IS_NEW", false);
										actIntent.putExtra("IS_FROM_CALENDER", false);
										actIntent.putExtra("sb_name", SB_NAME);
										actIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON"));
										actIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_COMP_STYLE"));
										actIntent.putExtra("FROM_NAV_UTILS",true);
										actIntent.putExtra("SELECTED_SRC",SB_NAME);
										ServiceEntity serviceEntity1 = new Gson().
												fromJson(resulluJsonStr, ServiceEntity.class);
										actIntent.putExtra("STATUS_CODE", serviceEntity1.getEntityStatus());
										actIntent.putExtra("TEMPLATE_JSON_OBJ",
												CommonUtilities.getInstance()
														.getJsonFromLoaddedAssets(mzContext, "service_order_domain.json"));
										// Re-serializing through ServiceEntity keeps only the
										// fields that class declares.
										resulluJsonStr = new Gson().toJson(serviceEntity1);
										// Both MZDataController entries hold the same
										// re-serialized record.
										MZDataController.getInstance().setServiceOrderDomain(resulluJsonStr);
										MZDataController.getInstance().setDomObjJSonString(resulluJsonStr);

										mzContext.startActivity(actIntent);
										break;

									case "SB_SERVICE_QUOTE":
									case "SERVICE_QUOTE":
										String quoteIntent = Utils.getInstance().getIntentProperty(mzContext,
												"ACTIVITY_SERVICE_QUOTE_VIEW");
										actIntent = new Intent(quoteIntent);
										actIntent.setClassName(mzContext.getPackageName(),
												"com.selvimex.service.servicequote.activity.ServiceQuote_template_so_activity");
										actIntent.setPackage(mzContext.getPackageName());
										actIntent.putExtra("DOMAIN_OBJECT", resulluJsonStr);
										actIntent.putExtra("META_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON"));
										actIntent.putExtra("BRANDING_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_COMP_STYLE"));
										actIntent.putExtra("IS_NEW", false);
										actIntent.putExtra("IS_FROM_CALENDER", false);
										actIntent.putExtra("TEMPLATE_JSON_OBJ",
												CommonUtilities.getInstance()
														.getJsonFromLoaddedAssets(mzContext, "service_order_domain.json"));

										ServiceEntity serviceEntity3 = new Gson().
												fromJson(resulluJsonStr, ServiceEntity.class);
										actIntent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(result.getMeta().getAppMessages())));
										actIntent.putExtra("STATUS_CODE", serviceEntity3.getEntityStatus());
										mzContext.startActivity(actIntent);
										break;

									// Returns reuse the quoteIntent variable for their action; for
									// most clients they open the returns view template.
									case "SB_RETURNS":
										quoteIntent = Utils.getInstance().getIntentProperty(mzContext,
												"ACTIVITY_RETURNS_VIEW_SO_TEMPLATE");
										// For the client checked here, the edit screen opens
										// instead, fed by section groups and the record in
										// MZDataController.
										if(Utils.getInstance().isAClient("bluestar")){
											quoteIntent = Utils.getInstance().getIntentProperty(mzContext,
													"ACTIVITY_RETURNS_EDIT");
											metaFileName = new OfflineDataHelper().getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON");
											MZMetaSummary metaSummary = gson.fromJson(metaFileName, MZMetaSummary.class);
											MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(metaSummary.getSectionGroups()));
											MZDataController.getInstance().setDomObjJSonString(resulluJsonStr);
										}
										actIntent = new Intent(quoteIntent);
										actIntent.setPackage(mzContext.getPackageName());
										actIntent.putExtra("DOMAIN_OBJECT", resulluJsonStr);
										actIntent.putExtra("META_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON"));
										actIntent.putExtra("BRANDING_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,   Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_COMP_STYLE"));
										actIntent.putExtra("IS_NEW", false);

										actIntent.putExtra("TEMPLATE_JSON_OBJ",
												CommonUtilities.getInstance()
														.getJsonFromLoaddedAssets(mzContext, "parts_return_template.json"));

										// The status sent is the PurchaseOrder status of the
										// returned record.
										PurchaseOrder purchaseOrder_return = new Gson().
												fromJson(resulluJsonStr, PurchaseOrder.class);
										actIntent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(result.getMeta().getAppMessages())));
										actIntent.putExtra("STATUS_CODE", purchaseOrder_return.getStatus());
										mzContext.startActivity(actIntent);
										break;
									// Parts orders open the order view template, or the edit
									// screen for the client checked below.
									case "SB_PARTS_ORDER":
									case "PURCHASE_ORDER":
										quoteIntent = Utils.getInstance().getIntentProperty(mzContext,
												"ACTIVITY_PURCHASE_ORDER_VIEW_SO_TEMPLATE");
										if(Utils.getInstance().isAClient("bluestar")){
											quoteIntent = Utils.getInstance().getIntentProperty(mzContext,
													"ACTIVITY_PURCHASE_ORDER_EDIT");
											metaFileName = new OfflineDataHelper().getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON");
											MZMetaSummary metaSummary = gson.fromJson(metaFileName, MZMetaSummary.class);
											MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(metaSummary.getSectionGroups()));
											MZDataController.getInstance().setDomObjJSonString(resulluJsonStr);
										}
										actIntent = new Intent(quoteIntent);
										actIntent.setPackage(mzContext.getPackageName());
										actIntent.putExtra("META_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON"));
										actIntent.putExtra("BRANDING_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_COMP_STYLE"));
										actIntent.putExtra("IS_NEW", false);
										actIntent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(result.getMeta().getAppMessages())));

										actIntent.putExtra("TEMPLATE_JSON_OBJ",
												CommonUtilities.getInstance()
														.getJsonFromLoaddedAssets(mzContext, "purchase_order_template.json"));

										PurchaseOrder purchaseOrder_order = new Gson().
												fromJson(resulluJsonStr, PurchaseOrder.class);
										// Append the cart items to the order's existing items
										List<PickListItem> pickListItems = getCartItemsListToAdd(inBundle);
										// Existing order lines come first, then one line per cart
										// item. Example: 2 existing lines and 3 cart items give 5
										// lines.
										if(pickListItems != null){
											List list = new ArrayList<>();
											if(purchaseOrder_order.getOrderItems() != null){
												list.addAll(purchaseOrder_order.getOrderItems());
											}
											for(PickListItem obj: pickListItems){
												if(getPickListItemObj(obj) != null)
													list.add(getPickListItemObj(obj));
											}
											purchaseOrder_order.setOrderItems(list);


										}

										// STATUS_CODE and DOMAIN_OBJECT come from the order after
										// the merge.
										actIntent.putExtra("STATUS_CODE", purchaseOrder_order.getStatus());
										actIntent.putExtra("DOMAIN_OBJECT", new Gson().toJson(purchaseOrder_order));
										mzContext.startActivity(actIntent);
										break;

									// Both support types open the my-products support screen, with
									// the record as an extra and in MZDataController.
									case "SB_PARTS_SUPPORT":
									case "SB_SUPPORT":
										actIntent = new Intent("com.selvimex.activity_support_view_my_products");
										actIntent.setPackage(mzContext.getPackageName());
										actIntent.putExtra("DOMAIN_OBJECT", resulluJsonStr);
										actIntent.putExtra("META_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON"));
										actIntent.putExtra("BRANDING_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_COMP_STYLE"));
										actIntent.putExtra("IS_NEW", false);

										actIntent.putExtra("TEMPLATE_JSON_OBJ",
												CommonUtilities.getInstance()
														.getJsonFromLoaddedAssets(mzContext, "support_service_entity_domain.json"));
										ServiceEntity serviceEntity2 = new Gson().
												fromJson(resulluJsonStr, ServiceEntity.class);
										actIntent.putExtra("STATUS_CODE", serviceEntity2.getEntityStatus());
										actIntent.putExtra("sb_name", SB_NAME);
										actIntent.putExtra("FROM_NAV_UTILS",true);
										actIntent.putExtra("SELECTED_SRC",SB_NAME);

										// The record goes to MZDataController as both the domain
										// string and the service order domain.
										MZDataController.getInstance().setDomObjJSonString(resulluJsonStr);
										MZDataController.getInstance().setServiceOrderDomain(resulluJsonStr);
										mzContext.startActivity(actIntent);
										break;

									// Registration needs stored META_JSON here, since
									// getSectionGroups is called on the parsed meta directly.
									case "SB_REGISTRATION":
										MZDataController.getInstance().setDomObjJSonString(resulluJsonStr);
										metaFileName = new OfflineDataHelper().getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON");
										MZMetaSummary metaSummary = gson.fromJson(metaFileName, MZMetaSummary.class);
										MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(metaSummary.getSectionGroups()));
										quoteIntent = Utils.getInstance().getIntentProperty(mzContext,
												"ACTIVITY_REGISTARTION_META");
										// The registration action comes from configuration, but
										// setClassName fixes the target to
										// RegistrationTemplateActivity.
										actIntent = new Intent(quoteIntent);
										actIntent.setClassName(mzContext.getPackageName(),
												"com.selvimex.registration.meta.activity.RegistrationTemplateActivity");
										actIntent.setPackage(mzContext.getPackageName());
										actIntent.putExtra("DOMAIN_OBJECT", resulluJsonStr);
										actIntent.putExtra("META_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON"));
										actIntent.putExtra("BRANDING_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_COMP_STYLE"));
										actIntent.putExtra("IS_NEW", false);
										actIntent.putExtra("TEMPLATE_JSON_OBJ",
												CommonUtilities.getInstance()
														.getJsonFromLoaddedAssets(mzContext, "product_registration_domain.json"));
										ProductRegistration productRegistration = new Gson().
												fromJson(resulluJsonStr, ProductRegistration.class);
										actIntent.putExtra("STATUS_CODE", productRegistration.getStatusCode());
										actIntent.putExtra("sb_name", SB_NAME);
										actIntent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(result.getMeta().getAppMessages())));

										mzContext.startActivity(actIntent);
										break;

									// Service plans follow the registration pattern: section
									// groups and record in MZDataController, then the plan
									// template activity.
									case "SERVICE_PLAN":
										MZDataController.getInstance().setDomObjJSonString(resulluJsonStr);
										metaFileName = new OfflineDataHelper().getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON");
										metaSummary = gson.fromJson(metaFileName, MZMetaSummary.class);
										MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(metaSummary.getSectionGroups()));
										quoteIntent = Utils.getInstance().getIntentProperty(mzContext,
												"ACTIVITY_SERVICE_PLAN_TEMPLATE");
										actIntent = new Intent(quoteIntent);
										actIntent.setClassName(mzContext.getPackageName(),
												"com.selvimex.serviceplan.meta.activity.ServicePlanTemplateActivity");
										actIntent.setPackage(mzContext.getPackageName());
										actIntent.putExtra("DOMAIN_OBJECT", resulluJsonStr);
										actIntent.putExtra("META_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON"));
										actIntent.putExtra("BRANDING_JSON", new OfflineDataHelper()
												.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_COMP_STYLE"));
										actIntent.putExtra("IS_NEW", false);
										actIntent.putExtra("TEMPLATE_JSON_OBJ",
												CommonUtilities.getInstance()
														.getJsonFromLoaddedAssets(mzContext, "service_plan_template.json"));
										ServicePlan servicePlan = new Gson().
												fromJson(resulluJsonStr, ServicePlan.class);
										actIntent.putExtra("STATUS_CODE", servicePlan.getStatus());
										actIntent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(result.getMeta().getAppMessages())));

										mzContext.startActivity(actIntent);
										break;

									// Inspections and forms share one case; the SB_NAME field
									// decides the recents type below.
									case "SB_INSPECTION":
									case "SB_FORMS":
										// ENABLE_INSP_SUMMARY_TEMPLATE picks the summary screen or
										// the edit screen; both receive the reply's meta as
										// APP_MSG_META.
										if(AccessControlManager.getInstance().isFeatureIncluded(mzContext, "ENABLE_INSP_SUMMARY_TEMPLATE")){
											metaFileName = new OfflineDataHelper().getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON");
											MZMetaSummary summaryData = new Gson().fromJson(metaFileName, MZMetaSummary.class);
											quoteIntent =  Utils.getInstance().getIntentProperty(mzContext,  "ACTIVITY_INSPECTION_SUMMARY");
											actIntent = new Intent(quoteIntent);
											actIntent.setPackage(mzContext.getPackageName());
											actIntent.putExtra("META_JSON", new OfflineDataHelper()
													.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON"));
											actIntent.putExtra("BRANDING_JSON", new OfflineDataHelper()
													.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_COMP_STYLE"));
											actIntent.putExtra("TEMPLATE_JSON_OBJ",
													CommonUtilities.getInstance()
															.getJsonFromLoaddedAssets(mzContext, "inspection_summary_domain.json"));
											actIntent.putExtra("sb_name", SB_NAME);
											actIntent.putExtra("FROM_NAV_UTILS",true);
											actIntent.putExtra("SELECTED_SRC",SB_NAME);
											actIntent.putExtra("ERR_MAP",  new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(result.getMeta().getAppMessages())));
											actIntent.putExtra("APP_MSG_META", new Gson().toJson(result.getMeta()));



										}else{
											// The edit variant also reads STATUS_CODE from a
											// ProductRegistration parse; it is replaced by the
											// inspection status before launch.
											metaFileName = new OfflineDataHelper().getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON");
											MZMetaSummary metaSummary1 = gson.fromJson(metaFileName, MZMetaSummary.class);

											quoteIntent =  Utils.getInstance().getIntentProperty(mzContext,  "ACTIVITY_INSPECTION_META");
											actIntent = new Intent(quoteIntent);
											actIntent.setClassName(mzContext.getPackageName(),
													"com.selvimex.pdi.meta.activity.InspectionEditActivity");
											actIntent.setPackage(mzContext.getPackageName());
											actIntent.putExtra("META_JSON", new OfflineDataHelper()
													.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON"));
											actIntent.putExtra("BRANDING_JSON", new OfflineDataHelper()
													.getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_COMP_STYLE"));
											actIntent.putExtra("TEMPLATE_JSON_OBJ",
													CommonUtilities.getInstance()
															.getJsonFromLoaddedAssets(mzContext, "inspection_summary_domain.json"));
											ProductRegistration serviceEntity4 = new Gson().
													fromJson(resulluJsonStr, ProductRegistration.class);
											actIntent.putExtra("STATUS_CODE", serviceEntity4.getStatusCode());
											actIntent.putExtra("sb_name", SB_NAME);
											actIntent.putExtra("ERR_MAP",  new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(result.getMeta().getAppMessages())));
											actIntent.putExtra("APP_MSG_META", new Gson().toJson(result.getMeta()));


										}
										// All items become the form array; the first is the one
										// opened.
										formDefDataObject = new Gson().fromJson(new Gson().toJson(result.getItems())
												.toString(), InspectionForm[].class);
										// Recents are saved as in the offline path: PDIWQ for
										// SB_FORMS, InspectionFormWQ otherwise, keyed by the first
										// form's id.
										if (formDefDataObject != null && formDefDataObject.length > 0) {
											try {
												if(SB_NAME.equalsIgnoreCase("SB_FORMS"))
													new OfflineDataHelper()
															.saveOrUpdateToRecents(mzContext, "" + formDefDataObject[0].getId(), "PDIWQ",
																	OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(formDefDataObject),
																	formDefDataObject[0].getCreatedDate(), formDefDataObject[0].getUpdatedDate());
												else
													new OfflineDataHelper()
															.saveOrUpdateToRecents(mzContext, "" + formDefDataObject[0].getId(), "InspectionFormWQ",
																	OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(formDefDataObject),
																	formDefDataObject[0].getCreatedDate(), formDefDataObject[0].getUpdatedDate());
											}catch (Exception e1){
												e1.printStackTrace();
											}
										}
										// The array is not empty here, since the success check
										// already read item 0.
										inspectionForm = formDefDataObject[0];

										// Without INSPECTION_WITH_META this case starts nothing,
										// although the intent was built.
										if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "INSPECTION_WITH_META")){
											if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "EXCLUDE_FORMDEF_FORNAV")) {
												InspectionForm insp = inspectionForm;
												if(insp!=null && insp.getFormInstance()!=null && insp.getFormInstance().getFormDefinition()!=null) {
													insp.getFormInstance().getFormDefinition().setTempFormCode(insp.getFormInstance().getFormDefinition().getFormCode());
													insp.getFormInstance().getFormDefinition().setTempVersionNumber(insp.getFormInstance().getFormDefinition().getVersionNumber());
													MZDataController.getInstance().setFormDefn(gson.toJson(insp.getFormInstance().getFormDefinition()));
													MZDataController.getInstance().setCompleteInspForm(new Gson().fromJson(new Gson().toJson(insp),InspectionForm.class));
													// Keep only the form code and version on the form instance
													FormDefinition formDef1 = new FormDefinition();
													formDef1.setFormCode(insp.getFormInstance().getFormDefinition().getFormCode());
													formDef1.setVersionNumber(insp.getFormInstance().getFormDefinition().getVersionNumber());
													formDef1.setTempFormCode(insp.getFormInstance().getFormDefinition().getFormCode());
													formDef1.setTempVersionNumber(insp.getFormInstance().getFormDefinition().getVersionNumber());
													insp.getFormInstance().setFormDefinition(formDef1);

												}
											}

											// The meta template helper gets the possibly trimmed
											// form; its section groups and the form JSON go to
											// MZDataController.
											InspectionMetaUtils inspUtils=new InspectionMetaUtils();
											metaFileName = new OfflineDataHelper().getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON");
											metaSummary = gson.fromJson(metaFileName, MZMetaSummary.class);
											inspUtils.updateMetaTemplate(new Gson().toJson(inspectionForm),metaSummary);
											MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(inspectionForm));
											MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(inspUtils.getUpdSGArr()));
											actIntent.putExtra("IS_NEW", false);

											actIntent.putExtra("STATUS_CODE", inspectionForm.getInspectionStatus());
											// The dialog is dismissed only while the activity is
											// alive, just before the launch.
											if(progressDialog!=null && progressDialog.isShowing()){
												if(!mzContext.isFinishing())
													progressDialog.dismiss();
											}
											mzContext.startActivity(actIntent);
										}
										break;
									// Any other SB only dismisses the dialog.
									default:
										if(progressDialog!=null && progressDialog.isShowing()){
											if(!mzContext.isFinishing())
												progressDialog.dismiss();
										}
										break;
								}
							}

						}else{
							// A status other than SUCCESS only dismisses the dialog; no error
							// message is shown here.
							if(progressDialog!=null && progressDialog.isShowing()){
								if(!mzContext.isFinishing())
									progressDialog.dismiss();
							}
						}
					}
				} catch (Exception e1) {
					// A failure anywhere above is printed, and no screen opens.
					e1.printStackTrace();
				}
			}
		}
    }

    // Handles the result of a load task and starts the matching screen for each service builder type.
	/**
	 * Holds the request bundle and progress dialog for a details request.
	 */
	class EntityDetailsTaskListener implements AsyncTaskListener {

        /**
         * Input bundle of the load, read for CART_SR_NO and FROM_CART cart data.
         */
        Bundle inBundle = null;
        ProgressDialog progressDialog;

		/**
		 * Holds the same dialog the loader created; it is usually already dismissed when the reply
		 * arrives.
		 */
		public EntityDetailsTaskListener(Bundle inBundle, ProgressDialog progressDialog) {
			this.inBundle = inBundle;
			this.progressDialog = progressDialog;
		}

        @Override
        public void OnTaskStarted() {

        }

        @Override
        public void OnTaskInProgress(int progress) {

        }

        @Override
        public void OnTaskCompleted(MizeResponse response) {
            Log.e("DONE", String.valueOf(response));
            // A null reply or null meta returns at once and leaves the dialog as it is.
            if (response == null || response.getMeta() == null) {
                return;
            }
            try {
                // One Gson instance serves the parsing in the branches below, alongside the new
                // Gson() calls they also make.
                final Gson gson = new Gson();
                if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    if (response != null && response.getItems() != null && response.getItems().get(0) != null) {
                        // The first item, serialized to JSON, is the record in every case.
                        String domAsJsonStr = gson.toJson(response.getItems().get(0));
                        OfflineDataHelper db;
                        Intent intent;
                        MZMetaSummary mSummary;
                        // The SB_NAME field picks the screen; it holds the name from the latest
                        // load on this instance.
                        switch (SB_NAME) {
                            // A form builder record is a FormDefinition. It is wrapped in a new
                            // InspectionForm, carrying the definition's status, and handed to the
                            // inspection form activity through MZDataController.
                            case "form_builder":
                                String actrivityName = "com.selvimex.activity_inspection_form_activity";
                                intent = new Intent(actrivityName);
                                intent.setPackage(mzContext.getPackageName());
                                FormDefinition formDefinition = new Gson().fromJson(domAsJsonStr,FormDefinition.class);
                                intent.putExtra("STATUS_CODE",formDefinition.getStatusCode());
                                intent.putExtra("sb_name", SB_NAME);
                                // The wrapper replaces the inspectionForm field, so later reads
                                // see the form builder record.
                                inspectionForm = new InspectionForm();
                                inspectionForm.setInspectionStatus(formDefinition.getStatusCode());
                                FormInstance formInstance = new FormInstance();
                                formInstance.setFormDefinition(formDefinition);
                                inspectionForm.setFormInstance(formInstance);
                                // The wrapper is stored both as the domain JSON and as the
                                // complete inspection form object.
                                MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(inspectionForm));
                                MZDataController.getInstance().setCompleteInspForm(inspectionForm);
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("IS_FROM_FORM_BUILDER", true);
                                intent.putExtra("jsonStringDataFromSummary", true);
                                intent.putExtra("STATUS_CODE", inspectionForm.getInspectionStatus());

                                if (progressDialog != null && (progressDialog.isShowing()) && !mzContext.isFinishing())
                                    progressDialog.dismiss();
                                mzContext.startActivity(intent);
                                break;
                            case "SB_SERVICE_ORDER":
                            case "SERVICE_ORDER":
                                // FEATURE_SB_SERVICE_DISABLE_SUMMARY selects the edit template
                                // action instead of the summary template.
                                actrivityName = AccessControlManager.getInstance().isFeatureIncluded(mzContext, "FEATURE_SB_SERVICE_DISABLE_SUMMARY") ? "com.selvimex.activity_service_order_view_template_edit" : "com.selvimex.activity_service_order_view_template_so";
                                intent = new Intent(actrivityName);
                                intent.setPackage(mzContext.getPackageName());
                                db = new OfflineDataHelper();
                                String metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                // getSectionGroups is called without a null check, so stored
                                // META_JSON is required for this SB.
                                MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mSummary.getSectionGroups()));
                                // The domain string is the record as received; the merged record
                                // goes to the service order domain further down.
                                MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                intent.putExtra("META_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("MODE", MZBaseDyActivity.EDIT_MODE_CONSTATNT);
                                intent.putExtra("sb_name", SB_NAME);
                                intent.putExtra("IS_STATUS_CHECK_ENABLE", true);
                                intent.putExtra("IS_FROM_CALENDER", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "service_order_domain.json"));
                                // The reply is parsed as ServiceEntity to read its status and
                                // merge cart parts.
                                ServiceEntity serviceEntity = new Gson().fromJson(domAsJsonStr, ServiceEntity.class);
                                // CART_SR_NO is a 1-based service request number: "2" adds the
                                // cart parts to request index 1. A value that is not a number, or
                                // an index past the list, throws and ends in the outer catch, so
                                // no screen opens.
                                if (inBundle.containsKey("CART_SR_NO") ) {
                                    // The key must hold numeric text, since Integer.parseInt reads
                                    // it.
                                    int ind = Integer.parseInt(inBundle.getString("CART_SR_NO"))-1;
                                    List<PickListItem> cartItems = getCartItemsListToAdd(inBundle);
                                    // Merging needs FROM_CART cart items; existing parts of the
                                    // request are kept first, then one converted part per cart
                                    // item.
                                    if(cartItems != null && serviceEntity.getServiceRequests().get(ind) != null){

                                        List cartItem = new ArrayList<>();
                                        if(serviceEntity.getServiceRequests().get(ind).getParts()!= null){
                                          cartItem.addAll(serviceEntity.getServiceRequests().get(ind).getParts());
                                        }
                                        for(PickListItem item:cartItems){
                                            cartItem.add(getPartsList(item));
                                        }
                                       serviceEntity.getServiceRequests().get(ind).setParts(cartItem);
                                    }
                                }
                                // The status comes from the parsed entity, so the merge does not
                                // change it.
                                intent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());
                                intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                // The record with merged parts goes to MZDataController as the
                                // service order domain; setDomObjJSonString above received the
                                // reply as it came.
                                MZDataController.getInstance().setServiceOrderDomain(new Gson().toJson(serviceEntity));
                                mzContext.startActivity(intent);
                                break;
                            // Standard jobs reuse the service order template asset and the same
                            // cart merge, and open a fixed standard jobs action.
                            case "SB_STANDARD_JOBS":
                                db = new OfflineDataHelper();
                                MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mSummary.getSectionGroups()));
                                actrivityName = "com.selvimex.activity_standard_jobs";
                                intent = new Intent(actrivityName);
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("META_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("IS_FROM_CALENDER", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "service_order_domain.json"));
                                // The same CART_SR_NO merge as for service orders applies to the
                                // standard job's service requests.
                                ServiceEntity stdJobEntity = new Gson().fromJson(domAsJsonStr, ServiceEntity.class);
                                if (inBundle.containsKey("CART_SR_NO")) {
                                    int ind = Integer.parseInt(inBundle.getString("CART_SR_NO")) - 1;
                                    List<PickListItem> cartItems = getCartItemsListToAdd(inBundle);
                                    if (cartItems != null && stdJobEntity.getServiceRequests().get(ind) != null) {

                                        List cartItem = new ArrayList<>();
                                        if (stdJobEntity.getServiceRequests().get(ind).getParts() != null) {
                                            cartItem.addAll(stdJobEntity.getServiceRequests().get(ind).getParts());
                                        }
                                        for (PickListItem item : cartItems) {
                                            cartItem.add(getPartsList(item));
                                        }
                                        stdJobEntity.getServiceRequests().get(ind).setParts(cartItem);
                                    }
                                }
                                intent.putExtra("STATUS_CODE", stdJobEntity.getEntityStatus());
                                intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                MZDataController.getInstance().setServiceOrderDomain(new Gson().toJson(stdJobEntity));
                                mzContext.startActivity(intent);
                                break;
                            // VOC forms open only after the result attributes of their entity type
                            // are loaded, when the form names one; getSearchEntityData then starts
                            // the intent.
                            case "SB_VOC":
                                db = new OfflineDataHelper();
                                MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mSummary.getSectionGroups()));
                                actrivityName = "com.selvimex.activity_voc_forms";
                                intent = new Intent(actrivityName);
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("META_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("IS_FROM_CALENDER", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "inspection_summary_domain.json"));
                                VocForm vocForm = new Gson().fromJson(domAsJsonStr, VocForm.class);
                                intent.putExtra("STATUS_CODE", vocForm.getStatus());
                                intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                MZDataController.getInstance().setServiceOrderDomain(new Gson().toJson(vocForm));
                                // A form without an entity type opens at once.
                                if (vocForm != null && vocForm.getEntityType() != null && !vocForm.getEntityType().isEmpty()) {
                                    getSearchEntityData(mzContext, vocForm, vocForm.getEntityType(), intent);
                                } else
                                    mzContext.startActivity(intent);
                                break;
                            // ReportTime opens a fixed action with the report_time_new.json
                            // template.
                            case "ReportTime":
                                db = new OfflineDataHelper();
                                MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mSummary.getSectionGroups()));
                                actrivityName = "com.selvimex.activity_so_report_time";
                                intent = new Intent(actrivityName);
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("META_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("IS_FROM_CALENDER", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "report_time_new.json"));
                                // The reply is parsed as a ResourceActivity so its request code
                                // can be adjusted.
                                ResourceActivity resourceActivity = new Gson().fromJson(domAsJsonStr, ResourceActivity.class);

                                // A missing or empty request code is replaced with "All" before the
                                // domain string is stored again, so the screen sees the adjusted value.
                                if(resourceActivity !=null && (resourceActivity.getRequestCode() ==null || resourceActivity.getRequestCode().trim().isEmpty())){
                                        resourceActivity.setRequestCode("All");
                                }
                                // The adjusted record replaces the domain string set at the top of
                                // this case.
                                try {
                                    MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(resourceActivity));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                intent.putExtra("STATUS_CODE", resourceActivity.getEntityStatus());
                                intent.putExtra("DOMAIN_OBJECT", new Gson().toJson(resourceActivity));
                                mzContext.startActivity(intent);
                                break;
                            // IndirectTime records open in the mode stored by openIndirectTime.
                            case "IndirectTime":
                                db = new OfflineDataHelper();
                                MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                // Here the section groups are stored only when the meta and its
                                // groups exist.
                                if(mSummary !=null && mSummary.getSectionGroups() !=null)
                                 MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mSummary.getSectionGroups()));
                                actrivityName = "com.selvimex.activity_so_indirect_time";
                                intent = new Intent(actrivityName);
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("META_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                // MODE is the mode field set by openIndirectTime, so the
                                // status-derived value reaches the screen; it stays -1 if
                                // openIndirectTime did not run.
                                intent.putExtra("MODE", mode);
                                intent.putExtra("IS_FROM_CALENDER", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "indirect_time_new.json"));
                                ResourceTimeOff resourceTimeOff = new Gson().fromJson(domAsJsonStr, ResourceTimeOff.class);
                                try {
                                    MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(resourceTimeOff));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                intent.putExtra("STATUS_CODE", resourceTimeOff.getStatus());
                                intent.putExtra("DOMAIN_OBJECT",new Gson().toJson(resourceTimeOff));
                                mzContext.startActivity(intent);
                                break;
                            // Quotes send the record as DOMAIN_OBJECT and do not merge cart items.
                            case "SB_SERVICE_QUOTE":
                            case "SERVICE_QUOTE":
                                // The quote action comes from configuration, but setClassName
                                // fixes the target to the quote template activity.
                                actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SERVICE_QUOTE_VIEW");
                                intent = new Intent(actrivityName);
                                intent.setClassName(mzContext.getPackageName(), "com.selvimex.service.servicequote.activity.ServiceQuote_template_so_activity");
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("DOMAIN_OBJECT", domAsJsonStr);
                                intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("IS_FROM_CALENDER", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "service_order_domain.json"));
                                ServiceEntity servQuoteEntity = new Gson().fromJson(domAsJsonStr, ServiceEntity.class);

                                intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                intent.putExtra("STATUS_CODE", servQuoteEntity.getEntityStatus());
                                mzContext.startActivity(intent);
                                break;

                                // Purchase orders append cart items as order lines and clear the
                                // service order domain.
                                case "SB_PARTS_ORDER":
                                case "PURCHASE_ORDER":
                                actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_PURCHASE_ORDER_VIEW_SO_TEMPLATE");
                                // For the client checked here, the edit screen opens and section
                                // groups and the record go to MZDataController.
                                if (Utils.getInstance().isAClient("bluestar")) {
                                    actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_PURCHASE_ORDER_EDIT");
                                    MZMetaSummary metaSummary = gson.fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"), MZMetaSummary.class);
                                    MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(metaSummary.getSectionGroups()));
                                    MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                }
                                intent = new Intent(actrivityName);
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "purchase_order_template.json"));
                                PurchaseOrder purchaseOrder = new Gson().fromJson(domAsJsonStr, PurchaseOrder.class);
                                // FROM_CART cart items become order lines after the existing ones;
                                // no CART_SR_NO is needed here.
                                List<PickListItem> cartItems = getCartItemsListToAdd(inBundle);
                                if (cartItems != null) {
                                    List cartItem = new ArrayList<>();
                                    if (purchaseOrder.getOrderItems() != null) {
                                        cartItem.addAll(purchaseOrder.getOrderItems());
                                    }
                                    for (PickListItem item : cartItems) {
                                        if (getPickListItemObj(item) != null) {
                                            cartItem.add(getPickListItemObj(item));
                                        }
                                    }
                                    purchaseOrder.setOrderItems(cartItem);
                                }
                                // The service order domain is set to null for purchase orders and
                                // returns.
                                MZDataController.getInstance().setServiceOrderDomain(null);
                                intent.putExtra("STATUS_CODE", purchaseOrder.getStatus());
                                intent.putExtra("DOMAIN_OBJECT", new Gson().toJson(purchaseOrder));
                                mzContext.startActivity(intent);
                                break;

                            // Returns send the record as received, with the returns template
                            // asset.
                            case "SB_RETURNS":
                                actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_RETURNS_VIEW_SO_TEMPLATE");
                                if (Utils.getInstance().isAClient("bluestar")) {
                                    actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_RETURNS_EDIT");
                                    MZMetaSummary metaSummary = gson.fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"), MZMetaSummary.class);
                                    MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(metaSummary.getSectionGroups()));
                                    MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                }
                                intent = new Intent(actrivityName);
                                intent.setPackage(mzContext.getPackageName());
                                // The service order domain is cleared before launch, as for
                                // purchase orders.
                                MZDataController.getInstance().setServiceOrderDomain(null);
                                intent.putExtra("DOMAIN_OBJECT", domAsJsonStr);
                                intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "parts_return_template.json"));
                                PurchaseOrder returnOrder = new Gson().fromJson(domAsJsonStr, PurchaseOrder.class);
                                intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                intent.putExtra("STATUS_CODE", returnOrder.getStatus());
                                mzContext.startActivity(intent);
                                break;

                            // Warranty claims merge cart parts into the chosen service request, as
                            // service orders do; the merged claim goes as DOMAIN_OBJECT.
                            case "SB_WARRANTY":
                                actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_WARRANTY_CLAIM_VIEW");
                                intent = new Intent(actrivityName);
                                intent.setClassName(mzContext.getPackageName(), "com.selvimex.warrantyclaims.activity.WarrantyClaims_template_activity");
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "warranty_domain.json"));
                                ServiceEntity warrantyEntity = new Gson().fromJson(domAsJsonStr, ServiceEntity.class);
                                intent.putExtra("STATUS_CODE", warrantyEntity.getEntityStatus());
                                intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                // The same 1-based CART_SR_NO rule applies: "1" targets the first
                                // service request.
                                if (inBundle.containsKey("CART_SR_NO")) {
                                    int ind = Integer.parseInt(inBundle.getString("CART_SR_NO"))-1;
                                    List<PickListItem> wccartItems = getCartItemsListToAdd(inBundle);
                                    if(wccartItems != null && warrantyEntity.getServiceRequests().get(ind) != null){

                                        List cartItem = new ArrayList<>();
                                        if(warrantyEntity.getServiceRequests().get(ind).getParts()!= null){
                                            cartItem.addAll(warrantyEntity.getServiceRequests().get(ind).getParts());
                                        }
                                        for(PickListItem item:wccartItems){
                                            cartItem.add(getPartsList(item));
                                        }
                                        warrantyEntity.getServiceRequests().get(ind).setParts(cartItem);
                                    }
                                }
                                // STATUS_CODE is put again after the merge, with the same value as
                                // above.
                                intent.putExtra("STATUS_CODE", warrantyEntity.getEntityStatus());
                                intent.putExtra("DOMAIN_OBJECT",new Gson().toJson(warrantyEntity));
                                mzContext.startActivity(intent);
                                break;

                            // Service plans need stored META_JSON, since getSectionGroups is
                            // called directly.
                            case "SERVICE_PLAN" :
                                db = new OfflineDataHelper();
                                MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mSummary.getSectionGroups()));
                                actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SERVICE_PLAN_TEMPLATE");
                                intent = new Intent(actrivityName);
                                intent.setClassName(mzContext.getPackageName(), "com.selvimex.serviceplan.meta.activity.ServicePlanTemplateActivity");
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("DOMAIN_OBJECT", domAsJsonStr);
                                intent.putExtra("META_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "service_plan_template.json"));
                                ServicePlan servicePlan = new Gson().fromJson(domAsJsonStr, ServicePlan.class);
                                intent.putExtra("STATUS_CODE", servicePlan.getStatus());
                                intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                mzContext.startActivity(intent);
                                break;


                            // Both support types open the support template activity with the
                            // record as an extra and in MZDataController.
                            case "SB_SUPPORT":
                            case "SB_PARTS_SUPPORT":
                                db = new OfflineDataHelper();
                                MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mSummary.getSectionGroups()));
                                actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SUPPORT_META");
                                intent = new Intent(actrivityName);
                                intent.setClassName(mzContext.getPackageName(), "com.selvimex.support.activity.SupportDyTemplateActivity");
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("DOMAIN_OBJECT", domAsJsonStr);
                                intent.putExtra("META_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "support_service_entity_domain.json"));
                                ServiceEntity supportServiceEntity = new Gson().fromJson(domAsJsonStr, ServiceEntity.class);
                                intent.putExtra("STATUS_CODE", supportServiceEntity.getEntityStatus());
                                intent.putExtra("sb_name",SB_NAME);
                                intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                mzContext.startActivity(intent);
                                break;

                            // Registration details open RegistrationDyTemplateActivity here, while
                            // the my-products listener opens RegistrationTemplateActivity.
                            case "SB_REGISTRATION":
                                db = new OfflineDataHelper();
                                MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mSummary.getSectionGroups()));
                                actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_REGISTARTION_META");
                                intent = new Intent(actrivityName);
                                // setClassName fixes the target regardless of the configured
                                // action.
                                intent.setClassName(mzContext.getPackageName(), "com.selvimex.registration.meta.activity.RegistrationDyTemplateActivity");
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("DOMAIN_OBJECT", domAsJsonStr);
                                intent.putExtra("META_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "product_registration_domain.json"));
                                ProductRegistration registration = new Gson().fromJson(domAsJsonStr, ProductRegistration.class);
                                intent.putExtra("STATUS_CODE", registration.getStatusCode());
                                intent.putExtra("sb_name",SB_NAME);
                                intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                mzContext.startActivity(intent);
                                break;

                            // Inspections and forms follow the same steps as in the my-products
                            // listener.
                            case "SB_FORMS":
                            case "SB_INSPECTION":
                                // ENABLE_INSP_SUMMARY_TEMPLATE selects the summary screen;
                                // otherwise the edit screen, which also gets a STATUS_CODE from a
                                // ProductRegistration parse.
                                if(AccessControlManager.getInstance().isFeatureIncluded(mzContext, "ENABLE_INSP_SUMMARY_TEMPLATE")) {
                                    db = new OfflineDataHelper();
                                    metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                    mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                    actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSPECTION_SUMMARY");
                                    intent = new Intent(actrivityName);
                                    intent.setPackage(mzContext.getPackageName());
                                    intent.putExtra("META_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                    intent.putExtra("BRANDING_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                    intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "inspection_summary_domain.json"));
                                    intent.putExtra("sb_name",SB_NAME);
                                    intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                    intent.putExtra("FROM_NAV_UTILS", true);
                                    intent.putExtra("SELECTED_SRC", SB_NAME);
                                    intent.putExtra("APP_MSG_META", new Gson().toJson(response.getMeta()));
                                }else {
                                    db = new OfflineDataHelper();
                                    metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                    mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                    actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSPECTION_META");
                                    intent = new Intent(actrivityName);
                                    intent.setClassName(mzContext.getPackageName(), "com.selvimex.pdi.meta.activity.InspectionEditActivity");
                                    intent.setPackage(mzContext.getPackageName());
                                    intent.putExtra("META_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                    intent.putExtra("BRANDING_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                    intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "inspection_summary_domain.json"));
                                    registration = new Gson().fromJson(domAsJsonStr, ProductRegistration.class);
                                    intent.putExtra("STATUS_CODE", registration.getStatusCode());
                                    intent.putExtra("sb_name",SB_NAME);
                                    intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                    intent.putExtra("APP_MSG_META", new Gson().toJson(response.getMeta()));
                                }
                                // The whole reply item list becomes the form array stored in
                                // formDefDataObject.
                                formDefDataObject = new Gson().fromJson(new Gson().toJson(response.getItems()).toString(), InspectionForm[].class);

                                if(formDefDataObject !=null && formDefDataObject.length > 0) {
                                    try {
                                        if(SB_NAME.equalsIgnoreCase("SB_FORMS")){
                                            new OfflineDataHelper().saveOrUpdateToRecents(mzContext, formDefDataObject[0].getId() +"", "PDIWQ", OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(formDefDataObject), formDefDataObject[0].getCreatedDate(), formDefDataObject[0].getUpdatedDate());
                                        }else {
                                            new OfflineDataHelper().saveOrUpdateToRecents(mzContext, formDefDataObject[0].getId() +"", "InspectionFormWQ", OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(formDefDataObject), formDefDataObject[0].getCreatedDate(), formDefDataObject[0].getUpdatedDate());
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // Item 0 exists, because the success check above already read it.
                                inspectionForm = formDefDataObject[0];
                                // The intent starts only when INSPECTION_WITH_META is on.
                                if(AccessControlManager.getInstance().isFeatureIncluded(mzContext, "INSPECTION_WITH_META")) {
                                    if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "EXCLUDE_FORMDEF_FORNAV")) {
                                        if (inspectionForm != null && inspectionForm.getFormInstance() != null
                                                && inspectionForm.getFormInstance().getFormDefinition() != null) {
                                            inspectionForm.getFormInstance().getFormDefinition().setTempFormCode(inspectionForm.getFormInstance().getFormDefinition().getFormCode());
                                            inspectionForm.getFormInstance().getFormDefinition().setTempVersionNumber(inspectionForm.getFormInstance().getFormDefinition().getVersionNumber());

                                            MZDataController.getInstance().setFormDefn(gson.toJson(inspectionForm.getFormInstance().getFormDefinition()));
                                            MZDataController.getInstance().setCompleteInspForm(new Gson().fromJson(new Gson().toJson(inspectionForm), InspectionForm.class));

                                            formDefinition = new FormDefinition();
                                            formDefinition.setFormCode(inspectionForm.getFormInstance().getFormDefinition().getFormCode());
                                            formDefinition.setVersionNumber(inspectionForm.getFormInstance().getFormDefinition().getVersionNumber());
                                            formDefinition.setTempFormCode(inspectionForm.getFormInstance().getFormDefinition().getFormCode());
                                            formDefinition.setTempVersionNumber(inspectionForm.getFormInstance().getFormDefinition().getVersionNumber());

                                            inspectionForm.getFormInstance().setFormDefinition(formDefinition);

                                        }
                                    }
                                    // The meta template helper gets the possibly trimmed form; its
                                    // section groups and the form JSON go to MZDataController for
                                    // the screen.
                                    InspectionMetaUtils inspectionMetaUtils = new InspectionMetaUtils();
                                    String metaJson = new OfflineDataHelper().getEntityFromDB(mzContext,
                                            Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");

                                    MZMetaSummary metaSummary = new Gson().fromJson(metaJson,MZMetaSummary.class);
                                    inspectionMetaUtils.updateMetaTemplate(new Gson().toJson(inspectionForm), metaSummary);
                                    MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(inspectionForm));
                                    MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(inspectionMetaUtils.getUpdSGArr()));

                                    // The inspection status replaces the STATUS_CODE the edit
                                    // variant set earlier.
                                    intent.putExtra("IS_NEW", false);
                                    intent.putExtra("STATUS_CODE", inspectionForm.getInspectionStatus());
                                    if (progressDialog != null && (progressDialog.isShowing()) && !mzContext.isFinishing())
                                        progressDialog.dismiss();
                                    mzContext.startActivity(intent);
                                }
                                 break;
                            // Any other SB only dismisses the dialog.
                            default:
                                if (progressDialog != null && (progressDialog.isShowing()) && !mzContext.isFinishing())
                                    progressDialog.dismiss();
                                break;

                        }
                    }
                } else {

                    // A status other than SUCCESS only dismisses the dialog; no message is shown.
                    if (progressDialog != null && (progressDialog.isShowing()) && !mzContext.isFinishing())
                        progressDialog.dismiss();
                }
            } catch (Exception e) {
                // Parse, lookup or index failures are printed, and no screen opens.
                e.printStackTrace();
            }
        }
	}
}
