/*
 * Maps a LOCATIONS row with a name and a place of up to 255 characters each. It holds two inverse
 * lists of the clients and studies whose location field points to this row. The links are saved
 * from the Client and Study side. Changing an entity's location updates these lists only after a
 * reload, unless the list is also changed in memory.
 */
package dorsato.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A doctor's room: its name and place, with the specialists and studies that work there.
 */
@Entity
@Table(name = "LOCATIONS")
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * Client and Study own these links through their location fields. Both lists load lazily.
     */
    @OneToMany(mappedBy = "location", fetch = FetchType.LAZY)
    private List<Client> listClient = new ArrayList<>();

    /**
     * Both lists start empty, so a new Location returns empty lists rather than null.
     */
    @OneToMany(mappedBy = "location", fetch = FetchType.LAZY)
    private List<Study> listStudy = new ArrayList<>();

    @Column(name = "LOCATION_NAME", length = 255)
    private String locationName;

    @Column(name = "LOCATION_PLACE", length = 255)
    private String locationPlace;

    public Integer getId() {
        return id;
    }

    public List<Client> getListClient() {
        return listClient;
    }

    public List<Study> getListStudy() {
        return listStudy;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationPlace() {
        return locationPlace;
    }

    public void setLocationPlace(String locationPlace) {
        this.locationPlace = locationPlace;
    }

}
