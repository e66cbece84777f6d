/*
 * Maps a MARKER row: a generated id and one nullable integer client code. The class declares no
 * accessors, so it exposes nothing beyond its mapping.
 */
package dorsato.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A marker row found by its client code.
 */
@Entity
@Table(name = "MARKER")
public class Marker implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    @Column(name = "CLIENT_CODE")
    private Integer clientCode;

}
