/*
 * Drives the Payment Entry and Payables screens through Swing and checks both what their tables
 * show and what ends up in the MariaDB rental database. Each test reseeds the database, opens a
 * screen inside one shared main window and keeps that screen and its summary and line tables in
 * fields. The helpers run every read and click on the event thread. Where a click opens a modal
 * dialog, the test uses clickLater and then reads or answers the dialog. A GreenMail SMTP server
 * catches the mail sent by the send test.
 */
package form.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.toedter.calendar.JDateChooser;
import entity.Contract;
import form.MainMDI;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import java.awt.Frame;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import lookup.BaseLookup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import testutil.App;
import testutil.Ui;

/** Payment Entry / Payables: filter, add, split, detail delete, edit, cancel, delete, approve, print, send. */
class PaymentEntryTest {

    /**
     * SMTP only, on a free port with no login; the send test passes the port it got to the app
     * through mail.smtp.port.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    /**
     * Started by the first open of a test and reused, so a second open shows another screen inside
     * the same main window.
     */
    private MainMDI main;
    /**
     * Replaced by every open; the approve test assigns an earlier screen back to make the helpers
     * act on it again.
     */
    private PaymentEntry form;
    private JTable summary;
    private JTable lines;

    /** Acme (cash) has bill 1 (1000 due, 400 paid by two lines of AR-202601-00001) and bill 2 (500);
     *  AR-202601-00003 is approved; the ended contract's payment AR-202601-00002 is never listed. */
    @BeforeEach
    void seed() {
        // Clearing first keeps the fixed keys below, such as BillID 1 to 3 and the AR numbers,
        // free for the inserts and for the assertions that name them.
        Ui.cleanDatabase();
        Ui.sql("INSERT INTO company (CompanyCode, CompanyName) VALUES ('CO', 'Company')",
                "INSERT INTO building (BuildingCode, BuildingName, CompanyCode) VALUES ('B1', 'Tower', 'CO')",
                "INSERT INTO contract (ContractNo, CustomerName, ContractStart, ContractEnd, BuildingCode, Status, WaterStatus,"
                + " ElectricityStatus, PaymentType, Email) VALUES ('C-00001', 'Acme', '2026-01-01', '2026-12-31', 'B1', 'A', 'A', 'A', '2',"
                + " 'acme@mail.example'), ('C-00002', 'Ended Co', '2025-01-01', '2025-12-31', 'B1', 'C', 'A', 'A', '2', NULL)",
                "INSERT INTO bill (BillID, BillType, StartPeriod, EndPeriod, Price, DueAmount, PaidAmount, ContractNo, Vatable) VALUES"
                + " (1, 'R', '2026-01-01', '2026-01-31', 1000, 1000, 400, 'C-00001', 0),"
                + " (2, 'R', '2026-02-01', '2026-02-28', 500, 500, 0, 'C-00001', 0),"
                + " (3, 'R', '2025-01-01', '2025-01-31', 100, 100, 100, 'C-00002', 0)",
                "INSERT INTO bank (BankCode, BankName) VALUES ('BDO', 'Bank')",
                "INSERT INTO paymentsummary (PaymentNo, ContractNo, PaymentDate, TotalAmount, Status) VALUES"
                + " ('AR-202601-00001', 'C-00001', '2026-01-05', 400, 'N'), ('AR-202601-00002', 'C-00002', '2026-01-06', 100, 'N'),"
                + " ('AR-202601-00003', 'C-00001', '2026-01-07', 0, 'A')",
                "INSERT INTO payment (PaymentID, PaymentType, PaidAmount, CreatedDate, PaymentNo, BillID) VALUES"
                + " (1, '2', 300, NOW(), 'AR-202601-00001', 1), (2, '2', 100, NOW(), 'AR-202601-00001', 1),"
                + " (3, '2', 100, NOW(), 'AR-202601-00002', 3)");
    }

    @AfterEach
    void close() {
        // Runs after every test, even a failed one, so each test starts its own main window.
        App.close(main);
    }

    private void open(String user, String item) {
        if (main == null) {
            // The password is the user code plus "123", matching the 'part123' row the rights test
            // inserts.
            main = App.start(user, user + "123");
        }
        form = App.open(main, item);
        summary = Ui.field(form, "summaryTable");
        lines = Ui.field(form, "paymentTable");
    }

    private void filter(String text) {
        // An empty filter lists every payment the screen shows.
        Ui.onEdt(() -> ((JTextField) Ui.field(form, "filterField")).setText(text));
        click("filterButton");
    }

    private void click(String button) {
        press(Ui.field(form, button));
    }

    /**
     * Static so it can also press buttons taken from dialogs, not only fields of the form.
     */
    private static void press(AbstractButton button) {
        Ui.onEdt(() -> button.doClick());
    }

    private void clickLater(String button) {
        // Used where the click opens a modal dialog; the following Ui.waitDialog, Ui.message or
        // Ui.answer picks that dialog up.
        Ui.clickLater(Ui.field(form, button));
    }

    private boolean enabled(String button) {
        return Ui.onEdt(((AbstractButton) Ui.field(form, button))::isEnabled);
    }

    /** The header's Amount field as shown. */
    private String amount() {
        JTextField field = Ui.field(form, "amountField");
        // Returns the formatted text, e.g. "300.00", not a number.
        return Ui.onEdt(() -> field.getText());
    }

    private void openFirst(String user, String item) {
        open(user, item);
        // With the seed this lists AR-202601-00001 and AR-202601-00003, so row 0 is
        // AR-202601-00001.
        filter("");
        Ui.onEdt(() -> summary.setRowSelectionInterval(0, 0));
    }

    /** Picks every row of the Bills dialog and presses OK. */
    private void pickBills(int expectedRows) {
        JDialog dialog = Ui.waitDialog("Bills");
        JTable table = Ui.field(dialog, "table");
        assertEquals(expectedRows, Ui.onEdt(table::getRowCount));
        Ui.onEdt(() -> table.selectAll());
        press(Ui.field(dialog, "okButton"));
        // Waiting for the dialog to close lets callers read the new lines straight after.
        Ui.waitClosed(dialog);
    }

    private static String query(String sql) {
        // Opens a new connection per call, so each check sees what the app has committed.
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/rental", "rental", "rental");
                ResultSet r = c.createStatement().executeQuery(sql)) {
            // Returns column 1 of the first row, or null when the query returns no rows.
            return r.next() ? r.getString(1) : null;
        } catch (SQLException e) {
            // Wraps the checked exception so the tests need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static Date date(int year, int month, int day) {
        // GregorianCalendar months count from zero, so date(2026, 3, 15) passes 2 and gives 15
        // March 2026.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    private Object cell(JTable table, int row, int col) {
        return Ui.onEdt(() -> table.getValueAt(row, col));
    }

    private void setContract(String contractNo) {
        EntityManager em = Ui.field(form, "entityManager");
        // Sets the lookup's entity from the form's own EntityManager instead of going through the
        // lookup's dialog.
        Ui.onEdt(() -> ((BaseLookup) Ui.field(form, "contractNoField")).setEntity(em.find(Contract.class, contractNo)));
    }

    @Test
    void filterMatchesNumberOrCustomerAndLeavesOutEndedContracts() {
        open("admin", "Payment Entry");
        filter("");
        // AR-202601-00002 belongs to the ended contract, so only 2 of the 3 seeded payments show.
        assertEquals(2, summary.getRowCount());
        assertEquals("AR-202601-00001", cell(summary, 0, 0));
        // "acm" matches the customer Acme, which owns both listed payments.
        filter("acm");
        assertEquals(2, summary.getRowCount());
        filter("01-00003");
        assertEquals(1, summary.getRowCount());
        filter("Ended");
        // Only Ended Co matches, and its payment is left out, giving 0 rows.
        assertEquals(0, summary.getRowCount());
    }

    @Test
    void addPicksBillsForTheirUnpaidRestAndSaveNumbersByPaymentMonth() {
        open("admin", "Payment Entry");
        click("addButton");
        setContract("C-00001");
        Ui.onEdt(() -> ((JDateChooser) Ui.field(form, "paymentDateField")).setDate(date(2026, 3, 15)));
        clickLater("addDetailButton");
        pickBills(2);
        assertEquals(2, lines.getRowCount());
        // Column 7 starts at each bill's unpaid rest: bill 1 has 1000 - 400 = 600, bill 2 has 500
        // - 0 = 500.
        assertEquals(600.0, cell(lines, 0, 7));
        assertEquals(500.0, cell(lines, 1, 7));
        List<?> banks = Ui.field(form, "bankList");
        Ui.onEdt(() -> {
            // Payment type "1" takes a bank, check number and check date, which the SQL check
            // below reads back.
            lines.setValueAt("1", 0, 2);
            lines.setValueAt(banks.get(0), 0, 3);
            lines.setValueAt("CHK-9", 0, 4);
            lines.setValueAt(date(2026, 3, 20), 0, 5);
            lines.setValueAt(250.0, 0, 7);
        });
        click("saveButton");
        // The number follows the March payment date, and it is the first for that month:
        // AR-202603-00001.
        assertEquals("AR-202603-00001", cell(summary, 0, 0));
        // 250 on bill 1 plus the untouched 500 on bill 2 gives 750.
        assertEquals(750.0, cell(summary, 0, 4));
        assertEquals("2|750", query("SELECT CONCAT(COUNT(*), '|', SUM(PaidAmount)) FROM payment WHERE PaymentNo = 'AR-202603-00001'"));
        assertEquals("1|BDO|CHK-9|2026-03-20", query("SELECT CONCAT_WS('|', PaymentType, BankCode, CheckNo, DepositDate) FROM payment"
                + " WHERE PaymentNo = 'AR-202603-00001' AND PaidAmount = 250"));
        assertEquals("750|2026-03-15", query("SELECT CONCAT_WS('|', TotalAmount, PaymentDate) FROM paymentsummary WHERE PaymentNo = 'AR-202603-00001'"));
        // Bill 1's paid amount goes from 400 to 400 + 250 = 650.
        assertEquals("650", query("SELECT PaidAmount FROM bill WHERE BillID = 1"));
    }

    @Test
    void splitAddsTheAskedNumberOfEmptyLinesForEachPickedBill() {
        openFirst("admin", "Payment Entry");
        AtomicBoolean offEdt = new AtomicBoolean();
        // compareAndSet from false keeps the first off-thread model event recorded even if later
        // events come on the event thread.
        Ui.onEdt(() -> lines.getModel().addTableModelListener(e -> offEdt.compareAndSet(false, !SwingUtilities.isEventDispatchThread())));
        // Split stays off until Edit is pressed.
        assertFalse(enabled("splitButton"));
        click("editButton");
        clickLater("splitButton");
        // Only one bill is offered here, and the count query below shows it is bill 2.
        pickBills(1);
        JDialog rows = Ui.waitDialog("Please input row number.");
        Ui.onEdt(() -> Ui.find(rows, JFormattedTextField.class).setText("2"));
        press(Ui.findButton(rows, "OK"));
        // Polls for up to 100 × 50 ms, about 5 seconds, because the two extra lines need not
        // arrive at once: 2 existing + 2 new = 4.
        for (int i = 0; i < 100 && lines.getRowCount() < 4; i++) {
            Ui.sleep(50);
        }
        assertEquals(4, lines.getRowCount());
        assertFalse(offEdt.get(), "lines were added off the event thread");
        assertEquals(0.0, cell(lines, 3, 7));
        // A new line starts at amount 0, with bill 2's 500 in column 6.
        assertEquals(500.0, cell(lines, 3, 6));
        click("saveButton");
        assertEquals("2", query("SELECT COUNT(*) FROM payment WHERE PaymentNo = 'AR-202601-00001' AND BillID = 2"));
    }

    @Test
    void deleteDetailKeepsTheLastLineEditCancelsAndDeleteFreesTheBills() {
        openFirst("admin", "Payment Entry");
        assertFalse(lines.isCellEditable(0, 5), "Check Date is locked outside Edit");
        click("editButton");
        assertTrue(lines.isCellEditable(0, 5));
        Ui.onEdt(() -> lines.setRowSelectionInterval(1, 1));
        // Row 1 is the 100 line, so the 300 line is left.
        click("deleteDetailButton");
        assertEquals(1, lines.getRowCount());
        clickLater("deleteDetailButton");
        assertEquals("Cannot delete the last remaining detail. You may delete the header instead.", Ui.message());
        click("saveButton");
        // One line, a total of 300, and bill 1's paid amount down from 400 to 300.
        assertEquals("1|300|300", query("SELECT CONCAT_WS('|', COUNT(*), s.TotalAmount, b.PaidAmount) FROM payment p"
                + " JOIN paymentsummary s ON s.PaymentNo = p.PaymentNo JOIN bill b ON b.BillID = p.BillID WHERE p.PaymentNo = 'AR-202601-00001'"));

        click("editButton");
        Ui.onEdt(() -> lines.setValueAt(50.0, 0, 7));
        // The header amount follows the edited line before any save.
        assertEquals("50.00", amount());
        click("cancelButton");
        // Cancel brings back the saved 300 in the line, the summary and the header.
        assertEquals(300.0, cell(lines, 0, 7));
        assertEquals(300.0, cell(summary, 0, 4));
        assertEquals("300.00", amount());
        assertEquals("300", query("SELECT PaidAmount FROM payment WHERE PaymentID = 1"));

        clickLater("deleteButton");
        assertEquals("Are you sure you want to delete this record?", Ui.answer("Yes"));
        assertEquals(1, summary.getRowCount());
        // COUNT makes the query return one row even with no lines left, so the subquery can report
        // bill 1's paid amount, now back to 0.
        assertEquals("0|0", query("SELECT CONCAT_WS('|', COUNT(*), (SELECT PaidAmount FROM bill WHERE BillID = 1))"
                + " FROM payment WHERE PaymentNo = 'AR-202601-00001'"));
        assertEquals("0", query("SELECT COUNT(*) FROM paymentsummary WHERE PaymentNo = 'AR-202601-00001'"));
    }

    @Test
    void approvedOnceByOneScreenIsRefusedOnTheOther() {
        openFirst("admin", "Payment Entry");
        // Keeps the Payment Entry screen, whose rows were loaded before the approval, so it can be
        // tried again later.
        PaymentEntry entry = form;
        openFirst("admin", "Payables");
        assertEquals("Payables", form.getTitle());
        clickLater("approveButton");
        assertEquals("AR-202601-00001 has been approved.", Ui.message());
        // DATE(ApprovedDate) = CURDATE() gives 1 when the approval is stamped with today's date.
        assertEquals("A|admin|1", query("SELECT CONCAT_WS('|', Status, ApprovedBy, DATE(ApprovedDate) = CURDATE()) FROM paymentsummary"
                + " WHERE PaymentNo = 'AR-202601-00001'"));
        // The status cell holds a Character, so it is compared with 'A', not "A".
        assertEquals('A', cell(summary, 0, 5));
        assertFalse(enabled("approveButton"));
        assertTrue(enabled("editButton"));
        form = entry;
        clickLater("approveButton");
        // The stale Payment Entry screen still refuses a second approval.
        assertEquals("This record is already approved.", Ui.message());
    }

    @Test
    void buttonsFollowTheGroupsRightsForTheTitle() {
        Ui.sql("INSERT INTO usergroup (GroupCode, Rights, CreatedDate) VALUES ('PART',"
                + " 'Payment Entry - View\\nPayment Entry - Edit\\nPayment Entry - Print', NOW())",
                "INSERT INTO `user` (UserCode, Password, GroupCode, LastName, FirstName, CreatedDate) VALUES ('part', 'part123', 'PART', 'P', 'P', NOW())");
        openFirst("part", "Payment Entry");
        assertTrue(enabled("editButton") && enabled("printButton"));
        assertFalse(enabled("approveButton") || enabled("deleteButton"));
        // Row 1 is AR-202601-00003, seeded as approved: edit, approve and delete turn off there,
        // while print stays on.
        Ui.onEdt(() -> summary.setRowSelectionInterval(1, 1));
        assertFalse(enabled("editButton") || enabled("approveButton") || enabled("deleteButton"));
        assertTrue(enabled("printButton"));
    }

    @Test
    void printShowsTheOfficialReceipt() {
        openFirst("admin", "Payment Entry");
        printAndClose();
    }

    @Test
    void editAndDeleteAfterPrintWorkOnTheRecordsInTheDatabase() {
        openFirst("admin", "Payment Entry");
        printAndClose();
        click("editButton");
        Ui.onEdt(() -> lines.setRowSelectionInterval(1, 1));
        click("deleteDetailButton");
        // After removing the 100 line, the remaining line goes from 300 to 250.
        Ui.onEdt(() -> lines.setValueAt(250.0, 0, 7));
        click("saveButton");
        // Line count, line sum and header total must all agree at 1, 250 and 250.
        assertEquals("1|250|250", query("SELECT CONCAT_WS('|', COUNT(*), SUM(PaidAmount), (SELECT TotalAmount FROM paymentsummary"
                + " WHERE PaymentNo = 'AR-202601-00001')) FROM payment WHERE PaymentNo = 'AR-202601-00001'"));
        printAndClose();
        clickLater("deleteButton");
        assertEquals("Are you sure you want to delete this record?", Ui.answer("Yes"));
        assertEquals("0", query("SELECT COUNT(*) FROM paymentsummary WHERE PaymentNo = 'AR-202601-00001'"));
    }

    /** Prints the selected receipt and closes the viewer it opens. */
    private void printAndClose() {
        click("printButton");
        Window viewer = null;
        // Polls Frame.getFrames for up to 200 × 50 ms, about 10 seconds, for a showing frame
        // titled JasperViewer.
        for (int i = 0; i < 200 && viewer == null; i++) {
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing() && frame.getTitle().equals("JasperViewer")) {
                    viewer = frame;
                }
            }
            Ui.sleep(50);
        }
        // Fails the test if the viewer never appeared, rather than letting it pass silently.
        assertTrue(viewer != null, "no JasperViewer");
        Ui.onEdt(viewer::dispose);
    }

    @Test
    void errorsStopAddDetailAndSave() {
        open("admin", "Payment Entry");
        click("addButton");
        clickLater("addDetailButton");
        // Add Detail is refused while no contract is set.
        assertEquals("No Contract selected.", Ui.message());
        setContract("C-00001");
        clickLater("addDetailButton");
        pickBills(2);
        // Bill 2 has 500 due, so 501 goes over by one.
        Ui.onEdt(() -> lines.setValueAt(501.0, 1, 7));
        clickLater("saveButton");
        assertEquals("Payment more than Due Amount.", Ui.message());
        Ui.onEdt(() -> {
            lines.setValueAt(500.0, 1, 7);
            // Payment type "1" with no bank set must fail on the bank.
            lines.setValueAt("1", 1, 2);
        });
        clickLater("saveButton");
        assertEquals("Bank is required.", Ui.message());
        // Both failed saves wrote nothing, so only the 3 seeded headers remain.
        assertEquals("3", query("SELECT COUNT(*) FROM paymentsummary"));
    }

    @Test
    void sendMailsTheReceiptToTheContractsEmail() throws Exception {
        // Set before the screen opens; these point the app's mail at the GreenMail port.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        System.setProperty("mail.from", "rental@mail.example");
        openFirst("admin", "Payment Entry");
        clickLater("sendButton");
        assertEquals("Email successfully sent.", Ui.message());
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        // The subject carries AR-202601-00001's payment date, 2026-01-05, as 01/05/2026.
        assertEquals("Official Receipt 01/05/2026", mails[0].getSubject());
        assertEquals("acme@mail.example", mails[0].getAllRecipients()[0].toString());
        Multipart parts = (Multipart) mails[0].getContent();
        assertEquals("OfficialReceipt.pdf", parts.getBodyPart(1).getFileName());
        // ISO-8859-1 turns each byte into one char, so the check reads the raw PDF header.
        assertTrue(new String(parts.getBodyPart(1).getInputStream().readAllBytes(), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    void approvedAndPrintAreOffWhenTheScreenOpensWithNoRow() {
        // open does not run the filter, so no summary row is selected when the buttons are read.
        open("clerk", "Payment Entry");
        assertFalse(enabled("approveButton") || enabled("printButton"));
    }
}
