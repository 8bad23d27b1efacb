/*
 * Shows a statement-of-account screen. The user narrows bills by contract, payment status and a
 * period range, loads the matching bills into a table, and can then print one of five statement
 * reports or email the rental statement for one contract. Loading builds SQL text from the filter
 * widgets and runs it through the inherited getResultSet, then sets the inherited renderers by
 * column position. Each print handler and the email handler copy the contract and period widgets
 * into a map keyed contractNo, startPeriod, endPeriod and login, and pass it with this form's
 * entity manager to ReportLoader. The status choice affects only the table; no report receives it.
 */
package form.report;

import com.toedter.calendar.JDateChooser;

import common.LoginInfo;
import common.ReportLoader;
import common.SendToEmail;

import control.ResultSetTable;

import entity.Contract;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import lookup.BaseLookup;

import net.sf.jasperreports.engine.JRException;

/**
 * Form used to display bill statements.
 */
public class StatementOfAccountReport extends BaseReport {

    /**
     * Lookup limited to contracts. Its selected entity, cast to Contract, is the contract filter
     * for loading, printing and emailing, and null means no contract is chosen.
     */
    private BaseLookup contractFilter;
    private JButton emailButton;
    private JDateChooser endPeriodField;
    /**
     * Created in initComponents and handed to the base class. It is also passed to every
     * ReportLoader call.
     */
    private EntityManager entityManager;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JScrollPane jScrollPane1;
    private JButton loadButton;
    private JButton printButton;
    /**
     * printButton1 through printButton4 print the Side, Cusa, Utilities and Other statements;
     * printButton prints the Rent statement.
     */
    private JButton printButton1;
    private JButton printButton2;
    private JButton printButton3;
    private JButton printButton4;
    /**
     * Starts with no columns. Each load replaces its contents with the query's result set.
     */
    private ResultSetTable resultTable;
    private JDateChooser startPeriodField;
    /**
     * Holds the labels All, Paid and Unpaid, which only the load handler reads.
     */
    private JComboBox statusComboBox;

    /**
     * Builds the widgets and only then registers the table and entity manager with the base class.
     * Both fields stay null until initComponents has run.
     */
    public StatementOfAccountReport() {
        initComponents();
        setBaseTable(resultTable);
        setBaseEntityManager(entityManager);
    }

    /**
     * Creates every widget, wires each button to its handler and lays them out with GroupLayout.
     * The final pack sizes the window to the components' preferred sizes.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // At design time no persistence unit is opened, so a GUI builder can render the form. At
        // run time each new form builds its own factory from the unit named PU and takes one
        // entity manager from it.
        entityManager = (Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("PU").createEntityManager());
        jScrollPane1 = new JScrollPane();
        resultTable = new ResultSetTable();
        loadButton = new JButton();
        jLabel1 = new JLabel();
        printButton = new JButton();
        jLabel2 = new JLabel();
        printButton1 = new JButton();
        printButton2 = new JButton();
        printButton3 = new JButton();
        printButton4 = new JButton();
        contractFilter = new BaseLookup();
        statusComboBox = new JComboBox<>();
        startPeriodField = new JDateChooser();
        endPeriodField = new JDateChooser();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        emailButton = new JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The empty model is a placeholder until a result set is loaded. The row sorter lets the
        // user re-sort loaded rows by clicking a header without querying again.
        resultTable.setAutoCreateRowSorter(true);
        resultTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{

                }
        ));
        resultTable.setName("resultTable"); // NOI18N
        jScrollPane1.setViewportView(resultTable);

        // Gives the Load button the keyboard mnemonic L; the Email button below gets E.
        loadButton.setMnemonic('L');
        loadButton.setText("Load");
        loadButton.setName("loadButton"); // NOI18N
        loadButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });

        jLabel1.setText("Date From:");
        jLabel1.setName("jLabel1"); // NOI18N

        printButton.setText("SOA Rent");
        printButton.setName("printButton"); // NOI18N
        printButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        jLabel2.setText("Status:");
        jLabel2.setName("jLabel2"); // NOI18N

        printButton1.setText("SOA Side");
        printButton1.setName("printButton1"); // NOI18N
        printButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                printButton1ActionPerformed(evt);
            }
        });

        printButton2.setText("SOA Cusa");
        printButton2.setName("printButton2"); // NOI18N
        printButton2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                printButton2ActionPerformed(evt);
            }
        });

        printButton3.setText("SOA Utilities");
        printButton3.setName("printButton3"); // NOI18N
        printButton3.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                printButton3ActionPerformed(evt);
            }
        });

        printButton4.setText("SOA Other");
        printButton4.setName("printButton4"); // NOI18N
        printButton4.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                printButton4ActionPerformed(evt);
            }
        });

        // Makes the lookup offer contracts, which is why the handlers can cast its entity to
        // Contract.
        contractFilter.setLookupType(BaseLookup.LookupType.Contract);
        contractFilter.setName("contractFilter"); // NOI18N

        // These labels are the values the load handler compares against to choose the status
        // condition. All adds no condition.
        statusComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"All", "Paid", "Unpaid"}));
        statusComboBox.setToolTipText("");
        statusComboBox.setName("statusComboBox"); // NOI18N

        // dateFormat is not declared here, so it is inherited. Both pickers share it for display
        // only; the query formats dates separately.
        startPeriodField.setDateFormatString(dateFormat);
        startPeriodField.setName("startPeriodField"); // NOI18N

        endPeriodField.setDateFormatString(dateFormat);
        endPeriodField.setName("endPeriodField"); // NOI18N

        jLabel3.setText("Contract:");
        jLabel3.setName("jLabel3"); // NOI18N

        jLabel4.setText("To:");
        jLabel4.setName("jLabel4"); // NOI18N

        emailButton.setMnemonic('E');
        emailButton.setText("Email");
        emailButton.setName("emailButton"); // NOI18N
        emailButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                emailButtonActionPerformed(evt);
            }
        });

        // GroupLayout needs both a horizontal and a vertical group, and each component must appear
        // in both.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Places the contract and status rows and the Load, Rent, Side, Utilities and Cusa buttons
        // on the left. The date pickers sit right-aligned on the right, with Other and Email below
        // them, and the table spans the full width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1)
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(loadButton)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(printButton)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(printButton1)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(printButton3)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(printButton2))
                                                .addGroup(layout.createSequentialGroup()
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                                .addComponent(jLabel2)
                                                                .addComponent(jLabel3))
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                                .addComponent(contractFilter, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE)
                                                                .addComponent(statusComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                        .addGap(0, 44, Short.MAX_VALUE)
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                        .addComponent(jLabel4)
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(endPeriodField, GroupLayout.PREFERRED_SIZE, 171, GroupLayout.PREFERRED_SIZE))
                                                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                        .addComponent(jLabel1)
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(startPeriodField, GroupLayout.PREFERRED_SIZE, 171, GroupLayout.PREFERRED_SIZE))))
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(printButton4)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(emailButton)
                                                        .addGap(0, 0, Short.MAX_VALUE)))))
                        .addContainerGap())
        );
        // Stacks four bands: Date From with Contract, then Status with To, then all seven buttons
        // on one baseline, then the table. The table takes whatever height is left beyond its
        // 318-pixel preferred size.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabel1)
                                .addComponent(jLabel3)
                                .addComponent(contractFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(startPeriodField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel2)
                                        .addComponent(statusComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel4))
                                .addComponent(endPeriodField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(loadButton)
                                .addComponent(printButton)
                                .addComponent(printButton1)
                                .addComponent(printButton2)
                                .addComponent(printButton3)
                                .addComponent(printButton4)
                                .addComponent(emailButton))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
                        .addContainerGap())
        );

        pack();
    }

    
    /**
     * Builds the bill query from the current filters, loads the result into the table and
     * re-applies the column renderers. The renderers must be set again after every load because
     * loading replaces the columns.
     */
    private void loadButtonActionPerformed(ActionEvent evt) {
        // Formats the chosen dates as date-only text, so the time part of the picker's Date never
        // reaches the query.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder sb = new StringBuilder();

        sb.append("  SELECT CompanyName AS 'Company' ");
        // Lists each unit name linked to the row's contract once, sorted and comma-joined. For
        // example, units B2 and A1 give A1,B2.
        sb.append("        ,(SELECT group_concat(DISTINCT u.UnitName,'' ORDER BY u.UnitName) FROM contract contract1  JOIN unitcontract u1 ON u1.ContractNo = contract1.ContractNo  JOIN unitcontract u2 ON u2.UnitContractID = u1.UnitContractID LEFT JOIN unit u ON u.UnitID = u1.UnitID  WHERE u1.ContractNo = contract.ContractNo ) AS 'Unit' ");
        sb.append("        ,CustomerName 'Customer' ");
        sb.append("        ,BillType 'Type' ");
        sb.append("        ,StartPeriod 'Period Start' ");
        sb.append("        ,EndPeriod 'Period End' ");
        // CUSA bills show their Cusa charge as the rate. Every other type shows Price.
        sb.append("        ,CASE WHEN bill.BillType = 'C' THEN CUSA ELSE Price END  'Rate' ");
        sb.append("        ,VAT ");
        sb.append("        ,Withholding 'WTax' ");
        // Rent and Other bills net VAT and withholding. For example, Price 1000, VAT 120 and
        // Withholding 50 give 1000 + 120 - 50 = 1070.
        sb.append("        ,CASE WHEN (bill.BillType = 'R'"
                + "OR bill.BillType = 'O')  THEN (Price + VAT - Withholding) ");
        // Metered bills charge usage times price, with no VAT or withholding. For example,
        // readings 150 and 120 at Price 12 give (150 - 120) * 12 = 360. Unlisted types give 0.
        sb.append("               WHEN (bill.BillType = 'W' OR bill.BillType = 'E') THEN ((bill.CurrentReading - bill.PreviousReading) * Price)  ");
        sb.append("               WHEN bill.BillType = 'C' THEN (Cusa + VAT - Withholding)  ELSE 0 END AS 'Amount' ");
        sb.append("        ,PaidAmount ");
        // DueAmount 500 with PaidAmount 300 shows Unpaid, and 500 with 500 shows Paid. A NULL
        // PaidAmount shows Unpaid, including contracts with no bill at all, whose bill columns are
        // all NULL.
        sb.append("        ,CASE WHEN (DueAmount > PaidAmount OR PaidAmount IS NULL) THEN 'Unpaid'  ELSE 'Paid' END AS 'Status' ");
        sb.append("    FROM contract ");
        sb.append("    LEFT JOIN building ");
        sb.append("          ON building.BuildingCode = contract.BuildingCode ");
        sb.append("    LEFT JOIN company ");
        sb.append("          ON company.CompanyCode = building.CompanyCode ");
        // A contract with several units repeats each of its bills once per unit row. The GROUP BY
        // below collapses those copies.
        sb.append("    LEFT JOIN unitcontract ");
        sb.append("          ON unitcontract.ContractNo = contract.ContractNo ");
        sb.append("    LEFT JOIN bill ");
        sb.append("          ON bill.ContractNo = contract.ContractNo ");
        // The always-true condition lets every optional filter below start with AND, whichever
        // ones are present.
        sb.append("       WHERE 1=1 ");
        if (contractFilter.getEntity() != null) {
            // Single quotes in the contract number are doubled before being placed inside the
            // quoted SQL literal. For example, AB'1 becomes AB''1.
            sb.append("   AND contract.ContractNo = '").append(((Contract) contractFilter.getEntity()).getContractNo().replaceAll("'", "''")).append("' ");
        }
        // This compares against the bill's period start, so a contract row with no bill has a NULL
        // start and drops out whenever a start date is set. The end-date filter below behaves the
        // same way.
        if (startPeriodField.getDate() != null) {
            sb.append("AND bill.startPeriod >= '").append(sdf.format(startPeriodField.getDate())).append("' ");
        }
        if (endPeriodField.getDate() != null) {
            sb.append("AND bill.endPeriod <= '").append(sdf.format(endPeriodField.getDate())).append("' ");
        }
        // Get paid bills and/or unpaid bills
        if (statusComboBox.getSelectedItem() == "Paid") {
            // Paid is the Status column's Paid label: the paid amount reaches or passes the due
            // amount. Rows where PaidAmount is NULL are excluded because the comparison evaluates
            // to NULL.
            sb.append("AND (DueAmount <= PaidAmount) ");
        } else if (statusComboBox.getSelectedItem() == "Unpaid") {
            // Must stay the exact complement of the Paid condition and match the Status column's
            // Unpaid test. Otherwise a row could show one status yet appear under the other
            // filter.
            sb.append("AND (DueAmount > PaidAmount OR PaidAmount IS NULL) ");
        }

        // One row per bill per contract. A contract without bills keeps a single row because its
        // NULL BillID forms one group.
        sb.append("   GROUP BY  unitcontract.ContractNo, BillID ");
        sb.append("   ORDER BY unitcontract.unitID, StartPeriod ASC "); 

        // getResultSet is inherited. It receives the finished SQL text, and its result replaces
        // the table's columns and rows.
        resultTable.loadResultSet(getResultSet(sb.toString()));

        // Column positions follow the SELECT order: 3 Type, 4 and 5 the period dates, and 6 to 10
        // Rate, VAT, WTax, Amount and PaidAmount. Status at 11 and the first three columns keep
        // the default renderer. Reordering the SELECT means updating these indices.
        resultTable.getColumnModel().getColumn(3).setCellRenderer(billTypeRenderer);
        resultTable.getColumnModel().getColumn(4).setCellRenderer(dateRenderer);
        resultTable.getColumnModel().getColumn(5).setCellRenderer(dateRenderer);
        resultTable.getColumnModel().getColumn(6).setCellRenderer(amountRenderer);
        resultTable.getColumnModel().getColumn(7).setCellRenderer(amountRenderer);
        resultTable.getColumnModel().getColumn(8).setCellRenderer(amountRenderer);
        resultTable.getColumnModel().getColumn(9).setCellRenderer(amountRenderer);
        resultTable.getColumnModel().getColumn(10).setCellRenderer(amountRenderer);
    }

    /**
     * Prints the Rent statement. No selection is required; an unset contract or date reaches the
     * report as a null parameter.
     */
    private void printButtonActionPerformed(ActionEvent evt) {
        Contract contract = (Contract) contractFilter.getEntity();
        String contractNo = (contract != null ? contract.getContractNo() : null);
        // The login parameter is the string form of the current user as returned by LoginInfo.
        String user = LoginInfo.getUser().toString();
        // The report receives null for any picker left empty.
        Date startPeriod = (startPeriodField.getDate() != null ? startPeriodField.getDate() : null);
        Date endPeriod = (endPeriodField.getDate() != null ? endPeriodField.getDate() : null);

        HashMap map = new HashMap();
        map.put("contractNo", contractNo);
        map.put("startPeriod", startPeriod);
        map.put("endPeriod", endPeriod);
        map.put("login", user);

        try {
            // A report failure is only logged; no message is shown to the user.
            ReportLoader.loadReport("SOAForRental", map, entityManager);
        } catch (JRException ex) {
            Logger.getLogger(StatementOfAccountReport.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Same parameters as the Rent print; only the report name differs.
     */
    private void printButton1ActionPerformed(ActionEvent evt) {
        Contract contract = (Contract) contractFilter.getEntity();
        String contractNo = (contract != null ? contract.getContractNo() : null);
        String user = LoginInfo.getUser().toString();
        Date startPeriod = (startPeriodField.getDate() != null ? startPeriodField.getDate() : null);
        Date endPeriod = (endPeriodField.getDate() != null ? endPeriodField.getDate() : null);

        HashMap map = new HashMap();
        map.put("contractNo", contractNo);
        map.put("startPeriod", startPeriod);
        map.put("endPeriod", endPeriod);
        map.put("login", user);

        try {
            ReportLoader.loadReport("SOAForSide", map, entityManager);
        } catch (JRException ex) {
            Logger.getLogger(StatementOfAccountReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same parameters as the Rent print; only the report name differs.
     */
    private void printButton2ActionPerformed(ActionEvent evt) {
        Contract contract = (Contract) contractFilter.getEntity();
        String contractNo = (contract != null ? contract.getContractNo() : null);
        String user = LoginInfo.getUser().toString();
        Date startPeriod = (startPeriodField.getDate() != null ? startPeriodField.getDate() : null);
        Date endPeriod = (endPeriodField.getDate() != null ? endPeriodField.getDate() : null);

        HashMap map = new HashMap();
        map.put("contractNo", contractNo);
        map.put("startPeriod", startPeriod);
        map.put("endPeriod", endPeriod);
        map.put("login", user);

        try {
            ReportLoader.loadReport("SOAForCusa", map, entityManager);
        } catch (JRException ex) {
            Logger.getLogger(StatementOfAccountReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same parameters as the Rent print; only the report name differs.
     */
    private void printButton3ActionPerformed(ActionEvent evt) {
        Contract contract = (Contract) contractFilter.getEntity();
        String contractNo = (contract != null ? contract.getContractNo() : null);
        String user = LoginInfo.getUser().toString();
        Date startPeriod = (startPeriodField.getDate() != null ? startPeriodField.getDate() : null);
        Date endPeriod = (endPeriodField.getDate() != null ? endPeriodField.getDate() : null);

        HashMap map = new HashMap();
        map.put("contractNo", contractNo);
        map.put("startPeriod", startPeriod);
        map.put("endPeriod", endPeriod);
        map.put("login", user);

        try {
            ReportLoader.loadReport("SOAForUtilities", map, entityManager);
        } catch (JRException ex) {
            Logger.getLogger(StatementOfAccountReport.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Same parameters as the Rent print; only the report name differs.
     */
    private void printButton4ActionPerformed(ActionEvent evt) {
        Contract contract = (Contract) contractFilter.getEntity();
        String contractNo = (contract != null ? contract.getContractNo() : null);
        String user = LoginInfo.getUser().toString();
        Date startPeriod = (startPeriodField.getDate() != null ? startPeriodField.getDate() : null);
        Date endPeriod = (endPeriodField.getDate() != null ? endPeriodField.getDate() : null);

        HashMap map = new HashMap();
        map.put("contractNo", contractNo);
        map.put("startPeriod", startPeriod);
        map.put("endPeriod", endPeriod);
        map.put("login", user);

        try {
            ReportLoader.loadReport("SOAForOthers", map, entityManager);
        } catch (JRException ex) {
            Logger.getLogger(StatementOfAccountReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Emails the Rent statement for the selected contract. Unlike printing, it stops with a
     * message when no contract is chosen, and the period pickers are passed as they are, null if
     * empty.
     */
    private void emailButtonActionPerformed(ActionEvent evt) {
        Contract contract = (Contract) contractFilter.getEntity();
        // The SOA goes to the contract's email, so a contract must be picked first.
        if (contract == null) {
            JOptionPane.showMessageDialog(this, "Please select Contract.");
            return;
        }
        String user = LoginInfo.getUser().toString();
        HashMap map = new HashMap();
        map.put("contractNo", contract != null ? contract.getContractNo() : null);
        map.put("startPeriod", startPeriodField.getDate());
        map.put("endPeriod", endPeriodField.getDate());
        map.put("login", user);
        try {
            // Whatever filters are set, only the Rent statement is rendered. It is produced as PDF
            // data and handed with the contract to SendToEmail. A JRException from rendering is
            // logged and nothing is sent.
            SendToEmail.sendSOA(contract, ReportLoader.getPDF("SOAForRental", map, entityManager));
        } catch (JRException ex) {
            Logger.getLogger(StatementOfAccountReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
