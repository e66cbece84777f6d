/*
 * Imports a Register XML document into an examination list on a SwingWorker thread. parseDocument
 * accepts only a document whose root tag is Register. ImportWorker takes that document's element
 * list and a target register, and doInBackground handles the elements in order: it finds or saves
 * a Person, builds an Examination, and adds it to the register. Each index is published so that
 * process advances the ProgressDialog on the event thread, and the loop ends early when the dialog
 * reports a stop. done disposes the progress dialog and reports how many elements were imported.
 */
package unnamed;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingWorker;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dorsato.entities.Examination;
import dorsato.entities.Person;
import dorsato.entities.RegisterExaminations;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.SUtil;

/**
 * Импорт в список осмотров файла xml, записанного ExamXmlIO: по каждому элементу
 * RegisterExamination лицо находится в базе или вносится, в список добавляется осмотр.
 */
public final class XmlRegisterImporter {

    /**
     * Static, so each new XmlRegisterImporter replaces the frame that every worker uses for its
     * progress and message dialogs.
     */
    public static JFrame owner;

    public XmlRegisterImporter(JFrame parent) {
        owner = parent;
    }

    /**
     * Документ с корнем Register, либо null, если файл не читается как такой xml.
     */
    public static Document parseDocument(File file) {
        // Any parse or I/O failure is logged as a warning and yields null, the same result as a
        // well-formed file with a different root tag.
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            // The factory is not namespace aware, so the root tag must be exactly Register with no
            // prefix.
            return "Register".equals(document.getDocumentElement().getTagName()) ? document : null;
        } catch (Exception ex) {
            Logger.getLogger(XmlRegisterImporter.class.getName()).log(Level.WARNING, null, ex);
            return null;
        }
    }

    /**
     * Returns null for a missing element or a missing attribute, so callers can tell absent from
     * empty; an attribute present with an empty value comes back as an empty string.
     */
    private static String attr(Element element, String name) {
        return element == null || !element.hasAttribute(name) ? null : element.getAttribute(name);
    }

    /**
     * A fresh SimpleDateFormat on each call means no formatter is shared between threads; a
     * malformed value throws ParseException, which leaves importElement and doInBackground and
     * ends the whole import.
     */
    private static Date dateAttr(Element element, String name) throws ParseException {
        String value = attr(element, name);
        return value == null ? null : new SimpleDateFormat(ExamXmlIO.DATE_FORMAT).parse(value);
    }

    /**
     * getElementsByTagName searches all descendants in document order, not only direct children,
     * so the first match at any depth is returned.
     */
    private static Element child(Element element, String name) {
        NodeList list = element.getElementsByTagName(name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    /**
     * Raw SwingWorker, so publish and process pass indices as Object. This is an inner class, so
     * creating one needs an XmlRegisterImporter instance, whose constructor also sets owner.
     */
    public final class ImportWorker extends SwingWorker {

        private final NodeList elements;
        private final RegisterExaminations register;
        private final ProgressDialog progress;
        /**
         * A single matcher serves every element; matchedJobs is read right after matchLine for the
         * same element.
         */
        private final JobMatcher jobMatcher = new JobMatcher();
        /**
         * Counts only elements that reach addExamination; skipped elements and an element that
         * throws are not counted.
         */
        private int importedCount;

        public ImportWorker(NodeList elements, RegisterExaminations register) {
            this.elements = elements;
            this.register = register;
            // The maximum equals the element count; for 120 elements, process receives indices 0
            // to 119.
            progress = new ProgressDialog(owner);
            progress.setMax(elements.getLength());
        }

        public void showProgress() {
            progress.setVisible(true);
        }

        /**
         * Элемент без фамилии, имени или даты рождения лица пропускается.
         */
        private void importElement(Element item) throws ParseException {
            // Either element may be missing. A missing Person leaves surname null, so the element
            // is skipped. A missing Examination still imports, with every examination attribute
            // null.
            Element p = child(item, "Person");
            Element e = child(item, "Examination");
            String surname = attr(p, "SURNAME");
            String name = attr(p, "NAME");
            // Parsed before the null check, so a malformed birth date throws even when the surname
            // is missing.
            Date dateBirth = dateAttr(p, "DATE_BIRTH");
            if (surname == null || name == null || dateBirth == null) {
                return;
            }
            // An existing person matched by surname, name and birth date is reused as is, and the
            // file's other person attributes are ignored.
            Person person = PatientImporter.findPerson(surname, name, dateBirth);
            if (person == null) {
                person = new Person();
                person.setSurname(surname);
                person.setName(name);
                person.setPatronymic(attr(p, "PATRONYMIC"));
                String sex = attr(p, "SEX");
                // SEX must be an integer string; any other value throws NumberFormatException,
                // which, like a ParseException, ends the import.
                person.setSex(sex == null ? null : Integer.valueOf(sex));
                person.setDateBirth(dateBirth);
                person.setRegion(attr(p, "REGION"));
                person.setDistrict(attr(p, "DISTRICT"));
                person.setVillage(attr(p, "VILLAGE"));
                person.setStreet(attr(p, "STREET"));
                person.setHouse(attr(p, "HOUSE"));
                person.setFlat(attr(p, "FLAT"));
                person.setPassportSer(attr(p, "PASSPORT_SER"));
                person.setPassportNum(attr(p, "PASSPORT_NUM"));
                person.setPasportDateGive(dateAttr(p, "PASSPORT_DATE_GIVE"));
                person.setPassportIssued(attr(p, "PASSPORT_ISSUED"));
                person.setPolis(attr(p, "POLIS"));
                person.setPhone(attr(p, "PHONE"));
                ReportHelper.saveEntity(person);
            }
            Examination exam = new Examination();
            exam.setProfession(attr(e, "PROFESSION"));
            exam.setSubdivision(attr(e, "SUBDIVISION"));
            exam.setDateDirect(dateAttr(e, "DATE_DIRECT"));
            exam.setNumberDirect(attr(e, "NUMBER_DIRECT"));
            String jobs = attr(e, "JOBS");
            // A missing JOBS attribute is matched as an empty line.
            jobMatcher.matchLine(jobs == null ? "" : jobs);
            List<String> customJobs = new ArrayList<String>();
            NodeList customList = item.getElementsByTagName("CustomJob");
            // Every CustomJob at any depth under the element adds its JOB_NAME; a CustomJob
            // without that attribute adds an empty string, since getAttribute returns an empty
            // string.
            for (int i = 0; i < customList.getLength(); i++) {
                customJobs.add(((Element) customList.item(i)).getAttribute("JOB_NAME"));
            }
            PatientImporter.addExamination(register, person, exam, jobMatcher.matchedJobs, customJobs);
            importedCount++;
        }

        @Override
        protected Object doInBackground() throws Exception {
            // The stop flag is checked before each element; stopping does not undo elements
            // already saved, and importedCount still counts them.
            for (int i = 0; i < elements.getLength() && !progress.isStop(); i++) {
                importElement((Element) elements.item(i));
                // Published after each element, including skipped ones, so the progress dialog
                // advances for every element handled.
                publish(i);
            }
            return null;
        }

        @Override
        protected void process(List chunks) {
            for (Object chunk : chunks) {
                progress.next((Integer) chunk);
            }
        }

        @Override
        protected void done() {
            // The progress dialog is disposed before any message box appears.
            progress.dispose();
            // get rethrows a failure from doInBackground as ExecutionException; the error message
            // is then shown, followed by the completion message below.
            try {
                get();
            } catch (InterruptedException | ExecutionException ex) {
                Logger.getLogger(XmlRegisterImporter.class.getName()).log(Level.SEVERE, null, ex);
                SUtil.Msgbox(owner, "Ошибка в xml-файле, импорт прерван");
            }
            // Shown after success and after failure alike; for example, if the 8th of 20 elements
            // throws and one earlier element was skipped, the message reports 6 of 20.
            SUtil.Msgbox(owner, "Импорт завершен. Количество импортированных записей: " + importedCount
                    + " из " + elements.getLength());
        }
    }
}
