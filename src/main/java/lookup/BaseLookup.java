/*
 * Shows one picked entity in a read-only text field beside a button. The button opens the lookup
 * dialog chosen by lookupType, and the key the user picks becomes an entity through
 * EntityManager.find and is stored through setEntity. The entity manager comes from the nearest
 * BaseTransaction ancestor when that form has one. Otherwise a single manager is created on first
 * need and then shared by every instance. The dialog is modal, so lookup waits at setVisible until
 * the dialog closes, and only then reads the picked key.
 */
package lookup;

import entity.Contract;
import entity.Salesman;
import entity.User;
import form.transaction.BaseTransaction;
import java.awt.BorderLayout;
import java.awt.Frame;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A field that shows an entity and a button that picks it from the lookup dialog of its type.
 * Picking sets the bound property "entity". The entity is read through the entity manager of the
 * transaction form that holds the field, so that form can change it.
 */
public class BaseLookup extends JPanel {

    /**
     * Chooses both the dialog that lookup opens and the entity class the picked key is found as;
     * Contract is the default.
     */
    public enum LookupType {
        Contract, Salesman, User
    }

    /**
     * Static, so one fallback manager serves every lookup that sits outside a transaction form;
     * getEntityManager creates it lazily.
     */
    private static EntityManager ownEntityManager;
    private LookupType lookupType = LookupType.Contract;
    /**
     * The picked entity or null; its toString is what the field shows.
     */
    private Object entity;
    private final JTextField field = new JTextField();
    private final JButton button = new JButton("...");

    public BaseLookup() {
        super(new BorderLayout());
        // Read-only, so the value changes only through the button or setEntity.
        field.setEditable(false);
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        button.addActionListener(e -> lookup());
    }

    public LookupType getLookupType() {
        return lookupType;
    }

    public void setLookupType(LookupType lookupType) {
        this.lookupType = lookupType;
    }

    public Object getEntity() {
        return entity;
    }

    public void setEntity(Object entity) {
        // The old value is kept for the change event; Swing's firePropertyChange sends nothing
        // when old and new are equal non-null values.
        Object oldEntity = this.entity;
        this.entity = entity;
        // A null entity clears the text.
        field.setText(entity == null ? "" : entity.toString());
        firePropertyChange("entity", oldEntity, entity);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the panel alone leaves its child button clickable, so the button is switched
        // too.
        button.setEnabled(enabled);
    }

    private EntityManager getEntityManager() {
        // Walks up the component parents to the nearest BaseTransaction; a form whose entity
        // manager is still null falls through to the shared one.
        BaseTransaction form = (BaseTransaction) SwingUtilities.getAncestorOfClass(BaseTransaction.class, this);
        if (form != null && form.getBaseEntityManager() != null) {
            return form.getBaseEntityManager();
        }
        // Created once from the persistence unit named PU and kept for later calls.
        if (ownEntityManager == null) {
            ownEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
        }
        return ownEntityManager;
    }

    private void lookup() {
        EntityManager entityManager = getEntityManager();
        // The frame holding this panel becomes the dialog's owner, or Swing's shared owner frame
        // when there is none.
        Frame owner = JOptionPane.getFrameForComponent(this);
        LookupDialog dialog;
        Class entityClass;
        // Contract picks start with no search text; the other two types reuse CodeNameDialog with
        // their own query, whose first column is the code used as key.
        if (lookupType == LookupType.Contract) {
            dialog = new ContractDialog(owner, null, entityManager);
            entityClass = Contract.class;
        } else if (lookupType == LookupType.Salesman) {
            dialog = new CodeNameDialog(owner, "Agents", "SELECT SalesmanCode 'Code', SalesmanName 'Name' FROM salesman "
                    + "WHERE SalesmanCode LIKE ? OR SalesmanName LIKE ? ORDER BY SalesmanName", entityManager);
            entityClass = Salesman.class;
        } else {
            dialog = new CodeNameDialog(owner, "Users", "SELECT UserCode 'Code', CONCAT(LastName, ', ', FirstName) 'Name' FROM `user` "
                    + "WHERE UserCode LIKE ? OR LastName LIKE ? ORDER BY LastName", entityManager);
            entityClass = User.class;
        }
        // Rows are loaded before showing because setVisible does not return until OK or Cancel
        // closes the modal dialog.
        dialog.loadData();
        dialog.setVisible(true);
        // Cancel, or OK with no row selected, leaves the key null and the current entity
        // unchanged; a key that find cannot match yields null, which setEntity shows as an empty
        // field.
        if (dialog.getPrimaryKey() != null) {
            setEntity(entityManager.find(entityClass, dialog.getPrimaryKey()));
        }
    }

    /** A pick list of codes and names searched on both. */
    private static class CodeNameDialog extends LookupDialog {

        /**
         * Expects two placeholders.
         */
        private final String sql;

        CodeNameDialog(Frame owner, String title, String sql, EntityManager entityManager) {
            super(owner, title, false, entityManager);
            this.sql = sql;
        }

        @Override
        protected String getSql() {
            return sql;
        }

        @Override
        protected Object[] getParameters() {
            // The same pattern twice, so a row matches on its code or its name.
            return new Object[]{getSearchPattern(), getSearchPattern()};
        }
    }
}
