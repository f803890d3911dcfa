package com.selvimex.vocforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.androidutils.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.form.Form;
import com.selvimex.dywidgets.ReasonsActivity;
import com.selvimex.dywidgets.ResolutionActivity;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;
import com.selvimex.vocforms.activity.VOCFormsEditActivity;
import com.selvimex.vocforms.fragments.VOCFormsInboxFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** Issue 20: the feedback overview, its inbox, and a record opened, saved, closed and re-opened as the user's group allows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackRecordJobsTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
        LocalizationHelper.getInstance().initDataSource(app);
    }

    @After
    public void tearDown() {
        app.getSharedPreferences("USER_PREF", 0).edit().clear().commit();
        server.store().remove("vocForms", "type", "ProductFeedback");
        server.store().remove("activities", "entityStatus", "Submitted");
    }

    /** My Feedback lists the dealer's record; tapped, it opens read-only for him. */
    @Test
    public void dealerOpensHisRecordReadOnly() {
        signIn("voc.dealer", "VocDealer1!");
        submitFeedback();
        AppCompatActivity host = openOverview();
        GridView tiles = host.findViewById(R.id.sb_action_tiles);
        assertEquals("My Feedback", tiles.getAdapter().getItem(0));
        tiles.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        VOCFormsInboxFragment inbox = (VOCFormsInboxFragment) host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView rows = inbox.getView().findViewById(R.id.mz_inbox_list);
        assertTrue(SignedInUser.waitFor(() -> rows.getAdapter().getCount() == 1));

        rows.performItemClick(null, 0, 0);
        Intent[] opened = new Intent[1];
        assertTrue(SignedInUser.waitFor(() -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null));
        assertEquals("com.selvimex.activity_voc_forms", opened[0].getAction());
        VOCFormsEditActivity record = Robolectric.buildActivity(VOCFormsEditActivity.class, opened[0]).setup().get();
        assertEquals(3, record.MODE);
    }

    /** A company user edits and saves a record, closes it with a resolution, then re-opens it with a reason. */
    @Test
    public void companyUserSavesClosesAndReopens() {
        signIn("voc.company", "VocCompany1!");
        submitFeedback();
        AppCompatActivity host = openOverview();
        GridView tiles = host.findViewById(R.id.sb_action_tiles);
        tiles.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        VOCFormsInboxFragment inbox = (VOCFormsInboxFragment) host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView rows = inbox.getView().findViewById(R.id.mz_inbox_list);
        assertTrue(SignedInUser.waitFor(() -> rows.getAdapter().getCount() == 1));
        rows.performItemClick(null, 0, 0);
        Intent[] opened = new Intent[1];
        assertTrue(SignedInUser.waitFor(() -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null));
        VOCFormsEditActivity record = Robolectric.buildActivity(VOCFormsEditActivity.class, opened[0]).setup().get();
        assertEquals(4, record.MODE);
        String id = server.store().list("vocForms").get(0).get("id").getAsString();

        // Save: the form page's edit is what the stand-in stores
        record.setUpdatedVOCForm(new Gson().fromJson(
                "{\"fields\":[{\"id\":1,\"type\":\"text\",\"value\":\"Late, twice\"}]}", Form.class));
        record.onOptionsItemSelected(new RoboMenuItem(R.id.saveItem));
        assertTrue(SignedInUser.waitFor(() -> stored(id).toString().contains("Late, twice")));

        // Close with a resolution: the activity is saved and the record is Closed
        record.onOptionsItemSelected(new RoboMenuItem(R.id.closeItem));
        Intent resolution = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(ResolutionActivity.class.getName(), resolution.getComponent().getClassName());
        shadowOf(record).receiveResult(resolution, android.app.Activity.RESULT_OK, new Intent().putExtra("entityResolution",
                "{\"resolutionType\":\"Fixed\",\"resolutionDescription\":\"Shipped again\"}"));
        assertTrue(SignedInUser.waitFor(() -> "Closed".equals(stored(id).get("status").getAsString())));
        assertEquals(1, server.store().list("activities").size());
        assertTrue(stored(id).toString().contains("Late, twice"));

        // Re-Open with a reason
        record.onOptionsItemSelected(new RoboMenuItem(R.id.reOpenItem));
        Intent reasons = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(ReasonsActivity.class.getName(), reasons.getComponent().getClassName());
        shadowOf(record).receiveResult(reasons, android.app.Activity.RESULT_OK, new Intent().putExtra("reasons",
                "[{\"reasonType\":\"Re-Open\",\"reasonDesc\":\"Still late\"}]"));
        assertTrue(SignedInUser.waitFor(() -> "Re-Open".equals(stored(id).get("status").getAsString())));
        assertTrue(stored(id).toString().contains("Still late"));
    }

    private JsonObject stored(String id) {
        return server.store().find("vocForms", "id", id);
    }

    /** The home screen's feedback tile, as a signed-in user taps it. */
    private AppCompatActivity openOverview() {
        ChannelConnectActivity host = Robolectric.buildActivity(ChannelConnectActivity.class).setup().get();
        host.moveToFragment(host.getHomeFragment());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AdapterView<?> tiles = host.findViewById(R.id.home_tiles);
        int feedback = -1;
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            if (host.getString(R.string.home_feedback_forms).equals(tiles.getAdapter().getItem(i))) {
                feedback = i;
            }
        }
        tiles.performItemClick(null, feedback, feedback);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return host;
    }

    private void signIn(String loginId, String password) {
        SignedInUser.signIn(app, loginId, password);
        String json = app.getSharedPreferences("USER_PREF", 0).getString("USER_SESSION_INFO", null);
        JsonObject session = JsonParser.parseString(json).getAsJsonObject();
        JsonObject tenant = new JsonObject();
        tenant.addProperty("tenantId", 100);
        tenant.addProperty("code", "DVT");
        session.add("tenant", tenant);
        app.getSharedPreferences("USER_PREF", 0).edit().putString("USER_SESSION_INFO", session.toString()).commit();
    }

    private void submitFeedback() {
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL("/vocForm");
        request.setRequestType("POST");
        request.setContent("{\"type\":\"ProductFeedback\",\"category\":\"Feedback\",\"isFollowupRequired\":\"Y\","
                + "\"formInstance\":{\"formDefinition\":{\"form\":{\"fields\":[{\"id\":1,\"type\":\"text\",\"value\":\"Late\"}]}}}}");
        assertNotNull(NetworkFactory.getNetworkManager().processRequest(request));
    }
}
