/*
 * Opens EntityActivity directly from an intent carrying activityTypeId and SCREEN extras, for the
 * knowledge list and for the action chooser. Before each test, tech1 is signed in by posting
 * credentials through NetworkFactory to the stub server. After each test, the USER_PREF
 * preferences are cleared so every test starts from a fresh sign-in. waitFor polls a condition
 * while idling the main looper, since both screens fill their lists from background calls.
 */
package com.selvimex.entityactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvimex.androidutils.R;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.testsupport.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** An activity's knowledge list and the action chooser (nothing in this build opens these from a record). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityActivityTest {

    /**
     * Static class rule: one stub server serves every test in the class.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // NetworkFactory must be initialised with the application before getNetworkManager is
        // called.
        NetworkFactory.init(app);
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL("/signin");
        request.setRequestType("POST");
        request.setContent("{\"loginId\":\"tech1\",\"password\":\"Tech1Pass!\"}");
        // The response is not read. The tests rely only on the state the sign-in request leaves
        // behind.
        NetworkFactory.getNetworkManager().processRequest(request);
    }

    @After
    public void signOut() {
        // Mode 0 is private mode. commit writes synchronously, so the preferences are already
        // empty when the next test starts.
        app.getSharedPreferences("USER_PREF", 0).edit().clear().commit();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms each, about 10 seconds, idling the main looper every round so
        // posted results are delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Re-checks the condition once more, so a timeout fails with "timed out" instead of
        // passing silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private EntityActivity open(String id, String screen) {
        Intent intent = new Intent(app, EntityActivity.class);
        intent.putExtra("activityTypeId", id);
        intent.putExtra("SCREEN", screen);
        return Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
    }

    @Test
    public void theKnowledgeItemsListAndATapOpensOneInTheWebView() throws Exception {
        // Opens the knowledge screen for activity type "8801", whose two seeded items are expected
        // below.
        EntityActivity activity = open("8801", EntityActivity.SCREEN_KNOWLEDGE);
        final RecyclerView list = activity.findViewById(R.id.rec_ko);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Knowledge", activity.text_actionbar_title.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        // A RecyclerView creates no row views until it is measured and laid out. Exact 1080 by
        // 1920 specs give room for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Pad levelling checklist", ((TextView) row.findViewById(R.id.txt_ea_knowledge_title)).getText().toString());

        row.performClick();
        // The tap on position 1 starts the web view activity. Its ACCESS_URL is the stub server's
        // knowledge document path, and the record id is "2002".
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.selvimex.androidutils.webview.WebViewActivity", opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/kb/doc/KC-2002", opened.getStringExtra("ACCESS_URL"));
        assertEquals("2002", opened.getStringExtra("SELECTED_RECORD_ID"));
    }

    @Test
    public void theActionChooserShowsEachActionsIconAndLabel() throws Exception {
        // The action chooser needs no activity type, so a null id is passed.
        EntityActivity activity = open(null, EntityActivity.SCREEN_ACTIONS);
        final ListView list = activity.findViewById(R.id.entity_activity_actions_list);
        waitFor(() -> list.getAdapter() != null);
        // Five actions are listed. Row 0 is E-mail with the e-mail icon text, and row 4 uses the
        // activity_sb_knowledge string as its icon text.
        assertEquals(5, list.getAdapter().getCount());
        View email = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.icon_email), ((TextView) email.findViewById(R.id.action_icon)).getText().toString());
        assertEquals("E-mail", ((TextView) email.findViewById(R.id.action_label)).getText().toString());
        View knowledge = list.getAdapter().getView(4, null, list);
        assertEquals(activity.getString(R.string.activity_sb_knowledge), ((TextView) knowledge.findViewById(R.id.action_icon)).getText().toString());
    }
}
