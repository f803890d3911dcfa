package com.selvimex.dyadapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.selvimex.androidutils.R;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issue 10 job 5 beyond ServiceOrderInboxRecordJobsTest: a delete the stand-in refuses leaves the comment listed. */
@RunWith(RobolectricTestRunner.class)
public class DYCommentsAdapterTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** tech1's SO-1001, its Comments page: deleting Robin Counter's comment is refused. */
    @Test
    public void theStandInRefusesToDeleteAnotherUsersComment() throws Exception {
        MZActivity_Edit_SO record = RecordScreen.serviceOrderFromInbox();
        View page = RecordScreen.pageTitled(record, "Comments");
        List<View> rows = commentRows(page);
        assertEquals(2, rows.size());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.txt_user_other_img).getVisibility());

        rows.get(1).findViewById(R.id.txt_comment_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Launcher.waitFor(() -> "Comment Deletion failed, please try again..".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, commentRows(page).size());
        assertNotNull(server.store().find("entityComments", "id", "9102"));
    }

    private static List<View> commentRows(View page) {
        List<View> rows = new ArrayList<>();
        for (View view : RecordScreen.views(page, View.class)) {
            if (view.getId() == R.id.ll_comment) {
                rows.add(view);
            }
        }
        return rows;
    }
}
