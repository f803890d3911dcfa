package com.selvimex.parser;

import com.google.gson.Gson;
import com.selvimex.domain.MizeResponse;

import java.io.IOException;

/**
 * Turns the back-end's JSON into a {@link MizeResponse} and domain objects into JSON.
 */
public class JSONParser<T> {

	private final Gson gson = new Gson();

	@SuppressWarnings("unchecked")
	public MizeResponse<T> covertJsonToDomain(String json) {
		if (json == null) {
			return null;
		}
		return gson.fromJson(json, MizeResponse.class);
	}

	public String convertDomainToJson(T domain) throws IOException {
		return gson.toJson(domain);
	}
}
