/*
 * Table cell renderer for amounts; every cell it paints is formatted through one shared
 * DecimalFormat.
 */
package renderer;

import java.text.DecimalFormat;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows a number right-aligned as #,##0.00. */
public class AmountRenderer extends DefaultTableCellRenderer {

    private final DecimalFormat format = new DecimalFormat("#,##0.00");

    public AmountRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        // Non-numbers fall back to toString, and null shows as blank. For example, 1234.5 shows as
        // 1,234.50 under a locale that groups with commas.
        setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
    }
}
