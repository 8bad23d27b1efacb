/*
 * Edits one User through Beans Binding. The constructor builds the fields and binds each one
 * READ_WRITE to a property of the user held in entityContainer. It then registers the user code
 * through addBaseEditableOnAdd and every other field through addBaseEditableAlways. getEntity and
 * setEntity only read or replace the user inside the container, and the bindings carry values both
 * ways between that user and the fields. The access group list is queried through the injected
 * EntityManager once while the form is built, and again on each form state other than NORMAL.
 */
package panel;

import entity.User;

import form.BaseForm.FormState;

import javax.persistence.EntityManager;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Form for one user account: the code typed at login, the password (kept and compared as plain
 * text), the access group whose rights the user gets, the names and the default folder.
 */
public class UserPanel extends BasePanel {

    /**
     * Used only by loadGroups. It must be assigned before initComponents runs, because building
     * the form already queries the groups.
     */
    private final EntityManager entityManager;
    /**
     * Source bean of every binding in bindingGroup. Each field reads and writes one property of
     * the user held here, so replacing that user refreshes all fields together.
     */
    private EntityContainer entityContainer;
    private JTextField firstNameField;
    private JTextField folderField;
    private JComboBox groupField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JTextField lastNameField;
    private JTextField middleNameField;
    private JPasswordField passwordField;
    private JTextField userCodeField;
    /**
     * Collects every binding made in initComponents so that they are all bound together at its
     * end.
     */
    private BindingGroup bindingGroup;

    /**
     * Takes the EntityManager that the group list is read from; nothing in this panel closes it.
     */
    public UserPanel(EntityManager entityManager) {
        this.entityManager = entityManager;
        // Must run before the registrations below, which would otherwise receive null fields.
        initComponents();
        // The user code is the only field registered through the add-only variant; all the others
        // go through addBaseEditableAlways.
        addBaseEditableOnAdd(userCodeField);
        addBaseEditableAlways(passwordField);
        addBaseEditableAlways(groupField);
        addBaseEditableAlways(lastNameField);
        addBaseEditableAlways(firstNameField);
        addBaseEditableAlways(middleNameField);
        addBaseEditableAlways(folderField);
    }

    /**
     * Returns the user the container holds, including edits already pushed back from the fields by
     * the READ_WRITE bindings.
     */
    @Override
    public Object getEntity() {
        return entityContainer.getUser();
    }

    /**
     * Any argument that is not a User fails here with a ClassCastException; null passes the cast
     * and reaches the container.
     */
    @Override
    public void setEntity(Object entity) {
        entityContainer.setUser((User) entity);
    }

    /** The group list is read again whenever an add or edit starts, so new groups show. */
    @Override
    public void setFormState(FormState formState) {
        // Groups are reloaded before the base class applies the new state, so the combo already
        // holds the fresh list when the fields change their editability.
        if (formState != FormState.NORMAL) {
            loadGroups();
        }
        super.setFormState(formState);
    }

    /**
     * Builds a new model from every Usergroup row, ordered by group code, and preselects the
     * current user's group; with no user the selection is null.
     */
    private void loadGroups() {
        User user = entityContainer.getUser();
        DefaultComboBoxModel model = new DefaultComboBoxModel(
                entityManager.createQuery("SELECT g FROM Usergroup g ORDER BY g.groupCode").getResultList().toArray());
        // The selection is set on the new model before it is installed, so the model already
        // points at the user's group instead of the first row, which the array constructor selects
        // by default. DefaultComboBoxModel accepts a selected item even when it is not among the
        // rows read.
        model.setSelectedItem(user == null ? null : user.getGroupCode());
        // Installing a new model drops the old list, so groups removed since the last load
        // disappear from the choices.
        groupField.setModel(model);
    }

    // One text binding: a null or unreadable value shows as an empty field.
    private void bindText(JTextField field, String property) {
        // For the property "lastName" this builds the path ${user.lastName}, bound to the field's
        // text under the binding name lastNameFieldText. READ_WRITE pushes typed text back into
        // the user.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${user." + property + "}"), field, BeanProperty.create("text"), property + "FieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);
    }

    /**
     * bindingGroup and entityContainer are created first because bindText and loadGroups read them
     * while the fields are being built.
     */
    private void initComponents() {
        bindingGroup = new BindingGroup();

        entityContainer = new EntityContainer();
        jLabel1 = new JLabel("User Code:");
        userCodeField = new JTextField();
        jLabel2 = new JLabel("Password:");
        passwordField = new JPasswordField();
        jLabel3 = new JLabel("Access Group:");
        groupField = new JComboBox<>();
        jLabel4 = new JLabel("Last Name:");
        lastNameField = new JTextField();
        jLabel5 = new JLabel("First Name:");
        firstNameField = new JTextField();
        jLabel6 = new JLabel("Middle Name:");
        middleNameField = new JTextField();
        jLabel7 = new JLabel("Folder:");
        folderField = new JTextField();

        // Every field starts disabled; enabling them is left to the BasePanel registrations made
        // in the constructor.
        userCodeField.setEnabled(false);
        userCodeField.setName("userCodeField");
        bindText(userCodeField, "userCode");

        passwordField.setEnabled(false);
        passwordField.setName("passwordField");
        // JPasswordField extends JTextField, so the password binds through its text property
        // exactly like the name fields.
        bindText(passwordField, "password");

        groupField.setEnabled(false);
        groupField.setName("groupField");
        // The combo gets its model before the selectedItem binding below is created and bound.
        loadGroups();

        // Binds the selected group object rather than text, so a null or unreadable source gives a
        // null selection instead of an empty string.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${user.groupCode}"), groupField, BeanProperty.create("selectedItem"), "groupFieldSelectedItem");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        lastNameField.setEnabled(false);
        lastNameField.setName("lastNameField");
        bindText(lastNameField, "lastName");

        firstNameField.setEnabled(false);
        firstNameField.setName("firstNameField");
        bindText(firstNameField, "firstName");

        middleNameField.setEnabled(false);
        middleNameField.setName("middleNameField");
        bindText(middleNameField, "middleName");

        folderField.setEnabled(false);
        folderField.setName("folderField");
        bindText(folderField, "folder");

        // Two columns: the labels are right-aligned against a gap, and the fields are left-aligned
        // after it. The group combo has minimum 0, preferred 300 and no maximum, which sets the
        // preferred width of the field column; the other fields stretch with that column.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel1)
                                        .addComponent(jLabel2)
                                        .addComponent(jLabel3)
                                        .addComponent(jLabel4)
                                        .addComponent(jLabel5)
                                        .addComponent(jLabel6)
                                        .addComponent(jLabel7))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(userCodeField)
                                        .addComponent(passwordField)
                                        .addComponent(groupField, 0, 300, Short.MAX_VALUE)
                                        .addComponent(lastNameField)
                                        .addComponent(firstNameField)
                                        .addComponent(middleNameField)
                                        .addComponent(folderField))
                                .addContainerGap())
        );
        // One row for each label and field, aligned on the text baseline. Fields keep their
        // preferred height, and the final gap takes any extra vertical space.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(userCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(groupField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel3))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lastNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel4))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(firstNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel5))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(middleNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel6))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(folderField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel7))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Keeping this call last means that every binding added above is bound in one step.
        bindingGroup.bind();
    }
}
