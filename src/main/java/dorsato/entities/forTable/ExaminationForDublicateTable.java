/*
 * Builds a six-cell row that places an examination in its company and register, followed by
 * profession, subdivision and number. The company is reached through the examination's register.
 */
package dorsato.entities.forTable;

import dorsato.entities.Examination;

import ru.medsoftpro.util.table.TableRow;

public class ExaminationForDublicateTable extends TableRow {
	private Integer id;
	
	public ExaminationForDublicateTable(Examination examination) {
		id = examination.getId();
		
		addToList(examination.getRegisterExaminations().getCompany().getCompanyName());
		// The second cell is always blank; it sits between the company name and the register name.
		list.add("");
		addToList(examination.getRegisterExaminations().getRegisterName());
		
		addToList(examination.getProfession());
		addToList(examination.getSubdivision());
		addToList(examination.getNumberSt());
	}

	@Override
	public Integer getId() {
		return id;
	}

}
