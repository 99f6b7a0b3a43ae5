/*
 * Wraps Gson to turn JSON text into objects and objects into JSON, including a list of SoftWare.
 */
package com.soldanix.util;

import com.e.web.model.JsonResponse;
import com.e.web.model.SoftWare;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * json转换工具
 */
public class JsonUtil {
	/**
	 * json转为bean
	 * @param <T>
	 */
	public static<T> T parseJson(String json,Class<T> c) {
		T t = null;
		try {
			// Malformed input is printed, and null is returned instead of an exception being
			// thrown.
			t = new Gson().fromJson(json, c);
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		return t;
	}
	
	/**
	 * bean转为json
	 */
	public static String toJson(Object object){
		return new Gson().toJson(object);
	} 
	
	/**
	 * json转为List
	 */

	public static List<SoftWare> parseJsonList(String inf,Class<SoftWare> c) {
		Gson gson = new Gson();
		// Because of erasure, the element type comes from the anonymous TypeToken subclass, not
		// from the Class argument.
		Type lisType = new TypeToken<List<SoftWare>>(){}.getType();
		return gson.fromJson(inf, lisType);
	}
	public static JsonResponse readValue(String jsonStr, Class<JsonResponse> clazz) {
		return null;
	}
	
}
