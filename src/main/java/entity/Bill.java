/*
 * Holds one bill of a contract as a JPA entity on the bill table and keeps its money fields
 * consistent while they are edited. Each setter stores its value, fires a property change through
 * the inherited changeSupport, and may then chain recomputations. Price, cusa, service charge and
 * vatable go through recomputeTaxes, whose VAT and withholding setters each rerun
 * recomputeDueAmount. The reading setters go through recomputeAmount, which ends by overwriting
 * the due amount from the base amount. Period setters derive the end from the start and ask the
 * owning Contract to refresh its start and end, and the period and reading lookups scan that
 * contract's bill list, so contractNo must be set first.
 */
package entity;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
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
 * Comparable is used raw, so compareTo takes Object and casts it. Equality uses the id, or the
 * type and start period before an id exists.
 */
@Entity
@Table(name = "bill")
@NamedQueries({
    @NamedQuery(name = "Bill.findAll", query = "SELECT b FROM Bill b")})
public class Bill extends BaseEntity implements Serializable, Comparable {

    
    
    private static final long serialVersionUID = 1L;
    // The database generates the id on insert, so it stays null for a new bill until it is
    // persisted; hashCode and equals depend on that.
    @Id    
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "BillID", nullable = false)
    private Long billID;
    // Code letter that selects the tax and due-amount formulas. The code branches on 'R', 'O',
    // 'E', 'W', 'C' and 'B', and getOrder also ranks 'A'. Set it before any reading, because the
    // reading setters null their value for types other than 'E' and 'W'.
    @Basic(optional = false)
    @Column(name = "BillType", nullable = false)
    private char billType;
    @Basic(optional = false)
    @Column(name = "StartPeriod", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date startPeriod;
    @Basic(optional = false)
    @Column(name = "EndPeriod", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date endPeriod;
    // Unit price that is multiplied by consumption for 'E' and 'W' bills, and the billed amount
    // for every other type except 'C'.
    @Basic(optional = false)
    @Column(name = "Price", nullable = false)
    private double price;
    // Amount that 'C' bills tax and bill in place of price.
    @Basic(optional = false)
    @Column(name = "CUSA", nullable = false)
    private double cusa;
    // Stored and reported only; no computation here reads it.
    @Column(name = "EscalationRate")
    private Float escalationRate;
    @Basic(optional = false)
    @Column(name = "VAT", nullable = false)
    private double vat;
    @Basic(optional = false)
    @Column(name = "Withholding", nullable = false)
    private double withholding;
    // Derived by recomputeDueAmount or by setBaseAmount, whichever ran last.
    @Basic(optional = false)
    @Column(name = "DueAmount", nullable = false)
    private double dueAmount;
    // Sum of the payments' paid amounts once recomputePaidAmount has run.
    @Basic(optional = false)
    @Column(name = "PaidAmount", nullable = false)
    private double paidAmount;
    @Basic(optional = false)
    @Column(name = "Status", nullable = false)
    private boolean status;
    @Basic(optional = false)
    @Column(name = "CreatedID", nullable = false, length = 15)
    private String createdID;
    @Basic(optional = false)
    @Column(name = "CreatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    @Column(name = "UpdatedID", length = 15)
    private String updatedID;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;
    // Owning contract. Tax recomputation reads its industry, and the period and reading lookups
    // scan its bill list.
    @JoinColumn(name = "ContractNo", referencedColumnName = "ContractNo", nullable = false)
    @ManyToOne(optional = false)
    private Contract contractNo;
    // Payments mapped by their billID field; persisting or removing the bill cascades to them. The
    // list is null until it is set or loaded.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "billID")
    private List<Payment> paymentList;
    @Column(name = "SOASeries", length = 45)
    private String soaSeries;

    // Readings are kept only for 'E' and 'W' bills. A null reading counts as 0 in the tax and due
    // formulas.
    @Column(name = "PreviousReading", precision = 22)
    private Double previousReading;
    @Column(name = "PreviousReadingDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date previousReadingDate;
    @Column(name = "CurrentReading", precision = 22)
    private Double currentReading;
    @Column(name = "CurrentReadingDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date currentReadingDate;

    // Amount before VAT and withholding, set by recomputeAmount.
    @Basic(optional = false)
    @Column(name = "BaseAmount", nullable = false)
    private double baseAmount;   
    
    @Column(name = "Vatable")
    private Boolean vatable;
 
    @Basic(optional = false)
    @Column(name = "ServiceCharge")
    private double serviceCharge;

    public Bill() {
        create();
        // Starting as true keeps recomputeTaxes from unboxing null on a new bill, so new bills are
        // taxed by default.
        vatable = true;      
        serviceCharge = 0;
    }
    
    public Long getBillID() {
        return billID;
    }

    public void setBillID(Long billID) {
        Long oldBillID = this.billID;
        this.billID = billID;
        changeSupport.firePropertyChange("billID", oldBillID, billID);
    }

    public char getBillType() {
        return billType;
    }

    // Changing the type recomputes neither taxes nor due amount, and readings already stored are
    // kept.
    public void setBillType(char billType) {
        char oldBillType = this.billType;
        this.billType = billType;
        changeSupport.firePropertyChange("billType", oldBillType, billType);
    }

    public Date getStartPeriod() {
        return startPeriod;
    }

    public void setStartPeriod(Date startPeriod) {
        Date oldStartPeriod = this.startPeriod;
        this.startPeriod = startPeriod;

        changeSupport.firePropertyChange("startPeriod", oldStartPeriod, startPeriod);
        // The end is one month on, minus one day. A start on the 15th ends on the 14th of the next
        // month, and a start on the 1st ends on the last day of that month. A null start leaves
        // the end as it was.
        if (this.startPeriod != null){            
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.startPeriod);
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            setEndPeriod(calendar.getTime());
        }
        // The end is set before the contract start is refreshed. Without a contract, neither
        // contract date is touched.
        if (contractNo != null){
            recomputeContractStart();
        }
    }

    public Date getEndPeriod() {
        return endPeriod;
    }

    public void setEndPeriod(Date endPeriod) {
        Date oldEndPeriod = this.endPeriod;
        this.endPeriod = endPeriod;
        changeSupport.firePropertyChange("endPeriod", oldEndPeriod, endPeriod);
        // Every end change asks the contract to recompute its end, including the change made from
        // setStartPeriod.
        if (contractNo != null){
            contractNo.recomputeContractEnd();
        }
    }

    // Only the first payment in the list counts. For type 'S' the date comes from its linked
    // payment record, and for other types from its deposit date. Returns null when there are no
    // payments.
    public Date getPaymentDate(){
        if (paymentList == null || paymentList.isEmpty()){
            return null;
        } else {
            if (paymentList.get(0).getPaymentType() == 'S'){
                return paymentList.get(0).getPaymentNo().getPaymentDate();
            } else {
                return paymentList.get(0).getDepositDate();
            }    
        }    
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        double oldPrice = this.price;
        this.price = price;
        changeSupport.firePropertyChange("price", oldPrice, price);
        // Taxes are computed first, then the due amount. setVat and setWithholding already rerun
        // recomputeDueAmount, so listeners may see dueAmount change several times per call.
        // Example: a non-Government 'R' bill with price 1000 gets VAT 120, withholding 50 and a
        // due amount of 1070.
        recomputeTaxes();
        recomputeDueAmount();
    }

    public double getCusa() {
        return cusa;
    }

    public void setCusa(double cusa) {
        double oldCusa = this.cusa;
        this.cusa = cusa;
        changeSupport.firePropertyChange("cusa", oldCusa, cusa);
        recomputeTaxes();
        recomputeDueAmount();
    }

    public Float getEscalationRate() {
        return escalationRate;
    }

    public void setEscalationRate(Float escalationRate) {
        Float oldEscalationRate = this.escalationRate;
        this.escalationRate = escalationRate;
        // No tax or due amount depends on this value, so nothing is recomputed.
        changeSupport.firePropertyChange("escalationRate", oldEscalationRate, escalationRate);
        
    }

    public double getVat() {
        return vat;
    }

    public void setVat(double vat) {
        // The value is rounded before the old value is read and the event fired, so listeners
        // receive the rounded figure.
        vat = round2(vat);
        double oldVat = this.vat;
        this.vat = vat;
        changeSupport.firePropertyChange("vat", oldVat, vat);
        // When called from recomputeTaxes, withholding still holds its old value here. The
        // following setWithholding call reruns the due amount with both new values.
        recomputeDueAmount();
    }

    public double getWithholding() {
        return withholding;
    }

    public void setWithholding(double withholding) {
        withholding = round2(withholding);
        double oldWithholding = this.withholding;
        this.withholding = withholding;
        changeSupport.firePropertyChange("withholding", oldWithholding, withholding);
        recomputeDueAmount();
    }

    public void recomputeDueAmount(){
        // The formula depends on billType. 'R' and 'O' use price, 'C' uses cusa, and 'B' uses
        // price alone. Any other type, 'A' among them, gets 0.
        if (this.billType == 'R' || this.billType == 'O'){
            this.setDueAmount(round2(this.getPrice() + this.getVat() - this.getWithholding()));
        } else if (this.billType == 'E' || this.billType == 'W'){
            // For 'E' and 'W' the consumption is current minus previous reading, with a null
            // reading counted as 0; the result is not rounded, unlike the other branches.
            // Example: readings 120 and 100, price 10, service charge 50 give 250 before VAT and
            // withholding.
            this.setDueAmount(((currentReading == null ? 0 : currentReading) - (previousReading == null ? 0 : previousReading)) * price + serviceCharge + this.getVat() - this.getWithholding());
        } else if (this.billType == 'C'){
            // Example: a non-Government 'C' bill with cusa 500 gets VAT 60 and withholding 25, for
            // a due amount of 535.
            this.setDueAmount(round2(this.getCusa() + this.getVat() - this.getWithholding()));
        } else if (this.billType == 'B'){
            // 'B' ignores VAT and withholding, even though recomputeTaxes still sets both from
            // price.
            this.setDueAmount(round2(this.getPrice()));
        } else {
            this.setDueAmount(0);
        }
    }

    public double getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(double dueAmount) {
        double oldDueAmount = this.dueAmount;
        this.dueAmount = dueAmount;
        changeSupport.firePropertyChange("dueAmount", oldDueAmount, dueAmount);
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(double paidAmount) {
        double oldPaidAmount = this.paidAmount;
        this.paidAmount = paidAmount;
        changeSupport.firePropertyChange("paidAmount", oldPaidAmount, paidAmount);
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        boolean oldStatus = this.status;
        this.status = status;
        changeSupport.firePropertyChange("status", oldStatus, status);
    }

    public String getSOASeries() {
        return soaSeries;
    }

    public void setSOASeries(String soaSeries) {
        String oldSeries = this.soaSeries;
        this.soaSeries = soaSeries;
        changeSupport.firePropertyChange("soaSeries", oldSeries, soaSeries);
    }

    
    
    // Requires paymentList to be non-null; an empty list gives 0. Payments of 300 and 200 set
    // paidAmount to 500. setPaymentList does not call this, so callers must run it after the list
    // changes.
    public void recomputePaidAmount(){
        
        Double total = 0.0;
        for (int i = 0; i < paymentList.size(); i++) {
            total = total + paymentList.get(i).getPaidAmount();
        }
        setPaidAmount(total);
            
        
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

    public Contract getContractNo() {
        return contractNo;
    }

    // Changing the contract does not recompute taxes. A switch to or from a Government contract
    // takes effect on the next price, cusa, service charge, vatable or reading change.
    public void setContractNo(Contract contractNo) {
        Contract oldContractNo = this.contractNo;
        this.contractNo = contractNo;
        changeSupport.firePropertyChange("contractNo", oldContractNo, contractNo);
    }

    public List<Payment> getPaymentList() {
        return paymentList;
    }

    // Fires no change event and does not recompute the paid amount.
    public void setPaymentList(List<Payment> paymentList) {
        this.paymentList = paymentList;
    }

    public Date getNextPeriod(char billType) throws ParseException{
        List<Bill> tempBillList = new ArrayList<Bill>();
        // Only bills of the given type that have an end period are considered; the list may
        // include this bill.
        for (int i = 0; i < contractNo.getBillList().size(); i++) {
            if (contractNo.getBillList().get(i).getBillType() == billType
                    && contractNo.getBillList().get(i).getEndPeriod() != null) {
                tempBillList.add(contractNo.getBillList().get(i));
            }
        }

        // Requires contractNo, and also a contract start whenever matching bills exist, since
        // after is called with it.
        Date lastPeriod = contractNo.getContractStart();
        if (!tempBillList.isEmpty()) {


            for (int i = 0; i < tempBillList.size(); i++) {
                Date end = tempBillList.get(i).getEndPeriod();

                if (end.after(lastPeriod)) {
                    lastPeriod = end;
                }
            }
            // Returns the day after the latest end. If every matching end falls before the
            // contract start, the result is the contract start plus one day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(lastPeriod);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Date nextPeriod = calendar.getTime();
            return nextPeriod;


        } else {
            // With no matching bills, the contract start itself is returned, with no day added.
            return lastPeriod;
        }
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // All bills without an id hash to 0, which keeps hashCode consistent with equals matching
        // unsaved bills by type and start.
        hash += (billID != null ? billID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Bill)) {
            return false;
        }
        // A saved bill equals only a bill with the same id. An unsaved bill never equals a saved
        // one, in either order.
        Bill other = (Bill) object;
        // A bill without an id equals another bill without an id only when both the type and the
        // start period are the same.
        if ((this.billID == null && (this.billType != other.billType || !Objects.equals(this.startPeriod, other.startPeriod))) || (this.billID == null && other.billID != null) || (this.billID != null && !this.billID.equals(other.billID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entity.Bill[ billID=" + billID + " ]";
    }

    @Override
    public Object getPrimarykey() {
        return billID;
    }

    @Override
    public String getSaveError() {
        // Only the first missing field is reported, checked in the order contract, start, end.
        if (contractNo == null) {
            return msgValueRequired("Contract No.");
        } else if (startPeriod == null) {
            return msgValueRequired("Start Period");
        } else if (endPeriod == null) {
            return msgValueRequired("End Period");
        }
        return msgNoError();
    }

    // Gives each bill type a sort rank, with unlisted types ranked 0; compareTo sorts by it.
    private int getOrder() {

        switch (billType) {
            case 'A':
                return 1;
            case 'R':
                return 2;
            case 'E':
                return 3;
            case 'W':
                return 4;
            default:
                return 0;
        }

    }

    // Bills sort by type rank; a stable sort keeps bills of one rank in list order.
    @Override
    public int compareTo(Object t) {
        // The cast rejects arguments that are not bills. Ranks run from 0 to 4, so the subtraction
        // cannot overflow. 'R' against 'W' gives 2 - 4 = -2, which puts 'R' first, and unranked
        // types come before 'A'.
        return getOrder() - ((Bill) t).getOrder();
    }

    public double getMonthlyRental(){
        // dueAmount already includes VAT and withholding; the result is divided by 12.
        return this.dueAmount / 12.0;
    }
    
    // Sets VAT at 12% and withholding at 5% of the taxable base; setVat and setWithholding each
    // round to two places and each call recomputeDueAmount. A null vatable throws here, and this
    // runs from setPrice and setCusa; a bill with no contract yet is taxed as non-Government.
    public void recomputeTaxes(){
        // A contract counts as Government only when its industry equals "Government" exactly.
        boolean government = this.contractNo != null && "Government".equals(this.contractNo.getIndustry());
        if (!this.vatable){
            setVat(0);
            setWithholding(0);
        } else if (government && this.billType == 'R'){
            setVat(getPrice() * .12);
            setWithholding((getPrice() * .05) * 2);
        } else if (government && this.billType == 'C'){
            setVat((getCusa() * .12));
            setWithholding((getCusa() * .05) * 2);
        } else if (!government && this.billType == 'C'){
            setVat(getCusa() * .12);
            setWithholding(getCusa() * .05);
        } else if (this.billType == 'E' || this.billType == 'W'){
            // VAT and withholding for meter bills use the same base as recomputeDueAmount:
            // consumption times price plus service charge; setServiceCharge recomputes them too.
            setVat((((currentReading == null ? 0 : currentReading) - (previousReading == null ? 0 : previousReading)) * price + serviceCharge) * .12);
            setWithholding((((currentReading == null ? 0 : currentReading) - (previousReading == null ? 0 : previousReading)) * price + serviceCharge) * .05);
        } else {
            // This branch covers non-Government 'R' bills, plus 'O', 'B' and any other type,
            // taxing price at 12% and 5%.
            setVat(getPrice() * .12);
            setWithholding(getPrice() * .05);
        }
    }
    
    // Stores the earliest start among the contract's bills on the contract. A bill may have a null
    // start only while no start is held yet; after that, before is called on each start. An empty
    // list leaves the contract start unchanged.
    private void recomputeContractStart(){
        Date start = null;
        for (Bill bill : this.contractNo.getBillList()) {
            if (start == null){
                start = bill.getStartPeriod();
            } else if (bill.getStartPeriod().before(start)){
                start = bill.getStartPeriod();
            }
        }
        if (start != null){
            this.contractNo.setContractStart(start);
        }
        
    }

    public Double getPreviousReading() {
        return previousReading;
    }

    public void setPreviousReading(Double previousReading) {
        // For types other than 'E' and 'W' the argument is replaced with null, so billType must be
        // set first.
        if (billType != 'E' && billType != 'W'){
            previousReading = null;
        }

        Double oldPreviousReading = this.previousReading;
        this.previousReading = previousReading;
        changeSupport.firePropertyChange("previousReading", oldPreviousReading, previousReading);
        // Runs even when the value did not change. For types other than 'E' and 'W' it sets the
        // base amount, and so the due amount, from price.
        recomputeAmount();
    }

    public Date getPreviousReadingDate() {
        return previousReadingDate;
    }

    public void setPreviousReadingDate(Date previousReadingDate) {
        // The date is nulled the same way, but nothing is recomputed.
        if (billType != 'E' && billType != 'W'){
            previousReadingDate = null;
        }

        Date oldPreviousReadingDate = this.previousReadingDate;
        this.previousReadingDate = previousReadingDate;
        changeSupport.firePropertyChange("previousReadingDate", oldPreviousReadingDate, previousReadingDate);
    }

    public Double getCurrentReading() {
        return currentReading;
    }

    public void setCurrentReading(Double currentReading) {
        if (billType != 'E' && billType != 'W'){
            currentReading = null;
        }

        Double oldCurrentReading = this.currentReading;
        this.currentReading = currentReading;
        changeSupport.firePropertyChange("currentReading", oldCurrentReading, currentReading);
        recomputeAmount();
    }

    public Date getCurrentReadingDate() {
        return currentReadingDate;
    }

    public void setCurrentReadingDate(Date currentReadingDate) {
        if (billType != 'E' && billType != 'W'){
            currentReadingDate = null;
        }

        Date oldCurrentReadingDate = this.currentReadingDate;
        this.currentReadingDate = currentReadingDate;
        changeSupport.firePropertyChange("currentReadingDate", oldCurrentReadingDate, currentReadingDate);
    }

    // Picks the current reading with the latest reading date among the contract's bills of this
    // type that have a reading, and returns 0 if there are none. Bills without a reading date are
    // passed over once a dated one is found.
    public double getLatestReading(char billType) {
        double lastReading = 0;
        List<Bill> tempBillList = new ArrayList<Bill>();
        for (int i = 0; i < contractNo.getBillList().size(); i++) {
            if (contractNo.getBillList().get(i).getBillType() == billType
                    && contractNo.getBillList().get(i).getCurrentReading() != null) {
                tempBillList.add(contractNo.getBillList().get(i));
            }
        }

        if (!tempBillList.isEmpty()) {
            // If no listed bill has a reading date, the first listed bill's reading is returned.
            Date lastReadingDate = tempBillList.get(0).getCurrentReadingDate();
            lastReading = tempBillList.get(0).getCurrentReading();
            for (int i = 0; i < tempBillList.size(); i++) {
           
                if (tempBillList.get(i).getCurrentReadingDate() != null && (lastReadingDate == null || tempBillList.get(i).getCurrentReadingDate().after(lastReadingDate))) {
                    lastReadingDate = tempBillList.get(i).getCurrentReadingDate();
                    lastReading = tempBillList.get(i).getCurrentReading();
                }
            }


        } 
        
        
        return lastReading;
    }

       // Works like getLatestReading, except that a date equal to the one held also replaces it.
       // Among bills sharing the latest date, the last in list order wins instead of the first.
       public double getLatestReading2(char billType) {
        double lastReading = 0;
        List<Bill> tempBillList = new ArrayList<Bill>();
        for (int i = 0; i < contractNo.getBillList().size(); i++) {
            if (contractNo.getBillList().get(i).getBillType() == billType
                    && contractNo.getBillList().get(i).getCurrentReading() != null) {
                tempBillList.add(contractNo.getBillList().get(i));
            }
        }

        if (!tempBillList.isEmpty()) {
            Date lastReadingDate = tempBillList.get(0).getCurrentReadingDate();
            lastReading = tempBillList.get(0).getCurrentReading();
            for (int i = 0; i < tempBillList.size(); i++) {
           
                if (tempBillList.get(i).getCurrentReadingDate() != null && (lastReadingDate == null || !tempBillList.get(i).getCurrentReadingDate().before(lastReadingDate))) {
                    lastReadingDate = tempBillList.get(i).getCurrentReadingDate();
                    lastReading = tempBillList.get(i).getCurrentReading();
                }
            }


        } 
        
        
        return lastReading;
    }

    public double getBaseAmount() {
        return baseAmount;
    }

    public void setBaseAmount(double baseAmount) {
        double oldBaseAmount = this.baseAmount;
        this.baseAmount = baseAmount;
        changeSupport.firePropertyChange("baseAmount", oldBaseAmount, baseAmount);
        // VAT and withholding are amounts, as elsewhere. For example, a base of 100 with VAT 12
        // and withholding 5 gives 100 + 12 - 5 = 107. This replaces whatever recomputeDueAmount set.
        setDueAmount(baseAmount + getVat() - getWithholding());

    }

    public void recomputeAmount(){
        // Taxes follow the readings first, so the due amount set below uses current VAT and
        // withholding.
        recomputeTaxes();
        // Example: an 'E' bill with readings 120 and 100, price 10, electricity multiplier 2 and
        // no service charge gets VAT 24 and withholding 10 from the unmultiplied 200, a base of
        // 400 and a due amount of 414. Both readings present requires a contract for the
        // multiplier.
        if (billType == 'E' || billType == 'W'){
            if (currentReading == null || previousReading == null){
                // With a reading missing, taxes still use it as 0 but the base is 0, so the due
                // amount becomes VAT minus withholding.
                setBaseAmount(0);
            } else {
                setBaseAmount((currentReading - previousReading) * price * (billType == 'E' ? contractNo.getElectricityMultiplier() : contractNo.getWaterMultiplier()));
            }
        } else {
            setBaseAmount(price);
        }
    }

    // Returns the latest current-reading date among the contract's bills of the given type, or
    // null if none has one. Unlike getLatestReading, it also counts bills that have a date but no
    // reading.
    public Date getLastReadingDate(char billType) {

        List<Bill> tempBillList = new ArrayList<Bill>();
        for (int i = 0; i < contractNo.getBillList().size(); i++) {
            if (contractNo.getBillList().get(i).getBillType() == billType
                    && contractNo.getBillList().get(i).getCurrentReadingDate() != null) {
                tempBillList.add(contractNo.getBillList().get(i));
            }
        }

        if (!tempBillList.isEmpty()) {

            Date lastReadingDate = tempBillList.get(0).getCurrentReadingDate();
            for (int i = 0; i < tempBillList.size(); i++) {
           
                // Only dated bills are listed, so the held date is never null here.
                if (lastReadingDate != null && tempBillList.get(i).getCurrentReadingDate().after(lastReadingDate)) {
                    lastReadingDate = tempBillList.get(i).getCurrentReadingDate();
                }
            }
            
            return lastReadingDate;

        } 

        return null;



    }

    public Boolean getVatable() {
        return vatable;
    }

    public void setVatable(Boolean vatable) {
        Boolean oldVatable = this.vatable;
        this.vatable = vatable;
        changeSupport.firePropertyChange("vatable", oldVatable, vatable);
        // The due amount is rerun after the taxes. False sets VAT and withholding to 0.
        recomputeTaxes();
        recomputeDueAmount();
    }

    // Returns the same value as getVatable, under the is prefix.
    public Boolean isVatable(){
        return this.vatable;
    }
    
    public double getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(double serviceCharge) {
        double oldServiceCharge = this.serviceCharge;
        this.serviceCharge = serviceCharge;
        changeSupport.firePropertyChange("serviceCharge", oldServiceCharge, serviceCharge);
        // Service charge enters only the 'E' and 'W' formulas. For other types this call still
        // recomputes taxes and the due amount from price or cusa.
        recomputeTaxes();
        recomputeDueAmount();
    }

}
