package com.selvimex.common;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.domain.LocalizationCommonMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class SBNavUtils {
    AppCompatActivity mzContext;

    public String ELASTIC_BASE_URL;
    public String ELASTIC_INBOX_SERVICE_URL;
    public String ELASTIC_META_SERVICE_URL;
    public String ELASTIC_BRANDING_URL;

    public String elasticInboxURL;
    public String elasticMetaURL;
    public String elasticBrandingURL;

    //Private Method for getting string from InputStream file.
    private String readStream(InputStream is) {
        StringBuffer sb = null;
        BufferedReader br = null;
        try {
            sb = new StringBuffer();
            String line;
            try {
                br = new BufferedReader(new InputStreamReader(is));
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable th) {
            throw rethrow$(th);
        }
        return sb.toString();
    }

    /**
     * The passed dialog is ignored and a new one is built on mzContext, so callers must use the
     * returned instance.
     */
    private ProgressDialog setUIForProgressDialog(ProgressDialog progress) {
        String localised_loadingplswait_text = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
        progress = new ProgressDialog(mzContext);
        // Falls back to a fixed English text when no localised message is available.
        if (localised_loadingplswait_text == null) {
            progress.setMessage("Loading Please wait...");
        } else {
            progress.setMessage(localised_loadingplswait_text);
        }
        progress.setIndeterminate(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the caller must dismiss it when loading ends or the screen stays
        // blocked.
        progress.setCancelable(false);
        return progress;
    }


    //:Role Names for Customer, user, technician and company
    private String getUserGroupName(String sbName, Context context) {
        // Role names default to the claim set; the switch swaps in the set for the given SB name.
        String userGroup = "customer";
        String userRole = "Claim_User_Save";
        String companyRole = "Claim_Save";
        String customerRole = "Claim_Customer_Save";
        String technicianRole = "ServiceCalendarUser_Retrieve";

        // fetch roles based on the SB name
        switch (sbName) {
            case "SERVICE_ORDER":
                userRole = "ServiceOrder_User_Save";
                companyRole = "ServiceOrder_Save";
                customerRole = "ServiceOrder_Customer_Save";
                // This repeats the default technician role; only the support and registration
                // cases change it.
                technicianRole = "ServiceCalendarUser_Retrieve";
                break;
            case "SB_WARRANTY":
                userRole = "Claim_User_Save";
                companyRole = "Claim_Save";
                customerRole = "Claim_Customer_Save";
                break;
            case "SERVICE_QUOTE":
                userRole = "ServiceQuote_User_Save";
                companyRole = "ServiceQuote_Save";
                customerRole = "ServiceQuote_Customer_Save";
                break;
            case "PURCHASE_ORDER":
                userRole = "PurchaseOrder_User_Save";
                companyRole = "PurchaseOrder_Save";
                customerRole = "PurchaseOrder_Customer_Save";
                technicianRole = "ServiceCalendarUser_Retrieve";
                break;
            case "SERVICE_PLAN":
                userRole = "ServicePlan_User_Save";
                companyRole = "ServicePlan_Save";
                customerRole = "ServicePlan_Customer_Save";
                break;
            case "SB_PARTS_SUPPORT":
                userRole = "PartsSupport_User_Save";
                companyRole = "PartsSupport_Save";
                customerRole = "PartsSupport_Customer_Save";
                break;
            case "SB_SUPPORT":
                userRole = "ProductSupport_User_Save";
                companyRole = "ProductSupport_Save";
                customerRole = "ProductSupport_Customer_Save";
                technicianRole = "TechnicianActivity_User_Save";
                break;
            case "SB_REGISTRATION":
                userRole = "ProductRegistration_User_Save";
                companyRole = "ProductRegistration_Save";
                customerRole = "ProductRegistration_Customer_Save";
                technicianRole = "TechnicianActivity_User_Save";
                break;
            case "SB_RETURNS":
                userRole = "OrderReturn_User_Save";
                companyRole = "OrderReturn_Save";
                customerRole = "OrderReturn_Customer_Save";
                break;
            case "SB_INSPECTION":
                userRole = "InspectionForm_User_Save";
                companyRole = "InspectionForm_Save";
                customerRole = "InspectionForm_Customer_Save";
                break;
        }

        // Later checks overwrite earlier ones, so the precedence runs customer, dealer,
        // technician, company, with "customer" kept when no role matches.
        if (CommonUtilities.getInstance().isRoleAvailable(customerRole, context)) {
            userGroup = "customer";
        }
        if (CommonUtilities.getInstance().isRoleAvailable(userRole, context)) {
            userGroup = "dealer";
        }
        if (CommonUtilities.getInstance().isRoleAvailable(technicianRole, context)) {
            userGroup = "technician";
        }
        // Company is checked last, so it overrides technician, dealer and customer whenever
        // several roles are held; reordering these checks changes which group wins.
        if (CommonUtilities.getInstance().isRoleAvailable(companyRole, context)) {
            userGroup = "company";
        }
        // For this client the session type code replaces any role-based group; a null type code
        // leaves the role result in place, and an unmatched code also keeps it.
        if (Utils.getInstance().isAClient("Bluestar") && (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode() != null)) {
            if (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("AM")) {
                userGroup = "AM";
            } else if (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("RM")) {
                userGroup = "RM";
            } else if ((CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("SDE")) || (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("SDH"))) {
                userGroup = "SDE";
            }
        }
        return userGroup;
    }

    //elastic url init with properties
    private void initElasticURLS(String sbName, AppCompatActivity animatedMainActivity) {

        Properties properties = new Properties();
        InputStream inputStream = null;

        try {
            // Names are compared ignoring case here, but the replacement switches below match
            // exactly after trimming, so a name in another case loads a file yet leaves %SBN%
            // unreplaced.
            if (sbName.equalsIgnoreCase("SERVICE_ORDER")
                    || sbName.equalsIgnoreCase("SERVICE_QUOTE")
                    || sbName.equalsIgnoreCase("SB_VOC")
                    || sbName.equalsIgnoreCase("SB_STANDARD_JOBS")
                    || sbName.equalsIgnoreCase("SB_WARRANTY")
                    || sbName.equalsIgnoreCase("SERVICE_PLAN")
                    || sbName.equalsIgnoreCase("SB_SUPPORT")
                    || sbName.equalsIgnoreCase("SB_PARTS_SUPPORT")
                    || sbName.equalsIgnoreCase("SB_REGISTRATION")
                    || sbName.equalsIgnoreCase("SB_SERVICE_ORDER")
                    || sbName.equalsIgnoreCase("SB_WARRANTY")
                    || sbName.equalsIgnoreCase("ReportTime")
                    || sbName.equalsIgnoreCase("IndirectTime")
            ) {
                inputStream = animatedMainActivity.getAssets().open("service_order.properties");
                properties.load(inputStream);
            }

            // Each matching block reopens inputStream and loads into the same Properties, so a
            // name matching two blocks would merge both files, later keys winning.
            if (sbName.equalsIgnoreCase("PURCHASE_ORDER") || sbName.equalsIgnoreCase("SB_PARTS_ORDER")) {
                inputStream = animatedMainActivity.getAssets().open("parts_order.properties");
                properties.load(inputStream);
            }

            if (sbName.equalsIgnoreCase("SB_RETURNS")) {
                inputStream = animatedMainActivity.getAssets().open("parts_order.properties");
                properties.load(inputStream);
            }

            if (sbName.equalsIgnoreCase("SB_INSPECTION") || sbName.equalsIgnoreCase("SB_FORMS")) {
                inputStream = animatedMainActivity.getAssets().open("elastic_meta_urls.properties");
                properties.load(inputStream);
            }

            // If no block matched, nothing was loaded, every property is null and the trim below
            // throws a NullPointerException rather than an IOException, so the fallback values are
            // not used.
            ELASTIC_BASE_URL = properties.getProperty("ELASTIC_BASE_URL");
            ELASTIC_INBOX_SERVICE_URL = properties.getProperty("ELASTIC_INBOX_SERVICE_URL");
            ELASTIC_META_SERVICE_URL = properties.getProperty("ELASTIC_META_SERVICE_URL");
            ELASTIC_BRANDING_URL = properties.getProperty("ELASTIC_BRANDING_URL");

            // Each final URL is the base URL followed by the service path with its placeholders
            // filled; both parts are trimmed so stray spaces from the properties file do not end
            // up inside the URL.
            elasticInboxURL = ELASTIC_BASE_URL.trim()
                    + updateElasticInboxUrl(ELASTIC_INBOX_SERVICE_URL, animatedMainActivity, sbName).trim();
            elasticMetaURL = ELASTIC_BASE_URL.trim()
                    + updateElasticMetaUrl(ELASTIC_META_SERVICE_URL, animatedMainActivity, sbName).trim();
            elasticBrandingURL = ELASTIC_BASE_URL.trim()
                    + updateElasticBrandingUrl(ELASTIC_BRANDING_URL, animatedMainActivity).trim();

           // The stream is closed only on the success path, and only the last one opened, since
           // each load reassigns inputStream.
           if( inputStream != null )
            inputStream.close();

        } catch (IOException ex) {

            ELASTIC_BASE_URL = "https://elastic-cluster.example:9243/";

            // %20 is an encoded space, so the query reads installationCode:<code> AND
            // tenantId:<id> AND sbName:<name>. For installation code 7, tenant 12 and
            // SERVICE_ORDER it becomes
            // installationCode:7%20AND%20tenantId:12%20AND%20sbName:ServiceOrder.
            ELASTIC_INBOX_SERVICE_URL = "meta-form-inbox/inbox/_search?q=installationCode:%IC%%20AND%20tenantId:%TID%%20AND%20sbName:%SBN%";
            ELASTIC_META_SERVICE_URL  = "meta-form-metadata/metadata/_search?q=installationCode:%IC%%20AND%20tenantId:%TID%%20AND%20sbName:%SBN%%20AND%20function:%FN%";

            ELASTIC_BRANDING_URL = properties.getProperty(ELASTIC_BRANDING_URL);

            elasticInboxURL = ELASTIC_BASE_URL.trim()
                    + updateElasticInboxUrl(ELASTIC_INBOX_SERVICE_URL, animatedMainActivity, sbName).trim();
            elasticMetaURL = ELASTIC_BASE_URL.trim()
                    + updateElasticMetaUrl(ELASTIC_META_SERVICE_URL, animatedMainActivity, sbName).trim();
            elasticBrandingURL = ELASTIC_BASE_URL.trim()
                    + updateElasticBrandingUrl(ELASTIC_BRANDING_URL, animatedMainActivity).trim();
        }
    }

    private String updateElasticInboxUrl(String elasticInboxURLTemplate, AppCompatActivity animatedMainActivity, String sb) {

        // Concatenating with "" turns the tenant id into its string form whatever its type, so it
        // can be passed to replace.
        String tenantId = "" + CommonUtilities.getInstance().getUserSessionInfo(animatedMainActivity).getTenant().getTenantId();
        elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%IC%", Utils.geteInstallationCode(animatedMainActivity))
                .replace("%TID%", tenantId);

        // Only %SBN% depends on the SB name; an unlisted name hits default and leaves %SBN% in the
        // URL as literal text.
        switch (sb.trim()) {
            // The SB_ prefixed and plain names map to the same index name, so either spelling
            // queries the same data.
            case "SB_SERVICE_ORDER":
            case "SERVICE_ORDER":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "ServiceOrder");
                break;
            case "SB_SERVICE_QUOTE":
            case "SERVICE_QUOTE":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "ServiceQuote");
                break;
            case "SB_PARTS_ORDER":
            case "PURCHASE_ORDER":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "PurchaseOrder");
                break;
            case "SB_RETURNS":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "OrderReturn");
                break;
            case "SB_SERVICE_PLAN":
            case "SERVICE_PLAN":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "ServicePlan");
                break;
            case "SB_WARRANTY":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "Claim");
                break;
            case "SB_PARTS_SUPPORT":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "PartSupport");
                break;
            case "SB_SUPPORT":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "ProductSupport");
                break;
            case "SB_REGISTRATION":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "ProductRegistration");
                break;
            case "ReportTime":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "ReportTime");
                break;
            // Unlike the meta switch, SB_FORMS is not mapped here and keeps the raw %SBN%
            // placeholder in the inbox URL.
            case "SB_INSPECTION":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "InspectionForm");
                break;
            case "IndirectTime":
                elasticInboxURLTemplate = elasticInboxURLTemplate.replace("%SBN%", "IndirectTime");
                break;
            default:
                break;
        }

        return elasticInboxURLTemplate;
    }

    private String updateElasticMetaUrl(String elasticMetaURLTemplate, AppCompatActivity animatedMainActivity, String sb) {

        String tenantId = "" + CommonUtilities.getInstance().getUserSessionInfo(animatedMainActivity).getTenant().getTenantId();
        elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%IC%", Utils.geteInstallationCode(animatedMainActivity))
                .replace("%TID%", tenantId);

        // This mapping matches the inbox one, plus SB_FORMS, which shares the InspectionForm name
        // with SB_INSPECTION.
        switch (sb.trim()) {
            case "SB_SERVICE_ORDER":
            case "SERVICE_ORDER":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "ServiceOrder");
                break;
            case "SB_SERVICE_QUOTE":
            case "SERVICE_QUOTE":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "ServiceQuote");
                break;
            case "SB_PARTS_ORDER":
            case "PURCHASE_ORDER":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "PurchaseOrder");
                break;
            case "SB_RETURNS":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "OrderReturn");
                break;
            case "SB_SERVICE_PLAN":
            case "SERVICE_PLAN":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "ServicePlan");
                break;
            case "SB_WARRANTY":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "Claim");
                break;
            case "SB_PARTS_SUPPORT":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "PartSupport");
                break;
            case "SB_SUPPORT":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "ProductSupport");
                break;
            case "SB_REGISTRATION":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "ProductRegistration");
                break;
            case "ReportTime":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "ReportTime");
                break;
            case "SB_FORMS":
            case "SB_INSPECTION":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "InspectionForm");
                break;
            case "IndirectTime":
                elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%SBN%", "IndirectTime");
                break;
            default:
                break;
        }

        // %FN% is filled with the user group from the current session's roles, so the meta URL
        // differs per user even for the same SB name.
        elasticMetaURLTemplate = elasticMetaURLTemplate.replace("%FN%", getUserGroupName(sb.trim(), animatedMainActivity));

        return elasticMetaURLTemplate;
    }

    /**
     * Branding needs no SB name: only the installation code and tenant id are filled in, and any
     * %SBN% or %FN% in the template stays as written.
     */
    private String updateElasticBrandingUrl(String elasticBrandingURL, AppCompatActivity animatedMainActivity) {

        String tenantId = "" + CommonUtilities.getInstance().getUserSessionInfo(animatedMainActivity).getTenant().getTenantId();
        return elasticBrandingURL.replace("%IC%", Utils.geteInstallationCode(animatedMainActivity))
                .replace("%TID%", tenantId);
    }
}
