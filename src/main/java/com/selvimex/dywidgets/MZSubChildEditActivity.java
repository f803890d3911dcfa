/*
 * Hosts a product edit screen, built on MZActivity_Edit_SO, whose domain JSON and launch settings
 * come from MZDataController and the intent extras before the parent's onCreate runs. A save
 * button or the back key returns the current domain JSON as "product" with RESULT_OK. A launch
 * button loads bundled metadata and stores its definitions offline. It also expands repeatable
 * sections into one copy per matching domain array element, publishes the result through
 * MZDataController, and opens another instance of this activity for the product's reasons. The
 * reasons that screen returns are merged back into the product and the screen is rebuilt.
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
import com.google.gson.GsonBuilder;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.common.CollectionAdapter;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZSubChildEditActivity extends MZActivity_Edit_SO {

	/** Request code of the Reasons screen a product's details open (launchChildActivity). */
	public static final int REASONS_REQUEST = 21857;
	
	private Gson gson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		if(getIntent().getExtras() != null) {
			if(getIntent().getExtras().containsKey("sb_name")) {
				SB_NAME = getIntent().getExtras().getString("sb_name");
			}
		}
		// Any Collection subtype is serialized and parsed through CollectionAdapter.
		gson = new GsonBuilder().registerTypeHierarchyAdapter(Collection.class, new CollectionAdapter()).create();
		
		// The screen edits whatever domain JSON the caller last stored in the shared
		// MZDataController; launchChildActivity stores the reasons object there just before
		// opening the next instance.
		domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
		
		if(getIntent().getExtras() != null) {

			// A MODE of -1 counts as not given, so the inherited default stays.
			if(getIntent().getExtras().containsKey("MODE") && getIntent().getExtras().getInt("MODE") != -1) {
				MODE = getIntent().getExtras().getInt("MODE");
			}
			if(getIntent().getExtras().containsKey("REC_ID") && getIntent().getExtras().getString("REC_ID") != null) {
				entityId = "" + getIntent().getExtras().getString("REC_ID");
			}
			if(getIntent().getExtras().containsKey("STATUS_CODE") && getIntent().getExtras().getString("STATUS_CODE") != null) {
				entityStatus = getIntent().getExtras().getString("STATUS_CODE");
			}

		}
		
		// The launch values above are assigned first, so they already hold while the inherited
		// onCreate runs.
		super.onCreate(savedInstanceState);
		txt_left_nav_icon.setVisibility(View.GONE);
		txt_left_nav_icon_opened.setVisibility(View.GONE);
		
	}
	
	@Override
	public void performButtonClick(View v) {
		// Only views tagged with an MZMetaField react; all other clicks are ignored.
		if(v.getTag() == null || !(v.getTag() instanceof MZMetaField)) {
			return;
		}
		// A String mzbtn tag takes priority; the parent layout "save" tag is checked only when
		// that tag is absent or not a String.
		if(v.getTag(R.id.mzbtn) != null && v.getTag(R.id.mzbtn) instanceof String) {
			String activityName = (String) v.getTag(R.id.mzbtn);
			if(activityName.equalsIgnoreCase("launch_child_activity")) {
				launchChildActivity("");
			}
		} else if(v.getTag(R.id.mzbtn_parent_layout) != null && v.getTag(R.id.mzbtn_parent_layout) instanceof String && ((String)(v.getTag(R.id.mzbtn_parent_layout))).equalsIgnoreCase("save")) {
			try {
				Intent returnIntent = new Intent();
				
				returnIntent.putExtra("product", domObjJSonString);
				// Bundle.getInt returns 0 for a missing key, so an absent SELECTED_POSITION is
				// returned as 0; only an explicit -1 leaves it out.
				if(getIntent().getExtras() != null && getIntent().getExtras().getInt("SELECTED_POSITION") != -1) {
					returnIntent.putExtra("SELECTED_POSITION", getIntent().getExtras().getInt("SELECTED_POSITION"));
				}
				
				setResult(Activity.RESULT_OK,returnIntent);
				finish();
				
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return true;
	}

	private void launchChildActivity(String so_cd) {
		
		String jsonStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets(MZSubChildEditActivity.this,
					"sub_child_meta.json");
		
		Log.v("From JSON-SERVER", jsonStr);

		try {

			JSONObject jsonObjRecv = new JSONObject(jsonStr);

			JSONObject sourceObjectForToDo = null;

			JSONObject hitsObjForService = jsonObjRecv.getJSONObject("hits");
			// A missing "total" reads as -1, so nothing is stored and metaSummary stays null.
			int totalToDo = hitsObjForService.optInt("total", -1);
			MZMetaSummary metaSummary = null;

			if (totalToDo > 0) {
				// Only the first hit is used; further hits are ignored.
				JSONObject hits = hitsObjForService.getJSONArray("hits")
						.getJSONObject(0);

				sourceObjectForToDo = hits.getJSONObject("_source");
				if (sourceObjectForToDo.has("meta-json")) {
					JSONObject jo = sourceObjectForToDo
							.getJSONObject("meta-json");
					metaSummary = getGson().fromJson(jo.toString(), MZMetaSummary.class);
					// Each definition is stored under the storage name for EQUIPMENT_INFORMATION
					// plus a suffix: _META_JSON here, then _CATALOG_DEFN, _LOOKUP_DEFN and
					// _MULTI_LOOKUP_DEFN below.
					new OfflineDataHelper().saveOrUpdateEntityToDB(this,
							com.selvimex.androidutils.Utils.getInstance()
									.getMetaStorageName(this, "EQUIPMENT_INFORMATION")
									+ "_META_JSON",
							sourceObjectForToDo.getJSONObject("meta-json")
									.toString());
				}

				if (sourceObjectForToDo.has("catalog-defn")) {

					new OfflineDataHelper().saveOrUpdateEntityToDB(this,
							com.selvimex.androidutils.Utils.getInstance()
									.getMetaStorageName(this, "EQUIPMENT_INFORMATION")
									+ "_CATALOG_DEFN",
							sourceObjectForToDo.getJSONObject("catalog-defn")
									.toString());

				}
				if (sourceObjectForToDo.has("lookup-defn")) {

					new OfflineDataHelper().saveOrUpdateEntityToDB(this,
							com.selvimex.androidutils.Utils.getInstance()
									.getMetaStorageName(this, "EQUIPMENT_INFORMATION")
									+ "_LOOKUP_DEFN",
							sourceObjectForToDo.getJSONObject("lookup-defn")
									.toString());

				}
				if (sourceObjectForToDo.has("multilookup-defn")) {

					new OfflineDataHelper().saveOrUpdateEntityToDB(this,
							com.selvimex.androidutils.Utils.getInstance()
									.getMetaStorageName(this, "EQUIPMENT_INFORMATION")
									+ "_MULTI_LOOKUP_DEFN",
							sourceObjectForToDo.getJSONObject("multilookup-defn")
									.toString());

				}
			}

			ArrayList<Object> soSums = new ArrayList<Object>();

			getGson().toJson(soSums);

			jsonObjRecv = new JSONObject(CommonUtilities.getInstance()
					.getJsonFromLoaddedAssets(this,
					"service_order_domain.json"));
			
			// The key is unquoted, which the org.json parser accepts when
			// getRepeatableCountFromDomain reads this string back.
			String domainObject = "{reasons:" + jsonObjRecv.getJSONArray("reasons").toString() + "}";
			
			// Expands repeatable sections against the reasons array; any failure there is only
			// printed, and the flow continues.
			updateMetaForGivenEntity(
					domainObject, metaSummary);

			// If metaSummary is still null here, this line throws. The catch below logs the
			// exception, and no child screen is started.
			MZDataController.getInstance().setSectionGroupArr(
					getGson().toJson(metaSummary.getSectionGroups()));

			MZDataController.getInstance().setDomObjJSonString(domainObject);
			
			
			// Opens a fresh instance of this same class, which reads these extras and the
			// MZDataController values set above in its own onCreate.
			Intent returnIntent = new Intent(MZSubChildEditActivity.this, MZSubChildEditActivity.class);
			
			
			returnIntent.putExtra("DOMAIN_OBJECT", domainObject);

			returnIntent.putExtra("META_JSON", getGson().toJson(metaSummary));

			returnIntent
					.putExtra("BRANDING_JSON",
							CommonUtilities.getInstance().getJsonFromLoaddedAssets(this,
									"new_shipment_branding.json"));
			
			
			returnIntent
			.putExtra("TEMPLATE_JSON_OBJ",
					CommonUtilities.getInstance().getJsonFromLoaddedAssets(this,
							"reasons_template.json"));


			returnIntent.putExtra("IS_NEW", false);

			returnIntent.putExtra("sb_name", "EQUIPMENT_INFORMATION");

			
			// Status and record id come from the inherited serviceOrder, so the reasons screen
			// works on the same record in edit mode.
			returnIntent.putExtra("MODE", EDIT_MODE_CONSTATNT);
			returnIntent.putExtra("STATUS_CODE", serviceOrder.getEntityStatus());
			returnIntent.putExtra("REC_ID", serviceOrder.getEntityCode());
			// The returned reasons are handled in onActivityResult under this request code.
			startActivityForResult(returnIntent, REASONS_REQUEST);
			

		} catch (Exception e) {
			Log.e("MZSubChildEditActivity", "Could not open the child screen", e);
		}
		
		
		
	}

	@Override
	public void updateMetaForGivenEntity(String domainObj,
			MZMetaSummary mzMetaSummary) {
		 // Exceptions, including the UIException for null metadata, are printed and swallowed, so
		 // the caller cannot tell that no expansion happened.
		 try {
				updateMetaObjectForDomain(mzMetaSummary, domainObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	private void updateMetaObjectForDomain(MZMetaSummary mzMetaSummary,
			String domainObj) throws Exception {
		if (mzMetaSummary == null)
			throw new UIException("meta-json cannot be null");
		if (mzMetaSummary.getSectionGroups() == null)
			throw new UIException("SectionGroups cannot be null");
		// Group and section counters start at 1: the first group gets sgIndex 1 and its first
		// section gets section index 1.
		sgInd = 0;
	
		for (MZMetaSectionGroup secGrp : mzMetaSummary.getSectionGroups()) {
			sgInd++;
			// secIndex restarts only for groups that have sections.
			if(secGrp.getSections() != null)
				secIndex = 0;
			for (MZMetaSection sec : secGrp.getSections()) {
				secIndex++;
				if (sec.getAttrs() != null && sec.getAttrs().size() > 0) {
					HashMap<String, String> attrMap = MZDomainUtils
							.getAttrMap(sec.getAttrs());
					if (attrMap.containsKey("repeatable")
							&& attrMap.get("repeatable") != null
							&& attrMap.get("repeatable").equalsIgnoreCase("Y")
							&& attrMap.containsKey("mapModalKey")) {
						// The count comes from the domain array named by mapModalKey; for example,
						// with {reasons:[a,b,c]} and key "reasons" it is 3.
						int repeatedCount = getRepeatableCountFromDomain(
								attrMap.get("mapModalKey"), domainObj);
						// With no matching elements the template stays as it is, with only its
						// group name and indexes filled in; non-repeatable sections are not
						// stamped here at all.
						if (repeatedCount == 0) {
							sec.setSectionGroupName(MZDomainUtils
									.getDispValue(secGrp.getLabel().getIntl(),
											1));
							sec.setSgIndex(sgInd);
							sec.setSectionIndex(secIndex);
							continue;
						}
						
						ArrayList<MZMetaSection> newSectionList = new ArrayList<MZMetaSection>(
								repeatedCount);
						for (int i = 0; i < repeatedCount; i++) {
							// Each copy has its "[index]" placeholders resolved to i.
							MZMetaSection newSec = updateMapModelKey(sec, i,
									domainObj);
							newSec.setSectionGroupName(MZDomainUtils
									.getDispValue(secGrp.getLabel().getIntl(),
											1));
							newSec.setCurInd(i);
							newSec.setRepeatLength(repeatedCount);
							newSec.setSgIndex(sgInd);
							// Every copy gets the template's secIndex as its section index.
							newSec.setSectionIndex(secIndex);
							newSectionList.add(newSec);						
						}
						
						// The template is replaced in place by the copies, so the other sections
						// in that group are kept.
						replaceWithCopies(secGrp, sec, newSectionList);
					}
				}

			}
		}
		
	}
	
	/**
	 * Counts how many times a repeatable section occurs in domainObj, following the key forms
	 * below in order. A null key, invalid JSON or any JSON lookup failure yields 0.
	 */
	private int getRepeatableCountFromDomain(String repatableKey,
			String domainObj) {
		try {
			JSONObject domObj = new JSONObject(domainObj);
			/*
			 * To check primary key
			 */
			if(repatableKey != null) {
				// A key that names a top-level array returns its length; a non-array value is
				// printed and ends at the final return 0.
				if(domObj.has(repatableKey)) {
					try {
						JSONArray subMapMMObj = domObj.getJSONArray(repatableKey);
						if(subMapMMObj != null) {
							return subMapMMObj.length();
						}
					} catch(JSONException e) {
						e.printStackTrace();
					}
					
					
				} else if(repatableKey.contains("[index]")){
					
					// For "orders[index].items", primKey is "orders" and secKey is "items"; each
					// order must have an items array, or the JSONException gives 0.
					String primKey = repatableKey.substring(0, repatableKey.indexOf("[index]"));
					Log.e("primKey", primKey);
					
					JSONArray subMapMMObj = domObj.getJSONArray(primKey);
					
					int objCount = 0;
					
					int repeatedCount = subMapMMObj.length();
					
					for(int i = 0; i < repeatedCount; i++) {
						JSONObject tempObj = subMapMMObj.getJSONObject(i);
						
						String secKey = repatableKey.substring(repatableKey.indexOf("[index].") + "[index].".length());
						Log.e("secKey", secKey);
						JSONArray tempArr = tempObj.getJSONArray(secKey);
						
						objCount += tempArr.length();
					}
					
					if(objCount == 0) {
						return 0;
					}
					
					// Returns the number of outer elements, not the summed count. For example,
					// orders with items [x] and [] give objCount 1 and a result of 2.
					return repeatedCount;
				} else if(repatableKey.contains("[") && repatableKey.contains("]") && repatableKey.contains(".")) {
					
					int indexOfA1 = repatableKey.indexOf("[");
					int indexOfA2 = repatableKey.indexOf("]");
					
					// For "orders[1].items", primKey is "orders", the index is 1 and
					// realMapModelIndex is "items"; a missing or empty "orders" falls through to
					// 0.
					String primKey = repatableKey.substring(0, repatableKey.indexOf("["));
					
					if(domObj.has(primKey)) {
						
						JSONArray jArr = domObj.getJSONArray(primKey);
						if(jArr.length() > 0) {
							
							String realMapModelIndex = repatableKey.substring(indexOfA2 + 2, repatableKey.length());
							
							// If the bracket text is not a number, element 0 is used.
							int mapModelIndex = 0;
							
							try {
								mapModelIndex = Integer.parseInt(repatableKey.substring(indexOfA1 + 1, indexOfA2).trim());
								Log.e("mapModelIndex ", mapModelIndex + " - getRepeatableCountFromDomain");
							} catch(Exception e) {
								Log.e("ERR2", "failed to convert " + repatableKey.substring(indexOfA1 + 1, indexOfA2).trim() + " to int");
							}
							
							
							
							JSONObject jObj = jArr.getJSONObject(mapModelIndex);
							
							if(jObj.has(realMapModelIndex)) {
								JSONArray realArr = jObj.getJSONArray(realMapModelIndex);
								return realArr.length();
							} else {
								// When the element lacks the key, the search continues inside that
								// element with just the trailing key.
								return getRepeatableCountFromDomain(realMapModelIndex, jObj.toString());
							}
							
							
						}
					}
					
				} else {
					// For "a.b", the object under "a" is searched for "b". With "a.b.c", the
					// recursion receives "b.c", scoped to a's object.
					if(repatableKey.contains(".")) {
						String realMapModelIndex = repatableKey.substring(0, repatableKey.indexOf("."));
						Log.e("primKey for . ", realMapModelIndex);
						String secKey = repatableKey.substring(repatableKey.indexOf(".") + 1);
						
						JSONObject domSubObj = domObj.getJSONObject(realMapModelIndex);
						
						if(domSubObj.has(secKey)) {
							if(domSubObj.get(secKey) instanceof JSONArray) {
								JSONArray arr = domSubObj.getJSONArray(secKey);
								return arr.length();	
							} else {
								return 0;
							}
						} else {
							return getRepeatableCountFromDomain(secKey, domSubObj.toString());
						}
						
					} else {
						return 0;
					}

					
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		// Every path that does not return a count above ends here with 0.
		return 0;
	}
	
	/**
	 * Copies a section by a JSON round trip through Gson. Every literal "[index]" in any
	 * serialized field becomes the concrete index; for example, with index 2,
	 * "orders[index].items" becomes "orders[2].items". Each copy is a separate object from the
	 * template.
	 */
	private MZMetaSection updateMapModelKey(MZMetaSection sec, int index, String domainObj) {
		
		String jsonObjStr = getGson().toJson(sec);
		
		jsonObjStr = jsonObjStr.replace("[index]", "["+index+"]");
		
		return getGson().fromJson(jsonObjStr, MZMetaSection.class);
	}
	
	/**
	 * Counters written by updateMetaObjectForDomain: the 1-based position of the current section
	 * group and of the current section within it, reset on each run.
	 */
	int sgInd, secIndex;

	@Override
	public void onBackPressed() {
		// Back behaves like save: the current domain JSON goes back with RESULT_OK, so leaving
		// never discards edits.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("product", domObjJSonString);
		
		if(getIntent().getExtras() != null) {
			if(getIntent().getExtras().getInt("SELECTED_POSITION") != -1) {
				returnIntent.putExtra("SELECTED_POSITION", getIntent().getExtras().getInt("SELECTED_POSITION"));
			}
		}
		setResult(Activity.RESULT_OK,returnIntent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Reasons screen returns {reasons:[...]} in "product": its reasons go into this product.
		if (requestCode == REASONS_REQUEST && resultCode == Activity.RESULT_OK && data != null
				&& data.getStringExtra("product") != null) {
			try {
				// The returned "reasons" array replaces any existing one in this product. If
				// either string is not valid JSON, the error is printed and the product is left
				// unchanged.
				JSONObject product = new JSONObject(domObjJSonString);
				product.put("reasons", new JSONObject(data.getStringExtra("product")).getJSONArray("reasons"));
				MZDataController.getInstance().setDomObjJSonString(product.toString());
				// The merged product is shared through MZDataController, and the screen is rebuilt
				// from it.
				updateAndReloadUI(product.toString(), null, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
