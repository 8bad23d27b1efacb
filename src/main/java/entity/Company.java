/*
 * JPA entity for the company table, keyed by its code. It holds the name, address, contact person
 * and position, tax number, place and date issued, a long detail text, a one-character status and
 * four audit columns. Each setter fires a property change through the inherited support so bound
 * fields and the base update listener see edits. The audit accessors override the base no-ops so
 * create() and update() store their stamps. Equality and hashing use only the code, and only code
 * and name are required to save.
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
 * A company that owns buildings (CompanyPanel). Status 'A' active, 'I' inactive.
 */
@Entity
@Table(name = "company")
@NamedQueries({
    // Loads every company, with no filter on status.
    @NamedQuery(name = "Company.findAll", query = "SELECT c FROM Company c")})
public class Company extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // Allows up to 45 characters, while the audit user columns hold 15.
    @Id
    @Basic(optional = false)
    @Column(name = "CompanyCode", nullable = false, length = 45)
    private String companyCode;
    @Basic(optional = false)
    @Column(name = "CompanyName", nullable = false, length = 100)
    private String companyName;
    @Column(name = "Address1", length = 255)
    private String address1;
    @Column(name = "Person", length = 100)
    private String person;
    @Column(name = "Position", length = 100)
    private String position;
    @Column(name = "Tin", length = 45)
    private String tin;
    @Column(name = "PlaceIssued", length = 75)
    private String placeIssued;
    // TemporalType.DATE keeps only the calendar date, so any time of day in the value is not
    // stored.
    @Column(name = "DateIssued")
    @Temporal(TemporalType.DATE)
    private Date dateIssued;
    // Free text of up to 1000 characters. It is optional and not validated.
    @Column(name = "Detail1", length = 1000)
    private String detail1;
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
    public Company() {
        // create() stamps the creation audit fields through this class's setters. Status then
        // starts as 'A'.
        create();
        status = 'A';
    }

    public Company(String companyCode) {
        // Chaining to this() gives a code-only instance the same stamps and active status.
        this();
        this.companyCode = companyCode;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        String oldCompanyCode = this.companyCode;
        this.companyCode = companyCode;
        // No event is sent when the old and new values are equal and non-null, per
        // PropertyChangeSupport.
        changeSupport.firePropertyChange("companyCode", oldCompanyCode, companyCode);
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        String oldCompanyName = this.companyName;
        this.companyName = companyName;
        changeSupport.firePropertyChange("companyName", oldCompanyName, companyName);
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        String oldAddress1 = this.address1;
        this.address1 = address1;
        changeSupport.firePropertyChange("address1", oldAddress1, address1);
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        String oldPerson = this.person;
        this.person = person;
        changeSupport.firePropertyChange("person", oldPerson, person);
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        String oldPosition = this.position;
        this.position = position;
        changeSupport.firePropertyChange("position", oldPosition, position);
    }

    public String getTin() {
        return tin;
    }

    public void setTin(String tin) {
        // Any text, or null, is accepted. getSaveError does not check the tax number.
        String oldTin = this.tin;
        this.tin = tin;
        changeSupport.firePropertyChange("tin", oldTin, tin);
    }

    public String getPlaceIssued() {
        return placeIssued;
    }

    public void setPlaceIssued(String placeIssued) {
        String oldPlaceIssued = this.placeIssued;
        this.placeIssued = placeIssued;
        changeSupport.firePropertyChange("placeIssued", oldPlaceIssued, placeIssued);
    }

    public Date getDateIssued() {
        return dateIssued;
    }

    public void setDateIssued(Date dateIssued) {
        Date oldDateIssued = this.dateIssued;
        this.dateIssued = dateIssued;
        // The Date instance passed in is stored as is, so changing that object later also changes
        // this field without any event.
        changeSupport.firePropertyChange("dateIssued", oldDateIssued, dateIssued);
    }

    public String getDetail1() {
        return detail1;
    }

    public void setDetail1(String detail1) {
        String oldDetail1 = this.detail1;
        this.detail1 = detail1;
        changeSupport.firePropertyChange("detail1", oldDetail1, detail1);
    }

    public Character getStatus() {
        return status;
    }

    public void setStatus(Character status) {
        Character oldStatus = this.status;
        // Any character is accepted here; getSaveError does not check the status.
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
        // Hashes only the code, so a company with a null code hashes to 0.
        hash += (companyCode != null ? companyCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Company)) {
            return false;
        }
        Company other = (Company) object;
        // Two companies with null codes are equal. Otherwise the codes must match exactly, with
        // case and spaces kept.
        if ((this.companyCode == null && other.companyCode != null) || (this.companyCode != null && !this.companyCode.equals(other.companyCode))) {
            return false;
        }
        return true;
    }

    @Override
    public Object getPrimarykey() {
        // The same code value that equals and hashCode compare.
        return companyCode;
    }

    @Override
    public String toString() {
        // Gives the code, not the name, and null when the code is unset.
        return companyCode;
    }

    // A code bound from an empty field arrives as " ", so a blank code counts as missing.
    @Override
    public String getSaveError() {
        // Only code and then name are checked. A company missing both reports "Code is required.",
        // and every other field may be empty.
        if (isBlank(companyCode)) {
            return msgValueRequired("Code");
        } else if (isBlank(companyName)) {
            return msgValueRequired("Name");
        }
        return msgNoError();
    }
}
