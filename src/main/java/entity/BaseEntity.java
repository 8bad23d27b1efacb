package entity;

import common.LoginInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * Common base of the entities edited on a screen. It holds no persistent state of its own: it
 * gives every entity bound property support (beansbinding listens to it), the audit stamping
 * hooks, the validation message helpers and a rounding helper.
 *
 * The audit accessors do nothing here; entities that have audit columns override them.
 */
@MappedSuperclass
public abstract class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @Transient
    protected transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    // Set once addUpdateListener has registered its listener, so a second call adds nothing.
    @Transient
    private transient boolean updateListenerAdded;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Fires through the same support as the setters, so the update listener sees these events too.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    // The logged-in user's code, or null when nobody is logged in (entities are also built while
    // the program loads its lists before the login).
    private static String currentUserCode() {
        User user = LoginInfo.getUser();
        return user == null ? null : user.getUserCode();
    }

    /** Stamps the creation audit fields: the logged-in user's code (if any) and the current time. */
    public void create() {
        // With nobody logged in, createdID keeps its value and only the date is stamped. On
        // entities without audit columns both setters do nothing.
        String userCode = currentUserCode();
        if (userCode != null) {
            setCreatedID(userCode);
        }
        setCreatedDate(new Date());
    }

    /** Stamps the update audit fields: the logged-in user's code (if any) and the current time. */
    public void update() {
        String userCode = currentUserCode();
        if (userCode != null) {
            setUpdatedID(userCode);
        }
        setUpdatedDate(new Date());
    }

    /**
     * Registers, once per instance, a listener that calls update() whenever a property other
     * than the audit properties changes.
     */
    public void addUpdateListener() {
        if (updateListenerAdded) {
            return;
        }
        updateListenerAdded = true;
        changeSupport.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String name = evt.getPropertyName();
                // update() sets updatedID and updatedDate, and their events reach this listener.
                // Without this check each update would call update() again without end.
                if ("createdID".equals(name) || "createdDate".equals(name)
                        || "updatedID".equals(name) || "updatedDate".equals(name)) {
                    return;
                }
                // Every other real change moves the update stamp to now.
                update();
            }
        });
    }

    /** Returns msgNoError() when the entity can be saved, otherwise the reason it cannot. */
    public abstract String getSaveError();

    /**
     * Returns the first save error among the elements of the list (BaseEntity instances), or
     * msgNoError() when every element passes or the list is null or empty.
     */
    public String getSaveError(List list) {
        if (list != null) {
            for (Object o : list) {
                if (o instanceof BaseEntity) {
                    String error = ((BaseEntity) o).getSaveError();
                    // A null error counts as passing, and elements that are not BaseEntity are
                    // skipped.
                    if (error != null && !error.equals(msgNoError())) {
                        return error;
                    }
                }
            }
        }
        return msgNoError();
    }

    public abstract Object getPrimarykey();

    // Audit accessors: no audit columns by default.

    public String getCreatedID() {
        return null;
    }

    public void setCreatedID(String createdID) {
    }

    public Date getCreatedDate() {
        return null;
    }

    public void setCreatedDate(Date createdDate) {
    }

    public String getUpdatedID() {
        return null;
    }

    public void setUpdatedID(String updatedID) {
    }

    public Date getUpdatedDate() {
        return null;
    }

    public void setUpdatedDate(Date updatedDate) {
    }

    // Validation messages.

    public String msgNoError() {
        // getSaveError(List) compares against this value, so an error message equal to it would
        // count as passing.
        return "OK";
    }

    public String msgValueRequired(String field) {
        return field + " is required.";
    }

    public String msgValueCannotBeNegative(String field) {
        return field + " cannot be negative.";
    }

    public String msgValueCannotBeZero(String field) {
        return field + " cannot be zero.";
    }

    /**
     * The length is inserted as the given text.
     */
    public String msgStringMustBeAtLeast(String field, String length) {
        return field + " must be at least " + length + " characters.";
    }

    /** Rounds to two decimal places: Math.round(value * 100) / 100.0, e.g. 2.344 -> 2.34. */
    public double round2(double value) {
        // Halves round upward, so 0.125 -> 0.13 but -0.125 -> -0.12. Math.round clamps results
        // beyond the long range.
        return Math.round(value * 100) / 100.0;
    }

    // True when the string is null or holds only whitespace (a bound empty code arrives as " ").
    protected static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
