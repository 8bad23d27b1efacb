package testutil;

import common.LoginInfo;
import entity.User;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the Swing screens from a test thread: actions run on the event thread, modal dialogs
 * are found by polling the open windows and answered by their buttons.
 */
public final class Ui {

    private Ui() {
    }

    public static void onEdt(Runnable runnable) {
        onEdt(() -> {
            runnable.run();
            return null;
        });
    }

    public static <T> T onEdt(Callable<T> callable) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        try {
            // Must be called from a test thread. On the event thread, invokeAndWait refuses to
            // run.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(callable.call());
                } catch (Throwable t) {
                    // Caught inside the task so the callable's own failure is rethrown on the test
                    // thread, not wrapped by invokeAndWait.
                    error.set(t);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (error.get() != null) {
            throw new IllegalStateException(error.get());
        }
        return result.get();
    }

    /** Starts an action that may open a modal dialog, without waiting for it. */
    public static void later(Runnable runnable) {
        // Does not wait, so a modal dialog opened by the action leaves the test thread free to
        // answer it.
        SwingUtilities.invokeLater(runnable);
    }

    public static void clickLater(AbstractButton button) {
        later(button::doClick);
    }

    /** Waits for a visible dialog whose title contains the text (null: any dialog). */
    public static JDialog waitDialog(String title) {
        // Gives up after 20 seconds, polling every 50 ms: at most about 400 scans.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()
                        && (title == null || String.valueOf(((JDialog) window).getTitle()).contains(title))) {
                    // Returns the first showing match in getWindows order, which need not be the
                    // newest dialog.
                    return (JDialog) window;
                }
            }
            sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Waits for the next option pane, presses its button of that text and returns its message. */
    public static String answer(String buttonText) {
        JDialog dialog = waitDialog(null);
        JOptionPane pane = find(dialog, JOptionPane.class);
        // A dialog without an option pane reports its title as the message.
        String message = pane == null ? dialog.getTitle() : messageText(pane.getMessage());
        AbstractButton button = findButton(dialog, buttonText);
        onEdt(() -> button.doClick());
        waitClosed(dialog);
        return message;
    }

    /** Presses OK on the next message and returns its text. */
    public static String message() {
        return answer("OK");
    }

    public static void waitClosed(Window window) {
        long end = System.currentTimeMillis() + 20000;
        // Returns quietly after 20 seconds even if the window is still showing.
        while (window.isShowing() && System.currentTimeMillis() < end) {
            sleep(50);
        }
        // An empty event-thread task flushes events queued before the window closed.
        onEdt(() -> {
        });
    }

    /** Waits until the event queue has run everything queued so far. */
    public static void settle() {
        onEdt(() -> {
        });
    }

    public static AbstractButton findButton(Container container, String text) {
        for (Component component : all(container)) {
            // Exact text match, first in depth-first order. A button with null text never matches.
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static <T> T find(Container container, Class<T> type) {
        for (Component component : all(container)) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        // Null when nothing matches, so callers must expect it.
        return null;
    }

    /**
     * Depth-first, each parent before its children. The container itself is not included.
     */
    private static java.util.List<Component> all(Container container) {
        java.util.List<Component> list = new java.util.ArrayList<>();
        for (Component component : container.getComponents()) {
            list.add(component);
            if (component instanceof Container) {
                list.addAll(all((Container) component));
            }
        }
        return list;
    }

    private static String messageText(Object message) {
        if (message instanceof Object[]) {
            StringBuilder text = new StringBuilder();
            for (Object part : (Object[]) message) {
                // Label parts give their text and other parts their string form, joined without
                // separators.
                text.append(part instanceof JLabel ? ((JLabel) part).getText() : String.valueOf(part));
            }
            return text.toString();
        }
        return String.valueOf(message);
    }

    /** Reads a private field of a form, such as a button or a list. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // Walks up the superclasses, so a field declared in a parent form is found. The nearest
        // declaration wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The sleep simply ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** Logs the seeded user in, as MainMDI does, for screens opened without it. */
    public static User login(String userCode) {
        EntityManager em = Persistence.createEntityManagerFactory("PU").createEntityManager();
        // Null when no user has that code. LoginInfo then receives null.
        User user = em.find(User.class, userCode);
        LoginInfo.setUser(user, em);
        return user;
    }

    /** Runs SQL on the test database as the program's own user. */
    public static void sql(String... statements) {
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/rental", "rental", "rental");
                Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                // Runs in order on one connection and stops at the first failing statement.
                // Session settings therefore carry over to the following statements.
                statement.execute(sql);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        // Evicts the shared cache so entities read later see the rows changed here.
        Persistence.createEntityManagerFactory("PU").getCache().evictAll();
    }

    /** Empties every table but the users and groups, and forgets what EclipseLink cached. */
    public static void cleanDatabase() {
        // Foreign key checks are off only for this connection, so the delete order does not
        // matter. They are switched back on at the end.
        sql("SET FOREIGN_KEY_CHECKS = 0",
                "DELETE FROM payment", "DELETE FROM memo", "DELETE FROM paymentsummary", "DELETE FROM bill",
                "DELETE FROM contractfile", "DELETE FROM unitcontract", "DELETE FROM contract", "DELETE FROM unit",
                "DELETE FROM building", "DELETE FROM company", "DELETE FROM bank", "DELETE FROM salesman",
                "DELETE FROM supplier", "DELETE FROM series", "DELETE FROM `system`",
                "DELETE FROM `user` WHERE UserCode NOT IN ('admin', 'clerk')",
                "DELETE FROM usergroup WHERE GroupCode NOT IN ('ADMIN', 'CLERK')",
                "UPDATE `user` SET Password = CONCAT(UserCode, '123'), Folder = NULL",
                "SET FOREIGN_KEY_CHECKS = 1");
    }
}
