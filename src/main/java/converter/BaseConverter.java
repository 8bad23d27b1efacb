package converter;

import javax.swing.ComboBoxModel;
import org.jdesktop.beansbinding.Converter;

/** A binding converter that also offers the choices it converts to, for a combo box. */
public abstract class BaseConverter extends Converter {

    /**
     * Subclasses return the choices whose values this converter maps to and from.
     */
    public abstract ComboBoxModel getModel();
}
