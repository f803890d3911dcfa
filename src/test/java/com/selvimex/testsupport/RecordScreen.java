package com.selvimex.testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.R;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZSectionFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support: the way from the app's start to a record screen (tech1's service order SO-1001 of
 * the Service Orders inbox), and the views of the page a record screen shows.
 */
public final class RecordScreen {
    private RecordScreen() {
    }

    /**
     * The app started, tech1 logged in, the home tile "Service Orders", its Inbox and the inbox's
     * order tapped: the record screen its action opens.
     */
    public static MZActivity_Edit_SO serviceOrderFromInbox() throws Exception {
        MZActivity_Edit_SO record = inboxOrder(Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders"), 0);
        assertEquals("SO-1001", record.serviceOrder.getEntityCode());
        return record;
    }

    /** On the home screen of the Service Orders tile, taps Inbox and the inbox's row: the record screen its action opens. */
    public static MZActivity_Edit_SO inboxOrder(AppCompatActivity home, int row) {
        openInbox(home);
        return inboxRow(home, row);
    }

    /** On the home screen of the Service Orders tile, taps Inbox. */
    public static void openInbox(AppCompatActivity home) {
        AdapterView<?> tiles = home.findViewById(R.id.sb_action_tiles);
        tiles.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the inbox shown on the home screen: the record screen its action opens. */
    public static MZActivity_Edit_SO inboxRow(AppCompatActivity home, int row) {
        return inboxRowStarted(home, row).get();
    }

    /** inboxRow, as the started screen's controller (to take it through its lifecycle). */
    public static ActivityController<MZActivity_Edit_SO> inboxRowStarted(AppCompatActivity home, int row) {
        AdapterView<?> rows = home.findViewById(R.id.mz_inbox_list);
        Launcher.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > row);
        rows.performItemClick(null, row, row);
        Intent[] started = new Intent[1];
        Launcher.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        ActivityController<MZActivity_Edit_SO> record = Robolectric.buildActivity(MZActivity_Edit_SO.class, started[0]).setup();
        Launcher.waitFor(() -> page(record.get()) != null);
        return record;
    }

    /** Taps a date-time field's value and picks the date (month from 0), then the time, in the dialogs it opens. */
    public static void pickDateTime(View value, int year, int month, int day, int hour, int minute) {
        value.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pages from the first page forward until the page's title is the given one. */
    public static View pageTitled(MZActivity_Edit_SO screen, String title) {
        while (screen.getCurSelectedItem() > 0) {
            screen.moveToPreviousIndex();
        }
        for (int i = 0; i < 20 && !title.equals(title(screen)); i++) {
            screen.moveToNextIndex();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(title, title(screen));
        return page(screen);
    }

    /** The page shown, after the main looper has run. */
    public static View page(MZActivity_Edit_SO screen) {
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MZSectionFragment && fragment.getUserVisibleHint() && fragment.getView() != null) {
                page = fragment.getView();
            }
        }
        return page;
    }

    /** The title of the page shown (null on a page that is not a section's, e.g. Activity). */
    public static String title(MZActivity_Edit_SO screen) {
        View page = page(screen);
        return page == null ? null : ((TextView) page.findViewById(R.id.titleTextView)).getText().toString();
    }

    /** The view of the type with the text on the page shown. */
    public static <T extends TextView> T withText(MZActivity_Edit_SO screen, Class<T> type, String text) {
        for (T view : views(page(screen), type)) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The views under the root that have the id, first to last. */
    public static List<View> withId(View root, int id) {
        List<View> found = new ArrayList<>();
        for (View view : views(root, View.class)) {
            if (view.getId() == id) {
                found.add(view);
            }
        }
        return found;
    }

    /** The views of the type under root, in order, without the page's Previous/Next/Delete buttons. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && root.getId() != R.id.previous_section_btn && root.getId() != R.id.next_section_btn
                && root.getId() != R.id.delete_section_btn) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
