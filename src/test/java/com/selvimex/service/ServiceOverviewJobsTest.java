/*
 * Robolectric tests drive the Service Orders and Technician Management home blocks through their
 * tile grid, then check what each tile opens and what the stub server stores. Each test signs in,
 * clicks a tile by its grid position, and then either takes the started intent and builds that
 * screen itself, or takes the search screen it opened. The helpers below the tests find the page's
 * boxes, date-time fields and Save button, fill them in, and read back the status and values the
 * page shows. All tests share one stub server, and their assertions rely on its seeded records.
 */
package com.selvimex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.selvimex.androidutils.R;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.service.serviceorder.activity.SOClokActivity;
import com.selvimex.service.serviceorder.activity.SOIndirectTimeActivity;
import com.selvimex.service.serviceorder.activity.SOReportTimeActivity;
import com.selvimex.service.serviceorder.common.ServiceInboxFragment;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The service blocks' tiles; New and Inbox open their screens, Clock In/Out and Report Time save from the page's Save, the Search tiles and the inbox's Search control search their block's records, a found report time or time-off opens as itself. */
@RunWith(RobolectricTestRunner.class)
public class ServiceOverviewJobsTest {

    /**
     * The rule is static, so one server and its record store last across every test method in the
     * class; a record saved in one test can still be in the store in a later one.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void theServiceOrdersTileShowsItsTiles_NewAndInboxOpenTheirScreens() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        GridView tiles = home.findViewById(R.id.sb_action_tiles);
        // The tile positions clicked below depend on this order: 0 is New and 1 is Inbox.
        assertEquals("New", tiles.getAdapter().getItem(0));
        assertEquals("Inbox", tiles.getAdapter().getItem(1));

        // New: a new service order on the block's meta, to fill in
        MZActivity_Edit_SO order = Launcher.newServiceOrder(home);
        assertEquals(5, order.MODE);
        assertEquals("PRODUCT", order.sectionGrpArr[0].getSections().get(0).getLabel().getCode());
        assertTrue(order.domObjJSonString.contains("serialNumber"));

        // The position alone picks the tile, so a null view is enough for the item-click listener.
        tiles.performItemClick(null, 1, 1);
        // The inbox fragment is added from the click through work posted on the main looper, so
        // the looper is idled before the frame is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ServiceInboxFragment);

        // Inbox: the technician's service orders (RecordScreen.serviceOrderFromInbox opens them)
        ListView rows = home.findViewById(R.id.mz_inbox_list);
        // The inbox rows arrive after the fragment shows, so this polls until the adapter holds
        // the two seeded orders rather than reading the count at once.
        assertTrue(SignedInUser.waitFor(() -> rows.getAdapter().getCount() == 2));

        // its Search control: the block's search
        home.findViewById(R.id.mz_inbox_global_filter).performClick();
        // Each found row is its record's fields joined by newlines, starting with the order code.
        ListView found = Launcher.searchBlock(openSearch(home), "SO-1002");
        assertEquals(1, found.getCount());
        assertTrue(String.valueOf(found.getItemAtPosition(0)).startsWith("SO-1002\n"));
    }

    @Test
    public void technicianClocksInAndOutAndReportsTimeFromThePagesSave_AMissingServiceOrderIsNotStored() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Technician Management");
        GridView tiles = home.findViewById(R.id.sb_action_tiles);

        tiles.performItemClick(null, 0, 0);
        // The tile starts its screen for a result, so the intent is taken from Robolectric's
        // record of started activities instead of a running screen.
        ShadowActivity.IntentForResult clock = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SOClokActivity.class.getName(), clock.intent.getComponent().getClassName());
        // Only the low 16 bits are compared because a request started through an androidx fragment
        // has extra bits set above the code it passed.
        assertEquals(11133, clock.requestCode & 0xffff);
        // Robolectric does not run the started screen, so it is built from the captured intent.
        SOClokActivity clockScreen = open(SOClokActivity.class, clock.intent);
        type(clockScreen, "SO-1001");
        // Index 0 is the first date-time field and 1 the second; both are set to 12/18/2026, with
        // times 08:00 and 16:30.
        pickDateTime(clockScreen, 0, 8, 0);
        pickDateTime(clockScreen, 1, 16, 30);
        tapSave(clockScreen);
        // The screen finishes only after a save succeeds, so finishing shows the record went to
        // the server.
        assertTrue(SignedInUser.waitFor(clockScreen::isFinishing));

        tiles.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult report = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SOReportTimeActivity.class.getName(), report.intent.getComponent().getClassName());
        SOReportTimeActivity screen = open(SOReportTimeActivity.class, report.intent);
        // The first box, the service order, is left empty so that Save must refuse the record.
        type(screen, "", "2", "Fan replaced");
        tapSave(screen);
        assertEquals("Service order: Value is required",
                ((TextView) RecordScreen.page(screen).findViewById(R.id.mzfield_error_text)).getText().toString());
        // The refused save keeps the screen open; the count of two records checked below shows it
        // stored nothing.
        assertFalse(screen.isFinishing());
        type(screen, "SO-1001", "2", "Fan replaced");
        tapSave(screen);
        assertTrue(SignedInUser.waitFor(screen::isFinishing));

        List<JsonObject> saved = server.store().findAll("resourceActivities", "loginId", "tech1");
        // The records come back in the order they were saved: the clock record first, then the
        // reported time.
        assertEquals(2, saved.size());
        assertEquals("12/18/2026 08:00", saved.get(0).get("startTime").getAsString());
        assertEquals("12/18/2026 16:30", saved.get(0).get("endTime").getAsString());
        assertEquals("SO-1001", saved.get(1).get("requestCode").getAsString());
        assertEquals("2", saved.get(1).get("hours").getAsString());
        assertEquals("Fan replaced", saved.get(1).get("notes").getAsString());

        // Report Time Search: the seed's report on the order, and the one just reported
        tiles.performItemClick(null, 2, 2);
        AppCompatActivity search = openSearch(home);
        ListView reports = Launcher.searchBlock(search, "SO-1001");
        // The seeded report 451 comes first, and the one just saved comes last.
        assertTrue(String.valueOf(reports.getItemAtPosition(0)).startsWith("451\nDraft\nSO-1001"));
        assertTrue(String.valueOf(reports.getItemAtPosition(reports.getCount() - 1)).contains("Fan replaced"));
        // the one just reported, tapped, opens as itself
        assertEquals("[Submitted, SO-1001, 2, Fan replaced]", shown(tapFound(search, reports.getCount() - 1)));
    }

    @Test
    public void aReportFoundByReportTimeSearchOpensAsItselfInAFreshApp_AChangeSavedIsStored() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Technician Management");
        ((GridView) home.findViewById(R.id.sb_action_tiles)).performItemClick(null, 2, 2);
        AppCompatActivity search = openSearch(home);
        Launcher.searchBlock(search, "SO-1001");
        SOReportTimeActivity screen = (SOReportTimeActivity) tapFound(search, 0);
        // This relies on the seeded report 451 being the first row found for SO-1001.
        assertEquals("[Draft, SO-1001, 3, Compressor checked]", shown(screen));
        type(screen, "SO-1001", "3", "Compressor replaced");
        tapSave(screen);
        assertTrue(SignedInUser.waitFor(screen::isFinishing));
        assertEquals("Compressor replaced", server.store().find("resourceActivities", "id", "451").get("notes").getAsString());
    }

    @Test
    public void serviceOrdersSearchListsTheOrdersHoldingTheKeywordAndATappedOneOpens() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        ((GridView) home.findViewById(R.id.sb_action_tiles)).performItemClick(null, 2, 2);
        AppCompatActivity search = openSearch(home);
        // The keyword can match a field that the row does not show, since the row text here has no
        // supplier.
        assertEquals("SO-1001\nSO-1001\nServiceOrder\nOpen\ntech1", Launcher.searchBlock(search, "Acme Supply").getItemAtPosition(0));
        assertEquals(0, Launcher.searchBlock(search, "no such order").getCount());
        assertEquals(1, Launcher.searchBlock(search, "SO-1001").getCount());
        assertEquals("SO-1001", RecordScreen.inboxRow(search, 0).serviceOrder.getEntityCode());
    }

    @Test
    public void indirectTimeSearchListsTheTimeOffsWithoutTyping() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Technician Management");
        ((GridView) home.findViewById(R.id.sb_action_tiles)).performItemClick(null, 3, 3);
        AppCompatActivity search = openSearch(home);
        // A null keyword leaves the field empty, and the block still lists its time-offs.
        ListView timeOffs = Launcher.searchBlock(search, null);
        assertEquals(1, timeOffs.getCount());
        assertEquals("401\nSubmitted\n12/22/2026\n12/23/2026\nTraining", timeOffs.getItemAtPosition(0));
        // tapped, it opens on the time-off form with its values
        MZActivity_Edit_SO timeOff = tapFound(search, 0);
        assertEquals(SOIndirectTimeActivity.class, timeOff.getClass());
        assertEquals("[Submitted, 12/22/2026, 12/23/2026, Training]", shown(timeOff));
    }

    /** The search screen the tapped tile opened, on its keyword field. */
    private static AppCompatActivity openSearch(AppCompatActivity home) throws Exception {
        Activity search = Launcher.startedBy(home);
        assertEquals(GlobalSearchResultDisplayActivity.class, search.getClass());
        // The keyword field lives in the action bar's custom view, not in the activity's content.
        assertNotNull(((AppCompatActivity) search).getSupportActionBar().getCustomView().findViewById(R.id.searchfield));
        return (AppCompatActivity) search;
    }

    /** Taps the found record's row on the search screen: the record screen it opens, on its page. */
    private static MZActivity_Edit_SO tapFound(AppCompatActivity search, int row) throws Exception {
        // screens started before the tap (the tiles' ones, taken for their results) are not its own
        shadowOf(search).clearNextStartedActivities();
        ((ListView) search.findViewById(R.id.mz_inbox_list)).performItemClick(null, row, row);
        MZActivity_Edit_SO screen = (MZActivity_Edit_SO) Launcher.startedBy(search);
        // The record page is filled in after the screen starts, so callers get the screen only
        // once its page exists.
        Launcher.waitFor(() -> RecordScreen.page(screen) != null);
        return screen;
    }

    /** The record's status and its field values, as the page shows them. */
    private static String shown(MZActivity_Edit_SO screen) {
        List<String> shown = new ArrayList<>();
        shown.add(((TextView) RecordScreen.page(screen).findViewById(R.id.entity_status_text)).getText().toString());
        for (TextView view : RecordScreen.views(RecordScreen.page(screen), TextView.class)) {
            // Only text views placed directly in a field's value container count as values, which
            // leaves out labels and error texts; values are added in view order after the status.
            if (((View) view.getParent()).getId() == R.id.mzfield_value_container) {
                shown.add(view.getText().toString());
            }
        }
        return shown.toString();
    }

    private static <T extends SOReportTimeActivity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume, then the wait below lets the page load.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        Launcher.waitFor(() -> RecordScreen.page(screen) != null);
        return screen;
    }

    /** Types the values into the boxes of the page shown, first to last. */
    private static void type(SOReportTimeActivity screen, String... values) {
        // Boxes are filled in page order; with more values than boxes, get throws, and an empty
        // string clears a box.
        List<EditText> boxes = RecordScreen.views(RecordScreen.page(screen), EditText.class);
        for (int i = 0; i < values.length; i++) {
            boxes.get(i).setText(values[i]);
        }
    }

    /** Taps the page's date-time field of the index and picks 12/18/2026 and the time in its dialogs. */
    private static void pickDateTime(SOReportTimeActivity screen, int index, int hour, int minute) {
        List<TextView> fields = new ArrayList<>();
        for (TextView view : RecordScreen.views(RecordScreen.page(screen), TextView.class)) {
            // The date-time fields are plain text views in a value container, not edit boxes, so
            // the index counts only these.
            if (!(view instanceof EditText) && ((View) view.getParent()).getId() == R.id.mzfield_value_container) {
                fields.add(view);
            }
        }
        // Month 11 is stored as 12/18/2026, so the month here counts from zero.
        RecordScreen.pickDateTime(fields.get(index), 2026, 11, 18, hour, minute);
    }

    private static void tapSave(SOReportTimeActivity screen) {
        View save = RecordScreen.page(screen).findViewById(R.id.options_save);
        // A hidden Save would ignore the click and silently skip the save, so its visibility is
        // asserted first.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // The save's posted work, such as checking the fields and showing errors, runs before the
        // caller makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
