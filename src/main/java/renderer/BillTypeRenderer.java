package renderer;

import converter.BillTypeConverter;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows a bill type code (a Character from an entity or a String from a result set) by name. */
public class BillTypeRenderer extends DefaultTableCellRenderer {

    private final BillTypeConverter converter = new BillTypeConverter();

    @Override
    protected void setValue(Object value) {
        // A null from the converter falls back to the raw value, so an unmatched code still shows.
        Object name = converter.convertForward(value);
        setText(name != null ? name.toString() : value == null ? "" : value.toString());
    }
}
