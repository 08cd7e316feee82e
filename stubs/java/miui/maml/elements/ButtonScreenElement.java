// Stand-in for the vendor ROM's MAML theme engine (miui.maml.elements.ButtonScreenElement): a button element. With
// no renderer it has no area, so no point touches it.
package miui.maml.elements;

import org.w3c.dom.Element;

import miui.maml.ScreenElementRoot;

public class ButtonScreenElement extends ScreenElement {
    private ButtonActionListener mListener;

    public interface ButtonActionListener {
        boolean onButtonDoubleClick(String name);

        boolean onButtonDown(String name);

        boolean onButtonLongClick(String name);

        boolean onButtonUp(String name);
    }

    public ButtonScreenElement(Element node, ScreenElementRoot root) {
        super(node, root);
    }

    public void setListener(ButtonActionListener listener) {
        mListener = listener;
    }

    public boolean touched(float x, float y) {
        return false;
    }
}
