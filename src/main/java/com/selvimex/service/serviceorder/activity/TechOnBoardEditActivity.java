/*
 * Edits and submits a technician onboarding form on top of the MZActivity_Edit_SO form screen.
 * onCreate takes the domain JSON and the entity form JSON from the MZDataController singleton. It
 * parses them and picks new or view mode from the stored form's id. Submitting copies the first
 * technician's contact email and names onto a user entry, wraps the value in the EntityForm and
 * posts it to the onboard endpoint. After a successful post, or after a failed validation, the
 * code rebuilds the section metadata for the current data, stores it back in MZDataController and
 * restarts this activity with the results in its extras. updateMetaObjectForDomain expands each
 * repeatable section into one copy per element of the domain array its mapModalKey points to.
 */
package com.selvimex.service.serviceorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.CollectionAdapter;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.auth.User;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.entityform.EntityForm;
import com.selvimex.domain.entityform.TechOnBoardFormValue;
import com.selvimex.domain.user.UserProfile;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechOnBoardEditActivity extends MZActivity_Edit_SO {

	/**
	 * Parsed form value; onCreate sets it, and setOtherFieldsDataAndSave parses it again from
	 * domObjJSonString before each submit.
	 */
	TechOnBoardFormValue techOnBoardFormValue;
	/**
	 * Form envelope that is posted; its form definition carries the serialized form value as a
	 * string.
	 */
	EntityForm entityForm;
	/**
	 * Gson with CollectionAdapter registered for the whole Collection type hierarchy, so every
	 * list and set in the form value goes through that adapter.
	 */
	private Gson gson;
	/* curent section group index and section index */
	int sgInd, secIndex;
	/**
	 * Raw EntityForm JSON handed over through MZDataController; null means no stored form, and the
	 * activity starts in new mode with an empty EntityForm.
	 */
	String entityFormJSonString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// SB_NAME selects the stored meta JSON used later when the section groups are rebuilt.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("sb_name")) {
			SB_NAME = getIntent().getExtras().getString("sb_name");
		}

		gson = new GsonBuilder().registerTypeHierarchyAdapter(Collection.class, new CollectionAdapter()).create();

		// Both JSON strings come from the shared controller instead of the intent, so whoever
		// starts this activity must set them in MZDataController first.
		domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
		entityFormJSonString = MZDataController.getInstance().getEntityFormJSonString();

		this.techOnBoardFormValue = gson.fromJson(domObjJSonString, TechOnBoardFormValue.class);

		// These extras are read before super.onCreate, so MODE, entityId and entityStatus are set
		// when the base class starts.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("MODE")
					&& getIntent().getExtras().getInt("MODE") != -1) {
				MODE = getIntent().getExtras().getInt("MODE");
			}

			if (getIntent().getExtras().containsKey("REC_ID")
					&& null != getIntent().getExtras().getString(
							"REC_ID")) {
				// The empty-string prefix turns the extra into a new String.
				entityId = "" + getIntent().getExtras().getString(
						"REC_ID");
			}

			if (getIntent().getExtras().containsKey("STATUS_CODE")
					&& null != getIntent().getExtras().getString(
							"STATUS_CODE")) {
				entityStatus = getIntent().getExtras().getString(
						"STATUS_CODE");
			}
		}

		// Whatever MODE the extras held, this branch decides the final value: a stored form with
		// an id above zero opens view mode, and any other case opens new mode.
		if (entityFormJSonString != null) {
			this.entityForm = gson.fromJson(entityFormJSonString, EntityForm.class);
			if (this.entityForm != null && this.entityForm.getId() != null && this.entityForm.getId() > 0)
				MODE = VIEW_MODE_CONSTATNT;
			else
				MODE = NEW_MODE_CONSTATNT;
		}
		else {
			MODE = NEW_MODE_CONSTATNT;
			this.entityForm = new EntityForm();
		}

		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.DialogAnimations);

		txt_left_nav_icon.setVisibility(View.GONE);
		txt_left_nav_icon_opened.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.selvimex.service.R.menu.menu_timereport, menu);
		// The time-report menu is reused; only the save item stays, renamed to Submit.
		MenuItem item = menu.findItem(com.selvimex.service.R.id.mode_edit);
		item.setVisible(false);
		item = menu.findItem(com.selvimex.service.R.id.mode_copy);
		item.setVisible(false);
		item = menu.findItem(com.selvimex.service.R.id.mode_new);
		item.setVisible(false);

		item = menu.findItem(com.selvimex.service.R.id.mode_save);
		item.setTitle("Submit");

		// In view mode no menu item is left visible, because the form was already submitted.
		if (MODE == VIEW_MODE_CONSTATNT) {
			item.setVisible(false);
		}

		return true;
	}

	@Override
	public void performButtonClick(View v) {
		// Only a view tagged with an MZMetaField whose parent-layout tag is the string "save" (any
		// case) triggers submission; other clicks do nothing here.
		if (v.getTag() != null && v.getTag() instanceof MZMetaField) {
			if (v.getTag(R.id.mzbtn_parent_layout) != null
					&& v.getTag(R.id.mzbtn_parent_layout)instanceof String) {
				String tag = (String) v.getTag(R.id.mzbtn_parent_layout);
				if (tag.equalsIgnoreCase("save")) {
					if (isValidData()) {
						try {
							// Exceptions from building or posting the form are printed and
							// swallowed, so the user gets no error from this path.
							setOtherFieldsDataAndSave();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						// On OK, the screen is rebuilt rather than edited in place: meta is
						// reloaded from offline storage, expanded for the current data, stored in
						// MZDataController and handed to a fresh instance of this activity.
						View.OnClickListener listener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Gson gson = new Gson();
								OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
								MZMetaSummary mzMetaSummaryEntity = gson
										.fromJson(offlineDataHelper
												.getEntityFromDB(
														TechOnBoardEditActivity.this,
														Utils.getInstance()
																.getMetaStorageName(
																		TechOnBoardEditActivity.this,
																		SB_NAME)
																+ "_META_JSON"),
												MZMetaSummary.class);
								// Expansion runs before sectionGrpArr is read, so the stored
								// section groups already hold one section per repeated element.
								updateMetaForGivenEntity(domObjJSonString,
										mzMetaSummaryEntity);
								sectionGrpArr = mzMetaSummaryEntity
										.getSectionGroups();
								setErrorMsgMap(curErrMsgMap);
								domUtils = MZDomainUtils
										.getInstance(domObjJSonString);

								MZDataController.getInstance()
										.setSectionGroupArr(
												new Gson().toJson(sectionGrpArr));
								MZDataController.getInstance()
										.setDomObjJSonString(domObjJSonString);

								Intent intent = new Intent(
										TechOnBoardEditActivity.this,
										TechOnBoardEditActivity.class);
								// Copying the old extras keeps sb_name, REC_ID and STATUS_CODE;
								// ERR_MAP carries the validation errors to the new instance and
								// IS_NEW marks it as a reload of an unsaved form.
								intent.putExtras(getIntent().getExtras());
								intent.putExtra(
										"MODE",
										MODE);
								intent.putExtra("ERR_MAP",
										new Gson().toJson(curErrMsgMap));
								intent.putExtra(
										"IS_NEW",
										true);
								TechOnBoardEditActivity.this
										.startActivity(intent);
								// Finishing after startActivity replaces this screen instead of
								// stacking a second copy.
								TechOnBoardEditActivity.this.finish();
							}
						};

						CommonUtilities.getInstance().showDialog(
								TechOnBoardEditActivity.this, null /*title*/,
								"Validation errors", curErrMsgMap,
								"OK", listener);
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == com.selvimex.service.R.id.mode_save) {
			// Unlike the in-form save button, the Submit item goes straight to
			// setOtherFieldsDataAndSave. The method returns true for any item, so every selection
			// counts as handled.
			setOtherFieldsDataAndSave();
		}
		return true;
	}

	/**
	 * Copies the technician's email and name onto the user entry and submits the form.
	 */
	private void setOtherFieldsDataAndSave() {
		// Parsed again so that edits stored in domObjJSonString since onCreate are included.
		techOnBoardFormValue = gson.fromJson(domObjJSonString, TechOnBoardFormValue.class);
		// Only the first technician and first contact are used.
		if (techOnBoardFormValue != null && techOnBoardFormValue.getTechnicians() != null
				&& !techOnBoardFormValue.getTechnicians().isEmpty()
				&& techOnBoardFormValue.getTechnicians().get(0) != null
				&& techOnBoardFormValue.getTechnicians().get(0).getContacts() != null
				&& !techOnBoardFormValue.getTechnicians().get(0).getContacts().isEmpty()
				&& techOnBoardFormValue.getTechnicians().get(0).getContacts().get(0) != null
				&& techOnBoardFormValue.getTechnicians().get(0).getContacts().get(0).getContact() != null
				&& techOnBoardFormValue.getTechnicians().get(0).getContacts().get(0).getContact().getEmail() != null) {
			// With no users list, a single User with an empty UserProfile is created so the copies
			// below have a target.
			if (techOnBoardFormValue.getUsers() == null) {
				List<User> users = new ArrayList<User>();
				User user = new User();
				user.setUserProfile(new UserProfile());
				users.add(user);
				techOnBoardFormValue.setUsers(users);
			}

			if (techOnBoardFormValue.getUsers() != null) {
				/* for creating it put the email as both code and email field */
				if (techOnBoardFormValue.getTechnicians() != null
						&& techOnBoardFormValue.getTechnicians().get(0) != null
						&& techOnBoardFormValue.getTechnicians().get(0).getContacts() != null
						&& techOnBoardFormValue.getTechnicians().get(0).getContacts().get(0) != null
						&& techOnBoardFormValue.getTechnicians().get(0).getContacts().get(0).getContact() != null
						&& techOnBoardFormValue.getTechnicians().get(0).getContacts().get(0).getContact().getEmail() != null) {
					techOnBoardFormValue.getUsers().get(0)
							.setEmail(techOnBoardFormValue.getTechnicians().get(0).getContacts().get(0).getContact().getEmail());
					techOnBoardFormValue.getTechnicians().get(0)
							.setCode(techOnBoardFormValue.getTechnicians().get(0).getContacts().get(0).getContact().getEmail());
				}

				// The user type is always forced to Technician, whatever the incoming data held.
				techOnBoardFormValue.getUsers().get(0).setUserType("Technician");
				if (techOnBoardFormValue.getUsers().get(0).getUserProfile() == null) {
					UserProfile profile1 = new UserProfile();
					techOnBoardFormValue.getUsers().get(0).setUserProfile(profile1);
				}

				// First and last names are copied one at a time, each only when non-null, so a
				// missing last name leaves the profile's last name untouched.
				if (techOnBoardFormValue.getTechnicians() != null
						&& techOnBoardFormValue.getTechnicians().get(0) != null
						&& techOnBoardFormValue.getTechnicians().get(0).getDetails() != null
						&& techOnBoardFormValue.getTechnicians().get(0).getDetails().getFirstName() != null) {
					techOnBoardFormValue.getUsers().get(0).getUserProfile()
							.setFirstName(techOnBoardFormValue.getTechnicians().get(0).getDetails().getFirstName());
				}
				if (techOnBoardFormValue.getTechnicians() != null
						&& techOnBoardFormValue.getTechnicians().get(0) != null
						&& techOnBoardFormValue.getTechnicians().get(0).getDetails() != null
						&& techOnBoardFormValue.getTechnicians().get(0).getDetails().getLastName() != null) {
					techOnBoardFormValue.getUsers().get(0).getUserProfile()
							.setLastName(techOnBoardFormValue.getTechnicians().get(0).getDetails().getLastName());
				}
			}
		}

		// Runs even when the guard above failed, so the value is then posted as parsed, without
		// user fields.
		saveTechOnBoard(gson.toJson(techOnBoardFormValue));
	}

	private void saveTechOnBoard(String techOneBoardDomArrStr) {
		// Nothing is posted unless the form instance, definition and form all exist; in that case
		// the call returns silently.
		if (entityForm != null && entityForm.getFormInstance() != null
				&& entityForm.getFormInstance().getFormDefinition() != null
				&& entityForm.getFormInstance().getFormDefinition()
						.getForm() != null) {
			// The form value travels as a JSON string inside the form, and the whole EntityForm
			// becomes the post body.
			entityForm.getFormInstance().getFormDefinition().getForm().setValue(techOneBoardDomArrStr);
			// Each submit sets the status to Pending before posting.
			entityForm.setStatus("Pending");

			Bundle args = new Bundle();
			args.putString("URL", "/technician/onboard");
			args.putString("postString", gson.toJson(entityForm));

			GenericPostDataAsyncTaskPost postTask = new GenericPostDataAsyncTaskPost(
					this, args, new AsyncTaskListener() {
						@Override
						public void OnTaskStarted() {
						}

						@Override
						public void OnTaskInProgress(int progress) {
						}

						@Override
						public void OnTaskCompleted(MizeResponse response) {
							try {
								// A null response or null meta skips all handling, so the user
								// sees nothing.
								if (response != null && response.getMeta() != null) {
									Gson gson = new Gson();
									// The error map is rebuilt from the server's app messages on
									// success and on failure, so the next screen shows the latest
									// messages.
									curErrMsgMap = createErrorMsgMap(response
											.getMeta().getAppMessages());
									setErrorMsgMap(curErrMsgMap);

									// A null status from the server is treated as not successful.
									if ("SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())) {
										Toast.makeText(TechOnBoardEditActivity.this,"Saved Successfully", Toast.LENGTH_SHORT).show();
										// The first item is taken as the saved EntityForm; with no
										// items the toast is the only feedback.
										if (response.getItems() != null && !response.getItems().isEmpty()) {
											// This JSON is stored later as the entity form, so its
											// id makes the restarted activity open in view mode.
											final String json = gson.toJson(response.getItems().get(0));
											final EntityForm entityFormResponse = new Gson().fromJson(json,	EntityForm.class);

											getResources().getString(com.selvimex.service.R.string.SUCCESS_MSG);
											// The rebuild waits until the user dismisses the
											// confirmation dialog.
											View.OnClickListener listener = new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													final MZMetaSummary mzMetaSummaryEntity = gson.fromJson(
																	new OfflineDataHelper().getEntityFromDB(
																			TechOnBoardEditActivity.this,
																			Utils.getInstance().getMetaStorageName(
																					TechOnBoardEditActivity.this,
																					SB_NAME)
																					+ "_META_JSON"),
																			MZMetaSummary.class);

													// Sections are expanded from the value the server
													// returned, not the local edits, so repeat counts
													// match the saved record.
													String savedValue = entityFormResponse.getFormInstance().getFormDefinition().getForm().getValue();
													/* expand the repeatable sections of the meta for the saved value */
													updateMetaForGivenEntity(savedValue, mzMetaSummaryEntity);

													// Passing the value through TechOnBoardFormValue and
													// back brings the stored domain JSON to the shape
													// getGson writes.
													TechOnBoardFormValue data = getGson().fromJson(savedValue, TechOnBoardFormValue.class); 
													/* finally set the data in MZDataController */
													MZDataController.getInstance().setDomObjJSonString(getGson().toJson(data));
													MZDataController.getInstance().setEntityFormJSonString(json);

													MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mzMetaSummaryEntity.getSectionGroups()));

													Intent intent = new Intent(TechOnBoardEditActivity.this,
															TechOnBoardEditActivity.class);
													intent.putExtras(getIntent()
															.getExtras());
													
													intent.putExtra("STATUS_CODE", entityFormResponse.getStatus());
													intent.putExtra("REC_ID" ,  "" + entityFormResponse.getId());
													intent.putExtra("ERR_MAP",gson.toJson(curErrMsgMap));
													intent.putExtra("MODE",VIEW_MODE_CONSTATNT);
													// For a new or reloaded-new form, a selected index
													// above 4 is passed on reduced by 2, for example 6
													// becomes 4, and 4 or less passes unchanged; an
													// existing form keeps its index.
													if (MODE == NEW_MODE_CONSTATNT
															||  getIntent().getBooleanExtra("IS_NEW", false)) {
														if (getCurSelectedItem() > 4) {
															intent.putExtra("CUR_SEL_IND",
																	getCurSelectedItem() - 2);
														} else {
															intent.putExtra("CUR_SEL_IND",
																	getCurSelectedItem());
														}
													} else {
														intent.putExtra("CUR_SEL_IND",
																getCurSelectedItem());
													}
													MODE = VIEW_MODE_CONSTATNT;
													intent.putExtra("IS_NEW", false);
													// Disabling transitions around the restart makes the
													// swap to the new instance appear in place.
													overridePendingTransition(0, 0);
													startActivity(intent);
													overridePendingTransition(0, 0);
													finish();
												}
											};
											CommonUtilities.getInstance()
													.showDialog(TechOnBoardEditActivity.this, null /*title*/, "info",
															"Thanks for signing up. An email will be sent to you shortly to Set up the password.",
															"ok", listener);
										}
									} else {
										String allMsg = "";
										// Meta goes through JSON into a Meta object so that its
										// app messages can be read with typed getters.
										Meta meta = new Gson().fromJson(
												gson.toJson(response.getMeta()),
												Meta.class);
										// The loop condition checks for null on each pass; each
										// shortDesc is followed by a newline, so two messages show
										// as two lines.
										for (int ind = 0; meta.getAppMessages() != null && ind < meta
												.getAppMessages().size(); ind++) {
											allMsg = allMsg
													+ meta.getAppMessages()
															.get(ind)
															.getShortDesc()
													+ "\n";
										}
										// A failure with no app messages shows no dialog.
										if (meta != null
												&& meta.getAppMessages() != null
												&& meta.getAppMessages()
														.size() > 0) {
											CommonUtilities
													.getInstance()
													.showDialog(
															TechOnBoardEditActivity.this,
															null /*title*/,
															getString(com.selvimex.service.R.string.MSG_INFO),
															allMsg,
															getString(com.selvimex.service.R.string.MSG_OK));
										}
									}
								}
							} catch (Exception e) {
								// Exceptions from parsing or dialogs inside the callback are only
								// printed.
								e.printStackTrace();
							}
						}

					});

			postTask.execute();
		}
	}

	@Override
	public void updateMetaForGivenEntity(String domObjJSonString,
			MZMetaSummary mzMetaSummaryEntity) {
		try {
			// Exceptions, including the UIException thrown for null meta or section groups, are
			// printed and swallowed, leaving the meta unexpanded or partly expanded.
			updateMetaObjectForDomain(mzMetaSummaryEntity, domObjJSonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void updateMetaObjectForDomain(MZMetaSummary metObject,
			String jsonData) throws Exception {
		// Both checks throw before any section is touched, so an invalid meta object is left
		// unchanged.
		if (metObject == null) {
			throw new UIException(
					"meta-json cannot be null");
		}

		if (metObject.getSectionGroups() == null) {
			throw new UIException("SectionGroups cannot be null");
		}
		// sgInd and secIndex are 1-based because they are incremented before use; the first group
		// is 1 and its first section is 1.
		sgInd = 0;
		for (MZMetaSectionGroup sg : metObject.getSectionGroups()) {
			sgInd++;
			if (sg.getSections() == null) {
				continue;
			}
			secIndex = 0;

			// Groups whose getSections() is null were skipped above.
			for (MZMetaSection section : sg.getSections()) {
				// secIndex counts template positions in the original list, so every copy of one
				// template gets that template's index.
				secIndex++;
				if (section.getAttrs() != null && section.getAttrs().size() > 0) {

					HashMap<String, String> attrMap = MZDomainUtils
							.getAttrMap(section.getAttrs());
					// A section repeats only with repeatable equal to Y (any case) and a
					// mapModalKey; others stay as they are.
					if (attrMap.containsKey("repeatable")) {
						if (attrMap.get("repeatable") != null
								&& attrMap.get(
										"repeatable")
										.equalsIgnoreCase(
												"Y")
								&& attrMap
										.containsKey("mapModalKey")) {
							int repLength = getRepeatableCountFromDomain(
									attrMap.get("mapModalKey"),
									jsonData);
							// With no elements the template stays as a single section, labelled
							// and indexed but without curInd or repeatLength.
							if (repLength == 0) {
								section.setSectionGroupName(MZDomainUtils
										.getDispValue(
												sg.getLabel().getIntl(), 1));

								section.setSgIndex(sgInd);
								section.setSectionIndex(secIndex);
								continue;
							}

							// Deep copy of section
							ArrayList<MZMetaSection> newSections = new ArrayList<MZMetaSection>(
									repLength);
							// Each copy gets its own position via curInd and the total via
							// repeatLength; for three elements curInd runs 0, 1, 2 with
							// repeatLength 3.
							for (int ind = 0; ind < repLength; ind++) {
								MZMetaSection tempSection = updateMapModelKey(
										section, ind, jsonData);
								tempSection.setSectionGroupName(MZDomainUtils
										.getDispValue(
												sg.getLabel().getIntl(), 1));
								tempSection.setCurInd(ind);
								tempSection.setRepeatLength(repLength);

								tempSection.setSgIndex(sgInd);
								tempSection.setSectionIndex(secIndex);
								
								newSections.add(tempSection);
							}
							// The copies take the template's place in a new list; the enclosing
							// for-each keeps walking the old one.
							ArrayList<MZMetaSection> groupSections = new ArrayList<MZMetaSection>(sg.getSections());
							// indexOf finds the template by identity or equals in the list as it
							// stands, which may already hold copies of an earlier template in the
							// same group.
							int templateAt = groupSections.indexOf(section);
							groupSections.remove(templateAt);
							groupSections.addAll(templateAt, newSections);
							sg.setSections(groupSections);
						}
					}
				}
			}
		}
	}

	/**
	 * By using mapModelKey, this returns the repeat count from domain
	 */
	private int getRepeatableCountFromDomain(String mapModelKey, String jsonData) {
		// Returns how many copies a repeatable section needs; any JSONException, including a
		// missing key or a non-array value, leads to 0.
		try {
			int length = 0;
			JSONObject jsonObj = new JSONObject(jsonData);

			if (mapModelKey != null) {
				// A key present at the top level is read directly as an array; when it holds
				// something else the exception is printed and the method returns 0.
				if (jsonObj.has(mapModelKey)) {
					try {
						JSONArray jsonArray = jsonObj.getJSONArray(mapModelKey);
						if (jsonArray != null)
							return jsonArray.length();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					/*
					 * If Primary mapModel Key don't exist in Domain, Check To saleDocumentLine[index].lineType
					 */
					if (mapModelKey.contains("[index]")) {
						
						// For keys like "lines[index].parts" each copy binds "[index]" to one
						// element of "lines", so the count is its length, or 0 when no line has
						// parts; e.g. two lines with 3 and 2 parts give 2.
						int firstIndexTwoLevel = mapModelKey.indexOf("[index]");
						// The primary key is everything before the first "[index]"; for
						// "lines[index].parts" it is "lines".
						String primKey = mapModelKey.substring(0,firstIndexTwoLevel);
						Log.e("primKey", primKey);
						
						JSONArray primJsonArray = jsonObj.getJSONArray(primKey);
						int primJsonArrayLength = primJsonArray.length();
						for (int ind = 0; ind < primJsonArrayLength; ind++) {
							JSONObject primJsonObject = primJsonArray.getJSONObject(ind);
							// The offset 8 skips the eight characters of "[index]." to reach the
							// nested key, "parts" in the example.
							String secKey  = mapModelKey.substring(mapModelKey.indexOf("[index].") + 8);
							Log.e("secKey", secKey);
							// Every element of the primary array must have the nested key as an
							// array, or the JSONException ends the count at 0.
							JSONArray secJsonArray = primJsonObject.getJSONArray(secKey);
							int secJsonArrayLength = secJsonArray.length();
							length += secJsonArrayLength;
						}
						
						if (length == 0)
							return 0;
						else
							return primJsonArrayLength;
					}else if(mapModelKey.contains("[") && mapModelKey.contains("]") && mapModelKey.contains(".")){
						
						// Handles keys with a fixed index, such as "lines[1].parts": primary key
						// "lines", index 1, nested key "parts".
						int OpenBracketIndex = mapModelKey.indexOf("[");
						int CloseBracketIndex = mapModelKey.indexOf("]");
						
						String primKey = mapModelKey.substring(0, mapModelKey.indexOf("["));
						
						if(jsonObj.has(primKey)){
							JSONArray primJsonArray = jsonObj.getJSONArray(primKey);
							if(primJsonArray.length() > 0){
								
								// CloseBracketIndex + 2 skips "]" and the following dot.
								String secKey = mapModelKey.substring(CloseBracketIndex + 2, mapModelKey.length());
								
								int mapModelIndex = 0;
								try{
									// When the bracket text is not an integer, element 0 is used.
									mapModelIndex = Integer.parseInt(mapModelKey.substring(OpenBracketIndex + 1 , CloseBracketIndex).trim());
									Log.e("mapModelIndex ", mapModelIndex + " - getRepeatableCountFromDomain");
								}catch (Exception e) {
									Log.e("ERR2", "failed to convert " + mapModelKey.substring(OpenBracketIndex + 1 , CloseBracketIndex).trim() + " to int" );
									mapModelIndex = 0;
								}
								
								
								// An index beyond the array throws, so the count becomes 0.
								JSONObject primJsonObject = primJsonArray.getJSONObject(mapModelIndex);
								if(primJsonObject.has(secKey)){
									return primJsonObject.getJSONArray(secKey).length();
								}else{
									// When the nested key is not found directly, it is resolved
									// again inside that element, which allows paths with more than
									// one level.
									return getRepeatableCountFromDomain(secKey, primJsonObject.toString());
								}
							}else{
								// An empty primary array means no copies; a missing primary key
								// falls through to the final return 0.
								return 0;
							}
						}
					}else if(mapModelKey.contains(".")){
						// Handles plain dotted paths; "header.items" reads "items" inside the
						// object "header".
						String primKey = mapModelKey.substring(0,mapModelKey.indexOf("."));
						Log.e("primKey for . ", primKey);
						
						String primSecKey = mapModelKey.substring(mapModelKey.indexOf(".") + 1 );
						
						JSONObject primJsonObject = jsonObj.getJSONObject(primKey);
						
						if(primJsonObject.has(primSecKey)){
							
							// A value that is present but not an array counts as 0.
							if(primJsonObject.get(primSecKey) instanceof JSONArray){
								return primJsonObject.getJSONArray(primSecKey).length();
							}else{
								return 0;
							}
						}else{
							// The remaining path, such as "b.c" from "a.b.c", is resolved against
							// object a, one level per call.
							return getRepeatableCountFromDomain(primSecKey, primJsonObject.toString());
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
	 * This method will replace index with actual value
	 */

	private MZMetaSection updateMapModelKey(MZMetaSection section, int index,
			String domArrObjJSonString) {
		// A copy is made through a JSON round trip, so the copy shares no objects with the
		// template.
		String sectionJson = getGson().toJson(section);
		// Every literal "[index]" anywhere in the section's JSON is replaced, so
		// "lines[index].parts" becomes "lines[2].parts" for index 2.
		sectionJson = sectionJson.replace(
				"[index]", "[" + index + "]");

		MZMetaSection tempSection = getGson().fromJson(sectionJson, MZMetaSection.class);
		return tempSection;
	}

}
