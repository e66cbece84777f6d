/*
 * Fills the fields of a print-form template for one examination and shows it in a preview dialog.
 * The constructor loads the template resource into a PreviewManagerDialog and applies the common
 * preview setup. print clears the dynamic fields left by an earlier call, calls fillFields, then
 * starts the dialog. Subclasses pass another template through the package-private constructor and
 * override fillFields, calling this version first so the title-page fields are set too.
 */
package unnamed;

import java.awt.Window;

import dorsato.entities.Examination;
import dorsato.entities.Person;

import ru.medsoftpro.report.PreviewManagerDialog;

/**
 * Печать медицинской карты пациента, получающего медицинскую помощь в амбулаторных условиях
 * (форма №025/у).
 */
public class CardPrinter {

    /** Осмотр. */
    final Examination examination;

    /** Диалог печатных форм. */
    final PreviewManagerDialog dialog;

    public CardPrinter(Window owner, Examination examination) {
        // The default template is the title page of form 025/u; CommunityCardPrinter passes its
        // own template through the other constructor.
        this(owner, examination, "/dorsato/res/card_025.udx");
    }

    CardPrinter(Window owner, Examination examination, String template) {
        this.examination = examination;
        // The path is resolved against this class, so a leading slash means the classpath root;
        // the dialog is built once and reused by every print call.
        dialog = new PreviewManagerDialog(owner, getClass().getResource(template));
        ReportHelper.setupPreview(dialog);
    }

    /**
     * Вывести на экран печатную форму.
     */
    public final void print() {
        // Clearing first keeps values from an earlier print of this printer out of fields that
        // this call leaves unset.
        dialog.clearDynamicFields();
        fillFields();
        dialog.start();
    }

    /**
     * Титульный лист карты: учреждение и данные пациента.
     */
    void fillFields() {
        Person p = examination.getPerson();
        // The setting is read as text with default "false"; Boolean.parseBoolean is true only for
        // "true" in any letter case, so any other or missing value selects the address without the
        // hospital.
        dialog.setText("HOSPITAL", Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("PRINT_ORGANIZATION", "false"))
                ? ReportHelper.getHospitalAddress() : ReportHelper.getAddressWithoutHospital());
        ReportHelper.setStringField(dialog, "OGRN", ReportHelper.getAnyDataValue("OGRN"));
        ReportHelper.setStringField(dialog, "NUMBER", examination.getNumberSt());
        ReportHelper.setDateField(dialog, "DATE", examination.getDateIssued());
        dialog.setText("SURNAME", ReportFormatter.formatFullName(p.getSurname(), p.getName(), p.getPatronymic()));
        dialog.setText("SEX", ReportHelper.sexName(p.getSex()));
        ReportHelper.setDateField(dialog, "DATE_BIRTH", p.getDateBirth());
        dialog.setText("ADRESS", ReportFormatter.formatFullAddress(p.getRegion(), p.getDistrict(),
                p.getVillage(), p.getStreet(), p.getHouse(), p.getFlat()));
        ReportHelper.setStringField(dialog, "PHONE", p.getPhone());
        ReportHelper.setStringField(dialog, "POLIS", p.getPolis());
        // Серия и номер паспорта через пробел, пустые части пропускаются.
        dialog.setText("PASSPORT", ReportFormatter.formatFullName(p.getPassportSer(), p.getPassportNum(), null));
        // The work place text is taken from the whole examination, not from the person.
        dialog.setText("WORK_PLACE", ReportHelper.getCompanyInfo(examination));
        ReportHelper.setStringField(dialog, "SUBDIVISION", examination.getSubdivision());
        ReportHelper.setStringField(dialog, "PROFESSION", examination.getProfession());
    }
}
