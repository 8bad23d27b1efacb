/*
 * JPA entity for the bank table, keyed by its code, with a name, a one-character status and four
 * audit columns. Each setter fires a property change through the inherited support, so bound
 * fields and the base update listener see edits. The audit accessors override the base class
 * no-ops, so create() and update() store their stamps here. Equality and hashing use only the
 * code.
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
 * A bank that issues checks received as payment.
 */
@Entity
@Table(name = "bank")
@NamedQueries({
    // Loads every bank, with no filter on status.
    @NamedQuery(name = "Bank.findAll", query = "SELECT b FROM Bank b")})
public class Bank extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The code is the primary key, and is also what equals, hashCode and getPrimarykey use.
    @Id
    @Basic(optional = false)
    @Column(name = "BankCode", nullable = false, length = 15)
    private String bankCode;
    @Basic(optional = false)
    @Column(name = "BankName", nullable = false, length = 100)
    private String bankName;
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
    public Bank() {
        // create() goes through the overridden audit setters, so the creation user and time are
        // set. It runs after field setup, so it must stay first in the constructor.
        create();
        status = 'A';
    }

    public Bank(String bankCode) {
        // Chaining to this() gives a code-only instance the same stamps and active status as a
        // blank one.
        this();
        this.bankCode = bankCode;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        String oldBankCode = this.bankCode;
        this.bankCode = bankCode;
        // PropertyChangeSupport fires only when the old and new values differ or either is null,
        // so setting the same code again notifies no one.
        changeSupport.firePropertyChange("bankCode", oldBankCode, bankCode);
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        String oldBankName = this.bankName;
        this.bankName = bankName;
        changeSupport.firePropertyChange("bankName", oldBankName, bankName);
    }

    public Character getStatus() {
        return status;
    }

    public void setStatus(Character status) {
        Character oldStatus = this.status;
        // Any character is accepted; getSaveError does not check status.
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
        // Hashes only the code, so a bank whose code is still null hashes to 0.
        hash += (bankCode != null ? bankCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Bank)) {
            return false;
        }
        Bank other = (Bank) object;
        // Two banks whose codes are both null count as equal. Otherwise the codes must match
        // exactly, with case and spaces kept.
        if ((this.bankCode == null && other.bankCode != null) || (this.bankCode != null && !this.bankCode.equals(other.bankCode))) {
            return false;
        }
        return true;
    }

    @Override
    public Object getPrimarykey() {
        return bankCode;
    }

    // The payment table's "Bank Code" column shows the bank through toString.
    @Override
    public String toString() {
        // Returns null when no code is set yet.
        return bankCode;
    }

    // A code bound from an empty field arrives as " ", so a blank code counts as missing.
    @Override
    public String getSaveError() {
        // The code is checked before the name, so a bank missing both reports "Code is required."
        // Only these two fields are validated.
        if (isBlank(bankCode)) {
            return msgValueRequired("Code");
        } else if (isBlank(bankName)) {
            return msgValueRequired("Name");
        }
        return msgNoError();
    }
}
