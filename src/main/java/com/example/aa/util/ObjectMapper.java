/*
 * Binds org.json text to model objects. Each top-level value is turned into a string and passed to
 * ModelReflector.setProperty on a fresh instance; list binding re-serializes each array element
 * and binds it the same way.
 */
package com.example.aa.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectMapper {

  public static <T> T bindModel( String content, Class<T> clazz ) {
    try {
      JSONObject json =  new JSONObject(content);

      try {
        T model = clazz.newInstance();
        Iterator it = json.keys();
        while (it.hasNext()) {
          String key = it.next().toString();
          // Nested objects and arrays arrive as their JSON text, and JSON null arrives as "null".
          ModelReflector.setProperty( model, key, json.get(key).toString() );
        }

        return model;
      } catch ( IllegalAccessException | InstantiationException e ) {
        return null;
      }
    } catch (JSONException e) {
      return null;
    }
  }

  public static <T> List<T> bindModelList( String content, Class<T> clazz ) {
    List<T> list = null;

    JSONArray array = null;
    try {
      array = new JSONArray(content);
      list = new ArrayList<>();
      for (int i=0; i<array.length(); i++){
        T t = bindModel(array.get(i).toString(), clazz );
        // Elements that fail to bind are dropped, so the list can be shorter than the array;
        // malformed array text returns null instead.
        if ( t != null ) {
          list.add(t);
        }
      }
    } catch (JSONException e) {
      list = null;
    }

    return list;
  }
}
