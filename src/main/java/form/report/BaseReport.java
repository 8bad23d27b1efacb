package form.report;

import form.BaseForm;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.persistence.EntityManager;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;
import javax.swing.JTable;

/** Base of the report screens: a result table and the entity manager whose connection runs SQL. */
public abstract class BaseReport extends BaseForm {

    private JTable baseTable;
    private EntityManager baseEntityManager;

    public void setBaseTable(JTable baseTable) {
        this.baseTable = baseTable;
    }

    public void setBaseEntityManager(EntityManager baseEntityManager) {
        this.baseEntityManager = baseEntityManager;
    }

    /**
     * Runs the SQL with its parameters on the entity manager's connection, unwrapped inside a
     * transaction as ReportLoader does, and returns the rows read into memory.
     */
    public ResultSet getResultSet(String sql, Object... parameters) {
        boolean rollback = false;
        // A transaction is opened only when none is active, and only that one is rolled back, so a
        // caller's transaction is left as it is.
        if (!baseEntityManager.getTransaction().isActive()) {
            baseEntityManager.getTransaction().begin();
            rollback = true;
        }
        try (PreparedStatement statement = baseEntityManager.unwrap(Connection.class).prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                // JDBC parameters start at 1, so parameters[0] fills the first ?.
                statement.setObject(i + 1, parameters[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                // The rows are copied into memory, so they stay readable after the statement and
                // result set close.
                CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
                rows.populate(resultSet);
                return rows;
            }
        } catch (SQLException e) {
            // SQLException is checked, so it is rethrown unchecked to keep callers free of it.
            throw new IllegalStateException(e);
        } finally {
            if (rollback) {
                // The query only reads, so the rollback loses no data.
                baseEntityManager.getTransaction().rollback();
            }
        }
    }
}
