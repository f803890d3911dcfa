/*
 * Builds the hotspot screen from the data in PartInfoHolder. It parses the hotspot JSON as a
 * BomItem, takes the first attachment with content as the SVG, and lists each part's reference,
 * code, name and quantity. Each showing of the schematic passes the SVG, a search text and the
 * parts list to EnhancedSchematics, then loads the returned HTML into the WebView. The search
 * button sends the typed text, the other button sends HOTSPOTALL, and creation uses the part_code
 * argument.
 */
package com.selvimex.partscatalog.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.enhancedschematics.EnhancedSchematics;
import com.selvimex.domain.partscatalog.AttachmentInfo;
import com.selvimex.domain.partscatalog.BomItem;
import com.selvimex.domain.partscatalog.PartDetailsResponse;
import com.selvimex.partinformation.common.PartInfoHolder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A BOM item's schematic with its parts: the SVG of the item's attachment (PartInfoHolder's hotspot
 * details) shown as the HTML EnhancedSchematics builds, part references marked, the argument
 * {@code part_code} (or the typed text, or "HOTSPOTALL") highlighted, and the parts listed below.
 */
public class PartImageHotSpotFragment extends Fragment {

    private WebView schematicView;
    /**
     * Kept between clicks, so each search rebuilds the HTML from the same SVG without parsing the
     * JSON again.
     */
    private String svg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.part_image_hotspot_fragment, container, false);
        schematicView = (WebView) view.findViewById(R.id.part_schematic_webview);
        final EditText searchText = (EditText) view.findViewById(R.id.edt_part_search);

        PartInfoHolder.PartImageInfo info = PartInfoHolder.getInstance().getPartImageInfo();
        BomItem bomItem = new Gson().fromJson(info.getPartsCatalogHotspotDetails(), BomItem.class);
        // Starts empty so showSchematic always has a string to encode, even when the BomItem or
        // its attachments are missing.
        svg = "";
        if (bomItem != null && bomItem.getAttachmentInfos() != null) {
            for (AttachmentInfo attachmentInfo : bomItem.getAttachmentInfos()) {
                // The first non-null content wins, and later attachments are ignored.
                if (attachmentInfo.getContent() != null) {
                    svg = attachmentInfo.getContent();
                    break;
                }
            }
        }

        List<String> parts = new ArrayList<>();
        if (info.getPartsDetailsList() != null) {
            for (PartDetailsResponse part : info.getPartsDetailsList()) {
                // For example, reference 3, code P-100, name Bolt and quantity 2 give the row "3
                // P-100  Bolt  x2".
                parts.add(part.getReference() + "  " + part.getPartCode() + "  " + part.getPartName()
                        + "  x" + part.getQuantity());
            }
        }
        ((ListView) view.findViewById(R.id.part_list)).setAdapter(
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, parts));

        view.findViewById(R.id.btn_part_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSchematic(searchText.getText().toString());
            }
        });
        view.findViewById(R.id.btn_part_hotspot_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSchematic("HOTSPOTALL");
            }
        });

        // With no arguments or no part_code, the search box is left as it is and showSchematic
        // gets null.
        String partCode = getArguments() != null ? getArguments().getString("part_code") : null;
        if (partCode != null) {
            searchText.setText(partCode);
        }
        showSchematic(partCode);
        return view;
    }

    private void showSchematic(String searchedText) {
        // The SVG text is turned into UTF-8 bytes and passed as a stream, together with the parts
        // list, which is read again from PartInfoHolder each time.
        String html = EnhancedSchematics.getInstance().getSchematicHtmlData((AppCompatActivity) getActivity(),
                new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)), searchedText,
                PartInfoHolder.getInstance().getPartImageInfo().getPartsDetailsList());
        // No base URL and no history URL are given; the HTML is loaded as UTF-8 text.
        schematicView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
