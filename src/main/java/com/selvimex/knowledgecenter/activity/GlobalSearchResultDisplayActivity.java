/*
 * Shows knowledge-center keyword search results inside R.id.display_result. onCreate brands the
 * action bar and registers this activity's container with KnowledgeCenterSpecs. When extras are
 * present, it adds a go_to_results flag to them and loads KCSearchKeyWordsFragment with that
 * bundle. The container ID held by KnowledgeCenterSpecs is shared state: onResume points it at
 * this activity, and onPause hands it back to the main activity for global searches. A static
 * field keeps the most recently created instance for getInstance.
 */
package com.selvimex.knowledgecenter.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.knowledgecenter.R;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.knowledgecenter.db.KCDataBaseHelper;
import com.selvimex.knowledgecenter.fragment.KCSearchKeyWordsFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

public class GlobalSearchResultDisplayActivity extends AppCompatActivity {

    private KCDataBaseHelper mydbhelper;
    /**
     * Null until the first onCreate assigns the static field, then holds the most recently created
     * instance.
     */
    public static GlobalSearchResultDisplayActivity getInstance() {
        return globalSearchResultDisplayActivity;
    }
    public static GlobalSearchResultDisplayActivity globalSearchResultDisplayActivity;
    Bundle extras;
    private boolean isProductFilterDone;

    private void setAppTheme() {
        // Goes through getInstance, so it must run after onCreate has assigned the static field.
        CXBranding.getInstance().setAppTheme(GlobalSearchResultDisplayActivity.getInstance(),R.style.BlueActionBarTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalSearchResultDisplayActivity = this;
         setAppTheme();
        setContentView(R.layout.activity_global_search_result_disaplay);
        mydbhelper = new KCDataBaseHelper(this);
        // Registered before the fragment transaction so that knowledge-center code targets this
        // activity's container.
        KnowledgeCenterSpecs.getInstance().setContainerID(this, R.id.display_result);

        // The action bar comes from KnowledgeCenterSpecs' activity instance, not necessarily this
        // activity, and is assumed non-null.
        ActionBar actionBar = KnowledgeCenterSpecs.getInstance().getActivityInstance().getSupportActionBar();
        actionBar.setCustomView(R.layout.kc_search_actionbar_in_keywords_fragment);
        Button backArrowKeywordFragment = (Button) actionBar.getCustomView().findViewById(R.id.back_arrow);
        Button refineSearch = (Button) actionBar.getCustomView().findViewById(R.id.button_refine_search_icon);
        Button scanIcon = (Button) actionBar.getCustomView().findViewById(R.id.button_scan);
        Button favouriteBtn = (Button) actionBar.getCustomView().findViewById(R.id.button_favourite);
        Button clearText = (Button) actionBar.getCustomView().findViewById(R.id.button_clear_txt);
        // The back arrow gets the back-arrow color; the four other buttons get the title color,
        // and the bar background is branded last.
        CXBranding.getInstance().setActionBarBackArrowColor(this,backArrowKeywordFragment);
        CXBranding.getInstance().setActionBarTitleColor(this,favouriteBtn);
        CXBranding.getInstance().setActionBarTitleColor(this,refineSearch);
        CXBranding.getInstance().setActionBarTitleColor(this,scanIcon);
        CXBranding.getInstance().setActionBarTitleColor(this,clearText);
        CXBranding.getInstance().setActionBarColor(this,actionBar.getCustomView());
        extras = getIntent().getExtras();

        if (extras != null) {     //For Lookup
            String callerFragment = extras.getString("type_of_search");

            // For example, "lookup_search" stores 1, while any other value, including a missing
            // key, stores 0. The flag is written into the same bundle the fragment receives.
            if ("lookup_search".equals(callerFragment)) {
                extras.putInt("go_to_results", 1); //Encoded as 1 for Yes
            } else {
                extras.putInt("go_to_results", 0); //Encoded as 0 for No
            }
            // False when the key is absent.
            isProductFilterDone=extras.getBoolean("PRODUCTFILTER_DONE");
            // Global-search initialization runs only when the key is present and set to true.
            if (extras.containsKey("isFromGlobalSearch")) {
                if(extras.getBoolean("isFromGlobalSearch")){
                    KnowledgeCenterSpecs.getInstance().initForGlobalSearch(this, "sb_knowledge_center");
                }
            }

            KCSearchKeyWordsFragment searchKeywordFragment = new KCSearchKeyWordsFragment();
            // The fragment gets the original extras bundle, including the go_to_results entry
            // added above.
            searchKeywordFragment.setArguments(extras);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Not added to the back stack; with no extras no fragment is loaded and the container
            // stays empty.
            fragmentTransaction.replace(R.id.display_result, searchKeywordFragment).commit();
        }


    }


    /**
     * Created in onCreate, so it is null before then.
     */
    public KCDataBaseHelper getMyDBHelper() {
        return mydbhelper;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Portrait is forced on every resume while the feature is included for the
        // knowledge-center activity instance.
        if (AccessControlManager.getInstance().isFeatureIncluded(KnowledgeCenterSpecs.getInstance().getActivityInstance(), "FEATURE_FORCE_ENABLE_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Re-registered on each resume because onPause may have pointed the container back at the
        // main activity.
        KnowledgeCenterSpecs.getInstance().setContainerID(this, R.id.display_result);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // extras is null when the activity was started without any, so the null check avoids
        // calling getString on null.
        String callerFragment = extras != null ? extras.getString("type_of_search") : null;
        // Only "global_search" restores the main activity's container; other search types leave it
        // pointing at this activity.
        if ("global_search".equals(callerFragment)) {
            KnowledgeCenterSpecs.getInstance().setContainerID(KnowledgeCenterSpecs.getInstance().getMainActivityInstance(), KnowledgeCenterSpecs.getInstance().getMainContainer());
        }
    }


}
