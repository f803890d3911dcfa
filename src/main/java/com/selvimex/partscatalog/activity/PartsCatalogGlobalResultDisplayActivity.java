/*
 * Shows a parts catalog. On creation it takes the table of contents from the intent extra, stores
 * it in PartActionHandler, and lists each BOM item's code and name in the left drawer. Tapping a
 * row hands that BomItem to GetPartandImageDetails. When the hotspot fragment is already shown,
 * the drawer stays open and the helper is told to refresh; otherwise the drawer closes first. The
 * activity registers itself in a static field and as the container host in PartsCatalogSpecs, so
 * other classes can reach it while it lives.
 */
package com.selvimex.partscatalog.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.androidutils.R;
import com.selvimex.domain.partscatalog.BomItem;
import com.selvimex.domain.partscatalog.Item_;
import com.selvimex.domain.partscatalog.PartsCatalogTableContents;
import com.selvimex.partinformation.common.PartActionHandler;
import com.selvimex.partscatalog.common.GetPartandImageDetails;
import com.selvimex.partscatalog.common.PartsCatalogSpecs;
import com.selvimex.partscatalog.fragments.PartImageHotSpotFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A parts catalog: its table of contents (extra {@code PARTS_CATALOG_TABLE_CONTENTS}, kept for
 * offline use) lists the BOM items in the left drawer; a tap loads the item's parts and opens, or
 * refreshes, the hotspot schematic.
 */
public class PartsCatalogGlobalResultDisplayActivity extends AppCompatActivity {

    public static BomItem selectedBomItem;
    public static String seletedBomItem;
    public static BomItem bomItem;
    private static PartsCatalogGlobalResultDisplayActivity instance;

    public MZNavigationDrawer mzNavigationdrawer;
    private final List<BomItem> bomItems = new ArrayList<>();

    public static PartsCatalogGlobalResultDisplayActivity getPartsCatalogGlobalResultDisplayActivityInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.parts_catalog_result_activity);
        // Registered before any fragment is requested, so that PartsCatalogSpecs.moveToFragment
        // places screens in this activity's container.
        PartsCatalogSpecs.getInstance().setContainerID(this, R.id.parts_catalog_container);
        mzNavigationdrawer = new MZNavigationDrawer((DrawerLayout) findViewById(R.id.parts_catalog_drawer));

        // Without the extra, the table of contents last stored in PartActionHandler is used, which
        // is what allows offline use.
        String contents = getIntent().getStringExtra("PARTS_CATALOG_TABLE_CONTENTS");
        if (contents != null) {
            PartActionHandler.getInstance().setmPartsCatalogTableContents(
                    new Gson().fromJson(contents, PartsCatalogTableContents.class));
        }
        PartsCatalogTableContents tableContents = PartActionHandler.getInstance().getmPartsCatalogTableContents();
        List<String> names = new ArrayList<>();
        // Items without a BomItem are skipped, so bomItems and names stay index-aligned with the
        // list rows. For example, if the second of three items has no BomItem, row 1 maps to the
        // third item.
        if (tableContents != null && tableContents.getItems() != null) {
            for (Item_ item_ : tableContents.getItems()) {
                if (item_ != null && item_.getBomItem() != null) {
                    bomItems.add(item_.getBomItem());
                    names.add(item_.getBomItem().getCode() + "  " + item_.getBomItem().getName());
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.parts_catalog_bom_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.parts_catalog_container);
                // A refresh is needed only when the container already holds the hotspot fragment.
                boolean isRefreshRequired = current instanceof PartImageHotSpotFragment;
                if (!isRefreshRequired) {
                    mzNavigationdrawer.closeLeftDrawer();
                }
                // A new helper is made for each tap and told whether to refresh the current
                // fragment or open a new one.
                new GetPartandImageDetails(PartsCatalogGlobalResultDisplayActivity.this, isRefreshRequired)
                        .getPartDetailsOfBomItem(bomItems.get(position));
            }
        });
        // Opened at start so that the BOM list is the first thing seen.
        mzNavigationdrawer.openLeftDrawer();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while the field still points at this activity, so a newer instance is not
        // wiped when an older one is destroyed.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** The catalog's left drawer, which holds the BOM item list. */
    public static class MZNavigationDrawer {

        private final DrawerLayout drawerLayout;

        public MZNavigationDrawer(DrawerLayout drawerLayout) {
            this.drawerLayout = drawerLayout;
        }

        public void openLeftDrawer() {
            drawerLayout.openDrawer(GravityCompat.START);
        }

        public void closeLeftDrawer() {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}
