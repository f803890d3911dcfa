package com.selvimex.common;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.product.ProductRegistration;
import com.selvimex.domain.search.KnowledgeItem;
import com.selvimex.domain.search.KnowledgeItemAdditionalInfo;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.uimodel.MZMetaSummary;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Opens a record picked from a search box (SB) or the offline store, choosing the target screen by
 * module name; the last opened activity and module name are kept in fields.
 */
public class SBNavUtils {

	String SB_NAME;
	AppCompatActivity mzContext;
	public InspectionForm inspectionForm;
	public InspectionForm[] formDefDataObject;
	public Gson gson;

	/**
	 * Jsondata is the record as JSON. Its shape depends on the module: a single entity for service
	 * orders, quotes, warranty and support, but an array of InspectionForm for SB_INSPECTION. A
	 * null, blank or unknown module name opens nothing. tolbrId is not read here.
	 */
	public void openItemFromSBOffline(AppCompatActivity mzContext, String sbModuleName, String Jsondata, int tolbrId) {
		this.mzContext = mzContext;
		this.SB_NAME = sbModuleName;

		if (sbModuleName != null && sbModuleName.trim().length() > 0) {
			switch (sbModuleName) {

				case "SERVICE_ORDER":
				case "SB_SERVICE_ORDER": {

					Intent TemplateIntent = new Intent("com.selvimex.activity_service_order_view_template_so");
					TemplateIntent.setClassName(mzContext.getPackageName(), "com.selvimex.service.serviceorder.activity.ServiceOrder_template_so");
					TemplateIntent.putExtra("DOMAIN_OBJECT", Jsondata);
					// Meta and branding are read from the offline DB under the module's meta
					// storage name plus "_META_JSON" or "_COMP_STYLE", so both names share one
					// prefix.
					TemplateIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"));
					TemplateIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_COMP_STYLE"));
					TemplateIntent.putExtra("IS_NEW", false);
					TemplateIntent.putExtra("IS_FROM_CALENDER", false);
					TemplateIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "service_order_domain.json"));

					// Jsondata is parsed only to read the status code for the intent. Gson returns
					// null for an empty or null string, and the getEntityStatus call below would
					// then throw.
					ServiceEntity serEntity = new Gson().fromJson(Jsondata, ServiceEntity.class);

					TemplateIntent.putExtra("STATUS_CODE", serEntity.getEntityStatus());

					mzContext.startActivity(TemplateIntent);
					break;
				}

				case "SERVICE_QUOTE":
				case "SB_SERVICE_QUOTE": {
					Intent serQuoteEditIntent = new Intent(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SERVICE_QUOTE_VIEW"));
					serQuoteEditIntent.setClassName(mzContext.getPackageName(), "com.selvimex.service.servicequote.activity.ServiceQuote_template_so_activity");
					// The quote screen takes the domain object from MZDataController, not from an
					// intent extra, so the controller has to be set before the activity starts.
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

				case "SB_PARTNER360": {
					Intent Partner360Intent = new Intent(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_VIEW_PARTNER360"));
					Partner360Intent.setPackage(mzContext.getPackageName());
					Partner360Intent.putExtra("DOMAIN_OBJECT", Jsondata);
					mzContext.startActivity(Partner360Intent);
					break;
				}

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

					MZDataController.getInstance().setDomObjJSonString(Jsondata);

					// The section groups are stored on the controller before launch. If there is
					// no stored meta, meta is null and getSectionGroups throws.
					MZMetaSummary meta = new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"), MZMetaSummary.class);
					MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(meta.getSectionGroups()));
					Intent TemplateIntent = new Intent(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_SUPPORT_META"));
					TemplateIntent.setClassName(mzContext.getPackageName(), "com.selvimex.support.activity.SupportDyTemplateActivity");
					// setPackage after setClassName keeps the explicit class and also limits the
					// intent to this app.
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

				case "SB_INSPECTION": {
					// Without FEATURE_INSP_LAUNCH_SUMMARY, the old form screen opens (else
					// branch). With it, the intent is built here but only started further down,
					// and only when INSPECTION_WITH_META is also on. Otherwise nothing opens.
					if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "FEATURE_INSP_LAUNCH_SUMMARY")) {
						Intent TemplateIntent;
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
							MZMetaSummary meta = new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"), MZMetaSummary.class);
							TemplateIntent = new Intent(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSPECTION_META"));
							TemplateIntent.setClassName(mzContext.getPackageName(), "com.selvimex.pdi.meta.activity.InspectionEditActivity");
							TemplateIntent.setPackage(mzContext.getPackageName());
							TemplateIntent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON"));
							TemplateIntent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_COMP_STYLE"));
							TemplateIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(mzContext, "inspection_summary_domain.json"));
							// In this branch the same Jsondata is also parsed as one
							// ProductRegistration. A few lines down it is parsed as an
							// InspectionForm array, so the input has to suit the parse each branch
							// performs.
							ProductRegistration ProdContractEntity = new Gson().fromJson(Jsondata, ProductRegistration.class);
							TemplateIntent.putExtra("STATUS_CODE", ProdContractEntity.getStatusCode());
							TemplateIntent.putExtra("sb_name", sbModuleName);
						}
						// The parsed array is kept in a field, and its first element is the form
						// that gets opened.
						formDefDataObject = new Gson().fromJson(Jsondata, InspectionForm[].class);

						if (formDefDataObject != null && formDefDataObject.length > 0) {
							try {
								// sbModuleName is always "SB_INSPECTION" in this case, so this
								// test never matches and the recents entry is always saved under
								// "InspectionFormWQ".
								if (sbModuleName.equalsIgnoreCase("SB_FORMS")) {
									new OfflineDataHelper().saveOrUpdateToRecents(mzContext, "" + formDefDataObject[0].getId(), "PDIWQ", OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(formDefDataObject), formDefDataObject[0].getCreatedDate(), formDefDataObject[0].getUpdatedDate());
								} else {
									new OfflineDataHelper().saveOrUpdateToRecents(mzContext, "" + formDefDataObject[0].getId(), "InspectionFormWQ", OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(formDefDataObject), formDefDataObject[0].getCreatedDate(), formDefDataObject[0].getUpdatedDate());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// This runs even when the array is null or empty, so with no forms it
						// throws instead of skipping.
						inspectionForm = formDefDataObject[0];

						if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "INSPECTION_WITH_META")) {
							// f1 is the same object as inspectionForm, not a copy, so the
							// definition trimming below also changes inspectionForm.
							InspectionForm f1 = inspectionForm;

							// Keep only the form code and version in the definition passed along
							if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "EXCLUDE_FORMDEF_FORNAV")) {
								if (f1 != null && f1.getFormInstance() != null && f1.getFormInstance().getFormDefinition() != null) {
									// The temp code and version are set on the full definition
									// before it is serialised, so the stored full copy carries
									// them too.
									f1.getFormInstance().getFormDefinition().setTempFormCode(f1.getFormInstance().getFormDefinition().getFormCode());
									f1.getFormInstance().getFormDefinition().setTempVersionNumber(f1.getFormInstance().getFormDefinition().getVersionNumber());
									MZDataController.getInstance().setFormDefn(new Gson().toJson(f1.getFormInstance().getFormDefinition()));
									// A deep copy is made by a Gson round trip before the
									// definition is replaced, so the complete form kept on the
									// controller still holds the full definition.
									MZDataController.getInstance().setCompleteInspForm(new Gson().fromJson(new Gson().toJson(f1), InspectionForm.class));
									FormDefinition fromDefn = new FormDefinition();
									fromDefn.setFormCode(f1.getFormInstance().getFormDefinition().getFormCode());
									fromDefn.setVersionNumber(f1.getFormInstance().getFormDefinition().getVersionNumber());
									fromDefn.setTempFormCode(f1.getFormInstance().getFormDefinition().getFormCode());
									fromDefn.setTempVersionNumber(f1.getFormInstance().getFormDefinition().getVersionNumber());
									// Only code and version (plus their temp copies) remain on the
									// form that goes on to the meta template and the controller.
									f1.getFormInstance().setFormDefinition(fromDefn);
								}
							}

							InspectionMetaUtils util = new InspectionMetaUtils();
							String metaStr = new OfflineDataHelper().getEntityFromDB(mzContext, Utils.getInstance().getMetaStorageName(mzContext, sbModuleName) + "_META_JSON");
							MZMetaSummary meta = new Gson().fromJson(metaStr, MZMetaSummary.class);

							String inside = new Gson().toJson(f1);
							// updateMetaTemplate fills the meta's section groups from the form.
							// getUpdSGArr is read after it, so this call has to come first.
							util.updateMetaTemplate(inside, meta);
							MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(f1));
							MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(util.getUpdSGArr()));

							// IS_NEW and STATUS_CODE are added here for both inspection branches,
							// so the status set earlier by the template branch is overwritten with
							// the inspection status.
							TemplateIntent.putExtra("IS_NEW", false);
							TemplateIntent.putExtra("STATUS_CODE", inspectionForm.getInspectionStatus());
							mzContext.startActivity(TemplateIntent);
						}
					} else {
						Intent TemplateIntent = new Intent(Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_INSP_FORM_ACTIVITY"));
						TemplateIntent.setClassName(mzContext.getPackageName(), "com.selvimex.pdi.activity.InspectionFormActivity");

						InspectionForm[] formDefObjArray = new Gson().fromJson(Jsondata, InspectionForm[].class);
						// Only the first form of the array is handed over, and an empty or null
						// array throws here.
						MZDataController.getInstance().setCompleteInspForm(formDefObjArray[0]);
						Bundle bundle = new Bundle();
						bundle.putBoolean("jsonStringDataFromSummary", true);
						// product_id is left out when the form has no id, so the receiving screen
						// has to handle a missing key.
						if (formDefObjArray[0].getId() != null) {
							bundle.putString("product_id", formDefObjArray[0].getId().toString());
						}
						bundle.putString("screenName", "PDI_LIST");
						TemplateIntent.putExtras(bundle);
						mzContext.startActivity(TemplateIntent);
						// This break leaves the switch straight away, so the break after the
						// if/else is only reached from the summary branch.
						break;
					}
					break;
				}

				case "OFF_CONTACTS": {
					Bundle b = new Bundle();
					b.putString("DATA", Jsondata);
					b.putBoolean("IS_CONTACTS", true);
					b.putBoolean("EDIT", true);
					// Contacts are opened in edit mode, with the raw JSON passed under "DATA".
					openCustomer360View(mzContext, b);
					break;
				}

				default:
					break;
			}
		}
	}

	/**
	 * Returns a new Gson each time and replaces the field, so the field only holds the latest
	 * instance.
	 */
	public Gson getGson()
	{
		gson = new Gson();
		return gson;
	}

	/**
	 * Sends a GET to /kb/retrieve on the thread pool and opens the first returned knowledge item
	 * in a web view. The passed bundle is changed in place: REQUEST_TYPE and URL are added to it.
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

				// A non-null response with null meta or null status throws here instead of showing
				// the toast.
				if (response == null || !response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    Toast.makeText(context, LocalizationHelper.getInstance().getLocaleString("NO_RESULTS_FOUND_001", context.getResources().getString(R.string.STRING_NO_RESULTS_FOUND)), Toast.LENGTH_SHORT).show();
                    return;
                }

				if (response.getItems() != null) {
					// Only the first item is used. An empty list throws IndexOutOfBounds.
					Object sbDataObj = response.getItems().get(0);
					// The item is turned back to JSON and parsed again, because the response items
					// are untyped objects; this maps them onto KnowledgeItem.
					String retrieveResp = getGson().toJson(sbDataObj);
					KnowledgeItem knowledgeItem = getGson().fromJson(retrieveResp, KnowledgeItem.class);
					openWebViewActivity(context, knowledgeItem);
				}

			}
		};
		//Here 'context' is 'AppcompactActivity'
		Map<String, String> requestHeaders = new HashMap();

		if (bundle.containsKey("masterEntityId"))
			requestHeaders.put("id", bundle.getString("masterEntityId"));

		bundle.putString("REQUEST_TYPE", "GET");
		bundle.putString("URL", "/kb/retrieve");
		new GenericAsyncTask(context, bundle, requestHeaders, search, false).executeOnExecutor(AsyncTaskManager.THREAD_POOL, new Void[0]);
	}

	/**
	 * Fills the web view extras from whatever fields the item has. Items whose index process type
	 * is "3DView" first need an access token, so in that case the activity starts only from the
	 * token callback.
	 */
	private void openWebViewActivity(final AppCompatActivity context, KnowledgeItem knowledgeItem) {
		Bundle bundle=new Bundle();
		String base_url = CommonUtilities.getInstance().getBaseURL(context);

		bundle.putString("KC_SB_TYPE","KO");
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

		bundle.putString("BASE_URL", base_url);

		final Intent webViewActivity = new Intent(context, WebViewActivity.class);

		// In the 3D path, ACCESS_URL is replaced by the 3D image URL and most keys are written
		// again, here without null checks, so null fields are stored as null and a null id becomes
		// the string "null".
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

			Bundle extras=new Bundle();

			extras.putString("POST_DATA",
					"client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=client_credentials&scope=data:write data:read viewables:read"
			);
			extras.putString("SERVICE_URL", "https://developer.api.autodesk.com/authentication/v1/authenticate");
			// If the token response has no access_token or is not valid JSON, nothing opens and
			// the error is only printed.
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
			// In the non-3D path the activity starts straight away with the fields collected
			// above. BASE_URL is always set, even when the item is null.
			webViewActivity.putExtras(bundle);

			context.startActivity(webViewActivity);
		}
	}
}
