/*
 * Edits one contract-file record reached through entityContainer, whose contractfile property is
 * the source of all three bindings. The database ID and the file name are shown read-only, while
 * the contract lookup writes its choice straight back. In this panel only Browse sets the bytes
 * and the name: it opens a shared file chooser, reads the chosen file whole and stores both on the
 * current record. initComponents must run before the constructor registers the lookup and button,
 * and bind() runs last so every bound component exists when the first values are copied in.
 */
package panel;

import common.LoginInfo;

import entity.Contractfile;
import entity.User;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import lookup.BaseLookup;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Form for one uploaded contract file (menu "Upload Contract"): the contract it belongs to, picked
 * with the contract lookup, and a file picked with Browse, whose name and bytes are stored. The
 * file chooser starts in the logged-in user's folder (Settings - Change Folder) when one is set.
 */
public class ContractfilePanel extends BasePanel {

    private JButton browseButton;
    private JTextField contractFileIDField;
    private BaseLookup contractNoField;
    /**
     * Holds the record being edited; setEntity and getEntity go through it, and every binding
     * resolves its path from its contractfile property.
     */
    private EntityContainer entityContainer;
    /**
     * One chooser is kept for the panel's life, so a second Browse opens where the first one ended
     * unless the user's folder overrides it.
     */
    private JFileChooser fileChooser;
    private JTextField fileNameField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private BindingGroup bindingGroup;

    /** The ID is given by the database; the contract and the file can be changed while editing. */
    public ContractfilePanel() {
        initComponents();
        // Runs after initComponents because the lookup and button are created there and would
        // still be null before it.
        addBaseEditableAlways(contractNoField);
        addBaseEditableAlways(browseButton);
    }

    @Override
    public Object getEntity() {
        return entityContainer.getContractfile();
    }

    @Override
    public void setEntity(Object entity) {
        // Throws ClassCastException for anything but a Contractfile; null passes the cast.
        entityContainer.setContractfile((Contractfile) entity);
    }

    private void browseButtonActionPerformed(ActionEvent evt) {
        Contractfile contractfile = entityContainer.getContractfile();
        // With no record loaded there is nowhere to store the file, so Browse does nothing and no
        // dialog opens.
        if (contractfile == null) {
            return;
        }
        User user = LoginInfo.getUser();
        // Only a non-blank folder moves the chooser: a null user, a null folder or a folder of
        // spaces such as "  " leaves it where it was.
        if (user != null && user.getFolder() != null && !user.getFolder().trim().isEmpty()) {
            fileChooser.setCurrentDirectory(new File(user.getFolder()));
        }
        // Cancel, closing the dialog or an error all return something other than APPROVE_OPTION,
        // and the record is left as it was.
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        try {
            // readAllBytes loads the whole file into memory and throws before either setter runs,
            // so on a read error neither the bytes nor the name change.
            contractfile.setFile(Files.readAllBytes(file.toPath()));
            // Only the last path element is stored, so C:\docs\lease.pdf is saved as "lease.pdf".
            contractfile.setFileName(file.getName());
        } catch (IOException e) {
            // The message shows the full path from File.toString and the exception text; the
            // record keeps its previous file.
            JOptionPane.showMessageDialog(this, "Cannot read " + file + ": " + e.getMessage());
        }
    }

    private void initComponents() {
        bindingGroup = new BindingGroup();

        entityContainer = new EntityContainer();
        fileChooser = new JFileChooser();
        jLabel1 = new JLabel();
        contractFileIDField = new JTextField();
        jLabel2 = new JLabel();
        contractNoField = new BaseLookup();
        jLabel3 = new JLabel();
        fileNameField = new JTextField();
        browseButton = new JButton();

        fileChooser.setDialogTitle("Upload Contract File");

        jLabel1.setText("ID:");
        jLabel1.setName("jLabel1");

        contractFileIDField.setEditable(false);
        contractFileIDField.setName("contractFileIDField");

        // READ only: the ID is never written back, and a null ID shows as empty text.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, entityContainer,
                ELProperty.create("${contractfile.contractFileID}"), contractFileIDField, BeanProperty.create("text"), "contractFileIDFieldText");
        binding.setSourceNullValue("");
        // With no record the path cannot be resolved, and the field shows empty text instead of
        // failing.
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel2.setText("Contract No:");
        jLabel2.setName("jLabel2");

        contractNoField.setLookupType(BaseLookup.LookupType.Contract);
        contractNoField.setEnabled(false);
        contractNoField.setName("contractNoField");

        // READ_WRITE on the lookup's entity property: picking a contract writes it into
        // contractNo, and a null contract or no record leaves the lookup empty.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer,
                ELProperty.create("${contractfile.contractNo}"), contractNoField, BeanProperty.create("entity"), "contractNoFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel3.setText("File:");
        jLabel3.setName("jLabel3");

        fileNameField.setEditable(false);
        fileNameField.setName("fileNameField");

        // Also READ only, so in this panel the shown name changes only through the setFileName
        // call in the Browse handler.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, entityContainer,
                ELProperty.create("${contractfile.fileName}"), fileNameField, BeanProperty.create("text"), "fileNameFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        browseButton.setText("Browse...");
        browseButton.setEnabled(false);
        browseButton.setName("browseButton");
        browseButton.addActionListener(this::browseButtonActionPerformed);

        // Labels form a right-aligned column; the file name field and Browse share the third row,
        // the field stretching from 200 pixels and the button keeping its width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel1)
                                        .addComponent(jLabel2)
                                        .addComponent(jLabel3))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(contractFileIDField)
                                        .addComponent(contractNoField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(fileNameField, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(browseButton)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(contractFileIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(contractNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(fileNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(browseButton)
                                        .addComponent(jLabel3))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Bound last, when every target component exists; this first bind copies the current
        // record, if any, into the fields.
        bindingGroup.bind();
    }
}
