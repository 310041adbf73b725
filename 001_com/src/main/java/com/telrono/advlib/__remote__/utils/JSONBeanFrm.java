/*
 * Base for beans handled through reflection on their public fields. marshal turns one into a
 * JSONObject, compare and isEmpty inspect each field, and equals and hashCode rest on compare and
 * the marshalled text. Static helpers copy fields, and instance methods read and write them by
 * name. Which fields marshal skips, and the JSON key of each, come from FieldCache for the runtime
 * class. simpleJSONConvert goes the other way, picking typed values out of a JSONObject into a
 * plain map.
 */
package com.telrono.advlib.__remote__.utils;

import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.telrono.advlib.__remote__.core.common.util.ClassTagUtils;
import com.telrono.advlib.__remote__.core.common.util.EmptyUtils;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONBeanFrm implements Serializable, Cloneable{

	private static final long serialVersionUID = -2822531047250978416L;

	/**
	 * {@link MarshalField} 字段的序列化配置
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface MarshalField {
		
		String fieldname() default "";
		
		boolean marshallable() default true;
	}

	/**
	 * The null return needs clone to throw, which Object.clone does not do for this Cloneable
	 * class. The cast to T is unchecked, so a wrong T fails where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T extends JSONBeanFrm> T cloneBean() {
		// Returns a separate shallow copy of this instance; nested objects are shared, as in Media.
		try {
			return (T) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 复制全部公有字段.
	 */
	public static <J extends JSONBeanFrm> void beanCopy(J src, J taget) {
		if (src == null || taget == null || src.getClass() != taget.getClass()) {
			Logger.error("JSONBeanFrm",
					"copy need two object with same class!");
			return;
		}
		// Values flow from taget into src, because fieldCopy writes its first bean from its
		// second; getFields covers inherited public fields too.
		fieldCopy(src.getClass().getFields(), src, taget);
	}

	/**
	 * 复制本类声明的字段.
	 */
	public static <J extends JSONBeanFrm> void objectCopy(J src, J taget) {
		if (src == null || taget == null || src.getClass() != taget.getClass()) {
			Logger.error("JSONBeanFrm",
					"copy need two object with same class!");
			return;
		}
		// getDeclaredFields takes every field of the concrete class, private and static ones
		// included, but none from superclasses.
		fieldCopy(src.getClass().getDeclaredFields(), src, taget);
	}

	/**
	 * 域Copy.
	 */
	public static <J extends JSONBeanFrm> void fieldCopy(Field[] fields, J src,
			J taget) {
		for (Field field : fields) {
			try {
				boolean access = field.isAccessible();
				if (!access) {
					field.setAccessible(true);
				}
				// A field whose access is refused is skipped silently.
				field.set(src, field.get(taget));
				if (!access) {
					field.setAccessible(false);
				}
			} catch (IllegalAccessException e) {

			}
		}
	}

	/**
	 * The same reference means equal. Otherwise both must be non-null and of the same class, and
	 * each public field must match by equals, with two nulls counting as a match. Arrays match
	 * only when they are the same array, since arrays keep identity equals. A reflection failure
	 * is reported and returns false.
	 */
	public static <J extends JSONBeanFrm> boolean compare(J src, J taget) {
		if (src == taget) {
			return true;
		}
		if (src == null || taget == null || src.getClass() != taget.getClass()) {
			return false;
		}
		try {
			for (Field field : src.getClass().getFields()) {
				Object srcValue = field.get(src);
				Object targetValue = field.get(taget);
				if (srcValue != null && !srcValue.equals(targetValue)) {
					return false;
				} else if (srcValue == null && targetValue != null) {
					return false;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			ErrorReporter.report(JSONBeanFrm.class, "exp_JSONBeanFrm_compare", e);
			return false;
		}
		return true;
	}

	public static boolean isEmpty(JSONBeanFrm bean) {
		return bean == null || bean.isEmpty();
	}

	/**
	 * Nested beans are marshalled, maps are wrapped, and lists and arrays are recursed into,
	 * primitive arrays included through Array.get. Null elements are dropped, so [a, null, b]
	 * becomes [a, b].
	 */
	private static JSONArray BoxingArray(Object object) {
		int length = Array.getLength(object);
		JSONArray array = new JSONArray();
		for (int i = 0; i < length; i++) {
			Object o = Array.get(object, i);
			if (o != null) {
				if(o instanceof JSONBeanFrm){
					o = ((JSONBeanFrm) o).marshal();
				}else if(o instanceof Map){
					o = new JSONObject((Map<?, ?>) o);
				}else if (o instanceof List) {
					o = BoxingArray(((List<?>) o).toArray());
				} else if (o.getClass().isArray()) {
					o = BoxingArray(o);
				}
				array.put(o);
			}
		}
		return array;
	}

	/**
	 * The value is set only if it is an instance of the field type, or the matching wrapper of a
	 * boolean, int, double or long field. An Integer for a long field is skipped.
	 */
	private static void assign(JSONBeanFrm bean, Field field, Object fieldvalue) {
		try {
			Class<?> type = field.getType();
			if ( type.isInstance(fieldvalue) 
					|| (type == boolean.class && fieldvalue instanceof Boolean)
					|| (type == int.class && fieldvalue instanceof Integer) 
					|| (type == double.class && fieldvalue instanceof Double) || (type == long.class && fieldvalue instanceof Long)) {
				field.set(bean, fieldvalue);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private final String TAG = ClassTagUtils.getTag(getClass().getName());

	protected final void WriteLog(int level, String msg) {
		Logger.log(level, TAG, msg);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Field> getFiledMap() {
		return FieldCache.getFieldMap(getClass());
	}

	@SuppressWarnings("unchecked")
	private List<Field> getNoMarshalList() {
		return FieldCache.getNoMarshalList(getClass());
	}

	public Map<Field, String> getReverseFieldMap() {
		return FieldCache.getReverseFieldMap(getClass());
	}

	/**
	 * True when no public field holds content: nested beans, strings, collections, maps and arrays
	 * must be empty, and Integer, Long, Double and Boolean values must be zero or false. Any other
	 * non-null value, such as a boxed float, short or char, makes the bean non-empty. An exception
	 * ends the scan with true.
	 */
	public boolean isEmpty() {
		try {
			for (Field field : getClass().getFields()) {
				Object value = field.get(this);
				Class<?> fieldCls = field.getType();
				if (value instanceof JSONBeanFrm) {
					if (!((JSONBeanFrm) value).isEmpty()) {
						return false;
					}
				} else if (value instanceof Collection<?>) {
					if (!EmptyUtils.isEmpty((Collection<?>) value)) {
						return false;
					}
				} else if (value instanceof Map<?, ?>) {
					if (!EmptyUtils.isEmpty((Map<?, ?>) value)) {
						return false;
					}
				} else if (value instanceof String) {
					if (!TextUtils.isEmpty((String) value)) {
						return false;
					}
				} else if (fieldCls.isArray()) {
					if (EmptyUtils.isEmptyArray(value) == false) {
						return false;
					}
				} else {
					if ((value instanceof Integer && (Integer) value != 0) ||
							(value instanceof Long && (Long) value != 0) ||
							(value instanceof Double && (Double) value != 0) ||
							(value instanceof Boolean && (Boolean) value))
					{
						return false;
					}
					if (value != null &&
							!(value instanceof Integer
									|| value instanceof Long
									|| value instanceof Double|| value instanceof Boolean)) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 将本对象的公有字段复制到target.
	 * 
	 * @param target
	 */
	public void beanCopy(JSONBeanFrm target) {
		// this is passed second, which makes it the source of the copy.
		beanCopy(target,this);
	}
	
	/**
	 * 将本对象声明的字段复制到target.
	 * 
	 * @param target
	 */
	public void objectCopy(JSONBeanFrm target) {
		objectCopy(target, this);
	}

	/**
	 * JavaBean对象通过反射转成对应的JSON数据
	 * 
	 * @return JSONObject
	 */
	public JSONObject marshal() {
		// Fields on the no-marshal list and null values are left out. A field that fails to read
		// or put is skipped, and the others still go in. A missing mapped name falls back to the
		// field name.
		JSONObject json = new JSONObject();

		for (Field field : getClass().getFields()) {
			try {
				List<Field> nomarshal = getNoMarshalList();
				if(nomarshal != null && nomarshal.contains(field)){
					continue;
				}
				Map<Field, String> fieldmapping = getReverseFieldMap();
				String jsonfieldname = "";
				if(fieldmapping != null){
					jsonfieldname = fieldmapping.get(field);
				}
				if (TextUtils.isEmpty(jsonfieldname)) {
					jsonfieldname = field.getName();
				}
				Object value = field.get(this);
				if (TextUtils.isEmpty(jsonfieldname) || value == null) {
					continue;
				}
				if (value instanceof JSONBeanFrm) {
					value = ((JSONBeanFrm) value).marshal();
				} else if (value instanceof Map) {
					value = new JSONObject((Map<?, ?>) value);
				} else if (value.getClass().isArray()) {
					value = BoxingArray(value);
				} else if (value instanceof List) {
					value = BoxingArray(((List<?>) value).toArray());
				}
				json.put(jsonfieldname, value);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(TAG).append(">")
		.append(" applyfield=").append( getClass().getFields().length
				- FieldCache.getNoMarshalList(getClass()).size())
		.append(", content=").append(isEmpty()?"EMPTY":marshal().toString());
		return sb.toString();
	}

	@Override
	public boolean equals(Object target) {
		// compare requires the same class, so a subclass instance with equal fields is never
		// equal.
		return (target instanceof JSONBeanFrm)
				&& JSONBeanFrm.compare(this, (JSONBeanFrm) target);
	}

	@Override
	public int hashCode() {
		// If marshalling throws, the identity hash taken first is returned.
		int hashcode = super.hashCode();
		try {
			hashcode =  marshal().toString().hashCode();
		} catch (Throwable e) {
			e.printStackTrace();
			ErrorReporter.report(this, "exp_JSONBeanFrm_hashCode", e);
		}
		return hashcode;
	}
	
	private static List<Object> createListFreeStyle(JSONArray value) throws JSONException {
		final Object[] ret = new Object[value.length()];
		for (int i = 0; i < value.length(); i++) {
			ret[i] = unpackObjectFreeStyle(value.get(i));
		}
		return Arrays.asList(ret);
	}

	/**
	 * Unwraps recursively into a HashMap, losing key order; the list helper returns a fixed-size
	 * Arrays.asList.
	 */
	private static Map<String, Object> createMapFreeStyle(JSONObject value)
			throws JSONException {
		final Map<String, Object> ret = new HashMap<>();
		@SuppressWarnings("rawtypes")
		Iterator keys = value.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object subvalue = value.get(key);
			subvalue = unpackObjectFreeStyle(subvalue);
			ret.put(key, subvalue);
		}
		return ret;
	}

	public static Map<String, Object> simpleJSONConvert(String json,
			Map<String, Class> maps) throws JSONException {
		return simpleJSONConvert(new JSONObject(json), maps, false);
	}

	/**
	 * Only keys named in maps are read. A missing key or a null type is skipped, and a value
	 * already of the type is kept. A JSONObject for a Map type or a JSONArray for a List type is
	 * kept raw, or unwrapped when freeStyle is set. Other mismatches are dropped, so "5" for a key
	 * mapped to Integer.class is left out.
	 */
	public static Map<String, Object> simpleJSONConvert(JSONObject obj,
			Map<String, Class> maps, boolean freeStyle)
			throws JSONException {
		final Map<String, Object> ret = new HashMap<>();
		for (Map.Entry<String, Class> access : maps.entrySet()) {
			String key = access.getKey();
			Class<?> type = access.getValue();
			Object value = obj.opt(key);
			if (type == null) {
				continue;
			}
			if (value != null && type.isAssignableFrom(value.getClass())) {
				ret.put(key, value);
				continue;
			}
			if(value instanceof JSONObject && Map.class.isAssignableFrom(type)){
				if(freeStyle){
					value = createMapFreeStyle((JSONObject) value);
				}
				ret.put(key, value);
				continue;
			}
			if (value instanceof JSONArray && List.class.isAssignableFrom(type)) {
				if(freeStyle){
					value = createListFreeStyle((JSONArray) value);
				}
				ret.put(key, value);
				continue;
			}
		}
		return ret;
	}
	
	private static Object unpackObjectFreeStyle(Object subvalue) throws JSONException {
		if(subvalue instanceof JSONObject){
			subvalue = createMapFreeStyle((JSONObject) subvalue);
		}else if(subvalue instanceof JSONArray){
			subvalue = createListFreeStyle((JSONArray) subvalue);
		}
		return subvalue;
	}

	/**
	 * Returns null for a missing or inaccessible public field as well as for a null value, so null
	 * alone does not tell them apart.
	 */
	@Nullable
	public Object getValue(String name) {
        Object object = null;
        try {
            Class clz = getClass();
            Field field = clz.getField(name);
            object = field.get(this);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

	/**
	 * True only when Field.set succeeds. A missing name, refused access or an unfitting value,
	 * such as null for a primitive field, gives false.
	 */
	public boolean setValue(String name, Object object) {
        boolean setFg = false;
        try {
            Class clz = getClass();
            Field field = clz.getField(name);
            field.set(this, object);
            setFg = true;
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return setFg;
    }

}
