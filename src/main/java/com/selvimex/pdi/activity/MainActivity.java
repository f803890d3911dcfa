package com.selvimex.pdi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.common.MizeUtil;
import com.selvimex.common.NetworkDetector;
import com.selvimex.common.SyncHelper;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.ValidateResponse;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.pdi.R;
import com.selvimex.pdi.database.PdiDataSource;
import com.selvimex.pdi.fragment.PdiListFragment;
import com.selvimex.pdi.web.PdiDetailsAsyncTaskPost;
import com.selvimex.web.MizeAsyncTask;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The inspection (PDI) screen: the list of forms kept on the device (online, the server's records
 * are fetched into it), a form with Save, and "Sync all", which also sends the feedback forms kept
 * offline.
 * getInstance() is the screen created last (the context of the sync's dialogs and tasks);
 * getMainActivityInstance() is the one object that keeps the forms' state for the process: the
 * local forms store, the fields by alias, the N/A flags, the validation outcome and the meta.
 */
public class MainActivity extends AppCompatActivity {

	public static boolean isTryAgainPressed = false;
	/** The user already agreed to use cellular data for the next sync. */
	public static boolean is3GAlreadyAccepted = false;
	/** The user agreed to transfer over cellular data. */
	public static boolean isDownloadOKWithCellular = false;

	private static MainActivity mainActivityInstance;
	protected static MainActivity instance;

	/** Holds the local forms store. */
	public static class FormFields {
		public PdiDataSource datasource;
	}

	public FormFields fields = new FormFields();
	public Map<String, Field> allFieldsMap = new HashMap<String, Field>();
	/** "true" to show the form one question at a time. */
	public String isSingleQuestion = "false";

	private Map<String, Integer> commentsSavedPos = new HashMap<String, Integer>();
	private ValidateResponse validationResponse = new ValidateResponse();
	private boolean parentNAFlag;
	private boolean NAFlag;
	private Meta metaData;
	private NetworkDetector networkDetector;

	public static synchronized MainActivity getMainActivityInstance() {
		if (mainActivityInstance == null) {
			mainActivityInstance = new MainActivity();
		}
		return mainActivityInstance;
	}

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdi_main);
		getMainActivityInstance().fields.datasource = new PdiDataSource(this);
		InspectionSpecs.getInstance().initInspectionSpecs(this, getIntent().getStringExtra("SELECTED_SRC"));
		CouchbaseHandler.getInstance().init(this);
		NetworkDetector.update(this);
		networkDetector = new NetworkDetector();
		registerReceiver(networkDetector, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		SyncHelper.registerSyncBR();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.pdi_container, new PdiListFragment()).commit();
		}
		if (connectedToInternet()) {
			downloadForms();
		}
	}

	/** Keeps each record at the server on the device, unless it is kept already, and shows the list again. */
	private void downloadForms() {
		new PdiDetailsAsyncTaskPost(this, null, "list_type") {
			@Override
			protected void onPostExecute(String result) {
				progress.dismiss();
				if (!checkForSuccess()) {
					return;
				}
				try {
					for (InspectionForm form : SyncHelper.getGson().fromJson(new JSONObject(mReturnString).get("items").toString(), InspectionForm[].class)) {
						form.setSyncStatus(true);
						getMainActivityInstance().saveFormToDB(new InspectionForm[]{form}, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendBroadcast(new Intent("com.selvimex.pdi.sync_complete_intent"));
			}
		}.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
	}

	/**
	 * Saves the inspection as filled in, marked not synced. Online it is posted at once; without
	 * network it is kept as the offline document that Sync all posts, where inspections may be kept
	 * offline (ENABLE_PDI_OFFLINE); else the no-network message shows.
	 */
	public void saveForm(InspectionForm[] item) {
		item[0].setSyncStatus(false);
		getMainActivityInstance().saveFormToDB(item, true);
		if (connectedToInternet()) {
			try {
				SyncHelper.setFormData(item, this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return;
		}
		if (!CouchbaseHandler.getInstance().isOfflineEnableForSB(this, InspectionSpecs.getInstance().selectedSrc)) {
			MizeUtil.showDialog(this, getString(R.string.Label_netWorkMsg));
			return;
		}
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("id", String.valueOf(item[0].getId()));
		properties.put("type", InspectionSpecs.getInstance().selectedSrc.toLowerCase());
		properties.put("syncReady", true);
		properties.put("entityData", SyncHelper.getGson().toJson(item));
		CouchbaseHandler.getInstance().createKCDocument(this, properties);
		Toast.makeText(this, R.string.pdi_saved_offline, Toast.LENGTH_SHORT).show();
	}

	/** Sends each feedback form kept offline; one the server takes leaves the list. */
	private void sendOfflineFeedbackForms() {
		String stored = new OfflineDataHelper().getEntityFromDB(this,
				Utils.getInstance().getMetaStorageName(this, "OFFLINE_FEEDBACK_FORMS") + "_DOMAIN_OBJECT");
		VocForm[] forms = stored == null ? new VocForm[0] : SyncHelper.getGson().fromJson(stored, VocForm[].class);
		for (VocForm form : forms) {
			try {
				SyncHelper.setFeedbackFormData(form, this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkDetector);
		SyncHelper.unregisterSyncBR();
		super.onDestroy();
	}

	/**
	 * The screen's receivers hear this app's own broadcasts (and system ones): they are registered
	 * not exported, which Android 13 and later ask to be stated.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return super.registerReceiver(receiver, filter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_pdi_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_sync_all) {
			SyncHelper.syncAll(this, null, "sync_all");
			sendOfflineFeedbackForms();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Maps the fields, and the fields inside them, by alias. */
	public void addFieldsToMapWithAliasNames(List<Field> fieldList) {
		if (fieldList == null) {
			return;
		}
		for (Field field : fieldList) {
			if (field != null) {
				allFieldsMap.put(field.getAlias(), field);
				addFieldsToMapWithAliasNames(field.getFieldList());
				addFieldsToMapWithAliasNames(field.getInstance());
			}
		}
	}

	public boolean connectedToInternet() {
		if (getInstance() == null) {
			return false;
		}
		NetworkDetector.update(getInstance());
		return NetworkDetector.isOnline;
	}

	/** The forms kept on the device, or null before the store is open. */
	public ArrayList<InspectionForm[]> getForms() {
		if (fields.datasource == null) {
			return null;
		}
		return fields.datasource.getForms(getInstance());
	}

	public void saveFormToDB(InspectionForm[] items, boolean replace) {
		if (fields.datasource != null) {
			fields.datasource.saveForm(items, replace);
		}
	}

	public void saveMetaToDB(Meta meta, String formId) {
		if (fields.datasource != null) {
			fields.datasource.saveMeta(meta, formId);
		}
	}

	/** The record's JSON as the server takes it: without the device-only sync flag. */
	public String getSupportedJson(String json) {
		JsonObject object = new Gson().fromJson(json, JsonObject.class);
		object.remove("syncStatus");
		return object.toString();
	}

	/** The offline (Couchbase) document of the record with this local id, or null. */
	public Document getDocument(String id) {
		return CouchbaseHandler.getInstance().getDocumentIfExist(id, InspectionSpecs.getInstance().selectedSrc);
	}

	public Map<String, Integer> getCommentsSavedPos() {
		return commentsSavedPos;
	}

	public ValidateResponse getValidationResponse() {
		return validationResponse;
	}

	public void setValidationResponse(ValidateResponse validationResponse) {
		this.validationResponse = validationResponse;
	}

	public boolean getParentNAFlag() {
		return parentNAFlag;
	}

	public void setParentNAFlag(boolean parentNAFlag) {
		this.parentNAFlag = parentNAFlag;
	}

	public boolean getNAFlag() {
		return NAFlag;
	}

	public void setNAFlag(boolean NAFlag) {
		this.NAFlag = NAFlag;
	}

	public Meta getMetaData() {
		return metaData;
	}

	public void setMetaData(Meta metaData) {
		this.metaData = metaData;
	}
}
