package testutil;

import form.MainMDI;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** Starts MainMDI as main does, logs in through its dialog and opens screens from its menus. */
public final class App {

    private App() {
    }

    /** Builds MainMDI; the caller answers the dialogs it opens (version message, login). */
    public static AtomicReference<MainMDI> startLater() {
        AtomicReference<MainMDI> main = new AtomicReference<>();
        // Queued rather than run with invokeAndWait, because the constructor opens modal dialogs
        // that block until answered. The reference stays null until the constructor returns.
        Ui.later(() -> {
            MainMDI mdi = new MainMDI();
            main.set(mdi);
            mdi.setVisible(true);
        });
        return main;
    }

    /** Fills the login dialog that is showing and presses OK. */
    public static void typeLogin(String user, String password) {
        JDialog dialog = Ui.waitDialog("Rental System");
        Ui.onEdt(() -> {
            Ui.find(dialog, JTextField.class).setText(user);
            Ui.find(dialog, JPasswordField.class).setText(password);
        });
        Ui.onEdt(() -> Ui.findButton(dialog, "OK").doClick());
        Ui.waitClosed(dialog);
    }

    /** Starts the program with the version already stored and logs the user in. */
    public static MainMDI start(String user, String password) {
        // Stores the version row before starting, so the only dialog start has to answer is the
        // login.
        Ui.sql("DELETE FROM `system`", "INSERT INTO `system` (ID, Version) VALUES (1, '1.09')");
        AtomicReference<MainMDI> main = startLater();
        typeLogin(user, password);
        // The constructor returns only after the login dialog has closed, so the reference may
        // still be unset when typeLogin returns.
        while (main.get() == null) {
            Ui.sleep(50);
        }
        // Lets work queued during startup finish before the test touches the window.
        Ui.settle();
        return main.get();
    }

    /** The menu item whose text, after its "[n] " shortcut prefix, is the given text. */
    public static JMenuItem menuItem(MainMDI main, String text) {
        java.util.List<JMenuItem> items = Ui.field(main, "menuItems");
        for (JMenuItem item : items) {
            // Drops the first four characters, the "[n] " prefix. Item text shorter than four
            // characters throws instead of being skipped.
            if (item.getText().substring(4).equals(text)) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Clicks the menu item and returns the internal frame it opened or brought to front. */
    @SuppressWarnings("unchecked")
    public static <T extends JInternalFrame> T open(MainMDI main, String text) {
        Ui.onEdt(() -> menuItem(main, text).doClick());
        JDesktopPane desktop = Ui.field(main, "desktopPane");
        // Read on the event thread after the click has run. This is null when no frame is
        // selected. The cast is unchecked, so a wrong type fails only where the caller assigns it.
        return (T) Ui.onEdt(desktop::getSelectedFrame);
    }

    /** Closes every internal frame and the main window. */
    public static void close(MainMDI main) {
        if (main == null) {
            return;
        }
        Ui.onEdt(() -> {
            JDesktopPane desktop = Ui.field(main, "desktopPane");
            // Internal frames are disposed before the main window, all in one event-thread task.
            for (JInternalFrame frame : desktop.getAllFrames()) {
                frame.dispose();
            }
            main.dispose();
        });
    }
}
