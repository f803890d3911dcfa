package com.selvimex.entityactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.attachments.AttachmentFullScreenActivity;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;
import com.selvimex.warrantyclaims.activity.WarrantyClaims_template_activity;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 22 job 4: an activity's e-mail thread, its decoded bodies, the warranty link and attachments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityEmailThreadTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "tech1", "Tech1Pass!");
    }

    @After
    public void signOut() {
        app.getSharedPreferences("USER_PREF", 0).edit().clear().commit();
    }

    @Test
    public void theThreadListsTheMessagesWithDecodedBodiesTheWarrantyLinkAndAttachments() {
        Intent intent = new Intent(app, EntityActivity.class);
        intent.putExtra("activityTypeId", "8801");
        intent.putExtra("SCREEN", EntityActivity.SCREEN_EMAIL);
        intent.putExtra("ACTIVITY_SUB_TYPE", "E-mail");
        EntityActivity activity = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        final ExpandableListView thread = activity.findViewById(R.id.entity_activity_email_list);
        assertTrue(SignedInUser.waitFor(() -> thread.getExpandableListAdapter() != null));
        ExpandableListAdapter emails = thread.getExpandableListAdapter();
        assertEquals(2, emails.getGroupCount());

        // dana (the user) wrote the first: sent, to robin, with an attachment; the HTML comment is gone
        View first = emails.getGroupView(0, false, null, thread);
        assertEquals("robin.counter@example.com", ((TextView) first.findViewById(R.id.txt_email_user_name)).getText().toString());
        assertEquals("Sent", ((TextView) first.findViewById(R.id.txt_email_sent_received)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.txt_email_attachment_icon).getVisibility());
        assertEquals("Hello Robin, the replacement pad for claim W-3001 has shipped.",
                ((TextView) first.findViewById(R.id.txt_email_desc)).getText().toString().trim());
        View second = emails.getGroupView(1, false, null, thread);
        assertEquals("Received", ((TextView) second.findViewById(R.id.txt_email_sent_received)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.txt_email_attachment_icon).getVisibility());

        // expanded: the decoded body with the claim number as a link, the activity's type, the attachment
        View body = emails.getChildView(0, 0, true, null, thread);
        TextView text = body.findViewById(R.id.txt_email_expand_desc);
        assertEquals("E-mail", ((TextView) body.findViewById(R.id.txt_email_expand_type_value)).getText().toString());
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("W-3001", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());

        ListView attachments = body.findViewById(R.id.listview_email_attachments);
        assertEquals(1, attachments.getAdapter().getCount());
        attachments.performItemClick(attachments.getAdapter().getView(0, null, attachments), 0, 0);
        Intent fullScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttachmentFullScreenActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals("/entityActivity/attachment?id=9101", fullScreen.getStringExtra("SELECTED_IMAGE"));

        // the link opens the warranty record (tech1 has SB_WARRANTY) on its screen, and the thread closes
        links[0].onClick(text);
        assertTrue(activity.isFinishing());
        Intent[] started = new Intent[1];
        assertTrue(SignedInUser.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        WarrantyClaims_template_activity claim = Robolectric.buildActivity(WarrantyClaims_template_activity.class, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("W-3001", claim.entityId);
        assertEquals("Submitted", claim.entityStatus);
        TextView claimNumber = claim.findViewById(R.id.entity_id_text);
        assertEquals("W-3001", claimNumber.getText().toString());
    }
}
