package dorsato.entities.forTable;

import dorsato.entities.Client;

import ru.medsoftpro.util.table.TableRow;

import unnamed.UserLevel;
import unnamed.ReportFormatter;

/**
 * <p>
 * Класс, в котором хранятся данные таблицы, в которой отображается список пользователей
 * </p>
 *
 */
public class ClientForTable extends TableRow {
	/**
	 * Kept outside the cells so the row can be matched to its Client by id.
	 */
	private Integer id;

	/**
	 * Конструктор класса
	 * @param client Полученный врач из БД, которого мы разбиваем на поля
	 */
	public ClientForTable(Client client) {
		id = client.getId();
		list.add(ReportFormatter.formatFullName(client.getSurname(), client.getName(), client.getPatronymic()));
		if (client.getPost() != null) {
			list.add(client.getPost());
		} else {
			list.add("");
		}
		list.add(isBool(client.getBossVk()));
		list.add(isBool(client.getMemberVk()));
		list.add(isBool(client.getSecretary()));

		// A client with surname "admin" always shows level index 0, whatever level is stored.
		// Surname must not be null here.
		if(client.getSurname().equals("admin")){
			list.add(UserLevel.levelName(UserLevel.levelByIndex(UserLevel.ADMIN_LEVEL)));
		}
		else{
			list.add(UserLevel.levelName(client.getLevel()));
		}
	}
	
	/**
	 * Null counts as false, so a missing flag shows as an unchecked cell.
	 */
	public static boolean isBool(Boolean bool){
		if(bool == null){
			return false;
		}
		else{
			return bool;
		}
	}

	@Override
	public Integer getId() {
		return id;
	}

}
