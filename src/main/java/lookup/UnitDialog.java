package lookup;

import java.awt.Frame;
import javax.persistence.EntityManager;

/**
 * Picks units. filter1 is the building code; filter2 is SQL added to the WHERE clause, where
 * ContractNo is the unit's contract that is not ended, if any.
 */
public class UnitDialog extends LookupDialog {

    private final String filter1;
    private final String filter2;

    public UnitDialog(Frame owner, String filter1, String filter2, EntityManager entityManager) {
        super(owner, "Units", true, entityManager);
        this.filter1 = filter1;
        // The filter goes after the WHERE conditions. It can use open.ContractNo, which is null
        // when the unit has no contract with a status other than 'C'.
        this.filter2 = filter2 == null ? "" : filter2;
    }

    @Override
    protected String getSql() {
        // The LEFT JOIN keeps units without such a contract. A unit with several such contracts
        // appears once for each of them.
        return "SELECT unit.UnitID 'Unit ID', building.BuildingName 'Building', unit.UnitName 'Unit' "
                + "FROM unit JOIN building ON building.BuildingCode = unit.BuildingCode "
                + "LEFT JOIN (SELECT unitcontract.UnitID, unitcontract.ContractNo FROM unitcontract "
                + "JOIN contract ON contract.ContractNo = unitcontract.ContractNo AND contract.Status <> 'C') open ON open.UnitID = unit.UnitID "
                + "WHERE unit.BuildingCode = ? AND unit.UnitName LIKE ? " + filter2
                + " ORDER BY building.BuildingName, unit.UnitName";
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{filter1, getSearchPattern()};
    }
}
