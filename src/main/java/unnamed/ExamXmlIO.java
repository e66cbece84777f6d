/*
 * Builds a DOM document from a register of examinations and writes it to a file as indented UTF-8
 * XML. createDocument yields an empty document, exportRegisterExaminations fills it with elements,
 * and writeDocument serializes it and reports the outcome in a message box. The put helper turns
 * every value into an attribute and formats dates with DATE_FORMAT. The static parentFrame is the
 * owner of those message boxes; each new instance overwrites it.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import dorsato.entities.Examination;
import dorsato.entities.ExaminationCustom;
import dorsato.entities.Person;
import dorsato.entities.RegisterExaminations;

import ru.medsoftpro.util.SUtil;

/**
 * Экспорт списка осмотров в xml. Корень Register (атрибуты LIST_NAME, COMPANY_NAME), в нем по
 * элементу RegisterExamination на каждый неудаленный осмотр: Person (данные лица), Examination
 * (данные направления, JOBS - идентификаторы видов деятельности через запятую) и CustomJob
 * (пользовательские виды деятельности). Атрибуты названы по столбцам базы, даты дд.мм.гггг.
 * Читает файл XmlRegisterImporter.
 */
public final class ExamXmlIO {

    /**
     * Shared by put for every Date value: day and month are padded to two digits and the year to
     * four, separated by dots.
     */
    static final String DATE_FORMAT = "dd.MM.yyyy";
    /**
     * Static, so the frame stored by the most recently constructed instance is the one
     * writeDocument uses; it stays null until some instance is constructed.
     */
    public static JFrame parentFrame;

    public ExamXmlIO(JFrame parent) {
        parentFrame = parent;
    }

    public static Document createDocument() {
        try {
            // The checked configuration exception is rethrown unchecked, so callers need no try
            // block.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void exportRegisterExaminations(Document document, RegisterExaminations register) {
        // Expects a document with no root element, such as one from createDocument; a DOM document
        // holds only one document element, so calling this twice on the same document throws a
        // DOMException here.
        Element root = document.createElement("Register");
        document.appendChild(root);
        put(root, "LIST_NAME", register.getRegisterName());
        put(root, "COMPANY_NAME", register.getCompanyName());
        // Elements follow the order of getExaminations.
        for (Examination exam : register.getExaminations()) {
            if (ReportFormatter.isTrue(exam.getDeleted())) {
                continue;
            }
            Element item = document.createElement("RegisterExamination");
            root.appendChild(item);
            Person p = exam.getPerson();
            Element person = document.createElement("Person");
            item.appendChild(person);
            put(person, "SURNAME", p.getSurname());
            put(person, "NAME", p.getName());
            put(person, "PATRONYMIC", p.getPatronymic());
            put(person, "SEX", p.getSex());
            put(person, "DATE_BIRTH", p.getDateBirth());
            put(person, "REGION", p.getRegion());
            put(person, "DISTRICT", p.getDistrict());
            put(person, "VILLAGE", p.getVillage());
            put(person, "STREET", p.getStreet());
            put(person, "HOUSE", p.getHouse());
            put(person, "FLAT", p.getFlat());
            put(person, "PASSPORT_SER", p.getPassportSer());
            put(person, "PASSPORT_NUM", p.getPassportNum());
            put(person, "PASSPORT_DATE_GIVE", p.getPasportDateGive());
            put(person, "PASSPORT_ISSUED", p.getPassportIssued());
            put(person, "POLIS", p.getPolis());
            put(person, "PHONE", p.getPhone());
            Element examination = document.createElement("Examination");
            item.appendChild(examination);
            put(examination, "PROFESSION", exam.getProfession());
            put(examination, "SUBDIVISION", exam.getSubdivision());
            put(examination, "DATE_DIRECT", exam.getDateDirect());
            put(examination, "NUMBER_DIRECT", exam.getNumberDirect());
            put(examination, "JOBS", ReportFormatter.getJobIdsText(exam));
            // CustomJob elements are siblings of Person and Examination inside the same
            // RegisterExamination, one per custom job; an examination without custom jobs gets
            // none.
            for (ExaminationCustom custom : exam.getCustomJobs()) {
                Element customJob = document.createElement("CustomJob");
                item.appendChild(customJob);
                put(customJob, "JOB_NAME", custom.getJobName());
            }
        }
    }

    /**
     * Пустое значение не пишется.
     */
    private static void put(Element element, String name, Object value) {
        // The Date check runs before the null check, and a null never matches instanceof, so null
        // skips both steps and leaves no attribute; other values use toString, so Integer 12
        // becomes "12".
        if (value instanceof Date) {
            // A new formatter is created on each call, so no SimpleDateFormat instance, which is
            // not thread-safe, is shared.
            value = new SimpleDateFormat(DATE_FORMAT).format((Date) value);
        }
        if (value != null) {
            element.setAttribute(name, value.toString());
        }
    }

    public static void writeDocument(Document document, File file) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets both the encoding named in the XML declaration and the encoding of the bytes
            // written to the file.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(file));
            // The success message appears only after transform has returned without an exception.
            SUtil.Msgbox(parentFrame, "Список экспортирован в файл " + file.getName());
        } catch (TransformerException ex) {
            // Only TransformerException is caught here; runtime exceptions from the transform
            // reach the caller and no message box is shown.
            Logger.getLogger(ExamXmlIO.class.getName()).log(Level.SEVERE, null, ex);
            SUtil.Msgbox(parentFrame, "Ошибка при записи xml-файла");
        }
    }
}
