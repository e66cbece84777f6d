/*
 * Builds a two-cell table row for a company, holding its display name and formatted address. The
 * row also keeps a deleted flag that is not shown in any cell.
 */
package dorsato.entities.forTable;

import dorsato.entities.Company;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ReportFormatter;

public class CompanyForTable extends TableRow {
	private final Integer id;
	private final boolean deleted;
	
	public CompanyForTable(Company company) {
		id = company.getId();
		
		// The short name is used only when it is non-null and non-empty; an empty short name falls
		// back to the full company name.
		if (company.getCompanyShortName() != null && !company.getCompanyShortName().isEmpty() ) {
			list.add(company.getCompanyShortName());
		} else {
			list.add(company.getCompanyName());
		}
		
		list.add(ReportFormatter.formatAddress(company.getVillage(), company.getStreet(), company.getHouse(), company.getFlat()));
		
		// Deletion is kept as a field rather than a cell, so callers can check it without it
		// showing in a column.
		deleted = ReportFormatter.isTrue(company.getDeleted());
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	public boolean isDeleted() {
		return deleted;
	}
}
