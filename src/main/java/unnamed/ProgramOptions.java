/*
 * Loads and saves two Properties sets, each kept in a UTF-8 file named options.dat: a program set
 * in the working directory and a user set in a per-user application folder. Each set is read on
 * the first get, cached in its field and written back only when the matching update method is
 * called. That write overwrites the file with the cached set. getUserProperties creates a missing
 * user file and seeds it with seven empty keys, but the program file must already exist. I/O
 * errors are logged and rethrown as RuntimeException.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.medsoftpro.updateProgs.ProgramProperties;
import ru.medsoftpro.util.InterformListener;


public class ProgramOptions implements ProgramProperties{
	
	/**
	 * Cached user settings; null until getUserProperties first runs.
	 */
	private Properties userProperties = null;
        
	private Properties programProperties = null;
        
	private final String userFilePath;
	private final String programFilePath;
	
	private InterformListener listener = null;
	
	private static ProgramOptions instance = null;
	
	private static String optionsFileName = "options.dat";
	
        /**
         * Creates the shared instance on the first call; the public constructor still allows other
         * instances with their own caches.
         */
        public static ProgramOptions getInstance () {
            if (instance == null)
                instance = new ProgramOptions();
            return instance;
        }
    
	final static public String getOptionsFileName(){
		return optionsFileName;
	}
 
	/**
	 * The program file sits in the working directory, the user file in userFolder().
	 */
	public ProgramOptions(){        
		programFilePath = new File(System.getProperty("user.dir"), optionsFileName).getPath();
		userFilePath = new File(userFolder(), optionsFileName).getPath();
	}

	/**
	 * JavaApplications/DorsaTo under APPDATA, or under the user's home folder where APPDATA is unset.
	 */
	private static File userFolder(){
		String appData = System.getenv("APPDATA");
		return new File(new File(appData != null ? appData : System.getProperty("user.home"), "JavaApplications"), "DorsaTo");
	}
	
	
        public Properties getUserProperties() {
	        
                File userFile;
                
                // Seeding happens only when the user file is absent; an existing file missing some
                // of these keys is not filled in.
                if (!(new File(userFilePath).exists())){
                    
                    if (!(userFile = new File(userFilePath)).exists()){
                        try {
                                (userFile).getParentFile().mkdirs();
                                (userFile).createNewFile();
                        } catch (IOException ex) {
                                Logger.getLogger(ProgramOptions.class.getName()).log(Level.SEVERE, null, ex);
                                // Without the file the nested call below would come back here.
                                throw new RuntimeException (ex);
                        }
                    }
                    
	            // The first nested call finds the new, empty file, loads it and caches it in
	            // userProperties, so this put and the six after it all land in that same cached
	            // set.
	            getUserProperties().put("CLIENT_CODE", "");
	            getUserProperties().put("DISTRICT", "");
	            getUserProperties().put("CODE", "");
	            getUserProperties().put("CORPORATE_NAME", "");
	            getUserProperties().put("VILLAGE", "");
	            getUserProperties().put("REGION", "");
	            getUserProperties().put("STREET", "");
	            
	            // Writes the seven empty keys to disk at once, so the next run takes the normal
	            // load path.
	            updateUserProperties();
	    	        
                }
		// After seeding, userProperties is already set and this load is skipped.
		if (userProperties == null) {
                    // The field is set before loading, so if the load throws, later calls return
                    // this empty set instead of reading the file again.
                    userProperties = new Properties();
                    BufferedReader br = null;
                    try {
                        // Read as UTF-8 to match the writer in updateUserProperties, so non-ASCII
                        // values come back as written.
                        br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(userFilePath)), "UTF-8"));
                        userProperties.load(br);
                        br.close();
                    } catch (FileNotFoundException ex){
                        Logger.getLogger("PanelDate.Preferences.ProgramOptions").log(Level.SEVERE, null, ex);
                        throw new RuntimeException (ex);
                    } catch (UnsupportedEncodingException ex) {
                        Logger.getLogger("PanelDate.Preferences.ProgramOptions").log(Level.SEVERE, null, ex);
                        throw new RuntimeException (ex);
                    } catch (IOException ex) {
                        Logger.getLogger("PanelDate.Preferences.ProgramOptions").log(Level.SEVERE, null, ex);
                        throw new RuntimeException (ex);
                    } 
		}
		return userProperties;
	}
	
	public Properties getProgrammProperties(){

		if (programProperties == null) {
                    // As with the user set, a failed load leaves this empty set cached for later
                    // calls.
                    programProperties = new Properties();
                    
                    BufferedReader br = null;

                    try {
                        // No file is created here: if options.dat is missing from the working
                        // directory, the FileNotFoundException is rethrown as a RuntimeException.
                        br = new BufferedReader(new InputStreamReader(
                                        new FileInputStream(new File(programFilePath)), "UTF-8"));
                        programProperties.load(br);
                        br.close();
                    } catch (FileNotFoundException ex){
                        Logger.getLogger("PanelDate.Preferences.ProgramOptions").log(Level.SEVERE, null, ex);
                        throw new RuntimeException (ex);
                    } catch (UnsupportedEncodingException ex) {
                        Logger.getLogger("disabilityblank.options.ProgramOptions").log(Level.SEVERE, null, ex);
                        throw new RuntimeException (ex);
                    } catch (IOException ex) {
                        Logger.getLogger("PanelDate.Preferences.ProgramOptions").log(Level.SEVERE, null, ex);
                        throw new RuntimeException (ex);
                    } 
		}
		
		return programProperties;
	}
        
	public void updateUserProperties() {
                       
		// Does nothing until getUserProperties has loaded the set.
		if (userProperties != null) {
                    BufferedWriter wr = null;
                    try {
                            wr = new BufferedWriter(new OutputStreamWriter(
                                            new FileOutputStream(new File(userFilePath)), "UTF-8"));

                            // store rewrites the whole file: an "Options" comment line, a
                            // timestamp line, then every entry. Changes made to the file since it
                            // was loaded are therefore lost.
                            userProperties.store(wr, "Options");
                            wr.close();

                    } catch (IOException ex) {
                        Logger.getLogger("PanelDate.Preferences.ProgramOptions").log(Level.SEVERE, null, ex);
                        throw new RuntimeException (ex);
                    } 
		}
	}
	
	public void updateProgrammProperties(){

		// Same rule as updateUserProperties: nothing is written until the program set has been
		// loaded.
		if(programProperties != null){
                    BufferedWriter wr = null;
                    try {
                        wr = new BufferedWriter(new OutputStreamWriter(
                                        new FileOutputStream(new File(programFilePath)), "UTF-8"));
                        programProperties.store(wr, "Options");
                        wr.close();
                    } catch (IOException ex) {
                        Logger.getLogger("PanelDate.Preferences.ProgramOptions").log(Level.SEVERE, null, ex);
                        throw new RuntimeException (ex);
                    } 
		}
	}
	
	/**
	 * Returns the user folder with a trailing separator, for example ...\JavaApplications\DorsaTo\
	 * on Windows; both branches of the isConfigured check give the same path.
	 */
	public String getUserFolder(){
		DatabaseConfig databaseConfig = new DatabaseConfig();
		if(databaseConfig.isConfigured()){
			return userFolder().getPath() + File.separator;
		}
		else{
			return userFolder().getPath() + File.separator;
		}
	}
        
}
