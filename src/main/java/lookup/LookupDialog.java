package lookup;

import control.ResultSetTable;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * The modal pick list that the lookup dialogs share: a search field, a table of rows whose first
 * column is the key, and OK and Cancel. OK keeps the keys of the selected rows; Cancel keeps none.
 */
public abstract class LookupDialog extends JDialog {

    protected final EntityManager entityManager;
    protected final JTextField searchField = new JTextField(20);
    protected final ResultSetTable table = new ResultSetTable();
    protected final JButton searchButton = new JButton("Search");
    protected final JButton okButton = new JButton("OK");
    protected final JButton cancelButton = new JButton("Cancel");
    /**
     * Filled only by choose. It stays empty after Cancel or after closing the window.
     */
    private final List<Object> primaryKeyList = new ArrayList<>();

    protected LookupDialog(Frame owner, String title, boolean multiple, EntityManager entityManager) {
        super(owner, title, true);
        this.entityManager = entityManager;
        // This decides whether OK can return more than one key.
        table.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Search:"));
        top.add(searchField);
        top.add(searchButton);
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(okButton);
        bottom.add(cancelButton);
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        searchButton.addActionListener(e -> loadData());
        searchField.addActionListener(e -> loadData());
        okButton.addActionListener(e -> choose());
        cancelButton.addActionListener(e -> dispose());
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click picks the selection, the same as OK.
                if (e.getClickCount() == 2) {
                    choose();
                }
            }
        });
        setSize(640, 400);
        setLocationRelativeTo(owner);
    }

    /** The query; its parameters come from getParameters. */
    protected abstract String getSql();

    /** The values of the query's parameters, the search text wrapped in % where it is used. */
    protected abstract Object[] getParameters();

    protected String getSearchPattern() {
        // The text is trimmed and wrapped. For example, " 12 " becomes "%12%". Empty text gives
        // "%%", which matches every non-null value.
        return "%" + searchField.getText().trim() + "%";
    }

    /** Runs the query on the entity manager's connection and shows the rows. */
    public void loadData() {
        // The query runs inside a transaction. One started here only reads, so it is rolled back.
        // One already open is left to its owner.
        boolean rollback = false;
        if (!entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().begin();
            rollback = true;
        }
        // Only the statement is closed. The connection belongs to the entity manager.
        try (PreparedStatement statement = entityManager.unwrap(Connection.class).prepareStatement(getSql())) {
            Object[] parameters = getParameters();
            for (int i = 0; i < parameters.length; i++) {
                // JDBC parameters count from 1.
                statement.setObject(i + 1, parameters[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                table.loadResultSet(resultSet);
            }
        } catch (SQLException e) {
            // This is unchecked for callers. The rollback in finally still runs.
            throw new IllegalStateException(e);
        } finally {
            if (rollback) {
                entityManager.getTransaction().rollback();
            }
        }
    }

    private void choose() {
        primaryKeyList.clear();
        for (int row : table.getSelectedRows()) {
            // View rows are mapped to model rows because the table may be sorted. Model column 0
            // is the key.
            primaryKeyList.add(table.getModel().getValueAt(table.convertRowIndexToModel(row), 0));
        }
        dispose();
    }

    /** The key of the first picked row, or null. */
    public Object getPrimaryKey() {
        return primaryKeyList.isEmpty() ? null : primaryKeyList.get(0);
    }

    /** The keys of the picked rows; empty after Cancel. */
    public List<Object> getPrimaryKeyList() {
        // This is the list itself, not a copy. The next OK replaces its contents.
        return primaryKeyList;
    }
}
