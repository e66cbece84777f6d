/*
 * Builds the set of studies for an examination from every Study flagged defaultInclude, one new
 * PersonStudy per study. The list is filled in the constructor; save() is the only step that
 * touches the examination afterwards. save() first copies result fields from the examination's
 * existing PersonStudy records onto new ones with the same study name. It then deletes every old
 * record and saves and attaches the new ones, so afterwards the examination's list holds exactly
 * the default studies.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

import dorsato.entities.Examination;
import dorsato.entities.PersonStudy;
import dorsato.entities.Study;
import dorsato.utilities.HibernateUtil;

public final class ExaminationStudies
{
    private final List<PersonStudy> personStudies;
    private final Examination examination;
    
    public ExaminationStudies(final Examination exam) {
        this.personStudies = new ArrayList<PersonStudy>();
        this.examination = exam;
        exam.getJobs();
        this.loadDefaultStudies();
    }
    
    public final void save() {
        this.mergeStudies();
        // Cleared only after mergeStudies, because the merge reads the old list both to copy
        // results and to find the records to delete.
        this.examination.getListPersonStudy().clear();
        for (final PersonStudy personStudy : this.personStudies) {
            personStudy.setExamination(this.examination);
            ReportHelper.saveEntity(personStudy);
            this.examination.getListPersonStudy().add(personStudy);
        }
    }
    
    private void mergeStudies() {
        for (final PersonStudy newPersonStudy : this.personStudies) {
            for (final PersonStudy personStudy : this.examination.getListPersonStudy()) {
                // If several old records share a name, the last one in list order supplies the
                // results.
                if (newPersonStudy.getStudyName().equals(personStudy.getStudyName())) {
                    newPersonStudy.setDateResult(personStudy.getDateResult());
                    newPersonStudy.setResultType(personStudy.getResultType());
                    newPersonStudy.setResultValue(personStudy.getResultValue());
                    newPersonStudy.setResultValuePanel(personStudy.getResultValuePanel());
                }
            }
        }
        // Old records whose name matches no default study are deleted without their results being
        // carried over.
        for (final PersonStudy study : this.examination.getListPersonStudy()) {
            ReportHelper.deleteEntity(study);
        }
    }
    
    private void loadDefaultStudies() {
        final Session session = HibernateUtil.openSession();
        final Transaction transaction = session.beginTransaction();
        // The null check makes a missing flag count as not included. Ordering by study name fixes
        // the order in which save() later adds the records.
        final List<Study> studies = (List<Study>)session.createQuery("select study from Study as study where (study.defaultInclude is not null and study.defaultInclude=true) order by study.study ").list();
        transaction.commit();
        for (final Study study : studies) {
            final PersonStudy personStudy = new PersonStudy();
            personStudy.setStudy(study);
            personStudy.setStudyName(study.getStudy());
            this.personStudies.add(personStudy);
        }
    }
}
