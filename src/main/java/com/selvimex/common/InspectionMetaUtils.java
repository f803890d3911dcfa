package com.selvimex.common;

import com.google.gson.Gson;
import com.selvimex.domain.form.Intl;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits a smart block's meta template to one record (an inspection form's JSON): every repeatable
 * section (attrs repeatable=Y with a mapModalKey) becomes one copy per entry of the record's array
 * under that key, "[index]" in the copy naming its entry; the other sections stay as they are.
 * Each section is told its group's name and its 1-based group and section positions.
 * {@link #getUpdSGArr()} gives the section groups so fitted.
 */
public class InspectionMetaUtils {

	private MZMetaSectionGroup[] updSGArr;

	public void updateMetaTemplate(String domObjJson, MZMetaSummary meta) {
		updSGArr = meta == null ? null : meta.getSectionGroups();
		if (updSGArr == null) {
			return;
		}
		int sgInd = 0;
		for (MZMetaSectionGroup group : updSGArr) {
			sgInd++;
			if (group.getSections() == null) {
				continue;
			}
			String groupName = getGroupName(group);
			List<MZMetaSection> sections = new ArrayList<MZMetaSection>();
			int secIndex = 0;
			for (MZMetaSection section : group.getSections()) {
				secIndex++;
				String mapModalKey = getRepeatableKey(section);
				int count = mapModalKey == null ? 0 : getRepeatCount(mapModalKey, domObjJson);
				if (count == 0) {
					section.setSectionGroupName(groupName);
					section.setSgIndex(sgInd);
					section.setSectionIndex(secIndex);
					sections.add(section);
					continue;
				}
				String sectionJson = new Gson().toJson(section);
				for (int i = 0; i < count; i++) {
					MZMetaSection copy = new Gson().fromJson(sectionJson.replace("[index]", "[" + i + "]"), MZMetaSection.class);
					copy.setSectionGroupName(groupName);
					copy.setSgIndex(sgInd);
					copy.setSectionIndex(secIndex);
					copy.setCurInd(i);
					copy.setRepeatLength(count);
					sections.add(copy);
				}
			}
			group.setSections(sections);
		}
	}

	public MZMetaSectionGroup[] getUpdSGArr() {
		return updSGArr;
	}

	private static String getGroupName(MZMetaSectionGroup group) {
		if (group.getLabel() == null || group.getLabel().getIntl() == null) {
			return "";
		}
		for (Intl intl : group.getLabel().getIntl()) {
			if (intl != null && intl.getName() != null) {
				return intl.getName().trim();
			}
		}
		return "";
	}

	/** The section's mapModalKey when it is repeatable, else null. */
	private static String getRepeatableKey(MZMetaSection section) {
		if (section.getAttrs() == null) {
			return null;
		}
		boolean repeatable = false;
		String key = null;
		for (MZMetaAttrs attr : section.getAttrs()) {
			if ("repeatable".equals(attr.getName())) {
				repeatable = "Y".equalsIgnoreCase(attr.getValue());
			} else if ("mapModalKey".equals(attr.getName())) {
				key = attr.getValue();
			}
		}
		return repeatable ? key : null;
	}

	/**
	 * The number of entries under a key of the record: "a" (an array), "a.b" (nested),
	 * "a[2].b" (in one entry of a) or "a[index].b" (one per entry of a, whose copy binds "[index]" to
	 * it, when any entry has b); 0 when absent.
	 */
	private static int getRepeatCount(String key, String domObjJson) {
		try {
			return count(new JSONObject(domObjJson), key);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private static int count(JSONObject obj, String key) {
		int dot = key.indexOf('.');
		String head = dot < 0 ? key : key.substring(0, dot);
		String rest = dot < 0 ? null : key.substring(dot + 1);
		int bracket = head.indexOf('[');
		if (bracket < 0) {
			if (rest == null) {
				JSONArray arr = obj.optJSONArray(head);
				return arr == null ? 0 : arr.length();
			}
			JSONObject child = obj.optJSONObject(head);
			return child == null ? 0 : count(child, rest);
		}
		JSONArray arr = obj.optJSONArray(head.substring(0, bracket));
		if (arr == null || rest == null) {
			return 0;
		}
		String index = head.substring(bracket + 1, head.indexOf(']'));
		if (index.equals("index")) {
			int total = 0;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject entry = arr.optJSONObject(i);
				total += entry == null ? 0 : count(entry, rest);
			}
			return total == 0 ? 0 : arr.length();
		}
		JSONObject entry = arr.optJSONObject(Integer.parseInt(index.trim()));
		return entry == null ? 0 : count(entry, rest);
	}
}
