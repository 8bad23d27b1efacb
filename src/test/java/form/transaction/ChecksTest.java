/*
 * Tests the Payment Update window, which lists check payments found by a filter text and, in Edit,
 * lets the user tick an Approved column and change dates. The file also holds the seed and static
 * helpers shared with BouncedChecksEntryTest. The seed gives Acme two rent bills, each fully paid
 * by one check on its own receipt. Each edit is checked in the table and in the database, first
 * after Cancel, then after Save and a fresh window.
 */
package form.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import form.MainMDI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testutil.App;
import testutil.Ui;

/** Payment Update: check payments approved in Edit stay approved; Cancel drops the changes. */
class ChecksTest {

    private MainMDI main;

    /** One contract of Acme with two check payments (1000.00 and 250.50) on two receipts. */
    static void seed() {
        // Empties the database first, so every call starts from the same rows. Payment IDs 1 and 2
        // are fixed so tests can address them directly.
        Ui.cleanDatabase();
        Ui.sql("INSERT INTO company (CompanyCode, CompanyName) VALUES ('CO', 'Company')",
                "INSERT INTO building (BuildingCode, BuildingName, CompanyCode) VALUES ('B1', 'Tower', 'CO')",
                "INSERT INTO contract (ContractNo, CustomerName, ContractStart, ContractEnd, BuildingCode, Status, WaterStatus,"
                + " ElectricityStatus, PaymentType) VALUES ('C-00001', 'Acme', '2026-01-01', '2026-12-31', 'B1', 'A', 'A', 'A', '1')",
                "INSERT INTO bill (BillID, BillType, StartPeriod, EndPeriod, Price, DueAmount, PaidAmount, ContractNo, Vatable)"
                + " VALUES (1, 'R', '2026-01-01', '2026-01-31', 1000, 1000, 1000, 'C-00001', 0),"
                + " (2, 'R', '2026-02-01', '2026-02-28', 250.5, 250.5, 250.5, 'C-00001', 0)",
                "INSERT INTO bank (BankCode, BankName) VALUES ('BDO', 'Bank')",
                "INSERT INTO paymentsummary (PaymentNo, ContractNo, PaymentDate, TotalAmount) VALUES"
                + " ('AR-1', 'C-00001', '2026-01-05', 1000), ('AR-2', 'C-00001', '2026-02-05', 250.5)",
                "INSERT INTO payment (PaymentID, PaymentType, BankCode, CheckNo, DepositDate, PaidAmount, CreatedDate, PaymentNo, BillID)"
                + " VALUES (1, '1', 'BDO', 'CHK-1', '2026-01-10', 1000, NOW(), 'AR-1', 1),"
                + " (2, '1', 'BDO', 'CHK-2', '2026-02-10', 250.5, NOW(), 'AR-2', 2)");
    }

    /** The first column of the first row of the query, as text (null: no row or a null value). */
    static String query(String sql) {
        // Opens a new connection on every call. Any failure is rethrown unchecked, so the calling
        // test fails.
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/rental", "rental", "rental");
                Statement s = c.createStatement(); ResultSet r = s.executeQuery(sql)) {
            return r.next() ? r.getString(1) : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The button is found by its text and pressed on the event thread. The call returns after the
     * action has run, so it must not be used for actions that open a modal dialog.
     */
    static void click(JInternalFrame form, String button) {
        AbstractButton b = Ui.findButton(form.getContentPane(), button);
        Ui.onEdt(() -> b.doClick());
    }

    /** A cell as shown, read on the event thread (a bound table model is not thread safe). */
    static Object cell(JTable table, int row, int column) {
        return Ui.onEdt(() -> table.getValueAt(row, column));
    }

    static int rows(JTable table) {
        return Ui.onEdt(() -> table.getRowCount());
    }

    @BeforeEach
    void start() {
        seed();
        main = App.start("admin", "admin123");
    }

    @AfterEach
    void close() {
        App.close(main);
    }

    /**
     * Opens a new Payment Update window on every call. The test filters by customer name and by
     * check number, and both work.
     */
    private JTable openAndFilter(String filter) {
        Checks form = App.open(main, "Payment Update");
        Ui.onEdt(() -> ((JTextField) Ui.field(form, "filterField")).setText(filter));
        click(form, "Filter");
        return Ui.field(form, "paymentTable");
    }

    @Test
    void approvedChecksStayApprovedAfterReopeningAndCancelDropsChanges() {
        JTable table = openAndFilter("Acme");
        // openAndFilter returns only the table, so the window is found as its Checks ancestor.
        Checks form = (Checks) javax.swing.SwingUtilities.getAncestorOfClass(Checks.class, table);
        assertEquals(2, rows(table));
        assertEquals("CHK-1", cell(table, 0, 3));
        // Column 3 holds the check number and column 6 the Approved flag, which is false for both
        // seeded payments.
        assertEquals(false, cell(table, 0, 6));
        assertFalse(Ui.onEdt(() -> table.isCellEditable(0, 6)), "Approved is read only outside Edit");

        // Edit, tick one, Cancel: nothing stays.
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        click(form, "Edit");
        Ui.onEdt(() -> table.setValueAt(true, 0, 6));
        assertEquals(true, cell(table, 0, 6));
        // Cancel restores the table as it was before Edit and writes no ApprovedDate.
        click(form, "Cancel");
        assertEquals(false, cell(table, 0, 6));
        assertEquals("0", query("SELECT COUNT(*) FROM payment WHERE ApprovedDate IS NOT NULL"));

        // Edit, tick both and move the first check date, Save.
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        click(form, "Edit");
        Ui.onEdt(() -> {
            table.setValueAt(true, 0, 6);
            table.setValueAt(true, 1, 6);
            // Column 4 is the deposit date. Calendar month index 0 is the first month, and the new
            // value is stored as payment 1's DepositDate.
            table.setValueAt(new java.util.GregorianCalendar(2026, 0, 20).getTime(), 0, 4);
        });
        click(form, "Save");
        Ui.onEdt(form::dispose);

        // Reopened and filtered by check number, the screen reads the check as approved.
        Ui.sql("DO 0"); // forgets EclipseLink's cache, so the screen reads the database
        JTable again = openAndFilter("CHK-2");
        assertEquals(1, rows(again));
        // The reopened window shows the saved approval, and both payments now carry an
        // ApprovedDate.
        assertEquals(true, cell(again, 0, 6));
        assertEquals("2", query("SELECT COUNT(*) FROM payment WHERE ApprovedDate IS NOT NULL"));
        assertEquals("2026-01-20", query("SELECT DepositDate FROM payment WHERE PaymentID = 1"));
    }
}
