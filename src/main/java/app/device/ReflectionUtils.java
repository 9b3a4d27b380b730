/*
 * Thin reflection helpers that turn checked reflection failures into null, false or silence, so
 * callers test results instead of catching exceptions.
 */
package app.device;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {
	
	private static final String TAG = ReflectionUtils.class.getSimpleName();
	
	/**
	 * Looks only at fields declared by clazz itself, not inherited ones, and makes the match
	 * accessible; returns null when the field is absent.
	 */
	public static Field findField(Class clazz, String fieldName) {
		try {
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
	
	public static Object getFieldValue(Field field, Object obj) {
		try {
			return field.get(obj);
		} catch (IllegalAccessException e) {
			return null;
		}
	}
	
	public static void setFieldValue(Field field, Object obj, Object value) {
		try {
			field.set(obj, value);
		} catch (IllegalAccessException e) {
			// ignore exception
		}
	}
	
	/**
	 * Scans public methods, inherited ones included, and returns the first whose name matches, so
	 * overloads sharing a name cannot be told apart.
	 */
	public static Method findMethod(Class clazz, String methodName) {
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(methodName)) {
				method.setAccessible(true);
				return method;
			}
		}
		return null;
	}
	
	/**
	 * A null method, an access failure or an exception thrown by the target all return null, as
	 * does a method that itself returns null.
	 */
	public static Object invokeMethod(Object obj, Method method, Object... args) {
    	try {
    		if (method != null) {
    			return method.invoke(obj, args);
    		}
    	} catch (IllegalAccessException e) {
    	} catch (InvocationTargetException e) {
		}
    	return null;
    }

	/**
	 * Class.forName also initializes the class when it is found.
	 */
	public static boolean classExists(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

}
