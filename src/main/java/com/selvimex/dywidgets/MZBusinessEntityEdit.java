/*
 * Renders one dynamic-form field that links a business entity, such as a customer or partner, into
 * the screen's domain record, and lets the user search for, add, edit, clear or remove that link.
 * The constructor reads settings from the field's attributes and resolves the code, type and
 * parent keys against the host activity's domObjJSonString. getView inflates the row, wires its
 * icons and two text listeners, and picks which icons show from the mode, tenant, user
 * organisation and attributes. Search, add and edit open other screens with request codes 6003,
 * 1443, 6001 and 6002, after storing this instance in the host's mzBusinessEntityEdit field.
 * onActivityResult copies the returned data into the domain JSON through the lookup definition's
 * key mappings, then refreshes the UI or posts a follow-up service call. Writes replace the host's
 * domObjJSonString with an updated string and rebuild domUtils from it, so the host activity must
 * be an MZBaseDyActivity.
 */
package com.selvimex.dywidgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.EvalListener;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.businessentity.BusinessEntityListener;
import com.selvimex.businessentity.RetrieveBusinessEntity;
import com.selvimex.common.DropdownAction;
import com.selvimex.common.GetMizeRespAsyncTaskPost;
import com.selvimex.common.GetMizeRespListener;
import com.selvimex.common.GetProductInfoAsyncTaskPost;
import com.selvimex.common.LookupDefn;
import com.selvimex.common.LookupParam;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.MapModelKeyObj;
import com.selvimex.common.SBNavUtils;
import com.selvimex.common.SelctionDefn;
import com.selvimex.common.ServiceParams;
import com.selvimex.common.UIException;
import com.selvimex.common.onSelectionAsyncTaskPost;
import com.selvimex.components.customer.CustomerNewActivity;
import com.selvimex.contact.ContactHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityIntl;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.widget.EditTextChangeListener;
import com.selvimex.widget.EditTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An MZDynamicView subclass whose getView builds the row. isDirty, cleared on a cancelled lookup,
 * and getGson, used when building the business-entity editor, come from that superclass.
 */
public class MZBusinessEntityEdit extends MZDynamicView {

	/**
	 * Label, error, info and mandatory-marker views of the inflated row. Every view field is null
	 * until getView has run, so setErrorMessage, the icon helpers and removeContactDetails rely on
	 * getView being called first.
	 */
	TextView mzbeaddresses_lable_text, mzbeaddresses_error_icon, mzbeaddresses_show_info_icon, mzbeaddresses_error_msg,
			is_be_adrs_mandatoryText;
	LinearLayout beaddressesLookUpValueLayout, be_address_outline_view;
	/**
	 * Holds the entity's display value. The auto-search watcher mirrors its text into the domain
	 * JSON at the path given by the mapModalKey attribute.
	 */
	EditText mzbeaddresses_edit_text;
	TextView mzbeaddresses_lookup_ttf_clear_icon, mzbeaddresses_lookup_ttf_search_icon, mzbeaddresses_edit_icon,
			mzbeaddresses_add_icon, mzbeaddresses_remove_icon;
	/**
	 * Field metadata. Its attribute list is cached in attrArr and drives nearly every decision in
	 * this class.
	 */
	MZMetaField fieldObj;
	/**
	 * Reader over the host's domain JSON. After writes it is replaced with
	 * MZDomainUtils.getInstance(latest string), so later getValue calls see the new data.
	 */
	MZDomainUtils domUtils;
	/**
	 * Host screen. Almost every path casts it to MZBaseDyActivity to read or replace
	 * domObjJSonString, templateJSONObject, MODE and the open-dialog fields.
	 */
	AppCompatActivity mzContext;
	LayoutInflater mzInfalter;
	Typeface typeface;
	ArrayList<MZMetaAttrs> attrArr;
	/**
	 * Dialog opened by showDetails, which also registers it on the host as
	 * showingFieldGroupDialog.
	 */
	MZFieldGroupDetailsDialog curFieldGroupDetailsDialog;
	/**
	 * Reset to 1 and passed as the first argument of getLookupValues each time a search is
	 * launched.
	 */
	protected int mPdiPageIndex = 1;
	static String searchedString = "";
	/**
	 * Built on the first getView call only. A later getView on the same instance keeps the watcher
	 * that was created with the earlier EditText.
	 */
	private EditTextWatcher autoSearchWatcher;
	private int prevVisibleItem = 0;
	/**
	 * Lookup definition named by the lookupName attribute and loaded in getView. It stays null
	 * when the attribute is missing or the stored map has no such entry, and the mapping steps
	 * below check or depend on it.
	 */
	LookupDefn lookupDefnObj;
	private String mSearchType = "";
	/**
	 * Asset whose JSON is sent as display keys when the lookup definition has none.
	 */
	public final String LABEL_LOOKUP_SEARCH_PRODUCT_SERIAL_JSON = "lookup_search_product_serial.json";
	/**
	 * index and repeatedIndex hold the first and last bracketed index of mapModalKey. code,
	 * typeCode and the parent keys start as attribute values that name domain paths; the
	 * constructor replaces them with the values found at those paths.
	 */
	String index, lookupName, parentBECode = null, parentBETypeCode = null,
			code = null, typeCode = null, repeatedIndex, source = null,
			isBusinessEntity = null, isUserSessionRqrd = null, responseKeyMatcher = null;
	/**
	 * isLookupSelected is set by the search icon or the keyboard search action and cleared by a completed selection call or a
	 * cancelled lookup. performOnSelection compares it with its own flag to decide whether to
	 * post.
	 */
	private boolean isLookupSelected = false, isSingleCustomerConditionRequired = false, isOnlyEditOption = false, isDisabledEditText = false;
	/**
	 * Root of the inflated row. removeContactDetails invalidates its root view after clearing
	 * data.
	 */
	View inflatedView;
	/**
	 * Passed to each MZFieldGroupDetailsDialog that showDetails creates.
	 */
	public MZSectionFragment parentFragment = null;
	/**
	 * Running group and section numbers given to sections while updateMetaObjectForDomain expands
	 * repeatable sections.
	 */
	int sgInd, secIndex;

	/**
	 * Reads every setting up front so getView and the click handlers can use plain fields. index
	 * and repeatedIndex come from getValueForKey, which scans attrArr, so attrArr must be assigned
	 * before them.
	 */
	public MZBusinessEntityEdit(AppCompatActivity context, MZMetaField fieldObj, MZDomainUtils domUtils) {
		this.mzContext = context;
		this.mzInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fieldObj = fieldObj;
		this.domUtils = domUtils;
		// The icon glyphs on the clear, search, error, info, add, edit and remove views are drawn
		// with this asset font.
		this.typeface = Typeface.createFromAsset(this.mzContext.getAssets(), "fonts/ccmize.ttf");
		attrArr = fieldObj.getAttrs();
		index = getIndex();
		repeatedIndex = getRepeatedIndex();
		code = MZDomainUtils.getValueFrmAttrs("code", attrArr);
		typeCode = MZDomainUtils.getValueFrmAttrs("typeCode", attrArr);
		parentBECode = MZDomainUtils.getValueFrmAttrs("parentBECode", attrArr);
		parentBETypeCode = MZDomainUtils.getValueFrmAttrs("parentBETypeCode", attrArr);
		source = MZDomainUtils.getValueFrmAttrs("source", attrArr);
		responseKeyMatcher = MZDomainUtils.getValueFrmAttrs("responseKeyMatcher", attrArr);
		this.isBusinessEntity = MZDomainUtils.getValueFrmAttrs("isBusinessEntity", attrArr);
		this.isUserSessionRqrd = MZDomainUtils.getValueFrmAttrs("isUserSessionRqrd", attrArr);
		// Only a case-insensitive "Y" turns the flag on; a missing attribute or any other value
		// leaves it false. isDisabledEditText follows the same rule.
		if (MZDomainUtils.getValueFrmAttrs("isOnlyEditOption", attrArr) != null
				&& MZDomainUtils.getValueFrmAttrs("isOnlyEditOption", attrArr).equalsIgnoreCase("Y"))
			this.isOnlyEditOption = true;
		if (MZDomainUtils.getValueFrmAttrs("isDisabledEditText", attrArr) != null && MZDomainUtils
				.getValueFrmAttrs("isDisabledEditText", attrArr).equalsIgnoreCase("Y"))
			this.isDisabledEditText = true;
		// Each of these attribute values is a path into the domain JSON, and only non-blank values
		// are resolved. For example, a "code" attribute of "be.code" becomes whatever string sits
		// at be.code in domObjJSonString, while a blank value is left as it was.
		if (this.code != null && !this.code.trim().isEmpty())
			this.code = MZDomainUtils.getValueForKey(this.code, ((MZBaseDyActivity) this.mzContext).domObjJSonString);
		if (this.typeCode != null && !this.typeCode.trim().isEmpty())
			this.typeCode = MZDomainUtils.getValueForKey(this.typeCode,
					((MZBaseDyActivity) this.mzContext).domObjJSonString);
		if (this.parentBECode != null && !this.parentBECode.trim().isEmpty())
			this.parentBECode = MZDomainUtils.getValueForKey(this.parentBECode,
					((MZBaseDyActivity) this.mzContext).domObjJSonString);
		if (this.parentBETypeCode != null && !this.parentBETypeCode.trim().isEmpty())
			this.parentBETypeCode = MZDomainUtils.getValueForKey(this.parentBETypeCode,
					((MZBaseDyActivity) this.mzContext).domObjJSonString);
	}

	/**
	 * Builds and configures the row in a fixed order: find the views, set the markers and info
	 * link, load the lookup definition, attach listeners, fill the text from the domain, choose
	 * icons by mode and role, then apply overrides. Later steps win over earlier ones.
	 * isDisabledEditText and editable=N hide icons that the mode logic showed, and
	 * navigateToBusinessEntity runs last, so its icon set is final.
	 */
	@Override
	public View getView(final int position) throws UIException {
		this.inflatedView = this.mzInfalter.inflate(R.layout.mzbusinessentityedit, null);
		this.be_address_outline_view = this.inflatedView.findViewById(R.id.be_address_outline_view);
		this.mzbeaddresses_lable_text = this.inflatedView.findViewById(R.id.mzbeaddresses_lable_text);
		this.mzbeaddresses_error_icon = this.inflatedView.findViewById(R.id.mzbeaddresses_error_icon);
		this.mzbeaddresses_error_icon.setTypeface(this.typeface);
		this.mzbeaddresses_error_msg = this.inflatedView.findViewById(R.id.mzbeaddresses_error_msg);
		this.is_be_adrs_mandatoryText = this.inflatedView.findViewById(R.id.is_be_adrs_mandatoryText);
		this.mzbeaddresses_edit_text = this.inflatedView.findViewById(R.id.mzbeaddresses_edit_text);
		this.mzbeaddresses_show_info_icon = this.inflatedView.findViewById(R.id.mzbeaddresses_show_info_icon);
		this.mzbeaddresses_show_info_icon.setTypeface(this.typeface);
		this.beaddressesLookUpValueLayout = this.inflatedView.findViewById(R.id.beaddressesLookUpValueLayout);
		this.mzbeaddresses_edit_icon = this.inflatedView.findViewById(R.id.mzbeaddresses_edit_icon);
		this.mzbeaddresses_add_icon = this.inflatedView.findViewById(R.id.mzbeaddresses_add_icon);
		this.mzbeaddresses_remove_icon = this.inflatedView.findViewById(R.id.mzbeaddresses_remove_icon);
		// A newly built row starts with no pending search, so performOnSelection's exclusive-or
		// check begins from a known state.
		isLookupSelected = false;

		// A fresh id per view, so the same field can appear more than once and a rebuilt page
		// does not take an earlier box's saved text.
		mzbeaddresses_edit_text.setId(View.generateViewId());
		// The mandatory marker follows a case-insensitive "Y" in the required attribute; view mode
		// hides it again further down.
		if (MZDomainUtils.getValueFrmAttrs("required", this.attrArr) != null
				&& MZDomainUtils.getValueFrmAttrs("required", this.attrArr)
				.equalsIgnoreCase("Y"))
			this.is_be_adrs_mandatoryText.setVisibility(View.VISIBLE);
		else
			this.is_be_adrs_mandatoryText.setVisibility(View.GONE);
		// The icon is shown only when the infoLinkType attribute itself is present and non-empty.
		if (MZDomainUtils.getValueFrmAttrs("infoLinkType", this.attrArr) != null
				&& MZDomainUtils.getValueFrmAttrs("infoLinkType", this.attrArr).length() > 0)
			this.mzbeaddresses_show_info_icon.setVisibility(View.VISIBLE);
		else
			this.mzbeaddresses_show_info_icon.setVisibility(View.GONE);
		// The info icon acts only when the text box is non-blank and infoLinkType is PRODUCTINFO,
		// CUSTOMER360 or PARTNER360, compared case-insensitively. Any other value does nothing.
		this.mzbeaddresses_show_info_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (MZDomainUtils.getValueFrmAttrs("infoLinkType", MZBusinessEntityEdit.this.attrArr) != null &&
						MZBusinessEntityEdit.this.mzbeaddresses_edit_text.getText().toString().trim().length()>0) {
					if (MZDomainUtils.getValueFrmAttrs("infoLinkType", MZBusinessEntityEdit.this.attrArr)
							.equalsIgnoreCase("PRODUCTINFO")) {
						// The tenant code is read from serviceEntityRequest[0].tenantCode in the
						// domain, and the trimmed box text is sent as the model.
						MZBusinessEntityEdit.this.launchProductInfo(MZBusinessEntityEdit.this.domUtils
								.getValue("serviceEntityRequest[0].tenantCode"), MZBusinessEntityEdit.this.mzbeaddresses_edit_text.getText().toString().trim());
					} else if (MZDomainUtils.getValueFrmAttrs("infoLinkType", MZBusinessEntityEdit.this.attrArr)
							.equalsIgnoreCase("CUSTOMER360")) {
						// infoParamKey names a domain path. The value found there is passed as the
						// customer id, and the box text as the customer reference.
						if (MZDomainUtils.getValueFrmAttrs("infoParamKey", MZBusinessEntityEdit.this.attrArr) != null &&
								!MZDomainUtils.getValueFrmAttrs("infoParamKey", MZBusinessEntityEdit.this.attrArr).isEmpty()) {
							MZBusinessEntityEdit.this.launchCustomer360(MZBusinessEntityEdit.this
									.domUtils.getValue(MZDomainUtils.getValueFrmAttrs("infoParamKey", MZBusinessEntityEdit.this.attrArr)), MZBusinessEntityEdit
									.this.mzbeaddresses_edit_text.getText().toString().trim());
						}else {
							Log.e("META_ERROR",
									"Attribute with name 'infoLinkType' is missing in field attributes");
						}
					}else if (MZDomainUtils.getValueFrmAttrs("infoLinkType", MZBusinessEntityEdit.this.attrArr) != null &&
							MZDomainUtils.getValueFrmAttrs("infoLinkType", MZBusinessEntityEdit.this.attrArr).equalsIgnoreCase("PARTNER360")) {
						// Both infoParamCode and infoParamTypeCode must be non-empty, because
						// launchPartner360 reads the code and type from the domain paths they
						// name.
						if (MZDomainUtils.getValueFrmAttrs("infoParamCode", MZBusinessEntityEdit.this.attrArr) != null &&
								!MZDomainUtils.getValueFrmAttrs("infoParamCode", MZBusinessEntityEdit.this.attrArr).isEmpty() &&
								MZDomainUtils.getValueFrmAttrs("infoParamTypeCode", MZBusinessEntityEdit.this.attrArr) != null &&
										!MZDomainUtils.getValueFrmAttrs("infoParamTypeCode", MZBusinessEntityEdit.this.attrArr).isEmpty()) {
							MZBusinessEntityEdit.this.launchPartner360(MZBusinessEntityEdit.this.mzbeaddresses_edit_text.getText().toString().trim());
						}else {
							Log.e("META_ERROR",
									"Attribute with name 'infoLinkType' is missing in field attributes");
						}
					}
				}
			}
		});
		// lookupName selects one entry from the stored lookup definitions.
		this.lookupName = MZDomainUtils.getValueFrmAttrs("lookupName", this.fieldObj.getAttrs());
		if (this.lookupName != null) {
			OfflineDataHelper helper = new OfflineDataHelper();
			// Lookup definitions are kept offline as one JSON map, stored under the meta storage
			// name for the host's SB_NAME plus the _LOOKUP_DEFN suffix.
			String lookupDefnJson = helper.getEntityFromDB(this.mzContext,
					Utils.getInstance().getMetaStorageName(this.mzContext, ((MZBaseDyActivity) this.mzContext).SB_NAME)
							+ "_LOOKUP_DEFN");
			HashMap<String, LookupDefn> lookupDefnMap = (HashMap) new Gson().fromJson(lookupDefnJson,
					new TypeToken<HashMap<String, LookupDefn>>() {
					}.getType());
			// A missing stored map aborts the whole row with UIException. A map that exists but
			// lacks lookupName leaves lookupDefnObj null.
			if (lookupDefnMap == null)
				throw new UIException("LookupDefnMap cannot be null");
			this.lookupDefnObj = lookupDefnMap.get(this.lookupName);
		}
		// The watcher passes the entered text to OnEditTextChanged. That callback mirrors the text
		// into the domain at mapModalKey and, when configured, clears dependent keys and posts the
		// lookup's onSelection service.
		if (this.autoSearchWatcher == null)
			this.autoSearchWatcher = new EditTextWatcher(this.mzContext, this.mzbeaddresses_edit_text,
					new EditTextChangeListener() {
						// The clear icon is found later in getView; this callback only runs after
						// getView has assigned it. Its visibility follows the same rules as in the
						// plain TextWatcher below: hidden when the text is empty, in view mode,
						// when editable is N, or when the box is disabled.
						public void OnEditTextChanged(String enteredTxt) {
							boolean isUpdateUIReq = false;
							boolean isLookupActionReq = false;
							if (enteredTxt.isEmpty()) {
								MZBusinessEntityEdit.this.mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
							} else {
								if (MZBusinessEntityEdit.this.mzContext instanceof MZBaseDyActivity)
									if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).MODE == MZBaseDyActivity.VIEW_MODE_CONSTATNT) {
										MZBusinessEntityEdit.this.mzbeaddresses_lookup_ttf_clear_icon
												.setVisibility(View.GONE);
									} else {
										MZMetaAttrs editAttr = MZDomainUtils.getAttrFromList("editable",
												MZBusinessEntityEdit.this.attrArr);
										if (editAttr != null && editAttr.getValue() != null && editAttr.getValue()
												.equalsIgnoreCase("N") || MZBusinessEntityEdit.this.isDisabledEditText)
											MZBusinessEntityEdit.this.mzbeaddresses_lookup_ttf_clear_icon
													.setVisibility(View.GONE);
										else
											MZBusinessEntityEdit.this.mzbeaddresses_lookup_ttf_clear_icon
													.setVisibility(View.VISIBLE);
									}
							}
							// Reads the value stored before this edit is written. A null becomes
							// "" so the comparisons below work on a string.
							String domValue = MZDomainUtils.getValueForKey(
									MZDomainUtils.getValueFrmAttrs("mapModalKey",
											MZBusinessEntityEdit.this.attrArr),
									((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString);
							if (domValue == null)
								domValue = "";
							if (enteredTxt != null) {
								// Auto-call case: autoServiceCallExist is Y, a non-blank value was
								// already stored, the box now differs from it, and the lookup
								// defines onSelection. Example: the stored value is "AB12" and the
								// user types "AB13". The clearKeys paths are reset, "AB13" is
								// written, and onSelection is posted with isLookupActionReq true.
								if (MZDomainUtils.getValueFrmAttrs("autoServiceCallExist", MZBusinessEntityEdit.this.attrArr) != null &&
										MZDomainUtils.getValueFrmAttrs("autoServiceCallExist", MZBusinessEntityEdit.this.attrArr).equalsIgnoreCase("Y") &&
										!domValue.trim().isEmpty() &&
										!domValue.equalsIgnoreCase(MZBusinessEntityEdit.this.mzbeaddresses_edit_text.getText().toString()) &&
										MZBusinessEntityEdit.this.lookupDefnObj != null && MZBusinessEntityEdit.this.lookupDefnObj.getOnSelection() != null) {
									String clearKeys;
									isLookupActionReq = true;
									clearKeys = MZDomainUtils.getValueFrmAttrs("clearKeys", MZBusinessEntityEdit.this.attrArr);
									if (clearKeys != null && !clearKeys.trim().isEmpty()) {
										String[] keyArr;
										// Keys are split on commas without trimming, so a space
										// after a comma stays part of the next key.
										// "be.customerId,be.name" gives two keys.
										if (clearKeys.contains(","))
											keyArr = clearKeys.split(",");
										else
											keyArr = new String[]{clearKeys};
										if (keyArr != null && keyArr.length > 0)
											for (int index = 0; index < keyArr.length; index++) {
												// Each key is written in its own try, so one failing
												// path does not stop the rest from being cleared.
												try {
													// Id keys are reset to null, all other keys to an empty string
													if (!keyArr[index].endsWith("id") && !keyArr[index].endsWith("Id")) {
														((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSON(keyArr[index], "", new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
														continue;
													}
													((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSON(keyArr[index], null, new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
									}
								} else if (MZBusinessEntityEdit.this.mzContext instanceof MZBaseDyActivity &&
										MZDomainUtils.getValueFrmAttrs("parentSerialMapModalKey", MZBusinessEntityEdit.this.attrArr) != null &&
										MZBusinessEntityEdit.this.lookupDefnObj != null && MZBusinessEntityEdit.this.lookupDefnObj.getOnSelection() == null &&
										!domValue.equalsIgnoreCase(MZBusinessEntityEdit.this.mzbeaddresses_edit_text.getText().toString())) {
									isLookupActionReq = false;
									isUpdateUIReq = true;
								}
								// The typed text is written before any refresh or service call,
								// because updateUI and performOnSelection both read
								// domObjJSonString and must see the new value. domUtils is then
								// rebuilt from the updated string.
								try {
									((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSON(MZDomainUtils.getValueFrmAttrs("mapModalKey", MZBusinessEntityEdit.this.attrArr), enteredTxt.toString(), new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
									MZBusinessEntityEdit.this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString);
									// After updateUI, any field-group dialog that is still showing
									// is redrawn from the rebuilt domUtils, so it does not show
									// stale values.
									if (isUpdateUIReq) {
										((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).updateUI();
										if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFieldGroupDialog != null && ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).curFieldGrp != null)
											if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFieldGroupDialog.dialog.isShowing())
												((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFieldGroupDialog.updateDetailsDialog(MZBusinessEntityEdit.this.domUtils, ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).curFieldGrp);
										if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog != null && ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog.fgDialog != null && ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).curFGFieldGrp != null)
											if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog.fgDialog.isShowing())
												((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog.updateDetailsDialog(MZBusinessEntityEdit.this.domUtils, ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).curFGFieldGrp);
									}
									// With isLookupActionReq true, performOnSelection posts only
									// while no search-icon lookup is pending, that is, while
									// isLookupSelected is false.
									if (isLookupActionReq && MZBusinessEntityEdit.this.lookupDefnObj != null && MZBusinessEntityEdit.this.lookupDefnObj.getOnSelection() != null)
										MZBusinessEntityEdit.this.performOnSelection(MZBusinessEntityEdit.this.lookupDefnObj.getOnSelection(), true);
								} catch (JSONException e) {
									// If the domain string fails to parse, the write and any
									// refresh for this change are skipped.
									Log.e(MZLookupView.class.getName(), " - MZLookupView Err in onTextChanged");
									e.printStackTrace();
								}
							}
						}
					}, 3500, false);
		// Label choice: with both intl and code, the code is localised with the first intl display
		// value as fallback. With intl only, that display value is used; with code only, the code
		// serves as both key and fallback. With neither, the layout's label text stays.
		if (this.fieldObj.getLabel().getIntl() != null && this.fieldObj.getLabel().getCode() != null) {
			this.mzbeaddresses_lable_text
					.setText(LocalizationHelper.getInstance().getLocaleString(this.fieldObj.getLabel().getCode(),
							MZDomainUtils.getDispValue(this.fieldObj.getLabel().getIntl(), 0),
							this.mzbeaddresses_show_info_icon));
		} else if (this.fieldObj.getLabel().getIntl() != null) {
			if (this.fieldObj.getLabel().getCode() == null)
				this.mzbeaddresses_lable_text
						.setText(MZDomainUtils.getDispValue(this.fieldObj.getLabel().getIntl(), 0));
		} else if (this.fieldObj.getLabel().getCode() != null) {
			this.mzbeaddresses_lable_text.setText(LocalizationHelper.getInstance().getLocaleString(
					this.fieldObj.getLabel().getCode(), this.fieldObj.getLabel().getCode(),
					this.mzbeaddresses_show_info_icon));
		}
		this.mzbeaddresses_lookup_ttf_clear_icon = this.inflatedView.findViewById(R.id.mzbeaddresses_lookup_ttf_clear_icon);
		this.mzbeaddresses_lookup_ttf_search_icon = this.inflatedView.findViewById(R.id.mzbeaddresses_lookup_ttf_search_icon);
		this.mzbeaddresses_lookup_ttf_clear_icon.setTypeface(this.typeface);
		this.mzbeaddresses_lookup_ttf_search_icon.setTypeface(this.typeface);
		// Emptying the box fires the TextWatcher below, which clears the address, name and code
		// mappings when a value was stored. When checkBlueStar() is true, every mapped key is also
		// cleared here.
		this.mzbeaddresses_lookup_ttf_clear_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MZBusinessEntityEdit.this.mzbeaddresses_edit_text.setText("");
				if (MZBusinessEntityEdit.this.checkBlueStar())
					MZBusinessEntityEdit.this.removeContactDetails();
				((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).isDataChangeDetected = true;
			}
		});
		// Sets isLookupSelected before launching, so the onSelection call made after a 6003 result
		// (with isLookupActionReq false) is allowed to post. When checkBlueStar() is true, a blank
		// box shows a "No Results Found" dialog instead of searching; otherwise a search is
		// launched even with blank text.
		this.mzbeaddresses_lookup_ttf_search_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MZBusinessEntityEdit.this.isLookupSelected=true;
				if (MZBusinessEntityEdit.this.checkBlueStar()) {
					if (MZBusinessEntityEdit.this.mzbeaddresses_edit_text.getText().toString().trim().length() > 0) {
						Log.e(" TODO ", "Lookup using icon " + MZBusinessEntityEdit.this.mzbeaddresses_edit_text.getText().toString().trim());
						((InputMethodManager) MZBusinessEntityEdit.this.mzContext.getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(MZBusinessEntityEdit.this.mzbeaddresses_edit_text.getWindowToken(), 0);
						MZBusinessEntityEdit.this.mPdiPageIndex = 1;
						MZBusinessEntityEdit.this.prevVisibleItem = 0;
						MZBusinessEntityEdit.this.mSearchType = "Serial";
						MZBusinessEntityEdit.this.getLookupValues(MZBusinessEntityEdit.this.mPdiPageIndex,
								MZBusinessEntityEdit.this.lookupDefnObj);
					} else {
						CommonUtilities.getInstance().showDialog(MZBusinessEntityEdit.this.mzContext, null,
								"Info",
								"No Results Found",
								"ok");
					}
				} else {
					((InputMethodManager) MZBusinessEntityEdit.this.mzContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MZBusinessEntityEdit.this.mzbeaddresses_edit_text.getWindowToken(), 0);
					MZBusinessEntityEdit.this.mPdiPageIndex = 1;
					MZBusinessEntityEdit.this.prevVisibleItem = 0;
					MZBusinessEntityEdit.this.mSearchType = "Serial";
					MZBusinessEntityEdit.this.getLookupValues(MZBusinessEntityEdit.this.mPdiPageIndex, MZBusinessEntityEdit.this.lookupDefnObj);
				}
			}
		});
		// Keyboard search mirrors the search icon, except that a blank box under checkBlueStar()
		// does nothing. Returning true consumes only the search action; other actions return false
		// and get default handling.
		this.mzbeaddresses_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					MZBusinessEntityEdit.this.isLookupSelected=true;
					if (MZBusinessEntityEdit.this.checkBlueStar()) {
						if (MZBusinessEntityEdit.this.mzbeaddresses_edit_text.getText().toString().trim().length() > 0) {
							Log.e(" TODO ", "Lookup using ime " + MZBusinessEntityEdit.this.mzbeaddresses_edit_text.getText().toString().trim());
							((InputMethodManager) MZBusinessEntityEdit.this.mzContext.getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(MZBusinessEntityEdit.this.mzbeaddresses_edit_text
											.getWindowToken(), 0);
							MZBusinessEntityEdit.this.mPdiPageIndex = 1;
							MZBusinessEntityEdit.this.prevVisibleItem = 0;
							MZBusinessEntityEdit.this.mSearchType = "Serial";
							MZBusinessEntityEdit.this.getLookupValues(MZBusinessEntityEdit.this.mPdiPageIndex,
									MZBusinessEntityEdit.this.lookupDefnObj);
						}
					} else {
						((InputMethodManager) MZBusinessEntityEdit.this.mzContext
								.getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(MZBusinessEntityEdit.this.mzbeaddresses_edit_text
										.getWindowToken(), 0);
						MZBusinessEntityEdit.this.mPdiPageIndex = 1;
						MZBusinessEntityEdit.this.prevVisibleItem = 0;
						MZBusinessEntityEdit.this.mSearchType = "Serial";
						MZBusinessEntityEdit.this.getLookupValues(MZBusinessEntityEdit.this.mPdiPageIndex,
								MZBusinessEntityEdit.this.lookupDefnObj);
					}
					return true;
				}
				return false;
			}
		});
		// Second listener: keeps the clear icon in step with the text. When the box becomes empty
		// while the domain still holds a non-blank value at mapModalKey, it clears the address,
		// name and code mappings through removeContactDetails(true).
		this.mzbeaddresses_edit_text.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					MZMetaAttrs editAttr = MZDomainUtils.getAttrFromList("editable",
							MZBusinessEntityEdit.this.attrArr);
					if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).MODE == MZBaseDyActivity.VIEW_MODE_CONSTATNT) {
						MZBusinessEntityEdit.this.mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
					} else {
						if (editAttr != null && editAttr.getValue() != null && editAttr.getValue()
								.equalsIgnoreCase("N") || MZBusinessEntityEdit.this.isDisabledEditText)
							MZBusinessEntityEdit.this.mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
						else
							MZBusinessEntityEdit.this.mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.VISIBLE);
					}
				} else {
					MZBusinessEntityEdit.this.mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
					// If the mapModalKey attribute is missing, mapString is null and nothing is
					// cleared. A blank attribute is not resolved and, once trimmed, compares equal
					// to the empty text.
					String mapString = MZDomainUtils.getValueFrmAttrs("mapModalKey",
							MZBusinessEntityEdit.this.attrArr);
					if (mapString != null && !mapString.trim().isEmpty())
						mapString = MZDomainUtils.getValueForKey(mapString,
								((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString);
					if (mapString != null && !mapString.trim().equalsIgnoreCase(s.toString()))
						MZBusinessEntityEdit.this.removeContactDetails(true);
				}
			}

			// Any text change marks the host's data as changed, including the setText from
			// setValueFromDomain further down in getView.
			public void afterTextChanged(Editable e) {
				((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).isDataChangeDetected = true;
			}
		});
		this.mzbeaddresses_edit_icon.setTypeface(this.typeface);
		this.mzbeaddresses_add_icon.setTypeface(this.typeface);
		this.mzbeaddresses_remove_icon.setTypeface(this.typeface);
		// Records this row on the host so the later onActivityResult reaches it, then picks one of
		// three add routes. showContactInMeta=Y hands contactType and beType to the host's
		// launchBEContact; addMetaBE=Y opens the business-entity editor; anything else opens
		// CustomerNewActivity for request 6001.
		this.mzbeaddresses_add_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).mzBusinessEntityEdit = MZBusinessEntityEdit.this;
				String showContactInMeta = MZDomainUtils.getValueFrmAttrs("showContactInMeta",
						MZBusinessEntityEdit.this.attrArr);
				String isAddMetaBE = MZDomainUtils.getValueFrmAttrs("addMetaBE",
						MZBusinessEntityEdit.this.attrArr);
				String contactType = MZDomainUtils.getValueFrmAttrs("contactType",
						MZBusinessEntityEdit.this.attrArr);
				String beType = MZDomainUtils.getValueFrmAttrs("beType",
						MZBusinessEntityEdit.this.attrArr);
				Bundle beParam = new Bundle();
				beParam.putString("contactType", contactType);
				beParam.putString("beType", beType);
				if (showContactInMeta != null && showContactInMeta.equalsIgnoreCase("Y")) {
					if (MZBusinessEntityEdit.this.mzContext instanceof MZBaseDyActivity)
						((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).launchBEContact(beParam);
				} else if (isAddMetaBE != null && isAddMetaBE.equalsIgnoreCase("Y")) {
					String tempKey = MZDomainUtils.getValueFrmAttrs("templateKey",
							MZBusinessEntityEdit.this.attrArr);
					String domValue = MZDomainUtils.getValueForKey(
							MZDomainUtils.getValueFrmAttrs("mapModalKey",
									MZBusinessEntityEdit.this.attrArr),
							((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString);
					// A stored value at mapModalKey means an entity is already linked, so the
					// editor gets the domain's own object at templateKey. Otherwise it starts from
					// the template's object at that key and is flagged as new.
					if (domValue != null && !domValue.isEmpty()) {
						String oneBETempKey = MZDomainUtils.getJSONObjValueForKey(tempKey,
								((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString)
								.toString();
						MZBusinessEntityEdit.this.launchBEActivity(oneBETempKey, false);
						System.out.println("#Alex existing be " + domValue);
					} else {
						String oneBETempKey = MZDomainUtils.getJSONObjValueForKey(tempKey,
								((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject
										.toString()).toString();
						MZBusinessEntityEdit.this.launchBEActivity(oneBETempKey, true);

						System.out.println("#Alex new be ");
					}
				} else {
					MZBusinessEntityEdit.this.launchAddContactActivity();
				}
			}
		});
		// Edit fetches the entity by the resolved code and typeCode before opening an editor.
		this.mzbeaddresses_edit_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MZBusinessEntityEdit.this.launchEditContact();
			}
		});
		// Remove clears every mapped key of the linked entity and marks the data changed.
		this.mzbeaddresses_remove_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MZBusinessEntityEdit.this.removeContactDetails();
				((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).isDataChangeDetected = true;
			}
		});
		// The text is filled here, after the listeners are attached, so the TextWatcher above runs
		// once with the stored value.
		setValueFromDomain();
		// The mode decides the base icon set. View mode hides every control and disables the box;
		// edit and new modes choose icons by tenant, linked entity and user organisation. Other
		// modes keep the layout defaults.
		if (this.mzContext instanceof MZBaseDyActivity)
			if (((MZBaseDyActivity) this.mzContext).MODE == MZBaseDyActivity.VIEW_MODE_CONSTATNT) {
				this.is_be_adrs_mandatoryText.setVisibility(View.GONE);
				this.mzbeaddresses_remove_icon.setVisibility(View.GONE);
				this.mzbeaddresses_edit_icon.setVisibility(View.GONE);
				this.mzbeaddresses_add_icon.setVisibility(View.GONE);
				this.mzbeaddresses_edit_text.setEnabled(false);
				this.mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
				this.mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.GONE);
				this.mzbeaddresses_edit_text.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
			} else if (((MZBaseDyActivity) this.mzContext).MODE == MZBaseDyActivity.EDIT_MODE_CONSTATNT || ((MZBaseDyActivity) this.mzContext).MODE == MZBaseDyActivity.NEW_MODE_CONSTATNT) {
				// bename is a domain path. allowEdit is true only when it resolves to a non-blank
				// value, meaning an entity is already linked and can be edited or removed.
				String bename = MZDomainUtils.getValueFrmAttrs("bename", this.attrArr);
				String isCustomer = MZDomainUtils.getValueFrmAttrs("isUpdatableOnlyForCustomer", this.attrArr);
				boolean isCustomerBool = false;
				if (isCustomer != null && isCustomer.trim().equalsIgnoreCase("Y"))
					isCustomerBool = true;
				if (bename != null && !bename.trim().isEmpty())
					bename = MZDomainUtils.getValueForKey(bename,
							((MZBaseDyActivity) this.mzContext).domObjJSonString);
				boolean allowEdit = false;
				if (bename != null && !bename.trim().isEmpty())
					allowEdit = true;
				if (checkBlueStar()) {
					if (allowEdit) {
						enableAllOpertaionIcons();
					} else {
						enableAddSearchOpertaionIcons();
					}
				} else if (checkCSMD()) {
					enableAddSearchOpertaionIcons();
					if (allowEdit) {
						enableAllOpertaionIcons();
					}else{
						enableAddSearchOpertaionIcons();
					}
				} else {
					// Other tenants: the single-customer rule applies when Utils.isAClient matches
					// the client code given here, or ContactHandler reports a single customer, and
					// the field's typeCode is also one of the user organisation's type values.
					Utils utils = Utils.getInstance();
					if (utils.isAClient("KEA")) {
						this.isSingleCustomerConditionRequired = true;
					}
					if ((this.isSingleCustomerConditionRequired ||
						ContactHandler.getInstance().isSingleCustomer(this.mzContext)) &&
						ContactHandler.getInstance().isCodeExistedInUserOrganizationTypeValues(this.typeCode)) {

						// With isUpdatableOnlyForCustomer set, only a field whose typeCode is
						// customer (case-insensitive) gets add and edit; any other type is limited
						// to search.
						if (!isCustomerBool) {
							if (allowEdit) {
								enableAllOpertaionIcons();
							} else {
								enableAddSearchOpertaionIcons();
							}
						} else {
							if (this.typeCode.equalsIgnoreCase("customer")) {
								if (allowEdit) {
									enableAllOpertaionIcons();
								} else {
									enableAddSearchOpertaionIcons();
								}
							} else {
								enableOnlySearchOpertaionIcon();
							}
						}
					} else if (MZDomainUtils.getValueFrmAttrs("isForceEnableAdd", this.attrArr) != null
							&& MZDomainUtils.getValueFrmAttrs("isForceEnableAdd", this.attrArr).
							equalsIgnoreCase("Y")) {
						enableAddSearchOpertaionIcons();
					} else if (MZDomainUtils.getValueFrmAttrs("isForceEnableBussinessEntity", this.attrArr) != null
							&& MZDomainUtils.getValueFrmAttrs("isForceEnableBussinessEntity", this.attrArr)
							.equalsIgnoreCase("Y")) {
						enableAllOpertaionIcons();
					} else {
						enableOnlySearchOpertaionIcon();
					}
				}
			}
		// Tapping the error icon toggles the message; a visibility of 0 is View.VISIBLE.
		this.mzbeaddresses_error_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (MZBusinessEntityEdit.this.mzbeaddresses_error_msg.getVisibility() == 0) {
					MZBusinessEntityEdit.this.mzbeaddresses_error_msg.setVisibility(View.GONE);
				} else {
					MZBusinessEntityEdit.this.mzbeaddresses_error_msg.setVisibility(View.VISIBLE);
				}
			}
		});
		// A disabled box also loses its hint and clear icon, whatever the mode logic chose.
		if (this.isDisabledEditText) {
			this.mzbeaddresses_edit_text.setEnabled(false);
			this.mzbeaddresses_edit_text.setHint("");
			this.mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
		}
		// editable=N hides every control and greys the lookup layout. It runs after the mode
		// logic, so it overrides it.
		MZMetaAttrs editAttr = MZDomainUtils.getAttrFromList("editable", this.attrArr);
		if (editAttr != null && editAttr.getValue() != null && editAttr.getValue()
				.equalsIgnoreCase("N")) {
			this.mzbeaddresses_remove_icon.setVisibility(View.GONE);
			this.mzbeaddresses_edit_icon.setVisibility(View.GONE);
			this.mzbeaddresses_add_icon.setVisibility(View.GONE);
			this.mzbeaddresses_edit_text.setEnabled(false);
			this.mzbeaddresses_edit_text.setHint("");
			this.mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
			this.mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.GONE);
			this.beaddressesLookUpValueLayout.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
		}
		// Shows any server error recorded for this field's key.
		setErrorMessage();
		MZStyleUtils.loadLookUpStytle(this.is_be_adrs_mandatoryText, this.mzbeaddresses_lable_text,
				this.mzbeaddresses_edit_text, this.mzbeaddresses_lookup_ttf_search_icon, this.typeface);
		// A hideEdit formula is evaluated only when the attribute's value is Y. A "true" result
		// hides the edit icon; any other result leaves it. Without a formula, a value of Y hides
		// the icon at once.
		MZMetaAttrs hideEdit = MZDomainUtils.getAttrFromList("hideEdit", this.attrArr);
		if (hideEdit != null && hideEdit.getValue() != null)
			if (hideEdit.getFormula() != null) {
				if (hideEdit.getValue().equalsIgnoreCase("Y")) {
					EvalListener evalListener = new EvalListener() {
						public void onResult(String result) {
							if (result != null && result.trim().equalsIgnoreCase("true"))
								MZBusinessEntityEdit.this.mzbeaddresses_edit_icon.setVisibility(View.GONE);
							else if (result != null && result.trim().equalsIgnoreCase("false"));
						}

						public void onError(String msg) {
							Log.e("Edit Text OnErr:", msg);
						}
					};
					this.domUtils.evalJSFormula(this.mzContext, hideEdit.getFormula().trim(), evalListener);
				}
			} else if (hideEdit.getValue().equalsIgnoreCase("Y")) {
				this.mzbeaddresses_edit_icon.setVisibility(View.GONE);
			}
		// Navigation-only fields show just the edit icon. Because this runs last, the edit icon
		// becomes visible even in view mode or when editable is N.
		if (MZDomainUtils.getValueFrmAttrs("navigateToBusinessEntity", this.attrArr) != null
				&& MZDomainUtils.getValueFrmAttrs("navigateToBusinessEntity", this.attrArr)
				.equalsIgnoreCase("Y")) {
			this.mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.GONE);
			this.mzbeaddresses_show_info_icon.setVisibility(View.GONE);
			this.mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.GONE);
			this.mzbeaddresses_add_icon.setVisibility(View.GONE);
			this.mzbeaddresses_remove_icon.setVisibility(View.GONE);
			this.mzbeaddresses_edit_icon.setVisibility(View.VISIBLE);
		}
		return this.inflatedView;
	}

	/**
	 * Shows the host's error message for this field. The error map key comes from
	 * MZDomainUtils.getUpdatedErrorMapKey(mapModalKey). Nothing happens in view mode or when the
	 * host has no error map.
	 */
	private void setErrorMessage() {
		if (this.mzContext instanceof MZBaseDyActivity)
			if (((MZBaseDyActivity) this.mzContext).MODE != MZBaseDyActivity.VIEW_MODE_CONSTATNT && ((MZBaseDyActivity) this.mzContext)
					.getErrorMsgMap() != null) {
				String key = MZDomainUtils.getValueFrmAttrs("mapModalKey",
						this.fieldObj.getAttrs());
				String matcherKey = MZDomainUtils.getUpdatedErrorMapKey(key);
				if (((MZBaseDyActivity) this.mzContext).getErrorMsgMap().containsKey(matcherKey)
						&& ((MZBaseDyActivity) this.mzContext).getErrorMsgMap().get(matcherKey) != null) {
					AppMessage appMsg = (AppMessage) ((MZBaseDyActivity) this.mzContext).getErrorMsgMap().get(matcherKey);
					if (appMsg != null && appMsg.getShortDesc() != null) {
						// The severity number is looked up as a string in the style's colour map
						// and passed to Color.parseColor, so each severity that can reach here
						// needs a valid colour entry.
						String seveColor = (String)
								MZStyleUtils.componentStyle.getErrorSeverityColor().get(String
										.valueOf(appMsg.getSeverity()));
						this.mzbeaddresses_error_icon.setVisibility(View.VISIBLE);
						this.mzbeaddresses_error_icon.setTextColor(Color.parseColor(seveColor));
						this.mzbeaddresses_error_msg.setText(appMsg.getShortDesc());
						this.mzbeaddresses_error_msg.setTextColor(Color.parseColor(seveColor));
						this.mzbeaddresses_error_msg.setVisibility(View.VISIBLE);
						// A "No Results Found" message is reworded with the label. For a label of
						// Dealer, the text becomes "Valid Dealer is required".
						if (appMsg.getShortDesc().equalsIgnoreCase("No Results Found"))
							this.mzbeaddresses_error_msg.setText("Valid " + this.mzbeaddresses_lable_text.getText()
									.toString() + " is required");
					}
				} else {
					// With no entry, only the icon is hidden; the message view keeps its current
					// visibility.
					this.mzbeaddresses_error_icon.setVisibility(View.GONE);
				}
			}
	}

	/**
	 * Clears every key mapped by the lookup definition, using BEMapModalKeys when present and
	 * non-empty, else RemoveMapModelKeys. Each key is reset according to the type found there: a
	 * non-empty string to "", an object to {}, an array to []. domUtils is rebuilt before each key
	 * so every check sees the previous writes. With neither list set, nothing is cleared and the
	 * UI is not refreshed.
	 */
	private void removeContactDetails() {
		if (this.lookupDefnObj != null && this.lookupDefnObj.getBEMapModalKeys() != null &&
				this.lookupDefnObj.getBEMapModalKeys().size() > 0) {
			for (MapModelKeyObj domQueryModelKey : this.lookupDefnObj.getBEMapModalKeys()) {
				this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext).domObjJSonString);
				// An empty string fails this test and falls through to the object and array
				// checks, so it is left as it is.
				if (this.domUtils.getValue(domQueryModelKey.getModelKey()) != null && !this.domUtils.getValue(
						domQueryModelKey.getModelKey()).isEmpty()) {
					try {
						((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setValueAndRetUpdateJSON(
								domQueryModelKey.getModelKey(), "", new JSONObject(((MZBaseDyActivity) this.mzContext)
										.domObjJSonString), ((MZBaseDyActivity) this.mzContext)
										.templateJSONObject).toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext)
							.domObjJSonString);
					continue;
				}
				if (this.domUtils.getJSONValue(domQueryModelKey.getModelKey()) != null) {
					try {
						((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils
								.setJsonObjValueAndRetUpdateJSON(domQueryModelKey.getModelKey(), new JSONObject("{}"),
								new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString),
										((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext).domObjJSonString);
					continue;
				}
				if (this.domUtils.getJSArrayValue(domQueryModelKey.getModelKey()) != null) {
					try {
						((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils
								.setValueAndRetUpdateJSONArray(domQueryModelKey
										.getModelKey(), "[]",
								new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString)).toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext).domObjJSonString);
				}
			}
			// One updateUI runs after all keys are cleared, then the row's root view is
			// invalidated to redraw.
			if (this.mzContext instanceof MZBaseDyActivity)
				((MZBaseDyActivity) this.mzContext).updateUI();
			this.inflatedView.getRootView().invalidate();
		} else if (this.lookupDefnObj != null && this.lookupDefnObj.getRemoveMapModelKeys() != null &&
				this.lookupDefnObj.getRemoveMapModelKeys().size() > 0) {
			// Applies the same clearing rules as the branch above to RemoveMapModelKeys.
			for (MapModelKeyObj domQueryModelKey : this.lookupDefnObj.getRemoveMapModelKeys()) {
				this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext).domObjJSonString);
				if (this.domUtils.getValue(domQueryModelKey.getModelKey()) != null && !this.domUtils.getValue(
						domQueryModelKey.getModelKey()).isEmpty()) {
					try {
						((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setValueAndRetUpdateJSON(
								domQueryModelKey.getModelKey(), "", new JSONObject(((MZBaseDyActivity) this.mzContext)
										.domObjJSonString), ((MZBaseDyActivity) this.mzContext)
										.templateJSONObject).toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext)
							.domObjJSonString);
					continue;
				}
				if (this.domUtils.getJSONValue(domQueryModelKey.getModelKey()) != null) {
					try {
						((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils
								.setJsonObjValueAndRetUpdateJSON(domQueryModelKey.getModelKey(), new JSONObject("{}"),
								new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString),
										((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext).domObjJSonString);
					continue;
				}
				if (this.domUtils.getJSArrayValue(domQueryModelKey.getModelKey()) != null) {
					try {
						((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils
								.setValueAndRetUpdateJSONArray(domQueryModelKey
										.getModelKey(), "[]",
								new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString)).toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext).domObjJSonString);
				}
			}
			if (this.mzContext instanceof MZBaseDyActivity)
				((MZBaseDyActivity) this.mzContext).updateUI();
			this.inflatedView.getRootView().invalidate();
		}
	}

	/**
	 * Narrower clear used when the box is emptied. Only BEMapModalKeys entries whose responseKey
	 * is addresses, intl[0].name or code are touched, and only when isFlagDisableText is true. An
	 * object becomes {}, an array is reset to the template's array at the same path, and a string,
	 * even an empty one, becomes "". updateUI runs whenever BEMapModalKeys is non-empty, even if
	 * nothing changed.
	 */
	private void removeContactDetails(boolean isFlagDisableText) {
		if (this.lookupDefnObj != null && this.lookupDefnObj.getBEMapModalKeys() != null && this.lookupDefnObj
				.getBEMapModalKeys().size() > 0) {
			for (MapModelKeyObj domQueryModelKey : this.lookupDefnObj.getBEMapModalKeys()) {
				this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext)
						.domObjJSonString);
				if (domQueryModelKey.getResponseKey() != null && isFlagDisableText) {
					if (domQueryModelKey.getResponseKey()
							.equalsIgnoreCase("addresses")
							|| domQueryModelKey.getResponseKey()
							.equalsIgnoreCase("intl[0].name")
							|| domQueryModelKey.getResponseKey()
							.equalsIgnoreCase("code")) {
						if (this.domUtils.getJSONValue(domQueryModelKey.getModelKey()) != null) {
							try {
								((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils
										.setJsonObjValueAndRetUpdateJSON(domQueryModelKey.getModelKey(),
										new JSONObject("{}"), new JSONObject(((MZBaseDyActivity) this.mzContext)
												.domObjJSonString), ((MZBaseDyActivity) this.mzContext)
												.templateJSONObject).toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext)
									.domObjJSonString);
							continue;
						}
						if (this.domUtils.getJSArrayValue(domQueryModelKey.getModelKey()) != null) {
							try {
								((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils
										.setValueAndRetUpdateJSONArray(domQueryModelKey.getModelKey(),
										this.domUtils.getJSArrayValueForKey(domQueryModelKey.getModelKey(),
												((MZBaseDyActivity) this.mzContext).templateJSONObject
														.toString()).toString(), new JSONObject(((MZBaseDyActivity) this.mzContext)
												.domObjJSonString)).toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext)
									.domObjJSonString);
							continue;
						}
						if (this.domUtils.getValue(domQueryModelKey.getModelKey()) != null) {
							try {
								((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils
										.setValueAndRetUpdateJSON(domQueryModelKey.getModelKey(),
										"", new JSONObject(((MZBaseDyActivity) this.mzContext)
												.domObjJSonString), ((MZBaseDyActivity) this.mzContext)
												.templateJSONObject).toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext)
									.domObjJSonString);
						}
					}
				}
			}
			if (this.mzContext instanceof MZBaseDyActivity)
				((MZBaseDyActivity) this.mzContext).updateUI();
			this.inflatedView.getRootView().invalidate();
		}
	}

	/**
	 * Fetches the entity by code and typeCode with RetrieveBusinessEntity, then opens an editor on
	 * the first returned item. The request bundle is built after the listener, and both carry the
	 * same business-entity and session flags.
	 */
	private void launchEditContact() {
		if (this.mzContext instanceof MZBaseDyActivity)
			((MZBaseDyActivity) this.mzContext).mzBusinessEntityEdit = this;
		BusinessEntityListener listener = new BusinessEntityListener() {
			@Override
			public void onBusinessEntityTaskCompleted(MizeResponse mizeResponse) {
				// A null response, meta or status does nothing. A status other than SUCCESS is
				// shown through handleFailureData.
				if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null)
					if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
						Gson gson = new Gson();
						String jsonArrayStr = gson.toJson(mizeResponse.getItems());
						if (jsonArrayStr != null) {
							// The items are round-tripped through Gson into typed BusinessEntity
							// objects; an empty result opens nothing.
							BusinessEntity[] resultArr = gson.fromJson(jsonArrayStr, BusinessEntity[].class);
							if (resultArr != null && resultArr.length > 0) {
								Bundle bundle = new Bundle();
								if (MZBusinessEntityEdit.this.isBusinessEntity != null && MZBusinessEntityEdit.this.isBusinessEntity.trim().equalsIgnoreCase("Y")) {
									bundle.putBoolean("IS_BUSINESS_ENTITY", true);
									bundle.putString("ACTION_BAR_NAME",
											LocalizationHelper.getInstance()
													.getLocaleString(MZBusinessEntityEdit.this.mzContext.getResources()
																	.getString(R.string.locale_label_business_entity),
															MZBusinessEntityEdit.this.mzContext.getResources().getString(R.string.label_business_entity)));
								}
								bundle.putBoolean("IS_IN_EDIT_MODE", true);
								if (MZBusinessEntityEdit.this.isUserSessionRqrd != null && MZBusinessEntityEdit.this.isUserSessionRqrd.trim().equalsIgnoreCase("Y"))
									bundle.putBoolean("IS_USER_SESION_INFO_REQRD", true);
								else
									bundle.putBoolean("IS_USER_SESION_INFO_REQRD", false);
								bundle.putString("BUSINESS_ENTITY_OBJ", gson.toJson(resultArr[0]));
								String showContactInMeta = MZDomainUtils.getValueFrmAttrs("showContactInMeta",
										MZBusinessEntityEdit.this.attrArr);
								String contactType = MZDomainUtils.getValueFrmAttrs("contactType",
										MZBusinessEntityEdit.this.attrArr);
								String beType = MZDomainUtils.getValueFrmAttrs("beType",
										MZBusinessEntityEdit.this.attrArr);

								bundle.putString("contactType", contactType);
								bundle.putString("beType", beType);

								// With showContactInMeta=Y the bundle goes to the host. Otherwise
								// CustomerNewActivity opens in edit mode for request 6002, whose
								// result onActivityResult maps.
								if (showContactInMeta != null && showContactInMeta.equalsIgnoreCase("Y")) {
									if (MZBusinessEntityEdit.this.mzContext instanceof MZBaseDyActivity)
										((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).launchBEContact(bundle);
								}else {
									Intent intent = new Intent(MZBusinessEntityEdit.this.mzContext, CustomerNewActivity.class);
									intent.putExtras(bundle);
									MZBusinessEntityEdit.this.mzContext.startActivityForResult(intent, 6002);
								}
							}
						}
					} else {
						MZBusinessEntityEdit.this.handleFailureData(mizeResponse.getMeta());
					}
			}

			// Only the MizeResponse callback is used; this overload and the start callback do
			// nothing.
			@Override
			public void onBusinessEntityTaskCompleted(BusinessEntity mizeResponse) {

			}

			@Override
			public void onBusinessEntityTaskStarted() {

			}

		};
		Bundle bundle = new Bundle();
		bundle.putString("code", this.code);
		bundle.putString("typeCode", this.typeCode);
		if (this.isBusinessEntity != null && this.isBusinessEntity.trim().equalsIgnoreCase("Y")) {
			bundle.putBoolean("IS_BUSINESS_ENTITY", true);
			bundle.putString("ACTION_BAR_NAME",
					LocalizationHelper.getInstance()
							.getLocaleString(this.mzContext.getResources()
											.getString(R.string.locale_label_business_entity),
									this.mzContext.getResources().getString(R.string.label_business_entity)));
		}
		bundle.putBoolean("IS_IN_EDIT_MODE", true);
		if (this.isUserSessionRqrd != null && this.isUserSessionRqrd.trim().equalsIgnoreCase("Y"))
			bundle.putBoolean("IS_USER_SESION_INFO_REQRD", true);
		else
			bundle.putBoolean("IS_USER_SESION_INFO_REQRD", false);
		new RetrieveBusinessEntity(listener).getBusinessEntity(this.mzContext, bundle);
	}

	/**
	 * Opens CustomerNewActivity in new mode with the field's typeCode. The saved entity comes back
	 * as request 6001 and is mapped through BEMapModalKeys in onActivityResult.
	 */
	private void launchAddContactActivity() {
		if (this.mzContext instanceof MZBaseDyActivity)
			((MZBaseDyActivity) this.mzContext).mzBusinessEntityEdit = this;
		Bundle bundle = new Bundle();
		bundle.putString("TYPE_CODE", this.typeCode);
		bundle.putBoolean("IS_IN_NEW_MODE", true);
		if (this.isBusinessEntity != null && this.isBusinessEntity.trim().equalsIgnoreCase("Y")) {
			bundle.putBoolean("IS_BUSINESS_ENTITY", true);
			bundle.putString("ACTION_BAR_NAME",
					LocalizationHelper.getInstance()
							.getLocaleString(this.mzContext.getResources()
											.getString(R.string.locale_label_business_entity),
									this.mzContext.getResources().getString(R.string.label_business_entity)));
		}
		Intent intent = new Intent(this.mzContext, CustomerNewActivity.class);
		intent.putExtras(bundle);
		this.mzContext.startActivityForResult(intent,
				6001);
	}

	/**
	 * Opens the field-group dialog for the field stored in the view's tag. The refresh id is
	 * derived from the view id, and the collection name is the tag label's display value for index
	 * 1.
	 */
	private void launchAddContactActivity(View v) {
		showDetails(this.mzContext, (MZMetaField) v.getTag(),
				((MZMetaField) v.getTag()).getFieldList(), this.domUtils, v
						.getId() + 189, MZDomainUtils.getDispValue(((MZMetaField) v.getTag())
						.getLabel().getIntl(), 1));
	}

	/**
	 * Registers the new dialog and its field on the host, so the text watcher and onActivityResult
	 * can find and redraw it while it is showing. Errors while showing it are printed and
	 * swallowed.
	 */
	public void showDetails(AppCompatActivity context, MZMetaField curField, MZMetaField[] curCollObj, MZDomainUtils domUtils, int refresId, String parentCollName) {
		this.curFieldGroupDetailsDialog = new MZFieldGroupDetailsDialog(context, curField, this.parentFragment);
		if (context instanceof MZBaseDyActivity) {
			((MZBaseDyActivity) context).showingFieldGroupDialog = this.curFieldGroupDetailsDialog;
			((MZBaseDyActivity) context).curFieldGrp = curField;
		}
		try {
			this.curFieldGroupDetailsDialog.showDetailsDailog(curCollObj, domUtils, refresId, parentCollName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stored value at mapModalKey into the box. A missing value gives empty text, and a
	 * blank key leaves the box untouched.
	 */
	private void setValueFromDomain() {
		String key = MZDomainUtils.getValueFrmAttrs("mapModalKey", this.attrArr);
		if (key == null || key.trim().length() <= 0)
			return;
		String domValue = this.domUtils.getValue(key);
		Log.e("MZBEEDIT", "inKey : " + key + " domVal : " + domValue);
		if (domValue != null)
			this.mzbeaddresses_edit_text.setText(domValue);
		else
			this.mzbeaddresses_edit_text.setText("");
	}

	/**
	 * Returns the text between the last '[' and the last ']' of mapModalKey, so "a[1].b[3].c"
	 * gives "3". Without brackets, or without any key, the result is "0".
	 */
	private String getRepeatedIndex() {
		String value = getValueForKey("mapModalKey");
		if (value != null) {
			int repeatedIndexInd = value.lastIndexOf('[');
			int repeatedIndexEndInd = value.lastIndexOf(']');
			if (repeatedIndexInd != -1 && repeatedIndexEndInd != -1) {
				Log.e("MZBEMULTADRS", "RepeatedIndex is : " + value.substring(++repeatedIndexInd,
						repeatedIndexEndInd));
				return value.substring(repeatedIndexInd, repeatedIndexEndInd);
			}
			return "0";
		}
		return "0";
	}

	/**
	 * Returns the text between the first '[' and the first ']' of mapModalKey, so "a[1].b[3].c"
	 * gives "1". getValueForModelKey uses this value in place of "[index]" in service parameter
	 * keys. Without brackets the result is "0".
	 */
	private String getIndex() {
		String value = getValueForKey("mapModalKey");
		if (value != null) {
			int indexInd = value.indexOf('[');
			int indexEndInd = value.indexOf(']');
			if (indexInd != -1 && indexEndInd != -1) {
				Log.e("MZBEMULTADRS", "Index is : " + value.substring(++indexInd, indexEndInd));
				return value.substring(indexInd, indexEndInd);
			}
			return "0";
		}
		return "0";
	}

	/**
	 * Returns the trimmed value of the first attribute whose name matches case-insensitively. If
	 * none matches, whatever key was asked for, it falls back to the field's own mapModalKey.
	 */
	public String getValueForKey(String key) {
		if (this.attrArr != null && this.attrArr.size() > 0)
			for (int i = 0; i < this.attrArr.size(); i++) {
				if (this.attrArr.get(i).getName().equalsIgnoreCase(key))
					return ((MZMetaAttrs) this.attrArr.get(i)).getValue().trim();
			}
		return this.fieldObj.getMapModalKey();
	}

	/**
	 * Builds a SearchRequest from the lookup parameters and opens a results screen. Each
	 * parameter's value depends on modelObject. NONE with modelKey SEARCHTEXT takes the box text;
	 * NONE with modelKey NONE gives ""; NONE with any other key uses that key's text literally.
	 * usersession reads the key from the serialised session, and self reads the domain. Example: a
	 * parameter serial/NONE/SEARCHTEXT with the box at "X12" sends serial=X12.
	 */
	private void getLookupValues(int index, LookupDefn selLookupDefnObj) {
		if (this.mzContext instanceof MZBaseDyActivity)
			((MZBaseDyActivity) this.mzContext).mzBusinessEntityEdit = this;
		SearchRequest searchRequest = new SearchRequest();
		SearchRequestAttribute serchReqAtt = new SearchRequestAttribute();
		List<SearchRequestAttribute> attrArr = new ArrayList<>();
		if (selLookupDefnObj != null && selLookupDefnObj.getLookUpParams() != null) {
			for (LookupParam lp : selLookupDefnObj.getLookUpParams()) {
				SearchRequestAttribute att = new SearchRequestAttribute();
				att.setName(lp.getParamName());
				att.setCondition(lp.getParamCondition());
				if (lp.getModelObject() != null && lp.getModelObject().equalsIgnoreCase("NONE")) {

					if (lp.getModelKey() != null && lp.getModelKey().equalsIgnoreCase("SEARCHTEXT"))
						att.setValue(this.mzbeaddresses_edit_text.getText().toString());
					else if (lp.getModelKey() != null && lp.getModelKey().equalsIgnoreCase("NONE"))
						att.setValue("");
					else if (lp.getModelKey() != null && !lp.getModelKey().equalsIgnoreCase("NONE"))
						att.setValue(lp.getModelKey().trim());
				} else if (lp.getModelObject() != null && lp.getModelObject().equalsIgnoreCase("usersession")) {
					att.setValue(MZDomainUtils
							.getValueForKey(lp.getModelKey(), (new Gson()).toJson(CommonUtilities.getInstance().getUserSessionInfo(this.mzContext))));
				} else if (lp.getModelObject() != null && lp.getModelObject().equalsIgnoreCase("self")) {
					att.setValue(this.domUtils.getValue(lp.getModelKey()));
				}
				// A null or empty value falls back to the parameter's default when one is given;
				// && binds tighter than || here.
				if (att.getValue() == null || att.getValue() != null && att.getValue().isEmpty())
					if (lp.getDefaultValue() != null) {
						att.setValue(lp.getDefaultValue());
					}
				attrArr.add(att);
			}
			searchRequest.setEntityName(selLookupDefnObj.getEntityName());
		} else {
			searchRequest.setEntityName("");
		}
		searchRequest.setAttributes(attrArr);
		((MZBaseDyActivity) this.mzContext).selLookupDefnObj = selLookupDefnObj;
		Intent intentDispSrchRslts = new Intent(this.mzContext, LookupSearchResultDisplayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type_of_search", "lookup_search");
		bundle.putString("search_request", (new Gson()).toJson(searchRequest));
		bundle.putString("dbName", "registration.db");
		bundle.putString("sb_name", MZDyUtils.getSBName(((MZBaseDyActivity) this.mzContext).SB_NAME));
		bundle.putString("sb_img_font", MZDyUtils.getSBIcon(this.mzContext, ((MZBaseDyActivity) this.mzContext).SB_NAME));
		// Display keys come from the definition, or from the bundled product-serial asset when the
		// definition has none.
		bundle.putString(
				"json_name",
				selLookupDefnObj != null && selLookupDefnObj.getDisplayKeys() != null ?
						(new Gson()).toJson(selLookupDefnObj.getDisplayKeys()) : CommonUtilities.getInstance()
						.getJsonFromLoaddedAssets(this.mzContext,
								LABEL_LOOKUP_SEARCH_PRODUCT_SERIAL_JSON));
		intentDispSrchRslts.putExtras(bundle);
		// locatorsearch=Y opens the activity named by the SERVICE_LOCATOR property, limited to
		// this app's package, for request 1443. Otherwise the lookup results screen opens for
		// request 6003.
		String isLocatorSearch = MZDomainUtils.getValueFrmAttrs("locatorsearch", this.attrArr);
		if (isLocatorSearch != null && isLocatorSearch.equalsIgnoreCase("Y")) {
			String activityToLaunch = Utils.getInstance().getIntentProperty(this.mzContext, "SERVICE_LOCATOR");
			Intent intent = new Intent(activityToLaunch);
			intent.setPackage(this.mzContext.getPackageName());
			intent.putExtras(bundle);
			this.mzContext.startActivityForResult(intent,
					1443);
		} else {
			this.mzContext.startActivityForResult(intentDispSrchRslts,
					6003);
		}
	}

	/**
	 * Case-insensitive check that a selected row has an attribute named orgAttrKey; a null key
	 * gives false.
	 */
	private boolean isAttrKeyPresent(String orgAttrKey, Attributes[] attrArr) {
		boolean isAttrPresent = false;
		if (orgAttrKey != null) {
			for (Attributes attrObj : attrArr) {
				if (orgAttrKey.equalsIgnoreCase(attrObj.getName()))
					return true;
			}
			return isAttrPresent;
		}
		return false;
	}

	/**
	 * Handles the four request codes this row starts. 1443 covers both the locator search and the
	 * business-entity editor and reads LOCATION_DETAILS. 6003 is a lookup selection. 6001 and 6002
	 * return a saved business entity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1443) {
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("LOCATION_DETAILS") &&
					data.getExtras().getString("LOCATION_DETAILS") != null) {
				Gson gson = new Gson();
				BusinessEntity businessEntity = gson.fromJson(data.getStringExtra("LOCATION_DETAILS"), BusinessEntity.class);
				// The returned entity must have a code, or a first intl entry with a name;
				// otherwise nothing is mapped.
				if ((businessEntity != null && businessEntity.getCode() != null) || (businessEntity != null && businessEntity.getIntl() != null && businessEntity.getIntl().get(0) != null && ((BusinessEntityIntl) businessEntity.getIntl().get(0)).getName() != null)) {
					if (this.lookupDefnObj != null && this.lookupDefnObj.getMapModelKeys() != null && this.lookupDefnObj.getMapModelKeys().size() > 0
							&& data != null && data.getStringExtra("LOCATION_DETAILS") != null) {
						try {
							MZDomainUtils selObjDUtils = MZDomainUtils.getInstance((new JSONObject(data.getStringExtra("LOCATION_DETAILS"))).toString());
							boolean isUpdated = false;
							// Each mapModelKeys entry copies the response value at responseKey to
							// modelKey. The type is checked in order: string, then object, then
							// array.
							for (MapModelKeyObj mapKeyObj : this.lookupDefnObj.getMapModelKeys()) {
								String responseKey = mapKeyObj.getResponseKey();
								if (selObjDUtils.getValue(responseKey) != null) {
									String value = selObjDUtils.getValue(responseKey);
									try {
										((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setValueAndRetUpdateJSON(mapKeyObj.getModelKey(), value, new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
										isUpdated = true;
										this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext).domObjJSonString);
										isUpdated = true;
									} catch (JSONException e) {
										Log.e(MZLookupView.class.getName(), " - Err in MZLookup get Action");
										e.printStackTrace();
									}
									continue;
								}
								if (selObjDUtils.getJSONValue(responseKey) != null) {
									JSONObject jsValue = selObjDUtils.getJSONValue(responseKey);
									try {
										((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), jsValue, new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
										isUpdated = true;
									} catch (JSONException e) {
										Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
										e.printStackTrace();
									}
									continue;
								}
								if (selObjDUtils.getJSArrayValue(responseKey) != null) {
									JSONArray jsArrValue = selObjDUtils.getJSArrayValue(responseKey);
									// A conditional array picks one element: the first whose
									// conditionKey value equals conditionValue, ignoring case.
									// Example: [{type:BILL},{type:SHIP}] with conditionKey type
									// and conditionValue ship picks the second; with no match, the
									// first element is used. An empty response array first resets
									// modelKey to the template's array (for NONE or SELF), or to
									// {} when the template holds an object there.
									if (mapKeyObj.getConditionKey() != null && mapKeyObj.getConditionResponseKey() != null && mapKeyObj.getConditionValue() != null) {
										JSONObject conditionObj = null;
										if (jsArrValue.length() != 0) {
											for (int loopCount = 0; loopCount < jsArrValue.length(); loopCount++) {
												JSONObject arrItem = jsArrValue.getJSONObject(loopCount);
												if (arrItem.has(mapKeyObj.getConditionKey()) &&
														MZDomainUtils.getValueForKey(mapKeyObj.getConditionKey(), arrItem.toString()) != null &&
														MZDomainUtils.getValueForKey(mapKeyObj.getConditionKey(), arrItem.toString()).equalsIgnoreCase(mapKeyObj.getConditionValue())) {
													conditionObj = arrItem;
													break;
												}
											}
										} else if (mapKeyObj.getConditionResponseKey() != null) {
											if (this.domUtils.getJSArrayValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) this.mzContext).templateJSONObject.toString()) != null) {
												if (mapKeyObj.getConditionResponseKey().equalsIgnoreCase("NONE") ||
														mapKeyObj.getConditionResponseKey().equalsIgnoreCase("SELF"))
													((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setValueAndRetUpdateJSONArray(mapKeyObj.getModelKey(), this.domUtils.getJSArrayValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) this.mzContext).templateJSONObject.toString()).toString(), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString)).toString();
											} else if (MZDomainUtils.getJSONObjValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) this.mzContext).templateJSONObject.toString()) != null) {
												((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
											}
										}
										if (conditionObj == null && jsArrValue.optJSONObject(0) != null)
											conditionObj = jsArrValue.getJSONObject(0);
										try {
											// If there is no element at all, {} is stored. For
											// NONE or SELF the element is stored whole, wrapped in
											// a one-item array when the template holds an array at
											// modelKey. Any other conditionResponseKey stores that
											// sub-object of the element.
											if (conditionObj == null) {
												((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
											}
											else if (mapKeyObj.getConditionResponseKey() != null) {
												if (mapKeyObj.getConditionResponseKey().equalsIgnoreCase("NONE") ||
														mapKeyObj.getConditionResponseKey().equalsIgnoreCase("SELF")) {
													if (this.domUtils.getJSArrayValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) this.mzContext).templateJSONObject.toString()) != null) {
														JSONArray jsArrSingleItem = new JSONArray();
														jsArrSingleItem.put(conditionObj);
														((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setValueAndRetUpdateJSONArray(mapKeyObj.getModelKey(), jsArrSingleItem.toString(), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString)).toString();
													} else {
														((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), conditionObj, new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
													}
												} else {
													((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), conditionObj.optJSONObject(mapKeyObj.getConditionResponseKey()), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
												}
											}
											isUpdated = true;
										} catch (JSONException e) {
											Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
											e.printStackTrace();
										}
										continue;
									}
									// Arrays without a full condition are copied whole.
									try {
										((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setValueAndRetUpdateJSONArray(mapKeyObj.getModelKey(), jsArrValue.toString(), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString)).toString();
										isUpdated = true;
									} catch (JSONException e) {
										Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
										e.printStackTrace();
									}
								}
							}
							// When anything was written, a configured action runs its service
							// call; otherwise the UI and any showing field-group dialogs are
							// redrawn here.
							if (isUpdated)
								if (this.lookupDefnObj.getAction() != null) {
									performAction(this.lookupDefnObj.getAction());
								} else {
									if (this.mzContext instanceof MZBaseDyActivity)
										((MZBaseDyActivity) this.mzContext).updateUI();
									if (this.mzContext instanceof MZBaseDyActivity) {
										if (((MZBaseDyActivity) this.mzContext).showingFieldGroupDialog != null && ((MZBaseDyActivity) this.mzContext).curFieldGrp != null)
											if (((MZBaseDyActivity) this.mzContext).showingFieldGroupDialog.dialog.isShowing())
												((MZBaseDyActivity) this.mzContext).showingFieldGroupDialog.invalidateViews(this.domUtils);
										if (((MZBaseDyActivity) this.mzContext).showingFGFieldGroupDialog != null && ((MZBaseDyActivity) this.mzContext).showingFGFieldGroupDialog.fgDialog != null && ((MZBaseDyActivity) this.mzContext).curFGFieldGrp != null)
											if (((MZBaseDyActivity) this.mzContext).showingFGFieldGroupDialog.fgDialog.isShowing())
												((MZBaseDyActivity) this.mzContext).showingFGFieldGroupDialog.invalidateViews(this.domUtils);
									}
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else if (requestCode == 6003) {
			// -1 is Activity.RESULT_OK. The old mapped details are cleared first so values from
			// the previous entity do not remain, then the selected row's attributes are mapped.
			if (resultCode == -1) {
				removeContactDetails();
				Gson gson = new Gson();
				HomeList selItemList = gson.fromJson(data.getStringExtra("item_selected"), HomeList.class);
				Attributes[] attrArr = selItemList.getAttributes();
				if (this.lookupDefnObj.getMapModelKeys() != null) {
					// A mapping whose attrKey is among the selected attributes takes that
					// attribute's value. Otherwise a constant modelValue, if set, is written.
					for (MapModelKeyObj mapObjKey : this.lookupDefnObj.getMapModelKeys()) {
						if (isAttrKeyPresent(mapObjKey.getAttrKey(), attrArr)) {
							for (Attributes orgAttr : attrArr) {
								if (mapObjKey.getAttrKey() != null && mapObjKey.getAttrKey().equalsIgnoreCase(orgAttr.getName())) {
									mapObjKey.getModelKey();
									this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext).domObjJSonString);
									try {
										((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setValueAndRetUpdateJSON(mapObjKey.getModelKey(), orgAttr.getValue(), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext).domObjJSonString);
								}
							}
							continue;
						}
						if (mapObjKey.getModelValue() != null)
							try {
								((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setValueAndRetUpdateJSON(mapObjKey.getModelKey(), mapObjKey.getModelValue(), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
								this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext).domObjJSonString);
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
					// With neither onSelection nor action, the UI is refreshed here only when no
					// field-group dialog is open; open dialogs are redrawn just below instead.
					if (this.lookupDefnObj.getOnSelection() == null && this.lookupDefnObj.getAction() == null)
						if (this.mzContext instanceof MZBaseDyActivity)
							if (((MZBaseDyActivity) this.mzContext).showingFieldGroupDialog == null)
								if (((MZBaseDyActivity) this.mzContext).showingFGFieldGroupDialog == null)
									((MZBaseDyActivity) this.mzContext).updateUI();
					if (this.mzContext instanceof MZBaseDyActivity) {
						if (((MZBaseDyActivity) this.mzContext).showingFieldGroupDialog != null)
							((MZBaseDyActivity) this.mzContext).showingFieldGroupDialog.invalidateViews(this.domUtils);
						if (((MZBaseDyActivity) this.mzContext).showingFGFieldGroupDialog != null)
							((MZBaseDyActivity) this.mzContext).showingFGFieldGroupDialog.invalidateViews(this.domUtils);
					}
					// The search launch left isLookupSelected true, so performOnSelection with
					// false posts. Offline, or without onSelection, the UI is refreshed directly.
					// The action check below follows the same pattern, so updateUI may run twice.
					if (ConnectionManager.getInstance().isInternetAvailable(this.mzContext) &&
							this.lookupDefnObj.getOnSelection() != null) {
						performOnSelection(this.lookupDefnObj.getOnSelection(), false);
					} else {
						((MZBaseDyActivity) this.mzContext).updateUI();
					}
					if (ConnectionManager.getInstance().isInternetAvailable(this.mzContext) &&
							this.lookupDefnObj.getAction() != null) {
						performAction(this.lookupDefnObj.getAction());
					} else {
						((MZBaseDyActivity) this.mzContext).updateUI();
					}
				}
				((MZBaseDyActivity) this.mzContext).isDataChangeDetected = true;
			}
			// 0 is Activity.RESULT_CANCELED. The pending-lookup flag and the inherited dirty flag
			// are cleared.
			if (resultCode == 0) {
				isLookupSelected = false;
				this.isDirty = false;
			}
		}
		// Both add (6001) and edit (6002) results carry the saved entity as BUSINESS_ENTITY_OBJ
		// JSON, which is mapped through BEMapModalKeys. The host is marked changed even when
		// mapping fails, since that line sits outside the try.
		if (requestCode == 6001 || requestCode == 6002)
			if (resultCode == Activity.RESULT_OK) {
				try {
					Bundle extras = new Bundle();
					extras = data.getExtras();
					if (extras != null && extras.getString("BUSINESS_ENTITY_OBJ") != null) {
						Gson gson = new Gson();
						BusinessEntity businessEntity = gson.fromJson(extras.getString("BUSINESS_ENTITY_OBJ"), BusinessEntity.class);
						boolean isSingleContact = false;
						if (businessEntity != null) {
							// Exactly one beContact entry enables the responseKeyMatcher rule
							// below.
							if (businessEntity.getBeContact() != null && businessEntity.getBeContact().size() == 1)
								isSingleContact = true;
							MZDomainUtils beDomUtils = MZDomainUtils.getInstance(extras.getString("BUSINESS_ENTITY_OBJ"));
							if (this.lookupDefnObj.getBEMapModalKeys() != null && this.lookupDefnObj.getBEMapModalKeys().size() > 0) {
								boolean isUpdated = false;
								for (MapModelKeyObj mapKeyObj : this.lookupDefnObj.getBEMapModalKeys()) {
									String responseKey = mapKeyObj.getResponseKey();
									// Here objects are checked before strings, then arrays.
									// Example: with responseKeyMatcher "beContact", a responseKey
									// of "beContact[0]" is copied only when the entity has one
									// contact; keys without the matcher are always copied.
									if (beDomUtils.getJSONValue(responseKey) != null) {
										// Keys matching responseKeyMatcher are only copied when the entity has a single contact
										if (this.responseKeyMatcher != null && !this.responseKeyMatcher.trim().isEmpty()
												&& responseKey.contains(this.responseKeyMatcher)) {
											if (isSingleContact) {
												JSONObject jsValue = beDomUtils.getJSONValue(responseKey);
												try {
													((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), jsValue, new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
													isUpdated = true;
												} catch (JSONException e) {
													Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
													e.printStackTrace();
												}
											}
										} else {
											JSONObject jsValue = beDomUtils.getJSONValue(responseKey);
											try {
												((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), jsValue, new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
												isUpdated = true;
											} catch (JSONException e) {
												Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
												e.printStackTrace();
											}
										}
									} else if (beDomUtils.getValue(responseKey) != null) {
										String value = beDomUtils.getValue(responseKey);
										try {
											((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setValueAndRetUpdateJSON(mapKeyObj.getModelKey(), value, new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
											isUpdated = true;
										} catch (JSONException e) {
											Log.e(MZLookupView.class.getName(), " - Err in MZLookup get Action");
											e.printStackTrace();
										}
									} else if (beDomUtils.getJSArrayValue(responseKey) != null) {
										JSONArray jsArrValue = beDomUtils.getJSArrayValue(responseKey);
										if (mapKeyObj.getConditionKey() != null && mapKeyObj.getConditionResponseKey() != null && mapKeyObj.getConditionValue() != null) {
											JSONObject conditionObj = null;
											if (jsArrValue.length() != 0) {
												for (int loopCount = 0; loopCount < jsArrValue.length(); loopCount++) {
													JSONObject arrItem = jsArrValue.getJSONObject(loopCount);
													if (arrItem.has(mapKeyObj.getConditionKey()) &&
															MZDomainUtils.getValueForKey(mapKeyObj.getConditionKey(), arrItem.toString()) != null &&
															MZDomainUtils.getValueForKey(mapKeyObj.getConditionKey(), arrItem.toString()).equalsIgnoreCase(mapKeyObj.getConditionValue())) {
														conditionObj = arrItem;
														break;
													}
												}
											} else if (mapKeyObj.getConditionResponseKey() != null) {
												if (this.domUtils.getJSArrayValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) this.mzContext).templateJSONObject.toString()) != null) {
													if (mapKeyObj.getConditionResponseKey().equalsIgnoreCase("NONE") ||
															mapKeyObj.getConditionResponseKey().equalsIgnoreCase("SELF"))
														((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setValueAndRetUpdateJSONArray(mapKeyObj.getModelKey(), this.domUtils.getJSArrayValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) this.mzContext).templateJSONObject.toString()).toString(), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString)).toString();
												} else if (MZDomainUtils.getJSONObjValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) this.mzContext).templateJSONObject.toString()) != null) {
													((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
												}
											}
											if (conditionObj == null && jsArrValue.optJSONObject(0) != null)
												conditionObj = jsArrValue.getJSONObject(0);
											try {
												if (conditionObj == null) {
													((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
												}
												else if (mapKeyObj.getConditionResponseKey() != null) {
													if (mapKeyObj.getConditionResponseKey().equalsIgnoreCase("NONE") ||
															mapKeyObj.getConditionResponseKey().equalsIgnoreCase("SELF")) {
														if (this.domUtils.getJSArrayValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) this.mzContext).templateJSONObject.toString()) != null) {
															JSONArray jsArrSingleItem = new JSONArray();
															jsArrSingleItem.put(conditionObj);
															((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setValueAndRetUpdateJSONArray(mapKeyObj.getModelKey(), jsArrSingleItem.toString(), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString)).toString();
														} else {
															((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), conditionObj, new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
														}
													} else {
														((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), conditionObj.optJSONObject(mapKeyObj.getConditionResponseKey()), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString), ((MZBaseDyActivity) this.mzContext).templateJSONObject).toString();
													}
												}
												isUpdated = true;
											} catch (JSONException e) {
												Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
												e.printStackTrace();
											}
										}
										else {
											try {
												((MZBaseDyActivity) this.mzContext).domObjJSonString = this.domUtils.setValueAndRetUpdateJSONArray(mapKeyObj.getModelKey(), jsArrValue.toString(), new JSONObject(((MZBaseDyActivity) this.mzContext).domObjJSonString)).toString();
												isUpdated = true;
											} catch (JSONException e) {
												Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
												e.printStackTrace();
											}
										}
									}
								}
								// Each write above passes a JSONObject parsed from the latest
								// domObjJSonString, so the writes accumulate. domUtils is rebuilt
								// once here, before the UI and open dialogs are redrawn.
								if (isUpdated) {
									this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) this.mzContext).domObjJSonString);
									if (this.mzContext instanceof MZBaseDyActivity)
										((MZBaseDyActivity) this.mzContext).updateUI();
									if (this.mzContext instanceof MZBaseDyActivity) {
										if (((MZBaseDyActivity) this.mzContext).showingFieldGroupDialog != null)
											((MZBaseDyActivity) this.mzContext).showingFieldGroupDialog.invalidateViews(this.domUtils);
										if (((MZBaseDyActivity) this.mzContext).showingFGFieldGroupDialog != null)
											((MZBaseDyActivity) this.mzContext).showingFGFieldGroupDialog.invalidateViews(this.domUtils);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				((MZBaseDyActivity) this.mzContext).isDataChangeDetected = true;
			}
	}

	/**
	 * Search only: add, edit and remove are hidden, and isOnlyEditOption hides search too. In view
	 * mode every operation icon is hidden.
	 */
	private void enableOnlySearchOpertaionIcon() {
		if (((MZBaseDyActivity) this.mzContext).MODE != MZBaseDyActivity.VIEW_MODE_CONSTATNT) {
			this.mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.VISIBLE);
			this.mzbeaddresses_add_icon.setVisibility(View.GONE);
			this.mzbeaddresses_edit_icon.setVisibility(View.GONE);
			this.mzbeaddresses_remove_icon.setVisibility(View.GONE);
			if (this.isOnlyEditOption)
				this.mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.GONE);
		} else {
			disableAllOperations();
		}
	}

	/**
	 * Add and search, with search hidden when isForceHideSearch=Y. isOnlyEditOption hides both,
	 * leaving no operation icon.
	 */
	private void enableAddSearchOpertaionIcons() {
		if (((MZBaseDyActivity) this.mzContext).MODE != MZBaseDyActivity.VIEW_MODE_CONSTATNT) {
			String isForceHideSearch = MZDomainUtils.getValueFrmAttrs("isForceHideSearch", this.attrArr);
			if (isForceHideSearch != null && isForceHideSearch.equalsIgnoreCase("Y")) {
				this.mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.GONE);
			} else {
				this.mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.VISIBLE);
			}
			this.mzbeaddresses_add_icon.setVisibility(View.VISIBLE);
			this.mzbeaddresses_edit_icon.setVisibility(View.GONE);
			this.mzbeaddresses_remove_icon.setVisibility(View.GONE);
			if (this.isOnlyEditOption) {
				this.mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.GONE);
				this.mzbeaddresses_add_icon.setVisibility(View.GONE);
			}
		} else {
			disableAllOperations();
		}
	}

	/**
	 * Shows all four icons. When checkBlueStar() is true, technician and dealer users lose the
	 * edit icon. isOnlyEditOption leaves only edit.
	 */
	private void enableAllOpertaionIcons() {
		if (((MZBaseDyActivity) this.mzContext).MODE != MZBaseDyActivity.VIEW_MODE_CONSTATNT) {
			this.mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.VISIBLE);
			this.mzbeaddresses_add_icon.setVisibility(View.VISIBLE);
			boolean isBStar = checkBlueStar();
			if ((isBStar && isTechnician()) || (isBStar && isDealer())) {
				this.mzbeaddresses_edit_icon.setVisibility(View.GONE);
			} else {
				this.mzbeaddresses_edit_icon.setVisibility(View.VISIBLE);
			}
			this.mzbeaddresses_remove_icon.setVisibility(View.VISIBLE);
			if (this.isOnlyEditOption) {
				this.mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.GONE);
				this.mzbeaddresses_add_icon.setVisibility(View.GONE);
				this.mzbeaddresses_remove_icon.setVisibility(View.GONE);
				this.mzbeaddresses_lookup_ttf_clear_icon.setVisibility(View.GONE);
			}
		} else {
			disableAllOperations();
		}
	}

	/**
	 * The role checks compare the user's group name, ignoring case.
	 */
	private boolean isDealer() {
		return CommonUtilities.getInstance().getGroupName(mzContext).equalsIgnoreCase("dealer");
	}

	private boolean isTechnician() {
		return CommonUtilities.getInstance().getGroupName(mzContext).equalsIgnoreCase("technician");
	}

	/**
	 * Hides the four operation icons; the clear icon is left as it is.
	 */
	private void disableAllOperations() {
		this.mzbeaddresses_lookup_ttf_search_icon.setVisibility(View.GONE);
		this.mzbeaddresses_add_icon.setVisibility(View.GONE);
		this.mzbeaddresses_edit_icon.setVisibility(View.GONE);
		this.mzbeaddresses_remove_icon.setVisibility(View.GONE);
	}

	/**
	 * Joins the short description of every app message, each followed by a newline, into one info
	 * dialog; messages "A" and "B" give "A\nB\n". Without messages nothing is shown, and any error
	 * is printed and swallowed.
	 */
	public void handleFailureData(ResponseMeta responseMeta) {
		try {
			if (responseMeta != null && responseMeta.getAppMessages() != null &&
					responseMeta.getAppMessages().size() > 0) {
				String errorMsg = "";
				for (int i = 0; i < responseMeta.getAppMessages().size(); i++) {
					errorMsg = errorMsg + ((AppMessage) responseMeta.getAppMessages().get(i)).getShortDesc() + "\n";
				}
				CommonUtilities.getInstance().showDialog(this.mzContext, null,
						this.mzContext.getString(R.string.MSG_INFO),
						errorMsg, this.mzContext.getString(R.string.MSG_OK));
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Runs the lookup's follow-up service. The URL, service type and post body must all be
	 * non-blank. POST with body SELF posts the whole domain record and replaces it with the first
	 * returned item. POSTJSONSTR posts the body with its placeholders filled and maps the reply.
	 * GET and other types do nothing.
	 */
	private void performOnSelection(SelctionDefn onSelection, boolean isLookupActionReq) {
		if (onSelection.getServiceURL() != null && onSelection.getServiceURL().trim().length() > 0 &&
				onSelection.getServiceType() != null && onSelection.getServiceType().trim().length() > 0 &&
				onSelection.getPostBody() != null && onSelection.getPostBody().trim().length() > 0)
			if (onSelection.getServiceType().equalsIgnoreCase("POST")) {
				if (onSelection.getPostBody().trim().equalsIgnoreCase("SELF")) {
					AsyncTaskListener asTaskListener = new AsyncTaskListener() {
						public void OnTaskStarted() {
						}

						public void OnTaskInProgress(int progressValue) {
						}

						// The pending-lookup flag is cleared on every completion, whatever the
						// status.
						public void OnTaskCompleted(MizeResponse mizeRespObj) {
							isLookupSelected = false;
							if (mizeRespObj != null && mizeRespObj.getMeta() != null &&
									mizeRespObj.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
								Gson gson = new Gson();
								String itemStr = null;
								// The whole domain string is replaced by the first returned item,
								// so any field the service leaves out is no longer in the record.
								// An empty item list changes nothing.
								if (mizeRespObj.getItems() != null && !mizeRespObj.getItems().isEmpty()) {
									itemStr = gson.toJson(mizeRespObj.getItems().get(0));
									((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = itemStr;
									domUtils = MZDomainUtils.getInstance(itemStr);
									if (mzContext instanceof MZBaseDyActivity)
										((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).updateUI();
									if (mzContext instanceof MZBaseDyActivity) {
										if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFieldGroupDialog != null &&
												((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).curFieldGrp != null)
											if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFieldGroupDialog.dialog.isShowing())
												((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFieldGroupDialog.updateDetailsDialog(domUtils, ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).curFieldGrp);
										if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog != null &&
												((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog.fgDialog != null &&
												((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).curFGFieldGrp != null)
											if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog.fgDialog.isShowing())
												((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog.updateDetailsDialog(domUtils, ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).curFGFieldGrp);
									}
								}
							}
						}
					};
					Bundle params = new Bundle();
					// A URL without a leading slash gets one: "be/detail" becomes "/be/detail".
					if (onSelection.getServiceURL().trim().startsWith("/")) {
						params.putString("SERVICE_URL", onSelection.getServiceURL().trim());
					} else {
						params.putString("SERVICE_URL", "/" + onSelection.getServiceURL().trim());
					}
					// The whole current domain record is the post body. Posting needs exactly one
					// trigger. isLookupSelected true with isLookupActionReq false (after a lookup
					// result) posts, and false with true (after a typed change) posts. true with
					// true (a typed change while a search is pending) does not post, and neither
					// does false with false.
					params.putString("POST_DATA", ((MZBaseDyActivity) this.mzContext).domObjJSonString);
					// Only call when exactly one of lookup selection and auto lookup action triggered this
					if (this.isLookupSelected && !isLookupActionReq || !this.isLookupSelected && isLookupActionReq) {
						(new onSelectionAsyncTaskPost(this.mzContext, params, asTaskListener, false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					}
				}
			} else if (!onSelection.getServiceType().equalsIgnoreCase("GET")) {
				// POSTJSONSTR replaces, as plain text, every occurrence of each SELF replace key's
				// modelKey in the body with that path's domain value. Example: body
				// {"code":"be.code"} with key be.code and domain value C1 becomes {"code":"C1"}.
				// Keys with no domain value stay in the body.
				if (onSelection.getServiceType().equalsIgnoreCase("POSTJSONSTR")) {
					String postData = onSelection.getPostBody();
					ArrayList<LookupParam> replaceKeyArr = onSelection.getReplaceKeys();
					if (replaceKeyArr != null && replaceKeyArr.size() > 0) {
						for (LookupParam searchReqAttr : replaceKeyArr) {
							if (searchReqAttr.getModelKey() != null && searchReqAttr.getModelObject() != null &&
									searchReqAttr.getModelObject().equalsIgnoreCase("SELF") &&
									postData.contains(searchReqAttr.getModelKey()) && this.domUtils.getValue(searchReqAttr.getModelKey()) != null)
								postData = postData.replace(searchReqAttr.getModelKey(),
										this.domUtils.getValue(searchReqAttr.getModelKey()));
						}
						Log.e("POSTJSONSTR", postData);
					}
					AsyncTaskListener asTaskListener = new AsyncTaskListener() {
						public void OnTaskStarted() {
						}

						public void OnTaskInProgress(int progressValue) {
						}

						// Maps the first returned item through onSelection's mapModelKeys,
						// checking types in the same order as onActivityResult. For a
						// conditionResponseKey other than NONE or SELF, the chosen element is
						// wrapped in an array when the template holds one at modelKey; otherwise
						// its sub-object is stored.
						public void OnTaskCompleted(MizeResponse mizeRespObj) {
							if (mizeRespObj != null && mizeRespObj.getMeta() != null && mizeRespObj.getMeta()
									.getStatus().equalsIgnoreCase("SUCCESS")) {
								boolean isUpdated = false;
								Gson gson = new Gson();
								if (mizeRespObj.getItems() != null) {
									try {
										JSONObject objRspObj = new JSONObject(new Gson().toJson(mizeRespObj.getItems().get(0)));
										if (onSelection != null && onSelection.getMapModelKeys() != null && onSelection.getMapModelKeys().size() > 0) {
											MZDomainUtils rspDomUtils = MZDomainUtils.getInstance(objRspObj.toString());
											for (MapModelKeyObj mapKeyObj : onSelection.getMapModelKeys()) {
												String responseKey = mapKeyObj.getResponseKey();
												if (rspDomUtils.getValue(responseKey) != null) {
													String value = rspDomUtils.getValue(responseKey);
													try {
														((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSON(mapKeyObj.getModelKey(), value, new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
														isUpdated = true;
													} catch (JSONException e) {
														Log.e(MZLookupView.class.getName(), " - Err in MZLookup get Action");
														e.printStackTrace();
													}
													continue;
												}
												if (rspDomUtils.getJSONValue(responseKey) != null) {
													JSONObject jsValue = rspDomUtils.getJSONValue(responseKey);
													try {
														((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), jsValue, new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
														isUpdated = true;
													} catch (JSONException e) {
														Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
														e.printStackTrace();
													}
													continue;
												}
												if (rspDomUtils.getJSArrayValue(responseKey) != null) {
													JSONArray jsArrValue = rspDomUtils.getJSArrayValue(responseKey);
													if (mapKeyObj.getConditionKey() != null && mapKeyObj.getConditionResponseKey() != null && mapKeyObj.getConditionValue() != null) {
														JSONObject conditionObj = null;
														if (jsArrValue.length() != 0) {
															for (int loopCount = 0; loopCount < jsArrValue.length(); loopCount++) {
																JSONObject arrItem = jsArrValue.getJSONObject(loopCount);
																if (arrItem.has(mapKeyObj.getConditionKey()) &&
																		MZDomainUtils.getValueForKey(mapKeyObj.getConditionKey(), arrItem.toString()) != null &&
																		MZDomainUtils.getValueForKey(mapKeyObj.getConditionKey(), arrItem.toString()).equalsIgnoreCase(mapKeyObj.getConditionValue())) {
																	conditionObj = arrItem;
																	break;
																}
															}
														} else if (mapKeyObj.getConditionResponseKey() != null) {
															if (MZBusinessEntityEdit.this.domUtils.getJSArrayValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) mzContext).templateJSONObject.toString()) != null) {
																if (mapKeyObj.getConditionResponseKey().equalsIgnoreCase("NONE") ||
																		mapKeyObj.getConditionResponseKey().equalsIgnoreCase("SELF"))
																	((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSONArray(mapKeyObj.getModelKey(), MZBusinessEntityEdit.this.domUtils.getJSArrayValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject.toString()).toString(), new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString)).toString();
															} else if (MZDomainUtils.getJSONObjValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) mzContext).templateJSONObject.toString()) != null) {
																((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
															}
														}
														if (conditionObj == null && jsArrValue.optJSONObject(0) != null) {
															conditionObj = jsArrValue.getJSONObject(0);
														}
														try {
															if (conditionObj == null) {
																((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
															} else if (mapKeyObj.getConditionResponseKey() != null) {
																if (mapKeyObj.getConditionResponseKey().equalsIgnoreCase("NONE") ||
																		mapKeyObj.getConditionResponseKey().equalsIgnoreCase("SELF")) {
																	if (MZBusinessEntityEdit.this.domUtils.getJSArrayValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) mzContext).templateJSONObject.toString()) != null) {
																		JSONArray jsArrSingleItem = new JSONArray();
																		jsArrSingleItem.put(conditionObj);
																		((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSONArray(mapKeyObj.getModelKey(), jsArrSingleItem.toString(), new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString)).toString();
																	} else {
																		((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), conditionObj, new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
																	}
																} else if (MZBusinessEntityEdit.this.domUtils.getJSArrayValueForKey(mapKeyObj.getModelKey(), ((MZBaseDyActivity) mzContext).templateJSONObject.toString()) != null) {
																	JSONArray jsArrSingleItem = new JSONArray();
																	jsArrSingleItem.put(conditionObj);
																	((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSONArray(mapKeyObj.getModelKey(), jsArrSingleItem.toString(), new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString)).toString();
																} else {
																	((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), conditionObj.optJSONObject(mapKeyObj.getConditionResponseKey()), new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
																}
															}
															isUpdated = true;
														} catch (JSONException e) {
															Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
															e.printStackTrace();
														}
														continue;
													}
													try {
														((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSONArray(mapKeyObj.getModelKey(), jsArrValue.toString(), new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString)).toString();
														isUpdated = true;
													} catch (JSONException e) {
														Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
														e.printStackTrace();
													}
												}
											}
											// Builds a list of
											// addresses[i].entityAddress.addressCode values and
											// stores its JSON text under addressCodeList. Two
											// addresses with codes A1 and B2 give ["A1","B2"], and
											// a missing code becomes the text null. This only
											// happens when onSelection has mappings.
											List addrList = (List) MZBusinessEntityEdit.this.domUtils.getAttribute(objRspObj, "addresses");
											List addressList = new ArrayList();
											if (addrList != null && addrList.size() > 0) {
												for (int i = 0; i < addrList.size(); i++) {
													String addrCode = String.valueOf(MZBusinessEntityEdit.this.domUtils.getAttribute(objRspObj, "addresses[" + i + "].entityAddress.addressCode"));
													addressList.add(addrCode);
												}
											}
											((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSON("addressCodeList", gson.toJson(addressList), new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
											MZBusinessEntityEdit.this.domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString);
											// With checkBlueStar() true, only the main UI is
											// refreshed; otherwise the open field-group dialogs
											// are redrawn too.
											if (isUpdated)
												if (checkBlueStar()) {
													if (mzContext instanceof MZBaseDyActivity)
														((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).updateUI();
												} else {
													if (MZBusinessEntityEdit.this.mzContext instanceof MZBaseDyActivity)
														((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).updateUI();
													if (MZBusinessEntityEdit.this.mzContext instanceof MZBaseDyActivity) {
														if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFieldGroupDialog != null)
															((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFieldGroupDialog.invalidateViews(MZBusinessEntityEdit.this.domUtils);
														if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog != null)
															((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog.invalidateViews(MZBusinessEntityEdit.this.domUtils);
													}
												}
										}
									} catch (Exception e) {
										Log.e("MZLookupView", "Action - GET - RESP ERR " + e.getMessage());
									}
								}
							}
						}
					};
					Bundle params = new Bundle();
					if (onSelection.getServiceURL().trim().startsWith("/")) {
						params.putString("SERVICE_URL", onSelection.getServiceURL().trim());
					} else {
						params.putString("SERVICE_URL", "/" + onSelection.getServiceURL().trim());
					}
					params.putString("POST_DATA", postData);
					(new onSelectionAsyncTaskPost(this.mzContext, params, asTaskListener, false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			}
	}

	/**
	 * Opens the customer 360 view as an info link. code and typeCode are read from the domain
	 * paths named by the raw attributes, not from the fields resolved in the constructor.
	 */
	private void launchCustomer360(String customerId, String customerRef) {
		SBNavUtils sbNavUtils = new SBNavUtils();
		Bundle bundle = new Bundle();
		bundle.putString("CUSTOMER_ID", String.valueOf(customerId));
		bundle.putString("CUSTOMER_REF", customerRef);
		bundle.putString("code", this.domUtils.getValue(MZDomainUtils.getValueFrmAttrs("code", this.attrArr)));
		bundle.putString("typeCode", this.domUtils.getValue(MZDomainUtils.getValueFrmAttrs("typeCode", this.attrArr)));
		bundle.putBoolean("isInfoLink", true);
		sbNavUtils.openCustomer360View(this.mzContext, bundle);
	}

	/**
	 * Starts the activity named by the ACTIVITY_VIEW_PARTNER360 property, limited to this app's
	 * package. The code and type are read from the domain paths in infoParamCode and
	 * infoParamTypeCode.
	 */
	private void launchPartner360(String partnerCode) {
		String partnerActivityToLaunch = Utils.getInstance().getIntentProperty(this.mzContext,
				"ACTIVITY_VIEW_PARTNER360");
		Intent intent = new Intent(partnerActivityToLaunch);
		intent.setPackage(this.mzContext.getPackageName());
		intent.putExtra("code", this.domUtils.getValue(MZDomainUtils.getValueFrmAttrs(
				"infoParamCode", this.attrArr)));
		intent.putExtra("typeCode", this.domUtils.getValue(MZDomainUtils.getValueFrmAttrs(
				"infoParamTypeCode", this.attrArr)));
		intent.putExtra("isInfoLink", true);
		this.mzContext.startActivity(intent);
	}

	/**
	 * Posts the model and tenant code. On SUCCESS, the first returned item is passed as JSON text
	 * to the activity named by ACTIVITY_PRODUCT_DETAILS. No items, a failed status or a parse
	 * error opens nothing.
	 */
	private void launchProductInfo(String tenantCode, String model) {
		AsyncTaskListener asTaskListener = new AsyncTaskListener() {
			public void OnTaskStarted() {
			}

			public void OnTaskInProgress(int progressValue) {
			}

			public void OnTaskCompleted(MizeResponse mizeRespObj) {
				if (mizeRespObj != null && mizeRespObj.getMeta() != null &&
						mizeRespObj.getMeta().getStatus().equalsIgnoreCase("SUCCESS") &&
						mizeRespObj.getItems() != null)
					try {
						Gson gson = new Gson();
						String jsStr = gson.toJson(mizeRespObj.getItems());
						if (jsStr != null) {
							JSONArray itemArr = new JSONArray(jsStr);
							if (itemArr.length() > 0) {
								JSONObject itemObj = itemArr.getJSONObject(0);
								if (itemObj != null) {
									Bundle bundle = new Bundle();
									bundle.putString("JSON_STRING", itemObj.toString());
									bundle.putBoolean("isFromSO", true);
									String activityToLaunch = Utils.getInstance().getIntentProperty(
											MZBusinessEntityEdit.this.mzContext, "ACTIVITY_PRODUCT_DETAILS");
									Intent intent = new Intent(activityToLaunch);
									intent.setPackage(MZBusinessEntityEdit.this.mzContext.getPackageName());
									intent.putExtras(bundle);
									MZBusinessEntityEdit.this.mzContext.startActivity(intent);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		};
		Bundle paramList = new Bundle();
		paramList.putString("model", model);
		paramList.putString("tenantCode", tenantCode);
		(new GetProductInfoAsyncTaskPost(this.mzContext, paramList, asTaskListener))
				.executeOnExecutor(AsyncTaskManager.THREAD_POOL, new Void[0]);
	}

	/**
	 * Only actions of type serviceGET (case-insensitive) that have a URL run.
	 */
	private void performAction(DropdownAction action) {
		if (action != null && action.getActionType() != null &&
				action.getServiceURL() != null &&
				action.getActionType().equalsIgnoreCase("serviceGET"))
			performGetAction(action);
	}

	/**
	 * Sends each service parameter's value under its paramKey, reading values through
	 * getValueForModelKey, and maps the reply through the action's mapModelKeys. The URL is always
	 * prefixed with "/". When offline, a network dialog is shown instead.
	 */
	private void performGetAction(final DropdownAction curAction) {
		ArrayList<ServiceParams> paramsArr = curAction.getServiceParams();
		Map<String, String> postParams = new HashMap<>();
		for (ServiceParams serviceParams : paramsArr) {
			String value = getValueForModelKey(serviceParams.getModelObject(), serviceParams.getModelKey(),
					this.mzContext);
			postParams.put(serviceParams.getParamKey(), value);
		}
		Bundle params = new Bundle();
		params.putString("PARAM_LIST", (new Gson()).toJson(postParams));
		params.putString("SERVICE_URL", "/" + curAction.getServiceURL().trim());

		GetMizeRespListener getMizeRespListener = new GetMizeRespListener() {
			// Set by any write in OnTaskCompleted; each listener serves one request.
			boolean needUpdate = false;

			public void OnTaskStarted() {
			}

			public void OnTaskInProgress(int progressValue) {
			}

			// Unlike the other mappers, a conditional array here stores {} when it is empty.
			// Otherwise it stores the sub-object at conditionResponseKey of the first matching
			// element, or of the first element, with no NONE or SELF handling and no template
			// reset.
			public void OnTaskCompleted(MizeResponse mizeRespObj) {
				if (mizeRespObj != null) {
					try {
						JSONObject objRspObj = new JSONObject((new Gson()).toJson(mizeRespObj.getItems().get(0)));
						if (curAction != null && curAction.getMapModelKeys() != null && curAction.getMapModelKeys().size() > 0) {
							MZDomainUtils rspDomUtils = MZDomainUtils.getInstance(objRspObj.toString());
							for (MapModelKeyObj mapKeyObj : curAction.getMapModelKeys()) {
								String responseKey = mapKeyObj.getResponseKey();
								if (rspDomUtils.getValue(responseKey) != null) {
									String value = rspDomUtils.getValue(responseKey);
									try {
										((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSON(mapKeyObj.getModelKey(), value, new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
										this.needUpdate = true;
									} catch (JSONException e) {
										Log.e(MZLookupView.class.getName(), " - Err in MZLookup get Action");
										e.printStackTrace();
									}
									continue;
								}
								if (rspDomUtils.getJSONValue(responseKey) != null) {
									JSONObject jsValue = rspDomUtils.getJSONValue(responseKey);
									try {
										((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), jsValue, new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
										this.needUpdate = true;
									} catch (JSONException e) {
										Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
										e.printStackTrace();
									}
									continue;
								}
								if (rspDomUtils.getJSArrayValue(responseKey) != null) {
									JSONArray jsArrValue = rspDomUtils.getJSArrayValue(responseKey);
									if (mapKeyObj.getConditionKey() != null && mapKeyObj.getConditionResponseKey() != null &&
											mapKeyObj.getConditionValue() != null) {
										JSONObject conditionObj = null;
										for (int loopCount = 0; loopCount < jsArrValue.length(); loopCount++) {
											JSONObject arrItem = jsArrValue.getJSONObject(loopCount);
											if (arrItem.has(mapKeyObj.getConditionKey()) &&
													MZDomainUtils.getValueForKey(mapKeyObj.getConditionKey(), arrItem.toString()) != null &&
													MZDomainUtils.getValueForKey(mapKeyObj.getConditionKey(), arrItem.toString()).equalsIgnoreCase(mapKeyObj.getConditionValue())) {
												conditionObj = arrItem;
												break;
											}
										}
										if (conditionObj == null && jsArrValue.optJSONObject(0) != null) {
											conditionObj = jsArrValue.getJSONObject(0);
										}
										try {
											if (conditionObj == null) {
												((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), new JSONObject("{}"), new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
											} else {
												((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), conditionObj.optJSONObject(mapKeyObj.getConditionResponseKey()), new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
											}
											this.needUpdate = true;
										} catch (JSONException e) {
											Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
											e.printStackTrace();
										}
										continue;
									}
									try {
										((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSONArray(mapKeyObj.getModelKey(), jsArrValue.toString(), new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString)).toString();
										this.needUpdate = true;
									} catch (JSONException e) {
										Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
										e.printStackTrace();
									}
								}
							}
							if (this.needUpdate) {
								if (MZBusinessEntityEdit.this.mzContext instanceof MZBaseDyActivity)
									((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).updateUI();
								if (MZBusinessEntityEdit.this.mzContext instanceof MZBaseDyActivity){
									if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFieldGroupDialog != null)
										((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFieldGroupDialog.invalidateViews(MZBusinessEntityEdit.this.domUtils);
									if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog != null)
										((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog.invalidateViews(MZBusinessEntityEdit.this.domUtils);
								}
							}
						}
					} catch (Exception e) {
						// A missing or empty item list ends here and is only logged.
						Log.e("MZLookupView", "Action - GET - RESP ERR " + e.getMessage());
					}
				} else if (curAction != null && curAction.getMapModelKeys() != null && curAction.getMapModelKeys().size() > 0) {
					// No response: clear every mapped model key
					for (MapModelKeyObj mapKeyObj : curAction.getMapModelKeys()) {
						// Each key is cleared by type: a non-blank string to "", an object to {},
						// an array to []. A blank string is left as it is.
						String modelKey = mapKeyObj.getModelKey();
						if (MZBusinessEntityEdit.this.domUtils.getValue(modelKey) != null && !MZBusinessEntityEdit.this.domUtils.getValue(modelKey).trim().isEmpty()) {
							try {
								((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSON(mapKeyObj.getModelKey(), "", new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
								this.needUpdate = true;
							} catch (JSONException e) {
								Log.e(MZLookupView.class.getName(), " - Err in MZLookup get Action");
								e.printStackTrace();
							}
							continue;
						}
						if (MZBusinessEntityEdit.this.domUtils.getJSONValue(modelKey) != null) {
							JSONObject jsValue = new JSONObject();
							try {
								((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setJsonObjValueAndRetUpdateJSON(mapKeyObj.getModelKey(), jsValue, new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString), ((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).templateJSONObject).toString();
								this.needUpdate = true;
							} catch (JSONException e) {
								Log.e(MZLookupView.class.getName(), " - Err in MZlookup - get Act");
								e.printStackTrace();
							}
							continue;
						}
						if (MZBusinessEntityEdit.this.domUtils.getJSArrayValue(modelKey) != null) {
							try {
								((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString = MZBusinessEntityEdit.this.domUtils.setValueAndRetUpdateJSONArray(mapKeyObj.getModelKey(), "[]", new JSONObject(((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).domObjJSonString)).toString();
								this.needUpdate = true;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					if (this.needUpdate) {
						if (MZBusinessEntityEdit.this.mzContext instanceof MZBaseDyActivity)
							((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).updateUI();
						if (MZBusinessEntityEdit.this.mzContext instanceof MZBaseDyActivity){
							if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFieldGroupDialog != null)
								((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFieldGroupDialog.invalidateViews(MZBusinessEntityEdit.this.domUtils);
							if (((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog != null)
								((MZBaseDyActivity) MZBusinessEntityEdit.this.mzContext).showingFGFieldGroupDialog.invalidateViews(MZBusinessEntityEdit.this.domUtils);
						}
					}
				}
			}
		};
		if (ConnectionManager.getInstance().isInternetAvailable(this.mzContext)) {
			(new GetMizeRespAsyncTaskPost(this.mzContext, params, getMizeRespListener, true)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			CommonUtilities.getInstance().showDialog(this.mzContext, null, this.mzContext.getString(R.string.MSG_INFO), this.mzContext.getString(R.string.MSG_NETWORK_MSG), this.mzContext.getString(R.string.MSG_OK));
		}
	}

	/**
	 * self reads the domain after replacing "[index]" with this field's first index, so
	 * "items[index].code" with index 2 becomes "items[2].code". userSession reads the key from the
	 * serialised session info; any other model object gives "".
	 */
	private String getValueForModelKey(String modelObject, String modelKey, AppCompatActivity context) {
		if (modelObject.equalsIgnoreCase("self")) {
			Log.e("MZDDC", "Actual modelKey : " + modelKey);
			if (modelKey.indexOf("[index]") != -1) {
				modelKey = modelKey.replace("[index]", "[" + this.index + "]");
			}
			Log.e("MZDDC", "updated modelKey : " + modelKey);
			return this.domUtils.getValue(modelKey);
		}
		if (modelObject.equalsIgnoreCase("userSession"))
			return MZDomainUtils.getValueForKey(modelKey,
					(new Gson()).toJson(CommonUtilities.getInstance().getUserSessionInfo(context)));
		return "";
	}

	/**
	 * True only when the branding config source exists and its tenant code matches the fixed name
	 * here, ignoring case. It switches several icon, search and refresh rules in this class.
	 */
	private boolean checkBlueStar() {
		if (CXBranding.getInstance().getCxCloudConfigSource() != null)
			return (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
					CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("bluestar"));
		return false;
	}

	/**
	 * The same check against a second tenant name; it is used only for the icon choice in getView.
	 */
	private boolean checkCSMD() {
		if (CXBranding.getInstance().getCxCloudConfigSource() != null)
			return (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
					CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd"));
		return false;
	}

	/**
	 * Opens the business-entity editor. Its meta is read from the bundled
	 * business_entity_meta.json, which needs a positive hits.total and a first hit with a _source.
	 * That source's meta-json, catalog, lookup, multi-lookup and validation parts are saved
	 * offline under BUSINESS_ENTITY storage names. Repeatable sections are then expanded for
	 * oneBETempKey before the editor opens for request 1443.
	 */
	private void launchBEActivity(String oneBETempKey, boolean isNewEntity) {
		if (this.mzContext instanceof MZBaseDyActivity)
			((MZBaseDyActivity) this.mzContext).mzBusinessEntityEdit = this;
		String sampleResponse = CommonUtilities.getInstance().
				getJsonFromLoaddedAssets(this.mzContext, "business_entity_meta.json");
		Log.v("From JSON-SERVER",
				sampleResponse);
		MZMetaSummary mzMenuObj = null;
		try {
			JSONObject jsObject = (new JSONObject(sampleResponse)).getJSONObject("hits");
			int total = jsObject.optInt("total", -1);
			// With no hits or no meta-json, mzMenuObj stays null. The section-group step below
			// then throws, and the catch ends the call without starting the editor.
			if (total > 0) {
				JSONArray jsArray = jsObject.getJSONArray("hits");
				JSONObject sourceObject = jsArray.getJSONObject(0).getJSONObject("_source");
				if (sourceObject.has("meta-json")) {
					mzMenuObj = (MZMetaSummary) getGson().fromJson(sourceObject.getJSONObject("meta-json").toString(),
							MZMetaSummary.class);
					OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
					offlineDataHelper.saveOrUpdateEntityToDB(this.mzContext,
							Utils.getInstance().getMetaStorageName(this.mzContext, "BUSINESS_ENTITY") +
									"_META_JSON", sourceObject.getJSONObject("meta-json").toString());
				}
				if (sourceObject.has("catalog-defn")) {
					OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
					offlineDataHelper.saveOrUpdateEntityToDB(this.mzContext,
							Utils.getInstance().getMetaStorageName(this.mzContext, "BUSINESS_ENTITY") +
									"_CATALOG_DEFN", sourceObject.getJSONObject("catalog-defn")
									.toString());
				}
				if (sourceObject.has("lookup-defn")) {
					OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
					offlineDataHelper.saveOrUpdateEntityToDB(this.mzContext,
							Utils.getInstance().getMetaStorageName(this.mzContext, "BUSINESS_ENTITY") +
									"_LOOKUP_DEFN", sourceObject.getJSONObject("lookup-defn")
									.toString());
				}
				if (sourceObject.has("multilookup-defn")) {
					OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
					offlineDataHelper.saveOrUpdateEntityToDB(this.mzContext,
							Utils.getInstance().getMetaStorageName(this.mzContext, "BUSINESS_ENTITY") +
									"_MULTI_LOOKUP_DEFN", sourceObject.getJSONObject("multilookup-defn")
									.toString());
				}
				if (sourceObject.has("validations")) {
					OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
					offlineDataHelper.saveOrUpdateEntityToDB(this.mzContext,
							Utils.getInstance()
									.getMetaStorageName(this.mzContext, "BUSINESS_ENTITY")
									+ "_CLIENT_VALIDATIONS",
							sourceObject.getJSONArray("validations").toString());
				}
			}
			Intent intent = new Intent(this.mzContext, MZBEDetailsEditActivity.class);
			// The meta is expanded before its section groups go to MZDataController, so the editor
			// receives one section per repeated entry.
			updateMetaForGivenEntity(oneBETempKey, mzMenuObj);
			MZDataController.getInstance().setSectionGroupArr(getGson().toJson(mzMenuObj.getSectionGroups()));
			MZDataController.getInstance().setDomObjJSonString(oneBETempKey);
			intent.putExtra("DOMAIN_OBJECT", oneBETempKey);
			intent.putExtra("META_JSON", getGson().toJson(mzMenuObj));
			intent.putExtra("BRANDING_JSON", CommonUtilities.getInstance().
					getJsonFromLoaddedAssets(this.mzContext, "new_shipment_branding.json"));
			// A new entity uses its own template object; an existing one gets the template's
			// object at templateKey. IS_NEW is false in both cases.
			if (isNewEntity) {
				intent.putExtra("TEMPLATE_JSON_OBJ", oneBETempKey);
			} else {
				intent.putExtra("TEMPLATE_JSON_OBJ", MZDomainUtils.getJSONObjValueForKey(
						MZDomainUtils.getValueFrmAttrs(
								"templateKey", this.attrArr),
						((MZBaseDyActivity) this.mzContext).templateJSONObject.toString()).toString());
			}
			intent.putExtra("IS_NEW", false);
			intent.putExtra("sb_name", "BUSINESS_ENTITY");
			intent.putExtra("MODE", MZBaseDyActivity.EDIT_MODE_CONSTATNT);
			this.mzContext.startActivityForResult(intent, 1443);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public wrapper that prints and swallows any error from expanding the meta.
	 */
	public void updateMetaForGivenEntity(String orgDomObjStr, MZMetaSummary metaSummary) {
		try {
			updateMetaObjectForDomain(metaSummary, orgDomObjStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Rebuilds each section group's list. Sections without attributes are dropped and plain
	 * sections are kept. A repeatable section with mapModalKey is replaced by one copy per domain
	 * entry, with "[index]" set to the copy number; a repeatable "addresses" with three entries
	 * gives copies using [0], [1] and [2]. A repeatable section with zero entries is annotated but
	 * not added.
	 */
	private void updateMetaObjectForDomain(MZMetaSummary metaSummary, String domJSONStr) throws Exception {
		if (metaSummary == null) {
			throw new UIException("meta-json cannot be null");
		} else if (metaSummary.getSectionGroups() == null) {
			throw new UIException("SectionGroups cannot be null");
		}
		this.sgInd = 0;
		HashMap<String, String> attrMap = null;
		ArrayList<MZMetaSection> sectionList = null;
		for (MZMetaSectionGroup msg : metaSummary.getSectionGroups()) {
			this.sgInd++;
			// secIndex restarts for each group that has sections and counts every section,
			// including dropped ones, so the numbers can skip.
			if (msg.getSections() != null)
				secIndex = 0;
			sectionList = new ArrayList<>();
			for (MZMetaSection metaSection : msg.getSections()) {
				this.secIndex++;
				if (metaSection.getAttrs() != null && metaSection.getAttrs().size() > 0) {
					attrMap = MZDomainUtils.getAttrMap(metaSection.getAttrs());
					if (attrMap.containsKey("repeatable") && attrMap.get("repeatable") != null &&
							attrMap.get("repeatable").equalsIgnoreCase("Y") && attrMap.containsKey("mapModalKey")) {
						int noOfRepetion = getRepeatableCountFromDomain(attrMap.get(
										"mapModalKey"),
								domJSONStr);
						if (noOfRepetion == 0) {
							metaSection.setSectionGroupName(MZDomainUtils.getDispValue(msg.getLabel().getIntl(), 1));
							metaSection.setSgIndex(this.sgInd);
							metaSection.setSectionIndex(this.secIndex);
						} else {
							// One copy of the section per repeated entry in the domain object
							for (int count = 0; count < noOfRepetion; count++) {
								MZMetaSection newSec = updateMapModelKey(metaSection, count,
										domJSONStr);
								newSec.setSectionGroupName(MZDomainUtils.getDispValue(msg.getLabel().getIntl(), 1));
								newSec.setCurInd(count);
								newSec.setRepeatLength(noOfRepetion);
								newSec.setSgIndex(this.sgInd);
								// Each copy's section index is set to the running section number.
								newSec.setSectionIndex(this.secIndex);
								sectionList.add(newSec);
							}
						}
						continue;
					}
					sectionList.add(metaSection);
				}
			}
			msg.setSections(sectionList);
		}
	}

	/**
	 * Number of entries behind mapModalKey. "a" returns a's array length. "a[index].b" gives a's
	 * length, one copy per element, or 0 when every b array is empty. "a[2].b" counts a[2].b, and
	 * "a.b" counts a.b when it is an array. Other shapes, parse errors and missing data give 0.
	 */
	private int getRepeatableCountFromDomain(String mapModelKey, String domJSONStr) {
		try {
			int mapModelIndex=0;
			JSONObject domObj = new JSONObject(domJSONStr);
			if (mapModelKey != null) {
				// A key naming a top-level property is counted as an array. A value that is not an
				// array is printed, and the method returns 0.
				if (domObj.has(mapModelKey)) {
					try {
						JSONArray jsArr = domObj.getJSONArray(mapModelKey);
						if (jsArr != null)
							return jsArr.length();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					if (mapModelKey.contains("[index]")) {
						int length;
						// "addresses[index].contacts" splits into "addresses" and, after the
						// 8-character "[index].", "contacts". Every element must hold a contacts
						// array, or the JSON error makes the whole count 0.
						String primKey = mapModelKey.substring(0, mapModelKey.indexOf("[index]"));
						Log.e("primKey", primKey);
						JSONArray jsummaryObjArray = domObj.getJSONArray(primKey);
						length = jsummaryObjArray.length();
						int actualLength=0;
						for (int i = 0;i<length;i++){
							JSONObject jsummaryObj = jsummaryObjArray.getJSONObject(i);
							String secKey = mapModelKey.substring(mapModelKey.indexOf("[index].")+8);
							Log.e("secKey", secKey);
							actualLength = actualLength + jsummaryObj.getJSONArray(secKey).length();
						}
						if(actualLength == 0){
							return 0;
						}
						return  length;
					} else if (mapModelKey.contains("[") && mapModelKey.contains("]") && mapModelKey.contains(".")){
						// For "a[2].b", primKey is "a", the index is 2 from between the brackets,
						// and secKey is "b" after skipping "].". A non-numeric index falls back to
						// 0. If the element has no key equal to secKey, the method recurses on it,
						// so "a[2].b.c" is counted as b.c inside a[2].
						int startInd = mapModelKey.indexOf("[");
						int endInd = mapModelKey.indexOf("]");
						String primKey = mapModelKey.substring(0, mapModelKey.indexOf("["));
						if(domObj.has(primKey)){
							JSONArray jsPrimArr =  domObj.getJSONArray(primKey);
							if(jsPrimArr.length()>0){
								String secKey = mapModelKey.substring(endInd+2,mapModelKey.length());
								try{
									mapModelIndex = Integer.parseInt(mapModelKey.substring(++startInd,endInd).trim());
									Log.e("mapModelIndex ",mapModelIndex+" - getRepeatableCountFromDomain");
								}catch (Exception e ){
									Log.e("ERR2","failed to convert "+mapModelKey.substring(startInd,endInd).trim()+" to int");
									mapModelIndex = 0;
								}
								JSONObject jsIndexObj = jsPrimArr.getJSONObject(mapModelIndex);
									if(jsIndexObj.has(secKey)){
										JSONArray jSecArr = jsIndexObj.getJSONArray(secKey);
										return jSecArr.length();
									}else{
										return getRepeatableCountFromDomain(secKey, jsIndexObj.toString());
									}
							}
						}
					}else if (mapModelKey.contains(".")) {
						// "a.b" counts a.b if it is an array and gives 0 for any other value. When
						// "a" lacks the key, the method recurses with the rest, so "a.b.c" looks
						// up "b" and then "c". A missing "a" throws and gives 0.
						String primKey = mapModelKey.substring(0, mapModelKey.indexOf("."));
						Log.e("primKey for . ", primKey);
						String secKey = mapModelKey.substring(mapModelKey.indexOf(".")+1);
						JSONObject jsPrim = domObj.getJSONObject(primKey);
						if(jsPrim.has(secKey)){
							Object curObj =  jsPrim.get(secKey);
							if(curObj instanceof JSONArray){
								return jsPrim.getJSONArray(secKey).length();
							}else{
								return 0;
							}
						}else{
							return getRepeatableCountFromDomain(secKey,jsPrim.toString());
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Deep-copies the section through a Gson round trip and replaces every "[index]" in its
	 * serialised text, including labels and keys, with the copy number. With count 1,
	 * "addresses[index].line1" becomes "addresses[1].line1".
	 */
	private MZMetaSection updateMapModelKey(MZMetaSection metaSection, int count, String doJSStr) {
		String metaSectionStr = getGson().toJson(metaSection);
		MZMetaSection newSec;
		metaSectionStr = metaSectionStr.replace("[index]", "[" + count + "]");
		newSec = getGson().fromJson(metaSectionStr, MZMetaSection.class);
		return newSec;
	}
}
