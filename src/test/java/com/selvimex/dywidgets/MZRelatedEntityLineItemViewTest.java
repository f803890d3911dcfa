package com.selvimex.dywidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.testsupport.SignedInUser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Issue 10 job 4: a record's related entity number opens that record (a purchase order) on its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MZRelatedEntityLineItemViewTest {

    /** A service order page with the record's related entities. */
    private static final String META = "{\"sectionGroups\":[{\"label\":{\"intl\":[{\"name\":\"Order\"}]},\"sections\":["
            + "{\"label\":{\"intl\":[{\"name\":\"Related\"}]},\"attrs\":[],\"fields\":[{\"type\":\"relatedentityline\","
            + "\"label\":{\"intl\":[{\"name\":\"Related\"}]},\"attrs\":[{\"name\":\"mapModalKey\",\"value\":\"relations\"}]}]}]}]}";

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void signOut() {
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREF", 0).edit().clear().commit();
    }

    @Test
    public void aRelatedOrderNumberOpensThePurchaseOrder() {
        Application app = RuntimeEnvironment.getApplication();
        LocalizationHelper.getInstance().initDataSource(app);
        SignedInUser.signIn(app, "tech1", "Tech1Pass!");
        MZDataController.getInstance().setSectionGroupArr(null);
        Intent intent = new Intent(app, MZActivity_Edit_SO.class);
        intent.putExtra("META_JSON", META);
        ActivityController<MZActivity_Edit_SO> controller = Robolectric.buildActivity(MZActivity_Edit_SO.class, intent);
        controller.get().domObjJSonString = "{\"entityCode\":\"SO-1\",\"relations\":[{\"entityType\":\"Order\",\"entityId\":\"7001\"}]}";
        MZActivity_Edit_SO order = controller.setup().get();

        TextView number = waitForView(order, R.id.re_entity_num_txt);
        assertEquals("7001", number.getText().toString());
        number.performClick();
        Intent[] started = new Intent[1];
        assertTrue(SignedInUser.waitFor(() -> (started[0] = shadowOf(order).getNextStartedActivity()) != null));
        assertEquals("com.selvimex.activity_purchase_order_view_so_template", started[0].getAction());
        assertEquals(MZActivity_Edit_SO.class.getName(), app.getPackageManager().resolveActivity(started[0], 0).activityInfo.name);

        MZActivity_Edit_SO purchaseOrder = Robolectric.buildActivity(MZActivity_Edit_SO.class, started[0]).setup().get();
        assertEquals("Submitted", purchaseOrder.entityStatus);
        // its pages show the order and its items
        assertTrue(SignedInUser.waitFor(() -> pageTexts(purchaseOrder).contains("PO-7001")));
        assertTrue(pageTexts(purchaseOrder).contains("Brake pad set"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T waitForView(MZActivity_Edit_SO screen, int id) {
        View[] found = new View[1];
        SignedInUser.waitFor(() -> {
            for (androidx.fragment.app.Fragment page : screen.getSupportFragmentManager().getFragments()) {
                if (page.getView() != null && page.getView().findViewById(id) != null) {
                    found[0] = page.getView().findViewById(id);
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    private static String pageTexts(MZActivity_Edit_SO screen) {
        StringBuilder all = new StringBuilder();
        for (androidx.fragment.app.Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page.getView() != null) {
                all.append(texts(page.getView()));
            }
        }
        return all.toString();
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
