/*
 * Maps one row of the unitcontract table to an entity that pairs a Contract with a Unit under a
 * database-generated id. Setters record the old value, assign the new one and fire a property
 * change through changeSupport. getSaveError needs the contract before the unit.
 */
package entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Links a contract to one of its units. It has no audit columns.
 */
@Entity
@Table(name = "unitcontract")
@NamedQueries({
    @NamedQuery(name = "Unitcontract.findAll", query = "SELECT u FROM Unitcontract u")})
public class Unitcontract extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The database assigns the id on insert, so it is null on every record not yet saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "UnitContractID", nullable = false)
    private Long unitContractID;
    // Holds the Contract entity, joined on its ContractNo column; getSaveError requires it, though
    // the mapping allows null.
    @JoinColumn(name = "ContractNo", referencedColumnName = "ContractNo")
    @ManyToOne
    private Contract contractNo;
    // Holds the Unit entity, joined on UnitID; it is also required before saving.
    @JoinColumn(name = "UnitID", referencedColumnName = "UnitID")
    @ManyToOne
    private Unit unitID;

    // Unlike the audited entities, the constructor calls no create() and sets no defaults.
    public Unitcontract() {
    }

    public Unitcontract(Long unitContractID) {
        this.unitContractID = unitContractID;
    }

    public Long getUnitContractID() {
        return unitContractID;
    }

    public void setUnitContractID(Long unitContractID) {
        Long oldUnitContractID = this.unitContractID;
        this.unitContractID = unitContractID;
        changeSupport.firePropertyChange("unitContractID", oldUnitContractID, unitContractID);
    }

    public Contract getContractNo() {
        return contractNo;
    }

    public void setContractNo(Contract contractNo) {
        Contract oldContractNo = this.contractNo;
        this.contractNo = contractNo;
        changeSupport.firePropertyChange("contractNo", oldContractNo, contractNo);
    }

    public Unit getUnitID() {
        return unitID;
    }

    public void setUnitID(Unit unitID) {
        Unit oldUnitID = this.unitID;
        this.unitID = unitID;
        changeSupport.firePropertyChange("unitID", oldUnitID, unitID);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // An unsaved record hashes to 0 and gets a new hash once the id is assigned, so a record
        // put into a hash-based set before saving may not be found there afterwards.
        hash += (unitContractID != null ? unitContractID.hashCode() : 0);
        return hash;
    }

    // Records with an id are equal when the ids match. Unsaved records (no id yet) are equal only
    // to themselves, so removing one unsaved record from a list does not remove another.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Unitcontract)) {
            return false;
        }
        Unitcontract other = (Unitcontract) object;
        if (this.unitContractID == null || other.unitContractID == null) {
            return this == other;
        }
        return this.unitContractID.equals(other.unitContractID);
    }

    @Override
    public Object getPrimarykey() {
        return unitContractID;
    }

    // The contract's unit list shows each link as its building and unit.
    @Override
    public String toString() {
        // Returns an empty string, never null, while no unit is linked.
        return unitID != null ? unitID.getBuildingUnit() : "";
    }

    @Override
    public String getSaveError() {
        // The contract is checked first, so a link missing both reports only the contract.
        if (contractNo == null) {
            return msgValueRequired("Contract");
        } else if (unitID == null) {
            return msgValueRequired("Unit");
        }
        return msgNoError();
    }
}
