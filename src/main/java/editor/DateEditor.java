/*
 * A table cell editor that reuses one date chooser for every cell. It loads the cell's Date when
 * editing starts and gives back the chooser's date when editing stops.
 */
package editor;

import com.toedter.calendar.JDateChooser;
import java.awt.Component;
import java.util.Date;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** Edits a date cell with a date chooser in "MM/dd/yyyy". */
public class DateEditor extends AbstractCellEditor implements TableCellEditor {

    private final JDateChooser chooser = new JDateChooser();

    public DateEditor() {
        chooser.setDateFormatString("MM/dd/yyyy");
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // A value that is not a Date, including null, leaves the chooser empty, so
        // getCellEditorValue may return null.
        chooser.setDate(value instanceof Date ? (Date) value : null);
        return chooser;
    }

    @Override
    public Object getCellEditorValue() {
        return chooser.getDate();
    }
}
