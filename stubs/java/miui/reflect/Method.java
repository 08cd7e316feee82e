// Stand-in for the vendor ROM's miui.reflect.Method: a method found by class, name and signature
// (see ReflectUtils.getSignature), searched in the class, its superclasses and its interfaces.
package miui.reflect;

import java.lang.reflect.InvocationTargetException;

public class Method {
    private final java.lang.reflect.Method mMethod;

    private Method(java.lang.reflect.Method method) {
        mMethod = method;
        mMethod.setAccessible(true);
    }

    public static Method of(Class<?> cls, String name, String signature) throws NoSuchMethodException {
        java.lang.reflect.Method found = find(cls, name, signature);
        if (found == null) {
            throw new NoSuchMethodException(cls.getName() + "." + name + signature);
        }
        return new Method(found);
    }

    private static java.lang.reflect.Method find(Class<?> cls, String name, String signature) {
        if (cls == null) {
            return null;
        }
        for (java.lang.reflect.Method m : cls.getDeclaredMethods()) {
            if (m.getName().equals(name) && ReflectUtils.getSignature(m.getParameterTypes(), m.getReturnType()).equals(signature)) {
                return m;
            }
        }
        java.lang.reflect.Method found = find(cls.getSuperclass(), name, signature);
        for (Class<?> i : cls.getInterfaces()) {
            if (found == null) {
                found = find(i, name, signature);
            }
        }
        return found;
    }

    public void invoke(Class<?> cls, Object receiver, Object... args) throws InvocationTargetException, IllegalAccessException {
        mMethod.invoke(receiver, args);
    }

    public Object invokeObject(Class<?> cls, Object receiver, Object... args) throws InvocationTargetException, IllegalAccessException {
        return mMethod.invoke(receiver, args);
    }
}
