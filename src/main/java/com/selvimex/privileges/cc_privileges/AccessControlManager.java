/*
 * Both checks read stored state on every call, so nothing is cached. A feature check rebuilds the
 * full feature set each time from four sources, and the sources only add names and never remove
 * them. An access check reads the role set under ROLESET in USER_PREF, which saveRolePreference
 * writes when it is given that key.
 */
package com.selvimex.privileges.cc_privileges;

import android.content.Context;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.clientproperties.AppProperties;
import com.selvimex.domain.cxcloudconfig.CXCloudConfigSource;
import com.selvimex.domain.cxcloudconfig.Hits;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import models.UserSessionInfo;

/**
 * Feature flags and privileges. A feature is on when the installation's defaults (assets
 * app_features.properties), the chosen organization's config, the stored app properties or the user's session
 * lists it; an access code is allowed when it is among the privileges saved at login (ROLESET).
 */
public class AccessControlManager {

    /**
     * Created eagerly; every caller shares this one instance.
     */
    private static final AccessControlManager instance = new AccessControlManager();

    public static AccessControlManager getInstance() {
        return instance;
    }

    public boolean isFeatureIncluded(Context context, String featureKey) {
        // A null context or key answers false instead of throwing.
        if (context == null || featureKey == null) {
            return false;
        }
        return getFeatures(context).contains(featureKey);
    }

    /** Whether the user's saved privileges hold the access code; interface and environment are not used. */
    public boolean isAccessAllowed(Context context, String accessCode, String interfaceName, String envName) {
        if (context == null || accessCode == null) {
            return false;
        }
        // Mode 0 is private mode. If no set was ever saved, the read gives null and the check
        // answers false.
        Set<String> roles = context.getSharedPreferences("USER_PREF", 0).getStringSet("ROLESET", null);
        return roles != null && roles.contains(accessCode);
    }

    public void saveRolePreference(Context context, String key, Set<String> values) {
        // The values are copied into a new set before storing, and commit writes synchronously
        // before returning.
        context.getSharedPreferences("USER_PREF", 0).edit().putStringSet(key, new HashSet<String>(values)).commit();
    }

    private Set<String> getFeatures(Context context) {
        Set<String> features = new HashSet<String>();
        // The defaults are one comma-separated property, so "a, b,,c" yields a, b and c, because
        // each name is trimmed and blanks are skipped.
        String defaults = CommonUtilities.getInstance().getServiceProperties(context, "app_features.properties").getProperty("features");
        if (defaults != null) {
            for (String feature : defaults.split(",")) {
                if (!feature.trim().isEmpty()) {
                    features.add(feature.trim());
                }
            }
        }
        String configJson = context.getSharedPreferences("CX_CLOUD_USER_PREF", 0).getString("CX_CLOUD_CONFIG_JSON", null);
        if (configJson != null) {
            ArrayList<Hits> hits = CommonUtilities.getInstance().getHitsObj(configJson);
            // Only the first hit's _source is used. It is converted to CXCloudConfigSource by a
            // Gson round-trip through JSON text.
            if (hits != null && hits.size() > 0 && hits.get(0) != null && hits.get(0).get_source() != null) {
                Gson gson = new Gson();
                CXCloudConfigSource source = gson.fromJson(gson.toJson(hits.get(0).get_source()), CXCloudConfigSource.class);
                addAll(features, source == null ? null : source.getFeatures());
            }
        }
        AppProperties appProperties = CommonUtilities.getInstance().getAppPropertiesObject(context);
        // The remaining sources are merged in; the set collapses duplicates, and a missing object
        // or list is skipped.
        addAll(features, appProperties == null ? null : appProperties.getFeatures());
        UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(context);
        addAll(features, userSessionInfo == null ? null : userSessionInfo.getFeatures());
        return features;
    }

    private static void addAll(Set<String> features, List<String> more) {
        if (more != null) {
            features.addAll(more);
        }
    }
}
