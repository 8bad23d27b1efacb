/*
 * Edits one numbering series held in entityContainer, whose series property feeds two two-way
 * bindings: a text field for the prefix and an integer field for the last number. The number
 * field's parsed value goes back to the int property through an inline converter. initComponents
 * builds and binds both fields before the constructor registers them with the base panel.
 */
package panel;

import entity.Series;

import java.text.NumberFormat;

import javax.swing.GroupLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Form for one Series: the prefix (the key, "C-" or "AR-202612-") and the last number given for
 * it. The next contract or payment number of that prefix is the last number plus one.
 */
public class SeriesPanel extends BasePanel {

    /**
     * Source of both bindings; setEntity swaps the series in it and getEntity reads it back.
     */
    private EntityContainer entityContainer;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JFormattedTextField lastNumberField;
    private JTextField seriesCodeField;
    private BindingGroup bindingGroup;

    /** The prefix can be typed on add only; the last number whenever the form edits. */
    public SeriesPanel() {
        initComponents();
        addBaseEditableOnAdd(seriesCodeField);
        addBaseEditableAlways(lastNumberField);
    }

    @Override
    public Object getEntity() {
        return entityContainer.getSeries();
    }

    @Override
    public void setEntity(Object entity) {
        // Throws ClassCastException for anything but a Series.
        entityContainer.setSeries((Series) entity);
    }

    private void initComponents() {
        bindingGroup = new BindingGroup();

        entityContainer = new EntityContainer();
        jLabel1 = new JLabel();
        seriesCodeField = new JTextField();
        jLabel2 = new JLabel();
        // getIntegerInstance formats with the default locale's grouping, so 1234 shows as 1,234 in
        // an English locale.
        lastNumberField = new JFormattedTextField(NumberFormat.getIntegerInstance());

        jLabel1.setText("Prefix:");
        jLabel1.setName("jLabel1");

        seriesCodeField.setEnabled(false);
        seriesCodeField.setName("seriesCodeField");

        // Two-way: text typed into the prefix is written to seriesCode, and a null code or no
        // series shows as empty text.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${series.seriesCode}"), seriesCodeField, BeanProperty.create("text"), "seriesCodeFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel2.setText("Last Number:");
        jLabel2.setName("jLabel2");

        lastNumberField.setEnabled(false);
        lastNumberField.setName("lastNumberField");

        // The field holds a Long after typing; the property is an int.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${series.lastNumber}"), lastNumberField, BeanProperty.create("value"), "lastNumberFieldValue");
        // No source-null value is set, since an int property never reads as null; with no series
        // at all the field is left empty.
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new Converter() {
            @Override
            public Object convertForward(Object value) {
                // The int goes out unchanged, boxed as an Integer, which the integer format
                // displays.
                return value;
            }

            @Override
            public Object convertReverse(Object value) {
                // A cleared field gives 0, and a Long such as 42 becomes the int 42; intValue
                // keeps only the low 32 bits, so 2147483648 comes back as -2147483648.
                return value == null ? 0 : ((Number) value).intValue();
            }
        });
        bindingGroup.addBinding(binding);

        // Two label-field rows; the prefix field takes the spare width, starting at 250 pixels,
        // and the number field shares its column.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel1)
                                        .addComponent(jLabel2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(seriesCodeField, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                        .addComponent(lastNumberField))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(seriesCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lastNumberField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel2))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Binding last fills both fields from the current series, if one is set.
        bindingGroup.bind();
    }
}
