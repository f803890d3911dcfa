package com.selvimex.channelconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.asynctaskpost.GlobalAttachmentDownloadAsyncTaskPost;
import com.selvimex.channelconnect.fragment.AttachmentAndCommentsResultFragment;
import com.selvimex.domain.common.EntityAttachment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttachmentsAndCommentsTest {
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "tech1", "Tech1Pass!");
    }

    /** Opens the screen as the document viewer's menu does, with the item it fetched. */
    private GlobalAttachmentsCommentsActivity open(String knowledgeItemJson) {
        Intent intent = new Intent("com.selvimex.global_attachments_comments_activity");
        intent.setPackage(app.getPackageName());
        intent.putExtra("IS_KO", true);
        intent.putExtra("KNOWLEDGE_ITEM", knowledgeItemJson);
        GlobalAttachmentsCommentsActivity activity =
                Robolectric.buildActivity(GlobalAttachmentsCommentsActivity.class, intent).setup().get();
        assertTrue(SignedInUser.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame_attachments_comments) instanceof AttachmentAndCommentsResultFragment));
        return activity;
    }

    private static String storedItem() {
        return "[" + server.store().find("KCAttachmentsAndComments", "id", "5001") + "]";
    }

    private static int storedComments() {
        JsonObject record = server.store().find("KCAttachmentsAndComments", "id", "5001");
        return record.getAsJsonArray("comments").size();
    }

    @Test
    public void listsThePagesAttachmentsAndCommentsAndSavesANewComment() {
        GlobalAttachmentsCommentsActivity activity = open(storedItem());
        View page = activity.findViewById(R.id.ll_attachments).getRootView();

        LinearLayout attachments = page.findViewById(R.id.ll_attachments);
        assertEquals("torque-table.txt", ((TextView) attachments.getChildAt(0).findViewById(R.id.tv_attachment_name)).getText().toString());
        EntityAttachment attachment = activity.getMainAttachments().get(0);
        assertTrue(GlobalAttachmentDownloadAsyncTaskPost.getAttachmentFile(activity, attachment).length() > 0);
        LinearLayout comments = page.findViewById(R.id.ll_global_comments);
        assertEquals(1, comments.getChildCount());
        assertEquals("Visits: 1", ((TextView) page.findViewById(R.id.tv_voc_visits)).getText().toString());

        activity.getCommentsEdiText().setText("Torque rechecked after a week.");
        assertNotNull(activity.relativeLayoutSave);
        activity.relativeLayoutSave.performClick();
        assertTrue(SignedInUser.waitFor(() -> comments.getChildCount() == 2));
        assertEquals(2, storedComments());
        assertEquals("Torque rechecked after a week.",
                ((TextView) comments.getChildAt(1).findViewById(R.id.tv_comment_text)).getText().toString());
        assertEquals("", activity.getCommentsEdiText().getText().toString());
    }

    @Test
    public void savingWithNothingTypedShowsTheServersMessageAndStoresNothing() {
        GlobalAttachmentsCommentsActivity activity = open(storedItem());
        int before = storedComments();
        activity.relativeLayoutSave.performClick();
        assertTrue(SignedInUser.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing()));
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("Add a comment or an attachment\n", dialog.getMessage().toString());
        assertEquals(before, storedComments());
    }
}
