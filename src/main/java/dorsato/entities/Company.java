/*
 * Maps a COMPANY row: names, ownership, registration codes, address, contacts, a TEXT price list
 * and a deleted flag. It also holds the lazily loaded RegisterExaminations rows whose company
 * field points to it. The list cascades all operations, so persisting, merging or removing a
 * company does the same to the lists it holds. The getter returns the live list, so lists added to
 * it are saved with the company.
 */
package dorsato.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A company whose staff is examined, with its worker lists. Saving a company saves the new lists
 * added to registersExaminations.
 */
@Entity
@Table(name = "COMPANY")
public class Company implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * mappedBy makes RegisterExaminations.company the owning side. Adding a list here does not set
     * its foreign key unless that list's company is set too. The list starts empty, so a new
     * company never returns null.
     */
    @OneToMany(mappedBy = "company", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private List<RegisterExaminations> registersExaminations = new ArrayList<>();

    /**
     * Column lengths differ: 400 for the full name, 200 for the short name. The setters do not
     * check them before the row is written.
     */
    @Column(name = "COMPANY_NAME", length = 400)
    private String companyName;

    @Column(name = "COMPANY_SHORT_NAME", length = 200)
    private String companyShortName;

    @Column(name = "OWNERSHIP", length = 100)
    private String ownership;

    @Column(name = "OGRN", length = 20)
    private String ogrn;

    @Column(name = "OKVED", length = 200)
    private String okved;

    @Column(name = "REGION", length = 100)
    private String region;

    @Column(name = "DISTRICT", length = 100)
    private String district;

    @Column(name = "VILLAGE", length = 100)
    private String village;

    @Column(name = "STREET", length = 100)
    private String street;

    @Column(name = "HOUSE", length = 20)
    private String house;

    @Column(name = "FLAT", length = 20)
    private String flat;

    @Column(name = "PHONE", length = 50)
    private String phone;

    @Column(name = "EMAIL", length = 100)
    private String email;

    /**
     * A TEXT column, so the price list has no declared length limit.
     */
    @Column(name = "PRICE_LIST", columnDefinition = "TEXT")
    private String priceList;

    /**
     * A Boolean wrapper, so getDeleted() returns null for rows where the column is empty and needs
     * a check before unboxing.
     */
    @Column(name = "DELETED")
    private Boolean deleted;

    public Integer getId() {
        return id;
    }

    /**
     * Returns the mapped list itself, not a copy. Changes made to it are what the cascade saves.
     */
    public List<RegisterExaminations> getRegistersExaminations() {
        return registersExaminations;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyShortName() {
        return companyShortName;
    }

    public void setCompanyShortName(String companyShortName) {
        this.companyShortName = companyShortName;
    }

    public String getOwnership() {
        return ownership;
    }

    public void setOwnership(String ownership) {
        this.ownership = ownership;
    }

    public String getOgrn() {
        return ogrn;
    }

    public void setOgrn(String ogrn) {
        this.ogrn = ogrn;
    }

    public String getOkved() {
        return okved;
    }

    public void setOkved(String okved) {
        this.okved = okved;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPriceList() {
        return priceList;
    }

    public void setPriceList(String priceList) {
        this.priceList = priceList;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

}
