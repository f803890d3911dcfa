/*
 * Maps short codes to display values: a status code to a colour from the app resources, and an SB
 * name to a header title or to a header icon string. Each method is stateless and independent of
 * the others. The title and icon methods run substring tests in a fixed order, so the first
 * matching branch wins.
 */
package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;

public class MZDyUtils {

    /**
     * Matching is exact and case-sensitive on the whole string, so "in work" falls to the default
     * branch. A null code throws NullPointerException from the string switch.
     */
    public static int getSOStatusColor(AppCompatActivity mzContext, String statusCode){
        switch (statusCode){
            case "Draft":
                return mzContext.getResources().getColor(R.color.status_draft_so);
            // Both spellings, with and without the space, map to the same in-work colour.
            case "In Work":
            case "InWork":
                return mzContext.getResources().getColor(R.color.status_inwork);
            // Stop Work has no colour of its own and reuses the estimate-reject colour.
            case "Stop Work":
                return mzContext.getResources().getColor(R.color.STATUS_ESTIMATE_REJECT);
            case "Completed":
                return mzContext.getResources().getColor(R.color.status_completed);
            case "Unallocated":
                return mzContext.getResources().getColor(R.color.status_unallocated);
            case "Allocated":
                return mzContext.getResources().getColor(R.color.status_allocated);
            case "Deleted":
                return mzContext.getResources().getColor(R.color.status_deleted);
            case "Cancelled":
                return mzContext.getResources().getColor(R.color.STATUS_CANCELLED);
            case "Need Info":
                return mzContext.getResources().getColor(R.color.status_need_info);
            case "Rejected":
                return mzContext.getResources().getColor(R.color.status_rejected);
            // Any unlisted code gets the same colour as Draft.
            default:
                return mzContext.getResources().getColor(R.color.status_draft_so);
        }
    }

    /**
     * Returns the first title whose marker is a substring of sbName, or sbName itself when nothing
     * matches. A null sbName throws NullPointerException at the first contains call. Only
     * SB_REGISTRATION and SB_FORMS must match the whole name, ignoring case; every other test is a
     * case-sensitive substring test.
     */
    public static String getSBName(String sbName) {
        String header_specialization = sbName;
        // WARRANTY is tested first, so a name holding both WARRANTY and ORDER yields "Warranty".
        if (sbName.contains("WARRANTY")) {
            header_specialization = "Warranty";
        } else if (sbName.contains("PURCHASE_ORDER")) {
            header_specialization = "Order";
        } else if (sbName.contains("ORDER")) {
            header_specialization = "Service Order";
        } else if (sbName.contains("QUOTE")) {
            header_specialization = "Service Quote";
        } else if (sbName.contains("SERVICE_PLAN")) {
            header_specialization = "Service Plan";
        } else if (sbName.contains("SB_PARTS_SUPPORT")) {
            header_specialization = "Parts Support";
        } else if (sbName.contains("SB_SUPPORT")) {
            header_specialization = "Product Support";
        } else if (sbName.contains("BULK_REGISTRATION_BY_INVOICE")) {
            header_specialization = "Registration By Invoice";
        } else if (sbName.contains("BULK_REGISTRATION")) {
            header_specialization = "Bulk Registration";
        } else if (sbName.equalsIgnoreCase("SB_REGISTRATION")) {
            header_specialization = "Registration";
        } else if (sbName.contains("SO_STOP_WORK")) {
            header_specialization = "Stop Work";
        } else if (sbName.contains("SB_SO_CLK")) {
            header_specialization = "Clock In/Clock Out";
        } else if (sbName.contains("SO_DISPATCH")) {
            header_specialization = "Dispatch";
        } else if (sbName.contains("ReportTime")) {
            header_specialization = "Report Time";
        } else if (sbName.contains("SB_INSPECTION")) {
            header_specialization = "Inspection";
        } else if (sbName.equalsIgnoreCase("SB_FORMS")) {
            header_specialization = "PDI";
        }
        return header_specialization;
    }

    /**
     * Resolves a header icon string with first-match substring tests like getSBName, but over a
     * slightly different set of markers. SERVICE_ORDER, QUOTE, RETURNS and SO_DISPATCH all share
     * the service icon. An unmatched name yields an empty string rather than the name itself.
     */
    public static String getSBIcon(AppCompatActivity appCompatActivity, String sbName) {
        String header_icon = "";
        if (sbName.contains("WARRANTY")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_warranty);
        } else if (sbName.contains("SERVICE_ORDER")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_service);
        } else if (sbName.contains("QUOTE")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_service);
        } else if (sbName.contains("PURCHASE_ORDER")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_parts_order);
        } else if (sbName.contains("RETURNS")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_service);
        } else if (sbName.contains("SERVICE_PLAN")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_service_plan);
        } else if (sbName.contains("SB_PARTS_SUPPORT")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_support);
        } else if (sbName.contains("SB_SUPPORT")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_support);
        } else if (sbName.contains("SB_REGISTRATION")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_registration);
        } else if (sbName.contains("BULK_REGISTRATION_BY_INVOICE")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_registration);
        } else if (sbName.contains("BULK_REGISTRATION")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_registration);
        } else if (sbName.contains("SO_STOP_WORK")) {
            header_icon = "Stop Work";
        } else if (sbName.contains("SB_SO_CLK")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_clock_in_clock_out);
        } else if (sbName.contains("SO_DISPATCH")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_service);
        } else if (sbName.contains("ReportTime")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_report_time);
        } else if (sbName.contains("SB_INSPECTION")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_inspection);
        } else if (sbName.equalsIgnoreCase("SB_FORMS")) {
            header_icon = appCompatActivity.getResources().getString(R.string.sb_pdi);
        }
        return header_icon;
    }
}
