/*
 * Edits the product list of one service request. The request JSON is read from the shared
 * MZDataController, and a button opens MZSubChildEditActivity for one product, or for a template
 * product when a new one is added. That launch also passes a meta summary expanded for the
 * product's repeatable sections and the error messages scoped to the product's index. When the
 * editor returns a product under request code 21855, the product replaces the entry at its
 * position or is appended, and the screen is redrawn. Save and Back both finish with the current
 * request JSON and the incoming SELECTED_POSITION.
 */
package com.selvimex.dywidgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.domain.serviceentity.ServiceEntityRequestProduct;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  MZChildEditActivity extends MZActivity_Edit_SO {

	/**
	 * Parsed from domObjJSonString in onCreate and parsed again in launchChildActivity, so the
	 * product picked by index includes products merged in by onActivityResult.
	 */
	ServiceEntityRequest tempServiceRequest;

	/**
	 * Set from sub_child_meta.json in launchChildActivity and then expanded in place; if no launch
	 * has set it, the getSectionGroups call there throws and the outer catch abandons the launch.
	 */
	MZMetaSummary reasonsMetaObj;


	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The extras and the shared domain JSON are copied into inherited fields before
		// super.onCreate, so they are already in place when the parent's onCreate runs.
		if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("sb_name"))
			SB_NAME = getIntent().getExtras().getString("sb_name");

		// The request JSON comes from the MZDataController singleton rather than from the intent,
		// so the caller must store it there before starting this activity.
		domObjJSonString = MZDataController.getInstance().getDomObjJSonString();

		tempServiceRequest = getGson().fromJson(domObjJSonString, ServiceEntityRequest.class);

		// The branding replaces a static style held by MZStyleUtils, so any other code that reads
		// that field sees the new style too.
		MZStyleUtils.componentStyle = getGson().fromJson(getIntent()
				.getStringExtra("BRANDING_JSON"), ComponentStyle.class);
		if (getIntent().getExtras() != null) {
			// A MODE of -1 leaves the inherited default in place.
			if (getIntent().getExtras().containsKey("MODE")
					&& getIntent().getExtras().getInt("MODE") != -1) {
				MODE = getIntent().getExtras().getInt("MODE");
			}
			if (getIntent().getExtras().containsKey("REC_ID")
					&& getIntent().getExtras().getString("REC_ID") != null) {
				entityId = "" + getIntent().getExtras().getString("REC_ID");

			}
			if (getIntent().getExtras().containsKey("STATUS_CODE")
					&& getIntent().getExtras().getString("STATUS_CODE") != null) {
				entityStatus = getIntent().getExtras().getString("STATUS_CODE");

			}
		}

		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so these changes apply on top of the inherited header setup.
		txt_left_nav_icon.setVisibility(View.GONE);
		txt_left_nav_icon_opened.setVisibility(View.GONE);
		txtheader.setText("Equipment Information");
	}

	/**
	 * Only views tagged with an MZMetaField are handled. An R.id.mzbtn tag of
	 * launch_child_activity opens the product editor for the Integer in the R.id.item_icon tag, or
	 * for a new product (-1) when that tag is absent. Otherwise an R.id.mzbtn_parent_layout tag of
	 * save returns the request JSON to the caller.
	 */
	@Override
	public void performButtonClick(View v) {
		if (v.getTag() != null && v.getTag() instanceof MZMetaField) {
			if (v.getTag(R.id.mzbtn) != null && v.getTag(R.id.mzbtn) instanceof String) {
				if (((String) v.getTag(R.id.mzbtn)).equalsIgnoreCase("launch_child_activity")) {
					if (v.getTag(R.id.item_icon) != null && v.getTag(R.id.item_icon) instanceof Integer) {
						launchChildActivity(((int) ((Integer) v.getTag(R.id.item_icon))));
					} else {
						launchChildActivity(-1);
					}
				}
			} else if (v.getTag(R.id.mzbtn_parent_layout) != null) {
				if (v.getTag(R.id.mzbtn_parent_layout) instanceof String && ((String) v.getTag(R.id.mzbtn_parent_layout)).equalsIgnoreCase("save")) {
					try {
						Intent i = new Intent();
						i.putExtra("serviceRequests", domObjJSonString);
						// getInt returns 0 when the extra is absent, so in that case position 0 is
						// echoed back.
						if (getIntent().getExtras() != null && getIntent().getExtras()
								.getInt("SELECTED_POSITION") != -1)
							i.putExtra("SELECTED_POSITION", getIntent().getExtras()
									.getInt("SELECTED_POSITION"));
						setResult(Activity.RESULT_OK, i);
						finish();
					} catch (final Exception e) {
						e.printStackTrace();

					}
				}

			}
		}
	}

	/**
	 * Opens the product editor for product i, or for a new product when i is -1. First it caches
	 * the definitions found in sub_child_meta.json, then loads the template from
	 * service_order_domain.json and picks the domain product. It then expands the meta for that
	 * product, stores both in MZDataController, and adds the extras and index-scoped errors. Any
	 * JSON or null failure is caught at the end, and then nothing is started.
	 */
	private void launchChildActivity(int i) {
		JSONObject serviceOrderDomainJsonObj = null;
		JSONObject templateJsonObj = null;
		String jsonFrmAsset;
		String templateObjStr = null;

		jsonFrmAsset = CommonUtilities.getInstance().getJsonFromLoaddedAssets(this,
				"sub_child_meta.json");
		Log.v("From JSON-SERVER", jsonFrmAsset);
		try {
			serviceOrderDomainJsonObj = new JSONObject(jsonFrmAsset);
			JSONObject myResponse = serviceOrderDomainJsonObj.getJSONObject("hits");
			// optInt gives -1 when total is absent, so only a positive total reads the first hit;
			// otherwise reasonsMetaObj and the offline definitions stay as they were.
			if (myResponse.optInt("total", -1) > 0) {
				JSONArray jsonArray = myResponse.getJSONArray("hits");
				JSONObject jsonObject1 = jsonArray.getJSONObject(0);
				JSONObject jsonObject = jsonObject1.getJSONObject("_source");
				if (jsonObject.has("meta-json")) {
					reasonsMetaObj = getGson().fromJson(jsonObject.getJSONObject("meta-json").toString(),
							MZMetaSummary.class);
					// The meta is kept in memory for this launch and also saved offline under the
					// storage name plus _META_JSON; the other three definitions use their own
					// suffixes.
					new OfflineDataHelper().saveOrUpdateEntityToDB(this, Utils.getInstance()
							.getMetaStorageName(this, "ASURITY_PRODUCTS") + "_META_JSON", jsonObject.getJSONObject("meta-json").toString());
				}
				if (jsonObject.has("catalog-defn")) {
					new OfflineDataHelper().saveOrUpdateEntityToDB(this, Utils.getInstance()
							.getMetaStorageName(this, "ASURITY_PRODUCTS") + "_CATALOG_DEFN", jsonObject.getJSONObject("catalog-defn").toString());
				}
				if (jsonObject.has("lookup-defn")) {
					new OfflineDataHelper().saveOrUpdateEntityToDB(this, Utils.getInstance()
							.getMetaStorageName(this, "ASURITY_PRODUCTS") + "_LOOKUP_DEFN", jsonObject.getJSONObject("lookup-defn").toString());
				}
				if (jsonObject.has("multilookup-defn")) {
					new OfflineDataHelper().saveOrUpdateEntityToDB(this, Utils.getInstance()
							.getMetaStorageName(this, "ASURITY_PRODUCTS") + "_MULTI_LOOKUP_DEFN",
							jsonObject.getJSONObject("multilookup-defn").toString());
				}
			}
			Intent intent = new Intent(this, MZSubChildEditActivity.class);

			jsonFrmAsset = CommonUtilities.getInstance().getJsonFromLoaddedAssets(this,
					"service_order_domain.json");
			serviceOrderDomainJsonObj = new JSONObject(jsonFrmAsset);
			// The first serviceRequests entry is the template; its first product is the blank
			// product for new entries and is also sent as TEMPLATE_JSON_OBJ.
			templateObjStr = serviceOrderDomainJsonObj.getJSONArray("serviceRequests").get(0).toString();

			templateJsonObj = new JSONObject(templateObjStr);

			// Parsed again here because onActivityResult may have replaced domObjJSonString since
			// onCreate.
			tempServiceRequest = getGson().fromJson(domObjJSonString, ServiceEntityRequest.class);

			if (i != -1) {
				String domObj;
				// A null product list or an out-of-range i throws here, and the outer catch
				// abandons the launch.
				ServiceEntityRequestProduct domObjPrd = tempServiceRequest.getProduct().get(i);
				domObj = getGson().toJson(domObjPrd);

				updateMetaForGivenEntity(domObj, reasonsMetaObj);
				// The singleton now holds the product JSON instead of the request JSON;
				// onActivityResult stores the merged request there again when a product comes
				// back.
				MZDataController.getInstance().setSectionGroupArr
						(getGson().toJson(reasonsMetaObj.getSectionGroups()));
				MZDataController.getInstance().setDomObjJSonString(domObj);
				intent.putExtra("DOMAIN_OBJECT", domObj);
				intent.putExtra("META_JSON", getGson().toJson(reasonsMetaObj));
			} else {
				// a new product is appended after the existing ones
				if (tempServiceRequest != null
						&& tempServiceRequest.getProduct() != null && tempServiceRequest.getProduct().size() > 0) {
					// With three existing products i becomes 3, which is sent as SELECTED_POSITION
					// and selects error keys containing "_3_".
					i = tempServiceRequest.getProduct().size();
				} else {
					i = 0;
				}

				String domObj;
				domObj = templateJsonObj.getJSONArray("product").get(0).toString();
				updateMetaForGivenEntity(domObj, reasonsMetaObj);
				MZDataController.getInstance().setSectionGroupArr
						(getGson().toJson(reasonsMetaObj.getSectionGroups()));
				MZDataController.getInstance().setDomObjJSonString(domObj);
				intent.putExtra("DOMAIN_OBJECT", domObj);
				intent.putExtra("META_JSON", getGson().toJson(reasonsMetaObj));
			}

			intent.putExtra("BRANDING_JSON",
					CommonUtilities.getInstance()
							.getJsonFromLoaddedAssets(this,
									"new_shipment_branding.json"));
			intent.putExtra("TEMPLATE_JSON_OBJ", templateJsonObj.getJSONArray("product").get(0).toString());
			intent.putExtra("IS_NEW", false);
			intent.putExtra("sb_name", "ASURITY_PRODUCTS");
			intent.putExtra("SELECTED_POSITION", i);
			intent.putExtra("MODE", EDIT_MODE_CONSTATNT);

			// setting the error messages for the given index.
			if (curErrMsgMap != null) {

				// Only keys that contain the index are forwarded, as JSON under ERR_MAP. When
				// curErrMsgMap is null, no ERR_MAP extra is sent.
				try {
					Map<String, Object> tempErrObjMap = new HashMap<>();
					for (String str : curErrMsgMap.keySet()) {
						// Each error key is trimmed to the text just past the first "_" + i + "_"
						// match, so with i = 2 the key "qty_2_serial" becomes "serial" (and with
						// i = 12 "qty_12_serial" too).
						if (str.indexOf("_" + i + "_") >= 0)
							tempErrObjMap.put(str.substring(str.indexOf("_" + i + "_") + ("_" + i + "_").length()), curErrMsgMap.get(str));
					}
					intent.putExtra("ERR_MAP", new Gson().toJson(tempErrObjMap));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// onActivityResult merges the returned product only for this request code.
			startActivityForResult(intent, 21855);

		} catch (final Exception e) {
			e.printStackTrace();

		}

	}
	
	/**
	 * Any failure, such as a null meta or null section groups, is logged, and meta is then left
	 * partly expanded or unchanged.
	 */
	@Override
	public void updateMetaForGivenEntity(final String domObj, MZMetaSummary meta) {
		try {
			updateMetaObjectForDomain(meta, domObj);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1-based group and section positions written into sections by updateMetaObjectForDomain; as
	 * fields they keep their last values between calls.
	 */
	int sgInd, secIndex;

	/**
	 * Walks every section group and section. A section whose attrs set repeatable to Y and give a
	 * mapModalKey gets a count from the domain JSON. With a count of n it is replaced by n copies
	 * whose "[index]" placeholders become [0] to [n-1]. Sections that are not repeatable are left
	 * untouched, including their group name and indexes.
	 */
	private void updateMetaObjectForDomain(final MZMetaSummary metaSummary, final String domObj) throws Exception {
		if (metaSummary == null)
			throw new UIException("meta-json cannot be null");
		if (metaSummary.getSectionGroups() == null)
			throw new UIException("SectionGroups cannot be null");
		// Both counters are incremented before use, so the first group and the first section of
		// each group get position 1.
		sgInd = 0;
		for (final MZMetaSectionGroup secGrp : metaSummary.getSectionGroups()) {
			sgInd++;
			if (secGrp.getSections() != null)
				secIndex = 0;
			for (final MZMetaSection sec : secGrp.getSections()) {
				secIndex++;
				if (sec.getAttrs() != null && sec.getAttrs().size() > 0) {
					HashMap<String, String> sectionParamsMap = MZDomainUtils.getAttrMap(sec.getAttrs());
					if (sectionParamsMap.containsKey("repeatable")
							&& (sectionParamsMap.get("repeatable") != null && sectionParamsMap.get("repeatable").equalsIgnoreCase("Y") && sectionParamsMap.containsKey("mapModalKey"))) {
						int repeatCount = getRepeatableCountFromDomain(sectionParamsMap.get("mapModalKey"), domObj);
						// A repeatable section with no entries stays as one section, with its
						// "[index]" placeholders unchanged, and only gets its labels and
						// positions.
						if (repeatCount == 0) {
							sec.setSectionGroupName(MZDomainUtils.getDispValue(secGrp.getLabel().getIntl(), 1));
							sec.setSgIndex(sgInd);
							sec.setSectionIndex(secIndex);
							continue;
						}
						// one copy of the section per repeated entry in the domain object
						final ArrayList<MZMetaSection> repeatedSections = new ArrayList<>(repeatCount);
						// For a count of 2 this makes two copies: placeholders [0] and [1], curInd
						// 0 and 1, repeatLength 2 on each.
						for (int i = 0; i < repeatCount; i++) {
							MZMetaSection sectionCopy = updateMapModelKey(sec, i, domObj);
							sectionCopy.setSectionGroupName(MZDomainUtils.getDispValue(secGrp.getLabel().getIntl(), 1));
							sectionCopy.setCurInd(i);
							sectionCopy.setRepeatLength(repeatCount);
							sectionCopy.setSgIndex(sgInd);
							// Every copy records the position of the repeatable section as its
							// section index.
							sectionCopy.setSectionIndex(secIndex);
							repeatedSections.add(sectionCopy);
						}

						// The repeatable section is replaced in place by its copies, so the other
						// sections of the group are kept.
						replaceWithCopies(secGrp, sec, repeatedSections);
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Resolves a key against the domain JSON and returns an array length. Supported forms are "a"
	 * (direct array), "a[index].b" (one per element of a, whose copies bind "[index]" to it; 0 when
	 * every b array is empty), "a[2].b" (one element) and "a.b" (nested object). It returns 0 for a
	 * null key, an unmatched key, or a JSON error.
	 */
	private int getRepeatableCountFromDomain(final String mapModelKey, final String domObj) {
		try {
			final JSONObject domJSONObject = new JSONObject(domObj);
			if (mapModelKey != null) {
				// A key that is present must hold an array; any other value throws, is caught, and
				// the method falls through to return 0.
				if (domJSONObject.has(mapModelKey)) {
					try {
						final JSONArray is = domJSONObject.getJSONArray(mapModelKey);
						if (is != null) {
							return is.length();
						}
					} catch (final JSONException e) {
						e.printStackTrace();
					}
				} else if (mapModelKey.contains("[index]")) {
					// For "parts[index].serials", primKey is "parts" and secKey is the text after
					// the 8 characters of "[index].", here "serials"; a missing "parts" throws and
					// yields 0.
					final String primKey = mapModelKey.substring(0, mapModelKey.indexOf("[index]"));
					Log.e("primKey", primKey);
					final JSONArray primKeyArr = domJSONObject.getJSONArray(primKey);
					final int size = primKeyArr.length();
					int temCount = 0;
					for (int i = 0; i < size; i++) {
						final JSONObject obj = primKeyArr.getJSONObject(i);
						final String secKey = mapModelKey.substring(mapModelKey.indexOf("[index]" + ".") + 8);
						Log.e("secKey", secKey);
						temCount += obj.getJSONArray(secKey).length();
					}
					if (temCount == 0)
						return 0;
					// The result is the length of the outer array, not the sum: two parts holding
					// 3 and 0 serials give 2, and only all-empty serials give 0.
					return size;
				} else if (mapModelKey.contains("[") && mapModelKey.contains("]") && mapModelKey.contains(".")) {
					// For "parts[2].serials", the index is the text between the first "[" and "]",
					// and secKey starts two characters after "]". An index that does not parse
					// falls back to 0, and an index out of range throws and yields 0.
					final int indexParanthesisStart = mapModelKey.indexOf("[");
					final int indexParanthesisEnd = mapModelKey.indexOf("]");
					final String primKey = mapModelKey.substring(0, mapModelKey.indexOf("["));
					if (domJSONObject.has(primKey)) {
						final JSONArray primKeyArr = domJSONObject.getJSONArray(primKey);
						if (primKeyArr.length() > 0) {
							final String secKey = mapModelKey.substring(indexParanthesisEnd + 2, mapModelKey.length());
							int mapModelIndex;
							try {
								mapModelIndex = Integer.parseInt(mapModelKey.substring(indexParanthesisStart + 1, indexParanthesisEnd).trim());
								Log.e("mapModelIndex ", mapModelIndex + " - getRepeatableCountFromDomain");
							} catch (Exception e) {
								Log.e("ERR2", "failed to convert " + mapModelKey.substring(indexParanthesisStart + 1, indexParanthesisEnd).trim() + " to int");
								mapModelIndex = 0;
							}
							final JSONObject obj = primKeyArr.getJSONObject(mapModelIndex);

							// If secKey is not a direct field of the element, the lookup recurses
							// into that element, so "a[0].b.c" resolves "b.c" inside element 0.
							if (obj.has(secKey))
								return obj.getJSONArray(secKey).length();
							else
								return getRepeatableCountFromDomain(secKey, obj.toString());
						}
					}
				} else if (mapModelKey.contains(".")) {
					// For "order.parts", "order" must be an object. A value under secKey that is
					// not an array gives 0, and a deeper key such as "order.a.b" recurses with
					// "a.b".
					final String primKey = mapModelKey.substring(0, mapModelKey.indexOf("."));
					Log.e("primKey for . ", primKey);
					final String secKey = mapModelKey.substring(mapModelKey.indexOf(".") + 1);
					final JSONObject obj = domJSONObject.getJSONObject(primKey);
					if (obj.has(secKey))
						return (obj.get(secKey) instanceof JSONArray) ? obj.getJSONArray(secKey).length() : 0;
					else
						return getRepeatableCountFromDomain(secKey, obj.toString());
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * A Gson round trip makes a deep copy, so copies share no objects with the original or with
	 * each other. Every "[index]" in the serialized JSON becomes the concrete index, e.g.
	 * "parts[index].serials" becomes "parts[1].serials" for index 1.
	 */
	private MZMetaSection updateMapModelKey(final MZMetaSection section, final int index, final String domObjJson ) {
		final String sectionCopyJson = getGson().toJson(section);
		return getGson().fromJson(sectionCopyJson.replace("[index]", "[" + index + "]"), MZMetaSection.class);

	}
	
	/**
	 * Merges a product returned by the editor under request code 21855; a result without
	 * SELECTED_POSITION, or with -1, is ignored. The request JSON is then serialized again, the
	 * domain utils and the singleton are refreshed, and the UI is reloaded with the META_JSON
	 * extra this activity was started with.
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 21855 && resultCode == Activity.RESULT_OK && data.getExtras() != null
				&& data.getExtras().containsKey("product") && data.getStringExtra("product") != null) {
			int selectedIndex = -1;
			if (data.getExtras().containsKey("SELECTED_POSITION")
					&& data.getIntExtra("SELECTED_POSITION", -1) != -1)
				selectedIndex = data.getIntExtra("SELECTED_POSITION", -1);

			if (selectedIndex != -1) {
				ServiceEntityRequest mainEntity = getGson().fromJson(domObjJSonString, ServiceEntityRequest.class);
				ServiceEntityRequestProduct newEntity = getGson()
						.fromJson(data.getStringExtra("product"), ServiceEntityRequestProduct.class);
				if (newEntity != null) {
					if (mainEntity.getProduct() == null)
						mainEntity.setProduct(new ArrayList<ServiceEntityRequestProduct>());
					// With two products, position 1 replaces the second one, while position 5
					// appends a third product rather than placing it at index 5.
					if (mainEntity.getProduct() != null && mainEntity.getProduct().size() > selectedIndex)
						mainEntity.getProduct().set(selectedIndex, newEntity);
					else
						mainEntity.getProduct().add(newEntity);

					domObjJSonString = getGson().toJson(mainEntity);

					domUtils = MZDomainUtils.getInstance(domObjJSonString);
					MZDataController.getInstance().setDomObjJSonString(domObjJSonString);
					updateAndReloadUI(domObjJSonString, getGson().fromJson(MZChildEditActivity.this.getIntent().getStringExtra("META_JSON"), MZMetaSummary.class), 0);
				}
			}
		}
	}

	/**
	 * Returning false from this and onCreateOptionsMenu keeps the options menu from being shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves menu item handling to the default processing.
		return false;
	}

	/**
	 * Back returns RESULT_OK with the current request JSON, just as save does, so products merged
	 * from the editor are returned without pressing save.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("serviceRequests", domObjJSonString);
		if (getIntent().getExtras() != null && getIntent().getExtras()
				.getInt("SELECTED_POSITION") != -1)
			i.putExtra("SELECTED_POSITION", getIntent().getExtras()
					.getInt("SELECTED_POSITION"));
		setResult(Activity.RESULT_OK, i);
		finish();
	}

}
