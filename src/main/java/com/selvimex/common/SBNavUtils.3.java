package com.selvimex.common;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.resource.ResourceDefinition;
import com.selvimex.domain.resource.ResourceTimeOff;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.web.MizeAsyncTask;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads metadata and details for a service board, fetching them from the
 * elastic endpoints and storing them in the local database.
 */
public class SBNavUtils {

	ProgressDialog prDialog;
	AppCompatActivity mzContext;
	public  String elasticMetaURL;
	public  String elasticBrandingURL;
	public String elasticInboxURL;

	public MZMetaSummary inspectionMetaSummaryObj;

	AsyncTaskListener listener;
	String SB_NAME;

	/**
	 * Fetches the meta, branding and inbox documents for sbName in that order on a background
	 * thread, stores them locally, then calls the listener on the UI thread. Fields are set before
	 * the task starts so the background thread sees this board's name and context.
	 */
	public void loadMetaOnly(AppCompatActivity context, String sbName,
							 Bundle inputBundle, AsyncTaskListener listener) {

		// Must run before the task is executed, because doInBackground reads the three elastic URL
		// fields it fills in.
		initElasticURLS(sbName,context);
		this.mzContext = context;
		this.SB_NAME=sbName;
		this.listener = listener;

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				String dialogMsg = LocalizationCommonMessages.getInstance()
						.getLocalised_loadingplswait_text();

				prDialog = new ProgressDialog(mzContext);
				if (dialogMsg == null)
					prDialog.setMessage("Loading Please wait...");
				else
					prDialog.setMessage(dialogMsg);
				prDialog.setIndeterminate(false);
				prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				prDialog.setCancelable(false);

				// Showing a dialog on a finishing activity throws, so show only while the activity
				// is alive.
				if (null != prDialog && !mzContext.isFinishing()) {
					try {
						prDialog.show();

					} catch (Exception e) {
						Log.e("ERROR", e.getMessage());
					}
				}

			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Dismissing against a finished activity can throw, so the dialog is only closed
				// while the activity is still running.
				if (prDialog != null && prDialog.isShowing()
						&& !mzContext.isFinishing()) {
					prDialog.dismiss();
				}

				// A null input bundle is replaced by an empty one so the stored branding and inbox
				// strings can still be attached.
				Bundle jsonBundle = inputBundle;

				if (inputBundle == null) {
					jsonBundle = new Bundle();
				}

				// Reads back what doInBackground stored under the "_COMP_STYLE" key; if the fetch
				// failed this is whatever an earlier run left, or the helper's empty result.
				String meta_json_string = new OfflineDataHelper()
						.getEntityFromDB(mzContext, Utils.getInstance()
								.getMetaStorageName(mzContext, SB_NAME) + "_COMP_STYLE");

				jsonBundle.putString("BRANDING_JSON", meta_json_string);

				String inbox_json_string = new OfflineDataHelper()
						.getEntityFromDB(mzContext, Utils.getInstance()
								.getMetaStorageName(mzContext, SB_NAME) + "_INBOX_JSON");

				jsonBundle.putString("INBOX_JSON", inbox_json_string);

				// Both branches notify the listener with a null response; only the selected entity
				// id is copied into the local bundle first.
				if (inputBundle != null
						&& inputBundle.containsKey("SELECTED_ENTITY_ID")
						&& inputBundle.getString("SELECTED_ENTITY_ID") != null) {
					jsonBundle.putString("SELECTED_ENTITY_ID",
							inputBundle.getString("SELECTED_ENTITY_ID"));
					SBNavUtils.this.listener.OnTaskCompleted(null);
				} else {
					SBNavUtils.this.listener.OnTaskCompleted(null);
				}
			}

			// Each of the three requests is attempted only on HTTP 200; any other status skips
			// that document without stopping the next one.
			@Override
			protected Void doInBackground(Void... arg0) {
				HttpURLConnection urlConnection1;
				try {

					URL url = new URL(elasticMetaURL);
					urlConnection1 = (HttpURLConnection) url.openConnection();
					urlConnection1.setRequestProperty("Authorization", "Basic " +
							Utils.getBasicAuthenticationEncoding(mzContext,
									"json_user_auth.properties",
									"USERNAME", "PASSWORD"));

					// Any non-200 status leaves the earlier stored meta in place.
					if ((urlConnection1.getResponseCode() == HttpURLConnection.HTTP_OK)) {

						String earthquakeData = readStream(urlConnection1.getInputStream());
						Log.v("From JSON-SERVER", earthquakeData);

						// This inner catch keeps a malformed meta response from preventing the
						// branding and inbox fetches below.
						try {
							JSONObject jsonObjectPer = new JSONObject(earthquakeData);
							JSONObject hits_org_per = jsonObjectPer.getJSONObject("hits");

							// A missing "total" reads as -1, so an empty or unexpected result
							// stores nothing. Only the first hit is used.
							if (hits_org_per.optInt("total", -1) > 0) {
								JSONArray hits_org = hits_org_per
										.getJSONArray("hits");
								JSONObject source_org = hits_org
										.getJSONObject(0).getJSONObject(
												"_source");

								if (source_org.has("meta-json")) {
									new OfflineDataHelper()
											.saveOrUpdateEntityToDB(
													mzContext,
													Utils.getInstance()
															.getMetaStorageName(
																	mzContext,
																	SB_NAME)
															+ "_META_JSON",
													source_org.getJSONObject(
															"meta-json")
															.toString());
								}
								// Runs even when "meta-json" is absent, in which case
								// getJSONObject throws and the remaining definitions in this
								// document are not saved.
								inspectionMetaSummaryObj = new Gson().fromJson(source_org.getJSONObject(
										"meta-json").toString(),MZMetaSummary.class);

								if (source_org.has("catalog-defn")) {
									new OfflineDataHelper()
											.saveOrUpdateEntityToDB(
													mzContext,
													Utils.getInstance()
															.getMetaStorageName(
																	mzContext,
																	SB_NAME)
															+ "_CATALOG_DEFN",
													source_org.getJSONObject(
															"catalog-defn")
															.toString());
								}

								if (source_org.has("lookup-defn")) {
									new OfflineDataHelper()
											.saveOrUpdateEntityToDB(
													mzContext,
													Utils.getInstance()
															.getMetaStorageName(
																	mzContext,
																	SB_NAME)
															+ "_LOOKUP_DEFN",
													source_org.getJSONObject(
															"lookup-defn")
															.toString());
								}

								if (source_org.has("multilookup-defn")) {
									new OfflineDataHelper()
											.saveOrUpdateEntityToDB(
													mzContext,
													Utils.getInstance()
															.getMetaStorageName(
																	mzContext,
																	SB_NAME)
															+ "_MULTI_LOOKUP_DEFN",
													source_org.getJSONObject(
															"multilookup-defn")
															.toString());
								}

								if (source_org.has("genericSearch-defn")) {
									new OfflineDataHelper()
											.saveOrUpdateEntityToDB(
													mzContext,
													Utils.getInstance()
															.getMetaStorageName(
																	mzContext,
																	SB_NAME)
															+ "_GEN_SEARCH_DEFN",
													source_org.getJSONObject(
															"genericSearch-defn")
															.toString());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					url = new URL(elasticBrandingURL);
					urlConnection1 = (HttpURLConnection) url.openConnection();
					urlConnection1.setRequestProperty("Authorization", "Basic " +
							Utils.getBasicAuthenticationEncoding(mzContext,
									"json_user_auth.properties",
									"USERNAME", "PASSWORD"));
					// Unlike the meta block, a JSON error here falls to the outer catch and skips
					// the inbox fetch.
					if ((urlConnection1.getResponseCode() == HttpURLConnection.HTTP_OK)) {

						String earthquakeData = readStream(urlConnection1.getInputStream());
						Log.v("From JSON-SERVER", earthquakeData);

						JSONObject jsonObjectPer = new JSONObject(earthquakeData);
						JSONObject hits_org_per = jsonObjectPer.getJSONObject("hits");

						if (hits_org_per.optInt("total", -1) > 0) {
							JSONArray hits_org = hits_org_per.getJSONArray("hits");
							JSONObject source_org = hits_org.getJSONObject(0)
									.getJSONObject("_source");

							// The same branding source is saved under two keys; "_COMP_STYLE" is
							// the one read back in onPostExecute.
							new OfflineDataHelper().saveOrUpdateEntityToDB(
									mzContext, Utils.getInstance()
											.getMetaStorageName(mzContext, SB_NAME)
											+ "_COMP_STYLE",
									source_org.toString());

							new OfflineDataHelper().saveOrUpdateEntityToDB(
									mzContext, Utils.getInstance()
											.getMetaStorageName(mzContext, SB_NAME)
											+ "_BRANDING_JSON",
									source_org.toString());
						}
					}

					url = new URL(elasticInboxURL);
					urlConnection1 = (HttpURLConnection) url.openConnection();
					urlConnection1.setRequestProperty("Authorization", "Basic " +
							Utils.getBasicAuthenticationEncoding(mzContext,
									"json_user_auth.properties",
									"USERNAME", "PASSWORD"));
					if ((urlConnection1.getResponseCode() == HttpURLConnection.HTTP_OK)) {

						String earthquakeData = readStream(urlConnection1.getInputStream());
						Log.v("From JSON-SERVER", earthquakeData);

						JSONObject jsonObjectPer = new JSONObject(earthquakeData);
						JSONObject hits_org_per = jsonObjectPer
								.getJSONObject("hits");

						if (hits_org_per.optInt("total", -1) > 0) {

							JSONArray hits_org = hits_org_per
									.getJSONArray("hits");
							JSONObject source_org = hits_org
									.getJSONObject(0).getJSONObject(
											"_source");

							new OfflineDataHelper().saveOrUpdateEntityToDB(
									mzContext, Utils.getInstance()
											.getMetaStorageName(mzContext, SB_NAME)
											+ "_INBOX_JSON",
									source_org.toString());

						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

		}.execute();

	}

	/**
	 * Same storage flow as loadMetaOnly but reads the documents through getLocalMeta, then opens
	 * entity details or the indirect time screen. Relies on mzContext and the elastic URL fields
	 * already being set.
	 */
	private void loadMetaAndDetails(final Bundle inputBundle, final String sbName) {

		SB_NAME = sbName;

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Reuses or builds the dialog through setUIForProgressDialog, so the dialog passed
				// to the detail listeners below is this instance.
				prDialog = setUIForProgressDialog(prDialog);

				if (null != prDialog && !mzContext.isFinishing()) {
					try {
						prDialog.show();

					} catch (Exception e) {
						Log.e("ERROR", e.getMessage());
					}
				}

			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Bundle jsonBundle = inputBundle;

				if (jsonBundle == null) {
					jsonBundle = new Bundle();
				}

				String meta_json_string = new OfflineDataHelper()
						.getEntityFromDB(mzContext, Utils.getInstance()
								.getMetaStorageName(mzContext, sbName) + "_COMP_STYLE");
				jsonBundle.putString("BRANDING_JSON", meta_json_string);

				// The "SB_STANDARD_JOBS" board gets no inbox entry in the bundle.
				if (!sbName.equalsIgnoreCase("SB_STANDARD_JOBS")){
					String inbox_json_string = new OfflineDataHelper()
						.getEntityFromDB(mzContext, Utils.getInstance()
								.getMetaStorageName(mzContext, sbName) + "_INBOX_JSON");
					jsonBundle.putString("INBOX_JSON", inbox_json_string);
				}

				// A non-null selected entity id takes priority over the "IndirectTime" branch; the
				// details request then runs on a separate pool.
				if (inputBundle != null
						&& inputBundle.containsKey("SELECTED_ENTITY_ID")
						&& inputBundle.getString("SELECTED_ENTITY_ID") != null) {
					String parentID = inputBundle.getString("SELECTED_ENTITY_ID");
					String serverURL = inputBundle.getString("SERVICE_URL");
					jsonBundle.putString("SELECTED_ENTITY_ID", parentID);
					jsonBundle.putString("SERVICE_URL", serverURL);

					// Chooses the my-products listener when the "isFromMyProducts" flag is true; a
					// missing flag reads as false.
					if (inputBundle != null && inputBundle.getBoolean("isFromMyProducts")) {

						MyProductEntityDetailsTaskListener mylistener = new MyProductEntityDetailsTaskListener(
								inputBundle, prDialog);
						new GetDetailsAsyncPost(mzContext, parentID,
								jsonBundle, mylistener).executeOnExecutor(
								MizeAsyncTask.THREAD_POOL , new Void[]{});

					} else {
						EntityDetailsTaskListener listener = new EntityDetailsTaskListener(
								inputBundle, prDialog);
						new GetDetailsAsyncPost(mzContext, parentID,
								jsonBundle, listener).executeOnExecutor(
								MizeAsyncTask.THREAD_POOL , new Void[]{});
					}
				} else if (sbName.equalsIgnoreCase("IndirectTime")) {

					// Only the "technician" group looks up its resource definition first; other
					// groups open the screen with an empty ResourceTimeOff.
					if (CommonUtilities.getInstance().getGroupName(mzContext) != null
							&& CommonUtilities.getInstance().getGroupName(mzContext).equalsIgnoreCase("technician")) {
						AsyncTaskListener listener = new AsyncTaskListener() {
							@Override
							public void OnTaskStarted() {

							}

							@Override
							public void OnTaskCompleted(MizeResponse response) {

								Log.e("1005-RESP", response.toString());
								try {
									ResourceTimeOff resourceTimeOff = new ResourceTimeOff();
									if (response != null && response.getMeta() != null) {
										Gson gson = new Gson();
										// The resource is set only on a "SUCCESS" status with at
										// least one item; otherwise the screen still opens with an
										// empty ResourceTimeOff.
										if (response != null && response.getMeta() != null &&
												response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
											if (response.getItems() != null &&
													response.getItems().size() > 0) {
												// Round-trips the first item through JSON to turn
												// the generic item into a ResourceDefinition.
												resourceTimeOff.setResource(gson.fromJson(gson.toJson(response.getItems().get(0)), ResourceDefinition.class));
											}

										}
									}
									moveToNewIndirectTime(resourceTimeOff);
								} catch (Exception e) {
									e.printStackTrace();
									if (null != prDialog && prDialog.isShowing())
										prDialog.dismiss();
								}

							}

							@Override
							public void OnTaskInProgress(int progress) {

							}
						};
						Bundle getAllContactCommands = new Bundle();
						getAllContactCommands.putString("URL","/resourceDefinitionbyUser");
						getAllContactCommands.putString("REQUEST_TYPE","GET");
						new GenericAsyncTask(mzContext, getAllContactCommands, listener).
								executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
					} else {
						ResourceTimeOff resourceTimeOff = new ResourceTimeOff();
						moveToNewIndirectTime(resourceTimeOff);
					}
				}
				// Runs right after the details or resource request is started, not after it
				// finishes.
				if (null != prDialog && prDialog.isShowing()
						&& !mzContext.isFinishing()) {
					prDialog.dismiss();
				}

			}

			@Override
			protected Void doInBackground(Void... arg0) {

				// The board name is passed so getLocalMeta can resolve the document for this
				// board.
				String result = getLocalMeta(mzContext, elasticMetaURL, sbName);
				try {
					Log.v("From JSON-SERVER", result);
					// The inner catch lets branding and inbox still load when the meta document
					// cannot be parsed.
					try {
						JSONObject jsonObjectPer = new JSONObject(result);
						JSONObject hits_org_per = jsonObjectPer
								.getJSONObject("hits");

						if (hits_org_per.optInt("total", -1) > 0) {
							JSONArray hits_org = hits_org_per
									.getJSONArray("hits");
							JSONObject source_org = hits_org
									.getJSONObject(0).getJSONObject(
											"_source");

							if (source_org.has("meta-json")) {
								new OfflineDataHelper()
										.saveOrUpdateEntityToDB(
												mzContext,
												Utils.getInstance()
														.getMetaStorageName(
																mzContext,
																sbName)
														+ "_META_JSON",
												source_org.getJSONObject(
														"meta-json")
														.toString());
							}

							if (source_org.has("catalog-defn")) {
								new OfflineDataHelper()
										.saveOrUpdateEntityToDB(
												mzContext,
												Utils.getInstance()
														.getMetaStorageName(
																mzContext,
																sbName)
														+ "_CATALOG_DEFN",
												source_org.getJSONObject(
														"catalog-defn")
														.toString());
							}

							if (source_org.has("lookup-defn")) {
								new OfflineDataHelper()
										.saveOrUpdateEntityToDB(
												mzContext,
												Utils.getInstance()
														.getMetaStorageName(
																mzContext,
																sbName)
														+ "_LOOKUP_DEFN",
												source_org.getJSONObject(
														"lookup-defn")
														.toString());
							}

							if (source_org.has("multilookup-defn")) {
								new OfflineDataHelper()
										.saveOrUpdateEntityToDB(
												mzContext,
												Utils.getInstance()
														.getMetaStorageName(
																mzContext,
																sbName)
														+ "_MULTI_LOOKUP_DEFN",
												source_org.getJSONObject(
														"multilookup-defn")
														.toString());
							}

							if (source_org.has("genericSearch-defn")) {
								new OfflineDataHelper()
										.saveOrUpdateEntityToDB(
												mzContext,
												Utils.getInstance()
														.getMetaStorageName(
																mzContext,
																sbName)
														+ "_GEN_SEARCH_DEFN",
												source_org.getJSONObject(
														"genericSearch-defn")
														.toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// No null or empty check here, unlike the inbox step; a bad branding result
					// jumps to the outer catch and the inbox is not loaded.
					result = getLocalMeta(mzContext, elasticBrandingURL, sbName);
					Log.v("From JSON-SERVER", result);
					JSONObject jsonObjectPer = new JSONObject(result);
					JSONObject hits_org_per = jsonObjectPer.getJSONObject("hits");

					if (hits_org_per.optInt("total", -1) > 0) {
						JSONArray hits_org = hits_org_per.getJSONArray("hits");
						JSONObject source_org = hits_org.getJSONObject(0)
								.getJSONObject("_source");

						new OfflineDataHelper().saveOrUpdateEntityToDB(
								mzContext, Utils.getInstance()
										.getMetaStorageName(mzContext, sbName)
										+ "_COMP_STYLE",
								source_org.toString());

						new OfflineDataHelper().saveOrUpdateEntityToDB(
								mzContext, Utils.getInstance()
										.getMetaStorageName(mzContext, sbName)
										+ "_BRANDING_JSON",
								source_org.toString());
					}

					result = getLocalMeta(mzContext, elasticInboxURL, sbName);
					Log.v("From JSON-SERVER", result);
					// A null or empty inbox result is skipped, so the earlier stored inbox entry
					// stays in place.
					if (result != null && !result.isEmpty()) {
						jsonObjectPer = new JSONObject(result);
						hits_org_per = jsonObjectPer.getJSONObject("hits");

						if (hits_org_per.optInt("total", -1) > 0) {

							JSONArray hits_org = hits_org_per
									.getJSONArray("hits");
							JSONObject source_org = hits_org
									.getJSONObject(0).getJSONObject(
											"_source");

							new OfflineDataHelper().saveOrUpdateEntityToDB(
									mzContext, Utils.getInstance()
											.getMetaStorageName(mzContext, sbName)
											+ "_INBOX_JSON",
									source_org.toString());

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

		}.execute();
	}

}
