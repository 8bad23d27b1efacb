/*
 * Lists the bills of one contract with their due, paid and balance amounts, lets several rows be
 * picked, and matches the search text against the bill type; BillID in the first column is the key
 * returned.
 */
package lookup;

import java.awt.Frame;
import javax.persistence.EntityManager;

/** Picks bills of one contract (filter1); filter2 is SQL added to the WHERE clause. */
public class BillDialog extends LookupDialog {

    private final String filter1;
    private final String filter2;

    public BillDialog(Frame owner, String filter1, String filter2, EntityManager entityManager) {
        super(owner, "Bills", true, entityManager);
        this.filter1 = filter1;
        // Null becomes empty, so the query then has no extra condition.
        this.filter2 = filter2 == null ? "" : filter2;
    }

    @Override
    protected String getSql() {
        // filter2 follows the LIKE test directly, so it has to begin with a connective such as
        // AND.
        return "SELECT BillID 'Bill ID', BillType 'Type', StartPeriod 'Period Start', EndPeriod 'Period End', "
                + "DueAmount 'Due Amount', PaidAmount 'Paid Amount', DueAmount - PaidAmount 'Balance' "
                + "FROM bill WHERE ContractNo = ? AND BillType LIKE ? " + filter2 + " ORDER BY StartPeriod, BillType";
    }

    @Override
    protected Object[] getParameters() {
        // Order matches the placeholders: contract number, then the type pattern.
        return new Object[]{filter1, getSearchPattern()};
    }
}
