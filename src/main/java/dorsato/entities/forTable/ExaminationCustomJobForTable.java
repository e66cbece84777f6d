/*
 * Wraps a custom examination job name as a table row. The row comes either from an
 * ExaminationCustom or from a bare id and name, and keeps the name in a field apart from the
 * displayed cell.
 */
package dorsato.entities.forTable;

import dorsato.entities.ExaminationCustom;

import ru.medsoftpro.util.table.TableRow;

public class ExaminationCustomJobForTable extends TableRow {
	private Integer id;
	
	private String jobName;

	public ExaminationCustomJobForTable(ExaminationCustom examCustom) {
		id = examCustom.getId();
		
		// A null job name adds two empty cells, while a present name adds one, so the row width
		// differs between the two cases.
		if (examCustom.getJobName() == null) {
			list.add("");
			list.add("");
		} else {
			list.add(examCustom.getJobName());
		}
		
		// setJobName later changes only this field; the cell added above keeps the old text.
		jobName = examCustom.getJobName();
	}
	
	public ExaminationCustomJobForTable(int id, String jobName) {
		this.id = id;

		this.jobName = jobName;
		list.add(jobName);
	}
	
	public String getJobName() {
		return jobName;
	}
	
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	@Override
	public Integer getId() {
		return id;
	}

}
