package com.selvimex.dywidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 10 job 2: a field group's row added, edited in its details dialog, and shown changed after Close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MZFieldGroupDetailsDialogTest {

    /** A repeatable "Parts" section (one copy per part) holding a field group of the part's code and quantity. */
    private static final String META = "{\"sectionGroups\":[{\"label\":{\"intl\":[{\"name\":\"Parts\"}]},\"sections\":["
            + "{\"label\":{\"intl\":[{\"name\":\"Part\"}]},\"attrs\":[{\"name\":\"repeatable\",\"value\":\"Y\"},"
            + "{\"name\":\"repeatModalKey\",\"value\":\"parts\"},{\"name\":\"mapModalKey\",\"value\":\"parts\"}],"
            + "\"fields\":[{\"type\":\"fieldgroup\",\"label\":{\"intl\":[{\"name\":\"Part\"}]},\"attrs\":[],\"fieldList\":["
            + "{\"type\":\"text\",\"label\":{\"intl\":[{\"name\":\"Code\"}]},\"attrs\":[{\"name\":\"mapModalKey\",\"value\":\"parts[index].code\"}]},"
            + "{\"type\":\"text\",\"label\":{\"intl\":[{\"name\":\"Qty\"}]},\"attrs\":[{\"name\":\"mapModalKey\",\"value\":\"parts[index].qty\"}]}]}]}]}]}";

    @Test
    public void aRowAddedAndEditedInItsDetailsDialogShowsTheChangeAfterClose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MZDataController.getInstance().setSectionGroupArr(null);
        // the metadata as the record's opener stores it for its smart block
        new OfflineDataHelper().saveOrUpdateEntityToDB(app, Utils.getInstance().getMetaStorageName(app, "SERVICE_ORDER") + "_META_JSON", META);
        Intent intent = new Intent(app, MZActivity_Edit_SO.class);
        intent.putExtra("META_JSON", META);
        intent.putExtra("TEMPLATE_JSON_OBJ", "{\"parts\":[{\"code\":\"\",\"qty\":\"\"}]}");
        ActivityController<MZActivity_Edit_SO> controller = Robolectric.buildActivity(MZActivity_Edit_SO.class, intent);
        controller.get().MODE = 4;
        controller.get().SB_NAME = "SERVICE_ORDER";
        controller.get().domObjJSonString = "{\"code\":\"SO-1\",\"parts\":[]}";
        MZActivity_Edit_SO screen = controller.setup().get();
        waitForPage(screen);

        // add a row
        currentPage(screen).findViewById(R.id.floatingAddSectionButton).performClick();
        waitForPage(screen);
        assertEquals(1, new JSONObject(screen.domObjJSonString).getJSONArray("parts").length());

        // open its details, edit, close
        currentPage(screen).findViewById(R.id.fgContainerLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(android.R.id.content);
        List<EditText> boxes = views(content, EditText.class);
        boxes.get(0).setText("CP-77");
        boxes.get(1).setText("3");
        views(content, Button.class).get(0).performClick();
        waitForPage(screen);
        assertFalse(dialog.isShowing());

        JSONArray parts = new JSONObject(screen.domObjJSonString).getJSONArray("parts");
        assertEquals("CP-77", parts.getJSONObject(0).getString("code"));
        ViewGroup row = (ViewGroup) currentPage(screen).findViewById(R.id.fgContainerLayout);
        assertEquals("Code: CP-77, Qty: 3", ((TextView) row.getChildAt(0)).getText().toString());
    }

    private static View currentPage(MZActivity_Edit_SO activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MZSectionFragment && fragment.getUserVisibleHint() && fragment.getView() != null) {
                page = fragment.getView();
            }
        }
        return page;
    }

    private static void waitForPage(MZActivity_Edit_SO activity) throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        while (currentPage(activity) == null && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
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
