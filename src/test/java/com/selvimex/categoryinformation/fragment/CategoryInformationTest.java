package com.selvimex.categoryinformation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selvimex.androidutils.Utils;
import com.selvimex.categoryinformation.activity.ProductCategoryInfoActivity;
import com.selvimex.categoryinformation.common.CategorySection;
import com.selvimex.categoryinformation.R;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.parser.JSONParser;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Issue 23: the product category screen, its sections, New & Updated Publications and the newsletter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryInformationTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "tech1", "Tech1Pass!");
    }

    @After
    public void signOut() {
        app.getSharedPreferences("USER_PREF", 0).edit().clear().commit();
    }

    private static MizeResponse get(String url) {
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL(url);
        request.setRequestType("GET");
        return new JSONParser<Object>().covertJsonToDomain(NetworkFactory.getNetworkManager().processRequest(request).getData());
    }

    /** Opens the category as the product tree does: the category-info reply's first item under the screen's intent action. */
    private ProductCategoryInfoActivity openCategory(String id) {
        MizeResponse reply = get("/productCategory/info?id=" + id);
        Intent intent = new Intent(Utils.getInstance().getIntentProperty(app, "ACTIVITY_PRODUCTCATEGORYINFO"));
        intent.setPackage(app.getPackageName());
        intent.putExtra("responseString", new Gson().toJson(reply.getItems().get(0)));
        intent.putExtra("isNotFromCategoryInformation", true);
        assertEquals(ProductCategoryInfoActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ProductCategoryInfoActivity.class, intent).setup().get();
    }

    private static Fragment shown(ProductCategoryInfoActivity activity) {
        SignedInUser.waitFor(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.ctgry_view_container);
    }

    /** Lets the replies in flight reach the screen (the subscription lookup shows nothing when it finds none). */
    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        SignedInUser.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void tapSection(ProductCategoryInfoActivity activity, int group) {
        ExpandableListView sections = activity.findViewById(R.id.el_ctgry_sections);
        View row = sections.getExpandableListAdapter().getGroupView(group, false, null, sections);
        sections.performItemClick(row, group, group);
    }

    private static String texts(View root) {
        StringBuilder all = new StringBuilder();
        if (root instanceof TextView) {
            all.append(((TextView) root).getText()).append('|');
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void theCardsAndTheSectionsTheUserMaySeeShowWithThePublicationsCount() {
        // the Related_RecentKC columns as the local store keeps them
        Map<?, ?> definition = (Map<?, ?>) get("/generic/entitySearch?entityName=Related_RecentKC").getItems().get(0);
        new OfflineDataHelper().saveOrUpdateEntityToDB(app, "Related_RecentKC",
                new Gson().toJson(((Map<?, ?>) definition.get("searchEntityDefn")).get("resultAttributes")));

        ProductCategoryInfoActivity activity = openCategory("501");
        String cards = texts(activity.findViewById(R.id.ll_ctgry_cards));
        assertTrue(cards, cards.contains("BRAND_A|Brand A Condenser Pads|Pads and risers for outdoor condensing units.|"));

        // tech1 may read descriptions (KO_CD_RETRIEVE) but not web links (KO_WL_RETRIEVE)
        ExpandableListView sections = activity.findViewById(R.id.el_ctgry_sections);
        ExpandableListAdapter adapter = sections.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals("desc", ((CategorySection) adapter.getGroup(1)).getSectionCode());
        assertEquals("updatePublications", ((CategorySection) adapter.getGroup(2)).getSectionCode());

        View publications = adapter.getGroupView(2, false, null, sections);
        final TextView count = publications.findViewById(R.id.tv_ctgry_grp_item_count);
        assertEquals(View.VISIBLE, publications.findViewById(R.id.ctgry_grp_count).getVisibility());
        assertTrue(SignedInUser.waitFor(() -> "2".contentEquals(count.getText()) && count.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, adapter.getGroupView(0, false, null, sections).findViewById(R.id.ctgry_grp_count).getVisibility());
    }

    @Test
    public void previousAndNextStepThroughTheSectionsEachShowingItsOwnContent() {
        ProductCategoryInfoActivity activity = openCategory("501");
        tapSection(activity, 0);
        Fragment info = shown(activity);
        assertEquals("Category Information|1 Of 3|", texts(info.getView().findViewById(R.id.ll_ctgry_header)).replace("‹|", "").replace("›|", ""));
        assertEquals("BRAND_A|Brand A Condenser Pads|", texts(info.getView().findViewById(R.id.ll_ctgry_section_content)));

        info.getView().findViewById(R.id.ctgry_next).performClick();
        Fragment description = shown(activity);
        assertTrue(description instanceof CategoryDescriptionFragment);
        assertEquals("2 Of 3", ((TextView) description.getView().findViewById(R.id.ctgry_pageno)).getText().toString());
        assertEquals("Pads and risers for outdoor condensing units.|", texts(description.getView().findViewById(R.id.ll_ctgry_section_content)));

        // the links section is not listed for tech1: next goes on to the publications
        description.getView().findViewById(R.id.ctgry_next).performClick();
        Fragment publications = shown(activity);
        assertTrue(publications instanceof NewUpdatePublicationFragment);
        assertEquals("3 Of 3", ((TextView) publications.getView().findViewById(R.id.ctgry_pageno)).getText().toString());

        publications.getView().findViewById(R.id.ctgry_prev).performClick();
        assertTrue(shown(activity) instanceof CategoryDescriptionFragment);
    }

    @Test
    public void newAndUpdatedPublicationsListsTheCategorysItemsAndATapOpensOne() {
        ProductCategoryInfoActivity activity = openCategory("501");
        tapSection(activity, 2);
        Fragment publications = shown(activity);
        final RecyclerView list = publications.getView().findViewById(R.id.el_newUpdatedPublicatios);
        assertTrue(SignedInUser.waitFor(() -> list.getAdapter() != null));
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Alternator belt tension", ((TextView) row.findViewById(R.id.txt_tittlevalue)).getText().toString());
        assertEquals("Procedure, Checklist", ((TextView) row.findViewById(R.id.txt_valuedocumenttype)).getText().toString());
        assertEquals("5", ((TextView) row.findViewById(R.id.txt_visitsvalue)).getText().toString());
        assertEquals("2024-06-12", ((TextView) row.findViewById(R.id.txt_updateddatevalue)).getText().toString());

        row.findViewById(R.id.ll_mainLayout).performClick();
        final Intent[] opened = new Intent[1];
        assertTrue(SignedInUser.waitFor(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals("com.selvimex.androidutils.webview.WebViewActivity", opened[0].getComponent().getClassName());
        assertEquals("9201", opened[0].getStringExtra("SELECTED_RECORD_ID"));
    }

    @Test
    public void subscribeStoresTheSubscriptionAndUnsubscribeReversesIt() {
        ProductCategoryInfoActivity activity = openCategory("502");
        tapSection(activity, 2);
        final Fragment publications = shown(activity);
        final TextView button = publications.getView().findViewById(R.id.txt_subscribe);
        assertEquals(View.VISIBLE, publications.getView().findViewById(R.id.ll_subscribe).getVisibility());
        // the active newsletter is found first: its id is what the subscription is stored under
        assertTrue(SignedInUser.waitFor(() -> ((NewUpdatePublicationFragment) publications).masterId != null));
        settle();
        assertEquals("Subscribe", button.getText().toString());

        button.performClick();
        assertTrue(SignedInUser.waitFor(() -> "Unsubscribe".contentEquals(button.getText())));

        // a fresh screen finds the stored subscription
        ProductCategoryInfoActivity again = openCategory("502");
        tapSection(again, 2);
        final TextView stored = shown(again).getView().findViewById(R.id.txt_subscribe);
        assertTrue(SignedInUser.waitFor(() -> "Unsubscribe".contentEquals(stored.getText())));

        stored.performClick();
        assertTrue(SignedInUser.waitFor(() -> "Subscribe".contentEquals(stored.getText())));
        ProductCategoryInfoActivity third = openCategory("502");
        tapSection(third, 2);
        final Fragment last = shown(third);
        final TextView after = last.getView().findViewById(R.id.txt_subscribe);
        assertTrue(SignedInUser.waitFor(() -> ((NewUpdatePublicationFragment) last).masterId != null));
        settle();
        assertEquals("Subscribe", after.getText().toString());
    }
}
