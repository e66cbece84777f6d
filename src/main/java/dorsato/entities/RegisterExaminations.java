/*
 * Maps a REGISTER_EXAMINATION row: a named register tied to one Company, with creation date,
 * representative, invoice number and date, a deletion flag and three free-text columns. The
 * Company is fetched eagerly, so it loads with every register, while the Examination and
 * BlankPanel lists are inverse sides mapped by their "registerExaminations" field and load lazily.
 * The accessors only move values; nothing here keeps the Company link and the stored companyName
 * in step.
 */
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

@Entity
@Table(name = "REGISTER_EXAMINATION")
public class RegisterExaminations  implements Serializable {

	  private static final long serialVersionUID = 1L;

	  @Id
	  @GeneratedValue(strategy = GenerationType.TABLE)
	  @Column(name = "ID")
	  private Integer id;

	  /**
	   * EAGER fetch means every query returning registers also loads the Company, by a join or an
	   * extra select; with LAZY, getCompany would return a proxy that needs an open session.
	   */
	  @ManyToOne(fetch = FetchType.EAGER)
	  @JoinColumn(name = "COMPANY_TABLE_ID")
	  private Company company;
        
          /**
           * Inverse side: an Examination joins this register only when its own
           * registerExaminations field is set and saved; adding to this list alone writes nothing.
           */
          @OneToMany(mappedBy = "registerExaminations", fetch = FetchType.LAZY)
          private List<Examination> examinations = new ArrayList<>();
          
          @OneToMany(mappedBy = "registerExaminations", fetch = FetchType.LAZY)
          private List<BlankPanel> listBlankPanel = new ArrayList<>();

	  /**
	   * The field name differs from its column: registerName is stored in LIST_NAME, capped at 200
	   * characters when the schema is generated from these annotations.
	   */
	  @Column(name = "LIST_NAME", length = 200)
	  private String registerName;

	  /**
	   * Kept as text beside the Company link, up to 400 characters, and set separately from
	   * setCompany.
	   */
	  @Column(name = "COMPANY_NAME", length = 400)
	  private String companyName;

          @Column(name = "DATE_CREATE")
	  @Temporal(TemporalType.DATE)
	  private Date dateCreate;
          
          @Column(name = "REPRESENTATIVE", length = 150)
          private String representative;
          
          /**
           * Nullable Boolean, so rows can hold null as well as true or false; code reading it must
           * handle the null case.
           */
          @Column(name = "DELETED")
          private Boolean deleted;
          
          @Column(name = "INVOICE_NUMBER", length = 50)
          private String invoiceNumber;
          
          /**
           * Like dateCreate, stored as a date only, so the time part of the Date is dropped.
           */
          @Column(name = "INVOICE_DATA")
	  @Temporal(TemporalType.DATE)
	  private Date invoiceData;
          
          /**
           * Declared with columnDefinition TEXT instead of a length, so these three columns carry
           * no size cap from the mapping.
           */
          @Column(name = "NOT_INCLUDES_PAYMENT", columnDefinition = "TEXT")
          private String notIncludesPayment;
          
          @Column(name = "NOT_INCLUDES_PAYMENT_EXAM", columnDefinition = "TEXT")
          private String notIncludesPaymentExam;
          
          @Column(name = "PRICE_LIST", columnDefinition = "TEXT")
          private String priceList;

    public String getPriceList() {
        return priceList;
    }

    public void setPriceList(String priceList) {
        this.priceList = priceList;
    }

    public String getNotIncludesPaymentExam() {
        return notIncludesPaymentExam;
    }

    public void setNotIncludesPaymentExam(String notIncludesPaymentExam) {
        this.notIncludesPaymentExam = notIncludesPaymentExam;
    }

    public String getNotIncludesPayment() {
        return notIncludesPayment;
    }

    public void setNotIncludesPayment(String notIncludesPayment) {
        this.notIncludesPayment = notIncludesPayment;
    }

    public Date getInvoiceData() {
        return invoiceData;
    }

    public void setInvoiceData(Date invoiceData) {
        this.invoiceData = invoiceData;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setListBlankPanel(List<BlankPanel> listBlankPanel) {
        this.listBlankPanel = listBlankPanel;
    }

    public List<BlankPanel> getListBlankPanel() {
        return listBlankPanel;
    }

    public void setRepresentative(String representative) {
        this.representative = representative;
    }

    public String getRepresentative() {
        return representative;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDateCreate(Date dateCreate) {
        this.dateCreate = dateCreate;
    }

    /**
     * Static accessor for the serialization constant; JPA does not map static fields, so this is
     * not a persistent property.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Integer getId() {
        return id;
    }

    public Company getCompany() {
        return company;
    }

    public String getCompanyName() {
        return companyName;
    }

    public Date getDateCreate() {
        return dateCreate;
    }

    public void setExaminations(List<Examination> examinations) {
        this.examinations = examinations;
    }

    public List<Examination> getExaminations() {
        return examinations;
    }

    public void setRegisterName(String registerName) {
        this.registerName = registerName;
    }

    public String getRegisterName() {
        return registerName;
    }
}
