/*
 * Builds a four-cell row for copying an examination: the person's short name, birth date,
 * profession, and a combined factors and job ids text.
 */
package dorsato.entities.forTable;

import dorsato.entities.Examination;
import dorsato.entities.Person;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ReportFormatter;

public class ExaminationForCopyDirectTable extends TableRow {
	private final Integer id;
	
	public ExaminationForCopyDirectTable(Examination examination) {
		id = examination.getId();
		Person person;
	
		// Without a person, both the name cell and the birth-date cell show a fixed error text, so
		// the four-column layout is kept.
		if ((person = examination.getPerson()) != null) {
			addToList(ReportFormatter.formatShortName(person.getSurname(), person.getName(), person.getPatronymic()));
			addToList(person.getDateBirth());
		} else {
			list.add("null - ошибка");
			list.add("null - ошибка");
		}
	
		list.add(examination.getProfession());
		
		list.add(getLine(examination));
	}
	
	/**
	 * Joins the two texts with a space and trims the result, so an empty part leaves no stray
	 * space; for example, an empty first part and "1.2" give "1.2".
	 */
	private String getLine(Examination examination ) {
		return (ReportFormatter.emptyFactorsText() +" "+ ReportFormatter.getJobIdsText(examination)).trim();
	}

	@Override
	public Integer getId() {
		return id;
	}

}
