/*
 * Drives a service order's record screen against the class-wide stub server. activityPage steps
 * the record forward until the activity results fragment is the shown page. tap clicks a row and
 * builds the EntityActivity from the intent the record started. The first test follows the e-mail
 * row into its thread, attachment and claim link, then the status-change row into its action
 * fields. The second test checks that an order with no activities shows the empty view over an
 * empty adapter.
 */
package com.selvimex.entityactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.attachments.AttachmentFullScreenActivity;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.entityactivity.fragments.EASearchResultsFragment_template_so;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.StubServerRule;
import com.selvimex.warrantyclaims.activity.WarrantyClaims_template_activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A service order's Activity page, from the app's start (tech1 → Service Orders → Inbox):
 * its activities listed, a tapped e-mail opening its thread and a tapped status change its action.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityActivityPageTest {

    /**
     * Being a static class rule, one stub server instance serves both tests in this class, so its
     * seeded data is shared between them.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** Pages forward with Next until the Activity page shows: its list. */
    static ListView activityPage(MZActivity_Edit_SO record) {
        // At most 20 pages are tried. Each round idles the main looper first, so fragments created
        // by the previous moveToNextIndex are attached before they are inspected.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : record.getSupportFragmentManager().getFragments()) {
                // Requiring both the user-visible hint and a non-null view skips results fragments
                // that exist but are not the shown page, or have no layout yet.
                if (fragment instanceof EASearchResultsFragment_template_so && fragment.getUserVisibleHint() && fragment.getView() != null) {
                    return fragment.getView().findViewById(R.id.ea_results_list);
                }
            }
            // The activity list is not on this page, so advance one index and check again after
            // the next idle.
            record.moveToNextIndex();
        }
        // Reached only when 20 advances never showed a visible results fragment.
        throw new AssertionError("no Activity page");
    }

    /**
     * Clicks the row with no view, passing row as both position and id. It then fully sets up the
     * EntityActivity from the record's next started intent. getNextStartedActivity consumes that
     * intent, so each tap reads the one its own click produced.
     */
    private static EntityActivity tap(MZActivity_Edit_SO record, ListView list, int row) {
        list.performItemClick(null, row, row);
        Intent started = shadowOf(record).getNextStartedActivity();
        return Robolectric.buildActivity(EntityActivity.class, started).setup().get();
    }

    @Test
    public void soActivityPageListsItsActivitiesAndOpensTheEmailThreadAndTheAction() throws Exception {
        MZActivity_Edit_SO record = RecordScreen.serviceOrderFromInbox();
        ListView list = activityPage(record);
        // Rows load in the background, so wait for both seeded activities. Each item is one
        // string: the type, then author and time, then the subject for the e-mail only, separated
        // by newlines.
        Launcher.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("E-mail\nDana Field · 2024-05-02 10:15\nReplacement pad shipped", list.getAdapter().getItem(0));
        assertEquals("Status change\nDana Field · 2024-05-03 09:00", list.getAdapter().getItem(1));

        // the e-mail: its thread, the bodies decoded, the first sent by the user with the attachment
        EntityActivity email = tap(record, list, 0);
        ExpandableListView thread = email.findViewById(R.id.entity_activity_email_list);
        Launcher.waitFor(() -> thread.getExpandableListAdapter() != null);
        ExpandableListAdapter emails = thread.getExpandableListAdapter();
        assertEquals(2, emails.getGroupCount());
        // Group and child views are built straight from the adapter with no convertView, so no
        // measure or layout pass is needed to read them.
        View first = emails.getGroupView(0, false, null, thread);
        assertEquals("Sent", ((TextView) first.findViewById(R.id.txt_email_sent_received)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.txt_email_attachment_icon).getVisibility());
        assertEquals("Hello Robin, the replacement pad for claim W-3001 has shipped.",
                ((TextView) first.findViewById(R.id.txt_email_desc)).getText().toString().trim());
        View second = emails.getGroupView(1, false, null, thread);
        assertEquals("Received", ((TextView) second.findViewById(R.id.txt_email_sent_received)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.txt_email_attachment_icon).getVisibility());
        // Child 0 of group 0 is the expanded body of the first, sent message. Its attachment list
        // and linked text are used below.
        View body = emails.getChildView(0, 0, true, null, thread);
        assertEquals("E-mail", ((TextView) body.findViewById(R.id.txt_email_expand_type_value)).getText().toString());

        // its attachment downloaded and shown full screen
        ListView attachments = body.findViewById(R.id.listview_email_attachments);
        // The click passes the row view the adapter builds for position 0, with 0 as both position
        // and id. The full-screen activity is then built from the intent the e-mail screen
        // started.
        attachments.performItemClick(attachments.getAdapter().getView(0, null, attachments), 0, 0);
        AttachmentFullScreenActivity full = Robolectric.buildActivity(AttachmentFullScreenActivity.class,
                shadowOf(email).getNextStartedActivity()).setup().get();
        ImageView image = full.findViewById(R.id.iv_attachment_full_screen);
        // The image arrives after a download, so wait for a drawable. Its bitmap width of 8 is
        // checked against the stubbed attachment.
        Launcher.waitFor(() -> image.getDrawable() != null);
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // the claim number links to the warranty record (tech1 has SB_WARRANTY), and the thread closes
        TextView text = body.findViewById(R.id.txt_email_expand_desc);
        Spanned spanned = (Spanned) text.getText();
        // Collects the clickable spans over the whole body text. The first one must cover exactly
        // the claim number.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("W-3001", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(text);
        // Clicking the link finishes the e-mail screen before the warranty record is started.
        assertTrue(email.isFinishing());
        Intent[] claim = new Intent[1];
        // The warranty intent is started later, so poll for it. The one-element array lets the
        // lambda store the intent, because a lambda cannot assign a local variable.
        Launcher.waitFor(() -> (claim[0] = shadowOf(email).getNextStartedActivity()) != null);
        WarrantyClaims_template_activity warranty = Robolectric.buildActivity(WarrantyClaims_template_activity.class, claim[0]).setup().get();
        // Idling lets the warranty screen finish loading the record so entityStatus is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Submitted", warranty.entityStatus);

        // back on the Activity page, the status change: its action details
        EntityActivity action = tap(record, list, 1);
        EditText value = action.findViewById(R.id.actionValue);
        // The action fields fill asynchronously, so wait until the action value is non-empty
        // before comparing all four fields.
        Launcher.waitFor(() -> value.getText().length() > 0);
        assertEquals("Close", value.getText().toString());
        assertEquals("Escalated", ((EditText) action.findViewById(R.id.prvstsValue)).getText().toString());
        assertEquals("Closed", ((EditText) action.findViewById(R.id.newstsValue)).getText().toString());
        assertEquals("CLS", ((EditText) action.findViewById(R.id.actionsrcValue)).getText().toString());
    }

    @Test
    public void anOrderWithoutActivitiesShowsAnEmptyPage() throws Exception {
        // Signs tech1 in through the home screen's Service Orders tile and opens inbox entry 1, an
        // order the stub server holds no activities for.
        MZActivity_Edit_SO record = RecordScreen.inboxOrder(Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders"), 1);
        ListView list = activityPage(record);
        // The empty view is looked up in the list's parent, as a sibling of the list.
        View empty = ((View) list.getParent()).findViewById(R.id.ea_results_empty);
        Launcher.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // A zero count on an existing adapter shows that the empty page comes from an empty
        // result, not from a list that was never bound.
        assertEquals(0, list.getAdapter().getCount());
        assertNotNull(list.getAdapter());
    }
}
