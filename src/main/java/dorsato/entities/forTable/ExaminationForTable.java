/*
 * Turns an examination into a table row with these cells: the person's short name and birth date,
 * profession, subdivision, job count text, number, a result or reason cell, and a date or state
 * cell. Alongside the cells, it derives a status code, a hasDirect flag and the number for
 * callers. The status is set in steps, with later steps overwriting earlier ones. Deletion of the
 * examination, its register or the company overrides all of them.
 */
package dorsato.entities.forTable;

import java.text.DateFormat;

import dorsato.entities.Examination;
import dorsato.entities.Person;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ReportHelper;
import unnamed.ReportFormatter;

public class ExaminationForTable extends TableRow {
	private final Integer id;
	private final boolean hasDirect;
	/**
	 * Always ends as 100, 110, 120, 130 or 150, because every path through the constructor assigns
	 * at least one of these.
	 */
	private int status;
	
	private String number = null;
	
	public ExaminationForTable(Examination examination) {
		id = examination.getId();
		
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		Person person;
		
		// A missing person gives two fixed error cells in place of name and birth date, keeping
		// the column layout.
		if ((person = examination.getPerson()) != null) {		
			list.add(ReportFormatter.formatShortName(person.getSurname(), person.getName(), person.getPatronymic()));
		
			if (person.getDateBirth() != null) {
				list.add(df.format(person.getDateBirth()));
			} else {
				list.add("");
			}
		} else {
			list.add("null - ошибка");
			list.add("null - ошибка");
		}
		list.add(examination.getProfession());
		list.add(examination.getSubdivision());
		list.add(getLine(examination));
		
		// An empty trimmed job count text means hasDirect is false; any other text sets it to
		// true.
		if (getLine(examination).isEmpty()) {
			hasDirect = false;
		} else {
			hasDirect = true;
		}
		
		if (examination.getNumberSt() != null) {
			list.add(examination.getNumberSt());
			// 130 is provisional here: a set issue date replaces it with 120, and deletion
			// replaces it with 150.
			number = examination.getNumberSt();
			status = 130;
		} else {
			list.add("");
		}
		
		// Each branch adds exactly two cells. For example, no issue date, a non-passage reason and
		// no number give the reason name, the fixed "не прошел" text and status 100.
		if (examination.getDateGive() != null) {
			list.add(ReportFormatter.getExamResultName(examination));
			list.add(df.format(examination.getDateGive()));
			status = 120;
		} else if (examination.getNonPassage() == null && examination.getNumberSt() == null) {
			list.add("");
			list.add("");
			status = 110;
		} else if (examination.getNonPassage() != null && examination.getNumberSt() == null) {
			list.add(ReportFormatter.getReasonName(examination.getNonPassage()));
			list.add("не прошел");
			status = 100;
		} else {
			// This branch is reached only when the number is set but there is no issue date. The
			// status keeps 130 from above, and the cell shows the non-complete reason.
			list.add(ReportFormatter.getReasonName(examination.getNonComplete()));
			
			// With this flag on, an examination without study results reads as not started rather
			// than not finished.
			if (ReportHelper.indicateNotStartedExam) {
				if (ReportFormatter.hasNoStudyResults(examination)) {
					list.add("не приступил");
				} else {
					list.add("не завершил");
				}
			} else {
				list.add("не завершил");
			}
		}
		
		// Deletion of the examination, its register or the register's company overrides every
		// status above with 150. Reaching these flags needs both the register and the company to
		// be present.
		if (ReportFormatter.isTrue(examination.getDeleted()) || ReportFormatter.isTrue(examination.getRegisterExaminations().getDeleted()) || ReportFormatter.isTrue(examination.getRegisterExaminations().getCompany().getDeleted())) {
			status = 150;
		}
	}
	
	public int getStatus() {
		return status;
	}
	
	public boolean hasDirect() {
		return hasDirect;
	}
	
	private String getLine(Examination examination) {
		return ReportFormatter.getJobsCountText(examination).trim();
	}

	@Override
	public Integer getId() {
		return id;
	}
	
	public String getNumber() {
		return number;
	}
}
