/*
 * Drives the inspection screen and the feedback form in Robolectric against the record store of
 * the class's StubServerRule. openInspections takes a user through the home tile, builds the
 * screen the app starts by way of next, and waits for at least two list rows. open taps a row by
 * its code and returns the form's first text box. setNetwork switches the shadowed connectivity
 * and broadcasts the change, and saveOffline saves with the network off. Tests then read back list
 * rows, local form records, the static form layouts, alert dialogs and the store's JSON to check
 * offline saving, Sync all in its several cases, and direct saving.
 */
package com.selvimex.pdi;

import static com.selvimex.testsupport.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.androidutils.genericform.VOCFormActivity;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.domain.partscatalog.Comment;
import com.selvimex.knowledgecenter.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.pdi.database.PdiDataSource;
import com.selvimex.pdi.form.FormFragment;
import com.selvimex.pdi.fragment.PdiListFragment;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Inspections from the home screen — the list, a form saved offline, Sync all, which also sends feedback forms kept offline. */
@RunWith(RobolectricTestRunner.class)
public class InspectionJobsTest {

    /**
     * One server and record store serve the whole class, which is why the blocked device test
     * removes the entry it adds.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /**
     * The controller of the inspection screen, kept so tearDown can destroy it and a test can
     * recreate it; it stays null when a test never opens that screen.
     */
    private ActivityController<? extends MainActivity> inspections;

    @After
    public void tearDown() {
        if (inspections != null) {
            inspections.destroy();
        }
    }

    /** Taps the home's Inspections tile as the user and starts the screen it opens; waits for the server's records in its list. */
    private MainActivity openInspections(String user, String password) throws Exception {
        inspections = next(Launcher.homeBlock(user, password, "Inspections"), MainActivity.class);
        MainActivity screen = inspections.get();
        // The server's records arrive asynchronously; two rows is the fewest the tests go on to
        // use.
        waitFor(() -> list(screen).getCount() >= 2);
        return screen;
    }

    /** Starts the screen (of the type) that the app starts next, of the class the system resolves its intent to. */
    private static <T extends android.app.Activity> ActivityController<? extends T> next(android.app.Activity from, Class<T> type) {
        // One-slot arrays let the polling lambda keep both the intent and the class it resolved
        // to.
        Intent[] started = new Intent[1];
        Class<?>[] resolved = new Class<?>[1];
        // Each poll takes the next started intent off the queue and resolves it through the
        // package manager; an intent whose class is not assignable to the type is consumed and
        // skipped, so the wait ends at the first one of the wanted type.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && type.isAssignableFrom(resolved[0] = load(from.getPackageManager().resolveActivity(started[0], 0).activityInfo.name)));
        // setup takes the activity through create, start and resume with the captured intent.
        return Robolectric.buildActivity(resolved[0].asSubclass(type), started[0]).setup();
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A class name the package manager resolved but the class loader cannot find fails the
            // test.
            throw new AssertionError(e);
        }
    }

    private static ListView list(MainActivity screen) {
        // The list sits inside a fragment, so the container's view tree is searched for its first
        // ListView.
        return (ListView) find(screen.findViewById(R.id.pdi_container), ListView.class);
    }

    /**
     * Searches depth-first, parent before children and children in order, returning the first view
     * of the type, or null when there is none or the view is null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void setNetwork(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type means no active network; otherwise a connected NetworkInfo of that type is
        // set, such as TYPE_WIFI or TYPE_MOBILE.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast and the looper idle let the app's connectivity receivers run before the
        // next step.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value of the record's first field (remarks, notes). */
    private static String remarks(JsonObject record) {
        // Reads the first field of the first section of the first section group.
        return fields(record).get(0).getAsJsonObject().get("value").getAsString();
    }

    private static com.google.gson.JsonArray fields(JsonObject record) {
        // Follows the record JSON from formInstance down to the first section's fields array; a
        // missing level ends in an exception.
        return record.getAsJsonObject("formInstance").getAsJsonObject("formDefinition").getAsJsonObject("form").getAsJsonArray("sectionGroups")
                .get(0).getAsJsonObject().getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("fields");
    }

    /** The list's row of the record of the code. */
    private static int row(MainActivity screen, String code) {
        ListView rows = list(screen);
        int row = 0;
        // Rows start with the code and a space, so INSP-50 would not match INSP-501; the loop's
        // only bound is a match, so the code must be in the list.
        while (!String.valueOf(rows.getAdapter().getItem(row)).startsWith(code + " ")) {
            row++;
        }
        return row;
    }

    /** Taps the list's row of the record and returns its form's first text box. */
    private static EditText open(MainActivity screen, String code) {
        // Clicks the row through the list shadow; idling the looper lets the form fragment replace
        // the list.
        shadowOf(list(screen)).performItemClick(row(screen, code));
        shadowOf(Looper.getMainLooper()).idle();
        return (EditText) find(screen.findViewById(R.id.pdi_container), EditText.class);
    }

    /** Saves the form shown without network; the network is back afterwards. */
    private static void saveOffline(MainActivity screen) {
        // The save runs with no active network, then connectivity comes back as Wi-Fi so later
        // steps can reach the server.
        setNetwork(null);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void inspectionsFilledOfflineArePostedBySyncAll_TheListShowsThemSynced() throws Exception {
        MainActivity screen = openInspections("inspector1", "Inspector1Pass!");
        // A row reads code, bar, status.
        assertEquals("INSP-501 | Draft", list(screen).getAdapter().getItem(0));
        shadowOf(list(screen)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        EditText remarks = (EditText) find(screen.findViewById(R.id.pdi_container), EditText.class);
        assertEquals("Checked at delivery", remarks.getText().toString());

        setNetwork(null);
        remarks.setText("Scratch on the left door");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast confirms the offline save, and the server still holds the old text.
        assertEquals(screen.getString(R.string.pdi_saved_offline), ShadowToast.getTextOfLatestToast());
        assertEquals("Checked at delivery", remarks(server.store().find("inspectionForms", "id", "501")));
        // Back goes from the form to the list.
        screen.onBackPressed();
        open(screen, "INSP-502").setText("Dent on the hood");
        saveOffline(screen);
        screen.onBackPressed();
        // A trailing asterisk marks a record that was saved offline and is waiting for Sync all.
        waitFor(() -> list(screen) != null && "INSP-502 | Draft *".equals(list(screen).getAdapter().getItem(row(screen, "INSP-502"))));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        shadowOf(screen).clickMenuItem(R.id.action_sync_all);
        // the list shows both as synced at once
        waitFor(() -> "INSP-501 | Draft".equals(list(screen).getAdapter().getItem(row(screen, "INSP-501")))
                && "INSP-502 | Draft".equals(list(screen).getAdapter().getItem(row(screen, "INSP-502"))));
        assertEquals("Scratch on the left door", remarks(server.store().find("inspectionForms", "id", "501")));
        // Record 502's typed text is kept in its second field, since that form's first text box
        // maps there.
        assertEquals("Dent on the hood", fields(server.store().find("inspectionForms", "id", "502")).get(1).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void onCellularDataSyncAllAsksFirst_NoStopsIt() throws Exception {
        MainActivity screen = openInspections("inspector1", "Inspector1Pass!");
        shadowOf(list(screen)).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        setNetwork(null);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // A mobile network makes Sync all ask before using cellular data.
        setNetwork(ConnectivityManager.TYPE_MOBILE);

        // The headers of the last status check, compared by identity later to tell whether a new
        // request went out.
        Map<String, String> lastStatusCheck = server.lastHeaders("/entityGroup/entityStatus");
        shadowOf(screen).clickMenuItem(R.id.action_sync_all);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cellular data", shadowOf(prompt).getTitle().toString());
        // No leaves the static cellular flag false and sends nothing, so the last recorded headers
        // are still the same object.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.isDownloadOKWithCellular);
        assertSame(lastStatusCheck, server.lastHeaders("/entityGroup/entityStatus"));

        shadowOf(screen).clickMenuItem(R.id.action_sync_all);
        // Yes sets the static flag, and the wait below ends when a new status check replaces the
        // recorded headers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.isDownloadOKWithCellular);
        waitFor(() -> server.lastHeaders("/entityGroup/entityStatus") != lastStatusCheck);
    }

    @Test
    public void withoutOfflineInspectionsAFormIsNotKeptWithoutNetwork() throws Exception {
        // tech1 lacks offline inspections, so saving without a network shows the network message
        // and stores no local inspection document.
        MainActivity screen = openInspections("tech1", "Tech1Pass!");
        open(screen, "INSP-501").setText("Not kept");
        saveOffline(screen);
        assertEquals(screen.getString(R.string.Label_netWorkMsg),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(com.selvimex.couchbase.CouchbaseHandler.getInstance().getSBDocuments("sb_inspection").isEmpty());
    }

    @Test
    public void aRecordChangedAtTheServerSinceIsDownloadedBySyncAll() throws Exception {
        MainActivity screen = openInspections("inspector1", "Inspector1Pass!");
        open(screen, "INSP-502");
        saveOffline(screen);
        // A deep copy is edited so the stored record changes only through replace; the later
        // update date marks it as changed since the download.
        JsonObject changed = server.store().find("inspectionForms", "id", "502").deepCopy();
        changed.addProperty("updatedDate", "2026-12-20T10:00:00Z");
        fields(changed).get(1).getAsJsonObject().addProperty("value", "Changed in the office");
        server.store().replace("inspectionForms", "id", "502", changed);

        shadowOf(screen).clickMenuItem(R.id.action_sync_all);
        waitFor(() -> {
            // Polls the local data source until form 502 is flagged synced, which means the
            // download has finished.
            for (com.selvimex.domain.inspection.InspectionForm[] form : new PdiDataSource(screen).getForms(screen)) {
                if (form[0].getId() == 502 && form[0].isSyncStatus()) {
                    return true;
                }
            }
            return false;
        });
        // Pops the form off the back stack to get the list back, then reopens the record to read
        // the downloaded value.
        screen.getSupportFragmentManager().popBackStackImmediate();
        assertEquals("Changed in the office", open(screen, "INSP-502").getText().toString());
    }

    @Test
    public void aBlockedDeviceGetsTheDeviceBlockedAlertOnSyncAll() throws Exception {
        MainActivity screen = openInspections("inspector1", "Inspector1Pass!");
        open(screen, "INSP-501");
        saveOffline(screen);
        JsonObject blocked = new JsonObject();
        // The device id the app keeps in its preferences goes into the server's blocked list.
        blocked.addProperty("deviceUID", screen.getSharedPreferences("DEVICE_UID_PREF", 0).getString("DEVICE_UUID", null));
        server.store().add("blockedDevices", blocked);
        try {
            shadowOf(screen).clickMenuItem(R.id.action_sync_all);
            // The alert counts as shown once a dialog is showing and its window holds some text
            // view.
            waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                    && find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), TextView.class) != null);
        } finally {
            server.store().remove("blockedDevices", "deviceUID", blocked.get("deviceUID").getAsString());
        }
    }

    /** Its own config gives it a sandbox of its own, like a fresh app process: no Sync all ran before its Save. */
    @Test
    @Config(instrumentedPackages = "com.selvimex.common")
    public void theTextAreaKeepsTextAndCommentHistoryFollowsItsFormulasAndIsPostedBySave() throws Exception {
        MainActivity screen = openInspections("inspector1", "Inspector1Pass!");
        EditText notes = open(screen, "INSP-601");
        // The list fragment's static selected item is the form model that the text box writes
        // into.
        com.selvimex.domain.inspection.InspectionForm opened = PdiListFragment.getSelectedItem()[0];
        assertEquals("old", notes.getText().toString());
        notes.setText("new text ");
        // The model keeps the text without its trailing space.
        assertEquals("new text", opened.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(0).getSections().get(0)
                .getFields().get(0).getValue());

        LinearLayout history = FormFragment.resultLayout.get("history");
        // Child 2 of the history layout shows the earlier comment as author, a line break, then
        // the text.
        assertTrue(((TextView) history.getChildAt(2)).getText().toString().contains("Ann\nFirst visit"));
        ((EditText) find(history, EditText.class)).setText("Second visit");
        // Moves the main looper's clock one second forward, so tasks the app posted with a delay
        // of up to a second run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The history field's value is a JSON array of comments; typing added a second entry under
        // the logged-in user's name.
        Comment[] comments = new Gson().fromJson(opened.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(0)
                .getSections().get(0).getFields().get(1).getValue(), Comment[].class);
        assertEquals(2, comments.length);
        assertEquals("Second visit", comments[1].getComments());
        assertEquals("Ira Spector", comments[1].getUpdatedByUser());

        // These layouts are keyed by field name, and their visibility and enabled state follow the
        // form's formulas once the values above are set.
        assertEquals(View.GONE, FormFragment.resultLayout.get("extra").getVisibility());
        assertEquals(View.VISIBLE, FormFragment.resultLayout.get("other").getVisibility());
        assertFalse(find(FormFragment.resultLayout.get("locked"), EditText.class).isEnabled());

        // Online, Save posts at once: the server record shows the new text and the progress dialog
        // closes.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        waitFor(() -> "new text".equals(remarks(server.store().find("inspectionForms", "id", "601"))));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the server took it: back in the list, it is not marked as waiting for Sync all
        screen.onBackPressed();
        waitFor(() -> list(screen) != null && list(screen).getCount() >= 2);
        // No asterisk on the row, so the record was not left waiting for Sync all.
        assertEquals("INSP-601 | Draft", list(screen).getAdapter().getItem(row(screen, "INSP-601")));
    }

    @Test
    public void aTurnedInspectionFormStillShowsTheRecordWithWhatWasTyped() throws Exception {
        MainActivity screen = openInspections("inspector1", "Inspector1Pass!");
        open(screen, "INSP-601").setText("typed before turning");

        // recreate destroys and rebuilds the activity as a rotation would, and the controller then
        // holds the new instance.
        inspections.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        EditText notes = (EditText) find(inspections.get().findViewById(R.id.pdi_container), EditText.class);
        assertEquals("typed before turning", notes.getText().toString());
    }

    @Test
    public void aFeedbackFormSubmittedOfflineIsSentByTheNextSyncAll() throws Exception {
        // The count before submitting, so the test can spot the one submission that Sync all
        // sends.
        int seeded = server.store().list("vocForms").size();
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Knowledge Center");
        // The feedback form is reached from a knowledge item's page: search, open card 2, then use
        // the page's feedback menu.
        AppCompatActivity search = next(home, GlobalSearchResultDisplayActivity.class).get();
        EditText keywords = search.getSupportActionBar().getCustomView().findViewById(R.id.searchfield);
        keywords.setText("pump");
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> find(search.findViewById(R.id.display_result), ListView.class) != null
                && ((ListView) find(search.findViewById(R.id.display_result), ListView.class)).getCount() > 2);
        ListView cards = (ListView) find(search.findViewById(R.id.display_result), ListView.class);
        // Calls the click listener directly, with a freshly built row view for position 2.
        cards.getOnItemClickListener().onItemClick(cards, cards.getAdapter().getView(2, null, cards), 2, 2);
        Intent[] opened = new Intent[1];
        // The item page is started for a result: the peek waits for it and the get then takes it
        // off the queue.
        waitFor(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        opened[0] = shadowOf(search).getNextStartedActivityForResult().intent;
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened[0]).setup().get();
        shadowOf(page).clickMenuItem(R.id.menu_feedback);
        VOCFormActivity form = next(page, VOCFormActivity.class).get();
        // The form's fields load asynchronously; the first text box receives the name.
        waitFor(() -> find(form.findViewById(R.id.mainLayout), EditText.class) != null);
        ((EditText) find(form.findViewById(R.id.mainLayout), EditText.class)).setText("Dana Field");
        // The right arrow moves one page at a time, and two taps reach the page with the rating
        // bar.
        form.findViewById(R.id.imgRightArrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.imgRightArrow).performClick();
        waitFor(() -> find(form.findViewById(R.id.mainLayout), RatingBar.class) != null);
        ((RatingBar) find(form.findViewById(R.id.mainLayout), RatingBar.class)).setRating(4f);

        setNetwork(null);
        // Submitting with no network keeps the form, shows the kept-offline toast, finishes the
        // form and leaves the server's count unchanged.
        shadowOf(form).clickMenuItem(R.id.voc_action_submit);
        assertEquals(form.getString(R.string.voc_kept_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals(seeded, server.store().list("vocForms").size());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Sync all on the inspection screen also sends the kept feedback form, which appears after
        // the seeded ones holding the typed name.
        MainActivity screen = openInspections("tech1", "Tech1Pass!");
        shadowOf(screen).clickMenuItem(R.id.action_sync_all);
        waitFor(() -> server.store().list("vocForms").size() == seeded + 1);
        assertTrue(server.store().list("vocForms").get(seeded).toString().contains("Dana Field"));
    }
}
