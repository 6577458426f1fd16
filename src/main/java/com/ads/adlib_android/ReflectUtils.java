/*
 * Sets a field by name through reflection, searching the object's class and then its superclasses
 * for the declaration.
 */
package com.ads.adlib_android;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ReflectUtils {

    private ReflectUtils() {

    }


    private static Field findField(Class clazz, String name) {
        Class searchType = clazz;
        // Stops before Object, so fields declared on Object are never found. Each class lacking
        // the field prints a stack trace before moving up, and null means none declares it.
        while (Object.class != searchType) {
            try {
                return searchType.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
         
          searchType = searchType.getSuperclass();
        }
        return null;
      }
    
    public static void  setFieldValue(Object object,  String name, Object value)  {
        Field field = findField(object.getClass(), name);
        if( field == null ) {
            throw new IllegalArgumentException("Could not find field [" + name + "] on target [" + object + "]");
         }
        // Access checks are lifted only when the field or its declaring class is not public. A
        // failed set is logged under the tag zbkc instead of being thrown.
        if (!Modifier.isPublic(field.getModifiers()) || !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
            field.setAccessible(true);
        }
        try {
            field.set(object,value);
        } catch (IllegalAccessException e) {
            Log.e("zbkc","",e);
        }
      }

}
