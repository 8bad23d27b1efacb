/*
 * JPA entity for the contractfile table: one uploaded file's name and bytes, linked to a contract,
 * with a database-generated id and four audit columns. Setters fire property changes through the
 * inherited support for binding and the base update listener. The audit accessors override the
 * base no-ops so create() and update() store their stamps. Equality falls back to identity while
 * the id is unset, and getSaveError requires a contract, a file name and non-empty bytes.
 */
package entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A scanned contract or other file uploaded for a contract (menu "Upload Contract"). The bytes
 * are stored in the FileData column.
 */
@Entity
@Table(name = "contractfile")
@NamedQueries({
    @NamedQuery(name = "Contractfile.findAll", query = "SELECT c FROM Contractfile c")})
public class Contractfile extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // IDENTITY generation means the database assigns the id on insert, so it stays null until the
    // record has been persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ContractFileID", nullable = false)
    private Long contractFileID;
    // The join column is nullable in the mapping, but getSaveError still refuses a record without
    // a contract.
    @JoinColumn(name = "ContractNo", referencedColumnName = "ContractNo")
    @ManyToOne
    private Contract contractNo;
    @Column(name = "FileName", length = 255)
    private String fileName;
    // Maps the byte array to a LONGBLOB column.
    @Lob
    @Column(name = "FileData", columnDefinition = "LONGBLOB")
    private byte[] file;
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

    public Contractfile() {
        // Only the audit stamps are set. Id, contract, name and bytes all start null.
        create();
    }

    public Contractfile(Long contractFileID) {
        // Chaining to this() gives an instance built from an id the same creation stamps.
        this();
        this.contractFileID = contractFileID;
    }

    public Long getContractFileID() {
        return contractFileID;
    }

    public void setContractFileID(Long contractFileID) {
        Long oldContractFileID = this.contractFileID;
        this.contractFileID = contractFileID;
        changeSupport.firePropertyChange("contractFileID", oldContractFileID, contractFileID);
    }

    public Contract getContractNo() {
        return contractNo;
    }

    public void setContractNo(Contract contractNo) {
        Contract oldContractNo = this.contractNo;
        this.contractNo = contractNo;
        changeSupport.firePropertyChange("contractNo", oldContractNo, contractNo);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        String oldFileName = this.fileName;
        this.fileName = fileName;
        changeSupport.firePropertyChange("fileName", oldFileName, fileName);
    }

    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        byte[] oldFile = this.file;
        // Arrays compare by identity in PropertyChangeSupport, so passing a different array, even
        // one with the same bytes, always fires an event.
        this.file = file;
        changeSupport.firePropertyChange("file", oldFile, file);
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
        // An unsaved record hashes to 0. That matches the identity fallback in equals, since equal
        // objects then still share a hash.
        hash += (contractFileID != null ? contractFileID.hashCode() : 0);
        return hash;
    }

    // Records with an id are equal when the ids match. Unsaved records (no id yet) are equal only
    // to themselves, so removing one unsaved record from a list does not remove another.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Contractfile)) {
            return false;
        }
        Contractfile other = (Contractfile) object;
        if (this.contractFileID == null || other.contractFileID == null) {
            return this == other;
        }
        // Once both ids are set, comparison is by id value, so two instances loaded for the same
        // row are equal.
        return this.contractFileID.equals(other.contractFileID);
    }

    @Override
    public Object getPrimarykey() {
        return contractFileID;
    }

    @Override
    public String toString() {
        // Shows the file name, and null when the name is unset.
        return fileName;
    }

    @Override
    public String getSaveError() {
        // The checks run in order: contract, then file name, then bytes. An empty array counts as
        // missing, so a zero-length upload returns "File is required."
        if (contractNo == null) {
            return msgValueRequired("Contract");
        } else if (isBlank(fileName)) {
            return msgValueRequired("File Name");
        } else if (file == null || file.length == 0) {
            return msgValueRequired("File");
        }
        return msgNoError();
    }
}
