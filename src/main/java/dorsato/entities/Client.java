/*
 * Maps a CLIENT row holding the name parts, post, password, level, several Boolean flags and an
 * optional Location, which loads lazily. toString builds the display name from the three name
 * parts. equals and hashCode compare by the generated id and fall back to object identity while
 * the row is unsaved. Setters only copy values and check nothing against the column lengths
 * declared here (50 for the name parts and password, 200 for the post).
 */
package dorsato.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * An employee of the clinic: doctor, commission member or user of the program. clientId is a
 * number of its own, apart from the key id.
 */
@Entity
@Table(name = "CLIENT")
public class Client implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * clientId is not generated. It holds only what setClientId stores, and no uniqueness is
     * declared for it.
     */
    @Column(name = "CLIENT_ID")
    private Integer clientId;

    /**
     * Because the fetch is lazy, getLocation may return a proxy whose fields need an open session
     * to be read.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "LOCATION_TABLE_ID")
    private Location location;

    @Column(name = "SURNAME", length = 50)
    private String surname;

    @Column(name = "NAME", length = 50)
    private String name;

    @Column(name = "PATRONYMIC", length = 50)
    private String patronymic;

    @Column(name = "POST", length = 200)
    private String post;

    @Column(name = "PASSWORD", length = 50)
    private String password;

    /**
     * level and the Boolean flags below are wrapper types that read back as null when the column
     * is empty, so callers that unbox them need a null check.
     */
    @Column(name = "LEVEL")
    private Integer level;

    @Column(name = "BOSS_VK")
    private Boolean bossVk;

    @Column(name = "MEMBER_VK")
    private Boolean memberVk;

    @Column(name = "SECRETARY")
    private Boolean secretary;

    @Column(name = "INCLUDED_IN_PROGRAMM")
    private Boolean includedInProgramm;

    @Column(name = "DELETED")
    private Boolean deleted;

    public Integer getId() {
        return id;
    }

    public Integer getClientId() {
        return clientId;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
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

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Boolean getBossVk() {
        return bossVk;
    }

    public void setBossVk(Boolean bossVk) {
        this.bossVk = bossVk;
    }

    public Boolean getMemberVk() {
        return memberVk;
    }

    public void setMemberVk(Boolean memberVk) {
        this.memberVk = memberVk;
    }

    public Boolean getSecretary() {
        return secretary;
    }

    public void setSecretary(Boolean secretary) {
        this.secretary = secretary;
    }

    public Boolean getIncludedInProgramm() {
        return includedInProgramm;
    }

    public void setIncludedInProgramm(Boolean includedInProgramm) {
        this.includedInProgramm = includedInProgramm;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * The full name, as combo boxes and labels show it: surname, name and patronymic, empty parts
     * left out.
     */
    @Override
    public String toString() {
        // Each non-blank part is trimmed and followed by one space, and the last trim drops the
        // trailing space. For example, surname " X ", name null and patronymic "Y" give "X Y". All
        // parts blank give "".
        StringBuilder str = new StringBuilder();
        for (String part : new String[]{surname, name, patronymic}) {
            if (part != null && !part.trim().isEmpty()) {
                str.append(part.trim()).append(' ');
            }
        }
        return str.toString().trim();
    }

    /**
     * Clients are equal by id, so the same row loaded in two sessions (or a proxy of it) is one
     * client. An unsaved client equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The id != null test keeps an unsaved client from equalling any other object. instanceof
        // also accepts subclasses such as lazy proxies, and the other object is read through
        // getId() so a proxy yields its id.
        return obj instanceof Client && id != null && id.equals(((Client) obj).getId());
    }

    @Override
    public int hashCode() {
        // This agrees with equals: a saved client hashes by id, an unsaved one by identity. A
        // client put into a hash set before it is saved changes its hash when the id is assigned.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

}
