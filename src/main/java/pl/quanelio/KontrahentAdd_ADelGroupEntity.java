/*
 * Plain data holder for a contractor address group: a name, a street, house number and city
 * summary, and a list of detailed address items.
 */
package pl.quanelio;

import java.util.ArrayList;
import java.util.List;

public class KontrahentAdd_ADelGroupEntity {
    public String Name;
    public String khadd_ulica;
    public String khadd_nrdomu;
    public String khadd_miasto;

    public List<GroupItemEntity> GroupItemCollection = new ArrayList<GroupItemEntity>();

    /**
     * Inner non-static class, so items are created through a group instance, for example group.new
     * GroupItemEntity().
     */
    public class GroupItemEntity {
 	   public String Name;
 	   public String khadd_ulica;
 	   public String khadd_nrdomu;
 	   public String khadd_nrlokalu;
 	   public String khadd_kodpocz;
 	   public String khadd_rejon;
 	   public String khadd_kraj;
 	   public String khadd_miasto;
    }
}
