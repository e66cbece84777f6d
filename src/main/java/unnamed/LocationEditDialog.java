/*
 * A modal dialog that edits the name and place of one Location, or creates a new one, and saves it
 * through ReportHelper. The caller passes an entity or null to show, which fills the two text
 * fields from it through the ComponentsManager and then blocks, since the dialog is modal, until
 * the dialog is disposed. OK validates the fields, copies them into the entity, saves it and sets
 * saved, so once show returns the caller reads location and saved to learn the outcome.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Location;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.SUtil;

public final class LocationEditDialog extends JDialog {
	/**
	 * Package-private so the caller can read the edited or created entity after the modal
	 * show returns.
	 */
	Location location;
	/**
	 * True only after a successful ReportHelper.saveEntity; false if the dialog was closed or the input was
	 * rejected.
	 */
	boolean saved = false;
	/**
	 * Created in the constructor after initComponents, so the dialog's text fields already exist
	 * when the manager is built; show and the OK handler both move values between those fields and
	 * the entity through it.
	 */
	private final ComponentsManager componentsManager;
		
    private JButton okButton;
    private JLabel titleLabel;
    private JLabel placeLabel;
    private JLabel nameLabel;
    private JPanel contentPanel;
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
    private JTextField nameField;
    private JTextField placeField;

    public LocationEditDialog(Dialog owner) {
        super(owner, true);
        initComponents();
        setLocationRelativeTo(owner);
        this.componentsManager = new ComponentsManager(this);
    }

    /**
     * Resets saved on every call, so a reused dialog does not report an earlier save. With null
     * the fields are not filled, so a fresh dialog starts empty, and a Location is created only
     * once OK passes validation.
     */
    public void show(Location location){
    	this.location = location;
        saved = false;

        if(location != null)
        	componentsManager.fillFieldsFromEntity(this.location);
		setVisible(true);
    }    
    
    private void initComponents() {
        contentPanel = new JPanel();
        nameField = new JTextField();
        titleLabel = new JLabel();
        placeLabel = new JLabel();
        placeField = new JTextField();
        bottomSeparator = new JSeparator();
        nameLabel = new JLabel();
        topSeparator = new JSeparator();
        okButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        contentPanel.setLayout(new AbsoluteLayout());

        nameField.setFont(new java.awt.Font("Tahoma", 0, 12));
        nameField.setName("LOCATION_NAME");
        contentPanel.add(nameField, new AbsoluteConstraints(130, 60, 340, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14));
        titleLabel.setText("Кабинет");
        contentPanel.add(titleLabel, new AbsoluteConstraints(10, 10, 120, 20));

        placeLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        placeLabel.setText("Расположение");
        contentPanel.add(placeLabel, new AbsoluteConstraints(10, 90, 120, 20));

        placeField.setFont(new java.awt.Font("Tahoma", 0, 12));
        placeField.setName("LOCATION_PLACE");
        contentPanel.add(placeField, new AbsoluteConstraints(130, 90, 340, -1));
        contentPanel.add(bottomSeparator, new AbsoluteConstraints(10, 120, 460, 10));

        nameLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        nameLabel.setText("Название кабинета");
        contentPanel.add(nameLabel, new AbsoluteConstraints(10, 60, 120, 20));
        contentPanel.add(topSeparator, new AbsoluteConstraints(10, 40, 460, 10));

        okButton.setText("ОК");
        okButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent evt) {

			// A non-empty reason rejects the input. For a blank name the message reads "Ошибка при
			// заполнении полей: не введено название кабинета." and the dialog stays open with
			// location and saved unchanged.
			if (!validateInput().equals("")) {
				SUtil.Msgbox(LocationEditDialog.this, "Ошибка при заполнении полей: " + validateInput() + ".");
				return;
			}
			
			if(location == null)
				location = new Location();
			
			// The fields are copied into the entity before the save. If saveEntity throws, saved
			// stays false and the dialog stays open, though a new Location may already have been
			// assigned to location.
			componentsManager.fillEntityFromFields(location);
			ReportHelper.saveEntity(location);
			saved = true;
			dispose();
		}});
        contentPanel.add(okButton, new AbsoluteConstraints(303, 130, 170, -1));

        // The whole form sits on one absolute-layout panel, pinned at its preferred size of 482 by
        // 168 pixels, and pack sizes the dialog around it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
        		layout
            	.createParallelGroup(GroupLayout.Alignment.LEADING)
            	.addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 482, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
        		layout
            	.createParallelGroup(GroupLayout.Alignment.LEADING)
            	.addComponent(contentPanel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE));

        pack();
    }
  
    /**
     * Checks the name before the place, so when both are blank only the name reason is returned.
     * What counts as blank is decided by ReportFormatter.isBlankString, and the empty result means
     * both checks passed.
     */
    private String validateInput() {
		if (ReportFormatter.isBlankString(nameField.getText()))
			return "не введено название кабинета";
		
		if (ReportFormatter.isBlankString(placeField.getText()))
			return "не введено расположение кабинета";
			
		return "";
	}    
}
