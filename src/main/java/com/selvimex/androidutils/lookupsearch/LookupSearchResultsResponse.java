/*
 * Runs a lookup search for one entity. init reads a JSON SearchRequest, the search text and a
 * database name from a Bundle, then finds the result columns: first from the local database,
 * otherwise from the attributes API, whose reply is cached both in the lookup database and through
 * OfflineDataHelper. Once the columns are known, getProductSerials writes the search text into the
 * request, attaches the columns as its result definition and posts it on the shared thread pool.
 * Network results and failures reach the caller through identicalListener, while a missing
 * connection only shows a dialog. The fields carry state between these asynchronous steps, so init
 * must run first.
 */
package com.selvimex.androidutils.lookupsearch;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.attributes.Attributes;
import com.attributes.AttributesListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.SearchMeta;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.SearchResponseAttribute;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.domain.savedsearchdetail.SearchEntityDefn;
import com.selvimex.offlinedataapi.OfflineDataHelper;

import java.util.ArrayList;
import java.util.List;

public class LookupSearchResultsResponse {
	AppCompatActivity context;
	private LookupDataBaseHelper lookupdbhelper;
	SearchRequest searchRequest;
	String entityName;
	String mSearckKey;
	/**
	 * Result columns for the entity. They stay null until loaded from the database or from the
	 * attributes reply, and a non-SUCCESS reply sets them back to null; getProductSerials iterates
	 * them on the connected path.
	 */
	ResultAttribute[] resultAttr;

	/**
	 * Caller's callback, which may be null; in that case every outcome is dropped silently.
	 */
	AsyncTaskListener identicalListener=null;

	private LookupSearchResultsResponse() {
	}

	/**
	 * Returns a new object on every call rather than a shared one, so each search keeps its own
	 * request, columns and listener.
	 */
	public static LookupSearchResultsResponse getInstance() {
		return new LookupSearchResultsResponse();
	}


	public Gson getGson(){
		return new Gson();
	}
	
	/**
	 * When bundle is null, nothing beyond the context and listener is set, lookupdbhelper stays
	 * null, and no search starts.
	 */
	public void init(AppCompatActivity context, Bundle bundle, AsyncTaskListener identicalListener) {
		this.context = context;
		this.identicalListener = identicalListener;

		if (bundle != null) {
			// A parse failure is only printed; the database helper is still built and the column
			// lookup still runs, with entityName possibly still null.
			try {
				searchRequest = getGson().fromJson(bundle.getString("search_request"), SearchRequest.class);
				if (searchRequest != null && searchRequest.getEntityName() != null
						&& !searchRequest.getEntityName().trim().isEmpty()) {

					// entityName stays null unless the request carries a non-blank name, and it is
					// trimmed before being used as the database key and sent to the attributes
					// API.
					entityName = searchRequest.getEntityName().trim();
				}
				mSearckKey = bundle.getString("search_text");

			} catch (Exception e) {
				e.printStackTrace();

			}

			lookupdbhelper = new LookupDataBaseHelper(context, bundle.getString("dbName"));
			getResultAttributes();
		}
	}

	/**
	 * This method retrieves columns of a module from the Android SQLlite database
	 * If the data was not available then get the data from the application
	 */ 
	private void getResultAttributes(){
		// check entity for which any data is saved or not in the data base
		if(lookupdbhelper.isEntityDefAttributesSaved(entityName)){
			// get data calling a database method
			resultAttr=lookupdbhelper.getResultDefAttributes(entityName);
			// Cached columns exist, so the attributes API is skipped and the search goes straight
			// to the network.
			getProductSerials();
		}else{
			// first get Attributes from the attributes api then call an autocomplete api
			if(ConnectionManager.getInstance().isInternetAvailable(context)){
				Attributes attr = new Attributes(attributesListener);
				Bundle bundleData = new Bundle();
				bundleData.putString("entityName", entityName);
				// The reply arrives later in attributesListener, which continues the chain by
				// calling getProductSerials.
				attr.getAttributes(context, bundleData);
			}else{
				// Offline with no cached columns: getProductSerials repeats the connection check
				// and shows the network dialog instead of reading resultAttr.
				getProductSerials();
			}


		}
	}
	/**
	 * This methods calls and retuns values of product serials
	 * before this it check the internet connection and retuns error messages.
	 */ 
	private void getProductSerials(){
		if(ConnectionManager.getInstance().isInternetAvailable(context)){
			List<SearchRequestAttribute> searchRequestAttributes=searchRequest.getAttributes();
			// put the search text into the first search_text, master_ProductSerialNumber
			// or master_Model attribute found
			for(int i=0;i<searchRequestAttributes.size();i++){
				// Names match case-insensitively, and the loop stops at the first attribute with
				// any of the three names. For example, with master_Model at index 0 and
				// search_text at index 2, only the model receives the text.
				if(searchRequestAttributes.get(i).getName().equalsIgnoreCase("search_text")){
					searchRequestAttributes.get(i).setValue(mSearckKey);
					break;
				}else if(searchRequestAttributes.get(i).getName().equalsIgnoreCase("master_ProductSerialNumber")){
					searchRequestAttributes.get(i).setValue(mSearckKey);
					break;
				}else if(searchRequestAttributes.get(i).getName().equalsIgnoreCase("master_Model")){
					searchRequestAttributes.get(i).setValue(mSearckKey);
					break;
				}
			}

			// Every search asks for page index 0 with page size 10, overwriting any paging the
			// request from the bundle carried.
			searchRequest.setPageIndex(0l);
			searchRequest.setPageSize(10);

			SearchMeta meta = new com.selvimex.domain.SearchMeta();
			List<SearchResponseAttribute> searchResponseAttributes= new ArrayList<SearchResponseAttribute>();

			// Copies ten display properties of each column, field by field, into the result
			// definition sent with the request; a property not listed here is not sent.
			for(ResultAttribute resultAttribute: resultAttr){
				SearchResponseAttribute attr = new SearchResponseAttribute();
				attr.setName(resultAttribute.getName());
				attr.setType(resultAttribute.getType());
				attr.setLabel(resultAttribute.getLabel());
				attr.setHidden(resultAttribute.getHidden());
				attr.setActive(resultAttribute.getActive());
				attr.setSortable(resultAttribute.getSortable());
				attr.setLabelCode(resultAttribute.getLabelCode());
				attr.setDisplayType(resultAttribute.getDisplayType());
				attr.setAlignment(resultAttribute.getAlignment());
				attr.setSearchable(resultAttribute.getSearchable());
				searchResponseAttributes.add(attr);
			}

			meta.setAttributes(searchResponseAttributes);
			searchRequest.setResultDefn(meta);

			String jsonString = new Gson().toJson(searchRequest);
			Bundle bundleData = new Bundle();
			bundleData.putString("postString",jsonString);
			// The server reply goes to getProductSerialListener, which hands it on to the caller
			// unchanged.
			new LookUpSearchAsyncTaskPost(context, bundleData,getProductSerialListener).executeOnExecutor(AsyncTaskManager.THREAD_POOL);

		}else{// no internet connection
			CommonUtilities.getInstance().showDialog(context, null, 
					context.getString(R.string.REGISTRATION_INFO),
					context.getString(R.string.Label_netWorkMsg), 
					context.getString(R.string.REGISTRATION_OK));
		}
	}
	/**
	 * Parses a failure body as Meta and shows the first app message's short description. Nothing
	 * is shown when the message list is empty, and malformed JSON is only printed.
	 */
	private void handleFailureData(String result) {
		Meta meta;
		try {
			meta = getGson().fromJson(result, Meta.class);
			if (meta != null) {
				List<AppMessage> appMessages = meta.getAppMessages();
				if (appMessages.size() > 0) {
					CommonUtilities.getInstance().showDialog(context, null,
							context.getString(R.string.REGISTRATION_INFO),
							appMessages.get(0).getShortDesc(),
							context.getString(R.string.REGISTRATION_OK));
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}


	AsyncTaskListener getProductSerialListener=new AsyncTaskListener() {
		
		@Override
		public void OnTaskStarted() {
			
		}
		
		@Override
		public void OnTaskInProgress(int progress) {
		}
		
		@Override
		public void OnTaskCompleted(MizeResponse mizeResponse) {
			// Passes the response on as it came, including null.
			if (identicalListener!=null){
				identicalListener.OnTaskCompleted(mizeResponse);
			}

		}
	};

	AttributesListener attributesListener=new AttributesListener() {
		@Override
		public void onAttributesTaskStarted() {

		}

		@Override
		public void onAttributesTaskCompleted(MizeResponse mizeResponse) {
			// The generic items are serialized back to JSON and parsed as SavedSearchDetailItem[]
			// to turn them into typed objects.
			if (mizeResponse!=null && mizeResponse.getItems()!=null){
				String json = new Gson().toJson(mizeResponse.getItems());
				// The status is compared case-insensitively, so "success" also counts.
				if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
					SavedSearchDetailItem[] savedSearchDetailItem = new Gson().fromJson(json, SavedSearchDetailItem[].class);
					// Only the first item is read.
					boolean hasFirstItem = savedSearchDetailItem!=null && savedSearchDetailItem.length>0 && savedSearchDetailItem[0]!=null;
					SearchEntityDefn searchEntityDefn=hasFirstItem ? savedSearchDetailItem[0].getSearchEntityDefn() : null;
					// Columns come first from the first item's search entity definition, then from
					// the item's own non-empty resultAttributes; when neither has columns, the
					// caller receives null.
					if(searchEntityDefn!=null && searchEntityDefn.getResultAttributes()!=null){
						resultAttr=searchEntityDefn.getResultAttributes();
						if(resultAttr!=null){
							// Stores the columns in the lookup database so the next init for this
							// entity skips the API, and also saves them as JSON through
							// OfflineDataHelper.
							lookupdbhelper.saveEntityDefAttributes(entityName, resultAttr);
							// also keep a copy for offline use
							OfflineDataHelper offlineDataHelper=new OfflineDataHelper();
							offlineDataHelper.saveOrUpdateEntityToDB(context, entityName, new Gson().toJson(resultAttr));

						}
						getProductSerials();
					}else if(hasFirstItem && savedSearchDetailItem[0].getResultAttributes()!=null && savedSearchDetailItem[0].getResultAttributes().length>0){
						resultAttr=savedSearchDetailItem[0].getResultAttributes();
						if(resultAttr!=null){
							lookupdbhelper.saveEntityDefAttributes(entityName, resultAttr);
							OfflineDataHelper offlineDataHelper=new OfflineDataHelper();
							offlineDataHelper.saveOrUpdateEntityToDB(context, entityName, new Gson().toJson(resultAttr));

						}
						getProductSerials();
					}else if(identicalListener!=null){
						// No columns to search with: the caller hears no results.
						identicalListener.OnTaskCompleted(null);
					}
				}else{
					// A non-SUCCESS reply clears any columns and passes the response to the caller
					// without starting a search.
					resultAttr=null;
					if(identicalListener!=null){
						identicalListener.OnTaskCompleted(mizeResponse);
					}
				}

			}else if(identicalListener!=null){
				// A null response, or one without items, is forwarded untouched.
				identicalListener.OnTaskCompleted(mizeResponse);
			}
		}
	};
}
