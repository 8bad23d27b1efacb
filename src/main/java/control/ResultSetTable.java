/*
 * Reads a whole result set into a fresh read-only table model: column labels from the metadata
 * become the headers, and each row's values are copied in column order. A SQLException while
 * reading is rethrown unchecked before setModel runs, so the table keeps its old model.
 */
package control;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** A read-only table that shows a whole result set, its column labels as headers. */
public class ResultSetTable extends JTable {

    /**
     * Reads from the cursor's current position, so rows already passed by next() are not shown.
     * The result set is not closed here.
     */
    public void loadResultSet(ResultSet resultSet) {
        Vector<String> columns = new Vector<>();
        Vector<Vector<Object>> rows = new Vector<>();
        try {
            ResultSetMetaData meta = resultSet.getMetaData();
            // JDBC columns are numbered from 1, so the loop runs from 1 through getColumnCount
            // inclusive.
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.add(meta.getColumnLabel(i));
            }
            while (resultSet.next()) {
                Vector<Object> row = new Vector<>();
                for (int i = 1; i <= columns.size(); i++) {
                    row.add(resultSet.getObject(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        // Each call installs a new model, replacing any earlier rows and columns.
        setModel(new DefaultTableModel(rows, columns) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
    }
}
