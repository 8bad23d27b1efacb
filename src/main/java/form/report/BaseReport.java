package form.report;

import form.BaseForm;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
     * Runs the SQL on the entity manager's connection, unwrapped inside a transaction as
     * ReportLoader does, and returns the rows read into memory.
     */
    public ResultSet getResultSet(String sql) {
        boolean rollback = false;
        if (!baseEntityManager.getTransaction().isActive()) {
            baseEntityManager.getTransaction().begin();
            rollback = true;
        }
        try (Statement statement = baseEntityManager.unwrap(Connection.class).createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            rows.populate(resultSet);
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            if (rollback) {
                baseEntityManager.getTransaction().rollback();
            }
        }
    }
}
