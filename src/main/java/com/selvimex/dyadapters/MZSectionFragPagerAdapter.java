/*
 * Builds the pages of a ViewPager from section groups, one page per visible section. The
 * constructor and updateList flatten the groups into sectionArr, dropping any group or section
 * whose "hidden" formula evaluates true or whose visibleCondition on its visibleModalKey fails
 * against the domain object held in domutils. getItem then picks a fragment class by the section's
 * display title: a search-results fragment for "Activity", given entity arguments read from the
 * domain JSON; a VOC form fragment for "Feedback Information"; a dummy section fragment for
 * "Feedback Details"; and a plain MZSectionFragment for anything else. Because getItemPosition
 * returns POSITION_NONE, each notifyDataSetChanged call rebuilds every page, and getSelIndex maps
 * a group/section position to a flat page index.
 */
package com.selvimex.dyadapters;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.genericform.VOCFormFragment_template_so;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.domain.product.ProductRegistration;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.dywidgets.MZBaseDyAppCompatActivity;
import com.selvimex.dywidgets.MZDummySectionFragment;
import com.selvimex.dywidgets.MZSectionFragment;
import com.selvimex.entityactivity.common.EntityActivityUtils;
import com.selvimex.entityactivity.fragments.EASearchResultsFragment_template_so;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZSectionFragPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Groups exactly as supplied, hidden ones included; getSelIndex walks these to turn a group
     * and section position into a page index.
     */
    MZMetaSectionGroup[] sectionGrpArr;
    /**
     * Visible sections in group order, one per page. It is null rather than empty when nothing is
     * visible, and getCount then returns 0.
     */
    MZMetaSection[] sectionArr;
    /**
     * Used to evaluate "hidden" formulas, and read for the domain JSON and, in getItem, for MODE.
     */
    Activity mzContext;


    /**
     * Created on first use by gson() and reused after that.
     */
    private Gson gson;
    /**
     * Domain object JSON taken from the activity. It stays null when the activity is neither of
     * the two base types.
     */
    String domainObjectStr;
    MZDomainUtils domutils;


    public MZSectionFragPagerAdapter(FragmentManager fm, MZMetaSectionGroup[] sectionGr, Activity mctx) {
        super(fm);
        sectionGrpArr = sectionGr;
        mzContext = mctx;

        // The two checks are independent. If the context matches neither type, domainObjectStr
        // stays null and that null is passed to getInstance.
        if (mzContext instanceof MZBaseDyActivity)
            domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
        //to support AppCompat based activities
        if (mzContext instanceof MZBaseDyAppCompatActivity)
            domainObjectStr = ((MZBaseDyAppCompatActivity) mzContext).domObjJSonString;
        // domutils has to be assigned before loadSectionFromSG runs, because hideSG and
        // hideSection evaluate against it.
        domutils = MZDomainUtils.getInstance(domainObjectStr);
        sectionArr = loadSectionFromSG(sectionGr);
    }

    /**
     * Creates one MZSectionFragment per section, passing the section, the domain JSON, the
     * serialized domutils, and the page index and count as arguments. It returns null for a null
     * or empty array.
     */
    private ArrayList<Fragment> loadFragmentsFromSections(MZMetaSection[] secArr) {

        if (secArr != null && secArr.length > 0) {
            ArrayList<Fragment> fragList = new ArrayList<Fragment>();
            for (int sCount = 0; sCount < secArr.length; sCount++) {
                MZMetaSection sec = secArr[sCount];
                MZSectionFragment tmpfragment = new MZSectionFragment();
                Bundle b = new Bundle();
                b.putString("SEL_SECTION", gson().toJson(sec));
                // SECTION_TITLE carries the label of the preceding section, so the fragment at
                // index 0 gets none. For sections A, B, C, fragment B receives A's label.
                if (sCount > 0)
                    b.putString("SECTION_TITLE", MZDomainUtils.getDispValue(secArr[sCount - 1].getLabel().getIntl(), 1));
                b.putString("DOMAIN_OBJ", domainObjectStr);
                b.putString("DOM_UTILS", gson().toJson(domutils));
                b.putInt("SECTION_INDEX", sCount);
                b.putInt("SECTION_TOTAL_COUNT", secArr.length);
                tmpfragment.setArguments(b);
                fragList.add(tmpfragment);
            }
            return fragList;
        }
        return null;
    }

    /**
     * A group is skipped when it has no sections or when hideSG says so, and each section of a
     * remaining group is then tested with hideSection. The result is null for null or empty input
     * and also when no section survives, so callers never see an empty array.
     */
    private MZMetaSection[] loadSectionFromSG(MZMetaSectionGroup[] mzSGArr) {
        MZMetaSection[] section = null;
        ArrayList<MZMetaSection> sectionlist = new ArrayList<MZMetaSection>();
        if (mzSGArr != null && mzSGArr.length > 0) {
            for (int sgCount = 0; sgCount < mzSGArr.length; sgCount++) {
                MZMetaSectionGroup sg = mzSGArr[sgCount];
                // visibleModalKey names the domain value that visibleCondition tests. "hidden" is
                // read as a formula and evaluated separately.
                String sgModelKey = MZDomainUtils.getValueFrmAttrs("visibleModalKey", sg.getAttrs());
                String sgCondi = MZDomainUtils.getValueFrmAttrs("visibleCondition", sg.getAttrs());
                String sgHiddenCondi = MZDomainUtils.getFormulaFrmAttrs("hidden", sg.getAttrs());
                if (sg.getSections() != null && sg.getSections().size() > 0 && !hideSG(sgModelKey, sgCondi, sgHiddenCondi)) {
                    for (int sCount = 0; sCount < mzSGArr[sgCount].getSections().size(); sCount++) {
                        MZMetaSection se = (MZMetaSection) mzSGArr[sgCount].getSections().get(sCount);
                        String secModelKey = MZDomainUtils.getValueFrmAttrs("visibleModalKey", se.getAttrs());
                        String secCondi = MZDomainUtils.getValueFrmAttrs("visibleCondition", se.getAttrs());
                        String secHiddenCondi = MZDomainUtils.getFormulaFrmAttrs("hidden", se.getAttrs());
                        if (hideSection(secModelKey, secCondi, secHiddenCondi))
                            continue;
                        else
                            sectionlist.add(se);
                    }
                } else {
                    continue;
                }
            }
            if (sectionlist.size() > 0) {
                section = new MZMetaSection[sectionlist.size()];
                sectionlist.toArray(section);
            }
            return section;
        }
        return null;
    }

    /**
     * Applies the same filtering as loadSectionFromSG, but serializes the groups to JSON and reads
     * attrs and sections back as maps instead of using the typed getters.
     */
    private MZMetaSection[] loadSectionsFromSGMap(MZMetaSectionGroup[] mzSGArr) {
        MZMetaSection[] section = null;
        try {
            ArrayList<MZMetaSection> sectionlist = new ArrayList<MZMetaSection>();

            JSONArray jsSGArr = new JSONArray(gson().toJson(mzSGArr));
            for (int j = 0; j < jsSGArr.length(); j++) {
                JSONObject joGrp = jsSGArr.getJSONObject(j);
                //To handle Group Hiding based on the Condition
                Object grpAttrs = domutils.getAttribute(joGrp, "attrs");
                // Reset for each group. If several attr maps carry the same key, the value from
                // the last one wins.
                String sgModelKey = "", sgCondi = "", sgHiddenCondi = "";
                if (grpAttrs instanceof List) {
                    for (Object grp : (List<Object>) grpAttrs) {
                        if (grp == null || !(grp instanceof LinkedHashMap))
                            continue;
                        LinkedHashMap<String, Object> grp_m = (LinkedHashMap<String, Object>) grp;
                        if (grp_m.containsKey("visibleModalKey"))
                            sgModelKey = (String) grp_m.get("visibleModalKey");
                        if (grp_m.containsKey("visibleCondition"))
                            sgCondi = (String) grp_m.get("visibleCondition");
                        if (grp_m.containsKey("hidden"))
                            sgHiddenCondi = (String) grp_m.get("hidden");
                    }
                }


                Object secs = domutils.getAttribute(joGrp, "sections");
                String secMokelKey = "", secCondi = "", secHidden = "";
                //If the Group Hidden is True then Ignore checking the Section and move to the Next Group
                if ((secs == null || !(secs instanceof List)) || hideSG(sgModelKey, sgCondi, sgHiddenCondi)
                        ) {
                    // When a group has no sections list or is hidden, none of its sections are
                    // examined and processing moves to the next group.
                    continue;
                }

                List<LinkedHashMap<String, Object>> secMapArr = (List<LinkedHashMap<String, Object>>) secs;
                for (int sc = 0; sc < secMapArr.size(); sc++) {
                    LinkedHashMap<String, Object> section_m = secMapArr.get(sc);
                    if (section_m.containsKey("visibleModalKey"))
                        secMokelKey = (String) section_m.get("visibleModalKey");
                    if (section_m.containsKey("visibleCondition"))
                        secCondi = (String) section_m.get("visibleCondition");
                    if (section_m.containsKey("hidden"))
                        secHidden = (String) section_m.get("hidden");

                    if (!hideSection(secMokelKey, secCondi, secHidden)) {
                        MZMetaSection sec = gson().fromJson(section_m.toString(), MZMetaSection.class);

                        sectionlist.add(sec);
                    }
                }

            }

            if (sectionlist.size() > 0) {
                section = new MZMetaSection[sectionlist.size()];
                sectionlist.toArray(section);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return section;
    }


    private Gson gson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    /**
     * A true "hidden" formula hides the section whatever its condition says. Otherwise a missing
     * condition or key shows it. ">=0" shows the section only when the key's domain value is
     * non-blank, and "<=0" shows it only when that value is blank. For example, ">=0" with the
     * value "  " trims to empty, so the section is hidden. Any other condition shows the section.
     */
    private boolean hideSection(String viewCondKey, String secCondi, String secHidden) {
        if (secHidden != null && domutils.evalFormula(mzContext, secHidden)) {
            return true;
        }
        if ((secCondi == null || viewCondKey == null)) {
            return false;
        } else {
            //If there is a value then it should be displayed.
            if (secCondi.equalsIgnoreCase(">=0")) {
                if (domutils.getValue(viewCondKey) != null && domutils.getValue(viewCondKey).trim().length() > 0)
                    return false;
                else
                    return true;
            } else if (secCondi.equalsIgnoreCase("<=0")) {
                //if there is some value then do not show the screen
                if (domutils.getValue(viewCondKey) != null && domutils.getValue(viewCondKey).trim().length() > 0)
                    return true;
                else
                    return false;
            } else
                return false;
        }

    }

    /**
     * Follows the same order as hideSection, but groups understand ">=0", which hides the group
     * when the key's value is null or blank, and "[]>=0", which hides it when the array at the key
     * is null or has no elements.
     */
    private boolean hideSG(String viewCondKey, String sgCondi, String sgHiddenCondi) {
        if (sgHiddenCondi != null && domutils.evalFormula(mzContext, sgHiddenCondi)) {
            return true;
        }
        if ((sgCondi == null || viewCondKey == null)) {
            return false;
        } else {
            //If there is a value then it should be displayed.
            if (sgCondi.equalsIgnoreCase(">=0")) {
                if (domutils.getValue(viewCondKey) == null || domutils.getValue(viewCondKey).trim().length() <= 0)
                    return true;
            } else if (sgCondi.equalsIgnoreCase("[]>=0")) {
                // Hide the Group only when there is no values added to the Array
                if (domutils.getJSArrayValue(viewCondKey) == null || domutils.getJSArrayValue(viewCondKey).length() <= 0)
                    return true;
            }
            // Every other group condition, "<=0" included, leaves the group visible.
            return false;
        }
    }





    /**
     * Builds a section from a group's alias, attrs, type, skip rules, label and meta, with no
     * fields. The numeric idNum is turned into a string by concatenating it with an empty string.
     */
    private MZMetaSection convertToSection(MZMetaSectionGroup sg) {
        MZMetaSection section = new MZMetaSection();
        section.setAlias(sg.getAlias());
        section.setAttrs(sg.getAttrs());
        section.setType(sg.getType());
        section.setCanskiprules(sg.getCanskiprules());
        section.setFields(null);
        section.setIdNum(sg.getIdNum() + "");
        section.setLabel(sg.getLabel());
        section.setMeta(sg.getMeta());
        return section;
    }

    /**
     * Page i maps to sectionArr[i]. The fragment class is chosen by comparing the label's display
     * value to fixed titles, ignoring case.
     */
    @Override
    public Fragment getItem(int i) {

        MZMetaSection selSection = sectionArr[i];
        String secTitle = MZDomainUtils.getDispValue(selSection.getLabel().getIntl(), 1);

        if (secTitle != null && secTitle.equalsIgnoreCase("Activity")) {
            EASearchResultsFragment_template_so activitySession = new EASearchResultsFragment_template_so();


            //passing the parameters to the Activity page


            Bundle b = new Bundle();
            b.putString("SEL_SECTION", gson().toJson(selSection));
            try {
                // A null domainObjectStr is parsed as an empty object, so no entity branch matches
                // and only the index and count arguments below are set.
                JSONObject object = new JSONObject(this.domainObjectStr != null ? this.domainObjectStr : "{}");
                // If the domain JSON does not parse as ProductRegistration, the error is only
                // logged and prodObj stays null, which rules out the product registration branch
                // below.
                ProductRegistration prodObj = null;
                if (this.domainObjectStr != null) {
                    try {
                         prodObj = gson().fromJson(this.domainObjectStr, ProductRegistration.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                //for case task

                if (object!=null && object.optString("entityCode").trim().length()>0 &&  object.optString("entityStatus").trim().length()>0 && object.optString("entityType").trim().length()>0){
                    // Case task. This branch needs non-blank entityCode, entityStatus and
                    // entityType. It is tested first, so an object that also carries request or
                    // VOC keys is handled as a task. getString("id") throws when id is absent, and
                    // the catch below then skips the remaining entity arguments.
                    b.putString("entityCode", object.getString("entityCode"));
                    b.putString("entityId", object.getString("id"));
                    b.putString("entityStatus", object.getString("entityStatus"));
                    // An entityCategory of ProductSupport or PartsSupport, in any case, is passed
                    // as entityType in place of the entityType value.
                    if(object.has("entityCategory") && object.getString("entityCategory") != null && (object.getString("entityCategory").equalsIgnoreCase("ProductSupport") || object.getString("entityCategory").equalsIgnoreCase("PartsSupport"))){
                        b.putString("entityType", object.getString("entityCategory"));
                        b.putString("entityType", object.getString("entityCategory"));
                    }else {
                        b.putString("entityType", object.getString("entityType"));
                        b.putString("entityType", object.getString("entityType"));
                    }

                    if(Utils.getInstance().isAClient("blueStar")&& object.getString("entityType") != null && object.getString("entityType").contains("ServiceOrder")){
                        b.putString("entityCode", object.getString("entityCode"));
                        b.putString("entityId", object.getString("id"));
                    }
                }
                //for case request
                else if (object!=null && object.optString("number").trim().length()>0 &&  object.optString("status").trim().length()>0 && object.optString("requestType").trim().length()>0){
                    // Case request. This branch needs non-blank number, status and requestType,
                    // which map to entityCode, entityStatus and entityType.
                    b.putString("entityCode", object.getString("number"));
                    b.putString("entityId", object.getString("id"));
                    b.putString("entityStatus", object.getString("status"));
                    b.putString("entityType", object.getString("requestType"));
                    b.putString("entityType", object.getString("requestType"));
                }  else if (object!=null && object.optString("code") != null && object.optString("code").trim().length()>0 &&  object.optString("status") != null && object.optString("category") != null && object.optString("category").trim().length()>0 ){
                    //for VOC
                    b.putString("entityCode", object.getString("code"));
                    // For VOC, status is not required to be non-blank, because optString returns
                    // an empty string instead of null. getString still throws if the key is
                    // absent.
                    b.putString("entityStatus", object.getString("status"));
                    b.putString("entityId", object.getString("id"));
                    b.putString("entityType", object.getString("category"));
                    b.putString("entityType", object.getString("category"));
                    // A "feedback" category, in any case, replaces the category just stored with
                    // "VocForm", since the last put of a key wins.
                    if(object.getString("category").equalsIgnoreCase("feedback")){
                        b.putString("entityType", "VocForm");
                    }

                } else if (object!=null && object.optString("inspectionCode") != null
                        && object.optString("inspectionCode").trim().length()>0
                        &&object.optString("inspectionStatus")!= null && object.optString("formCategory")!= null
                        && object.optString("formCategory").trim().length()>0 ){
                    //case Form Inspection
                    b.putString("entityCode", object.optString("inspectionCode"));
                    // Inspection reads its code, status and category with optString, so missing
                    // values become empty strings. Only id goes through getString and can throw.
                    b.putString("entityId", object.getString("id"));
                    b.putString("entityStatus", object.optString("inspectionStatus"));
                    b.putString("entityType", object.optString("formCategory"));
                    b.putString("entityType", object.optString("formCategory"));
                }else if (prodObj!=null && object.optString("code") != null && object.optString("code").trim().length()>0 && object.optString("statusCode") != null ){
                    //for Product Registration
                    b.putString("entityId", object.getString("id"));
                    // Reached only when the domain JSON also parsed as ProductRegistration and
                    // code is non-blank. statusCode may be empty. failure_alert is set to false
                    // only in this branch.
                    b.putString("entityCode", object.optString("code"));
                    String statusCode= object.optString("statusCode");
                    b.putString("entityType", "ProductRegistration");
                    b.putString("entityType", "ProductRegistration");
                    b.putString("entityStatus", statusCode);
                    b.putBoolean("failure_alert", false);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These arguments are set after the try, so they are present even when JSON parsing
            // fails partway through.
            b.putInt("SECTION_INDEX", i);
            b.putString("SECTION_GROUP_TITLE", "");
            b.putInt("SECTION_TOTAL_COUNT", sectionArr.length);
            // Search filters and criteria held by EntityActivityUtils are cleared each time an
            // Activity page is created.
            EntityActivityUtils.getInstance().setSelctedFilters(null);
            EntityActivityUtils.getInstance().setSearchCriteria(null);

            activitySession.setArguments(b);

            return activitySession;
        } else if (secTitle != null && secTitle.equalsIgnoreCase("Feedback Information")) {
            // SINGLE_SECTION is true only when the pager has exactly one page. IS_FROM_VOC_SB is
            // always true for this fragment.
            VOCFormFragment_template_so feedbackFormFrag = new VOCFormFragment_template_so();
            Bundle b = new Bundle();
            b.putInt("SECTION_INDEX", i);
            b.putInt("SECTION_TOTAL_COUNT", sectionArr.length);
            if (sectionArr.length == 1) {
                b.putBoolean("SINGLE_SECTION", true);
            } else {
                b.putBoolean("SINGLE_SECTION", false);
            }
            b.putString("SECTION_GROUP_TITLE", "");
            b.putBoolean("IS_FROM_VOC_SB",true);
            if(domainObjectStr!= null){
                try{
                   VocForm vocobj = gson().fromJson(this.domainObjectStr, VocForm.class);
                    // VOC_FORM_OBJ is added only when the whole chain from form instance to form
                    // is non-null, and VOC_STATUS only when a status is present.
                    if(vocobj != null && vocobj.getFormInstance() != null && vocobj.getFormInstance().getFormDefinition()!= null
                            && vocobj.getFormInstance().getFormDefinition().getForm()!= null)
                        b.putString("VOC_FORM_OBJ",gson().toJson(vocobj.getFormInstance().getFormDefinition().getForm()));
                    if(vocobj != null && vocobj.getStatus()!= null)
                        b.putString("VOC_STATUS",vocobj.getStatus());
                    // MODE is passed only for MZBaseDyActivity hosts, not for the AppCompat
                    // variant.
                    if(mzContext instanceof MZBaseDyActivity){
                        b.putInt("MODE", ((MZBaseDyActivity) mzContext).MODE);
                    }
                }catch (Exception e1){
                    // A parse failure is logged, and the fragment still receives the index, count
                    // and flag arguments set above.
                    e1.printStackTrace();
                }
            }
            feedbackFormFrag.setArguments(b);

            return feedbackFormFrag;
        } else if (secTitle != null && secTitle.equalsIgnoreCase("Feedback Details")) {
            MZDummySectionFragment vocDetFrag = new MZDummySectionFragment();


            Bundle b = new Bundle();
            // Unlike the Activity page, the section JSON is handed over through setSelectedSection
            // rather than in the bundle.
            vocDetFrag.setSelectedSection(gson().toJson(selSection));
            b.putInt("SECTION_INDEX", i);
            b.putInt("SECTION_TOTAL_COUNT", sectionArr.length);
            if (sectionArr.length == 1) {
                b.putBoolean("SINGLE_SECTION", true);
            } else {
                b.putBoolean("SINGLE_SECTION", false);
            }
            b.putString("SECTION_GROUP_TITLE", "");
            vocDetFrag.setArguments(b);
            return vocDetFrag;
        } else {
            MZSectionFragment tmpfragment = new MZSectionFragment();
            Bundle b = new Bundle();
            tmpfragment.setSelectedSection(gson().toJson(selSection));
            b.putInt("SECTION_INDEX", i);
            b.putInt("SECTION_TOTAL_COUNT", sectionArr.length);
            if (sectionArr.length == 1) {
                b.putBoolean("SINGLE_SECTION", true);
            } else {
                b.putBoolean("SINGLE_SECTION", false);
            }
            b.putString("SECTION_GROUP_TITLE", "");
            tmpfragment.setArguments(b);
            return tmpfragment;
        }


    }

    /**
     * Replaces the groups, the domain JSON and domutils, then refilters the sections against the
     * new domutils. Hidden formulas are still evaluated with the mzContext given to the
     * constructor.
     */
    public void updateList(MZMetaSectionGroup[] mzGrpArr, MZDomainUtils domUtils, String domObjJSonStr) {
        this.sectionGrpArr = mzGrpArr;
        this.domainObjectStr = domObjJSonStr;
        this.domutils = domUtils;
        this.sectionArr = loadSectionFromSG(this.sectionGrpArr);
        // Together with POSITION_NONE from getItemPosition, this makes the pager rebuild every
        // page, even when the page count has not changed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null sectionArr, meaning no section is visible, yields 0 pages.
        if (sectionArr != null && sectionArr.length > 0)
            return sectionArr.length;
        return 0;
    }


    /**
     * Maps a group and section index to a flat page index by counting the sections of earlier
     * groups, and the first secIndex of this group, that have a page in sectionArr; hidden ones
     * have none. For example, with groups of 3 and 2 visible sections, (1,1) gives 4. If secIndex
     * is larger than the group's section count, only 1 is added.
     */
    public int getSelIndex(int grpIndex, int secIndex) {
        // (0,0) and any pair of non-positive indexes return 0 without walking the groups.
        if (grpIndex <= 0 && secIndex <= 0)
            return 0;
        int sectionCount = 0;
        if (sectionGrpArr != null && sectionGrpArr.length > 0) {
            for (int grp = 0; grp <= grpIndex; grp++) {
                if (grp != grpIndex) {
                    // Null or empty groups before the target group add nothing.
                    if (sectionGrpArr[grp] != null && sectionGrpArr[grp].getSections() != null && sectionGrpArr[grp].getSections().size() > 0)
                        sectionCount = sectionCount + pagesOf(sectionGrpArr[grp].getSections());
                } else {
                    if (sectionGrpArr[grp] != null && sectionGrpArr[grp].getSections() != null
                            && sectionGrpArr[grp].getSections().size() >= secIndex)
                        sectionCount = sectionCount + pagesOf(sectionGrpArr[grp].getSections().subList(0, secIndex));
                    else
                        sectionCount++;
                }
            }
        }
        return sectionCount;
    }

    /** How many of these sections have a page in sectionArr. */
    private int pagesOf(List<MZMetaSection> sections) {
        int pages = 0;
        for (MZMetaSection section : sections) {
            // Matches work because sectionArr holds the same section objects that
            // loadSectionFromSG took from the groups, so contains finds each one. The lookup is
            // linear, once for every section checked.
            if (sectionArr != null && Arrays.asList(sectionArr).contains(section))
                pages++;
        }
        return pages;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is reported as gone, so after notifyDataSetChanged the adapter calls
        // getItem again for each position.
        return POSITION_NONE;
    }
}
