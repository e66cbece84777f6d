/*
 * Modal form for one employee's surname, name, patronymic, post, program-access flag, access level
 * and password, plus three check boxes in a titled group. The dialog saves nothing itself: its OK
 * button calls the InterformListener given to the constructor, which reads the package-visible
 * fields and decides whether to dispose the dialog. The program-access box enables or disables the
 * access-level and password controls. openInMode repeats that sync before showing the dialog,
 * because the fields may have been refilled by code while it was hidden.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

import ru.medsoftpro.util.FirstUcaseFilter;
import ru.medsoftpro.util.InterformListener;

public final class EmployeeDialog extends JDialog
{

    /**
     * Receives action(null) on every OK press; the dialog never closes itself on OK.
     */
    private final InterformListener observer;

    public EmployeeDialog(java.awt.Dialog parent, InterformListener observer)
    {
        // true makes the dialog modal, so setVisible(true) in openInMode blocks until it is
        // disposed.
        super(parent, true);
        this.initComponents();
        this.setLocationRelativeTo(parent);
        this.observer = observer;

        // A JTextField's default document is an AbstractDocument, so this cast works and a
        // document filter can be set.
        AbstractDocument surnameDocument = (AbstractDocument) this.surnameField.getDocument();
        surnameDocument.setDocumentFilter(new FirstUcaseFilter());

        AbstractDocument nameDocument = (AbstractDocument) this.nameField.getDocument();
        nameDocument.setDocumentFilter(new FirstUcaseFilter());

        AbstractDocument patronymicDocument = (AbstractDocument) this.patronymicField.getDocument();
        patronymicDocument.setDocumentFilter(new FirstUcaseFilter());

        // Replaces the four placeholder items from initComponents. ClientsPanel converts these
        // positions to and from user levels through UserLevel, so the order must stay in step with
        // that mapping.
        this.levelBox.removeAllItems();
        this.levelBox.addItem("Администратор программы");
        this.levelBox.addItem("Пользователь");
        this.levelBox.addItem("Оператор");
        this.levelBox.addItem("Для чтения");
        // ClientsPanel only checks that some post index is selected.
        SpecialtyList.fillComboBox(this.postBox);
    }

    /**
     * Trims the field and turns an empty result into null; e.g. " abc " gives "abc" and "   "
     * gives null.
     */
    public final String getPassword()
    {
        String pass = new String(this.passwordField.getPassword()).trim();
        return pass.isEmpty() ? null : pass;
    }

    /**
     * Resyncs because setting includedBox from code fires no ActionEvent, so the listener in
     * initComponents only reacts to user clicks.
     */
    public final void openInMode(int mode)
    {
        this.setAccessFieldsEnabled(this.includedBox.isSelected());
        this.setVisible(true);
    }

    /**
     * The two labels, the password field and the level box are switched together as one group.
     */
    private void setAccessFieldsEnabled(boolean enable)
    {
        accessLevelLabel.setEnabled(enable);
        passwordLabel.setEnabled(enable);
        passwordField.setEnabled(enable);
        levelBox.setEnabled(enable);
    }



    private javax.swing.JButton okButton;
    private javax.swing.JSeparator bottomSeparator;
    private javax.swing.JLabel patronymicLabel;
    private javax.swing.JPanel contentPanel;

    /**
     * Fields without private are read directly by ClientsPanel in the same package.
     */
    JTextField patronymicField;
    private javax.swing.JLabel accessLevelLabel;

    JTextField surnameField;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel surnameLabel;

    JTextField nameField;
    private javax.swing.JLabel nameLabel;

    private javax.swing.JSeparator topSeparator;
    private javax.swing.JLabel passwordLabel;

    JPasswordField passwordField;

    JComboBox levelBox;
    private javax.swing.JLabel postLabel;

    JComboBox postBox;
    /**
     * ClientsPanel reads it to decide whether level and password are required.
     */
    JCheckBox includedBox;

    private javax.swing.JPanel vkPanel;

    private javax.swing.JCheckBox secretaryVkBox;

    private javax.swing.JCheckBox memberVkBox;

    private javax.swing.JCheckBox bossVkBox;

    /**
     * Builds the form at fixed pixel positions inside contentPanel, which fills the dialog.
     */
    private void initComponents()
    {
        this.contentPanel = new javax.swing.JPanel();
        this.patronymicLabel = new javax.swing.JLabel();
        this.patronymicField = new javax.swing.JTextField();
        this.accessLevelLabel = new javax.swing.JLabel();
        this.surnameField = new javax.swing.JTextField();
        this.titleLabel = new javax.swing.JLabel();
        this.surnameLabel = new javax.swing.JLabel();
        this.nameField = new javax.swing.JTextField();
        this.nameLabel = new javax.swing.JLabel();
        this.okButton = new javax.swing.JButton();
        this.bottomSeparator = new javax.swing.JSeparator();
        this.topSeparator = new javax.swing.JSeparator();
        this.passwordField = new javax.swing.JPasswordField();
        this.passwordLabel = new javax.swing.JLabel();
        this.levelBox = new javax.swing.JComboBox<>();
        this.postLabel = new javax.swing.JLabel();
        this.postBox = new javax.swing.JComboBox<>();
        this.includedBox = new javax.swing.JCheckBox();
        this.vkPanel = new javax.swing.JPanel();
        this.secretaryVkBox = new javax.swing.JCheckBox();
        this.memberVkBox = new javax.swing.JCheckBox();
        this.bossVkBox = new javax.swing.JCheckBox();

        // Closing the window disposes it without calling observer, so nothing is saved that way.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(425, 240));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        patronymicLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        patronymicLabel.setText("Отчество");
        contentPanel.add(patronymicLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 110, -1, 20));

        patronymicField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        patronymicField.setMinimumSize(new java.awt.Dimension(200, 21));
        patronymicField.setName("PATRONYMIC"); // NOI18N
        patronymicField.setPreferredSize(new java.awt.Dimension(200, 21));
        contentPanel.add(patronymicField, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 110, 300, -1));

        accessLevelLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        accessLevelLabel.setText("Уровень доступа");
        contentPanel.add(accessLevelLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 270, 100, 20));

        surnameField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        surnameField.setMinimumSize(new java.awt.Dimension(200, 21));
        surnameField.setName("SURNAME"); // NOI18N
        surnameField.setPreferredSize(new java.awt.Dimension(200, 21));
        contentPanel.add(surnameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 50, 300, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Редактирование данных сотрудника");
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, 20));

        surnameLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        surnameLabel.setText("Фамилия");
        contentPanel.add(surnameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, -1, 20));

        nameField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        nameField.setMinimumSize(new java.awt.Dimension(200, 21));
        nameField.setName("NAME"); // NOI18N
        nameField.setPreferredSize(new java.awt.Dimension(200, 21));
        contentPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 80, 300, -1));

        nameLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        nameLabel.setText("Имя");
        contentPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, -1, 20));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                // Passes control to the observer; validation, saving and closing all happen there.
                observer.action(null);
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 340, 170, -1));
        contentPanel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 330, 420, 10));
        contentPanel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 420, 10));

        passwordField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        passwordField.setText("jPasswordField1");
        passwordField.setName("PASSWORD"); // NOI18N
        contentPanel.add(passwordField, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 300, 300, -1));

        passwordLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        passwordLabel.setText("Пароль");
        contentPanel.add(passwordLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 300, -1, 20));

        levelBox.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Placeholder items that the constructor removes.
        levelBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
                {
                    "Item 1", "Item 2", "Item 3", "Item 4"
        }));
        levelBox.setName("LEVEL"); // NOI18N
        levelBox.addItemListener(new ItemListener()
        {
            @Override
            public final void itemStateChanged(ItemEvent evt)
            { }
        });
        contentPanel.add(levelBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 270, 300, -1));

        postLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        postLabel.setText("Должность");
        contentPanel.add(postLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 140, -1, 20));

        postBox.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Placeholder model; the constructor then passes the box to SpecialtyList.fillComboBox.
        postBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
                {
                    "Item 1", "Item 2", "Item 3", "Item 4"
        }));
        postBox.setName("POST"); // NOI18N
        contentPanel.add(postBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 140, 300, -1));

        includedBox.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        includedBox.setText("Включен для работы в программе");
        includedBox.setName("INCLUDED_IN_PROGRAMM"); // NOI18N
        // Keeps the access controls in step with the box when the user clicks it.
        includedBox.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                setAccessFieldsEnabled(includedBox.isSelected());
            }
        });
        contentPanel.add(includedBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 240, -1, -1));

        // The three boxes in this group are private and are not read anywhere in this class.
        vkPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Отношение к ВК", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
        vkPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        secretaryVkBox.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        secretaryVkBox.setText("Секретарь ВК");
        secretaryVkBox.setName("SECRETARY"); // NOI18N
        vkPanel.add(secretaryVkBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(240, 20, -1, -1));

        memberVkBox.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        memberVkBox.setText("Член ВК");
        memberVkBox.setName("MEMBER_VK"); // NOI18N
        vkPanel.add(memberVkBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 20, -1, -1));

        bossVkBox.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        bossVkBox.setText("Председатель ВК");
        bossVkBox.setName("BOSS_VK"); // NOI18N
        vkPanel.add(bossVkBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1, -1));

        contentPanel.add(vkPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 170, 430, 60));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 440, 370));
        // pack sizes the dialog to fit the 440 by 370 content panel.
        pack();
    }
}
