/*
 * Builds one generic master screen from an entity class, a detail panel and pairs of property and
 * header names. The constructor opens its own entity manager, builds the panel, lays out a
 * read-only table bound to an observable list, and then hands the list, class, entity manager,
 * binding group, table and five buttons to BaseTransaction, which runs Add, Edit, Save, Cancel and
 * Delete. Row selection and form state are passed on to the panel. The setters must follow
 * initComponents, because they pass the components it creates, and performFilter(null) runs last,
 * once every part is in place.
 */
package form.master;

import form.transaction.BaseTransaction;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import javax.persistence.EntityManager;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import panel.BasePanel;

/**
 * The form every master shares: the records of one entity in a table on the left, the selected
 * record in the entity's panel on the right, and Add, Edit, Save, Cancel and Delete below, all run
 * by BaseTransaction. The panel follows the form state, so its key field opens on Add only.
 */
public class MasterForm extends BaseTransaction {

    /**
     * Owned by this form alone: each MasterForm creates a new factory on persistence unit "PU", so
     * its records are read in a context that other forms do not share.
     */
    private final EntityManager entityManager;
    /**
     * Shared by the table binding and BaseTransaction; the table shows whatever the base class
     * puts into this list.
     */
    private final List list;
    /**
     * Built before initComponents runs, because the layout places it to the right of the table.
     */
    private final BasePanel panel;
    private BindingGroup bindingGroup;
    private JTable table;
    private JScrollPane tableScrollPane;
    private JButton addButton;
    private JButton editButton;
    private JButton saveButton;
    private JButton cancelButton;
    private JButton deleteButton;

    /**
     * @param columns pairs of property name and column header, e.g. "companyCode", "Code"
     */
    public MasterForm(Class entityClass, BasePanel panel, String... columns) {
        // Wraps a ready panel in a factory that ignores the entity manager, so both constructors
        // follow one path.
        this(entityClass, entityManager -> panel, columns);
    }

    /** For panels whose pickers must read through this form's entity manager. */
    public MasterForm(Class entityClass, Function<EntityManager, BasePanel> panelFactory, String... columns) {
        entityManager = javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        list = ObservableCollections.observableList(new ArrayList());
        // The factory receives the entity manager opened just above, so a panel's pickers read
        // through the same context as the form.
        panel = panelFactory.apply(entityManager);
        // Creates the table, buttons and binding group that the base setters below need; calling
        // those setters first would pass them null fields.
        initComponents(columns);
        setBaseList(list);
        setBaseClass(entityClass);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);
        setBaseTable(table);
        setBaseAddButton(addButton);
        setBaseEditButton(editButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        // Set only after the buttons are registered and the panel exists, since this override
        // forwards the state to the panel.
        setFormState(FormState.NORMAL);
        // Runs the base class's filter with a null argument as the final constructor step.
        performFilter(null);
    }

    @Override
    protected void rowSelectionChanged() {
        // The base class updates its own selection state first; the panel then shows the record
        // that fetchEntityFromList returns.
        super.rowSelectionChanged();
        // Cleared first: the panels' holder fires no change for an equal record read again.
        panel.setEntity(null);
        // A null result leaves the panel showing no record.
        panel.setEntity(fetchEntityFromList());
    }

    @Override
    protected void setFormState(FormState formState) {
        super.setFormState(formState);
        // Keeps the panel in step with the form's buttons on every state change.
        panel.setFormState(formState);
    }

    private void initComponents(String[] columns) {
        bindingGroup = new BindingGroup();
        table = new JTable();
        tableScrollPane = new JScrollPane();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        deleteButton = new JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);

        table.setName("table");
        // Single selection, because the panel shows one record at a time.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // READ strategy: list changes flow into the table, and the table never writes back into
        // the list.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ, list, table);
        // Reads the arguments two at a time, as property then header; a trailing unpaired name is
        // skipped. For example, ("bankCode", "Code", "bankName", "Name") yields two columns, and
        // three arguments yield just one.
        for (int i = 0; i + 1 < columns.length; i += 2) {
            // A dotted name such as "companyCode.companyCode" follows a related entity and shows
            // that entity's property.
            JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${" + columns[i] + "}"));
            columnBinding.setColumnName(columns[i + 1]);
            // Cells are display only; edits go through the panel.
            columnBinding.setEditable(false);
        }
        bindingGroup.addBinding(jTableBinding);
        tableScrollPane.setViewportView(table);

        addButton.setText("Add");
        addButton.setMnemonic('A');
        addButton.setName("addButton");
        editButton.setText("Edit");
        editButton.setMnemonic('E');
        editButton.setName("editButton");
        saveButton.setText("Save");
        saveButton.setMnemonic('S');
        saveButton.setName("saveButton");
        cancelButton.setText("Cancel");
        cancelButton.setMnemonic('C');
        cancelButton.setName("cancelButton");
        deleteButton.setText("Delete");
        deleteButton.setMnemonic('D');
        deleteButton.setName("deleteButton");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(addButton)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(editButton)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(saveButton)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(cancelButton)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(deleteButton)))
                                .addContainerGap())
        );
        // Gives all five buttons the same size, so the longest label sets their width.
        layout.linkSize(addButton, editButton, saveButton, cancelButton, deleteButton);
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                        .addComponent(panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(addButton)
                                        .addComponent(editButton)
                                        .addComponent(saveButton)
                                        .addComponent(cancelButton)
                                        .addComponent(deleteButton))
                                .addContainerGap())
        );

        // Binds only after every column has been added, then packs the frame to the layout's
        // preferred size.
        bindingGroup.bind();
        pack();
    }
}
