/*
 * Unlike the library's class, this one is no View and draws nothing.
 */
package afzkl.development.colorpickerview.view;

/**
 * Stand-in for the colour picker library's view (not served by the registry): only its listener
 * interface, which the app's option views implement.
 */
public class ColorPickerView {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
