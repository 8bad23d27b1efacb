/*
 * Holds one reference per entity type, each exposed as a bound JavaBeans property that reports
 * every replacement through one shared PropertyChangeSupport. Binding code registers through
 * addPropertyChangeListener. A panel can therefore set an entity once and have every binding path
 * beneath that property reread. Setters only replace the reference; changes made inside a held
 * entity are not reported by this class.
 */
package panel;

import entity.Bank;
import entity.Building;
import entity.Company;
import entity.Contract;
import entity.Contractfile;
import entity.Salesman;
import entity.Series;
import entity.Supplier;
import entity.Unit;
import entity.User;
import entity.Usergroup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class EntityContainer {

    /**
     * Shared by all eleven properties. The property name carried by each event, such as "company",
     * tells a listener which slot changed.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private Bank bank;
    private Building building;
    private Company company;
    private Contract contract;
    private Contractfile contractfile;
    private Salesman salesman;
    private Supplier supplier;
    private Series series;
    private Unit unit;
    private User user;
    private Usergroup usergroup;

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        // Each setter keeps the old value so the event carries both. PropertyChangeSupport skips
        // the event when old and new are equal and non-null, so re-setting an equal entity
        // refreshes nothing; going from null to null still fires.
        Bank oldBank = this.bank;
        this.bank = bank;
        changeSupport.firePropertyChange("bank", oldBank, bank);
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        Building oldBuilding = this.building;
        this.building = building;
        changeSupport.firePropertyChange("building", oldBuilding, building);
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        Company oldCompany = this.company;
        this.company = company;
        changeSupport.firePropertyChange("company", oldCompany, company);
    }

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract contract) {
        Contract oldContract = this.contract;
        this.contract = contract;
        changeSupport.firePropertyChange("contract", oldContract, contract);
    }

    public Contractfile getContractfile() {
        return contractfile;
    }

    public void setContractfile(Contractfile contractfile) {
        Contractfile oldContractfile = this.contractfile;
        this.contractfile = contractfile;
        changeSupport.firePropertyChange("contractfile", oldContractfile, contractfile);
    }

    public Salesman getSalesman() {
        return salesman;
    }

    public void setSalesman(Salesman salesman) {
        Salesman oldSalesman = this.salesman;
        this.salesman = salesman;
        changeSupport.firePropertyChange("salesman", oldSalesman, salesman);
    }

    public Series getSeries() {
        return series;
    }

    public void setSeries(Series series) {
        Series oldSeries = this.series;
        this.series = series;
        changeSupport.firePropertyChange("series", oldSeries, series);
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public void setSupplier(Supplier supplier) {
        Supplier oldSupplier = this.supplier;
        this.supplier = supplier;
        changeSupport.firePropertyChange("supplier", oldSupplier, supplier);
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        Unit oldUnit = this.unit;
        this.unit = unit;
        changeSupport.firePropertyChange("unit", oldUnit, unit);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        User oldUser = this.user;
        this.user = user;
        changeSupport.firePropertyChange("user", oldUser, user);
    }

    public Usergroup getUsergroup() {
        return usergroup;
    }

    public void setUsergroup(Usergroup usergroup) {
        Usergroup oldUsergroup = this.usergroup;
        this.usergroup = usergroup;
        changeSupport.firePropertyChange("usergroup", oldUsergroup, usergroup);
    }

    /**
     * Listeners are called synchronously on the thread that runs the setter.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

}
