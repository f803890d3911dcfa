package com.selvimex.common;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.gallery.GalleryImagesActivty;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.uimodel.MZMetaSummary;

/**
 * Routes a screen name to the activity that serves it; activity actions are read at run time
 * through Utils.getIntentProperty rather than fixed classes, except for the gallery.
 */
public class SBNavUtils {

    AppCompatActivity mzContext;
    String SB_NAME;

    int mode = -1;

    public MZMetaSummary inspectionMetaSummaryObj;

    /**
     * sbName is upper-cased before matching, so "sb_returns" and "SB_RETURNS" take the same
     * branch; an unmatched name falls through the switch and nothing is started. A null sbName
     * throws on toUpperCase.
     */
    public void openNewActivity(final AppCompatActivity mzContext, String sbName, Bundle tBundle) {
        switch (sbName.toUpperCase()) {
            case "SB_REGISTRATION": {

                String registrationIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_REGISTRATION_NEW");

                Intent signUpIntent = new Intent(registrationIntentVal);
                // Limiting the intent to this app's package keeps the action string from resolving
                // to another installed app.
                signUpIntent.setPackage(mzContext.getPackageName());
                signUpIntent.putExtra("SB_NAME", sbName);

                // Extras put later overwrite earlier ones with the same key, so a "SB_NAME" in
                // tBundle replaces the value set just above, while in branches that add tBundle
                // first the explicit sbName wins.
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
            // Unlike the neighbouring branches this passes none of tBundle, only the screen name.
            case "SB_SERVICE_QUOTE": {

                String serviceQtIntentVal =  Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SERVICE_QUOTE_NEW");

                Intent supViewInt = new Intent(serviceQtIntentVal);
                supViewInt.setPackage(mzContext.getPackageName());
                supViewInt.putExtra("SB_NAME", sbName);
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
                // Service orders open the same activity as service quotes; the two are told apart
                // only by the SB_NAME extra.
                String serviceOrderIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SERVICE_QUOTE_NEW");
                Intent serviceOrderViewInt = new Intent(serviceOrderIntentVal);
                serviceOrderViewInt.setPackage(mzContext.getPackageName());
                serviceOrderViewInt.putExtra("SB_NAME", sbName);
                serviceOrderViewInt.putExtras(tBundle);
                mzContext.startActivity(serviceOrderViewInt);
                break;
            }
            // SB_FORMS shares the inspection branch, and the meta lookup is always made under
            // "SB_INSPECTION" whatever name came in.
            case "SB_FORMS":
            case "SB_INSPECTION": {

                if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "INSPECTION_WITH_META")) {
                    String inspectionWithMetaIntent = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSPECTION_META");

                    Intent supViewInt = new Intent(inspectionWithMetaIntent);

                    // The activity starts only from OnTaskCompleted, so nothing opens until
                    // loadMetaOnly reports back; the started and progress callbacks do nothing.
                    loadMetaOnly(mzContext, "SB_INSPECTION", tBundle, new AsyncTaskListener() {
                        @Override
                        public void OnTaskStarted() {

                        }

                        @Override
                        public void OnTaskInProgress(int progVal) {

                        }

                        @Override
                        public void OnTaskCompleted(MizeResponse mResponse) {
                            supViewInt.setPackage(mzContext.getPackageName());

                            InspectionForm dom = new InspectionForm();

                            // Create - ES payload
                            InspectionMetaUtils iUtils = new InspectionMetaUtils();
                            // The template is built from a freshly created InspectionForm, so its
                            // serialized JSON carries no data from tBundle.
                            iUtils.updateMetaTemplate(new Gson().toJson(dom), inspectionMetaSummaryObj);

                            // Copy - es payload string (json template to datacontroller)
                            MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(dom));

                            // Copy - sg array
                            MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(iUtils.getUpdSGArr()));

                            // This reads SB_NAME from the field, not the sbName argument; the
                            // storage key is the meta storage name with "_COMP_STYLE" appended.
                            supViewInt.putExtra("BRANDING_JSON" , new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));

                            // copy - inspection summary template
                            supViewInt.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "inspection_summary_domain.json"));

                            supViewInt.putExtra("SB_NAME", sbName);
                            supViewInt.putExtra("FROM_NAV_UTILS", true);
                            supViewInt.putExtra("IS_IT_NEW_INSPECTION", true);

                            // Request code 3000 is shared by every inspection start in this class,
                            // so a result handler cannot tell these paths apart by code alone.
                            mzContext.startActivityForResult(supViewInt, 3000);
                        }
                    });
                } else {
                    // Without the meta feature, the FEATURE_WEBER_CLIENT flag picks the form
                    // activity over the plain view.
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

                    inspectionViewInt.putExtras(tBundle);
                    inspectionViewInt.putExtra("IS_IT_NEW_INSPECTION", true);
                    mzContext.startActivityForResult(inspectionViewInt, 3000);
                }
                break;
            }
            // Opens the plain inspection view without tBundle and without any feature checks.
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
            case "SB_PARTS_SUPPORT": {

                String supportIntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SUPPORT_NEW");

                Intent supportViewInt = new Intent(supportIntentVal);
                supportViewInt.setPackage(mzContext.getPackageName());
                // The serial number is copied out explicitly, then putExtras adds the whole
                // bundle, including that same key, again.
                supportViewInt.putExtra("SELECTED_SERIAL_NUM", tBundle.getString("SELECTED_SERIAL_NUM"));
                supportViewInt.putExtra("SB_NAME", sbName);
                supportViewInt.putExtras(tBundle);
                mzContext.startActivity(supportViewInt);
                break;
            }
            // Both warranty names open the same claim activity; SB_NAME records which one was
            // asked for.
            case "SB_WARRANTY":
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
                // The gallery is the only target named by class, and it receives no SB_NAME extra.
                Intent galInt = new Intent(mzContext, GalleryImagesActivty.class);
                galInt.putExtras(tBundle);
                mzContext.startActivityForResult(galInt, 8742);
                break;
            }
        }
    }

    /**
     * The service-plan check uses the "SB_SERVICE_PLAN" privilege, while openNewActivity routes
     * plans under "SERVICE_PLAN".
     */
    private void openServicePlan(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        boolean isServicePlanEnabled = AccessControlManager.getInstance().isAccessAllowed(mzContext,
                "SB_SERVICE_PLAN", null, null);

        if (isServicePlanEnabled) {
            initElasticURLS(sbName, mzContext);

            // A null bundle is replaced here so the entity id can always be stored;
            // openPurchaseOrder, openReturns, openWarrantyClaim and openServiceQuote have no such
            // guard and throw on null.
            if (tBundle == null)
                tBundle = new Bundle();

            tBundle.putString("SELECTED_ENTITY_ID", entityStr);

            loadMetaAndDetails(tBundle, sbName);
        } else {
            Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();
        }
    }

    private void openServiceOrder(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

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

    private void openVOCForm(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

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
     * Standard jobs are gated by the service-order privilege, not one of their own.
     */
    private void openStandardJobs(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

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
     * No access check is made here; the entity is loaded from the fixed "/resourceActivity"
     * service path.
     */
    private void openReportTime(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        initElasticURLS(sbName, mzContext);

        if (tBundle == null)
            tBundle = new Bundle();

        tBundle.putString("SELECTED_ENTITY_ID", entityStr);
        tBundle.putString("SERVICE_URL", "/resourceActivity");

        loadMetaAndDetails(tBundle, sbName);
    }

    private void openPurchaseOrder(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        boolean isPurchaseOrderEnabled = AccessControlManager.getInstance().isAccessAllowed(mzContext,
                "SB_PARTS_ORDER", null, null);

        if (isPurchaseOrderEnabled) {
            initElasticURLS(sbName, mzContext);

            // SB_NAME is written into the bundle here and in openReturns only; the other open
            // methods leave it out.
            tBundle.putString("SB_NAME", sbName);
            tBundle.putString("SELECTED_ENTITY_ID", entityStr);

            loadMetaAndDetails(tBundle, sbName);
        } else {
            Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the activity and mode on the instance before loading, so later steps can read them;
     * mode stays -1 until this runs.
     */
    public void openIndirectTime(AppCompatActivity mzContext, String entityStr, int mode, String sbName, Bundle tBundle){
        this.mzContext = mzContext;

        initElasticURLS(sbName, mzContext);

        if (tBundle == null)
            tBundle = new Bundle();

        tBundle.putString("SELECTED_ENTITY_ID", entityStr);
        // Indirect time uses the "/technicianTimeOff/retrieve" path in place of the default.
        tBundle.putString("SERVICE_URL", "/technicianTimeOff/retrieve");

        this.mode = mode;

        loadMetaAndDetails(tBundle, sbName);
    }

    private void openReturns(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        boolean isPartReturnEnabled = AccessControlManager.getInstance().isAccessAllowed(mzContext,
                "SB_RETURNS", null, null);

        if (isPartReturnEnabled) {

            initElasticURLS(sbName, mzContext);

            tBundle.putString("SB_NAME", sbName);
            tBundle.putString("SELECTED_ENTITY_ID", entityStr);

            loadMetaAndDetails(tBundle, sbName);
        } else {
            Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();
        }
    }


    private void openWarrantyClaim(AppCompatActivity mzContext, String entityStr, int position, String sbName, Bundle tBundle){

        boolean isWarrantyEnabled = AccessControlManager.getInstance().isAccessAllowed(mzContext,
                "SB_WARRANTY", null, null);

        if (isWarrantyEnabled) {
            initElasticURLS(sbName, mzContext);

            tBundle.putString("SELECTED_ENTITY_ID", entityStr);

            loadMetaAndDetails(tBundle, sbName);
        } else {
            Toast.makeText(mzContext, "Access Denied", Toast.LENGTH_SHORT).show();
        }
    }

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

    public void openCustomer360View(AppCompatActivity mzContext, Bundle tBundle) {
        // The flag is written into the caller's bundle, so the caller sees FROM_NAV_UTILS set
        // after this returns; a null bundle throws here.
        tBundle.putBoolean("FROM_NAV_UTILS", true);

        String customer360IntentVal = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_CUSTOMER_360_VIEW");
        Intent customer360ViewInt = new Intent(customer360IntentVal);
        customer360ViewInt.setPackage(mzContext.getPackageName());
        customer360ViewInt.putExtras(tBundle);

        mzContext.startActivity(customer360ViewInt);
    }
}
