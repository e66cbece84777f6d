/*
 * Builds an eight-cell search-result row for an examination: entry date, the person's short name,
 * birth date, company name, profession, a blank cell, number and issue date. Null dates and a null
 * number become empty text instead of reaching the date formatter.
 */
package dorsato.entities.forTable;

import java.text.DateFormat;

import dorsato.entities.Examination;
import dorsato.entities.Person;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ReportFormatter;

public class ExaminationForSearchTable extends TableRow {
	private Integer id;

	public ExaminationForSearchTable(Examination examination) {
		id = examination.getId();
		
		// A single medium date format for the default locale serves every date cell in the row.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		
		if (examination.getDateEnter() != null) {
			list.add(df.format(examination.getDateEnter()));
		} else {
			list.add("");
		}
		
		Person person;
		// The person is fetched and dereferenced in one expression, so an examination without a
		// person throws here. The birth-date check below reuses the same variable.
		list.add(ReportFormatter.formatShortName((person = examination.getPerson()).getSurname(), person.getName(), person.getPatronymic()));
		
		if (person.getDateBirth() != null) {
			list.add(df.format(person.getDateBirth()));
		} else {
			list.add("");
		}
		
		list.add(examination.getRegisterExaminations().getCompanyName());
		
		list.add(examination.getProfession());
		
		// This blank sixth cell sits between profession and number.
		list.add("");
		
		if (examination.getNumberSt() != null) {
			list.add(examination.getNumberSt());
		} else {
			list.add("");
		}
		
		if (examination.getDateGive() != null) {
			list.add(df.format(examination.getDateGive()));
		} else {
			list.add("");
		}
	}

	@Override
	public Integer getId() {
		return id;
	}
}
