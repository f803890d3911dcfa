package com.selvimex.dywidgets;

import static com.selvimex.testsupport.RecordScreen.page;
import static com.selvimex.testsupport.RecordScreen.title;
import static com.selvimex.testsupport.RecordScreen.views;
import static com.selvimex.testsupport.RecordScreen.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.testsupport.StubServerRule;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import models.UserSessionInfo;

/**
 * The business-entity details form as a record screen's business-entity field opens it (its add
 * icon): pages, field values, required-field save and the record lock, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MZBEDetailsEditActivityTest {

    private static final String RECORD = "{\"code\":\"BE-100\",\"typeCode\":\"dealer\",\"intl\":[{\"name\":\"Acme Supply\"}],"
            + "\"creditLimit\":2500.5,\"active\":\"Y\",\"phone\":\"555-0100\",\"since\":\"01/15/2020\",\"parentCode\":\"\","
            + "\"addresses\":[{\"isPreferred\":\"Y\",\"entityAddress\":{\"address1\":\"1 Main St\",\"city\":\"Springfield\","
            + "\"state\":{\"code\":\"IL\"},\"country\":{\"code\":\"US\"},\"zip\":\"62701\"}}]}";

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
        JsonObject user = JsonParser.parseString(post("/signin", "{\"loginId\":\"tech1\",\"password\":\"Tech1Pass!\"}"))
                .getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        JsonArray features = new JsonArray();
        features.add("RECORD_LOCK_BUSINESS_ENTITY");
        user.add("features", features);
        user.remove("tenant");
        CommonUtilities.getInstance().saveUserInfo(app, new Gson().fromJson(user, UserSessionInfo.class));
        MZDataController.getInstance().setSectionGroupArr(null);
        MZDataController.getInstance().setOtherUserEntityLockInfo(null);
    }

    @After
    public void signOut() {
        app.getSharedPreferences("USER_PREF", 0).edit().clear().commit();
    }

    @Test
    public void opensOnTheFirstSectionAndPagesThroughTheVisibleOnes() throws Exception {
        MZBEDetailsEditActivity form = openDetails(RECORD, 4, null);
        assertEquals("General", title(form));
        assertEquals(2, form.sectionPagerAdapter.getCount());

        click(form, R.id.next_section_btn);
        assertEquals("Contact", title(form));
        click(form, R.id.previous_section_btn);
        assertEquals("General", title(form));

        // with a parent code the "Parent" section's visible-condition holds
        MZBEDetailsEditActivity withParent = openDetails(RECORD.replace("\"parentCode\":\"\"", "\"parentCode\":\"P-1\""), 4, null);
        assertEquals(3, withParent.sectionPagerAdapter.getCount());
        click(withParent, R.id.next_section_btn);
        assertEquals("Parent", title(withParent));
    }

    @Test
    public void fieldsShowTheRecordAndEditsGoIntoItUnlessInViewMode() throws Exception {
        MZBEDetailsEditActivity form = openDetails(RECORD, 4, null);
        View page = page(form);
        assertTrue(texts(page).contains("BE-100"));
        List<EditText> boxes = views(page, EditText.class);
        assertEquals("Acme Supply", boxes.get(0).getText().toString());
        assertEquals("2500.5", boxes.get(1).getText().toString());
        Spinner type = views(page, Spinner.class).get(0);
        assertEquals("Dealer", type.getSelectedItem());
        CheckBox active = views(page, CheckBox.class).get(0);
        assertTrue(active.isChecked());

        boxes.get(0).setText("Acme Parts");
        boxes.get(1).setText("3000");
        active.setChecked(false);
        type.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject record = new JSONObject(form.domObjJSonString);
        assertEquals("Acme Parts", record.getJSONArray("intl").getJSONObject(0).getString("name"));
        assertEquals(3000, record.getInt("creditLimit"));
        assertEquals("N", record.getString("active"));
        assertEquals("customer", record.getString("typeCode"));

        click(form, R.id.next_section_btn);
        View contact = page(form);
        assertEquals("555-0100", views(contact, EditText.class).get(0).getText().toString());
        assertTrue(texts(contact).contains("01/15/2020"));
        assertTrue(texts(contact).contains("1 Main St\nSpringfield, IL\nUS - 62701"));

        MZBEDetailsEditActivity viewOnly = openDetails(RECORD, 3, null);
        View viewPage = page(viewOnly);
        for (EditText box : views(viewPage, EditText.class)) {
            assertFalse(box.isEnabled());
        }
        assertFalse(views(viewPage, CheckBox.class).get(0).isEnabled());
        assertFalse(views(viewPage, Spinner.class).get(0).isEnabled());
    }

    @Test
    public void saveWithTheRequiredNameEmptyShowsItsErrorThenSaveReturnsTheRecord() throws Exception {
        MZBEDetailsEditActivity form = openDetails(RECORD, 4, null);
        views(page(form), EditText.class).get(0).setText("");
        click(form, R.id.next_section_btn);
        withText(form, Button.class, "Save").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        AlertDialog errors = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(errors).getMessage().toString().contains("Name: Value is required"));
        errors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the form comes back with the error on the field
        Intent again = shadowOf(form).getNextStartedActivity();
        assertNotNull(again.getStringExtra("ERR_MAP"));
        MZBEDetailsEditActivity reopened = Robolectric.buildActivity(MZBEDetailsEditActivity.class, again).setup().get();
        waitForPages(reopened);
        TextView error = (TextView) page(reopened).findViewById(R.id.mzfield_error_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Name: Value is required", error.getText().toString());

        views(page(reopened), EditText.class).get(0).setText("Acme Supply West");
        click(reopened, R.id.next_section_btn);
        withText(reopened, Button.class, "Save").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reopened.isFinishing());
        ShadowActivity shadow = shadowOf(reopened);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        JSONObject returned = new JSONObject(shadow.getResultIntent().getStringExtra("LOCATION_DETAILS"));
        assertEquals("Acme Supply West", returned.getJSONArray("intl").getJSONObject(0).getString("name"));
        assertEquals("BE-100", returned.getString("code"));
    }

    @Test
    public void aRecordLockedByAnotherUserShowsTheBannerAndTheHolderReleasesItsLock() throws Exception {
        MZBEDetailsEditActivity locked = openDetails(RECORD.replace("BE-100", "BE-200"), 4, "BE-200");
        waitFor(() -> locked.isOutsideEntityLock && page(locked).findViewById(R.id.ll_lock_info).getVisibility() == View.VISIBLE);
        View banner = page(locked).findViewById(R.id.ll_lock_info);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Record is Locked by dealer1",
                ((TextView) page(locked).findViewById(R.id.sec_rec_loc_by_user)).getText().toString());
        assertEquals("dealer1", lockHolder("BE-200"));

        MZBEDetailsEditActivity mine = openDetails(RECORD, 4, "BE-100");
        waitFor(() -> mine.isEntityLockInfoExist() && page(mine).findViewById(R.id.ll_lock_info).getVisibility() == View.VISIBLE);
        assertEquals("tech1", lockHolder("BE-100"));
        View myBanner = page(mine).findViewById(R.id.ll_lock_info);
        assertEquals(View.VISIBLE, myBanner.getVisibility());
        assertEquals("Record is Locked by You",
                ((TextView) page(mine).findViewById(R.id.sec_rec_loc_by_user)).getText().toString());

        myBanner.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Record is Locked by You", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> lockHolder("BE-100") == null);
        assertNull(lockHolder("BE-100"));
        assertFalse(mine.isEntityLockInfoExist());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Opens a record screen whose business-entity field (addMetaBE) has the record as template,
     * taps the field's add icon and starts the details form it asks for, in the given mode and
     * (when given) for the record id.
     */
    private MZBEDetailsEditActivity openDetails(String record, int mode, String recordId) throws Exception {
        MZDataController.getInstance().setSectionGroupArr(null);
        Intent hostIntent = new Intent(app, MZActivity_Edit_SO.class);
        hostIntent.putExtra("META_JSON", "{\"sectionGroups\":[{\"label\":{\"intl\":[{\"name\":\"Order\"}]},\"sections\":["
                + "{\"label\":{\"intl\":[{\"name\":\"Dealer\"}]},\"fields\":[{\"type\":\"beedit\",\"label\":{\"intl\":[{\"name\":\"Dealer\"}]},"
                + "\"attrs\":[{\"name\":\"mapModalKey\",\"value\":\"dealer.code\"},{\"name\":\"templateKey\",\"value\":\"dealer\"},"
                + "{\"name\":\"addMetaBE\",\"value\":\"Y\"}]}]}]}]}");
        hostIntent.putExtra("TEMPLATE_JSON_OBJ", "{\"dealer\":" + record + "}");
        ActivityController<MZActivity_Edit_SO> hostController = Robolectric.buildActivity(MZActivity_Edit_SO.class, hostIntent);
        hostController.get().MODE = 4;
        MZActivity_Edit_SO host = hostController.setup().get();
        waitForPages(host);
        View addIcon = page(host).findViewById(R.id.mzbeaddresses_add_icon);
        addIcon.performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1443, started.requestCode);
        Intent intent = started.intent;
        intent.putExtra("MODE", mode);
        if (recordId != null) {
            intent.putExtra("REC_ID", recordId);
        }
        MZBEDetailsEditActivity form = Robolectric.buildActivity(MZBEDetailsEditActivity.class, intent).setup().get();
        waitForPages(form);
        return form;
    }

    private String lockHolder(String code) throws Exception {
        JsonArray items = JsonParser.parseString(get("/entityLock?entityType=BUSINESS_ENTITY&entityCode=" + code))
                .getAsJsonObject().getAsJsonArray("items");
        return items.size() == 0 ? null : items.get(0).getAsJsonObject().get("lockedByUser").getAsString();
    }

    private String post(String path, String body) {
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL(path);
        request.setRequestType("POST");
        request.setContent(body);
        return NetworkFactory.getNetworkManager().processRequest(request).getData();
    }

    private String get(String path) {
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL(path);
        request.setRequestType("GET");
        return NetworkFactory.getNetworkManager().processRequest(request).getData();
    }

    private static void click(MZActivity_Edit_SO activity, int id) {
        page(activity).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            texts.add(view.getText().toString().trim());
        }
        return texts;
    }

    /** Lets the pages settle. */
    private static void waitForPages(MZActivity_Edit_SO activity) {
        waitFor(() -> page(activity) != null);
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) {
        long until = System.currentTimeMillis() + 10000;
        try {
            while (!condition.holds() && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
