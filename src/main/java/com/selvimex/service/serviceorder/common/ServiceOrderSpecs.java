package com.selvimex.service.serviceorder.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.common.SBNavUtils;
import com.selvimex.domain.MizeResponse;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.offlinedataapi.OfflineDataHelper;

import java.io.InputStream;
import java.util.Properties;

/**
 * Process-wide singleton of the service order block: its inbox (the search index inbox URL of
 * service_order.properties) and the new-record screen on the block's meta.
 */
public class ServiceOrderSpecs {

    private static final ServiceOrderSpecs ourInstance = new ServiceOrderSpecs();

    public AppCompatActivity activityInstance;

    public int containerID;

    public static ServiceOrderSpecs getInstance() {
        return ourInstance;
    }

    /** Keeps the host activity and container of the block's screens. */
    public void initCommonSOSpecs(AppCompatActivity activity, int containerID) {
        this.activityInstance = activity;
        this.containerID = containerID;
    }

    /** Shows the service order inbox in the container. */
    public void initNewServiceOrderSpecs(AppCompatActivity activity, int containerID, Bundle args) {
        initCommonSOSpecs(activity, containerID);
        showInboxOf(activity, containerID, args, "SERVICE_ORDER", "ServiceOrder");
    }

    /** The screen of a new record of the block (IS_NEW, MODE 5). */
    public void LaunchNew(String sbName) {
        launchNewOf(activityInstance, "SERVICE_ORDER");
    }

    /**
     * Opens the service blocks' record screen on a new record (the service order domain template)
     * once the block's meta (metaSbName) is loaded from the search index; the record's sb_name is
     * that meta's storage name, under which its fields read their lookups.
     */
    public static void launchNewOf(final AppCompatActivity activity, final String metaSbName) {
        final Intent intent = new Intent("com.selvimex.activity_service_order_view_template_so");
        intent.setPackage(activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }
        new SBNavUtils().loadMetaOnly(activity, metaSbName, null, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                String storageName = Utils.getInstance().getMetaStorageName(activity, metaSbName);
                OfflineDataHelper db = new OfflineDataHelper();
                intent.putExtra("META_JSON", db.getEntityFromDB(activity, storageName + "_META_JSON"));
                intent.putExtra("BRANDING_JSON", db.getEntityFromDB(activity, storageName + "_COMP_STYLE"));
                intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "service_order_domain.json"));
                intent.putExtra("IS_NEW", true);
                intent.putExtra("MODE", MZBaseDyActivity.NEW_MODE_CONSTATNT);
                intent.putExtra("sb_name", metaSbName);
                activity.startActivity(intent);
            }
        });
    }

    /** The preventive-maintenance tickets inbox: the service order inbox of the host. */
    public void downloadPMSTicketsInboxJson(AppCompatActivity activity) {
        showInboxOf(activity, containerID, null, "SERVICE_ORDER", "ServiceOrder");
    }

    /**
     * Shows a service block's inbox: the inbox URL of service_order.properties for the index name;
     * a tapped record opens under sbName, the name of the block's meta (as New uses it).
     */
    public static void showInboxOf(AppCompatActivity activity, int containerID, Bundle args, String sbName, String indexSbName) {
        Bundle bundle = args != null ? args : new Bundle();
        bundle.putString("sb_name", sbName);
        bundle.putString("entityName", indexSbName);
        bundle.putString("URL", inboxUrl(activity, indexSbName));
        NavigationHandler.getInstance().navigateToFragment(containerID, activity.getSupportFragmentManager(),
                activity.getSupportFragmentManager().beginTransaction(), new ServiceInboxFragment(), bundle);
    }

    private static String inboxUrl(AppCompatActivity activity, String indexSbName) {
        Properties properties = new Properties();
        try {
            InputStream in = activity.getAssets().open("service_order.properties");
            properties.load(in);
            in.close();
        } catch (Exception e) {
            return null;
        }
        String base = properties.getProperty("ELASTIC_BASE_URL");
        String inbox = properties.getProperty("ELASTIC_INBOX_SERVICE_URL");
        if (base == null || inbox == null) {
            return null;
        }
        return base.trim() + inbox.trim().replace("%IC%", Utils.geteInstallationCode(activity))
                .replace("%TID%", "" + CommonUtilities.getInstance().getTenantId(activity)).replace("%SBN%", indexSbName);
    }
}
