/*
 * Edits one Company in a form of labelled fields, one per company property, plus a status combo
 * box and a multi-line note. Each control is tied by a two-way Beans Binding to a path under a
 * private EntityContainer. setEntity only swaps the company held there, and the container's change
 * event makes every binding reread its path. User edits flow back into that same Company object,
 * which getEntity returns. The constructor builds and binds the components first, then registers
 * the editable fields with the base panel, with the code field going through a different call from
 * the rest.
 */
package panel;

import com.toedter.calendar.JDateChooser;

import entity.Company;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * statusConverter and dateFormat, used below but not declared here, are inherited from BasePanel.
 */
public class CompanyPanel extends BasePanel {

    private JTextField address1Field;
    private JTextField companyCodeField;
    private JTextField companyNameField;
    private JDateChooser dateIssuedField;
    private JTextField positionField;
    /**
     * Source object of every binding in this panel; only its company slot is read or written here.
     */
    private EntityContainer entityContainer;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JScrollPane jScrollPane4;
    private JTextField personField;
    private JTextField placeIssuedField;
    private JTextArea remarksField;
    private JComboBox statusField;
    private JTextField tinField;
    /**
     * Collects all bindings so the single bind call at the end of initComponents activates them
     * together.
     */
    private BindingGroup bindingGroup;

    /**
     * initComponents must run first, because the registration calls below receive the components
     * it creates and would otherwise be handed null.
     */
    public CompanyPanel() {
        initComponents();
        // Only the code field goes through addBaseEditableOnAdd; the remaining eight fields below
        // use addBaseEditableAlways.
        addBaseEditableOnAdd(companyCodeField);
        addBaseEditableAlways(companyNameField);
        addBaseEditableAlways(address1Field);
        addBaseEditableAlways(personField);
        addBaseEditableAlways(positionField);
        addBaseEditableAlways(tinField);
        addBaseEditableAlways(placeIssuedField);
        addBaseEditableAlways(dateIssuedField);
        addBaseEditableAlways(remarksField);
    }

    @Override
    public Object getEntity() {
        // Returns the same Company instance the bindings write into, so text already typed into
        // the fields is on it without a copy-back step; null until setEntity supplies a company.
        return entityContainer.getCompany();
    }

    @Override
    public void setEntity(Object entity) {
        // The cast throws ClassCastException for a non-Company argument, while null passes and
        // empties the form. Replacing the company fires a "company" change that refreshes every
        // field. If the new company equals the held one and neither is null, PropertyChangeSupport
        // fires no event, so the fields are not reread.
        entityContainer.setCompany((Company) entity);
    }

    /**
     * Creates every component, declares one READ_WRITE binding per control from a company path on
     * entityContainer to a component property, lays everything out, then binds the group.
     * entityContainer has to exist before the first binding names it, and bind has to come after
     * the last addBinding.
     */
    private void initComponents() {
        bindingGroup = new BindingGroup();

        entityContainer = new EntityContainer();
        companyCodeField = new JTextField();
        jLabel6 = new JLabel();
        statusField = new JComboBox<>();
        jLabel1 = new JLabel();
        address1Field = new JTextField();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        companyNameField = new JTextField();
        personField = new JTextField();
        positionField = new JTextField();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        tinField = new JTextField();
        jLabel8 = new JLabel();
        placeIssuedField = new JTextField();
        jLabel9 = new JLabel();
        dateIssuedField = new JDateChooser();
        jLabel10 = new JLabel();
        jScrollPane4 = new JScrollPane();
        remarksField = new JTextArea();
        jLabel11 = new JLabel();

        // Fields are created disabled here; nothing in this method enables them.
        companyCodeField.setEnabled(false);
        companyCodeField.setName("companyCodeField");

        // READ_WRITE copies company.companyCode into the text on bind and whenever the company
        // changes, and writes text typed into the field back to company.companyCode.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${company.companyCode}"), companyCodeField, BeanProperty.create("text"),
                "companyCodeFieldText");
        binding.setSourceNullValue(" ");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel6.setText("Status:");
        jLabel6.setName("jLabel6");

        // statusConverter supplies both the combo box's items and, on the binding below, the
        // conversion between the stored status and the selected item, keeping the list and the
        // converted values in step.
        statusField.setModel(statusConverter.getModel());
        statusField.setEnabled(false);
        statusField.setName("statusField");

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${company.status}"), statusField, BeanProperty.create("selectedItem"),
                "statusFieldSelectedItem");
        // A null or unreadable status selects no item.
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(statusConverter);
        bindingGroup.addBinding(binding);

        jLabel1.setText("Code:");
        jLabel1.setName("jLabel1");

        address1Field.setEnabled(false);
        address1Field.setName("address1Field");

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${company.address1}"), address1Field, BeanProperty.create("text"), "address1FieldText");
        // With a null address, or an unreadable path such as before any company is set, the field
        // shows an empty string.
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel2.setText("Name:");
        jLabel2.setName("jLabel2");

        jLabel3.setText("Address:");
        jLabel3.setName("jLabel3");

        companyNameField.setEnabled(false);
        companyNameField.setName("companyNameField");

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${company.companyName}"), companyNameField, BeanProperty.create("text"),
                "companyNameFieldText");
        // Same null and unreadable handling as the address field, applied to the company name.
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        personField.setEnabled(false);
        personField.setName("personField");

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${company.person}"), personField, BeanProperty.create("text"), "personFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        positionField.setEnabled(false);
        positionField.setName("positionField");

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${company.position}"), positionField, BeanProperty.create("text"), "positionFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel4.setText("Person:");
        jLabel4.setName("jLabel4");

        jLabel5.setText("Position:");
        jLabel5.setName("jLabel5");

        tinField.setEnabled(false);
        tinField.setName("tinField");

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${company.tin}"), tinField, BeanProperty.create("text"), "tinFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel8.setText("CTC/SSS/TIN:");
        jLabel8.setName("jLabel8");

        placeIssuedField.setEnabled(false);
        placeIssuedField.setName("placeIssuedField");

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${company.placeIssued}"), placeIssuedField, BeanProperty.create("text"),
                "placeIssuedFieldText");
        binding.setSourceNullValue(" ");
        binding.setSourceUnreadableValue(" ");
        bindingGroup.addBinding(binding);

        jLabel9.setText("Date Issued:");
        jLabel9.setName("jLabel9");

        // The inherited dateFormat decides how the chooser renders its date as text.
        dateIssuedField.setDateFormatString(dateFormat);
        dateIssuedField.setEnabled(false);
        dateIssuedField.setName("dateIssuedField");

        // company.dateIssued is passed straight to the chooser's date property, with no converter
        // set.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${company.dateIssued}"), dateIssuedField, BeanProperty.create("date"),
                "dateIssuedFieldDate");
        // A null or unreadable date leaves the chooser empty.
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel10.setText("Place Issued:");
        jLabel10.setName("jLabel10");

        jScrollPane4.setName("jScrollPane4");

        // Twenty columns by five rows set the area's preferred size. Line wrap keeps long notes
        // within the visible width instead of scrolling sideways.
        remarksField.setColumns(20);
        remarksField.setLineWrap(true);
        remarksField.setRows(5);
        remarksField.setName("remarksField");

        // The Note area edits company.detail1.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${company.detail1}"), remarksField, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        // The layout places the scroll pane rather than the text area, so the area scrolls inside
        // it.
        jScrollPane4.setViewportView(remarksField);

        jLabel11.setText("Note:");
        jLabel11.setName("jLabel11");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Two columns: labels aligned right in one parallel group, fields aligned left in the
        // next, with a related gap between them. Controls given Short.MAX_VALUE as their maximum
        // widen with the panel; status, address and name prefer 426 pixels.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel2)
                                        .addComponent(jLabel1)
                                        .addComponent(jLabel3)
                                        .addComponent(jLabel6)
                                        .addComponent(jLabel4)
                                        .addComponent(jLabel5)
                                        .addComponent(jLabel8)
                                        .addComponent(jLabel9)
                                        .addComponent(jLabel10)
                                        .addComponent(jLabel11))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(tinField)
                                        .addComponent(statusField, 0, 426, Short.MAX_VALUE)
                                        .addComponent(address1Field, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
                                        .addComponent(companyCodeField, GroupLayout.Alignment.TRAILING)
                                        .addComponent(companyNameField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
                                        .addComponent(personField)
                                        .addComponent(positionField)
                                        .addComponent(dateIssuedField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(placeIssuedField, GroupLayout.Alignment.TRAILING)
                                        .addComponent(jScrollPane4))
                                .addContainerGap())
        );
        // One row per label and control, in the order Code, Name, Address, Person, Position,
        // CTC/SSS/TIN, Date Issued, Place Issued, Note, Status. Rows align on text baseline except
        // Date Issued and Note. Date Issued uses a non-resizable leading group that gives label
        // and chooser a common height. Note holds the scroll pane at a fixed 83 pixels high.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(companyCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel2)
                                        .addComponent(companyNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(address1Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel3))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(personField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel4))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(positionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel5))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(tinField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel8))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(dateIssuedField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(placeIssuedField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel10))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane4, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel11))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(statusField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel6))
                                .addContainerGap())
        );

        // Activates every binding added above. No company is set yet, so each field first receives
        // its configured null or unreadable value, then follows later changes.
        bindingGroup.bind();
    }
}
