/*
 * Reflection helpers that load a class by name and then create an instance, call a declared method
 * or read a public field. The methods share no state. Each catches the reflection failures it
 * expects, then logs or prints them and returns null or false instead of throwing. Most of them
 * build a throwaway instance with the no-arg constructor, so target classes need one that is
 * reachable.
 */
package com.obvanix.sdk.channel.platform.tools;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClassUtils {

	/**
	 * 反射创建实例并调用方法
	 * 
	 * @param className
	 *            Java类名
	 * @param methodName
	 *            方法名
	 * @param params
	 *            方法调用参数
	 * @param parameterTypes
	 *            方法的参数类型
	 * @return 返回值对象
	 */
	public static Object invokeMethod(String className, String methodName, Object[] params, Class<?>... parameterTypes) {
		try {
			Class<?> clazz = Class.forName(className);
			// A new instance is created on every call, and the method runs on that throwaway
			// object, so no state carries over between calls.
			Object instance = clazz.newInstance();
			// getDeclaredMethod finds only methods declared on this exact class, not inherited
			// ones. The parameterTypes must match exactly. setAccessible is not called, so a
			// private method ends in IllegalAccessException and null.
			Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
			return method.invoke(instance, params);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// null is also the result when the invoked method is void or returns null, so a caller
		// cannot tell that apart from a failure.
		return null;
	}

	public static Object invokeMethodOnExistObject(Object ob,String className, String methodName, Object[] params, Class<?>... parameterTypes) {
		try {
			// A null target is only logged; control falls through to return null.
			if(ob == null){
				PlatformLog.d("invokeMethodOnExistObject: ["+ob+"] is null");
			}else {
				// If ob is not an instance of className, invoke throws IllegalArgumentException,
				// which none of these catch blocks handle.
				Class<?> clazz = Class.forName(className);
			  	Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
			return method.invoke(ob, params);}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Object invokeStaticMethod(String className, String methodName, Object[] params, Class<?>... parameterTypes) {
		Object result = null;
		try {
			Class<?> clazz = Class.forName(className);
			Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
			// Passing null as the receiver works only for static methods. An instance method
			// raises NullPointerException, which is not caught here.
			result = method.invoke(null, params);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 查找类一个方法是否存在
	 * 
	 * @param className
	 *            Java类名
	 * @param methodName
	 *            方法名
	 * @param params
	 *            方法调用参数
	 * @param parameterTypes
	 *            方法的参数类型
	 * @return true 存在方法 false 不存在方法
	 */
	public static Boolean findMethod(String className, String methodName, Object[] params, Class<?>... parameterTypes) {
		try {
			Class<?> clazz = Class.forName(className);
			// The class is instantiated before the lookup. A class without a usable no-arg
			// constructor therefore reports false even when the method exists.
			clazz.newInstance();
			Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
			if (method != null) {
				return true;
			}
		} catch (Exception e) {
			PlatformLog.d("Class[" + className + "]:method : [" + methodName + "] didn't find!");
		}

		return false;
	}


    /**
     * 得到JAVA某个字段
     *
     * @param className JAVA 类名
     * @param FieldName 字段名
     * @return 相应字段类
     */
    public static Object getStaticField(String className,String FieldName) {

        Object value = null;
        try {
            Class<?> clazz = Class.forName(className);

            // getField finds public fields, inherited ones included. For a static field Field.get
            // ignores the instance, but construction must still succeed or the result is null.
            Object instance = clazz.newInstance();
            Field field = clazz.getField(FieldName);
            value = field.get(instance);

        }catch (Exception e){
            PlatformLog.d("Class["+className+"]:FieldName : ["+FieldName+"] didn't find!");
        }

        return  value;
    }


	/**
	 * 创建类的一个实例
	 * 
	 * @param NewclassName 优先使用的类名
	 * @param BaseClassName 找不到优先类时使用的默认类名
	 * @param fucName 实例名称(一般同相应的类名)
	 * @return 创建的实例，失败时为 null
	 */
	public static Object createNewInstance(String NewclassName, String BaseClassName, String fucName) {

		String classname;
		try {
			// Any failure to load the preferred class, a null name included, falls back to
			// BaseClassName. Instantiation is then tried once with whichever name was chosen.
			Class.forName(NewclassName);
			classname = NewclassName;
		} catch (Exception e) {
			PlatformLog.d("fun[+"+fucName+"] Class[" + NewclassName + "]: didn't find!,use default ["
					+ BaseClassName + "]");
			classname = BaseClassName;
		}

		Object instance = null;
		try {
			Class<?> clazz = Class.forName(classname);
			instance = clazz.newInstance();
		} catch (Exception er) {
			PlatformLog.e(er);
			PlatformLog.e("can not create [" + fucName + "] iml");
		}
		return instance;

	}
}
