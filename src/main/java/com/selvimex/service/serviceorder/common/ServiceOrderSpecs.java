package com.selvimex.service.serviceorder.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;

import java.io.InputStream;
import java.util.Properties;

/**
 * Process-wide singleton of the service order block: its inbox (the search index inbox URL of
 * service_order.properties) and the new-record screen.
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
        showInboxOf(activity, containerID, args, "SB_SERVICE_ORDER", "ServiceOrder");
    }

    /** The screen of a new record of the block (IS_NEW, MODE 5). */
    public void LaunchNew(String sbName) {
        Intent intent = new Intent("com.selvimex.activity_service_order_view_template_so");
        intent.setPackage(activityInstance.getPackageName());
        intent.putExtra("IS_NEW", true);
        intent.putExtra("MODE", 5);
        intent.putExtra("sb_name", sbName);
        if (intent.resolveActivity(activityInstance.getPackageManager()) != null) {
            activityInstance.startActivity(intent);
        }
    }

    /** The preventive-maintenance tickets inbox: the service order inbox of the host. */
    public void downloadPMSTicketsInboxJson(AppCompatActivity activity) {
        showInboxOf(activity, containerID, null, "SB_SERVICE_ORDER", "ServiceOrder");
    }

    /** Shows a service block's inbox: the inbox URL of service_order.properties for the index name. */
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
        return base.trim() + inbox.trim().replace("%IC%", com.selvimex.androidutils.Utils.geteInstallationCode(activity))
                .replace("%TID%", "" + CommonUtilities.getInstance().getTenantId(activity)).replace("%SBN%", indexSbName);
    }
}
