package com.selvimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.MizeResponse;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.networkmanager.CXCloudSelectedInstance;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.parser.JSONParser;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

import models.UserSessionInfo;

/**
 * Opening records from the smart blocks' lists (SBNavUtils) against the stand-in: the privilege
 * check (from the launcher), an inspection record's sections and a new record's screen with the meta
 * from the search index. A record's meta and details to its screen: vocforms.FeedbackRecordJobsTest;
 * a knowledge item to the web view: categoryinformation.fragment.CategoryInformationTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SBNavUtilsTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;
    private AppCompatActivity list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A bare screen to open from: the inspection sources below are opened from no list that a seed user
     * reaches (a record's related InspectionForm line, MZRelatedEntityLineItemView, for the record; the weber
     * client's form download, downloadInspectionForms, for New).
     */
    private void openList() {
        CXCloudSelectedInstance.getInstance().setSelectedInstallationCode("DVT-PROD");
        list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void signOut() {
        app.getSharedPreferences("USER_PREF", 0).edit().clear().commit();
        app.getSharedPreferences("CX_CLOUD_USER_PREF", 0).edit().clear().commit();
        MZDataController.getInstance().setDomObjJSonString(null);
        MZDataController.getInstance().setSectionGroupArr(null);
        CXCloudSelectedInstance.getInstance().setSelectedInstallationCode(null);
    }

    /** tech1 has the feedback block (SB_VOC) but not SB_INSPECTION, which opening a feedback record checks. */
    @Test
    public void aRecordWithoutThePrivilegeShowsNoAccessAndOpensNothing() throws Exception {
        AppCompatActivity home = Launcher.myFeedback("tech1", "Tech1Pass!", 1);
        ((ListView) home.findViewById(com.selvimex.androidutils.R.id.mz_inbox_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Access Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    @Config(application = Application.class)
    public void anInspectionRecordGetsOneRepeatableSectionPerEntryOfTheRecord() {
        server.store().add("inspectionForms", JsonParser.parseString("{\"id\":777,\"inspectionCode\":\"INSP-777\","
                + "\"inspectionStatus\":\"Draft\",\"attachments\":[{\"id\":1,\"name\":\"front.jpg\"},{\"id\":2,\"name\":\"rear.jpg\"}]}")
                .getAsJsonObject());
        try {
            openList();
            signIn("inspector1", "Inspector1Pass!");
            chooseOrganization("ORG-1");
            new SBNavUtils().openItemFromSB(list, "SB_INSPECTION", "777", 0, null, new Bundle());

            Intent screen = startedScreen();
            assertEquals("Draft", screen.getStringExtra("STATUS_CODE"));
            assertTrue(MZDataController.getInstance().getDomObjJSonString().contains("INSP-777"));
            // the general section stays, the attachments section comes once per attachment
            JsonArray sections = JsonParser.parseString(MZDataController.getInstance().getSectionGroupArr()).getAsJsonArray()
                    .get(0).getAsJsonObject().getAsJsonArray("sections");
            assertEquals(3, sections.size());
            assertEquals("general", sections.get(0).getAsJsonObject().get("alias").getAsString());
            for (int i = 0; i < 2; i++) {
                JsonObject copy = sections.get(i + 1).getAsJsonObject();
                assertEquals(i, copy.get("curInd").getAsInt());
                assertEquals(2, copy.get("repeatLength").getAsInt());
                assertTrue(copy.toString().contains("attachments[" + i + "].name"));
            }
        } finally {
            server.store().remove("inspectionForms", "id", "777");
        }
    }

    @Test
    @Config(application = Application.class)
    public void newOnASmartBlockOpensItsNewRecordScreenWithTheMetaLoaded() {
        openList();
        signIn("inspector1", "Inspector1Pass!");
        chooseOrganization("ORG-1");
        new SBNavUtils().openNewActivity(list, "SB_INSPECTION", new Bundle());

        Intent screen = startedScreen();
        assertEquals("com.selvimex.activity_inspection_meta", screen.getAction());
        assertTrue(screen.getBooleanExtra("IS_IT_NEW_INSPECTION", false));
        assertTrue(screen.getStringExtra("BRANDING_JSON").contains("#00695C"));
        // the dealer's inspection meta of this installation and tenant; the new record has no
        // attachments, so the repeatable section stays once
        JsonArray groups = JsonParser.parseString(MZDataController.getInstance().getSectionGroupArr()).getAsJsonArray();
        JsonArray sections = groups.get(0).getAsJsonObject().getAsJsonArray("sections");
        assertEquals(2, sections.size());
        assertEquals("attachments", sections.get(1).getAsJsonObject().get("alias").getAsString());
        assertEquals("Inspection", sections.get(1).getAsJsonObject().get("sectionGroupName").getAsString());
    }

    /** Signs in at the stand-in and keeps the whole session record, as the login does. */
    private void signIn(String loginId, String password) {
        NetworkFactory.init(app);
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL("/signin");
        request.setRequestType("POST");
        request.setContent("{\"loginId\":\"" + loginId + "\",\"password\":\"" + password + "\"}");
        MizeResponse reply = new JSONParser<Object>().covertJsonToDomain(
                NetworkFactory.getNetworkManager().processRequest(request).getData());
        Gson gson = new Gson();
        CommonUtilities.getInstance().saveUserInfo(app, gson.fromJson(gson.toJson(reply.getItems().get(0)), UserSessionInfo.class));
        AccessControlManager.getInstance().saveRolePreference(app, "ROLESET",
                new HashSet<String>(CommonUtilities.getInstance().accessablePrivilegesList));
        CommonUtilities.getInstance().savePreference(app, "LOGGEDIN", true);
    }

    /** The organization's configuration as the organization choice keeps it. */
    private void chooseOrganization(String id) {
        JsonObject source = server.store().find("cxCloudConfig", "id", id);
        JsonObject hit = new JsonObject();
        hit.add("_source", source);
        JsonArray hits = new JsonArray();
        hits.add(hit);
        JsonObject inner = new JsonObject();
        inner.add("hits", hits);
        JsonObject config = new JsonObject();
        config.add("hits", inner);
        app.getSharedPreferences("CX_CLOUD_USER_PREF", 0).edit().putString("CX_CLOUD_CONFIG_JSON", config.toString()).commit();
    }

    private Intent startedScreen() {
        ShadowActivity shadow = shadowOf(list);
        Intent[] started = new Intent[1];
        SignedInUser.waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertNotNull("no screen started", started[0]);
        return started[0];
    }
}
