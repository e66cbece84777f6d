/*
 * Fills the route sheet template for one examination and shows the preview. print clears the
 * dynamic fields and sets the header fields. It then builds three parallel column lists row by row
 * through addRow, in the order studies, chairman and commission members. Finally it passes the
 * lists to the dialog and starts it.
 */
package unnamed;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dorsato.entities.Client;
import dorsato.entities.Examination;
import dorsato.entities.Person;
import dorsato.entities.PersonStudy;
import dorsato.entities.Psychiatr;

import ru.medsoftpro.report.PreviewManagerDialog;

/**
 * Печать маршрутного листа: исследования и специалисты комиссии с кабинетами, где их проходят.
 */
public final class RouteSheetPrinter {

    /** Осмотр. */
    private final Examination examination;

    /** Диалог печатных форм. */
    private final PreviewManagerDialog dialog;

    /**
     * Parallel lists: index i in each one belongs to the same printed row, and addRow is the only
     * place that appends, which keeps their lengths equal.
     */
    private final List<String> numbers = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();
    private final List<String> locations = new ArrayList<String>();

    public RouteSheetPrinter(Window owner, Examination examination) {
        this.examination = examination;
        // The template is loaded from the classpath once, when the printer is constructed.
        dialog = new PreviewManagerDialog(owner, getClass().getResource("/dorsato/res/route_sheet.udx"));
        ReportHelper.setupPreview(dialog);
    }

    /**
     * Вывести на экран печатную форму.
     */
    public void print() {
        dialog.clearDynamicFields();
        Person p = examination.getPerson();
        dialog.setText("HOSPITAL", ReportHelper.getHospitalAddress());
        ReportHelper.setDateField(dialog, "DATE", new Date());
        ReportHelper.setStringField(dialog, "NUMBER", examination.getNumberSt());
        dialog.setText("SURNAME", ReportFormatter.formatFullName(p.getSurname(), p.getName(), p.getPatronymic()));
        ReportHelper.setDateField(dialog, "DATE_BIRTH", p.getDateBirth());
        dialog.setText("COMPANY", examination.getRegisterExaminations().getCompanyName());
        ReportHelper.setStringField(dialog, "SUBDIVISION", examination.getSubdivision());
        ReportHelper.setStringField(dialog, "PROFESSION", examination.getProfession());
        dialog.setText("FACTORS", ReportFormatter.getJobIdsText(examination));
        // Сначала исследования, затем председатель и члены комиссии.
        for (PersonStudy study : examination.getListPersonStudy()) {
            addRow(study.getStudyName(), ReportFormatter.getStudyLocation(study));
        }
        Client boss = ReportHelper.getBoss(examination);
        // The chairman row appears only when getBoss returns a client.
        if (boss != null) {
            addRow("Председатель ВК " + ReportFormatter.getClientShortName(boss), ReportFormatter.getClientLocation(boss));
        }
        for (Psychiatr psychiatr : examination.getListPsychiatr()) {
            Client doctor = psychiatr.getDoctor();
            // The post and a trailing space appear only when the post is not null; otherwise the
            // row starts with the short name.
            String post = doctor.getPost() == null ? "" : doctor.getPost() + " ";
            addRow(post + ReportFormatter.getClientShortName(doctor), ReportFormatter.getClientLocation(doctor));
        }
        dialog.setTextList("COL_1", numbers);
        dialog.setTextList("COL_2", names);
        dialog.setTextList("COL_3", locations);
        // Called only after every field and column list has been set.
        dialog.start();
    }

    private void addRow(String name, String location) {
        // Numbers are 1-based from the current size and continue across sections, so with three
        // studies the chairman row is "4".
        numbers.add(Integer.toString(numbers.size() + 1));
        names.add(name);
        locations.add(location);
    }
}
