package com.selvimex.vocforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;
import com.selvimex.vocforms.activity.VOCFormsEditActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/** From the launcher: the feedback block's form types and its inbox of the signed-in user's records; its search. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSmartBlockTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /**
     * The overview keeps only active feedback types: of the seeded records, the company user edits the product
     * feedback; the service feedback (an inactive type) and the knowledge feedback open read-only.
     */
    @Test
    public void onlyActiveFeedbackTypesOpenEditableForTheCompanyUser() throws Exception {
        AppCompatActivity home = Launcher.myFeedback("voc.company", "VocCompany1!", 3);
        assertEquals(3, ((ListView) home.findViewById(R.id.mz_inbox_list)).getAdapter().getCount());
        Map<String, Integer> modes = new TreeMap<>();
        for (int row = 0; row < 3; row++) {
            VOCFormsEditActivity record = open(home, row);
            modes.put(record.vocForm.getType(), record.MODE);
        }
        assertEquals("{Knowledge=3, ProductFeedback=4, ServiceFeedback=3}", modes.toString());
        assertFalse(CommonUtilities.getInstance().isFormTypeExist("PreDelivery"));
    }

    /** The block's Search finds the records whose answers hold the keyword; a tapped one opens. */
    @Test
    public void searchListsTheFeedbackHoldingTheKeywordAndATappedOneOpens() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("voc.company", "VocCompany1!", "Feedback Forms");
        ((GridView) home.findViewById(R.id.sb_action_tiles)).performItemClick(null, 1, 1);
        AppCompatActivity search = (AppCompatActivity) Launcher.startedBy(home);
        ListView found = Launcher.searchBlock(search, "late");
        assertEquals(1, found.getCount());
        found.performItemClick(null, 0, 0);
        assertEquals("VOC-1", ((VOCFormsEditActivity) Launcher.startedBy(search)).vocForm.getCode());
    }

    /** Taps the inbox row: the record screen it opens. */
    private static VOCFormsEditActivity open(AppCompatActivity home, int row) throws Exception {
        ((ListView) home.findViewById(R.id.mz_inbox_list)).performItemClick(null, row, row);
        return (VOCFormsEditActivity) Launcher.startedBy(home);
    }
}
