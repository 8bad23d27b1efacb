/*
 * Tests the Reports menu: the Generate SOA screen's status filter, its five printout buttons and
 * its email button, the Payment Summary lookup, the dialog-driven reports, and printing without a
 * printer. Every test seeds the same contracts, bills and payment, then starts the application.
 * Reports are checked by reading every text element of the JasperPrint held by the showing viewer
 * window, which the viewer helper then closes. Mail is received by a GreenMail SMTP server
 * registered as a JUnit extension, or by a second server started inside the test that needs a
 * login.
 */
package form.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.toedter.calendar.JDateChooser;
import common.ReportLoader;
import form.MainMDI;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.awt.Window;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.print.PrintServiceLookup;
import javax.swing.JTextField;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import testutil.App;
import testutil.Ui;

/** Reports menu: Generate SOA (Load, the five SOA printouts, Email) and the dialog-driven reports. */
class ReportsTest {

    /**
     * An SMTP server on GreenMail's test setup with authentication off, so mail is accepted
     * without a login and read back with getReceivedMessages.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    private MainMDI main;

    /** Acme (C-00001, 12/2025-12/2026): bills of every SOA type, 3 paid, 3 unpaid from 2026, one paid in 2025.
     *  Beta (C-00002, 03/2026-02/2027): one unpaid rent bill in March 2026. */
    @BeforeEach
    void start() {
        Ui.cleanDatabase();
        // Shared prefixes of the insert statements; the value lists are appended below.
        String contract = "INSERT INTO contract (ContractNo, CustomerName, ContractStart, ContractEnd, BuildingCode, Status,"
                + " WaterStatus, ElectricityStatus, PaymentType, Email) VALUES ";
        String bill = "INSERT INTO bill (BillID, BillType, StartPeriod, EndPeriod, Price, CUSA, DueAmount, PaidAmount,"
                + " PreviousReading, CurrentReading, ContractNo) VALUES ";
        // Acme's bills 1 to 6 fall within the SOA start period: 1, 4 and 6 are fully paid, with
        // paid equal to due, and 2, 3 and 5 are unpaid, giving the 6 rows, 3 paid and 3 unpaid,
        // that the tests expect. Bill 7 lies before the start period and bill 8 belongs to Beta,
        // so neither may appear.
        Ui.sql("INSERT INTO company (CompanyCode, CompanyName) VALUES ('CO', 'Company')",
                "INSERT INTO building (BuildingCode, BuildingName, CompanyCode) VALUES ('B1', 'Tower', 'CO')",
                "INSERT INTO unit (UnitID, UnitName, BuildingCode) VALUES (1, 'U-101', 'B1')",
                contract + "('C-00001', 'Acme', '2025-12-01', '2026-12-31', 'B1', 'A', 'A', 'A', '1', 'acme@example.com'),"
                + " ('C-00002', 'Beta', '2026-03-01', '2027-02-28', 'B1', 'A', 'A', 'A', '1', NULL)",
                "INSERT INTO unitcontract (ContractNo, UnitID) VALUES ('C-00001', 1)",
                bill + "(1, 'R', '2026-01-01', '2026-01-31', 1000, 0, 1000, 1000, NULL, NULL, 'C-00001'),"
                + " (2, 'R', '2026-02-01', '2026-02-28', 1000, 0, 1000, 0, NULL, NULL, 'C-00001'),"
                + " (3, 'A', '2026-02-01', '2026-02-28', 200, 0, 200, 0, NULL, NULL, 'C-00001'),"
                + " (4, 'C', '2026-02-01', '2026-02-28', 0, 300, 300, 300, NULL, NULL, 'C-00001'),"
                + " (5, 'E', '2026-02-01', '2026-02-28', 12, 0, 120, 0, 100, 110, 'C-00001'),"
                + " (6, 'O', '2026-02-01', '2026-02-28', 50, 0, 50, 50, NULL, NULL, 'C-00001'),"
                + " (7, 'R', '2025-12-01', '2025-12-31', 1000, 0, 1000, 1000, NULL, NULL, 'C-00001'),"
                + " (8, 'R', '2026-03-01', '2026-03-31', 500, 0, 500, 0, NULL, NULL, 'C-00002')",
                "INSERT INTO paymentsummary (PaymentNo, ContractNo, PaymentDate, TotalAmount) VALUES ('AR-1', 'C-00001', '2026-01-05', 1000)",
                "INSERT INTO payment (PaymentType, PaidAmount, CreatedDate, PaymentNo, BillID) VALUES ('2', 1000, NOW(), 'AR-1', 1)");
        main = App.start("admin", "admin123");
    }

    @AfterEach
    void close() {
        // Viewers are disposed before the application closes so none stays open into the next
        // test.
        Ui.onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JasperViewer) {
                    window.dispose();
                }
            }
        });
        App.close(main);
    }

    /** Opens Generate SOA, picks Acme through the contract lookup and sets the start to 01/01/2026. */
    private StatementOfAccountReport openSoa() {
        StatementOfAccountReport form = App.open(main, "Generate SOA");
        // The contract lookup's private button opens the Contracts dialog.
        Ui.clickLater(Ui.field(Ui.field(form, "contractFilter"), "button"));
        pickAcme(Ui.waitDialog("Contracts"), "OK");
        Ui.onEdt(() -> ((JDateChooser) Ui.field(form, "startPeriodField")).setDate(date(2026, 1, 1)));
        return form;
    }

    private static void pickAcme(JDialog dialog, String button) {
        JTable table = Ui.field(dialog, "table");
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        // Relies on Acme being the lookup's first row.
        assertEquals("C-00001", table.getValueAt(0, 0));
        Ui.onEdt(() -> Ui.findButton(dialog, button).doClick());
        Ui.waitClosed(dialog);
    }

    private static java.util.Date date(int year, int month, int day) {
        // Months are given from 1 and shifted to Calendar's zero-based months, so month 1 becomes
        // 0.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    /** The texts printed in the report viewer that is showing; the viewer is closed. */
    private static List<String> viewer() {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                // Polls every 50 ms for up to 20 seconds and reads the first matching viewer.
                if (window instanceof JasperViewer && window.isShowing() && ((JasperViewer) window).getTitle().contains("JasperViewer")) {
                    // Reaches the viewer's controller through the private fields viewer and
                    // viewerContext to read the filled report rather than its drawing.
                    JRViewerController controller = Ui.field(Ui.field(window, "viewer"), "viewerContext");
                    List<String> texts = new ArrayList<>();
                    // Collects the full text of every text element on every page in page order;
                    // other element kinds are skipped.
                    for (JRPrintPage page : controller.getJasperPrint().getPages()) {
                        for (JRPrintElement element : page.getElements()) {
                            if (element instanceof JRPrintText) {
                                texts.add(((JRPrintText) element).getFullText());
                            }
                        }
                    }
                    Ui.onEdt(() -> window.dispose());
                    return texts;
                }
            }
            Ui.sleep(50);
        }
        throw new AssertionError("no report viewer");
    }

    private static boolean viewerShowing() {
        // Lets pending events finish so a viewer opened by the last action is already showing.
        Ui.settle();
        for (Window window : Window.getWindows()) {
            if (window instanceof JasperViewer && window.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static List<String> status(StatementOfAccountReport form, int choice) {
        // Index 0 shows all bills, 1 the paid and 2 the unpaid, as the test below expects; Load is
        // clicked after each choice.
        Ui.onEdt(() -> ((JComboBox<?>) Ui.field(form, "statusComboBox")).setSelectedIndex(choice));
        Ui.onEdt(() -> ((AbstractButton) Ui.field(form, "loadButton")).doClick());
        JTable table = Ui.field(form, "resultTable");
        List<String> status = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // Every row must belong to Acme; column 11 holds the status text that is collected.
            assertEquals("Acme", table.getValueAt(row, 2));
            status.add((String) table.getValueAt(row, 11));
        }
        return status;
    }

    @Test
    void soaLoadFiltersByStatusAndEachButtonOpensItsReportForTheFilters() {
        StatementOfAccountReport form = openSoa();
        List<String> all = status(form, 0);
        assertEquals(6, all.size());
        assertEquals(3, all.stream().filter("Paid"::equals).count());
        assertEquals(List.of("Paid", "Paid", "Paid"), status(form, 1));
        assertEquals(List.of("Unpaid", "Unpaid", "Unpaid"), status(form, 2));

        // Each entry holds the button's field name, the heading suffix and the bill-type label
        // that its report must print.
        String[][] buttons = {{"printButton", "RENTAL", "Rent"}, {"printButton1", "ALFRESCO", "Alfresco"},
            {"printButton2", "CUSA", "CUSA"}, {"printButton3", "UTILITIES", "Electricity"}, {"printButton4", "OTHER CHARGES", "Others"}};
        for (String[] button : buttons) {
            Ui.onEdt(() -> ((AbstractButton) Ui.field(form, button[0])).doClick());
            List<String> texts = viewer();
            assertTrue(texts.contains("STATEMENT OF ACCOUNT - " + button[1]), button[0] + " " + texts);
            assertTrue(texts.contains(button[2]), button[0] + " " + texts);
            assertTrue(texts.contains("Contract No. C-00001"), button[0] + " " + texts);
            assertTrue(texts.contains("Periods from 01/01/2026 to the last bill"), button[0] + " " + texts);
            assertTrue(texts.contains("Admin, System"), button[0] + " " + texts);
            // Bill 7 lies before the start period and must appear in no report.
            assertFalse(texts.contains("12/01/2025"), "a bill before the start period: " + texts);
        }
    }

    @Test
    void emailSendsTheRentalSoaPdfToTheContractEmail() throws Exception {
        // Points mail at the extension's server; ServerSetupTest puts SMTP on port 3025.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", "3025");
        StatementOfAccountReport blank = App.open(main, "Generate SOA");
        // Without a contract the email button only warns.
        Ui.clickLater(Ui.field(blank, "emailButton"));
        assertEquals("Please select Contract.", Ui.message());
        StatementOfAccountReport form = openSoa();
        Ui.clickLater(Ui.field(form, "emailButton"));
        assertEquals("Email successfully sent.", Ui.message());

        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("Statement of Account", messages[0].getSubject().trim());
        assertEquals("acme@example.com", messages[0].getAllRecipients()[0].toString());
        // Part 0 is the text body addressed to the customer, part 1 the PDF attachment, whose
        // first page is read back as text with OpenPDF.
        MimeMultipart parts = (MimeMultipart) messages[0].getContent();
        assertTrue(((String) parts.getBodyPart(0).getContent()).contains("To: Acme"));
        assertEquals("SOAForRental.pdf", parts.getBodyPart(1).getFileName());
        String pdf = new PdfTextExtractor(new PdfReader(parts.getBodyPart(1).getInputStream())).getTextFromPage(1);
        // The absence of "null" means every value printed in the PDF was filled.
        assertTrue(pdf.contains("STATEMENT OF ACCOUNT - RENTAL") && pdf.contains("Admin, System") && !pdf.contains("null"), pdf);
    }

    @Test
    void paymentSummaryOpensForThePickedContractAndNotOnCancel() {
        Ui.clickLater(App.menuItem(main, "Payment Summary"));
        pickAcme(Ui.waitDialog("Contracts"), "OK");
        List<String> texts = viewer();
        // The summary must show Acme's contract and its payment AR-1 and nothing of Beta.
        assertTrue(texts.contains("Contract No. C-00001") && texts.contains("AR-1") && !texts.contains("Beta"), texts.toString());

        Ui.clickLater(App.menuItem(main, "Payment Summary"));
        // Cancelling the lookup must open no report.
        pickAcme(Ui.waitDialog("Contracts"), "Cancel");
        assertFalse(viewerShowing());
    }

    /** Answers the report's option dialog: sets its fields, then OK; returns the viewer's texts. */
    private List<String> dialogReport(String item, String title, boolean showTotal, Object... values) {
        Ui.clickLater(App.menuItem(main, item));
        JDialog dialog = Ui.waitDialog(title);
        // The option pane's message is an array of components; the value for input i goes to index
        // 1 + 2 * i, so labels and inputs alternate, a String value goes into the text field at
        // index 1, and showTotal clicks the component at index 2.
        Object[] fields = (Object[]) Ui.find(dialog, JOptionPane.class).getMessage();
        Ui.onEdt(() -> {
            for (int i = 0; i < values.length; i++) {
                if (values[i] instanceof String) {
                    ((JTextField) fields[1]).setText((String) values[i]);
                } else {
                    ((JDateChooser) fields[1 + 2 * i]).setDate((java.util.Date) values[i]);
                }
            }
            if (showTotal) {
                ((AbstractButton) fields[2]).doClick();
            }
        });
        Ui.onEdt(() -> Ui.findButton(dialog, "OK").doClick());
        Ui.waitClosed(dialog);
        return viewer();
    }

    @Test
    void monthlyRentalTenantsContractEndAndLackingChecksOpenTheirReports() {
        // The total is switched on and then off: the first report must contain Total and the
        // second must not, and both list Acme without Beta.
        List<String> texts = dialogReport("Monthly Total Rental", "Monthly Rental", true, date(2026, 2, 1));
        assertTrue(texts.contains("Acme") && !texts.contains("Beta") && texts.contains("Total"), texts.toString());
        texts = dialogReport("Monthly Total Rental", "Monthly Rental", false, date(2026, 2, 1));
        assertTrue(texts.contains("Acme") && !texts.contains("Total"), texts.toString());

        // The year is typed as text into the dialog's text field.
        texts = dialogReport("Tenants", "Tenants", false, "2025");
        assertTrue(texts.contains("Contracts active in 2025") && texts.contains("Acme") && !texts.contains("Beta"), texts.toString());

        texts = dialogReport("Contract End", "Contract End", false, date(2026, 12, 1), date(2026, 12, 31));
        assertTrue(texts.contains("Contract end from 12/01/2026 to 12/31/2026") && texts.contains("Acme") && !texts.contains("Beta"),
                texts.toString());

        texts = dialogReport("Lacking Checks", "Lacking Checks", false, date(2026, 2, 1), date(2026, 2, 28));
        assertTrue(texts.contains("Unpaid rent bills starting from 02/01/2026 to 02/28/2026") && texts.contains("Acme")
                && !texts.contains("Beta"), texts.toString());
    }

    @Test
    void paidFilterListsABillPaidBeyondItsDue() {
        // Bill 1 paid beyond its due amount must still count as Paid.
        Ui.sql("UPDATE bill SET PaidAmount = 1200 WHERE BillID = 1");
        StatementOfAccountReport form = openSoa();
        assertEquals(List.of("Paid", "Paid", "Paid"), status(form, 1));
    }

    @Test
    void emailLogsInWithTheMailUserAndPasswordSettings() {
        // A separate server on a dynamic port with one user, so sending succeeds only if the
        // application logs in with the mail.user and mail.password properties.
        GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        server.setUser("rental@mail.example", "rental", "secret");
        server.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
        System.setProperty("mail.user", "rental");
        System.setProperty("mail.password", "secret");
        try {
            StatementOfAccountReport form = openSoa();
            Ui.clickLater(Ui.field(form, "emailButton"));
            assertEquals("Email successfully sent.", Ui.message());
            assertEquals(1, server.getReceivedMessages().length);
        } finally {
            // Cleared so later tests send without a login again.
            System.clearProperty("mail.user");
            System.clearProperty("mail.password");
            server.stop();
        }
    }

    @Test
    void tenantsDoesNothingOnCancelAndSaysSoForANonNumericYear() {
        Ui.clickLater(App.menuItem(main, "Tenants"));
        Ui.answer("Cancel");
        Ui.clickLater(App.menuItem(main, "Tenants"));
        JDialog dialog = Ui.waitDialog("Tenants");
        // A year containing a letter.
        Ui.onEdt(() -> Ui.find(dialog, JTextField.class).setText("20x5"));
        Ui.onEdt(() -> Ui.findButton(dialog, "OK").doClick());
        assertEquals("Invalid Year.", Ui.message());
        assertFalse(viewerShowing());
    }

    @Test
    void printingWithNoPrinterFailsAndEndsItsTransaction() {
        // Runs only when there is no default print service, since otherwise the report would
        // really print.
        Assumptions.assumeTrue(PrintServiceLookup.lookupDefaultPrintService() == null, "a printer would print");
        EntityManager em = Persistence.createEntityManagerFactory("PU").createEntityManager();
        // printSummary must throw JRException and, as the next assertion checks, leave no
        // transaction active on the entity manager it was given.
        assertThrows(JRException.class, () -> ReportLoader.printSummary("202602", em));
        assertFalse(em.getTransaction().isActive());
        em.close();
    }
}
