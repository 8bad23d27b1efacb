/*
 * Runs a payment receipt screen. Each receipt is a Paymentsummary header, shown in the left table
 * and in the bound header fields, and owns Payment detail rows, one or more per bill.
 * performFilter fills the summary list. Selecting a summary copies its payments into the detail
 * table's list. Add Detail and Split create payments linked to the summary, the bill and that
 * list, while Delete Detail and customDelete undo those links and recompute each bill's paid
 * amount. The inherited base class drives add, edit, save and delete through the overridden hooks,
 * and updateButtonState gates each action by status and user rights.
 */
package form.transaction;

import common.LoginInfo;
import common.ReportLoader;
import common.SendToEmail;

import editor.DoubleEditor;
import editor.StringEditor;

import entity.Bill;
import entity.Contract;
import entity.Payment;
import entity.Paymentsummary;

import form.BaseForm;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.Beans;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.LockModeType;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lookup.BillDialog;

import net.sf.jasperreports.engine.JRException;

import renderer.AmountRenderer;
import renderer.PaymentTypeRenderer;

/**
 * formState, baseTitle, dateFormat and the renderers, editors and converter used in initComponents
 * are not declared here and are inherited from BaseTransaction, which also calls the overridden
 * hooks below during its own lifecycle.
 */
public class PaymentEntry extends BaseTransaction {

    /**
     * Holds the most recent split task. Each split replaces it before running, so the instance
     * created here is never run by this code.
     */
    private GenerateTask task = new GenerateTask();
    private int intCon = 0;
    /**
     * Collects each bill picked during a split, in the order picked. A bill chosen in two splits
     * appears twice, and the shown code only ever adds to the list.
     */
    private List<Bill> billVarList = new ArrayList<Bill>();
    /** Creates new form PaymentEntry */
    public PaymentEntry() {
        // Must run first: the registration calls below pass in the components, lists and entity
        // manager that initComponents creates, and those are null before it runs.
        initComponents();        
        
        // Gives the base class the filter controls, the summary table, its bound list, the entity
        // class and the entity manager, so that its generic filter, selection and record handling
        // work on payment summaries.
        setBaseFilterField(filterField);
        setBaseFilterButton(filterButton);
        setBaseTable(summaryTable);
        setBaseList(paymentsummaryList);
        setBaseClass(Paymentsummary.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);

        // The base class handles these five buttons' actions. initComponents adds listeners only
        // for Add Detail, Delete Detail, Approved, Print, Split and Send.
        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseEditButton(editButton);
        setBaseDeleteButton(deleteButton);
        
        // The contract can be picked only while adding a receipt. The payment date and the three
        // detail buttons go into the base class's always-editable group.
        addBaseEditableOnAdd(contractNoField);
        addBaseEditableAlways(paymentDateField);
        addBaseEditableAlways(addDetailButton);
        addBaseEditableAlways(deleteDetailButton);
        addBaseEditableAlways(splitButton);
        // No row is selected yet, so Approved and Print start disabled as well.
        updateButtonState();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // Collects every binding created below. The header fields do not follow the selection
        // until bindingGroup.bind() runs at the end of this method.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        // Each form opens its own EntityManagerFactory on the "PU" persistence unit and one entity
        // manager, and dispose closes both. At design time nothing touches the database, so every
        // persistence field stays null or empty.
        entityManager = Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        // The always-false condition makes the summary list start empty. Both this list and the
        // detail list are wrapped as observable lists, so their bound tables redraw when
        // performFilter and rowSelectionChanged clear and refill them.
        paymentsummaryQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT p FROM Paymentsummary p WHERE 1 = 0");
        paymentsummaryList = Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(paymentsummaryQuery.getResultList());
        paymentQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT p FROM Payment p WHERE 0=1");
        paymentList = Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(paymentQuery.getResultList());

        paymentTypeCombo = new javax.swing.JComboBox<String>();
        bankCodeCombo = new javax.swing.JComboBox();
        // Every Bank is loaded once, here. The list is not wrapped as observable, so the bank
        // combo offers the banks that existed when the form opened.
        bankQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT b FROM Bank b");
        bankList = Beans.isDesignTime() ? java.util.Collections.emptyList() : bankQuery.getResultList();
        jScrollPane1 = new javax.swing.JScrollPane();
        summaryTable = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        addDetailButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        paymentTable = new javax.swing.JTable();
        deleteDetailButton = new javax.swing.JButton();
        approveButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        printButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        contractNoField = new lookup.BaseLookup();
        approvedByLabel = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        approvedDateField = new com.toedter.calendar.JDateChooser();
        amountField = new javax.swing.JFormattedTextField();
        paymentDateField = new com.toedter.calendar.JDateChooser();
        paymentNoField = new javax.swing.JTextField();
        approvedByField = new lookup.BaseLookup();
        jLabel5 = new javax.swing.JLabel();
        paymentNoLabel = new javax.swing.JLabel();
        deleteButton = new javax.swing.JButton();
        splitButton = new javax.swing.JButton();
        sendButton = new javax.swing.JButton();
        filterField = new javax.swing.JTextField();
        filterButton = new javax.swing.JButton();

        // Payment type is stored as one of these six code strings. The renderer shows each code
        // through the inherited paymentTypeConverter, while the selected value stays the code
        // itself.
        paymentTypeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1", "2", "3", "4","5", "6" }));
        paymentTypeCombo.setName("paymentTypeCombo"); // NOI18N
        paymentTypeCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The super call sets colours, selection highlight and default text, and that text
                // is then replaced by the converted label. A null value, such as an empty
                // selection, keeps the default text.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    setText(paymentTypeConverter.convertForward(value).toString());
                }
                return this;
            }
        });

        bankCodeCombo.setName("bankCodeCombo"); // NOI18N

        // The combo's items come from bankList through a READ_WRITE binding, and a null or
        // unreadable source maps to null.
        org.jdesktop.swingbinding.JComboBoxBinding jComboBoxBinding = org.jdesktop.swingbinding.SwingBindings.createJComboBoxBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, bankList, bankCodeCombo, "bankCodeComboElements");
        jComboBoxBinding.setSourceNullValue(null);
        jComboBoxBinding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(jComboBoxBinding);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setPreferredSize(new java.awt.Dimension(1100, 600));

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Sorting by header clicks makes view row indexes differ from list indexes. The detail
        // table has the same setting, which is why deleteDetail converts its selected row before
        // indexing paymentList.
        summaryTable.setAutoCreateRowSorter(true);
        summaryTable.setName("summaryTable"); // NOI18N

        // Summary columns by index: 0 Payment No, 1 Building, 2 Customer Name, 3 Payment Date, 4
        // Total Payment, 5 Status. The index-based setup after bind() depends on this order.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, paymentsummaryList, summaryTable, "summaryTableElements");
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paymentNo}"));
        columnBinding.setColumnName("Payment No");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${contractNo.buildingCode.buildingName}"));
        columnBinding.setColumnName("Building");
        columnBinding.setColumnClass(String.class);
        // The whole Contract entity is bound here, so the cell text comes from the default
        // renderer's string form of the Contract, not from a property path.
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${contractNo}"));
        columnBinding.setColumnName("Customer Name");
        columnBinding.setColumnClass(Contract.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paymentDate}"));
        columnBinding.setColumnName("Payment Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${totalAmount}"));
        columnBinding.setColumnName("Total Payment");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(summaryTable);
        // Columns exist only after bind() above, and this guard keeps the index-based setup from
        // failing on an empty column model. Index 2 is widened, and indexes 3, 4 and 5 get the
        // date, amount and status renderers.
        if (summaryTable.getColumnModel().getColumnCount() > 0) {
            summaryTable.getColumnModel().getColumn(2).setPreferredWidth(200);
            summaryTable.getColumnModel().getColumn(3).setCellRenderer(dateRenderer);
            summaryTable.getColumnModel().getColumn(4).setCellRenderer(new AmountRenderer());
            summaryTable.getColumnModel().getColumn(5).setCellRenderer(statusRenderer);
        }

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setPreferredSize(new java.awt.Dimension(723, 500));

        saveButton.setMnemonic('S');
        saveButton.setText("Save");
        saveButton.setName("saveButton"); // NOI18N

        addDetailButton.setMnemonic('t');
        addDetailButton.setText("Add Detail");
        addDetailButton.setName("addDetailButton"); // NOI18N
        addDetailButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addDetailButtonActionPerformed(evt);
            }
        });

        editButton.setMnemonic('E');
        editButton.setText("Edit");
        editButton.setName("editButton"); // NOI18N

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        paymentTable.setAutoCreateRowSorter(true);
        paymentTable.setName("paymentTable"); // NOI18N

        // Detail columns by index: 0 Bill Date, 1 Bill Type, 2 Payment Type, 3 Bank Code, 4 Check
        // No, 5 Check Date, 6 Due Amount, 7 Paid Amount, 8 Balance. Add Detail and Delete Detail
        // focus columns 2 and 5 by index, while updateButtonState toggles columns by header name.
        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, paymentList, paymentTable, "paymentTableElements");
        // The bill columns read through each payment's billID. They show the bill's period end,
        // type and full due amount, not values stored on the payment.
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${billID.endPeriod}"));
        columnBinding.setColumnName("Bill Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${billID.billType}"));
        columnBinding.setColumnName("Bill Type");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paymentType}"));
        columnBinding.setColumnName("Payment Type");
        columnBinding.setColumnClass(Character.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${bankCode}"));
        columnBinding.setColumnName("Bank Code");
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${checkNo}"));
        columnBinding.setColumnName("Check No");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${depositDate}"));
        columnBinding.setColumnName("Check Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${billID.dueAmount}"));
        columnBinding.setColumnName("Due Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paidAmount}"));
        columnBinding.setColumnName("Paid Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        // Computed per row in EL. A bill due 1500.00 with 1000.00 paid on this row shows 500.00.
        // Because it uses the bill's whole due amount, each of several rows for one bill subtracts
        // only its own payment.
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${billID.dueAmount - paidAmount}"));
        columnBinding.setColumnName("Balance");
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane2.setViewportView(paymentTable);
        // Index-based column setup: combo editors for type and bank, a string editor for the check
        // number, the shared date editor and renderer for the check date, and a #,##0.00 double
        // editor for the paid amount.
        if (paymentTable.getColumnModel().getColumnCount() > 0) {
            paymentTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);
            paymentTable.getColumnModel().getColumn(1).setPreferredWidth(60);
            paymentTable.getColumnModel().getColumn(1).setCellRenderer(billTypeRenderer);
            paymentTable.getColumnModel().getColumn(2).setPreferredWidth(80);
            // Editing Payment Type reuses the renderer-equipped combo, so the drop-down shows
            // converted labels while the cell receives the code string.
            paymentTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(paymentTypeCombo));
            paymentTable.getColumnModel().getColumn(2).setCellRenderer(new PaymentTypeRenderer());
            paymentTable.getColumnModel().getColumn(3).setPreferredWidth(65);
            paymentTable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(bankCodeCombo));
            paymentTable.getColumnModel().getColumn(4).setCellEditor(new StringEditor());
            paymentTable.getColumnModel().getColumn(5).setPreferredWidth(75);
            paymentTable.getColumnModel().getColumn(5).setCellEditor(dateEditor);
            paymentTable.getColumnModel().getColumn(5).setCellRenderer(dateRenderer);
            paymentTable.getColumnModel().getColumn(6).setPreferredWidth(70);
            paymentTable.getColumnModel().getColumn(6).setCellRenderer(amountRenderer);
            paymentTable.getColumnModel().getColumn(7).setPreferredWidth(75);
            paymentTable.getColumnModel().getColumn(7).setCellEditor(new DoubleEditor("#,##0.00"));
            paymentTable.getColumnModel().getColumn(7).setCellRenderer(amountRenderer);
            paymentTable.getColumnModel().getColumn(8).setCellRenderer(amountRenderer);
        }

        deleteDetailButton.setText("Delete Detail");
        deleteDetailButton.setName("deleteDetailButton"); // NOI18N
        deleteDetailButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteDetailButtonActionPerformed(evt);
            }
        });

        approveButton.setMnemonic('A');
        approveButton.setText("Approved");
        approveButton.setName("approveButton"); // NOI18N
        approveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                approveButtonActionPerformed(evt);
            }
        });

        jSeparator1.setName("jSeparator1"); // NOI18N

        printButton.setMnemonic('P');
        printButton.setText("Print");
        printButton.setName("printButton"); // NOI18N
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.setName("cancelButton"); // NOI18N

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel2.setText("Contract No:");
        jLabel2.setName("jLabel2"); // NOI18N

        jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel12.setText("Payment Date:");
        jLabel12.setName("jLabel12"); // NOI18N

        contractNoField.setEnabled(false);
        contractNoField.setLookupType(lookup.BaseLookup.LookupType.Contract);
        contractNoField.setName("contractNoField"); // NOI18N

        // This and the header bindings below are READ_WRITE on properties of the summary selected
        // in summaryTable. Editing a field while adding or editing writes straight into that
        // entity, and a new selection reloads the fields. A null or unreadable property shows as
        // empty.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.contractNo}"), contractNoField, org.jdesktop.beansbinding.BeanProperty.create("entity"), "contractNoFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        approvedByLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        approvedByLabel.setText("Approved By:");
        approvedByLabel.setName("approvedByLabel"); // NOI18N

        jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel9.setText("Amount:");
        jLabel9.setName("jLabel9"); // NOI18N

        approvedDateField.setDateFormatString(dateFormat); // NOI18N
        approvedDateField.setEnabled(false);
        approvedDateField.setName("approvedDateField"); // NOI18N

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.approvedDate}"), approvedDateField, org.jdesktop.beansbinding.BeanProperty.create("date"), "approvedDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        // Shows the total with two decimals and grouping, so 12345.5 displays as 12,345.50. The
        // field stays disabled and is not registered as editable, so it only displays the total.
        amountField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        amountField.setEnabled(false);
        amountField.setName("amountField"); // NOI18N

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.totalAmount}"), amountField, org.jdesktop.beansbinding.BeanProperty.create("value"), "amountFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        paymentDateField.setDateFormatString(dateFormat); // NOI18N
        paymentDateField.setEnabled(false);
        paymentDateField.setName("paymentDateField"); // NOI18N

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.paymentDate}"), paymentDateField, org.jdesktop.beansbinding.BeanProperty.create("date"), "paymentDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        paymentNoField.setEnabled(false);
        paymentNoField.setName("paymentNoField"); // NOI18N

        // paymentNo maps null to an empty string, because a new summary has no number until
        // customSave assigns one at save time.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.paymentNo}"), paymentNoField, org.jdesktop.beansbinding.BeanProperty.create("text"), "paymentNoFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        approvedByField.setEnabled(false);
        approvedByField.setLookupType(lookup.BaseLookup.LookupType.User);
        approvedByField.setName("approvedByField"); // NOI18N

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.approvedBy}"), approvedByField, org.jdesktop.beansbinding.BeanProperty.create("entity"), "approvedByFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel5.setText("Approved Date:");
        jLabel5.setName("jLabel5"); // NOI18N

        paymentNoLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        paymentNoLabel.setText("Payment No:");
        paymentNoLabel.setName("paymentNoLabel"); // NOI18N

        deleteButton.setMnemonic('d');
        deleteButton.setText("Delete");
        deleteButton.setName("deleteButton"); // NOI18N

        splitButton.setMnemonic('t');
        splitButton.setText("Split");
        splitButton.setName("splitButton"); // NOI18N
        splitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                splitButtonActionPerformed(evt);
            }
        });

        sendButton.setMnemonic('P');
        sendButton.setText("Send");
        sendButton.setName("sendButton"); // NOI18N
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendButtonActionPerformed(evt);
            }
        });

        // Right panel, top to bottom: a label and field grid for the header, the row of action
        // buttons, a separator, the detail table, then the row of detail buttons.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 608, Short.MAX_VALUE)
                    .addComponent(jSeparator1)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jLabel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(paymentNoLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(approvedByLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(approvedByField, GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE)
                            .addComponent(contractNoField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(paymentNoField))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(approvedDateField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(amountField, GroupLayout.Alignment.LEADING)
                            .addComponent(paymentDateField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(splitButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addDetailButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteDetailButton))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(sendButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(approveButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(saveButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(printButton)))
                .addContainerGap())
        );
        // The three right-hand labels share the width of the widest one, so their fields start at
        // the same x position.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jLabel12, jLabel5, jLabel9});
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(paymentNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(paymentNoLabel)
                            .addComponent(jLabel12))
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(7, 7, 7)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(contractNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel2)))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(6, 6, 6)
                                .addComponent(jLabel5))))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(paymentDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(approvedDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(approvedByField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel9)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(addButton)
                            .addComponent(saveButton)
                            .addComponent(cancelButton)
                            .addComponent(editButton)
                            .addComponent(approveButton)
                            .addComponent(printButton)
                            .addComponent(deleteButton)
                            .addComponent(sendButton)))
                    .addComponent(approvedByLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(deleteDetailButton)
                    .addComponent(addDetailButton)
                    .addComponent(splitButton))
                .addContainerGap())
        );
        // Each header field is held to its label's height so label and field rows line up.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jLabel12, paymentDateField});
        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {approvedDateField, jLabel5});
        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {amountField, jLabel9});
        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {paymentNoField, paymentNoLabel});
        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {contractNoField, jLabel2});
        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {approvedByField, approvedByLabel});

        filterField.setName("filterField"); // NOI18N

        filterButton.setMnemonic('F');
        filterButton.setText("Filter");
        filterButton.setName("filterButton"); // NOI18N

        // The content pane puts the filter row above the summary table on the left and the detail
        // panel on the right, and both sides stretch with the frame.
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

        // Activates every binding still unbound in the group, including the header fields that
        // follow summaryTable's selection. The two table bindings were already bound above.
        bindingGroup.bind();

        // Sizes the frame from its components' preferred sizes, starting from the 1100 by 600
        // preference set above.
        pack();
    }// </editor-fold>                        

    /**
     * Adds one payment row per bill chosen in the bill lookup. Each new row defaults to paying off
     * that bill's remaining balance.
     */
    private void addDetailButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                
        // A contract must be set on the selected summary, because the bill lookup is restricted to
        // that contract's bills.
        Paymentsummary paymentsummary = (Paymentsummary) fetchEntityFromList();
        if(paymentsummary.getContractNo() == null){
            JOptionPane.showMessageDialog(this, "No Contract selected.");
        } else {
            // filter1 limits the dialog to this contract. filter2 excludes bills already on the
            // receipt: payments on bills 10 and 12 give " AND BillID <> 10 AND BillID <> 12", and
            // filter2 stays empty when there are no details.
            String filter1 = paymentsummary.getContractNo().getContractNo();
            StringBuilder filter2 = new StringBuilder();
            if (paymentsummary.getPaymentList() != null && !paymentsummary.getPaymentList().isEmpty()) {
                for (int i = 0; i < paymentsummary.getPaymentList().size(); i++) {
                    filter2.append(" AND BillID <> ").append(paymentsummary.getPaymentList().get(i).getBillID().getBillID().toString());
                }
            }

            BillDialog billDialog = new BillDialog(getMainMDI(), filter1, filter2.toString(), getBaseEntityManager());
            // Places the dialog so its right edge lines up with the button's right edge and its
            // bottom sits 5 pixels above the button. A button at x=800, 100 wide, with a dialog
            // 400 wide gives x=500.
            Point p = addDetailButton.getLocationOnScreen();
            p.move(p.x - billDialog.getWidth() + addDetailButton.getWidth(), p.y - billDialog.getHeight() - 5);
            billDialog.setLocation(p);
            billDialog.loadData();
            billDialog.setVisible(true);
            // The chosen keys are read as soon as setVisible returns. If nothing was chosen, no
            // rows are added.
            if (!billDialog.getPrimaryKeyList().isEmpty()) {
                for (int i = 0; i < billDialog.getPrimaryKeyList().size(); i++) {
                    // Keys are turned into Long through their string form before the lookup in
                    // this form's entity manager.
                    Bill bill = entityManager.find(Bill.class, Long.parseLong(billDialog.getPrimaryKeyList().get(i).toString()));
                    // Each new payment is linked in three places: to its owning summary, to the
                    // bill's payment list and to the table list. Its payment type is copied from
                    // the contract's default.
                    Payment payment = new Payment();
                    payment.setPaymentNo(paymentsummary);
                    paymentsummary.getPaymentList().add(payment);
                    payment.setPaymentType(bill.getContractNo().getPaymentType());
                    payment.setBillID(bill);
                    // The default paid amount is the bill's remaining due. A bill due 1500 with
                    // 500 already paid gives 1000.
                    payment.setPaidAmount(bill.getDueAmount() - bill.getPaidAmount()); 
                    java.util.Date paymentDate = null;
                    bill.getPaymentList().add(payment);
                    // After the bill's payment list changes, observers of the bill's paymentDate
                    // are notified, with null passed as the old value.
                    bill.firePropertyChange("paymentDate", paymentDate, bill.getPaymentDate());
                    paymentList.add(payment);
                    // Selects the row just added and moves to the Payment Type column, index 2, so
                    // the type can be adjusted at once. With several bills, the last one added
                    // ends up selected.
                    selectRow(paymentTable, paymentList.size() - 1);
                    paymentTable.requestFocusInWindow();
                    paymentTable.setColumnSelectionInterval(2, 2);
                }
            }    
        }              
    }                                               

    /**
     * Approves the selected receipt in its own transaction. Only a receipt with status 'N'
     * changes, and any other status is reported and left untouched.
     */
    private void approveButtonActionPerformed(java.awt.event.ActionEvent evt) {                                              
        // The transaction opens before the base class's refreshAndLockEntity runs, so that call
        // and the status check on the entity it returns happen inside this transaction.
        entityManager.getTransaction().begin();
        Paymentsummary receipt = (Paymentsummary) refreshAndLockEntity();
        if (receipt.getStatus() == 'N') {
            // The approver is the logged-in user merged into this form's entity manager, so the
            // managed summary can refer to it. The approval date is the current time.
            receipt.setStatus('A');
            receipt.setApprovedBy(entityManager.merge(LoginInfo.getUser()));
            receipt.setApprovedDate(new java.util.Date());
            entityManager.getTransaction().commit();
            JOptionPane.showMessageDialog(this, receipt.getPaymentNo() + " has been approved.");
        } else {
            JOptionPane.showMessageDialog(this, "This record is already approved.");
            // Rollback ends the transaction opened above without writing anything.
            entityManager.getTransaction().rollback();
        }
        // Reloads the detail rows and recomputes the button states, so an approved receipt no
        // longer offers Approved.
        rowSelectionChanged();
    }                                             

    /**
     * Removes the selected detail row, but refuses when the table holds one row or fewer, so a
     * receipt always keeps at least one detail. A detail row must be selected.
     */
    private void deleteDetailButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                   
        if (paymentTable.getRowCount() <= 1) {
            JOptionPane.showMessageDialog(this, "Cannot delete the last remaining detail. You may delete the header instead.");
        } else {
            // The selected view row is converted to a model index, because the detail table is
            // sortable.
            Payment payment = paymentList.get(paymentTable.convertRowIndexToModel(paymentTable.getSelectedRow()));
            java.util.Date paymentDate = null;
            // Order of the unlinking: the paid amount is zeroed, the payment leaves the bill's
            // list, observers are notified, and it leaves the table list and the persistence
            // context. By JPA rules, a payment added in this session and never persisted is simply
            // ignored by remove.
            payment.setPaidAmount(0.00d);
            payment.getBillID().getPaymentList().remove(payment);
            payment.getBillID().firePropertyChange("paymentDate", paymentDate, payment.getBillID().getPaymentDate());
            paymentList.remove(payment);
            entityManager.remove(payment);     
            // The bill's paid amount is recomputed only after the payment is gone from its list,
            // so the total no longer counts it.
            payment.getBillID().recomputePaidAmount();
            Paymentsummary paymentsummary = (Paymentsummary) fetchEntityFromList();
            paymentsummary.getPaymentList().remove(payment);
        }
        // Runs in both branches. It selects the last row and moves to the Check Date column, index
        // 5.
        selectRow(paymentTable, paymentList.size() - 1);
        paymentTable.requestFocusInWindow();
        paymentTable.setColumnSelectionInterval(5, 5);
    }    
    
    /**
     * Shows the official receipt report for the selected summary's payment number. Report and I/O
     * errors are only logged, and the user sees no message.
     */
    private void printButtonActionPerformed(java.awt.event.ActionEvent evt) {                                            
        try {
            ReportLoader.showOfficialReceipt(((Paymentsummary) fetchEntityFromList()).getPaymentNo(), entityManager);
        } catch (JRException ex) {
            Logger.getLogger(PaymentEntry.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(PaymentEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
    }                                           

    /**
     * A SwingWorker runs only once, so each split starts a new task. The task shows dialogs and
     * fills the bound lists, so it is run here on the event thread, not executed in the background.
     */
    private void splitButtonActionPerformed(java.awt.event.ActionEvent evt) {                                            
        intCon = 1;
        task = new GenerateTask();
        // run() executes doInBackground and then done on this thread. It returns only after the
        // bill lookup and every row-count prompt have closed.
        task.run();
    }                                           

    /**
     * Renders the OfficialReceipt report to PDF for the selected summary and passes the summary
     * and PDF to SendToEmail. Report errors are only logged.
     */
    private void sendButtonActionPerformed(java.awt.event.ActionEvent evt) {                                           
        Paymentsummary paymentsummary = (Paymentsummary) fetchEntityFromList();
        HashMap map = new HashMap();
        // The report receives the receipt through its "paymentNo" parameter, and the key must
        // match the parameter name the report uses.
        map.put("paymentNo", paymentsummary.getPaymentNo());
        try {
            SendToEmail.send(paymentsummary, ReportLoader.getPDF("OfficialReceipt", map, entityManager));
        } catch (JRException ex) {
            Logger.getLogger(PaymentEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
    }       
    
    /** The form's own entity manager and its factory are released when the form closes. */
    @Override
    public void dispose() {
        super.dispose();
        // The guard makes a second dispose call skip the close calls, and it also covers design
        // time, when no entity manager exists.
        if (entityManager != null && entityManager.isOpen()) {
            // The factory is fetched before the close, since JPA does not allow
            // getEntityManagerFactory on a closed entity manager.
            javax.persistence.EntityManagerFactory factory = entityManager.getEntityManagerFactory();
            entityManager.close();
            factory.close();
        }
    }

    /**
     * Base-class hook that always allows deletion here. Access is controlled instead by enabling
     * the Delete button in updateButtonState.
     */
    @Override
    protected boolean canDelete() {
        return true;
    }

    /**
     * Base-class hook that always allows saving here.
     */
    @Override
    protected boolean canSave() {
        return true;
    }
    
    /**
     * Rebuilds the detail list from the selected summary on each selection change, and leaves it
     * empty when nothing is selected. The base class's handling runs last, after the details are
     * loaded.
     */
    @Override
    protected void rowSelectionChanged() {
        paymentList.clear();
        if (summaryTable.getSelectedRow() != -1) {
            paymentList.addAll(((Paymentsummary) fetchEntityFromList()).getPaymentList());
            if (!paymentList.isEmpty()) {
                // Selects the first detail row and scrolls it into view, so the table never opens
                // on a stale selection.
                paymentTable.setRowSelectionInterval(0, 0);
                paymentTable.scrollRectToVisible(paymentTable.getCellRect(0, 0, true));
            }
            // Called here only when a row is selected. With no selection, the buttons keep the
            // states set by earlier calls.
            updateButtonState();
        }
        super.rowSelectionChanged();
    }
    
    /**
     * First disables Approved, Print, Edit and Delete. With a summary selected, the detail columns
     * are opened for editing. In NORMAL browsing state, each button is enabled by status and by a
     * right named baseTitle plus a suffix, and the columns are locked again. In any other state
     * the four buttons stay off and the columns stay editable.
     */
    private void updateButtonState() {
        approveButton.setEnabled(false);
        printButton.setEnabled(false);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        if (summaryTable.getSelectedRow() != -1) {
            enableColumn(paymentTable, "Payment Type", true);
            enableColumn(paymentTable, "Paid Amount", true);
            enableColumn(paymentTable, "Check No", true);
            enableColumn(paymentTable, "Bank Code", true);
            enableColumn(paymentTable, "Check Date", true);
            enableColumn(paymentTable, "Penalty", true);
            
            Paymentsummary r = (Paymentsummary) fetchEntityFromList();
            if (formState == BaseForm.FormState.NORMAL) {
                // Approval needs status 'N'. Edit needs the " - Edit" right on a receipt not yet
                // approved, or the " - Edit Approved" right on one with status 'A'. Print and
                // Delete depend only on their rights.
                if (r.getStatus() == 'N' && LoginInfo.hasRights(baseTitle + " - Approve") ) {
                    approveButton.setEnabled(true);
                }
                if (LoginInfo.hasRights(baseTitle + " - Print") ) {
                    printButton.setEnabled(true);
                }
                if (r.getStatus() != 'A' && LoginInfo.hasRights(baseTitle + " - Edit") ) {
                    editButton.setEnabled(true);
                }
                if (r.getStatus() == 'A' && LoginInfo.hasRights(baseTitle + " - Edit Approved") ) {
                    editButton.setEnabled(true);
                }                
                if (LoginInfo.hasRights(baseTitle + " - Delete") ) {
                    deleteButton.setEnabled(true);
                }
                enableColumn(paymentTable, "Payment Type", false);
                enableColumn(paymentTable, "Bank Code", false);
                enableColumn(paymentTable, "Check No", false);
                enableColumn(paymentTable, "Check Date", false);                
                enableColumn(paymentTable, "Paid Amount", false);
                enableColumn(paymentTable, "Penalty", false);
            }
        }
    }
    
    /**
     * Remembers the selected detail row before the base edit runs and selects it again afterwards.
     */
    @Override
    protected void performEdit(java.awt.event.ActionEvent evt) {
        int row = paymentTable.getSelectedRow();
        super.performEdit(evt);
        selectRow(paymentTable, row);
    }    
    
    /**
     * Only a new receipt gets a number, generated from the "AR-" prefix and its payment date.
     * Editing keeps the existing number.
     */
    @Override
    protected void customSave() {
        if (formState == BaseForm.FormState.ADD) {
            Paymentsummary paymentsummary = (Paymentsummary) fetchEntityFromList();
            paymentsummary.setPaymentNo(generateSeries("AR-", paymentsummary.getPaymentDate()));
        }
    }
    
    /**
     * After the base class switches state, the buttons and detail columns are recomputed. Entering
     * edit mode, for example, turns off Approved and opens the detail columns.
     */
    @Override
    protected void setFormState(BaseForm.FormState formState) {
        super.setFormState(formState);
        updateButtonState();
    }
    
    /**
     * Unlinks every detail row of the selected receipt from its bill and its summary, then removes
     * it from the persistence context.
     */
    @Override
    protected void customDelete() {
        Paymentsummary paymentsummary = (Paymentsummary) fetchEntityFromList();
        // Loops over a copy of the table list, so the removals made inside the loop cannot disturb
        // the iteration.
        List<Payment> list = new ArrayList<Payment>();
        for (Payment payment : paymentList) {
            list.add(payment);
        }

        for (int i = 0; i < list.size(); i++) {
            Payment payment = list.get(i);
            java.util.Date paymentDate = null;
            payment.getBillID().getPaymentList().remove(payment);
            payment.getBillID().firePropertyChange("paymentDate", paymentDate, payment.getBillID().getPaymentDate());
            // Each bill's paid amount is recomputed after the payment has left the bill's list.
            payment.getBillID().recomputePaidAmount();
            paymentsummary.getPaymentList().remove(payment);
            entityManager.remove(payment);
        }
    }
    
    /**
     * Rebuilds the summary list from a JPQL query, with an optional text filter on the receipt
     * number or customer name.
     */
    @Override
    protected void performFilter(java.awt.event.ActionEvent evt) {
        // Clearing first makes the results replace the previous ones instead of adding to them.
        paymentsummaryList.clear();
        HashMap param = new HashMap();

        StringBuilder query = new StringBuilder();
        query.append(" SELECT paymentsummary ");
        query.append("   FROM Paymentsummary paymentsummary");
        query.append("   LEFT JOIN paymentsummary.contractNo con ");
        // The always-true condition lets each optional condition below start with AND.
        query.append("  WHERE 1 = 1 ");

        if (filterField != null && !filterField.getText().trim().isEmpty()) {
            query.append(" AND (paymentsummary.paymentNo like :filter ");
            query.append(" OR con.customerName like :filter) ");
            // The text is wrapped in wildcards, so typing AR-0 matches any receipt number or
            // customer name containing AR-0.
            param.put("filter", "%" + filterField.getText() + "%");
        }
        // Leaves out receipts whose contract status is 'C'.
        query.append(" AND con.status <> 'C' ");
        query.append("ORDER by paymentsummary.paymentNo");

        // Prints the final query text to standard output.
        System.out.println(query);

        // Reuses the paymentQuery field for this summary query.
        paymentQuery = entityManager.createQuery(query.toString());

        // Binds each collected parameter by name. When the filter is empty, the map is empty and
        // nothing is bound.
        Iterator<String> keys = param.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            paymentQuery.setParameter(key, param.get(key));
        }
        // Adding to the observable list makes the bound summary table redraw with the results.
        paymentsummaryList.addAll(paymentQuery.getResultList());
    }
    
    /** Lets the user pick bills and adds the requested number of empty payment rows for each one. */
    class GenerateTask extends SwingWorker<Void, Void> {
        public Void doInBackground() {
            // Uses the same bill selection as Add Detail, built from the selected summary's
            // contract and its existing bills, with the dialog placed next to the Split button.
            Paymentsummary paymentsummary = (Paymentsummary) fetchEntityFromList();
            String filter1 = paymentsummary.getContractNo().getContractNo();
            StringBuilder filter2 = new StringBuilder();
            if (paymentsummary.getPaymentList() != null && !paymentsummary.getPaymentList().isEmpty()) {
                for (int i = 0; i < paymentsummary.getPaymentList().size(); i++) {
                    filter2.append(" AND BillID <> ").append(paymentsummary.getPaymentList().get(i).getBillID().getBillID().toString());
                }
            }

            BillDialog billDialog = new BillDialog(getMainMDI(), filter1, filter2.toString(), getBaseEntityManager());
            Point p = splitButton.getLocationOnScreen();
            p.move(p.x - billDialog.getWidth() + splitButton.getWidth(), p.y - billDialog.getHeight() - 5);
            billDialog.setLocation(p);
            billDialog.loadData();
            billDialog.setVisible(true);
            
            // Asks for a row count once per chosen bill, in the dialog's key order. Choosing two
            // bills and entering 3 and 2 adds five rows.
            for (int k = 0; k < billDialog.getPrimaryKeyList().size(); k++) {
                final JFormattedTextField qtyField = new JFormattedTextField();
                JOptionPane jop = new JOptionPane(new Object[]{new JLabel("Rows: "), qtyField}, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
                JDialog dialog = jop.createDialog("Please input row number.");
                // The focus request is deferred with invokeLater so it runs after the dialog has
                // finished showing, which puts the cursor in the count field.
                dialog.addComponentListener(new ComponentAdapter() {
                      public void componentShown(ComponentEvent e)
                      {
                        SwingUtilities.invokeLater(new Runnable() {
                          public void run() {
                            qtyField.requestFocusInWindow();
                          }
                        });
                      }
                });

                dialog.setVisible(true);
                int count = 0;
                // An empty answer stops asking about the remaining bills, and a non-number ends
                // the task. Either way, rows already added stay. A count of zero or less adds no
                // rows for that bill and moves on.
                if (qtyField.getText() == null || qtyField.getText().trim().isEmpty()) {
                    JOptionPane.showMessageDialog(null, "Please provide valid value!");
                    break;
                } else {
                    try {
                        count = Integer.parseInt(qtyField.getText().trim());
                    } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(null, "Please provide valid value!");
                        return null;
                    }
                }
                // The bill is read with a pessimistic read lock, and the key is passed to find
                // exactly as the dialog returned it.
                Bill billing = entityManager.find(Bill.class, billDialog.getPrimaryKeyList().get(k), LockModeType.PESSIMISTIC_READ);
                billVarList.add(billing);
                // Adds count empty rows with 0.00 paid for the bill, so its amount can be split
                // across them. Each row takes the contract's default payment type and is linked to
                // the summary, the bill and the table list.
                for(int r=0; r<count; r++){
                    Payment payment = new Payment();
                    payment.setPaymentNo(paymentsummary);
                    paymentsummary.getPaymentList().add(payment);
                    payment.setBillID(billing);
                    payment.setPaymentType(billing.getContractNo().getPaymentType());
                    payment.setPaidAmount(0.00d);                    
                    billing.getPaymentList().add(payment);
                    paymentList.add(payment);
                    // The selection follows the newest row as rows are added.
                    selectRow(paymentTable, paymentList.size() - 1);
                    paymentTable.requestFocusInWindow();
                } 
            }
            
            return null;
        }
 
        /**
         * The beep signals that the split has finished; get() rethrows what the task threw, which
         * is logged.
         */
        public void done() {
            Toolkit.getDefaultToolkit().beep();
            try {
                get();
            } catch (InterruptedException | ExecutionException ex) {
                Logger.getLogger(PaymentEntry.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    } 
    // Variables declaration                     
    private javax.swing.JButton addButton;
    private javax.swing.JButton addDetailButton;
    private javax.swing.JFormattedTextField amountField;
    private javax.swing.JButton approveButton;
    private lookup.BaseLookup approvedByField;
    private com.toedter.calendar.JDateChooser approvedDateField;
    private javax.swing.JComboBox bankCodeCombo;
    private java.util.List<entity.Bank> bankList;
    private javax.persistence.Query bankQuery;
    private javax.swing.JButton cancelButton;
    private lookup.BaseLookup contractNoField;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton deleteDetailButton;
    private javax.swing.JButton editButton;
    /**
     * The form's own entity manager, registered with the base class at construction. Queries,
     * finds, the bill lookups and the approval transaction all use it.
     */
    private javax.persistence.EntityManager entityManager;
    private javax.swing.JButton filterButton;
    private javax.swing.JTextField filterField;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSeparator jSeparator1;
    private com.toedter.calendar.JDateChooser paymentDateField;
    /**
     * Observable list behind the detail table. It holds a copy of the selected summary's payments
     * and is changed in step with them when details are added or removed.
     */
    private java.util.List<entity.Payment> paymentList;
    private javax.swing.JTextField paymentNoField;
    /**
     * Starts as the empty detail query and is replaced by the summary query on each filter.
     */
    private javax.persistence.Query paymentQuery;
    private javax.swing.JTable paymentTable;
    private javax.swing.JComboBox paymentTypeCombo;
    /**
     * Observable list behind the summary table, refilled by performFilter.
     */
    private java.util.List<entity.Paymentsummary> paymentsummaryList;
    private javax.persistence.Query paymentsummaryQuery;
    private javax.swing.JButton printButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton sendButton;
    private javax.swing.JButton splitButton;
    private javax.swing.JTable summaryTable;
    private javax.swing.JLabel paymentNoLabel;
    private javax.swing.JLabel approvedByLabel;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration                   
}
