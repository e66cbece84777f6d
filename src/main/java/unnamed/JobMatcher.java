/*
 * Matches comma-separated job codes against all Job rows, which the constructor loads once,
 * ordered by id. matchLine fills matchedJobs and unmatchedCodes, and callers read these lists
 * afterwards. Each call clears both lists, so they describe only the last line.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.hibernate.Session;
import org.hibernate.Transaction;

import dorsato.entities.Job;
import dorsato.utilities.HibernateUtil;

/**
 * Содержит методы для поиска соответствий кода исследований в файле Excel с
 * базой данных приложения
 */
public final class JobMatcher {

    private final List<Job> jobs;
    final List<Job> matchedJobs = new ArrayList<Job>();
    final List<String> unmatchedCodes = new ArrayList<String>();

    public JobMatcher() {
        Session session = HibernateUtil.openSession();
        Transaction tx = session.beginTransaction();
        List<Job> result = session.createQuery("select job from Job as job order by job.id ").list();
        tx.commit();
        jobs = result;
    }

    /**
     * Linear scan; the first Job whose jobId equals the code wins.
     */
    private Job findByJobId(final String jobId) {
        if ((jobId == null) || (jobId.isEmpty())) {
            return null;
        }
        for (Job j : jobs) {
            if (j.getJobId().equals(jobId)) {
                return j;
            }
        }
        return null;
    }

    private Job findByJobId29(final String jobId29) {
        if ((jobId29 == null) || (jobId29.isEmpty())) {
            return null;
        }
        for (Job j : jobs) {
            if ((j.getJobId29() != null) && j.getJobId29().equals(jobId29)) {
                return j;
            }
        }
        return null;
    }

    public final void matchLine(String line) {
        List<String> codes = strToList(line, ",");
        matchedJobs.clear();
        unmatchedCodes.clear();
        for (String code : codes) {
            Job j;
            // The primary jobId is tried before jobId29, so a code matching both resolves to the
            // jobId match; a repeated code adds the same Job again.
            if ((j = findByJobId(code.trim())) != null) {
                matchedJobs.add(j);
            } else if ((j = findByJobId29(code.trim())) != null) {
                matchedJobs.add(j);
            } else {
                unmatchedCodes.add(code.trim());
            }
        }
    }

    public final boolean noneMatched() {
        return matchedJobs.isEmpty();
    }

    private List<String> strToList(String line, String sep) {
        List<String> codes = new ArrayList<String>();
        // The tokenizer starts with whitespace delimiters, but nextToken(sep) switches it to sep.
        // So "A1, B2,,C3" yields "A1", " B2" and "C3": empty pieces are dropped and surrounding
        // spaces are left for matchLine to trim.
        StringTokenizer tokenizer = new StringTokenizer(line);
        while (tokenizer.hasMoreTokens()) {
            final String code = tokenizer.nextToken(sep);
            codes.add(code);
        }
        return codes;
    }
}
