// Stand-in for the vendor ROM's MAML theme engine (its resource manager): with no renderer there is no theme
// manifest to read.
package miui.maml;

import org.w3c.dom.Element;

public class ResourceManager {
    public Element getManifestRoot() {
        return null;
    }
}
