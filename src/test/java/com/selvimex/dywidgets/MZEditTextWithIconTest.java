package com.selvimex.dywidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvimex.androidutils.R;
import com.selvimex.testsupport.SignedInUser;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** Issue 11 job 4: the product field opens the product tree, and the picked model's SKU comes back into the field and the record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MZEditTextWithIconTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theProductFieldOpensTheTreeAndThePickedSkuComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "tech1", "Tech1Pass!");
        MZDataController.getInstance().setSectionGroupArr(null);
        Intent intent = new Intent(app, MZActivity_Edit_SO.class);
        intent.putExtra("META_JSON", "{\"sectionGroups\":[{\"label\":{\"intl\":[{\"name\":\"Order\"}]},\"sections\":["
                + "{\"label\":{\"intl\":[{\"name\":\"Product\"}]},\"fields\":[{\"type\":\"productsku\",\"label\":{\"intl\":[{\"name\":\"Product\"}]},"
                + "\"attrs\":[{\"name\":\"mapModalKey\",\"value\":\"product.sku\"}]}]}]}]}");
        ActivityController<MZActivity_Edit_SO> controller = Robolectric.buildActivity(MZActivity_Edit_SO.class, intent);
        controller.get().MODE = 4;
        controller.get().domObjJSonString = "{\"code\":\"SO-2\",\"product\":{\"sku\":\"\"}}";
        MZActivity_Edit_SO screen = controller.setup().get();
        assertTrue(SignedInUser.waitFor(() -> screen.findViewById(R.id.mzedittext_tree_icon) != null));

        screen.findViewById(R.id.mzedittext_tree_icon).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ProductTreeViewActivity.class.getName(), started.intent.getComponent().getClassName());
        ProductTreeViewActivity tree = Robolectric.buildActivity(ProductTreeViewActivity.class, started.intent).setup().get();
        ListView list = (ListView) tree.findViewById(R.id.listView);
        assertTrue(SignedInUser.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        tap(list, 0);
        assertTrue(SignedInUser.waitFor(() -> "categoryListView".equals(list.getTag()) && list.getAdapter().getCount() == 2));
        tap(list, 0);
        assertTrue(SignedInUser.waitFor(() -> "modelListView".equals(list.getTag()) && list.getAdapter().getCount() == 2));
        tap(list, 1);
        shadowOf(Looper.getMainLooper()).idle();

        tree.findViewById(R.id.btnSubmit).performClick();
        assertTrue(tree.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
        screen.onActivityResult(started.requestCode, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        String sku = shadowOf(tree).getResultIntent().getStringExtra("sku");
        assertTrue(sku, sku.startsWith("ACME|CONDENSERS|"));
        assertTrue(sku, sku.endsWith("AC-200"));
        assertEquals(sku, new JSONObject(screen.domObjJSonString).getJSONObject("product").getString("sku"));
    }

    private static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }
}
