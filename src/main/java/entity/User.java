/*
 * Maps one row of the user table to an account keyed by its user code, with a password, a required
 * access group, optional name parts, a folder and audit fields. Setters capture the old value,
 * assign the new one and fire a property change through changeSupport, so bound screens follow
 * edits. toString builds a display name from whichever name parts are filled and falls back to the
 * code. getSaveError checks the code, the code's length, the password and the group in that order,
 * and returns the first failure. Equality and hashing use the code alone.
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
 * A user account. The password is kept and compared as plain text. folder is the user's default
 * folder (Settings - Change Folder).
 */
@Entity
@Table(name = "user")
@NamedQueries({
    // No ORDER BY, so accounts come back in the database's order.
    @NamedQuery(name = "User.findAll", query = "SELECT u FROM User u")})
public class User extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The key, limited to 15 characters by the column; getSaveError checks the same limit.
    @Id
    @Basic(optional = false)
    @Column(name = "UserCode", nullable = false, length = 15)
    private String userCode;
    @Basic(optional = false)
    @Column(name = "Password", nullable = false, length = 45)
    private String password;
    // Required both by the mapping (nullable = false, optional = false) and by getSaveError;
    // joined on the group's GroupCode.
    @JoinColumn(name = "GroupCode", referencedColumnName = "GroupCode", nullable = false)
    @ManyToOne(optional = false)
    private Usergroup groupCode;
    @Column(name = "LastName", length = 45)
    private String lastName;
    @Column(name = "FirstName", length = 45)
    private String firstName;
    @Column(name = "MiddleName", length = 45)
    private String middleName;
    @Column(name = "Folder", length = 255)
    private String folder;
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

    public User() {
        // create() runs; no other defaults are set, so the code, password and group start null.
        create();
    }

    public User(String userCode) {
        this();
        this.userCode = userCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        String oldUserCode = this.userCode;
        this.userCode = userCode;
        changeSupport.firePropertyChange("userCode", oldUserCode, userCode);
    }

    public String getPassword() {
        return password;
    }

    // The change event carries the old and new password values to every listener.
    public void setPassword(String password) {
        String oldPassword = this.password;
        this.password = password;
        changeSupport.firePropertyChange("password", oldPassword, password);
    }

    public Usergroup getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(Usergroup groupCode) {
        Usergroup oldGroupCode = this.groupCode;
        this.groupCode = groupCode;
        changeSupport.firePropertyChange("groupCode", oldGroupCode, groupCode);
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        String oldLastName = this.lastName;
        this.lastName = lastName;
        changeSupport.firePropertyChange("lastName", oldLastName, lastName);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        String oldFirstName = this.firstName;
        this.firstName = firstName;
        changeSupport.firePropertyChange("firstName", oldFirstName, firstName);
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        String oldMiddleName = this.middleName;
        this.middleName = middleName;
        changeSupport.firePropertyChange("middleName", oldMiddleName, middleName);
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        String oldFolder = this.folder;
        this.folder = folder;
        changeSupport.firePropertyChange("folder", oldFolder, folder);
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
        // Hashes the code alone; the hash is 0 for an account without one.
        hash += (userCode != null ? userCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof User)) {
            return false;
        }
        User other = (User) object;
        // Two accounts that both lack a code compare equal.
        if ((this.userCode == null && other.userCode != null) || (this.userCode != null && !this.userCode.equals(other.userCode))) {
            return false;
        }
        return true;
    }

    @Override
    public Object getPrimarykey() {
        return userCode;
    }

    // "Last, First Middle", leaving out the parts that are not set.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A blank last name is left out, and a last name that is set is trimmed.
        if (lastName != null && !lastName.trim().isEmpty()) {
            sb.append(lastName.trim());
        }
        // Joins first and middle with a space and then trims, so a missing part leaves no stray
        // space: first "Sam" with middle null gives "Sam", and with middle "T" gives "Sam T".
        String given = ((firstName != null ? firstName.trim() : "") + " "
                + (middleName != null ? middleName.trim() : "")).trim();
        if (!given.isEmpty()) {
            // The comma goes in only when a last name was written: last "Lee" gives "Lee, Sam T",
            // and no last name gives "Sam T".
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(given);
        }
        // With no name parts it shows the code, and "" if the code is null too, so it never
        // returns null.
        return sb.length() > 0 ? sb.toString() : (userCode != null ? userCode : "");
    }

    @Override
    public String getSaveError() {
        if (isBlank(userCode)) {
            return msgValueRequired("User Code");
        } else if (userCode.length() > 15) {
            return "User Code must be at most 15 characters.";
        } else if (password == null || password.isEmpty()) {
            return msgValueRequired("Password");
        } else if (groupCode == null) {
            return msgValueRequired("Access Group");
        }
        return msgNoError();
    }
}
