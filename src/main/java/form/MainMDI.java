/*
 * Runs the main desktop window of a rental-management Swing program: it opens one JPA
 * EntityManager and loads the User and System tables. It builds a menu bar whose items open
 * internal forms on a JDesktopPane by reflection, or show small parameter dialogs that pass their
 * input to ReportLoader. The constructor's order matters: initComponents connects and builds the
 * menus, loadShortcuts numbers them and records them in menuItems, and checkVer reconciles the
 * stored program version. Only then does login ask for credentials, and setMenuEnabled enables
 * each item according to the user's LoginInfo rights. The numbered menu text doubles as the action
 * command, so rights names and form titles both come from it after the four-character "[n] "
 * prefix is cut off.
 */
package form;

import com.toedter.calendar.JDateChooser;

import common.LoginInfo;
import common.ReportLoader;

import entity.Contract;
import entity.User;

import form.master.BankMaster;
import form.master.BuildingMaster;
import form.master.CompanyMaster;
import form.master.ContractMaster;
import form.master.SalesmanMaster;
import form.master.SeriesMaster;
import form.master.SupplierMaster;
import form.master.UnitMaster;
import form.master.UserMaster;
import form.master.UsergroupMaster;
import form.report.DailyTransactionReport;
import form.report.StatementOfAccountReport;
import form.transaction.BillingEntry;
import form.transaction.BouncedChecksEntry;
import form.transaction.Checks;
import form.transaction.ContractEntry;
import form.transaction.PaymentEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.Beans;
import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import lookup.ContractDialog;

import net.sf.jasperreports.engine.JRException;

import org.jdesktop.observablecollections.ObservableCollections;

public class MainMDI extends JFrame {

    /**
     * Filled by loadShortcuts with every numbered menu and menu item, in the order they were
     * numbered; setMenuEnabled walks this list to apply the logged-in user's view rights.
     */
    private List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
    /**
     * Used as the frame title prefix, as the login dialog's title and as a line in the About box.
     */
    private String title = "Rental System by Brightline";
    /**
     * Compared with the version stored in the database by checkVer after the dots are removed, so
     * "1.09" is treated as the integer 109.
     */
    private final String version = "1.09";
    /**
     * Opened in the default browser when checkVer finds that the database needs a newer program,
     * and shown in the About box.
     */
    private final String website = "http://brightline.example/rental";
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private BaseForm baseForm;
    private JMenuItem BuildingMenuItem;
    private JRadioButtonMenuItem CDEMotifRadioButtonMenuItem;
    private JMenuItem CompanyMenuItem;
    private JMenuItem UnitMenuItem;
    private JRadioButtonMenuItem WindowsClassicRadioButtonMenuItem;
    private JRadioButtonMenuItem WindowsRadioButtonMenuItem;
    private JMenuItem aboutMenuItem;
    private JMenuItem accessGroupMenuItem;
    private JMenuItem bankMenuItem;
    private JMenuItem bouncedPaymentMenuItem;
    private JMenuItem billingMenuItem;
    private JMenuItem changeFolderMenuItem;
    private JMenuItem changePasswordMenuItem;
    private JMenuItem contractFileMenuItem;
    private JMenuItem contractMenuItem;
    private JMenuItem expenseMenuItem;
    private JLabel dateLabel;
    private JDesktopPane desktopPane;
    /**
     * The single persistence context for the whole frame: every lookup, refresh, transaction and
     * report call made here goes through it, so entities loaded once stay managed across dialogs.
     */
    private EntityManager entityManager;
    private JMenuItem exitMenuItem;
    private JMenu fileMenu;
    private JMenu helpMenu;
    private JMenuItem contractEndMenuItem;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JMenuItem lackingChecksMenuItem;
    private JMenuItem logoutMenuItem;
    private JMenu mastersMenu;
    private JMenuBar menuBar;
    private JRadioButtonMenuItem metalRadioButtonMenuItem;
    private JMenuItem monthlyTotalRentalMenuItem;
    private JMenuItem paymentSummaryMenuItem;
    private JRadioButtonMenuItem nimbusRadioButtonMenuItem;
    private JMenuItem paymentEntryMenuItem;
    private JMenuItem payablesMenuItem;
    private JMenuItem paymentUpdateMenuItem;
    private JMenu reportsMenu;
    private JMenuItem reviewedPaymentsMenuItem;
    private JMenuItem salesmanMenuItem;
    private JMenuItem seriesMenuItem;
    private JMenu settingsMenu;
    private ButtonGroup skinsButtonGroup;
    private JMenu skinsMenu;
    private JMenuItem soaMenuItem;
    private JPanel statusPanel;
    private JMenuItem supplierMenuItem;
    /**
     * Result of the System query; checkVer reads its first row as the stored version record and
     * adds one when the table is empty.
     */
    private List<entity.System> systemList;
    private JMenu systemMenu;
    private Query systemQuery;
    private JMenuItem tenantsMenuItem;
    private JMenu transactionsMenu;
    private JMenu supplierTransactionsMenu;
    private JMenuItem userAccountMenuItem;
    private JLabel userLabel;
    /**
     * Observable list of all users, loaded once during initComponents.
     */
    private List<User> userList;
    private Query userQuery;

    public MainMDI() {
        // These UIManager keys are set before initComponents so that the components created there
        // pick them up: Nimbus disabled text is drawn black, and disabled menu items get a grey
        // foreground.
        UIManager.put("nimbusDisabledText", Color.BLACK);
        UIManager.put("MenuItem[Disabled].textForeground", Color.decode("#8e8f91"));
        UIManager.put("\"JCalendar\".background", Color.BLACK);
        // Any exception while building, including a failure to create the EntityManager or to run
        // the two startup queries, ends the program after one message, since every later step
        // needs the database.
        try {
            this.initComponents();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Connection to the server could not be established.");
            System.exit(0);
        }
        // Shortcuts must exist before login, because setMenuEnabled relies on menuItems and on the
        // "[n] " prefix. checkVer runs before login so that an out-of-date program exits before
        // any credentials are asked for.
        this.loadShortcuts();
        this.checkVer();
        this.setTitle(this.title + " Ver " + this.version);
        this.login();
    }

    /**
     * Connects to the persistence unit "PU" and loads users and the version record, then builds
     * the status bar, the menu tree and the layout. When Beans.isDesignTime() is true, as inside a
     * GUI builder, no database objects are created and the lists are empty.
     */
    private void initComponents() {
        this.skinsButtonGroup = new ButtonGroup();
        this.entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("PU").createEntityManager();
        this.userQuery = Beans.isDesignTime() ? null : this.entityManager.createQuery("SELECT u FROM User u");
        this.userList = Beans.isDesignTime() ? Collections.emptyList() : ObservableCollections.observableList(this.userQuery.getResultList());
        this.systemQuery = Beans.isDesignTime() ? null : this.entityManager.createQuery("SELECT s FROM System s");
        this.systemList = Beans.isDesignTime() ? Collections.emptyList() : this.systemQuery.getResultList();
        this.statusPanel = new JPanel();
        this.userLabel = new JLabel();
        this.dateLabel = new JLabel();
        this.desktopPane = new JDesktopPane();
        this.menuBar = new JMenuBar();
        this.fileMenu = new JMenu();
        this.logoutMenuItem = new JMenuItem();
        this.jSeparator4 = new JPopupMenu.Separator();
        this.changePasswordMenuItem = new JMenuItem();
        this.jSeparator5 = new JPopupMenu.Separator();
        this.exitMenuItem = new JMenuItem();
        this.mastersMenu = new JMenu();
        this.CompanyMenuItem = new JMenuItem();
        this.BuildingMenuItem = new JMenuItem();
        this.contractFileMenuItem = new JMenuItem();
        this.UnitMenuItem = new JMenuItem();
        this.bankMenuItem = new JMenuItem();
        this.salesmanMenuItem = new JMenuItem();
        this.supplierMenuItem = new JMenuItem();
        this.systemMenu = new JMenu();
        this.userAccountMenuItem = new JMenuItem();
        this.accessGroupMenuItem = new JMenuItem();
        this.seriesMenuItem = new JMenuItem();
        this.transactionsMenu = new JMenu();
        this.contractMenuItem = new JMenuItem();
        this.paymentEntryMenuItem = new JMenuItem();
        this.paymentUpdateMenuItem = new JMenuItem();
        this.bouncedPaymentMenuItem = new JMenuItem();
        this.billingMenuItem = new JMenuItem();
        this.supplierTransactionsMenu = new JMenu();
        this.expenseMenuItem = new JMenuItem();
        this.payablesMenuItem = new JMenuItem();
        this.reportsMenu = new JMenu();
        this.soaMenuItem = new JMenuItem();
        this.reviewedPaymentsMenuItem = new JMenuItem();
        this.paymentSummaryMenuItem = new JMenuItem();
        this.monthlyTotalRentalMenuItem = new JMenuItem();
        this.tenantsMenuItem = new JMenuItem();
        this.contractEndMenuItem = new JMenuItem();
        this.lackingChecksMenuItem = new JMenuItem();
        this.settingsMenu = new JMenu();
        this.skinsMenu = new JMenu();
        this.metalRadioButtonMenuItem = new JRadioButtonMenuItem();
        this.nimbusRadioButtonMenuItem = new JRadioButtonMenuItem();
        this.CDEMotifRadioButtonMenuItem = new JRadioButtonMenuItem();
        this.WindowsRadioButtonMenuItem = new JRadioButtonMenuItem();
        this.WindowsClassicRadioButtonMenuItem = new JRadioButtonMenuItem();
        this.changeFolderMenuItem = new JMenuItem();
        this.helpMenu = new JMenu();
        this.aboutMenuItem = new JMenuItem();
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.statusPanel.setFont(new Font("sansserif", Font.PLAIN, 10));
        this.userLabel.setText("Not logged in");
        this.userLabel.setVerticalTextPosition(SwingConstants.TOP);
        this.dateLabel.setText(" ");
        this.dateLabel.setVerticalTextPosition(SwingConstants.TOP);
        GroupLayout statusPanelLayout = new GroupLayout(this.statusPanel);
        this.statusPanel.setLayout(statusPanelLayout);
        // The 698-pixel preferred gap, stretchable to Short.MAX_VALUE, pushes the date label to
        // the right end of the status bar while the user label stays left.
        statusPanelLayout.setHorizontalGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(statusPanelLayout.createSequentialGroup().addComponent(this.userLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 698, Short.MAX_VALUE).addComponent(this.dateLabel).addContainerGap()));
        statusPanelLayout.setVerticalGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(statusPanelLayout.createSequentialGroup().addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.userLabel).addComponent(this.dateLabel)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        this.desktopPane.setBackground(new Color(204, 204, 204));
        this.fileMenu.setText("File");
        this.logoutMenuItem.setText("Logout");
        // Each listener forwards to a handler method of the frame, and most handlers simply call
        // showMenu with the form class to open.
        this.logoutMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.logoutMenuItemActionPerformed(evt);
            }
        });
        this.fileMenu.add(this.logoutMenuItem);
        this.fileMenu.add(this.jSeparator4);
        this.changePasswordMenuItem.setText("Change Password");
        this.changePasswordMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.changePasswordMenuItemActionPerformed(evt);
            }
        });
        this.fileMenu.add(this.changePasswordMenuItem);
        this.fileMenu.add(this.jSeparator5);
        this.exitMenuItem.setMnemonic('x');
        this.exitMenuItem.setText("Exit");
        this.exitMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.exitMenuItemActionPerformed(evt);
            }
        });
        this.fileMenu.add(this.exitMenuItem);
        this.menuBar.add(this.fileMenu);
        this.mastersMenu.setText("Masters");
        this.CompanyMenuItem.setText("Company");
        this.CompanyMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.CompanyMenuItemActionPerformed(evt);
            }
        });
        this.mastersMenu.add(this.CompanyMenuItem);
        this.BuildingMenuItem.setText("Building");
        this.BuildingMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.BuildingMenuItemActionPerformed(evt);
            }
        });
        this.mastersMenu.add(this.BuildingMenuItem);
        // The visible text, not the field name, decides the rights: after loadShortcuts this item
        // reads "[3] Upload Contract", and setMenuEnabled checks "Upload Contract - View" before
        // enabling it.
        this.contractFileMenuItem.setText("Upload Contract");
        this.contractFileMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.contractFileMenuItemActionPerformed(evt);
            }
        });
        this.mastersMenu.add(this.contractFileMenuItem);
        this.UnitMenuItem.setText("Unit");
        this.UnitMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.UnitMenuItemActionPerformed(evt);
            }
        });
        this.mastersMenu.add(this.UnitMenuItem);
        this.bankMenuItem.setText("Bank");
        this.bankMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.bankMenuItemActionPerformed(evt);
            }
        });
        this.mastersMenu.add(this.bankMenuItem);
        this.salesmanMenuItem.setText("Agent");
        this.salesmanMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.salesmanMenuItemActionPerformed(evt);
            }
        });
        this.mastersMenu.add(this.salesmanMenuItem);
        this.supplierMenuItem.setText("Supplier");
        this.supplierMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.supplierMenuItemActionPerformed(evt);
            }
        });
        this.mastersMenu.add(this.supplierMenuItem);
        this.systemMenu.setText("System");
        this.userAccountMenuItem.setText("User Account");
        this.userAccountMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.userAccountMenuItemActionPerformed(evt);
            }
        });
        this.systemMenu.add(this.userAccountMenuItem);
        this.accessGroupMenuItem.setText("Access Group");
        this.accessGroupMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.accessGroupMenuItemActionPerformed(evt);
            }
        });
        this.systemMenu.add(this.accessGroupMenuItem);
        this.seriesMenuItem.setText("Series");
        this.seriesMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.seriesMenuItemActionPerformed(evt);
            }
        });
        this.systemMenu.add(this.seriesMenuItem);
        // The System submenu nests inside Masters, which gives the third menu level that
        // loadShortcuts numbers with its own counter.
        this.mastersMenu.add(this.systemMenu);
        this.menuBar.add(this.mastersMenu);
        this.transactionsMenu.setText("Client Transactions");
        this.contractMenuItem.setText("Contract");
        this.contractMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.contractMenuItemActionPerformed(evt);
            }
        });
        this.transactionsMenu.add(this.contractMenuItem);
        this.paymentEntryMenuItem.setText("Payment Entry");
        this.paymentEntryMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.paymentEntryMenuItemActionPerformed(evt);
            }
        });
        this.transactionsMenu.add(this.paymentEntryMenuItem);
        this.paymentUpdateMenuItem.setText("Payment Update");
        this.paymentUpdateMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.paymentUpdateMenuItemActionPerformed(evt);
            }
        });
        this.transactionsMenu.add(this.paymentUpdateMenuItem);
        this.bouncedPaymentMenuItem.setText("Bounced Payment");
        this.bouncedPaymentMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.bouncedPaymentMenuItemActionPerformed(evt);
            }
        });
        this.transactionsMenu.add(this.bouncedPaymentMenuItem);
        this.billingMenuItem.setText("Billing");
        this.billingMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Billing has no named handler; the listener opens the BillingEntry form directly
                // through showMenu.
                MainMDI.this.showMenu(BillingEntry.class, evt);
            }
        });
        this.transactionsMenu.add(this.billingMenuItem);
        this.menuBar.add(this.transactionsMenu);
        this.supplierTransactionsMenu.setText("Supplier Transactions");
        // The trailing space stays in the text, so the rights name checked for this item is
        // "Expense  - View", with two spaces before the dash.
        this.expenseMenuItem.setText("Expense ");
        this.expenseMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.expenseMenuItemActionPerformed(evt);
            }
        });
        this.supplierTransactionsMenu.add(this.expenseMenuItem);
        this.payablesMenuItem.setText("Payables");
        this.payablesMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.payablesMenuItemActionPerformed(evt);
            }
        });
        this.supplierTransactionsMenu.add(this.payablesMenuItem);
        this.menuBar.add(this.supplierTransactionsMenu);
        this.reportsMenu.setText("Reports");
        this.soaMenuItem.setText("Generate SOA");
        this.soaMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.soaMenuItemActionPerformed(evt);
            }
        });
        this.reportsMenu.add(this.soaMenuItem);
        this.reviewedPaymentsMenuItem.setText("Review Payments");
        this.reviewedPaymentsMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.reviewedPaymentsMenuItemActionPerformed(evt);
            }
        });
        this.reportsMenu.add(this.reviewedPaymentsMenuItem);
        this.paymentSummaryMenuItem.setText("Payment Summary");
        this.paymentSummaryMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.paymentSummaryMenuItemActionPerformed(evt);
            }
        });
        this.reportsMenu.add(this.paymentSummaryMenuItem);
        this.monthlyTotalRentalMenuItem.setText("Monthly Total Rental");
        this.monthlyTotalRentalMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.monthlyTotalRentalMenuItemActionPerformed(evt);
            }
        });
        this.reportsMenu.add(this.monthlyTotalRentalMenuItem);
        this.tenantsMenuItem.setText("Tenants");
        this.tenantsMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.tenantsMenuItemActionPerformed(evt);
            }
        });
        this.reportsMenu.add(this.tenantsMenuItem);
        this.contractEndMenuItem.setText("Contract End");
        this.contractEndMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.contractEndMenuItemActionPerformed(evt);
            }
        });
        this.reportsMenu.add(this.contractEndMenuItem);
        this.lackingChecksMenuItem.setText("Lacking Checks");
        this.lackingChecksMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.lackingChecksMenuItemActionPerformed(evt);
            }
        });
        this.reportsMenu.add(this.lackingChecksMenuItem);
        this.menuBar.add(this.reportsMenu);
        this.settingsMenu.setText("Settings");
        this.skinsMenu.setText("Skins");
        // All five skin items share one ButtonGroup so that exactly one appears selected. Nimbus
        // is preselected to match the look-and-feel that main installs.
        this.skinsButtonGroup.add(this.metalRadioButtonMenuItem);
        this.metalRadioButtonMenuItem.setText("Metal");
        this.metalRadioButtonMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.skinChanged(evt);
            }
        });
        this.skinsMenu.add(this.metalRadioButtonMenuItem);
        this.skinsButtonGroup.add(this.nimbusRadioButtonMenuItem);
        this.nimbusRadioButtonMenuItem.setSelected(true);
        this.nimbusRadioButtonMenuItem.setText("Nimbus");
        this.nimbusRadioButtonMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.skinChanged(evt);
            }
        });
        this.skinsMenu.add(this.nimbusRadioButtonMenuItem);
        this.skinsButtonGroup.add(this.CDEMotifRadioButtonMenuItem);
        this.CDEMotifRadioButtonMenuItem.setText("CDE/Motif");
        this.CDEMotifRadioButtonMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.skinChanged(evt);
            }
        });
        this.skinsMenu.add(this.CDEMotifRadioButtonMenuItem);
        this.skinsButtonGroup.add(this.WindowsRadioButtonMenuItem);
        this.WindowsRadioButtonMenuItem.setText("Windows");
        this.WindowsRadioButtonMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.skinChanged(evt);
            }
        });
        this.skinsMenu.add(this.WindowsRadioButtonMenuItem);
        this.skinsButtonGroup.add(this.WindowsClassicRadioButtonMenuItem);
        this.WindowsClassicRadioButtonMenuItem.setText("Windows Classic");
        this.WindowsClassicRadioButtonMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.skinChanged(evt);
            }
        });
        this.skinsMenu.add(this.WindowsClassicRadioButtonMenuItem);
        this.settingsMenu.add(this.skinsMenu);
        this.changeFolderMenuItem.setText("Change Folder");
        this.changeFolderMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.changeFolderMenuItemActionPerformed(evt);
            }
        });
        this.settingsMenu.add(this.changeFolderMenuItem);
        this.menuBar.add(this.settingsMenu);
        this.helpMenu.setText("Help");
        this.aboutMenuItem.setText("About");
        this.aboutMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                MainMDI.this.aboutMenuItemActionPerformed(evt);
            }
        });
        this.helpMenu.add(this.aboutMenuItem);
        this.menuBar.add(this.helpMenu);
        this.setJMenuBar(this.menuBar);
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        // The desktop pane takes the full width and all spare height, with a preferred size of 780
        // by 439. The status panel sits below it at its preferred height.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.statusPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.desktopPane, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(this.desktopPane, GroupLayout.DEFAULT_SIZE, 439, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.statusPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        // pack sizes the frame from these preferred sizes; main then maximizes it.
        this.pack();
    }

    /**
     * Also reached indirectly through exitMenuItem.doClick when login is cancelled or when
     * checkVer requires a newer program.
     */
    private void exitMenuItemActionPerformed(ActionEvent evt) {
        System.exit(0);
    }

    /**
     * Logout is a fresh login. With internal frames still open it only warns, cancelling the
     * prompt exits the program, and a successful login replaces the user in LoginInfo.
     */
    private void logoutMenuItemActionPerformed(ActionEvent evt) {
        this.login();
    }

    private void userAccountMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(UserMaster.class, evt);
    }

    private void seriesMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(SeriesMaster.class, evt);
    }

    private void accessGroupMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(UsergroupMaster.class, evt);
    }

    private void changePasswordMenuItemActionPerformed(ActionEvent evt) {
        this.changePassword();
    }

    /**
     * Gets its value from the radio item's text, which by now includes its prefix, for example
     * "[2] Nimbus"; setSkin matches that against the installed look-and-feel names by suffix.
     */
    private void skinChanged(ActionEvent evt) {
        this.setSkin(((JRadioButtonMenuItem)evt.getSource()).getText());
    }

    private void BuildingMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(BuildingMaster.class, evt);
    }

    private void UnitMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(UnitMaster.class, evt);
    }

    private void contractMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(ContractEntry.class, evt);
    }

    private void CompanyMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(CompanyMaster.class, evt);
    }

    private void aboutMenuItemActionPerformed(ActionEvent evt) {
        this.showAbout();
    }

    private void bankMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(BankMaster.class, evt);
    }

    private void contractFileMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(ContractMaster.class, evt);
    }

    private void changeFolderMenuItemActionPerformed(ActionEvent evt) {
        this.changeFolder();
    }

    private void soaMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(StatementOfAccountReport.class, evt);
    }

    private void paymentEntryMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(PaymentEntry.class, evt);
    }

    /**
     * Asks for a year, prefilled with the current one, and passes it to ReportLoader.showTenants.
     * Cancel or closing the window does nothing, a non-numeric entry shows "Invalid Year.", and
     * JasperReports errors are only logged.
     */
    private void tenantsMenuItemActionPerformed(ActionEvent evt) {
        final JTextField year = new JTextField(new SimpleDateFormat("yyyy").format(new Date()));
        JOptionPane jop = new JOptionPane(new Object[]{new JLabel("Enter Year(yyyy): "), year}, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = jop.createDialog("Tenants");
        // The focus request is queued with invokeLater from componentShown, so it runs after the
        // modal dialog is realized and the field can take focus. Every prompt in this frame uses
        // the same pattern.
        dialog.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        year.requestFocusInWindow();
                    }
                });
            }
        });
        dialog.setVisible(true);
        // getValue is null when the dialog is closed without a button and is otherwise the boxed
        // option, so equals against OK_OPTION separates OK from Cancel.
        if (jop.getValue() == null || !jop.getValue().equals(JOptionPane.OK_OPTION)) {
            return;
        }
        try {
            ReportLoader.showTenants(Integer.parseInt(year.getText()), this.entityManager);
        }
        catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Invalid Year.");
        }
        catch (JRException ex) {
            Logger.getLogger(MainMDI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void reviewedPaymentsMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(DailyTransactionReport.class, evt);
    }

    /**
     * The default range is January 1 to December 31 of the current year. It is built by changing
     * only the month and day of today's Calendar, so the year and the time of day are kept; for
     * example, a run on a June afternoon proposes January 1 and December 31 of that year at that
     * clock time.
     */
    private void contractEndMenuItemActionPerformed(ActionEvent evt) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date());
        cal1.set(Calendar.MONTH, Calendar.JANUARY);
        cal1.set(Calendar.DAY_OF_MONTH, 1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date());
        cal2.set(Calendar.MONTH, Calendar.DECEMBER);
        cal2.set(Calendar.DAY_OF_MONTH, 31);
        final JDateChooser startdate = new JDateChooser(cal1.getTime());
        final JDateChooser enddate = new JDateChooser(cal2.getTime());
        startdate.setDateFormatString("MM/dd/yyyy");
        enddate.setDateFormatString("MM/dd/yyyy");
        JOptionPane jop = new JOptionPane(new Object[]{new JLabel("From: "), startdate, new JLabel("  To: "), enddate}, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = jop.createDialog("Contract End");
        dialog.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        startdate.requestFocusInWindow();
                    }
                });
            }
        });
        dialog.setVisible(true);
        if (jop.getValue() == null || !jop.getValue().equals(JOptionPane.OK_OPTION)) {
            return;
        }
        // The two chooser dates are passed as picked, together with the shared EntityManager.
        ReportLoader.showContractEnd(startdate.getDate(), enddate.getDate(), this.entityManager);
    }

    /**
     * The chooser shows only month and year, but the Date it returns still carries a full day and
     * time. The Show Total checkbox value is passed straight to ReportLoader.showTotalRental.
     */
    private void monthlyTotalRentalMenuItemActionPerformed(ActionEvent evt) {
        final JDateChooser date = new JDateChooser(new Date());
        date.setDateFormatString("MMM yyyy");
        JCheckBox showTotal = new JCheckBox();
        showTotal.setText("Show Total");
        JOptionPane jop = new JOptionPane(new Object[]{new JLabel("Enter Month/Year(MMM yyyy): "), date, showTotal}, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = jop.createDialog("Monthly Rental");
        dialog.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        date.requestFocusInWindow();
                    }
                });
            }
        });
        dialog.setVisible(true);
        if (jop.getValue() == null || !jop.getValue().equals(JOptionPane.OK_OPTION)) {
            return;
        }
        ReportLoader.showTotalRental(date.getDate(), showTotal.isSelected(), this.entityManager);
    }

    /**
     * Uses the same current-year January-to-December default range as the Contract End report,
     * then hands the chosen dates to ReportLoader.showLackingChecks.
     */
    private void lackingChecksMenuItemActionPerformed(ActionEvent evt) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date());
        cal1.set(Calendar.MONTH, Calendar.JANUARY);
        cal1.set(Calendar.DAY_OF_MONTH, 1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date());
        cal2.set(Calendar.MONTH, Calendar.DECEMBER);
        cal2.set(Calendar.DAY_OF_MONTH, 31);
        final JDateChooser startdate = new JDateChooser(cal1.getTime());
        final JDateChooser enddate = new JDateChooser(cal2.getTime());
        startdate.setDateFormatString("MM/dd/yyyy");
        enddate.setDateFormatString("MM/dd/yyyy");
        JOptionPane jop = new JOptionPane(new Object[]{new JLabel("From: "), startdate, new JLabel("  To: "), enddate}, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = jop.createDialog("Lacking Checks");
        dialog.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        startdate.requestFocusInWindow();
                    }
                });
            }
        });
        dialog.setVisible(true);
        if (jop.getValue() == null || !jop.getValue().equals(JOptionPane.OK_OPTION)) {
            return;
        }
        ReportLoader.showLackingChecks(startdate.getDate(), enddate.getDate(), this.entityManager);
    }

    private void paymentUpdateMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(Checks.class, evt);
    }

    private void salesmanMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(SalesmanMaster.class, evt);
    }

    private void supplierMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(SupplierMaster.class, evt);
    }

    private void bouncedPaymentMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(BouncedChecksEntry.class, evt);
    }

    /**
     * Lets the user pick a contract in the ContractDialog lookup. When it returns a key, the
     * Contract is loaded through the shared EntityManager, and its contract number, not the key,
     * is given to the payment summary report.
     */
    private void paymentSummaryMenuItemActionPerformed(ActionEvent evt) {
        ContractDialog contractDialog = new ContractDialog(this, null, this.entityManager);
        contractDialog.loadData();
        contractDialog.setVisible(true);
        if (contractDialog.getPrimaryKey() != null) {
            Contract c = this.entityManager.find(Contract.class, contractDialog.getPrimaryKey());
            ReportLoader.showPaymentSummary(c.getContractNo(), this.entityManager);
        }
    }

    /**
     * Opens the same form class as the Contract item. Because showMenu matches open windows on
     * both class and title, "Expense " gets its own window instead of reusing an open Contract
     * window.
     */
    private void expenseMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(ContractEntry.class, evt);
    }

    /**
     * Shares the PaymentEntry class with Payment Entry; as with Expense, the title from the item
     * text keeps the two windows apart.
     */
    private void payablesMenuItemActionPerformed(ActionEvent evt) {
        this.showMenu(PaymentEntry.class, evt);
    }

    /**
     * Installs the first look-and-feel whose name contains "Nimbus", synchronously on the event
     * thread, before any frame exists, so the constructor's components are created under it. If
     * none is installed, the default stays; a failure while setting it is rethrown as an Error.
     * The frame is then built on the event thread, maximized and shown.
     */
    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        SwingUtilities.invokeAndWait(new Runnable() {

            @Override
            public void run() {
                try {
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        if (!info.getName().contains("Nimbus")) continue;
                        UIManager.setLookAndFeel(info.getClassName());
                        break;
                    }
                }
                catch (Exception ex) {
                    throw new Error(ex);
                }
            }
        });
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                MainMDI main = new MainMDI();
                main.setExtendedState(main.getExtendedState() | JFrame.MAXIMIZED_BOTH);
                main.setVisible(true);
            }
        });
    }

    /**
     * Switches to the first installed look-and-feel whose name is a suffix of the given text. For
     * example, "[5] Windows Classic" matches "Windows Classic" but not "Windows".
     * updateComponentTreeUI then restyles the frame and the internal forms on its desktop. If no
     * name matches, nothing changes, and each reflective failure is only logged.
     */
    private void setSkin(String skin) {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if (!skin.endsWith(info.getName())) continue;
                UIManager.setLookAndFeel(info.getClassName());
                SwingUtilities.updateComponentTreeUI(this);
                return;
            }
        }
        catch (ClassNotFoundException ex) {
            Logger.getLogger(MainMDI.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (InstantiationException ex) {
            Logger.getLogger(MainMDI.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IllegalAccessException ex) {
            Logger.getLogger(MainMDI.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(MainMDI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads images/icon.png from the system class loader and sets it as the icon of the first
     * entry returned by Frame.getFrames().
     */
    private void setImage() {
        URL url = ClassLoader.getSystemResource("images/icon.png");
        Toolkit kit = Toolkit.getDefaultToolkit();
        Image img = kit.createImage(url);
        this.getFrames()[0].setIconImage(img);
    }

    // Compares the database version with the program version; upgrades the
    // stored version or sends the user to the download site if the program is older.
    private void checkVer() {
        // Ensures a version row exists: on an empty table one is created with version "1.00" and
        // persisted in its own transaction, so the get(0) below always has a row.
        if (this.systemList.isEmpty()) {
            this.entityManager.getTransaction().begin();
            entity.System s = new entity.System(true);
            s.setVersion("1.00");
            this.systemList.add(s);
            this.entityManager.persist(s);
            this.entityManager.getTransaction().commit();
        }
        // Versions compare as integers once the dots are removed: "1.00" gives 100 and "1.09"
        // gives 109. A program at 1.09 against a database at 1.00 takes the upgrade branch. This
        // holds only while every version uses the same number of digits after the dot.
        int dbVer = Integer.parseInt(this.systemList.get(0).getVersion().replace(".", ""));
        int progVer = Integer.parseInt(this.version.replace(".", ""));
        // When the program is newer, the managed row's version is overwritten and committed; no
        // persist is needed because the row came from this EntityManager.
        if (progVer > dbVer) {
            this.entityManager.getTransaction().begin();
            this.systemList.get(0).setVersion(this.version);
            this.entityManager.getTransaction().commit();
            JOptionPane.showMessageDialog(this, "Successfully updated to version " + this.version);
        } else if (dbVer != progVer) {
            JOptionPane.showMessageDialog(this.desktopPane, "Current installed version is " + this.version + ". Newer version is required to proceed. Redirecting to download site.");
            try {
                Desktop.getDesktop().browse(URI.create(this.website));
            }
            catch (Exception e) {
                JOptionPane.showMessageDialog(this.desktopPane, e.getMessage());
            }
            this.exitMenuItem.doClick();
        }
    }

    // Prefixes menu entries with "[n] " and sets n as mnemonic, up to three menu levels deep.
    private void loadShortcuts() {
        // There is one counter per menu level, and each is reset after its parent's children are
        // done, so numbering restarts at 1 in every menu.
        Integer count3 = 1;
        Integer count2 = 1;
        Integer count1 = 1;
        Component[] level1 = this.menuBar.getComponents();
        // Children are numbered before their parent's own text gets its prefix. The menu bar
        // becomes [1] File through [7] Help, and File's items become [1] Logout, [2] Change
        // Password, [3] Exit; separators are not JMenuItems, so they take no number.
        for (int i = 0; i < level1.length; ++i) {
            if (level1[i] instanceof JMenu) {
                Component[] level2 = ((JMenu)level1[i]).getMenuComponents();
                for (int j = 0; j < level2.length; ++j) {
                    if (level2[j] instanceof JMenu) {
                        Component[] level3 = ((JMenu)level2[j]).getMenuComponents();
                        for (int k = 0; k < level3.length; ++k) {
                            // setMnemonic uses the first character of the count, which is the
                            // digit itself for positions 1 to 9. Masters > System yields "[1] User
                            // Account", "[2] Access Group", "[3] Series".
                            if (level3[k] instanceof JMenuItem || level3[k] instanceof JMenu) {
                                ((JMenuItem)level3[k]).setText("[" + count3 + "] " + ((JMenuItem)level3[k]).getText());
                                ((JMenuItem)level3[k]).setMnemonic(count3.toString().charAt(0));
                                this.menuItems.add((JMenuItem)level3[k]);
                                count3 = count3 + 1;
                            }
                        }
                        // Resetting here lets the next submenu at the same level start again from
                        // [1].
                        count3 = 1;
                    }
                    // A submenu at the second level is numbered like a plain item: "System" is the
                    // eighth entry of Masters, so it becomes "[8] System".
                    if (!(level2[j] instanceof JMenuItem) && !(level2[j] instanceof JMenu)) continue;
                    ((JMenuItem)level2[j]).setText("[" + count2 + "] " + ((JMenuItem)level2[j]).getText());
                    ((JMenuItem)level2[j]).setMnemonic(count2.toString().charAt(0));
                    this.menuItems.add((JMenuItem)level2[j]);
                    count2 = count2 + 1;
                }
                count2 = 1;
            }
            if (!(level1[i] instanceof JMenuItem) && !(level1[i] instanceof JMenu)) continue;
            ((JMenuItem)level1[i]).setText("[" + count1 + "] " + ((JMenuItem)level1[i]).getText());
            ((JMenuItem)level1[i]).setMnemonic(count1.toString().charAt(0));
            this.menuItems.add((JMenuItem)level1[i]);
            count1 = count1 + 1;
        }
    }

    /**
     * Opens or focuses a form that has a public no-argument constructor.
     */
    private void showMenu(Class formClass, ActionEvent evt) {
        this.showMenu(formClass, evt, null);
    }

    // Brings an already open form of the same class and title to front, otherwise opens a new one.
    private void showMenu(Class formClass, ActionEvent evt, Object arg) {
        // The wait cursor stays on while the desktop is searched and any new form is constructed,
        // and the default cursor is set back at the end of the method.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Component[] components = this.desktopPane.getComponents();
        boolean found = false;
        for (int i = 0; i < components.length; ++i) {
            // A window matches only if it is an instance of the requested class, is a BaseForm,
            // and has a base title equal to the action command without its "[n] " prefix. Every
            // match is selected, not only the first.
            if (!formClass.isInstance(components[i]) || !(components[i] instanceof BaseForm) || !((BaseForm)components[i]).getBaseTitle().equals(evt.getActionCommand().substring(4))) continue;
            try {
                ((JInternalFrame)components[i]).setSelected(true);
            }
            catch (PropertyVetoException propertyVetoException) {
            }
            found = true;
        }
        try {
            if (!found) {
                JInternalFrame newForm = null;
                // With an argument, the constructor is looked up by the argument's exact runtime
                // class, and any reflective failure in this branch is swallowed.
                if (arg != null) {
                    try {
                        newForm = (JInternalFrame)formClass.getConstructor(arg.getClass()).newInstance(arg);
                    }
                    catch (Exception exception) {
                    }
                } else {
                    // Class.newInstance needs an accessible no-argument constructor; its two
                    // checked exceptions are caught below without a message.
                    newForm = (JInternalFrame)formClass.newInstance();
                }
                // The base title is set before the form is added, so a later click on the same
                // item finds this window through the title test above.
                if (newForm instanceof BaseForm && evt != null) {
                    ((BaseForm)newForm).setBaseTitle(evt.getActionCommand().substring(4));
                }
                this.desktopPane.add(newForm);
                newForm.show();
            }
        }
        catch (InstantiationException instantiationException) {
        }
        catch (IllegalAccessException illegalAccessException) {
        }
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Every top-level menu is set to val. Only when enabling are the recorded items checked one by
     * one; disabling leaves their individual states as they were.
     */
    public final void setMenuEnabled(boolean val) {
        for (int i = 0; i < this.menuBar.getMenuCount(); ++i) {
            this.menuBar.getMenu(i).setEnabled(val);
        }
        if (val) {
            for (int i = 0; i < this.menuItems.size(); ++i) {
                // Submenus, skin choices and the always-available commands (Logout, Exit, Change
                // Password, About, Website) are skipped, since their action commands are matched
                // by substring and keep their current state.
                if (this.menuItems.get(i) instanceof JMenu || this.menuItems.get(i) instanceof JRadioButtonMenuItem || this.menuItems.get(i).getActionCommand().contains("Logout") || this.menuItems.get(i).getActionCommand().contains("Exit") || this.menuItems.get(i).getActionCommand().contains("Change Password") || this.menuItems.get(i).getActionCommand().contains("About") || this.menuItems.get(i).getActionCommand().contains("Website")) continue;
                // The rights name is the item text minus its prefix plus " - View": "[2] Building"
                // is checked as "Building - View", and the item is enabled only when LoginInfo
                // grants it.
                if (LoginInfo.hasRights(this.menuItems.get(i).getActionCommand().substring(4) + " - View")) {
                    this.menuItems.get(i).setEnabled(true);
                    continue;
                }
                this.menuItems.get(i).setEnabled(false);
            }
        }
    }

    /**
     * Refuses to run while any internal frame is open. Otherwise it prompts for a user name and
     * password: Cancel or closing the dialog exits the program. An unknown user or a wrong
     * password shows a message and calls login again, so each retry nests one more call until a
     * login succeeds or the user cancels.
     */
    private void login() {
        if (this.desktopPane.getAllFrames().length > 0) {
            JOptionPane.showMessageDialog(this, "Please close all windows first before logging out.");
            return;
        }
        final JTextField userField = new JTextField();
        final JPasswordField passwordField = new JPasswordField();
        JOptionPane jop = new JOptionPane(new Object[]{new JLabel("Enter User Name: "), userField, new JLabel("Enter Password: "), passwordField}, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = jop.createDialog(this.title);
        dialog.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        userField.requestFocusInWindow();
                    }
                });
            }
        });
        dialog.setVisible(true);
        if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION)) {
            // The typed user name is used directly as the User primary key.
            User u = this.entityManager.find(User.class, userField.getText());
            if (u == null) {
                JOptionPane.showMessageDialog(this, "Invalid User.");
                this.login();
            } else {
                // Refreshing the user, and the merged managed copy of its group, reloads both from
                // the database. Edits made elsewhere since startup, including changed rights, are
                // therefore seen at login.
                this.entityManager.refresh(u);
                this.entityManager.refresh(this.entityManager.merge(u.getGroupCode()));
                String correctPassword = u.getPassword();
                // The typed characters are turned into a String and compared exactly,
                // case-sensitively, with the stored password.
                if (correctPassword.equals(new String(passwordField.getPassword()))) {
                    // LoginInfo must be set before setMenuEnabled, because the rights checks read
                    // the current user from it.
                    LoginInfo.setUser(u, this.entityManager);
                    this.setMenuEnabled(true);
                    this.userLabel.setText("  Current User: " + u.getUserCode() + " - " + u.toString());
                    this.dateLabel.setText("  Logged in at: " + new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(new Date()));
                } else {
                    JOptionPane.showMessageDialog(this, "Invalid Password.");
                    this.login();
                }
            }
        } else {
            this.exitMenuItem.doClick();
        }
    }

    /**
     * Changes the current user's password after three checks in order: the old password matches,
     * the new one has at least six characters, and both new entries are equal. On success,
     * update() and the new password are applied to the merged managed user inside one transaction,
     * and LoginInfo gets that managed copy. Otherwise a message names the first check that failed;
     * for example, "abc12" has five characters, so the message comes from msgStringMustBeAtLeast.
     */
    private void changePassword() {
        final JPasswordField oldPasswordField = new JPasswordField();
        final JPasswordField newPasswordField = new JPasswordField();
        final JPasswordField verifyPasswordField = new JPasswordField();
        JOptionPane jop = new JOptionPane(new Object[]{new JLabel("Enter Old Password: "), oldPasswordField, new JLabel("Enter New Password: "), newPasswordField, new JLabel("Verify New Password: "), verifyPasswordField}, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = jop.createDialog("Password:");
        dialog.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        oldPasswordField.requestFocusInWindow();
                    }
                });
            }
        });
        dialog.setVisible(true);
        if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION)) {
            // Merging returns the managed instance, so the setters below are written to the
            // database at commit.
            User u = this.entityManager.merge(LoginInfo.getUser());
            String oldPassword = new String(oldPasswordField.getPassword());
            if (u.getPassword().equals(oldPassword)) {
                String newPassword1 = new String(newPasswordField.getPassword());
                if (newPassword1.length() >= 6) {
                    String newPassword2 = new String(verifyPasswordField.getPassword());
                    if (newPassword1.equals(newPassword2)) {
                        this.entityManager.getTransaction().begin();
                        u.update();
                        u.setPassword(newPassword1);
                        LoginInfo.setUser(u, this.entityManager);
                        this.entityManager.getTransaction().commit();
                        JOptionPane.showMessageDialog(this, "Password successfully changed.");
                    } else if (newPassword2 != null) {
                        JOptionPane.showMessageDialog(this, "Passwords did not match.");
                    }
                } else if (newPassword1 != null) {
                    JOptionPane.showMessageDialog(this, u.msgStringMustBeAtLeast("New Password", "6"));
                }
            } else if (oldPassword != null) {
                JOptionPane.showMessageDialog(this, "Invalid Password.");
            }
        }
    }

    /**
     * The company logo appears only when report/logo.png is on the class path, otherwise an empty
     * icon keeps its place. form/vade.png is loaded without such a check.
     */
    private void showAbout() {
        Icon iconCompany = new ImageIcon();
        Icon iconVade = new ImageIcon(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("form/vade.png")));
        if (ClassLoader.getSystemResource("report/logo.png") != null) {
            iconCompany = new ImageIcon(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("report/logo.png")));
        }
        JOptionPane jop = new JOptionPane(new Object[]{new JLabel(iconCompany), new JLabel("Lakeside Properties"), new JLabel(this.title), new JLabel("Version " + this.version), new JLabel(this.website), new JLabel(" "), new JLabel(iconVade), new JLabel(" "), new JLabel("Brightline Software"), new JLabel("555 0100 (Cebu)"), new JLabel("555 0101 (Manila)"), new JLabel("support@brightline.example")});
        JDialog dialog = jop.createDialog("About");
        dialog.setVisible(true);
    }

    /**
     * Edits the current user's folder path, prefilled with the stored value. On OK, inside one
     * transaction, the user is merged first and LoginInfo is given the managed copy. The folder is
     * set only after that, because a change made to a detached instance would not be written at
     * commit. The text is stored exactly as typed, including empty.
     */
    private void changeFolder() {
        final JTextField field = new JTextField();
        field.setText(LoginInfo.getUser().getFolder());
        JOptionPane jop = new JOptionPane(new Object[]{new JLabel("Enter Folder:"), field}, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = jop.createDialog("Folder Path");
        dialog.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        field.requestFocusInWindow();
                    }
                });
            }
        });
        dialog.setVisible(true);
        if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION)) {
            this.entityManager.getTransaction().begin();
            LoginInfo.setUser(this.entityManager.merge(LoginInfo.getUser()), this.entityManager);
            LoginInfo.getUser().setFolder(field.getText());
            this.entityManager.getTransaction().commit();
        }
    }
}
