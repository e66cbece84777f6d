/*
 * Checks, all within the constructor, whether seven address and company fields are empty,
 * recording a message against each empty one through the inherited Verifyer calls so that a caller
 * can read the results afterwards.
 */
package unnamed;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.Verifyer;

/**
 * Проверяет корректность полей адреса учреждения. 
 *
 */
@SuppressWarnings("serial")
public final class CompanyAddressVerifier extends Verifyer {

    public CompanyAddressVerifier(ComponentsManager componentsManager) {
        super(componentsManager);

        // Every check runs regardless of earlier results, so several messages can be recorded in
        // one pass, in this fixed order from house number to company name.
        if (isEmptyField("HOUSE")) {
            addWrongBasicField("HOUSE", "не введен номер дома");
        }
        if (isEmptyField("STREET")) {
            addWrongBasicField("STREET", "не введено название улицы");
        }
        if (isEmptyField("VILLAGE")) {
            addWrongBasicField("VILLAGE", "не введено название населенного пункта");
        }
        if (isEmptyField("REGION")) {
            addWrongBasicField("REGION", "не введено название региона");
        }
        if (isEmptyField("OKVED")) {
            addWrongBasicField("OKVED", "не введен вид экономической деятельности по ОКВЭД");
        }
        if (isEmptyField("OWNERSHIP")) {
            addWrongBasicField("OWNERSHIP", "не введена форма собственности");
        }
        if (isEmptyField("COMPANY_NAME")) {
            addWrongBasicField("COMPANY_NAME", "не введено наименование организации");
        }

    }

}
