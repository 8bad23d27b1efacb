package form;

import converter.PaymentTypeConverter;
import editor.DateEditor;
import java.awt.Component;
import java.awt.Frame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import renderer.AmountRenderer;
import renderer.BillTypeRenderer;
import renderer.DateRenderer;

/**
 * Base of every internal frame that MainMDI opens. It holds the title the menu gives it and the
 * renderers, editors and formats that the generated forms read in initComponents.
 */
public abstract class BaseForm extends JInternalFrame {

    /** NORMAL shows records, ADD and EDIT change one. */
    public enum FormState {
        NORMAL, ADD, EDIT
    }

    protected String baseTitle;
    /**
     * The pattern puts the month first, then the day and a four-digit year. MM is month and mm
     * would be minutes.
     */
    protected String dateFormat = "MM/dd/yyyy";
    protected TableCellRenderer dateRenderer = new DateRenderer();
    protected TableCellRenderer periodRenderer = new DateRenderer("MMM yyyy");
    protected TableCellRenderer amountRenderer = new AmountRenderer();
    protected TableCellRenderer billTypeRenderer = new BillTypeRenderer();
    protected TableCellRenderer statusRenderer = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The super call sets the selection colours and font before the text is replaced.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String status = value == null ? "" : value.toString();
            // Only N, A and C get a word. Any other code shows as it is, and null shows as empty.
            setText(status.equals("N") ? "New" : status.equals("A") ? "Approved" : status.equals("C") ? "Closed" : status);
            return this;
        }
    };
    protected TableCellEditor dateEditor = new DateEditor();
    protected PaymentTypeConverter paymentTypeConverter = new PaymentTypeConverter();

    public String getBaseTitle() {
        return baseTitle;
    }

    public void setBaseTitle(String baseTitle) {
        this.baseTitle = baseTitle;
        setTitle(baseTitle);
    }

    /** The frame that owns this form, parent of the lookup dialogs. */
    public Frame getMainMDI() {
        // If the form has no Frame ancestor yet, JOptionPane returns its shared root frame
        // instead.
        return JOptionPane.getFrameForComponent(this);
    }
}
