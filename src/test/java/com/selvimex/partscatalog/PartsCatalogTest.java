package com.selvimex.partscatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.enhancedschematics.EnhancedSchematics;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.partscatalog.activity.PartsCatalogGlobalResultDisplayActivity;
import com.selvimex.partscatalog.fragments.PartImageHotSpotFragment;
import com.selvimex.testsupport.StubServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** BOM part details and the hotspot schematic, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PartsCatalogTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();


    /** The catalog's table of contents as the catalog screen receives it; the second item is cached in full. */
    private static final String TABLE_OF_CONTENTS = "{\"items\":["
            + "{\"bomItem\":{\"id\":101,\"code\":\"BOM-PUMP-200\",\"name\":\"Pump assembly DV-200\"}},"
            + "{\"bomItem\":{\"id\":102,\"code\":\"BOM-FAN-350\",\"name\":\"Fan assembly DV-350\","
            + "\"bomItemToParts\":[{\"reference\":\"1\",\"partItemType\":\"Part\",\"partCode\":\"PC-2001\","
            + "\"partName\":\"Fan blade\",\"quantity\":\"4\"}],"
            + "\"attachments\":[{\"attachmentInfos\":[{\"fileName\":\"fan.svg\",\"content\":"
            + "\"<svg viewBox='0 0 300 200'><text x='150' y='30' style='fill:rgb(0,0,0)'>1</text>"
            + "<text x='100' y='180' style='fill:rgb(0,0,0)'>PC-2001 Fan blade</text></svg>\"}]}]}}]}";

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL("/signin");
        request.setRequestType("POST");
        request.setContent("{\"loginId\":\"tech1\",\"password\":\"Tech1Pass!\"}");
        NetworkFactory.getNetworkManager().processRequest(request);
    }

    private static PartsCatalogGlobalResultDisplayActivity openCatalog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartsCatalogGlobalResultDisplayActivity.class);
        intent.putExtra("PARTS_CATALOG_TABLE_CONTENTS", TABLE_OF_CONTENTS);
        return Robolectric.buildActivity(PartsCatalogGlobalResultDisplayActivity.class, intent).setup().get();
    }

    /** Taps the BOM item and waits for the hotspot screen. */
    private static PartImageHotSpotFragment pick(PartsCatalogGlobalResultDisplayActivity activity, int position)
            throws InterruptedException {
        ListView boms = (ListView) activity.findViewById(R.id.parts_catalog_bom_list);
        boms.performItemClick(null, position, position);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.parts_catalog_container);
            if (fragment instanceof PartImageHotSpotFragment && fragment.getView() != null) {
                return (PartImageHotSpotFragment) fragment;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the hotspot screen did not open");
    }

    private static String schematic(PartImageHotSpotFragment fragment) {
        WebView webView = (WebView) fragment.getView().findViewById(R.id.part_schematic_webview);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** The schematic's text element showing the text. */
    private static String textElement(String html, String text) {
        int end = html.indexOf(">" + text + "</text>");
        assertTrue(html, end > 0);
        return html.substring(html.lastIndexOf("<text", end), end);
    }

    private static int partRows(PartImageHotSpotFragment fragment) {
        return ((ListView) fragment.getView().findViewById(R.id.part_list)).getAdapter().getCount();
    }

    @Test
    public void pickingABomItemLoadsItsPartsAndOpensTheSchematicWithReferencesMarked() throws Exception {
        PartImageHotSpotFragment hotspot = pick(openCatalog(), 0);

        assertEquals(3, partRows(hotspot));
        String html = schematic(hotspot);
        assertTrue(html, html.contains("<text x=\"90\" y=\"70\" style=\"fill:rgb(0,0,0);font-size:14px\" class=\"svg-text-class-Ref\">1</text>"));
        assertTrue(html, html.contains("class=\"svg-text-class-Ref\">3</text>"));
        assertTrue(html, html.contains("class=\"svg-text-class\">PC-1001 Pump housing</text>"));
        assertTrue(html, html.contains("svg-text-class-Ref.selected"));
        assertEquals("BOM-PUMP-200", PartsCatalogGlobalResultDisplayActivity.seletedBomItem);
    }

    @Test
    public void searchingAPartCodeHighlightsItAndHotspotAllMarksEveryReference() throws Exception {
        PartImageHotSpotFragment hotspot = pick(openCatalog(), 0);

        ((EditText) hotspot.getView().findViewById(R.id.edt_part_search)).setText("pc-1002");
        hotspot.getView().findViewById(R.id.btn_part_search).performClick();
        String html = schematic(hotspot);
        assertTrue(textElement(html, "PC-1002 Impeller").contains("fill:rgb(255,0,0)"));
        assertTrue(textElement(html, "PC-1001 Pump housing").contains("fill:rgb(0,0,0)"));
        assertEquals(1, EnhancedSchematics.getInstance().searchedTextContentHashMap.size());

        hotspot.getView().findViewById(R.id.btn_part_hotspot_all).performClick();
        html = schematic(hotspot);
        assertTrue(textElement(html, "2").contains("fill:rgb(255,0,0)"));
        assertTrue(textElement(html, "PC-1002 Impeller").contains("fill:rgb(0,0,0)"));
    }

    @Test
    public void offlineThePartsComeFromTheCachedTableOfContents() throws Exception {
        PartsCatalogGlobalResultDisplayActivity activity = openCatalog();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        PartImageHotSpotFragment hotspot = pick(activity, 1);

        assertEquals(1, partRows(hotspot));
        String html = schematic(hotspot);
        assertTrue(html, html.contains("class=\"svg-text-class-Ref\">1</text>"));
        assertFalse(html, html.contains("Pump"));
    }
}
