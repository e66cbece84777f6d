/*
 * Builds a four-cell row for choosing a register to copy: company name, register name, creation
 * date and count of examinations not deleted. The row also keeps the company's id for callers.
 */
package dorsato.entities.forTable;

import java.text.DateFormat;

import dorsato.entities.RegisterExaminations;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ReportFormatter;

public class RegisterExaminationsForTableForCopy extends TableRow {
	private Integer id;
	
	private Integer idCompany;

	public RegisterExaminationsForTableForCopy(RegisterExaminations registerExams) {
		id = registerExams.getId();
		
		// The company is dereferenced without a check, so the register must have a company.
		idCompany = registerExams.getCompany().getId();
		
		list.add(registerExams.getCompanyName());
		
		list.add(registerExams.getRegisterName());
		
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		list.add(df.format(registerExams.getDateCreate()));
		
		// The count leaves out deleted examinations, so it can be smaller than the register's full
		// list.
		list.add(ReportFormatter.countNotDeleted(registerExams.getExaminations()));
		
	}

	@Override
	public Integer getId() {
		return id;
	}
	
	public Integer getIdCompany() {
		return idCompany;
	}

}
