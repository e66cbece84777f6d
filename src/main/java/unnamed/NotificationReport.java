/*
 * Fills the notification preview form from one examination and shows it. show() runs fillFields
 * before starting the dialog, so the preview always opens with the data as it is at that moment.
 * fillFields writes the identity fields first. It then fills section "a" (with the job list) for a
 * fit result or section "b" for an unfit one, and finishes with the issue date, the commission
 * chair, the secretary and an optional order text. buildJobList and findSecretary are helpers that
 * derive two of those values from the same examination.
 */
package unnamed;

import java.awt.Window;
import java.net.URL;

import dorsato.entities.Client;
import dorsato.entities.Examination;
import dorsato.entities.ExaminationCustom;
import dorsato.entities.ExaminationJob;
import dorsato.entities.Person;
import dorsato.entities.Psychiatr;

import ru.medsoftpro.report.PreviewManagerDialog;

/**
 * Класс предназначен для вывода печатной формы уведомления.
 */
public final class NotificationReport {

    /** Осмотр. */
    private final Examination examination;
    
    /** Диалог предварительного просмотра. */
    private final PreviewManagerDialog dialog;

    /**
     * Конструктор.
     * 
     * @param parent аналог родительского класса.
     * @param examination экспертное освидетельствование (осмотр).
     */
    public NotificationReport(Window parent, Examination examination) {
        
        // Only the reference is kept, and the entity is read when show() runs, so edits made to it
        // before that appear in the form.
        this.examination = examination;
        
        URL url = getClass().getResource("/dorsato/res/notification.udx");
        dialog = new PreviewManagerDialog(parent, url);
        // The dialog is created and configured once, so repeated show() calls on this instance
        // reuse the same preview window.
        ReportHelper.setupPreview(dialog);
    }

    /**
     * Метод заполняет печатную форму данными и выводит ее на экран.
     */
    public final void show() {
        // Filling must come before start(), because the preview renders whatever the dynamic
        // fields hold when it opens.
        fillFields();
        dialog.start();
    }

    /**
     * Метод заполняет поля печатной формы данными.
     */
    private void fillFields() {

        // Values from an earlier show() are wiped first. Without this, a result changed from fit
        // to unfit would still show the section "a" texts alongside section "b".
        dialog.clearDynamicFields();
        
        // удобные ссылки
        Person p; 
        
        // обязательные поля
        ReportHelper.setIntegerField(dialog, "NUMBER", examination.getNumber());
        // The company name comes from the register's company entity, while WORKING_PLACE below
        // reads the register's own company name.
        dialog.setText("COMPANY", 
                examination.getRegisterExaminations().getCompany().getCompanyName());
        dialog.setText("HOSPITAL", ReportHelper.getHospitalAddress());
        // p is assigned inline, and SURNAME and SURNAME_2 receive the same formatted full name.
        dialog.setText("SURNAME", ReportFormatter.formatFullName((p = examination.getPerson()).getSurname(), 
            p.getName(), p.getPatronymic()));
        dialog.setText("SURNAME_2", ReportFormatter.formatFullName((p = examination.getPerson()).getSurname(), 
            p.getName(), p.getPatronymic()));
        ReportHelper.setDateField(dialog, "DATE_BIRTH", 
            examination.getPerson().getDateBirth());
        
        // место работы
        dialog.setText("WORKING_PLACE",
                examination.getRegisterExaminations().getCompanyName());
        
        // зависит от результата освидетельствования
        if (examination.getExamResult() != null) {
            
            // пригоден
            if (examination.getExamResult().equals(ReportFormatter.FIT_RESULT.code)) {
                
                // A fit result fills section "a", including the FACTORS job list.
                fillTypeA();
                
                // Inside this branch the result already equals the fit code, so RESULT always gets
                // the "no contraindications" text here.
                if (examination.getExamResult() != null) {
                    if (examination.getExamResult().equals(ReportFormatter.FIT_RESULT.code))
                        ReportHelper.setStringField(dialog, "RESULT", "не имеет противопоказаний");
                    else if (examination.getExamResult().equals(ReportFormatter.UNFIT_RESULT.code))
                        ReportHelper.setStringField(dialog, "RESULT", "имеет противопоказания");
                }
                
            }
            // не пригоден
            else if (examination.getExamResult().equals(ReportFormatter.UNFIT_RESULT.code)) {
                
                // An unfit result fills only section "b", and RESULT stays empty. Any other
                // non-null code fills neither section.
                fillTypeB();
            }
        }
        
        // дата выдачи
        ReportHelper.setDateField(dialog, "DATE_GIVE", 
            examination.getDateGive());
        
        // фамилия председателя врачебной комиссии
        ReportHelper.setStringField(dialog, "BOSS_VK", 
                ReportHelper.getBossText(examination));
        
        // секретарь врачебной комиссии
        ReportHelper.setClientField(dialog, "PSYCHIATR_1", findSecretary());
        
        // приказ, если задан
        if (ReportHelper.getChangeOrderText() != null) {
            // Without an order text ORDER keeps the template's standard wording.
            dialog.setText("ORDER", ReportHelper.getChangeOrderText());
        }
        
    }
    
    // заполнить графу "а" в заключении
    private void fillTypeA() {
        
        dialog.setText("TYPE_A_1", "а)");
        dialog.setText("TYPE_A_5", "(указать: не имеет противопоказаний, имеет противопоказания)");
        dialog.setText("TYPE_A_3", "к осуществлению");
        dialog.setText("TYPE_A_4", "(указать вид профессиональной деятельности)");
        dialog.setLineVisible("TYPE_A_2", true);
        dialog.setText("FACTORS", buildJobList(examination));
        
    }
    
    // заполнить графу "б" в заключении
    private void fillTypeB() {
        
        dialog.setText("TYPE_B_1", "б) предложено освидетельствование в " +
                "установленном порядке медико-социальной экспертной комиссией, " +
                "для решения вопроса о переводе на другую работу в соответствии " +
                "с медицинским заключением.");
        // Section "b" leaves FACTORS without the job list, so its underline pattern is switched
        // off instead.
        dialog.getRecordShape("FACTORS").setPatternUnderline(false);

    }
    
    // поиск секретаря: по id, иначе в списке участников ВК
    private Client findSecretary() {
        
        // Stays null when there is no secretary id and no participant matches.
        Client secretary = null;
        
        if (examination.getSecretaryVkId() != null) {
            
            // A stored id takes precedence, and the participant list is not searched even if this
            // lookup finds nothing.
            secretary = ReportHelper.findClientById(examination.getSecretaryVkId());
            
        } else {
        
            // The loop does not break, so when several doctors match, the last one in list order
            // is returned.
            for (Psychiatr psychiatr : examination.getListPsychiatr()) {
                // A match needs the doctor's post to equal the specialty name for code 100 and a
                // secretary flag that is true. The null check guards the Boolean from unboxing.
                if (psychiatr.getDoctor().getPost().equals(
                        SpecialtyList.getSpecialtyName(100)) &&
                        psychiatr.getDoctor().getSecretary() != null &&
                        psychiatr.getDoctor().getSecretary()) {
                    secretary = psychiatr.getDoctor();
                }
            }
        }
            
        return secretary;
    }
    
    // собрать нумерованный перечень выбранных работ
    private static String buildJobList(Examination examination) {
        
        StringBuilder txt = new StringBuilder();

        // Numbering continues across both lists. For example, 2 standard jobs and 1 custom job
        // give items "1.", "2." and "3.".
        int number = 1;
        
        // стандартные работы
        if (examination.getJobs().size() > 0) {
            for (ExaminationJob job : examination.getJobs()) { 
                txt.append(number).append(". "); 
                txt.append(job.getJob().getJobName());
                // Each item ends with "\n\r"; the trim() at the end strips the last one.
                txt.append("\n\r");
                number++;
            }
        }
        
        // кастомные работы
        if (examination.getCustomJobs().size() > 0) {
            for (ExaminationCustom custom : examination.getCustomJobs()) {
                txt.append(number).append(". ");
                txt.append(custom.getJobName());
                txt.append("\n\r");
                number++;
            }
        }
        
        // With both lists empty the result is "".
        return txt.toString().trim();
    }
    
}
