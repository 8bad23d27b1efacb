/*
 * Edits one Usergroup through Beans Binding. The code field and the rights area are bound
 * READ_WRITE to the usergroup held in entityContainer. setEntity only replaces that object and the
 * fields follow it, while getEntity returns it with any typed changes. The constructor registers
 * the code through addBaseEditableOnAdd and the rights through addBaseEditableAlways, and both
 * fields start disabled.
 */
package panel;

import entity.Usergroup;

import javax.swing.GroupLayout;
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
 * Form for one access group. Its rights are edited one right a line, exactly as the program
 * checks them: "Company - View", "Payment Entry - Approve"...
 */
public class UsergroupPanel extends BasePanel {

    /**
     * Source bean of both bindings; replacing its usergroup refreshes the code and the rights
     * together.
     */
    private EntityContainer entityContainer;
    private JTextField groupCodeField;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    /**
     * Holds all the rights as one text value, one right per line; nothing here splits or checks
     * the lines.
     */
    private JTextArea rightsField;
    private BindingGroup bindingGroup;

    public UsergroupPanel() {
        // The fields must exist before they are registered below.
        initComponents();
        addBaseEditableOnAdd(groupCodeField);
        addBaseEditableAlways(rightsField);
    }

    @Override
    public Object getEntity() {
        return entityContainer.getUsergroup();
    }

    @Override
    public void setEntity(Object entity) {
        // An argument that is not a Usergroup throws ClassCastException at this cast.
        entityContainer.setUsergroup((Usergroup) entity);
    }

    private void initComponents() {
        // Created first because both bindings are added to it before the final bind call.
        bindingGroup = new BindingGroup();

        entityContainer = new EntityContainer();
        jLabel1 = new JLabel();
        groupCodeField = new JTextField();
        jLabel3 = new JLabel();
        jScrollPane1 = new JScrollPane();
        rightsField = new JTextArea();

        jLabel1.setText("Code:");
        jLabel1.setName("jLabel1");

        groupCodeField.setEnabled(false);
        groupCodeField.setName("groupCodeField");

        // A null or unreadable group code shows as an empty field, and READ_WRITE writes typed
        // text back into the usergroup.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${usergroup.groupCode}"), groupCodeField, BeanProperty.create("text"), "groupCodeFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel3.setText("Rights:");
        jLabel3.setName("jLabel3");

        jScrollPane1.setName("jScrollPane1");

        // Thirty columns by fifteen rows set the area's preferred size inside the scroll pane; the
        // layout below still decides the size of the pane itself.
        rightsField.setColumns(30);
        rightsField.setRows(15);
        rightsField.setEnabled(false);
        rightsField.setName("rightsField");
        rightsField.setToolTipText("One right a line, e.g. Company - View");

        // Uses the same null and unreadable handling as the code field, so a group with no rights
        // shows an empty area.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${usergroup.rights}"), rightsField, BeanProperty.create("text"), "rightsFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        // Only the scroll pane is placed in the layout below; the text area sits in its viewport.
        jScrollPane1.setViewportView(rightsField);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The labels are right-aligned in one column and the fields left-aligned in the next. The
        // scroll pane prefers a width of 300 and may grow without limit.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel1)
                                        .addComponent(jLabel3))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(groupCodeField)
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // The rights label is top-aligned with the scroll pane rather than placed on a baseline.
        // The pane prefers a height of 240 and takes any extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(groupCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel3)
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE))
                                .addContainerGap())
        );

        // Binds both bindings at once, after the layout is built.
        bindingGroup.bind();
    }
}
