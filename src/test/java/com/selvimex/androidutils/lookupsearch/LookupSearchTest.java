/*
 * Runs a dealer lookup from a new service order against the class's server. The search helper
 * finds the Dealer field, types into its box, taps its search icon, and builds the results screen
 * from the intent started for result. The first search caches the entity's result columns in
 * registration.db and the entity in the offline store. The second is served the definition from
 * that cache, shown by the server's last headers for the definition call staying the same object.
 * An empty box lists every dealer.
 */
package com.selvimex.androidutils.lookupsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvimex.androidutils.R;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lookups against the stand-in server from the start: tech1's new service order (Service Orders
 * tile, New), its Dealer field searched from the search icon into the lookup results screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupSearchTest {

    /**
     * One server for the class.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void partOfADealerNameFindsItsRowsWithTheEntityColumnsCachedAfterTheFirstTime() throws Exception {
        MZActivity_Edit_SO order = Launcher.newServiceOrder(Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders"));
        Launcher.waitFor(() -> order.findViewById(R.id.mzbeaddresses_lookup_ttf_search_icon) != null);
        // the user takes a moment before typing: the boxes' first typing pause has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        LookupSearchResultDisplayActivity results = search(order, "west");
        // Each row is the dealer's name and code joined by a newline.
        assertEquals(List.of("Acme Parts West\nBE-101"), rows(results));
        ResultAttribute[] cached = new LookupDataBaseHelper(results, "registration.db").getResultDefAttributes("businessEntities");
        // Three result columns are cached, with "name" at index 1.
        assertEquals(3, cached.length);
        assertEquals("name", cached[1].getName());
        assertNotNull(new OfflineDataHelper().getEntityFromDB(results, "businessEntities"));
        results.onBackPressed();

        // assertSame on the header map holds only if the second search sends no new definition
        // request.
        Map<String, String> definitionCall = server.lastHeaders("/generic/entitySearch");
        assertEquals(List.of("Acme Supply\nBE-100", "Acme Parts West\nBE-101"), rows(search(order, "acme")));
        assertSame(definitionCall, server.lastHeaders("/generic/entitySearch"));

        // an empty box finds every dealer (the customer CU-200 is none)
        assertEquals(2, rows(search(order, "")).size());
    }

    /** Types the text into the Dealer field, taps its search icon and starts the results screen it opens, listed. */
    private static LookupSearchResultDisplayActivity search(MZActivity_Edit_SO order, String text) {
        View dealer = null;
        // Keeps the last outline view whose label reads "Dealer". If there is none, dealer stays
        // null and the next lookup throws.
        for (View field : RecordScreen.views(order.getWindow().getDecorView(), View.class)) {
            if (field.getId() == R.id.be_address_outline_view
                    && "Dealer".equals(((TextView) field.findViewById(R.id.mzbeaddresses_lable_text)).getText().toString())) {
                dealer = field;
            }
        }
        View icon = dealer.findViewById(R.id.mzbeaddresses_lookup_ttf_search_icon);
        ((EditText) ((ViewGroup) icon.getParent()).getChildAt(0)).setText(text);
        icon.performClick();
        ShadowActivity.IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
        // The results screen must be started for result with request code 6003.
        assertEquals(6003, started.requestCode);
        LookupSearchResultDisplayActivity results =
                Robolectric.buildActivity(LookupSearchResultDisplayActivity.class, started.intent).setup().get();
        ListView list = results.findViewById(R.id.lookup_results_list);
        // Waits for at least one row, so a search that finds nothing would time out here.
        Launcher.waitFor(() -> list.getAdapter().getCount() > 0);
        return results;
    }

    private static List<String> rows(LookupSearchResultDisplayActivity results) {
        ListView list = results.findViewById(R.id.lookup_results_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }
}
