package entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The single row (ID true) holding the database version; MainMDI.checkVer creates it when the
 * table is empty and upgrades it. Not edited on a screen, so it is a plain entity. Inside package
 * entity this class shadows java.lang.System.
 */
@Entity
@Table(name = "system")
public class System implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * This Boolean key allows at most two rows, true and false, and only the true row is used.
     */
    @Id
    @Basic(optional = false)
    @Column(name = "ID", nullable = false)
    private Boolean id;
    @Column(name = "Version", length = 10)
    private String version;

    /**
     * This class does not extend BaseEntity, so it has no create() stamp, no audit columns and no
     * property-change events.
     */
    public System() {
    }

    public System(Boolean id) {
        this.id = id;
    }

    public Boolean getId() {
        return id;
    }

    public void setId(Boolean id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        // Here System means this entity, not java.lang.System.
        if (!(object instanceof System)) {
            return false;
        }
        System other = (System) object;
        // Two instances that both have a null id compare equal.
        return (this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id));
    }

    @Override
    public String toString() {
        return "entity.System[ id=" + id + ", version=" + version + " ]";
    }
}
