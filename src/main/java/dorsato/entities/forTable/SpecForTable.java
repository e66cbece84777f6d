package dorsato.entities.forTable;

import dorsato.entities.Client;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ReportFormatter;

/**
 * <p>
 * Класс, в котором хранятся данные таблицы, в которой отображается список специалистов
 * </p>
 *
 */
public class SpecForTable extends TableRow {
	private Integer id;

	/**
	 * Конструктор класса с параметрами
	 * @param client Полученный клиент из БД, которого мы разбиваем на поля
	 */
	public SpecForTable(Client client) {
		id = client.getId();
		
		// Uses the short name form.
		list.add(ReportFormatter.formatShortName(client.getSurname(), client.getName(), client.getPatronymic()));
		if (client.getPost() != null) {
			list.add(client.getPost());
		} else {
			list.add("");
		}
		// The location is shown as "name, place", e.g. "A" and "B" give "A, B". A missing location
		// gives a blank cell.
		if (client.getLocation() != null) {
			list.add(client.getLocation().getLocationName() + ", " + client.getLocation().getLocationPlace());
		} else {
			list.add("");
		}
	}

	@Override
	public Integer getId() {
		return id;
	}

}
