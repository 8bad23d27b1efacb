/*
 * Maps a memo row to a JPA entity that groups Payment records under one memo number and stores the
 * total of their paid amounts in amount. Every setter except setPaymentList saves the old value,
 * stores the new one and fires a property change through the inherited changeSupport, so bound
 * listeners see each edit. The constructor seeds defaults from the logged-in user.
 * recomputeTotalAmount rebuilds amount from paymentList, whose owning side is the memoNo field of
 * Payment. Hashing, equality, toString and the primary key all rest on memoNo alone.
 */
package entity;

import common.LoginInfo;

import java.io.Serializable;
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

@Entity
@Table(name = "memo")
@NamedQueries({
    @NamedQuery(name = "Memo.findAll", query = "SELECT m FROM Memo m")})
public class Memo extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    // No generator is declared for this key, so the caller must assign the memo number, up to 20
    // characters, before the memo is saved.
    @Id
    @Basic(optional = false)
    @Column(name = "MemoNo", nullable = false, length = 20)
    private String memoNo;
    // Starts as the moment of construction; TemporalType.DATE keeps only the calendar date when
    // the value is written.
    @Basic(optional = false)
    @Column(name = "MemoDate", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date memoDate = new Date();
    @Column(name = "Remarks")
    private String remarks;
    @Column(name = "Remarks2")
    private String remarks2;
    // The constructor sets 'N'; setStatus accepts any char without checking it.
    @Column(name = "Status")
    private char status;
    @JoinColumn(name = "ApprovedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User approvedBy;
    @Column(name = "ApprovedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date approvedDate;
    @Basic(optional = false)
    @Column(name = "CreatedID", nullable = false, length = 15)
    private String createdID;
    @Basic(optional = false)
    @Column(name = "CreatedDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    @Column(name = "UpdatedID", length = 15)
    private String updatedID;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;
    // A single Payment reached through the PaymentNo column, kept apart from paymentList, which
    // holds the payments whose memoNo points back here.
    @JoinColumn(name = "PaymentNo", referencedColumnName = "PaymentNo")
    @ManyToOne
    private Payment paymentNo;
    @JoinColumn(name = "ContractNo", referencedColumnName = "ContractNo")
    @ManyToOne
    private Contract contractNo;
    @JoinColumn(name = "PreparedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User preparedBy;
    @Column(name = "CounterNo")
    private String counterNo;
    // Inverse side of Payment.memoNo, so the foreign key lives in the payment table;
    // CascadeType.ALL passes persist, merge, remove and refresh of the memo on to each listed
    // payment.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "memoNo")
    private List<Payment> paymentList;    
    // A stored total, not computed on read; only recomputeTotalAmount brings it in line with
    // paymentList.
    @Column(name = "Amount", nullable = false)
    private double amount;

    // The persistence provider also uses this no-arg constructor when it loads a row, and the
    // loaded column values then replace these defaults.
    public Memo() {  
        create(); 
        // With no logged-in user, preparedBy stays null.
        if (LoginInfo.getUser()!=null) {
            preparedBy = LoginInfo.getUser();
        }
        status = 'N';
    }

    public String getMemoNo() {
        return memoNo;
    }

    public void setMemoNo(String memoNo) {
        String oldMemoNo = this.memoNo;
        this.memoNo = memoNo;
        // PropertyChangeSupport skips the event when the old and new values are equal and
        // non-null, so setting the same number twice notifies only once.
        changeSupport.firePropertyChange("memoNo", oldMemoNo, memoNo);
    }

    public Date getMemoDate() {
        return memoDate;
    }

    public void setMemoDate(Date memoDate) {
        Date oldMemoDate = this.memoDate;
        this.memoDate = memoDate;
        changeSupport.firePropertyChange("memoDate", oldMemoDate, memoDate);
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        String oldRemarks = this.remarks;
        this.remarks = remarks;
        changeSupport.firePropertyChange("remarks", oldRemarks, remarks);
    }

    public String getRemarks2() {
        return remarks2;
    }

    public void setRemarks2(String remarks2) {
        String oldRemarks2 = this.remarks2;
        this.remarks2 = remarks2;
        changeSupport.firePropertyChange("remarks2", oldRemarks2, remarks2);
    }    
    
    public Payment getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(Payment paymentNo) {
        Payment oldPaymentNo = this.paymentNo;
        this.paymentNo = paymentNo;
        changeSupport.firePropertyChange("paymentNo", oldPaymentNo, paymentNo);
    }

    public User getPreparedBy() {
        return preparedBy;
    }

    public void setPreparedBy(User preparedBy) {
        User oldPreparedBy = this.preparedBy;
        this.preparedBy = preparedBy;
        changeSupport.firePropertyChange("preparedBy", oldPreparedBy, preparedBy);
    }

    public String getCounterNo() {
        return counterNo;
    }

    public void setCounterNo(String counterNo) {
        String oldCounterNo = this.counterNo;
        this.counterNo = counterNo;
        changeSupport.firePropertyChange("counterNo", oldCounterNo, counterNo);
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        char oldStatus = this.status;
        this.status = status;
        // Both chars are boxed to Character for the event, so setting the same code again fires
        // nothing.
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

    public List<Payment> getPaymentList() {
        return paymentList;
    }

    public void setPaymentList(List<Payment> paymentList) {
        // This setter fires no property change, so listeners are not told when the list is
        // replaced.
        this.paymentList = paymentList;
    } 
    
    @Override
    public int hashCode() {
        // Depends only on memoNo, matching equals. A memo with no number hashes to 0, and changing
        // memoNo while the memo is held in a HashSet or used as a HashMap key leaves it under its
        // old hash.
        int hash = 0;
        hash += (memoNo != null ? memoNo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Memo)) {
            return false;
        }
        Memo other = (Memo) object;
        // Two memos that both have a null number count as equal: the first clause needs other to
        // have a number, and the second needs this one to have one.
        if ((this.memoNo == null && other.memoNo != null) || (this.memoNo != null && !this.memoNo.equals(other.memoNo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Gives null for a memo that has no number yet.
        return memoNo;
    }

    @Override
    public Object getPrimarykey() {
        return memoNo;
    }
    
    @Override
    public String getSaveError() {
        // Memo adds no checks of its own, so this method never refuses a save.
        return msgNoError();
    }


    public Contract getContractNo() {
        return contractNo;
    }

    public void setContractNo(Contract contractNo) {
        Contract oldContractNo = this.contractNo;
        this.contractNo = contractNo;
        changeSupport.firePropertyChange("contractNo", oldContractNo, contractNo);
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        // The old value is boxed to Double so the Object overload of firePropertyChange is used;
        // the new double is boxed at the call.
        Double oldAmount = this.amount;
        this.amount = amount;
        changeSupport.firePropertyChange("amount", oldAmount, amount);
    }
    
    // Sums getPaidAmount over paymentList and stores the result through setAmount, which fires an
    // amount change. With payments of 100.0 and 250.5 the amount becomes 350.5, and an empty list
    // gives 0.0. paymentList must be non-null, because the loop reads from it directly.
    public void recomputeTotalAmount() {
        Double totalAmount = 0d; 
        for (Payment p: paymentList) {
            totalAmount = totalAmount + p.getPaidAmount();
        }        
        setAmount(totalAmount);
    }    
    
    
    
   
}
