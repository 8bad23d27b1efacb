/*
 * End-to-end UI tests that start MainMDI against a wiped database and drive it through the
 * testutil helpers. Login dialogs, menu clicks and message boxes are answered from the test
 * thread, while Swing work runs on the event thread through Ui.onEdt. Each test starts from
 * Ui.cleanDatabase and ends with App.close on the main field, so a test that starts the window
 * itself must store it there. version reads the stored version directly through JPA to check what
 * startup wrote.
 */
package form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testutil.App;
import testutil.Ui;

/** Start, login, the File, Settings and Help menus of MainMDI. */
class MainMDITest {

    /**
     * Window that the AfterEach hook closes; a test must assign it for its window to be closed
     * there.
     */
    private MainMDI main;

    @BeforeEach
    void clean() {
        Ui.cleanDatabase();
    }

    @AfterEach
    void close() {
        App.close(main);
    }

    private static String version() {
        AtomicReference<String> version = new AtomicReference<>();
        // Uses a separate EntityManager on the persistence unit PU, apart from the application's
        // own.
        javax.persistence.EntityManager em = javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        // When several System rows exist the last one read wins; when there are none the result is
        // null.
        for (Object s : em.createQuery("SELECT s FROM System s").getResultList()) {
            version.set(((entity.System) s).getVersion());
        }
        em.close();
        return version.get();
    }

    @Test
    void firstStartStoresTheVersionAndSaysSoOnce() {
        // With no version stored, startup is expected to report the update before the login
        // dialog. The second start, with the version now stored, goes straight to login.
        AtomicReference<MainMDI> started = App.startLater();
        assertEquals("Successfully updated to version 1.09", Ui.message());
        App.typeLogin("admin", "admin123");
        assertEquals("1.09", version());
        App.close(started.get());
        started = App.startLater();
        App.typeLogin("admin", "admin123");
        main = started.get();
        JLabel userLabel = Ui.field(main, "userLabel");
        // The label text is passed as the assertion message, so a failure shows what was
        // displayed.
        assertTrue(userLabel.getText().contains("admin - Admin, System"), userLabel.getText());
    }

    @Test
    void loginRefusesUnknownUserAndWrongPasswordAndEnablesTheGroupsMenus() {
        // Storing the version first skips the update message, so the first dialog is the login.
        Ui.sql("INSERT INTO `system` (ID, Version) VALUES (1, '1.09')");
        AtomicReference<MainMDI> started = App.startLater();
        // An unknown code and a wrong password are each expected to be rejected, with the login
        // dialog staying available for the next attempt.
        App.typeLogin("nobody", "x");
        assertEquals("Invalid User.", Ui.message());
        App.typeLogin("clerk", "wrong");
        assertEquals("Invalid Password.", Ui.message());
        App.typeLogin("clerk", "clerk123");
        main = started.get();
        JLabel userLabel = Ui.field(main, "userLabel");
        JLabel dateLabel = Ui.field(main, "dateLabel");
        assertTrue(userLabel.getText().contains("clerk"));
        assertTrue(dateLabel.getText().startsWith("  Logged in at: "));
        // The clerk's group is expected to enable Company and Payment Entry but not Contract or
        // Bank, and Logout is expected to be enabled.
        assertTrue(App.menuItem(main, "Company").isEnabled());
        assertTrue(App.menuItem(main, "Payment Entry").isEnabled());
        assertFalse(App.menuItem(main, "Contract").isEnabled());
        assertFalse(App.menuItem(main, "Bank").isEnabled());
        assertTrue(App.menuItem(main, "Logout").isEnabled());
    }

    /**
     * Fills the password fields in the order collect finds them, which callers pass as current,
     * new and confirmation, then clicks OK and waits for the dialog to close. Passing more
     * passwords than there are fields throws IndexOutOfBoundsException.
     */
    private static void typePasswords(String... passwords) {
        JDialog dialog = Ui.waitDialog("Password:");
        Ui.onEdt(() -> {
            java.util.List<JPasswordField> fields = new java.util.ArrayList<>();
            collect(dialog.getContentPane(), fields);
            for (int i = 0; i < passwords.length; i++) {
                fields.get(i).setText(passwords[i]);
            }
        });
        Ui.onEdt(() -> Ui.findButton(dialog, "OK").doClick());
        Ui.waitClosed(dialog);
    }

    /**
     * Walks depth-first in component order. A password field is collected without descending into
     * it, even though it is itself a Container.
     */
    private static void collect(java.awt.Container container, java.util.List<JPasswordField> fields) {
        for (java.awt.Component c : container.getComponents()) {
            if (c instanceof JPasswordField) {
                fields.add((JPasswordField) c);
            } else if (c instanceof java.awt.Container) {
                collect((java.awt.Container) c, fields);
            }
        }
    }

    @Test
    void logoutChangePasswordAndExit() {
        main = App.start("admin", "admin123");
        App.open(main, "Company");
        // An open internal frame is expected to block logout, so the first frame is disposed
        // before the test goes on.
        Ui.clickLater(App.menuItem(main, "Logout"));
        assertEquals("Please close all windows first before logging out.", Ui.message());
        Ui.onEdt(() -> ((JDesktopPane) Ui.field(main, "desktopPane")).getAllFrames()[0].dispose());

        Ui.clickLater(App.menuItem(main, "Change Password"));
        typePasswords("bad", "newpass1", "newpass1");
        assertEquals("Invalid Password.", Ui.message());
        Ui.clickLater(App.menuItem(main, "Change Password"));
        // "short" has five characters, one below the expected minimum of six.
        typePasswords("admin123", "short", "short");
        assertEquals("New Password must be at least 6 characters.", Ui.message());
        Ui.clickLater(App.menuItem(main, "Change Password"));
        typePasswords("admin123", "newpass1", "newpass2");
        assertEquals("Passwords did not match.", Ui.message());
        Ui.clickLater(App.menuItem(main, "Change Password"));
        typePasswords("admin123", "newpass1", "newpass1");
        assertEquals("Password successfully changed.", Ui.message());

        // After logout, the old password is expected to fail and the new one to succeed.
        Ui.clickLater(App.menuItem(main, "Logout"));
        App.typeLogin("admin", "admin123");
        assertEquals("Invalid Password.", Ui.message());
        App.typeLogin("admin", "newpass1");

        AtomicReference<Integer> status = new AtomicReference<>();
        // Traps System.exit: checkPermission allows everything else, and checkExit records the
        // status and throws, so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status.set(code);
                throw new SecurityException("exit");
            }
        });
        try {
            try {
                // The test expects Ui.onEdt to surface the thrown SecurityException as an
                // IllegalStateException.
                Ui.onEdt(() -> App.menuItem(main, "Exit").doClick());
            } catch (IllegalStateException expected) {
                // the trapped exit
            }
        } finally {
            // Removed in finally so that the manager is gone even if the click fails in some other
            // way.
            System.setSecurityManager(null);
        }
        // Exit is expected to request status 0.
        assertEquals(0, status.get());
    }

    @Test
    void skinsChangeFolderAndAbout() {
        main = App.start("admin", "admin123");
        // Each switch runs on the event thread and finishes before the check that follows, so the
        // check sees the new look and feel.
        Ui.onEdt(() -> App.menuItem(main, "Metal").doClick());
        assertEquals("Metal", UIManager.getLookAndFeel().getName());
        Ui.onEdt(() -> App.menuItem(main, "Nimbus").doClick());
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());

        // The folder typed here is expected to survive a close and a fresh login, and to come back
        // as the dialog's initial text.
        Ui.clickLater(App.menuItem(main, "Change Folder"));
        JDialog dialog = Ui.waitDialog("Folder Path");
        Ui.onEdt(() -> Ui.find(dialog, JTextField.class).setText("/tmp/contracts"));
        Ui.onEdt(() -> Ui.findButton(dialog, "OK").doClick());
        Ui.waitClosed(dialog);
        App.close(main);
        main = App.start("admin", "admin123");
        Ui.clickLater(App.menuItem(main, "Change Folder"));
        JDialog again = Ui.waitDialog("Folder Path");
        assertEquals("/tmp/contracts", Ui.onEdt(() -> Ui.find(again, JTextField.class).getText()));
        Ui.onEdt(() -> Ui.findButton(again, "Cancel").doClick());

        // Only checks that an About dialog opens and closes with OK.
        Ui.clickLater(App.menuItem(main, "About"));
        JDialog about = Ui.waitDialog("About");
        Ui.onEdt(() -> Ui.findButton(about, "OK").doClick());
    }
}
