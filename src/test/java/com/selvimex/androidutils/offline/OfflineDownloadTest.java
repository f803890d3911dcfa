/*
 * Checks offline downloads of knowledge content into the Couchbase store named by SB. Robolectric
 * records started services instead of running them, so both tests take the next started intent and
 * drive DownloadService by hand. The first test goes through the UI: search, the card's download
 * icon, a new folder. It then checks the saved page, its linked file, the stored record and the
 * completion notification. The second test signs in directly and calls DownloadHtmlManager as the
 * viewer does. Its listener stops the service on start and expects a false result, a null object,
 * and nothing saved or notified.
 */
package com.selvimex.androidutils.offline;

import static com.selvimex.testsupport.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Document;
import com.selvimex.androidutils.R;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {
    /**
     * The store every save and lookup here goes through.
     */
    private static final String SB = "sb_knowledge_center";
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;

    /** What the caller hears of a download. */
    static class Heard implements DownloadListener {
        /**
         * Filled from the service's side.
         */
        final List<Integer> progress = new ArrayList<>();
        /**
         * volatile because it is set on the download's thread and polled from the test's. It stays
         * null until the listener hears the result.
         */
        volatile Boolean completed;
        /**
         * Starts non-null, so a null afterwards shows the listener was actually handed null.
         */
        Object holder = "none";

        @Override
        public void onDownloadStarted() {
        }

        @Override
        public void onDownloadProgress(Integer value) {
            progress.add(value);
        }

        @Override
        public boolean onDownloadCompleted(boolean status, Object object) {
            holder = object;
            completed = status;
            // Returns the status it was given.
            return status;
        }
    }

    /** Asks for the download as the document viewer does and lets the system start the service. */
    private void download(String id, String url, String contentType, Heard heard) {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DownloadHtmlManager.getInstance().download(caller, "Condenser pad installation", "KO", id, url, "Manuals",
                contentType, "Pads", "Manual", null, new Bundle(), heard);
        // Robolectric only records the start request. The test checks it names DownloadService,
        // then creates the service and delivers one start command (flags 0, startId 1).
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // Waits until the listener has heard a result, either way.
        assertTrue(SignedInUser.waitFor(() -> heard.completed != null));
    }

    private Document stored(String id) {
        // Linear scan of the store's documents by their "id" property. Returns null when none
        // matches.
        for (Document document : CouchbaseHandler.getInstance().getSBDocuments(SB)) {
            if (id.equals(document.getProperty("id"))) {
                return document;
            }
        }
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aPageDownloadedFromItsSearchCardIsSavedWithItsFilesInTheChosenFolder() throws Exception {
        // tech1: Knowledge Center, search "inlet filter", the card's download icon, a new folder "Manuals"
        app = RuntimeEnvironment.getApplication();
        AppCompatActivity search = (AppCompatActivity) Launcher.startedBy(Launcher.homeBlock("tech1", "Tech1Pass!", "Knowledge Center"));
        EditText field = search.getSupportActionBar().getCustomView().findViewById(R.id.searchfield);
        field.setText("inlet filter");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView[] cards = new ListView[1];
        // The one-cell array lets the lambda keep the list it found. The wait ends when exactly
        // one card is shown.
        waitFor(() -> (cards[0] = search.findViewById(R.id.listViewResults)) != null && cards[0].getAdapter() != null
                && cards[0].getAdapter().getCount() == 1);
        // getView builds the card with no view to recycle. Its icon's click handler is the
        // adapter's own.
        View card = cards[0].getAdapter().getView(0, null, cards[0]);
        assertEquals("Check the pump inlet filter", ((TextView) card.findViewById(R.id.kcResultTitle)).getText().toString());
        TextView icon = card.findViewById(R.id.img_Status);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog folders = ShadowDialog.getLatestDialog();
        ((EditText) folders.findViewById(R.id.et_brandname)).setText("Manuals");
        folders.findViewById(R.id.createfolder).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // The download counts as done once the icon's text becomes the ICON_DOWNLOAD_DONE string.
        waitFor(() -> search.getString(R.string.ICON_DOWNLOAD_DONE).equals(icon.getText().toString()));

        // The folder is keyed by store and the card's record id.
        File folder = CouchbaseHandler.getInstance().getOutputDirectory(SB, "9003", app);
        String page = new String(Files.readAllBytes(new File(folder, "index.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(page.contains("Inlet filter"));
        File[] linked = new File(folder, "files").listFiles();
        // Exactly one linked file is saved, and the page refers to it by the relative path
        // files/<name>.
        assertEquals(1, linked.length);
        for (File file : linked) {
            assertTrue(page.contains("files/" + file.getName()));
        }
        Document record = stored("9003");
        assertEquals(List.of("Manuals"), record.getProperty("folders"));
        assertEquals("/knowledge/9001/topic2.html", record.getProperty("accessURL"));
        // The stored record's status is "1" after this completed download.
        assertEquals("1", record.getProperty("downloadStatus"));
        assertTrue(notifications().stream().anyMatch(n -> "Download complete".equals(n.extras.getString(Notification.EXTRA_TEXT))));
    }

    /**
     * Left as it was: nothing in the app lets a user cancel a running download. Only the close icon of the progress
     * dialog that BookDownloadHandler.startDownloadingRecord shows when hideProgressBar is false (its one caller passes
     * true) or an intent with DownloadService's USER_CANCELLED extra (which nothing sends) stops the service.
     */
    @Test
    @Config(application = Application.class)
    public void aCancelledDownloadStopsSavesNothingAndTellsTheListener() {
        // With a plain Application no launcher runs, so the user is signed in and the store
        // selected by hand.
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "tech1", "Tech1Pass!");
        CDBOfflineDataHolder.getInstance().setSelectedSBName(SB);
        Heard heard = new Heard() {
            @Override
            public void onDownloadStarted() {
                // Stopping inside onDownloadStarted ends the service before anything is fetched.
                DownloadHtmlManager.getInstance().getDownloadService().forceStopService();
            }
        };
        download("5002-en_US", "/knowledge/5002/levelling-checklist.pdf", "application/pdf", heard);

        // assertFalse unboxes the Boolean, so a listener that was never called would throw here
        // instead.
        assertFalse(heard.completed);
        assertNull(heard.holder);
        assertNull(stored("5002-en_US"));
        assertFalse(CouchbaseHandler.getInstance().getOutputDirectory(SB, "5002-en_US", app).exists());
        assertTrue(notifications().isEmpty());
    }
}
