/*
 * Edits lease contracts for building units in a Swing form that runs on one shared JPA
 * EntityManager. The Load button fills a tree of buildings and units. Selecting a unit reloads it,
 * puts its first contract whose status is not 'C' into entityContainer, and fills the observable
 * bill and link lists. BeansBinding shows those lists in five bill tabs and shows the contract in
 * the fields. New, Edit, the contract lookup and the bill actions open a transaction if none is
 * active; Save commits it, Delete marks the contract 'C' and commits, and Cancel rolls back and
 * reselects the tree row to reload.
 */
package form.transaction;

import com.toedter.calendar.JDateChooser;

import converter.DoubleConverter;
import converter.EscalationTypeConverter;
import converter.PaymentTypeConverter;

import editor.DoubleEditor;

import entity.Bill;
import entity.Contract;
import entity.Unit;
import entity.Unitcontract;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import lookup.BaseLookup;
import lookup.UnitDialog;

import org.jdesktop.beansbinding.BindingGroup;

import panel.EntityContainer;

import renderer.AmountRenderer;
import renderer.BillTypeRenderer;
import renderer.DateRenderer;

/**
 * The contract entry form.
 */
@SuppressWarnings("serial")
public class ContractEntry extends BaseTransaction {

    /** Stores the collapse/expand state for the tree. */
    boolean collapsed = true;
    /**
     * Creates one alfresco bill ('A') for the contract; its handler is
     * addAlfrescoButtonActionPerformed.
     */
    private JButton addAlfrescoButton;
    private JButton addBillButton;
    /**
     * Opens the unit picker and links the chosen units to the contract on screen.
     */
    private JButton addUnitButton;
    private JTextField addressField;
    /**
     * Adds an advance bill ('D'), which always goes to the Rent tab's list.
     */
    private JButton advanceButton;
    /**
     * Alfresco rent rate per square metre; addAlfrescoButtonActionPerformed multiplies it by the
     * alfresco size, and rent VAT adds it to the monthly rent.
     */
    private JFormattedTextField alfrescoRateField;
    private JFormattedTextField alfrescoSizeField;
    /**
     * Rows of the Rent tab: the contract's rent ('R'), alfresco ('A') and advance ('D') bills. It
     * is an observable list, so add, remove and clear on it update billTable through the binding;
     * handlers therefore change this list in place and never replace it.
     */
    private List<Bill> billList;
    /**
     * Built with a 0=1 condition, so it returns no rows; it serves only to start billList as an
     * empty observable list.
     */
    private Query billQuery;
    private JTable billTable;
    private JButton cancelButton;
    private JButton collapseExpandButton;
    /**
     * Construction bond amount, bound without null values, so a null bond is handed to
     * DoubleConverter as is.
     */
    private JFormattedTextField constructionBondField;
    private JDateChooser contractEndField;
    /**
     * Every contract, loaded once when the form is built and handed to the base class as its list;
     * customDelete removes the deleted contract from it.
     */
    private List<Contract> contractList;
    /**
     * Contract lookup; when its entity property changes to a contract,
     * contractNoFieldPropertyChange may link that contract to the selected unit.
     */
    private BaseLookup contractNoField;
    private Query contractQuery;
    private JDateChooser contractStartField;
    private JButton copyBillButton;
    /**
     * CUSA charge per square metre; rent and CUSA bills multiply it by the contract's total square
     * metres.
     */
    private JFormattedTextField cusaChargeField;
    /**
     * Rows of the CUSA tab: the contract's 'C' bills, filled on unit selection and by the CUSA
     * branches of Add Bill and Generate Bills.
     */
    private List<Bill> cusabillList;
    private Query cusabillQuery;
    private JTable cusabillTable;
    private JTextField customerNameField;
    /**
     * Deposit amount bound to contract.deposit and formatted as #,##0.00.
     */
    private JFormattedTextField depositField;
    private JButton editButton;
    /**
     * Rows of the Electricity tab: the contract's 'E' bills, each of which carries previous and
     * current meter readings.
     */
    private List<Bill> electricitybillList;
    private Query electricitybillQuery;
    private JTable electricitybillTable;
    private JTextField emailField;
    /**
     * Handed to the base class as its delete button in the constructor, and also wired to
     * endContractButtonActionPerformed.
     */
    private JButton endContractButton;
    /**
     * Holds the selected unit and its current contract. Every field binding reads ${contract...}
     * from it, so setting its contract refills the form, and every action handler reads the
     * contract it changes from here.
     */
    private EntityContainer entityContainer;
    /**
     * The single EntityManager of the form: JPQL queries, the tree renderer's native queries,
     * persist and remove calls and the one resource-local transaction all go through it. Handlers
     * begin that transaction only when none is active, so several actions in a row share it until
     * Save, Delete or Cancel ends it.
     */
    private EntityManager entityManager;
    /**
     * Start date of escalation; escalationTypeFieldActionPerformed decides whether it may be
     * edited.
     */
    private JDateChooser escalationDateField;
    /**
     * Holds a fraction shown as a percent: a stored 0.05 displays as 5%, and that fraction is what
     * generateBillsButtonActionPerformed multiplies the rent by at each escalation step.
     */
    private JFormattedTextField escalationRateField;
    /**
     * Escalation type; generateBillsButtonActionPerformed compares the stored value with '1'
     * (yearly step) and '3' (step every 36 months).
     */
    private JComboBox escalationTypeField;
    private JFileChooser fileChooser;
    /**
     * Creates the full monthly bill schedule for the Rent or CUSA tab, or extends it when its text
     * is not "Generate Bills".
     */
    private JButton generateBillsButton;
    /**
     * Industry choice, "Standard" or "Government"; generating rent bills requires one.
     */
    private JComboBox industryField;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane6;
    private JScrollPane jScrollPane7;
    private JSeparator jSeparator1;
    /**
     * Starts a new contract for the selected unit; enabled only in NORMAL state by
     * updateButtonState.
     */
    private JButton newTenantButton;
    
    /**
     * Number of months of deposit, bound as text to contract.numberOfMonthsDeposit; an empty field
     * stands for a null value.
     */
    private JTextField numberOfMonthsDepositField;
    /**
     * Number of monthly bills Generate Bills creates; bound as text to contract.numberOfMonths and
     * shown empty when that is null.
     */
    private JTextField numberOfMonthsField;
    /**
     * Rows of the Others tab: the contract's 'O' bills.
     */
    private List<Bill> otherbillList;
    private Query otherbillQuery;
    private JTable otherbillTable;
    private JComboBox paymentTypeField;
    /**
     * Runs the unit search and rebuilds the tree; the tree is empty until this is pressed once.
     */
    private JButton refreshTreeButton;
    private JButton removeBillButton;
    private JButton removeUnitButton;
    /**
     * Monthly rent: the base price of generated rent bills and the base of every rent bill's VAT
     * and withholding.
     */
    private JFormattedTextField rentrateField;
    /**
     * Salesman lookup bound through its entity property to contract.salesmanCode.
     */
    private BaseLookup salesmanField;
    private JButton saveButton;
    /**
     * Search text for Load; it is matched against customer names and unit names.
     */
    private JTextField searchField;
    private JTabbedPane tabbedPane;
    private JFormattedTextField totalField1;
    /**
     * Units shown in the tree. It starts as the empty 0=1 result and is replaced by a plain result
     * list on each Load, so nothing is bound to it and only initializeTree reads it.
     */
    private List<Unit> unitList;
    
    private Query unitQuery;
    /**
     * Tree of an invisible root, building nodes whose user object is a building code, and unit
     * nodes whose user object is a Unit. The renderer and the selection handler act only on Unit
     * nodes.
     */
    private JTree unitTree;
    /**
     * Shows each link's ${unitID.buildingUnit}; its selected value is that text, which
     * removeUnitButtonActionPerformed compares with the contract's links.
     */
    private JList unitcontractJList;
    /**
     * Unit links of the shown contract, bound to unitcontractJList; Generate Bills checks it is
     * not empty before creating bills.
     */
    private List<Unitcontract> unitcontractList;
    private Query unitcontractQuery;
    /**
     * Rows of the Water tab: the contract's 'W' bills.
     */
    private List<Bill> waterbillList;
    private Query waterbillQuery;
    private JTable waterbillTable;
    /**
     * Collects every binding made in initComponents; it is handed to the base class and bound in
     * one call at the end of initComponents.
     */
    private BindingGroup bindingGroup;

    /**
     * Builds the components, then hands the base class the contract list, entity class,
     * EntityManager, bindings and the four state buttons it drives. initComponents must run first:
     * it creates every object these calls pass, so they would all be null before it.
     */
    public ContractEntry() {
        initComponents();

        setBaseList(contractList);
        setBaseClass(Contract.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);

        setBaseEditButton(editButton);
        setBaseDeleteButton(endContractButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);

        // The fields are created disabled in initComponents; these calls register each field and
        // bill button with the base class, and enableAll later turns six of them on when a
        // contract is started.
        addBaseEditableAlways(customerNameField);
        addBaseEditableAlways(addressField);
        addBaseEditableAlways(contractStartField);
        addBaseEditableAlways(contractEndField);
        addBaseEditableAlways(numberOfMonthsField);
        addBaseEditableAlways(rentrateField);
        addBaseEditableAlways(numberOfMonthsDepositField);
        addBaseEditableAlways(constructionBondField);
        addBaseEditableAlways(salesmanField);
        addBaseEditableAlways(industryField);
        addBaseEditableAlways(emailField);
        addBaseEditableAlways(escalationTypeField);
        addBaseEditableAlways(escalationRateField);
        addBaseEditableAlways(escalationDateField);
        addBaseEditableAlways(alfrescoSizeField);
        addBaseEditableAlways(alfrescoRateField);
        addBaseEditableAlways(cusaChargeField);
        addBaseEditableAlways(depositField);
        addBaseEditableAlways(paymentTypeField);
        addBaseEditableAlways(contractNoField);
        addBaseEditableAlways(addUnitButton);
        addBaseEditableAlways(removeUnitButton);
        addBaseEditableAlways(generateBillsButton);
        addBaseEditableAlways(copyBillButton);
        addBaseEditableAlways(addBillButton);
        addBaseEditableAlways(addAlfrescoButton);
        addBaseEditableAlways(removeBillButton);
        addBaseEditableAlways(advanceButton);



        // setFieldProperties is applied to the Rent table, whose Remarks column, bound to the
        // contract's tin, is then hidden. The Copy Bill button starts hidden.
        setFieldProperties(billTable);
        hideColumn(billTable, "Remarks");
        copyBillButton.setVisible(false);

        // Sorts the Rent table by its first column, the bill type, at start-up. Because tables can
        // be sorted, handlers convert a selected view row to a model row before reading the list.
        billTable.getRowSorter().toggleSortOrder(0);


        // Each unit node is drawn as "unit name - tenant" and coloured. The colour steps run in
        // order and each later setForeground overrides an earlier one, so the unit status colours
        // win over the bill checks, and red from overdue bills wins over orange and blue. Building
        // and root nodes keep the default look.
        unitTree.setCellRenderer(new DefaultTreeCellRenderer() {

            // Returns the renderer itself after setting text and colour for Unit nodes; other
            // nodes only get the default rendering.
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object node, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                // The default renderer sets the text and resets the foreground to its selected or
                // unselected colour on every call, so a colour from an earlier paint does not
                // carry over to this node.
                super.getTreeCellRendererComponent(tree, node, selected, expanded, leaf, row, hasFocus);
                // The class is compared exactly, so only nodes holding a Unit are changed;
                // building nodes hold a building code and root holds a string.
                if (((DefaultMutableTreeNode) node).getUserObject().getClass() == Unit.class) {
                    Unit unit = (Unit) ((DefaultMutableTreeNode) node).getUserObject();
                    String value = unit.getUnitName();
                    Contract contract = null;
                    // Picks the first linked contract whose status is not 'C'; performDelete sets
                    // 'C' on a deleted contract, so such contracts are skipped. The loop stops as
                    // soon as one is found, and with none the text is just the unit name.
                    for (int i = 0; contract == null && i < unit.getUnitcontractList().size(); i++) {
                        contract = unit.getUnitcontractList().get(i).getContractNo().getStatus() != 'C' ? unit.getUnitcontractList().get(i).getContractNo() : null;
                    }
                    // With an open contract the tenant name is appended, e.g. "101 - Jane's Café"
                    // for unit 101.
                    if (contract != null) {
                        value += " - " + contract.getCustomerName();
                        if (contract.getContractEnd() != null) {
                            Calendar endDate = Calendar.getInstance();
                            endDate.setTime(contract.getContractEnd());
                            Calendar now = Calendar.getInstance();
                            now.setTime(new Date());
                            // Blue when the contract ends in the current calendar month of the
                            // current year; an end date in the same month of another year does not
                            // match.
                            if (endDate.get(Calendar.YEAR) == now.get(Calendar.YEAR) && endDate.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                                setForeground(Color.BLUE);
                            }
                        }
                        // Groups the contract's bills by due amount and keeps the groups whose
                        // earliest start period falls in the current month and year. For example,
                        // bills due at 10,000 since January and bills due at 10,500 from this
                        // month give one row, for the 10,500 group, and the text turns orange.
                        // Both queries run each time a unit node with an open contract is painted.
                        StringBuilder sb = new StringBuilder();
                        sb.append("  SELECT * ");
                        sb.append("    FROM bill ");
                        sb.append("   WHERE bill.ContractNo = ?1 ");
                        sb.append("GROUP BY DueAmount ");
                        sb.append("HAVING month(MIN(StartPeriod)) = month(curdate()) AND year(MIN(StartPeriod)) = year(curdate()) ");
                        Query query = entityManager.createNativeQuery(sb.toString());
                        // COMMIT flush mode: painting must not flush a new contract that has no
                        // number until Save.
                        query.setFlushMode(FlushModeType.COMMIT);
                        // The contract number is bound as the positional parameter ?1 of the
                        // native query.
                        query.setParameter(1, contract.getContractNo());
                        if (query.getResultList().size() > 0) {
                            setForeground(Color.ORANGE);
                        }
                        // Counts past bills that still owe more than 0.01: start period before
                        // today and due minus paid above 0.01. Three or more such bills turn the
                        // text red; a bill with exactly 0.01 left does not count, and two overdue
                        // bills leave the earlier colour.
                        sb = new StringBuilder();
                        sb.append("  SELECT * ");
                        sb.append("    FROM bill ");
                        sb.append("   WHERE bill.ContractNo = ?1 ");
                        sb.append("     AND DueAmount - PaidAmount > 0.01 ");
                        sb.append("     AND StartPeriod < curdate() ");
                        sb.append("GROUP BY ContractNo ");
                        sb.append("  HAVING count(BillID) >= 3 ");
                        query = entityManager.createNativeQuery(sb.toString());
                        // Same COMMIT flush mode as the first query, for the same reason.
                        query.setFlushMode(FlushModeType.COMMIT);
                        query.setParameter(1, contract.getContractNo());
                        if (query.getResultList().size() > 0) {
                            setForeground(Color.RED);
                        }
                    }
                    // The text is set once, after all contract checks, so it is the same whatever
                    // colour was chosen.
                    setText(value);
                    // Unit status colours are applied last, so a unit with status 'U', 'P' or 'S'
                    // shows red, blue or green whatever the contract checks found; other statuses
                    // keep the contract colour.
                    if (unit.getStatus() == 'U') {
                        setForeground(Color.RED);
                    } 
                    if (unit.getStatus() == 'P') {
                        setForeground(Color.BLUE);
                    }
                    if (unit.getStatus() == 'S') {
                        setForeground(Color.GREEN);
                    } 
                }

                return this;
            }
        });
        // unitList is still the empty 0=1 result here, so the tree holds only its root until Load
        // is pressed. The root is expanded and then hidden, so building nodes appear as top-level
        // rows.
        initializeTree();
        unitTree.expandRow(0);
        unitTree.setRootVisible(false);

    }

    /**
     * Rounds off a double to the nearest 2 decimal places.
     * @param num The double to round off.
     * @return A double.
     */
    public Double round2(Double num) {
        // A null amount passes through as null instead of failing when it is unboxed below.
        if(num == null){
            return null;
        }

        // Scales to cents, rounds to the nearest whole cent with Math.round and scales back: 1.006
        // becomes 100.6, then 101, then 1.01. Math.round returns a long, so an amount whose cents
        // exceed Long.MAX_VALUE is clamped to that value.
        double result = num * 100;
        result = Math.round(result);
        result = result / 100;
        return result;
        
    }

    /**
     * Builds every component, the EntityManager, the startup queries and lists and all bindings,
     * then lays out the form. It runs once, from the constructor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bindingGroup = new BindingGroup();

        // Outside the GUI builder it opens an EntityManager on the "PU" persistence unit; at
        // design time every query is null and every list empty, so the form can be drawn without a
        // database.
        entityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        contractQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT c FROM Contract c");
        // Contracts are read once, here, and wrapped in an observable list; later edits reach this
        // list only through customDelete.
        contractList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(contractQuery.getResultList());
        // Each bill, link and unit query below has a 0=1 condition, so every list starts empty but
        // observable. The tables and the unit list are bound to these very list objects, which is
        // why handlers fill them with add or addAll and empty them with clear.
        billQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT b FROM Bill b WHERE 0=1 AND b.billType = 'R'");
        billList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(billQuery.getResultList());
        unitcontractQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT u FROM Unitcontract u WHERE 0 = 1");
        unitcontractList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(unitcontractQuery.getResultList());
        // File chooser created and named, but not opened by any handler shown here.
        fileChooser = new javax.swing.JFileChooser();
        // The container every ${contract...} and unit binding reads from; it is created before the
        // bindings that name it.
        entityContainer = new panel.EntityContainer();
        unitQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT u FROM Unit u WHERE 0 = 1");
        unitList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(unitQuery.getResultList());
        waterbillQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT b FROM Bill b WHERE 0=1 AND b.billType = 'W'");
        waterbillList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(waterbillQuery.getResultList());
        electricitybillQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT b FROM Bill b WHERE 0=1 AND b.billType = 'E'");
        electricitybillList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(electricitybillQuery.getResultList());
        cusabillQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT b FROM Bill b WHERE 0=1 AND b.billType = 'C'");
        cusabillList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(cusabillQuery.getResultList());
        otherbillQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT b FROM Bill b WHERE 0=1 AND b.billType = 'O'");
        otherbillList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(cusabillQuery.getResultList());
        jPanel1 = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel5 = new javax.swing.JLabel();
        customerNameField = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        unitcontractJList = new javax.swing.JList();
        addUnitButton = new javax.swing.JButton();
        removeUnitButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        depositField = new javax.swing.JFormattedTextField();
        endContractButton = new javax.swing.JButton();
        jLabel11 = new javax.swing.JLabel();
        jLabel17 = new javax.swing.JLabel();
        addBillButton = new javax.swing.JButton();
        removeBillButton = new javax.swing.JButton();
        paymentTypeField = new javax.swing.JComboBox();
        jLabel4 = new javax.swing.JLabel();
        copyBillButton = new javax.swing.JButton();
        cusaChargeField = new javax.swing.JFormattedTextField();
        jLabel13 = new javax.swing.JLabel();
        jLabel15 = new javax.swing.JLabel();
        contractNoField = new lookup.BaseLookup();
        newTenantButton = new javax.swing.JButton();
        jLabel10 = new javax.swing.JLabel();
        alfrescoSizeField = new javax.swing.JFormattedTextField();
        alfrescoRateField = new javax.swing.JFormattedTextField();
        jLabel1 = new javax.swing.JLabel();
        addAlfrescoButton = new javax.swing.JButton();
        contractStartField = new com.toedter.calendar.JDateChooser();
        contractEndField = new com.toedter.calendar.JDateChooser();
        addressField = new javax.swing.JTextField();
        numberOfMonthsField = new javax.swing.JTextField();
        jLabel18 = new javax.swing.JLabel();
        jLabel19 = new javax.swing.JLabel();
        escalationRateField = new javax.swing.JFormattedTextField();
        jLabel6 = new javax.swing.JLabel();
        escalationDateField = new com.toedter.calendar.JDateChooser();
        jLabel20 = new javax.swing.JLabel();
        generateBillsButton = new javax.swing.JButton();
        rentrateField = new javax.swing.JFormattedTextField();
        totalField1 = new javax.swing.JFormattedTextField();
        jLabel21 = new javax.swing.JLabel();
        jLabel22 = new javax.swing.JLabel();
        numberOfMonthsDepositField = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        constructionBondField = new javax.swing.JFormattedTextField();
        jLabel23 = new javax.swing.JLabel();
        escalationTypeField = new javax.swing.JComboBox();
        salesmanField = new lookup.BaseLookup();
        jLabel12 = new javax.swing.JLabel();
        tabbedPane = new javax.swing.JTabbedPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        billTable = new javax.swing.JTable();
        jScrollPane4 = new javax.swing.JScrollPane();
        waterbillTable = new javax.swing.JTable();
        jScrollPane5 = new javax.swing.JScrollPane();
        electricitybillTable = new javax.swing.JTable();
        jScrollPane6 = new javax.swing.JScrollPane();
        cusabillTable = new javax.swing.JTable();
        jScrollPane7 = new javax.swing.JScrollPane();
        otherbillTable = new javax.swing.JTable();
        advanceButton = new javax.swing.JButton();
        industryField = new javax.swing.JComboBox();
        jLabel16 = new javax.swing.JLabel();
        emailField = new javax.swing.JTextField();
        jLabel24 = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        searchField = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        refreshTreeButton = new javax.swing.JButton();
        collapseExpandButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        unitTree = new javax.swing.JTree();

        // Component names set throughout are plain identifiers, marked NOI18N so they are not
        // translated.
        fileChooser.setName("fileChooser"); // NOI18N

        // The frame can be closed, iconified, maximized and resized.
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);

        jPanel1.setName("jPanel1"); // NOI18N
        // Preferred size of the contract panel; the outer layout lets it grow.
        jPanel1.setPreferredSize(new java.awt.Dimension(723, 500));

        jSeparator1.setName("jSeparator1"); // NOI18N

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel5.setText("Tenant:");
        jLabel5.setName("jLabel5"); // NOI18N

        // Every input starts disabled; enableAll and the base class turn them on when a contract
        // is edited or added.
        customerNameField.setEnabled(false);
        customerNameField.setName("customerNameField"); // NOI18N

        // Shows contract.customerName as text. A null name, or no contract in the container at
        // all, shows an empty string instead of failing.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.customerName}"), customerNameField, org.jdesktop.beansbinding.BeanProperty.create("text"), "customerNameFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel9.setText("Customer Name:");
        jLabel9.setName("jLabel9"); // NOI18N

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        // Only one link can be selected, which is the one Remove Unit looks at.
        unitcontractJList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        unitcontractJList.setName("unitcontractJList"); // NOI18N

        // Shows one row per link in unitcontractList, rendered as the unit's buildingUnit text; a
        // null or unreadable value shows as nothing.
        org.jdesktop.swingbinding.JListBinding jListBinding = org.jdesktop.swingbinding.SwingBindings.createJListBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, unitcontractList, unitcontractJList, "unitcontractJListElements");
        jListBinding.setDetailBinding(org.jdesktop.beansbinding.ELProperty.create("${unitID.buildingUnit}"));
        jListBinding.setSourceNullValue(null);
        jListBinding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(jListBinding);

        jScrollPane3.setViewportView(unitcontractJList);

        addUnitButton.setText("Add Unit");
        addUnitButton.setName("addUnitButton"); // NOI18N
        // Add Unit and Remove Unit each start an edit first when no transaction is active.
        addUnitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addUnitButtonActionPerformed(evt);
            }
        });

        removeUnitButton.setText("Remove Unit");
        removeUnitButton.setName("removeUnitButton"); // NOI18N
        removeUnitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeUnitButtonActionPerformed(evt);
            }
        });

        // Save and Cancel get no listener here; they are handed to the base class as its save and
        // cancel buttons in the constructor.
        saveButton.setMnemonic('S');
        saveButton.setText("Save");
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText("Cancel");
        cancelButton.setName("cancelButton"); // NOI18N

        // Alt+E triggers Edit.
        editButton.setMnemonic('E');
        editButton.setText("Edit");
        editButton.setName("editButton"); // NOI18N
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        // Amounts use #,##0.00, so 12345.5 displays as 12,345.50 and parsed input goes back
        // through the same format.
        depositField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
        depositField.setEnabled(false);
        depositField.setName("depositField"); // NOI18N
        depositField.setPreferredSize(new java.awt.Dimension(6, 25));

        // Binds the deposit both ways; DoubleConverter converts between the field's value and the
        // contract's deposit.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.deposit}"), depositField, org.jdesktop.beansbinding.BeanProperty.create("value"), "depositFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        endContractButton.setText("End Contract");
        endContractButton.setName("endContractButton"); // NOI18N
        // End Contract runs endContractButtonActionPerformed.
        endContractButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                endContractButtonActionPerformed(evt);
            }
        });

        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel11.setText("End:");
        jLabel11.setName("jLabel11"); // NOI18N

        jLabel17.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel17.setText("Industry:");
        jLabel17.setName("jLabel17"); // NOI18N

        addBillButton.setText("Add Bill");
        addBillButton.setName("addBillButton"); // NOI18N
        addBillButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addBillButtonActionPerformed(evt);
            }
        });

        removeBillButton.setText("Remove Bill");
        removeBillButton.setName("removeBillButton"); // NOI18N
        removeBillButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeBillButtonActionPerformed(evt);
            }
        });

        // The combo's items and the binding's converter both come from PaymentTypeConverter, so
        // the stored payment type is shown as one of that model's items.
        paymentTypeField.setModel(new PaymentTypeConverter().getModel());
        paymentTypeField.setEnabled(false);
        paymentTypeField.setName("paymentTypeField"); // NOI18N
        paymentTypeField.setPreferredSize(new java.awt.Dimension(28, 25));

        // A null payment type leaves no item selected.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.paymentType}"), paymentTypeField, org.jdesktop.beansbinding.BeanProperty.create("selectedItem"), "paymentTypeFieldSelectedItem");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new PaymentTypeConverter());
        bindingGroup.addBinding(binding);

        jLabel4.setText("        Payment Type:");
        jLabel4.setName("jLabel4"); // NOI18N

        copyBillButton.setText("Copy Bill");
        copyBillButton.setName("copyBillButton"); // NOI18N
        copyBillButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyBillButtonActionPerformed(evt);
            }
        });

        // CUSA charge per square metre, formatted like the other amounts.
        cusaChargeField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
        cusaChargeField.setEnabled(false);
        cusaChargeField.setName("cusaChargeField"); // NOI18N
        cusaChargeField.setPreferredSize(new java.awt.Dimension(6, 25));

        // The CUSA field binds to contract.cusaCharge through DoubleConverter.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.cusaCharge}"), cusaChargeField, org.jdesktop.beansbinding.BeanProperty.create("value"), "cusaChargeFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        jLabel13.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel13.setText("Deposit:");
        jLabel13.setName("jLabel13"); // NOI18N

        jLabel15.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel15.setText("Total:");
        jLabel15.setName("jLabel15"); // NOI18N

        // Configured as a contract lookup. Every property change it fires, including "entity" when
        // a contract is picked, goes to contractNoFieldPropertyChange, which filters on the
        // property name.
        contractNoField.setLookupType(lookup.BaseLookup.LookupType.Contract);
        contractNoField.setName("contractNoField"); // NOI18N
        contractNoField.setPreferredSize(new java.awt.Dimension(348, 25));
        contractNoField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                contractNoFieldPropertyChange(evt);
            }
        });

        // Alt+A triggers New.
        newTenantButton.setMnemonic('A');
        newTenantButton.setText("New");
        newTenantButton.setName("newTenantButton"); // NOI18N
        newTenantButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newTenantButtonActionPerformed(evt);
            }
        });

        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel10.setText("Start:");
        jLabel10.setName("jLabel10"); // NOI18N

        // Alfresco size in square metres; addAlfrescoButtonActionPerformed multiplies it by the
        // alfresco rate.
        alfrescoSizeField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
        alfrescoSizeField.setEnabled(false);
        alfrescoSizeField.setName("alfrescoSizeField"); // NOI18N

        // Binds to contract.totalAlfrescoSqm through DoubleConverter.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.totalAlfrescoSqm}"), alfrescoSizeField, org.jdesktop.beansbinding.BeanProperty.create("value"), "alfrescoSizeFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        alfrescoRateField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
        alfrescoRateField.setEnabled(false);
        alfrescoRateField.setName("alfrescoRateField"); // NOI18N

        // Binds to contract.alfrescoRentRate, which also enters rent VAT.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.alfrescoRentRate}"), alfrescoRateField, org.jdesktop.beansbinding.BeanProperty.create("value"), "alfrescoRateFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        jLabel1.setText("Alfresco Size / Rate:");
        jLabel1.setName("jLabel1"); // NOI18N

        addAlfrescoButton.setText("Add Alfresco");
        addAlfrescoButton.setName("addAlfrescoButton"); // NOI18N
        addAlfrescoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addAlfrescoButtonActionPerformed(evt);
            }
        });

        // Date choosers use the base class's dateFormat and bind directly to the contract's Date
        // properties with no converter.
        contractStartField.setDateFormatString(super.dateFormat);
        contractStartField.setEnabled(false);
        contractStartField.setName("contractStartField"); // NOI18N

        // Contract start is the base date from which every generated bill's start is counted.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.contractStart}"), contractStartField, org.jdesktop.beansbinding.BeanProperty.create("date"));
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        contractEndField.setDateFormatString(super.dateFormat);
        contractEndField.setEnabled(false);
        contractEndField.setName("contractEndField"); // NOI18N

        // Contract end is also read by the tree renderer to colour units ending this month.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.contractEnd}"), contractEndField, org.jdesktop.beansbinding.BeanProperty.create("date"));
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        addressField.setEnabled(false);
        addressField.setName("addressField"); // NOI18N

        // The address binding sets no null values, so a null address is handled by the binding's
        // own default.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.address}"), addressField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        numberOfMonthsField.setEnabled(false);
        numberOfMonthsField.setName("numberOfMonthsField"); // NOI18N

        // The text is converted to the contract's numberOfMonths by the binding; a null value
        // shows an empty field.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.numberOfMonths}"), numberOfMonthsField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel18.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel18.setText("No. of Months:");
        jLabel18.setName("jLabel18"); // NOI18N

        jLabel19.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel19.setText("Escalation Type:");
        jLabel19.setName("jLabel19"); // NOI18N

        // Percent format: typing 5% stores 0.05, and 0.05 displays as 5%.
        escalationRateField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(NumberFormat.getPercentInstance())));
        escalationRateField.setEnabled(false);
        escalationRateField.setName("escalationRateField"); // NOI18N
        escalationRateField.setPreferredSize(new java.awt.Dimension(6, 25));

        // Escalation rate binds through DoubleConverter like the amounts.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.escalationRate}"), escalationRateField, org.jdesktop.beansbinding.BeanProperty.create("value"));
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        jLabel6.setText("Escalation Rate:");
        jLabel6.setName("jLabel6"); // NOI18N

        escalationDateField.setDateFormatString(super.dateFormat);
        escalationDateField.setEnabled(false);
        escalationDateField.setName("escalationDateField"); // NOI18N

        // Escalation date binds to contract.escalationDate.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.escalationDate}"), escalationDateField, org.jdesktop.beansbinding.BeanProperty.create("date"));
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel20.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel20.setText("Escalation Date Start:");
        jLabel20.setName("jLabel20"); // NOI18N

        generateBillsButton.setText("Generate Bills");
        generateBillsButton.setName("generateBillsButton"); // NOI18N
        // Generate Bills runs generateBillsButtonActionPerformed.
        generateBillsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                generateBillsButtonActionPerformed(evt);
            }
        });

        // Monthly rent binds to contract.rentRate; the generate checks require it above 0.
        rentrateField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
        rentrateField.setEnabled(false);
        rentrateField.setName("rentrateField"); // NOI18N
        rentrateField.setPreferredSize(new java.awt.Dimension(6, 25));

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.rentRate}"), rentrateField, org.jdesktop.beansbinding.BeanProperty.create("value"));
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        totalField1.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
        totalField1.setEnabled(false);
        totalField1.setName("totalField1"); // NOI18N
        totalField1.setPreferredSize(new java.awt.Dimension(6, 25));

        jLabel21.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel21.setText("Monthly Rate:");
        jLabel21.setName("jLabel21"); // NOI18N

        jLabel22.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel22.setText("No. of Months Deposit");
        jLabel22.setName("jLabel22"); // NOI18N

        numberOfMonthsDepositField.setEnabled(false);
        numberOfMonthsDepositField.setName("numberOfMonthsDepositField"); // NOI18N

        // The deposit months bind as text, with an empty field for a null value.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.numberOfMonthsDeposit}"), numberOfMonthsDepositField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel8.setText("CUSA:");
        jLabel8.setName("jLabel8"); // NOI18N

        // Construction bond uses the amount format.
        constructionBondField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
        constructionBondField.setEnabled(false);
        constructionBondField.setName("constructionBondField"); // NOI18N
        constructionBondField.setPreferredSize(new java.awt.Dimension(6, 25));

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.constructionBond}"), constructionBondField, org.jdesktop.beansbinding.BeanProperty.create("value"));
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        jLabel23.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel23.setText("Construction Bond:");
        jLabel23.setName("jLabel23"); // NOI18N

        // The combo's items and the binding's converter both come from EscalationTypeConverter.
        escalationTypeField.setModel(new EscalationTypeConverter().getModel());
        escalationTypeField.setEnabled(false);
        escalationTypeField.setName("escalationTypeField"); // NOI18N

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.escalationType}"), escalationTypeField, org.jdesktop.beansbinding.BeanProperty.create("selectedItem"), "escalationTypeFieldSelectedItem");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new EscalationTypeConverter());
        bindingGroup.addBinding(binding);
        // Changing the selected item, by the user or when the binding sets it for a newly shown
        // contract, runs escalationTypeFieldActionPerformed, which decides whether the escalation
        // date may be edited.
        escalationTypeField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                escalationTypeFieldActionPerformed(evt);
            }
        });

        salesmanField.setLookupType(lookup.BaseLookup.LookupType.Salesman);
        salesmanField.setName("salesmanField"); // NOI18N

        // The salesman lookup binds through its entity property to contract.salesmanCode.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.salesmanCode}"), salesmanField, org.jdesktop.beansbinding.BeanProperty.create("entity"));
        bindingGroup.addBinding(binding);

        jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel12.setText("Address:");
        jLabel12.setName("jLabel12"); // NOI18N

        tabbedPane.setName("tabbedPane"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        // The auto-created row sorter lets the user sort by any column, which is why selected rows
        // are converted to model indices before use.
        billTable.setAutoCreateRowSorter(true);
        billTable.setName("billTable"); // NOI18N
        billTable.setRowHeight(20);

        // Columns follow ${...} properties of each Bill, and every column is read-only in the
        // binding. bind() is called at once so that the column model exists for the renderer and
        // editor setup that follows.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, billList, billTable, "billTableElements");
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${billType}"));
        columnBinding.setColumnName("Type");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${startPeriod}"));
        columnBinding.setColumnName("Period Start");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${endPeriod}"));
        columnBinding.setColumnName("Period End");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${price}"));
        columnBinding.setColumnName("Rate");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${vat}"));
        columnBinding.setColumnName("VAT");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${withholding}"));
        columnBinding.setColumnName("WTax Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${dueAmount}"));
        columnBinding.setColumnName("Due Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paidAmount}"));
        columnBinding.setColumnName("Paid Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paymentDate}"));
        columnBinding.setColumnName("Payment Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        // Remarks shows the contract's tin; the constructor hides this column.
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${contractNo.tin}"));
        columnBinding.setColumnName("Remarks");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        // Vatable is a Boolean column, drawn as a checkbox.
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${vatable}"));
        columnBinding.setColumnName("Vatable");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane2.setViewportView(billTable);
        // Indices follow the binding order: 0 Type, 1 Period Start, 2 Period End, 3 Rate, 4 VAT, 5
        // WTax Amount, 6 Due, 7 Paid, 8 Payment Date, 9 Remarks, 10 Vatable. So column 10 is the
        // 20-pixel Vatable checkbox.
        if (billTable.getColumnModel().getColumnCount() > 0) {
            billTable.getColumnModel().getColumn(0).setCellRenderer(new BillTypeRenderer());
            billTable.getColumnModel().getColumn(1).setPreferredWidth(60);
            billTable.getColumnModel().getColumn(1).setCellEditor(this.dateEditor);
            billTable.getColumnModel().getColumn(1).setCellRenderer(this.dateRenderer);
            billTable.getColumnModel().getColumn(2).setCellEditor(this.dateEditor);
            billTable.getColumnModel().getColumn(2).setCellRenderer(this.dateRenderer);
            billTable.getColumnModel().getColumn(3).setCellEditor(new DoubleEditor("#,##0.00"));
            billTable.getColumnModel().getColumn(3).setCellRenderer(this.amountRenderer);
            billTable.getColumnModel().getColumn(4).setCellEditor(new DoubleEditor("#,##0.00"));
            billTable.getColumnModel().getColumn(4).setCellRenderer(this.amountRenderer);
            billTable.getColumnModel().getColumn(5).setCellEditor(new DoubleEditor("#,##0.00"));
            billTable.getColumnModel().getColumn(5).setCellRenderer(this.amountRenderer);
            billTable.getColumnModel().getColumn(6).setPreferredWidth(50);
            billTable.getColumnModel().getColumn(6).setCellRenderer(this.amountRenderer);
            billTable.getColumnModel().getColumn(7).setCellRenderer(new AmountRenderer());
            billTable.getColumnModel().getColumn(8).setCellEditor(this.dateEditor);
            billTable.getColumnModel().getColumn(8).setCellRenderer(this.dateRenderer);
            billTable.getColumnModel().getColumn(10).setMaxWidth(20);
        }

        // The tab order, Rent 0, Water 1, Electricity 2, CUSA 3, Others 4, is the index every
        // handler tests with getSelectedIndex.
        tabbedPane.addTab("Rent", jScrollPane2);

        jScrollPane4.setName("jScrollPane4"); // NOI18N

        waterbillTable.setAutoCreateRowSorter(true);
        waterbillTable.setName("waterbillTable"); // NOI18N
        waterbillTable.setRowHeight(20);

        // Water and electricity tables add meter readings. Their indices run 0 Type, 1 and 2 the
        // periods, 3 previous reading, 4 its date, 5 current reading, 6 its date, 7 Rate, 8
        // Service Charge, 9 VAT, 10 WTax, 11 Due, 12 Paid, 13 Payment Date, 14 Vatable.
        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, waterbillList, waterbillTable);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${billType}"));
        columnBinding.setColumnName("Type");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${startPeriod}"));
        columnBinding.setColumnName("Period Start");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${endPeriod}"));
        columnBinding.setColumnName("Period End");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${previousReading}"));
        columnBinding.setColumnName("Previous Reading");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${previousReadingDate}"));
        columnBinding.setColumnName("Previous Reading Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${currentReading}"));
        columnBinding.setColumnName("Current Reading");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${currentReadingDate}"));
        columnBinding.setColumnName("Current Reading Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${price}"));
        columnBinding.setColumnName("Rate");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${serviceCharge}"));
        columnBinding.setColumnName("Service Charge");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${vat}"));
        columnBinding.setColumnName("VAT");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${withholding}"));
        columnBinding.setColumnName("WTax ");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${dueAmount}"));
        columnBinding.setColumnName("Due Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paidAmount}"));
        columnBinding.setColumnName("Paid Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paymentDate}"));
        columnBinding.setColumnName("Payment Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${vatable}"));
        columnBinding.setColumnName("Vatable");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane4.setViewportView(waterbillTable);
        // The setup matches that order: columns 4 and 6 get date renderers, 3, 5 and 7 to 10 get
        // number editors, and 13 is the payment date.
        if (waterbillTable.getColumnModel().getColumnCount() > 0) {
            waterbillTable.getColumnModel().getColumn(0).setCellRenderer(new BillTypeRenderer());
            waterbillTable.getColumnModel().getColumn(1).setCellEditor(this.dateEditor);
            waterbillTable.getColumnModel().getColumn(1).setCellRenderer(this.dateRenderer);
            waterbillTable.getColumnModel().getColumn(2).setCellEditor(this.dateEditor);
            waterbillTable.getColumnModel().getColumn(2).setCellRenderer(this.dateRenderer);
            waterbillTable.getColumnModel().getColumn(3).setCellEditor(new DoubleEditor("#,##0.00"));
            waterbillTable.getColumnModel().getColumn(4).setCellEditor(this.dateEditor);
            waterbillTable.getColumnModel().getColumn(4).setCellRenderer(new DateRenderer());
            waterbillTable.getColumnModel().getColumn(5).setCellEditor(new DoubleEditor("#,##0.00"));
            waterbillTable.getColumnModel().getColumn(6).setCellEditor(this.dateEditor);
            waterbillTable.getColumnModel().getColumn(6).setCellRenderer(new DateRenderer());
            waterbillTable.getColumnModel().getColumn(7).setCellEditor(new DoubleEditor("#,##0.00"));
            waterbillTable.getColumnModel().getColumn(7).setCellRenderer(this.amountRenderer);
            waterbillTable.getColumnModel().getColumn(8).setCellEditor(new DoubleEditor("#,##0.00"));
            waterbillTable.getColumnModel().getColumn(8).setCellRenderer(this.amountRenderer);
            waterbillTable.getColumnModel().getColumn(9).setCellEditor(new DoubleEditor("#,##0.00"));
            waterbillTable.getColumnModel().getColumn(9).setCellRenderer(this.amountRenderer);
            waterbillTable.getColumnModel().getColumn(10).setCellEditor(new DoubleEditor("#,##0.00"));
            waterbillTable.getColumnModel().getColumn(10).setCellRenderer(this.amountRenderer);
            waterbillTable.getColumnModel().getColumn(11).setCellRenderer(this.amountRenderer);
            waterbillTable.getColumnModel().getColumn(12).setCellRenderer(new AmountRenderer());
            waterbillTable.getColumnModel().getColumn(13).setCellEditor(this.dateEditor);
            waterbillTable.getColumnModel().getColumn(13).setCellRenderer(this.dateRenderer);
        }

        // Water is tab 1.
        tabbedPane.addTab("Water", jScrollPane4);

        jScrollPane5.setName("jScrollPane5"); // NOI18N

        electricitybillTable.setAutoCreateRowSorter(true);
        electricitybillTable.setName("electricitybillTable"); // NOI18N
        electricitybillTable.setRowHeight(20);

        // The electricity table uses the same columns and indices as the water table.
        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, electricitybillList, electricitybillTable);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${billType}"));
        columnBinding.setColumnName("Type");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${startPeriod}"));
        columnBinding.setColumnName("Period Start");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${endPeriod}"));
        columnBinding.setColumnName("Period End");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${previousReading}"));
        columnBinding.setColumnName("Previous Reading");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${previousReadingDate}"));
        columnBinding.setColumnName("Previous Reading Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${currentReading}"));
        columnBinding.setColumnName("Current Reading");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${currentReadingDate}"));
        columnBinding.setColumnName("Current Reading Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${price}"));
        columnBinding.setColumnName("Rate");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${serviceCharge}"));
        columnBinding.setColumnName("Service Charge");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${vat}"));
        columnBinding.setColumnName("VAT");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${withholding}"));
        columnBinding.setColumnName("WTax");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${dueAmount}"));
        columnBinding.setColumnName("Due Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paidAmount}"));
        columnBinding.setColumnName("Paid Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paymentDate}"));
        columnBinding.setColumnName("Payment Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${vatable}"));
        columnBinding.setColumnName("Vatable");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane5.setViewportView(electricitybillTable);
        if (electricitybillTable.getColumnModel().getColumnCount() > 0) {
            electricitybillTable.getColumnModel().getColumn(0).setCellRenderer(new BillTypeRenderer());
            electricitybillTable.getColumnModel().getColumn(1).setCellEditor(this.dateEditor);
            electricitybillTable.getColumnModel().getColumn(1).setCellRenderer(this.dateRenderer);
            electricitybillTable.getColumnModel().getColumn(2).setCellEditor(this.dateEditor);
            electricitybillTable.getColumnModel().getColumn(2).setCellRenderer(this.dateRenderer);
            electricitybillTable.getColumnModel().getColumn(3).setCellEditor(new DoubleEditor("#,##0.00"));
            electricitybillTable.getColumnModel().getColumn(4).setCellEditor(this.dateEditor);
            electricitybillTable.getColumnModel().getColumn(4).setCellRenderer(new DateRenderer());
            electricitybillTable.getColumnModel().getColumn(5).setCellEditor(new DoubleEditor("#,##0.00"));
            electricitybillTable.getColumnModel().getColumn(6).setCellEditor(this.dateEditor);
            electricitybillTable.getColumnModel().getColumn(6).setCellRenderer(new DateRenderer());
            electricitybillTable.getColumnModel().getColumn(7).setCellEditor(new DoubleEditor("#,##0.00"));
            electricitybillTable.getColumnModel().getColumn(7).setCellRenderer(this.amountRenderer);
            electricitybillTable.getColumnModel().getColumn(8).setCellEditor(new DoubleEditor("#,##0.00"));
            electricitybillTable.getColumnModel().getColumn(8).setCellRenderer(this.amountRenderer);
            electricitybillTable.getColumnModel().getColumn(9).setCellEditor(new DoubleEditor("#,##0.00"));
            electricitybillTable.getColumnModel().getColumn(9).setCellRenderer(this.amountRenderer);
            electricitybillTable.getColumnModel().getColumn(10).setCellEditor(new DoubleEditor("#,##0.00"));
            electricitybillTable.getColumnModel().getColumn(10).setCellRenderer(this.amountRenderer);
            electricitybillTable.getColumnModel().getColumn(11).setCellRenderer(this.amountRenderer);
            electricitybillTable.getColumnModel().getColumn(12).setCellRenderer(new AmountRenderer());
            electricitybillTable.getColumnModel().getColumn(13).setCellEditor(this.dateEditor);
            electricitybillTable.getColumnModel().getColumn(13).setCellRenderer(this.dateRenderer);
        }

        // Electricity is tab 2.
        tabbedPane.addTab("Electricity", jScrollPane5);

        jScrollPane6.setName("jScrollPane6"); // NOI18N

        cusabillTable.setAutoCreateRowSorter(true);
        cusabillTable.setName("cusabillTable"); // NOI18N
        cusabillTable.setRowHeight(20);

        // In the CUSA tab the Rate column shows the bill's cusa amount rather than its price.
        // Indices: 3 Rate, 4 VAT, 5 WTax, 6 Due, 7 Paid, 8 Payment Date, 9 Remarks, 10 Vatable.
        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, cusabillList, cusabillTable);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${billType}"));
        columnBinding.setColumnName("Type");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${startPeriod}"));
        columnBinding.setColumnName("Period Start");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${endPeriod}"));
        columnBinding.setColumnName("Period End");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${cusa}"));
        columnBinding.setColumnName("Rate");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${vat}"));
        columnBinding.setColumnName("VAT");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${withholding}"));
        columnBinding.setColumnName("WTAx Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${dueAmount}"));
        columnBinding.setColumnName("Due Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paidAmount}"));
        columnBinding.setColumnName("Paid Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paymentDate}"));
        columnBinding.setColumnName("Payment Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${contractNo.tin}"));
        columnBinding.setColumnName("Remarks");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${vatable}"));
        columnBinding.setColumnName("Vatable");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane6.setViewportView(cusabillTable);
        if (cusabillTable.getColumnModel().getColumnCount() > 0) {
            cusabillTable.getColumnModel().getColumn(0).setCellRenderer(new BillTypeRenderer());
            cusabillTable.getColumnModel().getColumn(1).setCellEditor(this.dateEditor);
            cusabillTable.getColumnModel().getColumn(1).setCellRenderer(this.dateRenderer);
            cusabillTable.getColumnModel().getColumn(2).setCellEditor(this.dateEditor);
            cusabillTable.getColumnModel().getColumn(2).setCellRenderer(this.dateRenderer);
            cusabillTable.getColumnModel().getColumn(3).setCellEditor(new DoubleEditor("#,##0.00"));
            cusabillTable.getColumnModel().getColumn(3).setCellRenderer(this.amountRenderer);
            cusabillTable.getColumnModel().getColumn(4).setCellEditor(new DoubleEditor("#,##0.00"));
            cusabillTable.getColumnModel().getColumn(4).setCellRenderer(this.amountRenderer);
            cusabillTable.getColumnModel().getColumn(5).setCellEditor(new DoubleEditor("#,##0.00"));
            cusabillTable.getColumnModel().getColumn(5).setCellRenderer(this.amountRenderer);
            cusabillTable.getColumnModel().getColumn(6).setCellRenderer(this.amountRenderer);
            cusabillTable.getColumnModel().getColumn(7).setCellRenderer(new AmountRenderer());
            cusabillTable.getColumnModel().getColumn(8).setCellEditor(this.dateEditor);
            cusabillTable.getColumnModel().getColumn(8).setCellRenderer(this.dateRenderer);
        }

        // CUSA is tab 3.
        tabbedPane.addTab("CUSA", jScrollPane6);

        jScrollPane7.setName("jScrollPane7"); // NOI18N

        otherbillTable.setAutoCreateRowSorter(true);
        otherbillTable.setName("otherbillTable"); // NOI18N
        otherbillTable.setRowHeight(20);

        // The Others tab has no Remarks column, so Vatable is index 9 and column 8 is the payment
        // date.
        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, otherbillList, otherbillTable);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${billType}"));
        columnBinding.setColumnName("Type");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${startPeriod}"));
        columnBinding.setColumnName("Period Start");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${endPeriod}"));
        columnBinding.setColumnName("Period End");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${price}"));
        columnBinding.setColumnName("Rate");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${vat}"));
        columnBinding.setColumnName("VAT");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${withholding}"));
        columnBinding.setColumnName("WTax Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${dueAmount}"));
        columnBinding.setColumnName("DueAmount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paidAmount}"));
        columnBinding.setColumnName("Paid Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${paymentDate}"));
        columnBinding.setColumnName("Payment Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${vatable}"));
        columnBinding.setColumnName("Vatable");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane7.setViewportView(otherbillTable);
        if (otherbillTable.getColumnModel().getColumnCount() > 0) {
            otherbillTable.getColumnModel().getColumn(0).setCellRenderer(new BillTypeRenderer());
            otherbillTable.getColumnModel().getColumn(1).setCellEditor(this.dateEditor);
            otherbillTable.getColumnModel().getColumn(1).setCellRenderer(this.dateRenderer);
            otherbillTable.getColumnModel().getColumn(2).setCellEditor(this.dateEditor);
            otherbillTable.getColumnModel().getColumn(2).setCellRenderer(this.dateRenderer);
            otherbillTable.getColumnModel().getColumn(3).setCellEditor(new DoubleEditor("#,##0.00"));
            otherbillTable.getColumnModel().getColumn(3).setCellRenderer(this.amountRenderer);
            otherbillTable.getColumnModel().getColumn(4).setCellEditor(new DoubleEditor("#,##0.00"));
            otherbillTable.getColumnModel().getColumn(4).setCellRenderer(this.amountRenderer);
            otherbillTable.getColumnModel().getColumn(5).setCellEditor(new DoubleEditor("#,##0.00"));
            otherbillTable.getColumnModel().getColumn(5).setCellRenderer(this.amountRenderer);
            otherbillTable.getColumnModel().getColumn(6).setCellEditor(new DoubleEditor("#,##0.00"));
            otherbillTable.getColumnModel().getColumn(6).setCellRenderer(this.amountRenderer);
            otherbillTable.getColumnModel().getColumn(7).setCellEditor(new DoubleEditor("#,##0.00"));
            otherbillTable.getColumnModel().getColumn(7).setCellRenderer(this.amountRenderer);
            otherbillTable.getColumnModel().getColumn(8).setCellEditor(this.dateEditor);
            otherbillTable.getColumnModel().getColumn(8).setCellRenderer(this.dateRenderer);
        }

        // Others is tab 4.
        tabbedPane.addTab("Others", jScrollPane7);

        // Add Advance runs advanceButtonActionPerformed.
        advanceButton.setText("Add Advance");
        advanceButton.setName("advanceButton"); // NOI18N
        advanceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                advanceButtonActionPerformed(evt);
            }
        });

        // Industry has two fixed choices and no converter, so the contract stores the chosen
        // string; Generate Bills refuses to run while it is null.
        industryField.setModel(new javax.swing.DefaultComboBoxModel(new String[] {"Standard", "Government"}));
        industryField.setEnabled(false);
        industryField.setName("industryField"); // NOI18N
        industryField.setPreferredSize(new java.awt.Dimension(28, 25));

        // A null industry leaves no item selected.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.industry}"), industryField, org.jdesktop.beansbinding.BeanProperty.create("selectedItem"));
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel16.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel16.setText("Agent:");
        jLabel16.setName("jLabel16"); // NOI18N

        emailField.setEnabled(false);
        emailField.setName("emailField"); // NOI18N

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${contract.email}"), emailField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        // A null email shows as the text "null", and that text is what the binding writes back if
        // the field is left as it is.
        binding.setSourceNullValue("null");
        binding.setSourceUnreadableValue("null");
        bindingGroup.addBinding(binding);

        jLabel24.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel24.setText("Email:");
        jLabel24.setName("jLabel24"); // NOI18N

        // Left of the contract panel sits the unit-link list; to its right are a label column and
        // two field columns. Unit and state buttons run under them, then a separator, the bill
        // tabs and the bill buttons.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator1)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(addUnitButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(removeUnitButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(editButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(endContractButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(saveButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cancelButton))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 336, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel13, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel10, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel17, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel9, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel18, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel19, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel20, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel21, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel12, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                        .addComponent(contractNoField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(newTenantButton))
                                    .addComponent(customerNameField)
                                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                            .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                    .addComponent(depositField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(rentrateField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                                        .addComponent(alfrescoSizeField, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(alfrescoRateField, GroupLayout.DEFAULT_SIZE, 14, Short.MAX_VALUE)))
                                                .addGap(81, 81, 81)
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                    .addComponent(jLabel22)
                                                    .addComponent(jLabel15)
                                                    .addComponent(jLabel23, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)))
                                            .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                    .addComponent(escalationDateField, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
                                                    .addComponent(numberOfMonthsField)
                                                    .addComponent(escalationTypeField, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(contractStartField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
                                                    .addComponent(industryField, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(addressField, GroupLayout.Alignment.LEADING))
                                                .addGap(97, 97, 97)
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                    .addComponent(jLabel6)
                                                    .addComponent(jLabel4)
                                                    .addComponent(jLabel8)
                                                    .addComponent(jLabel11)
                                                    .addComponent(jLabel16)
                                                    .addComponent(jLabel24))))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(salesmanField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                                .addComponent(totalField1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(contractEndField, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                                                .addComponent(numberOfMonthsDepositField)
                                                .addComponent(cusaChargeField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(escalationRateField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(paymentTypeField, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(constructionBondField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                            .addComponent(emailField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)))))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(generateBillsButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(copyBillButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(advanceButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(addAlfrescoButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(addBillButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(removeBillButton)))
                        .addContainerGap())
                    .addComponent(tabbedPane)))
        );
        // Top to bottom: tenant lookup, name, address and email, industry and agent, months and
        // payment type, start and end dates, escalation rows, deposit, rent and bond, total and
        // alfresco, then the buttons and bill tabs.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(newTenantButton)
                            .addComponent(contractNoField, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(customerNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel9))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabel12)
                                    .addComponent(addressField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel24))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(industryField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel17)
                                    .addComponent(jLabel16)))
                            .addComponent(salesmanField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(numberOfMonthsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel18)
                            .addComponent(paymentTypeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(contractStartField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(contractEndField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel19)
                            .addComponent(escalationRateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel6)
                            .addComponent(escalationTypeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(escalationDateField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel20, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(cusaChargeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel8)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel13)
                            .addComponent(depositField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(numberOfMonthsDepositField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel22))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(rentrateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel21)
                            .addComponent(constructionBondField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel23))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(totalField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel15)
                            .addComponent(alfrescoSizeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(alfrescoRateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1)))
                    .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 424, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(removeUnitButton)
                        .addComponent(addUnitButton))
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(cancelButton)
                        .addComponent(saveButton)
                        .addComponent(endContractButton)
                        .addComponent(editButton)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addBillButton)
                    .addComponent(removeBillButton)
                    .addComponent(copyBillButton)
                    .addComponent(addAlfrescoButton)
                    .addComponent(generateBillsButton)
                    .addComponent(advanceButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Links heights so each label lines up with its field.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {customerNameField, jLabel9});

        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jLabel4, paymentTypeField});

        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {contractNoField, jLabel5});

        jPanel4.setName("jPanel4"); // NOI18N

        searchField.setName("searchField"); // NOI18N

        jLabel7.setText("Search:");
        jLabel7.setName("jLabel7"); // NOI18N

        // The search panel holds the label and the search text box.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap(34, Short.MAX_VALUE)
                .addComponent(jLabel7)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchField, GroupLayout.PREFERRED_SIZE, 237, GroupLayout.PREFERRED_SIZE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(7, 7, 7)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Alt+L triggers Load.
        refreshTreeButton.setMnemonic('L');
        refreshTreeButton.setText("Load");
        refreshTreeButton.setName("refreshTreeButton"); // NOI18N
        refreshTreeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshTreeButtonActionPerformed(evt);
            }
        });

        // The label shows the action the next click performs; collapseExpandButtonActionPerformed
        // swaps it.
        collapseExpandButton.setText("Expand All");
        collapseExpandButton.setName("collapseExpandButton"); // NOI18N
        collapseExpandButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                collapseExpandButtonActionPerformed(evt);
            }
        });

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // This placeholder model is replaced by initializeTree in the constructor and on each
        // Load.
        javax.swing.tree.DefaultMutableTreeNode rootNode = new javax.swing.tree.DefaultMutableTreeNode("root");
        unitTree.setModel(new javax.swing.tree.DefaultTreeModel(rootNode));
        unitTree.setName("unitTree"); // NOI18N
        // Every selection change in the tree, including clearing it, runs unitTreeValueChanged.
        unitTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                unitTreeValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(unitTree);

        // The tree column takes fixed widths on the left; the contract panel fills the rest of the
        // window.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 325, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(refreshTreeButton, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(collapseExpandButton, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPanel4, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 989, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(collapseExpandButton)
                            .addComponent(refreshTreeButton))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1))
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 946, Short.MAX_VALUE))
                .addGap(0, 0, 0))
        );

        // Binds the group in one call, once every binding has been added to it.
        bindingGroup.bind();

        // Sizes the frame to its components' preferred sizes.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Repeats the selected Rent bill a number of times, one month apart.
     */
    private void copyBillButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copyBillButtonActionPerformed
        // The selected Rent bill is read through its model index, because the table may be sorted.
        Bill original = billList.get(billTable.convertRowIndexToModel(billTable.getSelectedRow()));
        // Cancelling the dialog returns null, and o.toString() then throws; that, and any text
        // that is not an integer, ends in the catch with "Invalid Number".
        Object o = JOptionPane.showInputDialog(this, "Input number of bills:");
        try {
            // Each copy starts one month after the bill before it, because original moves to the
            // copy at the end of each pass: from 31 January, three copies start 28 February (29 in
            // a leap year), 28 March and 28 April. A count of zero or less makes no copies.
            int numberOfBills = Integer.parseInt(o.toString());
            for (int i = 1; i <= numberOfBills; i++) {
                Bill copy = new Bill();
                Calendar cal = Calendar.getInstance();
                cal.setTime(original.getStartPeriod());
                cal.add(Calendar.MONTH, 1);
                copy.setStartPeriod(cal.getTime());
                // Only contract, type, price, VAT, withholding, due amount and cusa are copied;
                // end period, payment and readings are left unset.
                copy.setContractNo(original.getContractNo());
                copy.setBillType(original.getBillType());
                copy.setPrice(original.getPrice());
                copy.setVat(original.getVat());
                copy.setWithholding(original.getWithholding());
                copy.setDueAmount(original.getDueAmount());
                copy.setCusa(original.getCusa());
                // Each copy goes into the contract's bills and the shown list and is then
                // persisted, in the same pass.
                original.getContractNo().getBillList().add(copy);
                billList.add(copy);
                original = copy;
                this.entityManager.persist(copy);
            }
            // The last row of the list, in view order, is selected after copying.
            selectRow(billTable, billList.size()-1);

        } catch (Exception e) {
            // Any exception in the loop, persist included, is reported as "Invalid Number"; copies
            // made before the failure stay in both lists.
            JOptionPane.showMessageDialog(this, "Invalid Number");
        }




    }//GEN-LAST:event_copyBillButtonActionPerformed

    /**
     * Removes the selected bill of the current tab from the screen, the persistence context and
     * the contract.
     */
    private void removeBillButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeBillButtonActionPerformed


        // The selected tab, 0 Rent, 1 Water, 2 Electricity, 3 CUSA or 4 Others, chooses which
        // table and list lose their selected row; each branch follows the same steps.
        if (tabbedPane.getSelectedIndex() == 0) {
            //** Rent
            Bill bill = billList.get(billTable.convertRowIndexToModel(billTable.getSelectedRow()));
            // The bill is taken out of the table list, out of the persistence context and out of
            // the contract's own bill list. All three must agree, or the bill shows up again or is
            // written back on save. The lists drop it by identity: unsaved bills compare equal
            // (Bill.equals), so remove(Object) could drop another bill.
            billList.removeIf(b -> b == bill);
            // JPA ignores remove for a bill that was never persisted, such as one from Add Bill; a
            // managed bill is deleted when the transaction commits.
            this.entityManager.remove(bill);
            Contract contract = this.entityContainer.getContract();
            contract.getBillList().removeIf(b -> b == bill);

            // Select last row after deleting row
            selectRow(billTable, billList.size()-1);
            // Focus and column 1, Period Start, are set so the table is ready for keyboard use.
            billTable.requestFocusInWindow();
            billTable.setColumnSelectionInterval(1, 1);
        } else if(tabbedPane.getSelectedIndex() == 1){
            //** Water
            Bill waterbill = waterbillList.get(waterbillTable.convertRowIndexToModel(waterbillTable.getSelectedRow()));
            waterbillList.removeIf(b -> b == waterbill);
            // Same steps for a water bill.
            this.entityManager.remove(waterbill);
            Contract contract = this.entityContainer.getContract();
            contract.getBillList().removeIf(b -> b == waterbill);

            // Select last row after deleting row
            selectRow(waterbillTable, waterbillList.size()-1);
            waterbillTable.requestFocusInWindow();
            waterbillTable.setColumnSelectionInterval(1, 1);
        }
        else if(tabbedPane.getSelectedIndex() == 2){
            //** Electricity
            Bill electricitybill = electricitybillList.get(electricitybillTable.convertRowIndexToModel(electricitybillTable.getSelectedRow()));
            electricitybillList.removeIf(b -> b == electricitybill);
            // Same steps for an electricity bill.
            this.entityManager.remove(electricitybill);
            Contract contract = this.entityContainer.getContract();
            contract.getBillList().removeIf(b -> b == electricitybill);

            // Select last row after deleting row
            selectRow(electricitybillTable, electricitybillList.size()-1);
            electricitybillTable.requestFocusInWindow();
            electricitybillTable.setColumnSelectionInterval(1, 1);
        }
        else if(tabbedPane.getSelectedIndex() == 3){
            //** CUSA
            Bill cusabill = cusabillList.get(cusabillTable.convertRowIndexToModel(cusabillTable.getSelectedRow()));
            cusabillList.removeIf(b -> b == cusabill);
            // Same steps for a CUSA bill.
            this.entityManager.remove(cusabill);
            Contract contract = this.entityContainer.getContract();
            contract.getBillList().removeIf(b -> b == cusabill);

            // Select last row after deleting row
            selectRow(cusabillTable, cusabillList.size()-1);
            cusabillTable.requestFocusInWindow();
            cusabillTable.setColumnSelectionInterval(1, 1);
        }
        else if(tabbedPane.getSelectedIndex() == 4){
            //** Others
            Bill otherbill = otherbillList.get(otherbillTable.convertRowIndexToModel(otherbillTable.getSelectedRow()));
            otherbillList.removeIf(b -> b == otherbill);
            // Same steps for a bill in the Others tab.
            this.entityManager.remove(otherbill);
            Contract contract = this.entityContainer.getContract();
            contract.getBillList().removeIf(b -> b == otherbill);

            // Select last row after deleting row
            selectRow(otherbillTable, otherbillList.size()-1);
            otherbillTable.requestFocusInWindow();
            otherbillTable.setColumnSelectionInterval(1, 1);
        }

    }//GEN-LAST:event_removeBillButtonActionPerformed

    /**
     * Adds one bill, of the type that belongs to the selected tab, to the contract in
     * entityContainer.
     */
    private void addBillButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addBillButtonActionPerformed

        // The contract shown is the target; no other contract is touched.
        Contract contract = entityContainer.getContract();

        if (tabbedPane.getSelectedIndex() == 0) {
            //** Rent
            Date date = contract.getContractStart();

            // The first bill starts at the contract start. Once the contract has a bill of any
            // type, contract.getNextPeriod() gives the start, and if it throws ParseException the
            // error is logged and the contract start is kept.
            if (!contract.getBillList().isEmpty()) {
                try {
                    date = contract.getNextPeriod();
                } catch (ParseException ex) {
                    Logger.getLogger(ContractEntry.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            Bill rentBill = new Bill();
            rentBill.setContractNo(contract);
            rentBill.setStartPeriod(date);
            rentBill.setBillType('R');
            // Worked example: rent 10,000, alfresco rate 2,000, and 50 square metres at a CUSA
            // charge of 100 give cusa 5,000, VAT (10,000 + 2,000) × 0.12 = 1,440 and withholding
            // 10,000 × 0.05 = 500. recomputeTaxes then runs on these values.
            rentBill.setPrice(contract.getRentRate());
            rentBill.setCusa(contract.getTotalSqm() * contract.getCusaCharge());
            rentBill.setVat(((contract.getRentRate() + contract.getAlfrescoRentRate()) * 0.12));
            rentBill.setWithholding(contract.getRentRate() * 0.05);
            rentBill.recomputeTaxes();

            // Add new bill
            contract.getBillList().add(rentBill);
            // No persist call is made for the bill here; it is only added to the contract's bills
            // and the shown list.
            billList.add(rentBill);

            // Select the added bill
            selectRow(billTable, 0);
            // The first row is selected and column 0 focused.
            billTable.requestFocusInWindow();
            billTable.setColumnSelectionInterval(0, 0);

        } else if (tabbedPane.getSelectedIndex() == 1) {
            //** Water
            Bill waterBill = new Bill();
            // setContractNo comes before the bill's own getLatestReading, getLastReadingDate and
            // getNextPeriod calls with 'W', which fill the previous reading, its date and the
            // start period.
            waterBill.setContractNo(contract);
            waterBill.setBillType('W');
            waterBill.setPreviousReading(waterBill.getLatestReading('W'));
            waterBill.setPreviousReadingDate(waterBill.getLastReadingDate('W'));
            try {
                // If getNextPeriod throws ParseException, the error is logged and the start period
                // is left unset.
                waterBill.setStartPeriod(waterBill.getNextPeriod('W'));
            } catch (ParseException ex) {
                Logger.getLogger(ContractEntry.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The price is the water rate of the building of the contract's first linked unit; a
            // contract with no unit link makes get(0) throw IndexOutOfBoundsException.
            waterBill.setPrice(contract.getUnitcontractList().get(0).getUnitID().getBuildingCode().getWaterRate().floatValue());

            // Add new bill
            contract.getBillList().add(waterBill);
            waterbillList.add(waterBill);

            // Select the added bill
            selectRow(waterbillTable, waterbillList.size()-1);
        }else if (tabbedPane.getSelectedIndex() == 2) {
            //** Electricity
            Bill electricityBill = new Bill();
            // Electricity follows the water steps with type 'E'.
            electricityBill.setContractNo(contract);
            electricityBill.setBillType('E');
            electricityBill.setPreviousReading(electricityBill.getLatestReading('E'));
            electricityBill.setPreviousReadingDate(electricityBill.getLastReadingDate('E'));
            try {
                electricityBill.setStartPeriod(electricityBill.getNextPeriod('E'));
            } catch (ParseException ex) {
                Logger.getLogger(ContractEntry.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The price is the electricity rate of the first linked unit's building; this too
            // needs at least one unit link.
            electricityBill.setPrice(contract.getUnitcontractList().get(0).getUnitID().getBuildingCode().getElectricityRate().floatValue());

            // Add new bill
            contract.getBillList().add(electricityBill);
            electricitybillList.add(electricityBill);

            // Select the added bill
            selectRow(electricitybillTable, electricitybillList.size()-1);
        }else if (tabbedPane.getSelectedIndex() == 3) {
            //** Cusa
            Date date = contract.getContractStart();

            // CUSA bills choose their start date as rent bills do.
            if (!contract.getBillList().isEmpty()) {
                try {
                    date = contract.getNextPeriod();
                } catch (ParseException ex){
                    Logger.getLogger(ContractEntry.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            Bill cusaBill = new Bill();
            cusaBill.setContractNo(contract);
            cusaBill.setStartPeriod(date);
            cusaBill.setBillType('C');
            // cusa is total square metres times the charge, and VAT and withholding are 12% and 5%
            // of it: 50 × 100 = 5,000, giving 600 and 250.
            cusaBill.setCusa(contract.getTotalSqm() * contract.getCusaCharge());
            cusaBill.setVat(cusaBill.getCusa() * 0.12);
            cusaBill.setWithholding(cusaBill.getCusa() * 0.05);
            cusaBill.recomputeTaxes();

            // Add new bill
            contract.getBillList().add(cusaBill);
            cusabillList.add(cusaBill);

            // Select the added bill
            selectRow(cusabillTable, 0);
            cusabillTable.requestFocusInWindow();
            cusabillTable.setColumnSelectionInterval(0, 0);
        }else if (tabbedPane.getSelectedIndex() == 4) {
            //** Others
            Date date = contract.getContractStart();

            // Bills in the Others tab also choose their start date as rent bills do.
            if (!contract.getBillList().isEmpty()) {
                try {
                    date = contract.getNextPeriod();
                } catch (ParseException ex){
                    Logger.getLogger(ContractEntry.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            Bill othersBill = new Bill();
            othersBill.setContractNo(contract);
            othersBill.setStartPeriod(date);
            othersBill.setBillType('O');
            // The bill starts with price, VAT and withholding all 0.00.
            othersBill.setPrice(0.00);
            othersBill.setVat(othersBill.getPrice());
            othersBill.setWithholding(othersBill.getPrice());
            othersBill.recomputeTaxes();

            // Add new bill
            contract.getBillList().add(othersBill);
            otherbillList.add(othersBill);

            // Select the added bill
            selectRow(otherbillTable, 0);
            otherbillTable.requestFocusInWindow();
            otherbillTable.setColumnSelectionInterval(0, 0);
        }

}//GEN-LAST:event_addBillButtonActionPerformed

    /**
     * Removes the link whose unit matches the selected list row from the contract.
     */
    private void removeUnitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeUnitButtonActionPerformed


        // Starts an edit, and with it the transaction, when none is open, so the remove below runs
        // inside a transaction.
        if (!this.entityManager.getTransaction().isActive()) {
            this.performEdit(evt);
        }
        Contract contract = this.entityContainer.getContract();

        // Nothing happens without a selected row, or when the contract has no links.
        if (unitcontractJList.getSelectedValue() != null) {
            if (!contract.getUnitcontractList().isEmpty()) {
                for (int i = 0; i < contract.getUnitcontractList().size(); i++) {
                    // Links are matched by the unit's buildingUnit text, which is what the list
                    // shows.
                    if (contract.getUnitcontractList().get(i).getUnitID().getBuildingUnit().equals(unitcontractJList.getSelectedValue())) {
                        Unitcontract unitcontract = contract.getUnitcontractList().get(i);
                        unitcontractList.remove(unitcontract);
                        // The link is taken out of the list shown, the persistence context, the
                        // contract's own list and the unit's own list, so that all four stay in step.
                        this.entityManager.remove(unitcontract);
                        contract.getUnitcontractList().remove(unitcontract);
                        unitcontract.getUnitID().getUnitcontractList().remove(unitcontract);
                        // When links remain, the last one is selected afterwards.
                        if (!contract.getUnitcontractList().isEmpty()) {
                            unitcontractJList.setSelectedIndex(contract.getUnitcontractList().size()-1);
                        }

                    }
                }
            }
        }
    }//GEN-LAST:event_removeUnitButtonActionPerformed

    /**
     * Lets the user pick free units of the contract's building and links each one to the contract.
     */
    private void addUnitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addUnitButtonActionPerformed


        // Starts an edit when no transaction is open, so the persist calls below run inside one.
        if (!this.entityManager.getTransaction().isActive()) {
            this.performEdit(evt);
        }

        Contract contract = this.entityContainer.getContract();
        // The contract's building code limits the dialog to units of that building.
        String buildingCode = contract.getBuildingCode().getBuildingCode();

        StringBuilder filter2 = new StringBuilder();

        // Extra condition appended to the dialog's query, so only units whose ContractNo is null
        // are offered.
        filter2.append(" AND ContractNo IS NULL ");
        UnitDialog unitDialog = new UnitDialog(getMainMDI(), buildingCode, filter2.toString(), this.getBaseEntityManager());
        // The dialog opens just to the right of the Add Unit button.
        Point p = this.addUnitButton.getLocationOnScreen();
        p.move(p.x + this.addUnitButton.getWidth(), p.y);
        unitDialog.setLocation(p);
        // Data is loaded before the dialog is shown.
        unitDialog.loadData();
        unitDialog.setVisible(true);

        // The chosen keys are read once setVisible returns. Each found unit gets a new link, added
        // to the contract, the shown list and the unit, then persisted; an empty key list adds
        // nothing.
        for (int i=0; i<unitDialog.getPrimaryKeyList().size(); i++) {
            Unit unit = this.entityManager.find(Unit.class, unitDialog.getPrimaryKeyList().get(i));
            Unitcontract unitcontract = new Unitcontract();
            unitcontract.setUnitID(unit);
            unitcontract.setContractNo(contract);
            contract.getUnitcontractList().add(unitcontract);
            unitcontractList.add(unitcontract);
            unit.getUnitcontractList().add(unitcontract);
            this.entityManager.persist(unitcontract);
            unitcontractJList.setSelectedIndex(contract.getUnitcontractList().size()-1);
            // A unit whose company code contains "PROPERTY" sets the contract's electricity status
            // to 'N'.
            if (unit.getBuildingCode().getCompanyCode().getCompanyCode().contains("PROPERTY")) {
                contract.setElectricityStatus('N');
            }
        }
    }//GEN-LAST:event_addUnitButtonActionPerformed

    /**
     * Searches units and rebuilds the tree from the result.
     */
    private void refreshTreeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_refreshTreeButtonActionPerformed

        HashMap param = new HashMap();
        StringBuilder query = new StringBuilder();
        // The LEFT OUTER JOINs keep units that have no contract, and DISTINCT removes the
        // duplicates the joins produce when a unit has several links. A unit matches when a linked
        // customer name or its own name contains the text, so an empty box gives "%%" and matches
        // every unit with a name.
        query.append("SELECT DISTINCT unit ");
        query.append("FROM Unit unit ");
        query.append("LEFT OUTER JOIN unit.unitcontractList unitcontract ");
        query.append("LEFT OUTER JOIN unitcontract.contractNo contract ");
        query.append("WHERE contract.customerName LIKE :search OR unit.unitName LIKE :search ");
        // Ordering by building name keeps each building's units together, which initializeTree
        // needs to make one node per building.
        query.append("ORDER BY unit.buildingCode.buildingName, unit.unitName ");
        // The EclipseLink refresh hint makes the query reload the units from the database instead
        // of returning cached state.
        unitQuery = this.entityManager.createQuery(query.toString()).setHint("eclipselink.refresh", "true");
        // The search text is wrapped in % on both sides for a contains match.
        param.put("search", "%" + searchField.getText() + "%");
        Iterator keys = param.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            unitQuery.setParameter(key, param.get(key));
        }
        // unitList is replaced by the plain result list.
        unitList = unitQuery.getResultList();
        this.initializeTree();
        // The rebuilt tree is collapsed. If the flag says expanded (false), the toggle runs once:
        // it collapses rows that are already collapsed and resets the flag to true and the label
        // to "Expand All", matching the tree.
        if (!collapsed) {
            this.collapseExpandButtonActionPerformed(null);
        }
    }//GEN-LAST:event_refreshTreeButtonActionPerformed

    /**
     * Expands or collapses every row in turn and flips the flag.
     */
    private void collapseExpandButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_collapseExpandButtonActionPerformed

        // getRowCount() is read on every pass, so rows shown by an expansion are visited too. With
        // two buildings of three units each, expanding row 0 pushes the second building to row 4,
        // which the loop then reaches and expands. Collapsing shrinks the count the same way, so
        // each next row is the next building.
        for (int i = 0; i < unitTree.getRowCount(); i++) {
            if (collapsed) {
                unitTree.expandRow(i);
            } else {
                unitTree.collapseRow(i);
            }
        }
        // The label names the action the next click performs.
        if (collapsed) {
            collapseExpandButton.setText("Collapse All");
        } else {
            collapseExpandButton.setText("Expand All");
        }
        collapsed = !collapsed;
    }//GEN-LAST:event_collapseExpandButtonActionPerformed

    /**
     * Loads the open contract and its bills for the unit selected in the tree.
     */
    private void unitTreeValueChanged(TreeSelectionEvent evt) {//GEN-FIRST:event_unitTreeValueChanged

        // Everything is cleared first, so an empty selection or a building node leaves an empty
        // form.
        this.entityContainer.setUnit(null);
        this.entityContainer.setContract(null);
        contractNoField.setEntity(null);
        billList.clear();
        waterbillList.clear();
        electricitybillList.clear();
        cusabillList.clear();
        otherbillList.clear();
        unitcontractList.clear();

        TreePath[] paths = unitTree.getSelectionPaths();

        if (paths == null || paths.length <= 0) {
            return;
        }

        // Only unit nodes load anything; with several selected, the first selected path is used.
        if (((DefaultMutableTreeNode) paths[0].getLastPathComponent()).getUserObject().getClass() != Unit.class) {
            return;
        }

        Unit unit = (Unit) ((DefaultMutableTreeNode) paths[0].getLastPathComponent()).getUserObject();
        // The unit is read from the database, not merged: after a Cancel the node's unit may still
        // hold the rolled-back links. The refresh makes the contract and link lists read below current.
        unit = this.entityManager.find(Unit.class, unit.getUnitID());
        this.entityManager.refresh(unit);
        this.entityContainer.setUnit(unit);

        Contract contract;
        // Takes the first linked contract whose status is not 'C', the rule the renderer uses too,
        // and merges it so the container holds the managed instance. When every linked contract
        // has status 'C', the container's contract stays null.
        for (int i = 0; this.entityContainer.getContract() == null && i < unit.getUnitcontractList().size(); i++) {
            contract = unit.getUnitcontractList().get(i).getContractNo().getStatus() != 'C' ? unit.getUnitcontractList().get(i).getContractNo() : null;
            this.entityContainer.setContract(contract != null ? this.entityManager.merge(contract) : null);
        }

        // Any exception from these queries is swallowed: lists filled before the failure keep
        // their rows and the rest stay empty.
        try {
            // The Rent tab holds rent, alfresco and advance bills, ordered by start period. The other
            // types come back in whatever order the database returns.
            billList.addAll(this.entityManager.createQuery("SELECT b FROM Bill b WHERE b.billType IN ('R', 'A', 'D') AND b.contractNo = :contract ORDER BY b.startPeriod ").setParameter("contract", this.entityContainer.getContract()).getResultList());
            waterbillList.addAll(this.entityManager.createQuery("SELECT b FROM Bill b WHERE b.billType = 'W' AND b.contractNo = :contract").setParameter("contract", this.entityContainer.getContract()).getResultList());
            electricitybillList.addAll(this.entityManager.createQuery("SELECT b FROM Bill b WHERE b.billType = 'E' AND b.contractNo = :contract").setParameter("contract", this.entityContainer.getContract()).getResultList());
            cusabillList.addAll(this.entityManager.createQuery("SELECT b FROM Bill b WHERE b.billType = 'C' AND b.contractNo = :contract").setParameter("contract", this.entityContainer.getContract()).getResultList());
            otherbillList.addAll(this.entityManager.createQuery("SELECT b FROM Bill b WHERE b.billType = 'O' AND b.contractNo = :contract").setParameter("contract", this.entityContainer.getContract()).getResultList());
        } catch (Exception e) {
        }
        // Unit links are shown only when a contract was found.
        if (this.entityContainer.getContract() != null) {
            unitcontractList.addAll(this.entityContainer.getContract().getUnitcontractList());
        }

            
    }//GEN-LAST:event_unitTreeValueChanged

    /**
     * Starts a new contract for the selected unit and puts the form into ADD state.
     */
    private void newTenantButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_newTenantButtonActionPerformed

        // A selected unit is needed, because the new contract takes that unit's building code.
        if (this.entityContainer.getUnit() == null) {
            JOptionPane.showMessageDialog(this, "Please select Unit.");
            return;
        }
        // New stays disabled until setFormState(NORMAL) turns it back on through
        // updateButtonState.
        this.newTenantButton.setEnabled(false);

        if (!this.entityManager.getTransaction().isActive()) {
            this.entityManager.getTransaction().begin();
        }
        Contract contract = new Contract();
        contract.setBuildingCode(this.entityContainer.getUnit().getBuildingCode());
        // A new contract starts with a rent rate of 0.00.
        contract.setRentRate(0.00);
        Unitcontract unitContract = new Unitcontract();
        // Contract and link are persisted first and wired after; inside the open transaction,
        // later changes to these managed entities are still written on commit.
        this.entityManager.persist(contract);
        this.entityManager.persist(unitContract);
        unitContract.setContractNo(contract);
        unitContract.setUnitID(this.entityContainer.getUnit());
        // The link is added on three sides, the contract, the shown list and the unit, so each
        // view of it agrees.
        contract.getUnitcontractList().add(unitContract);
        unitcontractList.add(unitContract);
        this.entityContainer.getUnit().getUnitcontractList().add(unitContract);
        this.entityContainer.setContract(contract);

        // Turns on six fields and moves to ADD, so customSave gives the contract a number on Save.
        this.enableAll();
        this.setFormState(FormState.ADD);
    }//GEN-LAST:event_newTenantButtonActionPerformed

    /**
     * Reacts to a contract being picked in the lookup.
     */
    private void contractNoFieldPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_contractNoFieldPropertyChange

        // A cleared lookup, where the entity is null, does nothing, and so do the field's other
        // property changes (such as "enabled" on a state change).
        if ("entity".equals(evt.getPropertyName()) && contractNoField.getEntity() != null) {
            // A transaction is begun even in NORMAL state, where nothing else happens.
            if (!this.entityManager.getTransaction().isActive()) {
                this.entityManager.getTransaction().begin();
            }
            // Outside NORMAL, the picked contract is linked to the selected unit the way New does
            // it: persisted, given a new link on all three sides and put in the container. The
            // form state is not changed here.
            if (this.formState != FormState.NORMAL) {
                Contract contract = (Contract) contractNoField.getEntity();
                Unitcontract unitContract = new Unitcontract();
                this.entityManager.persist(contract);
                this.entityManager.persist(unitContract);
                unitContract.setContractNo(contract);
                unitContract.setUnitID(this.entityContainer.getUnit());
                contract.getUnitcontractList().add(unitContract);
                unitcontractList.add(unitContract);
                this.entityContainer.getUnit().getUnitcontractList().add(unitContract);
                this.entityContainer.setContract(contract);
                this.enableAll();

            }
        }
    }//GEN-LAST:event_contractNoFieldPropertyChange

    /**
     * Runs when End Contract is pressed.
     */
    private void endContractButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_endContractButtonActionPerformed

        // Loads every unit link of the contract on screen.
        Query query = this.entityManager.createQuery("SELECT u FROM Unitcontract u WHERE u.contractNo = :contract");
        query.setParameter("contract", this.entityContainer.getContract());
        for (Unitcontract unitcontract : (List<Unitcontract>)query.getResultList()) {
        }

}//GEN-LAST:event_endContractButtonActionPerformed

    /**
     * Adds one alfresco bill to the Rent tab.
     */
    private void addAlfrescoButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addAlfrescoButtonActionPerformed

        Contract contract = entityContainer.getContract();
        // The start date is chosen as for a rent bill.
        Date date = contract.getContractStart();

        if (!contract.getBillList().isEmpty()) {
            try {
                date = contract.getNextPeriod();
            } catch (ParseException ex){
                Logger.getLogger(ContractEntry.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        Bill alfrescoBill = new Bill();
        alfrescoBill.setContractNo(contract);
        alfrescoBill.setStartPeriod(date);
        alfrescoBill.setBillType('A');
        // The price is alfresco size times rate: 20 square metres at 500 gives 10,000. No VAT or
        // withholding is set here, and recomputeTaxes is not called.
        alfrescoBill.setPrice(contract.getTotalAlfrescoSqm() * contract.getAlfrescoRentRate());

        // Add new bill
        contract.getBillList().add(alfrescoBill);
        // An 'A' bill goes to the Rent tab's list, which the load query fills with 'R', 'A' and
        // 'D' bills.
        billList.add(alfrescoBill);

        // Select the added bill
        selectRow(billTable, 0);
        billTable.requestFocusInWindow();
        billTable.setColumnSelectionInterval(0, 0);
    }//GEN-LAST:event_addAlfrescoButtonActionPerformed

    /**
     * Empty handler; the button was handed to the base class through setBaseEditButton.
     */
    private void editButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
    }//GEN-LAST:event_editButtonActionPerformed

    /**
     * Builds the monthly schedule for the Rent tab (0) or the CUSA tab (3); other tabs only run
     * the final selection.
     */
    private void generateBillsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_generateBillsButtonActionPerformed

        // Opens a transaction when none is active, so every bill added below belongs to it.
        if (!this.entityManager.getTransaction().isActive()) {
            this.entityManager.getTransaction().begin();
        }

        // Rent tab. "Generate Bills" creates the whole schedule; the else branch extends an
        // existing one.
        if (tabbedPane.getSelectedIndex() == 0) {
            if (generateBillsButton.getText().equals("Generate Bills")) {

                Contract contract = this.entityContainer.getContract();
                // Checks run in order, and the first that fails shows its message and generates
                // nothing: months, start date, at least one unit link, industry, then a rent above
                // 0.
                if (contract.getNumberOfMonths() == 0) {
                    JOptionPane.showMessageDialog(this, "Please input No. of Months.");
                } else if (contract.getContractStart() == null) {
                    JOptionPane.showMessageDialog(this, "Please select Start Date.");
                } else if (this.unitcontractList.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Please select Unit.");
                } else if (contract.getIndustry() == null) {
                    JOptionPane.showMessageDialog(this, "Please select Industry.");
                } else if (contract.getRentRate() <= 0) {
                    JOptionPane.showMessageDialog(this, "Please input Monthly Rent.");
                } else {

                boolean isYearly;

                // price carries the escalated rent from one month to the next.
                Double price = 0.00;

                // Each start is the contract start plus i months, counted from the start each
                // time, so a 31 January start gives 31 January, 28 February (29 in a leap year),
                // then 31 March.
                for (int i = 0; i < contract.getNumberOfMonths(); i++) {
                    Date date = contract.getContractStart();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.MONTH, i);                    
                    Date nextPeriod = calendar.getTime();
                    Bill rentBill = new Bill();
                    rentBill.setContractNo(contract);
                    rentBill.setBillType('R');
                    rentBill.setStartPeriod(nextPeriod);

                    // A null escalation type is treated as ' ', which falls to the default branch.
                    switch (contract.getEscalationType() == null ? ' ' : contract.getEscalationType()) {
                        // Type '1' compounds the rate every 12 months. Rent 10,000 at 0.05 over 36
                        // months gives 10,000 for months 0 to 11, 10,500 for 12 to 23 and 11,025
                        // for 24 to 35. At i = 0 the price starts from the rent rate, so the first
                        // bill is never escalated.
                        case '1':

                            if (i > 0) {
                                isYearly = i % 12 == 0;
                                if (isYearly) {
                                    price = price * (1 + contract.getEscalationRate());
                                }
                            } else {
                                price = contract.getRentRate();
                            }
                            break;
                        // Type '3' steps every 36 months instead: rent 10,000 at 0.05 over 48
                        // months gives 10,000 for months 0 to 35 and 10,500 for 36 to 47.
                        case '3':

                            if (i > 0) {
                                isYearly = i % 36 == 0;
                                if (isYearly) {
                                    price = price * (1 + contract.getEscalationRate());
                                }
                            } else {
                                price = contract.getRentRate();
                            }
                            break;
                        // Any other escalation type, or none, bills every month at the rent rate.
                        default:
                            price = contract.getRentRate();
                            break;
                    }
                    // The price carries the escalation, while cusa, VAT and withholding come from
                    // the contract's rates: with rent 10,000 and alfresco 0, each bill gets VAT
                    // 1,200 and withholding 500 whatever its price.
                    rentBill.setPrice(price);
                    rentBill.setCusa(contract.getTotalSqm() * contract.getCusaCharge());
                    rentBill.setVat(((contract.getRentRate() + contract.getAlfrescoRentRate()) * 0.12));
                    rentBill.setWithholding(contract.getRentRate() * 0.05);
                    // Bills go into the contract's list and the shown list; none is persisted
                    // here.
                    contract.getBillList().add(rentBill);
                    billList.add(rentBill);
                }

            }
            // Regenerate bill
            } else {
                // Extending: the contract is fetched through fetchEntityFromList and its 'R' bills
                // are counted.
                Contract contract = (Contract) this.fetchEntityFromList();
                List<Bill> rentBillList = new ArrayList();
                for (int i = 0; i < contract.getBillList().size(); i++) {
                    if (contract.getBillList().get(i).getBillType() == 'R') {
                        rentBillList.add(contract.getBillList().get(i));
                    }
                }
                // A month count of zero, or one not above the existing count, shows a message and
                // re-enables the Generate button, months and start date so they can be corrected.
                if (contract.getNumberOfMonths() == 0) {
                    JOptionPane.showMessageDialog(this, "Please input No. of Months.");
                    this.generateBillsButton.setEnabled(true);
                    this.numberOfMonthsField.setEnabled(true);
                    this.contractStartField.setEnabled(true);
                } else if (contract.getNumberOfMonths() <= rentBillList.size()) {
                    JOptionPane.showMessageDialog(this, "No. of Months must be higher than " + rentBillList.size() + ".");
                    this.generateBillsButton.setEnabled(true);
                    this.numberOfMonthsField.setEnabled(true);
                    this.contractStartField.setEnabled(true);
                } else {

                // Example: 12 rent bills and 18 months give 6 new bills, starting at the contract
                // start plus 12 to 17 months.
                int newBills = contract.getNumberOfMonths() - rentBillList.size();

                // The existing bills cover the first months, so new bill i starts that many
                // months plus i after the contract start.
                Date date = contract.getContractStart();
                for (int i = 0; i < newBills; i++) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.MONTH, rentBillList.size() + i);                    
                    Date nextPeriod = calendar.getTime();

                    Bill rentBill = new Bill();
                    rentBill.setContractNo(contract);
                    rentBill.setBillType('R');
                    rentBill.setStartPeriod(nextPeriod);
                    // New bills take the current rent rate with no escalation step.
                    rentBill.setPrice(contract.getRentRate());
                    // VAT and withholding are amounts, worked out as in the Generate path.
                    rentBill.setVat(((contract.getRentRate() + contract.getAlfrescoRentRate()) * 0.12));
                    rentBill.setWithholding(contract.getRentRate() * 0.05);
                    contract.getBillList().add(rentBill);
                    billList.add(rentBill);
                }

            }
            }
            // After either rent branch, the first Rent row is selected and focused.
            selectRow(billTable, 0);
            billTable.requestFocusInWindow();
            billTable.setColumnSelectionInterval(0, 0);
        }  else if (tabbedPane.getSelectedIndex() == 3) {
            if (generateBillsButton.getText().equals("Generate Bills")) {

                Contract contract = this.entityContainer.getContract();
                // Checks in order: months, start date, at least one unit link, then a CUSA charge
                // above 0.
                if (contract.getNumberOfMonths() == 0) {
                    JOptionPane.showMessageDialog(this, "Please input No. of Months.");
                } else if (contract.getContractStart() == null) {
                    JOptionPane.showMessageDialog(this, "Please select Start Date.");
                } else if (this.unitcontractList.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Please select Unit.");
                } else if (contract.getCusaCharge() <= 0) {
                    JOptionPane.showMessageDialog(this, "Please input Cusa.");
                } else {

                // Start dates are counted from the contract start as in the rent branch.
                for (int i = 0; i < contract.getNumberOfMonths(); i++) {
                    Date date = contract.getContractStart();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.MONTH, i);                    
                    Date nextPeriod = calendar.getTime();

                    Bill cusaBill = new Bill();
                    cusaBill.setContractNo(contract);
                    cusaBill.setBillType('C');
                    cusaBill.setStartPeriod(nextPeriod);
                    // Price and cusa are both total square metres times the charge; VAT and
                    // withholding are 12% and 5% of cusa, e.g. 50 × 100 = 5,000, giving 600 and
                    // 250.
                    cusaBill.setPrice(contract.getTotalSqm() * contract.getCusaCharge());
                    cusaBill.setCusa(contract.getTotalSqm() * contract.getCusaCharge());
                    cusaBill.setVat(cusaBill.getCusa() * 0.12);
                    cusaBill.setWithholding(cusaBill.getCusa() * 0.05);
                    contract.getBillList().add(cusaBill);
                    cusabillList.add(cusaBill);
                }

            }
            } else {
                // Extending: the contract's existing 'C' bills are counted.
                Contract contract = (Contract) this.fetchEntityFromList();
                List<Bill> cusaBillList = new ArrayList();
                for (int i = 0; i < contract.getBillList().size(); i++) {
                    if (contract.getBillList().get(i).getBillType() == 'C') {
                        cusaBillList.add(contract.getBillList().get(i));
                    }
                }
                // The same month checks as the rent branch, re-enabling the same fields on
                // failure.
                if (contract.getNumberOfMonths() == 0) {
                    JOptionPane.showMessageDialog(this, "Please input No. of Months.");
                    this.generateBillsButton.setEnabled(true);
                    this.numberOfMonthsField.setEnabled(true);
                    this.contractStartField.setEnabled(true);
                } else if (contract.getNumberOfMonths() <= cusaBillList.size()) {
                    JOptionPane.showMessageDialog(this, "No. of Months must be higher than " + cusaBillList.size() + ".");
                    this.generateBillsButton.setEnabled(true);
                    this.numberOfMonthsField.setEnabled(true);
                    this.contractStartField.setEnabled(true);
                } else {

                // New bills continue the month count after the existing ones.
                int newBills = contract.getNumberOfMonths() - cusaBillList.size();

                Date date = contract.getContractStart();
                for (int i = 0; i < newBills; i++) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.MONTH, cusaBillList.size() + i);
                    Date nextPeriod = calendar.getTime();

                    Bill cusaBill = new Bill();
                    cusaBill.setContractNo(contract);
                    cusaBill.setBillType('C');
                    cusaBill.setStartPeriod(nextPeriod);
                    // In this branch the price is the charge per square metre, while cusa holds
                    // total square metres times the charge.
                    cusaBill.setPrice(contract.getCusaCharge());
                    cusaBill.setCusa(contract.getTotalSqm() * contract.getCusaCharge());
                    cusaBill.setVat(cusaBill.getCusa() * 0.12);
                    cusaBill.setWithholding(cusaBill.getCusa() * 0.05);
                    contract.getBillList().add(cusaBill);
                    cusabillList.add(cusaBill);
                }

            }
            }
        }
        selectRow(cusabillTable, 0);
        cusabillTable.requestFocusInWindow();
        cusabillTable.setColumnSelectionInterval(0, 0);

    }//GEN-LAST:event_generateBillsButtonActionPerformed

    /**
     * Decides whether the escalation date field may be edited.
     */
    private void escalationTypeFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_escalationTypeFieldActionPerformed
        // While editing or adding, the date is editable only while it is empty, so once a date is
        // set, a change of type locks it; in any other state this handler locks it.
        if (this.formState == FormState.EDIT || this.formState == FormState.ADD) {
            if (escalationDateField.getDate() != null) {
                escalationDateField.setEnabled(false);
            } else {
                escalationDateField.setEnabled(true);
            }
        } else {
            escalationDateField.setEnabled(false);
        }
    }//GEN-LAST:event_escalationTypeFieldActionPerformed

    /**
     * Adds one advance bill, for the Rent or Water tab; other tabs do nothing.
     */
    private void advanceButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_advanceButtonActionPerformed

        Contract contract = entityContainer.getContract();

        // Rent tab: an advance bill ('D') priced and taxed like a rent bill from Add Bill, but
        // without recomputeTaxes.
        if (tabbedPane.getSelectedIndex() == 0) {
            //** Rent
            Date date = contract.getContractStart();

            // The start date follows the same rule as Add Bill: contract start, or getNextPeriod
            // once any bill exists.
            if (!contract.getBillList().isEmpty()) {
                try {
                    date = contract.getNextPeriod();
                } catch (ParseException ex){
                    Logger.getLogger(ContractEntry.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            Bill advanceBill = new Bill();
            advanceBill.setContractNo(contract);
            advanceBill.setStartPeriod(date);
            advanceBill.setBillType('D');
            advanceBill.setPrice(contract.getRentRate());
            advanceBill.setCusa(contract.getTotalSqm() * contract.getCusaCharge());
            // VAT and withholding use the same 12% and 5% formulas as a rent bill.
            advanceBill.setVat(((contract.getRentRate() + contract.getAlfrescoRentRate()) * 0.12));
            advanceBill.setWithholding(contract.getRentRate() * 0.05);

            // Add new bill
            contract.getBillList().add(advanceBill);
            billList.add(advanceBill);

            // Select the added bill
            selectRow(billTable, 0);
            billTable.requestFocusInWindow();
            billTable.setColumnSelectionInterval(0, 0);

        } else if (tabbedPane.getSelectedIndex() == 1) {
            //** Water
            Date date = contract.getContractStart();

            // Water tab: also a 'D' bill, with the same start-date rule.
            if (!contract.getBillList().isEmpty()) {
                try {
                    date = contract.getNextPeriod();
                } catch (ParseException ex){
                    Logger.getLogger(ContractEntry.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            Bill advanceBill = new Bill();
            advanceBill.setContractNo(contract);
            advanceBill.setStartPeriod(date);
            advanceBill.setBillType('D');
            // The price is 0.00, and like the rent advance the bill is added to the Rent tab's
            // list and selected there.
            advanceBill.setPrice(0.00);

            // Add new bill
            contract.getBillList().add(advanceBill);
            billList.add(advanceBill);

            // Select the added bill
            selectRow(billTable, 0);
            billTable.requestFocusInWindow();
            billTable.setColumnSelectionInterval(0, 0);
        }

    }//GEN-LAST:event_advanceButtonActionPerformed

    /**
     * Deleting is always allowed; performDelete still asks for confirmation.
     */
    @Override
    protected boolean canDelete(){
        return true;
    }

    /**
     * Delete step run by performDelete inside its transaction.
     */
    @Override
    protected void customDelete() {

        // The container's contract is read before anything is cleared.
        Contract contract = this.entityContainer.getContract();

        // Empties the shown link list from the back, then drops the contract from the form's
        // contract list. Links and bills stay in the persistence context; performDelete marks the
        // contract 'C' rather than removing it.
        for (int i = unitcontractList.size() - 1; i >= 0; i--) {
            unitcontractList.remove(unitcontractList.get(i));
        }
        contractList.remove(contract);
    }

    /**
     * Saving is always allowed; performSave then checks the contract's save error.
     */
    @Override
    protected boolean canSave(){
        return true;
    }

    /**
     * Sets which bill-table columns are editable and whether New is enabled, from formState.
     */
    private void updateButtonState(){

            // Every listed column is first turned editable.
            this.enableColumn(billTable, "Period Start", true);
            this.enableColumn(billTable, "Period End", true);
            this.enableColumn(billTable, "Rate", true);
            this.enableColumn(billTable, "Alfresco", true);
            this.enableColumn(billTable, "VAT - WH", true);
            this.enableColumn(billTable, "Vatable", true);
            this.enableColumn(waterbillTable, "Previous Reading", true);
            this.enableColumn(waterbillTable, "Previous Reading Date", true);
            this.enableColumn(waterbillTable, "Current Reading", true);
            this.enableColumn(waterbillTable, "Current Reading Date", true);
            this.enableColumn(waterbillTable, "Period Start", true);
            this.enableColumn(waterbillTable, "Period End", true);
            this.enableColumn(waterbillTable, "Rate", true);
            this.enableColumn(waterbillTable, "Service Charge", true);
            this.enableColumn(waterbillTable, "Vatable", true);
            this.enableColumn(electricitybillTable, "Previous Reading", true);
            this.enableColumn(electricitybillTable, "Previous Reading Date", true);
            this.enableColumn(electricitybillTable, "Current Reading", true);
            this.enableColumn(electricitybillTable, "Current Reading Date", true);
            this.enableColumn(electricitybillTable, "Period Start", true);
            this.enableColumn(electricitybillTable, "Period End", true);
            this.enableColumn(electricitybillTable, "Rate", true);
            this.enableColumn(electricitybillTable, "Service Charge", true);
            this.enableColumn(electricitybillTable, "Vatable", true);
            this.enableColumn(cusabillTable, "Period Start", true);
            this.enableColumn(cusabillTable, "Period End", true);
            this.enableColumn(cusabillTable, "Rate", true);
            this.enableColumn(cusabillTable, "Alfresco", true);
            this.enableColumn(cusabillTable, "VAT - WH", true);
            this.enableColumn(cusabillTable, "Vatable", true);
            this.enableColumn(otherbillTable, "Period Start", true);
            this.enableColumn(otherbillTable, "Period End", true);
            this.enableColumn(otherbillTable, "Rate", true);
            this.enableColumn(otherbillTable, "Alfresco", true);
            this.enableColumn(otherbillTable, "VAT - WH", true);
            this.enableColumn(otherbillTable, "Vatable", true);

        // In NORMAL the same columns are turned back off and New is enabled; in any other state
        // New is disabled.
        if (this.formState == FormState.NORMAL) {

            this.enableColumn(billTable, "Period Start", false);
            this.enableColumn(billTable, "Period End", false);
            this.enableColumn(billTable, "Rate", false);
            this.enableColumn(billTable, "Alfresco", false);
            this.enableColumn(billTable, "VAT - WH", false);
            this.enableColumn(billTable, "Vatable", false);
            this.enableColumn(waterbillTable, "Previous Reading", false);
            this.enableColumn(waterbillTable, "Previous Reading Date", false);
            this.enableColumn(waterbillTable, "Current Reading", false);
            this.enableColumn(waterbillTable, "Current Reading Date", false);
            this.enableColumn(waterbillTable, "Period Start", false);
            this.enableColumn(waterbillTable, "Period End", false);
            this.enableColumn(waterbillTable, "Rate", false);
            this.enableColumn(waterbillTable, "Service Charge", false);
            this.enableColumn(waterbillTable, "Vatable", false);
            this.enableColumn(electricitybillTable, "Previous Reading", false);
            this.enableColumn(electricitybillTable, "Previous Reading Date", false);
            this.enableColumn(electricitybillTable, "Current Reading", false);
            this.enableColumn(electricitybillTable, "Current Reading Date", false);
            this.enableColumn(electricitybillTable, "Period Start", false);
            this.enableColumn(electricitybillTable, "Period End", false);
            this.enableColumn(electricitybillTable, "Rate", false);
            this.enableColumn(electricitybillTable, "Service Charge", false);
            this.enableColumn(electricitybillTable, "Vatable", false);
            this.enableColumn(cusabillTable, "Period Start", false);
            this.enableColumn(cusabillTable, "Period End", false);
            this.enableColumn(cusabillTable, "Rate", false);
            this.enableColumn(cusabillTable, "Alfresco", false);
            this.enableColumn(cusabillTable, "VAT - WH", false);
            this.enableColumn(cusabillTable, "Vatable", false);
            this.enableColumn(otherbillTable, "Period Start", false);
            this.enableColumn(otherbillTable, "Period End", false);
            this.enableColumn(otherbillTable, "Rate", false);
            this.enableColumn(otherbillTable, "Alfresco", false);
            this.enableColumn(otherbillTable, "VAT - WH", false);
            this.enableColumn(otherbillTable, "Vatable", false);
            newTenantButton.setEnabled(true);

        } else {
            newTenantButton.setEnabled(false);
        }
    }

    /**
     * Starts an edit: opens the transaction if needed and moves the form to EDIT.
     */
    @Override
    protected void performEdit(ActionEvent evt) {
        if (!this.entityManager.getTransaction().isActive()) {
            this.entityManager.getTransaction().begin();
        }
        Contract contract = this.entityContainer.getContract();
        // The selected bill row is remembered and reselected after the state change.
        int row = billTable.getSelectedRow();

        // addUpdateListener is called on the contract once editing starts; with no contract the
        // form still moves to EDIT.
        if (contract != null) {
            contract.addUpdateListener();
        }
        this.setFormState(FormState.EDIT);
        selectRow(billTable, row);

    }

    /**
     * Runs the base state change, then updateButtonState.
     */
    @Override
    protected void setFormState(FormState formState) {
        // The base call comes first, so formState already holds the new state when
        // updateButtonState reads it.
        super.setFormState(formState);
        updateButtonState();
    }

    /**
     * Save step run by performSave just before the commit.
     */
    @Override
    protected void customSave(){
        // Only a contract added in this session (ADD) gets a number, from generateSeries with
        // "C-", set on the managed copy returned by merge. The number is therefore written by the
        // same commit, and the renderer's COMMIT flush mode keeps painting from flushing the
        // contract before this.
        if (this.formState == FormState.ADD) {
            Contract contract = this.entityManager.merge(this.entityContainer.getContract());
            String contractNo = this.generateSeries("C-");
            contract.setContractNo(contractNo);
        }
    }

    /**
     * Rebuilds the tree model from unitList.
     */
    private void initializeTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root");
        DefaultMutableTreeNode building = null;

        for (int i = 0; i < unitList.size(); i++) {
            // A new building node starts whenever the building code differs from the current
            // node's, so the building ordering from Load gives one node per building.
            if (building == null || !unitList.get(i).getBuildingCode().equals(building.getUserObject())) {
                building = new DefaultMutableTreeNode(unitList.get(i).getBuildingCode());
                root.add(building);
            }
            DefaultMutableTreeNode unit = new DefaultMutableTreeNode(unitList.get(i));

            // Units with status 'I' are left out, but their building node is still created, so a
            // building whose units are all 'I' appears with no children.
            if (unitList.get(i).getStatus() == 'I') {
                continue;
            }
            building.add(unit);
        }
        // A new model replaces the old one, dropping the previous selection and expansion.
        unitTree.setModel(new DefaultTreeModel(root));
    }

    /**
     * Turns on six core fields when a contract is started through New or the lookup; other fields
     * are left as they are.
     */
    private void enableAll(){
        this.customerNameField.setEnabled(true);
        this.addressField.setEnabled(true);
        this.paymentTypeField.setEnabled(true);
        this.depositField.setEnabled(true);
        this.cusaChargeField.setEnabled(true);
        this.rentrateField.setEnabled(true);
    }

    /**
     * Abandons the current edit and reloads the selected unit.
     */
    @Override
    protected void performCancel(ActionEvent evt) {
        // Rolls back the open transaction. In-memory entities keep their changes, which the
        // reselect below replaces by reloading the unit.
        if (this.entityManager.getTransaction().isActive()) {
            this.entityManager.getTransaction().rollback();
        }

        // A contract started with New or the lookup is dropped from the container.
        if (this.formState == FormState.ADD) {
            this.entityContainer.setContract(null);
        }
        
        this.setFormState(FormState.NORMAL);
        // Clearing the selection and then setting it again fires unitTreeValueChanged, which
        // reloads the unit from the database. With no row selected, row -1 selects nothing.
        int row = this.unitTree.isSelectionEmpty() ? -1 : this.unitTree.getSelectionRows()[0];
        this.unitTree.setSelectionRow(-1);
        this.unitTree.setSelectionRow(row);
    }

    /**
     * Saves the contract in entityContainer.
     */
    @Override
    protected void performSave(ActionEvent evt) {
        if (this.canSave()) {
            // merge returns the managed contract whose save error is checked.
            Contract contract = this.entityManager.merge(this.entityContainer.getContract());
            // The commit happens only when the contract reports no save error. Otherwise the error
            // is shown, the transaction stays open and the form stays in its edit state.
            if (contract.getSaveError().equals(contract.msgNoError())) {
                this.customSave();
                this.entityManager.getTransaction().commit();
                this.setFormState(FormState.NORMAL);
            } else {
                JOptionPane.showMessageDialog(this, contract.getSaveError());
            }
        }
    }

    /**
     * Marks the shown contract 'C' after confirmation.
     */
    @Override
    protected void performDelete(ActionEvent evt) {
        // Check if there is a selected contract to delete
        if (this.entityContainer.getContract() == null) {
            JOptionPane.showMessageDialog(this, "No contract selected to delete.");
            return;
        }

        // canDelete returns true, so the confirmation dialog always follows the null check.
        if (this.canDelete()) {
        // Ask for confirmation
            int i = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this record?", "Delete Confirmation",
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            if (i == JOptionPane.YES_OPTION) {

                // Opens a transaction when none is active, so the changes below are committed
                // together.
                if (!this.entityManager.getTransaction().isActive()) {
                    this.entityManager.getTransaction().begin();
                }
                // customDelete runs while the container still holds the contract. The contract is
                // then marked 'C', which the renderer and unitTreeValueChanged skip, and only then
                // cleared, since after that it can no longer be reached.
                this.customDelete();
                this.entityContainer.getContract().setStatus('C');
                this.entityContainer.setContract(null);
                // The commit writes the status change and anything else pending in the
                // transaction.
                this.entityManager.getTransaction().commit();

                JOptionPane.showMessageDialog(this, "Record successfully deleted.");
            }
        }
    }

}
