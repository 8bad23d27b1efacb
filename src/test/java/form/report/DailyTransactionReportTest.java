/*
 * Checks the Review Payments screen against three payments seeded before each test. Load must list
 * only the payments dated within the chosen range, together with the approver's name, and Print
 * must open a JasperViewer window. Each test cleans the database, seeds the rows, starts the
 * application and closes it afterwards.
 */
package form.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.toedter.calendar.JDateChooser;
import form.MainMDI;
import java.awt.Frame;
import java.awt.Window;
import java.util.GregorianCalendar;
import javax.swing.JTable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testutil.App;
import testutil.Ui;

/** Review Payments: the receipts of a date range with their approver, and their printout. */
class DailyTransactionReportTest {

    private MainMDI main;
    private DailyTransactionReport form;

    @BeforeEach
    void start() {
        Ui.cleanDatabase();
        // AR-1 is approved and AR-2 and AR-3 are not; the range set below covers only the first
        // two payment days, so AR-3 falls outside it.
        Ui.sql("INSERT INTO company (CompanyCode, CompanyName) VALUES ('CO', 'Company')",
                "INSERT INTO building (BuildingCode, BuildingName, CompanyCode) VALUES ('B1', 'Tower', 'CO')",
                "INSERT INTO contract (ContractNo, CustomerName, ContractStart, ContractEnd, BuildingCode, Status, WaterStatus,"
                + " ElectricityStatus, PaymentType) VALUES ('C-00001', 'Acme', '2026-01-01', '2026-12-31', 'B1', 'A', 'A', 'A', '2')",
                "INSERT INTO paymentsummary (PaymentNo, ContractNo, PaymentDate, TotalAmount, Status, ApprovedBy) VALUES"
                + " ('AR-1', 'C-00001', '2026-03-01', 500, 'A', 'admin'), ('AR-2', 'C-00001', '2026-03-02', 700, 'N', NULL),"
                + " ('AR-3', 'C-00001', '2026-03-03', 900, 'N', NULL)");
        main = App.start("admin", "admin123");
        form = App.open(main, "Review Payments");
        // GregorianCalendar months count from zero, so month 2 is March, the month of the payment
        // rows.
        Ui.onEdt(() -> {
            ((JDateChooser) Ui.field(form, "dateFromField")).setDate(new GregorianCalendar(2026, 2, 1).getTime());
            ((JDateChooser) Ui.field(form, "dateToField")).setDate(new GregorianCalendar(2026, 2, 2).getTime());
        });
    }

    @AfterEach
    void close() {
        App.close(main);
    }

    @Test
    void loadListsTheReceiptsOfTheRangeWithTheirApprover() {
        Ui.onEdt(() -> Ui.findButton(form.getContentPane(), "Load").doClick());
        JTable table = Ui.field(form, "resultTable");
        // Two rows, AR-1 and AR-2, without AR-3.
        assertEquals(2, table.getRowCount());
        assertEquals("AR-1", table.getValueAt(0, 0));
        assertEquals("Acme", table.getValueAt(0, 2));
        assertEquals(500.0, ((Number) table.getValueAt(0, 3)).doubleValue());
        assertEquals("A", table.getValueAt(0, 4));
        // The approved payment shows a name text in column 5; AR-2 has no approver and shows an
        // empty string rather than null.
        assertEquals("Admin, System", table.getValueAt(0, 5));
        assertEquals("AR-2", table.getValueAt(1, 0));
        assertEquals("", table.getValueAt(1, 5));
    }

    @Test
    void printShowsTheReviewedPaymentsReport() {
        // Skipped, not failed, when the compiled report is not on the classpath.
        assumeTrue(ClassLoader.getSystemResource("report/ReviewedPayments.jasper") != null, "ReviewedPayments.jasper not built yet");
        Ui.clickLater(Ui.findButton(form.getContentPane(), "Print"));
        // Polls every 100 ms for up to 30 seconds for a showing frame whose title contains
        // JasperViewer.
        long end = System.currentTimeMillis() + 30000;
        Frame found = null;
        while (found == null && System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window instanceof Frame && window.isShowing() && ((Frame) window).getTitle().contains("JasperViewer")) {
                    found = (Frame) window;
                }
            }
            Ui.sleep(100);
        }
        // Copied to a local that is never reassigned, so the lambda below can use it.
        Frame viewer = found;
        assertTrue(viewer != null, "no JasperViewer window");
        Ui.onEdt(viewer::dispose);
    }
}
