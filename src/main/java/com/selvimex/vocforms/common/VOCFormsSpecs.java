/*
 * Holds, in one shared instance, the state of a forms module: the host activity, the fragment
 * container ids, a custom typeface, and three search-service URLs for inbox, metadata and
 * branding. initVocFormsSpecs must run first. It stores the activity and container, loads the
 * font, builds the URLs and opens the overview fragment. The URLs are read as templates from a
 * properties asset, or from built-in defaults, and their %IC%, %TID%, %SBN% and %FN% placeholders
 * are filled from the installation code, the session tenant, a fixed sbName and a role-derived
 * function name.
 */
package com.selvimex.vocforms.common;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.vocforms.fragments.VOCFormsOverViewFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VOCFormsSpecs {

    /**
     * container_ID and activityInstance hold the current target and can be changed later by
     * setContainer_ID, while the main fields keep the values set by initVocFormsSpecs.
     */
    public int container_ID = 0;

    public int mainContainer_ID = 0;

    public int subContainer_ID = 0;

    public AppCompatActivity activityInstance = null;

    public AppCompatActivity mainActivityInstance = null;

    public Typeface typeFace;

    public String elasticInboxURL;

    public String elasticMetaURL;
    
    public String elasticBrandingURL;

    private String ELASTIC_BASE_URL;

    private String ELASTIC_INBOX_SERVICE_URL;

    private String ELASTIC_META_SERVICE_URL;
    
    private String ELASTIC_BRANDING_URL;

    private Properties VOC_META_PROPERTIES = new Properties();

    /**
     * Created eagerly and shared by every caller, so its public fields are shared mutable state.
     */
    private static VOCFormsSpecs ourInstance = new VOCFormsSpecs();

    public static VOCFormsSpecs getInstance() {
        return ourInstance;
    }

    /**
     * Changes only the current container and activity; mainContainer_ID and mainActivityInstance
     * stay as set by initialisation.
     */
    public void setContainer_ID(AppCompatActivity activityInstance, int container_ID) {

        this.container_ID = container_ID;

        this.activityInstance = activityInstance;
    }

    public AppCompatActivity getActivityInstance() {
        return this.activityInstance;
    }

    public int getContainer_ID() {
        return this.container_ID;
    }

    public int getMainContainer_ID() {
        return this.mainContainer_ID;
    }

    public void initVocFormsSpecs(AppCompatActivity activity, int _container_ID ) {

        this.container_ID = _container_ID;

        this.mainContainer_ID = _container_ID;

        this.activityInstance = activity;

        this.mainActivityInstance = activity;

        final Typeface tf = Typeface.createFromAsset(
                activityInstance.getAssets(), "fonts/ccmize.ttf");
        typeFace = tf;

        // Must run after activityInstance is assigned, because the URL update methods read it to
        // get the installation code, the tenant and the roles.
        initElasticURLS(activity);

        Bundle bundle = new Bundle();
        // Opens the overview fragment in the current container with an empty Bundle.
        NavigationHandler.getInstance().navigateToFragment(this.container_ID, this.activityInstance.getSupportFragmentManager(),
                this.activityInstance.getSupportFragmentManager().beginTransaction(), new VOCFormsOverViewFragment(),bundle);

    }

    /**
     * Initialize the elastic URLs for inbox, meta and branding
     * @param activity the activity instance
     */
    private void initElasticURLS( AppCompatActivity activity ){

        try {

            InputStream rawResource = activity.getAssets().open("elastic_meta_urls.properties");

            VOC_META_PROPERTIES.load(rawResource);

            this.ELASTIC_BASE_URL = VOC_META_PROPERTIES.getProperty("ELASTIC_BASE_URL");

            this.ELASTIC_INBOX_SERVICE_URL = VOC_META_PROPERTIES.getProperty("ELASTIC_INBOX_SERVICE_URL");

            this.ELASTIC_META_SERVICE_URL = VOC_META_PROPERTIES.getProperty("ELASTIC_META_SERVICE_URL");

            this.ELASTIC_BRANDING_URL = VOC_META_PROPERTIES.getProperty("ELASTIC_BRANDING_URL");

            // All four keys must be in the asset. A missing key gives null, and the following trim
            // throws a NullPointerException, which the IOException handler below does not catch.
            this.elasticInboxURL = this.ELASTIC_BASE_URL.trim() + updateElasticInboxUrl(this.ELASTIC_INBOX_SERVICE_URL).trim();
            this.elasticMetaURL = this.ELASTIC_BASE_URL.trim() + updateElasticMetaUrl(this.ELASTIC_META_SERVICE_URL).trim();

            this.elasticBrandingURL = this.ELASTIC_BASE_URL.trim() + updateElasticBrandingUrl(this.ELASTIC_BRANDING_URL).trim();
            
            rawResource.close();

        } catch (IOException e) {

            // If the asset cannot be read, built-in defaults are used for the base and the inbox,
            // meta and branding paths.
            this.ELASTIC_BASE_URL = "https://search.example:9243/";
            this.ELASTIC_INBOX_SERVICE_URL = "meta-form-inbox/inbox/_search?q=installationCode:%IC%%20AND%20tenantId:%TID%%20AND%20sbName:%SBN%";
            this.ELASTIC_META_SERVICE_URL = "meta-form-metadata/metadata/_search?q=installationCode:%IC%%20AND%20tenantId:%TID%%20AND%20sbName:%SBN%%20AND%20function:%FN%";
            // The default is used only when the key is absent from VOC_META_PROPERTIES. That
            // object can still hold keys from a partial load or from an earlier call on this
            // shared instance.
            this.ELASTIC_BRANDING_URL = VOC_META_PROPERTIES.getProperty("ELASTIC_BRANDING_URL",
                    "meta-form-branding/branding/_search?q=installationCode:%IC%%20AND%20tenantId:%TID%");

            this.elasticInboxURL = this.ELASTIC_BASE_URL.trim() + updateElasticInboxUrl(this.ELASTIC_INBOX_SERVICE_URL).trim();
            this.elasticMetaURL = this.ELASTIC_BASE_URL.trim() + updateElasticMetaUrl(this.ELASTIC_META_SERVICE_URL).trim();
            this.elasticBrandingURL = this.ELASTIC_BASE_URL.trim() + updateElasticBrandingUrl(this.ELASTIC_BRANDING_URL).trim();
        }
    }


    /**
     * Updates the elastic inbox url with app specific parameters
     * @param elasticInboxURL the inbox url
     */
    private String updateElasticInboxUrl(String elasticInboxURL) {

        final String installationCode = Utils.geteInstallationCode(activityInstance);

        final String sbName = "voc";

        final String tenandId = "" + CommonUtilities.getInstance().getUserSessionInfo(activityInstance).getTenant().getTenantId();

        // Values are inserted without URL encoding. Example: with installation code ABC and tenant
        // 7, "installationCode:%IC%%20AND%20tenantId:%TID%%20AND%20sbName:%SBN%" becomes
        // "installationCode:ABC%20AND%20tenantId:7%20AND%20sbName:voc".
        String updatedServiceURL = elasticInboxURL.replace("%IC%", installationCode);

        updatedServiceURL = updatedServiceURL.replace("%TID%", tenandId);

        return updatedServiceURL.replace("%SBN%", sbName);
    }

    /**
     * Updates the elastic meta url with app specific parameters
     * @param elasticMetaURL the meta url
     */
    private String updateElasticMetaUrl(String elasticMetaURL){


        final String installationCode = Utils.geteInstallationCode(activityInstance);

        // The metadata query uses "ProductSupport" as sbName, while the inbox query uses "voc".
        final String sbName = "ProductSupport";

        final String tenandId = "" + CommonUtilities.getInstance().getUserSessionInfo(activityInstance).getTenant().getTenantId();

        // The %FN% value is the user type from getGroupName, so the metadata query depends on the
        // roles the session holds.
        final String functionName = getGroupName();

        String updatedServiceURL = elasticMetaURL.replace("%IC%", installationCode);

        updatedServiceURL = updatedServiceURL.replace("%TID%", tenandId);

        updatedServiceURL = updatedServiceURL.replace("%SBN%", sbName);

        return updatedServiceURL.replace("%FN%", functionName);
    }
    
  
    /**
     * Updates the elastic branding url with app specific parameters
     * @param elasticBrandingURL the branding url
     */
    private String updateElasticBrandingUrl(String elasticBrandingURL){


        final String installationCode = Utils.geteInstallationCode(activityInstance);

        final String tenandId = "" + CommonUtilities.getInstance().getUserSessionInfo(activityInstance).getTenant().getTenantId();

        // Only %IC% and %TID% are replaced; any other placeholders in a branding template stay as
        // they are.
        String updatedServiceURL = elasticBrandingURL.replace("%IC%", installationCode);

        updatedServiceURL = updatedServiceURL.replace("%TID%", tenandId);

        return updatedServiceURL;
    }

    /**
     * Each role check overwrites the previous result, so the last match wins, in the order
     * company, technician, dealer, customer. Example: a user holding both the customer role and
     * the technician role gets "technician"; a user with none of these roles gets "none".
     */
    private String getGroupName() {

        String userType = "none";
        String customerRole = "ProductSupport_Customer_Save";
        if (CommonUtilities.getInstance().isRoleAvailable(customerRole, activityInstance)) {
            userType = "customer";
        }

        String endUserRole = "ProductSupport_User_Save";
        if (CommonUtilities.getInstance().isRoleAvailable(endUserRole, activityInstance)) {
            userType = "dealer";
        }

        String technicianRole = "TechnicianActivity_User_Save";
        if (CommonUtilities.getInstance().isRoleAvailable(technicianRole, activityInstance)) {
            userType = "technician";
        }

        String superUser = "ProductSupport_Save";
        if (CommonUtilities.getInstance().isRoleAvailable(superUser, activityInstance)) {
            userType = "company";
        }
        return userType;
    }
}
