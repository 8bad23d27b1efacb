/*
 * Lists agents, stored as Salesman records, by code and name beside a SalesmanPanel in the shared
 * master form.
 */
package form.master;

import entity.Salesman;
import panel.SalesmanPanel;

/** Masters - Agent. */
public class SalesmanMaster extends MasterForm {

    public SalesmanMaster() {
        super(Salesman.class, new SalesmanPanel(),
                "salesManCode", "Code", "salesManName", "Name");
    }
}
