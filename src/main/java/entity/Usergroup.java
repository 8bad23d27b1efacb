/*
 * Maps one row of table usergroup: an access group keyed by its code, with its rights held as free
 * text of one right a line, plus who created and last updated it and when. Each setter stores the
 * new value and then fires a property change with the old and new values through the inherited
 * changeSupport, so bound forms follow edits. hasRight reads the rights text line by line. equals
 * and hashCode rest only on groupCode, and getSaveError refuses a blank code.
 */
package entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An access group. rights holds the group's rights as text, one right a line
 * ("<menu item> - View", "<title> - Approve" ...).
 */
@Entity
@Table(name = "usergroup")
@NamedQueries({
    // Named query for every group, with no filter and no stated order.
    @NamedQuery(name = "Usergroup.findAll", query = "SELECT u FROM Usergroup u")})
public class Usergroup extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The code is both the primary key and the getPrimarykey() result, and its column holds at
    // most 15 characters.
    @Id
    @Basic(optional = false)
    @Column(name = "GroupCode", nullable = false, length = 15)
    private String groupCode;
    // Stored as a TEXT large object, so no length limit is declared here for the list of rights.
    @Lob
    @Column(name = "Rights", columnDefinition = "TEXT")
    private String rights;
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

    public Usergroup() {
        // Runs the base entity's create() on every new instance; the one-argument constructor
        // reaches it through this().
        create();
    }

    public Usergroup(String groupCode) {
        this();
        // Assigned directly rather than through setGroupCode, so no property change fires for the
        // initial code.
        this.groupCode = groupCode;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        String oldGroupCode = this.groupCode;
        this.groupCode = groupCode;
        // Fired after the field is assigned, carrying both the old and the new value to listeners.
        changeSupport.firePropertyChange("groupCode", oldGroupCode, groupCode);
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        String oldRights = this.rights;
        this.rights = rights;
        changeSupport.firePropertyChange("rights", oldRights, rights);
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

    /**
     * True when one line of rights, trimmed, equals the given right, for example
     * "Company - View" or "Payment Entry - Approve".
     */
    public boolean hasRight(String right) {
        if (rights == null || right == null) {
            // A group with no rights text, or a call with no right asked for, has no right.
            return false;
        }
        String wanted = right.trim();
        // Splits on CRLF, LF or a lone CR, so text saved on any platform breaks into the same
        // lines. For example, rights "Company - View\r\nPayment Entry - Approve" checked against "
        // Company - View " trims to "Company - View" and matches the first line.
        for (String line : rights.split("\\r?\\n|\\r")) {
            // Whole-line match after trimming both sides, so "Company - View" does not match a
            // line "Company - View All".
            if (line.trim().equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Hash from the code alone, consistent with equals; a null code hashes to 0.
        hash += (groupCode != null ? groupCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof also rejects null and lets an instance of a subclass compare equal.
        if (!(object instanceof Usergroup)) {
            return false;
        }
        Usergroup other = (Usergroup) object;
        // Equal when both codes are null or both are equal strings; the rights and audit fields
        // are ignored, so an edited copy equals the stored group.
        if ((this.groupCode == null && other.groupCode != null) || (this.groupCode != null && !this.groupCode.equals(other.groupCode))) {
            return false;
        }
        return true;
    }

    @Override
    public Object getPrimarykey() {
        return groupCode;
    }

    @Override
    public String toString() {
        // Just the code, so the text is null while no code is set.
        return groupCode;
    }

    // A code bound from an empty field arrives as " ", so a blank code counts as missing.
    @Override
    public String getSaveError() {
        if (isBlank(groupCode)) {
            // Returns the base entity's required-value message for the field labelled Code.
            return msgValueRequired("Code");
        }
        return msgNoError();
    }
}
