package com.selvimex.pdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.SyncHelper;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.partscatalog.Comment;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.database.PdiDataSource;
import com.selvimex.pdi.form.FormFragment;
import com.selvimex.pdi.fragment.PdiListFragment;
import com.selvimex.testsupport.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Inspection (PDI) forms on the pdi screen against the stand-in server: sync all (drafts, forms
 * changed at the server, unsynced forms with attachments), the cellular-data prompt, offline
 * feedback forms, the device-blocked alert and the text area.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdiSyncTest {

    private static final String FORM = "\"formInstance\":{\"formDefinition\":{\"form\":{\"sectionGroups\":[{\"sections\":[{\"fields\":%s}]}]}}}";

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;
    private ActivityController<MainActivity> controller;
    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
        MZNetworkRequest signIn = new MZNetworkRequest();
        signIn.setServiceURL("/signin");
        signIn.setRequestType("POST");
        signIn.setContent("{\"loginId\":\"tech1\",\"password\":\"Tech1Pass!\"}");
        NetworkFactory.getNetworkManager().processRequest(signIn);
        app.getSharedPreferences("USER_PREF", 0).edit()
                .putString("USER_SESSION_INFO", "{\"name\":\"Dana Field\",\"features\":[\"USE_COUCHDB\",\"ENABLE_PDI_OFFLINE\"]}")
                .commit();
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        Database db = CouchbaseHandler.getInstance().getCouchDBManager().getDatabase();
        if (db != null) {
            for (Document document : CouchbaseHandler.getInstance().getCouchDBManager().getAllDocuments()) {
                document.delete();
            }
        }
        app.getSharedPreferences("USER_PREF", 0).edit().clear().commit();
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    private InspectionForm[] record(String json) {
        return gson.fromJson("[" + json + "]", InspectionForm[].class);
    }

    private static String form(long id, String code, String updated, boolean synced, String fields) {
        return "{\"id\":" + id + (code != null ? ",\"inspectionCode\":\"" + code + "\"" : "") + ",\"inspectionStatus\":\"Draft\""
                + ",\"updatedDate\":\"" + updated + "\",\"syncStatus\":" + synced + "," + String.format(FORM, fields) + "}";
    }

    private void offlineDocument(String id, String entityData) throws Exception {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("type", "sb_inspection");
        properties.put("syncReady", true);
        properties.put("entityData", entityData);
        CouchbaseHandler.getInstance().getCouchDBManager().getDatabase().getDocument(id).putProperties(properties);
    }

    private InspectionForm localForm(long id) {
        for (InspectionForm[] form : new PdiDataSource(app).getForms(app)) {
            if (form[0].getId() == id) {
                return form[0];
            }
        }
        return null;
    }

    private static Field field(InspectionForm form, String alias) {
        for (Field field : form.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(0).getSections().get(0).getFields()) {
            if (alias.equals(field.getAlias())) {
                return field;
            }
        }
        return null;
    }

    private JsonObject serverField(JsonObject record, String alias) {
        for (com.google.gson.JsonElement f : record.getAsJsonObject("formInstance").getAsJsonObject("formDefinition").getAsJsonObject("form")
                .getAsJsonArray("sectionGroups").get(0).getAsJsonObject().getAsJsonArray("sections").get(0).getAsJsonObject()
                .getAsJsonArray("fields")) {
            if (alias.equals(f.getAsJsonObject().get("alias").getAsString())) {
                return f.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void syncAllPostsDraftsDownloadsChangedFormsAndUploadsUnsyncedOnes() throws Exception {
        PdiDataSource store = new PdiDataSource(app);
        // 501 changed at the server after this copy; 502 was edited here, with a photo not yet uploaded
        store.saveForm(record(form(501, "INSP-501", "2026-12-01T00:00:00Z", true,
                "[{\"id\":11,\"alias\":\"remarks\",\"type\":\"textarea\",\"value\":\"old remark\"}]")), true);
        String unsynced = form(502, "INSP-502", "2026-12-12T15:30:00Z", false,
                "[{\"id\":21,\"alias\":\"photo\",\"type\":\"attachment\",\"attachments\":[{\"name\":\"photo1.jpg\"}]},"
                        + "{\"id\":22,\"alias\":\"notes\",\"type\":\"textarea\",\"value\":\"Tyres ok\"}]");
        store.saveForm(record(unsynced), true);
        byte[] photo = {1, 2, 3, 4, 5};
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "photo1.jpg"));
        out.write(photo);
        out.close();

        MainActivity activity = open();
        String draft = form(9001, null, "2026-12-17T08:00:00Z", false,
                "[{\"id\":31,\"alias\":\"notes\",\"type\":\"textarea\",\"value\":\"Draft from the field\"}]");
        offlineDocument("9001", "[" + draft + "]");
        offlineDocument("501", "[" + gson.toJson(localForm(501)) + "]");
        offlineDocument("502", "[" + unsynced + "]");
        final AtomicInteger completions = new AtomicInteger();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completions.incrementAndGet();
            }
        }, new IntentFilter("com.selvimex.pdi.sync_complete_intent"));

        shadowOf(activity).clickMenuItem(R.id.action_sync_all);

        waitUntil("the draft posted as a new record", () -> server.store().find("inspectionForms", "id", "503") != null
                && CouchbaseHandler.getInstance().getDocumentIfExist("9001", "SB_INSPECTION") == null);
        JsonObject posted = server.store().find("inspectionForms", "id", "503");
        assertEquals("INSP-503", posted.get("inspectionCode").getAsString());
        assertEquals("Draft from the field", serverField(posted, "notes").get("value").getAsString());
        assertNotNull(localForm(503));

        waitUntil("the changed form downloaded", () -> "Checked at delivery".equals(field(localForm(501), "remarks").getValue()));
        assertTrue(localForm(501).isSyncStatus());

        waitUntil("the unsynced form saved with its photo", () -> {
            JsonObject saved = server.store().find("inspectionForms", "id", "502");
            com.google.gson.JsonArray attachments = serverField(saved, "photo").getAsJsonArray("attachments");
            return attachments.size() > 0 && attachments.get(0).getAsJsonObject().has("url");
        });
        String generated = serverField(server.store().find("inspectionForms", "id", "502"), "photo").getAsJsonArray("attachments").get(0)
                .getAsJsonObject().get("url").getAsString();
        assertEquals(5, server.store().file(generated).length);
        assertEquals("Tyres ok", serverField(server.store().find("inspectionForms", "id", "502"), "notes").get("value").getAsString());
        assertTrue(new File(app.getFilesDir(), generated).exists());
        assertTrue(completions.get() >= 2);
    }

    @Test
    public void onCellularDataTheUserIsAskedFirstAndNoStopsTheSync() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        new PdiDataSource(app).saveForm(record(form(501, "INSP-501", "2026-12-01T00:00:00Z", true, "[]")), true);
        MainActivity activity = open();
        offlineDocument("501", "[" + form(501, "INSP-501", "2026-12-01T00:00:00Z", true, "[]") + "]");

        Map<String, String> lastStatusCheck = server.lastHeaders("/entityGroup/entityStatus");
        shadowOf(activity).clickMenuItem(R.id.action_sync_all);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Cellular data", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.isDownloadOKWithCellular);
        assertSame(lastStatusCheck, server.lastHeaders("/entityGroup/entityStatus"));

        shadowOf(activity).clickMenuItem(R.id.action_sync_all);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.isDownloadOKWithCellular);
        waitUntil("the sync to go ahead", () -> server.lastHeaders("/entityGroup/entityStatus") != lastStatusCheck);
    }

    @Test
    public void aFeedbackFormSavedOfflineIsSubmittedAndLeavesTheOfflineList() throws Exception {
        MainActivity activity = open();
        String key = Utils.getInstance().getMetaStorageName(activity, "OFFLINE_FEEDBACK_FORMS") + "_DOMAIN_OBJECT";
        String fields = "{\"formDefinition\":{\"form\":{\"fields\":[{\"id\":1,\"alias\":\"comment\",\"type\":\"textarea\",\"value\":\"%s\"}]}}}";
        String offline = "[{\"entityId\":77,\"entityType\":\"Product\",\"formInstance\":" + String.format(fields, "Great service") + "},"
                + "{\"entityId\":78,\"entityType\":\"Product\",\"formInstance\":" + String.format(fields, "Later") + "}]";
        new OfflineDataHelper().saveOrUpdateEntityToDB(activity, key, offline);
        VocForm first = gson.fromJson(offline, VocForm[].class)[0];

        SyncHelper.setFeedbackFormData(first, activity);

        waitUntil("the form to leave the offline list", () -> {
            List<?> left = gson.fromJson(new OfflineDataHelper().getEntityFromDB(activity, key), List.class);
            return left.size() == 1;
        });
        VocForm[] left = gson.fromJson(new OfflineDataHelper().getEntityFromDB(activity, key), VocForm[].class);
        assertEquals(Long.valueOf(78), left[0].getEntityId());
        JsonObject submitted = server.store().find("vocForms", "entityId", "77");
        assertNotNull(submitted);
        assertEquals("Submitted", submitted.get("status").getAsString());
    }

    @Test
    public void aBlockedDeviceGetsTheDeviceBlockedAlert() throws Exception {
        new PdiDataSource(app).saveForm(record(form(501, "INSP-501", "2026-12-01T00:00:00Z", true, "[]")), true);
        MainActivity activity = open();
        offlineDocument("501", "[" + form(501, "INSP-501", "2026-12-01T00:00:00Z", true, "[]") + "]");
        JsonObject blocked = new JsonObject();
        blocked.addProperty("deviceUID", app.getSharedPreferences("DEVICE_UID_PREF", 0).getString("DEVICE_UUID", null));
        server.store().add("blockedDevices", blocked);

        // the status check of a sync is refused
        shadowOf(activity).clickMenuItem(R.id.action_sync_all);
        waitUntil("the alert of the sync", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // so is the download of a form
        new com.selvimex.pdi.web.PdiDetailsAsyncTaskPost(activity, "501", "sync_type").execute();
        waitUntil("the device-blocked alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                        .contains("This device has been blocked"));
        server.store().remove("blockedDevices", "deviceUID", blocked.get("deviceUID").getAsString());
    }

    @Test
    public void theTextAreaKeepsTextAndCommentHistoryAndFollowsItsFormulas() throws Exception {
        String history = "[{\\\"id\\\":1,\\\"comments\\\":\\\"First visit\\\",\\\"updatedByUser\\\":\\\"Ann\\\",\\\"createdDate\\\":\\\"01-12-2026\\\"}]";
        new PdiDataSource(app).saveForm(record(form(601, "INSP-601", "2026-12-01T00:00:00Z", true, "["
                + "{\"id\":1,\"alias\":\"notes\",\"type\":\"textarea\",\"value\":\"old\"},"
                + "{\"id\":2,\"alias\":\"history\",\"type\":\"textarea\",\"value\":\"" + history + "\","
                + "\"attrs\":[{\"name\":\"isMultiple\",\"value\":\"Y\"}]},"
                + "{\"id\":3,\"alias\":\"extra\",\"type\":\"textarea\",\"attrs\":[{\"name\":\"hidden\",\"value\":\"Y\",\"formula\":\"{notes} == 'old'\"}]},"
                + "{\"id\":4,\"alias\":\"other\",\"type\":\"textarea\",\"attrs\":[{\"name\":\"hidden\",\"value\":\"Y\",\"formula\":\"{notes} == 'new'\"}]},"
                + "{\"id\":5,\"alias\":\"locked\",\"type\":\"textarea\",\"value\":\"fixed\",\"attrs\":[{\"name\":\"displayonly\",\"value\":\"Y\"}]}]")), true);
        MainActivity activity = open();
        ListView list = findList(activity.findViewById(R.id.pdi_container));
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        InspectionForm opened = PdiListFragment.getSelectedItem()[0];

        EditText notes = input("notes");
        assertEquals("old", notes.getText().toString());
        notes.setText("new text ");
        assertEquals("new text", field(opened, "notes").getValue());

        LinearLayout historyLayout = FormFragment.resultLayout.get("history");
        assertTrue(((TextView) historyLayout.getChildAt(2)).getText().toString().contains("Ann\nFirst visit"));
        input("history").setText("Second visit");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Comment[] comments = gson.fromJson(field(opened, "history").getValue(), Comment[].class);
        assertEquals(2, comments.length);
        assertEquals("Second visit", comments[1].getComments());
        assertEquals("Dana Field", comments[1].getUpdatedByUser());
        assertEquals(2, comments[1].getId());
        input("history").setText("Second visit, tyres");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(2, gson.fromJson(field(opened, "history").getValue(), Comment[].class).length);

        assertEquals(View.GONE, FormFragment.resultLayout.get("extra").getVisibility());
        assertEquals(View.VISIBLE, FormFragment.resultLayout.get("other").getVisibility());
        assertFalse(input("locked").isEnabled());
        assertTrue(notes.isEnabled());
    }

    private static EditText input(String alias) {
        LinearLayout layout = FormFragment.resultLayout.get(alias);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof EditText) {
                return (EditText) layout.getChildAt(i);
            }
        }
        return null;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
