/*
 * A modal settings dialog for an institution's details, with further tabs for staff, cabinet
 * locations and a price list. The constructor builds an absolute-layout form with seven text
 * fields, disables OK and starts SettingsLoader. Its done() calls loadFields on the event thread,
 * which fills the fields from ReportHelper's AnyData values, enables OK and builds the
 * ClientsPanel, LocationPanel and StudyPricePanel tabs. OK writes the seven fields back under the
 * same keys and disposes the dialog; Отмена and closing the window only dispose it.
 */
package unnamed;

import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.text.AbstractDocument;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.DigitFilter;

public final class ManagementDialog extends JDialog {
	/**
	 * Kept as a field, unlike the other two tab panels, and set only in loadFields, so it is null
	 * until the loader has run.
	 */
	private StudyPricePanel studyPanel;
	
    private JTabbedPane tabbedPane;
    private JButton cancelButton;
    private JButton okButton;
    private JLabel titleLabel;
    private JLabel ogrnLabel;
    private JLabel streetLabel;
    private JLabel regionLabel;
    private JLabel nameLabel;
    private JLabel districtLabel;
    private JLabel villageLabel;
    private JLabel shortNameLabel;
    private JLabel staffTitleLabel;
    private JPanel institutionPanel;
    private JPanel buttonPanel;
    private JSeparator separator;
    private JSeparator headerSeparator;
    private JPanel staffPanel;
    private JPanel institutionFormPanel;
    private JPanel staffTabPanel;
    private JPanel cabinetsPanel;
    private JTextField corporateNameField;
    private JTextField districtField;
    private JTextField ogrnField;
    private JTextField regionField;
    private JTextField shortNameField;
    private JTextField streetField;
    private JTextField villageField;

    public ManagementDialog(Frame parent) {
        super(parent, true);
        // initComponents must run before anything touches the fields, because the DigitFilter
        // cast, the disabled OK button and the loader all work on components it creates.
        initComponents();
        setLocationRelativeTo(parent);
        setTitle("Настройки программы");
        
        ((AbstractDocument) ogrnField.getDocument()).setDocumentFilter( new DigitFilter() );
        
        // Started before the dialog is shown, so the constructor returns at once and the fields
        // and tabs are filled while the dialog is already up. OK waits for the fields.
        okButton.setEnabled(false);
        // A SwingWorker's execute runs that worker at most once, and this one is created only
        // here, so the placeholder panels and the price tab are filled a single time per dialog.
        SettingsLoader loader = new SettingsLoader();
        loader.execute();
    }

    // Fills the fields and the tab panels once the dialog is up, in done(), on the event thread
    final class SettingsLoader extends SwingWorker<Object, Object> {

		@Override
		protected Object doInBackground() throws Exception {
			// Returns null at once and reads nothing off the event thread, so all of the work is
			// left to done().
			return null;
		}

		@Override
		protected void done() {
			// Whatever loadFields throws goes to the event thread's handler, which prints it. The
			// dialog stays open with whatever was filled before the failure.
			try {
				get();
				loadFields();
			} 
			catch (ExecutionException e) {
				// The cause is printed and loadFields is skipped, so OK stays disabled and the
				// staff and cabinet tabs stay empty.
				e.getCause().printStackTrace();
			} 
			catch (InterruptedException e) {
				e.getCause().printStackTrace();
			}
		}		
		
	}

    /**
     * Reads the same seven AnyData keys that the OK handler writes; a key renamed here must be
     * renamed there too. Runs once per dialog, from SettingsLoader, on the event thread.
     */
    public void loadFields() {
    	corporateNameField	.setText ( ReportHelper.getAnyDataValue("CORPORATE_NAME")			);
    	shortNameField 		.setText ( ReportHelper.getAnyDataValue("CORPORATE_SHORT_NAME")	);
    	// setText on this field goes through the DigitFilter installed in the constructor, so the
    	// stored OGRN appears only in the form that the filter lets through.
    	ogrnField      		.setText ( ReportHelper.getAnyDataValue("OGRN")					);
    	regionField    		.setText ( ReportHelper.getAnyDataValue("REGION")					);
    	districtField  		.setText ( ReportHelper.getAnyDataValue("DISTRICT")				);
    	villageField   		.setText ( ReportHelper.getAnyDataValue("VILLAGE")				);
    	streetField    		.setText ( ReportHelper.getAnyDataValue("STREET")					);
    	// OK writes these seven fields back, so it waits until they are filled.
    	okButton.setEnabled(true);
    	
    	// ClientsPanel and LocationPanel go into placeholder panels created in initComponents,
    	// which keep JPanel's default FlowLayout, and both receive this dialog. OK is already
    	// enabled at this point, so a failure while building a panel still leaves the institution
    	// fields savable.
    	ClientsPanel clientsPanel = new ClientsPanel(this);
    	staffPanel.add ( clientsPanel );
    	
    	// The tables are refreshed before updateButtons, in the same order the price list uses
    	// below.
    	LocationPanel locationPanel = new LocationPanel(this);
    	cabinetsPanel.add(locationPanel);
    	locationPanel.refreshTables();
    	locationPanel.updateButtons();
    	locationPanel.setVisible(true);
    	
    	// The price list gets no placeholder. It is filled by reloadTable and then appended as a
    	// fourth tab after Учреждение, Сотрудники and Расположение кабинетов. A second call would
    	// add another panel to each placeholder and another price tab.
    	this.studyPanel = new StudyPricePanel(this);
    	this.studyPanel.reloadTable();
    	this.studyPanel.updateButtons();
    	this.studyPanel.setVisible(true);
    	tabbedPane.addTab("Прайс-лист", this.studyPanel);
    }
      
    /**
     * Builds every widget at absolute pixel positions. Nothing here reads AnyData, and the staff
     * and cabinet tabs are left as empty placeholders until loadFields runs.
     */
    private void initComponents() {
        tabbedPane = new JTabbedPane();
        institutionPanel = new JPanel();
        institutionFormPanel = new JPanel();
        streetLabel = new JLabel();
        regionField = new JTextField();
        ogrnLabel = new JLabel();
        ogrnField = new JTextField();
        nameLabel = new JLabel();
        corporateNameField = new JTextField();
        headerSeparator = new JSeparator();
        titleLabel = new JLabel();
        streetField = new JTextField();
        districtField = new JTextField();
        villageField = new JTextField();
        regionLabel = new JLabel();
        districtLabel = new JLabel();
        villageLabel = new JLabel();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        staffTabPanel = new JPanel();
        staffPanel = new JPanel();
        staffTitleLabel = new JLabel();
        separator = new JSeparator();
        cabinetsPanel = new JPanel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing the window behaves like Отмена: nothing is written to AnyData.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Minimum and preferred size are both 915 by 600, so pack at the end sizes the window to
        // exactly that.
        setMinimumSize(new java.awt.Dimension(915, 600));
        setPreferredSize(new java.awt.Dimension(915, 600));
        getContentPane().setLayout(new AbsoluteLayout());

        tabbedPane.setToolTipText("");
        tabbedPane.setFont(new java.awt.Font("Tahoma", 0, 12));
        tabbedPane.setMinimumSize(new java.awt.Dimension(880, 500));
        tabbedPane.setPreferredSize(new java.awt.Dimension(880, 500));

        institutionPanel.setLayout(new AbsoluteLayout());

        institutionFormPanel.setLayout(new AbsoluteLayout());

        // Labels sit at x=10 and fields at x=200, with one row every 30 pixels: name 50, short
        // name 80, region 110, district 140, village 170, street 200 and OGRN 230.
        streetLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        streetLabel.setText("Улица, дом");
        institutionFormPanel.add(streetLabel, new AbsoluteConstraints(10, 200, 110, 20));

        regionField.setFont(new java.awt.Font("Tahoma", 0, 12));
        regionField.setPreferredSize(new java.awt.Dimension(200, 21));
        institutionFormPanel.add(regionField, new AbsoluteConstraints(200, 110, 480, -1));

        ogrnLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        ogrnLabel.setText("ОГРН");
        institutionFormPanel.add(ogrnLabel, new AbsoluteConstraints(10, 230, -1, 20));

        ogrnField.setFont(new java.awt.Font("Tahoma", 0, 12));
        ogrnField.setPreferredSize(new java.awt.Dimension(200, 21));
        institutionFormPanel.add(ogrnField, new AbsoluteConstraints(200, 230, 260, -1));

        nameLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        nameLabel.setText("Наименование");
        institutionFormPanel.add(nameLabel, new AbsoluteConstraints(10, 50, 110, 20));

        corporateNameField.setFont(new java.awt.Font("Tahoma", 0, 12));
        corporateNameField.setPreferredSize(new java.awt.Dimension(200, 21));
        institutionFormPanel.add(corporateNameField, new AbsoluteConstraints(200, 50, 480, -1));
        institutionFormPanel.add(headerSeparator, new AbsoluteConstraints(10, 40, 860, 10));

        titleLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
        titleLabel.setText("Данные медицинского учреждения");
        institutionFormPanel.add(titleLabel, new AbsoluteConstraints(10, 10, 390, 30));

        streetField.setFont(new java.awt.Font("Tahoma", 0, 12));
        streetField.setPreferredSize(new java.awt.Dimension(200, 21));
        institutionFormPanel.add(streetField, new AbsoluteConstraints(200, 200, 480, -1));

        districtField.setFont(new java.awt.Font("Tahoma", 0, 12));
        districtField.setPreferredSize(new java.awt.Dimension(200, 21));
        institutionFormPanel.add(districtField, new AbsoluteConstraints(200, 140, 480, -1));

        villageField.setFont(new java.awt.Font("Tahoma", 0, 12));
        villageField.setPreferredSize(new java.awt.Dimension(200, 21));
        institutionFormPanel.add(villageField, new AbsoluteConstraints(200, 170, 480, -1));

        regionLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        regionLabel.setText("Регион, область");
        institutionFormPanel.add(regionLabel, new AbsoluteConstraints(10, 110, 110, 20));

        districtLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        districtLabel.setText("Район");
        institutionFormPanel.add(districtLabel, new AbsoluteConstraints(10, 140, 110, 20));

        villageLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        villageLabel.setText("Населенный пункт");
        institutionFormPanel.add(villageLabel, new AbsoluteConstraints(10, 170, 110, 20));

        shortNameLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        shortNameLabel.setText("Сокращенное наименование");
        institutionFormPanel.add(shortNameLabel, new AbsoluteConstraints(10, 80, 210, 20));

        shortNameField.setFont(new java.awt.Font("Tahoma", 0, 12));
        shortNameField.setPreferredSize(new java.awt.Dimension(200, 21));
        institutionFormPanel.add(shortNameField, new AbsoluteConstraints(200, 80, 480, -1));

        institutionPanel.add(institutionFormPanel, new AbsoluteConstraints(0, 0, 870, 480));

        tabbedPane.addTab("Учреждение", institutionPanel);

        staffTabPanel.setLayout(new AbsoluteLayout());

        staffPanel.setMinimumSize(new java.awt.Dimension(600, 300));
        staffPanel.setPreferredSize(new java.awt.Dimension(600, 300));
        // The staff area starts at y=50, just under the title at y=10 and the separator at y=40,
        // and takes 860 by 430 of the 480-high tab for the ClientsPanel added later.
        staffTabPanel.add(staffPanel, new AbsoluteConstraints(10, 50, 860, 430));

        staffTitleLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
        staffTitleLabel.setText("Сотрудники ЛПУ, допущенные к оформлению");
        staffTitleLabel.setMinimumSize(new java.awt.Dimension(600, 15));
        staffTitleLabel.setPreferredSize(new java.awt.Dimension(600, 15));
        staffTabPanel.add(staffTitleLabel, new AbsoluteConstraints(10, 10, -1, 30));
        staffTabPanel.add(separator, new AbsoluteConstraints(10, 40, 860, 10));

        tabbedPane.addTab("Сотрудники", staffTabPanel);

        cabinetsPanel.setMinimumSize(new java.awt.Dimension(880, 490));
        cabinetsPanel.setPreferredSize(new java.awt.Dimension(880, 490));
        tabbedPane.addTab("Расположение кабинетов", cabinetsPanel);

        // The tab pane spans x=10 to 890. The OK and Отмена buttons below it, at y=520, are 150
        // wide each, so Отмена's right edge at 740+150=890 lines up with the tabs.
        getContentPane().add(tabbedPane, new AbsoluteConstraints(10, 0, 880, 510));

        buttonPanel.setLayout(new GridBagLayout());
        getContentPane().add(buttonPanel, new AbsoluteConstraints(562, 502, -1, -1));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("OK");
        // Enabled once loadFields has filled the fields. Writes every field back unchanged and
        // without checks, so empty text is stored as empty, then closes the dialog.
        okButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent evt) {
				// The keys match loadFields one to one. If a write throws part-way, the keys
				// already written stay changed and the dialog stays open, since dispose is reached
				// only after all seven writes.
				ReportHelper.setAnyDataValue("CORPORATE_NAME", 			corporateNameField	.getText());
				ReportHelper.setAnyDataValue("CORPORATE_SHORT_NAME", 		shortNameField		.getText());
				ReportHelper.setAnyDataValue("OGRN", 						ogrnField			.getText());
				ReportHelper.setAnyDataValue("REGION", 					regionField			.getText());
				ReportHelper.setAnyDataValue("DISTRICT", 					districtField		.getText());
				ReportHelper.setAnyDataValue("VILLAGE", 					villageField		.getText());
				ReportHelper.setAnyDataValue("STREET", 					streetField			.getText());
				dispose();
			}});
        getContentPane().add(okButton, new AbsoluteConstraints(580, 520, 150, -1));

        cancelButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        // Discards edits; AnyData is left as it was.
        cancelButton.setText("Отмена");
        cancelButton.addActionListener( new ActionListener() {
        	public void actionPerformed(ActionEvent evt) { dispose(); }
        });
        getContentPane().add(cancelButton, new AbsoluteConstraints(740, 520, 150, -1));

        pack();
    }

}
