/*
 * Maps a PERSON row with the name parts, date of birth, sex as an integer code, address, passport
 * data, policy number, phone and a deleted flag. Accessors are plain field copies with no checks.
 * The column lengths declared here (30 for the name parts, 5 for house, flat and passport series)
 * are not checked before the row is written.
 */
package dorsato.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A patient. Dates of birth and of the passport are kept without time.
 */
@Entity
@Table(name = "PERSON")
public class Person implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    @Column(name = "SURNAME", length = 30)
    private String surname;

    @Column(name = "NAME", length = 30)
    private String name;

    @Column(name = "PATRONYMIC", length = 30)
    private String patronymic;

    @Column(name = "DATE_BIRTH")
    @Temporal(TemporalType.DATE)
    private Date dateBirth;

    /**
     * sex is a nullable Integer code, and this class does not define its values.
     */
    @Column(name = "SEX")
    private Integer sex;

    @Column(name = "REGION", length = 50)
    private String region;

    @Column(name = "DISTRICT", length = 50)
    private String district;

    @Column(name = "VILLAGE", length = 50)
    private String village;

    @Column(name = "STREET", length = 50)
    private String street;

    /**
     * House, flat and passport series allow only 5 characters. The setters accept longer strings,
     * so input has to be limited before saving.
     */
    @Column(name = "HOUSE", length = 5)
    private String house;

    @Column(name = "FLAT", length = 5)
    private String flat;

    @Column(name = "PASSPORT_SER", length = 5)
    private String passportSer;

    @Column(name = "PASSPORT_NUM", length = 15)
    private String passportNum;

    /**
     * The field and its accessors are spelled pasportDateGive while the column is
     * PASSPORT_DATE_GIVE. Queries that name the property must use the field's spelling.
     */
    @Column(name = "PASSPORT_DATE_GIVE")
    @Temporal(TemporalType.DATE)
    private Date pasportDateGive;

    @Column(name = "PASSPORT_ISSUED", length = 200)
    private String passportIssued;

    @Column(name = "POLIS", length = 30)
    private String polis;

    @Column(name = "PHONE", length = 30)
    private String phone;

    @Column(name = "DELETED")
    private Boolean deleted;

    public Integer getId() {
        return id;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPatronymic() {
        return patronymic;
    }

    public void setPatronymic(String patronymic) {
        this.patronymic = patronymic;
    }

    /**
     * Returns the stored Date object itself, not a copy, so changing it changes the entity.
     */
    public Date getDateBirth() {
        return dateBirth;
    }

    /**
     * Keeps the caller's Date object, so a later change to it by the caller also changes this
     * person.
     */
    public void setDateBirth(Date dateBirth) {
        this.dateBirth = dateBirth;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getFlat() {
        return flat;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public String getPassportSer() {
        return passportSer;
    }

    public void setPassportSer(String passportSer) {
        this.passportSer = passportSer;
    }

    public String getPassportNum() {
        return passportNum;
    }

    public void setPassportNum(String passportNum) {
        this.passportNum = passportNum;
    }

    /**
     * Like getDateBirth, this returns the mutable stored Date, not a copy.
     */
    public Date getPasportDateGive() {
        return pasportDateGive;
    }

    public void setPasportDateGive(Date pasportDateGive) {
        this.pasportDateGive = pasportDateGive;
    }

    public String getPassportIssued() {
        return passportIssued;
    }

    public void setPassportIssued(String passportIssued) {
        this.passportIssued = passportIssued;
    }

    public String getPolis() {
        return polis;
    }

    public void setPolis(String polis) {
        this.polis = polis;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

}
