/*
 * Builds and shows the factor conclusion printout for one examination. The constructor loads the
 * conclusion template into a preview dialog, and show fills the fields and then starts it.
 * fillFields reads the person, company, exam result, psychiatrists and included jobs and writes
 * them into named template fields. describeJobs turns the standard and custom jobs into one
 * numbered list for the FACTORS field.
 */
package unnamed;

import java.awt.Window;
import java.net.URL;
import java.util.List;

import dorsato.entities.Examination;
import dorsato.entities.ExaminationCustom;
import dorsato.entities.ExaminationJob;
import dorsato.entities.Person;
import dorsato.entities.Psychiatr;

import ru.medsoftpro.report.PreviewManagerDialog;

/**
 *
 * Заключение по факторам
 */
public final class ConclusionReportBuilder {
 
    private final Examination examination;
    private final PreviewManagerDialog preview;
    
    public ConclusionReportBuilder(Window pp_owner, Examination pp_examination) {
        super();
        this.examination = pp_examination;
        
        URL template = getClass().getResource("/dorsato/res/conclusion.udx");

        preview = new PreviewManagerDialog( pp_owner, template);
        ReportHelper.setupPreview( preview);           
    }
    
    public final void show() {
        // Filling must come before start so the preview opens with current data.
        fillFields(); 
        preview.start();
    }
    
    private void fillFields(){
        preview.clearDynamicFields();
        
        Person man = this.examination.getPerson();
               
        ReportHelper.setDateField( preview, "DATE_GIVE", examination.getDateGive());
        ReportHelper.setIntegerField( preview, "NUMBER", examination.getNumber());
        
        // SURNAME_2 gets only the full name; SURNAME gets it extended with birth date and sex, as
        // name + ", " + date + ", пол: " + sex name.
        String patient = ReportFormatter.formatFullName( man.getSurname(), man.getName(), man.getPatronymic());
        preview.setText( "SURNAME_2", patient);
        patient = patient + ", " + ReportHelper.formatDate( man.getDateBirth());
        patient = patient + ", пол: " + ReportHelper.sexName( man.getSex());
        preview.setText( "SURNAME", patient);
        
        ReportHelper.setStringField( preview, "ADRESS", ReportFormatter.formatFullAddress( man.getRegion(), man.getDistrict(), man.getVillage(), man.getStreet(), man.getHouse(), man.getFlat()));
        
        preview.setText( "WORK_PLACE", ReportHelper.getCompanyInfo( examination));
        preview.setText( "SUBDIVISION", examination.getSubdivision());
        preview.setText( "PROFESSION", examination.getProfession());
                
        preview.setText( "HOSPITAL", ReportHelper.getHospitalAddress());
              
        //предварительное заключение МО
        if (examination.getExamResult() != null) {
            // At most one contraindication line is made visible: CONTRINDICATION_1 when the result
            // code equals FIT_RESULT, CONTRINDICATION_2 when it equals UNFIT_RESULT; any other
            // code or a null result shows neither.
            if (examination.getExamResult().equals( ReportFormatter.FIT_RESULT.code))
                preview.setLineVisible( "CONTRINDICATION_1", true);
            else
            if (examination.getExamResult().equals( ReportFormatter.UNFIT_RESULT.code))
                preview.setLineVisible( "CONTRINDICATION_2", true);
        }
              
        preview.setText( "FACTORS", describeJobs( examination));
        
        ReportHelper.setDateField( preview, "DATE_GIVE", examination.getDateGive());
        
        ReportHelper.setStringField( preview, "BOSS_VK", ReportHelper.getBossText( examination));
        
        List<Psychiatr> list = ReportHelper.getPsychiatrList( examination);
        
        // With two or more psychiatrists only the first two are printed, with exactly one only
        // PSYCHIATR_1 is set, and an empty list leaves both fields untouched.
        if (list.size() > 1) {
            ReportHelper.setDoctorField( preview, "PSYCHIATR_1", list.get(0));
            ReportHelper.setDoctorField( preview, "PSYCHIATR_2", list.get(1));
        }
        else
        if (list.size() == 1)
            ReportHelper.setDoctorField( preview, "PSYCHIATR_1", list.get(0));        
        
        // ORDER is written only when change order text exists.
        if (ReportHelper.getChangeOrderText() != null)
            preview.setText( "ORDER", ReportHelper.getChangeOrderText());
    }
    
    /**
     * Простое описание включенных в осмотр факторов
     */
    private static String describeJobs( Examination examination) {
        
        // Numbering runs on from the standard jobs into the custom ones, so two jobs and one
        // custom job give items 1., 2. and 3. Each item ends with \n\r, and the final trim drops
        // the trailing break; with no jobs at all the result is an empty string.
        StringBuilder sb = new StringBuilder();
        
        int i = 1;
        
        if (examination.getJobs().size() > 0) {
            for (ExaminationJob p: examination.getJobs()) {
                sb.append( i);
                sb.append(". ");                
                sb.append( p.getJob().getJobName());
                sb.append( "\n\r");   
                i++;
            }
        }
        
        if (examination.getCustomJobs().size() > 0) {
            for (ExaminationCustom p: examination.getCustomJobs()) {
                sb.append( i);
                sb.append(". ");                
                sb.append( p.getJobName());
                sb.append( "\n\r");   
                i++;
            }
        }
        
        return sb.toString().trim();
    }    
}
