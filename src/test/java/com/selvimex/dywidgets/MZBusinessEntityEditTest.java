package com.selvimex.dywidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.testsupport.SignedInUser;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** Issue 11 jobs 1-3: a record's business-entity field: dealer search, typing a dealer, a new contact; its partner link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MZBusinessEntityEditTest {

    private static final String LOOKUPS = "{\"dealerLookup\":{\"entityName\":\"businessEntities\",\"lookUpParams\":["
            + "{\"paramName\":\"name\",\"paramCondition\":\"CONTAINS\",\"modelObject\":\"NONE\",\"modelKey\":\"SEARCHTEXT\"},"
            + "{\"paramName\":\"typeCode\",\"paramCondition\":\"EQ\",\"modelObject\":\"NONE\",\"modelKey\":\"dealer\"}],"
            + "\"displayKeys\":{\"main\":[{\"key\":\"name\"}],\"sub\":[{\"key\":\"code\"}]},"
            + "\"mapModelKeys\":[{\"attrKey\":\"code\",\"modelKey\":\"dealer.code\"},{\"attrKey\":\"name\",\"modelKey\":\"dealer.name\"}],"
            + "\"onSelection\":{\"serviceURL\":\"businessentity/resolve\",\"serviceType\":\"POST\",\"postBody\":\"SELF\"}},"
            + "\"contactLookup\":{\"entityName\":\"beContacts\",\"mapModelKeys\":[{\"responseKey\":\"intl[0].name\",\"modelKey\":\"contact.name\"},"
            + "{\"responseKey\":\"email\",\"modelKey\":\"contact.email\"}],"
            + "\"removeMapModelKeys\":[{\"modelKey\":\"contact.name\"},{\"modelKey\":\"contact.email\"}]}}";

    /** The contact form: a required name, an e-mail and a Save button. */
    private static final String CONTACT_META = "{\"sectionGroups\":[{\"label\":{\"intl\":[{\"name\":\"Contact\"}]},\"sections\":["
            + "{\"label\":{\"intl\":[{\"name\":\"Contact\"}]},\"fields\":["
            + "{\"type\":\"text\",\"label\":{\"intl\":[{\"name\":\"Name\"}]},\"attrs\":[{\"name\":\"mapModalKey\",\"value\":\"intl[0].name\"},{\"name\":\"required\",\"value\":\"Y\"}]},"
            + "{\"type\":\"text\",\"label\":{\"intl\":[{\"name\":\"E-mail\"}]},\"attrs\":[{\"name\":\"mapModalKey\",\"value\":\"email\"}]},"
            + "{\"type\":\"button\",\"label\":{\"intl\":[{\"name\":\"Save\"}]},\"attrs\":[]}]}]}]}";

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "tech1", "Tech1Pass!");
        MZDataController.getInstance().setSectionGroupArr(null);
        new OfflineDataHelper().saveOrUpdateEntityToDB(app, Utils.getInstance().getMetaStorageName(app, "SERVICE_ORDER") + "_LOOKUP_DEFN", LOOKUPS);
        new OfflineDataHelper().saveOrUpdateEntityToDB(app, Utils.getInstance().getMetaStorageName(app, "BE_CONTACT") + "_META_JSON", CONTACT_META);
    }

    @Test
    public void aDealerSearchedByNameListsTheMatchesAndThePickFillsTheRecordAndRunsItsOnSelectionCall() throws Exception {
        MZActivity_Edit_SO screen = openRecord("{\"name\":\"mapModalKey\",\"value\":\"dealer.name\"}",
                "{\"code\":\"SO-3\",\"dealer\":{\"code\":\"\",\"name\":\"\"}}");
        View searchIcon = screen.findViewById(R.id.mzbeaddresses_lookup_ttf_search_icon);
        box(screen).setText("acme");
        searchIcon.performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(6003, started.requestCode);
        LookupSearchResultDisplayActivity results = Robolectric.buildActivity(LookupSearchResultDisplayActivity.class, started.intent).setup().get();
        ListView list = (ListView) results.findViewById(R.id.lookup_results_list);
        assertTrue(SignedInUser.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("Acme Supply\nBE-100", list.getAdapter().getItem(0));
        assertEquals("Acme Parts West\nBE-101", list.getAdapter().getItem(1));

        list.performItemClick(null, 1, 1);
        screen.onActivityResult(6003, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject dealer = new JSONObject(screen.domObjJSonString).getJSONObject("dealer");
        assertEquals("BE-101", dealer.getString("code"));
        assertEquals("Acme Parts West", dealer.getString("name"));
        // the on-selection call answers the record with the stored dealer's details
        assertTrue(SignedInUser.waitFor(() -> screen.domObjJSonString.contains("\"typeCode\":\"dealer\"")));
    }

    @Test
    public void typingADealerCodeRunsTheLookupOnlyAfterThePause() throws Exception {
        MZActivity_Edit_SO screen = openRecord("{\"name\":\"mapModalKey\",\"value\":\"dealer.code\"},"
                        + "{\"name\":\"autoServiceCallExist\",\"value\":\"Y\"},{\"name\":\"clearKeys\",\"value\":\"dealer.name\"}",
                "{\"code\":\"SO-4\",\"dealer\":{\"code\":\"BE-100\",\"name\":\"Acme Supply\"}}");
        box(screen).setText("BE-101");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertEquals("BE-100", new JSONObject(screen.domObjJSonString).getJSONObject("dealer").getString("code"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("BE-101", new JSONObject(screen.domObjJSonString).getJSONObject("dealer").getString("code"));
        assertTrue(SignedInUser.waitFor(() -> screen.domObjJSonString.contains("\"name\":\"Acme Parts West\"")));
    }

    @Test
    public void aNewContactIsCheckedSavedAndReturnedIntoTheRecordAndRemoveClearsIt() throws Exception {
        MZActivity_Edit_SO screen = openRecord("contactLookup", "{\"name\":\"mapModalKey\",\"value\":\"contact.name\"},"
                        + "{\"name\":\"showContactInMeta\",\"value\":\"Y\"},{\"name\":\"isForceEnableBussinessEntity\",\"value\":\"Y\"}",
                "{\"code\":\"SO-5\",\"contact\":{\"name\":\"\",\"email\":\"\"}}");
        screen.findViewById(R.id.mzbeaddresses_add_icon).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1443, started.requestCode);
        MZEntityContactActivity contact = Robolectric.buildActivity(MZEntityContactActivity.class, started.intent).setup().get();
        assertTrue(SignedInUser.waitFor(() -> contact.findViewById(R.id.mzbtn) != null));

        // Save with the name empty: the errors are shown, then the screen starts again with them
        contact.findViewById(R.id.mzbtn).performClick();
        AlertDialog errors = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Name: Value is required", shadowOf(errors).getMessage().toString());
        errors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(contact.isFinishing());
        Intent restart = shadowOf(contact).getNextStartedActivity();
        assertTrue("the new screen answers the record", (restart.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        MZEntityContactActivity again = Robolectric.buildActivity(MZEntityContactActivity.class, restart).setup().get();
        assertTrue(SignedInUser.waitFor(() -> again.findViewById(R.id.mzfield_error_text) != null));
        assertEquals("Name: Value is required", ((TextView) again.findViewById(R.id.mzfield_error_text)).getText().toString());

        ((EditText) ((ViewGroup) again.findViewById(R.id.mzfield_value_container)).getChildAt(0)).setText("Jane Doe");
        again.findViewById(R.id.mzbtn).performClick();
        assertTrue(SignedInUser.waitFor(() -> server.store().list("beContacts").toString().contains("Jane Doe")));
        again.onBackPressed();
        screen.onActivityResult(1443, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jane Doe", new JSONObject(screen.domObjJSonString).getJSONObject("contact").getString("name"));

        screen.findViewById(R.id.mzbeaddresses_remove_icon).performClick();
        assertEquals("", new JSONObject(screen.domObjJSonString).getJSONObject("contact").getString("name"));
    }

    @Test
    public void theDealersPartnerLinkOpensThePartnerByTheRecordsCodeAndType() {
        MZActivity_Edit_SO screen = openRecord("{\"name\":\"mapModalKey\",\"value\":\"dealer.name\"},"
                        + "{\"name\":\"infoLinkType\",\"value\":\"PARTNER360\"},{\"name\":\"infoParamCode\",\"value\":\"dealer.code\"},"
                        + "{\"name\":\"infoParamTypeCode\",\"value\":\"dealer.typeCode\"}",
                "{\"code\":\"SO-6\",\"dealer\":{\"code\":\"BE-100\",\"name\":\"Acme Supply\",\"typeCode\":\"dealer\"}}");
        screen.findViewById(R.id.mzbeaddresses_show_info_icon).performClick();
        Intent partner = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.selvimex.activity_view_partner360", partner.getAction());
        assertEquals("BE-100", partner.getStringExtra("code"));
        assertEquals("dealer", partner.getStringExtra("typeCode"));
    }

    private static MZActivity_Edit_SO openRecord(String attrs, String record) {
        return openRecord("dealerLookup", attrs, record);
    }

    /** The record screen with one business-entity field of the given lookup and attributes. */
    private static MZActivity_Edit_SO openRecord(String lookup, String attrs, String record) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MZActivity_Edit_SO.class);
        intent.putExtra("META_JSON", "{\"sectionGroups\":[{\"label\":{\"intl\":[{\"name\":\"Order\"}]},\"sections\":["
                + "{\"label\":{\"intl\":[{\"name\":\"Dealer\"}]},\"fields\":[{\"type\":\"beedit\",\"label\":{\"intl\":[{\"name\":\"Dealer\"}]},"
                + "\"attrs\":[{\"name\":\"lookupName\",\"value\":\"" + lookup + "\"}," + attrs + "]}]}]}]}");
        ActivityController<MZActivity_Edit_SO> controller = Robolectric.buildActivity(MZActivity_Edit_SO.class, intent);
        controller.get().MODE = 4;
        controller.get().SB_NAME = "SERVICE_ORDER";
        controller.get().domObjJSonString = record;
        MZActivity_Edit_SO screen = controller.setup().get();
        assertTrue(SignedInUser.waitFor(() -> screen.findViewById(R.id.mzbeaddresses_lookup_ttf_search_icon) != null));
        return screen;
    }

    /** The field's box (its id is numbered per field) sits first in the icons' row. */
    private static EditText box(MZActivity_Edit_SO screen) {
        return (EditText) ((ViewGroup) screen.findViewById(R.id.mzbeaddresses_lookup_ttf_search_icon).getParent()).getChildAt(0);
    }
}
