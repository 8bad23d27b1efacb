/*
 * Drives the Billing window through its buttons and filter fields, as a user would, against a
 * database that is emptied and seeded before each test with two contracts of one building and five
 * bills, only one of which has a payment. Each test checks results in two places: table cells,
 * read through the form's table on the event thread, and stored rows, read through query, which
 * opens its own JDBC connection on each call. press clicks without waiting, so the test can read
 * or answer the message dialog that follows, and click runs the action to its end. The app starts
 * after the seed, so the form loads the seeded rows, and it is closed after each test.
 */
package form.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.toedter.calendar.JDateChooser;
import form.MainMDI;
import java.awt.Frame;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.GregorianCalendar;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import lookup.BaseLookup;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.swing.JRViewerController;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testutil.App;
import testutil.Ui;

/** Billing: load by filters, generate utility bills, Paid, Remove Bill and the four previews. */
class BillingEntryTest {

    private MainMDI main;
    private BillingEntry form;
    private JTable table;

    /**
     * The seed runs before App.start so the app and the Billing form see these rows on their first
     * load. The building's rates of 10 and 5 become the prices of the generated electricity and
     * water bills.
     */
    @BeforeEach
    void start() {
        Ui.cleanDatabase();
        // Bill 1 is the only bill with a payment, which is why Remove Bill later refuses it and
        // accepts the CUSA bill.
        Ui.sql("INSERT INTO company (CompanyCode, CompanyName) VALUES ('CO', 'Company')",
                "INSERT INTO building (BuildingCode, BuildingName, CompanyCode, ElectricityRate, WaterRate) VALUES ('B1', 'Tower', 'CO', 10, 5)",
                "INSERT INTO unit (UnitID, UnitName, BuildingCode) VALUES (1, 'U1', 'B1'), (2, 'U2', 'B1')",
                "INSERT INTO contract (ContractNo, CustomerName, ContractStart, ContractEnd, BuildingCode, Status, WaterStatus,"
                + " ElectricityStatus, PaymentType, Industry) VALUES ('C-00001', 'Acme', '2026-01-01', '2026-12-31', 'B1', 'A', 'A', 'A', '1', 'Retail'),"
                + " ('C-00002', 'Beta', '2026-01-01', '2026-12-31', 'B1', 'A', 'A', 'A', '1', 'Retail')",
                "INSERT INTO unitcontract (ContractNo, UnitID) VALUES ('C-00001', 1), ('C-00002', 2)",
                "INSERT INTO bill (BillID, BillType, StartPeriod, EndPeriod, Price, CUSA, DueAmount, ContractNo, Vatable,"
                + " PreviousReading, CurrentReading, CurrentReadingDate) VALUES"
                + " (1, 'R', '2026-03-01', '2026-03-31', 1000, 0, 1000, 'C-00001', 0, NULL, NULL, NULL),"
                + " (2, 'E', '2026-02-01', '2026-02-28', 10, 0, 500, 'C-00001', 0, 100, 150, '2026-02-28'),"
                + " (3, 'W', '2026-02-01', '2026-02-28', 5, 0, 100, 'C-00001', 0, 20, 40, '2026-02-28'),"
                + " (4, 'C', '2026-02-01', '2026-02-28', 0, 200, 200, 'C-00001', 0, NULL, NULL, NULL),"
                + " (5, 'R', '2026-02-01', '2026-02-28', 800, 0, 800, 'C-00002', 0, NULL, NULL, NULL)",
                "INSERT INTO paymentsummary (PaymentNo, ContractNo, PaymentDate, TotalAmount) VALUES ('AR-1', 'C-00001', '2026-03-05', 1000)",
                "INSERT INTO payment (PaymentType, PaidAmount, CreatedDate, PaymentNo, BillID) VALUES ('0', 1000, NOW(), 'AR-1', 1)");
        main = App.start("admin", "admin123");
        form = App.open(main, "Billing");
        // The table is fetched once. Later loads change its rows, and the same JTable object stays
        // in use.
        table = Ui.field(form, "billTable");
    }

    @AfterEach
    void close() {
        App.close(main);
    }

    /**
     * Months are one-based here and shifted for GregorianCalendar, whose months start at zero, so
     * month 3 becomes calendar index 2. The time is midnight in the default zone, which is how the
     * form's date cells compare equal to these values.
     */
    private static Date day(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    /**
     * Runs doClick on the event thread and returns after the handler has run. Use it only for
     * actions that show no modal dialog, because a modal dialog would block that thread.
     */
    private void click(String button) {
        Ui.onEdt(() -> Ui.findButton(form.getContentPane(), button).doClick());
    }

    /** Presses the button without waiting, for actions that may show a message. */
    private void press(String button) {
        Ui.clickLater(Ui.findButton(form.getContentPane(), button));
    }

    /**
     * Returns the first column of the first row as text, or null when there is no row or the value
     * is SQL NULL. A SQLException is rethrown unchecked, so the test fails.
     */
    private static String query(String sql) {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/rental", "rental", "rental");
                Statement s = c.createStatement(); ResultSet r = s.executeQuery(sql)) {
            return r.next() ? r.getString(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the filters as the user does and presses Load; returns the rows shown. */
    private int load(String type, Date start, Date end) {
        // All three filters are set in one event-thread task before Load. A null date leaves that
        // bound of the filter empty.
        Ui.onEdt(() -> {
            ((JComboBox) Ui.field(form, "billTypeComboBox")).setSelectedItem(type);
            ((JDateChooser) Ui.field(form, "startPeriodField")).setDate(start);
            ((JDateChooser) Ui.field(form, "endPeriodField")).setDate(end);
        });
        click("Load");
        return rows();
    }

    private int rows() {
        // The row count is read on the event thread, like the cells, because the model changes
        // there.
        return Ui.onEdt(table::getRowCount);
    }

    /** Table cells are read on the event thread: the binding's model is not thread-safe. */
    private Object cell(int row, int column) {
        return Ui.onEdt(() -> table.getValueAt(row, column));
    }

    /**
     * The where text is pasted into the SQL as is, so callers pass a full condition. "1 = 1"
     * counts every bill: five after the seed.
     */
    private String count(String where) {
        return query("SELECT COUNT(*) FROM bill WHERE " + where);
    }

    @Test
    void loadFiltersByTypeDatesAndContract() {
        // "Utilities" shows the first contract's two metered bills and "CUSA" its single bill,
        // whose column 3 holds the type as the char 'C'.
        assertEquals(4, load("All", null, null));
        assertEquals(2, load("Utilities", null, null));
        assertEquals(1, load("CUSA", null, null));
        assertEquals('C', cell(0, 3));
        // A start date alone keeps only rent bill 1, the one bill in that month. A start and an
        // end around the previous month give three rows.
        assertEquals(1, load("All", day(2026, 3, 1), null));
        assertEquals(3, load("All", day(2026, 2, 1), day(2026, 2, 28)));

        BaseLookup lookup = Ui.field(form, "contractLookup");
        // The lookup's dialog is modal, so its button is pressed without waiting. Picking the
        // dialog's second row narrows Load to Beta's contract, whose only bill is bill 5, with
        // 800.0 in column 9.
        Ui.clickLater(Ui.findButton(lookup, "..."));
        JDialog contracts = Ui.waitDialog("Contracts");
        JTable rows = Ui.field(contracts, "table");
        Ui.onEdt(() -> rows.setRowSelectionInterval(1, 1));
        Ui.onEdt(() -> Ui.findButton(contracts, "OK").doClick());
        Ui.waitClosed(contracts);
        assertEquals(1, load("All", null, null));
        assertEquals(800.0, cell(0, 9));
    }

    @Test
    void generateBillsFromLastReadingsCancelThenSave() {
        // Generate Bills needs only the start period. The two rows are the first contract's
        // electricity and water bills for that month.
        Ui.onEdt(() -> ((JDateChooser) Ui.field(form, "startPeriodField")).setDate(day(2026, 3, 1)));
        click("Generate Bills");
        assertEquals(2, rows());
        // Cancel must discard the generated rows without writing them and reload the stored bills,
        // which brings the table back to four rows.
        click("Cancel");
        assertEquals("0", count("BillType IN ('E', 'W') AND StartPeriod = '2026-03-01'"));
        assertEquals(4, rows(), "Cancel reloads the bills");

        Ui.onEdt(() -> ((JDateChooser) Ui.field(form, "startPeriodField")).setDate(day(2026, 3, 1)));
        click("Generate Bills");
        assertEquals(2, rows());
        // Each generated row carries the last reading of the previous bill of its type into column
        // 4 (150 and 40), that reading's date into column 5 and the building rate into column 8
        // (10 and 5).
        assertEquals('E', cell(0, 3));
        assertEquals(150.0, cell(0, 4));
        assertEquals(day(2026, 2, 28), cell(0, 5));
        assertEquals(10.0, cell(0, 8));
        assertEquals('W', cell(1, 3));
        assertEquals(40.0, cell(1, 4));
        assertEquals(5.0, cell(1, 8));
        // Columns 6 and 7 take the new reading and its date. Only the electricity row gets a date,
        // and with that row selected, Copy Reading Dates copies the date to the water row.
        Ui.onEdt(() -> {
            table.setValueAt(180.0, 0, 6);
            table.setValueAt(55.0, 1, 6);
            table.setValueAt(day(2026, 3, 31), 0, 7);
            table.setRowSelectionInterval(0, 0);
        });
        click("Copy Reading Dates");
        assertEquals(day(2026, 3, 31), cell(1, 7));
        press("Save");
        Ui.settle();

        // BaseAmount is consumption times rate: (180 - 150) × 10 = 300 for electricity and (55 -
        // 40) × 5 = 75 for water. EndPeriod follows the reading date.
        assertEquals("E 150 180 2026-03-31 00:00:00 2026-03-31 300",
                query("SELECT CONCAT_WS(' ', BillType, PreviousReading, CurrentReading, CurrentReadingDate, EndPeriod,"
                        + " BaseAmount) FROM bill WHERE BillType = 'E' AND StartPeriod = '2026-03-01' AND ContractNo = 'C-00001'"));
        assertEquals("W 40 55 2026-03-31 00:00:00 2026-03-31 75",
                query("SELECT CONCAT_WS(' ', BillType, PreviousReading, CurrentReading, CurrentReadingDate, EndPeriod,"
                        + " BaseAmount) FROM bill WHERE BillType = 'W' AND StartPeriod = '2026-03-01' AND ContractNo = 'C-00001'"));
        assertEquals("2", count("StartPeriod = '2026-03-01' AND BillType IN ('E', 'W')"));

        // A second generation for a month that already has stored utility bills stops at a
        // message. The total stays at the five seeded bills plus the two saved ones.
        press("Generate Bills");
        assertEquals("Already have utility billing for that month.", Ui.message());
        assertEquals("7", count("1 = 1"));
    }

    @Test
    void paidSetsSelectedRowsPaidToDueInEdit() {
        // Paid is disabled outside Edit. In Edit it sets PaidAmount to DueAmount on the selected
        // rows only, so Beta's bill 5, which is not loaded here, stays unpaid.
        assertEquals(2, load("Utilities", null, null));
        assertFalse(((JButton) Ui.field(form, "paidButton")).isEnabled());
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 1));
        click("Edit");
        click("Paid");
        press("Save");
        Ui.settle();
        assertEquals("2", count("BillType IN ('E', 'W') AND PaidAmount = DueAmount AND DueAmount > 0"));
        assertEquals("0", count("BillID = 5 AND PaidAmount > 0"));
    }

    @Test
    void removeBillRefusesBillWithPaymentsAndRemovesOthers() {
        // Bill 1 has a payment, so Remove Bill shows a refusal and the bill stays. The CUSA bill
        // has no payment and is deleted after Yes, which leaves the table empty.
        assertEquals(1, load("All", day(2026, 3, 1), null));
        press("Remove Bill");
        assertEquals("Cannot remove bill.", Ui.message());
        assertEquals("1", count("BillID = 1"));

        assertEquals(1, load("CUSA", null, null));
        press("Remove Bill");
        Ui.answer("Yes");
        assertEquals("0", count("BillID = 4"));
        assertEquals(0, rows());
    }

    @Test
    void generateWithNoMonthAsksForMonth() {
        // With no start period, Generate Bills stops at a message. Load stays enabled and the
        // count stays at five, showing that the form went no further.
        press("Generate Bills");
        assertEquals("Select month.", Ui.message());
        assertTrue(Ui.findButton(form.getContentPane(), "Load").isEnabled());
        assertEquals("5", count("1 = 1"));
    }

    @Test
    void generateWithOnlyTheEndPeriodAsksForMonth() {
        // An end period alone does not count as the month: only the start period does.
        Ui.onEdt(() -> ((JDateChooser) Ui.field(form, "endPeriodField")).setDate(day(2026, 3, 31)));
        press("Generate Bills");
        assertEquals("Select month.", Ui.message());
        assertTrue(Ui.findButton(form.getContentPane(), "Load").isEnabled());
    }

    /** Presses the preview button and returns the text of the JasperViewer it opened, closing it. */
    private String preview(String button) {
        click(button);
        // Polls up to 200 rounds of 50 ms, about ten seconds, because the viewer can appear after
        // the click returns. The first showing Frame whose title contains JasperViewer is used.
        // Its JRViewerController is reached through the fields viewer and viewerContext, and the
        // frame is disposed after reading, so the next preview finds its own frame.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof Frame && window.isShowing() && ((Frame) window).getTitle().contains("JasperViewer")) {
                    JRViewerController viewer = Ui.field(Ui.field(window, "viewer"), "viewerContext");
                    StringBuilder text = new StringBuilder();
                    for (JRPrintPage page : viewer.getJasperPrint().getPages()) {
                        collect(page.getElements(), text);
                    }
                    Ui.onEdt(window::dispose);
                    return text.toString();
                }
            }
            Ui.sleep(50);
        }
        // Reaching this point means no viewer appeared within the polling time.
        throw new AssertionError("no JasperViewer for " + button);
    }

    /**
     * Appends the full text of each text element followed by '|', and descends into frames, which
     * hold their own elements. Other element kinds add nothing.
     */
    private static void collect(java.util.List<JRPrintElement> elements, StringBuilder text) {
        for (JRPrintElement element : elements) {
            if (element instanceof JRPrintText) {
                text.append(((JRPrintText) element).getFullText()).append('|');
            } else if (element instanceof JRPrintFrame) {
                collect(((JRPrintFrame) element).getElements(), text);
            }
        }
    }

    @Test
    void previewsShowTheSelectedBillsPeriodCompanyAndContract() {
        // Three rows from the previous month are loaded and the first, a bill of Acme's contract,
        // is selected. Every preview prints that bill's period, its previous reading period and
        // the company. Preview Bill is limited to that contract, while Preview All Bills covers
        // both contracts.
        assertEquals(3, load("All", day(2026, 2, 1), day(2026, 2, 28)));
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));

        String reading = preview("Preview Reading");
        assertTrue(reading.contains("Period 202602 (previous reading period 202601) - company CO"), reading);
        assertTrue(reading.contains("Acme") && reading.contains("Electricity") && reading.contains("Water"), reading);
        String summary = preview("Preview Summary");
        assertTrue(summary.contains("Period 202602 (previous reading period 202601) - company CO"), summary);
        assertTrue(summary.contains("Acme"), summary);
        String bill = preview("Preview Bill");
        assertTrue(bill.contains("Contract No. C-00001 - period 202602"), bill);
        assertTrue(bill.contains("Acme") && !bill.contains("Beta"), bill);
        String all = preview("Preview All Bills");
        assertTrue(all.contains("All contracts - period 202602"), all);
        assertTrue(all.contains("Acme") && all.contains("Beta"), all);
    }

    @Test
    void generateAfterRemoveBillReadsTheLastBillLeft() {
        // Beta's electricity is made inactive, so Beta gets no electricity row. Bills 6 and 7 hold
        // successive water readings (60 to 62, then 62 to 70), and bill 8 is a rent bill in the
        // month that is generated.
        Ui.sql("UPDATE contract SET ElectricityStatus = 'I' WHERE ContractNo = 'C-00002'",
                "INSERT INTO bill (BillID, BillType, StartPeriod, EndPeriod, Price, CUSA, DueAmount, ContractNo, Vatable,"
                + " PreviousReading, CurrentReading, CurrentReadingDate) VALUES"
                + " (6, 'W', '2026-02-01', '2026-02-28', 5, 0, 10, 'C-00002', 0, 60, 62, '2026-02-28'),"
                + " (7, 'W', '2026-03-01', '2026-03-31', 5, 0, 40, 'C-00002', 0, 62, 70, '2026-03-31'),"
                + " (8, 'R', '2026-04-01', '2026-04-30', 800, 0, 800, 'C-00002', 0, NULL, NULL, NULL)");
        Ui.onEdt(() -> ((JDateChooser) Ui.field(form, "startPeriodField")).setDate(day(2026, 4, 1)));
        click("Generate Bills");
        // The first generation reads the latest water bill, bill 7, whose current reading is 70.
        assertEquals(70.0, cell(0, 4));
        click("Cancel");
        // Loading utilities from the previous month onward finds only bill 7, which has no payment
        // and is removed after Yes.
        assertEquals(1, load("Utilities", day(2026, 3, 1), null));
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        press("Remove Bill");
        Ui.answer("Yes");
        Ui.onEdt(() -> ((JDateChooser) Ui.field(form, "startPeriodField")).setDate(day(2026, 4, 1)));
        // Generating again falls back to bill 6, the last water bill left. Its reading of 62 and
        // its reading date carry over, and Save stores that date as PreviousReadingDate.
        click("Generate Bills");
        assertEquals(1, rows());
        assertEquals(62.0, cell(0, 4));
        assertEquals(day(2026, 2, 28), cell(0, 5));
        Ui.onEdt(() -> table.setValueAt(75.0, 0, 6));
        press("Save");
        Ui.settle();
        assertEquals("62 2026-02-28 00:00:00", query("SELECT CONCAT_WS(' ', PreviousReading, PreviousReadingDate) FROM bill"
                + " WHERE BillType = 'W' AND StartPeriod = '2026-04-01'"));
    }
}
