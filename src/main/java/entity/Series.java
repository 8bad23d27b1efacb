/*
 * Maps one row of the series table to an entity whose key is the series prefix and whose
 * lastNumber is an int counter. Setters record the old value, assign the new one and fire a
 * property change through changeSupport, so edits reach bound screens. getSaveError requires a
 * non-blank prefix and a last number of at least 0. Equality, hashing and toString all use the
 * prefix.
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
 * The last number handed out for one document series. The key is the prefix, for example "C-"
 * or "AR-202612-".
 */
@Entity
@Table(name = "series")
@NamedQueries({
    // No ORDER BY, so rows return in the database's order.
    @NamedQuery(name = "Series.findAll", query = "SELECT s FROM Series s")})
public class Series extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The prefix is the key, up to 20 characters, and is null until set.
    @Id
    @Basic(optional = false)
    @Column(name = "SeriesCode", nullable = false, length = 20)
    private String seriesCode;
    // A primitive int, so it reads 0 on a new series rather than null.
    @Basic(optional = false)
    @Column(name = "LastNumber", nullable = false)
    private int lastNumber;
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

    // The last number starts at 0, so the first number handed out is 1.
    public Series() {
        create();
    }

    // Runs create() through this(), then sets the prefix without a change event.
    public Series(String seriesCode) {
        this();
        this.seriesCode = seriesCode;
    }

    public String getSeriesCode() {
        return seriesCode;
    }

    // Changing the prefix changes the series' identity for equals and hashCode.
    public void setSeriesCode(String seriesCode) {
        String oldSeriesCode = this.seriesCode;
        this.seriesCode = seriesCode;
        changeSupport.firePropertyChange("seriesCode", oldSeriesCode, seriesCode);
    }

    public int getLastNumber() {
        return lastNumber;
    }

    // Accepts any int, negatives included; only getSaveError rejects a value below 0.
    public void setLastNumber(int lastNumber) {
        int oldLastNumber = this.lastNumber;
        this.lastNumber = lastNumber;
        changeSupport.firePropertyChange("lastNumber", oldLastNumber, lastNumber);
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
        // Hashes the prefix alone, and gives 0 when it is null.
        hash += (seriesCode != null ? seriesCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Series)) {
            return false;
        }
        Series other = (Series) object;
        // Two series that both lack a prefix compare equal.
        if ((this.seriesCode == null && other.seriesCode != null) || (this.seriesCode != null && !this.seriesCode.equals(other.seriesCode))) {
            return false;
        }
        return true;
    }

    @Override
    public Object getPrimarykey() {
        return seriesCode;
    }

    @Override
    public String toString() {
        // Returns the prefix, or null before it is set.
        return seriesCode;
    }

    @Override
    public String getSaveError() {
        if (isBlank(seriesCode)) {
            return msgValueRequired("Code");
        } else if (lastNumber < 0) {
            return msgValueCannotBeNegative("Last Number");
        }
        return msgNoError();
    }
}
