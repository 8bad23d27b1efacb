/*
 * Edits one unit held in entityContainer, whose unit property feeds six bindings: a read-only ID,
 * a building combo, the unit name, two decimal area fields and a status combo. The building list
 * comes from a JPQL query, first while the panel is built and again each time setFormState
 * receives a state other than NORMAL, replacing the combo's whole model. Stored one-letter status
 * codes and the combo's labelled items are translated by unitStatusConverter, whose item array
 * also supplies the status list.
 */
package panel;

import converter.BaseConverter;
import converter.DoubleConverter;

import entity.Unit;

import form.BaseForm.FormState;

import java.text.DecimalFormat;

import javax.persistence.EntityManager;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Form for one Unit: the building it belongs to, its name, its floor and alfresco areas and its
 * status. The ID is given by the database on save and only shown. Contract's unit tree colours
 * status U red, P blue and S green, and leaves I out.
 */
public class UnitPanel extends BasePanel {

    /**
     * Used only by loadBuildings; assigned before initComponents because initComponents already
     * calls loadBuildings.
     */
    private final EntityManager entityManager;
    private JFormattedTextField alfrescoSquareMetersField;
    private JComboBox buildingField;
    private EntityContainer entityContainer;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JFormattedTextField squareMetersField;
    private JComboBox statusField;
    private JTextField unitIDField;
    private JTextField unitNameField;
    private BindingGroup bindingGroup;

    /** Between the unit's status code and the combo item that starts with it. */
    private final BaseConverter unitStatusConverter = new BaseConverter() {
        // The first character of each item is the stored code, and both converter directions rely
        // on that.
        private final String[] items = {"A - Available", "U - Unavailable", "P - Pending", "S - Sold", "I - Inactive"};

        @Override
        public Object convertForward(Object value) {
            // Picks the first item whose first letter equals the value's first character; 'S'
            // gives "S - Sold", and a string value "Sold" would also give "S - Sold" since only
            // the first character is compared.
            for (String item : items) {
                if (value != null && item.charAt(0) == value.toString().charAt(0)) {
                    return item;
                }
            }
            // A code with no item, such as 'X', comes back as the string "X", which a non-editable
            // combo does not select; null stays null and clears the selection.
            return value == null ? null : value.toString();
        }

        @Override
        public Object convertReverse(Object value) {
            // Takes the code back off the item's first character, 'P' for "P - Pending"; an empty
            // selection is stored as 'A'. The result is a boxed Character.
            return value == null ? 'A' : value.toString().charAt(0);
        }

        @Override
        public ComboBoxModel getModel() {
            // Each call builds a fresh model over the same array, so two combos given models here
            // never share a selection.
            return new DefaultComboBoxModel(items);
        }
    };

    public UnitPanel(EntityManager entityManager) {
        this.entityManager = entityManager;
        initComponents();
        // Every input but the read-only ID is registered with addBaseEditableAlways; none uses the
        // add-only registration.
        addBaseEditableAlways(buildingField);
        addBaseEditableAlways(unitNameField);
        addBaseEditableAlways(squareMetersField);
        addBaseEditableAlways(alfrescoSquareMetersField);
        addBaseEditableAlways(statusField);
    }

    @Override
    public Object getEntity() {
        return entityContainer.getUnit();
    }

    @Override
    public void setEntity(Object entity) {
        // Throws ClassCastException for anything but a Unit.
        entityContainer.setUnit((Unit) entity);
    }

    /** The building list is read again whenever an add or edit starts, so new buildings show. */
    @Override
    public void setFormState(FormState formState) {
        // Any state other than NORMAL reloads first, so the list is fresh before the base class
        // applies the new state; returning to NORMAL keeps the list as it is.
        if (formState != FormState.NORMAL) {
            loadBuildings();
        }
        super.setFormState(formState);
    }

    private void loadBuildings() {
        // The current unit is read before the model is swapped, because the new model is built
        // from scratch and must be told which building to show.
        Unit unit = entityContainer.getUnit();
        // Buildings come back sorted by buildingName; an empty result gives an empty list.
        DefaultComboBoxModel model = new DefaultComboBoxModel(
                entityManager.createQuery("SELECT b FROM Building b ORDER BY b.buildingName").getResultList().toArray());
        // A DefaultComboBoxModel built from a non-empty array selects its first element, so this
        // call replaces that default with the unit's building, or clears it when there is no unit;
        // without it a unit would appear to belong to the alphabetically first building.
        model.setSelectedItem(unit == null ? null : unit.getBuildingCode());
        // Setting the model last shows the new list with the right item already selected.
        buildingField.setModel(model);
    }

    private void initComponents() {
        bindingGroup = new BindingGroup();

        entityContainer = new EntityContainer();
        jLabel1 = new JLabel();
        unitIDField = new JTextField();
        jLabel2 = new JLabel();
        buildingField = new JComboBox<>();
        jLabel3 = new JLabel();
        unitNameField = new JTextField();
        jLabel4 = new JLabel();
        // The pattern shows two decimals with grouping, so 1234.5 displays as 1,234.50.
        squareMetersField = new JFormattedTextField(new DecimalFormat("#,##0.00"));
        jLabel5 = new JLabel();
        alfrescoSquareMetersField = new JFormattedTextField(new DecimalFormat("#,##0.00"));
        jLabel6 = new JLabel();
        statusField = new JComboBox<>();

        jLabel1.setText("ID:");
        jLabel1.setName("jLabel1");

        unitIDField.setEditable(false);
        unitIDField.setName("unitIDField");

        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, entityContainer,
                ELProperty.create("${unit.unitID}"), unitIDField, BeanProperty.create("text"), "unitIDFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel2.setText("Building:");
        jLabel2.setName("jLabel2");

        buildingField.setEnabled(false);
        buildingField.setName("buildingField");
        // Filled before the building binding is created, so the list is in place when bind() first
        // pushes the unit's building into the combo.
        loadBuildings();

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${unit.buildingCode}"), buildingField, BeanProperty.create("selectedItem"), "buildingFieldSelectedItem");
        // A unit with no building, or no unit at all, selects nothing.
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel3.setText("Unit Name:");
        jLabel3.setName("jLabel3");

        unitNameField.setEnabled(false);
        unitNameField.setName("unitNameField");

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${unit.unitName}"), unitNameField, BeanProperty.create("text"), "unitNameFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel4.setText("Square Meters:");
        jLabel4.setName("jLabel4");

        squareMetersField.setEnabled(false);
        squareMetersField.setName("squareMetersField");

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${unit.squareMeters}"), squareMetersField, BeanProperty.create("value"), "squareMetersFieldValue");
        binding.setSourceUnreadableValue(null);
        // DecimalFormat parses "85" as a Long and "85.5" as a Double, so the typed value can be
        // either type; DoubleConverter sits between it and the property.
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        jLabel5.setText("Alfresco Sq. Meters:");
        jLabel5.setName("jLabel5");

        alfrescoSquareMetersField.setEnabled(false);
        alfrescoSquareMetersField.setName("alfrescoSquareMetersField");

        // Same format and converter as the floor area field.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${unit.alfrescoSquareMeters}"), alfrescoSquareMetersField, BeanProperty.create("value"),
                "alfrescoSquareMetersFieldValue");
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        jLabel6.setText("Status:");
        jLabel6.setName("jLabel6");

        // The model is set before the binding, since a non-editable combo only selects items
        // already in its model and the converter's forward results are those same strings.
        statusField.setModel(unitStatusConverter.getModel());
        statusField.setEnabled(false);
        statusField.setName("statusField");

        // Stored codes pass through unitStatusConverter both ways; a null status or no unit clears
        // the selection.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${unit.status}"), statusField, BeanProperty.create("selectedItem"), "statusFieldSelectedItem");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(unitStatusConverter);
        bindingGroup.addBinding(binding);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The building combo may shrink to 0 and prefers 300 pixels; the status combo stretches
        // with the column.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel1)
                                        .addComponent(jLabel2)
                                        .addComponent(jLabel3)
                                        .addComponent(jLabel4)
                                        .addComponent(jLabel5)
                                        .addComponent(jLabel6))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(unitIDField)
                                        .addComponent(buildingField, 0, 300, Short.MAX_VALUE)
                                        .addComponent(unitNameField)
                                        .addComponent(squareMetersField)
                                        .addComponent(alfrescoSquareMetersField)
                                        .addComponent(statusField, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(unitIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(buildingField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(unitNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel3))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(squareMetersField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel4))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(alfrescoSquareMetersField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel5))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(statusField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel6))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Bound last so every target, including the loaded building list, exists before the first
        // copy from the unit.
        bindingGroup.bind();
    }
}
