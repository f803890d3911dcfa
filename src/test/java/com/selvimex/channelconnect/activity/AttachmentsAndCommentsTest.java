/*
 * Drives a knowledge document's Attachments and Comments screen end to end against the stub
 * server. It signs tech1 in at the launcher and walks through search, the document and its menu to
 * reach the screen. open() is shared by both tests and returns only once the result fragment sits
 * in the content frame, so the view lookups that follow find the rows. storedComments() reads the
 * comment count straight from the server's record 9201, so each test checks what a save actually
 * stored as well as what the screen shows.
 */
package com.selvimex.channelconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.asynctaskpost.GlobalAttachmentDownloadAsyncTaskPost;
import com.selvimex.channelconnect.fragment.AttachmentAndCommentsResultFragment;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A knowledge document's Attachments and Comments, from the launcher: listed, a comment saved, an empty save refused. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsAndCommentsTest {
    /**
     * The server is shared by the class's tests, so the refused-save test compares against a count
     * taken at its start instead of a fixed number.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** tech1: Knowledge Center, search "alternator belt", open the document, its menu Attachments and Comments. */
    private GlobalAttachmentsCommentsActivity open() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Knowledge Center");
        AppCompatActivity search = (AppCompatActivity) Launcher.startedBy(home);
        Activity document = Launcher.openOnlyCard(search, "alternator belt");
        // The menu click sits inside the polled condition, so it is repeated until the document
        // has queued a start of the next screen.
        Launcher.waitFor(() -> {
            shadowOf(document).clickMenuItem(com.selvimex.androidutils.R.id.menu_attachment_comments);
            return shadowOf(document).peekNextStartedActivity() != null;
        });
        GlobalAttachmentsCommentsActivity activity = (GlobalAttachmentsCommentsActivity) Launcher.startedBy(document);
        // Returns only after the result fragment fills the frame, because the attachment and
        // comment rows the tests read live in that fragment.
        Launcher.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame_attachments_comments) instanceof AttachmentAndCommentsResultFragment);
        return activity;
    }

    private static int storedComments() {
        // Looks the record up by its id field in the KCAttachmentsAndComments collection; if the
        // record is absent, record is null and the next line throws.
        JsonObject record = server.store().find("KCAttachmentsAndComments", "id", "9201");
        return record.getAsJsonArray("comments").size();
    }

    @Test
    public void listsThePagesAttachmentsAndCommentsAndSavesANewComment() throws Exception {
        GlobalAttachmentsCommentsActivity activity = open();
        // Taking the root view lets ids from both the activity layout and its fragment be found
        // from one place.
        View page = activity.findViewById(R.id.ll_attachments).getRootView();

        LinearLayout attachments = page.findViewById(R.id.ll_attachments);
        assertEquals("belt-tension.txt", ((TextView) attachments.getChildAt(0).findViewById(R.id.tv_attachment_name)).getText().toString());
        EntityAttachment attachment = activity.getMainAttachments().get(0);
        // The first main attachment must already have a non-empty local file, which shows the
        // download ran before the list was read.
        assertTrue(GlobalAttachmentDownloadAsyncTaskPost.getAttachmentFile(activity, attachment).length() > 0);
        LinearLayout comments = page.findViewById(R.id.ll_global_comments);
        assertEquals(1, comments.getChildCount());
        assertEquals("Visits: 1", ((TextView) page.findViewById(R.id.tv_voc_visits)).getText().toString());

        activity.getCommentsEdiText().setText("Tension rechecked after a week.");
        // The save button is read straight from the activity's field, so this check turns a
        // missing binding into a clear failure rather than a NullPointerException on the click.
        assertNotNull(activity.relativeLayoutSave);
        activity.relativeLayoutSave.performClick();
        // Waits for the second comment row, then checks the server's count, the new row's text and
        // that the input field was emptied after the save.
        Launcher.waitFor(() -> comments.getChildCount() == 2);
        assertEquals(2, storedComments());
        assertEquals("Tension rechecked after a week.",
                ((TextView) comments.getChildAt(1).findViewById(R.id.tv_comment_text)).getText().toString());
        assertEquals("", activity.getCommentsEdiText().getText().toString());
    }

    @Test
    public void savingWithNothingTypedShowsTheServersMessageAndStoresNothing() throws Exception {
        GlobalAttachmentsCommentsActivity activity = open();
        int before = storedComments();
        // Save is clicked with the comment field left empty and no attachment added.
        activity.relativeLayoutSave.performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded here; otherwise a progress
        // dialog could be taken for the message dialog.
        Launcher.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        // The server's message keeps its trailing newline, so the expected text includes it.
        assertEquals("Add a comment or an attachment\n", dialog.getMessage().toString());
        assertEquals(before, storedComments());
    }
}
