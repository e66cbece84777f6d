/*
 * Builds a two-cell row for a study: its name, and its location name and place joined by a comma.
 * The row also keeps default-include and obligat flags for callers.
 */
package dorsato.entities.forTable;

import dorsato.entities.Study;

import ru.medsoftpro.util.table.TableRow;

public class StudyForTable extends TableRow {
	private final Integer id;
	
	private boolean include = false;
	
	private boolean obligat;

	public StudyForTable(Study study) {
		id = study.getId();

		list.add(study.getStudy());
		
		// A study without a location gets an empty second cell.
		if (study.getLocation() != null) {
			list.add(study.getLocation().getLocationName()+", "+ study.getLocation().getLocationPlace()); //locationName + locationPlace
		} else {
			list.add("");
		}
		
		// Both flags start false, and a null value leaves them false; only an explicit true sets
		// them.
		if (study.getDefaultInclude()!=null && study.getDefaultInclude()) {
			include = true;
		}
		
		if (study.getObligat()!=null && study.getObligat()) {
			obligat = true;
		}
	}
	
	@Override
	public Integer getId() {
		return id;
	}

	public boolean isInclude() {
		return include;
	}

	public boolean isObligat() {
		return obligat;
	}

}
