package form.transaction;

import entity.Bill;
import entity.Contract;
import entity.Memo;
import entity.Payment;
import entity.User;

import common.LoginInfo;

import form.BaseForm;

import java.awt.Point;
import java.beans.Beans;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import lookup.PaymentDialog;

import renderer.PaymentTypeRenderer;

/**
 * Bounced Payment: a memo records the bounced checks of one contract. Each check payment put on a
 * memo gets the memo and payment type '7' (Bounced Check); the memo amount is the sum of its
 * payments. Saving a new memo numbers it from the "BC-" series and adds to the contract one bill
 * of type 'B' (Bounced) for the memo amount, dated on the memo date, so the amount is due again and
 * Payment Entry can collect it. That bill carries the memo number in its SOA series, which is how
 * Edit and Delete find it again.
 */
public class BouncedChecksEntry extends BaseTransaction {

    /** Creates new form BouncedChecksEntry */
    public BouncedChecksEntry() {
        initComponents();

        setBaseFilterField(filterField);
        setBaseFilterButton(filterButton);
        // The table is set before the buttons, so their first refresh sees no row selected and
        // leaves Edit and Delete off.
        setBaseTable(memoTable);
        setBaseList(memoList);
        setBaseClass(Memo.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);

        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseEditButton(editButton);
        setBaseDeleteButton(deleteButton);

        // The contract can be picked only while adding; an edited memo keeps its contract.
        addBaseEditableOnAdd(contractNoField);
        addBaseEditableAlways(memoDateField);
        addBaseEditableAlways(remarksField);
        // The detail buttons follow the header fields: on while adding or editing, off otherwise.
        addBaseEditableAlways(addDetailButton);
        addBaseEditableAlways(deleteDetailButton);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        // Both start queries are always false: performFilter fills the memo list and
        // rowSelectionChanged the payments of the selected memo.
        entityManager = Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        memoQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT m FROM Memo m WHERE 1 = 0");
        // Wrapped as an observable list so that adding to it or removing from it updates the bound
        // table.
        memoList = Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(memoQuery.getResultList());
        paymentQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT p FROM Payment p WHERE 0=1");
        paymentList = Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(paymentQuery.getResultList());

        filterField = new javax.swing.JTextField();
        filterButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        memoTable = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        memoNoLabel = new javax.swing.JLabel();
        memoNoField = new javax.swing.JTextField();
        memoDateLabel = new javax.swing.JLabel();
        memoDateField = new com.toedter.calendar.JDateChooser();
        contractNoLabel = new javax.swing.JLabel();
        contractNoField = new lookup.BaseLookup();
        amountLabel = new javax.swing.JLabel();
        amountField = new javax.swing.JFormattedTextField();
        remarksLabel = new javax.swing.JLabel();
        remarksField = new javax.swing.JTextField();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jScrollPane2 = new javax.swing.JScrollPane();
        paymentTable = new javax.swing.JTable();
        addDetailButton = new javax.swing.JButton();
        deleteDetailButton = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setPreferredSize(new java.awt.Dimension(1100, 600));

        filterField.setName("filterField"); // NOI18N

        filterButton.setMnemonic('F');
        filterButton.setText("Filter");
        filterButton.setName("filterButton"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Sorting is on, so view rows and list rows differ; fetchEntityFromList converts between
        // them.
        memoTable.setAutoCreateRowSorter(true);
        memoTable.setName("memoTable"); // NOI18N

        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, memoList, memoTable, "memoTableElements");
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${memoNo}"));
        columnBinding.setColumnName("Memo No");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${memoDate}"));
        columnBinding.setColumnName("Memo Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${contractNo.customerName}"));
        columnBinding.setColumnName("Customer Name");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${amount}"));
        columnBinding.setColumnName("Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(memoTable);
        // The indexes follow the bindings: 0 memo no, 1 memo date, 2 customer, 3 amount, 4 status.
        if (memoTable.getColumnModel().getColumnCount() > 0) {
            memoTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
            memoTable.getColumnModel().getColumn(2).setPreferredWidth(200);
            memoTable.getColumnModel().getColumn(3).setCellRenderer(amountRenderer);
            memoTable.getColumnModel().getColumn(4).setCellRenderer(statusRenderer);
        }

        jPanel1.setName("jPanel1"); // NOI18N

        memoNoLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        memoNoLabel.setText("Memo No:");
        memoNoLabel.setName("memoNoLabel"); // NOI18N

        // Never enabled, because the number comes from the series on save.
        memoNoField.setEnabled(false);
        memoNoField.setName("memoNoField"); // NOI18N

        // The header fields are bound READ_WRITE to the selected memo.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, memoTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.memoNo}"), memoNoField, org.jdesktop.beansbinding.BeanProperty.create("text"), "memoNoFieldText");
        // An empty text shows when no memo is selected or the memo has no number yet.
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        memoDateLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        memoDateLabel.setText("Memo Date:");
        memoDateLabel.setName("memoDateLabel"); // NOI18N

        memoDateField.setDateFormatString(dateFormat); // NOI18N
        memoDateField.setEnabled(false);
        memoDateField.setName("memoDateField"); // NOI18N

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, memoTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.memoDate}"), memoDateField, org.jdesktop.beansbinding.BeanProperty.create("date"), "memoDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        contractNoLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        contractNoLabel.setText("Contract:");
        contractNoLabel.setName("contractNoLabel"); // NOI18N

        contractNoField.setEnabled(false);
        contractNoField.setLookupType(lookup.BaseLookup.LookupType.Contract);
        contractNoField.setName("contractNoField"); // NOI18N

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, memoTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.contractNo}"), contractNoField, org.jdesktop.beansbinding.BeanProperty.create("entity"), "contractNoFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        amountLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        amountLabel.setText("Amount:");
        amountLabel.setName("amountLabel"); // NOI18N

        amountField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        amountField.setEnabled(false);
        amountField.setName("amountField"); // NOI18N

        // Read only: the amount is always the sum of the memo's payments.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ, memoTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.amount}"), amountField, org.jdesktop.beansbinding.BeanProperty.create("value"), "amountFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        remarksLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        remarksLabel.setText("Remarks:");
        remarksLabel.setName("remarksLabel"); // NOI18N

        remarksField.setEnabled(false);
        remarksField.setName("remarksField"); // NOI18N

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, memoTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.remarks}"), remarksField, org.jdesktop.beansbinding.BeanProperty.create("text"), "remarksFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        editButton.setMnemonic('E');
        editButton.setText("Edit");
        editButton.setName("editButton"); // NOI18N

        deleteButton.setMnemonic('d');
        deleteButton.setText("Delete");
        deleteButton.setName("deleteButton"); // NOI18N

        saveButton.setMnemonic('S');
        saveButton.setText("Save");
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText("Cancel");
        cancelButton.setName("cancelButton"); // NOI18N

        jSeparator1.setName("jSeparator1"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        paymentTable.setAutoCreateRowSorter(true);
        paymentTable.setName("paymentTable"); // NOI18N

        // Read only: the rows change through paymentList, which rowSelectionChanged and the detail
        // buttons keep.
        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ, paymentList, paymentTable, "paymentTableElements");
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paymentNo.paymentNo}"));
        columnBinding.setColumnName("Receipt No");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${bankCode}"));
        columnBinding.setColumnName("Bank Code");
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${checkNo}"));
        columnBinding.setColumnName("Check No");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${depositDate}"));
        columnBinding.setColumnName("Check Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paymentType}"));
        columnBinding.setColumnName("Payment Type");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paidAmount}"));
        columnBinding.setColumnName("Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane2.setViewportView(paymentTable);
        // The indexes follow the bindings: 0 receipt no, 1 bank, 2 check no, 3 check date, 4
        // payment type, 5 amount.
        if (paymentTable.getColumnModel().getColumnCount() > 0) {
            paymentTable.getColumnModel().getColumn(3).setCellRenderer(dateRenderer);
            paymentTable.getColumnModel().getColumn(4).setCellRenderer(new PaymentTypeRenderer());
            paymentTable.getColumnModel().getColumn(5).setCellRenderer(amountRenderer);
        }

        addDetailButton.setMnemonic('t');
        addDetailButton.setText("Add Detail");
        addDetailButton.setName("addDetailButton"); // NOI18N
        addDetailButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addDetailButtonActionPerformed(evt);
            }
        });

        deleteDetailButton.setText("Delete Detail");
        deleteDetailButton.setName("deleteDetailButton"); // NOI18N
        deleteDetailButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteDetailButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 608, Short.MAX_VALUE)
                    .addComponent(jSeparator1)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(memoNoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(contractNoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(remarksLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(memoNoField, GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE)
                            .addComponent(contractNoField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(remarksField))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(memoDateLabel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(memoDateField, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                            .addComponent(amountField)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(addButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(saveButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(addDetailButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteDetailButton)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(memoNoLabel)
                    .addComponent(memoNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(memoDateLabel)
                    .addComponent(memoDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(contractNoLabel)
                    .addComponent(contractNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(amountLabel)
                    .addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(remarksLabel)
                    .addComponent(remarksField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addButton)
                    .addComponent(editButton)
                    .addComponent(deleteButton)
                    .addComponent(saveButton)
                    .addComponent(cancelButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addDetailButton)
                    .addComponent(deleteDetailButton))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(filterField)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(filterButton))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 614, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(filterButton)
                    .addComponent(filterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 526, Short.MAX_VALUE))
        );

        bindingGroup.bind();

        pack();
    }// </editor-fold>

    /**
     * Puts the check payments the user picks on the selected memo: each gets the memo and payment
     * type '7' (Bounced Check), and the memo amount is worked out again.
     */
    private void addDetailButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Memo memo = (Memo) fetchEntityFromList();
        if (memo == null) {
            return;
        }
        // The lookup lists the checks of one contract, so it needs the contract first.
        if (memo.getContractNo() == null) {
            JOptionPane.showMessageDialog(this, "No Contract selected.");
            return;
        }
        String filter1 = memo.getContractNo().getContractNo();

        PaymentDialog paymentDialog = new PaymentDialog(getMainMDI(), filter1, getBaseEntityManager());
        // getLocationOnScreen needs the button on screen; otherwise the dialog keeps its own
        // place.
        if (addDetailButton.isShowing()) {
            // The dialog's right edge lines up with the button, its bottom 5 pixels above it.
            Point p = addDetailButton.getLocationOnScreen();
            // A button at x 900 and 100 wide, with a dialog of 400 by 300, gives x 600 and a top
            // 305 pixels above the button's top.
            p.move(p.x - paymentDialog.getWidth() + addDetailButton.getWidth(), p.y - paymentDialog.getHeight() - 5);
            paymentDialog.setLocation(p);
        }
        paymentDialog.loadData();
        paymentDialog.setVisible(true);
        // Cancel leaves the key list empty, which adds nothing.
        for (Object key : paymentDialog.getPrimaryKeyList()) {
            // Each key must be the text of a whole number; any other text fails the parse.
            Payment payment = entityManager.find(Payment.class, Long.parseLong(key.toString()));
            // A key with no payment, or one already on the memo, is passed over, so a check picked
            // twice is added once.
            if (payment == null || memo.getPaymentList().contains(payment)) {
                continue;
            }
            payment.addUpdateListener();
            payment.setMemoNo(memo);
            payment.setPaymentType('7');
            // The memo's own list and the displayed list are separate, and both take the payment.
            memo.getPaymentList().add(payment);
            paymentList.add(payment);
            selectRow(paymentTable, paymentList.size() - 1);
        }
        // Run once after the loop. The bill price on save is taken from this sum.
        memo.recomputeTotalAmount();
    }

    /**
     * Takes the selected payment off the memo again: it is a plain check payment (type '1') on no
     * memo, and the memo amount is worked out again.
     */
    private void deleteDetailButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Memo memo = (Memo) fetchEntityFromList();
        if (memo == null || paymentTable.getSelectedRow() == -1) {
            return;
        }
        // The table may be sorted, so the view row is turned into a list index.
        Payment payment = paymentList.get(paymentTable.convertRowIndexToModel(paymentTable.getSelectedRow()));
        releasePayment(payment);
        memo.getPaymentList().remove(payment);
        paymentList.remove(payment);
        memo.recomputeTotalAmount();
        // With the last row gone the index is -1, and nothing is selected.
        selectRow(paymentTable, paymentList.size() - 1);
    }

    /** The payment is no longer bounced: back to a check on no memo. */
    private void releasePayment(Payment payment) {
        payment.addUpdateListener();
        payment.setMemoNo(null);
        payment.setPaymentType('1');
    }

    /**
     * The 'B' bill that a saved memo added to its contract: the one that carries the memo number
     * in its SOA series. Null for a memo not saved yet.
     */
    private Bill findBouncedBill(Memo memo) {
        if (memo.getMemoNo() == null || memo.getContractNo() == null) {
            return null;
        }
        for (Bill bill : memo.getContractNo().getBillList()) {
            // The first 'B' bill with the memo number is taken; that number is the only link
            // between memo and bill.
            if (bill.getBillType() == 'B' && memo.getMemoNo().equals(bill.getSOASeries())) {
                return bill;
            }
        }
        return null;
    }

    /** A new memo starts dated today, with an empty payment list, prepared by the user. */
    @Override
    protected void performAdd(java.awt.event.ActionEvent evt) {
        // The base adds and selects the new memo, so it is the selected record here.
        super.performAdd(evt);
        Memo memo = (Memo) fetchEntityFromList();
        // Set before the save checks, which call isEmpty on this list.
        memo.setPaymentList(new ArrayList<Payment>());
        if (LoginInfo.getUser() != null) {
            // The user is read through this form's entity manager, so the memo refers to a
            // managed user.
            memo.setPreparedBy(entityManager.find(User.class, LoginInfo.getUser().getUserCode()));
        }
        // The selection event already ran inside super.performAdd, before the payment list was
        // set, so the payment table is filled again here.
        rowSelectionChanged();
    }

    @Override
    protected boolean baseValidation() {
        Memo memo = (Memo) fetchEntityFromList();
        String error = null;
        // The checks run in order and only the first missing value is shown; the record's own save
        // error is checked last.
        if (memo.getContractNo() == null) {
            error = memo.msgValueRequired("Contract");
        } else if (memo.getMemoDate() == null) {
            error = memo.msgValueRequired("Memo Date");
        } else if (memo.getPaymentList().isEmpty()) {
            error = memo.msgValueRequired("Bounced payment");
        }
        if (error != null) {
            JOptionPane.showMessageDialog(this, error);
            return false;
        }
        return super.baseValidation();
    }

    /**
     * A new memo gets its number from the "BC-" series and adds one 'B' bill for its amount to
     * the contract; an edited memo brings that bill in line with its amount and date.
     */
    @Override
    protected void customSave() {
        Memo memo = (Memo) fetchEntityFromList();
        // Summed again first, so the bill price below is the current total.
        memo.recomputeTotalAmount();
        Bill bill = null;
        if (formState == BaseForm.FormState.ADD) {
            // The number is drawn inside the transaction begun on Add, so the series row stays
            // locked until the save commits or fails. It is set before the bill copies it into its
            // SOA series.
            memo.setMemoNo(generateSeries("BC-"));
            Contract contract = memo.getContractNo();
            bill = new Bill();
            // The type comes first and the bill is not vatable, so its due amount is the price
            // alone, with no VAT or withholding.
            bill.setBillType('B');
            bill.setVatable(false);
            bill.setPaymentList(new ArrayList<Payment>());
            bill.setSOASeries(memo.getMemoNo());
            bill.setContractNo(contract);
            contract.getBillList().add(bill);
            // The bill is persisted here; the memo itself is persisted afterwards by performSave.
            entityManager.persist(bill);
        } else {
            // An edited memo keeps its number, so its bill is found by that number. When no such
            // bill is found, nothing is dated or priced.
            bill = findBouncedBill(memo);
        }
        if (bill != null) {
            setBillDate(bill, memo.getMemoDate());
            bill.setPrice(memo.getAmount());
        }
    }

    /**
     * Dates the bill on the memo date, start and end alike. The contract link is let go while the
     * periods change, because a bill's period setters make its contract recompute its own start
     * and end from the bills, and a bounced check does not move the contract's term.
     */
    private void setBillDate(Bill bill, java.util.Date date) {
        Contract contract = bill.getContractNo();
        bill.setContractNo(null);
        // setStartPeriod moves the end a month on, so the end is set after it.
        bill.setStartPeriod(date);
        bill.setEndPeriod(date);
        bill.setContractNo(contract);
    }

    /** A memo whose bounced bill has been paid, even in part, stays. */
    @Override
    protected boolean canDelete() {
        Memo memo = (Memo) fetchEntityFromList();
        Bill bill = findBouncedBill(memo);
        // A bill with no payment list counts as unpaid.
        if (bill != null && bill.getPaymentList() != null && !bill.getPaymentList().isEmpty()) {
            JOptionPane.showMessageDialog(this, "The bounced bill of this memo already has payments.");
            return false;
        }
        return true;
    }

    /**
     * The payments go back to plain checks before the memo goes (its payment list cascades, so
     * they leave it first), and the memo's 'B' bill is taken off the contract.
     */
    @Override
    protected void customDelete() {
        Memo memo = (Memo) fetchEntityFromList();
        // A copy is walked, because removing from the list being iterated would break the loop.
        List<Payment> list = new ArrayList<Payment>(memo.getPaymentList());
        for (Payment payment : list) {
            releasePayment(payment);
            memo.getPaymentList().remove(payment);
        }
        // The payment table is emptied to match the memo.
        paymentList.clear();
        Bill bill = findBouncedBill(memo);
        if (bill != null) {
            // Taken off the contract's list as well, so the loaded contract no longer holds the
            // deleted bill.
            bill.getContractNo().getBillList().remove(bill);
            entityManager.remove(bill);
        }
    }

    @Override
    protected void rowSelectionChanged() {
        // Cleared first, so no memo, or a memo with no list, shows an empty table.
        paymentList.clear();
        Memo memo = (Memo) fetchEntityFromList();
        if (memo != null && memo.getPaymentList() != null) {
            paymentList.addAll(memo.getPaymentList());
            // The first row is selected; an empty list selects nothing.
            selectRow(paymentTable, 0);
        }
        super.rowSelectionChanged();
    }

    /**
     * Reloads the memos whose number, customer or contract number contains the filter text.
     */
    @Override
    protected void performFilter(java.awt.event.ActionEvent evt) {
        memoList.clear();
        HashMap param = new HashMap();

        StringBuilder query = new StringBuilder();
        query.append(" SELECT memo ");
        query.append("   FROM Memo memo");
        // A left join keeps memos with no contract, which can still match on their number.
        query.append("   LEFT JOIN memo.contractNo con ");
        // 1 = 1 lets every condition start with AND.
        query.append("  WHERE 1 = 1 ");
        if (filterField != null && !filterField.getText().trim().isEmpty()) {
            query.append(" AND (memo.memoNo like :filter ");
            query.append(" OR con.customerName like :filter ");
            query.append(" OR con.contractNo like :filter) ");
            // One parameter serves all three LIKEs. A % or _ typed in the text acts as a wildcard
            // too.
            param.put("filter", "%" + filterField.getText().trim() + "%");
        }
        // Numbers are zero-padded, so text order is number order: BC-00002 comes before BC-00010.
        query.append("ORDER BY memo.memoNo");

        // The query is built anew on each filter; the one from initComponents only starts the list
        // empty.
        memoQuery = entityManager.createQuery(query.toString());

        Iterator<String> keys = param.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            memoQuery.setParameter(key, param.get(key));
        }
        memoList.addAll(memoQuery.getResultList());
    }

    // Variables declaration
    private javax.swing.JButton addButton;
    private javax.swing.JButton addDetailButton;
    private javax.swing.JFormattedTextField amountField;
    private javax.swing.JLabel amountLabel;
    private javax.swing.JButton cancelButton;
    private lookup.BaseLookup contractNoField;
    private javax.swing.JLabel contractNoLabel;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton deleteDetailButton;
    private javax.swing.JButton editButton;
    private javax.persistence.EntityManager entityManager;
    private javax.swing.JButton filterButton;
    private javax.swing.JTextField filterField;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JButton saveButton;
    private javax.swing.JTable memoTable;
    private com.toedter.calendar.JDateChooser memoDateField;
    private javax.swing.JLabel memoDateLabel;
    private java.util.List<entity.Memo> memoList;
    private javax.swing.JTextField memoNoField;
    private javax.swing.JLabel memoNoLabel;
    private javax.persistence.Query memoQuery;
    private javax.swing.JTable paymentTable;
    private java.util.List<entity.Payment> paymentList;
    private javax.persistence.Query paymentQuery;
    private javax.swing.JTextField remarksField;
    private javax.swing.JLabel remarksLabel;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration
}
