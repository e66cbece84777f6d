package dorsato.entities.forTable;

import dorsato.entities.Location;

import ru.medsoftpro.util.table.TableRow;

/**
 * <p>
 * Класс, в котором хранятся данные таблицы, в которой отображается подразделение (подразделение психиатрической комиссии) и их место нахождения
 * </p>
 *
 */
public class LocationForTable extends TableRow {
	private Integer id;

	/**
	 * Конструктор класса с параметрами
	 * @param location
	 */
	public LocationForTable(Location location) {
		id = location.getId();

		// Two cells: location name, then location place, in that order.
		list.add(location.getLocationName());
		list.add(location.getLocationPlace());
	}

	@Override
	public Integer getId() {
		return id;
	}

}
