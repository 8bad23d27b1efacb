package renderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows a date cell in the given pattern, "MM/dd/yyyy" by default; null shows blank. */
public class DateRenderer extends DefaultTableCellRenderer {

    /**
     * SimpleDateFormat keeps state between calls, so each renderer holds its own instance.
     */
    private final SimpleDateFormat format;

    public DateRenderer() {
        this("MM/dd/yyyy");
    }

    public DateRenderer(String pattern) {
        format = new SimpleDateFormat(pattern);
    }

    @Override
    protected void setValue(Object value) {
        // A non-Date value is shown through its toString; null shows blank.
        setText(value instanceof Date ? format.format((Date) value) : value == null ? "" : value.toString());
    }
}
