/*
 * Turns a person into a three-cell row: full name, birth date in the default locale's medium date
 * format, and an address formatted from village, street, house and flat.
 */
package dorsato.entities.forTable;

import java.text.DateFormat;

import dorsato.entities.Person;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ReportFormatter;

/**
 * <p>
 * Класс, в котором хранятся данные таблицы, в которой отображается пациент
 * </p>
 *
 */
public class PersonForTable extends TableRow {
	private Integer id;

	public PersonForTable(Person person) {
		id = person.getId();
		
		list.add(ReportFormatter.formatFullName(person.getSurname(), person.getName(), person.getPatronymic()));
		
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		
		// A null birth date gives an empty cell instead of reaching the formatter, which keeps the
		// address in the third column.
		if(person.getDateBirth() != null){
		list.add(df.format(person.getDateBirth()));
		}else{
			list.add("");
		}
		
		list.add(ReportFormatter.formatAddress(person.getVillage(), person.getStreet(), person.getHouse(), person.getFlat()));
	}

	@Override
	public Integer getId() {
		return id;
	}

}
