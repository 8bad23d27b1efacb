package panel;

import converter.BaseConverter;
import form.BaseForm.FormState;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base of the master panels: the entity they show, and the fields that the master form enables
 * on add only (the key) or in add and edit (the rest).
 */
public abstract class BasePanel extends JPanel {

    /** 'A' Active, 'I' Inactive. */
    protected BaseConverter statusConverter = new BaseConverter() {
        @Override
        public Object convertForward(Object value) {
            // Only "I" maps to Inactive. Any other non-null code shows as Active.
            return value == null ? null : value.toString().equals("I") ? "Inactive" : "Active";
        }

        @Override
        public Object convertReverse(Object value) {
            // This returns a Character, not a String. Anything but "Inactive" becomes 'A'.
            return value == null ? null : value.equals("Inactive") ? 'I' : 'A';
        }

        @Override
        public ComboBoxModel getModel() {
            // A new model is made on each call, so each combo keeps its own selection. The items
            // must match the texts that convertForward returns.
            return new DefaultComboBoxModel(new String[]{"Active", "Inactive"});
        }
    };
    protected String dateFormat = "MM/dd/yyyy";
    private final List<JComponent> editableOnAdd = new ArrayList<>();
    private final List<JComponent> editableAlways = new ArrayList<>();

    public abstract Object getEntity();

    public abstract void setEntity(Object entity);

    public void addBaseEditableOnAdd(JComponent component) {
        editableOnAdd.add(component);
    }

    public void addBaseEditableAlways(JComponent component) {
        editableAlways.add(component);
    }

    /** Called by the master form on every state change. */
    public void setFormState(FormState formState) {
        for (JComponent component : editableOnAdd) {
            // Key fields are editable only in ADD. The rest are editable in every state except
            // NORMAL.
            component.setEnabled(formState == FormState.ADD);
        }
        for (JComponent component : editableAlways) {
            component.setEnabled(formState != FormState.NORMAL);
        }
    }
}
