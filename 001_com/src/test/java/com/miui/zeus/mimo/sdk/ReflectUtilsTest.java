package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReflectUtilsTest {

    static class Base {
        private String name() {
            return "base";
        }
    }

    static class Child extends Base {
    }

    @Test
    public void findsAMethodOfTheSuperclass() throws Exception {
        assertEquals("base", ReflectUtils.findMethod(new Child(), "name").invoke(new Child()));
    }

    @Test
    public void invokesAPrivateDeclaredMethod() throws Exception {
        assertEquals("base", ReflectUtils.invokeDeclaredMethod(new Base(), "name", new Class<?>[0]));
    }
}
