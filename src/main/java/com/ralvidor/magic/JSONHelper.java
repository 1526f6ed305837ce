package com.ralvidor.magic;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper library to convert from JSON strings to Maps and Objects
 * and vice versa.
 * The Dump and Make methods rely heavily on reflection.
 */
public class JSONHelper {
    /**
     * Stands in for null while a JSONObject or JSONArray is being built, because org.json drops a
     * key whose value is put as null. Dump later swaps the quoted placeholder for a bare null. Any
     * real string value equal to this placeholder is turned into null as well.
     */
    public static final String JSON_NULL = "_B$_nul_A$_";
    public static final String TINYJSON_NULL = "null";

    public static String Dump(Object obj) {
        return Dump(obj, false, false);
    }

    public static String Dump(Object obj, boolean prettyPrint) {
        return Dump(obj, prettyPrint, false);
    }

    /**
     * Dumps the given Object to a JSON string
     * @param obj
     *      The Object to Dump can be a List, Map or POJO.
     * @param prettyPrint
     *      If true the JSON string will be formatted to JSON standard (newlines and indents).
     * @param hideNulls
     *      If true null nodes are not included in the JSON object.
     * @return
     *      A string representing the given Object in JSON format.
     */
    public static String Dump(Object obj, boolean prettyPrint, boolean hideNulls) {
        Magic.Log(Log.DEBUG, "JSONHelper.Dump","",null);
        // Stays empty for a null obj, and also when pretty printing throws, so callers get ""
        // rather than null.
        String jsonString = "";

        if (obj != null) {
            //If the object is a list convert it to a JSON array
            if (obj instanceof List) {
                JSONArray dumpArray = constructJSONArray(obj, hideNulls);
                if (prettyPrint) {
                    int spacesToIndentEachLevel = 2;
                    try {
                        // toString(int) declares a checked exception in org.json, which is why
                        // only the pretty-print path needs a try.
                        jsonString = dumpArray.toString(spacesToIndentEachLevel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    jsonString = dumpArray.toString();
                }
            } else if (obj instanceof Map) {
                JSONObject dumpObject = constructJSON(obj, hideNulls);
                if (prettyPrint) {
                    int spacesToIndentEachLevel = 2;
                    try {
                        jsonString = dumpObject.toString(spacesToIndentEachLevel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    jsonString = dumpObject.toString();
                }
            } else {
                JSONObject dump = DumpJSON(obj);

                if (prettyPrint) {
                    int spacesToIndentEachLevel = 2;
                    try {
                        jsonString = dump.toString(spacesToIndentEachLevel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    jsonString = dump.toString();
                }
            }
            //Replace the quoted null placeholder with real JSON nulls
            if (!hideNulls) {
                // The placeholder is only inserted when hideNulls is false, so this pass is
                // skipped otherwise. For a POJO, DumpJSON(obj) above always uses hideNulls = true,
                // so null POJO fields are left out whatever flag was passed here.
                jsonString = jsonString.replace("\"" + JSON_NULL + "\"", "null");
            }
        }
        return jsonString;
    }

    public static JSONObject DumpJSON(Object obj) {
        // Defaults to hiding nulls, so null scalar fields are left out entirely.
        return DumpJSON(obj, true);
    }

    public static JSONObject DumpJSON(Object obj, boolean hideNulls) {
        Magic.Log(Log.DEBUG, "JSONHelper.DumpJSON","",null);

        JSONObject dump = null;
        if (obj != null) {
            if (obj instanceof Map) {
                //If the object is a Map convert it to a JSON Object
                dump = constructJSON(obj, hideNulls);
            } else {
                //Otherwise assume the object is a POJO and convert all of it's variables to JSON format.
                dump = new JSONObject();

                //Get all of the objects fields so it can be mapped to JSON
                List<Field> fields = GetAllFields(obj.getClass());
                for (Field currField : fields) {
                    currField.setAccessible(true);
                    try {
                        Type type = currField.getGenericType();
                        Class<?> currClass = currField.getType();
                        // Strings, primitives, their wrappers and enums are all written as JSON
                        // strings through String.valueOf. An int 5 becomes "5" and an enum becomes
                        // its toString(). Make reads enums back with valueOf(name), so that
                        // round-trip needs toString() to return the constant name.
                        if (currClass.equals(String.class) || currClass.isPrimitive() || currClass.isEnum() || isBoxedPrimitive(currClass)) {
                            String stringValue = JSON_NULL;
                            Object fieldObj = currField.get(obj);
                            if (fieldObj != null) {
                                stringValue = String.valueOf(fieldObj);
                            }
                            if (fieldObj != null || !hideNulls) {
                                dump.put(currField.getName(), stringValue);
                            }
                        } else if (type instanceof ParameterizedType) {
                            ParameterizedType pType = (ParameterizedType) type;
                            Object fieldObj = currField.get(obj);
                            // The container kind is chosen by the number of type arguments, not by
                            // the field's class. List<String> becomes a JSON array and Map<String,
                            // Integer> a JSON object. A null collection field comes back as null
                            // from the helpers, and org.json drops a key put with null, so such
                            // fields are omitted even when hideNulls is false.
                            if (pType.getActualTypeArguments().length == 1) {
                                dump.put(currField.getName(), constructJSONArray(fieldObj, hideNulls));
                            } else if (pType.getActualTypeArguments().length == 2) {
                                dump.put(currField.getName(), constructJSON(fieldObj, hideNulls));
                            }
                        } else {
                            // Any other field is a nested POJO, which Make builds back from a JSON
                            // object.
                            dump.put(currField.getName(), DumpJSON(currField.get(obj), hideNulls));
                        }
                    } catch (Exception e) {
                        // A field that cannot be read is logged and skipped, and the other fields
                        // are still dumped.
                        e.printStackTrace();
                    }
                }
            }
        }

        return dump;
    }

    /**
     * Returns the same JSONObject if one is passed in, and an empty JSONObject (with a log line)
     * for a List. Any type other than Map or JSONObject gives null.
     */
    private static JSONObject constructJSON(Object obj, boolean hideNulls) {
        Magic.Log(Log.DEBUG, "JSONHelper.constructJSON","",null);

        JSONObject jObj = null;
        if (obj instanceof JSONObject) {
            jObj = (JSONObject) obj;
        } else {
            jObj = new JSONObject();
            if (obj instanceof List) {
                Magic.Log(Log.DEBUG, "JSONHelper.constructJSON","Error tried to create a JSON Object with a list should be JSON Array",null);
            } else if (obj instanceof Map) {
                Map<?, ?> mapObj = (Map<?, ?>) obj;
                try {
                    //For every key value pair convert it to a JSON then add it to the constructing JSON Object
                    for (Map.Entry<?, ?> entry : mapObj.entrySet()) {
                        // Keys are converted with String.valueOf, so keys 1 and "1" collide and
                        // the later entry overwrites the earlier one.
                        String keyString = String.valueOf(entry.getKey());
                        if (entry.getValue() != null) {
                            if (entry.getValue() instanceof JSONObject) {
                                jObj.put(keyString, entry.getValue());
                            } else if (entry.getValue() instanceof JSONArray) {
                                jObj.put(keyString, entry.getValue());
                            } else if (entry.getValue() instanceof String || entry.getValue().getClass().isPrimitive() || entry.getValue().getClass().isEnum() || isBoxedPrimitive(entry.getValue().getClass())) {
                                // Boxed numbers and booleans are stored as strings, e.g. Integer 3
                                // becomes "3". MakeMap and Make read every scalar through
                                // optString, so they parse these back. Values of any other type,
                                // such as a POJO, are not added.
                                jObj.put(keyString, String.valueOf(entry.getValue()));
                            } else if (entry.getValue() instanceof List) {
                                jObj.put(keyString, constructJSONArray(entry.getValue(), hideNulls));
                            } else if (entry.getValue() instanceof Map) {
                                jObj.put(keyString, constructJSON(entry.getValue(), hideNulls));
                            }
                        } else if (!hideNulls) {
                            // Written as the placeholder because putting a null value would remove
                            // the key.
                            jObj.put(keyString, JSON_NULL);
                        }
                    }
                } catch (Exception e) {
                    // Stops at the first failing entry and keeps the entries added before it.
                    e.printStackTrace();
                }
            } else {
                jObj = null;
            }
        }

        return jObj;
    }

    /**
     * Converts the given List from an object into JSON Array notation
     * @param obj
     *      The List to convert to a JSON Array.
     * @param hideNulls
     *      If true null objects will be skipped. If false a null placeholder String will be added to the array
     * @return
     *      A JSONArray representing the given List, or null if the given object is not a List
     */
    public static JSONArray constructJSONArray(Object obj, boolean hideNulls) {
        // A non-List gives null and an empty list gives an empty array. Elements of unsupported
        // types are not added, so later elements move down one index.
        JSONArray jArray = new JSONArray();
        if (obj instanceof List) {
            List<?> listObj = (List<?>) obj;
            try {
                for (Object entry : listObj) {
                    if (entry != null) {
                        if (entry instanceof JSONObject) {
                            jArray.put(entry);
                        } else if (entry instanceof JSONArray) {
                            jArray.put(entry);
                        }
                        if (entry instanceof String || entry.getClass().isPrimitive() || entry.getClass().isEnum() || isBoxedPrimitive(entry.getClass())) {
                            jArray.put(String.valueOf(entry));
                        } else if (entry instanceof List) {
                            jArray.put(constructJSONArray(entry, hideNulls));
                        } else if (entry instanceof Map) {
                            jArray.put(constructJSON(entry, hideNulls));
                        }
                    } else if (!hideNulls) {
                        // Keeps the slot so array positions still line up with the source list.
                        // Dump turns the placeholder into a bare null afterwards.
                        jArray.put(JSON_NULL);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            jArray = null;
        }

        return jArray;
    }

    /**
     * Returns a list of all the non static Fields declared by the given class type.
     * @param classObj
     *      The Class type to list all of the fields of.
     * @return
     *      A list of all the non static Fields of the given class type.
     */
    private static List<Field> GetAllFields(Class<?> classObj) {
        Magic.Log(Log.DEBUG, "JSONHelper.GetAllFields","",null);

        List<Field> instanceFields = new ArrayList<>();
        // getDeclaredFields lists only fields declared on this class itself, so inherited fields
        // are neither dumped nor filled. Final and transient fields are not excluded here; only
        // static ones are.
        Field[] declaredFields = classObj.getDeclaredFields();
        for (Field field : declaredFields) {
            int fieldMods = field.getModifiers();
            //ignore static fields
            if (!Modifier.isStatic(fieldMods)) {
                instanceFields.add(field);
            }
        }
        return instanceFields;
    }

    /**
     * Deserializes a JSONArray into a list of the specified type.
     * @param returnClass
     *      The Class type that will be put into the resulting list
     * @param obj
     *      The JSONArray that will be deserialize.
     * @param <T>
     *      The type of the Items that will be put into the resulting list.
     * @return
     *      A List of Objects of the specified type deserialized from the given JSONArray; items that could not be deserialized are skipped.
     */
    public static <T> List<T> MakeList(Class<T>  returnClass, JSONArray obj) {
        Magic.Log(Log.DEBUG, "JSONHelper.MakeList","",null);

        List<T> genericList = new ArrayList<T>();
        // obj must not be null; obj.length() runs outside the try and would throw. An element that
        // fails to convert is skipped, so the result can be shorter than the array.
        for (int i = 0; i < obj.length(); ++i) {
            Object o;
            try {
                o = obj.get(i);
                if (returnClass.equals(Object.class)) {
                    if (o.getClass().isAssignableFrom(JSONObject.class) || o.getClass().equals(JSONObject.class)) {
                        // Nested objects and arrays are converted into Maps and Lists recursively.
                        // Strings, numbers and JSONObject.NULL are added unchanged.
                        o = MakeMap(Object.class, (JSONObject) o);
                    } else if (o.getClass().isAssignableFrom(JSONArray.class) || o.getClass().equals(JSONArray.class)) {
                        o = MakeList(Object.class, (JSONArray) o);
                    }
                    genericList.add((T) o);
                } else {
                    // Any other element class is converted as MakeMap converts a value of it.
                    T item = MakeMap(returnClass, new JSONObject().put("item", o)).get("item");
                    if (item != null) {
                        genericList.add(item);
                    }
                }
            } catch (Exception e) {
                //Ignore the Object that can not be deserialized
            }
        }
        return genericList;
    }

    /**
     * Deserializes a JSONObject into a map with the specified type.
     * @param valueClass
     *      The Class type that will be put into the resulting map
     * @param obj
     *      The JSONObject that will be deserialize.
     * @param <T>
     *      The type of the Items that will be put into the resulting map.
     * @return
     *      A Map with String Keys and Values of the specified type deserialized from the given JSONObject; values that could not be deserialized are skipped.
     */
    public static <T> Map<String,T> MakeMap(Class<T>  valueClass, JSONObject obj) {
        Magic.Log(Log.DEBUG, "JSONHelper.MakeMap","",null);

        Map<String, T> genericMap = new HashMap<String, T>();
        @SuppressWarnings("unchecked")
        Iterator<String> itr = obj.keys();
        try {
            if (valueClass.equals(String.class)) {
                while (itr.hasNext()) {
                    String keyName = itr.next();
                    // optString turns numbers and booleans into their text and returns the default
                    // for a JSON null. Nulls written by Dump therefore come back as null values
                    // here, while the typed branches below skip them.
                    genericMap.put(keyName, (T)obj.optString(keyName, null));
                }
            } else if (valueClass.equals(Byte.class)) {
                while (itr.hasNext()) {
                    String keyName = itr.next();
                    String fieldObj = obj.optString(keyName, null);
                    if (fieldObj != null) {
                        // Values outside the byte range throw and the entry is skipped. The byte
                        // range is -128 to 127, so "300" is dropped.
                        try {
                            Byte singleByte = Byte.parseByte(fieldObj);
                            genericMap.put(keyName, (T) singleByte);
                        }catch (Exception e){
                            //Field could not be parsed into a byte ignore it.
                        }
                    }
                }
            } else if (valueClass.equals(Short.class)) {
                while (itr.hasNext()) {
                    String keyName = itr.next();
                    String fieldObj = obj.optString(keyName, null);
                    if (fieldObj != null) {
                        try {
                            genericMap.put(keyName, (T)Short.valueOf(fieldObj));
                        }catch (Exception e){
                            //Field could not be parsed into a short ignore it.
                        }
                    }
                }
            } else if (valueClass.equals(Integer.class)) {
                while (itr.hasNext()) {
                    String keyName = itr.next();
                    String fieldObj = obj.optString(keyName, null);
                    if (fieldObj != null) {
                        try {
                            genericMap.put(keyName, (T)Integer.valueOf(fieldObj));
                        }catch (Exception e){
                            //Field could not be parsed into a int ignore it.
                        }
                    }
                }
            } else if (valueClass.equals(Long.class)) {
                while (itr.hasNext()) {
                    String keyName = itr.next();
                    String fieldObj = obj.optString(keyName, null);
                    if (fieldObj != null) {
                        try {
                            genericMap.put(keyName, (T)Long.valueOf(fieldObj));
                        }catch (Exception e){
                            //Field could not be parsed into a long ignore it.
                        }
                    }
                }
            } else if (valueClass.equals(Float.class)) {
                while (itr.hasNext()) {
                    String keyName = itr.next();
                    String fieldObj = obj.optString(keyName, null);
                    if (fieldObj != null) {
                        try {
                            genericMap.put(keyName, (T)Float.valueOf(fieldObj));
                        }catch (Exception e){
                            //Field could not be parsed into a float ignore it.
                        }
                    }
                }
            } else if (valueClass.equals(Double.class)) {
                while (itr.hasNext()) {
                    String keyName = itr.next();
                    String fieldObj = obj.optString(keyName, null);
                    if (fieldObj != null) {
                        try {
                            genericMap.put(keyName, (T)Double.valueOf(fieldObj));
                        }catch (Exception e){
                            //Field could not be parsed into a double ignore it.
                        }
                    }
                }
            } else if (valueClass.equals(Boolean.class)) {
                while (itr.hasNext()) {
                    String keyName = itr.next();
                    String fieldObj = obj.optString(keyName, null);
                    if (fieldObj != null) {
                        try {
                            // Boolean.valueOf never throws. Only "true", in any case, gives true,
                            // so "yes" or "1" become false rather than being skipped.
                            genericMap.put(keyName, (T) Boolean.valueOf(fieldObj));
                        } catch (Exception e) {
                            //Field could not be parsed into a boolean ignore it.
                        }
                    }
                }
            } else if (valueClass.equals(Character.class) || valueClass.equals(char.class)) {
                while (itr.hasNext()) {
                    String keyName = itr.next();
                    String fieldObj = obj.optString(keyName, null);
                    if (fieldObj != null && !fieldObj.isEmpty()) {
                        try {
                            // Only the first character is kept, so "abc" gives 'a'. An empty
                            // string is skipped because charAt(0) would fail.
                            genericMap.put(keyName, (T) Character.valueOf(fieldObj.charAt(0)));
                        } catch (Exception e) {
                            //Field could not be parsed into a char ignore it.
                        }
                    }
                }
            } else if (valueClass.isEnum()) {
                while (itr.hasNext()) {
                    String keyName = itr.next();
                    String fieldObj = obj.optString(keyName, null);
                    if (fieldObj != null) {
                        Object enumObject = null;
                        try {
                            //use reflection to parse the string into the enum.
                            Method genericMethod = valueClass.getDeclaredMethod("valueOf", String.class);
                            enumObject = genericMethod.invoke(null, fieldObj);
                            if (enumObject != null && enumObject instanceof Enum<?>) {
                                genericMap.put(keyName, (T) enumObject);
                            }
                        } catch (Exception e) {
                            //Field could not be parsed into a enum ignore it.
                        }
                    }
                }
            } else if (valueClass.equals(List.class) || valueClass.equals(Map.class)) {
                // A Class carries no type arguments, so what the lists and maps hold is read as
                // Object.
                Class<?> paramClass = Object.class;
                if (valueClass.equals(List.class)) {
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        // optJSONArray returns null when the value is missing or is not an array,
                        // and such keys are skipped.
                        JSONArray fieldObj = obj.optJSONArray(keyName);
                        if (fieldObj != null) {
                            try {
                                List<?> objectList = MakeList(paramClass, fieldObj);
                                genericMap.put(keyName, (T) objectList);
                            } catch (Exception e) {
                                //Field could not be parsed into a list ignore it.
                            }
                        }
                    }
                } else {
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        JSONObject fieldObj = obj.optJSONObject(keyName);
                        if (fieldObj != null) {
                            try {
                                Map<String, ?> objectMap = MakeMap(paramClass, fieldObj);
                                genericMap.put(keyName, (T) objectMap);
                            } catch (Exception e) {
                                //Field could not be parsed into a map ignore it.
                            }
                        }
                    }
                }
            } else if (valueClass.equals(JSONObject.class) || valueClass.equals(JSONArray.class)) {
                while (itr.hasNext()) {
                    String keyName = itr.next();
                    try {
                        // The cast is unchecked because of erasure, so values are added as stored.
                        // A map requested for JSONObject can still hold JSONArrays, strings or
                        // numbers.
                        genericMap.put(keyName, (T) obj.get(keyName));
                    } catch (Exception e) {
                    }
                }
            } else if (valueClass.equals(Object.class)) {
                while (itr.hasNext()) {
                    String keyName = itr.next();
                    try {
                        Object o = obj.get(keyName);
                        if (o.getClass().isAssignableFrom(JSONObject.class) || o.getClass().equals(JSONObject.class)) {
                            o = MakeMap(Object.class, (JSONObject)o);
                        } else if (o.getClass().isAssignableFrom(JSONArray.class) || o.getClass().equals(JSONArray.class)) {
                            o = MakeList(Object.class, (JSONArray)o);
                        }
                        genericMap.put(keyName, (T) o);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // An unexpected failure ends the loop early. The entries collected so far are still
            // returned.
            e.printStackTrace();
        }

        return genericMap;
    }

    /**
     * Deserializes a JSONObject into an object with the specified type.
     * @param returnType
     *      The Class type that we want to return
     * @param obj
     *      The JSONObject that will be deserialize.
     * @param <T>
     *      The type of the Item that will be returned.
     * @return
     *      A Object of the specified type deserialized from the given JSONObject or null if the JSONObject could no be deserialized.
     */
    public static <T> T Make(Class<T>  returnType, JSONObject obj) {
        Magic.Log(Log.DEBUG, "JSONHelper.Make","",null);

        T typeInst = null;
        try {
            // Needs an accessible no-argument constructor. If construction fails, the outer catch
            // returns null instead of a partial object.
            typeInst = returnType.newInstance();

            List<Field> fields = GetAllFields(returnType);

            for (Field currField : fields) {
                currField.setAccessible(true);

                try {
                    Type type = currField.getGenericType();
                    Class<?> currClass = currField.getType();

                    String fieldName = currField.getName();
                    // Keys missing from the JSON leave the field at whatever the constructor set.
                    // Extra JSON keys with no matching field are ignored.
                    if (obj.has(fieldName)) {
                        if (currClass.equals(String.class)) {
                            String fieldObj = obj.optString(fieldName, null);
                            if (fieldObj != null) {
                                currField.set(typeInst, fieldObj);
                            }
                        } else if (currClass.isPrimitive()) {
                            if (currClass.equals(byte.class)) {
                                String fieldObj = obj.optString(fieldName, null);
                                if (fieldObj != null) {
                                    try {
                                        Byte singleByte = Byte.parseByte(fieldObj);
                                        currField.set(typeInst, singleByte);
                                    } catch (Exception e) {
                                        //Field could not be parsed into a byte ignore it.
                                    }
                                }
                            } else if (currClass.equals(short.class)) {
                                String fieldObj = obj.optString(fieldName, null);
                                if (fieldObj != null) {
                                    try {
                                        currField.set(typeInst, Short.valueOf(fieldObj));
                                    } catch (Exception e) {
                                        //Field could not be parsed into a short ignore it.
                                    }
                                }
                            } else if (currClass.equals(int.class)) {
                                String fieldObj = obj.optString(fieldName, null);
                                if (fieldObj != null) {
                                    try {
                                        currField.set(typeInst, Integer.valueOf(fieldObj));
                                    } catch (Exception e) {
                                        //Field could not be parsed into a int ignore it.
                                    }
                                }
                            } else if (currClass.equals(long.class)) {
                                String fieldObj = obj.optString(fieldName, null);
                                if (fieldObj != null) {
                                    try {
                                        currField.set(typeInst, Long.valueOf(fieldObj));
                                    } catch (Exception e) {
                                        //Field could not be parsed into a long ignore it.
                                    }
                                }
                            } else if (currClass.equals(float.class)) {
                                String fieldObj = obj.optString(fieldName, null);
                                if (fieldObj != null) {
                                    try {
                                        currField.set(typeInst, Float.valueOf(fieldObj));
                                    } catch (Exception e) {
                                        //Field could not be parsed into a float ignore it.
                                    }
                                }
                            } else if (currClass.equals(double.class)) {
                                String fieldObj = obj.optString(fieldName, null);
                                if (fieldObj != null) {
                                    try {
                                        currField.set(typeInst, Double.valueOf(fieldObj));
                                    } catch (Exception e) {
                                        //Field could not be parsed into a double ignore it.
                                    }
                                }
                            } else if (currClass.equals(boolean.class)) {
                                String fieldObj = obj.optString(fieldName, null);
                                if (fieldObj != null) {
                                    try {
                                        currField.set(typeInst, Boolean.valueOf(fieldObj));
                                    } catch (Exception e) {
                                        //Field could not be parsed into a boolean ignore it.
                                    }
                                }
                            } else if (currClass.equals(char.class)) {
                                String fieldObj = obj.optString(fieldName, null);
                                if (fieldObj != null && !fieldObj.isEmpty()) {
                                    try {
                                        // The char is autoboxed to Character, which Field.set
                                        // unwraps into the primitive field.
                                        currField.set(typeInst, fieldObj.charAt(0));
                                    } catch (Exception e) {
                                        //Field could not be parsed into a char ignore it.
                                    }
                                }
                            }
                        } else if (isBoxedPrimitive(currClass)) {
                            // A wrapper field is parsed as MakeMap parses a value of its class.
                            Object fieldObj = MakeMap(currClass, new JSONObject().put(fieldName, obj.get(fieldName))).get(fieldName);
                            if (fieldObj != null) {
                                currField.set(typeInst, fieldObj);
                            }
                        } else if (currClass.isEnum()) {
                            Object enumObject = null;
                            String fieldObj = obj.optString(fieldName, null);
                            if (fieldObj != null) {
                                try {
                                    //use reflection to parse the string into the enum.
                                    Method genericMethod = currClass.getDeclaredMethod("valueOf", String.class);
                                    enumObject = genericMethod.invoke(null, fieldObj);
                                    if (enumObject != null && enumObject instanceof Enum<?>) {
                                        currField.set(typeInst, enumObject);
                                    }
                                } catch (Exception e) {
                                    //Field could not be parsed into a enum ignore it.
                                }
                            }
                        } else if (type instanceof ParameterizedType
                                && (currClass.isAssignableFrom(List.class) || currClass.isAssignableFrom(Map.class))) {
                            ParameterizedType pType = (ParameterizedType) type;
                            if (pType.getActualTypeArguments().length == 1) {
                                JSONArray jArray = obj.optJSONArray(fieldName);
                                if (jArray != null) {
                                    List<?> returnedObject = MakeList((Class<?>) pType.getActualTypeArguments()[0], jArray);

                                    if (returnedObject != null) {
                                        try {
                                            currField.set(typeInst, returnedObject);
                                        } catch (Exception e) {
                                            //Field could not be parsed into a list ignore it.
                                        }
                                    }
                                }
                            } else if (pType.getActualTypeArguments().length == 2) {
                                JSONObject jObj = obj.optJSONObject(fieldName);
                                if (jObj != null) {
                                    // This cast only works when the map's value type is a plain
                                    // class. For Map<String, List<String>> the argument is itself
                                    // a ParameterizedType, so the cast throws and the outer
                                    // per-field catch skips the field.
                                    Class<?> paramClass = (Class<?>) pType.getActualTypeArguments()[1];
                                    if (paramClass != null) {
                                        Map<String, ?> returnedObject = MakeMap(paramClass, jObj);

                                        if (returnedObject != null) {
                                            try {
                                                currField.set(typeInst, returnedObject);
                                            } catch (Exception e) {
                                                //Field could not be parsed into the map ignore it.
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            JSONObject jObj = obj.optJSONObject(fieldName);
                            if (jObj != null) {
                                // Any other field type is treated as a nested POJO and built
                                // recursively. The nested class needs its own no-argument
                                // constructor, otherwise Make returns null and the field keeps its
                                // default.
                                Object returnedObject = Make(currClass, jObj);
                                if (returnedObject != null) {
                                    try {
                                        currField.set(typeInst, returnedObject);
                                    } catch (Exception e) {
                                        //Field could not be parsed into an object ignore it.
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure on one field is logged and the loop moves on, so the object is
                    // still returned with the fields that did parse.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reset to null so a half-built instance is never returned after construction or field
            // listing fails.
            typeInst = null;
        }
        return typeInst;
    }

    /**
     * Covers only wrapper classes. Values taken from collections are always boxed, so this is what
     * catches numbers and booleans in maps and lists.
     */
    private static boolean isBoxedPrimitive(Class<?> clazz) {
        Magic.Log(Log.DEBUG, "JSONHelper.isBoxedPrimitive","",null);

        return (
                clazz.equals(Boolean.class) ||
                clazz.equals(Character.class) ||
                clazz.equals(Byte.class) ||
                clazz.equals(Short.class) ||
                clazz.equals(Integer.class) ||
                clazz.equals(Long.class) ||
                clazz.equals(Float.class) ||
                clazz.equals(Double.class)
        );
    }
}
