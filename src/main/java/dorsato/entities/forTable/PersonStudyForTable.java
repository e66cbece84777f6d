/*
 * Builds a row for one study result of a person: study name, result value, result date, output
 * file name and a print-blank flag. The row also holds an obligat flag taken from the study.
 */
package dorsato.entities.forTable;

import dorsato.entities.PersonStudy;

import ru.medsoftpro.util.table.TableRow;

public class PersonStudyForTable extends TableRow {
	private final Integer id;

	private final boolean obligat;

	public PersonStudyForTable(PersonStudy personStudy) {
		id = personStudy.getId();

		// A null obligat value counts as false.
		if (personStudy.getStudy().getObligat() != null && personStudy.getStudy().getObligat()) {
			obligat = true;
		} else {
			obligat = false;
		}

		list.add(personStudy.getStudyName());
		
		addToList(personStudy.getResultValue());
		addToList(personStudy.getDateResult());
		addToList(personStudy.getFileOutName());
		// The print-blank flag is the fifth cell, at index 4, and starts false. setPrintBlank and
		// getValuePrintBlank address it by that index, so they rely on exactly four cells being
		// added before it.
		list.add(false);
	}

	public boolean isObligat() {
		return obligat;
	}

	@Override
	public Integer getId() {
		return id;
	}
	
	public void setPrintBlank(boolean val){
		list.set(4, val);
	}
	public boolean getValuePrintBlank(){
		// The cast is to Boolean because setPrintBlank stores only boolean values at this index.
		return (Boolean) list.get(4);
	}
}
