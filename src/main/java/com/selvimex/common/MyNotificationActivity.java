/*
 * Shows and edits the signed-in user's notification subscriptions through a chain of background
 * requests. onCreate loads result attributes, from the local cache or via CountAttributes;
 * getActiveNewsletters then searches the newsletter entity and keeps its master_Id in id_2.
 * retriveSubscriptionInfo then fetches the user's subscriptions into subscriptionHelper and shows
 * MyNotificationsFragment. The menu actions save, opt in to every entry of brandsList or opt out;
 * save needs subscriptionHelper with at least one subscription and a numeric id_2. After a save
 * the activity relaunches itself with refreshBundle as extras, so messages and unsaved context
 * fields reach the next load.
 */
package com.selvimex.common;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.attributes.CountAttributes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.lookupsearch.LookupDataBaseHelper;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResultDefinition;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.notification.BulkRequest;
import com.selvimex.domain.notification.NotificationSubscription;
import com.selvimex.domain.notification.SubscriptionHelper;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.domain.savedsearchdetail.SearchEntityDefn;
import com.selvimex.domain.voc.ContextDefinition;
import com.selvimex.domain.voc.ContextField;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//activity for Preferences start
//showing the list of subscriptions 
public class MyNotificationActivity extends AppCompatActivity {
	/**
	 * Used both as the cache key for the lookup database and as the entity name in the search
	 * criteria.
	 */
	String entityName = "ActiveNewsletter";

	private LookupDataBaseHelper dbHelper;
	/**
	 * Attribute definitions copied into the search's result definition; when null the search is
	 * sent with an empty attributes array.
	 */
	ResultAttribute[] resultAttr;
	/**
	 * Value of the master_Id attribute from the first newsletter result; performSave parses it as
	 * a long for the bulk request id, so it must be numeric by then.
	 */
	public String id_2;
	// Local Bound variable
	public ArrayList<String> notificationPreference = new ArrayList<String>();

	/**
	 * Set in onCreate, so it refers to the most recently created instance of this screen;
	 * perforOptInAll reaches subscriptionHelper through it.
	 */
	public static MyNotificationActivity instance;

	Gson gson;
	Typeface typeface;
	/**
	 * Each entry becomes one categoryCodes context field when opting in to all; onCreate starts it
	 * empty.
	 */
	public List<String> brandsList;

	/**
	 * Assigned only when the retrieve call returns at least one item; save and opt-in are ignored
	 * from the menu while it is null.
	 */
	SubscriptionHelper subscriptionHelper;
	public static MyNotificationActivity getInstance() {
		return instance;
	}

	public MyNotificationActivity() {
	}

	/**
	 * Starts as the launching intent's extras (null when there are none). After a save it holds
	 * app messages keyed by field key and, on failure, the unsaved context fields as JSON under
	 * "subspriptions", which the retrieve step reads back.
	 */
	Bundle refreshBundle;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_notifications, menu);

		MenuItem saveItemButton = menu.findItem(R.id.menu_save);
		MenuItem optInALL = menu.findItem(R.id.menu_optinAll);
		MenuItem optOutALL = menu.findItem(R.id.menu_optoutAll);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Save and opt-in need subscriptionHelper because they edit and post it; opt-out posts no
	 * subscription data, so it runs without that check.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_save && subscriptionHelper != null) {

			performSave();
		}
		if (item.getItemId() == R.id.menu_optinAll && subscriptionHelper != null) {

			perforOptInAll();
		}
		if (item.getItemId() == R.id.menu_optoutAll) {

			perforOptOutAll();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts only an entityLockInfo with holdLock "Y" to the opt-out endpoint. A success status
	 * shows a dialog that closes the screen; any other result or a null response shows nothing.
	 */
	private void perforOptOutAll() {
		AsyncTaskListener activeSearchListener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {
			}

			@Override
			public void OnTaskInProgress(int progress) {
			}

			@Override
			public void OnTaskCompleted(MizeResponse mizeResponse) {
				if (mizeResponse != null && mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
					CommonUtilities.getInstance().showDialog(MyNotificationActivity.this, null, "Info","Opt-Out successfully", "ok",
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {

									finish();

								}
							});
				}
			}
		};

		try {
			JSONObject criteriaJsonObj = new JSONObject();
			// criteria for entityLockInfo
			JSONObject entityLockInfo = new JSONObject();
			entityLockInfo.put("holdLock", "Y");
			criteriaJsonObj.put("entityLockInfo", entityLockInfo);
			
			String postString = criteriaJsonObj.toString();
			Bundle bundle = new Bundle();
			bundle.putString("URL", "/subscription/optOut");
			bundle.putString("postString", postString);
			
			new GenericPostDataAsyncTaskPost(MyNotificationActivity.this, bundle, activeSearchListener, false)
					.executeOnExecutor(AsyncTaskManager.THREAD_POOL);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the first subscription's context fields with one categoryCodes field per brand, or
	 * creates a single subscription holding them, then saves. For example, brandsList ["A","B"]
	 * gives two fields, both named categoryCodes, with values A and B.
	 */
	private void perforOptInAll() {
		List<ContextField> contextFieldsList = new ArrayList<ContextField>();
		for (int i = 0; i < brandsList.size(); i++) {
			ContextField contextField = new ContextField();
			contextField.setName("categoryCodes");
			contextField.setValue(brandsList.get(i));
			contextFieldsList.add(contextField);

		}
		if(subscriptionHelper.getSubscriptions() != null && subscriptionHelper.getSubscriptions().size()>0)
		{
			subscriptionHelper.getSubscriptions().get(0).getContextDefinition().setContextFields(contextFieldsList);

		}
		else
		{
			List<NotificationSubscription> list = new ArrayList<NotificationSubscription>();
			NotificationSubscription notificationSubscription = new NotificationSubscription();
			ContextDefinition contextDef = new ContextDefinition();
			contextDef.setContextFields(contextFieldsList);
			notificationSubscription.setContextDefinition(contextDef);
			list.add(notificationSubscription);
			getInstance().subscriptionHelper.setSubscriptions(list);
		}
		performSave();


	}

	/**
	 * Serializes the whole subscriptionHelper and posts it to the save endpoint, editing only the
	 * first subscription. The callback reports the result and restarts the screen so the next load
	 * sees the outcome.
	 */
	private void performSave() {
		AsyncTaskListener savePreferencesListener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {
			}

			@Override
			public void OnTaskInProgress(int progress) {
			}

			@Override
			public void OnTaskCompleted(MizeResponse mizeResponse) {
				// A fresh bundle per response, so messages from an earlier save don't carry into
				// this restart.
				refreshBundle = new Bundle();
				if (mizeResponse != null && mizeResponse.getMeta() != null) {
					String message = getResources().getString(R.string.LABEL_SAVE_SUCCESS);


					// Server app messages replace the default success text, one short description
					// per line, and are also stored by field key for the relaunched screen.
					if (mizeResponse.getMeta().getAppMessages().size() > 0) {
						message = "";
						for (int k = 0; k < mizeResponse.getMeta().getAppMessages().size(); k++) {

							message += mizeResponse.getMeta().getAppMessages().get(k).getShortDesc() + "\n";

							refreshBundle.putString(mizeResponse.getMeta().getAppMessages().get(k).getFieldKey(),
									mizeResponse.getMeta().getAppMessages().get(k).getShortDesc());
						}

					}
					// On a non-success status the unsaved context fields are kept as JSON, so the
					// relaunched screen lays them over the server copy and the user's choices are
					// not lost.
					if(!mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
						String jsonContext=getGson().toJson(subscriptionHelper.getSubscriptions().get(0)
								.getContextDefinition()
								.getContextFields());
						refreshBundle.putString("subspriptions", jsonContext);						
					}


					CommonUtilities.getInstance().showDialog(MyNotificationActivity.this, message, "Info",
							message, "ok", new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {

									// Relaunches this same intent with the new extras; removing
									// "subspriptions" first keeps a failed save's fields from
									// surviving a later successful one, since putExtras only adds
									// keys.
									finish();
									MyNotificationActivity.this.getIntent().removeExtra("subspriptions");
									MyNotificationActivity.this.getIntent().putExtras(refreshBundle);
									startActivity(MyNotificationActivity.this.getIntent());
								}
							});
				}

			}
		};
		// Comma-joins the chosen options: ["EMAIL","SMS"] becomes "EMAIL,SMS"; an empty list
		// leaves it null, and null is what gets sent.
		String notificationValues=null;
		for(String option : notificationPreference){
			if(notificationValues!=null)
				notificationValues+=","+option;
			else
				notificationValues=option;
		}
		
	   // The list form of the types is cleared and only the joined string is sent;
	   // getSubscriptions() must hold at least one entry from here on.
	   subscriptionHelper.getNotificationPreference().setNotificationTypes(null);
		subscriptionHelper.getSubscriptions().get(0).getContextDefinition().setEntityId(null);
		subscriptionHelper.getSubscriptions().get(0).setId(null);
		subscriptionHelper.getNotificationPreference().setNotificationType(notificationValues);
		// A bulk request is attached only when missing; Long.parseLong throws if id_2 is null or
		// not numeric.
		if(subscriptionHelper.getSubscriptions().get(0).getBulkRequest()==null){
			BulkRequest bulk = new BulkRequest();
			bulk.setId(Long.parseLong(id_2));
			subscriptionHelper.getSubscriptions().get(0).setBulkRequest(bulk);

		}

		Bundle bundle = new Bundle();
		bundle.putString("URL", "/subscription/save");
		bundle.putString("postString", getGson().toJson(subscriptionHelper));
		GenericPostDataAsyncTaskPost genericAsynTaskUpdateNotification = new GenericPostDataAsyncTaskPost(
				MyNotificationActivity.this, bundle, savePreferencesListener, false);
		genericAsynTaskUpdateNotification.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_notification_activity);
		// Set before any request starts, so callbacks and getInstance() see this activity.
		instance = this;

		// Icon font for the cross glyph; it must load before createActionBar applies it.
		String ccmizeloc = "fonts/ccmize.ttf";
		typeface = Typeface.createFromAsset(getAssets(), ccmizeloc);
		dbHelper	= new LookupDataBaseHelper(this);
		brandsList  = new ArrayList<String>();

		// Null on a plain launch; after a relaunch from performSave it carries the saved messages
		// and unsaved fields.
		refreshBundle = getIntent().getExtras();
		createActionBar();
		performActiveLettersSearch();

	}
	private void performActiveLettersSearch(){
		// Cached attributes let the screen skip the definition fetch. Only the branches that
		// receive attributes directly save them; every branch that finds attributes goes on to
		// load newsletters.
		if (dbHelper.isEntityDefAttributesSaved(entityName))
		{
			resultAttr = dbHelper.getResultDefAttributes(entityName);

			getActiveNewsletters();
		}
		else
		{
			Bundle bundle = new Bundle();
			bundle.putString("entityName", entityName);

			CountAttributes entityDefnDetails = new CountAttributes(this, bundle, new AsyncTaskListener() {


				@Override
				public void OnTaskCompleted(MizeResponse mizeResponse) 
				{

					if (mizeResponse != null 
							&& mizeResponse.getItems() != null) 
					{
						// Items are re-serialized and parsed as typed objects; only the first item
						// is read.
						String searchEntityDefnJSON = getGson().toJson(mizeResponse.getItems());

						if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

							SavedSearchDetailItem[] searchItem = getGson().fromJson(searchEntityDefnJSON, SavedSearchDetailItem[].class);


							SearchEntityDefn searchEntityDef = searchItem[0].getSearchEntityDefn();

							if(searchEntityDef != null)
							{
								// Without ready-made attributes, the resultDefn JSON string is
								// parsed instead; these attributes are not cached, so the next
								// launch fetches the definition again.
								if (searchEntityDef.getResultAttributes() == null) 
								{
									Log.d("INB Adapter", " got attrs null ");

									ResultDefinition resultDef = getGson().fromJson(searchEntityDef.getResultDefn(), ResultDefinition.class);
									resultAttr = resultDef.getAttributes();
									getActiveNewsletters();

								} 
								else 
								{
									resultAttr = searchEntityDef.getResultAttributes();

									if(resultAttr != null)
									{
										dbHelper.saveEntityDefAttributes(entityName, resultAttr);
									}

									getActiveNewsletters();
								}

							}
							else if(searchItem[0].getResultAttributes() != null)
							{

								resultAttr = searchItem[0].getResultAttributes();

								if(resultAttr != null)
								{
									dbHelper.saveEntityDefAttributes(entityName, resultAttr);
								}

								getActiveNewsletters();

							}
							else if(searchItem[0].getResultDefn() != null)
							{
								ResultDefinition resultDef = getGson().fromJson(searchItem[0].getResultDefn(), ResultDefinition.class);
								resultAttr = resultDef.getAttributes();
								getActiveNewsletters();
							}	
						}
						else
						{
							// A non-success status leaves resultAttr null and loads nothing
							// further, so no fragment appears.
							resultAttr = null;
						}


					}


				}

				@Override
				public void OnTaskInProgress(int progress) {

				}

				@Override
				public void OnTaskStarted() {

				}
			}, false);

			// Runs on the default AsyncTask executor, unlike the other requests here, which use
			// the shared thread pool.
			entityDefnDetails.execute();

		}
	}

	/**
	 * Searches the newsletter entity with one attribute filter whose value is empty with condition
	 * CONTAINS, asks for columns taken from resultAttr, and holds a lock. Success leads on to
	 * retrieving subscriptions.
	 */
	private void getActiveNewsletters() {
		AsyncTaskListener activeSearchListener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {
			}

			@Override
			public void OnTaskInProgress(int progress) {
			}

			@Override
			public void OnTaskCompleted(MizeResponse mizeResponse) {
				if (mizeResponse != null) {
					if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
						if (mizeResponse.getItems() != null) {
							String activeNewsletterJson = getGson().toJson(mizeResponse.getItems());
							HomeList[] homeList = getGson().fromJson(activeNewsletterJson, HomeList[].class);
							// Scans the first result's attributes for master_Id, ignoring case;
							// each match stores the value and starts a retrieval, and with no
							// match the flow stops here.
							for(int i=0;i<homeList[0].getAttributes().length;i++){
								if(homeList[0].getAttributes()[i].getName().equalsIgnoreCase("master_Id")){
									id_2 = homeList[0].getAttributes()[i].getValue();
									retriveSubscriptionInfo();
								}
							}

						}

					}else{
						// Any non-success status is treated as having no subscriptions and closes
						// the screen once confirmed.
						CommonUtilities.getInstance().showDialog(MyNotificationActivity.this, null, "Info","No Subscriptions Available", "ok",
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								});

					}

				}
			}
		};

		// If building the JSON throws, this stays null and the search is still posted with it.
		String jsonPostString = null;

		try {


			JSONObject criteriaJsonObj = new JSONObject();
			JSONArray attrsArray = new JSONArray();

			JSONObject structJson = new JSONObject();
			structJson.put("value", "");
			structJson.put("condition", "CONTAINS");

			attrsArray.put(structJson);
			// making definition list
			JSONArray resultArray;
			JSONObject resultDefnJson = new JSONObject();
			// criteria for result attributes
			resultArray = new JSONArray();

			if (resultAttr != null) {
				for (int i = 0; i < (resultAttr.length); i++) {
					JSONObject attr = new JSONObject();
					attr.put("name", resultAttr[i].getName());
					attr.put("type", resultAttr[i].getType());
					attr.put("label", resultAttr[i].getLabel());
					attr.put("hidden", resultAttr[i].getHidden());
					attr.put("alignment", resultAttr[i].getAlignment());
					attr.put("labelCode", resultAttr[i].getLabelCode());
					attr.put("displayType", resultAttr[i].getDisplayType());
					resultArray.put(attr);
				}
			}
			// adding attributes to def object
			resultDefnJson.put("attributes", resultArray);
			// criteria for entityLockInfo
			JSONObject entityLockInfo = new JSONObject();
			entityLockInfo.put("holdLock", "Y");
			criteriaJsonObj.put("entityName", entityName);
			criteriaJsonObj.put("attributes", attrsArray);
			criteriaJsonObj.put("resultDefn", resultDefnJson);
			criteriaJsonObj.put("entityLockInfo", entityLockInfo);
			jsonPostString = criteriaJsonObj.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putString("JSON_POST_DATA", jsonPostString);
		bundle.putString("serviceUrl", "/generic/searchResults");
		GenericSearchEntityResultsAsyncTaskPost activeSearchResultsTask = new GenericSearchEntityResultsAsyncTaskPost((MyNotificationActivity.this),
				bundle, activeSearchListener);
		activeSearchResultsTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
	}

	/**
	 * Created lazily and reused for every conversion in this activity.
	 */
	private Gson getGson() {
		if (null == gson) {
			gson = new Gson();
		}
		return gson;
	}


	/**
	 * Fetches the user's subscriptions by user id with a GET request, then applies any context
	 * fields left by a failed save before showing the fragment.
	 */
	private void retriveSubscriptionInfo() {
		String userId = CommonUtilities.getInstance().getUserSessionInfo(MyNotificationActivity.this).getId();
		AsyncTaskListener listener = new AsyncTaskListener() {
			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int progress) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse mizeResponse) {
				try {
					if(mizeResponse!=null&&mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){

						// Only the first returned item is used, and it replaces any earlier
						// subscriptionHelper. With no items the helper stays unset.
						if (mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0) {
							String jsonItem = getGson().toJson(mizeResponse.getItems().get(0));
							subscriptionHelper = getGson().fromJson(jsonItem, SubscriptionHelper.class);
						}
						// Fields from a failed save are restored only when both the relaunch
						// extras and a retrieved helper exist.
						if(refreshBundle!=null && subscriptionHelper!=null)
						{
						if(refreshBundle.containsKey("subspriptions")){
							String subscriptions = refreshBundle.getString("subspriptions");
							
							// A TypeToken keeps the generic element type, so Gson builds
							// ContextField objects instead of maps.
							Type type = new TypeToken<List<ContextField>>() {
							}.getType();
							List<ContextField> conArray = getGson().fromJson(subscriptions, type);
							
							if (subscriptionHelper.getSubscriptions() != null && subscriptionHelper.getSubscriptions()
									.size() > 0)
								subscriptionHelper.getSubscriptions()
										.get(0).getContextDefinition()
										.setContextFields(conArray);
							else {
								List<NotificationSubscription> list = new ArrayList<NotificationSubscription>();
								NotificationSubscription notificationSubscription = new NotificationSubscription();
								ContextDefinition contextDef = new ContextDefinition();
								contextDef.setContextFields(conArray);
								notificationSubscription.setContextDefinition(contextDef);

								list.add(notificationSubscription);
								subscriptionHelper.setSubscriptions(list);
							}
						}
						}

						// Runs on every success response, even when no item came back and
						// subscriptionHelper is still null.
						NavigationHandler instance = NavigationHandler.getInstance();
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						instance.navigateToFragment(R.id.container, getSupportFragmentManager(), ft,
								new MyNotificationsFragment());
					}

				} catch (Exception e){
					// Any exception here, including one while restoring fields, is only logged,
					// and the fragment is not shown.
					e.printStackTrace();
				}
			}
		};

		Bundle bundle = new Bundle();
		bundle.putString("URL", "/subscription/retrieve");
		bundle.putString("REQUEST_TYPE", "GET");
		// The session user id is the only request parameter.
		Map<String, String> postDataParams = new HashMap<String, String>();
		postDataParams.put("userId", userId);

		GenericAsyncTask retrieveSubscriptionTask = new GenericAsyncTask(MyNotificationActivity.this, bundle,
				postDataParams, listener, false);

		retrieveSubscriptionTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL);

	}

	//action bar creation
	private void createActionBar()
	{
		// The default title and home icons are hidden; a custom view with a localized title and a
		// close glyph takes their place.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.mynotifications_custom_actionbar, null);
		TextView titleTextView = (TextView) view.findViewById(R.id.mynotification_actionbar_title);

		// The resource string serves as both the lookup key and the fallback when no localized
		// text exists.
		titleTextView.setText(LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.label_mynotifications),
				getResources().getString(R.string.label_mynotifications)));
		TextView crossImage = (TextView) view.findViewById(R.id.mynotification_cross_Image);
		crossImage.setText(R.string.icon_cross);
		crossImage.setTypeface(typeface);

		crossImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing plays a slide-out transition instead of the default animation.
				finish();
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
			}
		});
		// Branding colors are applied to the custom view after it is built and before it is
		// attached to the action bar.
		CXBranding.getInstance().setActionBarTitleColor(this, titleTextView);
		CXBranding.getInstance().setActionBarBackArrowColor(this, crossImage);
		CXBranding.getInstance().setActionBarColor(this, view);

		actionBar.setCustomView(view);
		actionBar.setDisplayShowCustomEnabled(true);
	}
}
