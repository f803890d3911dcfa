/*
 * Walks dealer1 through the parts catalog screen in Robolectric. openCatalog logs in and takes the
 * screen the tile starts. pick taps a BOM row and polls until the container shows a hotspot
 * fragment whose part list begins with the expected part. schematic reads the HTML last loaded
 * into that fragment's WebView, and textElement cuts one SVG text tag out of it so a test can
 * check its fill colour. Tests cover both BOM items with their parts, part search and hotspot-all
 * highlighting, and parts loaded after the network is gone.
 */
package com.selvimex.partscatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.enhancedschematics.EnhancedSchematics;
import com.selvimex.partscatalog.activity.PartsCatalogGlobalResultDisplayActivity;
import com.selvimex.partscatalog.fragments.PartImageHotSpotFragment;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** dealer1's Parts Catalog tile: the catalog's BOM items, a tapped item's parts and hotspot schematic. */
@RunWith(RobolectricTestRunner.class)
public class PartsCatalogTest {

    /**
     * One server instance serves the whole class.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** dealer1 starts the app, logs in and taps the home tile Parts Catalog: the catalog screen it opens. */
    private static PartsCatalogGlobalResultDisplayActivity openCatalog() throws Exception {
        return (PartsCatalogGlobalResultDisplayActivity) Launcher.startedBy(
                Launcher.homeBlock("dealer1", "Dealer1Pass!", "Parts Catalog"));
    }

    /** Taps the BOM item and waits for the hotspot screen listing the part first. */
    private static PartImageHotSpotFragment pick(PartsCatalogGlobalResultDisplayActivity activity, int position,
            String firstPart) {
        // The view ids come from the imported library R class, not from this package's own.
        ListView boms = (ListView) activity.findViewById(R.id.parts_catalog_bom_list);
        boms.performItemClick(null, position, position);
        // A one-slot array lets the lambda keep the fragment it found.
        PartImageHotSpotFragment[] hotspot = new PartImageHotSpotFragment[1];
        // The fragment is fetched again inside the condition and stored in the slot, and the
        // checks run left to right, so the view and rows are read only once the type check holds.
        // Matching the first part keeps a fragment left over from the previously tapped item from
        // passing.
        Launcher.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.parts_catalog_container)
                instanceof PartImageHotSpotFragment
                && (hotspot[0] = (PartImageHotSpotFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.parts_catalog_container)).getView() != null
                && partRows(hotspot[0]) > 0 && partRow(hotspot[0], 0).contains(firstPart));
        return hotspot[0];
    }

    private static String schematic(PartImageHotSpotFragment fragment) {
        WebView webView = (WebView) fragment.getView().findViewById(R.id.part_schematic_webview);
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call, and its data is
        // the schematic HTML.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** The schematic's text element showing the text. */
    private static String textElement(String html, String text) {
        // end is the index of the closing bracket of the opening tag whose content is exactly the
        // text.
        int end = html.indexOf(">" + text + "</text>");
        // The HTML is the assertion message, so a failure prints the whole schematic.
        assertTrue(html, end > 0);
        // Searching backwards from end finds that tag's start, so the result runs from <text up
        // to, but not including, the bracket; for reference 1 it holds the x, y, style and class
        // attributes.
        return html.substring(html.lastIndexOf("<text", end), end);
    }

    private static int partRows(PartImageHotSpotFragment fragment) {
        return ((ListView) fragment.getView().findViewById(R.id.part_list)).getAdapter().getCount();
    }

    private static String partRow(PartImageHotSpotFragment fragment, int position) {
        return ((ListView) fragment.getView().findViewById(R.id.part_list)).getAdapter().getItem(position).toString();
    }

    @Test
    public void theTileListsBothBomItemsAndEachTappedItemShowsItsPartsAndSchematic() throws Exception {
        PartsCatalogGlobalResultDisplayActivity catalog = openCatalog();
        ListView boms = (ListView) catalog.findViewById(R.id.parts_catalog_bom_list);
        assertEquals(2, boms.getAdapter().getCount());
        // Each BOM row reads code, two spaces, description.
        assertEquals("BOM-PUMP-200  Pump assembly DV-200", boms.getAdapter().getItem(0));
        assertEquals("BOM-FAN-350  Fan assembly DV-350", boms.getAdapter().getItem(1));

        PartImageHotSpotFragment hotspot = pick(catalog, 0, "PC-1001");
        assertEquals(3, partRows(hotspot));
        // A part row reads reference, code, description and quantity, separated by two spaces.
        assertEquals("2  PC-1002  Impeller  x1", partRow(hotspot, 1));
        String html = schematic(hotspot);
        // Reference labels are black text tags of class svg-text-class-Ref, while part labels use
        // svg-text-class.
        assertTrue(html, html.contains("<text x=\"90\" y=\"70\" style=\"fill:rgb(0,0,0);font-size:14px\" class=\"svg-text-class-Ref\">1</text>"));
        assertTrue(html, html.contains("class=\"svg-text-class-Ref\">3</text>"));
        assertTrue(html, html.contains("class=\"svg-text-class\">PC-1001 Pump housing</text>"));
        // The page carries a CSS rule for selected reference labels.
        assertTrue(html, html.contains("svg-text-class-Ref.selected"));
        // The tapped item's code is kept in a static field of the screen class.
        assertEquals("BOM-PUMP-200", PartsCatalogGlobalResultDisplayActivity.seletedBomItem);

        hotspot = pick(catalog, 1, "PC-2001");
        assertEquals(1, partRows(hotspot));
        html = schematic(hotspot);
        assertTrue(html, html.contains("class=\"svg-text-class\">PC-2001 Fan blade</text>"));
        // The second item's schematic replaces the first, so no pump parts remain in it.
        assertFalse(html, html.contains("Pump"));
    }

    @Test
    public void searchingAPartCodeHighlightsItAndHotspotAllMarksEveryReference() throws Exception {
        PartImageHotSpotFragment hotspot = pick(openCatalog(), 0, "PC-1001");

        ((EditText) hotspot.getView().findViewById(R.id.edt_part_search)).setText("pc-1002");
        hotspot.getView().findViewById(R.id.btn_part_search).performClick();
        String html = schematic(hotspot);
        // The found part's label turns red, while other part labels stay black.
        assertTrue(textElement(html, "PC-1002 Impeller").contains("fill:rgb(255,0,0)"));
        assertTrue(textElement(html, "PC-1001 Pump housing").contains("fill:rgb(0,0,0)"));
        // The schematics singleton keeps one entry for the one searched text.
        assertEquals(1, EnhancedSchematics.getInstance().searchedTextContentHashMap.size());

        // Hotspot all moves the red fill to the reference labels, here reference 2, and the part
        // label goes back to black.
        hotspot.getView().findViewById(R.id.btn_part_hotspot_all).performClick();
        html = schematic(hotspot);
        assertTrue(textElement(html, "2").contains("fill:rgb(255,0,0)"));
        assertTrue(textElement(html, "PC-1002 Impeller").contains("fill:rgb(0,0,0)"));
    }

    @Test
    public void offlineAnItemsPartsComeFromTheFetchedTableOfContents() throws Exception {
        PartsCatalogGlobalResultDisplayActivity activity = openCatalog();
        // The network is cleared only after the catalog has loaded, so the second item's parts
        // must come from what was already fetched.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        PartImageHotSpotFragment hotspot = pick(activity, 1, "PC-2001");

        assertEquals(1, partRows(hotspot));
        String html = schematic(hotspot);
        assertTrue(html, html.contains("class=\"svg-text-class-Ref\">1</text>"));
        assertFalse(html, html.contains("Pump"));
    }
}
