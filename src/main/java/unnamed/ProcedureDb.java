/*
 * Opens a JDBC connection to an embedded Derby database at a given path and moves its data into
 * Hibernate-managed entities. ImportTask reads the LOCATIONS, CLIENT, ANY_DATA, COMPANY and PERSON
 * tables in that order on a SwingWorker background thread, through the shared connection field.
 * For each row it reuses a matching entity or creates and saves a new one. Progress values go to a
 * ProgressDialog through publish and process, and its stop flag can end the run. Each table has
 * its own SQLException handler, so a table that fails to read is logged and the next table is
 * still tried.
 */
package unnamed;

import java.awt.Dialog;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import org.hibernate.Session;
import org.hibernate.Transaction;

import dorsato.entities.AnyData;
import dorsato.entities.Client;
import dorsato.entities.Company;
import dorsato.entities.Location;
import dorsato.entities.Person;
import dorsato.entities.RegisterExaminations;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.SUtil;

public class ProcedureDb {

    // JDBC driver name and database URL 
    private String driverClassName = "org.apache.derby.jdbc.EmbeddedDriver"; 
    private String urlPrefix = "jdbc:derby:";    
    
    Connection connection = null;
    private Dialog dialog;
    
    /**
     * If loading the driver or connecting fails, the error is only logged and connection stays
     * null.
     */
    public ProcedureDb(Dialog dialog, String pathDB) {
        this.dialog = dialog;
        try {
            Class.forName(driverClassName);
            connection = DriverManager.getConnection(urlPrefix+pathDB,"DB_USER", "DB_PASSWORD");
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ProcedureDb.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(ProcedureDb.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Counts rows by reading the whole table. tableName goes into the SQL text as is, so it must
     * be a plain table name. Returns -1 if the query fails.
     */
    public final int countRows(String tableName){
        try {
            // A scroll-insensitive cursor is needed so that last() can jump straight to the final
            // row.
            Statement statement = 
                    connection.createStatement
                    (ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            String sql = "SELECT *  FROM "+tableName;
            ResultSet rs = statement.executeQuery(sql);
            rs.last();
            // getRow is 1-based, so on the last row it equals the row count; on an empty table
            // last() finds no row and getRow returns 0.
            return rs.getRow();
        } catch (SQLException ex) {
            Logger.getLogger(ProcedureDb.class.getName()).log(Level.SEVERE, null, ex);
            return -1;
        }
    }
    
    /**
     * Returns null when SURNAME is null or a column cannot be read. A null NAME is read as empty and
     * a null PATRONYMIC stays null. A person with the same trimmed surname and name and the same
     * birth date is reused as found, and the remaining columns are then not read.
     */
    private static Person readPerson(ResultSet resultSet) {
        Person person;
        try {
            // Rows without a surname are skipped; the caller saves nothing when null comes back.
            if(resultSet.getString("SURNAME") == null) return null;
            String surname = resultSet.getString("SURNAME").trim();
            String name = resultSet.getString("NAME") == null ? "" : resultSet.getString("NAME").trim();
            Date dateBirth = resultSet.getDate("DATE_BIRTH");
            // Example: surname " Ivanov " and a null NAME are looked up as "Ivanov" and ""
            // together with DATE_BIRTH, and a person already stored is returned unchanged.
            if((person = ReportHelper.findPerson(surname,name,dateBirth)) == null){
                person = new Person();
                person.setSurname(surname);
                person.setName(name);
                person.setDateBirth(dateBirth);
                String patronymic = resultSet.getString("PATRONYMIC");
                person.setPatronymic(patronymic == null ? null : patronymic.trim());
                // JDBC getInt returns 0 when SEX is SQL NULL.
                person.setSex(resultSet.getInt("SEX"));
                person.setRegion(resultSet.getString("REGION"));
                person.setDistrict(resultSet.getString("DISTRICT"));
                person.setVillage(resultSet.getString("VILLAGE"));
                person.setStreet(resultSet.getString("STREET"));
                person.setHouse(resultSet.getString("HOUSE"));
                person.setFlat(resultSet.getString("FLAT"));
                person.setPassportSer(resultSet.getString("PASSPORT_SER"));
                person.setPassportNum(resultSet.getString("PASSPORT_NUM"));
                person.setPasportDateGive(resultSet.getDate("PASSPORT_DATE_GIVE"));
                person.setPassportIssued(resultSet.getString("PASSPORT_ISSUED"));
                person.setPolis(resultSet.getString("POLIS"));
                person.setPhone(resultSet.getString("PHONE"));
            }
            return person;
        } catch (SQLException ex) {
            Logger.getLogger(ProcedureDb.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Raw SwingWorker whose published values are Integer step numbers. The ProgressDialog is owned
     * by the enclosing dialog, and max is its upper bound.
     */
    final class ImportTask extends SwingWorker{       
        
        final ProgressDialog progress;
        /**
         * Running step counter shared by all tables; advance() publishes it and then increments
         * it.
         */
        private int index;

        public ImportTask(int max) {
            super();
            this.progress = new ProgressDialog(dialog);
            progress.setMax(max);
        }
        
        // Переносит данные из старой базы; при отмене пользователем возвращает null сразу
        private Integer importAll()throws Exception{         
            // Locations are matched on both name and place. Each row runs its lookup in a new
            // session and a short transaction and uses the first match found.
            try {
                String sql = 
                        "SELECT * FROM LOCATIONS";
		ResultSet resultSet = connection.
                        createStatement().executeQuery(sql);
		while (resultSet.next()) {
                    String name = resultSet.getString("LOCATION_NAME");
                    String place = resultSet.getString("LOCATION_PLACE");
                    Session session = HibernateUtil.openSession();
                    Transaction transaction = session.beginTransaction();
                    List list = session.createQuery(
                            "select location from Location as location where location.locationName = :name and location.locationPlace = :place")
                            .setParameter("name", name)
                            .setParameter("place", place)
                            .list();
                    transaction.commit();
                    Location location = list != null && !list.isEmpty() ? (Location) list.get(0) : null;
                    if(location == null){
                        location = new Location();
                        location.setLocationName(name);
                        location.setLocationPlace(place);
                        ReportHelper.saveEntity(location);
                    }
                    // Called after each location is handled, so a stop request ends the import
                    // before the next row.
                    if(!advance()) return null;
		}                
            } catch (SQLException ex) {
                Logger.getLogger(ProcedureDb.class.getName()).log(Level.SEVERE, null, ex);
            }
            //ИНФОРМАЦИЯ О ДОКТОРАХ
            try {
		String sql = 
                        "SELECT * FROM CLIENT";
		Statement statement = connection.createStatement();
		ResultSet resultSet = statement.executeQuery(sql);
		// Rows whose surname is "admin" are skipped and do not advance the progress count.
		while (resultSet.next()) {                    
                    if(resultSet.getString("SURNAME").equals("admin")) continue;
                    Integer id = resultSet.getInt("CLIENT_ID");
                    Client doctor = new Client();
                    doctor.setSurname(resultSet.getString("SURNAME"));
                    doctor.setName(resultSet.getString("NAME"));
                    doctor.setPatronymic(resultSet.getString("PATRONYMIC"));
                    doctor.setPost(resultSet.getString("POST"));
                    // The old CLIENT_ID is kept as the new client's id.
                    doctor.setClientId(id);
                    doctor.setPassword(resultSet.getString("PASSWORD"));
                    doctor.setLevel(resultSet.getInt("LEVEL"));
                    ReportHelper.saveEntity(doctor);
                    if(!advance()) return null;                    
                }
            } catch (SQLException ex) {
                Logger.getLogger(ProcedureDb.class.getName()).log(Level.SEVERE, null, ex);
            }            
            try {
                String sql = "SELECT * FROM ANY_DATA";
		Statement statement = connection.createStatement();
		ResultSet resultSet = statement.executeQuery(sql);
		while (resultSet.next()) {
                
                    // An existing key keeps its value unless its stored text is missing or blank
                    // after trimming; only then is it overwritten from the old database.
                    String keyValue = resultSet.getString("KEY_VALUE");
                    AnyData anyData = ReportHelper.findAnyData(keyValue);
                    if(anyData == null){
                        anyData = new AnyData();
                        anyData.setKeyValue(keyValue);
                        anyData.setValueText(resultSet.getString("VALUE_TEXT"));
                        ReportHelper.saveEntity(anyData);
                    }else
                        if(anyData.getValueText() == null || anyData.getValueText().trim().isEmpty()){
                            anyData.setValueText(resultSet.getString("VALUE_TEXT"));
                            ReportHelper.saveEntity(anyData);
                        }
                    // Every ANY_DATA row counts as a step, whether it was saved or left alone.
                    if(!advance()) return null;
                }
            } catch (SQLException ex) {
                Logger.getLogger(ProcedureDb.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                String sql = "SELECT * FROM COMPANY";
		Statement statement = connection.createStatement();
		ResultSet resultSet = statement.executeQuery(sql);
		// Companies are matched by name only, and this loop never calls advance(), so company rows
		// neither move the progress bar nor check the stop flag.
		while (resultSet.next()) {
                    String name = resultSet.getString("COMPANY_NAME");
                    Session session = HibernateUtil.openSession();
                    Transaction transaction = session.beginTransaction();
                    List list = session.createQuery(
                            "select company from Company as company where company.companyName = :name")
                            .setParameter("name", name)
                            .list();
                    transaction.commit();
                    Company company = list != null && !list.isEmpty() ? (Company) list.get(0) : null;
                    if(company == null){
                        company = new Company();
                        company.setCompanyName(name);
                        company.setDistrict(resultSet.getString("DISTRICT"));
                        company.setFlat(resultSet.getString("FLAT"));
                        company.setHouse(resultSet.getString("HOUSE"));
                        company.setOgrn(resultSet.getString("OGRN"));
                        company.setOkved(resultSet.getString("OKVED"));
                        company.setOwnership(resultSet.getString("OWNERSHIP"));
                        company.setRegion(resultSet.getString("REGION"));
                        company.setStreet(resultSet.getString("STREET"));
                        company.setVillage(resultSet.getString("VILLAGE"));
                        // The new company is saved, then gets one RegisterExaminations dated now
                        // with its name copied, and is saved again with that register in its
                        // collection.
                        ReportHelper.saveEntity(company);
                        RegisterExaminations regExam = new RegisterExaminations();
                        regExam.setCompany(company);
                        regExam.setDateCreate(new Date());
                        regExam.setCompanyName(company.getCompanyName());
                        company.getRegistersExaminations().add(regExam);
                        ReportHelper.saveEntity(company);
                    }                    
                }
            } catch (SQLException ex) {
                Logger.getLogger(ProcedureDb.class.getName()).log(Level.SEVERE, null, ex);
            }            
            try {
                String sql = "SELECT * FROM PERSON";
		Statement statement = connection.createStatement();
		ResultSet resultSet = statement.executeQuery(sql);
                // Local counter that shadows the field; it only numbers the person rows printed to
                // standard output.
                int index = 0;
		while (resultSet.next()) {
                    // Unlike the other loops, this one checks for a stop before reading the row.
                    if(!advance()) return null;
                    Person person = readPerson(resultSet);
                    // A null person means the row had no surname or a column read failed, and
                    // nothing is saved for it.
                    if(person != null) ReportHelper.saveEntity(person);
                    index++;
                    System.out.println(index);
                    Session session = HibernateUtil.openSession();
                    session.flush();
                    session.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(ProcedureDb.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Both a finished run and a stopped run return null, so done() can only tell them
            // apart through the progress stop flag.
            return null;
        }
        
        /**
         * Returns false once the progress dialog's stop flag is set. Otherwise it publishes the
         * current step and then increments it, so the first value sent is 0; after three rows, 0,
         * 1 and 2 have been published.
         */
        private boolean advance(){
            if(!progress.isStop()){
                publish(index);
                index++;
                return true;
            }else
                return false;
        }
                
        @Override
        protected final Object doInBackground() throws Exception {
            return importAll();
        }

        /**
         * Runs on the event thread. Several publish calls can arrive together in one chunk list,
         * and each value is passed to the progress dialog in order.
         */
        @Override
        protected final void process(List chunks) {
            Iterator iterator = chunks.iterator();
            while(iterator.hasNext()){
                progress.next((Integer)iterator.next());
            }
        }

        /**
         * Runs on the event thread after importAll returns or throws. get() rethrows a background
         * failure: its cause is printed and the transfer is reported as failed. Otherwise the
         * message shown depends only on the stop flag.
         */
        @Override
        protected final void done() {            
            try{
                get();
            }catch (ExecutionException ex) {
                ex.getCause().printStackTrace();
                progress.dispose();
                SUtil.Msgbox(dialog, 
                        "Ошибка при переносе данных, перенос прерван");
                return;
            }catch (InterruptedException ex2) {
                ex2.getCause().printStackTrace();
            }            
            // The progress dialog is closed before the message box, so only the message remains on
            // screen.
            progress.dispose();
            // A stop request is the only case reported as interrupted; otherwise the transfer is
            // reported as done.
            if(progress.isStop()){
                SUtil.Msgbox(dialog, 
                        "Операция прервана пользователем");
            }else{                
                SUtil.Msgbox(dialog, 
                        "Произведен перенос данных");
            }
        }
    }

}
