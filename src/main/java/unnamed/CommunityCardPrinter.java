/*
 * Prints the combined form: the title page that CardPrinter fills plus the examination record, on
 * a template of its own. fillFields first sets the inherited fields, then adds the dates, factors,
 * doctors, free-text findings, a studies list built line by line, the conclusion and the
 * commission chief.
 */
package unnamed;

import java.awt.Window;

import dorsato.entities.Examination;
import dorsato.entities.PersonStudy;

/**
 * Печать объединенной формы №025/у: титульный лист медицинской карты вместе с записью
 * освидетельствования (жалобы, анамнез, статус, исследования, заключение).
 */
public final class CommunityCardPrinter extends CardPrinter {

    public CommunityCardPrinter(Window owner, Examination examination) {
        super(owner, examination, "/dorsato/res/card_025_community.udx");
    }

    @Override
    void fillFields() {
        // Base fields first; the names set below differ from the inherited ones, so none is
        // overwritten.
        super.fillFields();
        ReportHelper.setDateField(dialog, "DATE_EXAM", examination.getDateIssued());
        ReportHelper.setDateField(dialog, "DATE_GIVE", examination.getDateGive());
        dialog.setText("FACTORS", ReportFormatter.getJobIdsText(examination));
        dialog.setText("DOCTORS", ReportHelper.getDoctorsText(examination));
        ReportHelper.setStringField(dialog, "COMPLAINTS", examination.getComplaints());
        ReportHelper.setStringField(dialog, "ANAMNESIS", examination.getAnamnesis());
        ReportHelper.setStringField(dialog, "STATUS", examination.getStatus());
        ReportHelper.setStringField(dialog, "PSYCH_STATUS", examination.getPsychStatus());
        // Исследование на строке: "название: результат (дата)".
        StringBuilder studies = new StringBuilder();
        // Example: study A with result "норма" and a date, then study B with no result and no
        // date, give "A: норма (date)", the separator, then "B: ". An empty list sets the field to
        // an empty string.
        for (PersonStudy study : examination.getListPersonStudy()) {
            if (studies.length() > 0) {
                // The separator goes before every study but the first, so the text never ends with
                // a line break.
                studies.append("\n\r");
            }
            studies.append(study.getStudyName()).append(": ");
            if (study.getResultValue() != null) {
                studies.append(study.getResultValue());
            }
            if (study.getDateResult() != null) {
                studies.append(" (").append(ReportHelper.formatDate(study.getDateResult())).append(")");
            }
        }
        dialog.setText("EXAMINATION", studies.toString());
        String conclusion = ReportFormatter.getExamResultName(examination);
        // Example: result name "Годен" and conclusion "нет" give "Годен\n\rнет"; a null or empty
        // conclusion leaves only the result name.
        if (examination.getConclusion() != null && !examination.getConclusion().isEmpty()) {
            conclusion = conclusion + "\n\r" + examination.getConclusion();
        }
        dialog.setText("CONCLUSION", conclusion);
        ReportHelper.setStringField(dialog, "RECOMENDATIONS", examination.getRecomendations());
        dialog.setText("BOSS_VK", ReportHelper.getBossText(examination));
    }
}
