/*
 * Builds a journal row for an examination: the person's short name and birth date, company and
 * register names, job count text, number, date issued, and an issue date or state cell. It also
 * derives a hasDirect flag from the job count text and a status code set in steps. No deletion
 * check changes the status here.
 */
package dorsato.entities.forTable;

import java.text.DateFormat;

import dorsato.entities.Examination;
import dorsato.entities.Person;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ReportFormatter;

public class ExaminationJournalForTable extends TableRow {
	private Integer id;
	private boolean hasDirect;
	private int status;

	public ExaminationJournalForTable(Examination examination) {
		id = examination.getId();
		
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		Person person;
		
		// The person is dereferenced in the same expression that fetches it, so an examination
		// without a person throws here.
		list.add(ReportFormatter.formatShortName((person = examination.getPerson()).getSurname(), person.getName(), person.getPatronymic()));
		
		if (person.getDateBirth() != null) {
			list.add(df.format(person.getDateBirth()));
		} else {
			list.add("");
		}
		
		list.add(examination.getRegisterExaminations().getCompany().getCompanyName());
		
		list.add(examination.getRegisterExaminations().getRegisterName());
		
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
			// 130 is provisional; a set issue date replaces it with 120 below.
			status = 130;
		} else {
			list.add("");
		}
		
		if (examination.getDateIssued() != null) {
			list.add(df.format(examination.getDateIssued()));
		} else {
			list.add("");
		}
		
		// Each branch adds one cell. For example, a number with no issue date reaches the last
		// branch, which shows "не завершил" and keeps status 130. With no number, no issue date
		// and no non-passage reason, the cell is empty and the status is 110.
		if (examination.getDateGive() != null) {
			list.add(df.format(examination.getDateGive()));
			status = 120;
		} else if (examination.getNonPassage() == null && examination.getNumberSt() == null) {
			list.add("");
			status = 110;
		} else if (examination.getNonPassage() != null && examination.getNumberSt() == null){
			list.add("не прошел");
			status = 100;
		} else {
			list.add("не завершил");
		}
	}
	
	public int getStatus(){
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

}
