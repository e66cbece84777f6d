/*
 * Builds a three-cell row for a register of examinations: name, creation date and count of
 * examinations not deleted. The row also keeps a deleted flag outside the cells. A second
 * constructor makes a blank row with only the id.
 */
package dorsato.entities.forTable;

import java.text.DateFormat;

import dorsato.entities.RegisterExaminations;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ReportFormatter;

/**
 * Грид для реестра осмотров в компаниях 
 */
public class RegisterExaminationsForTable extends TableRow {
	private final Integer id;
	private boolean deleted;

	public RegisterExaminationsForTable(RegisterExaminations registerExams) {
		id = registerExams.getId();

		list.add(registerExams.getRegisterName());
		
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		// The creation date is passed to the formatter without a null check.
		list.add(df.format(registerExams.getDateCreate()));

		list.add(ReportFormatter.countNotDeleted(registerExams.getExaminations()));
		
		// Deletion is kept as a field rather than a cell, for callers to check.
		deleted = ReportFormatter.isTrue(registerExams.getDeleted());
	}
	
	// Строка с пустыми колонками
	public RegisterExaminationsForTable(RegisterExaminations registerExams, String proxy) {
		// Only the id is taken from the register. Three blank cells keep the column count, and
		// deleted stays false.
		id = registerExams.getId();

		list.add("");
		list.add("");
		
		list.add("");
	}
	
	@Override
	public Integer getId() {
		return id;
	}

	public boolean isDeleted() {
		return deleted;
	}

}
