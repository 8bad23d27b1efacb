/*
 * Drives each master-data screen of the running application through its menu, buttons and fields,
 * and checks every result both in the form's table and by querying the database directly. One
 * application window and one temporary folder are shared by all tests, and the database is cleaned
 * only once before them, so each test uses record codes of its own and some counts assume no other
 * test touches the same table. The helpers at the end reach private Swing fields by name through
 * Ui.field. The save helper waits until the form returns to NORMAL, while refused expects the form
 * to stay in ADD.
 */
package form.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import form.BaseForm.FormState;
import form.MainMDI;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;
import lookup.BaseLookup;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testutil.App;
import testutil.Ui;

/** Every master opened from the menu and driven by its buttons, checked in the database. */
class MastersTest {

    /**
     * Shared by every test and by the helpers, which find the desktop pane and the menu items
     * through it.
     */
    static MainMDI main;
    /**
     * Temporary folder that the upload test sets as the contract file folder and expects as the
     * chooser's starting directory.
     */
    static Path folder;

    @BeforeAll
    static void start() throws Exception {
        // Cleaned once here rather than before each test, so later tests see the rows that earlier
        // tests left behind.
        Ui.cleanDatabase();
        folder = Files.createTempDirectory("masters");
        main = App.start("admin", "admin123");
    }

    @AfterAll
    static void stop() {
        App.close(main);
    }

    /** Closes the screens and any dialog a failed test left open. */
    @AfterEach
    void closeForms() {
        // Runs on the event thread: disposes any showing dialog, then every internal frame of the
        // private desktop pane, so the next test opens fresh forms.
        Ui.onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    window.dispose();
                }
            }
            for (JInternalFrame frame : ((JDesktopPane) Ui.field(main, "desktopPane")).getAllFrames()) {
                frame.dispose();
            }
        });
    }

    /**
     * Runs add, edit, cancel and delete on the company master, then the refusals for a missing or
     * taken code and for deleting a company that a building refers to.
     */
    @Test
    void companyAddEditCancelDeleteAndEmptyKey() {
        MasterForm form = open("Company", CompanyMaster.class);
        // Baseline row count; after two adds and one delete the table must hold one row more than
        // this, for example 3 rows become 5 and then 4.
        int rows = table(form).getRowCount();
        add(form, "companyCodeField", "C1", "companyNameField", "Alpha Corp");
        add(form, "companyCodeField", "C2", "companyNameField", "Beta Inc");
        assertEquals("Alpha Corp", one("SELECT CompanyName FROM company WHERE CompanyCode = 'C1'"));
        // LIKE 'C_' matches only two-character codes starting with C, so only C1 and C2 are
        // counted.
        assertEquals("2", one("SELECT COUNT(*) FROM company WHERE CompanyCode LIKE 'C_'"));

        select(form, "C1");
        click(form, "Edit");
        // Edit must lock the key field while the name stays editable.
        assertFalse(panelField(form, "companyCodeField").isEnabled(), "the key is fixed on edit");
        assertTrue(panelField(form, "companyNameField").isEnabled());
        type(form, "companyNameField", "Alpha Holdings");
        save(form);
        assertEquals("Alpha Holdings", one("SELECT CompanyName FROM company WHERE CompanyCode = 'C1'"));

        select(form, "C2");
        click(form, "Edit");
        type(form, "companyNameField", "Changed");
        click(form, "Cancel");
        // After Cancel the field, the name cell in column 1 of C2's row and the stored name must
        // all still show the value from before the edit.
        assertEquals("Beta Inc", Ui.onEdt(() -> ((JTextComponent) panelField(form, "companyNameField")).getText()));
        int beta = row(form, "C2");
        assertEquals("Beta Inc", Ui.onEdt(() -> table(form).getValueAt(beta, 1)));
        assertEquals("Beta Inc", one("SELECT CompanyName FROM company WHERE CompanyCode = 'C2'"));

        // after a cancel the form still saves an edit of another record
        select(form, "C1");
        click(form, "Edit");
        type(form, "companyNameField", "Alpha Group");
        save(form);
        assertEquals("Alpha Group", one("SELECT CompanyName FROM company WHERE CompanyCode = 'C1'"));

        select(form, "C2");
        // Delete is pressed through clickLater and the confirmation is answered Yes; the text that
        // answer returns must mention deletion.
        Ui.clickLater(Ui.findButton(form, "Delete"));
        assertTrue(Ui.answer("Yes").contains("delete"));
        // Two rows added and one deleted, so the count is one above the baseline.
        assertEquals(rows + 1, table(form).getRowCount());
        assertEquals(-1, row(form, "C2"));
        assertEquals("0", one("SELECT COUNT(*) FROM company WHERE CompanyCode = 'C2'"));

        // Only the name is typed, so Save must refuse with the required-code message; the second
        // refusal reuses C1, and the name check after it proves the failed add did not overwrite
        // C1.
        assertEquals("Code is required.", refused(form, "companyNameField", "No Code"));
        assertFalse(refused(form, "companyCodeField", "C1", "companyNameField", "Twin").isEmpty(), "a taken code");
        assertEquals("Alpha Group", one("SELECT CompanyName FROM company WHERE CompanyCode = 'C1'"));

        // A building referring to C1 is inserted straight into the database, so deleting C1 must
        // be refused and both the row count and the C_ count stay the same.
        Ui.sql("INSERT INTO building (BuildingCode, BuildingName, CompanyCode) VALUES ('ZH', 'Zed Hall', 'C1')");
        select(form, "C1");
        Ui.clickLater(Ui.findButton(form, "Delete"));
        Ui.answer("Yes");
        assertTrue(Ui.message().startsWith("This record cannot be deleted."));
        assertEquals(rows + 1, table(form).getRowCount());
        assertEquals("1", one("SELECT COUNT(*) FROM company WHERE CompanyCode LIKE 'C_'"));
    }

    /**
     * A save the database rejects, first for a duplicate key and then for an overlong name, must
     * leave the form in add or edit mode with its fields kept, so correcting one field and saving
     * succeeds and later edits still work.
     */
    @Test
    void afterASaveTheDatabaseRefusedTheNextEditIsSaved() {
        MasterForm form = open("Company", CompanyMaster.class);
        add(form, "companyCodeField", "D1", "companyNameField", "Delta");
        add(form, "companyCodeField", "D2", "companyNameField", "Echo");
        click(form, "Add");
        type(form, "companyCodeField", "D1", "companyNameField", "Foxtrot");
        Ui.clickLater(Ui.findButton(form, "Save"));
        assertTrue(Ui.message().contains("Duplicate entry"));
        // Only the code is retyped; the name typed before the refused save is still in the field,
        // which the final query confirms by finding it under D3.
        type(form, "companyCodeField", "D3");
        save(form);
        select(form, "D2");
        click(form, "Edit");
        type(form, "companyNameField", "Echo Two");
        save(form);
        // Ordered by code, D2's new name comes first and D3's name second, joined by the
        // separator.
        assertEquals("Echo Two|Foxtrot", one("SELECT GROUP_CONCAT(CompanyName ORDER BY CompanyCode SEPARATOR '|') FROM company WHERE CompanyCode IN ('D2', 'D3')"));

        // Edit acts on D2, the row still selected from the previous save.
        click(form, "Edit");
        // 101 characters, more than the database accepts for the name, so the error message names
        // the column.
        type(form, "companyNameField", "E".repeat(101));
        Ui.clickLater(Ui.findButton(form, "Save"));
        assertTrue(Ui.message().contains("CompanyName"));
        type(form, "companyNameField", "Echo Three");
        save(form);
        assertEquals("Echo Three", one("SELECT CompanyName FROM company WHERE CompanyCode = 'D2'"));
    }

    @Test
    void bankReachesPaymentEntry() {
        MasterForm form = open("Bank", BankMaster.class);
        add(form, "bankCodeField", "BDO", "bankNameField", "Banco de Oro");
        add(form, "bankCodeField", "BPI", "bankNameField", "Bank of the Islands");
        assertEquals("Banco de Oro", one("SELECT BankName FROM bank WHERE BankCode = 'BDO'"));
        assertEquals("Code is required.", refused(form, "bankNameField", "Nameless"));
        assertEquals("2", one("SELECT COUNT(*) FROM bank WHERE BankCode IN ('BDO', 'BPI')"));
        // Payment Entry's private bankList must contain both new codes, so banks saved here reach
        // that screen.
        List<?> banks = Ui.field(App.open(main, "Payment Entry"), "bankList");
        assertTrue(banks.stream().map(String::valueOf).toList().containsAll(List.of("BDO", "BPI")), String.valueOf(banks));
    }

    @Test
    void agentAndSupplier() {
        MasterForm agents = open("Agent", SalesmanMaster.class);
        add(agents, "salesmanCodeField", "S1", "salesmanNameField", "Sam Agent");
        assertEquals("Sam Agent", one("SELECT SalesmanName FROM salesman WHERE SalesmanCode = 'S1'"));
        assertEquals("Code is required.", refused(agents, "salesmanNameField", "x"));
        MasterForm suppliers = open("Supplier", SupplierMaster.class);
        add(suppliers, "supplierCodeField", "SUP1", "supplierNameField", "Power Co");
        // No status was typed, yet the stored row must hold A.
        assertEquals("Power Co|A", one("SELECT CONCAT(SupplierName, '|', Status) FROM supplier WHERE SupplierCode = 'SUP1'"));
        assertEquals("Code is required.", refused(suppliers, "supplierNameField", "x"));
        // Counts every supplier, which holds only while no other test in this class adds one.
        assertEquals("1", one("SELECT COUNT(*) FROM supplier"));
    }

    @Test
    void buildingAndUnitReachContractTree() {
        Ui.sql("INSERT INTO company (CompanyCode, CompanyName, Status) VALUES ('BC', 'Build Co', 'A')");
        MasterForm buildings = open("Building", BuildingMaster.class);
        // Numbers are passed as doubles because these fields are formatted and get the value
        // through setValue.
        add(buildings, "buildingCodeField", "B1", "buildingNameField", "Tower One", "companyField", "BC",
                "electricityRateField", 12.5, "waterRateField", 30.0);
        assertEquals("BC|Tower One|12.5|30", one("SELECT CONCAT_WS('|', CompanyCode, BuildingName, ElectricityRate, WaterRate) FROM building"));
        assertEquals("Code is required.", refused(buildings, "buildingNameField", "x"));

        MasterForm units = open("Unit", UnitMaster.class);
        // The building combo is chosen by the text it shows, the building name, while the unit row
        // stores the building's code, as the query below checks.
        add(units, "buildingField", "Tower One", "unitNameField", "101", "squareMetersField", 45.5,
                "alfrescoSquareMetersField", 10.0, "statusField", "P - Pending");
        // A unit with only a building and a name also saves.
        add(units, "buildingField", "Tower One", "unitNameField", "102");
        assertEquals("B1|101|45.5|10|P", one("SELECT CONCAT_WS('|', BuildingCode, UnitName, SquareMeters, AlfrescoSquareMeters, Status) "
                + "FROM unit WHERE UnitName = '101'"));
        // A building is chosen but no unit name is typed, so Save refuses.
        assertEquals("Unit Name is required.", refused(units, "buildingField", "Tower One"));
        assertEquals("2", one("SELECT COUNT(*) FROM unit"));

        JInternalFrame contract = App.open(main, "Contract");
        // After a refresh, the contract screen's tree must show the building as the root's first
        // child and unit 101 as that building's first child.
        Ui.onEdt(() -> ((JButton) Ui.field(contract, "refreshTreeButton")).doClick());
        TreeModel tree = Ui.onEdt(() -> ((JTree) Ui.field(contract, "unitTree")).getModel());
        Object building = tree.getChild(tree.getRoot(), 0);
        assertEquals("Tower One", building.toString());
        assertEquals("101", tree.getChild(building, 0).toString());
    }

    @Test
    void groupAndUserLogIn() {
        MasterForm groups = open("Access Group", UsergroupMaster.class);
        // Rights are newline-separated lines naming a screen and an access level; the new user's
        // menus below depend on them.
        add(groups, "groupCodeField", "TELLER", "rightsField", "Bank - View\nAgent - View");
        assertEquals("Bank - View\nAgent - View", one("SELECT Rights FROM usergroup WHERE GroupCode = 'TELLER'"));
        assertEquals("Code is required.", refused(groups, "rightsField", "x"));

        MasterForm users = open("User Account", UserMaster.class);
        add(users, "userCodeField", "tina", "passwordField", "pw1", "groupField", "TELLER",
                "lastNameField", "Cruz", "firstNameField", "Tina");
        assertEquals("pw1|TELLER|Cruz|Tina", one("SELECT CONCAT_WS('|', Password, GroupCode, LastName, FirstName) FROM `user` WHERE UserCode = 'tina'"));
        assertEquals("User Code is required.", refused(users, "passwordField", "pw"));

        // A second application window logged in as the new user: Bank and Agent appear in the
        // group's rights and are enabled, Company does not and stays disabled.
        MainMDI second = App.start("tina", "pw1");
        try {
            assertTrue(App.menuItem(second, "Bank").isEnabled());
            assertTrue(App.menuItem(second, "Agent").isEnabled());
            assertFalse(App.menuItem(second, "Company").isEnabled());
        } finally {
            App.close(second);
            // Closed in finally so a failed assertion still ends the second window; the admin
            // login follows because later tests keep using main.
            Ui.login("admin");
        }
    }

    @Test
    void seriesStoresItsLastNumber() {
        MasterForm form = open("Series", SeriesMaster.class);
        // A Long, because the last-number field is formatted and set with setValue.
        add(form, "seriesCodeField", "T-", "lastNumberField", 41L);
        assertEquals("41", one("SELECT LastNumber FROM series WHERE SeriesCode = 'T-'"));
        assertEquals("Code is required.", refused(form, "lastNumberField", 5L));
    }

    @Test
    void uploadContractStoresTheFile() throws Exception {
        Ui.sql("INSERT INTO company (CompanyCode, CompanyName, Status) VALUES ('FC', 'File Co', 'A')",
                "INSERT INTO building (BuildingCode, BuildingName, CompanyCode) VALUES ('FB', 'File Tower', 'FC')",
                "INSERT INTO contract (ContractNo, CustomerName, ContractStart, ContractEnd, BuildingCode, Status, WaterStatus, "
                + "ElectricityStatus, PaymentType) VALUES ('C-00077', 'Lessee', NOW(), NOW(), 'FB', 'N', 'N', 'N', 'C')");
        // Change Folder's dialog sets the folder that the upload screen's chooser is expected to
        // start in.
        Ui.clickLater(App.menuItem(main, "Change Folder"));
        JDialog folderDialog = Ui.waitDialog("Folder Path");
        Ui.onEdt(() -> Ui.find(folderDialog, JTextField.class).setText(folder.toString()));
        Ui.onEdt(() -> Ui.findButton(folderDialog, "OK").doClick());
        Ui.waitClosed(folderDialog);
        File file = folder.resolve("lease.pdf").toFile();
        // The bytes written here must come back unchanged, compared as hex by the query below.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 0, (byte) 255});
        MasterForm form = open("Upload Contract", ContractMaster.class);
        click(form, "Add");
        BaseLookup lookup = (BaseLookup) panelField(form, "contractNoField");
        // The lookup's "..." button opens the Contracts dialog, whose first row is the only
        // contract inserted above.
        Ui.clickLater(Ui.findButton(lookup, "..."));
        JDialog contracts = Ui.waitDialog("Contracts");
        Ui.onEdt(() -> Ui.find(contracts, JTable.class).setRowSelectionInterval(0, 0));
        Ui.onEdt(() -> Ui.findButton(contracts, "OK").doClick());
        Ui.waitClosed(contracts);
        Ui.clickLater((JButton) panelField(form, "browseButton"));
        JDialog dialog = Ui.waitDialog("Upload Contract File");
        JFileChooser chooser = Ui.find(dialog, JFileChooser.class);
        // Compared as canonical files so two spellings of the same temporary path still match.
        assertEquals(folder.toFile().getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
        Ui.onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        Ui.waitClosed(dialog);
        save(form);
        assertEquals("C-00077|lease.pdf|01020300FF", one("SELECT CONCAT_WS('|', ContractNo, FileName, HEX(FileData)) FROM contractfile"));
        // With nothing picked, Save must refuse for the missing contract, and the count shows no
        // second file was stored.
        assertEquals("Contract is required.", refused(form));
        assertEquals("1", one("SELECT COUNT(*) FROM contractfile"));
    }

    // ---- driving the form

    static MasterForm open(String menu, Class<?> type) {
        JInternalFrame frame = App.open(main, menu);
        // The menu must open the expected master class, titled with the menu text.
        assertEquals(type, frame.getClass());
        assertEquals(menu, frame.getTitle());
        return (MasterForm) frame;
    }

    static JTable table(MasterForm form) {
        return Ui.field(form, "table");
    }

    static JComponent panelField(MasterForm form, String name) {
        // Input fields live in the form's private panel, so the lookup goes two levels deep by
        // field name.
        return Ui.field(Ui.field(form, "panel"), name);
    }

    static void click(MasterForm form, String button) {
        Ui.onEdt(() -> Ui.findButton(form, button).doClick());
    }

    /** The row whose first column shows the key, or -1. */
    static int row(MasterForm form, String key) {
        // Scans column 0 on the event thread comparing String.valueOf of each cell, so non-string
        // keys also match; returns -1 when no row shows the key.
        return Ui.onEdt(() -> {
            for (int i = 0; i < table(form).getRowCount(); i++) {
                if (key.equals(String.valueOf(table(form).getValueAt(i, 0)))) {
                    return i;
                }
            }
            return -1;
        });
    }

    static void select(MasterForm form, String key) {
        int row = row(form, key);
        // The table's row selection is what Edit and Delete then act on.
        Ui.onEdt(() -> table(form).setRowSelectionInterval(row, row));
    }

    /** Sets fields as a user would: text, a formatted value, or the combo item shown as that text. */
    static void type(MasterForm form, Object... fieldValues) {
        Ui.onEdt(() -> {
            // Arguments alternate field name and value, so the array must have an even length.
            for (int i = 0; i < fieldValues.length; i += 2) {
                JComponent field = panelField(form, (String) fieldValues[i]);
                Object value = fieldValues[i + 1];
                // Fails on a disabled field, such as the key during Edit.
                assertTrue(field.isEnabled(), fieldValues[i] + " is enabled");
                // Formatted fields take the value object itself, so numbers keep their type; other
                // text components take it as a string.
                if (field instanceof JFormattedTextField) {
                    ((JFormattedTextField) field).setValue(value);
                } else if (field instanceof JTextComponent) {
                    ((JTextComponent) field).setText((String) value);
                } else {
                    JComboBox<?> combo = (JComboBox<?>) field;
                    // Compares each item's String.valueOf with the value; the last match is
                    // selected, and the assertion below fails if none matched.
                    for (int j = 0; j < combo.getItemCount(); j++) {
                        if (String.valueOf(combo.getItemAt(j)).equals(value)) {
                            combo.setSelectedIndex(j);
                        }
                    }
                    assertEquals(value, String.valueOf(combo.getSelectedItem()));
                }
            }
        });
    }

    static void add(MasterForm form, Object... fieldValues) {
        // The add must grow the table by exactly one row.
        int rows = table(form).getRowCount();
        click(form, "Add");
        type(form, fieldValues);
        save(form);
        assertEquals(rows + 1, table(form).getRowCount());
    }

    /** Saves and waits until the form is back to NORMAL; a message on the way fails the test. */
    static void save(MasterForm form) {
        Ui.clickLater(Ui.findButton(form, "Save"));
        // Polls every 50 ms, at most 200 times or about 10 seconds, until formState is NORMAL; any
        // showing dialog holding an option pane means Save reported a problem, and its text goes
        // into the failure.
        for (int i = 0; i < 200 && Ui.<FormState>field(form, "formState") != FormState.NORMAL; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && Ui.find((JDialog) window, JOptionPane.class) != null) {
                    throw new AssertionError("save failed: " + Ui.message());
                }
            }
            Ui.sleep(50);
        }
        // Lets pending events finish before the final state check, which also fails when the 10
        // seconds ran out.
        Ui.settle();
        assertEquals(FormState.NORMAL, Ui.field(form, "formState"));
    }

    /** Adds a record that cannot be saved: Save shows why, Cancel drops it. Returns the message. */
    static String refused(MasterForm form, Object... fieldValues) {
        int rows = table(form).getRowCount();
        click(form, "Add");
        type(form, fieldValues);
        Ui.clickLater(Ui.findButton(form, "Save"));
        // Reads the message Save displays; the form must still be in ADD, and Cancel must then
        // leave the row count unchanged.
        String message = Ui.message();
        assertEquals(FormState.ADD, Ui.field(form, "formState"));
        click(form, "Cancel");
        assertEquals(rows, table(form).getRowCount());
        return message;
    }

    static String one(String sql) {
        // Opens a fresh connection for each query and closes it with the result set; returns the
        // first column of the first row as a string, or null when there is no row, and wraps any
        // failure in IllegalStateException.
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/rental", "rental", "rental");
                ResultSet resultSet = connection.createStatement().executeQuery(sql)) {
            return resultSet.next() ? resultSet.getString(1) : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
