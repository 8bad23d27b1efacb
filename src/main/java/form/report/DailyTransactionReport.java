/*
 * Runs a parameterized SQL query over payment summaries within a date range and shows the rows in
 * a ResultSetTable, then prints the same range through ReportLoader. The constructor first builds
 * the components, which include the form's own entity manager, and only then hands the table and
 * entity manager to BaseReport, so getResultSet has a connection to use. Load assembles the SQL
 * and its parameters from the two date pickers, both of which start at today. It then fetches the
 * rows through getResultSet and attaches renderers by column position. Print passes the same two
 * dates and this entity manager to the report loader.
 */
package form.report;

import com.toedter.calendar.JDateChooser;

import common.ReportLoader;

import control.ResultSetTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import net.sf.jasperreports.engine.JRException;

/**
 * Review Payments: the payment summaries (receipts) dated within a range, with their approver,
 * listed by Load and printed by Print (report ReviewedPayments).
 */
public class DailyTransactionReport extends BaseReport {

    /**
     * Lower bound, inclusive; clearing it drops the lower condition from both Load and the query.
     */
    private JDateChooser dateFromField;
    /**
     * Upper bound, inclusive; clearing it drops the upper condition.
     */
    private JDateChooser dateToField;
    /**
     * Serves both the SQL run by Load and the report run by Print.
     */
    private EntityManager entityManager;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JButton loadButton;
    private JButton printButton;
    /**
     * Starts with an empty model that has no columns; each Load replaces its contents with the
     * query result.
     */
    private ResultSetTable resultTable;

    public DailyTransactionReport() {
        initComponents();
        setBaseTable(resultTable);
        // Must follow initComponents, where entityManager is created; called earlier, it would
        // pass null.
        setBaseEntityManager(entityManager);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Left null in a GUI designer, so opening the form at design time does not need a
        // database.
        entityManager = (Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("PU").createEntityManager());
        jScrollPane1 = new JScrollPane();
        resultTable = new ResultSetTable();
        loadButton = new JButton();
        printButton = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        dateFromField = new JDateChooser();
        dateToField = new JDateChooser();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Lets the user sort the loaded rows by clicking a column header.
        resultTable.setAutoCreateRowSorter(true);
        resultTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{

                }
        ));
        resultTable.setName("resultTable"); // NOI18N
        jScrollPane1.setViewportView(resultTable);

        loadButton.setMnemonic('L');
        loadButton.setText("Load");
        loadButton.setName("loadButton"); // NOI18N
        // Each button forwards to its private handler below.
        loadButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });

        printButton.setMnemonic('P');
        printButton.setText("Print");
        printButton.setName("printButton"); // NOI18N
        printButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        jLabel1.setText("Date From:");
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setText("To:");
        jLabel2.setName("jLabel2"); // NOI18N

        // Both bounds start at today, the usual daily review.
        dateFromField.setDateFormatString(dateFormat);
        // Both pickers use the date format from BaseForm, so they show dates the same way the
        // other forms do.
        dateFromField.setDate(new Date());
        dateFromField.setName("dateFromField"); // NOI18N

        dateToField.setDateFormatString(dateFormat);
        dateToField.setDate(new Date());
        dateToField.setName("dateToField"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel1)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(dateFromField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jLabel2)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(dateToField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(loadButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(printButton)
                                        .addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(jLabel1)
                                .addComponent(dateFromField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel2)
                                .addComponent(dateToField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(loadButton)
                                .addComponent(printButton))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                        .addContainerGap())
        );

        pack();
    }

    /**
     * Lists the payment summaries whose payment date lies in the range, both bounds included; an
     * empty bound adds no condition.
     */
    private void loadButtonActionPerformed(ActionEvent evt) {
        // Dates go to the query as text in year-month-day form, one parameter for each
        // placeholder.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder sb = new StringBuilder();
        List<Object> parameters = new ArrayList<>();

        sb.append("  SELECT paymentsummary.PaymentNo 'Payment No' ");
        sb.append("        ,paymentsummary.PaymentDate 'Payment Date' ");
        sb.append("        ,contract.CustomerName 'Customer' ");
        sb.append("        ,paymentsummary.TotalAmount 'Total' ");
        sb.append("        ,paymentsummary.Status 'Status' ");
        // The approver as "Last, First Middle"; CONCAT_WS skips missing parts, so a receipt not
        // approved yet shows an empty text.
        sb.append("        ,CONCAT_WS(', ', approver.LastName, CONCAT_WS(' ', approver.FirstName, approver.MiddleName)) 'Approved By' ");
        sb.append("    FROM paymentsummary ");
        sb.append("    LEFT JOIN contract ");
        sb.append("          ON contract.ContractNo = paymentsummary.ContractNo ");
        sb.append("    LEFT JOIN `user` approver ");
        sb.append("          ON approver.UserCode = paymentsummary.ApprovedBy ");
        // An always-true condition, so each optional bound can simply begin with AND.
        sb.append("   WHERE 1=1 ");
        // Placeholders and parameters are added in the same order, which keeps the JDBC positions
        // aligned. For example, a From date with To cleared gives one condition and one parameter.
        if (dateFromField.getDate() != null) {
            sb.append("AND paymentsummary.PaymentDate >= ? ");
            // Passed as a bound parameter rather than pasted into the SQL text.
            parameters.add(sdf.format(dateFromField.getDate()));
        }
        if (dateToField.getDate() != null) {
            sb.append("AND paymentsummary.PaymentDate <= ? ");
            parameters.add(sdf.format(dateToField.getDate()));
        }
        // Sorted by date and then by payment number, so receipts of one day appear in number
        // order.
        sb.append("   ORDER BY paymentsummary.PaymentDate, paymentsummary.PaymentNo ");

        // Any SQLException comes back from getResultSet as an IllegalStateException, and it is not
        // caught here.
        resultTable.loadResultSet(getResultSet(sb.toString(), parameters.toArray()));

        // The indexes follow the SELECT: 1 payment date, 3 total, 4 status.
        resultTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
        resultTable.getColumnModel().getColumn(3).setCellRenderer(amountRenderer);
        resultTable.getColumnModel().getColumn(4).setCellRenderer(statusRenderer);
    }

    /**
     * Prints the reviewed payments of the range. A report failure is logged.
     */
    private void printButtonActionPerformed(ActionEvent evt) {
        try {
            // Either date may be null when its picker is cleared, and it is passed on unchanged.
            ReportLoader.showReviewedPayments(dateFromField.getDate(), dateToField.getDate(), entityManager);
        } catch (JRException ex) {
            // A report failure is logged at SEVERE with no message of its own, and the form stays
            // open.
            Logger.getLogger(DailyTransactionReport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
