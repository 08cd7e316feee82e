// Stand-in for the vendor ROM's MAML theme engine (miui.maml.ResourceLoader): a plain stand-in with no renderer
// behind it; it only remembers the locale it is given.
package miui.maml;

import java.util.Locale;

public class ResourceLoader {
    protected Locale mLocale;

    public ResourceLoader setLocal(Locale locale) {
        mLocale = locale;
        return this;
    }
}
