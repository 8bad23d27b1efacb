/*
 * Lists contracts for a single pick, searched by contract number or customer name. The LEFT JOIN
 * keeps contracts whose building code matches no building, with an empty building column.
 */
package lookup;

import java.awt.Frame;
import javax.persistence.EntityManager;

/** Picks one contract by number or customer; the filter is the starting search text. */
public class ContractDialog extends LookupDialog {

    public ContractDialog(Frame owner, String filter, EntityManager entityManager) {
        super(owner, "Contracts", false, entityManager);
        // Set before loadData runs, so the first query already uses this text; null starts with an
        // empty search.
        searchField.setText(filter == null ? "" : filter);
    }

    @Override
    protected String getSql() {
        return "SELECT contract.ContractNo 'Contract No', contract.CustomerName 'Customer', building.BuildingName 'Building', "
                + "contract.ContractStart 'Start', contract.ContractEnd 'End', contract.Status 'Status' "
                + "FROM contract LEFT JOIN building ON building.BuildingCode = contract.BuildingCode "
                + "WHERE contract.ContractNo LIKE ? OR contract.CustomerName LIKE ? ORDER BY contract.ContractNo";
    }

    @Override
    protected Object[] getParameters() {
        // Both placeholders take the same pattern.
        return new Object[]{getSearchPattern(), getSearchPattern()};
    }
}
