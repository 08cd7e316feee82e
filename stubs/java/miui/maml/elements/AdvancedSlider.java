// Stand-in for the vendor ROM's MAML theme engine (miui.maml.elements.AdvancedSlider): the unlock slider element.
package miui.maml.elements;

import org.w3c.dom.Element;

import miui.maml.ScreenElementRoot;

public class AdvancedSlider extends ScreenElement {
    public AdvancedSlider(Element node, ScreenElementRoot root) {
        super(node, root);
    }
}
