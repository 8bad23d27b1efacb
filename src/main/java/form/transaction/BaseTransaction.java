package form.transaction;

import entity.BaseEntity;
import entity.Series;
import form.BaseForm;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.JTableBinding;

/**
 * The add, edit, save, cancel, delete and filter machinery of the transaction and master forms.
 * A form registers its list, entity class, entity manager, table and buttons; the buttons then run
 * the protected perform methods, which a form may override, with the hooks canSave, canDelete,
 * baseValidation, customSave, customDelete and rowSelectionChanged.
 */
public abstract class BaseTransaction extends BaseForm {

    protected FormState formState = FormState.NORMAL;
    private List baseList;
    private Class baseClass;
    private JTable baseTable;
    private EntityManager baseEntityManager;
    private BindingGroup baseBindingGroup;
    private AbstractButton addButton;
    private AbstractButton editButton;
    private AbstractButton saveButton;
    private AbstractButton cancelButton;
    private AbstractButton deleteButton;
    private AbstractButton filterButton;
    private JTextField filterField;
    /**
     * Components enabled only while adding.
     */
    private final List<JComponent> editableOnAdd = new ArrayList<>();
    /**
     * Components enabled while adding or editing.
     */
    private final List<JComponent> editableAlways = new ArrayList<>();

    public void setBaseList(List baseList) {
        this.baseList = baseList;
    }

    public void setBaseClass(Class baseClass) {
        this.baseClass = baseClass;
    }

    public void setBaseTable(JTable baseTable) {
        this.baseTable = baseTable;
        // Events are skipped while the selection is still changing, so the buttons and the hook
        // run once per settled selection.
        baseTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                refreshButtons();
                rowSelectionChanged();
            }
        });
    }

    public void setBaseEntityManager(EntityManager baseEntityManager) {
        this.baseEntityManager = baseEntityManager;
    }

    public EntityManager getBaseEntityManager() {
        return baseEntityManager;
    }

    public void setBaseBindingGroup(BindingGroup baseBindingGroup) {
        this.baseBindingGroup = baseBindingGroup;
    }

    public void setBaseAddButton(AbstractButton button) {
        addButton = button;
        button.addActionListener(this::performAdd);
        // Run at registration so the button starts in line with the current state.
        refreshButtons();
    }

    public void setBaseEditButton(AbstractButton button) {
        editButton = button;
        button.addActionListener(this::performEdit);
        refreshButtons();
    }

    public void setBaseSaveButton(AbstractButton button) {
        saveButton = button;
        button.addActionListener(this::performSave);
        refreshButtons();
    }

    public void setBaseCancelButton(AbstractButton button) {
        cancelButton = button;
        button.addActionListener(this::performCancel);
        refreshButtons();
    }

    public void setBaseDeleteButton(AbstractButton button) {
        deleteButton = button;
        button.addActionListener(this::performDelete);
        refreshButtons();
    }

    public void setBaseFilterButton(AbstractButton button) {
        // The filter button and field are enabled only through setFormState.
        filterButton = button;
        button.addActionListener(this::performFilter);
    }

    public void setBaseFilterField(JTextField field) {
        filterField = field;
        field.addActionListener(this::performFilter);
    }

    public void addBaseEditableOnAdd(JComponent component) {
        editableOnAdd.add(component);
        // A component added later starts in line with the current state.
        component.setEnabled(formState == FormState.ADD);
    }

    public void addBaseEditableAlways(JComponent component) {
        editableAlways.add(component);
        component.setEnabled(formState != FormState.NORMAL);
    }

    /** Starts a new record of the base class at the end of the list. */
    protected void performAdd(ActionEvent evt) {
        try {
            // The base class needs a no-argument constructor; a reflective failure becomes an
            // unchecked exception.
            Object entity = baseClass.getDeclaredConstructor().newInstance();
            // An active transaction is reused. The one begun here ends only with a commit on save
            // or a rollback on cancel.
            if (!baseEntityManager.getTransaction().isActive()) {
                baseEntityManager.getTransaction().begin();
            }
            // The record goes to the end of the list and shows as a new row. Selecting it runs
            // rowSelectionChanged before the state changes.
            baseList.add(entity);
            selectRow(baseList.size() - 1);
            setFormState(FormState.ADD);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void performEdit(ActionEvent evt) {
        Object entity = fetchEntityFromList();
        if (entity == null) {
            return;
        }
        if (!baseEntityManager.getTransaction().isActive()) {
            baseEntityManager.getTransaction().begin();
        }
        // Taken again after begin, since reloadList may have replaced the selected instance.
        entity = fetchManagedEntity();
        if (entity instanceof BaseEntity) {
            ((BaseEntity) entity).addUpdateListener();
        }
        setFormState(FormState.EDIT);
    }

    protected void performSave(ActionEvent evt) {
        // Either hook returning false leaves the state and the open transaction as they are.
        if (!canSave() || !baseValidation()) {
            return;
        }
        try {
            // customSave runs before persist and commit, so what it sets or creates is written in
            // the same transaction.
            customSave();
            Object entity = fetchEntityFromList();
            // Only a new record needs persist; an edited one is managed and the commit writes its
            // changes.
            if (formState == FormState.ADD && entity != null) {
                baseEntityManager.persist(entity);
            }
            baseEntityManager.getTransaction().commit();
            setFormState(FormState.NORMAL);
        } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(this, rootMessage(e));
            // A failed commit rolls the transaction back, so a new one is begun and the form stays
            // in ADD or EDIT for another try. An exception thrown by customSave leaves the
            // transaction active, and it is kept.
            if (!baseEntityManager.getTransaction().isActive()) {
                baseEntityManager.getTransaction().begin();
            }
            // Rollback detaches the edited record; merging it keeps the user's changes on a
            // managed instance. A record being added is simply persisted again on the next save.
            if (formState == FormState.EDIT && fetchEntityFromList() != null) {
                manage(fetchEntityFromList());
            }
        }
    }

    /**
     * A detached record of the list (after a failed commit) is merged, keeping its changes, and
     * put back in its place; its row is selected anew so the fields edit the merged record.
     */
    private Object manage(Object entity) {
        if (!baseEntityManager.contains(entity)) {
            // The index is taken before the merge, because the merge returns another instance,
            // which takes the old one's place.
            int index = baseList.indexOf(entity);
            entity = baseEntityManager.merge(entity);
            baseList.set(index, entity);
            // Clearing first makes the selection event fire though the row stays the same.
            baseTable.clearSelection();
            selectRow(index);
        }
        return entity;
    }

    /** The selected record, read again from the database when a rollback has detached it. */
    private Object fetchManagedEntity() {
        // One record detached by an earlier rollback makes the whole list be read again.
        if (!baseEntityManager.contains(fetchEntityFromList())) {
            reloadList();
        }
        return fetchEntityFromList();
    }

    /** The root cause's message of a failed commit. */
    private static String rootMessage(Throwable e) {
        while (e.getCause() != null) {
            e = e.getCause();
        }
        // The message may be null when the innermost cause has none.
        return e.getMessage();
    }

    /**
     * After a rollback the records in the list may hold undone changes or be detached: each one
     * is read again, managed and as committed, and the selected row is selected anew, so that
     * fields bound to the selected record show the fresh one.
     */
    private void reloadList() {
        // The selected view row is kept so that the same row can be selected again once the
        // entries are swapped.
        int row = baseTable == null ? -1 : baseTable.getSelectedRow();
        // Clearing detaches every record, so the find below reads from the database rather than
        // returning an instance it already holds.
        baseEntityManager.clear();
        for (int i = 0; i < baseList.size(); i++) {
            Object key = ((BaseEntity) baseList.get(i)).getPrimarykey();
            // A record with no key has never been saved and has nothing to read, so it keeps its
            // place unchanged. Every entry must be a BaseEntity.
            Object fresh = key == null ? null : baseEntityManager.find(baseClass, key);
            if (fresh != null) {
                baseEntityManager.refresh(fresh);
                baseList.set(i, fresh);
            }
        }
        if (row == -1) {
            // With no row selected no selection event follows, so the hook is called directly.
            rowSelectionChanged();
        } else {
            // The selection is cleared first so the listener fires even when the same row is
            // selected again, and the bound fields pick up the fresh record.
            baseTable.clearSelection();
            baseTable.setRowSelectionInterval(row, row);
        }
    }

    /** Rolls back; a record being added leaves the list, a record being edited is read again. */
    protected void performCancel(ActionEvent evt) {
        // Rolled back first. The record being added is then taken off the list, because it has no
        // key and reloadList would keep it.
        if (baseEntityManager.getTransaction().isActive()) {
            baseEntityManager.getTransaction().rollback();
        }
        Object entity = fetchEntityFromList();
        if (entity != null && formState == FormState.ADD) {
            baseList.remove(entity);
        }
        setFormState(FormState.NORMAL);
        reloadList();
    }

    protected void performDelete(ActionEvent evt) {
        Object entity = fetchEntityFromList();
        if (entity == null || !canDelete()) {
            return;
        }
        int answer = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this record?", "Delete Confirmation",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (answer != JOptionPane.YES_OPTION) {
            return;
        }
        if (!baseEntityManager.getTransaction().isActive()) {
            baseEntityManager.getTransaction().begin();
        }
        try {
            entity = fetchManagedEntity();
            customDelete();
            // The merge gives remove a managed instance. The list keeps its own instance, which
            // leaves only after a successful commit, so a failed delete leaves its row.
            baseEntityManager.remove(baseEntityManager.merge(entity));
            baseEntityManager.getTransaction().commit();
            baseList.remove(entity);
        } catch (RuntimeException e) {
            // A failed commit has already rolled back; otherwise the rollback here undoes what
            // customDelete changed.
            if (baseEntityManager.getTransaction().isActive()) {
                baseEntityManager.getTransaction().rollback();
            }
            JOptionPane.showMessageDialog(this, "This record cannot be deleted.\n" + rootMessage(e));
            reloadList();
        }
        setFormState(FormState.NORMAL);
    }

    /** Lists every record of the base class. */
    protected void performFilter(ActionEvent evt) {
        baseList.clear();
        // The entity name is taken as the class's simple name, which is the JPA default.
        baseList.addAll(baseEntityManager.createQuery("SELECT e FROM " + baseClass.getSimpleName() + " e").getResultList());
    }

    protected boolean canSave() {
        return true;
    }

    protected boolean canDelete() {
        return true;
    }

    /** Shows the selected record's save error, if any, and refuses the save then. */
    protected boolean baseValidation() {
        Object entity = fetchEntityFromList();
        if (entity instanceof BaseEntity) {
            BaseEntity baseEntity = (BaseEntity) entity;
            String error = baseEntity.getSaveError();
            // getSaveError must give the text of msgNoError when there is nothing to report.
            if (!error.equals(baseEntity.msgNoError())) {
                JOptionPane.showMessageDialog(this, error);
                return false;
            }
        }
        return true;
    }

    protected void customSave() {
    }

    protected void customDelete() {
    }

    protected void rowSelectionChanged() {
    }

    protected void setFormState(FormState formState) {
        this.formState = formState;
        for (JComponent component : editableOnAdd) {
            component.setEnabled(formState == FormState.ADD);
        }
        for (JComponent component : editableAlways) {
            component.setEnabled(formState != FormState.NORMAL);
        }
        if (baseTable != null) {
            // Outside NORMAL the table and the filter are off, so the selection stays on the
            // record being added or edited.
            baseTable.setEnabled(formState == FormState.NORMAL);
        }
        if (filterField != null) {
            filterField.setEnabled(formState == FormState.NORMAL);
        }
        if (filterButton != null) {
            filterButton.setEnabled(formState == FormState.NORMAL);
        }
        refreshButtons();
    }

    private void refreshButtons() {
        boolean normal = formState == FormState.NORMAL;
        // With no table registered, a record counts as selected.
        boolean selected = baseTable == null || baseTable.getSelectedRow() != -1;
        enable(addButton, normal);
        enable(editButton, normal && selected);
        enable(deleteButton, normal && selected);
        enable(saveButton, !normal);
        enable(cancelButton, !normal);
    }

    private static void enable(AbstractButton button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /** The record of the selected table row, or null. */
    protected Object fetchEntityFromList() {
        if (baseTable == null || baseTable.getSelectedRow() == -1) {
            return null;
        }
        // The table may be sorted, so the view row is turned into the list index.
        return baseList.get(baseTable.convertRowIndexToModel(baseTable.getSelectedRow()));
    }

    /** Reads the selected record again under a write lock; needs an open transaction. */
    protected Object refreshAndLockEntity() {
        Object entity = fetchEntityFromList();
        // The lock holds until the transaction commits or rolls back.
        baseEntityManager.refresh(entity, LockModeType.PESSIMISTIC_WRITE);
        return entity;
    }

    /** Selects the row of the given list index; -1 or an index past the end does nothing. */
    protected void selectRow(JTable table, int row) {
        // row is a list (model) index.
        if (row < 0 || row >= table.getModel().getRowCount()) {
            return;
        }
        // A row hidden by the table's filter has no view index and is not selected.
        int viewRow = table.convertRowIndexToView(row);
        if (viewRow < 0) {
            return;
        }
        table.setRowSelectionInterval(viewRow, viewRow);
        table.scrollRectToVisible(table.getCellRect(viewRow, 0, true));
    }

    protected void selectRow(int row) {
        if (baseTable != null) {
            selectRow(baseTable, row);
        }
    }

    /** Makes every column of that header text editable or not, whatever the designer set. */
    protected void enableColumn(JTable table, String columnName, boolean enabled) {
        if (baseBindingGroup == null) {
            return;
        }
        for (Binding binding : baseBindingGroup.getBindings()) {
            if (binding instanceof JTableBinding && binding.getTargetObject() == table) {
                for (Object column : ((JTableBinding) binding).getColumnBindings()) {
                    JTableBinding.ColumnBinding columnBinding = (JTableBinding.ColumnBinding) column;
                    if (columnName.equals(columnBinding.getColumnName())) {
                        columnBinding.setEditable(enabled);
                    }
                }
            }
        }
    }

    /** Takes the column of that header text out of view; its binding stays. */
    protected void hideColumn(JTable table, String columnName) {
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            if (columnName.equals(column.getHeaderValue())) {
                // Only the first column with that header goes. The model column stays, so its data
                // is still bound.
                table.removeColumn(column);
                return;
            }
        }
    }

    /** Ends a cell edit when the table loses focus and lets a key press start editing. */
    protected void setFieldProperties(JTable table) {
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.setSurrendersFocusOnKeystroke(true);
    }

    /**
     * The next number of a series: the prefix and the last number kept for it in table series,
     * counted up inside the caller's open transaction, in five digits ("C-00001").
     */
    protected String generateSeries(String prefix) {
        // The write lock makes a second caller on the same prefix wait until this transaction
        // ends, and that caller then reads the raised number. A prefix not yet in the table is
        // inserted without that lock, with the prefix as its key.
        Series series = baseEntityManager.find(Series.class, prefix, LockModeType.PESSIMISTIC_WRITE);
        if (series == null) {
            series = new Series();
            series.setSeriesCode(prefix);
            baseEntityManager.persist(series);
        }
        // With prefix "C-" and a last number of 41 this gives "C-00042". Past 99999 the number
        // simply grows longer, as in "C-100000".
        series.setLastNumber(series.getLastNumber() + 1);
        return prefix + String.format("%05d", series.getLastNumber());
    }

    /** The same with the year and month of the date after the prefix ("AR-202612-00001"). */
    protected String generateSeries(String prefix, Date date) {
        // Each month is its own series row, so numbering starts again at 00001 every month.
        return generateSeries(prefix + new SimpleDateFormat("yyyyMM").format(date) + "-");
    }
}
