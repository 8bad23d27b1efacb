/*
 * Drives the Bounced Payment window over ChecksTest's seed, one contract with two check payments
 * of 1000 and 250.5, and reuses that class's static click, cell, rows and query helpers. A memo is
 * built with Add, the contract lookup, a memo date and Add Detail picking check payments. Saving
 * marks those payments with the memo and a new type, records the memo and adds a 'B' bill for the
 * total. Delete reverses all three unless the 'B' bill has a payment, and Cancel writes nothing
 * and uses no memo number.
 */
package form.transaction;

import static form.transaction.ChecksTest.cell;
import static form.transaction.ChecksTest.click;
import static form.transaction.ChecksTest.query;
import static form.transaction.ChecksTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import control.ResultSetTable;
import form.MainMDI;
import javax.swing.JDialog;
import javax.swing.JTable;
import lookup.BaseLookup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testutil.App;
import testutil.Ui;

/** Bounced Payment: memos of bounced checks, their 'B' bill, Add Detail's contract check, Cancel. */
class BouncedChecksEntryTest {

    private MainMDI main;
    private BouncedChecksEntry form;

    @BeforeEach
    void start() {
        ChecksTest.seed();
        main = App.start("admin", "admin123");
        form = App.open(main, "Bounced Payment");
    }

    @AfterEach
    void close() {
        App.close(main);
    }

    /** Answers a lookup dialog: every row picked (all) or the first, then OK. */
    private static int pick(String title, boolean all) {
        JDialog dialog = Ui.waitDialog(title);
        // The table is found by its ResultSetTable class, not by field name. The dialog must have
        // at least one row, because all = true selects rows 0 to rows - 1. The row count read
        // before OK is returned.
        ResultSetTable table = Ui.find(dialog, ResultSetTable.class);
        int rows = Ui.onEdt(table::getRowCount);
        Ui.onEdt(() -> table.setRowSelectionInterval(0, all ? rows - 1 : 0));
        Ui.onEdt(() -> Ui.findButton(dialog, "OK").doClick());
        Ui.waitClosed(dialog);
        return rows;
    }

    /** Add, the contract through its lookup, then both checks through Add Detail. */
    private void addMemoWithBothChecks() {
        click(form, "Add");
        BaseLookup contractField = Ui.field(form, "contractNoField");
        Ui.clickLater(Ui.findButton(contractField, "..."));
        pick("Contracts", false);
        // Calendar month index 2 is the third month. This memo date becomes the StartPeriod of the
        // 'B' bill.
        Ui.onEdt(() -> ((com.toedter.calendar.JDateChooser) Ui.field(form, "memoDateField"))
                .setDate(new java.util.GregorianCalendar(2026, 2, 15).getTime()));
        // Add Detail opens a modal lookup, so it is pressed without waiting. Both check payments
        // are offered and both are taken.
        Ui.clickLater(Ui.findButton(form.getContentPane(), "Add Detail"));
        assertEquals(2, pick("Check Payments", true));
        Ui.settle();
    }

    @Test
    void memoOfTwoBouncedChecksBillsTheirAmountAgainAndDeleteUndoesIt() {
        addMemoWithBothChecks();
        JTable payments = Ui.field(form, "paymentTable");
        assertEquals(2, rows(payments));
        JTable memos = Ui.field(form, "memoTable");
        // The memo amount in column 3 is the sum of the picked checks: 1000 + 250.5 = 1250.5.
        assertEquals(1250.5, cell(memos, 0, 3));
        click(form, "Save");

        // Saving numbers the first memo BC-00001, moves both payments to type '7' under that memo
        // and bills the same 1250.5 again as a 'B' bill.
        assertEquals("BC-00001", query("SELECT MemoNo FROM memo"));
        assertEquals("1250.5", query("SELECT Amount FROM memo"));
        assertEquals("2", query("SELECT COUNT(*) FROM payment WHERE PaymentType = '7' AND MemoNo = 'BC-00001'"));
        assertEquals("1250.5", query("SELECT DueAmount FROM bill WHERE BillType = 'B' AND ContractNo = 'C-00001'"));
        assertEquals("2026-03-15", query("SELECT StartPeriod FROM bill WHERE BillType = 'B'"));
        assertEquals("2026-12-31 00:00:00", query("SELECT ContractEnd FROM contract")); // term unchanged

        // Delete puts the checks back and takes the bill away.
        Ui.clickLater(Ui.findButton(form.getContentPane(), "Delete"));
        Ui.answer("Yes");
        assertEquals("0", query("SELECT COUNT(*) FROM memo"));
        assertEquals("0", query("SELECT COUNT(*) FROM bill WHERE BillType = 'B'"));
        // Delete gives both payments back type '1' and clears their memo number.
        assertEquals("2", query("SELECT COUNT(*) FROM payment WHERE PaymentType = '1' AND MemoNo IS NULL"));
    }

    @Test
    void deleteKeepsAMemoWhoseBouncedBillIsPaid() {
        addMemoWithBothChecks();
        click(form, "Save");

        // Payment Entry pays the 'B' bill in full with one cash line.
        PaymentEntry payment = App.open(main, "Payment Entry");
        click(payment, "Add");
        Ui.clickLater(Ui.findButton((BaseLookup) Ui.field(payment, "contractNoField"), "..."));
        pick("Contracts", false);
        Ui.clickLater(Ui.findButton(payment.getContentPane(), "Add Detail"));
        JDialog bills = Ui.waitDialog("Bills");
        JTable billTable = Ui.field(bills, "table");
        // Rows 0 and 1 are the two seeded rent bills, so row 2 is the one to pay.
        assertEquals("B", String.valueOf(cell(billTable, 2, 1))); // the last, dated on the memo
        Ui.onEdt(() -> billTable.setRowSelectionInterval(2, 2));
        Ui.onEdt(() -> Ui.findButton(bills, "OK").doClick());
        Ui.waitClosed(bills);
        JTable lines = Ui.field(payment, "paymentTable");
        Ui.onEdt(() -> lines.setValueAt("2", 0, 2)); // cash
        click(payment, "Save");
        // The single line pays the whole due amount, so the bill's PaidAmount reaches 1250.5.
        assertEquals("1250.5", query("SELECT PaidAmount FROM bill WHERE BillType = 'B'"));

        // A fresh Bounced Payment window refuses the delete and nothing goes.
        Ui.onEdt(form::dispose);
        form = App.open(main, "Bounced Payment");
        // Filter is needed in the fresh window to show the saved memo before it can be selected.
        click(form, "Filter");
        Ui.onEdt(() -> ((JTable) Ui.field(form, "memoTable")).setRowSelectionInterval(0, 0));
        Ui.clickLater(Ui.findButton(form.getContentPane(), "Delete"));
        assertEquals("The bounced bill of this memo already has payments.", Ui.message());
        assertEquals("1", query("SELECT COUNT(*) FROM memo"));
        assertEquals("1", query("SELECT COUNT(*) FROM bill WHERE BillType = 'B'"));
        // Nothing is undone: the 'B' bill keeps its payment and both checks keep type '7'.
        assertEquals("1", query("SELECT COUNT(*) FROM payment p JOIN bill b ON p.BillID = b.BillID WHERE b.BillType = 'B'"));
        assertEquals("2", query("SELECT COUNT(*) FROM payment WHERE PaymentType = '7'"));
    }

    @Test
    void addDetailWithoutContractSaysSoAndCancelLeavesNothing() {
        click(form, "Add");
        Ui.clickLater(Ui.findButton(form.getContentPane(), "Add Detail"));
        // Add Detail checks for a contract before it opens any lookup.
        assertEquals("No Contract selected.", Ui.message());
        click(form, "Cancel");

        addMemoWithBothChecks();
        click(form, "Cancel");
        JTable memos = Ui.field(form, "memoTable");
        // A cancelled memo leaves no row behind in the table.
        assertEquals(0, rows(memos));

        // A memo saved after the cancelled one holds only what was picked for it.
        click(form, "Add");
        Ui.clickLater(Ui.findButton((BaseLookup) Ui.field(form, "contractNoField"), "..."));
        pick("Contracts", false);
        Ui.clickLater(Ui.findButton(form.getContentPane(), "Add Detail"));
        // This time only the first offered check, the 1000 one, is taken, as the memo amount
        // shows.
        assertEquals(2, pick("Check Payments", false));
        click(form, "Save");
        assertEquals("1", query("SELECT COUNT(*) FROM memo"));
        assertEquals("1", query("SELECT COUNT(*) FROM payment WHERE PaymentType = '7'"));
        assertEquals("1000", query("SELECT Amount FROM memo"));
        assertEquals("1", query("SELECT COUNT(*) FROM bill WHERE BillType = 'B'"));
        // A series counter of 1 shows the cancelled memo used no number.
        assertEquals("1", query("SELECT LastNumber FROM series WHERE SeriesCode = 'BC-'"));
    }
}
