// Stand-in for the vendor ROM's MAML theme engine (miui.maml.elements.ScreenElementFactory): makes an element for
// each theme tag; the plain stand-in makes a bare ScreenElement.
package miui.maml.elements;

import org.w3c.dom.Element;

import miui.maml.ScreenElementRoot;

public class ScreenElementFactory {
    public ScreenElement createInstance(Element element, ScreenElementRoot root) {
        return new ScreenElement(element, root);
    }
}
