/*
 * Edits one Building: code, name, owning company and two rates, each bound read-write to a shared
 * EntityContainer whose building property setEntity replaces. The company combo is filled by a
 * query on the entity manager passed to the constructor, once while the components are built and
 * again each time setFormState enters a state other than NORMAL. The rates are formatted number
 * fields converted to and from the entity through DoubleConverter. The fields are built before
 * they are registered, so the base panel can enable the code only when adding and the rest in add
 * and edit.
 */
package panel;

import converter.DoubleConverter;

import entity.Building;
import entity.Company;

import form.BaseForm.FormState;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.persistence.EntityManager;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Form for one Building: its code, name, the company that owns it and the electricity and water
 * rates that price its utility bills. The companies are read through the master form's entity
 * manager, so the company picked is one that entity manager saves with the building.
 */
public class BuildingPanel extends BasePanel {

    /**
     * Used only for the company query; the Company objects in the combo come from it.
     */
    private final EntityManager entityManager;
    private JTextField buildingCodeField;
    private JTextField buildingNameField;
    /**
     * Its items are Company entities, not strings; the renderer decides how they read.
     */
    private JComboBox companyField;
    /**
     * The pattern #,##0.00## shows two to four decimals with grouped thousands, so 1234.5 shows as
     * 1,234.50.
     */
    private JFormattedTextField electricityRateField;
    private EntityContainer entityContainer;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JFormattedTextField waterRateField;
    private BindingGroup bindingGroup;

    public BuildingPanel(EntityManager entityManager) {
        this.entityManager = entityManager;
        // Builds the fields; the calls after it register the objects it creates.
        initComponents();
        addBaseEditableOnAdd(buildingCodeField);
        addBaseEditableAlways(buildingNameField);
        addBaseEditableAlways(companyField);
        addBaseEditableAlways(electricityRateField);
        addBaseEditableAlways(waterRateField);
    }

    @Override
    public Object getEntity() {
        return entityContainer.getBuilding();
    }

    @Override
    public void setEntity(Object entity) {
        // Throws ClassCastException for anything but a Building or null.
        entityContainer.setBuilding((Building) entity);
    }

    /** The company list is read again whenever an add or edit starts, so new companies show. */
    @Override
    public void setFormState(FormState formState) {
        // Reloading before the base call means the combo holds the fresh list by the time it is
        // enabled.
        if (formState != FormState.NORMAL) {
            loadCompanies();
        }
        super.setFormState(formState);
    }

    // The model's selection is the building's own company before the model is set, so the
    // binding writes back the value the building already has.
    private void loadCompanies() {
        // Read first so its company can be reselected in the new model.
        Building building = entityContainer.getBuilding();
        // Companies are sorted by code; the result list is turned into an array for the model.
        DefaultComboBoxModel model = new DefaultComboBoxModel(
                entityManager.createQuery("SELECT c FROM Company c ORDER BY c.companyCode").getResultList().toArray());
        // A DefaultComboBoxModel built from an array starts on its first element, so without this
        // the combo would show the first company; with no building the selection is cleared.
        model.setSelectedItem(building == null ? null : building.getCompanyCode());
        companyField.setModel(model);
    }

    private void initComponents() {
        bindingGroup = new BindingGroup();

        entityContainer = new EntityContainer();
        jLabel1 = new JLabel();
        buildingCodeField = new JTextField();
        jLabel2 = new JLabel();
        buildingNameField = new JTextField();
        jLabel3 = new JLabel();
        companyField = new JComboBox<>();
        jLabel4 = new JLabel();
        electricityRateField = new JFormattedTextField(new DecimalFormat("#,##0.00##"));
        jLabel5 = new JLabel();
        waterRateField = new JFormattedTextField(new DecimalFormat("#,##0.00##"));

        jLabel1.setText("Code:");
        jLabel1.setName("jLabel1");

        buildingCodeField.setEnabled(false);
        buildingCodeField.setName("buildingCodeField");

        // A missing building or a null code shows as empty text.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${building.buildingCode}"), buildingCodeField, BeanProperty.create("text"), "buildingCodeFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel2.setText("Name:");
        jLabel2.setName("jLabel2");

        buildingNameField.setEnabled(false);
        buildingNameField.setName("buildingNameField");

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${building.buildingName}"), buildingNameField, BeanProperty.create("text"), "buildingNameFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel3.setText("Company:");
        jLabel3.setName("jLabel3");

        // Disabled at start; setFormState enables it outside NORMAL.
        companyField.setEnabled(false);
        companyField.setName("companyField");
        // Shows each Company as code, dash and name; any other value, including an empty
        // selection, keeps the default text.
        companyField.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Called first so colours, font and focus border follow the list's selection state
                // before the text is replaced.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Company) {
                    setText(((Company) value).getCompanyCode() + " - " + ((Company) value).getCompanyName());
                }
                return this;
            }
        });
        // Runs before the binding is created, so the binding starts on a filled model.
        loadCompanies();

        // No converter: the selected Company object is written straight to companyCode, so that
        // property holds the Company entity itself.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${building.companyCode}"), companyField, BeanProperty.create("selectedItem"), "companyFieldSelectedItem");
        // Null or unreadable leaves the combo with no selection.
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel4.setText("Electricity Rate:");
        jLabel4.setName("jLabel4");

        electricityRateField.setEnabled(false);
        electricityRateField.setName("electricityRateField");

        // When there is no building the path is unreadable and the field's value becomes null,
        // which the formatter shows as empty.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${building.electricityRate}"), electricityRateField, BeanProperty.create("value"), "electricityRateFieldValue");
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        jLabel5.setText("Water Rate:");
        jLabel5.setName("jLabel5");

        waterRateField.setEnabled(false);
        waterRateField.setName("waterRateField");

        // Bound the same way as the electricity rate.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${building.waterRate}"), waterRateField, BeanProperty.create("value"), "waterRateFieldValue");
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Labels are right-aligned in one column; the name field's preferred width of 300 sets the
        // field column's starting width, and the fields grow with the panel.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel1)
                                        .addComponent(jLabel2)
                                        .addComponent(jLabel3)
                                        .addComponent(jLabel4)
                                        .addComponent(jLabel5))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(buildingCodeField)
                                        .addComponent(buildingNameField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                        .addComponent(companyField, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(electricityRateField)
                                        .addComponent(waterRateField))
                                .addContainerGap())
        );
        // Five rows in field order; the last gap can grow without limit, so extra height collects
        // below the water rate row.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(buildingCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(buildingNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(companyField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel3))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(electricityRateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel4))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(waterRateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel5))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Activated last, once every field and the company model exist, and fills them from the
        // current building.
        bindingGroup.bind();
    }
}
