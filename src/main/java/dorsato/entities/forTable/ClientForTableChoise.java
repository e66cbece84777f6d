/*
 * Turns either a psychiatrist record or a client record into one table row of three cells: full
 * name, post and a secretary flag. For a psychiatrist, all three values come from its doctor. The
 * id is the source object's id. Only the constructor that ran keeps its source object, so exactly
 * one of getPsychiatr and getClient returns non-null for a given row.
 */
package dorsato.entities.forTable;

import dorsato.entities.Client;
import dorsato.entities.Psychiatr;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ReportFormatter;

/**
 * <p>
 * Класс, в котором хранятся данные таблицы, в которой отображается список докторов (клиентов)
 * </p>
 *
 */
public class ClientForTableChoise extends TableRow {
	
	private Integer id;
	
	/**
	 * Only one of these two references is set, by whichever constructor built the row, and the
	 * other stays null; callers can tell the source of a row by which getter is non-null.
	 */
	private Psychiatr psychiatr = null;
	private Client client = null;

	/**
	 * Конструктор класса с параметрами
	 * @param psychiatr Psychiatr
	 */
	public ClientForTableChoise(Psychiatr psychiatr) {
		id = psychiatr.getId();
		this.psychiatr = psychiatr;
		
		list.add(ReportFormatter.formatFullName(psychiatr.getDoctor().getSurname(), psychiatr.getDoctor().getName(), psychiatr.getDoctor().getPatronymic()));
		// A null post becomes an empty cell, so the row always has three cells.
		if (psychiatr.getDoctor().getPost() != null) {
			list.add(psychiatr.getDoctor().getPost());
		} else {
			list.add("");
		}
			
		// A null secretary flag counts as false, so the third cell is always a plain Boolean; for
		// example, getSecretary() returning null adds false.
		if (psychiatr.getDoctor().getSecretary() != null && psychiatr.getDoctor().getSecretary()) {
			list.add(true);
		} else {
			list.add(false);
		}
	}
	
	/**
	 * Конструктор класса с параметрами
	 * @param client Client
	 */
	public ClientForTableChoise(Client client) {
		id = client.getId();
		this.client = client;
		
		list.add(ReportFormatter.formatFullName(client.getSurname(), client.getName(), client.getPatronymic()));
		if (client.getPost() != null) {
			list.add(client.getPost());
		} else {
			list.add("");
		}
		if (client.getSecretary() != null && client.getSecretary()) {
			list.add(true);
		} else {
			list.add(false);
		}
	}

	@Override
	public Integer getId() {
		return id;
	}

	public Psychiatr getPsychiatr() {
		return psychiatr;
	}

	public Client getClient() {
		return client;
	}
	
}
