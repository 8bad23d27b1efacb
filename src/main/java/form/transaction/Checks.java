package form.transaction;

import entity.Payment;

import form.BaseForm;

import java.beans.Beans;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

/**
 * Payment Update: check payments (type '1') are entered in Payment Entry and approved here later,
 * when they clear. The list is filtered by receipt number, customer or check number; in Edit the
 * Check Date and Approved columns of the listed checks can be changed, Save stores them and Cancel
 * drops them.
 */
public class Checks extends BaseTransaction {

    /** Creates new form Checks */
    public Checks() {
        // Must run first: the setBase calls and setFormState use the components it creates.
        initComponents();

        setBaseFilterField(filterField);
        setBaseFilterButton(filterButton);
        setBaseTable(paymentTable);
        setBaseList(paymentList);
        setBaseClass(Payment.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);

        setBaseEditButton(editButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);

        setFieldProperties(paymentTable);
        // Runs after the table and buttons are registered, because the override reaches
        // paymentTable and locks the editable columns.
        setFormState(BaseForm.FormState.NORMAL);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        // The start query is always false, so the form opens empty until the user filters.
        entityManager = Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        paymentQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT p FROM Payment p WHERE 0=1");
        // An observable list lets the clear and addAll in performFilter refresh the bound table.
        // At design time the list is empty and no database is opened.
        paymentList = Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(paymentQuery.getResultList());

        filterLabel = new javax.swing.JLabel();
        filterField = new javax.swing.JTextField();
        filterButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        paymentTable = new javax.swing.JTable();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setPreferredSize(new java.awt.Dimension(900, 500));

        filterLabel.setText("Receipt No / Customer / Check No:");
        filterLabel.setName("filterLabel"); // NOI18N

        filterField.setName("filterField"); // NOI18N

        filterButton.setMnemonic('F');
        filterButton.setText("Filter");
        filterButton.setName("filterButton"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        paymentTable.setAutoCreateRowSorter(true);
        paymentTable.setName("paymentTable"); // NOI18N

        // READ_WRITE lets changes in the Check Date and Approved cells flow back into the Payment
        // entities that are saved.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, paymentList, paymentTable, "paymentTableElements");
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paymentNo.paymentNo}"));
        columnBinding.setColumnName("Receipt No");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paymentNo.contractNo.customerName}"));
        columnBinding.setColumnName("Customer");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${bankCode}"));
        columnBinding.setColumnName("Bank");
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${checkNo}"));
        columnBinding.setColumnName("Check No");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${depositDate}"));
        columnBinding.setColumnName("Check Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paidAmount}"));
        columnBinding.setColumnName("Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${approved}"));
        columnBinding.setColumnName("Approved");
        columnBinding.setColumnClass(Boolean.class);
        // Every column starts read-only; setFormState opens Check Date and Approved by name when
        // the form leaves NORMAL.
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(paymentTable);
        // The indexes follow the bindings: 0 receipt no, 1 customer, 2 bank, 3 check no, 4 check
        // date, 5 amount, 6 approved. Check Date and Approved are made editable in Edit only.
        if (paymentTable.getColumnModel().getColumnCount() > 0) {
            paymentTable.getColumnModel().getColumn(1).setPreferredWidth(200);
            paymentTable.getColumnModel().getColumn(4).setCellEditor(dateEditor);
            paymentTable.getColumnModel().getColumn(4).setCellRenderer(dateRenderer);
            paymentTable.getColumnModel().getColumn(5).setCellRenderer(amountRenderer);
            paymentTable.getColumnModel().getColumn(6).setPreferredWidth(70);
        }

        editButton.setMnemonic('E');
        editButton.setText("Edit");
        editButton.setName("editButton"); // NOI18N

        saveButton.setMnemonic('S');
        saveButton.setText("Save");
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText("Cancel");
        cancelButton.setName("cancelButton"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 876, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(filterLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(filterField)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(filterButton))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(editButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(saveButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(filterLabel)
                    .addComponent(filterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(editButton)
                    .addComponent(saveButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        bindingGroup.bind();

        pack();
    }// </editor-fold>

    /**
     * Edit opens the whole list for changes, not only the selected check: the table stays
     * enabled (see setFormState) and every listed payment stamps its update fields when changed.
     */
    @Override
    protected void performEdit(java.awt.event.ActionEvent evt) {
        // With nothing listed, Edit does nothing: no transaction starts and the form stays in
        // NORMAL.
        if (paymentList.isEmpty()) {
            return;
        }
        // JPA's begin() throws IllegalStateException on an active transaction, so a second Edit
        // reuses the open one.
        if (!entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().begin();
        }
        for (Payment payment : paymentList) {
            // Listeners are added before the switch to EDIT, so every change made in Edit reaches
            // them.
            payment.addUpdateListener();
        }
        setFormState(BaseForm.FormState.EDIT);
    }

    /**
     * A cell still being edited is written first, so the last change is saved too.
     */
    @Override
    protected void performSave(java.awt.event.ActionEvent evt) {
        // stopCellEditing writes the typed value through the READ_WRITE binding into the Payment,
        // so validation and commit see it.
        if (paymentTable.isEditing()) {
            paymentTable.getCellEditor().stopCellEditing();
        }
        super.performSave(evt);
    }

    /**
     * Every listed check must pass Payment's own check (bank, check number and check date).
     */
    @Override
    protected boolean baseValidation() {
        for (Payment payment : paymentList) {
            String error = payment.getSaveError();
            // A payment passes only when its error equals the no-error message. The loop stops at
            // the first failing check.
            if (!error.equals(payment.msgNoError())) {
                // The failing row is selected so the user sees which check to correct.
                selectRow(paymentList.indexOf(payment));
                JOptionPane.showMessageDialog(this, payment.getPaymentNo() + " / " + payment.getCheckNo() + ": " + error);
                return false;
            }
        }
        return true;
    }

    /**
     * Drops every change: an open cell edit first, then the base rolls back and reads the listed
     * payments again.
     */
    @Override
    protected void performCancel(java.awt.event.ActionEvent evt) {
        // cancelCellEditing drops the typed value before it reaches the Payment, so the rollback
        // does not meet a half-written cell.
        if (paymentTable.isEditing()) {
            paymentTable.getCellEditor().cancelCellEditing();
        }
        super.performCancel(evt);
    }

    /**
     * The list itself is the editing area, so it stays enabled in Edit; its Check Date and
     * Approved columns are editable only then.
     */
    @Override
    protected void setFormState(BaseForm.FormState formState) {
        super.setFormState(formState);
        // Enabled in every state. In NORMAL all columns are still read-only, so the list can only
        // be viewed and sorted.
        paymentTable.setEnabled(true);
        // Columns are found by name, so these strings must match the names set in the column
        // bindings. Any state other than NORMAL makes them editable, not only EDIT.
        enableColumn(paymentTable, "Check Date", formState != BaseForm.FormState.NORMAL);
        enableColumn(paymentTable, "Approved", formState != BaseForm.FormState.NORMAL);
    }

    /**
     * Reloads the check payments (type '1') whose receipt number, customer or check number
     * contains the filter text; a blank filter lists every check.
     */
    @Override
    protected void performFilter(java.awt.event.ActionEvent evt) {
        // Clearing first leaves only this query's rows. Any previous result is dropped even when
        // the new one is empty.
        paymentList.clear();
        HashMap param = new HashMap();

        StringBuilder query = new StringBuilder();
        query.append(" SELECT payment ");
        query.append("   FROM Payment payment");
        query.append("   JOIN payment.paymentNo summary ");
        // LEFT JOIN keeps payments whose receipt has no contract; their customer term is null and
        // never matches, so such a row passes the filter only on its receipt or check number. The
        // inner JOIN drops payments without a receipt.
        query.append("   LEFT JOIN summary.contractNo con ");
        query.append("  WHERE payment.paymentType = '1' ");

        if (filterField != null && !filterField.getText().trim().isEmpty()) {
            query.append(" AND (summary.paymentNo like :filter ");
            query.append(" OR con.customerName like :filter ");
            query.append(" OR payment.checkNo like :filter) ");
            // Contains-match. A filter "123" is bound as "%123%", which matches "A1234". A % or _
            // typed by the user also acts as a LIKE wildcard.
            param.put("filter", "%" + filterField.getText().trim() + "%");
        }
        // Payments on the same receipt stay together, in ID order.
        query.append("ORDER BY summary.paymentNo, payment.paymentID");

        paymentQuery = entityManager.createQuery(query.toString());

        // Only "filter" is ever collected, and only when the filter text is not blank.
        Iterator<String> keys = param.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            paymentQuery.setParameter(key, param.get(key));
        }
        paymentList.addAll(paymentQuery.getResultList());
    }

    // Variables declaration
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton editButton;
    private javax.persistence.EntityManager entityManager;
    private javax.swing.JButton filterButton;
    private javax.swing.JTextField filterField;
    private javax.swing.JLabel filterLabel;
    private javax.swing.JScrollPane jScrollPane1;
    private java.util.List<entity.Payment> paymentList;
    private javax.persistence.Query paymentQuery;
    private javax.swing.JTable paymentTable;
    private javax.swing.JButton saveButton;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration
}
