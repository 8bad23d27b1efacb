package editor;

import java.awt.Component;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/** Edits a text cell, starting with its whole text selected; a null value starts empty. */
public class StringEditor extends DefaultCellEditor {

    public StringEditor() {
        super(new JTextField());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Null starts as an empty field rather than the text "null".
        field.setText(value == null ? "" : value.toString());
        // Selecting all lets the first keystroke replace the old text.
        field.selectAll();
        return field;
    }
}
