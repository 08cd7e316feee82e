// Stand-in for the vendor ROM's MAML theme engine (its variable store): named numbers and strings.
package miui.maml.data;

import java.util.HashMap;

public class Variables {
    public final HashMap<String, Object> mValues = new HashMap<String, Object>();
}
