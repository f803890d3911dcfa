package com.selvimex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.clientproperties.AppProperties;
import com.selvimex.domain.cxcloudconfig.Hits;
import com.selvimex.domain.user.DateFormat;
import com.selvimex.networkmanager.CXCloudSelectedInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import models.SSOUserSessionInfo;
import models.UserSessionInfo;

/**
 * App-wide helpers: the user's preferences (USER_PREF) and device preferences (kept across logins), the
 * logged-in user's session, roles and privileges, the stored app properties, assets and properties files,
 * dialogs, date/time and encoding helpers.
 */
public class CommonUtilities {

	private static final CommonUtilities instance = new CommonUtilities();
	private static final String USER_PREF = "USER_PREF";
	private static final String DEVICE_PREF = "DEVICE_PREF";
	private static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
	private static final String DEFAULT_DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss";

	/** Cleared when a new session is about to be saved. */
	public static boolean hasLoggedInValue = false;

	/** The privileges of the logged-in user, filled when the session is saved. */
	public List<String> accessablePrivilegesList = new ArrayList<String>();

	/** The app properties' enableAlerts value of the last login. */
	public String alertsEnabled;

	/** When true, background calls made without an explicit choice show no progress dialog. */
	public boolean hideProgressBar = false;

	public static CommonUtilities getInstance() {
		return instance;
	}

	public void savePreference(Context context, String key, String value) {
		context.getSharedPreferences(USER_PREF, 0).edit().putString(key, value).commit();
	}

	public void savePreference(Context context, String key, boolean value) {
		context.getSharedPreferences(USER_PREF, 0).edit().putBoolean(key, value).commit();
	}

	/** The stored text, or "" when nothing is stored under the key. */
	public String getPreference(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(USER_PREF, 0);
		Object value = pref.getAll().get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public boolean isLogeedin(Context context) {
		return context != null && context.getSharedPreferences(USER_PREF, 0).getBoolean("LOGGEDIN", false);
	}

	public void showDialog(Activity activity, String title, String heading, String message, String buttonText) {
		showDialog(activity, title, heading, message, buttonText, null);
	}

	/** Shows the message with one button; the listener, if any, runs after the dialog closes. */
	public void showDialog(Activity activity, String title, String heading, String message, String buttonText,
			final View.OnClickListener listener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(heading)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(buttonText, null)
				.create();
		dialog.show();
		final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void showDeviceBlockAlert(Activity activity, String message, String title, String detail, String buttonText) {
		showDialog(activity, title, title, message, buttonText);
	}

	public void showDialog(Activity activity, String title, String heading, Map<String, AppMessage> messages,
			String buttonText, View.OnClickListener listener) {
		StringBuilder text = new StringBuilder();
		if (messages != null) {
			for (AppMessage message : messages.values()) {
				text.append(message.getShortDesc()).append("\n");
			}
		}
		showDialog(activity, title, heading, text.toString().trim(), buttonText, listener);
	}

	/** Shows the message with two buttons; each listener, if any, runs after the dialog closes. */
	public void showDialog(Activity activity, String title, String heading, String message, String positiveText,
			final View.OnClickListener positiveListener, String negativeText, final View.OnClickListener negativeListener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(heading)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(positiveText, null)
				.setNegativeButton(negativeText, null)
				.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (positiveListener != null) {
					positiveListener.onClick(v);
				}
			}
		});
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (negativeListener != null) {
					negativeListener.onClick(v);
				}
			}
		});
	}

	// ---- device preferences: kept when USER_PREF is cleared at login or logout ----

	public void saveDevicePreference(Context context, String key, boolean value) {
		context.getSharedPreferences(DEVICE_PREF, 0).edit().putBoolean(key, value).commit();
	}

	public boolean getDevicePreferenceFlag(Context context, String key) {
		return context.getSharedPreferences(DEVICE_PREF, 0).getBoolean(key, false);
	}

	public void saveDevicePreferenceValues(Context context, String key, String value) {
		context.getSharedPreferences(DEVICE_PREF, 0).edit().putString(key, value).commit();
	}

	public String getDevicePreferenceValues(Context context, String key) {
		return context.getSharedPreferences(DEVICE_PREF, 0).getString(key, null);
	}

	/** The device's UID, the same one the network layer sends (DEVICE_UID_PREF); made once and kept. */
	public static String getDeviceUID(Context context) {
		SharedPreferences pref = context.getSharedPreferences("DEVICE_UID_PREF", 0);
		String deviceUID = pref.getString("DEVICE_UUID", null);
		if (deviceUID == null) {
			deviceUID = UUID.randomUUID().toString().toUpperCase();
			pref.edit().putString("DEVICE_UUID", deviceUID).commit();
		}
		return deviceUID;
	}

	// ---- the logged-in user ----

	/** Stores the session of the user who logged in, marks the user logged in and takes over the privileges. */
	public void saveUserInfo(Context context, UserSessionInfo userSessionInfo) {
		context.getSharedPreferences(USER_PREF, 0).edit()
				.putString("USER_SESSION_INFO", new Gson().toJson(userSessionInfo))
				.putBoolean("LOGGEDIN", true).commit();
		accessablePrivilegesList = new ArrayList<String>();
		if (userSessionInfo != null && userSessionInfo.getPrivileges() != null) {
			accessablePrivilegesList.addAll(userSessionInfo.getPrivileges());
		}
	}

	public void saveSSOUserInfo(Context context, SSOUserSessionInfo userSessionInfo) {
		saveUserInfo(context, userSessionInfo);
	}

	/** The stored session of the logged-in user, or null when none is stored. */
	public UserSessionInfo getUserSessionInfo(Context context) {
		if (context == null) {
			return null;
		}
		String json = context.getSharedPreferences(USER_PREF, 0).getString("USER_SESSION_INFO", null);
		return json == null ? null : new Gson().fromJson(json, UserSessionInfo.class);
	}

	/** Stores the user's display name. */
	public void saveIntenalNameForApp(Context context, String name) {
		savePreference(context, "INTERNAL_NAME", name);
	}

	public boolean isRoleAvailable(String role, Context context) {
		UserSessionInfo userSessionInfo = getUserSessionInfo(context);
		return role != null && userSessionInfo != null && userSessionInfo.getRoles() != null
				&& userSessionInfo.getRoles().contains(role);
	}

	/**
	 * The user's group for a smart block from the roles held: customer (…_Customer_Save), dealer (…_User_Save),
	 * technician (ServiceCalendarUser_Retrieve) or company (…_Save), later ones winning; "customer" when none
	 * matches. Without a smart block any block's roles count.
	 */
	public String getGroupName(Context context, String sbName) {
		String prefix = sbName == null ? null : SB_ROLE_PREFIXES.get(sbName.toUpperCase(Locale.ENGLISH));
		UserSessionInfo userSessionInfo = getUserSessionInfo(context);
		boolean customer = false, dealer = false, technician = false, company = false;
		if (userSessionInfo != null && userSessionInfo.getRoles() != null) {
			for (String role : userSessionInfo.getRoles()) {
				if (role.equals("ServiceCalendarUser_Retrieve")) {
					technician = true;
				} else if (prefix == null || role.startsWith(prefix + "_")) {
					if (role.endsWith("_Customer_Save")) {
						customer = true;
					} else if (role.endsWith("_User_Save")) {
						dealer = true;
					} else if (role.endsWith("_Save")) {
						company = true;
					}
				}
			}
		}
		return company ? "company" : technician ? "technician" : dealer ? "dealer" : customer ? "customer" : "customer";
	}

	public String getGroupName(Context context) {
		return getGroupName(context, null);
	}

	private static final Map<String, String> SB_ROLE_PREFIXES = new HashMap<String, String>();
	static {
		SB_ROLE_PREFIXES.put("SB_VOC", "VocForm");
		SB_ROLE_PREFIXES.put("SB_KNOWLEDGE_CENTER", "KnowledgeCenter");
		SB_ROLE_PREFIXES.put("SERVICE_ORDER", "ServiceOrder");
		SB_ROLE_PREFIXES.put("SB_WARRANTY", "Claim");
		SB_ROLE_PREFIXES.put("SERVICE_QUOTE", "ServiceQuote");
		SB_ROLE_PREFIXES.put("PURCHASE_ORDER", "PurchaseOrder");
		SB_ROLE_PREFIXES.put("SERVICE_PLAN", "ServicePlan");
		SB_ROLE_PREFIXES.put("SB_RETURNS", "OrderReturn");
		SB_ROLE_PREFIXES.put("SB_INSPECTION", "InspectionForm");
	}

	public String getTenantCode(Context context) {
		UserSessionInfo userSessionInfo = getUserSessionInfo(context);
		return userSessionInfo == null || userSessionInfo.getTenant() == null ? null : userSessionInfo.getTenant().getCode();
	}

	/** The user's tenant id, 0 when no session is stored. */
	public long getTenantId(Context context) {
		UserSessionInfo userSessionInfo = getUserSessionInfo(context);
		return userSessionInfo == null || userSessionInfo.getTenant() == null ? 0 : userSessionInfo.getTenant().getTenantId();
	}

	/** The session cookie saved at login (USER_PREF app_cookie). */
	public String getAppCookie(Context context) {
		return context.getSharedPreferences(USER_PREF, 0).getString("app_cookie", "");
	}

	// ---- app properties and settings files ----

	/** The app properties stored at login, or null. */
	public JSONObject getAppProperties(Context context) {
		String json = context.getSharedPreferences(USER_PREF, 0).getString("app_properties", null);
		try {
			return json == null ? null : new JSONObject(json);
		} catch (Exception e) {
			return null;
		}
	}

	public AppProperties getAppPropertiesObject(Context context) {
		JSONObject appProperties = getAppProperties(context);
		return appProperties == null ? null : new Gson().fromJson(appProperties.toString(), AppProperties.class);
	}

	/** A value of the stored app properties: a top-level key, else one of clientProperties; null when absent. */
	public String getAppPropertiesValueByUsingKey(Context context, String key) {
		JSONObject appProperties = getAppProperties(context);
		if (appProperties == null) {
			return null;
		}
		if (appProperties.has(key) && !appProperties.isNull(key)) {
			return appProperties.optString(key);
		}
		JSONObject clientProperties = appProperties.optJSONObject("clientProperties");
		if (clientProperties != null && clientProperties.has(key) && !clientProperties.isNull(key)) {
			return clientProperties.optString(key);
		}
		return null;
	}

	/** An asset read as text, or null when it cannot be read. */
	public String getJsonFromLoaddedAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** A properties file of the assets; empty when it cannot be read. */
	public Properties getServiceProperties(Context context, String fileName) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(fileName);
			properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}

	public String getPropertyValueFromProperties(Context context, String fileName, String key) {
		return getServiceProperties(context, fileName).getProperty(key);
	}

	/** The back-end's base URL: the chosen organization's, else baseurl.properties' base.url. */
	public String getBaseURL(Context context) {
		if (CXCloudSelectedInstance.getInstance().getSelectedInstanceBaseURL() != null) {
			return CXCloudSelectedInstance.getInstance().getSelectedInstanceBaseURL();
		}
		return getServiceProperties(context, "baseurl.properties").getProperty("base.url");
	}

	/** The document viewer's address, to which an encoded document URL is appended. */
	public String getPDFViewerBaseUrl(Context context) {
		return getBaseURL(context) + getServiceProperties(context, "channelconnect_services.properties").getProperty("pdfViewer");
	}

	/** The hits of a stored search answer (hits.hits), or null. */
	public ArrayList<Hits> getHitsObj(String json) {
		try {
			JSONArray hits = new JSONObject(json).getJSONObject("hits").getJSONArray("hits");
			return new Gson().fromJson(hits.toString(), new TypeToken<ArrayList<Hits>>() {
			}.getType());
		} catch (Exception e) {
			return null;
		}
	}

	/** The installed version code, stored after an upgrade check; 0 until first stored. */
	public int getAppVersionCode(Context context) {
		return context.getSharedPreferences(DEVICE_PREF, 0).getInt("APP_VERSION_CODE", 0);
	}

	public void saveAppVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			context.getSharedPreferences(DEVICE_PREF, 0).edit().putInt("APP_VERSION_CODE", info.versionCode).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The back-end's messages by their field key; messages for one key are joined by new lines. */
	public Map<String, AppMessage> createErrorMsgMap(List<AppMessage> appMessages) {
		Map<String, AppMessage> map = new LinkedHashMap<String, AppMessage>();
		if (appMessages != null) {
			for (AppMessage message : appMessages) {
				if (message.getFieldKey() == null || message.getFieldKey().trim().isEmpty()) {
					continue;
				}
				String key = message.getFieldKey().trim();
				if (map.containsKey(key)) {
					message.setShortDesc(map.get(key).getShortDesc() + "\n" + message.getShortDesc());
				}
				map.put(key, message);
			}
		}
		return map;
	}

	// ---- dates and times ----

	public void saveDatePreference(Context context, String key, ArrayList<DateFormat> dateFormats) {
		savePreference(context, key, new Gson().toJson(dateFormats));
	}

	/** The stored date format of the given type (e.g. "Date", "DateTime"), or null. */
	public SimpleDateFormat getDateFormat(Context context, String type) {
		String json = getPreference(context, "DATE_FORMATS");
		if (json.isEmpty()) {
			return null;
		}
		DateFormat[] formats = new Gson().fromJson(json, DateFormat[].class);
		if (formats != null) {
			for (DateFormat format : formats) {
				if (format != null && type.equalsIgnoreCase(format.getType()) && format.getFormat() != null) {
					return new SimpleDateFormat(format.getFormat(), Locale.ENGLISH);
				}
			}
		}
		return null;
	}

	public SimpleDateFormat getDefaultDateFormat() {
		return new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT, Locale.ENGLISH);
	}

	/** The user's date format, or MM/dd/yyyy. */
	public SimpleDateFormat getDefaultDateFormatOfUser(Context context) {
		SimpleDateFormat format = getDateFormat(context, "Date");
		return format != null ? format : new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.ENGLISH);
	}

	/** A "date time" value split into "dt" and "tm"; empty when it has no time part. */
	public HashMap<String, String> getDateTimeIndividually(Context context, String value) {
		HashMap<String, String> parts = new HashMap<String, String>();
		int space = value.indexOf(' ');
		if (space > 0) {
			parts.put("dt", value.substring(0, space));
			parts.put("tm", value.substring(space + 1).trim());
		}
		return parts;
	}

	/** A 24-hour time (HH:mm or HH:mm:ss) as hh:mm AM/PM; the value itself when it is not such a time. */
	public String getMeridianTimeAsString(String time) {
		try {
			String pattern = time.length() > 5 ? "HH:mm:ss" : "HH:mm";
			Date date = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(time);
			return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);
		} catch (Exception e) {
			return time;
		}
	}

	/** Whole hours and minutes of a number of seconds, e.g. 3725 gives "1h 2 min", 125 gives "2 min". */
	public String getDisplayTimeFromSec(long seconds) {
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		return hours > 0 ? hours + "h " + minutes + " min" : minutes + " min";
	}

	// ---- text, encoding and screen helpers ----

	/** The words of a search text, a "quoted phrase" kept as one token (without its quotes). */
	public String[] getSearchKeyTokensArray(String searchKey) {
		List<String> tokens = new ArrayList<String>();
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(searchKey);
		while (matcher.find()) {
			String token = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
			if (!token.trim().isEmpty()) {
				tokens.add(token.trim());
			}
		}
		return tokens.toArray(new String[0]);
	}

	public boolean isNumeric(String value) {
		return value != null && value.trim().matches("-?\\d+(\\.\\d+)?");
	}

	public boolean isPhoneNumber(String value) {
		return value != null && value.trim().matches("\\+?[0-9 ()\\-]{6,20}");
	}

	/** A URL encoded to be passed as one query value. */
	public String getEncodedURL(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {
			return url;
		}
	}

	/** A file name encoded for use in a URL path (spaces as %20). */
	public String getEncodedFileName(String fileName) {
		try {
			return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return fileName;
		}
	}

	/** JSON text with every non-ASCII character written as a \\uXXXX escape, so it stays the same JSON. */
	public String getEncodedJson(String json) {
		if (json == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (char c : json.toCharArray()) {
			if (c < 128) {
				out.append(c);
			} else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}

	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	public void hideSoftKeyboard(Activity activity) {
		View view = activity == null ? null : activity.getCurrentFocus();
		if (view != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Hides the keyboard of the given field. */
	public void hideSoftKeyboard(Activity activity, int viewId) {
		View view = activity == null ? null : activity.findViewById(viewId);
		if (view != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** The lock is held by the signed-in user (same login id). */
	public boolean isRecordLockedByMe(Context context, com.selvimex.domain.entitylock.EntityLock lockInfo) {
		UserSessionInfo user = getUserSessionInfo(context);
		return lockInfo != null && lockInfo.getLockedByUser() != null && user != null
				&& lockInfo.getLockedByUser().equalsIgnoreCase(user.getLoginId());
	}

	/** The business object opens in view mode first: the user has the feature VIEW_MODE_<sbName>. */
	public boolean isViewModeEnabled(String sbName) {
		return com.selvimex.privileges.cc_privileges.AccessControlManager.getInstance().isFeatureIncluded(
				com.selvimex.channelconnect.activity.ChannelConnectActivity.getInstance(), "VIEW_MODE_" + sbName);
	}

	// ---- feedback form types (sb)

	private List<com.selvimex.domain.xref.EntityXRefResult> formTypeXRefResultsList;

	/** Keeps the feedback form types (FormType cross references) loaded by the feedback overview. */
	public void setFormTypeXRefResultsList(List<com.selvimex.domain.xref.EntityXRefResult> formTypeXRefResultsList) {
		this.formTypeXRefResultsList = formTypeXRefResultsList;
	}

	/** Whether the form type code is among the kept feedback form types (case-insensitive). */
	public boolean isFormTypeExist(String formType) {
		if (formType == null || formTypeXRefResultsList == null) {
			return false;
		}
		for (com.selvimex.domain.xref.EntityXRefResult result : formTypeXRefResultsList) {
			if (result != null && formType.equalsIgnoreCase(result.getCode())) {
				return true;
			}
		}
		return false;
	}
}
