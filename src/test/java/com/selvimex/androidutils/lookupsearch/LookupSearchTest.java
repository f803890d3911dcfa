package com.selvimex.androidutils.lookupsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.androidutils.R;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.testsupport.StubServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Type-ahead lookups against the stand-in server, and the lookup results screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LookupSearchTest {

    private static final String SERIAL_SEARCH = "{\"entityName\":\"ProductRegistration\",\"attributes\":["
            + "{\"name\":\"master_ProductSerialNumber\",\"value\":\"\",\"condition\":\"CONTAINS\"}]}";

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Before
    public void signIn() {
        NetworkFactory.init(RuntimeEnvironment.getApplication());
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL("/signin");
        request.setRequestType("POST");
        request.setContent("{\"loginId\":\"tech1\",\"password\":\"Tech1Pass!\"}");
        NetworkFactory.getNetworkManager().processRequest(request);
    }

    /** The replies a lookup hands back. */
    private static class Replies implements AsyncTaskListener {
        final List<MizeResponse> completed = new ArrayList<>();

        @Override
        public void OnTaskStarted() {
        }

        @Override
        public void OnTaskCompleted(MizeResponse result) {
            completed.add(result);
        }

        @Override
        public void OnTaskInProgress(int percentage) {
        }
    }

    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    private static Bundle lookup(String searchText) {
        Bundle bundle = new Bundle();
        bundle.putString("search_request", SERIAL_SEARCH);
        bundle.putString("search_text", searchText);
        bundle.putString("dbName", "registration.db");
        return bundle;
    }

    private static List<String> serials(MizeResponse response) {
        List<String> serials = new ArrayList<>();
        for (Object item : response.getItems()) {
            for (Object attribute : (List<?>) ((Map<?, ?>) item).get("attributes")) {
                if ("master_ProductSerialNumber".equals(((Map<?, ?>) attribute).get("name"))) {
                    serials.add((String) ((Map<?, ?>) attribute).get("value"));
                }
            }
        }
        return serials;
    }

    private static MizeResponse search(AppCompatActivity activity, String text) throws Exception {
        final Replies replies = new Replies();
        LookupSearchResultsResponse.getInstance().init(activity, lookup(text), replies);
        waitUntil(() -> !replies.completed.isEmpty());
        return replies.completed.get(0);
    }

    @Test
    public void partOfASerialFindsItsRowsWithTheEntityColumnsCachedAfterTheFirstTime() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        MizeResponse first = search(activity, "2045");
        assertEquals("SUCCESS", first.getMeta().getStatus());
        assertEquals(List.of("SN-20451-A", "SN-20452-B"), serials(first));
        ResultAttribute[] cached = new LookupDataBaseHelper(activity, "registration.db").getResultDefAttributes("ProductRegistration");
        assertEquals(3, cached.length);
        assertEquals("master_ProductSerialNumber", cached[1].getName());
        assertNotNull(new OfflineDataHelper().getEntityFromDB(activity, "ProductRegistration"));

        Map<String, String> definitionCall = server.lastHeaders("/generic/entitySearch");
        assertEquals(List.of("SN-31007-C"), serials(search(activity, "31007")));
        assertSame(definitionCall, server.lastHeaders("/generic/entitySearch"));

        assertEquals(3, serials(search(activity, "")).size());
    }

    @Test
    public void theResultsScreenListsTheRowsAndReturnsTheTappedOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookupSearchResultDisplayActivity.class);
        intent.putExtras(lookup(null));
        intent.putExtra("type_of_search", "lookup_search");
        intent.putExtra("json_name", "{\"main\":[{\"key\":\"master_ProductSerialNumber\"}],\"sub\":[{\"key\":\"master_Model\"}]}");
        intent.putExtra("sb_name", "Product Registration");
        final LookupSearchResultDisplayActivity activity =
                Robolectric.buildActivity(LookupSearchResultDisplayActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lookup_results_list);
        waitUntil(() -> list.getAdapter().getCount() == 3);

        ((EditText) activity.findViewById(R.id.edt_lookup_search)).setText("SN-31");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("SN-31007-C\nDV-350", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String chosen = new Gson().toJson(new Gson().fromJson(
                shadowOf(activity).getResultIntent().getStringExtra("item_selected"), HomeList.class));
        assertTrue(chosen, chosen.contains("SN-31007-C") && chosen.contains("Hill Top Co-op"));
        assertTrue(activity.isFinishing());
    }
}
