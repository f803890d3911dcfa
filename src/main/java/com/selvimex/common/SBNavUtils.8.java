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
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.partscatalog.PickListItem;
import com.selvimex.domain.product.ProductRegistration;
import com.selvimex.domain.purchaseorder.PurchaseOrder;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceplan.ServicePlan;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.uimodel.MZMetaSummary;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper that opens the view screen matching the current SB_NAME for an entity
 * returned by a details lookup.
 */
public class SBNavUtils {

	public InspectionForm inspectionForm;
	AppCompatActivity mzContext;
	String SB_NAME;
	/**
	 * Filled only by the inspection and forms path, from the response items.
	 */
	public InspectionForm[] formDefDataObject;
	public Gson gson;

	/**
	 * Holds the request bundle and progress dialog for a details request. It has no handling of
	 * its own.
	 */
	class EntityDetailsTaskListener implements AsyncTaskListener {

		Bundle inBundle = null;
		ProgressDialog progressDialog;

		public EntityDetailsTaskListener(Bundle inBundle, ProgressDialog progressDialog) {
			this.inBundle = inBundle;
			this.progressDialog = progressDialog;
		}


	}
	/**
	 * Listener for an entity details request. On a successful response it opens the view screen
	 * that matches SB_NAME and hands over the entity, its meta, branding and template JSON.
	 */
	class MyProductEntityDetailsTaskListener implements AsyncTaskListener {
		Bundle inBundle = null;
		ProgressDialog progressDialog;

		@Override
		public void OnTaskStarted() {

		}

		@Override
		public void OnTaskInProgress(int progress) {

		}

		@Override
		public void OnTaskCompleted(MizeResponse result) {
			// The whole response is logged at error level, whatever its outcome.
			Log.e("DONE",String.valueOf(result));
			if(result != null){
				try {
					if(result.getMeta()!=null){
						Gson gson=new Gson();
						if(result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

							// Only the first item of the response is opened. Its JSON becomes
							// resulluJsonStr, which every case below reads.
							if (result != null && result.getItems() != null && result.getItems().get(0) != null) {
								String resulluJsonStr = gson.toJson(result.getItems().get(0));
								Intent actIntent;
								String metaFileName;
								// SB_NAME chooses the target screen. Several cases take both the
								// SB_ and the plain name for the same entity.
								switch (SB_NAME) {
									case "SB_WARRANTY":
										// The action comes from a configured intent property. The
										// explicit class name and package keep the intent inside
										// this app.
										String claimIntent = Utils.getInstance().getIntentProperty(mzContext,
												"ACTIVITY_WARRANTY_CLAIM_VIEW");
										actIntent = new Intent(claimIntent);
										actIntent.setClassName(mzContext.getPackageName(),
												"com.selvimex.warrantyclaims.activity.WarrantyClaims_template_activity");
										actIntent.setPackage(mzContext.getPackageName());
										// The meta and branding JSON are read from the offline
										// store under the meta storage name for SB_NAME, with the
										// suffixes _META_JSON and _COMP_STYLE.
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
										// STATUS_CODE is written twice with the same value, so the
										// second put leaves the extra unchanged.
										actIntent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());
										actIntent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(result.getMeta().getAppMessages())));

										actIntent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());
										actIntent.putExtra("DOMAIN_OBJECT", new Gson().toJson(serviceEntity));
										mzContext.startActivity(actIntent);
										break;
									case "SB_SERVICE_ORDER":
									case "SERVICE_ORDER":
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
										// The entity is serialized again before it is stored as
										// both the service order domain and the current domain
										// object, so the stored JSON matches the ServiceEntity
										// model.
										resulluJsonStr = new Gson().toJson(serviceEntity1);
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
										// The quote screen gets the raw response JSON, not one
										// serialized again from ServiceEntity. The entity is
										// parsed only to read its status.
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

									case "SB_RETURNS":
										quoteIntent = Utils.getInstance().getIntentProperty(mzContext,
												"ACTIVITY_RETURNS_VIEW_SO_TEMPLATE");
										// For this client, the edit activity is used instead of
										// the template view. Its section groups and domain JSON
										// are also pushed to MZDataController before the intent is
										// created.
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

										PurchaseOrder purchaseOrder_return = new Gson().
												fromJson(resulluJsonStr, PurchaseOrder.class);
										actIntent.putExtra("ERR_MAP", new Gson().toJson(CommonUtilities.getInstance().createErrorMsgMap(result.getMeta().getAppMessages())));
										actIntent.putExtra("STATUS_CODE", purchaseOrder_return.getStatus());
										mzContext.startActivity(actIntent);
										break;
									case "SB_PARTS_ORDER":
									case "PURCHASE_ORDER":
										quoteIntent = Utils.getInstance().getIntentProperty(mzContext,
												"ACTIVITY_PURCHASE_ORDER_VIEW_SO_TEMPLATE");
										// Same client switch as for returns: it opens the purchase
										// order edit activity and preloads section groups and the
										// domain object.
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
										if(pickListItems != null){
											List list = new ArrayList<>();
											if(purchaseOrder_order.getOrderItems() != null){
												list.addAll(purchaseOrder_order.getOrderItems());
											}
											for(PickListItem obj: pickListItems){
												if(getPickListItemObj(obj) != null)
													list.add(getPickListItemObj(obj));
											}
											// The merged list replaces the order items before the
											// order is serialized into DOMAIN_OBJECT, so the
											// screen sees existing and cart items together.
											purchaseOrder_order.setOrderItems(list);


										}

										actIntent.putExtra("STATUS_CODE", purchaseOrder_order.getStatus());
										actIntent.putExtra("DOMAIN_OBJECT", new Gson().toJson(purchaseOrder_order));
										mzContext.startActivity(actIntent);
										break;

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

										// Support screens read the domain from MZDataController as
										// well as from the DOMAIN_OBJECT extra, so both are set to
										// the same JSON.
										MZDataController.getInstance().setDomObjJSonString(resulluJsonStr);
										MZDataController.getInstance().setServiceOrderDomain(resulluJsonStr);
										mzContext.startActivity(actIntent);
										break;

									case "SB_REGISTRATION":
										// Registration sets the domain JSON and the section groups
										// from the stored meta before the intent is built.
										MZDataController.getInstance().setDomObjJSonString(resulluJsonStr);
										metaFileName = new OfflineDataHelper().getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON");
										MZMetaSummary metaSummary = gson.fromJson(metaFileName, MZMetaSummary.class);
										MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(metaSummary.getSectionGroups()));
										quoteIntent = Utils.getInstance().getIntentProperty(mzContext,
												"ACTIVITY_REGISTARTION_META");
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

									case "SERVICE_PLAN":
										// Service plan follows the same steps as registration:
										// first the domain JSON, then the section groups from the
										// stored meta, then the intent.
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

									case "SB_INSPECTION":
									case "SB_FORMS":
										// The ENABLE_INSP_SUMMARY_TEMPLATE feature picks the
										// summary screen. Otherwise the inspection edit activity
										// is used, with its status taken from the item read as a
										// ProductRegistration.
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
										// The whole items list goes through a Gson round trip to
										// become InspectionForm objects, so its element type
										// changes from whatever the response carried.
										formDefDataObject = new Gson().fromJson(new Gson().toJson(result.getItems())
												.toString(), InspectionForm[].class);
										if (formDefDataObject != null && formDefDataObject.length > 0) {
											try {
												// The recents entry uses the first form's id and
												// dates. It is stored under PDIWQ for SB_FORMS and
												// under InspectionFormWQ for SB_INSPECTION, and
												// holds the JSON of the whole array.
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
												// A failure while saving to recents is only printed,
												// so opening the screen still goes ahead.
												e1.printStackTrace();
											}
										}
										// The inspection form kept on this helper is the first
										// item of the response, and the code further down reads
										// and changes this same object.
										inspectionForm = formDefDataObject[0];

										// The inspection screen is opened only when
										// INSPECTION_WITH_META is on. Without it, the intent built
										// above is never started and the progress dialog is not
										// dismissed here.
										if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "INSPECTION_WITH_META")){
											// With EXCLUDE_FORMDEF_FORNAV on, the full form
											// definition and a deep copy of the whole form are put
											// in MZDataController first. Then the form's own
											// definition is cut down to its code and version, so
											// the domain JSON built below stays small. The order
											// matters: the copy has to be taken before
											// setFormDefinition replaces the definition.
											if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "EXCLUDE_FORMDEF_FORNAV")) {
												InspectionForm insp = inspectionForm;
												if(insp!=null && insp.getFormInstance()!=null && insp.getFormInstance().getFormDefinition()!=null) {
													insp.getFormInstance().getFormDefinition().setTempFormCode(insp.getFormInstance().getFormDefinition().getFormCode());
													insp.getFormInstance().getFormDefinition().setTempVersionNumber(insp.getFormInstance().getFormDefinition().getVersionNumber());
													MZDataController.getInstance().setFormDefn(gson.toJson(insp.getFormInstance().getFormDefinition()));
													// Serializing to JSON and reading it back gives a
													// separate object, so trimming the definition
													// afterwards does not change the stored complete
													// form.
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

											// updateMetaTemplate runs on the form after any
											// trimming, and its updated section groups replace the
											// section group array set for the screen.
											InspectionMetaUtils inspUtils=new InspectionMetaUtils();
											metaFileName = new OfflineDataHelper().getEntityFromDB(mzContext,  Utils.getInstance().getMetaStorageName(mzContext,SB_NAME)+"_META_JSON");
											metaSummary = gson.fromJson(metaFileName, MZMetaSummary.class);
											inspUtils.updateMetaTemplate(new Gson().toJson(inspectionForm),metaSummary);
											MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(inspectionForm));
											MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(inspUtils.getUpdSGArr()));
											actIntent.putExtra("IS_NEW", false);

											actIntent.putExtra("STATUS_CODE", inspectionForm.getInspectionStatus());
											// The dialog is dismissed only while it is showing and
											// the activity is not finishing, so a closing activity
											// is never touched. This check appears in every place
											// the dialog is closed.
											if(progressDialog!=null && progressDialog.isShowing()){
												if(!mzContext.isFinishing())
													progressDialog.dismiss();
											}
											mzContext.startActivity(actIntent);
										}
										break;
									// An unknown SB_NAME opens nothing and only closes the
									// progress dialog.
									default:
										if(progressDialog!=null && progressDialog.isShowing()){
											if(!mzContext.isFinishing())
												progressDialog.dismiss();
										}
										break;
								}
							}

						}else{
							// Any status other than SUCCESS closes the dialog and opens no screen.
							if(progressDialog!=null && progressDialog.isShowing()){
								if(!mzContext.isFinishing())
									progressDialog.dismiss();
							}
						}
					}
				} catch (Exception e1) {
					// Any exception thrown while building the intent is printed and dropped, so no
					// screen opens and the dialog is left as it was.
					e1.printStackTrace();
				}
			}
		}

	}

}
