package com.selvimex.androidutils.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Document;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineDownloadTest {
    private static final String SB = "sb_knowledge_center";
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "tech1", "Tech1Pass!");
        CDBOfflineDataHolder.getInstance().setSelectedSBName(SB);
    }

    /** What the caller hears of a download. */
    static class Heard implements DownloadListener {
        final List<Integer> progress = new ArrayList<>();
        volatile Boolean completed;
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
            return status;
        }
    }

    /** Asks for the download as the document viewer does and lets the system start the service. */
    private void download(String id, String url, String contentType, Heard heard) {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DownloadHtmlManager.getInstance().download(caller, "Condenser pad installation", "KO", id, url, "Manuals",
                contentType, "Pads", "Manual", null, new Bundle(), heard);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        assertTrue(SignedInUser.waitFor(() -> heard.completed != null));
    }

    private Document stored(String id) {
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
    public void savesThePageWithItsFilesRecordsItAndReportsProgressAndCompletion() throws Exception {
        Heard heard = new Heard();
        download("5001-en_US", "/knowledge/5001/index.html", "text/html", heard);

        assertTrue(heard.completed);
        assertNull(heard.holder);
        assertFalse(heard.progress.isEmpty());
        File folder = CouchbaseHandler.getInstance().getOutputDirectory(SB, "5001-en_US", app);
        String page = new String(Files.readAllBytes(new File(folder, "index.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(page.contains("Condenser pad installation"));
        File[] linked = new File(folder, "files").listFiles();
        assertEquals(2, linked.length);
        for (File file : linked) {
            assertTrue(page.contains("files/" + file.getName()));
        }
        Document record = stored("5001-en_US");
        assertEquals(List.of("Manuals"), record.getProperty("folders"));
        assertEquals("/knowledge/5001/index.html", record.getProperty("accessURL"));
        assertEquals("1", record.getProperty("downloadStatus"));
        assertEquals("Download complete", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aCancelledDownloadStopsSavesNothingAndTellsTheListener() {
        Heard heard = new Heard() {
            @Override
            public void onDownloadStarted() {
                DownloadHtmlManager.getInstance().getDownloadService().forceStopService();
            }
        };
        download("5002-en_US", "/knowledge/5002/levelling-checklist.pdf", "application/pdf", heard);

        assertFalse(heard.completed);
        assertNull(heard.holder);
        assertNull(stored("5002-en_US"));
        assertFalse(CouchbaseHandler.getInstance().getOutputDirectory(SB, "5002-en_US", app).exists());
        assertTrue(notifications().isEmpty());
    }
}
