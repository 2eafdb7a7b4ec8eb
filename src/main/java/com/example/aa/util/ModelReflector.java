package com.example.aa.util;

import java.lang.reflect.Field;

public class ModelReflector {

	/**
	 * Sets the field called name (declared in the model's class or a superclass) from its text
	 * form. Names the model has no field for are skipped.
	 */
	public static void setProperty(Object model, String name, String value) {
		Field field = null;
		for (Class<?> c = model.getClass(); c != null && field == null; c = c.getSuperclass()) {
			try {
				field = c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
			}
		}
		if (field == null) {
			return;
		}
		try {
			field.setAccessible(true);
			Class<?> type = field.getType();
			if (type == String.class) {
				field.set(model, value);
			} else if (type == int.class || type == Integer.class) {
				field.set(model, Integer.valueOf(value));
			} else if (type == long.class || type == Long.class) {
				field.set(model, Long.valueOf(value));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(model, Boolean.valueOf(value));
			} else if (type == float.class || type == Float.class) {
				field.set(model, Float.valueOf(value));
			} else if (type == double.class || type == Double.class) {
				field.set(model, Double.valueOf(value));
			}
		} catch (Exception e) {
			LogUtil.d("setProperty " + name + " failed: " + e);
		}
	}
}
