/*
 * Checks ReportHelper's save and read helpers and its HQL queries against the database that
 * TestDatabase.prepare sets up. The class-level setup saves a company with one register, then a
 * person, then one examination that links the person to that register. It then closes the
 * Hibernate session before any test runs. One test reads this data back by id. The other pairs
 * each count method with the HQL string of the matching list and compares the count with the rows
 * that rows() returns for that string. It also asserts the few results the fixture fixes, and
 * calls the remaining lookups only to see that they run without throwing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.BeforeClass;
import org.junit.Test;

import dorsato.entities.Company;
import dorsato.entities.Examination;
import dorsato.entities.Person;
import dorsato.entities.RegisterExaminations;
import dorsato.utilities.HibernateUtil;

/**
 * ReportHelper on the database made from the shipped schema: one company with a worker list and
 * one examination of a person, saved through saveEntity.
 */
public class ReportHelperTest {

    /**
     * One date serves as the register's creation date, the examination's dateGive and the journal
     * query bounds, so the date filters below match the saved examination.
     */
    private static final Date TODAY = new Date();
    private static Company company;
    private static RegisterExaminations register;
    private static Person person;
    private static Examination exam;

    @BeforeClass
    public static void setUp() throws Exception {
        // Must run before the first save, since every save below goes to the prepared database.
        TestDatabase.prepare();
        company = new Company();
        company.setCompanyName("ООО Хелпер");
        register = new RegisterExaminations();
        register.setCompany(company);
        register.setRegisterName("Список Хелпер");
        register.setDateCreate(TODAY);
        // readsBackWhatWasSaved later expects this register as the first entry of the company's
        // list.
        company.getRegistersExaminations().add(register);
        ReportHelper.saveEntity(company);
        person = new Person();
        person.setSurname("Хелперов");
        person.setName("Пётр");
        person.setPatronymic("Ильич");
        // Born 01.02.1990; the filter text хпи01021990 in runsEveryQuery combines the initials
        // with this date's digits.
        person.setDateBirth(new SimpleDateFormat("dd.MM.yyyy").parse("01.02.1990"));
        ReportHelper.saveEntity(person);
        exam = new Examination();
        exam.setPerson(person);
        exam.setRegisterExaminations(register);
        exam.setProfession("Водитель");
        exam.setSubdivision("Гараж");
        exam.setDateGive(TODAY);
        exam.setNumberSt("Х-1");
        ReportHelper.saveEntity(exam);
        // Ends the session the saves used before any test reads.
        HibernateUtil.closeSession();
    }

    @Test
    public void readsBackWhatWasSaved() {
        // The empty Company instance only selects the entity type; the id comes from the saved
        // object.
        Company read = ReportHelper.getEntityById(new Company(), company.getId());
        assertEquals("ООО Хелпер", read.getCompanyName());
        assertEquals("Список Хелпер", read.getRegistersExaminations().get(0).getRegisterName());
        Examination readExam = ReportHelper.getEntityById(new Examination(), exam.getId());
        assertEquals("Хелперов", readExam.getPerson().getSurname());
        // The comparison is by id, because the loaded register is a different object from the
        // saved one.
        assertEquals(register.getId(), readExam.getRegisterExaminations().getId());
    }

    /**
     * Runs every HQL string of ReportHelper once; a count and the list it belongs to must agree.
     */
    @Test
    public void runsEveryQuery() {
        // Every query is run twice, once leaving deleted rows out and once taking them in.
        for (boolean withDeleted : new boolean[]{false, true}) {
            // The cast turns the count into an int so it compares with the int from rows().
            assertEquals((int) ReportHelper.countCompanies(withDeleted), rows(ReportHelper.getCompanyQuery(withDeleted)));
            assertEquals(ReportHelper.countRegisters(company, withDeleted), rows(ReportHelper.getRegisterQuery(company, withDeleted)));
            assertEquals(ReportHelper.countRegisters(withDeleted), rows(ReportHelper.getRegistersQuery(withDeleted)));
            // The fixture saved exactly one examination, not deleted, so the count is 1 in both
            // modes.
            assertEquals(1, ReportHelper.countExaminationsInRegister(register, withDeleted));
            assertEquals(1, rows(ReportHelper.getExaminationQuery(register, withDeleted)));
        }
        for (boolean allCompany : new boolean[]{false, true}) {
            // The lowercase text must still find the one register named Список Хелпер, whether the
            // search is limited to the company or not.
            assertEquals(1, ReportHelper.countRegistersBySearch("хелпер", company, allCompany));
            assertEquals(1, rows(ReportHelper.getRegisterCopyQuery("хелпер", company, allCompany)));
        }
        assertEquals((int) ReportHelper.countExaminationsOn(TODAY), rows(ReportHelper.getJournalQueryOn(TODAY)));
        // A range from TODAY to TODAY must give the same count as the single-day query's list.
        assertEquals((int) ReportHelper.countExaminationsBetween(TODAY, TODAY), rows(ReportHelper.getJournalQuery(TODAY, TODAY)));
        // Criterion 17 (examination.persistentDisability, a property Examination lacks) is left
        // out: no caller passes it (CompanyReport passes 0, 23 and 13).
        for (int crit : new int[]{0, 13, 15, 23}) {
            // No assertion here: each criterion only has to run.
            ReportHelper.countExaminations("ООО Хелпер", TODAY, TODAY, crit);
        }
        // The filters are the surname, the surname with the name, two and three initials, and the
        // initials followed by the birth date's digits.
        for (String txt : new String[]{"хелперов", "хелперов пётр", "хп", "хпи", "хпи01021990"}) {
            assertEquals((int) ReportHelper.countPersonsByFilter(txt), rows(ReportHelper.getPersonQuery(txt)));
            int count = ReportHelper.countExaminationsByFilter(txt);
            assertTrue(txt, count > 0);
            // The count, the loaded list and the HQL rows must agree for each filter.
            assertEquals(count, ReportHelper.findExaminationsByFilter(txt).size());
            assertEquals(count, rows(ReportHelper.getSearchExaminationQuery(txt)));
        }
        assertEquals(ReportHelper.countCompaniesBySearch("хелпер"), rows(ReportHelper.getCompanySearchQuery("хелпер", false)));
        // An empty search text is used together with the company, so the two sides compare every
        // other company.
        assertEquals(ReportHelper.countOtherCompanies("", company), rows(ReportHelper.getOtherCompaniesQuery("", company)));
        List<Examination> listed = Collections.singletonList(exam);
        assertEquals(ReportHelper.countCopyCandidates(listed, "х"), rows(ReportHelper.getCopyCandidatesQuery(listed, "х")));
        // The lowercase name must still match the register Список Хелпер.
        assertTrue(ReportHelper.hasRegisterNamed(company, "список хелпер"));
        assertEquals(Collections.singletonList("Водитель"), ReportHelper.getProfessions(register));
        assertEquals(Collections.singletonList("Гараж"), ReportHelper.getSubdivisions(register));
        assertTrue(ReportHelper.personExists("Хелперов", "Пётр", person.getDateBirth()));
        assertEquals(person.getId(), ReportHelper.findPerson("хелперов", "пётр", person.getDateBirth()).getId());
        // The person's only examination has dateGive set, and the result must be empty.
        assertTrue(ReportHelper.findUnclosedExaminations(person).isEmpty());
        assertEquals(exam.getId(), ReportHelper.findExaminationById(exam.getId()).getId());
        assertEquals(exam.getId(), ReportHelper.findExaminationByNumber("Х-1").getId());
        // The examination's own number must not count as another examination with that number.
        assertFalse(ReportHelper.hasOtherExaminationWithNumber(exam, "Х-1"));
        assertFalse(ReportHelper.hasDuplicateNumber(exam));
        // These calls only have to run without throwing; their results are not checked.
        ReportHelper.getNextExaminationNumber();
        ReportHelper.getAnyDataValue("CORPORATE_NAME");
        ReportHelper.getProgrammClients();
        ReportHelper.findClientById(0);
        ReportHelper.findStudyByName("нет такого");
        ReportHelper.findJobsByName("а");
        ReportHelper.findMarkerByCode(0);
        ReportHelper.getPhraseTemplates(1);
        ReportHelper.getPhraseNames(1);
        ReportHelper.getStudies();
        ReportHelper.getDefaultStudies();
        ReportHelper.getSpecialists();
        ReportHelper.getJobs();
        ReportHelper.getLocations();
        ReportHelper.getStudyCosts();
        ReportHelper.getStudiesSorted();
        // A null group and three group codes are each passed once.
        for (Integer group : new Integer[]{null, 200, 300, 2400}) {
            ReportHelper.getClientsForChoice("а", group);
        }
    }

    /**
     * Opens a session through HibernateUtil, runs the HQL in its own transaction and returns the
     * size of the result list.
     */
    private static int rows(String hql) {
        Session session = HibernateUtil.openSession();
        Transaction tx = session.beginTransaction();
        int rows = session.createQuery(hql).list().size();
        tx.commit();
        return rows;
    }
}
