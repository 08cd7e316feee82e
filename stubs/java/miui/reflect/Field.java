// Stand-in for the vendor ROM's miui.reflect.Field: a field found by class, name and type signature
// (see ReflectUtils.getSignature), searched in the class and its superclasses.
package miui.reflect;

public class Field {
    private final java.lang.reflect.Field mField;

    private Field(java.lang.reflect.Field field) {
        mField = field;
        mField.setAccessible(true);
    }

    public static Field of(Class<?> cls, String name, String signature) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && ReflectUtils.getSignature(f.getType()).equals(signature)) {
                    return new Field(f);
                }
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name + " " + signature);
    }

    public Object get(Object receiver) {
        try {
            return mField.get(receiver);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
