/*
 * A fixed, in-memory table of staff specialties with numeric codes, filled once when the class
 * loads. It maps a code to its display name and fills a combo box with every name except the one
 * coded 500.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public final class SpecialtyList {

	private static List<Specialty> specialties = new ArrayList<Specialty>();
	
	static {
		specialties.add(new Specialty ("Психиатр-нарколог",400));
		specialties.add(new Specialty ("Невропатолог",300));
		specialties.add(new Specialty ("Председатель ВК",500));
		specialties.add(new Specialty ("Психиатр",100));
		specialties.add(new Specialty ("Терапевт",200));
		specialties.add(new Specialty ("Медсестра",600));	
		specialties.add(new Specialty ("Оператор",700));	
	}
	
	public static String getSpecialtyName (Integer code) {
		for (final Specialty specialty : specialties) {
			// code is unboxed for the comparison, so a null code throws NullPointerException,
			// while an unknown code such as 800 falls through to null.
			if (specialty.code == code)
				return specialty.name;
		}
		return null;
	}
	
	public static void fillComboBox (JComboBox combobox) {
		combobox.removeAllItems();
		for (final Specialty specialty : specialties) {
			// List order is kept, so combo positions do not follow code order: index 0 is code 400
			// and index 1 is code 300.
			if (specialty.code != 500)
				combobox.addItem(specialty.name);
		}
	}
}
