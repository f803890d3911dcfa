package com.selvimex.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.form.FormInstance;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.partscatalog.PickListItem;
import com.selvimex.domain.product.ProductRegistration;
import com.selvimex.domain.purchaseorder.PurchaseOrder;
import com.selvimex.domain.resource.ResourceTimeOff;
import com.selvimex.domain.resourceactivity.ResourceActivity;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceplan.ServicePlan;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.uimodel.MZMetaSummary;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the detail screen for a service builder record: it parses the loaded record, fills the
 * shared MZDataController state and starts the matching activity.
 */
public class SBNavUtils {

    /**
     * Screens are started from this activity, and it also supplies the package name that limits
     * intents to this app.
     */
    AppCompatActivity mzContext;
    /**
     * Passed as MODE only to the indirect time screen.
     */
    int mode=-1;
    /**
     * Selects the branch in EntityDetailsTaskListener and prefixes the offline meta storage keys.
     */
    String SB_NAME;
    public InspectionForm inspectionForm;
    /**
     * Holds every item of the last inspection response; the first one becomes inspectionForm.
     */
    public InspectionForm[] formDefDataObject;
    public Gson gson;

    // Handles the result of a load task and starts the matching screen for each service builder type.
    class EntityDetailsTaskListener implements AsyncTaskListener {
        /**
         * Carries the cart extras (CART_SR_NO and the cart items) that are merged into the loaded
         * entity.
         */
        Bundle inBundle = null;
        ProgressDialog progressDialog;
        @Override
        public void OnTaskStarted() {

        }

        @Override
        public void OnTaskInProgress(int progress) {

        }

        @Override
        public void OnTaskCompleted(MizeResponse response) {
            // Logs the whole response at error level on every completion.
            Log.e("DONE", String.valueOf(response));
            // A missing response or meta ends the handler without dismissing the progress dialog.
            if (response == null || response.getMeta() == null) {
                return;
            }
            try {
                final Gson gson = new Gson();
                // Only a SUCCESS status (any case) opens a screen; any other status just dismisses
                // the dialog.
                if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    // Only the first item is used as the domain object; its JSON form is passed on
                    // and parsed again into the type each builder needs.
                    if (response != null && response.getItems() != null && response.getItems().get(0) != null) {
                        String domAsJsonStr = gson.toJson(response.getItems().get(0));
                        OfflineDataHelper db;
                        Intent intent;
                        MZMetaSummary mSummary;
                        // SB_NAME picks the target screen; several cases accept both a prefixed
                        // and an unprefixed name for the same screen.
                        switch (SB_NAME) {
                            case "form_builder":
                                String actrivityName = "com.selvimex.activity_inspection_form_activity";
                                intent = new Intent(actrivityName);
                                intent.setPackage(mzContext.getPackageName());
                                // A form builder response is the form definition itself, so it is
                                // wrapped in a new InspectionForm and FormInstance before being
                                // handed over.
                                FormDefinition formDefinition = new Gson().fromJson(domAsJsonStr,FormDefinition.class);
                                intent.putExtra("STATUS_CODE",formDefinition.getStatusCode());
                                intent.putExtra("sb_name", SB_NAME);
                                inspectionForm = new InspectionForm();
                                inspectionForm.setInspectionStatus(formDefinition.getStatusCode());
                                FormInstance formInstance = new FormInstance();
                                formInstance.setFormDefinition(formDefinition);
                                inspectionForm.setFormInstance(formInstance);
                                MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(inspectionForm));
                                MZDataController.getInstance().setCompleteInspForm(inspectionForm);
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("IS_FROM_FORM_BUILDER", true);
                                intent.putExtra("jsonStringDataFromSummary", true);
                                intent.putExtra("STATUS_CODE", inspectionForm.getInspectionStatus());

                                // The dialog is dismissed here, before the screen opens; the other
                                // builder types leave the dialog as it is.
                                if (progressDialog != null && (progressDialog.isShowing()) && !mzContext.isFinishing())
                                    progressDialog.dismiss();
                                mzContext.startActivity(intent);
                                break;
                            case "SB_SERVICE_ORDER":
                            case "SERVICE_ORDER":
                                // The feature flag picks between the edit screen and the
                                // summary-style view for the same service order.
                                actrivityName = AccessControlManager.getInstance().isFeatureIncluded(mzContext, "FEATURE_SB_SERVICE_DISABLE_SUMMARY") ? "com.selvimex.activity_service_order_view_template_edit" : "com.selvimex.activity_service_order_view_template_so";
                                intent = new Intent(actrivityName);
                                intent.setPackage(mzContext.getPackageName());
                                db = new OfflineDataHelper();
                                // Meta for each builder type is stored offline under the storage
                                // name plus a suffix: _META_JSON for layout and _COMP_STYLE for
                                // branding.
                                String metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                // Section groups from the stored meta must be in the shared
                                // controller before the screen starts, because the screen reads
                                // them from there.
                                MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mSummary.getSectionGroups()));
                                MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                intent.putExtra("META_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                // MODE is fixed to 4 for service orders, while the indirect time
                                // branch passes the outer mode field, whose default is -1.
                                intent.putExtra("MODE", 4);
                                intent.putExtra("IS_STATUS_CHECK_ENABLE", true);
                                intent.putExtra("IS_FROM_CALENDER", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "service_order_domain.json"));
                                ServiceEntity serviceEntity = new Gson().fromJson(domAsJsonStr, ServiceEntity.class);
                                if (inBundle.containsKey("CART_SR_NO") ) {
                                    // CART_SR_NO is a one-based service request number, so 1
                                    // selects index 0; a value that does not parse as an integer
                                    // throws and lands in the outer catch, so no screen opens.
                                    int ind = Integer.parseInt(inBundle.getString("CART_SR_NO"))-1;
                                    List<PickListItem> cartItems = getCartItemsListToAdd(inBundle);
                                    // The new cart parts go onto the one service request the cart
                                    // was opened for, not onto every request in the entity.
                                    if(cartItems != null && serviceEntity.getServiceRequests().get(ind) != null){

                                        // Existing parts come first and cart parts are appended
                                        // after them, so earlier parts keep their order; a request
                                        // with no parts list starts from an empty one.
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
                                intent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());
                                // ERR_MAP turns the response's app messages into a map, so the
                                // next screen can show server messages without asking again.
                                intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                // The edited entity, including the appended cart parts, is what
                                // the next screen reads; the intent extras carry only status and
                                // error data.
                                MZDataController.getInstance().setServiceOrderDomain(new Gson().toJson(serviceEntity));
                                mzContext.startActivity(intent);
                                break;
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
                                ServiceEntity stdJobEntity = new Gson().fromJson(domAsJsonStr, ServiceEntity.class);
                                if (inBundle.containsKey("CART_SR_NO")) {
                                    int ind = Integer.parseInt(inBundle.getString("CART_SR_NO")) - 1;
                                    List<PickListItem> cartItems = getCartItemsListToAdd(inBundle);
                                    // Same cart merge as the service order branch: the one-based
                                    // CART_SR_NO picks the request, and existing parts stay ahead
                                    // of the new ones.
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
                                // The standard jobs screen reads the merged entity from the shared
                                // controller, under the same slot the service order screen uses.
                                MZDataController.getInstance().setServiceOrderDomain(new Gson().toJson(stdJobEntity));
                                mzContext.startActivity(intent);
                                break;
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
                                // When the form names an entity type, the screen is opened by
                                // getSearchEntityData with this prepared intent instead of here,
                                // so startActivity runs only in the else branch.
                                if (vocForm != null && vocForm.getEntityType() != null && !vocForm.getEntityType().isEmpty()) {
                                    getSearchEntityData(mzContext, vocForm, vocForm.getEntityType(), intent);
                                } else
                                    mzContext.startActivity(intent);
                                break;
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
                                ResourceActivity resourceActivity = new Gson().fromJson(domAsJsonStr, ResourceActivity.class);

                                // The request code is replaced before the domain string is stored
                                // again, so the screen sees the adjusted value.
                                if(resourceActivity !=null && (resourceActivity.getRequestCode() ==null || !resourceActivity.getRequestCode().trim().isEmpty())){
                                        resourceActivity.setRequestCode("All");
                                }
                                try {
                                    // This overwrites the raw domain string stored a few lines
                                    // above with the re-serialised object, so the later value is
                                    // the one the screen reads.
                                    MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(resourceActivity));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                intent.putExtra("STATUS_CODE", resourceActivity.getEntityStatus());
                                intent.putExtra("DOMAIN_OBJECT", new Gson().toJson(resourceActivity));
                                mzContext.startActivity(intent);
                                break;
                            case "IndirectTime":
                                db = new OfflineDataHelper();
                                MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                // Only this branch guards against missing section groups; here a
                                // missing meta record leaves the previous section group array in
                                // place rather than failing.
                                if(mSummary !=null && mSummary.getSectionGroups() !=null)
                                 MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mSummary.getSectionGroups()));
                                actrivityName = "com.selvimex.activity_so_indirect_time";
                                intent = new Intent(actrivityName);
                                intent.setPackage(mzContext.getPackageName());
                                intent.putExtra("META_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON"));
                                intent.putExtra("BRANDING_JSON", db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE"));
                                intent.putExtra("IS_NEW", false);
                                intent.putExtra("MODE", mode);
                                intent.putExtra("IS_FROM_CALENDER", false);
                                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "indirect_time_new.json"));
                                ResourceTimeOff resourceTimeOff = new Gson().fromJson(domAsJsonStr, ResourceTimeOff.class);
                                try {
                                    // This replaces the raw response string set above with the
                                    // re-serialised time-off object.
                                    MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(resourceTimeOff));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                intent.putExtra("STATUS_CODE", resourceTimeOff.getStatus());
                                intent.putExtra("DOMAIN_OBJECT",new Gson().toJson(resourceTimeOff));
                                mzContext.startActivity(intent);
                                break;
                            case "SB_SERVICE_QUOTE":
                            case "SERVICE_QUOTE":
                                actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SERVICE_QUOTE_VIEW");
                                intent = new Intent(actrivityName);
                                // setClassName fixes the target component explicitly, so the
                                // action read from the intent property only matters as the
                                // intent's action string.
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

                                case "SB_PARTS_ORDER":
                                case "PURCHASE_ORDER":
                                actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_PURCHASE_ORDER_VIEW_SO_TEMPLATE");
                                // For this client the edit screen is opened, and it reads section
                                // groups and the domain string from the shared controller, so both
                                // are set only in this case.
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
                                // Purchase orders merge cart items without CART_SR_NO, because
                                // items attach to the order itself rather than to one service
                                // request.
                                List<PickListItem> cartItems = getCartItemsListToAdd(inBundle);
                                if (cartItems != null) {
                                    List cartItem = new ArrayList<>();
                                    if (purchaseOrder.getOrderItems() != null) {
                                        cartItem.addAll(purchaseOrder.getOrderItems());
                                    }
                                    for (PickListItem item : cartItems) {
                                        // Items that getPickListItemObj cannot convert are skipped
                                        // instead of being added as null entries.
                                        if (getPickListItemObj(item) != null) {
                                            cartItem.add(getPickListItemObj(item));
                                        }
                                    }
                                    purchaseOrder.setOrderItems(cartItem);
                                }
                                // Clearing the shared service order domain stops the order screen
                                // from picking up an entity left there by an earlier service order
                                // or warranty screen.
                                MZDataController.getInstance().setServiceOrderDomain(null);
                                intent.putExtra("STATUS_CODE", purchaseOrder.getStatus());
                                intent.putExtra("DOMAIN_OBJECT", new Gson().toJson(purchaseOrder));
                                mzContext.startActivity(intent);
                                break;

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
                                // This clears the shared service order domain for the same reason
                                // as the purchase order branch.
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
                                // Same one-based CART_SR_NO merge as the service order branch,
                                // applied to the warranty claim's service request.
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
                                // STATUS_CODE is put again after the cart merge; the merge does
                                // not change the status, so both puts carry the same value.
                                intent.putExtra("STATUS_CODE", warrantyEntity.getEntityStatus());
                                // The warranty screen gets the merged entity through the extra,
                                // not through the shared controller.
                                intent.putExtra("DOMAIN_OBJECT",new Gson().toJson(warrantyEntity));
                                mzContext.startActivity(intent);
                                break;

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

                            case "SB_REGISTRATION":
                                db = new OfflineDataHelper();
                                MZDataController.getInstance().setDomObjJSonString(domAsJsonStr);
                                metaJson0 = db.getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");
                                mSummary = new Gson().fromJson(metaJson0, MZMetaSummary.class);
                                MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mSummary.getSectionGroups()));
                                actrivityName = Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_REGISTARTION_META");
                                intent = new Intent(actrivityName);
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

                            case "SB_FORMS":
                            case "SB_INSPECTION":
                                // Both branches only build the intent here; for inspections the
                                // screen is started further down, and only when
                                // INSPECTION_WITH_META is on.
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
                                    // The inspection payload is read as a ProductRegistration just
                                    // to get its status code.
                                    registration = new Gson().fromJson(domAsJsonStr, ProductRegistration.class);
                                    intent.putExtra("STATUS_CODE", registration.getStatusCode());
                                    intent.putExtra("sb_name",SB_NAME);
                                    intent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(response.getMeta().getAppMessages())));
                                    intent.putExtra("APP_MSG_META", new Gson().toJson(response.getMeta()));
                                }
                                // The whole item list is converted to InspectionForm objects by a
                                // JSON round trip, because the response items are not typed as
                                // inspection forms.
                                formDefDataObject = new Gson().fromJson(new Gson().toJson(response.getItems()).toString(), InspectionForm[].class);

                                if(formDefDataObject !=null && formDefDataObject.length > 0) {
                                    try {
                                        // SB_FORMS and SB_INSPECTION are stored in recents under
                                        // different queue names, so each list shows only its own
                                        // kind of form.
                                        if(SB_NAME.equalsIgnoreCase("SB_FORMS")){
                                            new OfflineDataHelper().saveOrUpdateToRecents(mzContext, formDefDataObject[0].getId() +"", "PDIWQ", OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(formDefDataObject), formDefDataObject[0].getCreatedDate(), formDefDataObject[0].getUpdatedDate());
                                        }else {
                                            new OfflineDataHelper().saveOrUpdateToRecents(mzContext, formDefDataObject[0].getId() +"", "InspectionFormWQ", OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(formDefDataObject), formDefDataObject[0].getCreatedDate(), formDefDataObject[0].getUpdatedDate());
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // Only the first form of the response drives the screen.
                                inspectionForm = formDefDataObject[0];
                                if(AccessControlManager.getInstance().isFeatureIncluded(mzContext, "INSPECTION_WITH_META")) {
                                    // With this feature on, the full form definition is stored in
                                    // the shared controller and the one sent onward keeps only the
                                    // code and version (real and temp), to keep the passed object
                                    // small.
                                    if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "EXCLUDE_FORMDEF_FORNAV")) {
                                        if (inspectionForm != null && inspectionForm.getFormInstance() != null
                                                && inspectionForm.getFormInstance().getFormDefinition() != null) {
                                            inspectionForm.getFormInstance().getFormDefinition().setTempFormCode(inspectionForm.getFormInstance().getFormDefinition().getFormCode());
                                            inspectionForm.getFormInstance().getFormDefinition().setTempVersionNumber(inspectionForm.getFormInstance().getFormDefinition().getVersionNumber());

                                            MZDataController.getInstance().setFormDefn(gson.toJson(inspectionForm.getFormInstance().getFormDefinition()));
                                            // The complete form is stored as a deep copy made by a
                                            // JSON round trip, so the trimming below does not
                                            // change the stored copy.
                                            MZDataController.getInstance().setCompleteInspForm(new Gson().fromJson(new Gson().toJson(inspectionForm), InspectionForm.class));

                                            formDefinition = new FormDefinition();
                                            formDefinition.setFormCode(inspectionForm.getFormInstance().getFormDefinition().getFormCode());
                                            formDefinition.setVersionNumber(inspectionForm.getFormInstance().getFormDefinition().getVersionNumber());
                                            formDefinition.setTempFormCode(inspectionForm.getFormInstance().getFormDefinition().getFormCode());
                                            formDefinition.setTempVersionNumber(inspectionForm.getFormInstance().getFormDefinition().getVersionNumber());

                                            inspectionForm.getFormInstance().setFormDefinition(formDefinition);

                                        }
                                    }
                                    InspectionMetaUtils inspectionMetaUtils = new InspectionMetaUtils();
                                    String metaJson = new OfflineDataHelper().getEntityFromDB(mzContext,
                                            Utils.getInstance().getMetaStorageName(mzContext, SB_NAME) + "_META_JSON");

                                    MZMetaSummary metaSummary = new Gson().fromJson(metaJson,MZMetaSummary.class);
                                    // The meta template is adjusted to this form before its
                                    // section groups are published, so the next screen's layout
                                    // matches the form.
                                    inspectionMetaUtils.updateMetaTemplate(new Gson().toJson(inspectionForm), metaSummary);
                                    MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(inspectionForm));
                                    MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(inspectionMetaUtils.getUpdSGArr()));

                                    intent.putExtra("IS_NEW", false);
                                    intent.putExtra("STATUS_CODE", inspectionForm.getInspectionStatus());
                                    // The dialog is dismissed only while it is showing and the
                                    // activity is still alive; dismissing after the activity is
                                    // gone can throw.
                                    if (progressDialog != null && (progressDialog.isShowing()) && !mzContext.isFinishing())
                                        progressDialog.dismiss();
                                    mzContext.startActivity(intent);
                                }
                                 break;
                            // Unknown builder names open nothing; the dialog is dismissed so it
                            // does not stay on screen.
                            default:
                                if (progressDialog != null && (progressDialog.isShowing()) && !mzContext.isFinishing())
                                    progressDialog.dismiss();
                                break;

                        }
                    }
                } else {

                    if (progressDialog != null && (progressDialog.isShowing()) && !mzContext.isFinishing())
                        progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
