/*
 * Hosts the attachments-and-comments fragments and picks one of three flows from the launch
 * extras. With IS_KO, a JSON knowledge item is parsed, a visit is posted, attachments are
 * downloaded, and the result fragment is shown with the returned summary. With IS_PARTS_CATALOG,
 * an entity search result fragment is shown. Otherwise the search fragment is shown with all
 * extras. Fragments and the save helper reach shared state through a static instance set in the
 * constructor, static share fields, and public fields and accessors. The action-bar Save item
 * hands the current domain object to GlobalAttachmentsAndCommentsSave.
 */
package com.selvimex.channelconnect.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.asynctaskpost.GlobalAttachmentDownloadAsyncTaskPost;
import com.selvimex.channelconnect.fragment.AttachmentAndCommentsResultFragment;
import com.selvimex.channelconnect.fragment.AttachmentCommentsSearchFragment;
import com.selvimex.channelconnect.fragment.GlobalCommentsFragment;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.attachmentandcomments.GlobalAttachmentAndCommentsDomain;
import com.selvimex.domain.attachmentandcomments.GlobalAttributes;
import com.selvimex.domain.attachmentandcomments.GlobalComment;
import com.selvimex.domain.attachmentandcomments.KCGlobalAttachmentAndComment;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.voc.VocSummary;
import com.selvimex.entityactivity.common.EntityActivityUtils;
import com.selvimex.entityactivity.fragments.EASearchResultFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalAttachmentsCommentsActivity extends AppCompatActivity {

    public TextView text_actionbar_title;
    public TextView text_back_arrow_img;
    public RelativeLayout relativeLayoutSave;

    /**
     * Assigned in the constructor, so getInstance returns the most recently constructed activity
     * until another one is created.
     */
    static GlobalAttachmentsCommentsActivity globalAttachmentsCommentsActivity;

    private EditText commentsEdiText;

    /**
     * Static, so the value outlives this activity; onCreate overwrites it on every creation from
     * the isFromShare extra, defaulting to false.
     */
    public static boolean isFromShare = false;
    /**
     * Set only when the SHARE_FILE_PATH extra is present; otherwise it keeps the value left by an
     * earlier instance.
     */
    public static Uri shareFilePath = null;

    private GlobalCommentsFragment globalCommentsFragment;
    List<GlobalComment> newCommentsObj;

    public EditText getCommentsEdiText() {
        return commentsEdiText;
    }

    public void setCommentsEdiText(EditText commentsEdiText) {
        this.commentsEdiText = commentsEdiText;
    }

    public GlobalCommentsFragment getGlobalCommentsFragment() {
        return globalCommentsFragment;
    }

    public void setGlobalCommentsFragment(GlobalCommentsFragment globalCommentsFragment) {
        this.globalCommentsFragment = globalCommentsFragment;
    }

    //Comment Type
    public static String globalCommentType;

    // Inserting new Files
    public Map<String,byte[]> mMapImages = new HashMap<String,byte[]>();

    /**
     * Exposed through its getter and setter for fragments; nothing shown in this class assigns it
     * directly.
     */
    GlobalAttributes[] globalAttributes;

    public String statusCode = null;
    /**
     * Set true only in the knowledge-item flow and cleared whenever back navigation closes the
     * screen; saveInfo reads it to choose which save call to make.
     */
    public boolean isFromKO = false;
    /**
     * In the knowledge-item flow this list is replaced by a copy of the domain object's
     * attachments; in the other flows it stays empty unless a setter replaces it.
     */
    public List<EntityAttachment> mainAttachments = new ArrayList<>();

    public static GlobalAttachmentsCommentsActivity getInstance() {
        return globalAttachmentsCommentsActivity;
    }

    public GlobalAttachmentsCommentsActivity() {
        globalAttachmentsCommentsActivity = this;
    }

    public List<GlobalComment> getNewCommentsObj() {
        return newCommentsObj;
    }

    public void setNewCommentsObj(List<GlobalComment> newCommentsObj) {
        this.newCommentsObj = newCommentsObj;
    }

    public GlobalAttributes[] getGlobalAttributes() {
        return globalAttributes;
    }

    public void setGlobalAttributes( GlobalAttributes[] globalAttributes) {
        this.globalAttributes = globalAttributes;
    }

    public List<EntityAttachment> getMainAttachments() {
        return mainAttachments;
    }

    public void setMainAttachments(List<EntityAttachment> mainAttachments) {
        this.mainAttachments = mainAttachments;
    }

    public Map<String, byte[]> getmMapImages() {
        return mMapImages;
    }

    public void setmMapImages(Map<String, byte[]> mMapImages) {
        this.mMapImages = mMapImages;
    }

    public GlobalAttachmentAndCommentsDomain getGlobalAttachmentAndCommentsDomain() {
        return globalAttachmentAndCommentsDomain;
    }

    public void setGlobalAttachmentAndCommentsDomain(GlobalAttachmentAndCommentsDomain globalAttachmentAndCommentsDomain) {
        this.globalAttachmentAndCommentsDomain = globalAttachmentAndCommentsDomain;
    }

    /**
     * The object that saveInfo passes to the save helper; in the knowledge-item flow it is the
     * first parsed item, in other flows it is left for fragments to set.
     */
    public GlobalAttachmentAndCommentsDomain globalAttachmentAndCommentsDomain;


    Typeface typeface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_global_attachments_comments);
        // Read on every creation, so a launch without this extra resets the shared flag to false.
        isFromShare = getIntent().getBooleanExtra("isFromShare", false);
        if(getIntent()!=null && getIntent().getStringExtra("SHARE_FILE_PATH")!=null){
            shareFilePath = Uri.parse(getIntent().getStringExtra("SHARE_FILE_PATH"));
        }
        // getInstance() returns this activity here, because the constructor has just assigned it.
        typeface = Typeface.createFromAsset(getInstance().getAssets(), "fonts/" + "ccmize.ttf");
        ActionBar actionBar = getSupportActionBar();
        // The default home, title and up views are hidden so the custom view inflated below is the
        // only action-bar content.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        View mCustomView = LayoutInflater.from(this)
                .inflate(R.layout.profile_actionbar_custom, null);
        text_actionbar_title = (TextView) mCustomView.findViewById(R.id.text_new_reg_actionbar_title);
        text_back_arrow_img = (TextView) mCustomView.findViewById(R.id.text_registration_cross2_Image);
        // The arrow is a glyph drawn with the icon font loaded above, not an image.
        text_back_arrow_img.setText(R.string.arrow_left8);
        text_back_arrow_img.setTypeface(typeface);
        CXBranding.getInstance().setActionBarTitleColor(this, text_actionbar_title);
        CXBranding.getInstance().setActionBarBackArrowColor(this, text_back_arrow_img);
        CXBranding.getInstance().setActionBarColor(this, mCustomView);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
        if(getIntent()!=null) {

            if (getIntent().getBooleanExtra("IS_KO",false)) {
                isFromKO = true;
                if(getIntent().getStringExtra("KNOWLEDGE_ITEM")!=null) {
                    String KCExtra = getIntent().getStringExtra("KNOWLEDGE_ITEM");
                    KCGlobalAttachmentAndComment[] objkcKnowledgeCategoryItems;
                    if (KCExtra != null) {
                        // The extra holds a JSON array; only its first element is used, and an
                        // empty array leaves the domain object unset.
                        objkcKnowledgeCategoryItems = new Gson().fromJson(KCExtra, KCGlobalAttachmentAndComment[].class);
                        if (objkcKnowledgeCategoryItems != null && objkcKnowledgeCategoryItems.length > 0) {
                            setGlobalAttachmentAndCommentsDomain(objkcKnowledgeCategoryItems[0]);
                        }
                        // Uses the localized label when one exists and falls back to the fixed
                        // English title otherwise.
                        if (LocalizationHelper.getInstance().getLabelDisplayValue(getInstance().getResources().getString(R.string.LABEL_ATTACHMENTS_COMMENTS)) != null) {
                            getInstance().text_actionbar_title.setText(LocalizationHelper.getInstance().getLabelDisplayValue(getInstance().getResources().getString(R.string.LABEL_ATTACHMENTS_COMMENTS)));
                        } else {
                            getInstance().text_actionbar_title.setText("Attachments & Comments");
                        }
                        if (getGlobalAttachmentAndCommentsDomain() != null && getGlobalAttachmentAndCommentsDomain().getAttachments() != null) {
                            Gson mGson = new Gson();
                            String mListString = mGson.toJson(getGlobalAttachmentAndCommentsDomain().getAttachments());
                            // Serialising and re-parsing through Gson produces a new
                            // List<EntityAttachment> whose objects are separate from the domain
                            // object's attachments, so edits to this list do not touch the domain
                            // object.
                            mainAttachments = mGson.fromJson(mListString, new TypeToken<List<EntityAttachment>>() {
                            }.getType());
                        }
                        if (objkcKnowledgeCategoryItems != null && objkcKnowledgeCategoryItems.length > 0) {
                            // Starts the chain downloadViewsAndRatings, then downloadAttachments,
                            // then the result fragment; no fragment is shown before that chain
                            // completes.
                            downloadViewsAndRatings(objkcKnowledgeCategoryItems[0]);
                        }
                    }
                }
            }else if (getIntent().getBooleanExtra("IS_PARTS_CATALOG",false)) {
                if (getIntent().getStringExtra("title") != null) {
                    text_actionbar_title.setText(
                        getIntent().getStringExtra("title"));
                }
                // Filters and search criteria are reset to null before the search result fragment
                // is shown, so it starts without earlier selections.
                EntityActivityUtils.getInstance().setSelctedFilters(null);
                EntityActivityUtils.getInstance().setSearchCriteria(null);
                getInstance().moveToFragment(new EASearchResultFragment(), getIntent().getExtras());
                // Only this flow sets a click handler on the back arrow; it closes the screen
                // directly without back-stack handling.
                text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            else {
                // All launch extras are passed unchanged to the search fragment.
                Bundle bundle = getIntent().getExtras();
                moveToFragment(new AttachmentCommentsSearchFragment(), bundle);
            }
        }else {
            moveToFragment(new AttachmentCommentsSearchFragment());

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so portrait is forced again after each return to this screen
        // while the feature is included.
        if(AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_FORCE_ENABLE_PORTRAIT"))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    /**
     * Delegates to NavigationHandler with this screen's content frame; any exception is printed
     * and swallowed, so a failed navigation leaves the current fragment in place.
     */
    public void moveToFragment(Fragment fragment) {
        try {
            NavigationHandler navigationHandler = NavigationHandler.getInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            navigationHandler.navigateToFragment(R.id.content_frame_attachments_comments,
                    getSupportFragmentManager(), fragmentTransaction, fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the overload above, but also hands the bundle to NavigationHandler for the fragment.
     */
    public void moveToFragment(Fragment fragment, Bundle data) {
        try {
            NavigationHandler navigationHandler = NavigationHandler.getInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            navigationHandler.navigateToFragment(R.id.content_frame_attachments_comments,
                    getSupportFragmentManager(), fragmentTransaction, fragment, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // finish() only asks the activity to close, so execution continues to the checks below in
        // every case.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            isFromKO = false;
            finish();
        }
        Bundle bundle = getIntent().getExtras();
        // The IS_FROM_SO extra closes the screen on back regardless of the fragment back stack;
        // otherwise the default back handling pops or closes.
        if(bundle!=null && bundle.getBoolean("IS_FROM_SO")){
            isFromKO = false;
            finish();
        }
        else {

            super.onBackPressed();
        }
    }

    private void setAppTheme() {
        CXBranding.getInstance().setAppTheme(this, R.style.BaseActionBarTheme);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Save is shown when there are no extras or IS_FROM_GLOBAL_ACTIVITY is false or absent,
        // and is hidden only when that flag is true.
        if (getIntent().getExtras()==null ||
                (getIntent().getExtras()!=null &&
                        !getIntent().getExtras().getBoolean(
                        "IS_FROM_GLOBAL_ACTIVITY"))) {
            menuInflater.inflate(R.menu.global_attachments_comments_save, menu);
            MenuItem item = menu.findItem(R.id.attachments_comments_save);
            View actionView = item.getActionView();
            TextView btn_save = (TextView) actionView.findViewById(R.id.btn_save);
            // Localized label for the save button
            if (LocalizationHelper.getInstance().getLabelDisplayValue(getInstance().getResources().getString(R.string.Label_Save)) != null) {
                btn_save.setText(LocalizationHelper.getInstance().getLabelDisplayValue(getInstance().getResources().getString(R.string.Label_Save)));
            }

            CXBranding.getInstance().setActionBarBackArrowColor(this, btn_save);
            // The whole action-view layout takes the tap, not just the text, and each tap calls
            // saveInfo.
            relativeLayoutSave = (RelativeLayout) actionView.findViewById(R.id.saveLayout);
            relativeLayoutSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveInfo();
                }

            });

        }
        // Returning true lets the menu be displayed, even when nothing was inflated and it is
        // empty.
        return true;
    }
    public void saveInfo() {
        // The helper is given the shared instance; the knowledge-item flow adds a bundle with
        // IS_KO so the helper can tell the two cases apart.
        GlobalAttachmentsAndCommentsSave saveGlobalAttachmentsAndComments = new GlobalAttachmentsAndCommentsSave(getInstance());
        if (isFromKO) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_KO", true);
            saveGlobalAttachmentsAndComments.saveAttachmentsAndComments(getGlobalAttachmentAndCommentsDomain(),bundle);
        }
        else{
            saveGlobalAttachmentsAndComments.saveAttachmentsAndComments(getGlobalAttachmentAndCommentsDomain());
        }
    }

    /**
     * Joins each message's short description with a trailing newline, so messages "A" and "B" give
     * "A\nB\n" in one dialog; a null meta or an empty message list shows nothing.
     */
    public void handleServiceFailure(ResponseMeta meta) {
        if (meta != null) {
            if (meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
                String info = "";
                for (int i = 0; i < meta.getAppMessages().size(); i++) {
                    info = info + meta.getAppMessages().get(i).getShortDesc() + "\n" ;
                }
                CommonUtilities.getInstance().showDialog(this,null,"Info",info,"Ok");
            }
        }
    }

    /**
     * Returns true only when all three arguments are non-null and access is allowed; any null
     * argument gives false without checking access.
     */
    public boolean isEditable(String accessCode,String interfaceName,String envName) {
        boolean isEditable = false;
        if (accessCode != null && interfaceName != null && envName != null)
        {
            System.out.println("alex isAccessAllowed "+AccessControlManager.getInstance().isAccessAllowed(getInstance(), accessCode, interfaceName, envName));
            if (AccessControlManager.getInstance().isAccessAllowed(getInstance(), accessCode, interfaceName, envName)) {
                isEditable = true;
            }
        }
        return isEditable;
    }

    /**
     * Posts a visit for the knowledge item: its id is sent as a string, its title as entityCode,
     * and the category, subcategory and type are fixed values.
     */
    private void downloadViewsAndRatings(final KCGlobalAttachmentAndComment knowledgeItem) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/vocsummary/visit");
        bundle.putString("REQUEST_TYPE", "POST");

        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("entityId", String.valueOf(knowledgeItem.getId()));
        jsonParams.put("entityCategory", "Manuals");
        jsonParams.put("entityCode", knowledgeItem.getTitle());
        jsonParams.put("entitySubCategory", "KO");
        jsonParams.put("entityType", "Knowledge");

        String postString = new Gson().toJson(jsonParams);
        bundle.putString("postString", postString);
        System.out.println("service tag post: " + postString);
        // Runs on AsyncTaskManager's thread pool, and the listener below continues the chain when
        // the task finishes.
        GenericAsyncTask objGenericAsyncTask = new GenericAsyncTask(GlobalAttachmentsCommentsActivity.this,
                bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse output) {
                VocSummary objVocSummary=null;
                if (output!=null && output.getMeta()!=null && output.getItems()!=null){
                    // The status is compared without regard to case; the items are serialised
                    // again and parsed as a VocSummary array, and only its first element is kept.
                    if(output.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
                        String dataString = new Gson().toJson(output.getItems());
                        objVocSummary = new Gson().fromJson(dataString,
                                VocSummary[].class)[0];
                        Log.d("TAG", "OnTaskCompleted: "+objVocSummary.toString());
                    }

                }
                // Called on success and on failure alike; when the response is missing or not
                // successful, the summary passed on is null.
                downloadAttachments(objVocSummary);
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        });
        objGenericAsyncTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL);

    }

    /**
     * Runs the attachment download task with a null second argument; when it completes, the result
     * fragment is shown with the summary whatever the download returned.
     */
    private void downloadAttachments(final VocSummary vocSummary) {

        AsyncTaskListener listener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse output) {
                // Navigation goes through getInstance(), so it reaches the most recently
                // constructed activity rather than a captured reference.
                GlobalAttachmentsCommentsActivity.getInstance().moveToFragment(
                        new AttachmentAndCommentsResultFragment(vocSummary));
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        };

        GlobalAttachmentDownloadAsyncTaskPost objDownloadAsyncTaskPost = new
                GlobalAttachmentDownloadAsyncTaskPost(getInstance(), null, listener);
        objDownloadAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
    }
}
