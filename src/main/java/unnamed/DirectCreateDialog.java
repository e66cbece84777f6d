package unnamed;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import dorsato.entities.Examination;
import dorsato.entities.ExaminationCustom;
import dorsato.entities.ExaminationJob;
import dorsato.entities.Job;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.forTable.ExaminationCustomJobForTable;
import dorsato.entities.forTable.ExaminationJobForTable;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.UniversalFocusPolicy;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class DirectCreateDialog extends JDialog
{
	/**
	 * Counters only grow and are never reset, so row numbers stay unique across repeated loads and
	 * additions within one dialog instance.
	 */
	private int jobRowNumber = 1;  // счетчик строк в таблице шаблонных видов деятельности, необходим для создания уникальных записей
	private int customRowNumber = 1;  // счетчик строк в таблице пользовательских видов деятельности, необходим для создания уникальных записей
    /**
     * Set to true only when the dialog closes through the save path, never when it is closed via
     * the window.
     */
    public boolean saved = false;  // если диалог закрыт по нажатию кнопки "Готово"
    
    // обрабатываемый список объектов "Осмотр"
    public List<Examination> examinations;

    final ComponentsManager componentsManager;
    boolean fieldsChanged = false;
    boolean tablesChanged = false;
    
    /**
     * Constructor
     * 
     * @param parent the parent frame
     */
    public DirectCreateDialog(JFrame parent)
    {
        // The dialog is modal, so setVisible(true) in showExaminations returns only after dispose.
        // The caller then reads saved and examinations.
        super(parent, true);
        initComponents();

        // создаем менеджер, отвечающий за основную работу по извлечению данных из формы
        componentsManager = new ComponentsManager(this);

        // устанавливаем "политику", обеспечивается переход курсора между нужными элементами
        UniversalFocusPolicy ufp = new UniversalFocusPolicy();
        // Focus traversal is limited to these two combo boxes.
        ufp.setComponents(new Component[]{professionBox, subdivisionBox});
        setFocusTraversalPolicy(ufp);
        setFocusTraversalPolicyProvider(true);

        setLocationRelativeTo(parent);
        
        // слушатель закрытия диалога
        addWindowListener(new CloseHandler());
        
        // менеджер отвечает за слушателя, сообщения которому рассылаются при изменении данных формы
        componentsManager.fillListeners(new InterformCallback());

        // настраиваем таблицу видов деятельности (параметризированных)
        jobsTable.createTableModel
            (
                new String[]{"id", "Вид деятельности"},
                new Integer[]{50, 1000}
            );
        jobsTable.useDefaultSorter();
        jobsTable.getTable().setRowHeight(32);
        // Selection changes in either table re-evaluate which delete and edit buttons are enabled.
        jobsTable.getTable().getSelectionModel().addListSelectionListener(new SelectionHandler());
        // The renderer is registered for Object.class, so it applies to every column that has no
        // more specific renderer.
        jobsTable.getTable().setDefaultRenderer(Object.class, new RowRenderer());
        
        // настраиваем таблицу пользовательских видов деятельности
        customJobsTable.createTableModel
            (
                new String[]{"Вид деятельности"},
                new Integer[]{850}
            );
        customJobsTable.useDefaultSorter();
        customJobsTable.getTable().setRowHeight(32);
        customJobsTable.getTable().getSelectionModel().addListSelectionListener(new SelectionHandler());
        customJobsTable.getTable().setDefaultRenderer(Object.class, new RowRenderer());
    }

    /**
     * Вызов диалога
     * 
     * @param listExamination
     */
    public final void showExaminations(List<Examination> listExamination)
    {
        // The field holds the list SaveTask and the save handler iterate. The entities are changed
        // in place, not copied.
        examinations = listExamination;

        // подгружаем данные из сущностей
        fillFields(listExamination);

        // сбрасываем признак сохранения
        saved = false;
        this.setVisible(true);
    }

    
    // слушатель окна
    final class CloseHandler extends WindowAdapter
    {
        @Override
        public final void windowClosing(WindowEvent e)
        {
        	// проверка, не оставил ли пользователь пустые поля типа Дата
        	ReportFormatter.validateDateFields(componentsManager);
        	
        	boolean doExit = false;
        	// With no field or table changes, the dialog closes without asking.
        	if (!(fieldsChanged || tablesChanged))
        	{
        		doExit = true;
        	}
        	else
        	{
                int answer = SUtil.MsgboxQuestion
                    (
                        DirectCreateDialog.this,
                        "Внесенные данные будут утеряны. Продолжать?",
                        new String[]{"Да", "Отмена"}
                    );
                
                // The dialog is disposed only when MsgboxQuestion returns 1. The delete handlers
                // below use the same return value to mean the user agreed.
                doExit = (answer == 1);
        	}
        	
            if (doExit)
            {
                dispose();
            }
        }
    }

    /**
     * Слушатель сообщений, рассылаемых средствами ComponentsManager при возникновении разных событий в полях формы.
     */
    final class InterformCallback implements InterformListener
    {
        /**
         * Обработчик, вызываемый в том случае, когда любой из компонентов формы порождает событие.
         * @param object передаваемый слушателю в качестве аргумента объект обычно является ссылкой на компонент формы.
         */
        public final void action(Object object)
        {
            // Any component event counts as a change, even one that leaves the value as it was.
            fieldsChanged = true;
            updateButtonStates();
        }
    }
    
    /**
     * Слушатель изменения выбора строки.
     */
    final class SelectionHandler implements ListSelectionListener
    {
        public final void valueChanged(ListSelectionEvent e)
        {
			updateButtonStates();
                }
            }
    
    /**
     * Поток для сохранения осмотров.
     */
    final class SaveTask extends SwingWorker<Object, Object>
    {
        private final ProgressDialog progressDialog;
        
        public SaveTask(ProgressDialog dialog)
        {
            progressDialog = dialog;
        }
        
        @Override
        protected final Object doInBackground() throws Exception
        {
            // a pooled worker thread may still hold the session of an earlier task, with stale entities
            HibernateUtil.closeSession();
            for (Examination examination : examinations)
            {
                // Each examination is reloaded by id and that fresh instance is saved together
                // with its studies. The in-memory instance from the list is not the one passed to
                // saveEntity here.
                Examination nExamination = ReportHelper.getEntityById(new Examination(), examination.getId());
                ExaminationStudies studies = new ExaminationStudies(nExamination);
                studies.save();
                ReportHelper.saveEntity(nExamination);

                // Each call publishes nothing, so it only ticks progress once per examination.
                // SwingWorker may merge several publish calls into one process call, so next() can
                // run fewer times than there are examinations.
                publish();
            }
            return null;
        }

        @Override
        protected final void process(List chunks)
        {
            progressDialog.next();
        }
        
        /**
         * Runs on the event thread after doInBackground ends. get() rethrows a background failure
         * wrapped in ExecutionException, which is printed and reported to the user.
         */
        @Override
        protected final void done()
        {
            // скрываем диалог
            progressDialog.dispose();

            // закрываем форму
            // The dialog is marked saved only when get() did not throw; it is closed either way.
            try
            {
                get();
                saved = true;
            }
            catch (ExecutionException e)
            {
                e.getCause().printStackTrace();
                SUtil.Msgbox(DirectCreateDialog.this, "Ошибка при сохранении направления");
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                SUtil.Msgbox(DirectCreateDialog.this, "Ошибка при сохранении направления");
            }
            dispose();
        }
    }
    
    /**
     * Кнопки активны только когда выбрана строка в таблице значений
     */
    public final void updateButtonStates()
    {
		// -1 is taken to mean no row is selected. The job table has a delete button only, while
		// the custom table has both delete and edit.
		if (jobsTable.getSelectedRow() == -1)
		{
			deleteJobButton.setEnabled(false);
		}
		else
		{
			deleteJobButton.setEnabled(true);
		}
        if (customJobsTable.getSelectedRow() == -1)
        {
            deleteCustomButton.setEnabled(false);
            editCustomButton.setEnabled(false);
        }
        else
        {
        	deleteCustomButton.setEnabled(true);
        	editCustomButton.setEnabled(true);
        }
	}
    
	/**
     * Заполнение полей формы, выбор данных (если осмотр один) для вывода из сущностей, извлечение уникальных
     * данных (если осмотров много) для вывода в выпадающие списки
     * 
     * @param listExamination - список осмотров, по которым отображается инфо
     */
    private void fillFields(List<Examination> listExamination)
    {
        // получаем данные исследуемой карты и списки осмотров и выводим данные в выпадающие списки
        RegisterExaminations registerExaminations = listExamination.get(0).getRegisterExaminations();
        List<String> listProfession = ReportHelper.getProfessions(registerExaminations);
        professionBox.setItems(listProfession);
        List<String> listSubdivision = ReportHelper.getSubdivisions(registerExaminations);
        subdivisionBox.setItems(listSubdivision);
        
        // Only a single examination fills the person summary, the bound fields and both tables.
        // With several, only the combo boxes and possibly the jobs table are filled.
        if (listExamination.size() == 1)
        {
            // ок, берем данные из единственной исследуемой карты
            String text = ReportFormatter.formatPersonInfo(listExamination.get(0).getPerson());
            summaryPanel.setBody(text);
            componentsManager.fillFieldsFromEntity(listExamination.get(0));

            // загружаем данные в таблицу видов деятельности
            jobsTable.updateTable(jobRows(listExamination.get(0).getJobs()));
    		
            // загружаем данные в таблицу дополнительных видов деятельности
            customJobsTable.updateTable(customJobRows(listExamination.get(0).getCustomJobs()));
        }
        else   // несколько карт, показываем их количество
        {
            String text = "Количество изменяемых записей: " + Integer.toString(listExamination.size());
            summaryPanel.setBody(text);
            
            // заполняем общими значениями из всех встретившихся в одной или нескольких картах
            fillCommonValues(listExamination);
        }

        // все "грязные" флаги сбрасываем
        fieldsChanged = false;  
        tablesChanged = false;  
        // обеспечиваем блокировку кнопок "Удалить", "Изменить" при отсутствии выбранных строк
		updateButtonStates();
    }

    /**
     * Заполнение полей формы при нескольких осмотрах: собираем уникальные значения для выпадающих списков
     * и проверяем совпадение видов деятельности.
     * 
     * @param listExamination - список осмотров, для которых отображается инфо
     */
    private void fillCommonValues(List<Examination> listExamination)
    {
        // Jobs match when every examination has as many jobs as the first and each is found, by id,
        // in the first examination's set. For example, if the first has jobs 1 and 2, a second with
        // only job 1 or with job 3 clears the table.
        boolean keyEquality = true;

        // Для сравнения берем набор видов деятельности первого осмотра.
        List<Job> listJobs = new ArrayList<Job>();
        for (ExaminationJob examJob : listExamination.get(0).getJobs())
        {
        	// добавляем в список  
        	listJobs.add(examJob.getJob());
        }
        
        // сбрасываем предыдущее содержимое хранилища значений
        ValueStore.clear();
        for (Examination examination : listExamination)
        {
            // добавляем сведения, которые различаются и будут внесены в выпадающие
        	// списки значений
            ValueStore.put("profession", examination.getProfession());
            ValueStore.put("subdivision", examination.getSubdivision());
            
            // добавляем сведения, которые должны совпадать в разных осмотрах
            
            // виды деятельности
            if (examination.getJobs().size() != listJobs.size())
            {
                keyEquality = false;
            }
            for (ExaminationJob examJob : examination.getJobs())
            {
                if (!containsJob(listJobs, examJob.getJob()))
                {
                    keyEquality = false;
                }
            }
        }
        
        // выводим в выпадающие списки
        professionBox.setText2(ValueStore.get("profession"));
        subdivisionBox.setText2(ValueStore.get("subdivision"));
        
        // отображаем таблицы
        if (keyEquality)
        {
            jobsTable.updateTable(jobRows(listExamination.get(0).getJobs()));
        }
        else
        {
            jobsTable.clearTable();
        }
    }

    /**
     * Поиск вида деятельности по id в передаваемом списке
     */
    private static boolean containsJob(List<Job> list, Job aJob)
    {
        for (Job job : list)
        {
            // Matching is by id rather than by object, because separately loaded Job instances for
            // the same record are different objects.
            if (aJob.getId().equals(job.getId()))
            {
                return true;
            }
        }
        return false;
    }
    
	/**
	 * Формирование строк таблицы из списков сведений
	 * 
	 * @param examJobs - коллекция объектов ExaminationJobs
	 * @return - список строк образца ExaminationJobForTable для вывода в таблицу
	 */
	private List<TableRow> jobRows(List<ExaminationJob> examJobs)
	{
		// заводим список для строк
		List<TableRow> list = new ArrayList<TableRow>();

		for (ExaminationJob examJob : examJobs)
		{
			// добавляем в список
			list.add(new ExaminationJobForTable(jobRowNumber, examJob.getJob()));
			jobRowNumber++;
		}
		return list;
	}

	/**
	 * Формирование строк таблицы из списков сведений
	 * 
	 * @param examCustomJobs - коллекция объектов ExaminationCustoms
	 * @return - список строк образца ExaminationCustomJobForTable для вывода в таблицу
	 */
	private List<TableRow> customJobRows(List<ExaminationCustom> examCustomJobs)
	{
		// заводим список для строк
		List<TableRow> list = new ArrayList<TableRow>();

		for (ExaminationCustom examCustomJob : examCustomJobs)
		{
			// добавляем в список
			list.add(new ExaminationCustomJobForTable(customRowNumber, examCustomJob.getJobName()));
			customRowNumber++;
		}
		return list;
	}

    /**
     * Проверка заполнения обязательных полей; возвращает описание ошибки или пустую строку.
     */
    private String getValidationError()
    {
        // проверка номера и даты направления включается настройкой CHECK_DATA_DIRECT
        if (Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("CHECK_DATA_DIRECT", "FALSE")))
        {
            // проверяем поле номера
            if (ReportFormatter.isBlankString(numberField.getText()))
            {
                return "не введен номер направления";
            }

            // проверяем поле даты
            if (ReportFormatter.isBlankString(dateField.getText()))
            {
                return "не введена дата направления";
            }
        }

        // проверяем обязательные поля
        if (ReportFormatter.isBlankString(subdivisionBox.getText2()))
        {
            return "не введено подразделение";
        }
        if (ReportFormatter.isBlankString(professionBox.getText2()))
        {
            return "не введена профессия";
        }
        // An empty result means valid; saveButtonActionPerformed tests it with isEmpty.
        return "";
    }
    
    /**
     * Actualize data in the tables after jobs were selected from dictionary.
     * 
     * @param list selected items in the jobs dictionary
     */
    private void addSelectedJobs(List list)
    {
        if (list != null)
        {
            List<TableRow> tableRows = new ArrayList<TableRow>();
            for (Object obj : list)
            {
                Job job = (Job)obj;
            	
                // проверяем, есть ли уже в таблице такая строка 
                ExaminationJobForTable examJob = findJobRow(job);
                // A job already in the table is not added again, but it is still selected along
                // with the new ones.
                if (examJob != null)
                {
                	tableRows.add(examJob);
                }
                else
                {
                    ExaminationJobForTable newTableRow = new ExaminationJobForTable(jobRowNumber, job);
                    jobsTable.insertToTable(newTableRow);

                    // This second instance carries the same row number as the inserted row,
                    // because the counter is incremented only afterwards.
                    tableRows.add(new ExaminationJobForTable(jobRowNumber, job));

                    // Adding a row marks the tables as changed, which later decides whether
                    // SaveTask runs.
                    jobRowNumber++;
                    tablesChanged = true;
                }
            }
            
            // отмечаем в таблице
            jobsTable.setSelectedRows(tableRows);

            // обеспечиваем активацию и деактивацию кнопок "Удалить", "Изменить"
    		updateButtonStates();
        }
    }
    
    /**
     * Ищем в таблице строку с соответствующим видом деятельности
     * 
     * @param job вид деятельности
     */
    private ExaminationJobForTable findJobRow(Job job)
    {
    	List<TableRow> list = jobsTable.getTable().getObjectTableModel().getList();
        for (TableRow tableRow : list)
        {
            ExaminationJobForTable row = (ExaminationJobForTable) tableRow;
            // Rows are matched by job id, as in containsJob. Every row in this table is cast to
            // ExaminationJobForTable.
            if (row.getJob().getId().equals(job.getId()))
            {
                return row;
            }
        }
        return null;
    }

    /**
     * Ищем в таблице строку с соответствующим названием занятия
     * 
     * @param jobName название занятия
     */
    private ExaminationCustomJobForTable findCustomJobRow(String jobName)
    {
        List<TableRow> list = customJobsTable.getTable().getObjectTableModel().getList();
        for (TableRow tableRow : list)
        {
            ExaminationCustomJobForTable row = (ExaminationCustomJobForTable) tableRow;
            // Custom rows match only on an exact, case-sensitive name.
            if (row.getJobName().equals(jobName))
            {
                return row;
            }
        }
        return null;
    }
    
    /**
     * This method is called from within the constructor to initialise the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        titleLabel = new javax.swing.JLabel();
        separator = new javax.swing.JSeparator();
        subdivisionLabel = new javax.swing.JLabel();
        professionLabel = new javax.swing.JLabel();
        saveButton = new javax.swing.JButton();
        summaryPanel = new ResultTextPanel();
        subdivisionBox = new AutoCompleteComboBox();
        professionBox = new AutoCompleteComboBox();
        jobsLabel = new javax.swing.JLabel();
        jobsTable = new PanelWithTable();
        addJobButton = new javax.swing.JButton();
        deleteJobButton = new javax.swing.JButton();
        numberField = new javax.swing.JTextField();
        dateField = new SDataTextField();
        calendarButton = new javax.swing.JButton();
        directionDateLabel = new javax.swing.JLabel();
        directionNumberLabel = new javax.swing.JLabel();
        customJobsLabel = new javax.swing.JLabel();
        customJobsTable = new PanelWithTable();
        addCustomButton = new javax.swing.JButton();
        editCustomButton = new javax.swing.JButton();
        deleteCustomButton = new javax.swing.JButton();

        // DO_NOTHING_ON_CLOSE leaves the decision to CloseHandler. With any other close operation
        // the window would close before the unsaved-changes question is answered.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // The minimum and preferred sizes match because the absolute layout places every component
        // at fixed coordinates within this size.
        setMinimumSize(new java.awt.Dimension(945, 740));
        setPreferredSize(new java.awt.Dimension(945, 740));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
        titleLabel.setText("\u041d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u043d\u0430 \u043e\u0441\u0432\u0438\u0434\u0435\u0442\u0435\u043b\u044c\u0441\u0442\u0432\u043e\u0432\u0430\u043d\u0438\u0435");
        getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 290, 26));
        getContentPane().add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 910, 10));

        subdivisionLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        subdivisionLabel.setText("\u041f\u043e\u0434\u0440\u0430\u0437\u0434\u0435\u043b\u0435\u043d\u0438\u0435");
        getContentPane().add(subdivisionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 150, 90, 20));

        professionLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        professionLabel.setText("\u041f\u0440\u043e\u0444\u0435\u0441\u0441\u0438\u044f");
        getContentPane().add(professionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, 100, 20));

        saveButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        saveButton.setText("\u0413\u043e\u0442\u043e\u0432\u043e");
        saveButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                saveButtonActionPerformed(evt);
            }
        });

        getContentPane().add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(690, 660, 230, -1));
        getContentPane().add(summaryPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 510, 60));

        subdivisionBox.setName("SUBDIVISION");
        getContentPane().add(subdivisionBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 150, 790, -1));

        professionBox.setName("PROFESSION");
        getContentPane().add(professionBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 120, 790, -1));

        jobsLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        jobsLabel.setText("\u0412\u0438\u0434\u044b \u043f\u0440\u043e\u0444\u0435\u0441\u0441\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u043e\u0439 \u0434\u0435\u044f\u0442\u0435\u043b\u044c\u043d\u043e\u0441\u0442\u0438");
        getContentPane().add(jobsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 190, 860, 30));
        getContentPane().add(jobsTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 220, 870, 270));

        addJobButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/add_22.png")));
        addJobButton.setToolTipText("Добавить");
        addJobButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                addJobButtonActionPerformed(evt);
            }
        });

        getContentPane().add(addJobButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(881, 219, 40, 
        -1));

        deleteJobButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/delete22.png")));
        deleteJobButton.setToolTipText("\u0423\u0434\u0430\u043b\u0438\u0442\u044c");
        deleteJobButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                deleteJobButtonActionPerformed(evt);
            }
        });

        getContentPane().add(deleteJobButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(881, 250, 40, -1));

        numberField.setFont(new java.awt.Font("Tahoma", 0, 12));
        numberField.setName("NUMBER_DIRECT");
        getContentPane().add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(700, 50, 140, -1));

        dateField.setFont(new java.awt.Font("Tahoma", 0, 12));
        dateField.setMinimumSize(new java.awt.Dimension(110, 21));
        dateField.setName("DATE_DIRECT");
        dateField.setPreferredSize(new java.awt.Dimension(110, 21));
        getContentPane().add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(700, 80, 80, -1));

        calendarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/calendar.png")));
        calendarButton.setMinimumSize(new java.awt.Dimension(25, 25));
        calendarButton.setName("BTN_DATE_CREATE");
        calendarButton.setPreferredSize(new java.awt.Dimension(23, 23));
        calendarButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                calendarButtonActionPerformed(evt);
            }
        });

        getContentPane().add(calendarButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(780, 79, -1, -1));

        directionDateLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        directionDateLabel.setText("Дата направления");
        getContentPane().add(directionDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(547, 80, 140, 20));

        directionNumberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        directionNumberLabel.setText("Номер направления");
        getContentPane().add(directionNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(547, 50, 150, 20));

        customJobsLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        customJobsLabel.setText("Пользовательские виды профессиональной деятельности");
        getContentPane().add(customJobsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 500, 860, 30));
        getContentPane().add(customJobsTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 530, 870, 120));

        addCustomButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/add_22.png")));
        addCustomButton.setToolTipText("Добавить");
        addCustomButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                addCustomButtonActionPerformed(evt);
            }
        });

        getContentPane().add(addCustomButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(881, 529, 40, -1));

        editCustomButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/edit_22.png")));
        editCustomButton.setToolTipText("Удалить");
        editCustomButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                editCustomButtonActionPerformed(evt);
            }
        });

        getContentPane().add(editCustomButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(881, 560, 40, -1));

        deleteCustomButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/delete22.png")));
        deleteCustomButton.setToolTipText("Удалить");
        deleteCustomButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                deleteCustomButtonActionPerformed(evt);
            }
        });

        getContentPane().add(deleteCustomButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(881, 591, 40, -1));

        pack();
    }//GEN-END:initComponents

    private void addCustomButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addCustomButtonActionPerformed
    {//GEN-HEADEREND:event_addCustomButtonActionPerformed
        try
        {
            // создаем диалог
            ProfessionalActivityDialog dialog = new ProfessionalActivityDialog(this);

            // отображаем диалог вида деятельности
            dialog.showWithText(null);
            if (dialog.confirmed)
            {
                // добавляем в таблицу или находим и возвращаем из таблицы
                String resultText = dialog.resultText;
                // A confirmed dialog with null text adds nothing.
                if (resultText != null)
                {
                    List<TableRow> tableRows = new ArrayList<TableRow>();
                    ExaminationCustomJobForTable foundRow = findCustomJobRow(resultText);
                    if (foundRow != null)
                    {
                    	tableRows.add(foundRow);
                    }
                    else
                    {
                        // A name that is already present is selected instead of being added a
                        // second time.
                        ExaminationCustomJobForTable newTableRow = new ExaminationCustomJobForTable(customRowNumber, resultText);
                        customJobsTable.insertToTable(newTableRow);

                    	tableRows.add(new ExaminationCustomJobForTable(customRowNumber, resultText));

                        customRowNumber++;
                        tablesChanged = true;
                    }
                    
                    // строка будет выделена в таблице
                    customJobsTable.setSelectedRows(tableRows);

                    // обеспечиваем активацию и деактивацию кнопок "Удалить", "Изменить"
            		updateButtonStates();
                }
            }            
        }
        catch (Exception ex)
        {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "DirectCreateDialog", ex);
        }
    }//GEN-LAST:event_addCustomButtonActionPerformed

    private void deleteCustomButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deleteCustomButtonActionPerformed
    {
        //GEN-HEADEREND:event_deleteCustomButtonActionPerformed
        int row = customJobsTable.getSelectedRow();
		if (row != -1)
		{
	        int answer = SUtil.MsgboxQuestion(this, "Будет произведено удаление. Продолжать?",
	        	    new String[]{"Да", "Отмена"});
	
	        if (answer == 1)
	    	{
	    		// удаление из таблицы (и списка)
                List<TableRow> selectedRows = customJobsTable.getSelectedTableRows();
                // The selection is taken once before deleting, so removing rows does not change
                // the list being iterated.
                for (TableRow tableRow : selectedRows)
	            {
                    customJobsTable.deleteFromTable(tableRow);

	            	tablesChanged = true;
	                
	            	// обеспечиваем активацию и деактивацию кнопок "Удалить", "Изменить"
	                updateButtonStates();
	            }
	    	}
		}
    }//GEN-LAST:event_deleteCustomButtonActionPerformed

    private void editCustomButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editCustomButtonActionPerformed
    {//GEN-HEADEREND:event_editCustomButtonActionPerformed
    	if (customJobsTable.getSelectedTableRow() != null)
    	{
    		ExaminationCustomJobForTable examCustomJob = (ExaminationCustomJobForTable)customJobsTable.getSelectedTableRow();
    		
            // создаем диалог
            ProfessionalActivityDialog dialog = new ProfessionalActivityDialog(this);

            // отображаем диалог вида деятельности
            dialog.showWithText(examCustomJob.getJobName());
            if (dialog.confirmed)
            {
            	// The row object is edited in place, then the table is told to refresh it.
            	examCustomJob.setJobName(dialog.resultText);
            	
            	// меняем в таблице (и списке)
            	customJobsTable.changeRowInTable(examCustomJob);
            	
            	// Only a confirmed edit marks the tables as changed.
            	tablesChanged = true;
            }
    	}
    }//GEN-LAST:event_editCustomButtonActionPerformed

    // диалог удаления
    private void deleteJobButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteJobButtonActionPerformed
        int row = jobsTable.getSelectedRow();
		if (row != -1)
		{
	        int answer = SUtil.MsgboxQuestion(this, "Будет произведено удаление. Продолжать?",
	        	    new String[]{"Да", "Отмена"});
	
	        if (answer == 1)
	    	{
	    		// удаление из таблицы (и списка)
	            List<TableRow> selectedRows = jobsTable.getSelectedTableRows();
                for (TableRow tableRow : selectedRows)
	            {
                    jobsTable.deleteFromTable(tableRow);

	            	tablesChanged = true;
	                
	            	// обеспечиваем активацию и деактивацию кнопок "Удалить", "Изменить"
	                updateButtonStates();
	            }
	    	}
		}
    }//GEN-LAST:event_deleteJobButtonActionPerformed

    private void calendarButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_calendarButtonActionPerformed
        SOptionPane.setDateFromCalendarInField(this, dateField);
    }//GEN-LAST:event_calendarButtonActionPerformed

    private void addJobButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addJobButtonActionPerformed
    {//GEN-HEADEREND:event_addJobButtonActionPerformed
        try
        {
            JobSearchDialog search = new JobSearchDialog(this);

            // грузим все виды деятельности
            search.table.updateTable(ReportHelper.findJobsByName(""));

            // обновляем состояние кнопки "Готово"
            search.updateOkButton();

            // отображаем диалог
            search.confirmed = false;
            search.setVisible(true);
            if (search.confirmed)
            {
                List<Job> jobs = null;

                // When nothing is selected, jobs stays null and addSelectedJobs leaves the table
                // untouched.
                if (search.table.getSelectedRow() != -1)
                {
                    // получаем выбранные виды деятельности
                    List<Job> selectedJobs = new ArrayList();
                    List<TableRow> selectedRows = search.table.getSelectedTableRows();
                    for (TableRow tableRow : selectedRows)
                    {
                        // The row id of the search table is used as the Job id to load.
                        int jobId = tableRow.getId();
                        Job job = ReportHelper.getEntityById(new Job(), jobId);
                        selectedJobs.add(job);
                    }
                    jobs = selectedJobs;
                }
                
                // закидываем данные в таблицы
                addSelectedJobs(jobs);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "DirectCreateDialog", ex);
        }
    }//GEN-LAST:event_addJobButtonActionPerformed

    // обработчик кнопки "Готово"
    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_saveButtonActionPerformed
    {//GEN-HEADEREND:event_saveButtonActionPerformed
        boolean isOk = false;

        // список осмотров
        List<Examination> examinationList = this.examinations;
        
    	// проверка, не оставил ли пользователь пустые поля типа Дата
        ReportFormatter.validateDateFields(componentsManager);
        
        // проверка заполнения 
        String validationError = getValidationError();
        // Entities are changed only after validation passes. On failure nothing is written and the
        // dialog stays open with a message.
        if (validationError.isEmpty())
        {
            // идем по всем осмотрам
            for (Examination examination : examinationList)
            {
                // заносим данные направления в сущность; при нескольких осмотрах пустые номер и
                // дата оставляют каждому осмотру его собственные
                if (examinationList.size() == 1)
                {
                    componentsManager.fillEntityFromFields(examination);
                }
                else
                {
                    if (!ReportFormatter.isBlankString(numberField.getText()))
                    {
                        examination.setNumberDirect(numberField.getText());
                    }
                    if (SUtil.isDate(dateField.getText()))
                    {
                        examination.setDateDirect(SUtil.getStringDate(dateField.getText()));
                    }
                }

                // заносим данные специальных полей в сущность
                if (!subdivisionBox.getText2().equals("<Различные значения>"))
                {
                    examination.setSubdivision(subdivisionBox.getText2());
                }
                if (!professionBox.getText2().equals("<Различные значения>"))
                {
                    examination.setProfession(professionBox.getText2());
                }
                
            	// пакет работы с таблицей видов деятельности
                List<TableRow> rows = jobsTable.getTable().getObjectTableModel().getList();
            	
                // удаляем старые ExaminationJob, относящиеся к текущему осмотру, по идее имеем несколько Осмотров c одним набором видов деятельности 
                for (ExaminationJob examJob : examination.getJobs())
                {
                    ReportHelper.deleteEntity(examJob);
                }
                // The list is cleared only after the loop, because removing from it inside the
                // for-each would throw ConcurrentModificationException.
                examination.getJobs().clear();
            	
                // создаем и заносим новые ExaminationJob из той информации, которая записана в таблице
                for (TableRow tableRow : rows)
                {
                	ExaminationJobForTable examJobForTable = (ExaminationJobForTable)tableRow;
                    
                    ExaminationJob examJob = new ExaminationJob();
                    examJob.setJob(examJobForTable.getJob());
                    examJob.setExamination(examination);
                    
                    ReportHelper.saveEntity(examJob);
                    
                    examination.getJobs().add(examJob);
                }
            	
                // пакет работы с таблицей дополнительных видов деятельности
                List<TableRow> customRows = customJobsTable.getTable().getObjectTableModel().getList();
                
                // удаляем старые ExaminationCustomJob, относящиеся к текущему осмотру, по идее имеем несколько Осмотров c одним набором видов деятельности 
                // (только при одном осмотре: при нескольких таблица их не показывает, поэтому
                // каждому осмотру его собственные остаются, а строки таблицы добавляются к ним)
                if (examinationList.size() == 1)
                {
                    for (ExaminationCustom examCustomJob : examination.getCustomJobs())
                    {
                        ReportHelper.deleteEntity(examCustomJob);
                    }
                    examination.getCustomJobs().clear();
                }
            	
                // создаем и заносим новые ExaminationCustomJob из той информации, которая записана в таблице
                for (TableRow tableRow : customRows)
                {
                	ExaminationCustomJobForTable examCustomJobForTable = (ExaminationCustomJobForTable)tableRow;
                    
                	ExaminationCustom examCustomJob = new ExaminationCustom();
                	examCustomJob.setJobName(examCustomJobForTable.getJobName());
                	examCustomJob.setExamination(examination);
                    
                    ReportHelper.saveEntity(examCustomJob);
                    
                    examination.getCustomJobs().add(examCustomJob);
                }
            }
            
            // проверка пройдена, данные занесены в сущности
            isOk = true;
        }
        
        if (isOk)
        {
            // посчитанные данные заносим в БД
            if (tablesChanged)
            {
                // Сохранение запускается в отдельный поток.
                ProgressDialog progressDialog = new ProgressDialog(this);
                // The user cannot cancel the save while it runs.
                progressDialog.setEnableBtnCancel(false);
                // One step per examination, matching the one publish call per loop pass in
                // SaveTask.
                progressDialog.setMax(examinations.size());
                SaveTask saveTask = new SaveTask(progressDialog);
                // The worker is started before the progress dialog is shown, so showing it cannot
                // hold back the start of saving. done() later disposes both the progress dialog
                // and this form.
                saveTask.execute();
                progressDialog.setVisible(true);
                // управление будет возвращено изнутри saveTask.done();
            }
            else
            {
                saved = true;
                this.dispose();
            }
        }
        else
        {
            // The validation message is appended after the fixed prefix.
            String text = "Cохранить невозможно, так как не все поля заполнены: " + validationError;
            SUtil.Msgbox(this, text);
        }
    }//GEN-LAST:event_saveButtonActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addCustomButton;
    private javax.swing.JButton addJobButton;
    private javax.swing.JButton calendarButton;
    private javax.swing.JButton deleteCustomButton;
    private javax.swing.JButton deleteJobButton;
    private javax.swing.JButton editCustomButton;
    private javax.swing.JButton saveButton;
    private AutoCompleteComboBox professionBox;
    private AutoCompleteComboBox subdivisionBox;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel directionDateLabel;
    private javax.swing.JLabel subdivisionLabel;
    private javax.swing.JLabel directionNumberLabel;
    private javax.swing.JLabel jobsLabel;
    private javax.swing.JLabel customJobsLabel;
    private javax.swing.JLabel professionLabel;
    private javax.swing.JSeparator separator;
    private ResultTextPanel summaryPanel;
    private PanelWithTable customJobsTable;
    private PanelWithTable jobsTable;
    private ru.medsoftpro.util.SDataTextField dateField;
    private javax.swing.JTextField numberField;
    // End of variables declaration//GEN-END:variables
}
