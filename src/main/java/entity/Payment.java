/*
 * Maps a payment row to a JPA entity that records one payment against a Bill and links it to a
 * Paymentsummary and a Memo. Setters fire property changes through the inherited changeSupport.
 * setPaidAmount also makes the linked Paymentsummary recompute its total, and setApproved turns a
 * boolean into an approval timestamp. The getCheck, getCash and getOnline pairs read and write the
 * one paymentType code. getSaveError validates the payment before a save: it first tests the
 * bill's refreshed paid total against its due amount, then the fields the payment type requires,
 * and it may stamp approvedDate along the way.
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
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "payment")
@NamedQueries({
    @NamedQuery(name = "Payment.findAll", query = "SELECT p FROM Payment p")})
public class Payment extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The database identity column produces this key, so paymentID stays null until the row is
    // inserted. Until then hashCode gives 0 and equals falls back on billID.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "PaymentID", nullable = false)
    private Long paymentID;
    // getCheck is true for '1', getCash for '2' and getOnline for '5'. A new Payment starts with
    // '\0', the char default, which getSaveError rejects as missing.
    @Basic(optional = false)
    @Column(name = "PaymentType", nullable = false)
    private char paymentType;
    @JoinColumn(name = "BankCode", referencedColumnName = "BankCode")
    @ManyToOne
    private Bank bankCode;
    @Column(name = "CheckNo", length = 45)
    private String checkNo;
    @Column(name = "DepositDate")
    @Temporal(TemporalType.DATE)
    private Date depositDate;
    @Column(name = "ApprovedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date approvedDate;
    @Column(name = "PaidAmount", length = 45)
    private double paidAmount;
    @Column(name = "Receipt", length = 15)
    private String receipt;
    @Column(name = "Remarks")
    private String remarks;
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
    // All three many-to-one links are mandatory in the mapping; memoNo is the owning side of
    // Memo.paymentList.
    @JoinColumn(name = "PaymentNo", referencedColumnName = "PaymentNo", nullable = false)
    @ManyToOne(optional = false)
    private Paymentsummary paymentNo;
    @JoinColumn(name = "BillID", referencedColumnName = "BillID", nullable = false)
    @ManyToOne(optional = false)
    private Bill billID;
    @JoinColumn(name = "MemoNo", referencedColumnName = "MemoNo", nullable = false)
    @ManyToOne(optional = false)
    private Memo memoNo;
    
    // Only this constructor calls create() and zeroes paidAmount. The two id constructors set just
    // the fields they are given.
    public Payment() {
        create();
        paidAmount = 0d;
    }

    public Payment(Long paymentID) {
        this.paymentID = paymentID;
    }

    public Payment(Long paymentID, String createdID, Date createdDate) {
        this.paymentID = paymentID;
        this.createdID = createdID;
        this.createdDate = createdDate;
    }

    public Long getPaymentID() {
        return paymentID;
    }

    public void setPaymentID(Long paymentID) {
        Long oldPaymentID = this.paymentID;
        this.paymentID = paymentID;
        changeSupport.firePropertyChange("paymentID", oldPaymentID, paymentID);
    }

    public char getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(char paymentType) {
        char oldPaymentType = this.paymentType;
        this.paymentType = paymentType;
        changeSupport.firePropertyChange("paymentType", oldPaymentType, paymentType);
    }

    public Bank getBankCode() {
        return bankCode;
    }

    public void setBankCode(Bank bankCode) {
        Bank oldBankCode = this.bankCode;
        this.bankCode = bankCode;
        changeSupport.firePropertyChange("bankCode", oldBankCode, bankCode);
    }

    public String getCheckNo() {
        return checkNo;
    }

    public void setCheckNo(String checkNo) {
        String oldCheckNo = this.checkNo;
        this.checkNo = checkNo;
        changeSupport.firePropertyChange("checkNo", oldCheckNo, checkNo);
    }

    public Date getDepositDate() {
        return depositDate;
    }

    public void setDepositDate(Date depositDate) {
        Date oldDepositDate = this.depositDate;
        this.depositDate = depositDate;
        changeSupport.firePropertyChange("depositDate", oldDepositDate, depositDate);
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        Date oldApprovedDate = this.approvedDate;
        this.approvedDate = approvedDate;
        changeSupport.firePropertyChange("approvedDate", oldApprovedDate, approvedDate);
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(double paidAmount) {
        double oldPaidAmount = this.paidAmount;
        this.paidAmount = paidAmount;
        changeSupport.firePropertyChange("paidAmount", oldPaidAmount, paidAmount);
        // paymentNo must already be set before this call, because the linked Paymentsummary is
        // told to recompute its total every time, even when the amount did not change and no event
        // fired.
        paymentNo.recomputeTotalAmount();
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        String oldReceipt = this.receipt;
        this.receipt = receipt;
        changeSupport.firePropertyChange("receipt", oldReceipt, receipt);
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        String oldRemarks = this.remarks;
        this.remarks = remarks;
        changeSupport.firePropertyChange("remarks", oldRemarks, remarks);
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

    public Paymentsummary getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(Paymentsummary paymentNo) {
        Paymentsummary oldPaymentNo = this.paymentNo;
        this.paymentNo = paymentNo;
        changeSupport.firePropertyChange("paymentNo", oldPaymentNo, paymentNo);
    }

    public Bill getBillID() {
        return billID;
    }

    public void setBillID(Bill billID) {
        Bill oldBillID = this.billID;
        this.billID = billID;
        changeSupport.firePropertyChange("billID", oldBillID, billID);
    }

    // Approval is derived, not stored: any non-null approvedDate counts as approved.
    public boolean getApproved() {
        return (approvedDate!=null);
    }

    // Passing true always stamps the current time, even on a payment that is already approved; in
    // that case the approvedDate event fires but the approved event does not, since it goes from
    // true to true. Passing false clears the date.
    public void setApproved(boolean approved) {
        Date oldApprovedDate = this.approvedDate;
        boolean  oldApproved =  getApproved();
        if (approved) {
            approvedDate = new Date();
        } else {
            approvedDate = null;
        }
        changeSupport.firePropertyChange("approved", oldApproved, approved);
        changeSupport.firePropertyChange("approvedDate", oldApprovedDate, approvedDate);        
    }
    
    @Override
    public int hashCode() {
        int hash = 0;
        // Uses only paymentID, so every unsaved payment hashes to 0. Payments that equals matches
        // always share an id, so they also share a hash.
        hash += (paymentID != null ? paymentID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Payment)) {
            return false;
        }
        Payment other = (Payment) object;
        if ((this.paymentID == null && other.paymentID != null) || (this.paymentID != null && !this.paymentID.equals(other.paymentID))) {
            return false;
        }
        // When the ids match, or are both null, billID is compared as well. A payment with a bill
        // differs from any payment with another bill or with none, whichever side is asked.
        if ((this.billID == null && other.billID!=null) ||
            (this.billID !=null && !this.billID.equals(other.billID))) {
            return false;            
        }
        return true;
    }

    @Override
    public String toString() {
        return "entity.Payment[ paymentID=" + paymentID + " ]";
    }

    @Override
    public Object getPrimarykey() {
        return paymentID;
    }
    
    @Override
    public String getSaveError() {
        // Checks stop at the first failure and return its message; msgNoError signals success. The
        // bill is checked first, so a missing bill is reported before a missing payment type.
        if (billID==null) {
            return msgValueRequired("Bill");
        }
        if (billID!=null) {
            // The bill's paid total is refreshed before the comparison. For example, with a due
            // amount of 1000 and a recomputed paid amount of 1200, the save is refused with the
            // message below.
            billID.recomputePaidAmount();
            if (billID.getPaidAmount()> billID.getDueAmount()) {
                return "Payment more than Due Amount.";
            }
        }
        // A space and the '\0' default both count as no type chosen.
        if (paymentType == ' ' || paymentType == '\0') {
            return msgValueRequired("Payment Type");
        }
        if (paymentType == '1') {
            if (bankCode == null) {
                return msgValueRequired("Bank");
            }            
            // Only null is tested, so an empty check number passes.
            if (checkNo== null) {
                return msgValueRequired("Check No.");
            }
            if (depositDate == null) {
                return msgValueRequired("Deposit Date");
            }
        } else {
            // Any type other than '1' is stamped approved during validation if it has no date yet.
            // This fires an approvedDate change but no approved change.
            if (approvedDate == null) {
                setApprovedDate(new Date());
            }
        }
        return msgNoError();
    }

    public boolean getCash() {
        return paymentType=='2';
    }

    // Only true has an effect; false leaves paymentType as it was. So setCheck(true) followed by
    // setCash(false) keeps '1', and setCheck and setOnline behave the same way.
    public void setCash(boolean value) {
        if (value) 
            setPaymentType('2');
    }

    public boolean getCheck() {
        return paymentType=='1';
    }

    public void setCheck(boolean value) {
        if (value) 
            setPaymentType('1');
    }
    
    public boolean getOnline() {
        return paymentType=='5';
    }

    public void setOnline(boolean value) {
        if (value)
            setPaymentType('5');
    }   

    public Memo getMemoNo() {
        return memoNo;
    }

    public void setMemoNo(Memo memoNo) {
        Memo oldMemoNo = this.memoNo;
        this.memoNo = memoNo;
        changeSupport.firePropertyChange("memoNo", oldMemoNo, memoNo);
    }


}
