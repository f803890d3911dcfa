/*
 * Checks MZDomainUtils on one fixed JSON record: reading and writing values by dotted keys with
 * array indexes, evaluating show/hide formulas, and adding and deleting array items. Each test
 * takes an instance from getInstance with the record string. The write test passes the JSON into
 * each call and chains the object returned, while the item test works through a host activity
 * whose domObjJSonString field is read back after each change. Tests run under a plain android
 * Application.
 */
package com.selvimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selvimex.dywidgets.MZActivity_Edit_SO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The record rules the form widgets rest on: values by map-model key, show/hide formulas, and
 * array items added and deleted in the host's record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MZDomainUtilsTest {

    /**
     * The two parts carry lineId 1 and 4; the add test expects the next id to follow the largest,
     * so 4 gives 5.
     */
    private static final String RECORD = "{\"code\":\"SO-1\",\"qty\":3,\"status\":\"Open\",\"urgent\":\"N\","
            + "\"parts\":[{\"lineId\":1,\"sku\":\"A\"},{\"lineId\":4,\"sku\":\"B\"}]}";

    @Test
    public void valuesAreReadAndWrittenByMapModelKeyKeepingTheirTypeAndBuildingMissingParts() throws Exception {
        MZDomainUtils utils = MZDomainUtils.getInstance(RECORD);
        assertEquals("B", utils.getValue("parts[1].sku"));
        // An index past the array's end and a missing key both read as null instead of throwing.
        assertNull(utils.getValue("parts[5].sku"));
        assertNull(utils.getValue("missing.key"));

        JSONObject template = new JSONObject("{\"notes\":[{\"text\":\"\",\"by\":\"me\"}]}");
        JSONObject written = utils.setValueAndRetUpdateJSON("qty", "7", new JSONObject(RECORD), template);
        // The string 7 is stored as a number, matching the type of the record's existing qty.
        assertTrue(written.get("qty") instanceof Number);
        assertEquals(7, written.getInt("qty"));
        // notes is absent from the record, so items are built from the template: index 0 keeps the
        // template's by value me, and index 1 receives the text.
        written = utils.setValueAndRetUpdateJSON("notes[1].text", "second", written, template);
        assertEquals("me", written.getJSONArray("notes").getJSONObject(0).getString("by"));
        assertEquals("second", written.getJSONArray("notes").getJSONObject(1).getString("text"));
        // With a null template, the missing site and address objects are created on the way to
        // city.
        written = utils.setValueAndRetUpdateJSON("site.address.city", "Springfield", written, null);
        assertEquals("Springfield", written.getJSONObject("site").getJSONObject("address").getString("city"));

        // Error-map keys replace the brackets and dots with underscores.
        assertEquals("parts_1_sku", MZDomainUtils.getUpdatedErrorMapKey("parts[1].sku"));
    }

    @Test
    public void formulasCompareRecordValuesWithAndOrNotAndParentheses() {
        MZDomainUtils utils = MZDomainUtils.getInstance(RECORD);
        // String comparison ignores case, so 'open' matches Open.
        assertTrue(utils.evalFormula(null, "status == 'open'"));
        assertFalse(utils.evalFormula(null, "status != 'Open'"));
        assertTrue(utils.evalFormula(null, "qty >= 3 && parts[0].sku == 'A'"));
        // qty > 3 is false, so the false result shows that the bare key urgent, holding N, counts
        // as false.
        assertFalse(utils.evalFormula(null, "qty > 3 || urgent"));
        // Negation, parentheses and double-quoted strings: !(urgent) is true and code equals SO-1.
        assertTrue(utils.evalFormula(null, "!(urgent) && (code == \"SO-1\" || qty < 1)"));
        // A missing key compares equal to null.
        assertTrue(utils.evalFormula(null, "missing == null"));
        // A comparison with no right side, and an empty formula, both evaluate to false.
        assertFalse(utils.evalFormula(null, "status == "));
        assertFalse(utils.evalFormula(null, ""));
    }

    @Test
    public void itemsAreAddedWithTheNextIdAndDeletedInTheHostsRecord() throws Exception {
        // The activity is created with new rather than through Robolectric, and only its record
        // and template fields are set.
        MZActivity_Edit_SO host = new MZActivity_Edit_SO();
        host.domObjJSonString = RECORD;
        host.templateJSONObject = new JSONObject("{\"parts\":[{\"lineId\":0,\"sku\":\"\",\"qty\":1}]}");
        MZDomainUtils utils = MZDomainUtils.getInstance(host.domObjJSonString);

        // Adds a parts item whose lineId is the largest plus one (4 + 1 = 5), with sku C and the
        // other fields from the template, so qty is 1; the host's record string is rewritten.
        utils.addNewItemWithValue("parts", host, "lineId", "sku", "C");
        JSONObject record = new JSONObject(host.domObjJSonString);
        assertEquals(3, record.getJSONArray("parts").length());
        JSONObject added = record.getJSONArray("parts").getJSONObject(2);
        assertEquals(5, added.getLong("lineId"));
        assertEquals("C", added.getString("sku"));
        assertEquals(1, added.getInt("qty"));

        // Deleting index 0 removes the A line and leaves B first.
        utils.deleteItem("parts", host, 0);
        record = new JSONObject(host.domObjJSonString);
        assertEquals(2, record.getJSONArray("parts").length());
        assertEquals("B", record.getJSONArray("parts").getJSONObject(0).getString("sku"));
    }
}
