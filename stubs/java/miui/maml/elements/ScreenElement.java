// Stand-in for the vendor ROM's MAML theme engine (miui.maml.elements.ScreenElement): one element of a theme.
package miui.maml.elements;

import org.w3c.dom.Element;

import miui.maml.ScreenElementRoot;

public class ScreenElement {
    protected final Element mNode;
    protected final ScreenElementRoot mRoot;

    public ScreenElement(Element node, ScreenElementRoot root) {
        mNode = node;
        mRoot = root;
    }
}
