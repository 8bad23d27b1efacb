/*
 * Drives the Contract window: a tree of buildings and their active units, each labelled with the
 * customer of its current contract, plus a form for the selected unit's contract with its unit
 * list and its bill lists by type. Tests move through the window's modes (new tenant in ADD, edit,
 * save, cancel) and check the tree, the form's lists and fields, and the stored rows. Form parts
 * are reached by field name through f, every read and write runs on the event thread, and buttons
 * that open a modal dialog are pressed without waiting so the dialog can be answered.
 */
package form.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import entity.Bill;
import form.MainMDI;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import panel.EntityContainer;
import testutil.App;
import testutil.Ui;

/** Client Transactions > Contract: the unit tree, new/edit/end contracts, bills and units. */
class ContractEntryTest {

    private MainMDI main;
    private ContractEntry form;

    /** Tower: 101 (ended contract of Oldco), 102 (Acme, K-1, a bill of each type), 104 free, 105 (Floating, K-3); Annex: 201, 202, 203 inactive. */
    @BeforeEach
    void start() {
        Ui.cleanDatabase();
        // The unit areas feed the worked amounts below: 101 has 50 square meters plus 10 of
        // alfresco, and 104 has 20.
        Ui.sql("INSERT INTO company (CompanyCode, CompanyName) VALUES ('CO', 'Company')",
                "INSERT INTO building (BuildingCode, BuildingName, CompanyCode, ElectricityRate, WaterRate)"
                + " VALUES ('B1', 'Tower', 'CO', 10, 5), ('B2', 'Annex', 'CO', 10, 5)",
                "INSERT INTO unit (UnitID, UnitName, BuildingCode, SquareMeters, AlfrescoSquareMeters, Status) VALUES"
                + " (1, '101', 'B1', 50, 10, 'A'), (2, '102', 'B1', 30, 0, 'A'), (3, '203', 'B2', 10, 0, 'I'),"
                + " (4, '104', 'B1', 20, 0, 'A'), (5, '201', 'B2', 40, 0, 'A'), (6, '202', 'B2', 40, 0, 'A'), (7, '105', 'B1', 10, 0, 'A')",
                "INSERT INTO contract (ContractNo, CustomerName, RentRate, ContractStart, ContractEnd, BuildingCode, Status,"
                + " WaterStatus, ElectricityStatus, PaymentType, Industry, NumberOfMonths) VALUES"
                + " ('K-1', 'Acme', 1000, '2026-01-01', '2026-12-31', 'B1', 'A', 'A', 'A', '2', 'Standard', 12),"
                + " ('K-2', 'Oldco', 500, '2020-01-01', '2020-12-31', 'B1', 'C', 'A', 'A', '2', 'Standard', 12),"
                + " ('K-3', 'Floating', 700, '2026-01-01', '2026-12-31', 'B1', 'A', 'A', 'A', '2', 'Standard', 12)",
                "INSERT INTO unitcontract (ContractNo, UnitID) VALUES ('K-1', 2), ('K-2', 1), ('K-3', 7)",
                "INSERT INTO bill (BillType, StartPeriod, EndPeriod, Price, ContractNo, Vatable) VALUES"
                + " ('R', '2026-01-01', '2026-01-31', 1000, 'K-1', 1), ('A', '2026-01-01', '2026-01-31', 1, 'K-1', 1),"
                + " ('D', '2026-01-01', '2026-01-31', 1, 'K-1', 1), ('W', '2026-01-01', '2026-01-31', 1, 'K-1', 1),"
                + " ('E', '2026-01-01', '2026-01-31', 1, 'K-1', 1), ('C', '2026-01-01', '2026-01-31', 1, 'K-1', 1),"
                + " ('O', '2026-01-01', '2026-01-31', 1, 'K-1', 1)");
        main = App.start("admin", "admin123");
        form = App.open(main, "Contract");
    }

    @AfterEach
    void close() {
        App.close(main);
    }

    /**
     * Reads a form field by name, with its type inferred from the caller, so a wrong target type
     * fails only where the value is used.
     */
    private <T> T f(String name) {
        return Ui.field(form, name);
    }

    /**
     * Buttons are found by field name, not by text. doClick runs on the event thread and returns
     * after the handler.
     */
    private void click(String button) {
        AbstractButton b = f(button);
        Ui.onEdt(() -> b.doClick());
    }

    /** Presses the button and returns the text of the message it shows. */
    private String clickMessage(String button) {
        // Pressed without waiting because the button shows a modal message, whose text is
        // returned.
        Ui.clickLater(f(button));
        return Ui.message();
    }

    /**
     * The search text filters the tree by customer, and refreshTreeButton rebuilds the tree.
     */
    private void load(String search) {
        Ui.onEdt(() -> ((JTextField) f("searchField")).setText(search));
        click("refreshTreeButton");
    }

    /** The tree's unit nodes as their labels, building by building: "Tower: 101, 102 - Acme". */
    private String tree() {
        // Unit labels come from the tree's own cell renderer, so they read as shown on screen,
        // customer name included. Building nodes use toString.
        JTree tree = f("unitTree");
        return Ui.onEdt(() -> {
            StringBuilder text = new StringBuilder();
            TreeNode root = (TreeNode) tree.getModel().getRoot();
            for (int b = 0; b < root.getChildCount(); b++) {
                TreeNode building = root.getChildAt(b);
                text.append(b > 0 ? "; " : "").append(building).append(":");
                for (int u = 0; u < building.getChildCount(); u++) {
                    JLabel label = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, building.getChildAt(u), false, false, true, 0, false);
                    text.append(u > 0 ? ", " : " ").append(label.getText());
                }
            }
            return text.toString();
        });
    }

    /**
     * Matches the node's user object text, the bare unit name, and selects the first match across
     * buildings. An AssertionError is thrown inside the event-thread task when no unit has that
     * name.
     */
    private void select(String unit) {
        JTree tree = f("unitTree");
        Ui.onEdt(() -> {
            TreeNode root = (TreeNode) tree.getModel().getRoot();
            for (int b = 0; b < root.getChildCount(); b++) {
                for (int u = 0; u < root.getChildAt(b).getChildCount(); u++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(b).getChildAt(u);
                    if (node.getUserObject().toString().equals(unit)) {
                        tree.setSelectionPath(new TreePath(node.getPath()));
                        return;
                    }
                }
            }
            throw new AssertionError("no unit " + unit);
        });
    }

    private String text(String field) {
        return Ui.onEdt(() -> ((JTextField) f(field)).getText());
    }

    private void setText(String field, String text) {
        Ui.onEdt(() -> ((JTextField) f(field)).setText(text));
    }

    private void setValue(String field, double value) {
        Ui.onEdt(() -> ((JFormattedTextField) f(field)).setValue(value));
    }

    private void choose(String field, String item) {
        Ui.onEdt(() -> ((JComboBox<?>) f(field)).setSelectedItem(item));
    }

    private void setStart(Date date) {
        Ui.onEdt(() -> ((com.toedter.calendar.JDateChooser) f("contractStartField")).setDate(date));
    }

    private void tab(int index) {
        Ui.onEdt(() -> ((JTabbedPane) f("tabbedPane")).setSelectedIndex(index));
    }

    /**
     * The named field is a java.util.List behind one of the bill lists, read on the event thread.
     */
    private int size(String list) {
        return Ui.onEdt(() -> ((List<?>) f(list)).size());
    }

    /**
     * Joins the unit list's entries with commas. The result is empty when the contract has no
     * units.
     */
    private String units() {
        JList<?> list = f("unitcontractJList");
        return Ui.onEdt(() -> {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                text.append(i > 0 ? ", " : "").append(list.getModel().getElementAt(i));
            }
            return text.toString();
        });
    }

    /**
     * formState is read straight from the form. Its text is NORMAL after a save and ADD for a new
     * tenant.
     */
    private String formState() {
        return Ui.onEdt(() -> String.valueOf(form.formState));
    }

    /** Picks the rows of the lookup dialog whose column holds the value, presses OK; returns the column's values. */
    private String pick(String title, int column, String value) {
        JDialog dialog = Ui.waitDialog(title);
        JTable table = Ui.field(dialog, "table");
        // Every row whose column text equals value is selected in turn. Because
        // setRowSelectionInterval replaces the selection, the last match is the one kept. The
        // returned text lists every row's value, showing what the dialog offered.
        String shown = Ui.onEdt(() -> {
            StringBuilder text = new StringBuilder();
            for (int r = 0; r < table.getRowCount(); r++) {
                text.append(r > 0 ? ", " : "").append(table.getValueAt(r, column));
                if (String.valueOf(table.getValueAt(r, column)).equals(value)) {
                    table.setRowSelectionInterval(r, r);
                }
            }
            return text.toString();
        });
        AbstractButton ok = Ui.field(dialog, "okButton");
        Ui.onEdt(() -> ok.doClick());
        Ui.waitClosed(dialog);
        return shown;
    }

    /**
     * Opens a fresh connection on every call and returns the first column of the first row as
     * text, or null for no row or a NULL value.
     */
    private static String query(String sql) {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mariadb://localhost:3306/rental", "rental", "rental");
                java.sql.ResultSet r = c.createStatement().executeQuery(sql)) {
            return r.next() ? r.getString(1) : null;
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first day of the month at midnight. The month is one-based and shifted for
     * GregorianCalendar.
     */
    private static Date date(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getTime();
    }

    @Test
    void loadFillsTheTreeAndSelectingAUnitShowsItsContractUnitsAndBills() {
        // The same ContractEntry class also opens under the "Expense " menu title, trailing space
        // included, and keeps that title as its base title.
        ContractEntry expense = App.open(main, "Expense ");
        assertEquals("Expense ", expense.getBaseTitle());
        load("");
        // Unit 203 is inactive and absent. 101's contract has status 'C', so it shows no customer.
        // Annex is listed before Tower.
        assertEquals("Annex: 201, 202; Tower: 101, 102 - Acme, 104, 105 - Floating", tree());
        load("Acme");
        assertEquals("Tower: 102 - Acme", tree());
        select("102");
        assertEquals("Acme", text("customerNameField"));
        assertEquals("Tower - 102", units());
        // billList holds the three rent-side bills R, A and D, and each other list holds one bill
        // of its own type.
        assertEquals(3, size("billList"));
        assertEquals(1, size("waterbillList"));
        assertEquals(1, size("electricitybillList"));
        assertEquals(1, size("cusabillList"));
        assertEquals(1, size("otherbillList"));
    }

    @Test
    void newContractWithUnitsAndBillsIsSavedWithTheNextNumberAndCancelDropsAnUnsavedOne() {
        load("");
        select("101");
        click("newTenantButton");
        setText("customerNameField", "Beta");
        // The tree label follows the customer name as it is typed, before any save.
        assertTrue(tree().contains("101 - Beta"));
        choose("industryField", "Standard");
        choose("paymentTypeField", "Cash");
        setValue("rentrateField", 10000.0);
        setValue("cusaChargeField", 100.0);
        setValue("alfrescoRateField", 500.0);
        setStart(date(2026, 1));
        setText("numberOfMonthsField", "24");
        choose("escalationTypeField", "Yearly");
        setValue("escalationRateField", 0.05);
        Ui.clickLater(f("addUnitButton"));
        // The Units dialog offers 101 and 104, not 102 or 105, whose contracts are active; 104 is
        // picked.
        assertEquals("101, 104", pick("Units", 2, "104"));
        assertEquals("Tower - 101, Tower - 104", units());
        Ui.onEdt(() -> ((JList<?>) f("unitcontractJList")).setSelectedIndex(0));
        // Removing index 0 drops 101, and adding it back places it after 104.
        click("removeUnitButton");
        assertEquals("Tower - 104", units());
        Ui.clickLater(f("addUnitButton"));
        pick("Units", 2, "101");
        assertEquals("Tower - 104, Tower - 101", units());

        // Generates 24 monthly rent bills with Yearly escalation of 0.05. Indexes 0 to 11 stay at
        // 10000, and index 12 is 10000 × 1.05 = 10500.
        click("generateBillsButton");
        List<Bill> rent = f("billList");
        List<Bill> cusa = f("cusabillList");
        List<Bill> electricity = f("electricitybillList");
        assertEquals(24, size("billList"));
        assertEquals(10000.0, rent.get(11).getPrice(), 0.001);
        assertEquals(10500.0, rent.get(12).getPrice(), 0.001);
        // Add Bill, Add Alfresco and Advance each append one bill, 24 + 3 = 27. The alfresco bill
        // at index 25 is priced 500 × 10 alfresco square meters of 101 = 5000.
        click("addBillButton");
        click("addAlfrescoButton");
        click("advanceButton");
        assertEquals(27, size("billList"));
        assertEquals(5000.0, rent.get(25).getPrice(), 0.001);
        // Remove Bill on this tab drops one of the 27 bills.
        click("removeBillButton");
        assertEquals(26, size("billList"));
        // Tab 3 generates CUSA bills for the same 24 months at 100 × (20 + 50) square meters of
        // 104 and 101 = 7000 each; one more is then added.
        tab(3);
        click("generateBillsButton");
        assertEquals(24, size("cusabillList"));
        assertEquals(7000.0, cusa.get(0).getCusa(), 0.001);
        click("addBillButton");
        assertEquals(25, size("cusabillList"));
        // Tab 1 is water, tab 2 electricity at the building rate of 10, and tab 4 other bills. The
        // water bill added here is removed again, leaving that list empty.
        tab(1);
        click("addBillButton");
        tab(2);
        click("addBillButton");
        assertEquals(10.0, electricity.get(0).getPrice(), 0.001);
        tab(4);
        click("addBillButton");
        tab(1);
        click("removeBillButton");
        assertEquals(0, size("waterbillList"));
        // The first contract saved is numbered C-00001 even though K-1 to K-3 exist. The stored
        // counts match the lists: 26 rent-side, 0 water, 1 electricity, 25 CUSA and 1 other, with
        // two unit links.
        click("saveButton");
        assertEquals("NORMAL", formState());
        assertEquals("C-00001", query("SELECT ContractNo FROM contract WHERE CustomerName = 'Beta'"));
        assertEquals("26 0 1 25 1", query("SELECT CONCAT(SUM(BillType IN ('R','A','D')), ' ', SUM(BillType = 'W'), ' ',"
                + " SUM(BillType = 'E'), ' ', SUM(BillType = 'C'), ' ', SUM(BillType = 'O')) FROM bill WHERE ContractNo = 'C-00001'"));
        assertEquals("2", query("SELECT COUNT(*) FROM unitcontract WHERE ContractNo = 'C-00001'"));

        // A contract with only a name, a payment type and a start date also saves, taking the next
        // number.
        select("201");
        click("newTenantButton");
        setText("customerNameField", "Gamma");
        choose("paymentTypeField", "Cash");
        setStart(date(2026, 3));
        click("saveButton");
        assertEquals("C-00002", query("SELECT ContractNo FROM contract WHERE CustomerName = 'Gamma'"));

        // Cancelling an unsaved new tenant leaves the container with no contract and writes
        // nothing. The reloaded tree shows Beta on both of its units and Delta nowhere.
        select("202");
        click("newTenantButton");
        setText("customerNameField", "Delta");
        click("cancelButton");
        assertNull(((EntityContainer) f("entityContainer")).getContract());
        load("");
        assertEquals("Annex: 201 - Gamma, 202; Tower: 101 - Beta, 102 - Acme, 104 - Beta, 105 - Floating", tree());
        assertEquals("0", query("SELECT COUNT(*) FROM contract WHERE CustomerName = 'Delta'"));
    }

    @Test
    void editThenCancelKeepsTheOldRentAndEditThenSaveStoresTheNewOne() {
        load("");
        select("102");
        click("editButton");
        setValue("rentrateField", 2000.0);
        click("cancelButton");
        // The field shows the restored rent with grouping and two decimals, and the stored rent
        // never changed.
        assertEquals("1,000.00", text("rentrateField"));
        assertEquals("1000", query("SELECT RentRate FROM contract WHERE ContractNo = 'K-1'"));
        click("editButton");
        setValue("rentrateField", 3000.0);
        click("saveButton");
        assertEquals("NORMAL", formState());
        assertEquals("3000", query("SELECT RentRate FROM contract WHERE ContractNo = 'K-1'"));
    }

    @Test
    void theLookupAttachesAnExistingContractToTheUnitAndEndContractClosesIt() {
        load("");
        select("104");
        click("editButton");
        // The lookup's inner button opens a modal dialog. Picking K-3 attaches the free unit 104
        // to that contract.
        Ui.clickLater(Ui.field(f("contractNoField"), "button"));
        pick("Contracts", 0, "K-3");
        assertEquals("Floating", text("customerNameField"));
        assertEquals("Tower - 104", units());
        click("saveButton");
        assertEquals("K-3", query("SELECT ContractNo FROM unitcontract WHERE UnitID = 4"));
        select("105");
        assertEquals("Tower - 105, Tower - 104", units());
        // End Contract asks for confirmation, then sets the status to 'C' and clears the unit
        // list. Both of K-3's units then show no customer in the tree.
        Ui.clickLater(f("endContractButton"));
        assertEquals("Are you sure you want to delete this record?", Ui.answer("Yes"));
        assertEquals("Record successfully deleted.", Ui.message());
        assertEquals("C", query("SELECT Status FROM contract WHERE ContractNo = 'K-3'"));
        assertEquals("", units());
        load("");
        assertEquals("Annex: 201, 202; Tower: 101, 102 - Acme, 104, 105", tree());
    }

    @Test
    void generateBillsAndSaveReportWhatIsMissing() {
        load("");
        select("104");
        click("newTenantButton");
        setText("numberOfMonthsField", "12");
        // Generate Bills checks the start date, then the industry, then the units, one message at
        // a time. Save checks the customer name and keeps the form in ADD with Save enabled.
        assertEquals("Please select Start Date.", clickMessage("generateBillsButton"));
        setStart(date(2026, 1));
        assertEquals("Please select Industry.", clickMessage("generateBillsButton"));
        Ui.onEdt(() -> ((JList<?>) f("unitcontractJList")).setSelectedIndex(0));
        click("removeUnitButton");
        assertEquals("Please select Unit.", clickMessage("generateBillsButton"));
        assertEquals("Customer Name is required.", clickMessage("saveButton"));
        assertEquals("ADD", formState());
        assertTrue(((AbstractButton) f("saveButton")).isEnabled());
    }

    @Test
    void aCancelledNewContractOrLookupLinkIsNotWrittenByTheNextSave() {
        // A cancelled new tenant and a cancelled lookup link must stay out of later saves of
        // another contract, so unit 104 ends up with no link.
        load("");
        select("202");
        click("newTenantButton");
        setText("customerNameField", "Delta Co");
        click("cancelButton");
        select("102");
        click("editButton");
        setValue("rentrateField", 3000.0);
        click("saveButton");
        assertEquals("NORMAL", formState());
        assertEquals("3000", query("SELECT RentRate FROM contract WHERE ContractNo = 'K-1'"));
        select("104");
        click("editButton");
        Ui.clickLater(Ui.field(f("contractNoField"), "button"));
        pick("Contracts", 0, "K-3");
        click("cancelButton");
        select("102");
        click("editButton");
        setValue("rentrateField", 4000.0);
        click("saveButton");
        assertEquals("4000", query("SELECT RentRate FROM contract WHERE ContractNo = 'K-1'"));
        assertNull(query("SELECT ContractNo FROM unitcontract WHERE UnitID = 4"));
    }

    @Test
    void aUnitAddedAfterACancelShowsItsContractInTheTree() {
        // After Edit then Cancel on 102, the next Edit must still add a unit that Save stores and
        // the tree shows under Acme.
        load("");
        select("102");
        click("editButton");
        click("cancelButton");
        click("editButton");
        Ui.clickLater(f("addUnitButton"));
        pick("Units", 2, "104");
        click("saveButton");
        load("");
        assertEquals("Annex: 201, 202; Tower: 101, 102 - Acme, 104 - Acme, 105 - Floating", tree());
    }

    @Test
    void generateBillsWithNoOrNoEscalationTypeBillsTheRentRate() {
        load("");
        select("104");
        click("newTenantButton");
        choose("industryField", "Standard");
        setValue("rentrateField", 1000.0);
        setStart(date(2026, 1));
        setText("numberOfMonthsField", "2");
        // The first generation runs with no escalation type chosen and the second with No
        // escalation. Each appends two monthly bills, four in all, every one at the rent rate of
        // 1000.
        click("generateBillsButton");
        choose("escalationTypeField", "No escalation");
        click("generateBillsButton");
        List<Bill> rent = f("billList");
        assertEquals(4, size("billList"));
        for (int i = 0; i < 4; i++) {
            assertEquals(1000.0, rent.get(i).getPrice(), 0.001);
        }
    }

    @Test
    void removeBillTakesOffCusaAndOtherBills() {
        load("");
        select("102");
        click("editButton");
        // Tab 3 holds the CUSA bills and tab 4 the other bills. Removing the first row of each
        // empties both, since the seed has one of each.
        for (int t = 3; t <= 4; t++) {
            tab(t);
            JTable table = f(t == 3 ? "cusabillTable" : "otherbillTable");
            Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
            click("removeBillButton");
        }
        assertEquals(0, size("cusabillList") + size("otherbillList"));
        click("saveButton");
        assertEquals("0", query("SELECT COUNT(*) FROM bill WHERE BillType IN ('C', 'O')"));
    }

    @Test
    void newTenantWithNoUnitSelectedAsksForOneAndEndContractStillWorks() {
        load("");
        // With no unit selected, New Tenant stops at a message, and End Contract still works
        // afterwards on 105's contract K-3.
        Ui.clickLater(f("newTenantButton"));
        assertEquals("Please select Unit.", Ui.message());
        select("105");
        Ui.clickLater(f("endContractButton"));
        assertEquals("Are you sure you want to delete this record?", Ui.answer("Yes"));
        assertEquals("Record successfully deleted.", Ui.message());
        assertEquals("C", query("SELECT Status FROM contract WHERE ContractNo = 'K-3'"));
    }

    @Test
    void cancelAfterReloadingTheTreeDuringAnEditRollsBack() {
        // Reloading the tree in the middle of an edit must keep the edit's rollback: Cancel still
        // returns to NORMAL, and the stored rent stays at 1000.
        load("");
        select("102");
        click("editButton");
        setValue("rentrateField", 2000.0);
        load("");
        click("cancelButton");
        assertEquals("NORMAL", formState());
        assertEquals("1000", query("SELECT RentRate FROM contract WHERE ContractNo = 'K-1'"));
    }
}
