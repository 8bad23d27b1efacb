/*
 * Maps one row of the supplier table to an entity keyed by its supplier code, with a name, a
 * one-character status and audit fields. Setters capture the old value, assign the new one and
 * then fire a property change through changeSupport for bound screens. Validation requires a
 * non-blank code and then a non-blank name, and returns the first failure. Equality and hashing
 * depend on the code only, and toString prefers the name.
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
 * A supplier (Supplier Transactions).
 */
@Entity
@Table(name = "supplier")
@NamedQueries({
    // The query sets no order, so results follow the database's order.
    @NamedQuery(name = "Supplier.findAll", query = "SELECT s FROM Supplier s")})
public class Supplier extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The key, at most 15 characters by the mapping, and null until set.
    @Id
    @Basic(optional = false)
    @Column(name = "SupplierCode", nullable = false, length = 15)
    private String supplierCode;
    @Basic(optional = false)
    @Column(name = "SupplierName", nullable = false, length = 100)
    private String supplierName;
    // Boxed, so null can be set in memory although the column forbids it; new records get 'A'.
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
    public Supplier() {
        create();
        status = 'A';
    }

    // Delegates to this() so the active default and create() still apply, then stores the code
    // without an event.
    public Supplier(String supplierCode) {
        this();
        this.supplierCode = supplierCode;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        String oldSupplierCode = this.supplierCode;
        this.supplierCode = supplierCode;
        // A new code also gives the record a new identity for equals and hashCode.
        changeSupport.firePropertyChange("supplierCode", oldSupplierCode, supplierCode);
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        String oldSupplierName = this.supplierName;
        this.supplierName = supplierName;
        changeSupport.firePropertyChange("supplierName", oldSupplierName, supplierName);
    }

    public Character getStatus() {
        return status;
    }

    // Fires with the previous and new Character values.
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
        // Only the code feeds the hash; with no code it is 0.
        hash += (supplierCode != null ? supplierCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Supplier)) {
            return false;
        }
        Supplier other = (Supplier) object;
        // Two suppliers without a code are treated as equal.
        if ((this.supplierCode == null && other.supplierCode != null) || (this.supplierCode != null && !this.supplierCode.equals(other.supplierCode))) {
            return false;
        }
        return true;
    }

    @Override
    public Object getPrimarykey() {
        return supplierCode;
    }

    @Override
    public String toString() {
        // Shows the name if set, else the code, else null.
        return supplierName != null ? supplierName : supplierCode;
    }

    // A code bound from an empty field arrives as " ", so a blank code counts as missing.
    @Override
    public String getSaveError() {
        if (isBlank(supplierCode)) {
            return msgValueRequired("Code");
        } else if (isBlank(supplierName)) {
            return msgValueRequired("Name");
        }
        return msgNoError();
    }
}
