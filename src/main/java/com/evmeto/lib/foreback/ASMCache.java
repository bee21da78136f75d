package com.evmeto.lib.foreback;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ASMCache {
    /**
     * ForebackManager reads this list once, during init; instances added afterwards are not
     * registered by it.
     */
    static List<BaseForeback> registry = new ArrayList<>();

    /**
     * 通过观察者public的String构造方法实例化
     * 实例化的时候就把对象加到ASMCache的集合，然后在ForebackManager那里添加观察者
     *
     * @param name 观察者的名字
     * @param observerClass 观察者的Class对象
     */
    static void instantiate(String name, Class<?> observerClass) {
        try {
            // The class needs a public constructor taking one String. Any failure, including a
            // class that is not a BaseForeback, is printed and the class is skipped.
            Constructor<?> con = observerClass.getConstructor(String.class);
            BaseForeback observer = (BaseForeback) con.newInstance(name);
            registry.add(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 空方法，ForebackManager 注册观察者前会调用
     */
    public static void init() {

    }
}
