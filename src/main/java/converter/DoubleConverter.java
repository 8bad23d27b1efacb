package converter;

import org.jdesktop.beansbinding.Converter;

/** Between a double property and the Number value of a JFormattedTextField; null gives 0. */
public class DoubleConverter extends Converter {

    @Override
    public Object convertForward(Object value) {
        // Any Number works, including Integer and Long. A value that is not a Number throws
        // ClassCastException.
        return value == null ? 0d : ((Number) value).doubleValue();
    }

    @Override
    public Object convertReverse(Object value) {
        return value == null ? 0d : ((Number) value).doubleValue();
    }
}
