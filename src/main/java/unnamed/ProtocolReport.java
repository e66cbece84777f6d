/*
 * Fills the protocol preview form from one examination and shows it. show() calls fillFields and
 * then starts the dialog. fillFields writes the person and examination fields directly and takes
 * four of them from helpers: the company line, the list of study results, the conclusion and the
 * psychiatrist signatures. appendValue is shared by the study list, skipping empty values and
 * formatting dates.
 */
package unnamed;

import java.awt.Window;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import dorsato.entities.Examination;
import dorsato.entities.Person;
import dorsato.entities.PersonStudy;
import dorsato.entities.Psychiatr;

import ru.medsoftpro.report.PreviewManagerDialog;

/**
 * Класс предназначен для вывода на экран протокола.
 */
public final class ProtocolReport {

    /** Осмотр. */
    private final Examination examination;
    
    /** Диалог печатных форм. */
    private final PreviewManagerDialog dialog;

    /**
     * Конструктор.
     * 
     * @param parent аналог родительского класса.
     * @param examination экспертное освидетельствование (осмотр).
     */
    public ProtocolReport(Window parent, Examination examination) {
        
        this.examination = examination;
        
        URL url = getClass().getResource("/dorsato/res/protocol.udx");
        dialog = new PreviewManagerDialog(parent, url);
        ReportHelper.setupPreview(dialog);
    }

    /**
     * Вывести на экран печатную форму.
     */
    public final void show() {
        // Fields are filled before start() so the preview opens with current data.
        fillFields();
        dialog.start();
    }
    
    /**
     * Заполнить поля формы.
     */
    private void fillFields() {

        // Earlier values are cleared so that, for example, a COMPLAINTS_YES line from a previous
        // show() does not stay visible.
        dialog.clearDynamicFields();
        
        // удобная ссылка
        Person p = examination.getPerson();
        
        ReportHelper.setIntegerField(dialog, "NUMBER", examination.getNumber());
        dialog.setText("HOSPITAL", ReportHelper.getHospitalAddress());
        ReportHelper.setDateParts(dialog, "DATE_GIVE_", examination.getDateGive(), false);
        dialog.setText("SURNAME", ReportFormatter.formatFullName(p.getSurname(), 
            p.getName(), p.getPatronymic()));
        ReportHelper.setDateField(dialog, "DATE_BIRTH", p.getDateBirth());
        ReportHelper.setStringField(dialog, "ADRESS",
            ReportFormatter.formatFullAddress(p.getRegion(), p.getDistrict(), 
                p.getVillage(), p.getStreet(), p.getHouse(), p.getFlat()));
        
        // дата приема
        ReportHelper.setDateField(dialog, "DATE_EXAM", examination.getDateIssued());
        
        ReportHelper.setStringField(dialog, "COMPANY", buildCompanyLine());
        ReportHelper.setStringField(dialog, "DOCTORS", 
                ReportHelper.getDoctorsText(examination));
        ReportHelper.setStringField(dialog, "COMPLAINTS", examination.getComplaints());
        
        // The "yes" line shows for non-null, non-empty complaints other than "нет" in any letter
        // case. "Нет", null or "" show the "no" line instead.
        if ( (examination.getComplaints() != null) && (!examination.getComplaints().isEmpty()) && (!examination.getComplaints().toLowerCase().equals("нет")) )
            dialog.setLineVisible("COMPLAINTS_YES", true);
        else
            dialog.setLineVisible("COMPLAINTS_NO", true);
        
        ReportHelper.setStringField(dialog, "ANAMNESIS", examination.getAnamnesis());
        ReportHelper.setStringField(dialog, "STATUS", examination.getStatus());
        ReportHelper.setStringField(dialog, "PSYCH_STATUS", examination.getPsychStatus());
        ReportHelper.setStringField(dialog, "EXAMINATION", buildStudies());
        ReportHelper.setStringField(dialog, "CONCLUSION", buildConclusion());
        ReportHelper.setStringField(dialog, "RECOMENDATIONS", 
                examination.getRecomendations());
        
        // фамилия председателя врачебной комиссии
        ReportHelper.setStringField(dialog, "BOSS_VK", 
                ReportHelper.getBossText(examination));
        
        // один или два психиатра
        List<Psychiatr> psychiatrList;
        // With more than two psychiatrists only the first two are printed. With none, both fields
        // stay empty.
        if ((psychiatrList = ReportHelper.getPsychiatrList(examination)).size() > 1) {
            ReportHelper.setDoctorField(dialog, "PSYCHIATR_1", psychiatrList.get(0));
            ReportHelper.setDoctorField(dialog, "PSYCHIATR_2", psychiatrList.get(1));
        } else if (psychiatrList.size() == 1) {
            ReportHelper.setDoctorField(dialog, "PSYCHIATR_1", psychiatrList.get(0));
        }
        
    }
    
    // название организации и данные направления
    private String buildCompanyLine() {
        
        StringBuilder txt = new StringBuilder();
        // The trailing space is left in place for the optional parts; trim() removes whatever is
        // last.
        txt.append(examination.getRegisterExaminations().getCompanyName()).append(" ");
        
        if (examination.getDateDirect() != null) {
            // The value is appended through its toString(), not through a date format.
            txt.append("Дата направления: ").append(examination.getDateDirect());
            txt.append(" ");
        }

        if (examination.getNumberDirect() != null) {
            txt.append("Номер направления: ").append(examination.getNumberDirect());
            txt.append(" ");
        }
        
        // For example, company "X" with only number 15 gives "X Номер направления: 15".
        return txt.toString().trim();
    }
    
    // результаты исследований
    private String buildStudies() {
        
        StringBuilder txt = new StringBuilder();
        
        // Each study adds its date, name and value. Null or empty values are skipped, but the
        // separators are still appended, so a study with no value ends as "name: , ".
        for (PersonStudy personStudy : examination.getListPersonStudy()) {
            appendValue(txt, personStudy.getDateResult());
            appendValue(txt, " ");
            appendValue(txt, personStudy.getStudyName());
            appendValue(txt, ": ");
            appendValue(txt, personStudy.getResultValue());
            appendValue(txt, ", ");
        }
        
        String res = txt.toString();
        // Only the final ", " is removed. For example, "A: 1, B: 2, " becomes "A: 1, B: 2".
        if (res.endsWith(", ")) {
            res = res.substring(0, res.length()-2);
        }
        
        return res;
    }
    
    // формирование заключения
    private String buildConclusion() {

        // Defaults to fit, so a result code that matches none of the checks below prints the fit
        // name.
        CodeName result = ReportFormatter.FIT_RESULT;
        
        if (examination.getExamResult() == null
                || examination.getExamResult().equals(ReportFormatter.CONCLUSION_MISSING_RESULT.code))
            result = ReportFormatter.CONCLUSION_MISSING_RESULT;
        
        // This check runs second, so the unfit code always ends with the unfit name.
        if (examination.getExamResult() != null
                && examination.getExamResult().equals(ReportFormatter.UNFIT_RESULT.code))
            result = ReportFormatter.UNFIT_RESULT;
        
        // текст
        String res = result.name;
        
        // The returned text starts with the result's name. A non-empty conclusion follows after a
        // "\n\r" line break.
        if (examination.getConclusion() != null && !examination.getConclusion().isEmpty())
            res = res + "\n\r" + examination.getConclusion();
        
        return res;
    }

    // добавить значение в строку
    private static void appendValue(StringBuilder txt, Object data) {
        
        // Skips null values and values whose text is empty.
        if (data == null || data.toString().isEmpty())
            return;
        
        if (data instanceof Date) {
            // Dates are printed in the default locale's medium style; other values use toString().
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            txt.append(df.format(data));
        } else
            txt.append(data.toString());
    }

}
