package com.selvimex.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The inspection source the screens show (selectedSrc, e.g. SB_INSPECTION) and its entity
 * properties (search_entity, …) read from the asset pdi_entity.properties.
 */
public class InspectionSpecs {

	private static InspectionSpecs instance;

	public String selectedSrc = "SB_INSPECTION";
	public Properties entityProperties = new Properties();

	public static synchronized InspectionSpecs getInstance() {
		if (instance == null) {
			instance = new InspectionSpecs();
		}
		return instance;
	}

	/** Sets the source and loads the entity properties. */
	public void initInspectionSpecs(Context context, String src) {
		if (src != null) {
			selectedSrc = src;
		}
		try {
			InputStream in = context.getAssets().open("pdi_entity.properties");
			entityProperties.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
