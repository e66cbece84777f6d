package unnamed;

import dorsato.entities.Company;
import dorsato.entities.RegisterExaminations;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.Verifyer;

/**
 * Проверяет корректность полей списка сотрудников компании
 *
 */
@SuppressWarnings("serial")
public final class WorkerListVerifier extends Verifyer {

    private final Company company;

    public WorkerListVerifier(ComponentsManager componentsManager, RegisterExaminations register) {
        super(componentsManager);
        company = register.getCompany();
        if (isEmptyField("DATE_CREATE")) {
            addWrongBasicField("DATE_CREATE", "Не введена дата создания списка");
        }
        if (isEmptyField("LIST_NAME")) {
            addWrongBasicField("LIST_NAME", "Не введено название списка");
        }
        // This check runs even when the name is empty, and can add a second message for LIST_NAME
        // after the empty-name one. The list's own stored name does not count as taken.
        if(!get("LIST_NAME").equalsIgnoreCase(register.getRegisterName()) && ReportHelper.hasRegisterNamed(company, get("LIST_NAME"))){
            addWrongBasicField("LIST_NAME", "Список с таким названием уже существует");
        }
    }
}
