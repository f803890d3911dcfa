package com.selvimex.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.channelconnect.R;
import com.selvimex.dywidgets.MZActivity_Edit_SO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the app as the device does, through the manifest's MAIN/LAUNCHER activity,
 * and types into its login screen.
 */
public final class Launcher {
    private Launcher() {
    }

    /** Starts the activity of the manifest's MAIN/LAUNCHER intent (on this test's device: its own files). */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch() throws Exception {
        SignedInUser.forgetFileProviderRoots();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(name), launcher.setClassName(RuntimeEnvironment.getApplication(), name)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper until the condition holds (SignedInUser.waitFor); fails when it does not. */
    public static void waitFor(BooleanSupplier done) {
        org.junit.Assert.assertTrue("timed out", SignedInUser.waitFor(done));
    }

    /** Chooses the organization at the position from the login screen's organization link. */
    public static void chooseOrganization(Activity activity, int position) {
        activity.findViewById(R.id.txt_organization_hyperlink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView organizations = activity.findViewById(R.id.organization_list);
        if (!SignedInUser.waitFor(() -> organizations.getAdapter() != null && organizations.getAdapter().getCount() > position)) {
            throw new AssertionError("no organization list");
        }
        organizations.performItemClick(organizations.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the user name and password into the login screen and taps Login. */
    public static void logIn(Activity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.et_userName)).setText(user);
        ((EditText) activity.findViewById(R.id.et_reg_mail_id)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Starts the app and logs the user in (first organization): the home screen with its tiles. */
    public static AppCompatActivity home(String user, String password) throws Exception {
        AppCompatActivity home = (AppCompatActivity) launch().get();
        chooseOrganization(home, 0);
        logIn(home, user, password);
        waitFor(() -> home.findViewById(R.id.home_tiles) != null);
        return home;
    }

    /** Starts the app, logs the user in (first organization) and taps the home tile of the label: the home screen with the block's tiles. */
    public static AppCompatActivity homeBlock(String user, String password, String label) throws Exception {
        AppCompatActivity home = home(user, password);
        tapTile(home, label);
        return home;
    }

    /** Starts the app, logs the user in, taps Feedback Forms and its My Feedback: the home screen once it lists so many records. */
    public static AppCompatActivity myFeedback(String user, String password, int rowCount) throws Exception {
        AppCompatActivity home = homeBlock(user, password, "Feedback Forms");
        GridView tiles = home.findViewById(com.selvimex.androidutils.R.id.sb_action_tiles);
        org.junit.Assert.assertEquals("My Feedback", tiles.getAdapter().getItem(0));
        tiles.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = home.findViewById(com.selvimex.androidutils.R.id.mz_inbox_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == rowCount);
        return home;
    }

    /** Taps the home screen's tile of the label. */
    public static void tapTile(Activity home, String label) {
        AdapterView<?> blocks = home.findViewById(R.id.home_tiles);
        int block = 0;
        while (!label.equals(blocks.getAdapter().getItem(block))) {
            block++;
        }
        blocks.performItemClick(null, block, block);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the activity starts and starts it as the device would (its intent resolved). */
    public static Activity startedBy(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        String name = started[0].resolveActivity(from.getPackageManager()).getClassName();
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started[0]).setup().get();
    }

    /** In the knowledge search screen: types the words, searches, and taps the only card: the screen the card opens. */
    public static Activity openOnlyCard(AppCompatActivity search, String words) throws Exception {
        EditText field = search.getSupportActionBar().getCustomView().findViewById(com.selvimex.knowledgecenter.R.id.searchfield);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView[] results = new ListView[1];
        waitFor(() -> (results[0] = search.findViewById(com.selvimex.knowledgecenter.R.id.listViewResults)) != null
                && results[0].getAdapter() != null && results[0].getAdapter().getCount() == 1);
        results[0].performItemClick(results[0].getAdapter().getView(0, null, results[0]), 0, 0);
        return startedBy(search);
    }

    /**
     * In the search screen of a smart block: types the keyword (none when null, as a quick search
     * lists at once) and searches: the block's records listed, once loaded.
     */
    public static ListView searchBlock(AppCompatActivity search, String keyword) {
        if (keyword != null) {
            EditText field = search.getSupportActionBar().getCustomView().findViewById(com.selvimex.knowledgecenter.R.id.searchfield);
            field.setText(keyword);
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View results = search.findViewById(com.selvimex.knowledgecenter.R.id.kc_search_block_results);
        ListView rows = results.findViewById(com.selvimex.androidutils.R.id.mz_inbox_list);
        View none = results.findViewById(com.selvimex.androidutils.R.id.mz_inbox_empty);
        waitFor(() -> rows.getCount() > 0 || none.getVisibility() == View.VISIBLE);
        return rows;
    }

    /** Taps the service orders' New tile and starts the record screen it opens, on the new record. */
    public static MZActivity_Edit_SO newServiceOrder(AppCompatActivity home) throws Exception {
        GridView tiles = home.findViewById(com.selvimex.androidutils.R.id.sb_action_tiles);
        tiles.performItemClick(null, 0, 0);
        Intent[] started = new Intent[1];
        if (!SignedInUser.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null)) {
            throw new AssertionError("New opened nothing");
        }
        return Robolectric.buildActivity(MZActivity_Edit_SO.class, started[0]).setup().get();
    }
}
