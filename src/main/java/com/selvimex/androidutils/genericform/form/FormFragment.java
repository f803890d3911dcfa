/*
 * Builds an Android form screen from a list of Field definitions, turning each field type into a
 * FormWidget and stacking their views in a scrolling column inside a shared layout. A caller first
 * calls init with the fields, layouts and indices, then getCatalogs. getCatalogs downloads the
 * options for each catalog field on a worker thread, either online through the PDI manager or
 * offline from a stored catalog table, and keeps them in the static catalogs map keyed by Field.
 * When the worker finishes it messages catalogHandler, whose loadForm rebuilds the form through
 * generateForm and getWidget, sets widgets enabled or disabled by record mode and dismisses the
 * progress dialog. Choice widgets call back into updateToggles to show or hide top-level widgets
 * by name, and many fields are static, so all instances share them.
 */
package com.selvimex.androidutils.genericform.form;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.genericform.VOCFormActivity;
import com.selvimex.androidutils.genericform.VOCMainActivity;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.catalog.CatalogEntry;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogEntryIntl;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.catalog.CatalogNames;
import com.selvimex.domain.catalog.CatalogNamesArray;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.localization.Locale;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.pdimanager.MZPDIManager;
import com.selvimex.pdimanager.PdiFactory;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.UserSessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FormFragment extends Fragment {

	public static Uri mPhotoURL;
	public static String temp_fileName;
	public static int imgIndex;
	public static int noOfFieldGroups;

	/**
	 * Static, so the group index set by the latest init applies to every instance; in
	 * single-question mode generateForm builds only the field at this index when it is a field
	 * group.
	 */
	public static int mFieldGroupIndex = 0;
	protected Context _context;
	
	/**
	 * Top-level fields in display order; getCatalogs, hasFormCatalogs, generateForm and
	 * getAllFields all index into it, so init must run before any of them.
	 */
	protected List<Field> _fieldData;
	public Form _form;

	/**
	 * Set only by the longer init overload; loadForm enables widgets only when it equals 4, so a
	 * fragment set up through the shorter overload keeps the default 0 and shows every widget
	 * disabled.
	 */
	private int recordMode;
	protected boolean _isFromVocSB;

	protected ScrollView _viewport;

	protected LinearLayout _layout;
	protected LinearLayout _container;
	protected LinearLayout _fieldGroupLayout;

	/**
	 * One shared params object, reused for both the outer container and the inner column built in
	 * generateForm.
	 */
	public static final LinearLayout.LayoutParams defaultLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	protected ArrayList<FormWidget> _widgets;
	/**
	 * Maps each top-level widget's _property to the widget; rebuilt by every generateForm call and
	 * read by updateToggles.
	 */
	protected Map<String, FormWidget> _map;
	/**
	 * Passed unchanged, with _childIndex, into each attachment widget getWidget builds.
	 */
	private int _groupIndex;
	private int _childIndex;

	protected ArrayList<FormWidget> _fieldGroupWidgets;
	/**
	 * Passed to attachment widgets; loadForm calls equals on it, so it must be non-null before the
	 * form loads.
	 */
	public String _inspFormStatus;

	/**
	 * Static: each init call replaces it, so loadForm in any instance draws into the layout passed
	 * to the most recent init.
	 */
	public static LinearLayout _mainLayout;
	protected LinearLayout _fieldGroupsLayout;
	protected int indexCatalog = 0;
	/**
	 * Offline catalog items parsed from the stored table; read at most once while
	 * offlineCatalogEntrys is also still null.
	 */
	private CatalogItem catalogList[];
	private HashMap<String, String> spinnerArray = new HashMap<String, String>();
	/**
	 * Catalog name to entries, built from the offline items on the first offline setCatalogs call
	 * and reused for every later catalog field of this instance.
	 */
	private HashMap<String, List<CatalogEntryCaches>> offlineCatalogEntrys = null;
	private List<CatalogEntryCaches> catalogEntryCache = null;

	private ProgressDialog _progressBar;

	/**
	 * Static and keyed by Field, so catalog options survive across fragment instances. The
	 * single-question path in getCatalogs relies on this to skip downloading again once the map
	 * holds every catalog field of the form.
	 */
	public static HashMap<Field, HashMap<String, String>> catalogs = new HashMap<Field, HashMap<String, String>>();
	/**
	 * Per instance, unlike catalogs: holds the raw entries handed to each spinner. A fragment that
	 * skipped downloading in single-question mode, because the static cache already held its
	 * catalogs, has nothing here, so its spinners receive null entries.
	 */
	private HashMap<Field, List<CatalogEntryCaches>> catalogEntrys = new HashMap<Field, List<CatalogEntryCaches>>();

	/**
	 * Static, so these maps are shared by all instances and by any other code that reads them, and
	 * they outlive each fragment.
	 */
	public static HashMap<String, Integer> mapImages = new HashMap<String, Integer>();
	public static FormAttachmentsView formAttachmentsView;
	public static Map<Integer, ImageView> imgViewAttach = new HashMap<Integer, ImageView>();
	public static Map<Integer,TextView> validationLabels = new HashMap<Integer,TextView>();
	public static Map<Integer, LinearLayout> resultCodeLayout = new HashMap<Integer, LinearLayout>();
	public static Map<Integer, LinearLayout> resultLayout = new HashMap<Integer, LinearLayout>();
	public static Map<Integer, LinearLayout> attachmentLayout = new HashMap<Integer, LinearLayout>();
	public static Map<Integer, LinearLayout> NumericFieldLayout = new HashMap<Integer, LinearLayout>();
	public static Map<Integer, EditText> NumericLayout = new HashMap<Integer, EditText>();
	public static HashMap<Integer,LinearLayout> imagesLayout = new HashMap<Integer, LinearLayout>();

	/**
	 * Reads a whole asset file into a string with the platform default charset, sizing the buffer
	 * from available() and reading once; on an IOException it logs the message and returns null.
	 */
	static public String parseFileToString(Context c, String filename) {
		String ret = null;
		try {
			InputStream inputStream = c.getAssets().open(filename);

			if (inputStream != null) {
				int size = inputStream.available();
				byte[] buffer = new byte[size];
				inputStream.read(buffer);
				inputStream.close();
				ret = new String(buffer);
			}
		} catch (IOException e) {
			Log.i("MakeMachine", "IOException: " + e.getMessage());
		}
		return ret;
	}

	/**
	 * Stores what a later getCatalogs or loadForm needs and registers this fragment as the
	 * navigation handler's current one. This overload leaves recordMode and _isFromVocSB
	 * untouched.
	 */
	public void init(Context context, List<Field> fieldData, Form form,
			LinearLayout _mainLayout, LinearLayout fieldGroupLayout,
			String inspFormStatus, ProgressDialog _progressBar, int groupIndex, int childIndex, int fieldGroupIndex) {
		_context = context;
		_fieldData = fieldData;
		this._form = form;
		// Writes the static field, so this layout replaces the one given to any other instance.
		this._mainLayout=_mainLayout;
		this._fieldGroupsLayout = fieldGroupLayout;
		this._inspFormStatus = inspFormStatus;
		this._progressBar = _progressBar;
		_groupIndex = groupIndex;
		_childIndex = childIndex;
		mFieldGroupIndex = fieldGroupIndex;
		NavigationHandler.getInstance().setCurrentFragment(this);
	}
	
	/**
	 * Same as the shorter overload but also sets _isFromVocSB, which is passed to spinner,
	 * attachment and text-area widgets, and recordMode, which decides in loadForm whether widgets
	 * stay enabled.
	 */
	public void init(Context context, List<Field> fieldData, Form form,
			LinearLayout _mainLayout, LinearLayout fieldGroupLayout,
			String inspFormStatus, ProgressDialog _progressBar, int groupIndex, int childIndex, int fieldGroupIndex,boolean isFromVocSB,int recordMode) {
		_context = context;
		_fieldData = fieldData;
		this.recordMode=recordMode;
		this._isFromVocSB=isFromVocSB;
		this._form = form;
		this._mainLayout=_mainLayout;
		this._fieldGroupsLayout = fieldGroupLayout;
		this._inspFormStatus = inspFormStatus;
		this._progressBar = _progressBar;
		_groupIndex = groupIndex;
		_childIndex = childIndex;
		mFieldGroupIndex = fieldGroupIndex;
		NavigationHandler.getInstance().setCurrentFragment(this);
	}

	/**
	 * Builds the JSON body for one catalog request: a CatalogNamesArray holding one CatalogNames
	 * with the trimmed name and one CatalogEntry whose single intl entry carries the session
	 * user's language and country code. Any exception, such as a missing session locale, is
	 * printed and yields null, which downloadCatalogs treats as no response.
	 */
	private String postCatalogRequest(String catalogName) {

		String str = null;
		try {
			CatalogNamesArray catalogNamesArray = new CatalogNamesArray();
			CatalogNames catalogNames = new CatalogNames();
			Locale locale = new Locale();
			UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(_context);
			locale.setLanguageCode(userSessionInfo.getLocale().getLanguageCode());
			locale.setCountryCode(userSessionInfo.getLocale().getCountryCode());
			CatalogEntryIntl catalogEntryIntl = new CatalogEntryIntl();
			catalogEntryIntl.setLocale(locale);
			List<CatalogEntryIntl> intl = new ArrayList<CatalogEntryIntl>();
			intl.add(catalogEntryIntl);
			CatalogEntry catalogEntry = new CatalogEntry();
			catalogEntry.setCatalogEntryIntl(intl);
			List<CatalogEntry> catalogEntries = new ArrayList<CatalogEntry>();
			catalogEntries.add(catalogEntry);
			// The name arrives already encoded by downloadCatalogs, so "Product Type" is sent as
			// "Product%20Type"; trim only strips outer whitespace.
			catalogNames.setCatalogName(catalogName.trim());
			catalogNames.setCatalogEntry(catalogEntries);
			List<CatalogNames> catalogNamesList = new ArrayList<CatalogNames>();
			catalogNamesList.add(catalogNames);
			catalogNamesArray.setCatalogNames(catalogNamesList);
			Gson gson = new Gson();
			str = gson.toJson(catalogNamesArray);
			System.out.println("CatalogNamesArray post data : " + str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;

	}

	public void getCatalogs() {

		// Catalogs are downloaded on a new worker thread, one field after another; catalogHandler
		// is messaged only after that loop, so every catalog field is stored before loadForm runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// In single-question mode, catalogs are fetched only while the static cache lacks
				// a catalog field of this form. In multi-question mode they are fetched every time. Any other
				// isSingleQuestion value fetches nothing, but the form is still loaded.
				if (VOCMainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true") && !hasFormCatalogs()) {
					getFormCatalogs();
				}else if(VOCMainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("false")){
					getFormCatalogs();
				}

				// Sent even when nothing was fetched, so the form still loads; loadForm then runs
				// on catalogHandler's looper thread, not on this worker.
				catalogHandler.sendEmptyMessage(0);
			}

			// Walks top-level fields and one level of field-group children; a top-level catalog is
			// stored with group index -1, a child with its position j and its group's index i.
			private void getFormCatalogs(){
				for(int i=0; i<_fieldData.size(); i++){
					if("catalog".equals(_fieldData.get(i).getType())){
						downloadCatalogs(getGroupName(_fieldData,i),i,-1);
					}
					else if ("fieldGroup".equals(_fieldData.get(i).getType())){
						List<Field> fields = _fieldData.get(i).getFieldList();
						for (int j=0 ; j < fields.size(); j++){
							// Child types are null-checked here because getWidget only defaults
							// null types to "text" later, when the form is built.
							if(fields.get(j).getType() != null){
								if(fields.get(j).getType().equals("catalog")){
									downloadCatalogs(getGroupName(fields, j), j, i);
								}
							}
	
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Mirrors the walk in getFormCatalogs: true only when every top-level catalog field and every
	 * catalog child of a field group already has an entry in the static catalogs map. A form with
	 * no catalog fields returns true, so single-question mode downloads nothing for it.
	 */
	private boolean hasFormCatalogs() {
		for (int i = 0; i < _fieldData.size(); i++) {
			Field f = _fieldData.get(i);
			if ("catalog".equals(f.getType()) && !catalogs.containsKey(f)) {
				return false;
			}
			if ("fieldGroup".equals(f.getType())) {
				for (Field child : f.getFieldList()) {
					if ("catalog".equals(child.getType()) && !catalogs.containsKey(child)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns the value of the first attribute named "groupname" on the field at index, or null if
	 * there is none; getFormCatalogs uses it as the catalog name, and downloadCatalogs turns null
	 * into "%20" for the request.
	 */
	public String getGroupName(List<Field> fields, int index){
		for ( int i = 0 ; i <fields.get(index).getAttrs().size() ; i++){
			if (fields.get(index).getAttrs().get(i).getName().equals("groupname")){
				return fields.get(index).getAttrs().get(i).getValue();
			}
		}
		return null;
	}
	
	/**
	 * Shows every widget named in the toggled-on list, then hides each one named in the
	 * toggled-off list unless it was just shown, so on wins over off. For on = [a] and off = [a,
	 * b], a stays visible and b becomes GONE. Names missing from _map are skipped.
	 */
	protected  void updateToggles(FormWidget w) {
		ArrayList<FormWidget> onwids = new ArrayList<FormWidget>();
		ArrayList<String> on = w.getToggledOn();
		for (int i = 0; i < on.size(); i++) {
			final String key = on.get(i);
			if (_map.get(key) != null) {
				final FormWidget wi = _map.get(key);
				onwids.add(wi);
				wi.setVisibility(View.VISIBLE);
			}
		}
		ArrayList<String> off = w.getToggledOff();
		for (int i = 0; i < off.size(); i++) {
			final String key = off.get(i);
			if (_map.get(key) != null) {
				final FormWidget wi = _map.get(key);
				if (!onwids.contains(wi)) {
					wi.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Given to radio, checkbox, radio-group and spinner widgets; toggle runs updateToggles against
	 * the _map of this fragment's latest generateForm.
	 */
	class FormWidgetToggleHandler {
		public FormWidgetToggleHandler() {
		}

		public void toggle(FormWidget w) {
			updateToggles(w);
		}
	}

	// Handler to handle the completion of catalogs downloaded asynchronously
	public  Handler catalogHandler = new Handler() {
		// Created with the no-argument Handler constructor, so it is bound to the looper of the
		// thread that constructs the fragment and loadForm runs there; any message, whatever its
		// what value, triggers a full reload.
		@Override
		public void handleMessage(Message msg) {
			loadForm();
		}
	};

	/**
	 * Replaces whatever _mainLayout holds with a freshly generated form, then sets the enabled
	 * state of every view beneath it and finally dismisses the progress dialog passed to init, if
	 * there is one.
	 */
	public void loadForm() {
		
		_mainLayout.removeAllViews();
		_mainLayout.addView(generateForm());
		
		VOCMainActivity.getMainActivityInstance().getPreference("TYPECODE");
		// Widgets stay enabled only in record mode 4
		if (_inspFormStatus.equals("Approved") || _inspFormStatus.equals("Rejected") || _inspFormStatus.equals("Deleted") || _inspFormStatus.equals("Submitted") || _inspFormStatus.equals("InReview")) {
				// Each top-level child is handled recursively by enableDisableView, so nested
				// views follow the same state.
				for(int i=0; i<_mainLayout.getChildCount(); i++) {				
					View view = _mainLayout.getChildAt(i);
					if(recordMode==4)
					{
						enableDisableView(view,true);
					}else {
						enableDisableView(view,false);
					}				
				}
		}
		else{
			for(int i=0; i<_mainLayout.getChildCount(); i++) {				
				View view = _mainLayout.getChildAt(i);
				if(recordMode==4){
					enableDisableView(view,true);
				}else{
					enableDisableView(view,false);
				}				
			}
		}
		// To dismiss the progress dialog window opened
		if (_progressBar != null)
		_progressBar.dismiss();
	}
	
	/**
	 * Sets the enabled state of a view and, for a ViewGroup, of every descendant. Views whose
	 * exact class is android.widget.TextView are skipped, because getClass().getName() does not
	 * match subclasses: an EditText reports android.widget.EditText and is still toggled, while
	 * plain labels keep their state.
	 */
	private void enableDisableView(View view, boolean enabled) {
		if(!view.getClass().getName().equals("android.widget.TextView")){
		view.setEnabled(enabled); }
		if ( view instanceof ViewGroup ) {
		    ViewGroup group = (ViewGroup)view;
		    for ( int idx = 0 ; idx < group.getChildCount() ; idx++) {
		        enableDisableView(group.getChildAt(idx), enabled);
		    }
		}
		
	}

	/**
	 * Fetches one catalog and stores its options for the field at index1, or for child index1 of
	 * group groupIndex when that is not -1. Online, it posts a request built by
	 * postCatalogRequest; offline, it reads the stored catalog table only when the offline
	 * feedback feature is included, and otherwise stores nothing, leaving the field to getWidget's
	 * {"": ""} menu.
	 */
	public void downloadCatalogs(String catalogName ,final int index1, final int groupIndex) {
		MZPDIManager mzpdiManager = PdiFactory.getMZPDIManager();
		Map<String, String> catalogEntries = new HashMap<String, String>();
		if(catalogName == null)
			catalogName = "";
		// The unencoded name is kept for the offline lookup, whose map is keyed by the catalog
		// names stored in the table, while the encoded one goes to the server.
		String rawCatalogName = catalogName;
		// Only spaces are encoded, and an empty name becomes "%20"; for example "Product Type"
		// becomes "Product%20Type" and null becomes "%20".
		if(catalogName.contains(" ")){
			catalogName = catalogName.replace(" ", "%20");
		}else if(catalogName.equals("")){
			catalogName = "%20";
		}
		catalogEntries.put("catalogName", catalogName);
		if (ConnectionManager.getInstance().isInternetAvailable(VOCMainActivity.getInstance())) {
			MizeResponse catalogResponse = null;
			String catalogData = postCatalogRequest(catalogName);
			if (catalogData !=null) {
				catalogResponse = mzpdiManager.getCatalog(catalogData);
			}

			// A failed or null request still reaches setCatalogs with a null response, which
			// stores a menu holding only the blank "0" entry.
			setCatalogs(catalogName,index1,groupIndex, catalogResponse, 0);
		} else {
			if(AccessControlManager.getInstance().isFeatureIncluded(_context, "FEATURE_OFFLINE_FEEDBACK")){
				// The table is read and parsed at most once per instance; later catalog fields
				// reuse catalogList, or offlineCatalogEntrys once setCatalogs has built it.
				if (offlineCatalogEntrys == null  && catalogList == null){

					OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
					Utils utils = Utils.getInstance();
					String tableName;
					tableName = utils.getMetaStorageName(_context, "SB_FEEDBACK");
					// The table name is the meta storage name for "SB_FEEDBACK" followed by
					// "_VocCatalog".
					tableName = tableName + "_VocCatalog";
					String dataFromDB = offlineDataHelper.getEntityFromDB(_context, tableName);
					catalogList = new Gson().fromJson(dataFromDB, CatalogItem[].class); }

				setCatalogs(rawCatalogName,index1,groupIndex, catalogList, 0);
			}
		}
	}

	/**
	 * Offline overload. Looks up catalogName among the offline items and stores a code-to-name
	 * map, always starting with "0" mapped to "", plus the entry list, under the target field. A
	 * name that is not present, or an empty item array, stores just {"0": ""} and a null entry
	 * list. An entry whose code is "0" replaces the blank option, as both use the same key.
	 */
	private void setCatalogs(String catalogName,int index,int groupIndex, CatalogItem[] catalogItem, int size) {
		spinnerArray = new HashMap<String, String>();
		catalogEntryCache = null;
		if(catalogName != null && catalogItem != null && catalogItem.length > 0) {
			// The name index is built from the first non-empty array passed in and kept for the
			// life of the instance; a later item with the same catalog name overwrites an earlier
			// one.
			if(this.offlineCatalogEntrys == null) {
				this.offlineCatalogEntrys = new HashMap<String,List<CatalogEntryCaches>>();
				for(int i=0; i<catalogItem.length; i++) {
					if(catalogItem[i] != null && catalogItem[i].getCatalogName() != null) {
						this.offlineCatalogEntrys.put(catalogItem[i].getCatalogName(), catalogItem[i].getCatalogEntryCaches());
					}
				}
			}
			if(this.offlineCatalogEntrys != null && this.offlineCatalogEntrys.size() > 0  && this.offlineCatalogEntrys.containsKey(catalogName)) {
				catalogEntryCache = this.offlineCatalogEntrys.get(catalogName);
				// size comes in as 0 from the caller and is replaced only here, so the loop below
				// adds nothing when the name is missing.
				size = catalogEntryCache.size();
			}
			// spinnerArray is a new map for each catalog field, so each field's entry in
			// catalogs holds only the codes of its own catalog.
			spinnerArray.put("0", "");
			if(catalogEntryCache!=null){
			for (int i = 1; i <= size; i++) {
				spinnerArray.put(catalogEntryCache.get(i-1).getEntryCode(), catalogEntryCache.get(i-1).getEntryName());
			}}
		} else {
			spinnerArray.put("0", "");
			catalogEntryCache = null;
		}
		// groupIndex -1 means index is a top-level position in _fieldData; otherwise index is the
		// child's position in that group's field list.
		if(groupIndex == -1){	
			catalogs.put(_fieldData.get(index), spinnerArray);
			catalogEntrys.put(_fieldData.get(index), catalogEntryCache);
		}else{	
			catalogs.put(_fieldData.get(groupIndex).getFieldList().get(index), spinnerArray);
			catalogEntrys.put(_fieldData.get(groupIndex).getFieldList().get(index), catalogEntryCache);
		}
	}
	/**
	 * Online overload. Counts as success only with a non-null meta whose status is "SUCCESS"; the
	 * response items are serialized and parsed again with Gson to get typed CatalogItem objects,
	 * and only the first item's entries are used. With 3 entries the map gets 4 keys: "0" for the
	 * blank choice and the three entry codes.
	 */
	private void setCatalogs(String catalogName,int index,int groupIndex, MizeResponse response, int size) {
		spinnerArray = new HashMap<String, String>();
		if (catalogName != null && response != null && response.getMeta() != null && response.getMeta().getStatus().equals("SUCCESS")) {

			String jsonString = new Gson().toJson(response.getItems());
			CatalogItem[] catalogItem = new Gson().fromJson(jsonString, CatalogItem[].class);
			if (catalogItem != null && catalogItem.length > 0 && catalogItem[0].getCatalogEntryCaches() != null) {
				catalogEntryCache = catalogItem[0].getCatalogEntryCaches();
				size = catalogEntryCache.size();
			}

			spinnerArray.put("0", "");
			for (int i = 1; i <= size; i++) {
				spinnerArray.put(catalogEntryCache.get(i-1).getEntryCode(), catalogEntryCache.get(i-1).getEntryName());
			}
		} else {
			spinnerArray.put("0", "");
			catalogEntryCache = null;
		}

		if(groupIndex == -1){
			catalogs.put(_fieldData.get(index), spinnerArray);
			catalogEntrys.put(_fieldData.get(index), catalogEntryCache);
		}else{
			catalogs.put(_fieldData.get(groupIndex).getFieldList().get(index), spinnerArray);
			catalogEntrys.put(_fieldData.get(groupIndex).getFieldList().get(index), catalogEntryCache);
		}
	}

	 /**
	  * Replaced by the validation response's app error messages on each generateForm when they
	  * exist, and passed to the widgets that take it.
	  */
	 public  Map<String,String> appMesagesMap = new HashMap<String, String>();

	/**
	 * Rebuilds _widgets and _map from scratch and returns a new vertical container holding a
	 * ScrollView around a column of the widgets' views.
	 */
	public LinearLayout generateForm() {
		_widgets = new ArrayList<FormWidget>();
		_map = new HashMap<String, FormWidget>();
		FormWidget w = null;
		// a hide flag left by a formula evaluated on an earlier page or change does not carry into this page
		FormEditText.isHidden = false;
		FormSpinner.isHidden = false;
		FormAttachmentsView.isHidden = false;
		try {
			getAppMessages();
			// Single-question mode shows one page per field group: when the field at
			// mFieldGroupIndex is a group, only that group's widget is built. If the index is past
			// the end, for example 5 with 3 fields, or the field is not a group, every field is
			// built instead.
			if(VOCMainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")){
				if(_fieldData.size() > mFieldGroupIndex && _fieldData.get(mFieldGroupIndex).getType() != null && _fieldData.get(mFieldGroupIndex).getType().equals("fieldGroup")){
					w=getWidget(_context,_fieldData.get(mFieldGroupIndex),mFieldGroupIndex);
					// Unhandled types and field groups with no children come back null from
					// getWidget and are left out.
					if(w!=null){
						_widgets.add(w);
						// _map holds each widget under its field name, which updateToggles looks up.
						_map.put(w._property, w);
					}				
				}else {
					for (int i=0; i<_fieldData.size(); i++){
						w=getWidget(_context,_fieldData.get(i),i);
						if(w!=null){
							_widgets.add(w);
							_map.put(w._property, w);
						}				
					}
				}
			}else{
				// In multi-question mode the field-group layout passed to init is hidden and every
				// field is shown on one page.
				_fieldGroupsLayout.setVisibility(View.GONE);  
				for (int i=0; i<_fieldData.size(); i++){
					w=getWidget(_context,_fieldData.get(i),i);
					  if(w!=null){
						_widgets.add(w);
						_map.put(w._property, w);	 
					  }				
				}
			}

		} catch (Exception e) {
			// An exception while building stops the loop but keeps the widgets built so far, and
			// those are still laid out below.
			System.out.println("MakeMachine" + e.getMessage());
		}

		_container = new LinearLayout(_context);
		_container.setOrientation(LinearLayout.VERTICAL);
		_container.setLayoutParams(defaultLayoutParams);
		_viewport = new ScrollView(_context);
		_viewport.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		_layout = new LinearLayout(_context);
		_layout.setOrientation(LinearLayout.VERTICAL);
		_layout.setLayoutParams(defaultLayoutParams);
		// Views are added in the order widgets were built, which follows their order in
		// _fieldData.
		for (int i = 0; i < _widgets.size(); i++) 
		{
				_layout.addView(_widgets.get(i).getView());
		}
		_viewport.addView(_layout);
		_container.addView(_viewport);
		return _container;
	}

	/**
	 * Leaves appMesagesMap as it was when the validation response or its messages are missing.
	 */
	private void getAppMessages(){
		if(VOCMainActivity.getMainActivityInstance().getValidationResponse() != null &&
				VOCMainActivity.getMainActivityInstance().getValidationResponse().getAppErrorMessages() != null) {
			appMesagesMap =	VOCMainActivity.getMainActivityInstance().getValidationResponse().getAppErrorMessages();
		}
	}
	
	/**
	 * Builds the widget for one top-level field, or for a field group with all its children;
	 * returns null for a group with no children or for an unhandled type. index must be the
	 * field's position in _fieldData, because the group widget is built from
	 * _fieldData.get(index).
	 */
	protected FormWidget getWidget(Context context, Field field,int index) {

		int id = getId(field);
		FormWidget w = null;
		// The default is written back into the Field, so later code sees "text" as its type.
		if (field.getType() == null) {
			field.setType("text");
		}
		String type = field.getType();
		
		if (type.equals("fieldGroup")){
			if(field.getFieldList().size()>0){
				_fieldGroupWidgets = new ArrayList<FormWidget>();
				// Children get the flattened list from getAllFields and the parent group's skip
				// rules, while top-level widgets get _fieldData. Child types not listed below,
				// such as "rating", get no widget.
				for (int i = 0; i < field.getFieldList().size(); i++) {
					if(field.getFieldList().get(i).getType() == null) {
						field.getFieldList().get(i).setType("text");
					}
					type = field.getFieldList().get(i).getType();	
					
					if (type.equals("text")) {						
						FormEditText feedbackText = new FormEditText(getAllFields(), _form, context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)),appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
						_fieldGroupWidgets.add(feedbackText);
					} else if (type.equals("document")) {
						FormTextView textView = new FormTextView(_form,getAllFields(), context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)));
						_fieldGroupWidgets.add(textView);
					}
					else if (type.equals("radio")) {
						FormRadio radio = new FormRadio(field.getFieldList().get(i),_fieldData, _form, context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)),appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
						radio.setToggleHandler(new FormWidgetToggleHandler());
						_fieldGroupWidgets.add(radio);
					}else if (type.equals("checkbox")) {
						FormCheckBox checkBox = new FormCheckBox(field,"fieldGroup",getAllFields(), _form, context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)),appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
						checkBox.setToggleHandler(new FormWidgetToggleHandler());
						_fieldGroupWidgets.add(checkBox);
					}else if (type.equals("textarea")) {
						FormEditText textArea = new FormEditText(getAllFields(), _form, context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)),appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
						_fieldGroupWidgets.add(textArea);
					}else if (type.equals("url")) {
						FormUrlView urlView = new FormUrlView(_form,getAllFields(), context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)));
						_fieldGroupWidgets.add(urlView);
					} else if (type.equals("date")) {
						FormDate formDate = new FormDate(getAllFields(), _form, context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)),appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
						_fieldGroupWidgets.add(formDate);
					}else if (type.equals("currency")) {
						// Group children of type radioGroup and checkbox are built from
						// the parent group Field's data, not the child's.
						FormEditText currency = new FormEditText(getAllFields(), _form, context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)),appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
						_fieldGroupWidgets.add(currency);
					}else if (type.equals("signature")) {
						FormSignatureView formSignatureView = new FormSignatureView(getAllFields(), _form, context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)),appMesagesMap,field.getSkiprules());
						_fieldGroupWidgets.add(formSignatureView);
					} else if (type.equals("catalog")) {
						JSONObject menuData = new JSONObject();
						HashMap<String, String> menu = null;
						// A child catalog with no stored options gets the {"": ""} menu, and its
						// spinner receives the parent group's attributes rather than the child's.
						Field temp_field = field.getFieldList().get(i);
						
					if (catalogs != null && catalogs.get(temp_field)!=null)
							menu = catalogs.get(temp_field);
						else 
							menu = new HashMap<String, String>();
						
						menu = catalogs.get(temp_field);
						if (menu != null) {
							for (int j = 0; j < menu.size(); j++) {
								try {
									menuData.put("" + j, menu.get(j));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							menu = new HashMap<String, String>();
							menu.put("", "");
						}
						FormSpinner spinner = new FormSpinner(getAllFields(), _form,
								context, getTitle(field.getFieldList().get(i)), menu,
								getId(field.getFieldList().get(i)),appMesagesMap,field.getSkiprules(),catalogEntrys.get(temp_field), VOCFormActivity.mode, _isFromVocSB,field.getAttrs());
								spinner.setToggleHandler(new FormWidgetToggleHandler());
								_fieldGroupWidgets.add(spinner);
					} else if (type.equals("instruction")) {
						FormTextView textView = new FormTextView(_form,getAllFields(), context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)));
						_fieldGroupWidgets.add(textView);
					}else if (type.equals("attachment")) {
						FormAttachmentsView formAttachmentsView = new FormAttachmentsView(_form,getAllFields(), context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)),appMesagesMap,field.getSkiprules(),_inspFormStatus, _groupIndex, _childIndex,_isFromVocSB,this);
						_fieldGroupWidgets.add(formAttachmentsView);
					}else if (type.equals("rowtitle")) {
						RowTitleView rowTitleView = new RowTitleView(_form,getAllFields(), context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)));
						_fieldGroupWidgets.add(rowTitleView);
					}else if(type.equals("numeric")){
						FormNumeric formNumeric =  new FormNumeric(getAllFields(), _form, context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)),appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
						_fieldGroupWidgets.add(formNumeric);
					}else if(type.equals("decimal")){
						FormNumeric formNumeric =new FormNumeric(getAllFields(), _form, context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)),appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
						_fieldGroupWidgets.add(formNumeric);
					}else if (type.equals("lookup")) {
						FormLookupSearch formLookupSearch = new FormLookupSearch(getAllFields(), _form, context, getTitle(field.getFieldList().get(i)), getId(field.getFieldList().get(i)),appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
						_fieldGroupWidgets.add(formLookupSearch);
					}else if (type.equals("radioGroup")) {
						FormRadioGroup formRadioGroup = new FormRadioGroup(field,_fieldData, _form, context, getTitle(field), getId(field),appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
						formRadioGroup.setToggleHandler(new FormWidgetToggleHandler());
						_fieldGroupWidgets.add(formRadioGroup);
					}
				}
				// An empty intl list falls back to the "" label.
				if (field.getLabel().getIntl() != null && field.getLabel().getIntl().size() > 0 && field.getLabel().getIntl().get(0).getName()!=null)
				w = new FormFieldGroup(_form,getAllFields(), _fieldData.get(index),field.getLabel().getIntl().get(0).getName(), context, _fieldGroupWidgets, index);
				else 
				w = new FormFieldGroup(_form,getAllFields(), _fieldData.get(index),"", context, _fieldGroupWidgets, index);
			}
		}else{
			
			// Top-level numeric and decimal share FormNumeric, currency uses FormEditText, and
			// instruction and document share FormTextView; a top-level textarea becomes a
			// FormTextArea while a child one becomes a FormEditText.
			if (type.equals("text")) {
				w = new FormEditText(_fieldData, _form, context, getTitle(field), id,appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
				
			}  else if (type.equals("numeric")) {
				w = new FormNumeric(_fieldData, _form, context, getTitle(field), id,appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
			} else if (type.equals("decimal")) {
				w = new FormNumeric(_fieldData, _form, context, getTitle(field), id,appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
			} else if (type.equals("checkbox")) {
				FormCheckBox checkBox = new FormCheckBox(field,type,_fieldData, _form, context, getTitle(field), id,appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
				checkBox.setToggleHandler(new FormWidgetToggleHandler());
				w = checkBox;
			} else if (type.equals("radio")) {
				FormRadio radio = new FormRadio(field,_fieldData, _form, context, getTitle(field), id,appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
				radio.setToggleHandler(new FormWidgetToggleHandler());
				w = radio;
			}else if (type.equals("radioGroup")) {
				FormRadioGroup radioGroup = new FormRadioGroup(field,_fieldData, _form, context, getTitle(field), id,appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
				radioGroup.setToggleHandler(new FormWidgetToggleHandler());
				w = radioGroup;
			} else if (type.equals("currency")) {
				w = new FormEditText(_fieldData, _form, context, getTitle(field), id,appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
			} else if (type.equals("date")) {
				w = new FormDate(_fieldData, _form, context, getTitle(field), id,appMesagesMap,field.getSkiprules(), VOCFormActivity.mode);
			}else if (type.equals("url")) {
				w = new FormUrlView(_form,_fieldData, context, getTitle(field), id);
			} else if (type.equals("signature")) {
				// The signature widget takes field.getId() directly and receives no messages or
				// skip rules.
				w = new FormSignatureView(_form, _fieldData, context, getTitle(field), field.getId(), VOCFormActivity.mode);
			}  else if (type.equals("textarea")) {
				w = new FormTextArea(_fieldData, _form, context, getTitle(field), id,appMesagesMap,field.getSkiprules(), VOCFormActivity.mode, _isFromVocSB);
			}else if (type.equals("catalog")) {
				JSONObject menuData = new JSONObject();
				// As in the group branch, a field with no stored catalog gets the {"": ""} menu.
				HashMap<String, String> menu = catalogs.get(field);
				if (menu == null) {
					menu = new HashMap<String, String>();
					menu.put("", "");
				}
				for (int i = 0; i < menu.size(); i++) {
					try {
						menuData.put("" + i, menu.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				FormSpinner spinner = new FormSpinner(_fieldData, _form,
						context, getTitle(field), menu,
						getId(field),appMesagesMap,field.getSkiprules(),catalogEntrys.get(field), VOCFormActivity.mode, _isFromVocSB,field.getAttrs());
				spinner.setToggleHandler(new FormWidgetToggleHandler());
				w = spinner;
			} else if (type.equals("instruction")) {
				w = new FormTextView(_form,_fieldData, context, getTitle(field), field.getId());
			}else if (type.equals("document")) {
				w = new FormTextView(_form,_fieldData, context, getTitle(field), field.getId());
			}  else if (type.equals("attachment")) {
				FormAttachmentsView formAttachmentsView = new FormAttachmentsView(_form, _fieldData, context, getTitle(field), getId(field),appMesagesMap,field.getSkiprules(),_inspFormStatus, _groupIndex, _childIndex,_isFromVocSB,this);
			 w=formAttachmentsView;
			}else if (type.equals("rowtitle")) {
				w = new RowTitleView(_form,_fieldData, context, getTitle(field), field.getId());
			}else if(type.equals("rating")){
				FormRating formRating = new FormRating(_fieldData, _form, context, getTitle(field), id,field.getAlias(),appMesagesMap, field.getAttrs());
				w = formRating;
			}
			
		}
		return w;
	}

	/**
	 * Orders widgets by ascending getPriority; it never returns 0, so two equal priorities compare
	 * as -1 whichever way round they are passed.
	 */
	class PriorityComparison implements Comparator<FormWidget> {
		public PriorityComparison() {
		}

		@Override
		public int compare(FormWidget lhs, FormWidget rhs) {
			return lhs.getPriority() > rhs.getPriority() ? 1 : -1;
		}
	}
	/**
	 * Flattens one level: returns a new list of every child of every top-level field, without the
	 * top-level fields themselves. For [A, G{x, y}] where A has no children, the result is [x, y].
	 * Each top-level field's getFieldList() must be non-null.
	 */
	private List<Field> getAllFields(){
		List<Field> fieldData = new ArrayList<Field>();
		for (int i = 0; i < _fieldData.size(); i++) {
			for (int j = 0; j <_fieldData.get(i).getFieldList().size(); j++) {
				fieldData.add(_fieldData.get(i).getFieldList().get(j));
			}
		}
		return fieldData;
	}

	/**
	 * Uses the first intl entry's name as the label, or "" when the intl list is null or empty.
	 */
	private String getTitle(Field f) {
		if (f.getLabel().getIntl() != null && f.getLabel().getIntl().size() > 0)
			return f.getLabel().getIntl().get(0).getName();
		else
			return "";
	}

	private int getId(Field f) {
		return f.getId();
	}	

	/**
	 * Forwards only request code 0, to the static formAttachmentsView; the local widgets named
	 * formAttachmentsView in getWidget do not assign it, so this class never sets it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0) {
			formAttachmentsView.onActivityResult(requestCode, resultCode, data);
		}

	}
	
}
