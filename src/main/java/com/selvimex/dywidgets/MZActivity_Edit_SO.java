package com.selvimex.dywidgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.genericform.VOCMainActivity;
import com.selvimex.androidutils.genericform.form.FormAttachmentsView;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MizeUtil;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.dyadapters.MZSectionFragPagerAdapter;
import com.selvimex.livechat.ChatDialogFragment;
import com.selvimex.livechat.LChatListener;
import com.selvimex.livechat.PingResponseListener;
import com.selvimex.livechat.SharedObjectHandler;
import com.selvimex.livechat.SharedObjectInfo;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The edit screen of the dynamic forms: pages through the visible sections of the record's
 * metadata (from MZDataController's section groups, else the META_JSON extra; a record screen opened
 * by its action takes META_JSON first), keeps the record JSON in domObjJSonString, checks required
 * fields into curErrMsgMap, saves, and holds the record's entity lock while editing. Subclasses set SB_NAME, MODE, entityId, entityStatus and
 * domObjJSonString before calling onCreate; opened by its action, the screen reads them from the
 * extras (readRecordExtras). A record screen hosts the feedback form page, so it is a VOC screen.
 * With real-time locking on, it chats over the record's lock on the record's shared object: as the
 * holder while it holds the lock, else with the holder (showRecLocDialog).
 */
public class MZActivity_Edit_SO extends VOCMainActivity implements PingResponseListener, LChatListener {

    public static final String ENTITY_LOCK_ACQUIRE_URL = "/entityLock/acquire";
    public static final String ENTITY_LOCK_RELEASE_URL = "/entityLock/release";
    public static final String ENTITY_SAVE_URL = "/entity/save";
    /** Request code of the products screen of a service request (openServiceRequestProducts). */
    public static final int SERVICE_REQUEST_PRODUCTS = 21856;

    public TextView txt_left_nav_icon, txt_left_nav_icon_opened, txtheader, txtrecordid, text_cross_Image;
    public Map<String, AppMessage> curErrMsgMap = new LinkedHashMap<>();
    public MZMetaSectionGroup[] sectionGrpArr;
    public ServiceEntity serviceOrder;
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            performButtonClick(view);
        }
    };

    /** The attachments field of the feedback form page, which gets the camera/gallery results. */
    public FormAttachmentsView formAttachmentsView;

    protected ViewPager viewPager;
    protected MZSectionFragPagerAdapter sectionPagerAdapter;
    private Gson gson;
    private Form updatedVOCForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.mzactivity_edit_so);
        setUpActionBar();

        Bundle extras = getIntent().getExtras();
        String metaJson = null;
        // Opened by its action (a record of a list, a smart block's New) rather than by a subclass:
        // the record comes with the extras.
        boolean recordFromExtras = domObjJSonString == null && extras != null;
        if (recordFromExtras) {
            readRecordExtras(extras);
        }
        if (extras != null) {
            if (extras.getString("TEMPLATE_JSON_OBJ") != null) {
                try {
                    templateJSONObject = new JSONObject(extras.getString("TEMPLATE_JSON_OBJ"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (extras.getString("ERR_MAP") != null) {
                Map<String, AppMessage> errMap = getGson().fromJson(extras.getString("ERR_MAP"),
                        new TypeToken<LinkedHashMap<String, AppMessage>>() {
                        }.getType());
                if (errMap != null) {
                    curErrMsgMap = errMap;
                    setErrorMsgMap(curErrMsgMap);
                }
            }
            metaJson = extras.getString("META_JSON");
            if (metaJson == null && extras.getString("JSON_STRING") != null) {
                // a product's details (ACTIVITY_PRODUCT_DETAILS), on the product form of the app
                metaJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "product_details_meta.json");
            }
        }
        if (metaJson != null) {
            summaryMetaObj = getGson().fromJson(metaJson, MZMetaSummary.class);
        }
        if (recordFromExtras && summaryMetaObj != null) {
            sectionGrpArr = summaryMetaObj.getSectionGroups();
        } else if (MZDataController.getInstance().getSectionGroupArr() != null) {
            sectionGrpArr = getGson().fromJson(MZDataController.getInstance().getSectionGroupArr(), MZMetaSectionGroup[].class);
        } else if (summaryMetaObj != null) {
            sectionGrpArr = summaryMetaObj.getSectionGroups();
        }
        if (domObjJSonString == null) {
            domObjJSonString = "{}";
        }
        if (recordFromExtras && summaryMetaObj != null) {
            // one copy of a repeatable section per item the record holds
            updateMetaForGivenEntity(domObjJSonString, summaryMetaObj);
        }
        ACTUAL_MODE = MODE;
        domUtils = MZDomainUtils.getInstance(domObjJSonString);
        serviceOrder = getGson().fromJson(domObjJSonString, ServiceEntity.class);
        if (recordFromExtras && entityId == null && serviceOrder != null) {
            entityId = serviceOrder.getEntityCode();
        }
        setRecordId(entityId);
        setRecordStatus(entityStatus);

        viewPager = (ViewPager) findViewById(R.id.mzsection_pager);
        sectionPagerAdapter = new MZSectionFragPagerAdapter(getSupportFragmentManager(), sectionGrpArr, this);
        viewPager.setAdapter(sectionPagerAdapter);
        if (extras != null && extras.containsKey("CUR_SEL_IND")) {
            viewPager.setCurrentItem(extras.getInt("CUR_SEL_IND"));
        }

        // Editing an existing record holds its lock, where locking is on for this business object.
        if (MODE == EDIT_MODE_CONSTATNT && entityId != null && Utils.getInstance().isLockEnabled(this, SB_NAME)) {
            performEntityLockOperation(null, this, false, false);
        }
    }

    /**
     * The record of the extras: DOMAIN_OBJECT (JSON_STRING for a product's details), else the
     * template of a new record (IS_NEW), else the service order SBNavUtils keeps in
     * MZDataController; MODE, STATUS_CODE and sb_name when given.
     */
    private void readRecordExtras(Bundle extras) {
        domObjJSonString = extras.getString("DOMAIN_OBJECT", extras.getString("JSON_STRING"));
        if (domObjJSonString == null) {
            domObjJSonString = extras.getBoolean("IS_NEW") ? extras.getString("TEMPLATE_JSON_OBJ")
                    : MZDataController.getInstance().getServiceOrderDomain();
        }
        MODE = extras.getInt("MODE", MODE);
        entityStatus = extras.getString("STATUS_CODE", entityStatus);
        SB_NAME = extras.getString("sb_name", SB_NAME);
    }

    private void setUpActionBar() {
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_so_edit_layout, null);
        txtrecordid = (TextView) view.findViewById(R.id.txtrecordid);
        txtheader = (TextView) view.findViewById(R.id.txtheading);
        text_cross_Image = (TextView) view.findViewById(R.id.text_cross_Image);
        txt_left_nav_icon = (TextView) view.findViewById(R.id.txt_left_nav_icon);
        txt_left_nav_icon_opened = (TextView) view.findViewById(R.id.txt_left_nav_icon_opened);
        text_cross_Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(view, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
    }

    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public void setRecordId(String recordId) {
        entityId = recordId;
        if (txtrecordid != null) {
            txtrecordid.setText(recordId != null ? recordId : "");
        }
    }

    public void setRecordStatus(String recordStatus) {
        entityStatus = recordStatus;
    }

    /** The page shown. */
    public int getCurSelectedItem() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    @Override
    public void moveToNextIndex() {
        if (viewPager != null && viewPager.getCurrentItem() < sectionPagerAdapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void moveToPreviousIndex() {
        if (viewPager != null && viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * The page header's Menu: the actions that the options menu offers here, in a pop-up; a chosen one runs as from
     * the options menu.
     */
    @Override
    public void showRightMenu() {
        PopupMenu menu = new PopupMenu(this, viewPager, Gravity.END);
        onCreateOptionsMenu(menu.getMenu());
        onPrepareOptionsMenu(menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        menu.show();
    }

    // ------------------------------------------------------------------ validation

    /**
     * Checks every field of the sections that have "required" = "Y" (and are not hidden by their
     * formula) for a value in the record: a blank value, or "N" for a checkbox, is an error. The
     * errors go into curErrMsgMap (and the error map the widgets read) by the field's error key.
     */
    public boolean isValidData() {
        curErrMsgMap = new LinkedHashMap<>();
        domUtils = MZDomainUtils.getInstance(domObjJSonString);
        if (sectionGrpArr != null) {
            for (MZMetaSectionGroup group : sectionGrpArr) {
                if (group == null || group.getSections() == null) {
                    continue;
                }
                for (MZMetaSection section : group.getSections()) {
                    if (section != null) {
                        checkRequired(section.getFields());
                    }
                }
            }
        }
        setErrorMsgMap(curErrMsgMap);
        return curErrMsgMap.isEmpty();
    }

    private void checkRequired(MZMetaField[] fields) {
        if (fields == null) {
            return;
        }
        for (MZMetaField field : fields) {
            if (field == null) {
                continue;
            }
            checkRequired(field.getFieldList());
            String required = MZDomainUtils.getValueFrmAttrs("required", field.getAttrs());
            String key = MZDomainUtils.getValueFrmAttrs("mapModalKey", field.getAttrs());
            if (required == null || !required.equalsIgnoreCase("Y") || key == null) {
                continue;
            }
            String hiddenFormula = MZDomainUtils.getFormulaFrmAttrs("hidden", field.getAttrs());
            if (hiddenFormula != null && domUtils.evalFormula(this, hiddenFormula)) {
                continue;
            }
            String value = domUtils.getValue(key);
            boolean empty = value == null || value.trim().isEmpty()
                    || ("checkbox".equalsIgnoreCase(field.getType()) && value.trim().equalsIgnoreCase("N"));
            if (empty) {
                AppMessage message = new AppMessage();
                String errorKey = MZDomainUtils.getUpdatedErrorMapKey(key);
                message.setCode("VAL_REQ");
                message.setSeverity(1);
                message.setFieldKey(errorKey);
                message.setShortDesc(MZDomainUtils.getDispValue(field.getLabel() != null ? field.getLabel().getIntl() : null, 0)
                        + ": " + getString(R.string.mz_value_required));
                curErrMsgMap.put(errorKey, message);
            }
        }
    }

    /** The messages that name a field, by their trimmed field key; a later one replaces an earlier. */
    public Map<String, AppMessage> createErrorMsgMap(List<AppMessage> appMessages) {
        Map<String, AppMessage> errMap = new LinkedHashMap<>();
        if (appMessages != null) {
            for (AppMessage message : appMessages) {
                if (message != null && message.getFieldKey() != null && !message.getFieldKey().trim().isEmpty()) {
                    errMap.put(message.getFieldKey().trim(), message);
                }
            }
        }
        return errMap;
    }

    /**
     * Puts the copies of a repeatable section in its place in the group, so the group's other
     * sections are kept.
     */
    protected static void replaceWithCopies(MZMetaSectionGroup group, MZMetaSection section, List<MZMetaSection> copies) {
        List<MZMetaSection> sections = new ArrayList<MZMetaSection>(group.getSections());
        int position = sections.indexOf(section);
        sections.remove(position);
        sections.addAll(position, copies);
        group.setSections(sections);
    }

    // ------------------------------------------------------------------ actions

    /**
     * Buttons of the form: "launch_child_activity" (with the index of its referenceMapModelKey)
     * opens the products of that service request; subclasses say what their other buttons do.
     */
    public void performButtonClick(View view) {
        if ("launch_child_activity".equals(view.getTag(R.id.mzbtn)) && view.getTag(R.id.mzbtn_parent_layout) instanceof String) {
            openServiceRequestProducts(Integer.parseInt((String) view.getTag(R.id.mzbtn_parent_layout)));
        }
    }

    /**
     * Opens MZChildEditActivity (meta of the asset child_meta.json) on the record's service request
     * at the index; its result ("serviceRequests") replaces that request.
     */
    private void openServiceRequestProducts(int index) {
        try {
            JSONObject request = new JSONObject(domObjJSonString).getJSONArray("serviceRequests").getJSONObject(index);
            JSONObject meta = new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "child_meta.json"))
                    .getJSONObject("hits").getJSONArray("hits").getJSONObject(0).getJSONObject("_source").getJSONObject("meta-json");
            MZDataController.getInstance().setSectionGroupArr(meta.getJSONArray("sectionGroups").toString());
            MZDataController.getInstance().setDomObjJSonString(request.toString());
            Intent intent = new Intent(this, MZChildEditActivity.class);
            intent.putExtra("META_JSON", meta.toString());
            intent.putExtra("BRANDING_JSON", getIntent().getStringExtra("BRANDING_JSON"));
            intent.putExtra("sb_name", "SERVICE_REQUEST");
            intent.putExtra("MODE", MODE);
            intent.putExtra("REC_ID", entityId);
            intent.putExtra("STATUS_CODE", entityStatus);
            intent.putExtra("SELECTED_POSITION", index);
            startActivityForResult(intent, SERVICE_REQUEST_PRODUCTS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the record, then posts it to the save service. A saved record comes back to the
     * caller as "DOMAIN_OBJECT" and the lock is released; errors the server names are shown on
     * their fields, and a refused or unanswered save in a dialog.
     */
    @Override
    public void performSave(View view) {
        if (!isValidData()) {
            refreshOnlyUI(null, null, MODE);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("entityType", recordEntityType());
            body.put("entity", new JSONObject(domObjJSonString));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("URL", ENTITY_SAVE_URL);
        bundle.putString("REQUEST_TYPE", "POST");
        bundle.putString("postString", body.toString());
        new GenericAsyncTask(this, bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                if (result == null || result.getMeta() == null) {
                    showSaveRefused(null);
                    return;
                }
                if ("SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())) {
                    if (result.getItems() != null && !result.getItems().isEmpty()) {
                        domObjJSonString = getGson().toJson(result.getItems().get(0));
                    }
                    if (isEntityLockInfoExist()) {
                        performEntityLockOperation(null, MZActivity_Edit_SO.this, true, false);
                    }
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("DOMAIN_OBJECT", domObjJSonString);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    curErrMsgMap = createErrorMsgMap(result.getMeta().getAppMessages());
                    setErrorMsgMap(curErrMsgMap);
                    refreshOnlyUI(null, null, MODE);
                    showSaveRefused(result.getMeta().getAppMessages());
                }
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }
        }).execute();
    }

    /** Tells the user that the save was refused or not answered, with the server's messages. */
    private void showSaveRefused(List<AppMessage> messages) {
        StringBuilder text = new StringBuilder(getString(R.string.mz_save_failed));
        if (messages != null) {
            for (AppMessage message : messages) {
                text.append("\n").append(message.getShortDesc());
            }
        }
        MizeUtil.showDialog(this, text.toString());
    }

    /** Switches the form to edit mode (taking the lock where locking is on). */
    @Override
    public void performEdit(View view) {
        MODE = EDIT_MODE_CONSTATNT;
        ACTUAL_MODE = MODE;
        if (entityId != null && Utils.getInstance().isLockEnabled(this, SB_NAME) && !isEntityLockInfoExist()) {
            performEntityLockOperation(null, this, false, false);
        }
        updateUI();
    }

    /** The section's action button; subclasses say what it does. */
    public void performMenuAction(View view) {
    }

    /** The section's add button; subclasses say what it adds. */
    public void performAddAction(View view) {
    }

    // ------------------------------------------------------------------ entity lock

    public EntityLock getEntityLockInfo() {
        return entityLockInfo;
    }

    public boolean isEntityLockInfoExist() {
        return entityLockInfo != null && entityLockInfo.getEntityCode() != null && !entityLockInfo.getEntityCode().isEmpty();
    }

    /**
     * Takes (release false) or gives back (release true) the lock on this record. A lock held by
     * another user marks the screen as locked from outside and keeps that user's lock to show;
     * force takes it over. While held, the release call is kept in "mize_releaselock_pref" so a
     * closed app still gives the lock back. The listener, when given, gets the server's reply.
     */
    public void performEntityLockOperation(final AsyncTaskListener listener, final AppCompatActivity activity,
                                           final boolean release, boolean force) {
        String code = entityId;
        if (release && entityLockInfo != null && entityLockInfo.getEntityCode() != null) {
            code = entityLockInfo.getEntityCode();
        }
        if (code == null) {
            return;
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("entityType", recordEntityType());
            body.put("entityCode", code);
            if (force) {
                body.put("forceLock", "Y");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("URL", release ? ENTITY_LOCK_RELEASE_URL : ENTITY_LOCK_ACQUIRE_URL);
        bundle.putString("REQUEST_TYPE", "POST");
        bundle.putString("postString", body.toString());
        new GenericAsyncTask(activity, bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
                if (listener != null) {
                    listener.OnTaskStarted();
                }
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                if (result != null && result.getMeta() != null) {
                    boolean success = "SUCCESS".equalsIgnoreCase(result.getMeta().getStatus());
                    EntityLock lock = null;
                    if (result.getItems() != null && !result.getItems().isEmpty()) {
                        lock = getGson().fromJson(getGson().toJson(result.getItems().get(0)), EntityLock.class);
                    }
                    SharedPreferences.Editor lockPref = getSharedPreferences("mize_releaselock_pref", Context.MODE_PRIVATE).edit();
                    if (release) {
                        if (success) {
                            entityLockInfo = null;
                            isSelfAcquiredEntityLock = false;
                            lockPref.clear().apply();
                            if (enableLockRTC) {
                                SharedObjectHandler.getInstance().closeConnections();
                            }
                        }
                    } else if (success) {
                        entityLockInfo = lock;
                        isSelfAcquiredEntityLock = true;
                        isOutsideEntityLock = false;
                        otherUserEntityLockInfo = null;
                        lockPref.putString("title", SB_NAME)
                                .putString("URL", ENTITY_LOCK_RELEASE_URL)
                                .putString("postString", body.toString()).apply();
                        if (enableLockRTC) {
                            answerLockChat();
                        }
                    } else if (lock != null) {
                        isOutsideEntityLock = true;
                        otherUserEntityLockInfo = lock;
                    }
                    MZDataController.getInstance().setOutsideEntityLock(isOutsideEntityLock);
                    MZDataController.getInstance().setOtherUserEntityLockInfo(otherUserEntityLockInfo);
                    if (!isFinishing()) {
                        refreshOnlyUI(null, null, MODE);
                    }
                }
                if (listener != null) {
                    listener.OnTaskCompleted(result);
                }
            }

            @Override
            public void OnTaskInProgress(int percentage) {
                if (listener != null) {
                    listener.OnTaskInProgress(percentage);
                }
            }
        }, true).execute();
    }

    // ------------------------------------------------------------------ lock chat

    /**
     * The lock of another user, with real-time locking on: who holds it, Close, and Chat, which
     * joins the record's shared object to reach the holder (lockedUserId); the chat window opens
     * once the holder answers the ping.
     */
    @Override
    public void showRecLocDialog(AppCompatActivity instance, final EntityLock entityLockInfo, boolean forceNewModeOne, boolean isMultiUserpresent, boolean otherEntityLockPresent) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.info))
                .setMessage("Record is Locked by " + entityLockInfo.getLockedByUser())
                .setNegativeButton("Close", null)
                .setPositiveButton("Chat", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedObjectHandler.getInstance().closeConnections();
                        SharedObjectHandler handler = SharedObjectHandler.getInstance();
                        handler.setLockedUserId(entityLockInfo.getLockedByUserId());
                        handler.setPingResponseListener(MZActivity_Edit_SO.this);
                        handler.r5connect(MZActivity_Edit_SO.this, lockSharedObject());
                    }
                }).show();
    }

    /**
     * Holding the lock: answers on the record's shared object as the locked user, joining it unless
     * the handler is already on it (a lock taken after the holder's release).
     */
    private void answerLockChat() {
        SharedObjectHandler handler = SharedObjectHandler.getInstance();
        boolean joined = handler.getSharedObjecInfo() != null && entityId.equals(handler.getSharedObjecInfo().getEntityId());
        if (!joined) {
            handler.closeConnections();
            handler = SharedObjectHandler.getInstance();
            handler.setLChatListener(this);
        }
        handler.setLockedUser(true);
        handler.setLockedUserId(CommonUtilities.getInstance().getUserSessionInfo(this).getId());
        if (!joined) {
            handler.r5connect(this, lockSharedObject());
        }
    }

    /** The record's entity type as the server names it: the block's entity type, else the block's name. */
    private String recordEntityType() {
        return getEntityType() != null ? getEntityType() : SB_NAME;
    }

    /** The record's shared object, where its lock chat runs. */
    private SharedObjectInfo lockSharedObject() {
        return new SharedObjectInfo(recordEntityType(), entityId);
    }

    /** The holder answered this user's ping: the chat window opens. */
    @Override
    public void onPingRespone(JSONObject message) {
        showLockChat(null);
    }

    /** A chat message while no chat window is open (the holder's side) opens one showing it. */
    @Override
    public void onLchatResponse(JSONObject message) {
        showLockChat(message);
    }

    private void showLockChat(final JSONObject message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatDialogFragment chat = new ChatDialogFragment();
                chat.show(getSupportFragmentManager(), "lock_chat");
                getSupportFragmentManager().executePendingTransactions();
                if (message != null) {
                    chat.onLchatResponse(message);
                }
            }
        });
    }

    // ------------------------------------------------------------------ UI refresh

    /**
     * Expands the repeatable sections of the metadata for the record: a section with
     * repeatable = "Y" is copied once per item of its mapModalKey array, with "[index]" in its
     * keys replaced by the item's index.
     */
    public void updateMetaForGivenEntity(String domObjStr, MZMetaSummary metaSummary) {
        if (metaSummary == null || metaSummary.getSectionGroups() == null) {
            return;
        }
        MZDomainUtils recordUtils = MZDomainUtils.getInstance(domObjStr);
        int sgInd = 0;
        for (MZMetaSectionGroup group : metaSummary.getSectionGroups()) {
            sgInd++;
            if (group == null || group.getSections() == null) {
                continue;
            }
            String groupName = MZDomainUtils.getDispValue(group.getLabel() != null ? group.getLabel().getIntl() : null, 1);
            List<MZMetaSection> expanded = new ArrayList<>();
            int secInd = 0;
            for (MZMetaSection section : group.getSections()) {
                secInd++;
                HashMap<String, String> attrMap = MZDomainUtils.getAttrMap(section.getAttrs());
                String arrayKey = attrMap.get("mapModalKey");
                int count = 0;
                if ("Y".equalsIgnoreCase(attrMap.get("repeatable")) && arrayKey != null
                        && recordUtils.getJSArrayValue(arrayKey) != null) {
                    count = recordUtils.getJSArrayValue(arrayKey).length();
                }
                section.setSectionGroupName(groupName);
                section.setSgIndex(sgInd);
                if (count == 0) {
                    section.setSectionIndex(secInd);
                    expanded.add(section);
                    continue;
                }
                String sectionJson = getGson().toJson(section);
                for (int ind = 0; ind < count; ind++) {
                    MZMetaSection copy = getGson().fromJson(sectionJson.replace("[index]", "[" + ind + "]"), MZMetaSection.class);
                    copy.setCurInd(ind);
                    copy.setRepeatLength(count);
                    copy.setSectionIndex(secInd);
                    expanded.add(copy);
                }
            }
            group.setSections(expanded);
        }
    }

    /** Rebuilds the pages for the current record (after a mode change). */
    @Override
    public void updateUI() {
        domUtils = MZDomainUtils.getInstance(domObjJSonString);
        if (sectionPagerAdapter != null) {
            sectionPagerAdapter.updateList(sectionGrpArr, domUtils, domObjJSonString);
        }
    }

    /**
     * Takes a new record (and metadata, when given); reload 1 expands the metadata again for the
     * record before the pages are rebuilt.
     */
    @Override
    public void updateAndReloadUI(String domObjStr, MZMetaSummary summaryMeta, int reload) {
        if (domObjStr != null) {
            domObjJSonString = domObjStr;
        }
        if (summaryMeta != null) {
            if (reload == 1) {
                updateMetaForGivenEntity(domObjJSonString, summaryMeta);
            }
            summaryMetaObj = summaryMeta;
            sectionGrpArr = summaryMeta.getSectionGroups();
        }
        int current = getCurSelectedItem();
        updateUI();
        if (viewPager != null && current < sectionPagerAdapter.getCount()) {
            viewPager.setCurrentItem(current);
        }
    }

    /** Redraws the pages with the same metadata (errors, lock state). */
    @Override
    public void refreshOnlyUI(String domObjStr, MZMetaSummary summaryMeta, int mode) {
        updateAndReloadUI(domObjStr, null, 0);
    }

    /** Leaving the screen gives back the lock it holds and closes its lock chat. */
    @Override
    public void onBackPressed() {
        if (enableLockRTC) {
            SharedObjectHandler.getInstance().closeConnections();
        }
        if (isEntityLockInfoExist()) {
            performEntityLockOperation(null, this, true, false);
        }
        super.onBackPressed();
    }

    /** Keeps the feedback form as edited on the form page; the screen saves it into its record. */
    public void setUpdatedVOCForm(Form form) {
        updatedVOCForm = form;
    }

    public Form getUpdatedVOCForm() {
        return updatedVOCForm;
    }

    // ------------------------------------------------------------------ contacts

    /**
     * Opens the contact screen for the field that asked (request 1443; the result goes back to
     * that field). Its form is the metadata stored for BUSINESS_ENTITY when the bundle names a
     * beType, else for BE_CONTACT; its record is the bundle's BUSINESS_ENTITY_OBJ, else a new one.
     */
    @Override
    public void launchBEContact(Bundle contactBundle) {
        Intent intent = new Intent();
        intent.setClassName(this, "com.selvimex.dywidgets.MZEntityContactActivity");
        if (contactBundle != null) {
            intent.putExtras(contactBundle);
        }
        String beType = intent.getStringExtra("beType");
        String sbName = beType != null && !beType.trim().isEmpty() ? "BUSINESS_ENTITY" : "BE_CONTACT";
        String record = intent.getStringExtra("BUSINESS_ENTITY_OBJ") != null ? intent.getStringExtra("BUSINESS_ENTITY_OBJ") : "{}";
        String metaKey = Utils.getInstance().getMetaStorageName(this, sbName) + "_META_JSON";
        if ("BE_CONTACT".equals(sbName) && new OfflineDataHelper().getEntityFromDB(this, metaKey) == null) {
            // the contact form comes with the app, as the business entity's does (business_entity_meta.json)
            new OfflineDataHelper().saveOrUpdateEntityToDB(this, metaKey,
                    CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "be_contact_meta.json"));
        }
        MZMetaSummary contactMeta = getGson().fromJson(new OfflineDataHelper().getEntityFromDB(this, metaKey), MZMetaSummary.class);
        if (contactMeta != null) {
            updateMetaForGivenEntity(record, contactMeta);
        }
        MZDataController.getInstance().setSectionGroupArr(contactMeta != null ? getGson().toJson(contactMeta.getSectionGroups()) : null);
        MZDataController.getInstance().setDomObjJSonString(record);
        intent.putExtra("sb_name", sbName);
        startActivityForResult(intent, 1443);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mzBusinessEntityEdit != null && (requestCode == 1443 || requestCode == 6001
                || requestCode == 6002 || requestCode == 6003)) {
            mzBusinessEntityEdit.onActivityResult(requestCode, resultCode, data);
        }
        if (curEditTextTreeView != null && requestCode == MZEditTextWithIcon.PRODUCT_TREE_REQUEST) {
            curEditTextTreeView.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == SERVICE_REQUEST_PRODUCTS && resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra("serviceRequests") != null) {
            try {
                JSONObject record = new JSONObject(domObjJSonString);
                record.getJSONArray("serviceRequests").put(data.getIntExtra("SELECTED_POSITION", 0),
                        new JSONObject(data.getStringExtra("serviceRequests")));
                updateAndReloadUI(record.toString(), null, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
