// Stand-in for the vendor ROM's MAML theme engine (miui.maml.util.ZipResourceLoader): a plain stand-in that only
// keeps the theme package path and the folder inside it.
package miui.maml.util;

import miui.maml.ResourceLoader;

public class ZipResourceLoader extends ResourceLoader {
    private final String mPath;
    private final String mInnerPath;

    public ZipResourceLoader(String path) {
        this(path, null);
    }

    public ZipResourceLoader(String path, String innerPath) {
        mPath = path;
        mInnerPath = innerPath;
    }
}
