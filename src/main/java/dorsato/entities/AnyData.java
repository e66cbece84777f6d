/*
 * A JPA entity that maps one ANY_DATA row: a generated id, a key of up to 100 characters and a
 * TEXT value. The class can set the key but has no getter for it, while the value can be both set
 * and read.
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
 * One program setting in ANY_DATA: the text valueText stored under the name keyValue.
 */
@Entity
@Table(name = "ANY_DATA")
public class AnyData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id stays null until persist. The provider then assigns it from a generator table.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    @Column(name = "KEY_VALUE", length = 100)
    private String keyValue;

    /**
     * A TEXT column, so no length limit is declared for the value, unlike the 100-character key.
     */
    @Column(name = "VALUE_TEXT", columnDefinition = "TEXT")
    private String valueText;

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public String getValueText() {
        return valueText;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
    }

}
