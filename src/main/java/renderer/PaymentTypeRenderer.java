/*
 * Table cell renderer that turns a payment type code into its name through PaymentTypeConverter.
 */
package renderer;

import converter.PaymentTypeConverter;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows a payment type code by name. */
public class PaymentTypeRenderer extends DefaultTableCellRenderer {

    private final PaymentTypeConverter converter = new PaymentTypeConverter();

    @Override
    protected void setValue(Object value) {
        Object name = converter.convertForward(value);
        // When the converter gives null, the raw value's text shows instead, or a blank for null.
        setText(name != null ? name.toString() : value == null ? "" : value.toString());
    }
}
