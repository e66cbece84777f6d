/*
 * Builds one Hibernate SessionFactory at class load, mapping the listed entity classes, and hands
 * out sessions from it. openSession keeps a single Session per thread in a ThreadLocal and returns
 * that Session on every later call from the thread, until closeSession closes and clears it.
 * getSessionStatus reports the state of that slot. currentSession uses the factory's own
 * current-session mechanism and does not touch the ThreadLocal.
 */
package dorsato.utilities;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;

import dorsato.entities.AnyData;
import dorsato.entities.BlankPanel;
import dorsato.entities.Client;
import dorsato.entities.Company;
import dorsato.entities.Diagnosis;
import dorsato.entities.Examination;
import dorsato.entities.ExaminationCustom;
import dorsato.entities.ExaminationJob;
import dorsato.entities.Job;
import dorsato.entities.JobStudy;
import dorsato.entities.Location;
import dorsato.entities.Marker;
import dorsato.entities.Person;
import dorsato.entities.PersonStudy;
import dorsato.entities.PhraseTemplate;
import dorsato.entities.Psychiatr;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.Study;

import unnamed.DatabaseConfig;

public class HibernateUtil {

    private static SessionFactory sessionFactory;
    /**
     * Holds the calling thread's Session; it is a raw type, so values are cast back to Session
     * when read.
     */
    public static final ThreadLocal session = new ThreadLocal();

    static {
        try {
            AnnotationConfiguration aconf = new AnnotationConfiguration()
                    .addAnnotatedClass(AnyData.class)
                    .addAnnotatedClass(BlankPanel.class)
                    .addAnnotatedClass(Client.class)
                    .addAnnotatedClass(Company.class)
                    .addAnnotatedClass(Diagnosis.class)
                    .addAnnotatedClass(Examination.class)
                    .addAnnotatedClass(ExaminationJob.class)
                    .addAnnotatedClass(Job.class)
                    .addAnnotatedClass(JobStudy.class)
                    .addAnnotatedClass(Marker.class)
                    .addAnnotatedClass(Person.class)
                    .addAnnotatedClass(PersonStudy.class)
                    .addAnnotatedClass(RegisterExaminations.class)
                    .addAnnotatedClass(Study.class)
                    .addAnnotatedClass(Location.class)
                    .addAnnotatedClass(Psychiatr.class)
                    .addAnnotatedClass(PhraseTemplate.class)
                    .addAnnotatedClass(ExaminationCustom.class);
            DatabaseConfig dc = new DatabaseConfig();
            // Properties from DatabaseConfig take precedence; only when it reports itself not
            // configured is the classpath hibernate.cfg.xml used, with the annotated classes still
            // registered on the same configuration.
            if (dc.isConfigured()) {
                aconf.setProperties(dc.getProperties());
                sessionFactory = aconf.buildSessionFactory();
            } else {
                Configuration configuration = aconf.configure("/dorsato/res/hibernate.cfg.xml");
                sessionFactory = configuration.buildSessionFactory();
            }
        } catch (Throwable ex) {
            // Any failure, errors included, is printed and logged rather than rethrown, so class
            // loading completes and sessionFactory stays null.
            ex.printStackTrace();
            // Make sure you log the exception, as it might be swallowed
            Logger.getLogger(HibernateUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static Session currentSession() throws HibernateException {
        return sessionFactory.getCurrentSession();
    }


    public static Session openSession() throws HibernateException {
        Session s = (Session) session.get();
        // Open a new Session,
        // if this thread has none yet
        if (s == null) {
            // The new session is not bound to a transaction; callers begin and commit their own.
            s = sessionFactory.openSession();
            session.set(s);
        }
        return s;
    }


    public static void closeSession() throws HibernateException {
        Session s = (Session) session.get();
        // The slot is cleared before closing, so a close that throws still lets the next
        // openSession create a fresh Session.
        session.set(null);
        if (s != null) {
            s.close();
        }
    }

    /**
     * Three outcomes: no Session stored, an open one, or one still stored but already closed, for
     * example when it was closed directly rather than through closeSession.
     */
    public static String getSessionStatus() {
        Session s = (Session) session.get();
        if (s == null) {
            return "Нет сессии";
        } else if (s.isOpen()) {
            return "Открыта";
        } else {
            return "непонятно";
        }
    }
}
