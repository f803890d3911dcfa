/*
 * Lists the values of one facet as rows, each showing a value with its result count and a clear
 * control that is visible when that value is currently selected. The constructor and the
 * updateResultsList overloads pick selectedIndex, copy that facet's value keys into keyArr sorted
 * case-insensitively and take facetValues from the same facet; getView reads both. Tapping a clear
 * control removes entries from the caller's selectedFacetsList map, which this adapter changes in
 * place, then asks filterActivity to run the search again. Feature flags read once at construction
 * decide the label format and whether Sort By rows work with catalog codes instead of raw keys.
 */
package com.selvimex.productfilter.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.search.FacetResponse;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.productfilter.activity.FilterResultsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FacetResultsListAdapter extends BaseAdapter {

	Typeface typeFace;
	LayoutInflater inflater;
	/**
	 * Overwritten by every getView call, so it holds the key of the last row built; the clear
	 * listener reads its value from the view tag, not from this field.
	 */
	String key;
	boolean isAAGCO_Client;
	TextView facetResultNameTxt,facetResClearTxt;
	AppCompatActivity context;
	FacetResponse[] facetArr;
	int selectedIndex = 0;
	public Map<String, Long> facetValues;
	private List<String> keyArr = new ArrayList<String>();
	/**
	 * Maps a facet name to its selected value, as the two clearing branches show: one matches
	 * entry keys against facet names, the other matches entry values against a row's key or code.
	 */
	HashMap<String,String> selectedFacetsList,selectedQueryList;
	FilterResultsActivity filterActivity;
	boolean isSortByFacetEnabled;

	public FacetResultsListAdapter(AppCompatActivity context, FacetResponse[] facetArr, int selectedIndex, HashMap<String,String> selectedFilters,HashMap<String,String> selectedQueryList,FilterResultsActivity filterActivity,Typeface typeFace){
		facetValues = new HashMap<String, Long>();
		this.context=context;
		this.facetArr=facetArr;
		this.inflater = ((LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
		this.selectedIndex = selectedIndex;
		// With a null array, keyArr stays empty and getCount returns 0. Otherwise selectedIndex
		// must be a valid index into facetArr.
		if (facetArr != null) {
			keyArr.addAll(facetArr[selectedIndex].getValues().keySet());
			Collections.sort(keyArr, String.CASE_INSENSITIVE_ORDER);
			facetValues = facetArr[selectedIndex].getValues();
		}
		
		selectedFacetsList=selectedFilters;
		this.filterActivity=filterActivity;
		this.typeFace=typeFace;
		this.selectedQueryList=selectedQueryList;
		// Both flags are read only here, so a privilege change after construction has no effect
		// until a new adapter is built.
		isAAGCO_Client = AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_AGCO_CLIENT");
		isSortByFacetEnabled = AccessControlManager.getInstance().isFeatureIncluded(context, "ADD_SORT_BY_FACET_IN_KO_FILTER");
	}
	
	@Override
	public int getCount() {
		if(keyArr!=null){
			return keyArr.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(keyArr!=null)
			return keyArr.get(position);
		else
			return position;
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the tags and the listener set below belong only
		// to this row.
		View view = inflater.inflate(R.layout.facet_result_item, parent, false);
		facetResultNameTxt = (TextView) view.findViewById(R.id.facetResTxt);
		facetResClearTxt = (TextView) view.findViewById(R.id.facetResClearTxt);
		facetResClearTxt.setTypeface(typeFace);
		
		key = keyArr.get(position);
		if (isAAGCO_Client) {
			String agcoStatusValue = getAgcoStatusValue(key);
			// The status name comes from the SRStatus catalog. For example, code OPEN with count 3
			// and no catalog match shows "OPEN - 3".
			facetResultNameTxt.setText(agcoStatusValue+ " - " +String.valueOf(facetValues.get(key)));
		} else {
			// Sort By rows show only the key, with no count. The AGCO branch is checked first, so
			// AGCO rows always show a count.
			if (isSortByFacetEnabled
					&& facetArr[selectedIndex].getName().equalsIgnoreCase(
							"Sort By")) {
				facetResultNameTxt.setText(key);
			} else
				facetResultNameTxt.setText(key + " - "+ String.valueOf(facetValues.get(key)));
		}
		
		// For Sort By, the selection is stored as a KCFeedback catalog code, so visibility is
		// decided by that code and the code goes into the tag the listener reads.
		if(isSortByFacetEnabled && facetArr[selectedIndex].getName().equalsIgnoreCase("Sort By")){
			String codeFromCatalog = CatalogUtils.getInstance()
					.getCodeFromCatalog(context, "KCFeedback", key);
			if (selectedFacetsList.containsValue(codeFromCatalog)) {
				// 0 is the value of View.VISIBLE.
				facetResClearTxt.setVisibility(0);
			} else
				facetResClearTxt.setVisibility(View.INVISIBLE);
			facetResClearTxt.setTag(codeFromCatalog);
		}else{
			if (selectedFacetsList.containsValue(key)) {
				facetResClearTxt.setVisibility(0);
			} else
				facetResClearTxt.setVisibility(View.INVISIBLE);
			facetResClearTxt.setTag(key);
		}
		
		facetResClearTxt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String keyName = (String) v.getTag();
				FacetResponse[] facetALLResponse = null;
					
					// In position mode, keyName is not used. The tapped facet's position in the
					// full facet array is looked up, and the selections for that facet and every
					// later one are removed by name. For example, with Brand, Category and Model,
					// tapping in Category clears Category and Model and keeps Brand.
					if( AccessControlManager.getInstance().isFeatureIncluded(context, "FILTER_CHANGES_BASED_ON_FACET_POSITION"))
					{
						// Clear the selections of the tapped facet and of every facet after it
						Iterator<Map.Entry<String, String>> iterator = null;
						String strSelectedName = facetArr[selectedIndex].getName();
						int index = FilterResultsActivity.getInstance().getActualPositionOfSelectedIndex(strSelectedName);
						facetALLResponse = FilterResultsActivity.getInstance().facetALLRespArray;
						// If the position is past the end of the array, nothing is removed, but
						// the search below still runs again.
						if(null!=facetALLResponse &&  facetALLResponse.length > index)
							for(;index < facetALLResponse.length; index++)
							{
								FacetResponse facetResp = facetALLResponse[index];
								if(facetResp != null)
								{
									iterator = selectedFacetsList.entrySet().iterator();
									while (iterator.hasNext()){ 
										Map.Entry<String, String> entry = iterator.next();
										if (entry.getKey().equalsIgnoreCase(facetResp.getName())){
											iterator.remove(); 
								        } 
		      
									}
								}
							}
					}
					else
					{
						// Removes every entry whose value equals keyName, ignoring case, across
						// all facets. Removing through the iterator avoids a
						// ConcurrentModificationException.
						Iterator<Map.Entry<String, String>> iterator = selectedFacetsList.entrySet().iterator(); 
						while (iterator.hasNext()){ 
							Map.Entry<String, String> entry = iterator.next(); 
							if (entry.getValue().equalsIgnoreCase(keyName)){
								iterator.remove(); 
					        } 
						} 
						
					}
					// Runs the search again with the reduced map.
					filterActivity.getSearchResultsUpdateFacets(selectedFacetsList,selectedQueryList);
				}});
		
		if(isSortByFacetEnabled && facetArr[selectedIndex].getName().equalsIgnoreCase("Sort By")){
			String codeFromCatalog = CatalogUtils.getInstance()
					.getCodeFromCatalog(context, "KCFeedback", key);
			// If the catalog has no code for the key, the row's plain tag is left unset.
			if(codeFromCatalog !=null)
				view.setTag(codeFromCatalog);
		}else
		view.setTag(key);
		// This keyed tag holds the row's count; a layout id is accepted as the key because it is a
		// resource id.
		view.setTag(R.layout.facet_result_item, facetValues.get(key));
		
		return view;
	}
	
	/**
	 * Keeps the current array, so facetArr must be non-null and selectedIndex must be in range.
	 */
	public void updateResultsList(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		keyArr = new ArrayList<String>();
		keyArr.addAll(facetArr[selectedIndex].getValues().keySet());
		Collections.sort(keyArr,String.CASE_INSENSITIVE_ORDER );
		facetValues = facetArr[selectedIndex].getValues();
		notifyDataSetChanged();
	}

	public void updateResultsList(int selectedIndex,FacetResponse[] facetArr) {
		this.selectedIndex = selectedIndex;
		this.facetArr=facetArr;
		keyArr = new ArrayList<String>();
		keyArr.addAll(facetArr[selectedIndex].getValues().keySet());
		Collections.sort(keyArr,String.CASE_INSENSITIVE_ORDER );
		facetValues = facetArr[selectedIndex].getValues();
		notifyDataSetChanged();
	}
	
	/**
	 * If no facet name matches, the previous selectedIndex is kept, and the list is emptied when it
	 * does not fit the new array; with several matches, the last one wins.
	 */
	public void updateResultsList(String facetName,FacetResponse[] facetArr) {
		if(facetArr!=null)
		{
			for(int i=0;i<facetArr.length;i++)
			{
				if(facetArr[i].getName().equalsIgnoreCase(facetName))
					this.selectedIndex = i;
			}
			this.facetArr=facetArr;
			keyArr = new ArrayList<String>();
			// Guards the case where a kept index is out of range for a shorter array.
			if(selectedIndex >= facetArr.length)
			{
				facetValues = new HashMap<String, Long>();
				notifyDataSetChanged();
				return;
			}
			keyArr.addAll(facetArr[selectedIndex].getValues().keySet());
			Collections.sort(keyArr,String.CASE_INSENSITIVE_ORDER );
			facetValues = facetArr[selectedIndex].getValues();
			notifyDataSetChanged();
		}
		else
		{
			// keyArr is emptied, so no rows are counted while facetArr is null.
			this.facetArr=null;
			keyArr = new ArrayList<String>();
			notifyDataSetChanged();
		}
	}
	
	// Maps a status code to its display name from the SRStatus catalog
	private String getAgcoStatusValue(String agcoStatusCode){
		try {
			List<CatalogItem> jsonValue;
			List<CatalogEntryCaches> catalogItemList=new ArrayList<CatalogEntryCaches>();
			// Only the first catalog item's entries are searched, and entry codes are matched
			// ignoring case.
			jsonValue = CatalogUtils.getInstance().getCatalogsFromDB("SRStatus", context);
			
			if(jsonValue != null && jsonValue.size() > 0){
				catalogItemList = jsonValue.get(0).getCatalogEntryCaches();
				
				if(catalogItemList != null && catalogItemList.size() > 0){
					for (int i = 0; i < catalogItemList.size(); i++) {
						if (catalogItemList.get(i) != null
								&& catalogItemList.get(i).getEntryCode() != null
								&& catalogItemList.get(i).getEntryCode()
										.equalsIgnoreCase(agcoStatusCode)) {
							return catalogItemList.get(i).getEntryName();
						}
					}
				}
			}
		} catch (Exception e) {
			// The error is printed and swallowed, so the row falls back to showing the raw code.
			e.printStackTrace();
		}
		
		return agcoStatusCode;
	}
}
