/*
 * Calls into a voice engine class that is reached only through reflection, by its fully qualified
 * name, so this code compiles without that library. The engine class, two of its Method objects
 * and the declared fields of its return-object class are looked up on first use and cached in
 * static fields, and later calls reuse them. ControlCCMini and GetCCMiniJsonData pass the engine's
 * return object through getCCRetString, which copies each field into a JSON string. StartCCMini
 * and CloseCCMini look up their methods again on every call.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class CCMiniAdapter {

    public final static boolean EnableCCMini = true;

    /**
     * Returned in place of a converted object when there is nothing to convert; it is a JSON
     * object whose retVal is 0.
     */
    public final static String NullJniRet = "{\"retVal\":0}";

    /**
     * Class.forName throws ClassNotFoundException when the engine class is absent, leaving the
     * cache null so the next call tries again.
     */
    public static Class<?> GetClsCCVoiceEngine() throws ClassNotFoundException {
        if (clsCCVoiceEngine == null){
            clsCCVoiceEngine = Class.forName("com.netease.cc.voice.CCVoiceEngine");
        }

        return clsCCVoiceEngine;
    }

    public static Method GetMethodControlCCMini() throws ClassNotFoundException, NoSuchMethodException {
        if (methodControlCCMini == null){
            // Resolves the public method taking a String and a primitive int; invoking it with a
            // null receiver below requires it to be static.
            methodControlCCMini = GetClsCCVoiceEngine().getMethod("ControlMini", new Class[] {String.class, int.class});
        }
        return methodControlCCMini;
    }

    public static Method GetMethodGetJsonData() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGetJsonData == null){
            methodGetJsonData = GetClsCCVoiceEngine().getMethod("GetJsonData", new Class[] { });
        }

        return methodGetJsonData;
    }

    public static Field[] GetFieldsJNIRetObjects() throws ClassNotFoundException {

        if (fieldsJNIRetObject == null){
            Class<?> jniRetObjCls = Class.forName("com.netease.cc.voice.JNIRetObject");
            if (jniRetObjCls != null){
                fieldsJNIRetObject = jniRetObjCls.getDeclaredFields();
            }
            else{
                fieldsJNIRetObject = new Field[0];
            }
        }

        return fieldsJNIRetObject;
    }

    private static Field [] fieldsJNIRetObject = null;
    private static Method methodControlCCMini = null;
    private static Method methodGetJsonData = null;

    private static Class<?> clsCCVoiceEngine = null;

    /**
     * 将CCVoiceEngine	传过来的JNIRetObject转换为JSON格式的String
     *
     * @param obj	CCVoiceEngine中定义的JNIRetObject对象
     *
     * @return	String	转换后的JSON格式的String
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws JSONException
     * @throws NoSuchMethodException
     */
    public static String getCCRetString(Object obj)
            throws ClassNotFoundException, IllegalAccessException,
            JSONException, NoSuchMethodException {
        //判断传进来的对象是否为空
        if (obj == null)
        {
            return NullJniRet;
        }

        Field[] arrFields = GetFieldsJNIRetObjects();
        if (arrFields != null)
        {
            // Each declared field of the return-object class, including private and static ones,
            // is read from obj and stored under its own name; with org.json, a field whose value
            // is null leaves no key in the result.
            JSONObject retJsObj = new JSONObject();
            //调用反射，挨个检查obj中每个成员变量所对应的值
            for (Field f : arrFields)
            {
                //设置可访问权限
                f.setAccessible(true);
                //将每一个成员变量放入JSON对象
                retJsObj.put(f.getName(), f.get(obj));
            }

            return retJsObj.toString();
        }

        return NullJniRet;
    }

    public static int StartCCMini(Context applicationContext) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {

        Method func = GetClsCCVoiceEngine().getMethod("StartCCMini", new Class[] {Context.class, boolean.class});
        // The engine's second argument is always false here; a null result is reported as -1.
        Integer retVal = (Integer)func.invoke(null, applicationContext, false);

        return retVal == null ? -1 : retVal;
    }

    public static void CloseCCMini() throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        Method func = GetClsCCVoiceEngine().getMethod("CloseCCMini");
        func.invoke(null);
    }

    public static String ControlCCMini(String command, int param) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, JSONException, NoSuchMethodException{
        Object retVal = GetMethodControlCCMini().invoke(null, command, param);
        return getCCRetString(retVal);
    }

    public static String GetCCMiniJsonData() throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, JSONException, NoSuchMethodException{
        Object retVal = GetMethodGetJsonData().invoke(null);
        return getCCRetString(retVal);
    }
}
