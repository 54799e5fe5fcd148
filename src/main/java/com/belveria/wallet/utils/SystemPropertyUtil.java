/*
 * Reads and writes Android system properties by calling the hidden android.os.SystemProperties
 * class through reflection. Each getter loads that class through the given Context's class loader,
 * looks up the overload for its value type, invokes it statically, and returns the property value
 * or a fallback. Any failure other than IllegalArgumentException is swallowed, including a missing
 * class or method or an exception inside the invoked call. Callers therefore see only the fallback
 * and never the cause.
 */
package com.belveria.wallet.utils;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class SystemPropertyUtil{
 // get a system property
 public static String getSystemProperty(Context context,String propName) throws IllegalArgumentException{
  // Stays "" if the class or method cannot be reached; an IllegalArgumentException from the
  // reflective call is rethrown to the caller.
  String lineStr = "";
  try {
		  Class<?> cls = context.getClassLoader().loadClass("android.os.SystemProperties");
		  Method getProperty  = cls.getMethod("get",String.class);
		  try {
		   // The receiver argument is ignored for a static method, so passing cls works; context
		   // must be non-null.
		   lineStr = (String)getProperty.invoke(cls,new String(propName));
		  } catch (IllegalArgumentException e) {
		   throw e;
		  }    
  } catch (IllegalArgumentException e) {    
	   throw e;
  } catch (Exception e) {
  }
  return lineStr;
 }
    
 // get a system property, returning the default value if it can't be read
 public static String getSystemPropertyOrDefault(Context context,String propName,
   String defaultValue) throws IllegalArgumentException{
  // The default is also passed to the platform getter, and it is restored in the catch if
  // reflection fails. defaultValue must be non-null because new String(defaultValue) is called.
  String returnValue = defaultValue;
  try {
		  Class<?> cls = context.getClassLoader().loadClass("android.os.SystemProperties");
		  Method getProperty  = cls.getMethod("get",String.class, String.class);
		  try {
		   returnValue = (String)getProperty.invoke(cls,new String(propName),new String(defaultValue));
		  } catch (IllegalArgumentException e) {
		   throw e;
		  }    
  } catch (IllegalArgumentException e) {    
	   throw e;
  } catch (Exception e) {
	  returnValue = defaultValue;	
  }
  return returnValue;
 }
    
 // get value of int type
 public static Integer getSystemPropertyInt(Context context,String propName, int defaultVal)
   throws IllegalArgumentException{
  // The int default is boxed up front and restored in the catch, so any swallowed failure returns
  // it unchanged.
  Integer returnValue = (Integer)defaultVal;
  try {
		  Class<?> cls = context.getClassLoader().loadClass("android.os.SystemProperties");
		  Method getProperty  = cls.getMethod("getInt",String.class, int.class);
		  try {
		   returnValue = (Integer)getProperty.invoke(cls,new String(propName),new Integer(defaultVal));
		  } catch (IllegalArgumentException e) {
		   throw e;
		  }    
  } catch (IllegalArgumentException e) {    
	   throw e;
  } catch (Exception e) {
	   returnValue = defaultVal;	  
  }
  return returnValue;
 }
    
 // get long value
 public static Long getSystemPropertyLong(Context context,String propName, long defaultVal)
   throws IllegalArgumentException{
  // Same pattern as getSystemPropertyInt, using the getLong(String, long) overload.
  Long returnValue = (Long)defaultVal;
  try {
		  Class<?> cls = context.getClassLoader().loadClass("android.os.SystemProperties");
		  Method getProperty  = cls.getMethod("getLong",String.class, long.class);
		  try {
		   returnValue = (Long)getProperty.invoke(cls,new String(propName),new Long(defaultVal));
		  } catch (IllegalArgumentException e) {
		   throw e;
		  }    
  } catch (IllegalArgumentException e) {    
	   throw e;
  } catch (Exception e) {
	   returnValue = defaultVal;	  
  }
  return returnValue;
 }
    
 // get value of boolean type
 public static Boolean getSystemPropertyBoolean(Context context,String propName, boolean defaultVal)
   throws IllegalArgumentException{
  // Same pattern again, using the getBoolean(String, boolean) overload.
  Boolean returnValue = (Boolean)defaultVal;
  try {
		  Class<?> cls = context.getClassLoader().loadClass("android.os.SystemProperties");
		  Method getProperty  = cls.getMethod("getBoolean",String.class, boolean.class);
		  try {
		   returnValue = (Boolean)getProperty.invoke(cls,new String(propName),new Boolean(defaultVal));
		  } catch (IllegalArgumentException e) {
		   throw e;
		  }    
  } catch (IllegalArgumentException e) {    
	   throw e;
  } catch (Exception e) {
	   returnValue = defaultVal;	  
  }
  return returnValue;
 }
  
 //set the system property
	public static void setSystemProperty(Context context, String propName, String propValue)
			throws IllegalArgumentException {
		String className = "android.os.SystemProperties";
		String methodName = "set";
		try {
			DexFile df = null;
			try {
				df = new DexFile(new File("/system/app/Settings.apk"));
			} catch (IOException e) {
			} finally {
				if (df != null) {
					try {
						df.close();
					} catch (IOException e) {
					}
				}
			}
			ClassLoader cl = context.getClassLoader();
			// The class is resolved with Class.forName, and set is looked up with two String
			// parameters.
			Class cls = Class.forName(className);
			Method setProp = cls.getMethod(methodName, String.class, String.class);
			try {
				// An exception thrown inside set arrives wrapped in InvocationTargetException and
				// is dropped by the outer catch, so the caller gets no sign that a write was
				// rejected.
				setProp.invoke(cls, new String(propName), new String(propValue));
			} catch (IllegalArgumentException e) {
				throw e;
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
		}
	}
}
