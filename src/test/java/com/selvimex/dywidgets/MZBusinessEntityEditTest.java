/*
 * Robolectric test that signs in a technician, stores a lookup definition, opens the service-order
 * edit screen with one business-entity field, taps the field's info icon and checks the intent it
 * starts. The @Before method resets the MZDataController singleton's section groups and writes the
 * lookup definition before any screen is built. openRecord builds the screen from a one-field
 * META_JSON, sets the record fields on the activity instance, and only then runs the lifecycle.
 * The test's attributes and record JSON together decide the action and the code and typeCode
 * extras that it asserts.
 */
package com.selvimex.dywidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A record's business-entity field opens the dealer's partner by the record's code and type (from the start: ServiceOrderRecordJobsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MZBusinessEntityEditTest {

    /**
     * Lookup definitions keyed by name: "dealerLookup" searches businessEntities whose name
     * contains the search text and whose typeCode equals dealer. It maps a picked entity's code
     * and name into dealer.code and dealer.name. openRecord's field refers to it through its
     * lookupName attribute.
     */
    private static final String LOOKUPS = "{\"dealerLookup\":{\"entityName\":\"businessEntities\",\"lookUpParams\":["
            + "{\"paramName\":\"name\",\"paramCondition\":\"CONTAINS\",\"modelObject\":\"NONE\",\"modelKey\":\"SEARCHTEXT\"},"
            + "{\"paramName\":\"typeCode\",\"paramCondition\":\"EQ\",\"modelObject\":\"NONE\",\"modelKey\":\"dealer\"}],"
            + "\"displayKeys\":{\"main\":[{\"key\":\"name\"}],\"sub\":[{\"key\":\"code\"}]},"
            + "\"mapModelKeys\":[{\"attrKey\":\"code\",\"modelKey\":\"dealer.code\"},{\"attrKey\":\"name\",\"modelKey\":\"dealer.name\"}],"
            + "\"onSelection\":{\"serviceURL\":\"businessentity/resolve\",\"serviceType\":\"POST\",\"postBody\":\"SELF\"}}}";

    /**
     * One stub server for the whole class, started before the first test and stopped after the
     * last.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "tech1", "Tech1Pass!");
        // The singleton outlives each test, so its section groups are cleared to keep an earlier
        // screen's pages from carrying over.
        MZDataController.getInstance().setSectionGroupArr(null);
        // The key is the SERVICE_ORDER meta storage name plus "_LOOKUP_DEFN". It is written before
        // openRecord builds the screen, whose field names dealerLookup.
        new OfflineDataHelper().saveOrUpdateEntityToDB(app, Utils.getInstance().getMetaStorageName(app, "SERVICE_ORDER") + "_LOOKUP_DEFN", LOOKUPS);
    }

    @Test
    public void theDealersPartnerLinkOpensThePartnerByTheRecordsCodeAndType() {
        // The field's value comes from dealer.name, and its PARTNER360 info link takes its code
        // from dealer.code and its type from dealer.typeCode. With this record those resolve to
        // "BE-100" and "dealer", the values asserted below.
        MZActivity_Edit_SO screen = openRecord("{\"name\":\"mapModalKey\",\"value\":\"dealer.name\"},"
                        + "{\"name\":\"infoLinkType\",\"value\":\"PARTNER360\"},{\"name\":\"infoParamCode\",\"value\":\"dealer.code\"},"
                        + "{\"name\":\"infoParamTypeCode\",\"value\":\"dealer.typeCode\"}",
                "{\"code\":\"SO-6\",\"dealer\":{\"code\":\"BE-100\",\"name\":\"Acme Supply\",\"typeCode\":\"dealer\"}}");
        screen.findViewById(R.id.mzbeaddresses_show_info_icon).performClick();
        // Robolectric records the started intent without starting the partner screen, so only the
        // action and extras are checked.
        Intent partner = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.selvimex.activity_view_partner360", partner.getAction());
        assertEquals("BE-100", partner.getStringExtra("code"));
        assertEquals("dealer", partner.getStringExtra("typeCode"));
    }

    /** The record screen with one business-entity field of the dealer lookup and the attributes. */
    private static MZActivity_Edit_SO openRecord(String attrs, String record) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MZActivity_Edit_SO.class);
        // The caller's attrs are spliced in after the lookupName object's trailing comma, so they
        // must be comma-separated JSON objects with no leading or trailing comma.
        intent.putExtra("META_JSON", "{\"sectionGroups\":[{\"label\":{\"intl\":[{\"name\":\"Order\"}]},\"sections\":["
                + "{\"label\":{\"intl\":[{\"name\":\"Dealer\"}]},\"fields\":[{\"type\":\"beedit\",\"label\":{\"intl\":[{\"name\":\"Dealer\"}]},"
                + "\"attrs\":[{\"name\":\"lookupName\",\"value\":\"dealerLookup\"}," + attrs + "]}]}]}]}");
        // buildActivity creates the activity instance without running onCreate. This lets the
        // fields below be set before setup() runs the lifecycle.
        ActivityController<MZActivity_Edit_SO> controller = Robolectric.buildActivity(MZActivity_Edit_SO.class, intent);
        // Set to 4, the same value MZChildEditActivityTest passes as its MODE extra.
        controller.get().MODE = 4;
        controller.get().SB_NAME = "SERVICE_ORDER";
        // The record JSON that the field's mapModalKey and info parameters read from.
        controller.get().domObjJSonString = record;
        MZActivity_Edit_SO screen = controller.setup().get();
        // Fails the test unless SignedInUser.waitFor reports that the lookup's search icon was
        // found, so the caller's click reaches a built field.
        assertTrue(SignedInUser.waitFor(() -> screen.findViewById(R.id.mzbeaddresses_lookup_ttf_search_icon) != null));
        return screen;
    }
}
