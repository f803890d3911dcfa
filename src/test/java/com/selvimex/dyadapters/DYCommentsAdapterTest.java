package com.selvimex.dyadapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.EntityComment;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issue 10 job 5 beyond ServiceOrderInboxRecordJobsTest: a delete the stand-in refuses leaves the comment listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DYCommentsAdapterTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        SignedInUser.signIn(activity, "tech1", "Tech1Pass!");
    }

    private static EntityComment comment(String id, String text, String by) {
        EntityComment comment = new EntityComment();
        comment.setId(id);
        comment.setComments(text);
        comment.setCreatedByUser(by);
        return comment;
    }

    @Test
    public void theStandInRefusesToDeleteAnotherUsersComment() {
        List<EntityComment> comments = new ArrayList<>();
        comments.add(comment("9102", "Customer confirmed the visit.", "Robin Counter"));
        DYCommentsAdapter adapter = new DYCommentsAdapter(activity, comments, new EntityActivity(), false);

        adapter.deleteActivity(new EntityActivity(), comments.get(0));

        assertTrue(SignedInUser.waitFor(() -> "Comment Deletion failed, please try again..".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, adapter.getCount());
        assertNotNull(server.store().find("entityComments", "id", "9102"));
    }
}
