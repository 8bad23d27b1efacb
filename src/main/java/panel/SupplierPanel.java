/*
 * Edits one supplier held in entityContainer through three two-way bindings on its supplier
 * property: code and name as text, and status as the selected item of a combo box. The combo's
 * item list and the mapping between the stored status and the shown item both come from the
 * inherited statusConverter, so the list and the conversion stay in step. initComponents creates
 * and binds every component, and only then does the constructor register them with the base panel
 * for editing.
 */
package panel;

import entity.Supplier;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Form for one Supplier, built the same way as the other entity panels: the fields are bound
 * through entityContainer to its supplier property.
 */
public class SupplierPanel extends BasePanel {

    /**
     * Source for every binding; setEntity replaces its supplier and getEntity returns it.
     */
    private EntityContainer entityContainer;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JTextField supplierCodeField;
    private JTextField supplierNameField;
    /**
     * Raw JComboBox whose items are whatever statusConverter's model supplies.
     */
    private JComboBox statusField;
    private BindingGroup bindingGroup;

    /**
     * The code can be edited only when adding. Name and status can be edited whenever the base
     * panel allows editing. Status is registered too, so it can be edited.
     */
    public SupplierPanel() {
        // Must come first: the fields registered below are created inside initComponents and would
        // still be null before it.
        initComponents();
        addBaseEditableOnAdd(supplierCodeField);
        addBaseEditableAlways(supplierNameField);
        addBaseEditableAlways(statusField);
    }

    @Override
    public Object getEntity() {
        // Returns the supplier last set, carrying any edits the READ_WRITE bindings have written
        // into it.
        return entityContainer.getSupplier();
    }

    @Override
    public void setEntity(Object entity) {
        // Throws ClassCastException for anything but a Supplier. Replacing the supplier fires
        // "supplier", which refreshes every bound field.
        entityContainer.setSupplier((Supplier) entity);
    }

    private void initComponents() {
        bindingGroup = new BindingGroup();

        entityContainer = new EntityContainer();
        // Creation order does not decide screen order; the vertical layout below puts code first,
        // then name, then status.
        jLabel2 = new JLabel();
        supplierCodeField = new JTextField();
        jLabel6 = new JLabel();
        statusField = new JComboBox<>();
        supplierNameField = new JTextField();
        jLabel1 = new JLabel();

        jLabel2.setText("Name:");
        jLabel2.setName("jLabel2");

        supplierCodeField.setEnabled(false);
        supplierCodeField.setName("supplierCodeField");

        // Text typed into the code field is written back to supplierCode, and a null code or no
        // supplier shows as empty text.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${supplier.supplierCode}"), supplierCodeField, BeanProperty.create("text"), "supplierCodeFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel6.setText("Status:");
        jLabel6.setName("jLabel6");

        // A non-editable JComboBox ignores a selection that is not in its model, so the model is
        // set before binding and the converter's shown values must be items of this same model.
        statusField.setModel(statusConverter.getModel());
        statusField.setEnabled(false);
        statusField.setName("statusField");

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${supplier.status}"), statusField, BeanProperty.create("selectedItem"),
                "statusFieldSelectedItem");
        // A null status, or having no supplier, clears the selection.
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(statusConverter);
        bindingGroup.addBinding(binding);

        supplierNameField.setEnabled(false);
        supplierNameField.setName("supplierNameField");

        // Name follows the same rules as the code: written back as typed, shown empty when null or
        // unreadable.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${supplier.supplierName}"), supplierNameField, BeanProperty.create("text"), "supplierNameFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel1.setText("Code:");
        jLabel1.setName("jLabel1");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The status combo may shrink to 0 and prefers 387 pixels; the name field is aligned to
        // the column's right edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel1)
                                        .addComponent(jLabel2)
                                        .addComponent(jLabel6))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(supplierCodeField)
                                        .addComponent(statusField, 0, 387, Short.MAX_VALUE)
                                        .addComponent(supplierNameField, GroupLayout.Alignment.TRAILING))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(supplierCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(supplierNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(statusField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel6))
                                .addContainerGap())
        );

        // Linking sizes vertically gives the status label and combo the larger of their two
        // preferred heights, so the label's row matches the combo's.
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{jLabel6, statusField});

        // Activates the bindings last, after all fields exist and are laid out, and fills them
        // from the current supplier.
        bindingGroup.bind();
    }
}
