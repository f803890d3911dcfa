package com.selvimex.domain.xref;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * One criterion of a cross-reference request; sent as {type: value} (e.g. {"FormCategory":"Feedback"}).
 */
@JsonAdapter(EntityXRefCriteria.Serializer.class)
public class EntityXRefCriteria {

	private String type;
	private String value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** Writes the criterion as the one-member object the xref service reads. */
	public static class Serializer implements JsonSerializer<EntityXRefCriteria> {
		@Override
		public JsonElement serialize(EntityXRefCriteria criteria, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject object = new JsonObject();
			object.addProperty(criteria.getType(), criteria.getValue());
			return object;
		}
	}
}
