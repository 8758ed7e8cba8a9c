package pl.telraria.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Merges JSON objects in place.
 */
public class GsonTools {

	public enum ConflictStrategy {
		/** On a key both objects hold, the later object's value wins. */
		PREFER_SECOND_OBJ
	}

	/**
	 * Copies every member of others, in order, into dest. Where dest and another object both hold
	 * a JSON object under one key, the two are merged the same way; any other value held by both is
	 * replaced by the other object's value.
	 */
	public static void extendJsonObject(JsonObject dest, ConflictStrategy conflictStrategy, JsonObject... others) {
		for (JsonObject other : others) {
			for (Map.Entry<String, JsonElement> entry : other.entrySet()) {
				String key = entry.getKey();
				JsonElement value = entry.getValue();
				JsonElement destValue = dest.get(key);
				if (destValue != null && destValue.isJsonObject() && value.isJsonObject()) {
					extendJsonObject(destValue.getAsJsonObject(), conflictStrategy, value.getAsJsonObject());
				}
				else {
					dest.add(key, value);
				}
			}
		}
	}
}
