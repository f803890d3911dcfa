/*
 * Produces one HTML string that displays an SVG schematic: it loads the "test.html" and
 * "script.js" assets, appends a centered div holding the SVG read from the caller's stream and
 * then the script into the template body, restyles the SVG, and serializes the html element. The
 * singleton keeps state between calls: the activity used for asset access, the reference list
 * built by the four-argument overload, and the search-hit map and counter that each render resets.
 * Line elements get a default class and a stroke width of at least 1, while text elements get
 * classes, red fill and search entries depending on the reference list and the searched text.
 */
package com.selvimex.androidutils.enhancedschematics;

import android.content.res.AssetManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.partscatalog.PartDetailsResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class EnhancedSchematics {

	private static EnhancedSchematics instance = new EnhancedSchematics();
	/**
	 * Filled by addCSSClassToTags with one entry per matching text element, keyed 0, 1, 2 in
	 * document order, and replaced by a new map on each render.
	 */
	public HashMap<Integer, SearchedTextContent> searchedTextContentHashMap;
	AppCompatActivity activity;
	int searchedTextContentCount = 0;
	boolean isWidthHeightHardCoded = true;
	List<PartDetailsResponse> partDetailsResponseListGBObj;
	/**
	 * Trimmed references of parts whose type is "Item" or "Part", ignoring case; only the
	 * four-argument overload rebuilds it, so the three-argument overload reuses whatever the last
	 * such call left.
	 */
	List<String> partDetailsResponseList;

	public static EnhancedSchematics getInstance() {
		return instance;
	}



	public String getSchematicHtmlData(AppCompatActivity activity, InputStream inputStream, String searchedText,List<PartDetailsResponse> list ) {
		partDetailsResponseListGBObj = list;
		partDetailsResponseList = new ArrayList<>();
		// Entries with a null reference or type are skipped; a null or empty list leaves the
		// reference list empty, so no text gets the reference class.
		if(list != null && list.size()>0){
			for(PartDetailsResponse pdr :list ){
				if(pdr.getReference() != null && pdr.getPartItemType() != null){
					if(pdr.getPartItemType().equalsIgnoreCase("Item") || pdr.getPartItemType().equalsIgnoreCase("Part")){
						partDetailsResponseList.add(pdr.getReference().trim());
					}
				}
			}
		}
		return   getSchematicHtmlData(activity,inputStream,searchedText);
	}

	public String getSchematicHtmlData(AppCompatActivity activity, InputStream inputStream, String searchedText ) {
		String schematicHtmlStatement = "";
		// Must be set before the asset reads below, since getStreamData(String) gets the
		// AssetManager from this field.
		this.activity = activity;
		StringBuilder html = getStreamData("test.html");
		StringBuilder svg = getStreamData(inputStream);
		StringBuilder jsTest = getStreamData("script.js");
		searchedTextContentCount = 0; //init count before starting search
		searchedTextContentHashMap = new HashMap<>();
		// Any exception while parsing or styling, such as a schematic without an svg element or an
		// unparsable number, is printed and the method returns the empty string, because the html
		// is serialized only after every step succeeds.
		try {
			Document doc = Jsoup.parse(html.toString());
			Elements element = doc.getElementsByTag("body");

			Attributes attributesSchematic = new Attributes();
			attributesSchematic.put("align", "center");

			element.get(0).appendElement("div");

			// The svg goes into the first div under body, which is the new one only if the
			// template body has no div of its own; align=center is set on every div found.
			Elements schematicDivElement = element.get(0).getElementsByTag("div");
			schematicDivElement.attr("align", "center");
			schematicDivElement.get(0).append(svg.toString());
			// Appended after the div so the script follows the SVG in the body.
			element.get(0).append(jsTest.toString());

			Elements elementSchematicSvg = schematicDivElement.get(0).getElementsByTag("svg");
			addCSSClassToTags(elementSchematicSvg, searchedText);

			Elements el = doc.getElementsByTag("html");
			for (Element e : el) {
				schematicHtmlStatement = schematicHtmlStatement + e.outerHtml();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return schematicHtmlStatement;
	}

	private StringBuilder getStreamData(String fileName){
		StringBuilder html = new StringBuilder();
		// On a missing or unreadable asset the error is logged and an empty or partial builder is
		// returned instead of throwing.
		try {
			AssetManager assetManager = activity.getAssets();
			InputStream input = assetManager.open(fileName);

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
				String line = "";
				while ((line = reader.readLine()) != null) {
					html.append(line);
					html.append("\n");
				}
			}
		} catch (Exception exception) {
			Log.e("EnhancedSchematics",
					"Load assets/page.html",
					exception);
		}
		return html;
	}
	private StringBuilder getStreamData(InputStream inputStream){
		StringBuilder html = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			while ((line = reader.readLine()) != null) {
				html.append(line);
				html.append("\n");
			}
		} catch (Exception exception) {
			Log.e("EnhancedSchematics",
					"Load assets/page.html",
					exception);
		}
		return html;
	}


	private void addCSSClassToTags(Elements eleSvg, String searchedText) {

		if (isWidthHeightHardCoded) {

			// Only an svg without a viewBox gets this fixed viewBox; its width and height
			// attributes are removed so they no longer fix its size.
			if (eleSvg.get(0).attr("viewBox").isEmpty()) {
				eleSvg.get(0).removeAttr("width");
				eleSvg.get(0).removeAttr("height");
				eleSvg.get(0).removeAttr("viewBox");

				eleSvg.get(0).attr("viewBox", "0 0 1200.958 1067.88");
			}

		}
		// els.get(0) is the svg element itself, so the tag searches below cover all its
		// descendants.
		Elements els = eleSvg.get(0).getAllElements();
		Elements elSvgLines = els.get(0).getElementsByTag("line");
		for (Element eLine : elSvgLines) {
			String classAttr1 = eLine.attr("class");
			// Jsoup returns "" for a missing attribute, so only lines without a class get the
			// default one.
			if (classAttr1 != null && classAttr1.isEmpty()) {
				eLine.attr("class", "svg-class");
			}
			String styleAttribute = eLine.attr("style");
			if (styleAttribute != null && !styleAttribute.isEmpty() && styleAttribute.contains("stroke-width")) {
				// For style "stroke:#000;stroke-width:0.5px", startIndex points at the last
				// "stroke-width", startIndex2 just past the name, and the +1 below skips the
				// colon, leaving "0.5px" up to the end since no semicolon follows; 0.5 is below 1,
				// so the declaration becomes "stroke-width:1.000".
				int startIndex = styleAttribute.lastIndexOf("stroke-width");
				int startIndex2 = startIndex + "stroke-width".length();
				int endIndex12 = styleAttribute.indexOf(";", startIndex);
				// the last declaration may have no trailing semicolon
				if (endIndex12 < 0) {
					endIndex12 = styleAttribute.length();
				}
				String actualtext = styleAttribute.substring(startIndex2 + 1, endIndex12);
				// Trailing unit letters or % are stripped before parsing; a value that still is
				// not a number throws and ends the whole render in the caller's catch.
				float strokeWidth = Float.parseFloat(actualtext.trim().replaceAll("[a-zA-Z%]+$", ""));
				if (strokeWidth < 1) {
					// The replaced text runs from "stroke-width" to the semicolon or end, e.g.
					// "stroke-width:0.5px"; String.replace changes every identical occurrence in
					// the style.
					String actualStrWidthValue = styleAttribute.substring(styleAttribute.lastIndexOf("stroke-width"), endIndex12);
					String modifiedStrWidth = "stroke-width:1.000";
					styleAttribute = styleAttribute.replace(actualStrWidthValue, modifiedStrWidth);
					eLine.removeAttr("style");
					eLine.attr("style", styleAttribute);
				}
			}


		}
		Elements elSvgText = els.get(0).getElementsByTag("text");

		for (Element eText : elSvgText) {
			String classAttr = eText.attr("class");
			// classAttr was read before the default class was set, so the branches below still see
			// whether the element had its own class.
			if (classAttr != null && classAttr.isEmpty()) {
				eText.attr("class", "svg-text-class");
			}
			if(partDetailsResponseList != null && partDetailsResponseList.size() > 0){
				// The element's inner HTML, trimmed, must equal a reference exactly, case
				// included; every branch below ends with the class "svg-text-class-Ref".
				if(partDetailsResponseList.contains(eText.html().trim())){
					if (classAttr != null && classAttr.isEmpty()) {
						eText.attr("class", "svg-text-class-Ref");
					} else if(classAttr != null && !classAttr.isEmpty()){
					//remove existing class and add new one
						eText.removeAttr("class");
						eText.attr("class", "svg-text-class-Ref");
					} else {
						eText.attr("class", "svg-text-class-Ref");
					}
					// In HOTSPOTALL mode, matched ignoring case, each reference text turns red:
					// "rgb(0,0,0)" inside a style containing "fill" is replaced, a style without
					// "fill" is left alone, and a missing style gets a red fill.
					if (searchedText !=null && searchedText.equalsIgnoreCase("HOTSPOTALL")) {
						String styleAttribute = eText.attr("style");
						if (styleAttribute != null && !styleAttribute.isEmpty()) {
							if (styleAttribute.contains("fill")) {
								String actualtext = "rgb(0,0,0)";
								String modifiedcolor = "rgb(255,0,0)";
								styleAttribute = styleAttribute.replace(actualtext, modifiedcolor);
								eText.removeAttr("style");
								eText.attr("style", styleAttribute);
							}
						} else {
							String modifiedcolor = "fill:rgb(255,0,0)";
							eText.attr("style", modifiedcolor);
						}
					}
				}

			}


			// Search runs only outside HOTSPOTALL mode and looks only at the first child node, and
			// only when that node is plain text.
			if (searchedText != null && !searchedText.equalsIgnoreCase("HOTSPOTALL") ) {
				if(eText.childNodes() != null && eText.childNodes().size()>0 && eText.childNodes().get(0) instanceof TextNode){
					TextNode tn = (TextNode) eText.childNodes().get(0);

					String wholeText = tn.getWholeText();

					// A case-insensitive substring match, e.g. searching "r1" hits "R12"; an empty
					// search text records nothing.
					if (searchedText != null && !searchedText.isEmpty() && wholeText != null && wholeText.toLowerCase().contains(searchedText.toLowerCase())) {
						SearchedTextContent searchedTextContent = new SearchedTextContent();
						String x = eText.attr("x");
						String y = eText.attr("y");
						Element parent = eText.parent();
						if (!x.isEmpty()) {
							// A non-numeric x or y throws and, through the caller's catch, makes
							// the render return "".
							searchedTextContent.setX(Float.parseFloat(x));
						}
						if (!y.isEmpty()) {
							searchedTextContent.setY(Float.parseFloat(y));
						}
						searchedTextContent.setTextName(searchedText);
						searchedTextContent.setParentElement(parent);
						searchedTextContent.setCurrentElement(eText);
						// The counter gives consecutive keys across all matches of one render.
						searchedTextContentHashMap.put(searchedTextContentCount, searchedTextContent);
						searchedTextContentCount++;
						String styleAttribute = eText.attr("style");
						if (styleAttribute != null && !styleAttribute.isEmpty() && styleAttribute.contains("fill")) {
							String actualtext = "rgb(0,0,0)";
							String modifiedcolor = "rgb(255,0,0)";
							styleAttribute = styleAttribute.replace(actualtext, modifiedcolor);
							eText.removeAttr("style");
							eText.attr("style", styleAttribute);
						}

					}

				}

			}


		}
	}
}
