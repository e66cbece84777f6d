/*
 * Wraps a job as a two-cell row of its code and name, keyed by the job's id.
 */
package dorsato.entities.forTable;

import dorsato.entities.Job;

import ru.medsoftpro.util.table.TableRow;

public class JobForTable extends TableRow {
	private final Integer id;
	
	public JobForTable(Job job) {
		id = job.getId();
		
		list.add(job.getJobId());
		list.add(job.getJobName());
	}

	@Override
	public Integer getId() {
		return id;
	}

}
