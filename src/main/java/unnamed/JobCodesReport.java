/*
 * Lists all jobs with their codes in a table-style report. The constructor loads the codes
 * template and sets up the preview with normal scale, an 1100 by 580 frame, and PDF export and
 * print parameter buttons. fill writes empty lists to the header fields and four parallel data
 * columns. fill does not start the preview; the preview field is left public for the caller.
 */
package unnamed;

import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import dorsato.entities.Job;

import ru.medsoftpro.report.PreviewManagerDialog;

/**
 *
 * Отчёт со списком работ и их кодов
 */
public final class JobCodesReport {
 
    public final PreviewManagerDialog preview;
    
    public JobCodesReport(Window owner) {
        super();
        
        URL template = getClass().getResource("/dorsato/res/codes.udx");

        this.preview = new PreviewManagerDialog( owner, template);
        
        preview.setNormScale();
        preview.getFrameTuning().setSize( 1100, 580);
                
        preview.showBtnExportPdf( null);
        preview.showBtnPrintParam();              
    }
    
    public void fill() {
        preview.clearDynamicFields();
        
        //заголовки таблицы
        List<String> d1 = new ArrayList<>();
        List<String> d2 = new ArrayList<>();
        List<String> d3 = new ArrayList<>();
        List<String> d4 = new ArrayList<>();
        List<String> d5 = new ArrayList<>();
        
        // The C_1 to C_5 fields each receive an empty list here.
        preview.setTextList( "C_1", d1);
        preview.setTextList( "C_2", d2);
        preview.setTextList( "C_3", d3);
        preview.setTextList( "C_4", d4);
        preview.setTextList( "C_5", d5);   
        
        //данные
        int i = 1;
        d1 = new ArrayList<>();
        d2 = new ArrayList<>();
        d3 = new ArrayList<>();
        d4 = new ArrayList<>();
    
        // Row i of every list belongs to the same job: COL_1 numbers rows from 1, COL_2 holds the
        // name, COL_3 the job id and COL_4 the JobId29 value.
        for (Job p: ReportHelper.getJobs()) {

            d1.add( Integer.toString( i));
            d2.add( p.getJobName());
            d3.add( p.getJobId());
            
            // Jobs with a null JobId29 add an empty cell, so COL_4 stays row by row with the others.
            d4.add( p.getJobId29() != null ? p.getJobId29() : "");
            
            i++;
        }
        
        preview.setTextList( "COL_1", d1);    
        preview.setTextList( "COL_2", d2);  
        preview.setTextList( "COL_3", d3);   
        preview.setTextList( "COL_4", d4);           
    }
}
