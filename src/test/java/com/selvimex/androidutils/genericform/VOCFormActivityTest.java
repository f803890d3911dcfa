/*
 * Drives the feedback form end to end under Robolectric. Before each test, tech1 signs in through
 * the launcher, opens a knowledge document and picks Feedback, which gets VOCFormActivity with the
 * served form. Tests page with the arrow icons, set widgets, and read the form model back as JSON
 * through field(id). waitForPage drains the main looper until the page's layout has children,
 * because the page is built only after work finishes off the main thread. Preferences are cleared
 * after each test so the next one signs in afresh.
 */
package com.selvimex.androidutils.genericform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.genericform.form.FormFragment;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback form as the knowledge page's Feedback menu opens it: VOCFormActivity with the
 * applicable form the stand-in serves, filled in page by page and submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class VOCFormActivityTest {

    /**
     * One server serves the whole class, and its store keeps what earlier tests submitted.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private VOCFormActivity activity;

    @Before
    public void openTheFormFromAKnowledgePage() throws Exception {
        // tech1: Knowledge Center, search "alternator belt", open the document, menu Feedback
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Knowledge Center");
        AppCompatActivity search = (AppCompatActivity) Launcher.startedBy(home);
        Activity document = Launcher.openOnlyCard(search, "alternator belt");
        // The item must be visible before clicking. The shadow's clickMenuItem goes through the
        // document's onOptionsItemSelected.
        assertTrue(shadowOf(document).getOptionsMenu().findItem(R.id.menu_feedback).isVisible());
        shadowOf(document).clickMenuItem(R.id.menu_feedback);
        activity = (VOCFormActivity) Launcher.startedBy(document);
        waitForPage();
    }

    @After
    public void signOut() {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the signed-in user is gone
        // before the next test's sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREF", 0).edit().clear().commit();
    }

    @Test
    public void opensOnTheFirstPageAndTheArrowsMoveBetweenPages() {
        assertTrue(pageTexts().contains("Tell us about you"));
        // The left arrow is hidden on the first page.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgleftArrow).getVisibility());

        assertTrue(pageTexts().contains("Which product is this about?"));
        List<String> products = new ArrayList<>();
        Spinner product = views(Spinner.class).get(0);
        for (int i = 0; i < product.getCount(); i++) {
            products.add((String) product.getItemAtPosition(i));
        }
        // The spinner offers an empty first choice ahead of the three catalog entries.
        assertEquals(List.of("", "Air conditioner", "Heat pump", "Furnace"), products);

        activity.findViewById(R.id.imgRightArrow).performClick();
        waitForPage();
        assertTrue(pageTexts().contains("Rate this article"));
        assertEquals(3, views(RatingBar.class).size());

        activity.findViewById(R.id.imgleftArrow).performClick();
        waitForPage();
        assertTrue(pageTexts().contains("Tell us about you"));
    }

    @Test
    public void enteredValuesAreKeptAndTheDependentFieldFollowsItsFormula() {
        List<EditText> about = views(EditText.class);
        about.get(0).setText("Dana Field");
        about.get(1).setText("7");
        // The model is read right after setText, so these text fields write their value without
        // waiting for a typing pause.
        assertEquals("Dana Field", field(101).get("value").getAsString());
        assertEquals("7", field(102).get("value").getAsString());

        Spinner product = views(Spinner.class).get(0);
        // The touch-down comes before the selection, as a user's pick would. Idling then runs
        // whatever the selection posted before the value is read.
        touch(product);
        product.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is "Heat pump" in the list above (0 is empty, 1 Air conditioner). The field
        // stores that entry's code, not its label.
        assertEquals("PRD-HP", field(111).get("value").getAsString());

        activity.findViewById(R.id.imgRightArrow).performClick();
        waitForPage();
        List<RatingBar> bars = views(RatingBar.class);
        // Index 1 on this page is the box that depends on Overall. Index 0 is the box set at the
        // later setText("2").
        EditText whyLow = views(EditText.class).get(1);
        assertEquals(View.GONE, rowOf(whyLow).getVisibility());

        // A rating of 1 stores "1.0" and shows the dependent row, and a rating of 4 hides it
        // again. The row's visibility follows field 201's value on every change.
        bars.get(0).setRating(1f);
        assertEquals("1.0", field(201).get("value").getAsString());
        assertEquals(View.VISIBLE, rowOf(whyLow).getVisibility());
        bars.get(0).setRating(4f);
        assertEquals(View.GONE, rowOf(whyLow).getVisibility());

        bars.get(1).setRating(3f);
        bars.get(2).setRating(5f);
        // The fourth radio button (index 3) stores "4" in field 204.
        views(RadioButton.class).get(3).performClick();
        views(EditText.class).get(0).setText("2");
        assertEquals("3.0", field(202).get("value").getAsString());
        assertEquals("5.0", field(203).get("value").getAsString());
        assertEquals("4", field(204).get("value").getAsString());
        assertEquals("2", field(205).get("value").getAsString());

        // Going back rebuilds page 1 from the model, so the name must reappear in a row that is
        // shown.
        activity.findViewById(R.id.imgleftArrow).performClick();
        waitForPage();
        EditText name = views(EditText.class).get(0);
        assertEquals("Dana Field", name.getText().toString());
        assertTrue(shownOnPage(name));
    }

    @Test
    public void aRequiredFieldLeftEmptyBlocksSubmitAndAFilledFormIsStored() {
        // The count is taken first because submissions from other tests in the class stay in the
        // shared store.
        int seeded = server.store().list("vocForms").size();
        shadowOf(activity).clickMenuItem(R.id.voc_action_submit);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog blocked = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(blocked).getMessage().toString();
        // The message lists missing required fields from both pages (name on page 1, Overall on
        // page 2), so validation covers the whole form and not just the page on screen.
        assertTrue(message, message.contains("Your name: Value is required"));
        assertTrue(message, message.contains("Overall: "));
        // validationLabels is a static map from field id to its message label.
        TextView nameMessage = FormFragment.validationLabels.get(101);
        assertEquals(View.VISIBLE, nameMessage.getVisibility());
        assertEquals("Value is required", nameMessage.getText().toString());
        assertEquals(seeded, server.store().list("vocForms").size());
        blocked.dismiss();

        views(EditText.class).get(0).setText("Dana Field");
        // Filling the field hides its message at once.
        assertEquals(View.GONE, nameMessage.getVisibility());
        activity.findViewById(R.id.imgRightArrow).performClick();
        waitForPage();
        views(RatingBar.class).get(0).setRating(4f);

        shadowOf(activity).clickMenuItem(R.id.voc_action_submit);
        // The loop polls until the store has grown and the latest dialog is neither the blocked
        // one nor a progress dialog. Each turn idles the looper so the reply's callbacks can run,
        // and it fails after 20 s.
        long until = System.currentTimeMillis() + 20000;
        while (server.store().list("vocForms").size() == seeded || ShadowDialog.getLatestDialog() == blocked
                || ShadowDialog.getLatestDialog() instanceof ProgressDialog) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no reply from /vocForm", System.currentTimeMillis() < until);
            sleep();
        }
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you for your feedback.", shadowOf(saved).getMessage().toString());
        // The new record is the first one after those present at the start, so it sits at index
        // seeded.
        JsonObject stored = server.store().list("vocForms").get(seeded);
        assertEquals("Submitted", stored.get("status").getAsString());
        assertEquals("Knowledge", stored.get("entityType").getAsString());
        // Confirming the thank-you dialog finishes the form.
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Runs the main looper until the page's catalogs are loaded and its form is built. */
    private void waitForPage() {
        LinearLayout main = activity.findViewById(R.id.mainLayout);
        long until = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        // mainLayout stays empty until the page is built.
        while (main.getChildCount() == 0) {
            assertTrue("the page was not built", System.currentTimeMillis() < until);
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep() {
        try {
            // The short sleep gives background threads time between looper drains.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    private void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is dispatched, at (1, 1) in the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** The field with this id in the form the screen fills in, as JSON. */
    private JsonObject field(int id) {
        // The Gson round trip turns the model, whatever its classes, into a JsonObject tree that
        // find can walk.
        String json = new Gson().toJson(activity.getVocForm().getFormInstance().getFormDefinition().getForm());
        return find(new Gson().fromJson(json, JsonObject.class), id);
    }

    private static JsonObject find(com.google.gson.JsonElement element, int id) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // A match needs both "id" and "type", so objects carrying only an id are searched
            // inside rather than returned. The first match in depth-first order wins, and the
            // method returns null when nothing matches.
            if (object.has("id") && object.has("type") && object.get("id").getAsInt() == id) {
                return object;
            }
            for (String key : object.keySet()) {
                JsonObject found = find(object.get(key), id);
                if (found != null) {
                    return found;
                }
            }
        } else if (element.isJsonArray()) {
            for (com.google.gson.JsonElement child : element.getAsJsonArray()) {
                JsonObject found = find(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The widget row (the child of the page's list) holding this view. */
    private static View rowOf(View view) {
        View row = view;
        // Climbs until the parent is a LinearLayout that sits in a ScrollView, the page's list.
        // The view must be inside such a list, or the climb runs past the top of the hierarchy.
        while (!(row.getParent() instanceof LinearLayout && ((View) row.getParent()).getParent() instanceof android.widget.ScrollView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Whether the view and every layout up to the page's are visible. */
    private boolean shownOnPage(View view) {
        // Walks up to, but not including, mainLayout. The view must lie under it.
        for (View v = view; v != activity.findViewById(R.id.mainLayout); v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Texts come in depth-first order from mainLayout, covering every TextView subclass, including
     * EditText.
     */
    private List<String> pageTexts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private <T extends View> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.findViewById(R.id.mainLayout), type, found);
        return found;
    }

    /**
     * A group is added before its children, so the lists follow screen order from the top down.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
