/*
 * JPA entity for the building table, keyed by its code. It holds a name, a required owning
 * company, electricity and water rates, and four audit columns. Setters fire property changes
 * through the inherited support for binding and for the base update listener. The audit accessors
 * override the base no-ops, so create() and update() store their stamps. Equality and hashing use
 * only the building code, and getSaveError checks the fields in a fixed order, returning the first
 * problem.
 */
package entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A building of a company. Its electricity and water rates price the utility bills.
 */
@Entity
@Table(name = "building")
@NamedQueries({
    @NamedQuery(name = "Building.findAll", query = "SELECT b FROM Building b")})
public class Building extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "BuildingCode", nullable = false, length = 15)
    private String buildingCode;
    @Basic(optional = false)
    @Column(name = "BuildingName", nullable = false, length = 100)
    private String buildingName;
    // Many-to-one link to the owning company through its CompanyCode. It is mandatory both in the
    // mapping and in getSaveError.
    @JoinColumn(name = "CompanyCode", referencedColumnName = "CompanyCode", nullable = false)
    @ManyToOne(optional = false)
    private Company companyCode;
    // Both rates are nullable in the database even though the constructor starts them at 0.
    @Column(name = "ElectricityRate")
    private Double electricityRate;
    @Column(name = "WaterRate")
    private Double waterRate;
    @Column(name = "CreatedID", length = 15)
    private String createdID;
    @Column(name = "CreatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    @Column(name = "UpdatedID", length = 15)
    private String updatedID;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;

    // Rates start at 0 because the billing code reads them with floatValue().
    public Building() {
        // create() stamps the creation audit fields through this class's setters before the rates
        // are initialised.
        create();
        electricityRate = 0D;
        waterRate = 0D;
    }

    public Building(String buildingCode) {
        // Chaining to this() gives a code-only instance the same stamps and zero rates.
        this();
        this.buildingCode = buildingCode;
    }

    public String getBuildingCode() {
        return buildingCode;
    }

    public void setBuildingCode(String buildingCode) {
        String oldBuildingCode = this.buildingCode;
        this.buildingCode = buildingCode;
        changeSupport.firePropertyChange("buildingCode", oldBuildingCode, buildingCode);
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        String oldBuildingName = this.buildingName;
        this.buildingName = buildingName;
        changeSupport.firePropertyChange("buildingName", oldBuildingName, buildingName);
    }

    public Company getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(Company companyCode) {
        Company oldCompanyCode = this.companyCode;
        this.companyCode = companyCode;
        // The event carries whole Company objects. Because Company equality is by code, replacing
        // a company with another instance that has the same code fires no event.
        changeSupport.firePropertyChange("companyCode", oldCompanyCode, companyCode);
    }

    public Double getElectricityRate() {
        return electricityRate;
    }

    public void setElectricityRate(Double electricityRate) {
        Double oldElectricityRate = this.electricityRate;
        // Nothing here stops a null rate. getSaveError lets null through, so a later floatValue()
        // on it would throw.
        this.electricityRate = electricityRate;
        changeSupport.firePropertyChange("electricityRate", oldElectricityRate, electricityRate);
    }

    public Double getWaterRate() {
        return waterRate;
    }

    public void setWaterRate(Double waterRate) {
        Double oldWaterRate = this.waterRate;
        this.waterRate = waterRate;
        changeSupport.firePropertyChange("waterRate", oldWaterRate, waterRate);
    }

    @Override
    public String getCreatedID() {
        return createdID;
    }

    @Override
    public void setCreatedID(String createdID) {
        String oldCreatedID = this.createdID;
        this.createdID = createdID;
        changeSupport.firePropertyChange("createdID", oldCreatedID, createdID);
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public void setCreatedDate(Date createdDate) {
        Date oldCreatedDate = this.createdDate;
        this.createdDate = createdDate;
        changeSupport.firePropertyChange("createdDate", oldCreatedDate, createdDate);
    }

    @Override
    public String getUpdatedID() {
        return updatedID;
    }

    @Override
    public void setUpdatedID(String updatedID) {
        String oldUpdatedID = this.updatedID;
        this.updatedID = updatedID;
        changeSupport.firePropertyChange("updatedID", oldUpdatedID, updatedID);
    }

    @Override
    public Date getUpdatedDate() {
        return updatedDate;
    }

    @Override
    public void setUpdatedDate(Date updatedDate) {
        Date oldUpdatedDate = this.updatedDate;
        this.updatedDate = updatedDate;
        changeSupport.firePropertyChange("updatedDate", oldUpdatedDate, updatedDate);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Hashes only the code, so every building with a null code hashes to 0.
        hash += (buildingCode != null ? buildingCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Building)) {
            return false;
        }
        Building other = (Building) object;
        // Two buildings with null codes are equal. Otherwise the codes must match exactly.
        if ((this.buildingCode == null && other.buildingCode != null) || (this.buildingCode != null && !this.buildingCode.equals(other.buildingCode))) {
            return false;
        }
        return true;
    }

    @Override
    public Object getPrimarykey() {
        return buildingCode;
    }

    // The unit tree shows building nodes through toString.
    @Override
    public String toString() {
        // Shows the name, not the code as Bank and Company do. It returns null when the name is
        // unset.
        return buildingName;
    }

    @Override
    public String getSaveError() {
        // The checks run in order: code, name, company, electricity rate, water rate. For example,
        // a rate of -0.5 with everything else filled returns "Electricity Rate cannot be
        // negative." A rate of exactly 0 passes.
        if (isBlank(buildingCode)) {
            return msgValueRequired("Code");
        } else if (isBlank(buildingName)) {
            return msgValueRequired("Name");
        } else if (companyCode == null) {
            return msgValueRequired("Company");
        } else if (electricityRate != null && electricityRate < 0) {
            return msgValueCannotBeNegative("Electricity Rate");
        } else if (waterRate != null && waterRate < 0) {
            return msgValueCannotBeNegative("Water Rate");
        }
        return msgNoError();
    }
}
