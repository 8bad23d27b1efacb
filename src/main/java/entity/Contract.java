/*
 * Contract is a JPA entity for the contract table, keyed by contract number. It holds a customer's
 * rent, term, deposit, utility and escalation terms, and links to a building, an approving user, a
 * salesman, and lists of bills, payment summaries and unit links. Property setters fire change
 * events through the inherited changeSupport, and several of them cascade: the two rent-rate
 * setters recompute declaredRent from the linked units' areas, the start, years and months setters
 * recompute contractEnd, and setEscalationType derives escalationDate. Because those derivations
 * read current state, link the units before setting rates, and set years and months before or
 * after the start. getSaveError moves contractEnd to the latest bill period and then validates the
 * fields in a fixed order.
 */
package entity;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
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
@Table(name = "contract")
@NamedQueries({
    // Contract.findAll loads every contract row, with no filter and no ordering.
    @NamedQuery(name = "Contract.findAll", query = "SELECT c FROM Contract c")})
public class Contract extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The primary key, up to 15 characters. It is the only field used by equals, hashCode and
    // getPrimarykey.
    @Id
    @Basic(optional = false)
    @Column(name = "ContractNo", nullable = false, length = 15)
    private String contractNo;
    @Basic(optional = false)
    @Column(name = "CustomerName", nullable = false, length = 100)
    private String customerName;
    @Column(name = "Address")
    private String address;
    @Column(name = "Tin")
    private String tin;
    // Stored as a date only, so any time of day is dropped, unlike the start and end columns,
    // which keep full timestamps.
    @Column(name = "DateIssued", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date dateIssued;
    @Column(name = "PlaceIssued", length = 75)
    private String placeIssued;
    // recomputeDeclaredRent multiplies this by the summed unit areas, so it is a rate per unit of
    // area.
    @Basic(optional = false)
    @Column(name = "RentRate", nullable = false)
    private double rentRate;
    // Rewritten by recomputeDeclaredRent whenever rentRate or alfrescoRentRate changes, which
    // replaces any value set directly.
    @Basic(optional = false)
    @Column(name = "DeclaredRent", nullable = false)
    private double declaredRent;
    @Basic(optional = false)
    @Column(name = "AlfrescoRentRate", nullable = false)
    private double alfrescoRentRate;
    // Added per unit of area outside the 1.07 factor in recomputeDeclaredRent. Setting it does not
    // itself trigger that recomputation.
    @Basic(optional = false)
    @Column(name = "CusaCharge", nullable = false)
    private double cusaCharge;
    // Changing this through setContractStart also recomputes contractEnd from years and
    // numberOfMonths.
    @Basic(optional = false)
    @Column(name = "ContractStart", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date contractStart;
    @Basic(optional = false)
    @Column(name = "ContractEnd", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date contractEnd;
    @Basic(optional = false)
    @Column(name = "Years", nullable = false)
    private int years;
    @Basic(optional = false)
    @Column(name = "Deposit", nullable = false)
    private double deposit;
    // Required link, joined on the user's UserCode column.
    @JoinColumn(name = "ApprovedBy", referencedColumnName = "UserCode")
    @ManyToOne(optional = false)
    private User approvedBy;
    @JoinColumn(name = "BuildingCode", referencedColumnName = "BuildingCode")
    @ManyToOne(optional = false)
    private Building buildingCode;
    @Column(name = "ApprovedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date approvedDate;
    // The no-argument constructor starts it at 'N'.
    @Basic(optional = false)
    @Column(name = "Status", nullable = false)
    private char status;
    // A boxed Character, so it can be null in memory even though the column is not nullable.
    // getSaveError rejects null.
    @Basic(optional = false)
    @Column(name = "WaterStatus", nullable = false)
    private Character waterStatus;
    @Basic(optional = false)
    @Column(name = "ElectricityStatus", nullable = false)
    private Character electricityStatus;
    // Defaults to 1 in the no-argument constructor. getSaveError rejects zero but allows negative
    // values.
    @Basic(optional = false)
    @Column(name = "WaterMultiplier", nullable = false)
    private int waterMultiplier;
    @Basic(optional = false)
    @Column(name = "ElectricityMultiplier", nullable = false)
    private int electricityMultiplier;
    // Gets no default, so a new contract fails getSaveError until a payment type is set.
    @Basic(optional = false)
    @Column(name = "PaymentType", nullable = false)
    private Character paymentType;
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
    // Cascade ALL carries persist, merge and remove from the contract to its bills. The other two
    // lists have no cascade, so their rows must be saved separately.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "contractNo")
    private List<Bill> billList;
    @OneToMany(mappedBy = "contractNo")
    private List<Paymentsummary> paymentsummaryList;
    @OneToMany(mappedBy = "contractNo")
    private List<Unitcontract> unitcontractList;
    @Basic(optional = false)
    @Column(name = "NumberOfMonths", nullable = false)
    private int numberOfMonths;
    
    // The no-argument constructor sets this to 0 rather than leaving it null.
    @Column(name = "EscalationRate")
    private Double escalationRate;
    @Column(name = "EscalationType")
    private Character escalationType;
    // Normally derived by setEscalationType from the start or end date, not entered directly.
    @Basic(optional = false)
    @Column(name = "EscalationDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date escalationDate;
    @Basic(optional = false)
    @Column(name = "NumberOfMonthsDeposit", nullable = false)
    private int numberOfMonthsDeposit;
    @Column(name = "ConstructionBond")
    private Double constructionBond;
    @JoinColumn(name = "SalesmanCode", referencedColumnName = "SalesmanCode")
    @ManyToOne(optional = false)
    private Salesman salesmanCode;
    @Column(name = "Industry")
    private String industry;
    @Column(name = "Email")
    private String email;

    // create() from the base class runs first, and the defaults are assigned after it. The empty
    // lists let getSaveError, getTotalSqm and getBillList iterate without null checks.
    public Contract() {
        create();
        electricityMultiplier = 1;
        waterMultiplier = 1;
        status = 'N';
        billList = new ArrayList<>();
        paymentsummaryList = new ArrayList<>();
        unitcontractList = new ArrayList<>();
        waterStatus = 'A';
        electricityStatus = 'A';
        escalationRate = 0D;
        constructionBond = 0D;
    }

    // Sets only the key. No defaults are applied, and the lists stay null until their setters are
    // called.
    public Contract(String contractNo) {
        this.contractNo = contractNo;
    }

    // The rent rate is widened from float.
    public Contract( String contractNo, String customerName, float rentRate, Date contractStart, Date contractEnd, int numberOfMonths, char status) {
        
        // Assigns the fields directly, bypassing the setters, so no events fire and neither
        // contractEnd nor declaredRent is recomputed from these values.
        this.contractNo = contractNo;
        this.customerName = customerName;
        this.rentRate = rentRate;
        this.contractStart = contractStart;
        this.contractEnd = contractEnd;
        this.numberOfMonths = numberOfMonths;
        this.status = status;
    }

    public String getContractNo() {
        return contractNo;
    }

    // Most setters follow this shape: keep the old value, assign, then fire a change event
    // carrying the old and new values. The three list setters fire nothing.
    public void setContractNo(String contractNo) {
        String oldContractNo = this.contractNo;
        this.contractNo = contractNo;
        changeSupport.firePropertyChange("contractNo", oldContractNo, contractNo);
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        String oldCustomerName = this.customerName;
        this.customerName = customerName;
        changeSupport.firePropertyChange("customerName", oldCustomerName, customerName);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        String oldAddress = this.address;
        this.address = address;
        changeSupport.firePropertyChange("address", oldAddress, address);
    }

    public String getTin() {
        return tin;
    }

    public void setTin(String tin) {
        String oldTin = this.tin;
        this.tin = tin;
        changeSupport.firePropertyChange("tin", oldTin, tin);
    }

    public Date getDateIssued() {
        return dateIssued;
    }

    public void setDateIssued(Date dateIssued) {
        Date oldDateIssued = this.dateIssued;
        this.dateIssued = dateIssued;
        changeSupport.firePropertyChange("dateIssued", oldDateIssued, dateIssued);
    }

    public String getPlaceIssued() {
        return placeIssued;
    }

    public void setPlaceIssued(String placeIssued) {
        String oldPlaceIssued = this.placeIssued;
        this.placeIssued = placeIssued;
        changeSupport.firePropertyChange("placeIssued", oldPlaceIssued, placeIssued);
    }

    public double getRentRate() {
        return rentRate;
    }

    public void setRentRate(double rentRate) {
        double oldRentRate = this.rentRate;
        this.rentRate = rentRate;
        changeSupport.firePropertyChange("rentRate", oldRentRate, rentRate);
        // Runs after the rentRate event, so listeners see the rate change first and then a
        // separate declaredRent event.
        recomputeDeclaredRent();
    }

    public double getDeclaredRent() {
        return declaredRent;
    }

    public void setDeclaredRent(double declaredRent) {
        double oldDeclaredRent = this.declaredRent;
        this.declaredRent = declaredRent;
        changeSupport.firePropertyChange("declaredRent", oldDeclaredRent, declaredRent);
    }

    public double getAlfrescoRentRate() {
        return alfrescoRentRate;
    }

    public void setAlfrescoRentRate(double alfrescoRentRate) {
        double oldAlfrescoRentRate = this.alfrescoRentRate;
        this.alfrescoRentRate = alfrescoRentRate;
        changeSupport.firePropertyChange("alfrescoRentRate", oldAlfrescoRentRate, alfrescoRentRate);
        recomputeDeclaredRent();
    }

    public double getCusaCharge() {
        return cusaCharge;
    }

    public void setCusaCharge(double cusaCharge) {
        double oldCusaCharge = this.cusaCharge;
        this.cusaCharge = cusaCharge;
        changeSupport.firePropertyChange("cusaCharge", oldCusaCharge, cusaCharge);
    }

    public Date getContractStart() {
        return contractStart;
    }

    public void setContractStart(Date contractStart) {
        Date oldContractStart = this.contractStart;
        this.contractStart = contractStart;
        changeSupport.firePropertyChange("contractStart", oldContractStart, contractStart);

        // Builds the end date in the default time zone: start plus years, then plus months, then
        // minus one day. For example, 2021-03-15 with 2 years and 0 months gives 2023-03-14.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.contractStart);
        calendar.add(Calendar.YEAR, this.getYears());
        // Calendar clamps the day of month when adding months. A start of Jan 31 plus one month
        // lands on the last day of February, then steps back one more day.
        calendar.add(Calendar.MONTH, this.getNumberOfMonths());
        calendar.add(Calendar.DATE, -1);

        // Going through the setter means a contractEnd change event fires as well.
        this.setContractEnd(calendar.getTime());
    }

    public Date getContractEnd() {
        return contractEnd;
    }

    // Does not touch escalationDate, even when escalationType is '2'. That copy of the end date is
    // made only inside setEscalationType.
    public void setContractEnd(Date contractEnd) {
        Date oldContractEnd = this.contractEnd;
        this.contractEnd = contractEnd;
        changeSupport.firePropertyChange("contractEnd", oldContractEnd, contractEnd);
    }

    public int getYears() {
        return years;
    }

    // End is recomputed only when a start date exists. It adds the years and months, minus one
    // day, as setContractStart does.
    public void setYears(int years) {
        int oldYears = this.years;
        this.years = years;
        changeSupport.firePropertyChange("years", oldYears, years);
        // update end date
        if (contractStart != null) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(contractStart);
            calendar.add(Calendar.YEAR, this.years);
            calendar.add(Calendar.MONTH, this.numberOfMonths);
            calendar.add(Calendar.DATE, -1);
            this.setContractEnd(calendar.getTime());
        }
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        double oldDeposit = this.deposit;
        this.deposit = deposit;
        changeSupport.firePropertyChange("deposit", oldDeposit, deposit);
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

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        char oldStatus = this.status;
        this.status = status;
        changeSupport.firePropertyChange("status", oldStatus, status);
    }

    public Character getElectricityStatus() {
        return electricityStatus;
    }

    public void setElectricityStatus(Character electricityStatus) {
        Character oldElectricityStatus = this.electricityStatus;
        this.electricityStatus = electricityStatus;
        changeSupport.firePropertyChange("electricityStatus", oldElectricityStatus, electricityStatus);
    }

    public Character getWaterStatus() {
        return waterStatus;
    }

    public void setWaterStatus(Character waterStatus) {
        Character oldWaterStatus = this.waterStatus;
        this.waterStatus = waterStatus;
        changeSupport.firePropertyChange("waterStatus", oldWaterStatus, waterStatus);
    }

    public int getElectricityMultiplier() {
        return electricityMultiplier;
    }

    // The multiplier is not checked here. getSaveError is where a zero value is rejected.
    public void setElectricityMultiplier(int electricityMultiplier) {
        float oldElectricityMultipler = this.electricityMultiplier;
        this.electricityMultiplier = electricityMultiplier;
        changeSupport.firePropertyChange("electricityMultiplier", oldElectricityMultipler, electricityMultiplier);
    }

    public int getWaterMultiplier() {
        return waterMultiplier;
    }

    public void setWaterMultiplier(int waterMultiplier) {
        float oldWaterMultiplier = this.waterMultiplier;
        this.waterMultiplier = waterMultiplier;
        changeSupport.firePropertyChange("waterMultiplier", oldWaterMultiplier, waterMultiplier);
    }

    public Character getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Character paymentType) {
        Character oldPaymentType = this.paymentType;
        this.paymentType = paymentType;
        changeSupport.firePropertyChange("paymentType", oldPaymentType, paymentType);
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

    public List<Bill> getBillList() {
        // Sorts the stored list in place on every call, using Bill's natural ordering, and returns
        // the same list object. Callers therefore always iterate bills in sorted order, and any
        // edits they make go into the entity's own list.
        Collections.sort(billList);
        return billList;
    }

    public void setBillList(List<Bill> billList) {
        // Keeps the given list as is. It is not sorted until getBillList is next called, and no
        // event fires.
        this.billList = billList;
    }

    public List<Paymentsummary> getPaymentsummaryList() {
        return paymentsummaryList;
    }

    public void setPaymentsummaryList(List<Paymentsummary> paymentsummaryList) {
        this.paymentsummaryList = paymentsummaryList;
    }

    public List<Unitcontract> getUnitcontractList() {
        return unitcontractList;
    }

    public void setUnitcontractList(List<Unitcontract> unitcontractList) {
        this.unitcontractList = unitcontractList;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Only contractNo contributes, so every contract without a number hashes to 0.
        hash += (contractNo != null ? contractNo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Contract)) {
            return false;
        }
        Contract other = (Contract) object;
        // When both numbers are null, neither clause matches and the method returns true, so two
        // unsaved contracts compare equal. Other fields are never compared.
        if ((this.contractNo == null && other.contractNo != null) || (this.contractNo != null && !this.contractNo.equals(other.contractNo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the customer name, which is null until one is set.
        return customerName;
    }

    // Lists the building name followed by each linked unit name. For example, building "Tower A"
    // with units "101" and "102" gives "Tower A, 101, 102". Without a building it returns an empty
    // string, whatever units are linked.
    public String getUnitNames() {

        String units = "";
        for (Unitcontract unitcontract : this.getUnitcontractList()) {
            units += ", " + unitcontract.getUnitID().getUnitName();
        }

        return buildingCode != null ? buildingCode.getBuildingName() + units : "";
    }

    @Override
    public Object getPrimarykey() {
        // Returns the same value that equals and hashCode use.
        return this.contractNo;
    }

    @Override
    public String getSaveError() {
        // Runs before validation, so calling getSaveError can itself change contractEnd and fire
        // an event. It also sorts billList through getBillList.
        recomputeContractEnd();

        // The checks run in a fixed order, and the message for the first failure is returned.
        // Later fields are not examined until earlier ones pass.
        if (customerName == null || customerName.isEmpty()) {
            return msgValueRequired("Customer Name");
        } else if (buildingCode == null) {

            return msgValueRequired("Building");
        } else if (paymentType == null) {

            return msgValueRequired("Payment Type");
        } else if (rentRate < 0) {

            // Only negative rent is rejected; a zero rate passes.
            return msgValueCannotBeNegative("Monthly Rent");
        } else if (unitcontractList.isEmpty()) {
            // This check must come before the get(0) below, which would throw on an empty unit
            // list.
            return msgValueRequired("Unit(s)");

        } else if (electricityStatus == null) {

            return msgValueRequired("Electricity Status");
        } else if (waterStatus == null) {
            return msgValueRequired("Water Status");

        } else if (electricityMultiplier == 0) {

            return msgValueCannotBeZero("Electricity Multiplier");
        } else if (waterMultiplier == 0) {

            return msgValueCannotBeZero("Water Multiplier");
        } else if (this.unitcontractList.get(0).getUnitID().getBuildingCode().getCompanyCode().getCompanyCode().contains("PROPERTY")) {

            return msgNoError();
        }

        // Otherwise defers to the inherited overload that checks the bills. The list is passed as
        // stored, already sorted by the recomputeContractEnd call above.
        return getSaveError(billList);
    }

    public String getBuilding() {

        // Reads the building from the first linked unit, not from the buildingCode field, so the
        // two can differ. It throws IndexOutOfBoundsException when no units are linked.
        return this.unitcontractList.get(0).getUnitID().getBuildingCode().getBuildingCode();
    }

    public Building getBuildingCode() {
        return buildingCode;
    }

    public void setBuildingCode(Building buildingCode) {
        Building oldBuildingCode = this.buildingCode;
        this.buildingCode = buildingCode;
        changeSupport.firePropertyChange("buildingCode", oldBuildingCode, buildingCode);
    }

    // Finds the latest non-null bill end period and returns the day after it. For example, bills
    // ending 2021-01-31 and 2021-02-28 give 2021-03-01. It returns null when there are no bills or
    // none has an end period.
    public Date getNextPeriod() throws ParseException {

        Date lastPeriod = null;

        if (!getBillList().isEmpty()) {

            for (Bill bill : getBillList()) {
                if (bill.getEndPeriod() != null) {
                    if (lastPeriod == null || bill.getEndPeriod().after(lastPeriod)) {
                        lastPeriod = bill.getEndPeriod();
                    }
                }
            }
        }
        if (lastPeriod != null) {
            // Adding one day here gives the next billing period a start that follows directly
            // after the last period covered.
            final Calendar date = Calendar.getInstance();
            date.setTime(lastPeriod);
            date.add(Calendar.DATE, 1);
            lastPeriod = date.getTime();
        }

        return lastPeriod;
    }

    // Sums the linked units' areas and returns 0 for an empty list. Both recomputeDeclaredRent and
    // the per-area CUSA term depend on it.
    public double getTotalSqm() {
        double totalSqm = 0D;
        if (!unitcontractList.isEmpty()) {
            for (Unitcontract unitContract : unitcontractList) {
                totalSqm += unitContract.getUnitID().getSquareMeters();
            }
        }
        return totalSqm;
    }

    // Same summation as getTotalSqm, but over the alfresco areas, which are priced at
    // alfrescoRentRate.
    public double getTotalAlfrescoSqm() {
        double totalSqm = 0D;
        if (!unitcontractList.isEmpty()) {
            for (Unitcontract unitContract : unitcontractList) {
                totalSqm += unitContract.getUnitID().getAlfrescoSquareMeters();
            }
        }
        return totalSqm;
    }

    private void recomputeDeclaredRent() {
        // Computes (area × rentRate + alfresco area × alfrescoRentRate) × 1.07, plus area ×
        // cusaCharge. For example, 100 × 50 + 20 × 10 = 5200, × 1.07 = 5564, plus 100 × 5 = 500,
        // gives 6064. Only the two rate setters call this, so changing units or cusaCharge leaves
        // declaredRent stale until a rate is set again.
        setDeclaredRent(((getTotalSqm() * getRentRate()) + (getTotalAlfrescoSqm() * getAlfrescoRentRate())) * 1.07 + (getTotalSqm() * getCusaCharge()));
    }

    // Moves contractEnd to the latest end period among the bills. With no bills the current end is
    // kept. Bills with a null end period are passed over.
    public void recomputeContractEnd() {
        // reset contract end
        Date end = null;
        // Iterating through getBillList sorts the bills in place as a side effect.
        for (Bill bill : getBillList()) {
            if (end == null) {
                end = bill.getEndPeriod();
            } else if (bill.getEndPeriod() != null && bill.getEndPeriod().after(end)) {
                end = bill.getEndPeriod();
            }
        }

        if (end != null) {
            setContractEnd(end);
        }
    }

    public int getNumberOfMonths() {
        return numberOfMonths;
    }

    // End is recomputed only when a start date exists. It adds the years and months, minus one
    // day. For example, a start of 2020-01-01 with 0 years and 6 months gives 2020-06-30.
    public void setNumberOfMonths(int numberOfMonths) {
        int oldNumberOfMonths = this.numberOfMonths;
        this.numberOfMonths = numberOfMonths;
        changeSupport.firePropertyChange("numberOfMonths", oldNumberOfMonths, numberOfMonths);
        if (contractStart != null) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(contractStart);
            calendar.add(Calendar.YEAR, this.years);
            calendar.add(Calendar.MONTH, this.numberOfMonths);
            calendar.add(Calendar.DATE, -1);
            this.setContractEnd(calendar.getTime());
        }
    }

    public Double getEscalationRate() {
        return escalationRate;
    }

    public void setEscalationRate(Double escalationRate) {
        Double oldEscalationRate = this.escalationRate;
        this.escalationRate = escalationRate;
        changeSupport.firePropertyChange("escalationRate", oldEscalationRate, escalationRate);
    }

    public Character getEscalationType() {
        return escalationType;
    }

    // Type '1' sets the escalation date one year after start, '3' three years after, and '2'
    // copies contractEnd. Any other non-null type, or '1' and '3' before a start is entered,
    // clears the escalation date, while a null type leaves it unchanged.
    public void setEscalationType(Character escalationType) {
        Character oldEscalationType = this.escalationType;
        this.escalationType = escalationType;
        changeSupport.firePropertyChange("escalationType", oldEscalationType, escalationType);
        
        // Without a start date the calendar keeps the current time, but that value is never used,
        // because types '1' and '3' require a start.
        Calendar cal = Calendar.getInstance();
        if (contractStart != null) {
            cal.setTime(contractStart);
        }
        if(escalationType != null) {
            if(escalationType.equals('1') && contractStart != null) {
                // The anniversary itself, not one day before it: a 2021-03-15 start gives
                // 2022-03-15.
                cal.add(Calendar.YEAR, 1);
                setEscalationDate(cal.getTime());
            } else if (escalationType.equals('3') && contractStart != null) {
                cal.add(Calendar.YEAR, 3);
                setEscalationDate(cal.getTime());
            } else if (escalationType.equals('2')) {
                // Copies contractEnd as it is now. A later change to the start, years or months
                // does not update escalationDate unless this setter runs again.
                setEscalationDate(contractEnd);
            } else {
                setEscalationDate(null);
            }
        }
        
    }

    public Date getEscalationDate() {
        return escalationDate;
    }

    public void setEscalationDate(Date escalationDate) {
        Date oldEscalationDate = this.escalationDate;
        this.escalationDate = escalationDate;
        changeSupport.firePropertyChange("escalationDate", oldEscalationDate, escalationDate);
    }

    public int getNumberOfMonthsDeposit() {
        return numberOfMonthsDeposit;
    }

    // Stored independently; nothing here derives deposit from this month count.
    public void setNumberOfMonthsDeposit(int numberOfMonthsDeposit) {
        int oldNumberOfMonthsDeposit = this.numberOfMonthsDeposit;
        this.numberOfMonthsDeposit = numberOfMonthsDeposit;
        changeSupport.firePropertyChange("numberOfMonthsDeposit", oldNumberOfMonthsDeposit, numberOfMonthsDeposit);
    }

    public Double getConstructionBond() {
        return constructionBond;
    }

    public void setConstructionBond(Double constructionBond) {
        Double oldConstructionBond = this.constructionBond;
        this.constructionBond = constructionBond;
        changeSupport.firePropertyChange("constructionBond", oldConstructionBond, constructionBond);
    }

    public Salesman getSalesmanCode() {
        return salesmanCode;
    }

    public void setSalesmanCode(Salesman salesmanCode) {
        Salesman oldSalesmanCode = this.salesmanCode;
        this.salesmanCode = salesmanCode;
        changeSupport.firePropertyChange("salesmanCode", oldSalesmanCode, salesmanCode);
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        String oldIndustry = this.industry;
        this.industry = industry;
        changeSupport.firePropertyChange("industry", oldIndustry, industry);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        String oldEmail = this.email;
        this.email = email;
        changeSupport.firePropertyChange("email", oldEmail, email);
    }
}
