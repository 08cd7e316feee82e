// Stand-in for the vendor ROM's MAML theme engine (miui.maml.util.Utils): writes variables into a Variables store.
package miui.maml.util;

import miui.maml.data.Variables;

public class Utils {
    public static void putVariableString(String name, Variables variables, String value) {
        variables.mValues.put(name, value);
    }

    public static void putVariableNumber(String name, Variables variables, double value) {
        variables.mValues.put(name, value);
    }
}
