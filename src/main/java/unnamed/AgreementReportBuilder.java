/*
 * Builds and shows the patient agreement printout: the constructor loads the agreement template
 * and prepares a preview dialog, and show fills its fields from the examination's person and then
 * starts the preview.
 */
package unnamed;

import java.awt.Window;
import java.net.URL;
import java.util.Date;

import dorsato.entities.Examination;
import dorsato.entities.Person;

import ru.medsoftpro.report.PreviewManagerDialog;

/**
 *
 * Согласие пациента
 */
public final class AgreementReportBuilder {
 
    private final Examination examination;
    private final PreviewManagerDialog preview;
    
    public AgreementReportBuilder(Window owner, Examination examination) {
        super();
        this.examination = examination;
        
        URL template = getClass().getResource("/dorsato/res/agreement.udx");

        preview = new PreviewManagerDialog( owner, template);
        ReportHelper.setupPreview( preview);           
    }
    
    public final void show() {
        // Fields are filled before start on every call, and fillFields clears the dynamic fields
        // first, so showing again refreshes the data.
        fillFields(); 
        preview.start();
    }
    
    private void fillFields(){
        preview.clearDynamicFields();
        
        Person man = this.examination.getPerson();

        preview.setText( "SURNAME", ReportFormatter.formatFullName( man.getSurname(), man.getName(), man.getPatronymic()));
        // The same full name also goes to SURNAME_2.
        preview.setText( "SURNAME_2", ReportFormatter.formatFullName( man.getSurname(), man.getName(), man.getPatronymic()));
        ReportHelper.setDateField( preview, "DATE_BIRTH", man.getDateBirth());
        ReportHelper.setStringField( preview, "ADRESS", ReportFormatter.formatFullAddress( man.getRegion(), man.getDistrict(), man.getVillage(), man.getStreet(), man.getHouse(), man.getFlat()));
        
        preview.setText( "HOSPITAL", ReportHelper.getHospitalAddress());
        
        // DATE is the moment show is called, not a date stored on the examination.
        ReportHelper.setDateField( preview, "DATE", new Date());
    }        
}
