// Stand-in for the vendor ROM's miui.reflect.ReflectUtils: JNI-style type signatures, such as
// "(Ljava/lang/String;I)V", which miui.reflect.Field and Method look members up by.
package miui.reflect;

public class ReflectUtils {
    public static String getSignature(Class<?>[] parameterTypes, Class<?> returnType) {
        StringBuilder sb = new StringBuilder("(");
        if (parameterTypes != null) {
            for (Class<?> type : parameterTypes) {
                sb.append(getSignature(type));
            }
        }
        return sb.append(')').append(getSignature(returnType)).toString();
    }

    public static String getSignature(Class<?> type) {
        if (type.isArray()) {
            return type.getName().replace('.', '/');
        }
        if (!type.isPrimitive()) {
            return "L" + type.getName().replace('.', '/') + ";";
        }
        if (type == Void.TYPE) return "V";
        if (type == Boolean.TYPE) return "Z";
        if (type == Byte.TYPE) return "B";
        if (type == Character.TYPE) return "C";
        if (type == Short.TYPE) return "S";
        if (type == Integer.TYPE) return "I";
        if (type == Long.TYPE) return "J";
        if (type == Float.TYPE) return "F";
        return "D";
    }
}
