// Stand-in for the vendor ROM's MAML theme engine (miui.maml.ScreenContext): the context a theme runs in, holding
// its resources, variables and element factory.
package miui.maml;

import android.content.Context;

import miui.maml.data.Variables;
import miui.maml.elements.ScreenElementFactory;

public class ScreenContext {
    public final Context mContext;
    public final ResourceLoader mResourceLoader;
    public final ResourceManager mResourceManager = new ResourceManager();
    public final Variables mVariables = new Variables();
    public final ScreenElementFactory mFactory;

    public ScreenContext(Context context, ResourceLoader resourceLoader) {
        this(context, resourceLoader, new ScreenElementFactory());
    }

    public ScreenContext(Context context, ResourceLoader resourceLoader, ScreenElementFactory factory) {
        mContext = context;
        mResourceLoader = resourceLoader;
        mFactory = factory;
    }
}
