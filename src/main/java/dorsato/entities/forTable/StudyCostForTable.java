/*
 * Builds a two-cell row of a study's name and its cost as formatted currency text.
 */
package dorsato.entities.forTable;

import dorsato.entities.Study;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ReportFormatter;

public class StudyCostForTable extends TableRow {
	private Integer id;

	public StudyCostForTable(Study study) { 
		id = study.getId();
		
		list.add(study.getStudy());		
		// The cost is shown as text rather than a number, so sorting this column follows the
		// formatted string.
		list.add(ReportFormatter.formatCurrency(study.getCost()));
	}

	@Override
	public Integer getId() {
		return id;
	}

}
