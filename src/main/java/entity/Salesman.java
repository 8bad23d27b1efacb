/*
 * Maps one row of the salesman table to an entity keyed by its code, with a name, a one-character
 * status and audit fields. Each setter records the old value, assigns the new one and fires a
 * property change through changeSupport, so bound screens follow edits. getSaveError checks the
 * code and then the name, and returns the first message. Equality and hashing use the code alone,
 * while toString shows the name when there is one.
 */
package entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A sales agent (SalesmanPanel, menu "Agent"). The properties are spelled salesManCode and
 * salesManName, the column SalesmanCode.
 */
@Entity
@Table(name = "salesman")
@NamedQueries({
    // No ORDER BY, so rows come back in the database's order.
    @NamedQuery(name = "Salesman.findAll", query = "SELECT s FROM Salesman s")})
public class Salesman extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The primary key, up to 15 characters; getSaveError rejects it when blank.
    @Id
    @Basic(optional = false)
    @Column(name = "SalesmanCode", nullable = false, length = 15)
    private String salesManCode;
    @Basic(optional = false)
    @Column(name = "SalesmanName", nullable = false, length = 100)
    private String salesManName;
    // A boxed Character, so setStatus(null) is accepted in memory even though the column is not
    // nullable; the constructor sets 'A'.
    @Basic(optional = false)
    @Column(name = "Status", nullable = false, length = 1)
    private Character status;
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

    // New records are stamped by create() and start active.
    public Salesman() {
        create();
        status = 'A';
    }

    // this() runs first so the record still starts active, then the code is set directly, without
    // a change event.
    public Salesman(String salesManCode) {
        this();
        this.salesManCode = salesManCode;
    }

    public String getSalesManCode() {
        return salesManCode;
    }

    public void setSalesManCode(String salesManCode) {
        String oldSalesManCode = this.salesManCode;
        this.salesManCode = salesManCode;
        // Changing the code also changes the record's identity for equals and hashCode.
        changeSupport.firePropertyChange("salesManCode", oldSalesManCode, salesManCode);
    }

    public String getSalesManName() {
        return salesManName;
    }

    public void setSalesManName(String salesManName) {
        String oldSalesManName = this.salesManName;
        this.salesManName = salesManName;
        changeSupport.firePropertyChange("salesManName", oldSalesManName, salesManName);
    }

    public Character getStatus() {
        return status;
    }

    // Fires with the old and new Character values; either may be null.
    public void setStatus(Character status) {
        Character oldStatus = this.status;
        this.status = status;
        changeSupport.firePropertyChange("status", oldStatus, status);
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
        // Hashes the code alone; a record without a code hashes to 0.
        hash += (salesManCode != null ? salesManCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Salesman)) {
            return false;
        }
        Salesman other = (Salesman) object;
        // Two records that both lack a code compare equal.
        if ((this.salesManCode == null && other.salesManCode != null) || (this.salesManCode != null && !this.salesManCode.equals(other.salesManCode))) {
            return false;
        }
        return true;
    }

    @Override
    public Object getPrimarykey() {
        return salesManCode;
    }

    @Override
    public String toString() {
        // Shows the name, falls back to the code, and returns null when neither is set.
        return salesManName != null ? salesManName : salesManCode;
    }

    // A code bound from an empty field arrives as " ", so a blank code counts as missing.
    @Override
    public String getSaveError() {
        if (isBlank(salesManCode)) {
            return msgValueRequired("Code");
        } else if (isBlank(salesManName)) {
            return msgValueRequired("Name");
        }
        return msgNoError();
    }
}
