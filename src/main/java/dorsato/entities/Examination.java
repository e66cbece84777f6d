package dorsato.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Лист психиатрического осмотра Содержит сведения о результате осмотра
 * конкретного пациента указывает работу пациента и федеральные требования
 * работы
 *
 */
@Entity
@Table(name = "EXAMINATION")
public class Examination implements Serializable {

    /**
     * Changing this value stops older serialized instances from being read back.
     */
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;
    /**
     * Lazy references like this need an open session on first access.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    //Ссылка на таблицу Person
    @JoinColumn(name = "PERSON_ID")
    private Person person;
    @ManyToOne(fetch = FetchType.LAZY)
    //Ссылка на таблицу Register_Table
    @JoinColumn(name = "REGISTER_TABLE_ID")
    private RegisterExaminations registerExaminations;
    /**
     * Inverse side: the link is stored through PersonStudy's examination field. Adding to this
     * list alone persists nothing.
     */
    @OneToMany(mappedBy = "examination", fetch = FetchType.LAZY)
    //Ссылка на таблицу сведения об обследовании
    private List<PersonStudy> listPersonStudy = new ArrayList<PersonStudy>();
    /**
     * Inverse side: call ExaminationJob.setExamination, or the row is saved without this
     * examination.
     */
    @OneToMany(mappedBy = "examination", fetch = FetchType.LAZY)
    //Ссылка на таблицу. Содержит связь пациента обследования с работой
    private List<ExaminationJob> jobs = new ArrayList<ExaminationJob>();
    /**
     * Inverse side, like jobs; the ExaminationCustom row owns the link.
     */
    @OneToMany(mappedBy = "examination", fetch = FetchType.LAZY)
    //Ссылка на таблицу. Содержит связь пациента обследования с работой (кастомной)
    private List<ExaminationCustom> customJobs = new ArrayList<ExaminationCustom>();
    /**
     * The foreign key column is DOCTOR_ID even though it refers to Client.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    //Ссылка на таблицу организаций(контрагент) результат для "Организация предпологаемого трудоустройства"
    @JoinColumn(name = "DOCTOR_ID")
    private Client client;
    /**
     * Inverse side owned by Psychiatr's examination field.
     */
    @OneToMany(mappedBy = "examination", fetch = FetchType.LAZY)
    private List<Psychiatr> listPsychiatr = new ArrayList<Psychiatr>();
    /**
     * With TemporalType.DATE only the day is stored; any time of day is dropped.
     */
    @Column(name = "DATE_DIRECT")
    //дата выдачи направления
    @Temporal(TemporalType.DATE)
    private Date dateDirect;
    /**
     * Column limits here are 25 characters, 7 for the code, and 200 for subdivision and
     * profession.
     */
    @Column(name = "NUMBER_DIRECT", length = 25)
    //номер направления
    private String numberDirect;
    @Column(name = "DATE_ENTER")
    //дата поступления
    @Temporal(TemporalType.DATE)
    private Date dateEnter;
    @Column(name = "DIAGNOSIS", columnDefinition = "TEXT")
    //диагноз (его описание)
    private String diagnosis;
    @Column(name = "KOD_DIAGNOSIS", length = 7)
    //код, классификация диагноза (хранится строкой)
    private String kodDiagnosis;
    @Column(name = "SUBDIVISION", length = 200)
    //подразделение трудоустройства
    private String subdivision;
    @Column(name = "PROFESSION", length = 200)
    //Профессия(Должность) пациента при трудоустройсве
    private String profession;
    /**
     * Null is neither true nor false in SQL comparisons, so a filter on false skips rows where
     * this was never set.
     */
    @Column(name = "DELETED")
    private Boolean deleted;
    @Column(name = "AGE")
    //возраст пациента(на момент постановки диагноза)
    private Integer age;
    @Column(name = "EXAM_RESULT")
    //результат обследования
    private Integer examResult;
    @Column(name = "DATE_ISSUED")
    //дата выдачи
    @Temporal(TemporalType.DATE)
    private Date dateIssued;
    @Column(name = "DATE_GIVE")
    //дата выданы
    @Temporal(TemporalType.DATE)
    private Date dateGive;
    /**
     * number is an Integer, while numberSt is a separate string of at most 15 characters.
     */
    @Column(name = "NUMBER")
    //номер
    private Integer number;
    @Column(name = "NUMBER_ST", length = 15)
    //номер пациента (тот, который в "номере карты непрерывного медицинского наблюдения")
    private String numberSt;
    @Column(name = "ANAMNESIS", columnDefinition = "TEXT")
    //анамнез
    private String anamnesis;
    @Column(name = "STATUS", columnDefinition = "TEXT")
    //Статус пациента
    private String status;
    @Column(name = "PSYCH_STATUS", columnDefinition = "TEXT")
    //Психиатрический статус
    private String psychStatus;
    @Column(name = "COMPLAINTS", columnDefinition = "TEXT")
    //жалобы от пациента
    private String complaints;
    @Column(name = "RECOMENDATIONS", columnDefinition = "TEXT")
    //рекомендации
    private String recomendations;
    @Column(name = "CONCLUSION", columnDefinition = "TEXT")
    //Заключение
    private String conclusion;
    /**
     * nonPassage and nonComplete are Integer flags rather than Boolean; null means never set.
     */
    @Column(name = "NON_PASSAGE")
    //флаг о не прохождении пациентом сдачи комиссии.
    private Integer nonPassage;
    /**
     * The column takes at most 150 characters.
     */
    @Column(name = "NON_COMPLETE_CAUSE", length = 150)
    //причина не прохождения пациентом сдачи комиссии.
    private String nonCompleteCause;
    @Column(name = "NON_COMPLETE")
    //не пройдена ли сдача комиссии
    private Integer nonComplete;
    //Выставление счета на оплату пациента.
    @Column(name = "INVOICE_NUMBER", length = 50)
    private String invoiceNumber;
    @Column(name = "INVOICE_DATA")
    @Temporal(TemporalType.DATE)
    private Date invoiceData;
    /**
     * This is a text snapshot kept with the examination, so later changes to prices do not alter
     * it.
     */
    @Column(name = "PRICE_LIST", columnDefinition = "TEXT")
    private String priceList;
    /**
     * selectedPriceList, bossVkId and secretaryVkId are plain ids with no mapped relation, so
     * nothing is loaded or checked through them.
     */
    @Column(name = "SELECTED_PRICE_LIST")
    private Integer selectedPriceList;

    @Column(name = "BOSS_VK_ID")
    private Integer bossVkId;
    
    @Column(name = "SECRETARY_VK_ID")
    private Integer secretaryVkId;
    
    /**
     * The list fields start as empty lists, so a new instance never returns null from their
     * getters.
     */
    public Examination() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSecretaryVkId() {
        return secretaryVkId;
    }

    public void setSecretaryVkId(Integer secretaryVkId) {
        this.secretaryVkId = secretaryVkId;
    }

    /**
     * дополнительный функционал сведения о кастомной работе пациета для
     * обследования. работа указанна не из переченя требования а задана самим
     * пользователем
     *
     * @return
     */
    public List<ExaminationCustom> getCustomJobs() {
        return customJobs;
    }

    /**
     * The list setters replace the whole collection; passing null makes the matching getter return
     * null.
     */
    public void setCustomJobs(List<ExaminationCustom> customJobs) {
        this.customJobs = customJobs;
    }

    public Integer getBossVkId() {
        return bossVkId;
    }

    public void setBossVkId(Integer bossVkId) {
        this.bossVkId = bossVkId;
    }

    public String getRecomendations() {
        return recomendations;
    }

    public void setRecomendations(String recomendations) {
        this.recomendations = recomendations;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public List<Psychiatr> getListPsychiatr() {
        return listPsychiatr;
    }

    public void setListPsychiatr(List<Psychiatr> listPsychiatr) {
        this.listPsychiatr = listPsychiatr;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public RegisterExaminations getRegisterExaminations() {
        return registerExaminations;
    }

    public void setRegisterExaminations(RegisterExaminations registerExaminations) {
        this.registerExaminations = registerExaminations;
    }

    /**
     * The list getters return the live collection, so callers' changes go straight into the
     * entity.
     */
    public List<PersonStudy> getListPersonStudy() {
        return listPersonStudy;
    }

    public void setListPersonStudy(List<PersonStudy> listPersonStudy) {
        this.listPersonStudy = listPersonStudy;
    }

    public List<ExaminationJob> getJobs() {
        return jobs;
    }

    public void setJobs(List<ExaminationJob> jobs) {
        this.jobs = jobs;
    }

    /**
     * организация предпологаемого трудоустройства
     *
     * @return
     */
    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Date getDateEnter() {
        return dateEnter;
    }

    public void setDateEnter(Date dateEnter) {
        this.dateEnter = dateEnter;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    /**
     * Диагноз в свободной форме
     *
     * @param diagnosis
     */
    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    /**
     * код диагноза МКБ 10
     *
     * @return
     */
    public String getKodDiagnosis() {
        return kodDiagnosis;
    }

    public void setKodDiagnosis(String kodDiagnosis) {
        this.kodDiagnosis = kodDiagnosis;
    }

    public Date getDateDirect() {
        return dateDirect;
    }

    public void setDateDirect(Date dateDirect) {
        this.dateDirect = dateDirect;
    }

    public String getNumberDirect() {
        return numberDirect;
    }

    public void setNumberDirect(String numberDirect) {
        this.numberDirect = numberDirect;
    }

    /**
     * подразделение организаци предпологаемого трудоустройства
     *
     * @return
     */
    public String getSubdivision() {
        return subdivision;
    }

    public void setSubdivision(String subdivision) {
        this.subdivision = subdivision;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getExamResult() {
        return examResult;
    }

    public void setExamResult(Integer examResult) {
        this.examResult = examResult;
    }

    /**
     * дата выдачи листа психиатрического осмотра
     *
     * @return
     */
    public Date getDateIssued() {
        return dateIssued;
    }

    public void setDateIssued(Date dateIssued) {
        this.dateIssued = dateIssued;
    }

    /**
     * дата выборки листа психиатрического осмотра
     *
     * @return
     */
    public Date getDateGive() {
        return dateGive;
    }

    public void setDateGive(Date dateGive) {
        this.dateGive = dateGive;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getNumberSt() {
        return numberSt;
    }

    public void setNumberSt(String numberSt) {
        this.numberSt = numberSt;
    }

    public String getAnamnesis() {
        return anamnesis;
    }

    public void setAnamnesis(String anamnesis) {
        this.anamnesis = anamnesis;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPsychStatus() {
        return psychStatus;
    }

    public void setPsychStatus(String psychStatus) {
        this.psychStatus = psychStatus;
    }

    /**
     * Выделенные пациентом жалобы во время обследования
     *
     * @return
     */
    public String getComplaints() {
        return complaints;
    }

    public void setComplaints(String complaints) {
        this.complaints = complaints;
    }

    public Integer getNonPassage() {
        return nonPassage;
    }

    /**
     * Установка флага отказа прохождения комиссии
     *
     * @param nonPassage
     */
    public void setNonPassage(Integer nonPassage) {
        this.nonPassage = nonPassage;
    }

    public String getNonCompleteCause() {
        return nonCompleteCause;
    }

    public void setNonCompleteCause(String text) {
        this.nonCompleteCause = text;
    }

    public Integer getNonComplete() {
        return nonComplete;
    }

    /**
     * не пройдена ли комиссию в полном составе
     *
     * @param nonComplete
     */
    public void setNonComplete(Integer nonComplete) {
        this.nonComplete = nonComplete;
    }

    /**
     * номер счета к оплате с пациента за обследвание
     *
     * @return
     */
    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public Date getInvoiceData() {
        return invoiceData;
    }

    public void setInvoiceData(Date invoiceData) {
        this.invoiceData = invoiceData;
    }

    /**
     * прайс-лист, сохранённый в виде текста
     *
     * @return
     */
    public String getPriceList() {
        return priceList;
    }

    public void setPriceList(String priceList) {
        this.priceList = priceList;
    }

    /**
     * id прайслист pricelist который был использован для выставления счета на
     * оплату для пациента
     *
     * @return
     */
    public Integer getSelectedPriceList() {
        return selectedPriceList;
    }

    /**
     * id прайслист pricelist который был использован для выставления счета на
     * оплату для пациента
     *
     * @param selectedPriceList
     */
    public void setSelectedPriceList(Integer selectedPriceList) {
        this.selectedPriceList = selectedPriceList;
    }
}
