/*
 * Maps one row of the paymentsummary table to an entity keyed by its payment number. It links to a
 * Contract, to an approving User and to the Payment lines it owns. Every setter captures the old
 * value, assigns the new one and then fires a property change through changeSupport, so bound
 * screens follow edits; the constructors assign fields directly and fire nothing. The total is not
 * kept in step with the lines, so recomputeTotalAmount must be called after the list changes.
 * getSaveError checks the contract and then hands the lines to the inherited list check, and
 * equality and hashing use the payment number alone.
 */
package entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An official receipt: the payments made at one time against one contract's bills.
 */
@Entity
@Table(name = "paymentsummary")
@NamedQueries({
    // The query has no ORDER BY, so callers get the rows in whatever order the database returns
    // them.
    @NamedQuery(name = "Paymentsummary.findAll", query = "SELECT p FROM Paymentsummary p")})
public class Paymentsummary extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The key is null on a new summary until a number is set, and equals, hashCode, toString and
    // getPrimarykey all read it.
    @Id
    @Basic(optional = false)
    @Column(name = "PaymentNo", nullable = false, length = 20)
    private String paymentNo;
    // Holds the Contract entity itself, joined on its ContractNo column; the mapping allows null,
    // but getSaveError refuses to save without it.
    @JoinColumn(name = "ContractNo", referencedColumnName = "ContractNo")
    @ManyToOne
    private Contract contractNo;
    @Basic(optional = false)
    @Column(name = "PaymentDate", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date paymentDate;
    // A primitive, so it reads 0 rather than null; it changes only through setTotalAmount, which
    // recomputeTotalAmount uses.
    @Basic(optional = false)
    @Column(name = "TotalAmount", nullable = false)
    private double totalAmount;
    // A primitive char, so a summary always holds some status value; the constructor gives it 'N'.
    @Basic(optional = false)
    @Column(name = "Status", nullable = false, length = 1)
    private char status;
    // Joined on the user's UserCode column; both the approver and approvedDate may be null.
    @JoinColumn(name = "ApprovedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User approvedBy;
    @Column(name = "ApprovedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date approvedDate;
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
    // New payments reach the database only through their summary.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "paymentNo")
    private List<Payment> paymentList;

    // A new summary is dated today, has status 'N' (new; 'A' once approved) and an empty payment
    // list. Its number is given at save, from the "AR-" series of the payment date's month.
    public Paymentsummary() {
        // create() runs first, and the defaults below are then written straight to the fields, so
        // none of them raises a change event.
        create();
        paymentDate = new Date();
        status = 'N';
        totalAmount = 0d;
        paymentList = new ArrayList<>();
    }

    // Goes through this() so the defaults apply, then sets the key without an event.
    public Paymentsummary(String paymentNo) {
        this();
        this.paymentNo = paymentNo;
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        String oldPaymentNo = this.paymentNo;
        this.paymentNo = paymentNo;
        // Fired after the assignment, so a listener that reads the bean sees the new number.
        changeSupport.firePropertyChange("paymentNo", oldPaymentNo, paymentNo);
    }

    public Contract getContractNo() {
        return contractNo;
    }

    public void setContractNo(Contract contractNo) {
        Contract oldContractNo = this.contractNo;
        this.contractNo = contractNo;
        changeSupport.firePropertyChange("contractNo", oldContractNo, contractNo);
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        Date oldPaymentDate = this.paymentDate;
        this.paymentDate = paymentDate;
        changeSupport.firePropertyChange("paymentDate", oldPaymentDate, paymentDate);
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    // The double values are boxed for the event; recomputeTotalAmount reaches listeners through
    // this method.
    public void setTotalAmount(double totalAmount) {
        double oldTotalAmount = this.totalAmount;
        this.totalAmount = totalAmount;
        changeSupport.firePropertyChange("totalAmount", oldTotalAmount, totalAmount);
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        char oldStatus = this.status;
        this.status = status;
        changeSupport.firePropertyChange("status", oldStatus, status);
    }

    public User getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(User approvedBy) {
        User oldApprovedBy = this.approvedBy;
        this.approvedBy = approvedBy;
        changeSupport.firePropertyChange("approvedBy", oldApprovedBy, approvedBy);
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        Date oldApprovedDate = this.approvedDate;
        this.approvedDate = approvedDate;
        changeSupport.firePropertyChange("approvedDate", oldApprovedDate, approvedDate);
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

    // Returns the live list, so adding a Payment here changes this summary directly;
    // recomputeTotalAmount is still needed for the total.
    public List<Payment> getPaymentList() {
        return paymentList;
    }

    // The list is never null: a null argument installs an empty list.
    public void setPaymentList(List<Payment> paymentList) {
        this.paymentList = paymentList != null ? paymentList : new ArrayList<>();
    }

    // Sets totalAmount to the sum of paidAmount over paymentList (0 for an empty list) and fires
    // "totalAmount" through setTotalAmount.
    public void recomputeTotalAmount() {
        // For example, lines paying 1500.0 and 250.5 give 1750.5; a null or empty list gives 0.
        double total = 0d;
        if (paymentList != null) {
            for (Payment p : paymentList) {
                total += p.getPaidAmount();
            }
        }
        // Goes through the setter rather than the field, so bound totals on screen refresh.
        setTotalAmount(total);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A summary with no number hashes to 0; changing the number while the summary sits in a
        // hash-based set leaves it under the old hash.
        hash += (paymentNo != null ? paymentNo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Paymentsummary)) {
            return false;
        }
        Paymentsummary other = (Paymentsummary) object;
        // Two summaries that both lack a number compare equal, so two unsaved summaries count as
        // the same object in a list or set.
        if ((this.paymentNo == null && other.paymentNo != null) || (this.paymentNo != null && !this.paymentNo.equals(other.paymentNo))) {
            return false;
        }
        return true;
    }

    @Override
    public Object getPrimarykey() {
        return paymentNo;
    }

    @Override
    public String toString() {
        // Returns null for a summary whose number is not set yet.
        return paymentNo;
    }

    // The contract is required; then each payment line must pass its own check, so a line over
    // its bill's due amount stops the save with Payment's message.
    @Override
    public String getSaveError() {
        if (contractNo == null) {
            // Returns at the first failure, so the payment lines are not checked while the
            // contract is missing.
            return msgValueRequired("Contract");
        }
        return getSaveError(paymentList);
    }
}
