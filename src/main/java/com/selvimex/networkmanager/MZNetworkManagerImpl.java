/*
 * Sends HTTP requests through the OkHttp client from CustomOkHttpClient and wraps each outcome in
 * an MZNetworkResponse. init must run first. It resolves the base URL from the selected cloud
 * instance, restoring that instance from shared preferences if needed, and otherwise from
 * baseurl.properties. It also stores the Context that later preference reads go through.
 * processRequest adds default headers, then sends the request down the GET, download, POST or
 * DELETE path. Each path attaches the session cookie saved in "USER_PREF", and most also add a
 * device UID and an encrypted, time-stamped x-csrf-token. POST responses, and GET responses when
 * asked, save a new cookie when their body contains "SUCCESS". A 403 body is replaced by a
 * session-expired JSON unless it reports a blocked device.
 */
package com.selvimex.networkmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.cxcloudconfig.Env;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BufferedHeader;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for performing different operations like download attachment, get, post and delete data
 * on the server
 */
public class MZNetworkManagerImpl implements MZNetworkManager {

	/**
	 * Filled from the stream passed to init.
	 */
	Properties properties = new Properties();
	/**
	 * Holds baseurl.properties from the app assets; its "base.url" entry is the fallback base URL
	 * when no cloud instance URL is known.
	 */
	Properties baseUrlProperties = new Properties();
	/**
	 * Base URL resolved by init. populateDefaultHeaders, constructURL and postData use it when a
	 * request carries none. It stays null if init could not resolve one.
	 */
	private String baseURL = null;
	private static Logger logger = LoggerFactory
			.getLogger(MZNetworkManagerImpl.class);


	/**
	 * Key material for encrypt, taken through getBytes(), so its encoded length must be a valid
	 * AES key size (16, 24 or 32 bytes) or cipher.init throws and encrypt returns null.
	 */
	private String codecKey = "REPLACE_WITH_32_BYTE_CODEC_KEY__";
	/**
	 * CBC initialization vector; it must encode to exactly 16 bytes, the AES block size, or
	 * encryption fails and no x-csrf-token header is sent.
	 */
	private String codecIV = "REPLACE_16B_IV__";
	/**
	 * Transformation given to Cipher.getInstance; PKCS5 padding pads the plaintext up to the next
	 * multiple of 16 bytes.
	 */
	private String codecAlgorithm = "AES/CBC/PKCS5Padding";
	/**
	 * Set by init, or by callPOSTService when still null. Every cookie and device-UID preference
	 * read goes through it, so those calls need it set first.
	 */
	private Context mContext;
	private static final String BASE_URL = "baseURL";
    private static String cookieData;
    

	/**
	 * Cached device UID, loaded lazily by getDeviceUID. The header builders pass this field
	 * straight to getXCSRFToken, so getDeviceUID must run before that call or the token starts
	 * with "null".
	 */
	private String deviceUID=null;

	/**
	 * Joins every default header into "Key=...,value=..." lines and logs them; callers here ignore
	 * the returned string.
	 */
	private static String printHeaders(MZNetworkRequest request) {
		logger.debug("entry MZNetworkManagerImpl::printHeaders");
		Map<String, String> headers = request.getDefaultHeaders();
		Set<Entry<String, String>> entries = headers.entrySet();
		StringBuilder builder = new StringBuilder();
		Iterator<Entry<String, String>> iter = entries.iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			builder.append("Key=" + entry.getKey() + ",value="
					+ entry.getValue() + "\n");
		}
		logger.info("the headers" + builder.toString());
		logger.debug("exit MZNetworkManagerImpl::printHeaders"
				+ builder.toString());
		return builder.toString();
	}

	/**
	 * Resolves baseURL in priority order: an instance URL already held in CXCloudSelectedInstance,
	 * then one restored from the JSON saved under CX_CLOUD_SELECTED_INSTANCE_JSON, then base.url
	 * from the assets file.
	 */
	public void init(InputStream inputStream, Context context) {
		try {
			// If the asset cannot be opened, the IOException is swallowed and baseURL keeps its
			// previous value (null on first use); the second try block below still runs and stores
			// the Context.
			InputStream baseUrlStream = context.getAssets().open("baseurl.properties");
			baseUrlProperties.load(baseUrlStream);

			if(CXCloudSelectedInstance.getInstance() != null){
				// Preferences are read only when no URL is held in memory, so a selection made
				// while the app runs is not overwritten.
				if(CXCloudSelectedInstance.getInstance().getSelectedInstanceBaseURL() == null && context != null) {
					SharedPreferences pref = context.getSharedPreferences("CX_CLOUD_USER_PREF",
							0);
					if (pref != null) {
						String json = pref.getString("CX_CLOUD_SELECTED_INSTANCE_JSON", null);

						if(json != null){
							// Malformed JSON raises Gson's JsonSyntaxException, which is not an
							// IOException, so it leaves init uncaught.
							Env selectedEnv = (new Gson()).fromJson(json, Env.class);
							if(selectedEnv != null){
								// Name and base URL are copied only when present, while SSO URL,
								// token URL, login type and installation code are copied even when
								// null.
								if(selectedEnv.getName() != null) {
									CXCloudSelectedInstance.getInstance().setSelectedInstanceName(selectedEnv.getName());
								}
								if(selectedEnv.getBaseUrl() != null) {
									CXCloudSelectedInstance.getInstance().setSelectedInstanceBaseURL(selectedEnv.getBaseUrl());
								}
								CXCloudSelectedInstance.getInstance().setSelectedInstanceSSOURL(selectedEnv.getSsoUrl());
								CXCloudSelectedInstance.getInstance().setSelectedInstanceTokenURL(selectedEnv.getTokenUrl());
								CXCloudSelectedInstance.getInstance().setSelectedInstanceLoginType(selectedEnv.getLoginType());
								CXCloudSelectedInstance.getInstance().setSelectedInstallationCode(selectedEnv.getInstallationCode());
							}
						}
					}
				}
				// After any restore, the instance URL wins; otherwise the assets value is used.
				if(CXCloudSelectedInstance.getInstance().getSelectedInstanceBaseURL() !=null) {
					baseURL = CXCloudSelectedInstance.getInstance().getSelectedInstanceBaseURL();
				}
				else {
					baseURL = baseUrlProperties.getProperty("base.url");
				}
			}
			else {
				baseURL = baseUrlProperties.getProperty("base.url");
			}
			baseUrlStream.close();
		} catch (IOException e1) {
		}
		try {
			// The Context is stored before loading the stream, so it is kept even if loading
			// throws.
			mContext = context;
			properties.load(inputStream);
			CookieManager cookieManager = new CookieManager();
			cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		} catch (IOException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	public MZNetworkProperties getNetworkProperties() {
		return null;
	}

	public Boolean isNetworkReachable() {
		return null;
	}

	/**
	 * Passes a null Context, so a POST here depends on mContext having been set by init.
	 */
	public MZNetworkResponse processRequest(MZNetworkRequest request) {
		return processRequest(null, request);
	}

	/**
	 * Type checks are case-sensitive for GET and POST but case-insensitive for DELETE, so "delete"
	 * is handled while "get" matches no branch. Any unmatched type returns null. A GET whose
	 * content type is exactly "download" returns raw bytes through getAttachment.
	 */
	public MZNetworkResponse processRequest(Context context,MZNetworkRequest request) {
		logger.debug("entry MZNetworkManagerImpl::processRequest");
		MZNetworkResponse response = null;
		// populateDefaultHeaders changes and returns the same object, so the caller's request also
		// receives the defaults and base URL.
		MZNetworkRequest newRequest = populateDefaultHeaders(request);
		if (isGetRequest(newRequest)) {
			if("download".equals(newRequest.getContentType()))
				response = getAttachment(newRequest);
			else
				response = getData(newRequest);
		}
		// The three checks are separate ifs, but a type can equal only one of them, so at most one
		// request is sent. A null request type throws NullPointerException in isGetRequest.
		if (isPostRequest(newRequest)) {
			response = postData(context,newRequest);
		}
		if (newRequest.getRequestType().equalsIgnoreCase("DELETE")) {
			response = deleteData(newRequest);
		}
		logger.debug("exit MZNetworkManagerImpl::processRequest");
		return response;
	}

	/**
	 * With the flag true, the same dispatch runs, but plain GETs use getData(request, true) so a
	 * "SUCCESS" body saves its cookie. POSTs go through postData without a Context. With false,
	 * this is the one-argument path.
	 */
	public MZNetworkResponse processRequest(MZNetworkRequest request,
			boolean saveCookieBoolean) {
		if (saveCookieBoolean) {
			logger.debug("entry MZNetworkManagerImpl::processRequest");
			MZNetworkResponse response = null;
			MZNetworkRequest newRequest = populateDefaultHeaders(request);
			if (isGetRequest(newRequest)) {
				if("download".equals(newRequest.getContentType()))
					response = getAttachment(newRequest);
				else
				response = getData(newRequest, saveCookieBoolean);
			}
			if (isPostRequest(newRequest)) {
				response = postData(newRequest);
			}
			if (newRequest.getRequestType().equalsIgnoreCase("DELETE")) {
				response = deleteData(newRequest);
			}
			logger.debug("exit MZNetworkManagerImpl::processRequest");
			return response;
		} else {
			return processRequest(request);
		}
	}

	/**
	 * Exact, case-sensitive comparison; a null request type throws here.
	 */
	private boolean isPostRequest(MZNetworkRequest request) {
		return request.getRequestType().equals("POST");
	}

	private boolean isGetRequest(MZNetworkRequest request) {
		return request.getRequestType().equals("GET");
	}

	/**
	 * Sets the six default headers on each call. The request type used for dispatch comes from
	 * getRequestType, not from the "requestType" header set here.
	 */
	private MZNetworkRequest populateDefaultHeaders(MZNetworkRequest request) {
		logger.debug("entry MZNetworkManagerImpl::populateDefaultHeaders");
		request.setDefaultHeader("Content-Type", "application/json")
				.setDefaultHeader("Accept", "application/json")
				.setDefaultHeader("requestType", "POST")
				.setDefaultHeader("Accept-Language", "en-us,en;q=0.5")
				.setDefaultHeader("Pragma", "no-cache")
				.setDefaultHeader("Cache-Control", "no-cache");
		// A request without its own base URL gets the one resolved by init; the else branch writes
		// back the same value, so an explicit base URL is kept.
		if (request.getBaseURL() == null) {
			request.setBaseURL(baseURL);
		} else {
			request.setBaseURL(request.getBaseURL());
		}
		return request;
	}

	/**
	 * Performs a GET request and, if requested, saves the cookie from the response
	 * @param request
	 * @return
	 */
	public MZNetworkResponse getData(MZNetworkRequest request, boolean saveCookieBoolean) {
		// Unlike the one-argument getData, this null-checks the response and body before reading
		// and feeds the string straight to processStringReponse.
		logger.debug("entry MZNetworkManagerImpl::getData - save cookie");
		MZNetworkResponse response = null;
		String stringResponse = null;
		Headers.Builder builder = constructGetHeaders(request);
		String url = constructURL(request);
		Log.d("MZNetworkImpl","getData URL: "+url);
        CustomResponse customResponse = new CustomResponse();
		try
		{
		    final Request httpRequest = new Request.Builder().url(url).headers(builder.build()).build();
			// execute() blocks the calling thread. Any exception, such as an unreachable host, is
			// logged and leaves stringResponse null, which processStringReponse reports as a
			// failure.
			Response httpResponse = CustomOkHttpClient.getOkHttpClient(mContext).newCall(httpRequest).execute();
			if(httpResponse!=null&&httpResponse.body()!=null){
				// string() reads the whole body and closes it, so the body can be read only once;
				// the text is kept both locally and in customResponse.
				stringResponse = httpResponse.body().string();
                customResponse.setHeaders(httpResponse.headers());
                customResponse.setCode(httpResponse.code());
                customResponse.setResponse(stringResponse);
            }
			// A cookie can only be saved from a non-empty call; saveCookie further requires
			// "SUCCESS" in the body.
			if (stringResponse != null && saveCookieBoolean) {
				logger.info("invoking saveCookie on GET");
				saveCookie(customResponse, stringResponse);
			}

		} catch (Exception exp) {
			logger.error(exp.getMessage(), exp);
		}
		// Logs the request's default headers, which differ from the headers built by
		// constructGetHeaders.
		printHeaders(request);
		String stringResponseBody =  stringResponse;
        response = processStringReponse(new MZNetworkResponse(), stringResponseBody,customResponse);
		return response;
	}

	/**
	 * Any failure, including a null body, is logged and leaves customResponse without a body,
	 * which processHttpResponse reports as a failed call.
	 */
	public MZNetworkResponse getData(MZNetworkRequest request) {
		logger.debug("entry MZNetworkManagerImpl::getData");
		Headers.Builder builder = constructGetHeaders(request);
		String url = constructURL(request);
		Log.d("MZNetworkImpl","getData URL: "+url);

        CustomResponse customResponse = new CustomResponse();
		try
		{
		    final Request httpRequest = new Request.Builder().url(url).headers(builder.build()).build();
			Response httpResponse = CustomOkHttpClient.getOkHttpClient(mContext).newCall(httpRequest).execute();
			customResponse.setHeaders(httpResponse.headers());
            customResponse.setCode(httpResponse.code());
            customResponse.setResponse(httpResponse.body().string());

		} catch (Exception exp) {
			logger.error(exp.getMessage(), exp);
		}

		return processHttpResponse(customResponse);
	}

	/**
	 * Sends only the cookie, device UID and CSRF token headers, none of the Accept or Content-Type
	 * defaults. mContext must already be set by init.
	 */
	public MZNetworkResponse deleteData(MZNetworkRequest request) {
		logger.debug("entry MZNetworkManagerImpl::deleteData");
		SharedPreferences pref = mContext.getSharedPreferences("USER_PREF",
				0);
		String cookie = "";
		if (pref != null) {
			cookie = pref.getString("app_cookie", "");
		}
		Headers.Builder headersBuilder = new Headers.Builder();
		CustomResponse customResponse = new CustomResponse();

		// Only the text from "PLAY_SESSION" onward is sent, dropping the "Cookie: " prefix
		// saveCookie adds; a stored "Cookie: PLAY_SESSION=abc;" is sent as "PLAY_SESSION=abc;".
		if (cookie != null && !cookie.isEmpty() && cookie.contains("PLAY_SESSION")) {
			headersBuilder.add("cookie",cookie.substring(cookie.indexOf("PLAY_SESSION")));
		}
		// Calling getDeviceUID here also loads the deviceUID field that the token line below reads
		// directly.
		if(getDeviceUID() != null) {
			headersBuilder.add("X-deviceUID", getDeviceUID());
		}

		// The token plaintext is "<deviceUID>~~<UTC millis>". encrypt returns null on any failure,
		// and then the header is left out.
		String x_csrfToken = encrypt(getXCSRFToken(deviceUID));
		if(x_csrfToken != null) {
			headersBuilder.add("x-csrf-token", x_csrfToken);
		}

		// constructURL returns null when the request has no service URL; OkHttp's url() then
		// throws and the catch reports a failed call.
		String url = constructURL(request);
		try {
			String urlPath = url;
			final Request httpRequest = new Request.Builder().url(urlPath).headers(headersBuilder.build()).delete().build();
			Response httpResponse = CustomOkHttpClient.getOkHttpClient(mContext).newCall(httpRequest).execute();
            customResponse.setHeaders(httpResponse.headers());
            customResponse.setCode(httpResponse.code());
            customResponse.setResponse(httpResponse.body().string());

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
		}
		return processHttpResponse(customResponse);
	}

	/**
	 * Takes the body string out of customResponse, null when there is none, and passes it to
	 * processStringReponse with a new response object.
	 */
	private MZNetworkResponse processHttpResponse(CustomResponse customResponse) {
		MZNetworkResponse response = new MZNetworkResponse();
		String stringResponse = null;
		try {
            if (customResponse != null && customResponse.getResponse() != null){
                stringResponse =  customResponse.getResponse();
            }
		} catch (Exception exp) {
			logger.error(exp.getMessage(), exp);
		}
		String stringResponseBody = stringResponse;
		response = processStringReponse(response, stringResponseBody,customResponse);
		return response;
	}

	/**
	 * A non-null body marks success and records the status code, except that a 403 body is swapped
	 * for generate403ErrorResponse unless an app message carries DEVICE_BLOCKED. A null body marks
	 * failure: a 403 still gets the session-expired JSON (isDeviceBlocked(null) is false) and
	 * other codes get "Network Failure". Example: a 403 whose body has app message code
	 * "device_blocked" keeps its own body, since the match ignores case.
	 */
	private MZNetworkResponse processStringReponse(MZNetworkResponse response,
			String stringResponseBody, CustomResponse customResponse) {
		if (stringResponseBody != null) {
			if(customResponse != null && customResponse.getCode() == 403){
				if(isDeviceBlocked(stringResponseBody)){
					response.setData(stringResponseBody);
				}else{
					response.setData(generate403ErrorResponse());
				}
			}else {
				response.setData(stringResponseBody);
			}
			response.setIsNetworkCallSuccess(true);
			response.setStatusCode(String.valueOf(customResponse.getCode()));
			logger.info("MZNetworkManagerImpl:processStringReponse:HappyPathstringResponse"
					+ response.getData());
		} else {
			if(customResponse != null && customResponse.getCode() == 403){
				if(isDeviceBlocked(stringResponseBody)){
					response.setData(stringResponseBody);
				}else{
					response.setData(generate403ErrorResponse());
				}
			}else {
				response.setErrorMessage("Network Failure");
			}
			response.setIsNetworkCallSuccess(false);
			logger.info("MZNetworkManagerImpl:processStringReponse:FailurestringResponse"
					+ response.getData());
		}
		return response;
	}

	/**
	 * For each of five headers the request's own field wins, then its default header, and the
	 * header is omitted when both are null. For example, with getAccept() null and the default
	 * "application/json", Accept becomes application/json.
	 */
	private Headers.Builder constructGetHeaders(MZNetworkRequest request) {
		Headers.Builder headersBuilder = new Headers.Builder();
		if (request.getAccept() == null) {
			if (request.getDefaultHeaderValue("Accept") != null) {
				headersBuilder.add("Accept",request.getDefaultHeaderValue("Accept"));
			}
		} else {
			headersBuilder.add("Accept", request.getAccept());
		}
		if (request.getAcceptEncoding() == null) {
			if (request.getDefaultHeaderValue("Accept-Encoding") != null) {
				headersBuilder.add("Accept-Encoding",request.getDefaultHeaderValue("Accept-Encoding"));
			}
		} else {
			headersBuilder.add("Accept-Encoding", request.getAcceptEncoding());
		}
		if (request.getAcceptLanguage() == null) {
			if (request.getDefaultHeaderValue("Accept-Language") != null) {
				headersBuilder.add("Accept-Language",request.getDefaultHeaderValue("Accept-Language"));
			}
		} else {
			headersBuilder.add("Accept-Language", request.getAcceptLanguage());
		}
		if (request.getConnection() == null) {
			if (request.getDefaultHeaderValue("Connection") != null) {
				headersBuilder.add("Connection",request.getDefaultHeaderValue("Connection"));
			}
		} else {
			headersBuilder.add("Connection", request.getConnection());
		}
		if (request.getContentType() == null) {
			if (request.getDefaultHeaderValue("Content-Type") != null) {
				headersBuilder.add("Content-Type",request.getDefaultHeaderValue("Content-Type"));
			}
		} else {
			headersBuilder.add("Content-Type", request.getContentType());
		}
		// getHeaderPreferences returns non-null only when mContext is set and a non-empty cookie
		// is stored, which guards the preference read below.
		if (getHeaderPreferences() != null) {
			SharedPreferences pref = mContext.getSharedPreferences("USER_PREF",
					0);
			String cookie = "";
			if (pref != null) {
				cookie = pref.getString("app_cookie", "");
			}
			if (cookie != null && !cookie.isEmpty() && cookie.contains("PLAY_SESSION")) {
				headersBuilder.add("cookie",cookie.substring(cookie.indexOf("PLAY_SESSION")));
			}
		}
		// Same order as in deleteData: getDeviceUID loads the field before getXCSRFToken reads it.
		if(getDeviceUID() != null) {
			headersBuilder.add("X-deviceUID", getDeviceUID());
		}

		String x_csrfToken = encrypt(getXCSRFToken(deviceUID));
		if(x_csrfToken != null) {
			headersBuilder.add("x-csrf-token", x_csrfToken);
		}
		return headersBuilder;
	}

	/**
	 * Passes a null Context, so callPOSTService depends on mContext from init.
	 */
	public MZNetworkResponse postData(MZNetworkRequest request) {
	    return postData(null,request);
    }

	/**
	 * Base URL priority is the request's own, then its "baseURL" default header, then init's. A
	 * service URL starting with "http" is used as is, without the base. For example, base B,
	 * service "/items" and params {a=1} give "B/items?a=1".
	 */
	public MZNetworkResponse postData(Context context,MZNetworkRequest request) {
		logger.debug("entry MZNetworkManagerImpl::postData");
		MZNetworkResponse response = null;
		String mBaseURL = request.getBaseURL();
		if (mBaseURL == null) {
			mBaseURL = request.getDefaultHeaderValue(BASE_URL);
		}
		if (mBaseURL == null) {
			mBaseURL = baseURL;
		}
		Log.d("postData The mBaseURL", "" + mBaseURL);
		Log.d("postData The baseURL", "" + baseURL);

		// If neither the request nor its "serviceURL" default header supplies a URL, startsWith
		// below throws NullPointerException.
		String url = request.getServiceURL();
		if (url == null) {
			url = request.getDefaultHeaderValue("serviceURL");
		}

		String content = request.getContent();
		Map<String, String> queryParameters = request.getQueryParameters();
		if (queryParameters != null) {
			StringBuilder builder = addQueryParameters(queryParameters);
			String queryParams = builder.toString();
			if (url.startsWith("http")) {
				url = url + queryParams;
			} else {
				url = mBaseURL + url + queryParams;
			}
		} else {
			if (!url.startsWith("http")) {
				url = mBaseURL + url;
			}
		}
		logger.info("MZNetworkManagerImpl::postData:url" + url);
		printHeaders(request);
		response = new MZNetworkResponse();
		CustomResponse customResponse = null;
		// There are three body paths. A multipart content type uploads the request's bytes, a
		// StringEntity is sent as JSON, and otherwise the content string goes through
		// callPOSTService as JSON or form-urlencoded.
		if (request.getContentType() != null
				&& request.getContentType().contains("multipart/form-data")) {
			String path = request.getPath();
			logger.info("Calling callPOSTServiceAttach");
			customResponse = callPOSTServiceAttach(request, url, path);
		} else {
			logger.info("Calling callPOSTService");
			if (request.getContentStringEntity() != null) {
				try {
					// A StringEntity is repeatable, so reading it here for the log does not
					// consume it before callPOSTService reads it again.
					logger.info("post Data: " + EntityUtils.toString(request.getContentStringEntity(), "UTF-8"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				customResponse = callPOSTService(request, url,
						request.getContentStringEntity());
			} else {
				logger.info("post Data: " + content);
                customResponse = callPOSTService(context,request,url,content);
            }
		}

		String stringResponse = null;
		try {
		    // Every POST that returns a body tries to save its cookie; saveCookie stores one only
		    // when the body contains "SUCCESS" and a Set-Cookie header exists.
		    if (customResponse != null) {
                stringResponse = customResponse.getResponse();
                if (stringResponse != null) {
                    logger.info("invoking saveCookie");
                    saveCookie(customResponse, stringResponse);
                }
            }
		} catch (Exception exp) {
			logger.error(exp.getMessage(), exp);
		}

		// Applies the same 403 and failure rules as processStringReponse. The status code is set
		// only when a body was received.
		if (stringResponse != null) {

    		if (customResponse != null) {
    			if (customResponse.getCode() == 403) {
    				if (isDeviceBlocked(stringResponse)) {
    					response.setData(stringResponse);
    				} else {
    					response.setData(generate403ErrorResponse());
    				}
    			} else {
    				response.setData(stringResponse);
    			}
    		} else {
    			response.setData(stringResponse);
    		}
			response.setStatusCode(String.valueOf(customResponse.getCode()));
			response.setIsNetworkCallSuccess(true);
			logger.info("MZNetworkManagerImpl:postData:HappyPathstringResponse"
					+ response.getData());
		} else {
			if (customResponse != null) {
				if (customResponse.getCode() == 403) {
					if (isDeviceBlocked(stringResponse)) {
						response.setData(stringResponse);
					} else {
						response.setData(generate403ErrorResponse());
					}
				} else {
					response.setErrorMessage("Network Failure");
				}

			} else {
				response.setErrorMessage("Network Failure");
			}
			response.setIsNetworkCallSuccess(false);
			logger.info("MZNetworkManagerImpl:postData:FailurestringResponse"
					+ response.getData());
		}

		logger.debug("exit MZNetworkManagerImpl::postData");
		return response;
	}

	/**
	 * The body is always typed application/json, built from the entity's text.
	 */
	private CustomResponse callPOSTService(MZNetworkRequest request,String url, StringEntity stringConent) {
		CustomResponse customResponse = new CustomResponse();
		try {
			RequestBody httpEntity = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), EntityUtils.toString(stringConent));
            SharedPreferences pref = mContext.getSharedPreferences("USER_PREF",0);
            String cookie = "";
            if (pref != null) {
                cookie = pref.getString("app_cookie", "");
            }
            Headers.Builder headersBuilder = new Headers.Builder();
            if (cookie != null && !cookie.isEmpty() && cookie.indexOf("PLAY_SESSION") != -1) {
            	headersBuilder.add("cookie", cookie.substring(cookie.indexOf("PLAY_SESSION")));
            }
            
            // Accept is added without a null check; OkHttp's Headers.Builder rejects a null value.
            // The catch then swallows the error and returns a CustomResponse with no body.
            // populateDefaultHeaders normally supplies this value.
            headersBuilder.add("Accept", request.getDefaultHeaderValue("Accept"));
            if (request.getContentType() != null) {
            	headersBuilder.add("Content-Type", request.getContentType());
            } else if (request.getDefaultHeaderValue("Content-Type") != null) {
            	headersBuilder.add("Content-Type", request.getDefaultHeaderValue("Content-Type"));
            }
            // Device UID comes first so deviceUID is loaded for the token below.
            if(getDeviceUID() != null) {
    			headersBuilder.add("X-deviceUID", getDeviceUID());
    		}

    		String x_csrfToken = encrypt(getXCSRFToken(deviceUID));
    		if(x_csrfToken != null) {
    			headersBuilder.add("x-csrf-token", x_csrfToken);
    		}
            
            final Request httpRequest = new Request.Builder().url(url).headers(headersBuilder.build()).post(httpEntity).build();
			Response httpResponse = CustomOkHttpClient.getOkHttpClient(mContext).newCall(httpRequest).execute();
			customResponse.setHeaders(httpResponse.headers());
	        customResponse.setCode(httpResponse.code());
	        customResponse.setResponse(httpResponse.body().string());

		} catch (Exception exp) {
			// Failures only print a stack trace; the empty CustomResponse returned is reported as
			// failure by postData.
			exp.printStackTrace();
		}
		return customResponse;
	}

	/**
	 * Builds the JSON that replaces a 403 body. Its meta has status "FAILURE", statusCode "403"
	 * and one SESSION_EXPIRED app message.
	 */
	private String generate403ErrorResponse() {
		MizeResponse errorResponse = new MizeResponse();
		ResponseMeta responseMeta = new ResponseMeta();
		List<AppMessage> appMessage = new ArrayList<AppMessage>();
		AppMessage appMessa = new AppMessage();
		appMessa.setCode("SESSION_EXPIRED");
		appMessa.setShortDesc("Session expired, please logout and login again!");
		appMessage.add(appMessa);
		responseMeta.setAppMessages(appMessage);
		responseMeta.setStatus("FAILURE");
		responseMeta.setStatusCode(String.valueOf(403));
		errorResponse.setMeta(responseMeta);
		return new Gson().toJson(errorResponse);
	}

	/**
	 * Saves only when the body text contains "SUCCESS" anywhere. OkHttp's Headers.get returns the
	 * last Set-Cookie value when several are present.
	 */
	private void saveCookie(CustomResponse customResponse,
			String stringResponseBody) {
		logger.debug("entry MZNetworkManagerImpl::saveCookie");
		if (stringResponseBody.contains("SUCCESS")) {
			String cookie = null;
			if(customResponse.getHeaders() != null && customResponse.getHeaders().get("Set-Cookie") != null) {
                cookie = customResponse.getHeaders().get("Set-Cookie");
            }
			if (cookie != null && !cookie.isEmpty()) {
				
				// Keeps only the name=value pair before the first ';'; "PLAY_SESSION=abc; Path=/;
				// HTTPOnly" becomes "PLAY_SESSION=abc", then "Cookie: PLAY_SESSION=abc;" below.
				if(cookie.indexOf(";") > -1) {
					cookie = cookie.substring(0, cookie.indexOf(";"));	
				}
				// The "Cookie:" prefix also lets getHeaderPreferences parse the stored value as a
				// header, since BufferedHeader needs a colon.
				if(!cookie.contains("Cookie:")) {
					cookie = "Cookie: "+ cookie + ";";
				}
				saveCookieInPrefrences(cookie);
			}
		}
		logger.debug("exit MZNetworkManagerImpl::saveCookie");
	}

	/**
	 * Sends one multipart form with the file under the part "upload", typed with the request's
	 * content type. This path adds the cookie, Accept and Content-Type, but no device UID or CSRF
	 * token.
	 */
	private CustomResponse callPOSTServiceAttach(MZNetworkRequest request,String url, String path) {
        CustomResponse customResponse = new CustomResponse();
        try {

			SharedPreferences pref = mContext.getSharedPreferences("USER_PREF",
					0);
			String cookie = "";
			if (pref != null) {
				cookie = pref.getString("app_cookie", "");
			}
			MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
			        .setType(MultipartBody.FORM);
			multipartBuilder.addFormDataPart("upload", request.getFileName(), RequestBody.create(MediaType.parse(request.getContentType()), request
					.getBytes()));
			// Service URLs containing "/import/file" get fields marking an import job and a file
			// type taken from the name. ".xls" (which also matches ".xlsx") gives Excel and ".csv"
			// gives CSV; any other name gets neither field.
			if(request.getServiceURL().contains("/import/file")) {
				multipartBuilder.addFormDataPart("category", "serviceEntityRequestPartImportJob");
                if(request.getFileName().contains(".xls")) {
                	multipartBuilder.addFormDataPart("fileType", "Excel");
            		multipartBuilder.addFormDataPart("importFileType", "Excel");					
				}
                else if(request.getFileName().contains(".csv")) {
                	multipartBuilder.addFormDataPart("fileType", "CSV");
            		multipartBuilder.addFormDataPart("importFileType", "CSV");
				}
			}
			RequestBody fileBody = multipartBuilder.build();

			Headers.Builder headersBuilder = new Headers.Builder();
			if (cookie != null && !cookie.isEmpty() && cookie.contains("PLAY_SESSION")) {
				headersBuilder.add("cookie",cookie.substring(cookie.indexOf("PLAY_SESSION")));
			}
			headersBuilder.add("Accept", request.getDefaultHeaderValue("Accept"));
            if (request.getContentType() != null) {
            	headersBuilder.add("Content-Type", request.getContentType());
            } else if (request.getDefaultHeaderValue("Content-Type") != null) {
            	headersBuilder.add("Content-Type", request.getDefaultHeaderValue("Content-Type"));
            }
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.headers(headersBuilder.build());
			requestBuilder.url(url);
			requestBuilder.post(fileBody);

			Request httpRequest = requestBuilder.build();
            OkHttpClient okClient = null;
            // If the shared client cannot be obtained, a plain client with 60-second connect, read
            // and write timeouts is used instead.
            try {
				okClient = CustomOkHttpClient.getOkHttpClient(mContext);
    		} catch(Exception exception) {
    			exception.printStackTrace();
				okClient = new OkHttpClient.Builder()
						.connectTimeout(60, TimeUnit.SECONDS)
    					.readTimeout(60, TimeUnit.SECONDS)
    					.writeTimeout(60, TimeUnit.SECONDS)
    					.build();
    		}
            Response httpResponse = okClient.newCall(httpRequest).execute();
            // A response without a body leaves customResponse empty, which postData reports as
            // failure.
            if(httpResponse!=null&&httpResponse.body()!=null){
            	customResponse.setHeaders(httpResponse.headers());
                final String responseBody = httpResponse.body().string();
                customResponse.setCode(httpResponse.code());
                customResponse.setResponse(responseBody);
                Log.i("MZNetworkImpl","responseBody: "+responseBody);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return customResponse;
    }

    private CustomResponse callPOSTService(MZNetworkRequest request,String url, String content) {
        return callPOSTService(null,request,url,content);
    }

	/**
	 * The body is JSON unless the content type contains "x-www-form-urlencoded". A null content
	 * throws here, outside the try, so that exception reaches the caller.
	 */
	private CustomResponse callPOSTService(Context context,MZNetworkRequest request,String url, String content) {
        logger.debug("entry MZNetworkManagerImpl::callPOSTService");
        CustomResponse customResponse = new CustomResponse();
		Headers.Builder headers = new Headers.Builder();
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
		if(request.getContentType() != null && request.getContentType().contains("x-www-form-urlencoded"))
			requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), content);
        // The Context argument fills mContext only when init has not run, and it is then kept for
        // all later calls.
        if(mContext == null) {
        	mContext = context;
        }
		SharedPreferences pref = mContext.getSharedPreferences("USER_PREF",0);
		String cookie = "";
		if (pref != null) {
			cookie = pref.getString("app_cookie", "");
		}
        // The cookie is sent from "PLAY_SESSION" onward, as in the other request builders.
        if (cookie != null && !cookie.isEmpty() && cookie.contains("PLAY_SESSION")) {
			headers.add("cookie", cookie.substring(cookie.indexOf("PLAY_SESSION")));
        }

		headers.add("Accept", request.getDefaultHeaderValue("Accept"));
        if (request.getContentType() != null) {
			headers.add("Content-Type", request.getContentType());
        } else if (request.getDefaultHeaderValue("Content-Type") != null) {
			headers.add("Content-Type", request.getDefaultHeaderValue("Content-Type"));
        }

		// Device UID first so the field is loaded before getXCSRFToken reads it.
		if(getDeviceUID() != null) {
			headers.add("X-deviceUID", getDeviceUID());
		}

		String x_csrfToken = encrypt(getXCSRFToken(deviceUID));
		if(x_csrfToken != null) {
			headers.add("x-csrf-token", x_csrfToken);
		}

		try {
			final Request httpRequest = new Request.Builder().url(url).headers(headers.build()).post(requestBody).build();
			Response httpResponse = CustomOkHttpClient.getOkHttpClient(mContext).newCall(httpRequest).execute();
            customResponse.setHeaders(httpResponse.headers());
            customResponse.setCode(httpResponse.code());
            customResponse.setResponse(httpResponse.body().string());

		} catch (Exception exp) {
			exp.printStackTrace();
		}

        return customResponse;
    }

    /**
     * Builds the URL like a GET and downloads the body as bytes.
     */
    private MZNetworkResponse getAttachment(MZNetworkRequest request){
        String url = constructURL(request);
        return connectURLAndDownloadAttachment(url);
    }

	/**
	 * Base URL priority matches postData. The result is base + service URL + query string, with
	 * the base prefixed even to an absolute service URL, or null when the service URL is null. For
	 * example, base B, service "/files" and params {id=7} give "B/files?id=7".
	 */
	private String constructURL(MZNetworkRequest request) {
		String url = null;
		String mBaseURL = request.getBaseURL();
		if (mBaseURL == null) {
			mBaseURL = request.getDefaultHeaderValue(BASE_URL);
		}
		if (mBaseURL == null) {
			mBaseURL = baseURL;
		}
		String serviceURL = request.getServiceURL();

		if (serviceURL != null) {
			if (request.getQueryParameters() != null) {
				StringBuilder requestURLBuilder = new StringBuilder(mBaseURL);
				StringBuilder queryParams = addQueryParameters(request.getQueryParameters());
				requestURLBuilder.append(serviceURL).append(queryParams.toString());
                url = requestURLBuilder.toString();
			}else{
                url = mBaseURL + serviceURL;
            }
		}
		return url;
	}

	/**
	 * This method is used for downloading attachment from the given url
	 * 
	 */
	private MZNetworkResponse connectURLAndDownloadAttachment(String url) {
		// Sends only the cookie header. Only a 200 reply counts as success, and its whole body is
		// read into memory. Other codes close the body and return without setting the success
		// flag.
		MZNetworkResponse response = new MZNetworkResponse();
		Log.d("MZNetworkImpl","Attachment url: "+url);
		try {
			Headers.Builder headersBuilder = new Headers.Builder();
			SharedPreferences pref = mContext.getSharedPreferences("USER_PREF",0);
			String cookie = "";
			if (pref != null) {
				cookie = pref.getString("app_cookie", "");
			}
			if (cookie != null && !cookie.isEmpty() && cookie.contains("PLAY_SESSION")) {
				headersBuilder.add("cookie", cookie.substring(cookie.indexOf("PLAY_SESSION")));
			}

			final Request httpRequest = new Request.Builder().url(url).headers(headersBuilder.build()).build();
			Response httpResponse = CustomOkHttpClient.getOkHttpClient(mContext).newCall(httpRequest).execute();

			if (httpResponse.code() == 200) {
				response.setStream(httpResponse.body().bytes());
				response.setIsNetworkCallSuccess(true);
			} else if (httpResponse.body() != null) {
				httpResponse.body().close();
			}
		} catch (Exception | Error e) {
			response.setIsNetworkCallSuccess(false);
		}
		return response;
	}

	/**
	 * Replaces any earlier cookie. commit() writes synchronously and blocks until stored. Nothing
	 * is saved when there is no Context.
	 */
	private void saveCookieInPrefrences(String rawCookie) {
		logger.debug("entry MZNetworkManagerImpl::saveHeaderPreferences");

		logger.debug("exit MZNetworkManagerImpl::saveHeaderPreferences");

		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(
					"USER_PREF", 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("app_cookie", rawCookie);
			editor.commit();
		}
	}

	/**
	 * Copies the stored cookie into a BufferedHeader; callers only test the result for null.
	 * BufferedHeader throws a ParseException when the text has no colon, which cookies saved by
	 * saveCookie always have. Returns null when there is no Context or the cookie is empty.
	 */
	private BufferedHeader getHeaderPreferences() {
		logger.debug("entry MZNetworkManagerImpl::getHeaderPreferences");
		String cookie = null;

		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences("USER_PREF",
					0);
			if (pref != null) {
				cookie = pref.getString("app_cookie", "");
			}
			if (cookie != null && cookie.length() > 0) {
				CharArrayBuffer buf = new CharArrayBuffer(0);
				char[] oneLetter = cookie.toCharArray();
				for (int i = 0; i < oneLetter.length; i++) {
					buf.append(oneLetter[i]);
				}
				BufferedHeader header = new BufferedHeader(buf);
				logger.debug("exit MZNetworkManagerImpl::getHeaderPreferences");
				return header;
			}
		}
		return null;
	}

	/**
	 * Builds "?k=v&k=v" in the map's iteration order, trimming each key and value and replacing
	 * inner spaces with %20; no other characters are encoded. Entries with a null key or value are
	 * skipped. Example: {a=" x y", b="2"} gives "?a=x%20y&b=2". An empty map gives "?".
	 */
	public StringBuilder addQueryParameters(Map<String, String> queryParams) {
		logger.debug("entry MZNetworkManagerImpl::addQueryParameters");
		StringBuilder requestURLBuilder = new StringBuilder();
		requestURLBuilder.append("?");
		Set<Entry<String, String>> queryParamEntries = queryParams.entrySet();
		Iterator<Entry<String, String>> iterQueryParam = queryParamEntries
				.iterator();
		int index = 1;
		int size = queryParams.size();
		while (iterQueryParam.hasNext()) {
			Entry<String, String> queryParam = iterQueryParam.next();
			boolean isRequired = queryParam != null && queryParam.getKey() != null
					&& queryParam.getValue() != null;
			if (isRequired) {
				String key = queryParam.getKey();
				// handling space on query param
				key = key.trim().replaceAll(" ", "%20");
				String val = queryParam.getValue();
				// handling space on query param
				val = val.trim().replaceAll(" ", "%20");
				String queryParamKeyVal = key + "=" + val;
				// The index counts every entry, skipped ones included, so "&" is added after each
				// kept entry except one in the last position.
				if (index != size)
					queryParamKeyVal = queryParamKeyVal + "&";
				requestURLBuilder.append(queryParamKeyVal);
			}
			index++;
		}
		logger.debug("exit MZNetworkManagerImpl::addQueryParameters");
		return requestURLBuilder;
	}

	/**
	 * Returns true only when the body parses as a MizeResponse and any of its app message codes
	 * equals DEVICE_BLOCKED, ignoring case. Null or unparseable bodies return false, since Gson's
	 * syntax errors are JsonParseException subclasses.
	 */
	private boolean isDeviceBlocked(String response){
        if(response != null){
            Gson gson = new Gson();
            MizeResponse mizeResponse = null;
            try {
                mizeResponse = gson.fromJson(response, MizeResponse.class);
            } catch (JsonParseException e) {
                logger.error(e.getMessage(), e);
            }
            if(mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getAppMessages() != null && mizeResponse.getMeta().getAppMessages().size() > 0){
                for(int appMsg = 0; appMsg < mizeResponse.getMeta().getAppMessages().size(); appMsg++){
                	if(((AppMessage) mizeResponse.getMeta().getAppMessages().get(appMsg)).getCode() != null && ((AppMessage) mizeResponse.getMeta().getAppMessages().get(appMsg)).getCode().equalsIgnoreCase("DEVICE_BLOCKED")){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Encrypts the given text (used for the x-csrf-token) and returns it as a hex string
     * @param data
     * @return encrypted text, or null if it could not be encrypted
     */
    public String encrypt(String data) {
		String encryptedText = null;
		try {
			// A null data throws inside the try and yields null. For a token, a 36-character UUID
			// plus "~~" plus 13 millisecond digits is 51 bytes, padded to 64, giving 128 hex
			// characters.
			if (!data.isEmpty() && !codecKey.isEmpty() && !codecIV.isEmpty() && !codecAlgorithm.isEmpty()) {
				IvParameterSpec iv = new IvParameterSpec(codecIV.getBytes());
				SecretKeySpec skeySpec = new SecretKeySpec(codecKey.getBytes(),"AES");
				Cipher cipher = Cipher.getInstance(codecAlgorithm);
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
				// getBytes uses the platform default charset, UTF-8 on Android.
				encryptedText = byteArrayToHexString(cipher.doFinal(data.getBytes()));
			}
		} catch (Exception e) {
			logger.info("MZNetworkManagerImpl:encrypt" + e.getMessage());
			e.printStackTrace();
		}
		return encryptedText;
	}

	/**
	 * getTimeInMillis is epoch milliseconds regardless of the time zone set, so the result is
	 * "<uid>~~<millis>"; the changing millis make each token's plaintext differ.
	 */
	private String getXCSRFToken(String deviceUID) {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		cal.setTimeZone(tz);
		return deviceUID+"~~"+cal.getTimeInMillis();
	}

	/**
	 * Uppercase hex digits indexed by nibble value.
	 */
	private char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	/**
	 * Each byte becomes two characters, high nibble first. Byte -1 masks to 255 and gives "FF",
	 * and byte 10 gives "0A".
	 */
	private String byteArrayToHexString(byte[] byteArray) {
		char[] hexChars = new char[byteArray.length * 2];
		for ( int j = 0; j < byteArray.length; j++ ) {
			int v = byteArray[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Returns the stored device UID, generating and saving a random one if none exists
	 * @return device UID
	 */
	private String getDeviceUID() {
		// Loads once per instance. A missing value is replaced by an uppercase random UUID stored
		// under DEVICE_UUID, so the same ID survives restarts. mContext must be set before the
		// first call.
		if(deviceUID == null) {
			SharedPreferences pref = mContext.getSharedPreferences("DEVICE_UID_PREF",0);
			deviceUID=pref.getString("DEVICE_UUID",null);
			if(pref.getString("DEVICE_UUID", null) == null) {
				deviceUID = UUID.randomUUID().toString().toUpperCase();
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("DEVICE_UUID",deviceUID);
				editor.commit();
			} else {
				deviceUID = pref.getString("DEVICE_UUID",null);
			}
		}
		return deviceUID;
	}

}
