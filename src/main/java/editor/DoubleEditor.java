/*
 * A cell editor that shows a number formatted with the given DecimalFormat pattern, right-aligned
 * and fully selected, and parses the typed text back to a Double. stopCellEditing parses the text
 * first and keeps the editor open when it cannot be read.
 */
package editor;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.ParseException;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/** Edits a number cell as text in the given pattern and gives back a Double. */
public class DoubleEditor extends DefaultCellEditor {

    private final DecimalFormat format;

    public DoubleEditor(String pattern) {
        super(new JTextField());
        format = new DecimalFormat(pattern);
        ((JTextField) getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Non-numeric values, including null, start with empty text.
        field.setText(value instanceof Number ? format.format(value) : "");
        field.selectAll();
        return field;
    }

    @Override
    public Object getCellEditorValue() {
        String text = ((JTextField) getComponent()).getText().trim();
        if (text.isEmpty()) {
            // Cleared text saves as 0 rather than null.
            return 0d;
        }
        try {
            // Only a leading number is parsed, so "12abc" gives 12.0. Under "#,##0.00", "1,234.5"
            // gives 1234.5.
            return format.parse(text).doubleValue();
        } catch (ParseException e) {
            // Runs only when no leading number is found. Commas are stripped and Double.valueOf
            // tried; text such as "abc" throws NumberFormatException.
            return Double.valueOf(text.replace(",", ""));
        }
    }

    @Override
    public boolean stopCellEditing() {
        try {
            // The value is discarded. The call only tests whether the text can be parsed.
            getCellEditorValue();
        } catch (NumberFormatException e) {
            // Returning false keeps the cell in edit mode with the bad text.
            return false;
        }
        return super.stopCellEditing();
    }
}
