/*
 * Synchronises locally stored inspection forms with a server. syncAll starts a run, possibly after
 * a cellular-data prompt, by collecting sync-ready Couchbase records. Drafts are posted one by one
 * as new records, and the rest go in a single status request whose entity list is walked by index
 * through processForm. Out-of-sync entities are downloaded and stored, while local changes are
 * uploaded: pending attachments first, counted by static counters, then the form definition, whose
 * save result moves to the next entity. Progress lives in static fields shared by every caller,
 * and completion goes out as a broadcast chosen by mSyncPageType.
 */
package com.selvimex.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.FileAttachment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.form.Attachments;
import com.selvimex.domain.form.Entities;
import com.selvimex.domain.form.EntityResponse;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.form.FormEntity;
import com.selvimex.domain.form.FormEntityRequest;
import com.selvimex.domain.form.FormInstance;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.domain.form.Section;
import com.selvimex.domain.form.SectionGroup;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.util.Formatter;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.form.FormFragment;
import com.selvimex.pdi.fragment.DownloadFragment;
import com.selvimex.pdi.fragment.PdiListFragment;
import com.selvimex.pdi.web.DownloadImageAsyncTaskPost;
import com.selvimex.pdi.web.FormSyncAsyncTaskPost;
import com.selvimex.pdi.web.NewSaveFormDefinitionAsyncTaskPost;
import com.selvimex.pdi.web.PdiDetailsAsyncTaskPost;
import com.selvimex.pdi.web.SaveFormDefinitionAsyncTaskPost;
import com.selvimex.pdi.web.UploadAttachmentAsyncTaskPost;
import com.selvimex.pdimanager.MZPDIManager;
import com.selvimex.pdimanager.PdiFactory;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member except handleDeviceBlock is static, so all callers share one set of sync fields; an
 * instance is needed only to call handleDeviceBlock.
 */
public class SyncHelper {

	protected static Logger logger = LoggerFactory.getLogger(SyncHelper.class);

	/**
	 * Activity used for toasts, dialogs, broadcasts and as context for the network tasks;
	 * getPDIForms, setFormData, setFeedbackFormData and syncAll assign it before doing work.
	 */
	protected static AppCompatActivity mActivity;
	/**
	 * Chooses which completion intent notifySyncCompletion sends; if it is still null there, the
	 * resulting exception is caught in that method and nothing is broadcast.
	 */
	public static String mSyncPageType;
	/**
	 * Definition of the inspection currently being uploaded; set in setFormData and replaced each
	 * time an attachment upload result is applied in handleUploadAttachmentOffline.
	 */
	private static Form mForm;
	/**
	 * Whole inspection record that owns mForm; handleUploadAttachmentOffline writes the updated
	 * definition back into it and serialises it for the final save.
	 */
	private static InspectionForm minspectionForm1 = null;
	public static List<Field> _fieldData;
	private static Gson gson;
	/**
	 * Set to true while an offline draft whose id matches is being saved, and back to false when
	 * that save completes.
	 */
	private static boolean isDuplicate = false;

	/**
	 * Creates one Gson on first use and returns the same instance on every later call.
	 */
	public static Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	/**
	 * Number of upload callbacks seen for the current attachment batch; compared with
	 * totalAtttachmentsCount to decide when the form is saved, e.g. with three images the save
	 * starts on the third callback.
	 */
	private static int attchmentCount;
	/**
	 * Size of the current batch as computed by getAttachmentCount; both counters are reset to 0
	 * before any upload of a batch begins.
	 */
	private static int totalAtttachmentsCount;
	/**
	 * Server status list for the sync run; only element 0 is read, and its getEntities() array is
	 * the list that mFormIndex walks.
	 */
	private static EntityResponse[] entityResponse = null;
	/**
	 * Becomes true after the first sync toast of a run, so later toasts for the "lp" client are
	 * posted 2000 ms later; processFormSync resets it to false.
	 */
	private static boolean delayToast = false;
	/**
	 * Position in entityResponse[0].getEntities(); reset to 0 when a run starts and advanced once
	 * each entity is finished, skipped or has failed.
	 */
	private static int mFormIndex;
	/**
	 * Set to true each time downloadDataForOffline starts.
	 */
	public static boolean IS_FORMDOWNLOAD = true;
	/**
	 * Tags passed to showCellularNetworkDialog so its Yes button knows whether to resume an
	 * attachment upload or a form download.
	 */
	private static String UPLOAD = "upload";
	private static String DOWNLOAD = "download";
	/**
	 * Guards registerSyncBR and unregisterSyncBR so the receiver is registered at most once
	 * between calls.
	 */
	public static boolean isSyncReceiverRegistered = false;
	/**
	 * Counts completed entity-level attachment uploads in setFormData; it is separate from
	 * attchmentCount, which counts field-level uploads.
	 */
	static int attachmentsCount = 0;

	/**
	 * Single receiver for the five actions registered in registerSyncBR; each branch routes its
	 * extras to the matching handler so a broadcast result continues the same chain as a direct
	 * listener callback.
	 */
	private static BroadcastReceiver syncreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				logger.debug("Inside syncreceiver in SyncHelper" + intent.toString());
				// A form definition save finished: hand the flag and raw response to the same
				// handler that the direct save listeners use.
				if (intent.getAction().equals("com.selvimex.pdi.save_sync_form_definition_return_intent")) {
					boolean isSuccess = intent.getBooleanExtra("com.selvimex.pdi.save_sync_form_definition_success_value", false);
					String returnValues = intent.getStringExtra("com.selvimex.pdi.save_sync_form_definition_return_object");
					handleFormDefinationSync(isSuccess, returnValues);
				} else if (intent.getAction().equals("com.selvimex.pdi.form_sync_return_intent")) {
					String returnValues = intent.getStringExtra("com.selvimex.pdi.form_sync_return_values");
					// A status list arrived by broadcast: store it in the shared field and start
					// processing at the current mFormIndex.
					entityResponse = getGson().fromJson(returnValues, EntityResponse[].class);
					if (processEntityResponse(entityResponse))
						logger.info("SyncAll Call is done ....");
				} else if (intent.getAction().equals("com.selvimex.pdi.get_sync_pdi_details_return_intent")) {
					boolean isSuccess = intent.getBooleanExtra("com.selvimex.pdi.get_sync_pdi_details_success_value", false);
					if (isSuccess) {
						// On success the downloaded details are stored before completion is
						// broadcast; a failure is only logged and no completion intent is sent.
						handleSyncPDIDetails(true, intent.getStringExtra("com.selvimex.pdi.get_sync_pdi_details_return_object"));
						notifySyncCompletion();
					} else {
						logger.info("Failure in getting sync PDI Details");
					}
				} else if (intent.getAction().equals("com.selvimex.pdi.upload_attachment_return_intent_offline")) {
					boolean isSuccess = intent.getBooleanExtra("com.selvimex.pdi.upload_attachment_success_value_offline", false);
					// The field key defaults to 0 when the extra is missing; the callback is
					// counted before its outcome is checked, so failed uploads also add to
					// attchmentCount.
					int labelFieldId = intent.getIntExtra("com.selvimex.pdi.upload.attachment.return_int", 0);
					attchmentCount++;
					String returnValues = intent.getStringExtra("com.selvimex.pdi.upload_attachment_return_object_offline");

					if (isSuccess) {
						handleUploadAttachmentOffline("" + labelFieldId, isSuccess, returnValues);
					} else {
						MizeUtil.connectionAvailable(mActivity);
					}
				} else if (intent.getAction().equals("com.selvimex.pdi.download_attachment_return_intent")) {
					// A download finished for the current entity, so move to the next one if any
					// remain; after the last entity nothing further is started from this branch.
					mFormIndex++;
					if (entityResponse != null && entityResponse[0] != null && entityResponse[0].getEntities() != null && mFormIndex < entityResponse[0].getEntities().length) {
						processForm(mFormIndex);
					}
				}

			} catch (Exception e) {
				// Any exception, including one from a null action, is logged and swallowed so
				// onReceive itself does not throw.
				logger.debug("Failure of DonwloadFragment BroadcastReceiver" + intent.toString());
				e.printStackTrace();
			}
		}
	};

	/**
	 * On success, the result is stored. On failure, the server messages are shown and completion
	 * is broadcast. Either way, the sync moves on to the next entity, or after the last one
	 * broadcasts completion.
	 */
	private static void handleFormDefinationSync(boolean isSuccess, String returnValues) {
		try {
			logger.debug("SAVE_SYNC_FORM_DEFINITION_RETURN_INTENT : " + isSuccess);
			if (isSuccess) {
				MainActivity.isTryAgainPressed = false;
				handleSaveFormDefinition(isSuccess, returnValues);
			} else {
				// The failed response is serialised again so its "meta" object can be pulled out
				// with JSONObject and parsed as Meta for the failure toast.
				MizeResponse response = getGson().fromJson(returnValues, MizeResponse.class);
				ShowDialog(
						getGson().fromJson(new JSONObject(getGson().toJson(response)).get("meta").toString(),
								com.selvimex.domain.common.Meta.class),
						returnValues);

				notifySyncCompletion();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The index advances even on a JSON error, so one bad response cannot stop the batch; after
		// the last form a success is broadcast as completion too (a failure already was).
		mFormIndex++;
		if (entityResponse != null && entityResponse[0] != null && entityResponse[0].getEntities() != null && mFormIndex < entityResponse[0].getEntities().length)
			processForm(mFormIndex);
		else if (isSuccess)
			notifySyncCompletion();
	}

	/**
	 * Maps the page type to a broadcast, ignoring case: "inbox_screen" and "search_screen" get
	 * their own actions; "download_screen", "sync_all", "auto_sync" and "login_sync" share one
	 * action; any other value sends nothing.
	 */
	public static void notifySyncCompletion() {
		try {
			Intent intent;
			if (mSyncPageType.equalsIgnoreCase("inbox_screen")) {
				intent = new Intent("com.selvimex.pdi.inbox_sync_complete_intent");
				mActivity.sendBroadcast(intent);
			} else if (mSyncPageType.equalsIgnoreCase("search_screen")) {
				intent = new Intent("com.selvimex.pdi.search_sync_complete_intent");
				mActivity.sendBroadcast(intent);
			} else if (mSyncPageType.equalsIgnoreCase("download_screen")) {
				intent = new Intent("com.selvimex.pdi.sync_complete_intent");
				mActivity.sendBroadcast(intent);
			} else if (mSyncPageType.equalsIgnoreCase("sync_all")) {
				intent = new Intent("com.selvimex.pdi.sync_complete_intent");
				mActivity.sendBroadcast(intent);
			} else if (mSyncPageType.equalsIgnoreCase("auto_sync")) {
				intent = new Intent("com.selvimex.pdi.sync_complete_intent");
				mActivity.sendBroadcast(intent);
			} else if (mSyncPageType.equalsIgnoreCase("login_sync")) {
				intent = new Intent("com.selvimex.pdi.sync_complete_intent");
				mActivity.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the attachment list for a field key. In a sectioned form it scans every field and
	 * table row; for a form without section groups it reads MainActivity's alias map instead.
	 * Returns null when nothing matches or the match has no attachments.
	 */
	public static List<Attachments> getAttachmentsForFieldId(String labelFieldId, Form mForm) {
		List<Attachments> attachmentsList = null;
		if (mForm != null && mForm.getSectionGroups() != null && mForm.getSectionGroups().size() > 0 && !Formatter.isEmpty(mForm.getSectionGroups())) {
			for (SectionGroup sectionGroup : mForm.getSectionGroups()) {
				if (sectionGroup != null && !Formatter.isEmpty(sectionGroup.getSections())) {
					for (Section section : sectionGroup.getSections()) {
						if (section != null && !Formatter.isEmpty(section.getFields())) {
							for (Field field : section.getFields()) {
								// Fields are matched by alias (the key the upload map gives them),
								// ignoring case. A later match overwrites an earlier one, so the last
								// matching field wins.
								if (("" + field.getAlias()).equalsIgnoreCase(labelFieldId)) {
									if (field.getAttachments() != null) {
										attachmentsList = field.getAttachments();
									}
								}
								if (field.getFieldList() != null) {
									for (Field dfield : field.getFieldList()) {
										// The nested check compares the row id, the key the
										// upload map gives table rows.
										if (("" + dfield.getId()).equalsIgnoreCase(labelFieldId)) {
											if (dfield.getAttachments() != null) {
												attachmentsList = dfield.getAttachments();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			// Flat-form fallback: the key must already be in allFieldsMap, which setFormData and
			// setFeedbackFormData fill through addFieldsToMapWithAliasNames.
			if (MainActivity.getMainActivityInstance().allFieldsMap != null) {
				if (MainActivity.getMainActivityInstance().allFieldsMap.containsKey(labelFieldId)) {
					Field field = MainActivity.getMainActivityInstance().allFieldsMap.get(labelFieldId);
					if (field != null && field.getAttachments() != null) {
						return field.getAttachments();
					}
				}
			}
		}
		return attachmentsList;
	}

	/**
	 * Writes upload results back into a form. In a sectioned form the given list is not used,
	 * because matching fields are filtered down to uploaded entries instead. In a flat form the
	 * mapped field gets the given list and ValidationHelper builds the returned form.
	 */
	public static Form getUpdatedAttachmentsForm(Form mForm, String id, List<Attachments> attachments) {

		/*
		 * Matching fields keep only the attachments that already have an uploaded url
		 */
		if (mForm != null && !Formatter.isEmpty(mForm.getSectionGroups())) {
			for (SectionGroup sectionGroup : mForm.getSectionGroups()) {
				if (sectionGroup != null && !Formatter.isEmpty(sectionGroup.getSections())) {
					for (Section section : sectionGroup.getSections()) {
						if (section != null && !Formatter.isEmpty(section.getFields())) {
							for (Field field : section.getFields()) {
								if (("" + field.getAlias()).equalsIgnoreCase(id)) {
									if (field.getAttachments() != null) {
										// retreiveImageAttachments returns null when no entry has
										// a url, so a field whose uploads all failed ends up with
										// a null list rather than an empty one.
										field.setAttachments(retreiveImageAttachments(field.getAttachments()));
									}
								}
								if (field.getFieldList() != null) {
									for (Field dfield : field.getFieldList()) {
										if (("" + field.getAlias()).equalsIgnoreCase(id)) {
											if (dfield.getAttachments() != null) {
												dfield.setAttachments(retreiveImageAttachments(dfield.getAttachments()));
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			// Flat-form path; a null or empty id returns the form unchanged, and so does an id
			// that is not in the alias map after it is refreshed.
			if (mForm != null && id != null && !id.isEmpty()) {
				MainActivity.getMainActivityInstance().addFieldsToMapWithAliasNames(mForm.getFields());
				if (MainActivity.getMainActivityInstance().allFieldsMap != null) {
					if (MainActivity.getMainActivityInstance().allFieldsMap.get(id) != null) {
						Field field = MainActivity.getMainActivityInstance().allFieldsMap.get(id);
						field.setAttachments(attachments);
						return ValidationHelper.getUpdatedForm(mForm, field, FormFragment._tableType);
					}
				}
			}
		}
		return mForm;
	}

	/**
	 * Keeps, in their original order, only the attachments whose url is set, e.g. [a(url), b(no
	 * url), c(url)] gives [a, c]; returns null instead of an empty list when none qualify.
	 */
	private static List<Attachments> retreiveImageAttachments(List<Attachments> attachmentsList) {
		List<Attachments> attachmentsOut = null;
		for (Attachments attachments : attachmentsList) {
			if (attachments.getUrl() == null) {
				continue;
			} else {
				if (attachmentsOut == null) {
					attachmentsOut = new ArrayList<>();
					attachmentsOut.add(0, attachments);
				} else {
					attachmentsOut.add(attachments);
				}
			}
		}
		return attachmentsOut;
	}

	/**
	 * Records the activity for later callbacks and loads the stored forms; any exception is
	 * printed and null is returned.
	 */
	public static ArrayList<InspectionForm[]> getPDIForms(AppCompatActivity mContext) {
		mActivity = mContext;
		ArrayList<InspectionForm[]> inspectionForms = null;
		try {
			inspectionForms = getForms(mContext);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return inspectionForms;
	}

	/**
	 * Returns null when MainActivity's data source is not ready yet, so callers must handle a null
	 * list.
	 */
	public static ArrayList<InspectionForm[]> getForms(AppCompatActivity mContext) {
		if (MainActivity.getMainActivityInstance().fields.datasource == null)
			return null;
		else
			return MainActivity.getMainActivityInstance().fields.datasource.getForms(mContext);
	}

	/**
	 * Uploads one inspection: it caches its form, collects field attachments that have no url yet
	 * and uploads them, and each upload callback can trigger the save. With no pending field
	 * attachments it uploads entity-level attachments instead and then saves. Nothing happens
	 * while offline. items must hold at least one element, because items[0] is read first.
	 */
	public static void setFormData(InspectionForm[] items, final AppCompatActivity mContext) throws FileNotFoundException {
		mActivity = mContext;
		minspectionForm1 = items[0];
		if (minspectionForm1 != null) {
			mForm = items[0].getFormInstance().getFormDefinition().getForm();
			MainActivity.getMainActivityInstance().addFieldsToMapWithAliasNames(mForm.getFields());
		}

		if (MainActivity.getMainActivityInstance().connectedToInternet() || NetworkDetector.isOnline) {
			try {
				// The map is static and filled by getAllAttachmentsForUpload, so it is cleared
				// first; otherwise names from the previous form would be uploaded again under this
				// form.
				attachmentsMap.clear();
				getAllAttachmentsForUpload(items[0]);
				// Counters are reset before any upload starts, because every callback compares
				// them to decide whether to save.
				totalAtttachmentsCount = 0;
				attchmentCount = 0;
				if (attachmentsMap.size() > 0) {
					totalAtttachmentsCount = getAttachmentCount(attachmentsMap);
					if (totalAtttachmentsCount > 0) {
						// On cellular data the user is asked first; Yes resumes uploadFormImages
						// with this map, and No leaves the form unsent.
						if (NetworkDetector.isCellularNetworkNotificationRequired()) {
							showCellularNetworkDialog(UPLOAD, attachmentsMap, null, items);

						} else {
							uploadFormImages(attachmentsMap);
						}
					} else {
						uploadFormImages(attachmentsMap);
					}

				} else {
					if (items != null && items[0] != null) {

						// Entity-level attachments; a missing list is replaced by an empty one, so
						// the loop is skipped and the form is saved directly below.
						final List<EntityAttachment> attachmentsList = items[0].getAttachments() != null ? items[0].getAttachments() : new ArrayList<EntityAttachment>();
						final BitmapManager bitmapManager = new BitmapManager(mContext);
						// Reset before the uploads start, because each callback compares this
						// count with the list size.
						attachmentsCount = 0;
						for (final EntityAttachment attachments : attachmentsList) {
							if (attachments != null) {
								final File localfile = FileUtils.getFile(mContext, attachments.getUrl());
								// Each attachment is read from local storage and uploaded, with
								// the extension taken from its name.
								bitmapManager.uploadBitmap(mContext, localfile.getAbsolutePath(), attachments.getName(), FilenameUtils.getExtension(attachments.getName()), new BitmapUploadListener() {
									@Override
									public void OnBitmapUploadTaskCompleted(MizeResponse response) {
										if (response != null && response.getMeta() != null && response.getMeta().getStatus() != null) {
											if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
												if (response.getItems() != null) {
													// A successful upload replaces the local entry with
													// one named by the server, tagged "InspectionForm"
													// and carrying the current GPS position when one is
													// available.
													attachmentsCount = attachmentsCount + 1;
													String mzUploadFile = getGson().toJson(response.getItems().get(0));
													MZUploadFile fileData = new Gson().fromJson(mzUploadFile, MZUploadFile.class);
													EntityAttachment newAttach = new EntityAttachment();
													Location mLocation = GPSHandler.getInstance().getCurrentLocation();
													if (mLocation != null) {
														newAttach.setLongitude(mLocation.getLongitude());
														newAttach.setLatitude(mLocation.getLatitude());
													}
													newAttach.setType("InspectionForm");
													newAttach.setUrl(fileData.getGeneratedFileName());
													newAttach.setName(attachments.getName());
													// The local bytes are copied under the encoded
													// server file name, but only if that name stays
													// inside the app's files directory.
													String attachment = CommonUtilities.getInstance().getEncodedFileName(fileData.getGeneratedFileName());
													try {
														final byte[] fileBytes = org.apache.commons.io.FileUtils.readFileToByteArray(localfile);
														if (isInsideFilesDir(mContext, attachment)) {
															bitmapManager.copyInputStreamToFile(mContext, fileBytes, attachment);
														} else {
															logger.error("Attachment file name resolves outside the files directory: " + attachment);
														}
														attachmentsList.remove(attachments);
														attachmentsList.add(newAttach);
													} catch (IOException e) {
														e.printStackTrace();
													}
												}

											} else {
												attachmentsCount = attachmentsCount + 1;
											}
											items[0].setAttachments(attachmentsList);
											// The form is saved once per batch, when the callback
											// count equals the list size. Failed uploads count
											// too, so a failure does not stall the save. The
											// counter is static and is reset before the uploads start.
											if (attachmentsCount == attachmentsList.size()) {
												saveForm(items[0]);
											}
										}

									}

									@Override
									public void onBitmapUploadTaskStarted() {

									}
								});
							}
						}
						// No entity attachments: save right away, since no callback will do it.
						if (attachmentsList != null && attachmentsList.size() == 0)
							saveForm(items[0]);
					}
					logger.info("Inside setFormData ELSE Calling SaveFormDefinition ...........");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Feedback-form counterpart of setFormData: pending attachments are collected from the flat
	 * field tree and uploaded, and the save happens in handleUploadAttachmentOfflineFeedback once
	 * every callback has been counted. With nothing pending the form is posted at once.
	 */
	public static void setFeedbackFormData(VocForm mVocForm, final AppCompatActivity mContext) throws FileNotFoundException {

		mActivity = mContext;
		Form mFeedbackForm = null;
		if (mVocForm != null && mVocForm.getFormInstance() != null && mVocForm.getFormInstance().getFormDefinition() != null && mVocForm.getFormInstance().getFormDefinition().getForm() != null) {
			mFeedbackForm = mVocForm.getFormInstance().getFormDefinition().getForm();
			MainActivity.getMainActivityInstance().addFieldsToMapWithAliasNames(mFeedbackForm.getFields());
		}

		// Because && binds tighter than ||, NetworkDetector.isOnline alone is enough to enter this
		// block, whatever mFeedbackForm holds.
		if (mFeedbackForm != null && MainActivity.getMainActivityInstance().connectedToInternet() || NetworkDetector.isOnline) {
			try {
				attachmentsMap.clear();

				if (mFeedbackForm.getFields() != null) {
					getAttachmentsFieldsList(mVocForm.getFormInstance().getFormDefinition().getForm().getFields(), false);
				}
				totalAtttachmentsCount = 0;
				attchmentCount = 0;
				if (attachmentsMap.size() > 0) {
					totalAtttachmentsCount = getAttachmentCount(attachmentsMap);
					// No save is started here; the last counted upload callback starts it.
					uploadFeedbackFormImages(mVocForm, mFeedbackForm, attachmentsMap);

				} else {
					saveFeedbackForm(new Gson().toJson(mVocForm), "" + mVocForm.getEntityId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the serialised inspection keyed by its inspection code, and feeds success or failure
	 * to handleFormDefinationSync, which advances mFormIndex. If the response or its meta is null,
	 * neither branch runs and the index stays where it was.
	 */
	private static void saveForm(final InspectionForm items2) {
		String jsonData = null;
		jsonData = getGson().toJson(items2);
		AsyncTaskListener listener = new AsyncTaskListener() {
			@Override
			public void OnTaskStarted() {
			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {
				if (response != null && response.getMeta() != null) {
					if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

						handleFormDefinationSync(true, new Gson().toJson(response));

					} else {
						handleFormDefinationSync(false, new Gson().toJson(response));
					}
				}
			}

			@Override
			public void OnTaskInProgress(int progress) {
			}

		};

		// Runs on the shared THREAD_POOL, so several saves and uploads can be in flight at once.
		new SaveFormDefinitionAsyncTaskPost(mActivity, jsonData, items2.getInspectionCode(), listener).executeOnExecutor(MizeAsyncTask.THREAD_POOL);
	}

	/**
	 * Posts a feedback form keyed by its id; the listener reads the status but takes no action on
	 * either outcome.
	 */
	private static void saveForm(final VocForm vocForm) {
		String jsonData = null;
		jsonData = getGson().toJson(vocForm);
		AsyncTaskListener listener = new AsyncTaskListener() {
			@Override
			public void OnTaskStarted() {
			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {
				if (response != null && response.getMeta() != null)
					if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

					} else {
					}
			}

			@Override
			public void OnTaskInProgress(int progress) {
			}

		};

		new SaveFormDefinitionAsyncTaskPost(mActivity, jsonData, vocForm.getId() + "", listener).executeOnExecutor(MizeAsyncTask.THREAD_POOL);
	}

	/**
	 * Starts one upload task per pending file name; the map key, a field alias or table row id,
	 * travels with each task so its callback knows which field to update.
	 */
	private static void uploadFormImages(Map<String, List<String>> imagelist) throws FileNotFoundException {
		Iterator<?> entries = imagelist.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			String labelFieldId = (String) entry.getKey();
			List<String> imageList = (List<String>) (entry.getValue());
			for (int j = 0; j < imageList.size(); j++) {
				String imagePath = imageList.get(j);
				processImageAndUpload(null, null, labelFieldId, imagePath, mActivity, false);
			}
			System.out.println("@@@@@@@@@@@loop@@@@@--ended@@@@@@");
		}
	}

	/**
	 * Same loop as uploadFormImages, but the feedback form objects are passed on so each callback
	 * can update them.
	 */
	private static void uploadFeedbackFormImages(VocForm mVocForm, Form mFeedbackForm, Map<String, List<String>> imagelist) throws FileNotFoundException {
		Iterator<?> entries = imagelist.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			String labelFieldId = (String) entry.getKey();
			List<String> imageList = (List<String>) (entry.getValue());
			for (int j = 0; j < imageList.size(); j++) {
				String imagePath = imageList.get(j);
				processImageAndUpload(mVocForm, mFeedbackForm, labelFieldId, imagePath, mActivity, true);
			}
			System.out.println("@@@@@@@@@@@loop@@@@@--ended@@@@@@");
		}
	}

	/**
	 * Total number of file names across all lists, e.g. {A: [a, b], B: [c]} gives 3.
	 */
	private static int getAttachmentCount(Map<String, List<String>> imagelist) {
		int attCount = 0;
		Iterator<?> entries = imagelist.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			List<String> imageList = (List<String>) (entry.getValue());
			for (int j = 0; j < imageList.size(); j++) {
				attCount = attCount + 1;
			}

		}
		return attCount;
	}

	/**
	 * Reads one attachment from its local path and starts an upload task. The listener counts the
	 * callback, stores the bytes under the server's generated name and passes the result to the
	 * inspection or feedback handler, either of which may start the save.
	 */
	private static void processImageAndUpload(VocForm mVocForm, Form mFeedbackForm, String labelFieldId, String imagePath, AppCompatActivity mContext, boolean is_Feedback_Form)
			throws FileNotFoundException {
		logger.info("Inside processImageAndUpload ....");
		byte[] fileBytes = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		BitmapManager bitmapManager = new BitmapManager(mContext);

		String path = bitmapManager.getAttachmentPath(mContext, imagePath);
		File attchment = new File(path);
		// If the file is missing, fileBytes stays null and the upload is still started. On
		// success, the copy and form update are then skipped, but the completion check still runs.
		if (attchment.exists()) {
			try {
				fileBytes = FileUtils.getBytesFromInputStream(new FileInputStream(attchment));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		AttachmentUploadListener mUploadListener = new AttachmentUploadListener() {

			@Override
			public void onUploadCompleted(byte[] fileBytes, String uploadResult, boolean isSuccess) {
				try {
					// Counted first so that every callback, successful or not, moves the batch
					// towards its total.
					attchmentCount = attchmentCount + 1;
					if (isSuccess) {
						MZUploadFile[] fileDataList = getGson().fromJson(uploadResult, MZUploadFile[].class);
						// With an empty result or no local bytes, the handler gets a null result:
						// it changes no attachment but still checks the count, so the last of
						// three callbacks can trigger the save even this way.
						if (fileDataList != null && fileDataList.length != 0 && fileBytes != null) {
							String attchmentService = fileDataList[0].getGeneratedFileName();
							BitmapManager bitmapManager = new BitmapManager(mContext);
							// The server-generated name is used as a file path, so it is checked
							// to resolve inside the files directory before anything is written.
							if (isInsideFilesDir(mContext, attchmentService)) {
								bitmapManager.copyInputStreamToFile(mContext, fileBytes, attchmentService);
							} else {
								logger.error("Attachment file name resolves outside the files directory: " + attchmentService);
							}

							if (is_Feedback_Form) {
								handleUploadAttachmentOfflineFeedback(mVocForm, mFeedbackForm, labelFieldId, isSuccess, uploadResult, is_Feedback_Form);
							} else {
								handleUploadAttachmentOffline(labelFieldId, isSuccess, uploadResult);
							}
						} else if (is_Feedback_Form) {
							handleUploadAttachmentOfflineFeedback(mVocForm, mFeedbackForm, labelFieldId, isSuccess, null, is_Feedback_Form);
						} else {
							handleUploadAttachmentOffline(labelFieldId, isSuccess, null);
						}
					} else {
						if (is_Feedback_Form) {
							handleUploadAttachmentOfflineFeedback(mVocForm, mFeedbackForm, labelFieldId, isSuccess, uploadResult, is_Feedback_Form);
						} else {
							handleUploadAttachmentOffline(labelFieldId, isSuccess, uploadResult);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		UploadAttachmentAsyncTaskPost attachTask = null;
		attachTask = new UploadAttachmentAsyncTaskPost(mContext, null, imagePath, labelFieldId, fileBytes, FileUtils.getFileExtension(mContext, imagePath), mUploadListener);
		attachTask.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
	}

	/**
	 * Entry point of a sync run. When a cellular-data notice is required and not already accepted,
	 * a dialog asks first: Yes records acceptance and starts the run, and No only records refusal.
	 * Otherwise the run starts at once.
	 */
	public static void syncAll(final AppCompatActivity activity, final InspectionForm[] form, String pageType) {
		if (NetworkDetector.isCellularNetworkNotificationRequired() && !MainActivity.is3GAlreadyAccepted) {
			final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			LocalizationHelper localizationHelper = new LocalizationHelper();
			alertDialog.setTitle(localizationHelper.getLocaleString(activity.getResources().getString(R.string.LOCALE_MESG_CELLULAR1), activity.getResources().getString(R.string.MESG_CELLULAR1)));
			alertDialog.setMessage(
					localizationHelper.getLocaleString(activity.getResources().getString(R.string.LOCALE_MESG_CELLULAR2), activity.getResources().getString(R.string.MESG_CELLULAR2)));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					localizationHelper.getLocaleString(activity.getResources().getString(R.string.Label_YES), activity.getResources().getString(R.string.yes)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.isDownloadOKWithCellular = true;
							mActivity = activity;
							mSyncPageType = pageType;
							formForBlock = form;
							processFormSync(activity, form);
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					localizationHelper.getLocaleString(activity.getResources().getString(R.string.Label_NO), activity.getResources().getString(R.string.no)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.isDownloadOKWithCellular = false;
							alertDialog.dismiss();
						}
					});
			try {
				alertDialog.show();
			} catch (Exception e) {
				Log.d("alert", "Error showing cellular alert");
			}
		} else {
			// Acceptance is used up here, so the next run asks again unless something sets the
			// flag before then.
			MainActivity.is3GAlreadyAccepted = false;
			mActivity = activity;
			mSyncPageType = pageType;
			formForBlock = form;
			processFormSync(activity, form);
		}
	}

	/**
	 * Form passed to the most recent syncAll call, stored for other code to read.
	 */
	public static InspectionForm[] formForBlock;

	/**
	 * Builds and sends the status request for every sync-ready record while online. Drafts
	 * (Couchbase enabled and no inspection code) are instead posted one at a time as new records,
	 * and the status request covers the rest.
	 */
	private static void processFormSync(final AppCompatActivity activity, final InspectionForm[] form) {
		if (MainActivity.getMainActivityInstance().connectedToInternet() || NetworkDetector.isOnline) {
			FormEntityRequest request = new FormEntityRequest();
			ArrayList<Entities> list = new ArrayList<Entities>();
			list.clear();
			ArrayList<InspectionForm[]> formsList = null;

			if (form != null) {
				formsList = new ArrayList<InspectionForm[]>();
				formsList.add(0, form);
			} else {
				formsList = new ArrayList<InspectionForm[]>();
				formsList = MainActivity.getMainActivityInstance().getForms();
			}
			// Whatever the branch above chose, the list is replaced by the sync-ready Couchbase
			// documents for the selected source, so this is the set that is actually synced.
			formsList = getSyncReadyRecordsList((ArrayList<Document>) CouchbaseHandler.getInstance().getSBDocuments(InspectionSpecs.getInstance().selectedSrc.toLowerCase()));
			if (formsList != null && formsList.size() > 0) {
				// The array has one slot per form, but only non-draft entries are filled and added
				// to list, so drafts leave null slots that are never sent.
				Entities[] entities = new Entities[formsList.size()];
				ArrayList mPdiList = DownloadFragment.mPdiList;
				// The walk through the response always starts at the first entity of this run.
				mFormIndex = 0;
				Entities entity;
				delayToast = false;
				for (int i = 0; i < formsList.size(); i++) {
					boolean isDraft = false;
					InspectionForm[] inspectionForm = formsList.get(i);
					// A record counts as a draft only when Couchbase is enabled for this source
					// and it has no inspection code.
					if (isCouchEnabled()) {
						if ((inspectionForm[0].getInspectionCode() == null) || (inspectionForm[0].getInspectionCode().isEmpty())) {
							isDraft = true;
						}
					}
					if (inspectionForm[0] != null && inspectionForm[0].getId() != null && isDraft == false) {
						entity = new Entities();
						try {
							entity.setId(inspectionForm[0].getId().toString());
							entity.setCode(inspectionForm[0].getInspectionCode());
							entity.setEntityName(InspectionSpecs.getInstance().entityProperties.getProperty("search_entity"));
							entity.setUpdatedDate(inspectionForm[0].getUpdatedDate());
							entities[i] = entity;
							list.add(entities[i]);
						} catch (Exception exc) {
							logger.error("the EntityFormSync Service Failed" + exc.getMessage());
							exc.printStackTrace();
						}
					} else {
						// The id is cleared before serialisation so the server creates a new
						// record; the old id is kept to match listener callbacks and to find the
						// offline document to delete.
						final String id = formsList.get(i)[0].getId().toString();
						InspectionForm inspectionForm1 = formsList.get(i)[0];
						inspectionForm1.setId(null);
						String jsonString = getGson().toJson(inspectionForm1);
						jsonString = MainActivity.getMainActivityInstance().getSupportedJson(jsonString);
						OfflineRecordSaveListener offlineListener = new OfflineRecordSaveListener() {

							@Override
							public void saveInProgress(String offLineId) {
								if (id.equals(offLineId)) {
									isDuplicate = true;
									System.out.println("Kestrel offline id is duplicate: " + offLineId);
								}
							}

							@Override
							public void saveCompleted(MizeResponse mizeResponse, String offLineId) {
								try {
									if (id.equals(offLineId)) {
										isDuplicate = false;
										System.out.println("Kestrel offline id is duplicate: " + offLineId);
									}
									// Success stores the returned form and deletes the offline
									// document; failure stores the meta against the offline id and
									// shows its messages. Either way completion is broadcast, once
									// for each draft.
									if (mizeResponse.getMeta().getStatus().equals("SUCCESS") && mizeResponse.getItems() != null) {
										saveDataToDB(mizeResponse);
										Document offLineDoc = MainActivity.getMainActivityInstance().getDocument(id);
										CouchbaseHandler.getInstance().deleteDocument(offLineDoc);
										Toast.makeText(activity, "New Form saved successfully ", Toast.LENGTH_SHORT).show();
									} else {
										Meta meta = getGson().fromJson(new JSONObject(getGson().toJson(mizeResponse)).get("meta").toString(), com.selvimex.domain.common.Meta.class);
										MainActivity.getMainActivityInstance().saveMetaToDB(meta, offLineId);
										ShowDialog(meta, null);
									}
									notifySyncCompletion();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						};
						System.out.println("Kestrel offline saving: " + id);
						// execute() uses AsyncTask's default serial executor, unlike the other
						// requests here, which run on THREAD_POOL.
						new NewSaveFormDefinitionAsyncTaskPost(activity, jsonString, 0, id, offlineListener).execute();
					}
				}
				// One status request holds every form that is not a draft.
				if (!list.isEmpty()) {
					request.setEntities(list);
					AsyncTaskListener callback = new AsyncTaskListener() {
						@Override
						public void OnTaskStarted() {

						}

						@Override
						public void OnTaskCompleted(MizeResponse response) {
							// The items are serialised again and read as EntityResponse[], so
							// processing starts at mFormIndex 0 with the new list in the shared
							// field.
							String jsonString = getGson().toJson(response.getItems());

							entityResponse = getGson().fromJson(jsonString, EntityResponse[].class);
							if (entityResponse != null) {
								if (processEntityResponse(entityResponse))
									logger.info("SyncAll Call is done ....");
							}
						}

						@Override
						public void OnTaskInProgress(int progress) {

						}
					};
					new FormSyncAsyncTaskPost(mActivity, request, callback).executeOnExecutor(MizeAsyncTask.THREAD_POOL);
				}
			}
		}
	}

	/**
	 * Joins each app message's short description with a trailing comma, e.g. ["A", "B"] gives
	 * "A,B,". For the "lp" client with a parseable form in resultObj, the toast names the
	 * inspection code, and later toasts in a run are delayed 2000 ms. With no messages at all a
	 * fixed connection message is shown.
	 */
	private static void ShowDialog(Meta meta, String resultObj) {

		if (meta != null && meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < meta.getAppMessages().size(); i++) {
				sb.append(meta.getAppMessages().get(i).getShortDesc().toString() + ",");
			}
			try {
				if (resultObj != null) {
					// If resultObj is not JSON with an "items" array, the exception is caught
					// below and no toast is shown.
					final InspectionForm[] formItem = getGson().fromJson(new JSONObject(resultObj).get("items").toString(), InspectionForm[].class);
					final StringBuffer appMsg = sb;
					if (resultObj != null && Utils.getInstance().isAClient("lp") && formItem != null && formItem[0] != null) {
						if (delayToast) {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									Toast.makeText(mActivity, "Sync Failed : \nInvestigation #" + formItem[0].getInspectionCode() + "\n" + appMsg.toString(), Toast.LENGTH_LONG).show();
								}
							}, 2000);
						} else {
							delayToast = true;
							Toast.makeText(mActivity, "Sync Failed : \nInvestigation #" + formItem[0].getInspectionCode() + "\n" + appMsg.toString(), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(mActivity, "Sync Failed : \n" + sb.toString(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mActivity, "Sync Failed : \n" + sb.toString(), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(mActivity, ("Sync Failed : \n" + "can not connect to server"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps documents whose "syncReady" property reads as true, ignoring case, and parses each
	 * "entityData" string as InspectionForm[]; a missing property becomes the text "null", which
	 * reads as false. A null or empty input returns null rather than an empty list.
	 */
	private static ArrayList<InspectionForm[]> getSyncReadyRecordsList(ArrayList<Document> records) {
		if (records != null && records.size() > 0) {
			ArrayList<InspectionForm[]> inspForms = new ArrayList<>();
			for (Document doc : records
					) {
				if (Boolean.valueOf(String.valueOf(doc.getProperty("syncReady")))) {
					String entityData = (String) doc.getProperty("entityData");
					InspectionForm[] item = getGson().fromJson(entityData, InspectionForm[].class);
					inspForms.add(item);
				}

			}
			return inspForms;
		}
		return null;
	}

	private static void showDialog(final String message) {
		// Does nothing when no activity has been stored yet.
		if (mActivity != null)
			CommonUtilities.getInstance().showDialog(mActivity, null, mActivity.getString(R.string.MSG_INFO), message, mActivity.getString(R.string.MSG_OK));
	}

	/**
	 * Stores a server response locally: the form items are saved, and the meta is stored under the
	 * first item's id when present.
	 */
	private static void saveDataToDB(MizeResponse items) {

		String jsonObject = getGson().toJson(items);
		try {
			Meta meta = getGson().fromJson(new JSONObject(jsonObject).get("meta").toString(), com.selvimex.domain.common.Meta.class);
			InspectionForm[] formInstance = getGson().fromJson(new JSONObject(jsonObject).get("items").toString(), InspectionForm[].class);
			MainActivity.getMainActivityInstance().saveFormToDB(formInstance, true);
			if (meta != null) {
				MainActivity.getMainActivityInstance().saveMetaToDB(meta, formInstance[0].getId().toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the current index. Further forms are handled by the recursion in processForm, by the
	 * receiver's download callback or after the save, each of which advances the index.
	 */
	public static boolean processEntityResponse(EntityResponse[] entityResponse) {
		try {

			processForm(mFormIndex);

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("processEntityResponse failed" + ex.getMessage());
		}
		return false;
	}

	/**
	 * Looks up the local form for the entity at index and clears its sync flag. Out-of-sync
	 * entities are downloaded; an in-sync entity with a local form that getSyncedForm reports as
	 * not synced is uploaded; any other entity is skipped by recursing to the next index, and
	 * completion is broadcast after the last one.
	 */
	private static void processForm(int index) {
		final ArrayList<InspectionForm[]> forms;
		forms = MainActivity.getMainActivityInstance().getForms();
		final InspectionForm[] item = getInspectionForm(entityResponse[0].getEntities()[index], forms);
		if (item != null) {
			item[0].setSyncStatus(false);
		}
		// index must be inside the entity array; the callers check this before calling.
		if (entityResponse[0].getEntities()[index].isOutOfSync()) {
			downloadForm(entityResponse, item, index);
		} else {
			// item is null when no stored form matches, and the entity is then skipped.
			if ((item != null) && (!PdiListFragment.getSyncedForm(item[0].getId().toString(), MainActivity.getInstance()))) {
				uploadForm(item);
			} else {
				mFormIndex++;
				// Skips recurse, so the call depth grows with each run of skipped entities, e.g.
				// [skip, skip, upload] recurses twice before the upload starts.
				if (mFormIndex < entityResponse[0].getEntities().length) {
					processForm(mFormIndex);
				} else {
					notifySyncCompletion();
				}
			}
		}
	}

	/**
	 * Fetches full details for one entity. The id is cut at its first ".", e.g. "123.0" becomes
	 * "123". Without internet no request is made and nothing here advances mFormIndex.
	 */
	private static void downloadForm(EntityResponse[] entityResponse, final InspectionForm[] item, int index) {
		String entityId = (entityResponse[0].getEntities()[index].getId().contains(".") ? entityResponse[0].getEntities()[index].getId().substring(0, entityResponse[0].getEntities()[index].getId().indexOf(".")) : entityResponse[0].getEntities()[index].getId());
		try {

			if (ConnectionManager.getInstance().isInternetAvailable(MainActivity.getInstance())) {
				new PdiDetailsAsyncTaskPost(mActivity, entityId, "sync_type") {

					@Override
					public void onPostExecute(String result) {
						// checkForSuccess, progress and mReturnString come from the task's base
						// class. Success stores the details and broadcasts completion, while
						// failure only dismisses the progress dialog and resets the sync flag.
						if (checkForSuccess()) {
							Log.e("onPostExecute", "onPostExecute method");
							try {
								progress.dismiss();
								handleSyncPDIDetails(true, mReturnString);
								notifySyncCompletion();

							} catch (Exception e) {
								progress.dismiss();
								if (item != null)
									item[0].setSyncStatus(false);
								Log.e("onPostExecute", e.getMessage());
							}
						} else {
							progress.dismiss();
							if (item != null)
								item[0].setSyncStatus(false);
						}
					}
				}.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
			}
		} catch (Exception exc) {
			logger.error("PdiDetails Failed" + exc.getMessage());
			if (item != null)
				item[0].setSyncStatus(false);
		}
	}

	/**
	 * Reuses setFormData, so a form's upload runs the same attachment and save path as a manual
	 * save with the current activity.
	 */
	private static void uploadForm(final InspectionForm[] item) {
		if (item != null) {
			try {
				setFormData(item, mActivity);

			} catch (Exception ex) {
				logger.error("SaveForm  Failed" + ex.getMessage());
				item[0].setSyncStatus(false);
			}
		}
	}

	/**
	 * Returns the form whose id matches the entity id, or null when none matches or the list is
	 * empty or null.
	 */
	private static InspectionForm[] getInspectionForm(FormEntity entity, ArrayList<InspectionForm[]> forms) {
		InspectionForm[] item = null;

		for (int i = 0; (forms != null) && (i < (forms.size())); i++) {
			item = forms.get(i);
			// Forms without an id cannot match and are skipped.
			if (item[0].getId() != null) {
				if (entity.getId().equals(item[0].getId().toString())) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Parses meta and items from the details response. If the form has any downloadable attachment
	 * and a cellular notice is required, the user is asked before storing; otherwise the data is
	 * stored at once.
	 */
	private static void handleSyncPDIDetails(boolean isSuccess, String returnObject) {
		if (isSuccess) {
			Meta meta = null;
			InspectionForm[] item = null;
			try {
				meta = getGson().fromJson(new JSONObject(returnObject).get("meta").toString(), com.selvimex.domain.common.Meta.class);

				item = getGson().fromJson(new JSONObject(returnObject).get("items").toString(), InspectionForm[].class);
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				Toast.makeText(mActivity, "HandlePDIDetailsResult catch", Toast.LENGTH_SHORT).show();

				e.printStackTrace();
			}

			if (getAttachmentsCountForDownload(item[0])) {
				if (NetworkDetector.isCellularNetworkNotificationRequired()) {
					showCellularNetworkDialog(DOWNLOAD, null, meta, item);
				} else {
					downloadData(item, meta);
				}

			} else {
				downloadData(item, meta);
			}
		}
	}

	/**
	 * Starts image downloading and offline field setup, then records the meta. The form is marked
	 * synced before it is saved, so the stored copy carries the synced flag.
	 */
	private static void downloadData(final InspectionForm[] item, Meta meta) {
		downloadDataForOffline(item, "sync_type");
		MainActivity.getMainActivityInstance().setMetaData(meta);
		item[0].setSyncStatus(true);
		MainActivity.getMainActivityInstance().saveFormToDB(item, true);
		System.out.println("saveFormToDB --> downloadData in sync helper");
		MainActivity.getMainActivityInstance().saveMetaToDB(meta, item[0].getId().toString());
	}

	/**
	 * Applies a successful save: each local form with the same id gets the server copy, merged
	 * with the local table-row attachment names and urls, and is saved together with its meta. If
	 * no local form matches, nothing is stored.
	 */
	public static void handleSaveFormDefinition(boolean isSuccess, String returnValues) {
		if (isSuccess) {
			try {
				MainActivity.isTryAgainPressed = false;

				final InspectionForm[] formItem = getGson().fromJson(new JSONObject(returnValues).get("items").toString(), InspectionForm[].class);
				final ArrayList<InspectionForm[]> forms;
				forms = MainActivity.getMainActivityInstance().getForms();
				if (forms != null) {
					for (int i = 0; i < forms.size(); i++) {
						// Ids are compared with equals on the objects returned by getId, so both
						// sides must have the same type to match.
						if ((formItem[0].getId().equals(forms.get(i)[0].getId()))) {
							logger.info("The inspectionForm from Save Form" + forms.get(i)[0].getId() + "syncStatus" + forms.get(i)[0].isSyncStatus());
							if (Utils.getInstance().isAClient("lp")) {
								if (delayToast) {
									new Handler().postDelayed(new Runnable() {
										public void run() {
											Toast.makeText(mActivity, "Sync Successful \nInvestigation #" + formItem[0].getInspectionCode(), Toast.LENGTH_LONG).show();
										}
									}, 2000);
								} else {
									Toast.makeText(mActivity, "Sync Successful \nInvestigation #" + formItem[0].getInspectionCode(), Toast.LENGTH_LONG).show();
									delayToast = true;
								}

							}

							// Table-row attachment entries are copied from the local form so the
							// server copy keeps the local names and urls.
							InspectionForm[] items = {mergeFormAttachments(formItem[0],forms.get(i)[0])};
							MainActivity.getMainActivityInstance().saveFormToDB(items, true);
							System.out.println("saveFormToDB --> handleSaveFormDefinition in sync helper");

							Meta meta = getGson().fromJson(new JSONObject(returnValues).get("meta").toString(), com.selvimex.domain.common.Meta.class);
							MainActivity.getMainActivityInstance().saveMetaToDB(meta, formItem[0].getId().toString());
							MainActivity.getMainActivityInstance().setMetaData(meta);

						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/*
	 * This handles Uploaded files in Offline mode
	 */
	public static void handleUploadAttachmentOffline(String labelAlias, boolean isSuccess, String resultJson) {
		// Gson returns null for a null string, so a callback without an upload result skips the
		// form update and goes straight to the count check.
		MZUploadFile[] imageFileName = getGson().fromJson(resultJson, MZUploadFile[].class);
		if (imageFileName != null) {
			Attachments newAttach = new Attachments();
			newAttach.setName(imageFileName[0].getFileName());
			newAttach.setUrl(imageFileName[0].getGeneratedFileName());
			List<Attachments> listAttachments = getAttachmentsForFieldId(labelAlias, mForm);
			// With no existing list, a new one holding just this upload is created; with a list
			// where no name matches, case ignored, the list is left as it was.
			if (listAttachments == null) {
				listAttachments = new ArrayList<>();
				listAttachments.add(0, newAttach);
			} else {
				if (listAttachments.size() > 0) {
					for (int i = 0; i < listAttachments.size(); i++) {
						if (listAttachments.get(i) != null && listAttachments.get(i).getName() != null) {
							if (listAttachments.get(i).getName().equalsIgnoreCase(imageFileName[0].getFileName())) {
								listAttachments.get(i).setUrl(imageFileName[0].getGeneratedFileName()); // This url is the saved file name
								break;
							}

						}

					}
				}

			}
			// The updated form is written back through instance and definition into
			// minspectionForm1, so the object serialised for the save carries every url applied so
			// far.
			mForm = getUpdatedAttachmentsForm(mForm, labelAlias, listAttachments);

			InspectionForm inspectionForm = minspectionForm1;
			FormInstance formInstance = inspectionForm.getFormInstance();
			FormDefinition formDefinition = formInstance.getFormDefinition();
			formDefinition.setForm(mForm);
			formInstance.setFormDefinition(formDefinition);
			inspectionForm.setFormInstance(formInstance);
			minspectionForm1 = inspectionForm;

		}

		String jsonData = null;
		jsonData = getGson().toJson(minspectionForm1);
		// The save starts only when every callback is counted, e.g. 2 of 3 returns without saving
		// and 3 of 3 posts the form; its result then advances the sync through
		// handleFormDefinationSync.
		if (attchmentCount == totalAtttachmentsCount) {
			AsyncTaskListener formDefinationListener = null;
			formDefinationListener = new AsyncTaskListener() {
				@Override
				public void OnTaskStarted() {
				}

				@Override
				public void OnTaskCompleted(MizeResponse response) {
					if (response != null && response.getMeta() != null) {
						if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
							handleFormDefinationSync(true, new Gson().toJson(response));
						} else {
							handleFormDefinationSync(false, new Gson().toJson(response));
						}
					}
				}

				@Override
				public void OnTaskInProgress(int progress) {
				}

			};
			new SaveFormDefinitionAsyncTaskPost(mActivity, jsonData, minspectionForm1.getInspectionCode(), formDefinationListener)
					.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
		}
	}

	/*
	 * This handles Uploaded files in Offline mode - Feedback Form
	 */
	public static void handleUploadAttachmentOfflineFeedback(VocForm mVocForm, Form mFeedbackForm, String labelAlias, boolean isSuccess, String resultJson, boolean isSaveAfter) {
		// Same steps as handleUploadAttachmentOffline, applied to the passed feedback form instead
		// of the shared inspection.
		MZUploadFile[] imageFileName = getGson().fromJson(resultJson, MZUploadFile[].class);
		if (imageFileName != null) {
			Attachments newAttach = new Attachments();
			newAttach.setName(imageFileName[0].getFileName());
			newAttach.setUrl(imageFileName[0].getGeneratedFileName());
			List<Attachments> listAttachments = getAttachmentsForFieldId(labelAlias, mFeedbackForm);

			if (listAttachments == null) {
				listAttachments = new ArrayList<>();
				listAttachments.add(0, newAttach);
			} else {
				if (listAttachments.size() > 0) {
					for (int i = 0; i < listAttachments.size(); i++) {
						if (listAttachments.get(i) != null && listAttachments.get(i).getName() != null) {
							if (listAttachments.get(i).getName().equalsIgnoreCase(imageFileName[0].getFileName())) {
								listAttachments.get(i).setUrl(imageFileName[0].getGeneratedFileName()); // This url is the saved file name
								break;
							}

						}
					}
				}

			}
			mFeedbackForm = getUpdatedAttachmentsForm(mFeedbackForm, labelAlias, listAttachments);

			VocForm inspectionForm = mVocForm;
			FormInstance formInstance = inspectionForm.getFormInstance();
			FormDefinition formDefinition = formInstance.getFormDefinition();
			formDefinition.setForm(mFeedbackForm);
			formInstance.setFormDefinition(formDefinition);
			inspectionForm.setFormInstance(formInstance);
			mVocForm = inspectionForm;

		}

		// isSaveAfter must also be true; processImageAndUpload passes true for feedback forms.
		if (attchmentCount == totalAtttachmentsCount && isSaveAfter) {
			saveFeedbackForm(new Gson().toJson(mVocForm), "" + mVocForm.getEntityId());
		}

	}

	/**
	 * Posts the feedback JSON to "/vocForm". On success the first stored offline feedback entry
	 * whose entity id matches, case ignored, is removed, and the shortened list is written back
	 * under the same storage key.
	 */
	private static void saveFeedbackForm(final String jsonData, final String EntityId) {
		AsyncTaskListener listener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {
			}

			@Override
			public void OnTaskCompleted(MizeResponse mResponse) {
				if (mResponse != null && mResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
					String itemsArrayString = getGson().toJson(mResponse.getItems());
					OfflineDataHelper salesOrderHelper = new OfflineDataHelper();
					String saleOrderList = salesOrderHelper.getEntityFromDB(mActivity,
							Utils.getInstance().getMetaStorageName(mActivity, "OFFLINE_FEEDBACK_FORMS") + "_DOMAIN_OBJECT");
					if (saleOrderList != null) {
						if (saleOrderList == null || !saleOrderList.isEmpty()) {
							Type type = new TypeToken<List<VocForm>>() {
							}.getType();

							List<VocForm> dbItems = new Gson().fromJson(saleOrderList, type);
							if (EntityId != null) {
								if (dbItems != null && dbItems.size() > 0) {
									if (!EntityId.isEmpty()) {
										for (int i = 0; i < dbItems.size(); i++) {
											if (dbItems.get(i) != null && dbItems.get(i).getEntityId() != null) {
												if (("" + dbItems.get(i).getEntityId()).equalsIgnoreCase(EntityId)) {
													dbItems.remove(i);
													break;
												}
											}
										}
										salesOrderHelper.saveOrUpdateEntityToDB(mActivity, Utils.getInstance().getMetaStorageName(mActivity, "OFFLINE_FEEDBACK_FORMS")
												+ "_DOMAIN_OBJECT", getGson().toJson(dbItems));
									}

								}
							}
						}
					}
				}
			}

			@Override
			public void OnTaskInProgress(int progress) {
			}

		};
		Bundle feedbackForm = new Bundle();
		feedbackForm.putString("URL", "/vocForm");
		feedbackForm.putString("postString", jsonData);

		new GenericPostDataAsyncTaskPost(mActivity, feedbackForm, listener).executeOnExecutor(AsyncTaskManager.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shared map from field key (alias, or table row id) to the file names still waiting to be
	 * uploaded; cleared at the start of each upload run and read by the upload and count methods.
	 */
	static Map<String, List<String>> attachmentsMap = new HashMap<>();

	/**
	 * Fills attachmentsMap for a sectioned form: top-level fields add names that have a name and
	 * no url, under their alias, and table rows add names with no url under their row id. A form
	 * without section groups goes through getAttachmentsFieldsList instead.
	 */
	public static void getAllAttachmentsForUpload(InspectionForm form) {

		if (form != null && form.getFormInstance() != null && form.getFormInstance().getFormDefinition() != null && form.getFormInstance().getFormDefinition().getForm() != null && (form.getFormInstance().getFormDefinition()
				.getForm().getSectionGroups() != null) && (form.getFormInstance().getFormDefinition().getForm().getSectionGroups().size() > 0)) {
			for (int i = 0; i < (form.getFormInstance().getFormDefinition().getForm().getSectionGroups().size()); i++) {
				for (int j = 0; j < (form.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().size()); j++) {
					List<Field> mFields = form.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().get(j).getFields();
					try {
						for (Field element : mFields) {
							if (element.getAttachments() != null) {
								List<Attachments> attachments = element.getAttachments();
								if (attachments.size() > 0) {
									List<String> images = new ArrayList<String>();
									for (int k = 0; k < attachments.size(); k++) {
										if (attachments.get(k).getName() != null && attachments.get(k).getUrl() == null) {
											images.add(attachments.get(k).getName());
										}
									}
									// A later field with the same alias replaces the earlier list
									// in the map.
									if (images.size() > 0)
										attachmentsMap.put(element.getAlias() + "", images);
								}
							}
							// Each table row gets its own list, keyed by the row id. For example,
							// if row A has a and row B has b, then A maps to [a] and B maps to [b].
							if (element.getFieldList() != null) {
								for (Field tableElement : element.getFieldList()) {
									List<String> images = new ArrayList<String>();
									List<Attachments> attachments = tableElement.getAttachments();
									for (int k = 0; k < attachments.size(); k++) {
										if (attachments.get(k).getUrl() == null)
											images.add(attachments.get(k).getName());
									}
									if (images.size() > 0) {
										attachmentsMap.put(tableElement.getId() + "", images);
									}
								}

							}
						}
					} catch (Exception e) {
						// An exception inside one section skips that section's remaining fields;
						// the other sections are still scanned.
						logger.error("Problem in getting attachments", "Problem in getting attachments");
						continue;

					}
				}

			}

		} else {
			if (form != null && form.getFormInstance().getFormDefinition() != null && form.getFormInstance().getFormDefinition().getForm() != null) {
				getAttachmentsFieldsList(form.getFormInstance().getFormDefinition().getForm().getFields(), false);
			}

		}

	}

	/*
	 * Returns the name of the first attachment in the given fields that has not been uploaded yet
	 */

	public static String getAttachmentName(List<Field> fields, int index) {
		String name = null;
		for (Field field : fields) {
			if (field.getAttachments() != null && field.getAttachments().size() > 0) {
				for (Attachments attachments : field.getAttachments()) {
					if (attachments != null) {
						if (attachments.getName() != null && attachments.getUrl() == null)
							return attachments.getName();
					}
				}
			}
		}
		return name;
	}

	/**
	 * Recursively fills attachmentsMap from a flat field tree. An attachment field is added when
	 * any field in the same list has a pending file, e.g. [att1 with pending x, att2 with none]
	 * maps att1 to [x] and att2 to an empty list. Non-table fields marked isDynamic recurse into
	 * their instances with isDynamic set to true, so nested markers are not followed again.
	 */
	private static Map<String, List<String>> getAttachmentsFieldsList(List<Field> fields, boolean isDynamic) {
		if (fields != null && fields.size() > 0) {
			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i) != null) {
					List<String> images = new ArrayList<String>();
					if (fields.get(i).getType() != null && fields.get(i).getType().equalsIgnoreCase("attachment")) {
						String imgName = getAttachmentName(fields, i);
						if (imgName != null) {
							for (Attachments attachments : fields.get(i).getAttachments()) {
								if (attachments != null) {
									if (attachments.getName() != null && attachments.getUrl() == null)
										images.add(attachments.getName().trim());
								}
							}
							attachmentsMap.put(fields.get(i).getAlias() + "", images);
						}

					} else if (!isDynamic && fields.get(i).getType() != null && !fields.get(i).getType().equalsIgnoreCase("table") && fields.get(i).getAttrs() != null && isDynamicEnabled(fields.get(i).getAttrs())) {
						getAttachmentsFieldsList(fields.get(i).getInstance(), true);
					} else {
						getAttachmentsFieldsList(fields.get(i).getFieldList(), isDynamic);
						getAttachmentsFieldsList(fields.get(i).getInstance(), isDynamic);
					}
				}
			}

		}
		return attachmentsMap;
	}

	/**
	 * True when any property named "isDynamic", case ignored, has the value "Y" or "y".
	 */
	private static boolean isDynamicEnabled(List<FieldProperties> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equalsIgnoreCase("isDynamic")) {
				if (list.get(i).getValue().equalsIgnoreCase("Y"))
					return true;
			}
		}
		return false;
	}

	public static void registerSyncBR() {
		// The flag stops the receiver from being registered twice. Unregistering resets it.
		if (syncreceiver != null && !isSyncReceiverRegistered) {
			// The same receiver is registered once per action, so one unregister call later
			// removes all five filters.
			MainActivity.getInstance().registerReceiver(syncreceiver, new IntentFilter("com.selvimex.pdi.form_sync_return_intent"));
			MainActivity.getInstance().registerReceiver(syncreceiver, new IntentFilter("com.selvimex.pdi.get_sync_pdi_details_return_intent"));
			MainActivity.getInstance().registerReceiver(syncreceiver, new IntentFilter("com.selvimex.pdi.save_sync_form_definition_return_intent"));
			MainActivity.getInstance().registerReceiver(syncreceiver, new IntentFilter("com.selvimex.pdi.upload_attachment_return_intent_offline"));
			MainActivity.getInstance().registerReceiver(syncreceiver, new IntentFilter("com.selvimex.pdi.download_attachment_return_intent"));
			isSyncReceiverRegistered = true;
		}
	}

	/**
	 * Removes the receiver and clears the flag; if unregistering throws, the exception is printed
	 * and the flag stays true.
	 */
	public static void unregisterSyncBR() {
		try {
			if (syncreceiver != null && isSyncReceiverRegistered) {
				MainActivity.getInstance().unregisterReceiver(syncreceiver);
				isSyncReceiverRegistered = false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void downloadDataForOffline(InspectionForm[] items, String type) {
		IS_FORMDOWNLOAD = true;

		// Images are fetched only on Wi-Fi or when cellular use was accepted; the field setup
		// below runs either way.
		if ((NetworkDetector.isCellularNetworkNotificationRequired() && MainActivity.isDownloadOKWithCellular) || NetworkDetector.isWifi)
			new DownloadImageAsyncTaskPost(MainActivity.getInstance(), items).execute((Void[]) null);

		if (items[0].getFormInstance().getFormDefinition().getForm() != null) {
			List<SectionGroup> sectionGroup = items[0].getFormInstance().getFormDefinition().getForm().getSectionGroups();
			for (int i = 0; sectionGroup != null && i < (sectionGroup.size()); i++) {
				List<Section> sections = sectionGroup.get(i).getSections();
				for (int j = 0; j < (sections.size()); j++) {
					if (sectionGroup == null) {
						Toast.makeText(mActivity, "Form elements not integrated", Toast.LENGTH_LONG).show();
						return;
					}
					// Builds every section's fields so that their catalogs are loaded for offline
					// use.
					setFields(i, j, sectionGroup, items);
				}

				if (NetworkDetector.isCellularNetworkNotificationRequired()) {
					if (MainActivity.isDownloadOKWithCellular) {

					} else {
						// After the last group, when cellular use was refused, the details screen
						// of the selected list item is opened instead.
						if (i == sectionGroup.size() - 1) {
							if (PdiListFragment.getSelectedItem() != null)
								PdiListFragment.getInstance().gotoDetails(PdiListFragment.getSelectedItem(), "");
						}
					}
				}
			}
		}
	}

	/**
	 * Builds one section offline: an anonymous FormFragment is given a zero-size layout, the form,
	 * the group and section indexes and a progress dialog, and then loads its catalogs.
	 */
	private static void setFields(int currentGroup, int currentSection, List<SectionGroup> sectionGroup, final InspectionForm[] items) {

		final List<Field> fields = sectionGroup.get(currentGroup).getSections().get(currentSection).getFields();
		FormFragment formFragment = new FormFragment() {
		};
		LinearLayout formLayout = new LinearLayout(MainActivity.getInstance());
		formLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		formLayout.removeAllViews();
		String inspectionStatus = null;
		inspectionStatus = (items[0] != null ? items[0].getInspectionStatus() : null);
		// The dialog is handed to the fragment through init, so showing and dismissing it are
		// split between this method and the fragment.
		final ProgressDialog progressBar = ProgressDialog.show(MainActivity.getInstance(), null, null, true, false);
		progressBar.setContentView(R.layout.progress);
		Handler h = new Handler();
		h.post(new Runnable() {
			public void run() {
				progressBar.show();
			}
		});
		if (items[0] != null && items[0].getFormInstance() != null && items[0].getFormInstance().getFormDefinition() != null && items[0].getFormInstance().getFormDefinition().getForm() != null) {
			formFragment.init(MainActivity.getInstance(), fields, items[0].getFormInstance().getFormDefinition().getForm(), formLayout, formLayout, inspectionStatus, progressBar, currentGroup, currentSection, 0);
			formFragment.getCatalogs();
		}
	}

	/**
	 * Downloads every stored attachment of the first form; nothing happens when that element is
	 * null.
	 */
	public static void getFormAttachments(InspectionForm[] item) {
		if (item[0] != null) {
			getAllAttachmentsForDownload(item[0]);
		}
	}

	/**
	 * Resolves both paths canonically and requires the target to start with the base plus a
	 * separator, e.g. "a/b.jpg" passes, while "../x" and "." fail because they resolve outside the
	 * directory or to the directory itself. Null input or an I/O error also gives false.
	 */
	private static boolean isInsideFilesDir(Context context, String fileName) {
		if (context == null || fileName == null) {
			return false;
		}
		try {
			File base = context.getFilesDir().getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Downloads one attachment into the files directory unless a file with the generated name
	 * already exists; the request goes through the PDI manager and the stream is copied under the
	 * generated name.
	 */
	private static void dowloadImage(Bundle bundle) {
		try {
			if (!isInsideFilesDir(MainActivity.getInstance(), bundle.getString("generatedFileName"))) {
				logger.error("Attachment file name resolves outside the files directory: " + bundle.getString("generatedFileName"));
				return;
			}
			String fileGeneratedPath = MainActivity.getInstance().getFilesDir().getPath().toString() + "/" + bundle.getString("generatedFileName");
			final File f = new File(fileGeneratedPath);
			if (!f.exists()) {
				MZPDIManager mzpdiManager = PdiFactory.getMZPDIManager();
				Map<String, String> formElement = new HashMap<>();
				formElement.put("generatedFileName", bundle.getString("generatedFileName"));
				formElement.put("fileName", bundle.getString("fileName"));
				MizeResponse<FileAttachment> response = mzpdiManager.downloadAttachment(formElement);
				if (response.getItems() != null) {
					FileAttachment attachement = response.getItems().get(0);
					BitmapManager bitmapManager = new BitmapManager(MainActivity.getInstance());
					bitmapManager.copyInputStreamToFile(MainActivity.getInstance(), attachement.getInputStream(), bundle.getString("generatedFileName"));
				}

			}
		} catch (Exception localException) {
			logger.error(localException.getMessage());
		}

	}

	/**
	 * Downloads every attachment that has both a name and a url, in top-level fields and table
	 * rows alike; an exception skips the rest of that section.
	 */
	private static void getAllAttachmentsForDownload(InspectionForm form) {

		if ((form.getFormInstance().getFormDefinition().getForm() != null) && (form.getFormInstance().getFormDefinition().getForm().getSectionGroups() != null)) {
			for (int i = 0; i < (form.getFormInstance().getFormDefinition().getForm().getSectionGroups().size()); i++) {
				for (int j = 0; j < (form.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().size()); j++) {
					List<Field> mFields = form.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().get(j).getFields();
					try {
						for (Field element : mFields) {
							if (element.getAttachments() != null) {
								List<Attachments> attachments = element.getAttachments();
								if (attachments.size() > 0) {
									for (int k = 0; k < attachments.size(); k++) {
										if (attachments.get(k).getName() != null && attachments.get(k).getUrl() != null) {
											getImage(attachments.get(k));
										}
									}
								}
							}
							if (element.getFieldList() != null) {
								for (Field tableElement : element.getFieldList()) {
									List<Attachments> attachments = tableElement.getAttachments();
									for (int k = 0; k < attachments.size(); k++) {
										if (attachments.get(k).getName() != null && attachments.get(k).getUrl() != null) {
											getImage(attachments, k);

										}
									}
								}

							}
						}
					} catch (Exception e) {
						logger.error("Problem in getting attachments", "Problem in getting attachments");
						continue;

					}
				}

			}

		}

	}

	/**
	 * Both overloads wrap the attachment's name and url in a Bundle under the keys that
	 * dowloadImage reads.
	 */
	private static void getImage(List<Attachments> attachments, int k) {
		Bundle fileBundle = new Bundle();
		fileBundle.putString("fileName", attachments.get(k).getName());
		fileBundle.putString("generatedFileName", attachments.get(k).getUrl());
		dowloadImage(fileBundle);
	}

	private static void getImage(Attachments attachments) {
		Bundle fileBundle = new Bundle();
		fileBundle.putString("fileName", attachments.getName());
		fileBundle.putString("generatedFileName", attachments.getUrl());
		dowloadImage(fileBundle);
	}

	/**
	 * Asks whether to use cellular data; Yes records acceptance and resumes either the attachment
	 * upload or the form download, and No records refusal and closes the dialog. It uses
	 * mActivity, so that must be set before this is called.
	 */
	public static void showCellularNetworkDialog(final String type, final Map<String, List<String>> attachmentsMap, final Meta meta, final InspectionForm[] form) {
		final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
		LocalizationHelper localizationHelper = new LocalizationHelper();
		alertDialog.setTitle(localizationHelper.getLocaleString(mActivity.getResources().getString(R.string.LOCALE_MESG_CELLULAR1), mActivity.getResources().getString(R.string.MESG_CELLULAR1)));
		alertDialog.setMessage(localizationHelper.getLocaleString(mActivity.getResources().getString(R.string.LOCALE_MESG_CELLULAR2), mActivity.getResources().getString(R.string.MESG_CELLULAR2)));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				localizationHelper.getLocaleString(mActivity.getResources().getString(R.string.Label_YES), mActivity.getResources().getString(R.string.yes)),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.isDownloadOKWithCellular = true;
						if (type.equalsIgnoreCase(UPLOAD))
							try {
								uploadFormImages(attachmentsMap);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						else if (type.equalsIgnoreCase(DOWNLOAD)) {
							downloadData(form, meta);
						}

					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.isDownloadOKWithCellular = false;
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Returns true as soon as any top-level field or table row has an attachment with both a name
	 * and a url, and false otherwise; the form must have section groups, which are read without a
	 * null check.
	 */
	public static boolean getAttachmentsCountForDownload(InspectionForm forms) {

		for (int i = 0; i < (forms.getFormInstance().getFormDefinition().getForm().getSectionGroups().size()); i++) {
			for (int j = 0; j < (forms.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().size()); j++) {
				List<Field> mFields = forms.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().get(j).getFields();
				try {
					for (Field element : mFields) {
						if (element.getAttachments() != null) {
							List<Attachments> attachments = element.getAttachments();
							if (attachments.size() > 0) {
								for (int k = 0; k < attachments.size(); k++) {
									if (attachments.get(k).getName() != null && attachments.get(k).getUrl() != null) {
										return true;
									}
								}
							}
						}
						if (element.getFieldList() != null) {
							for (Field tableElement : element.getFieldList()) {
								List<Attachments> attachments = tableElement.getAttachments();
								for (int k = 0; k < attachments.size(); k++) {
									if (attachments.get(k).getName() != null && attachments.get(k).getUrl() != null) {
										return true;
									}
								}
							}

						}
					}
				} catch (Exception e) {
					logger.error("Problem in getting attachments", "Problem in getting attachments");
					continue;

				}
			}

		}

		return false;
	}

	/**
	 * Copies each table-row attachment's name and url from the local form into the server form by
	 * position: group, section, field, row and attachment index. A structure mismatch throws, and
	 * the catch leaves the rest of that section's server values in place; top-level attachments
	 * keep their server values.
	 */
	private static InspectionForm mergeFormAttachments(InspectionForm serverForm, InspectionForm localForm) {
		for (int i = 0; i < (serverForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().size()); i++) {
			for (int j = 0; j < (serverForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().size()); j++) {
				List<Field> serverFields = serverForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().get(j).getFields();
				List<Field> localFields = localForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().get(j).getFields();
				try {
					for (int k = 0; k < serverFields.size(); k++) {
						for (int l = 0; serverFields.get(k).getFieldList() != null && l < serverFields.get(k).getFieldList().size(); l++) {
							for (int m = 0; m < serverFields.get(k).getFieldList().get(l).getAttachments().size(); m++) {
								serverFields.get(k).getFieldList().get(l).getAttachments().get(m).setName(localFields.get(k).getFieldList().get(l).getAttachments().get(m).getName());
								serverFields.get(k).getFieldList().get(l).getAttachments().get(m).setUrl(localFields.get(k).getFieldList().get(l).getAttachments().get(m).getUrl());
								serverForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().get(j).setFields(serverFields);

							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return serverForm;
	}

	/**
	 * Parses a Meta. When the first message's code is "DEVICE_BLOCKED", a block alert is shown
	 * with localized title, message and button, each falling back to the app's string resources;
	 * any other first message is shown in a plain dialog and the try-again flag is cleared.
	 */
	public void handleDeviceBlock(String resultJsonString) {
		Meta meta = null;
		try {
			meta = getGson().fromJson(resultJsonString, com.selvimex.domain.common.Meta.class);
		} catch (JsonSyntaxException ex) {
			ex.printStackTrace();
		}
		if (meta != null && meta.getAppMessages().size() > 0 && meta.getAppMessages().get(0).getShortDesc() != null) {
			if ((meta.getAppMessages().get(0).getCode().equalsIgnoreCase("DEVICE_BLOCKED"))) {
				if (meta != null && meta.getAppMessages() != null && meta.getAppMessages().size() > 0 && meta.getAppMessages().get(0).getShortDesc() != null) {
					String deViceBlockTitle = mActivity.getResources().getString(R.string.deactivation_title);
					if (LocalizationHelper.getLabelDisplayValue(mActivity.getResources().getString(R.string.Label_Device_Blocked_Title)) != null) {
						deViceBlockTitle = LocalizationHelper.getLabelDisplayValue(mActivity.getResources().getString(R.string.Label_Device_Blocked_Title));
					}
					String deViceBlockMessage = mActivity.getResources().getString(R.string.deactivation_msg);
					if (LocalizationHelper.getLabelDisplayValue(mActivity.getResources().getString(R.string.Label_Device_Blocked_Msg)) != null) {
						deViceBlockMessage = LocalizationHelper.getLabelDisplayValue(mActivity.getResources().getString(R.string.Label_Device_Blocked_Msg));
					}
					String blockMessageButton = mActivity.getResources().getString(R.string.Label_OK);
					if (LocalizationHelper.getLabelDisplayValue(mActivity.getResources().getString(R.string.Label_OK)) != null) {
						blockMessageButton = LocalizationHelper.getLabelDisplayValue(mActivity.getResources().getString(R.string.Label_OK));
					}
					// The alert text is the localized block message, a newline, and the server's
					// short description.
					String deviceBlockMessage = deViceBlockMessage + "\n" + meta.getAppMessages().get(0).getShortDesc();
					CommonUtilities.getInstance().showDeviceBlockAlert(MainActivity.getInstance(), deviceBlockMessage, deViceBlockTitle, deviceBlockMessage, blockMessageButton);
				}

			} else {
				MizeUtil.showDialog(mActivity, meta.getAppMessages().get(0).getShortDesc());
				MainActivity.isTryAgainPressed = false;
			}
		}
	}

	protected static AlertDialog device_block_alertDialog;

	/**
	 * Both conditions must hold: the USE_COUCHDB feature is granted, and offline storage is
	 * enabled for the currently selected source.
	 */
	private static boolean isCouchEnabled() {
		return AccessControlManager.getInstance().isFeatureIncluded(mActivity, "USE_COUCHDB")
				&& CouchbaseHandler.getInstance().isOfflineEnableForSB(MainActivity.getInstance(), InspectionSpecs.getInstance().selectedSrc);
	}

}
