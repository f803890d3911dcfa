package com.selvimex.knowledgecenter.common;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * State of the knowledge center screens: the activity that hosts them and its container, the
 * smart block (item source) being searched, its search entity, and the service settings (base.url)
 * from the asset baseurl.properties.
 */
public class KnowledgeCenterSpecs {

	private static KnowledgeCenterSpecs instance;

	public AppCompatActivity activityInstance;
	public AppCompatActivity mainActivityInstance;
	public String itemSrc;
	public Properties kc_service_properties = new Properties();
	private String entityName;
	private int containerId;
	private int mainContainer;

	public static synchronized KnowledgeCenterSpecs getInstance() {
		if (instance == null) {
			instance = new KnowledgeCenterSpecs();
		}
		return instance;
	}

	public AppCompatActivity getActivityInstance() {
		return activityInstance;
	}

	public AppCompatActivity getMainActivityInstance() {
		return mainActivityInstance;
	}

	public String getItemSrc() {
		return itemSrc;
	}

	public String getEntiityName() {
		return entityName;
	}

	public int getMainContainer() {
		return mainContainer;
	}

	public int getContainerID() {
		return containerId;
	}

	/** The label code of the smart block, which is its item source. */
	public String getSmartBlockLocaleCode() {
		return itemSrc;
	}

	public String getSmartBlockName() {
		return "Knowledge Center";
	}

	/**
	 * Makes the activity the host of the knowledge screens, whose fragments go into the container;
	 * the container of the main activity is kept for returning to it.
	 */
	public void setContainerID(Activity activity, int containerId) {
		if (activity instanceof AppCompatActivity) {
			activityInstance = (AppCompatActivity) activity;
		}
		this.containerId = containerId;
		if (activity != null && activity == mainActivityInstance) {
			mainContainer = containerId;
		}
	}

	/**
	 * Sets the search entity of the current item source, as named in the asset
	 * knowledge_entity_type.properties (the key is the item source in lower case).
	 */
	public void setEntiityName() {
		Context context = activityInstance != null ? activityInstance : mainActivityInstance;
		if (context == null || itemSrc == null) {
			return;
		}
		Properties types = loadProperties(context, "knowledge_entity_type.properties");
		entityName = types.getProperty(itemSrc.toLowerCase(), types.getProperty("searchentity"));
	}

	/**
	 * Starts the knowledge screens for a search of the smart block from the activity.
	 */
	public void initForGlobalSearch(Activity activity, String sbName) {
		if (activity instanceof AppCompatActivity) {
			activityInstance = (AppCompatActivity) activity;
			mainActivityInstance = (AppCompatActivity) activity;
		}
		itemSrc = sbName;
		kc_service_properties = loadProperties(activity, "baseurl.properties");
		setEntiityName();
	}

	private static Properties loadProperties(Context context, String asset) {
		Properties properties = new Properties();
		try (InputStream stream = context.getAssets().open(asset)) {
			properties.load(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
}
