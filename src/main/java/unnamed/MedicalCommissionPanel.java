/*
 * A Swing panel for editing a medical commission: its chairman, its secretary and a table of
 * members. The static helpers read configured employee ids, load the matching Client records, and
 * for members also create and save one Psychiatr per id linked to a given Examination. On the
 * instance side, picker dialogs fill the boss and secretary fields together with their labels,
 * while the add and delete buttons keep the members list and the table rows in step. Column 2 of
 * the table is drawn as a checkbox from each Client's secretary flag, and a click on that column
 * toggles the flag and saves it at once. The auto-include checkbox enables or disables the
 * chairman and member controls.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import dorsato.entities.Client;
import dorsato.entities.Examination;
import dorsato.entities.Psychiatr;
import dorsato.entities.forTable.ClientForTableChoise;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.ObjectTableModel;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class MedicalCommissionPanel extends JPanel
{
    
    /**
     * Reads the AUTO_INCLUDE_BOSS_VK setting and loads the Client with that id. An empty setting
     * yields null. A non-numeric setting makes Integer.parseInt throw NumberFormatException.
     */
    public static Client getDefaultBoss()
    {
	String eid = ReportHelper.getAnyDataValueOrDefault("AUTO_INCLUDE_BOSS_VK", "" );
	if (eid.isEmpty())
	    return null;
	return ReportHelper.getEntityById( new Client(), Integer.parseInt( eid ) );
    }


    /**
     * Works the same way as getDefaultBoss, but reads the AUTO_INCLUDE_SECRETARY_VK setting.
     */
    public static Client getDefaultSecretary()
    {
	String eid = ReportHelper.getAnyDataValueOrDefault("AUTO_INCLUDE_SECRETARY_VK", "" );
	if (eid.isEmpty())
	    return null;
	return ReportHelper.getEntityById( new Client(), Integer.parseInt( eid ) );
    }
    
    
    /**
     * Turns the AUTO_INCLUDE_MEMBERS_VK setting into saved Psychiatr records for exam. For
     * example, "12 47" leads to two lookups, and each Client that is found is wrapped, linked to
     * exam, saved and returned. Ids whose lookup gives null are skipped. Repeated ids are not
     * merged, so each repeat gives another saved record. An empty setting returns an empty list
     * and saves nothing.
     */
    public static List<Psychiatr> createDefaultMembers(Examination exam) 
    {
	List<Psychiatr> result = new ArrayList<Psychiatr>();
	String memberIds = ReportHelper.getAnyDataValueOrDefault("AUTO_INCLUDE_MEMBERS_VK", "" );

	if (!memberIds.isEmpty())
	{
	    // StringTokenizer with no delimiter argument splits only on whitespace. So "12,47" stays
	    // one token, and parseInt then throws.
	    StringTokenizer tok =  new StringTokenizer( memberIds );
	    while (tok.hasMoreElements())
	    {
		String eid = tok.nextToken();
		if (eid.isEmpty())
		    continue;

		Client emp = ReportHelper.getEntityById( new Client(), Integer.parseInt( eid ) );
		if (emp != null)
		{
		    Psychiatr member = new Psychiatr();
		    member.setDoctor( emp );
		    member.setExamination( exam );
		    // Each member is saved inside the loop, before the list is returned. If a later parse
		    // or lookup fails, the earlier members are already stored.
		    ReportHelper.saveEntity( member );
		    result.add( member );
		}

	    }
	}
	return result;
    }
    
    
    /**
     * The owner window passed to every picker dialog and confirmation box this panel opens.
     */
    Window parentWindow;
    
    /**
     * Null means no chairman is chosen. editBossButton and clearBossButton set this field and
     * bossLabel's text together.
     */
    Client boss = null;
    Client secretary = null;
    /**
     * The members shown in memberTable, in insertion order. addButton keeps ids unique here, and
     * add and delete change this list and the table rows together.
     */
    final List<Client> members = new ArrayList<Client>();

    JCheckBox autoIncludeCheckBox;
    PanelWithTable memberTable;
    JLabel bossLabel;
    JLabel secretaryLabel;
    
    /**
     * initComponents must run first because it creates memberTable and the other components. The
     * table model must exist before the table is configured.
     */
    public MedicalCommissionPanel()
    {
	initComponents();
	// Column index 2 ("Секретарь ВК") is the secretary flag. The cell renderer and the click
	// listener both test for that index.
	memberTable.createTableModel(new String[] {"ФИО", "Должность", "Секретарь ВК"}, new Integer[]{300, 300, 200});
	// With single selection, the delete and toggle handlers always deal with exactly one row.
	memberTable.getTable().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	
	memberTable.getTable().getSelectionModel().addListSelectionListener( new CommissionSelectionListener());
	memberTable.getTable().setDefaultRenderer(Object.class, new CommissionCellRenderer());
	memberTable.getTable().addMouseListener( new SecretaryClickListener());
    }

    /**
     * Wraps each member in a ClientForTableChoise row, in list order. If there are no members, the
     * result is empty.
     */
    List<TableRow> getTableRows()
    {
	List<TableRow> listTableRow = new ArrayList<TableRow>();
	for (Client member : members)
	    listTableRow.add(new ClientForTableChoise( member ));
	return listTableRow;
    }


    /**
     * Called by the auto-include checkbox handler. It switches the chairman label, the boss edit
     * button, the member buttons and the member table all together.
     */
    void setControlsEnabled(boolean val)
    {
	chairmanLabel.setEnabled( val );
	membersTitleLabel.setEnabled( val );
	bossLabel.setEnabled( val );
	addButton.setEnabled( val );
	deleteButton.setEnabled( val );
	editBossButton.setEnabled( val );
	memberTable.setEnabled( val );
    }
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panel = new javax.swing.JPanel();
        bossLabel = new javax.swing.JLabel();
        membersTitleLabel = new javax.swing.JLabel();
        editBossButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        memberTable = new ru.medsoftpro.util.table.PanelWithTable();
        autoIncludeCheckBox = new javax.swing.JCheckBox();
        chairmanLabel = new javax.swing.JLabel();
        secretaryLabel = new javax.swing.JLabel();
        secretaryTitleLabel = new javax.swing.JLabel();
        editSecretaryButton = new javax.swing.JButton();
        clearSecretaryButton = new javax.swing.JButton();
        clearBossButton = new javax.swing.JButton();

        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Врачебная комиссия", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
        panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        bossLabel.setBackground(new java.awt.Color(255, 255, 255));
        bossLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        javax.swing.border.CompoundBorder compoundBorder = javax.swing.BorderFactory.createCompoundBorder(
            javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)), 
            javax.swing.BorderFactory.createEmptyBorder(1, 2, 1, 2));
        bossLabel.setBorder(compoundBorder);
        bossLabel.setMaximumSize(new java.awt.Dimension(120, 22));
        bossLabel.setMinimumSize(new java.awt.Dimension(120, 22));
        bossLabel.setOpaque(true);
        bossLabel.setPreferredSize(new java.awt.Dimension(120, 22));
        panel.add(bossLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 70, 290, -1));

        membersTitleLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        membersTitleLabel.setText("Члены врачебной комиссии");
        panel.add(membersTitleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(420, 20, 260, 20));

        editBossButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_16.png"))); // NOI18N
        editBossButton.setMaximumSize(new java.awt.Dimension(23, 23));
        editBossButton.setPreferredSize(new java.awt.Dimension(30, 24));
        editBossButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editBossButtonActionPerformed(evt);
            }
        });
        panel.add(editBossButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 69, -1, -1));

        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/add_22.png"))); // NOI18N
        addButton.setToolTipText("Редактировать результат осмотра");
        addButton.setMinimumSize(new java.awt.Dimension(40, 31));
        addButton.setPreferredSize(new java.awt.Dimension(40, 31));
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        panel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(810, 39, -1, -1));

        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/delete22.png"))); // NOI18N
        deleteButton.setToolTipText("Очистить результат осмотра");
        deleteButton.setMinimumSize(new java.awt.Dimension(40, 31));
        deleteButton.setPreferredSize(new java.awt.Dimension(40, 31));
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        panel.add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(810, 69, -1, -1));
        panel.add(memberTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(420, 40, 390, 100));

        autoIncludeCheckBox.setFont(new java.awt.Font("Tahoma", 0, 12));
        autoIncludeCheckBox.setText("Автоматически включать при создании освидетельствования");
        autoIncludeCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoIncludeCheckBoxActionPerformed(evt);
            }
        });
        panel.add(autoIncludeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, 390, 20));

        chairmanLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        chairmanLabel.setText("Председатель врачебной комиссии");
        panel.add(chairmanLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 260, 20));

        secretaryLabel.setBackground(new java.awt.Color(255, 255, 255));
        secretaryLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        secretaryLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(
            javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)), 
            javax.swing.BorderFactory.createEmptyBorder(1, 2, 1, 2)));
        secretaryLabel.setMaximumSize(new java.awt.Dimension(120, 22));
        secretaryLabel.setMinimumSize(new java.awt.Dimension(120, 22));
        secretaryLabel.setOpaque(true);
        secretaryLabel.setPreferredSize(new java.awt.Dimension(120, 22));
        panel.add(secretaryLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, 290, -1));

        secretaryTitleLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        secretaryTitleLabel.setText("Секретарь врачебной комиссии");
        panel.add(secretaryTitleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 100, 260, 20));

        editSecretaryButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_16.png"))); // NOI18N
        editSecretaryButton.setMaximumSize(new java.awt.Dimension(23, 23));
        editSecretaryButton.setPreferredSize(new java.awt.Dimension(30, 24));
        editSecretaryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editSecretaryButtonActionPerformed(evt);
            }
        });
        panel.add(editSecretaryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 119, -1, -1));

        clearSecretaryButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit-clear_16.png"))); // NOI18N
        clearSecretaryButton.setPreferredSize(new java.awt.Dimension(30, 24));
        clearSecretaryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearSecretaryButtonActionPerformed(evt);
            }
        });
        panel.add(clearSecretaryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 119, -1, -1));

        clearBossButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit-clear_16.png"))); // NOI18N
        clearBossButton.setPreferredSize(new java.awt.Dimension(30, 24));
        clearBossButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearBossButtonActionPerformed(evt);
            }
        });
        panel.add(clearBossButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 69, -1, -1));

        add(panel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 860, 160));
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Opens the employee picker and uses only the first selected client as secretary. If the
	 * dialog is cancelled or nothing is selected, the secretary and its label stay as they were.
	 */
	private void editSecretaryButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editSecretaryButtonActionPerformed
	{//GEN-HEADEREND:event_editSecretaryButtonActionPerformed
	    EmployeePickerDialog chooseDialog = new EmployeePickerDialog(parentWindow);
	    chooseDialog.show(2400);
	    if (chooseDialog.confirmed)
	    {
		List<Client> listClient = chooseDialog.selectedClients;
		if (listClient.size() > 0)
		{
		    secretaryLabel.setText(listClient.get(0).toString());
		    secretary = listClient.get(0);
		}
	    }
	}//GEN-LAST:event_editSecretaryButtonActionPerformed

	/**
	 * Asks for confirmation first. The secretary and its label are cleared only when
	 * MsgboxQuestion returns 1.
	 */
	private void clearSecretaryButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_clearSecretaryButtonActionPerformed
	{//GEN-HEADEREND:event_clearSecretaryButtonActionPerformed
	    int confirm = SUtil.MsgboxQuestion(parentWindow, "Специалист будет удален. Продолжать?", new String[]{"Да", "Отмена"});
	    if (confirm == 1)
	    {
		secretaryLabel.setText("");
		secretary = null;
	    }
	}//GEN-LAST:event_clearSecretaryButtonActionPerformed

	/**
	 * Same flow as the secretary clear, but for the chairman and bossLabel.
	 */
	private void clearBossButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_clearBossButtonActionPerformed
	{//GEN-HEADEREND:event_clearBossButtonActionPerformed
	    int confirm = SUtil.MsgboxQuestion(parentWindow, "Специалист будет удален. Продолжать?", new String[]{"Да", "Отмена"});
	    if (confirm == 1)
	    {
		bossLabel.setText("");
		boss = null;
	    }
	}//GEN-LAST:event_clearBossButtonActionPerformed

	/**
	 * The enabled state follows the checkbox on every click.
	 */
	private void autoIncludeCheckBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_autoIncludeCheckBoxActionPerformed
	{//GEN-HEADEREND:event_autoIncludeCheckBoxActionPerformed
	    setControlsEnabled( autoIncludeCheckBox.isSelected() );
	}//GEN-LAST:event_autoIncludeCheckBoxActionPerformed

	/**
	 * Does nothing when no row is selected. After confirmation it reloads the Client by the
	 * selected row's id, removes it from members, then deletes the row from the table.
	 */
	private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deleteButtonActionPerformed
	{//GEN-HEADEREND:event_deleteButtonActionPerformed
	    TableRow tableRow = memberTable.getSelectedTableRow();
	    if (tableRow == null)
		return;
	    int confirm = SUtil.MsgboxQuestion(parentWindow, "Специалист будет удален. Продолжать?", new String[]{"Да", "Отмена"});
	    if (confirm == 1)
	    {
		Client toDelete = ReportHelper.getEntityById(new Client(), memberTable.getSelectedTableRow().getId());
		// List.remove finds the entry through equals. The instance just loaded is compared with
		// the stored members, not with the row object.
		members.remove( toDelete );
		memberTable.deleteFromTable( memberTable.getSelectedTableRow() );
	    }
	    
	}//GEN-LAST:event_deleteButtonActionPerformed

	private void editBossButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editBossButtonActionPerformed
	{//GEN-HEADEREND:event_editBossButtonActionPerformed
	    EmployeePickerDialog chooseDialog = new EmployeePickerDialog(parentWindow);
	    chooseDialog.show(200);
	    if (chooseDialog.confirmed)
	    {
		List<Client> listClient = chooseDialog.selectedClients;
		if (listClient.size() > 0)
		{
		    bossLabel.setText(listClient.get(0).toString());
		    boss = listClient.get(0);
		}
	    }
	}//GEN-LAST:event_editBossButtonActionPerformed

	/**
	 * Adds every client picked in the dialog whose id is not already among the members. Each new
	 * client goes into the table and into members inside the loop, so repeats within one pick are
	 * also caught. For example, with member ids {5} and a pick of {5, 8, 8}, only one row for 8 is
	 * added.
	 */
	private void addButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addButtonActionPerformed
	{//GEN-HEADEREND:event_addButtonActionPerformed
	    EmployeePickerDialog chooseDialog = new EmployeePickerDialog(parentWindow);
	    chooseDialog.show(300);
	    if (chooseDialog.confirmed)
	    {
		boolean alreadyMember;
		List<Client> listClient = chooseDialog.selectedClients;
		for (Client client : listClient)
		{
		    alreadyMember = false;
		    for (Client member : members)
		    {
			if (member.getId().equals( client.getId() ))
			{
			    alreadyMember = true;
			    break;
			}
		    }
		    if (!alreadyMember)
		    {
			memberTable.insertToTable( new ClientForTableChoise( client ) );
			members.add( client );
		    }
		}

	    }
	}//GEN-LAST:event_addButtonActionPerformed



    /**
     * Components created in initComponents that the handlers and setControlsEnabled refer to.
     */
    private JButton addButton;
    private JButton clearBossButton;
    private JButton clearSecretaryButton;
    private JButton deleteButton;
    private JButton editBossButton;
    private JButton editSecretaryButton;
    private JPanel panel;
    private JLabel chairmanLabel;
    private JLabel secretaryTitleLabel;
    private JLabel membersTitleLabel;
    
    
    /**
     * Keeps the delete button enabled only while a row is selected. A selected row of -1 is
     * treated as no selection.
     */
    final class CommissionSelectionListener implements ListSelectionListener
    {
        @Override
        public final void valueChanged(ListSelectionEvent e)
        {
            if (memberTable.getSelectedRow() == -1)
            {
                deleteButton.setEnabled(false);
                return;
            }
            deleteButton.setEnabled(true);
        }

    }
    
    /**
     * Handles clicks on the secretary column of the member table.
     */
    final class SecretaryClickListener extends MouseAdapter
    {
        @Override
	public final void mouseMoved(MouseEvent e)
        {
            super.mouseMoved(e);
        }

        @Override
	public final void mouseClicked(MouseEvent e)
        {
            // Only events with a click count of 1 are handled. In a double-click, only the first
            // click toggles the flag, because the second arrives with a count of 2.
            if (e.getClickCount() == 1)
            {
                TableRow tableRow = memberTable.getSelectedTableRow();
                // A click that leaves no row selected (Ctrl+click on the selected one) does nothing.
                if (tableRow == null)
                    return;
                // The Client is reloaded by the row's id, so the toggle starts from the stored
                // flag value.
                Client doctor = ReportHelper.getEntityById(new Client(), tableRow.getId());
                int column = memberTable.getTable().getSelectedColumn();
                if (column == 2)
                {
                    // toggle the secretary flag; an unset flag becomes true
                    if (doctor.getSecretary() == null)
                        doctor.setSecretary( true );
                    else
                        doctor.setSecretary( !doctor.getSecretary() );
                    // The new flag is saved at once. The row is then replaced so the renderer
                    // reads the updated Client, and the repaint shows the checkbox change.
                    ReportHelper.saveEntity(doctor);
                    memberTable.changeRowInTable( new ClientForTableChoise(doctor) );
                    memberTable.getTable().repaint();
                }
            }
        }
    }
    
    /**
     * Draws column 2 as a centered checkbox and every other cell as a borderless text field. A new
     * component is built on each call.
     */
    final class CommissionCellRenderer implements TableCellRenderer
    {
	private final DateFormat dateFormat;

	public CommissionCellRenderer()
	{
	    // One medium-style date formatter per renderer, in the default locale, used for Date cell
	    // values.
	    dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	}

	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, final int column)
	{
	    // The ObjectTableModel list is in model order, so a sorted view row must be converted
	    // first. For example, if view row 0 shows model row 3, the checkbox reads list index 3.
	    int realRow;
	    RowSorter rs = table.getRowSorter();
	    if (rs != null)
		realRow = rs.convertRowIndexToModel(row);
	    else
		realRow = row;

	    // A secretary flag that is null or false shows as unchecked. The checkbox keeps a white
	    // background whether or not the row is selected.
	    if (column == 2)
	    {
		ClientForTableChoise clientForTable = (ClientForTableChoise) ((ObjectTableModel) table.getModel()).getList().get(realRow);
		Client client = clientForTable.getClient();
		JCheckBox checkBox = new JCheckBox();
		checkBox.setBackground( Color.WHITE );
		if (client.getSecretary() != null && client.getSecretary())
		    checkBox.setSelected( true );
		else
		    checkBox.setSelected( false );
		checkBox.setHorizontalAlignment( SwingConstants.CENTER );
		return checkBox;
	    }
	    
	    // A null value shows as an empty string, a Date is formatted with dateFormat, and anything
	    // else uses toString.
	    JTextField field = new JTextField();
	    field.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
	    if (value == null)
		field.setText( "");
	    else 
		if (value instanceof Date)
		    field.setText( dateFormat.format( (Date) value ));
		else
		    field.setText( value.toString());
            // Only selected text cells are recolored. Unselected cells keep the JTextField
            // defaults.
            if (isSelected)
                ReportColors.applyTextFieldColors(field, 115);
	    
	    return field;
	}
    }


}
