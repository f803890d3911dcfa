package com.selvimex.vocforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.xref.EntityXRef;
import com.selvimex.domain.xref.EntityXRefCriteria;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.entityxref.EntityXrefAsynchTask;
import com.selvimex.entityxref.EntityXrefListener;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** Issue 20: the feedback block's form types and its inbox of the signed-in user's records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackSmartBlockTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
    }

    @After
    public void tearDown() {
        app.getSharedPreferences("USER_PREF", 0).edit().clear().commit();
        server.store().remove("vocForms", "type", "ProductFeedback");
    }

    /** The overview's FormType request keeps only active feedback types for the record screen's check. */
    @Test
    public void feedbackFormTypesAreKeptForTheRecordScreen() {
        SignedInUser.signIn(app, "voc.company", "VocCompany1!");
        EntityXRef xref = new EntityXRef();
        xref.setType("FormType");
        xref.setCriteriaList(Arrays.asList(criteria("FormCategory", "Feedback"), criteria("IsStatus", "Y")));
        Bundle bundle = new Bundle();
        bundle.putString("entityXRef", new Gson().toJson(xref));
        bundle.putString("service_url", "/entityXRef/retrievexref");
        final List<List<EntityXRefResult>> got = new ArrayList<>();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EntityXrefAsynchTask(new EntityXrefListener() {
            @Override
            public void onEntityXrefCompleted(List<EntityXRefResult> list) {
                CommonUtilities.getInstance().setFormTypeXRefResultsList(list);
                got.add(list);
            }

            @Override
            public void onEntityXrefCompleted(MizeResponse mizeResponse) {
            }
        }).processEntityXrefRequest(activity, bundle);
        assertTrue(SignedInUser.waitFor(() -> !got.isEmpty()));
        assertEquals(1, got.get(0).size());
        assertTrue(CommonUtilities.getInstance().isFormTypeExist("productfeedback"));
        assertFalse(CommonUtilities.getInstance().isFormTypeExist("ServiceFeedback"));
        assertFalse(CommonUtilities.getInstance().isFormTypeExist("PreDelivery"));
    }

    /** My Feedback: a dealer sees his own records, a company user the whole work queue; a tap hands the row on. */
    @Test
    public void inboxListsTheRecordsOfTheUsersEntity() throws Exception {
        SignedInUser.signIn(app, "voc.company", "VocCompany1!");
        submitFeedback("Slow delivery");
        SignedInUser.signIn(app, "voc.dealer", "VocDealer1!");
        submitFeedback("Great manual");

        TestInbox dealerInbox = showInbox("VocFormUser");
        assertEquals(1, dealerInbox.rows());
        ((ListView) dealerInbox.getView().findViewById(R.id.mz_inbox_list)).performItemClick(null, 0, 0);
        assertEquals("voc.dealer", value(dealerInbox.opened, "master_LoginId"));
        assertEquals("Submitted", value(dealerInbox.opened, "master_StatusCode"));

        SignedInUser.signIn(app, "voc.company", "VocCompany1!");
        assertEquals(2, showInbox("MyVOCFormWQ").rows());
    }

    private TestInbox showInbox(String entityName) throws Exception {
        Properties urls = new Properties();
        try (InputStream in = app.getAssets().open("elastic_meta_urls.properties")) {
            urls.load(in);
        }
        Bundle args = new Bundle();
        args.putString("entityName", entityName);
        args.putString("URL", urls.getProperty("ELASTIC_BASE_URL") + urls.getProperty("ELASTIC_INBOX_SERVICE_URL")
                .replace("%IC%", "").replace("%TID%", "0").replace("%SBN%", "voc"));
        TestInbox inbox = new TestInbox();
        inbox.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inbox).commitNow();
        assertTrue(SignedInUser.waitFor(() -> inbox.loaded()));
        return inbox;
    }

    private void submitFeedback(String comment) {
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL("/vocForm");
        request.setRequestType("POST");
        request.setContent("{\"type\":\"ProductFeedback\",\"category\":\"Feedback\",\"formInstance\":{\"formDefinition\":"
                + "{\"form\":{\"fields\":[{\"id\":1,\"type\":\"text\",\"value\":\"" + comment + "\"}]}}}}");
        NetworkFactory.getNetworkManager().processRequest(request);
    }

    private static String value(HomeList row, String name) {
        for (Attributes attribute : row.getAttributes()) {
            if (name.equals(attribute.getName())) {
                return attribute.getValue();
            }
        }
        return null;
    }

    private static EntityXRefCriteria criteria(String type, String value) {
        EntityXRefCriteria criteria = new EntityXRefCriteria();
        criteria.setType(type);
        criteria.setValue(value);
        return criteria;
    }

    /** An inbox as a smart block makes one: it opens what is tapped. */
    public static class TestInbox extends MZInboxFragment {
        HomeList opened;

        int rows() {
            return ((ListView) getView().findViewById(R.id.mz_inbox_list)).getAdapter().getCount();
        }

        boolean loaded() {
            return getView() != null && (rows() > 0
                    || getView().findViewById(R.id.mz_inbox_empty).getVisibility() == android.view.View.VISIBLE);
        }

        @Override
        public void getDetails(HomeList homeList) {
            opened = homeList;
        }

        @Override
        protected void launchNew() {
        }

        @Override
        protected void launchGlobalSearch() {
        }
    }
}
