package com.selvimex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.service.serviceorder.activity.TechOnBoardEditActivity;
import com.selvimex.testsupport.SignedInUser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Issue 21: a technician signs up on the sign-up form; a missing field and a known e-mail are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TechOnBoardJobsTest {

    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
        LocalizationHelper.getInstance().initDataSource(app);
    }

    @Test
    public void technicianSignsUp() {
        TechOnBoardEditActivity form = openSignUpForm();

        submit(form, "Ada", "", "ada.tech@example.com");
        assertTrue(SignedInUser.waitFor(() -> message().contains("Last name is required")));
        assertTrue(server.store().list("technicians").isEmpty());

        submit(form, "Ada", "Tech", "dana.field@example.com");
        assertTrue(SignedInUser.waitFor(() -> message().contains("already exists")));

        submit(form, "Ada", "Tech", "ada.tech@example.com");
        assertTrue(SignedInUser.waitFor(() -> server.store().list("technicians").size() == 1));
        JsonObject value = JsonParser.parseString(server.store().list("technicians").get(0).getAsJsonObject("entityForm")
                .getAsJsonObject("formInstance").getAsJsonObject("formDefinition").getAsJsonObject("form")
                .get("value").getAsString()).getAsJsonObject();
        JsonObject user = value.getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("Technician", user.get("userType").getAsString());
        assertEquals("ada.tech@example.com", user.get("email").getAsString());
        assertEquals("Tech", user.getAsJsonObject("userProfile").get("lastName").getAsString());

        // the thank-you dialog, then the record read-only
        assertTrue(SignedInUser.waitFor(() -> message().contains("Thanks for signing up")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent saved = shadowOf(form).getNextStartedActivity();
        assertEquals(3, Robolectric.buildActivity(TechOnBoardEditActivity.class, saved).setup().get().MODE);
    }

    /** The sign-up form as the login screen's link opens it: the definition from /entity/determine, a Draft record. */
    private TechOnBoardEditActivity openSignUpForm() {
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL("/entity/determine?formCategory=Entity&formSubCategory=TechOnboard&qs_user_exists=No");
        request.setRequestType("GET");
        JsonObject reply = JsonParser.parseString(NetworkFactory.getNetworkManager().processRequest(request).getData()).getAsJsonObject();
        JsonObject entityForm = new JsonObject();
        JsonObject instance = new JsonObject();
        instance.add("formDefinition", reply.getAsJsonArray("items").get(0));
        entityForm.add("formInstance", instance);
        entityForm.addProperty("status", "Draft");
        String meta = CommonUtilities.getInstance().getJsonFromLoaddedAssets(app, "tech_onboard_meta.json");
        JsonObject metaJson = JsonParser.parseString(meta).getAsJsonObject().getAsJsonObject("hits").getAsJsonArray("hits")
                .get(0).getAsJsonObject().getAsJsonObject("_source").getAsJsonObject("meta-json");
        new OfflineDataHelper().saveOrUpdateEntityToDB(app,
                Utils.getInstance().getMetaStorageName(app, "TECH_ONBOARD") + "_META_JSON", metaJson.toString());
        String domain = CommonUtilities.getInstance().getJsonFromLoaddedAssets(app, "tech_onboard_domain.json");
        MZDataController.getInstance().setSectionGroupArr(metaJson.get("sectionGroups").toString());
        MZDataController.getInstance().setDomObjJSonString(domain);
        MZDataController.getInstance().setEntityFormJSonString(new Gson().toJson(entityForm));
        Intent intent = new Intent(app, TechOnBoardEditActivity.class);
        intent.putExtra("DOMAIN_OBJECT", domain);
        intent.putExtra("META_JSON", metaJson.toString());
        intent.putExtra("TEMPLATE_JSON_OBJ", domain);
        intent.putExtra("IS_NEW", true);
        intent.putExtra("sb_name", "TECH_ONBOARD");
        intent.putExtra("STATUS_CODE", "Draft");
        intent.putExtra("MODE", 5);
        return Robolectric.buildActivity(TechOnBoardEditActivity.class, intent).setup().get();
    }

    private void submit(TechOnBoardEditActivity form, String first, String last, String email) {
        form.domObjJSonString = "{\"technicians\":[{\"details\":{\"firstName\":\"" + first + "\",\"lastName\":\"" + last
                + "\"},\"contacts\":[{\"contact\":{\"email\":\"" + email + "\"}}]}]}";
        form.onOptionsItemSelected(new RoboMenuItem(com.selvimex.service.R.id.mode_save));
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
